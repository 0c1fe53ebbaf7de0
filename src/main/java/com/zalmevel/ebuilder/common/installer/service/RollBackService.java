package com.zalmevel.ebuilder.common.installer.service;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.RollBackContext;
import com.zalmevel.ebuilder.common.installer.service.impl.*;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Every call here takes a serviceName and/or a taskId as strings.
 */
public interface RollBackService {

    void buildContext(RollBackContext rollBackContext, String taskId);

    void rollBack(String serviceName, String taskId);

    /**
     * lockUpdata and unlockUpdata take the same serviceName and taskId pair, so an unlock has to
     * name the same pair as its lock.
     */
    void lockUpdata(String serviceName, String taskId);

    void unlockUpdata(String serviceName, String taskId);

    /**
     * Table names are kept per taskId; getDDLCache reads them back with the same taskId.
     */
    void setDDLCache(List<String> tableNames, String taskId);

    List<String> getDDLCache(String taskId);
}
