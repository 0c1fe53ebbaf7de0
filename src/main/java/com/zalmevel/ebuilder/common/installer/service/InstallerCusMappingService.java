package com.zalmevel.ebuilder.common.installer.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.bean.CustomMappingInfo;
import com.zalmevel.common.ei.config.CustomMappingConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.impl.*;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Builds the custom mapping data of an import task; it returns nothing, so any result goes into
 * the arguments it is given.
 */
public interface InstallerCusMappingService {
    /**
     * dataMap has the shape the installer uses elsewhere for import data, a table name to its
     * records; configList holds the export configs to go with it.
     */
    void buildCustomMappingData(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList);
}
