package com.zalmevel.ebuilder.common.installer.service;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.installer.dao.InstallerLayoutComponentDao;
import com.zalmevel.ebuilder.common.installer.dao.QueryImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.service.impl.*;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Both methods return nothing, so whatever they convert can show up only through the maps passed
 * in or through side effects.
 */
public interface DesignerConvertService {
    void convertAppIcon(Map<String,Object> app, Map<Object, Object> fileIdMap);

    /**
     * imgIdMap is a raw Map, so its key and value types are not checked at compile time.
     */
    void convertConfig(Map<String, Map<Object, Object>> designerMap, Map<String, Map<Object, Object>> formMap, Map<String, Map<Object, Object>> reportMap, String eteamsId, String tenantKey,Map imgIdMap);
}
