package com.zalmevel.ebuilder.common.installer.service;

import cn.hutool.core.codec.Base64;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.dao.InstallationInformationMapper;
import com.zalmevel.ebuilder.common.installer.service.impl.*;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Both methods have the same signatures as the InstallerRpcService methods of the same names.
 */
public interface InstallationInformation {
    WeaResult<List<Map<String,Object>>> getInstallationTenanKey(Long appid);

    WeaResult<List<Map<String, Object>>> getTenantKeyIsInstallation(Long appid, String tenantKey);
}
