package com.zalmevel.ebuilder.common.installer.service.impl;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class InstallerCommonServiceImpl implements InstallerCommonService {
    private static final Logger logger = LoggerFactory.getLogger(InstallerCommonService.class);

    @Resource
    private LockUtil lockUtil;

    @Resource
    private BaseCache baseCache;

    private static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Resource
    private DataSetService dataSetService;
    @Resource
    private GeneralUtil generalUtil;

    /**
     * 校验应用名称是否已存在
     *
     * @param name
     */
    private boolean checkEbdaAppNameExist(Object name, String appid, String importType, String publishkitGroupKey) {
        if (Objects.isNull(name)) {
            return true;
        }
        String tenantKey = TenantRpcContext.getCurrentTenantKey();
        // Single quotes in the name are doubled so the value stays inside its SQL string literal.
        // The tenant key comes from the RPC context and is inserted as it is.
        String sql = "select id from ebda_app where name = '" + name.toString().replace("'", "''") + "' and delete_type = 0 and tenant_key = '" + tenantKey + "'";

        List<Map<String, Object>> maps = executeDatasource("weaver-ebuilder-app-service", sql, publishkitGroupKey);
        // Returns true when the query yields at least one live row (delete_type = 0) for the
        // current tenant. A null name also counts as existing, so callers treat it as a conflict.
        if (logger.isInfoEnabled()) {
            logger.info("checkEbdaAppNameExist====>mpas：{}", JSON.toJSONString(maps));
        }
        if (Objects.nonNull(maps) && maps.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private List<Map<String, Object>> executeDatasource(String serviceName, String sql, String publishkitGroupKey) {
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setGroupId(serviceName);
        // The SQL travels Base64-encoded inside the entity and is run against the logical data
        // source of the given service group.
        entity.setSql(Base64.encode(sql));
        entity.setSourceType(SourceType.LOGIC);
        // The group key is the publish-kit key only when the resolved service name counts as a
        // publish-kit server. Otherwise it is "0".
        entity
                .setGroupKey(ImportUtils.judgePublishKitServer(generalUtil.getRealServiceName(serviceName)) ? publishkitGroupKey : "0");
        Map<String, Object> resultMap = dataSetService.executeSql(entity);
        String status = String.valueOf(resultMap.get("status"));
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)resultMap.get("records");
        // A FAIL status is logged with a stack trace but not thrown, so callers get whatever
        // "records" holds, which may be null.
        if ("FAIL".equals(status)) {
            logger.error("数据源执行sql异常" + resultMap.get("message"), new Exception());
        }
        if (logger.isInfoEnabled()) {
            logger.info("resultMap======:{}", JSONObject.toJSONString(resultMap));
        }
        return dataList;
    }

    private String removeTimeSuffix(Object obj, boolean replace) {
        if (Objects.isNull(obj)) {
            return null;
        }
        // With replace off, the value is cast rather than converted, so a non-String object throws
        // ClassCastException.
        if (!replace) {
            return (String)obj;
        }
        String str = obj.toString();
        if (StringUtils.isBlank(str)) {
            return str;
        }
        // Only the last parenthesised part is checked. "App(2023-01-02 10:00:00)" becomes "App",
        // but "App(v2)" keeps its suffix and the parse failure is only logged.
        int leftIndex = str.lastIndexOf("(");
        int rightIndex = str.lastIndexOf(")");
        // The index must be greater than zero, so a string that starts with "(" is never trimmed.
        // The text after the last ")" is dropped along with the suffix.
        if (leftIndex > 0 && rightIndex > 0) {
            try {
                formatter.parse(str.substring(leftIndex + 1, rightIndex));
                str = str.substring(0, leftIndex);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return str;
    }

    private String removeAllTimeSuffix(Object obj, boolean replace) {
        if (Objects.isNull(obj)) {
            return null;
        }
        if (!replace) {
            return (String)obj;
        }
        String str = obj.toString();
        if (StringUtils.isBlank(str)) {
            return str;
        }
        try {
            // Unlike removeTimeSuffix, this removes every "(yyyy-M-d H:m:s)" group anywhere in the
            // string. Single-digit parts are allowed, so "(2023-1-2 3:4:5)" also matches.
            String patternStr = "\\(\\d{4}-\\d{1,2}-\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2}\\)";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                str = str.replaceAll(patternStr, "");
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return str;
    }

    @Override
    public void replaceBaseFieldData(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Map<String, Object> record,
            boolean insert) {
        // On insert, the creation fields get the current time and the current employee. On update
        // they are removed from the record, so existing values in the target row are kept.
        if (insert) {
            // The create time is only replaced when the config has no preserved old create time.
            if (Objects.isNull(exportConfig.getCreateTimeOld())) {
                String createTimeColumn = exportConfig.getCreateTimeColumn();
                // In every column setting below, a blank value means the built-in default column
                // names, "NO" (in any case) means leave the record alone, and anything else is a
                // comma-separated column list.
                if (StringUtils.isBlank(createTimeColumn)) {
                    this.replaceValue(record, DateUtil.formatDateTime(new Date()), "create_time");
                } else if (!"NO".equalsIgnoreCase(createTimeColumn)) {
                    this.replaceValue(record, DateUtil.formatDateTime(new Date()), createTimeColumn.split(","));
                }
            }

            String creatorColumn = exportConfig.getCreatorColumn();
            if (StringUtils.isBlank(creatorColumn)) {
                this.replaceValue(record, installerContext.getEmployeeId(), "creator", "creater");
            } else if (!"NO".equalsIgnoreCase(creatorColumn)) {
                this.replaceValue(record, installerContext.getEmployeeId(), creatorColumn.split(","));
            }
        } else {
            String createTimeColumn = exportConfig.getCreateTimeColumn();
            if (StringUtils.isBlank(createTimeColumn)) {
                record.remove("create_time");
            } else if (!"NO".equalsIgnoreCase(createTimeColumn)) {
                for (String column : createTimeColumn.split(",")) {
                    record.remove(column);
                }
            }

            String creatorColumn = exportConfig.getCreatorColumn();
            if (StringUtils.isBlank(creatorColumn)) {
                record.remove("creator");
                record.remove("creater");
            } else if (!"NO".equalsIgnoreCase(creatorColumn)) {
                for (String column : creatorColumn.split(",")) {
                    record.remove(column);
                }
            }
        }

        // Update time, updater and tenant key are set for both inserts and updates.
        String updateTimeColumn = exportConfig.getUpdateTimeColumn();
        if (StringUtils.isBlank(updateTimeColumn)) {
            this.replaceValue(record, DateUtil.formatDateTime(new Date()), "update_time",
                    "last_update_time", "modify_time");
        } else if (!"NO".equalsIgnoreCase(updateTimeColumn)) {
            this.replaceValue(record, DateUtil.formatDateTime(new Date()), updateTimeColumn.split(","));
        }

        String updaterColumn = exportConfig.getUpdaterColumn();
        if (StringUtils.isBlank(updaterColumn)) {
            this.replaceValue(record, installerContext.getEmployeeId(), "updater", "modifier");
        } else if (!"NO".equalsIgnoreCase(updaterColumn)) {
            this.replaceValue(record, installerContext.getEmployeeId(), updaterColumn.split(","));
        }

        String tenantKeyColumn = exportConfig.getTenantKeyColumn();
        if (StringUtils.isBlank(tenantKeyColumn)) {
            this.replaceValue(record, installerContext.getTenantKey(), "tenant_key");
        } else if (!"NO".equalsIgnoreCase(tenantKeyColumn)) {
            this.replaceValue(record, installerContext.getTenantKey(), tenantKeyColumn.split(","));
        }
    }

    /**
     * Only keys already present in the record are overwritten. A missing column is never added,
     * and a key with a null value is still replaced because containsKey is used.
     */
    private void replaceValue(Map<String, Object> map, Object replaceValue, String... keys) {
        for (String key : keys) {
            if (map.containsKey(key)) {
                map.put(key, replaceValue);
            }
        }
    }

    /**
     * Unlike replaceBaseFieldData, this adds values only when the record's value is null and the
     * target table's field list contains the column, compared without case. The record itself is
     * still looked up by the exact lowercase key.
     */
    @Override
    public void fillDefaultData(EbuilderInstallerContext installerContext, List<String> fieldList, Map<String, Object> record) {
        if (MapUtils.isEmpty(record) || CollectionUtils.isEmpty(fieldList)) {
            return;
        }
        if ((Objects.isNull(record.get("creator")) && fieldList.stream()
                .anyMatch(field -> "creator".equalsIgnoreCase(field)))) {
            record.put("creator", installerContext.getEmployeeId());
        }
        if (Objects.isNull(record.get("create_time")) && fieldList.stream()
                .anyMatch(field -> "create_time".equalsIgnoreCase(field))) {
            record.put("create_time", DateUtil.formatDateTime(new Date()));
        }
        if (Objects.isNull(record.get("update_time")) && fieldList.stream()
                .anyMatch(field -> "update_time".equalsIgnoreCase(field))) {
            record.put("update_time", DateUtil.formatDateTime(new Date()));
        }
        if (Objects.isNull(record.get("tenant_key")) && fieldList.stream()
                .anyMatch(field -> "tenant_key".equalsIgnoreCase(field))) {
            record.put("tenant_key", installerContext.getTenantKey());
        }
        if (Objects.isNull(record.get("delete_type")) && fieldList.stream()
                .anyMatch(field -> "delete_type".equalsIgnoreCase(field))) {
            // The value 0 matches the delete_type = 0 filter used for live rows elsewhere in this
            // class.
            record.put("delete_type", 0);
        }
    }

    @Override
    public void fillUpdateData(EbuilderInstallerContext installerContext, List<String> fieldList, Map<String, Object> record) {
        if (MapUtils.isEmpty(record) || CollectionUtils.isEmpty(fieldList)) {
            return;
        }
        if (Objects.isNull(record.get("update_time")) && fieldList.stream()
                .anyMatch(field -> "update_time".equalsIgnoreCase(field))) {
            record.put("update_time", DateUtil.formatDateTime(new Date()));
        }
    }

    @Override
    public void builderEbAppid(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> fieldList,
            Map<String, Object> record) {
        if (MapUtils.isEmpty(record)) {
            return;
        }
        String ebappidConig = exportConfig.getEbappid();
        if (StringUtils.isEmpty(ebappidConig)) {
            return;
        }
        // 取新应用id，没有则用新exportId
        String exportId =
                installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        Long taskId = installerContext.getTaskId();
        Object obj = baseCache.get("ebuilder-installer", "ebAppLicense:" + taskId + ":" + exportId);
        if (Objects.isNull(obj) || StringUtils.isEmpty(obj.toString())) {
            return;
        }

        // The ebappid config is stored Java-escaped, so it is unescaped before JSON parsing. It
        // supplies the target column name ("ebappid") and an optional JSON object of extra columns
        // ("rep_field").
        JSONObject jsonObject = JSONObject.parseObject(StringEscapeUtils.unescapeJava(ebappidConig));
        String ebappidField = jsonObject.getString("ebappid");
        String repField = jsonObject.getString("rep_field");

        try {
            JSONObject licenseJson = JSONObject.parseObject(obj.toString());
            if (Objects.isNull(licenseJson)) {
                logger.info("get license is empty");
                return;
            }
            String licenseCode = licenseJson.getString("license");
            logger.info("tmp===== record.containsKey(ebappidField)   :{}  fieldList :{}",
                    fieldList.stream().anyMatch(ebappidField::equalsIgnoreCase), JSON.toJSONString(fieldList));
            // The license is written only when the table actually has the ebappid column. A null
            // ebappidField would throw here, and that failure falls through to the array branch.
            if (StringUtils.isNotEmpty(licenseCode) && fieldList.stream().anyMatch(ebappidField::equalsIgnoreCase)) {
                record.put(ebappidField, licenseCode);
            }
            if (StringUtils.isNotEmpty(repField)) {
                // The rep_field entries are copied into the record unconditionally and overwrite
                // any existing values under those keys.
                Map<String, Object> map = JSONObject.parseObject(repField, Map.class);
                record.putAll(map);
            }
        } catch (Exception e) {
            logger.error("专项数组处理，taskid:{}, oddappid:{}, obj:{}", installerContext.getTaskId(), installerContext.getOldExportId(),
                    JSON.toJSONString(obj));
            // 专项包数组处理
            JSONArray licenseJsonArray = JSONArray.parseArray(obj.toString());
            if (Objects.isNull(licenseJsonArray)) {
                logger.info("get licenseArray is empty");
                return;
            }
            String oldExportId =
                    installerContext.getOldAppId() == null ? installerContext.getOldExportId() : installerContext.getOldAppId().toString();
            for (Object license : licenseJsonArray) {
                JSONObject licenseJson = JSONObject.parseObject(license.toString());
                String appid = licenseJson.getString("appId");
                // An entry without appId throws a NullPointerException. If several entries match,
                // the last one wins.
                if (appid.equalsIgnoreCase(oldExportId)) {
                    String licenseCode = licenseJson.getString("license");
                    if (StringUtils.isNotEmpty(licenseCode) && fieldList.stream().anyMatch(ebappidField::equalsIgnoreCase)) {
                        record.put(ebappidField, licenseCode);
                    }
                    if (StringUtils.isNotEmpty(repField)) {
                        Map<String, Object> map = JSONObject.parseObject(repField, Map.class);
                        record.putAll(map);
                    }
                }
            }
        }
    }

    /**
     * 处理安装包中的角色：已存在的角色改用真实id
     */
    @Override
    @Deprecated
    public void handlePermission(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap,
            Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList) {
        List<Map<String, Object>> roleList = new ArrayList<>();
        List<Map<String, Object>> recordList = dataMap.get("auth_role");
        String lockKey = "Installer_Role_Map_Key:" + installerContext.getTaskId() + ":" + installerContext.getTenantKey();
        // The lock result is checked but does not gate the work. The loop runs even when the lock
        // was not obtained, and only a lock that was actually held is released.
        boolean locked = lockUtil.tryLock(lockKey);
        if (CollectionUtils.isEmpty(recordList)) {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
            return;
        }
        try {
            for (Map<String, Object> record : recordList) {
                String roleName = Util.null2String(record.get("role_name"));
                // The role-name set is shared for the whole task through the cache. It marks names
                // already seen in earlier batches, so a new role is queued for insert only once.
                Set roleSet =
                        (Set) Optional.ofNullable(baseCache.get("ebuilder-installer", "rolePermissionMapKey:" + installerContext.getTaskId()))
                                .orElse(new HashSet<>());
                Boolean roleExist = true;
                if (!roleSet.contains(roleName)) {
                    roleExist = false;
                    roleSet.add(roleName);
                    EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer",
                            "rolePermissionMapKey:" + installerContext.getTaskId(), roleSet,
                            installerContext.getTaskId().toString());
                }

                String sql = "select * from {$publicdb}." + "auth_role" + " where role_name='" + roleName.replace("'", "''") + "' and tenant_key = '"
                        + installerContext.getTenantKey() + "'";
                String statement = Base64.encode(sql);
                ExecuteSqlEntity executeSqlEntity = new ExecuteSqlEntity();
                executeSqlEntity.setSourceType(SourceType.LOGIC);
                executeSqlEntity.setGroupKey(installerContext.getPublishkitGroupKey());
                executeSqlEntity.setSql(statement);
                executeSqlEntity.setGroupId("weaver-authority");
                Map<String, Object> map = dataSetService.executeSql(executeSqlEntity);
                if (MapUtils.isNotEmpty(map)) {
                    List<Map<String, Object>> roles = (List<Map<String, Object>>)map.get("records");
                    // Roles missing from the database are queued for insert only on their first
                    // appearance. A later duplicate name that is still not in the database is
                    // dropped.
                    if (CollectionUtils.isEmpty(roles) && !roleExist) {
                        roleList.add(record);
                        continue;
                    }
                    if (CollectionUtils.isEmpty(roles)) {
                        continue;
                    }
                    // 已经存在的角色，把idMap中指向新id的值改为真实id
                    Map<String, Object> existRole = roles.get(0);
                    String newId = Util.null2String(record.get("id"));
                    String realId = Util.null2String(existRole.get("id"));
                    Map<Object, Object> roleIdMap = idMap.get("auth_role");
                    if (MapUtils.isNotEmpty(roleIdMap)) {
                        for (Map.Entry<Object, Object> roleEntry : roleIdMap.entrySet()) {
                            Object key = roleEntry.getKey();
                            String value = Util.null2String(roleEntry.getValue());
                            if (StringUtils.equals(value, newId)) {
                                roleIdMap.put(key, realId);
                            }
                        }
                    }
                }
            }
            // auth_role is replaced with only the roles still to be inserted. If an exception
            // occurs first, dataMap is left unchanged.
            dataMap.put("auth_role", roleList);
        } catch (Exception exception) {
            logger.error("角色权限处理失败 => {}", exception.getMessage(), exception);
        } finally {
            if (locked) {
                lockUtil.unLock(lockKey);
            }
        }

    }

    /**
     * 过滤无效或超长的idmap并缓存
     */
    @Override
    public boolean cacheExportIdMap(List<ExportConfig> configList, EbuilderInstallerStatus installerStatus,
            Map<String, Map<Object, Object>> idMap) {
        Map<String, Map<Object, Object>> newIdMap = new HashMap<>();
        // peek writes IDGENERATOR back into configs that have a blank rule, so this also changes
        // the callers' config objects. Duplicate eIds keep the first entry, and lookup by table
        // name ignores case.
        Map<String, String> pkGenRuleMap = configList.stream().peek(x -> {
            if (StringUtils.isBlank(x.getPrimaryKeyRule())) {
                x.setPrimaryKeyRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
            }
        }).collect(Collectors.toMap(ExportConfig::getEId, ExportConfig::getPrimaryKeyRule, (k1, k2) -> k1, CaseInsensitiveMap::new));
        idMap.forEach((k, v) -> {
            Map<Object, Object> legalIdMapItem = new HashMap<>();
            if (MapUtils.isNotEmpty(v)) {
                for (Map.Entry<Object, Object> entry : v.entrySet()) {
                    // 过滤以下几种脏数据
                    // 过长的新数据将视为不合法数据直接剔除
                    if (Util.null2String(entry.getValue()).length() >= 50) {
                        continue;
                    }
                    // 原数据是数字、新数据不是数字时，新数据须符合该表主键规则的格式，否则剔除
                    if (NumberUtil.isNumber(Util.null2String(entry.getKey()))
                            && !NumberUtil.isNumber(Util.null2String(entry.getValue()))) {
                        Object newValue = entry.getValue();
                        String tablePkRule = pkGenRuleMap.get(k);
                        String tablePkValueRegex = EbInstallerIdRuleEnum.getRegexByIdRule(tablePkRule);
                        boolean matches = String.valueOf(newValue).matches("^" + tablePkValueRegex + "$");
                        if (matches) {
                            legalIdMapItem.put(entry.getKey(), entry.getValue());
                        }
                    } else {
                        legalIdMapItem.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Every table key is kept, even when all its entries were filtered out, so the result
            // can hold empty maps.
            newIdMap.put(k, legalIdMapItem);
        });
        // 缓存idmap
        String exportId = StringUtils.isNotBlank(installerStatus.getNewAppId()) ? installerStatus.getNewAppId() : installerStatus.getNewExportId();
        Map<String, Map<String, Boolean>> otherCheck = (Map) Optional.ofNullable(installerStatus.getOtherCheck()).orElse(new HashMap<>());
        // 判断大包idMap能否缓存成功
        Map<String, Boolean> bigCacheParseSupport = installerStatus.getBigCacheParseSupport();
        // parseSupport requires the main package flag and every special-package flag to be true,
        // with a missing flag counting as false. It is computed but not used for the caching
        // decision below.
        boolean parseSupport =
                Optional.ofNullable(bigCacheParseSupport.get("idMapFlag:task:export:service")).orElse(false);
        // 判断各个专项包idMap能否缓存成功
        parseSupport = parseSupport && otherCheck.values().stream()
                .allMatch(item -> Optional.ofNullable(item.get("idMapFlag:task:export:service")).orElse(false));
        // The cache key is task, export or app id, and service name. The returned value reports
        // only whether this cache write succeeded.
        Boolean cacheResult = EiBaseCacheUtils.cacheValueAndManage("ebuilder-installer",
                "idMapFlag:" + installerStatus.getTaskId() + ":" + exportId + ":" + installerStatus.getServiceName(),
                ImportUtils.format(newIdMap), installerStatus.getTaskId());
        logger.info(" taskId:{} idMap缓存成功{},:{},appId:{},exportId:{}", installerStatus.getTaskId(), cacheResult, installerStatus.getTaskId(),
                installerStatus.getNewAppId(), installerStatus.getNewExportId());
        return cacheResult;
    }
}
