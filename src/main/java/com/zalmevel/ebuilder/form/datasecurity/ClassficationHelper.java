/*
 * Wraps the graded-protection (security level) services for e-builder forms. It answers whether a
 * tenant or a form has classification turned on, which levels a user may see, and the show names
 * and validity periods of levels. Most lookups delegate to the injected graded-protection service,
 * common service or cache. Many of them swallow failures and return an empty list, an empty string
 * or a fallback level. The level lists feed SQL fragment builders that append classification
 * filters on ebdf_data or form_table_data. updateClassification rewrites the level of all data
 * rows of one form in batches of 1000 and records the outcome in the operation log.
 */
package com.zalmevel.ebuilder.form.datasecurity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasecurity.cache.ClassifiedProtectionCache;
import com.zalmevel.datasecurity.entity.DSClassification;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.datasecurity.service.ClassifiedProtectionInitService;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.contants.SystemCommonConstants;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.datasecurity.classfication.service.EbuilderGradedProtectionService;
import com.zalmevel.ebuilder.form.datasecurity.dto.WeaDSFormOptionDto;
import com.zalmevel.ebuilder.form.rpc.DSClassifiedProtectionRemotingRPCService;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 分级保护
 */
@Component
public class ClassficationHelper implements ClassifiedProtectionInitService {
	/**
	 * Two loggers exist for this class, LOGGER and log (below), and methods use either one.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ClassficationHelper.class);
    @Autowired
    private ObjDao objDao;
    @Autowired
    private ClassifiedProtectionCommonService classifiedProtectionCommonService;
    @Autowired
    private ClassifiedProtectionCache classifiedProtectionCache;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private DSClassifiedProtectionRemotingRPCService dsClassifiedProtectionRemotingRPCService;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;

    @Autowired
    private EbuilderGradedProtectionService ebuilderGradedProtectionService;
    private static final Logger log = LoggerFactory.getLogger(ClassficationHelper.class);

    /**
     * Log template with a single placeholder, so only the first argument passed with it is
     * printed.
     */
    private static final String GRADED_PROTECTION_EXCEPTION_DESC = "Datasecurity Server Exception ==>{}";

    public boolean isOpenClassifiedProtection(String tenantKey) {
        return ebuilderGradedProtectionService.isOpenClassifiedProtection(tenantKey);
    }

    /**
     * The result is cached under a key built from objId, indexed by objId and tenantKey, and tied
     * to the ebdf_obj table, so repeated checks for the same form avoid calling the service. The
     * static openClassfication(Obj) overload is not cached.
     */
    @WeaverCacheComInfo(
        cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).classfication.getKey(#objId)",
        index = "{#objId,#tenantKey}", tableNames = "ebdf_obj", expireTime = 2000, cacheModule = "EBUILDER_FORM",
        depict = "判断表单是否开启分级保护")
    public boolean openClassfication(Long objId, String tenantKey) {
        return ebuilderGradedProtectionService.isOpenFormGradedProtection(objId, tenantKey);
    }

    /**
     * Checks an already loaded Obj without any service call. It is true only when the
     * classification field equals GRADED_PROTECTION_STATUS, and a null obj or a null
     * classification gives false.
     */
    public static boolean openClassfication(Obj obj) {
        if (Util.isNotEmpty(obj) && Util.isNotEmpty(obj.getClassification())) {
            return obj.getClassification().equals(SystemCommonConstants.GRADED_PROTECTION_STATUS);
        }
        return false;
    }

    /**
     * Returns false both when the tenant has protection off and when the user lacks the permit, so
     * callers cannot tell these two cases apart.
     */
    public boolean checkUserResPermit(Integer resLevel, SimpleEmployee simpleEmployee) {
        String tenantKey = simpleEmployee.getTenantKey();
        boolean isOpenClassifiedProtection = ebuilderGradedProtectionService.isOpenClassifiedProtection(tenantKey);
        if (isOpenClassifiedProtection) {
            return ebuilderGradedProtectionService.checkUserResPermit(resLevel, simpleEmployee);
        }
        return false;
    }

    /**
     * 获取用户默认资源密级
     *
     * @param simpleEmployee
     * @return
     */
    public Integer getUserDefaultResClassificationLevel(SimpleEmployee simpleEmployee) {
        return ebuilderGradedProtectionService.getDefaultResClassificationLevel(simpleEmployee);
    }

    /**
     * 获取默认的资源密级
     *
     * @param tenantKey
     * @return
     */
    public Integer getDefaultResClassificationLevel(String tenantKey) {
        // Any exception from the common service is logged at info level and replaced by the fixed
        // level 4, so callers always get a value. The (userId, tenantKey) overload below does the
        // same.
        try {
            Integer defaultResourceSecLevel = classifiedProtectionCommonService.getDefaultResourceSecLevel(tenantKey);
            return defaultResourceSecLevel;
        } catch (Exception e) {
            LOGGER.info("获取默认资源密级异常 : {}", e);
            return 4;
        }
    }

    public Integer getDefaultResClassificationLevel(Long userId, String tenantKey) {
        try {
            Integer defaultResourceSecLevel = classifiedProtectionCommonService.getDefaultResourceSecLevel(userId, tenantKey);
            return defaultResourceSecLevel;
        } catch (Exception e) {
            LOGGER.info("获取默认资源密级异常 : {}", e);
            return 4;
        }
    }

    /*
	获取数据的默认密级
	 */
    public Integer getDataDefaultRecourceCalssficationLevel(SimpleEmployee simpleEmployee) {
        return ebuilderGradedProtectionService.getDefaultResClassificationLevel(simpleEmployee);
    }

    /**
     * The cache entry is dereferenced directly, so a missing level ends up in the catch and yields
     * "" just like a service failure.
     */
    public String getResClassificationExpire(Integer resSecLevel, SimpleEmployee simpleEmployee) {
        String validity = "";
        try {
            DSClassification classification = classifiedProtectionCache.getResourceClassificationCache(simpleEmployee.getTenantKey(), resSecLevel);
            validity = classification.getValidity();
            LOGGER.info("获取到资源密级 = {} ，对应的密级期限 = {}", resSecLevel, validity);
            return validity;
        } catch (Exception e) {
            LOGGER.error("获取到资源密级期限异常 {}", e.getMessage(), e);
            return "";
        }
    }

    /**
     * Each option id is a string parsed with Integer.valueOf; for example option ids "1" and "3"
     * become [1, 3]. A non-numeric id, a service failure or no options all give an empty list,
     * which the SQL builders below treat as "no visible levels".
     */
    public List<Integer> getUserResClassifications(SimpleEmployee user) {
        try {
            List<WeaDSFormOption> classifications = ebuilderGradedProtectionService.getResourceClassificationOption(user.getEmployeeId(), user.getTenantKey());
            if (!CollectionUtils.isEmpty(classifications)) {
                List<Integer> resourceSecLevels = classifications.stream().mapToInt(secLevel -> Integer.valueOf(secLevel.getId())).boxed()
                    .collect(Collectors.toList());
                LOGGER.info("密级数据 classifications 可访问： {}", resourceSecLevels);
                return resourceSecLevels;
            }
        } catch (Exception exception) {
            LOGGER.info("Exception msg : {}", exception.getMessage());
        }
        return Collections.emptyList();
    }

    /**
     * 构建密级 展示名
     *
     * @param user
     * @return
     */
    public Map<String, Object> buildClassificationShowName(SimpleEmployee user) {
        // Keys are the level numbers turned into strings, so they can be looked up with the raw
        // classification value of a data row, as getSecLevelFullNameAndExpire does. A custom show
        // name wins over the default one. On error the map is returned as far as it was filled,
        // possibly empty.
        Map<String, Object> classifications = new HashMap<>();
        try {
            List<DSClassification> dsClassificationList = getDSClassificationList(user.getTenantKey(), false);
            Map<Integer, String> classificationMap = new HashMap<>();
            for (DSClassification dsClassification : dsClassificationList) {
                String showName =
                    Util.isEmpty(dsClassification.getCustomShowName()) ? dsClassification.getShowName() : dsClassification.getCustomShowName();
                classificationMap.put(dsClassification.getSecLevel(), showName);
            }
            if (Util.isNotEmpty(classificationMap)) {
                Iterator<Map.Entry<Integer, String>> iterator = classificationMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> next = iterator.next();
                    classifications.put(StringUtils.toString(next.getKey()), next.getValue());
                }
            }
        } catch (Exception e) {
            LOGGER.error("密级获取异常: user : {} , exception : {}", user, e);
        }
        return classifications;
    }

    /**
     * A null entry gives "", otherwise the custom show name is preferred when it is not empty.
     */
    private String getShowName(DSClassification classificationCache) {
        if (Objects.isNull(classificationCache)) {
            return "";
        }

        if (StringUtils.isEmpty(classificationCache.getCustomShowName())) {
            return classificationCache.getShowName();
        }
        return classificationCache.getCustomShowName();
    }

    /**
     * Keeps the given expire text only when the level's validityDefault is exactly 0; a missing
     * cache entry, a null validityDefault or any other value yields "". For example
     * validityDefault 0 with expire "X" returns "X", while validityDefault 1 returns "". On an
     * exception it returns "" unless the skipEncryptError setting is exactly "false", in which
     * case it throws AppException.
     */
    public String getClassficationExpire(String tenantKey, Integer classfication, String expire) {
        try {
            DSClassification classificationCache = classifiedProtectionCache.getResourceClassificationCache(tenantKey, classfication);
            if (Objects.isNull(classificationCache)) {
                expire = "";
            } else {
                expire = Objects.isNull(classificationCache.getValidityDefault()) ? "" : classificationCache.getValidityDefault() == 0 ? expire : "";
            }
            return expire;
        } catch (Exception exception) {
            LOGGER.info("Exception msg : {}", exception.getMessage());
            if (!"false".equals(ebuilderConfiguration.getSkipEncryptError())) {
                return "";
            }
            throw new AppException("数据安全服务请求失败");
        }
    }

    /**
     * Builds the label shown for a row: show name, then "★" and the expire text when there is one.
     * For example classification "3", names {"3": "Internal"} and no kept expire give "Internal".
     * A row without a classification key, or with a blank value, gives "".
     */
    public String getSecLevelFullNameAndExpire(Map<String, Object> classificationShowNames, Map<String, Object> displayData, String tenantKey) {
        if (displayData.containsKey("classification")) {
            String classification = Util.null2String(displayData.get("classification"));
            if (classification.trim().isEmpty()) {
                return "";
            }
            String classificationExpire = Util.null2String(displayData.get("classification_expire"));
            // Integer.valueOf is not guarded here, so the classification value must be numeric or
            // a NumberFormatException reaches the caller.
            String expire = getClassficationExpire(tenantKey, Integer.valueOf(classification), classificationExpire);
            if (StringUtils.isEmpty(expire)) {
                expire = "";
            } else {
                expire = "★" + expire;
            }
            return classificationShowNames.get(classification) + expire;
        }
        return "";
    }

    public List<WeaDSFormOption> getWeaFormClassificationByUser(User user) {
        return ebuilderGradedProtectionService.getResourceClassificationOption(user.getEmployeeId(), user.getTenantKey());
    }

    /**
     * Pairs each option the user may choose with the identifier found for its id in the resource
     * info.
     */
    public List<WeaDSFormOptionDto> getWeaDSFormOptionDtoByUser(SimpleEmployee user) {
        List<WeaDSFormOption> result = getWeaFormClassificationByUser(user.getEmployeeId(), user.getTenantKey());
        List<WeaDSFormOptionDto> weaDSFormOptionDtos = getWeaDSFormResourceInfo(result, user);
        return weaDSFormOptionDtos;
    }

    public List<WeaDSFormOption> getWeaFormClassificationByUser(Long employeeId, String tenantKey) {
        return ebuilderGradedProtectionService.getResourceClassificationOption(employeeId, tenantKey);
    }

    /**
     * Turns each option into a map with "name" set to its content and "value" set to its id. No
     * options gives an immutable empty list.
     */
    public List<Map<String, Object>> getUserClassificationOptions(Long employeeId, String tenantKey) {
        List<WeaDSFormOption> weaDSFormOptions = getWeaFormClassificationByUser(employeeId, tenantKey);
        if (!CollectionUtils.isEmpty(weaDSFormOptions)) {
            return weaDSFormOptions.stream()
                .map(dsFormOption -> MapUtil.<String, Object>constructMap("name", dsFormOption.getContent(), "value", dsFormOption.getId()))
                .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Reads the cache for the current language first, and only when that is empty asks the remote
     * service. isOption is passed only to the remote call; the cache is always queried with true.
     * A non-empty result is sorted ascending by secLevel in place. Any failure is rethrown as
     * AppException.
     */
    public List<DSClassification> getDSClassificationList(String tenantKey, boolean isOption) {
        try {
            List<DSClassification> dsClassificationList = classifiedProtectionCache.getAllResourceClassificationLangIdCache(tenantKey, true, I18nLanguageUtil.getLangId());
            if (Util.isEmpty(dsClassificationList)) {
                dsClassificationList = dsClassifiedProtectionRemotingRPCService.getAllResourceClassification(tenantKey, isOption);
            }
            if (Util.isNotEmpty(dsClassificationList)) {
                dsClassificationList.sort((x, y) -> Integer.compare(x.getSecLevel(), y.getSecLevel()));
                return dsClassificationList;
            }
            return Collections.emptyList();
        } catch (Exception e) {
            LOGGER.error("getDSClassificationList exception : {} ", e);
            throw new AppException("获取资源密级异常，请联系管理员处理");
        }
    }

    /**
     * The filter names the table directly, so the surrounding query must refer to ebdf_data, or
     * form_table_data when isPhysical is true. For example levels [1, 2] append " AND
     * ebdf_data.classification IN ( 1,2) ". When the user has no levels the SQL is returned
     * unchanged, with no filter, unlike appendClassificationSqlWhere, which adds " AND 1=2 ".
     */
    public String appendSecretLevel(String originSql, boolean isPhysical, SimpleEmployee employee) {
        String tableName = "ebdf_data";
        if (isPhysical) {
            tableName = "form_table_data";
        }
        List<Integer> resClassifications = getUserResClassifications(employee);
        if (!CollectionUtils.isEmpty(resClassifications)) {
            String userRecs = Joiner.on(",").join(resClassifications);
            String userSecLevel = " AND " + tableName + ".classification IN ( " + userRecs + ") ";
            originSql += userSecLevel;
        }
        return originSql;
    }

    /**
     * Targets the ebdf_data table.
     */
    public String appendSecretLevel(String originSql, String secretLevel) {
        return appendSecretLevel(originSql, secretLevel, false);
    }

    /**
     * Uses the current user from UserContext, not a parameter. It can add both filters: the IN
     * list of the user's levels and a minimum level, so secretLevel " 3 " adds ">= 3".
     * Integer.parseInt throws on a non-numeric secretLevel, and parsing also means only an integer
     * is put into the SQL.
     */
    public String appendSecretLevel(String originSql, String secretLevel, boolean isPhysical) {
        String tableName = "ebdf_data";
        if (isPhysical) {
            tableName = "form_table_data";
        }
        List<Integer> resClassifications = getUserResClassifications(UserContext.getCurrentUser());
        if (!CollectionUtils.isEmpty(resClassifications)) {
            String userRecs = Joiner.on(",").join(resClassifications);
            String userSecLevel = " AND " + tableName + ".classification IN ( " + userRecs + ") ";
            originSql += userSecLevel;
        }
        if (!StringUtils.isEmpty(secretLevel)) {
            String secretLevelSql = " AND " + tableName + ".classification >= " + Integer.parseInt(secretLevel.trim());
            return originSql + secretLevelSql;
        }
        return originSql;
    }

    /**
     * Interface method; it returns null here.
     */
    @Override
    public Map<String, String> initResourceClassification(String tenantKey) {
        return null;
    }

    /**
     * A null or empty secretLevel is replaced by the tenant's initial resource level. The form is
     * loaded before the try block, so an unknown objId throws IllegalArgumentException and no
     * operation log is written. logMag collects the state, level and objId that end up as the log
     * text.
     */
    public void updateClassification(Long objId, Integer secretLevel, String tenantKey) {

        if (Util.isEmpty(secretLevel)) {
            secretLevel = classifiedProtectionCommonService.getInitResourceSecretLevel(tenantKey);
        }
        Obj obj = objDao.getObjById(objId);
        Map<String, Object> logMag = new HashMap<>();
        logMag.put("state", "success");
        logMag.put("secretLevel", secretLevel);
        logMag.put("objId", objId);
        if (Util.isEmpty(obj)) {
            throw new IllegalArgumentException("obj is null");
        }

        try {
            int pageSize = 1000;
            // A physical-table form stores the level in two places: ebdf_physical_data keyed by
            // form_data_id, and the form's own table keyed by id. Both are updated for each batch.
            boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
            if (isPhysical) {

                List<Long> allDataIds = physicalTableDataDao.getDataIdByObjId(objId, tenantKey);
                // The queue only slices the id list: each drainTo moves up to pageSize ids, so
                // 2500 ids give batches of 1000, 1000 and 500. Each batch is stamped with its own
                // current timestamp.
                BlockingQueue<Long> deleteIdQueue = new LinkedBlockingQueue<>(allDataIds);
                while (!deleteIdQueue.isEmpty()) {

                    List<Long> batchIds = new ArrayList<>();
                    deleteIdQueue.drainTo(batchIds, pageSize);

                    physicalTableDataDao.updateDataClassfication("ebdf_physical_data", "form_data_id",
                        secretLevel, DateUtils.getCurrentTimestamp(), batchIds, tenantKey);
                    // The form's table name is looked up again on every batch.
                    String tableName = objDao.getTableName(objId, tenantKey);

                    physicalTableDataDao.updateDataClassfication(tableName, "id", secretLevel,
                        DateUtils.getCurrentTimestamp(), batchIds, tenantKey);
                }
            } else {
                List<Long> allDataIds = dataDao.getDataIdByObjId(objId, tenantKey);
                BlockingQueue<Long> deleteIdQueue = new LinkedBlockingQueue<>(allDataIds);
                while (!deleteIdQueue.isEmpty()) {

                    List<Long> batchIds = new ArrayList<>();
                    deleteIdQueue.drainTo(batchIds, pageSize);

                    dataDao.updateDataClassfication(secretLevel, DateUtils.getCurrentTimestamp(), batchIds, tenantKey);
                }
            }

            // The success entry is written only after all batches have finished.
            writeObjLog(obj, tenantKey, JsonUtil.toJsonString(logMag));

        } catch (Exception e) {
            log.error("====>initResourceClassification failed;objId: " + objId, e);
            log.error("====>initResourceClassification failed;", e);
            logMag.put("state", "failed");
            writeObjLog(obj, tenantKey, JsonUtil.toJsonString(logMag));
        }
    }

    /*
	初始化资源密级日志
	 */
    public void writeObjLog(Obj obj, String tenantKey, String msg) {
        // Nothing is written for a null obj. The group and operation names are localized labels,
        // with the given Chinese text as fallback, and the operate type is "2".
        if (Util.isNotEmpty(obj)) {
            LoggerContext loggerContext = new LoggerContext();
            ElogUtils.initRpcInfo(loggerContext);
            loggerContext.setModuleName("form");
            loggerContext.setFunctionName("obj");// 函数名称
            loggerContext.setTargetId(Util.null2String(obj.getId()));// 日志TargetId
            loggerContext.setGroupId("Obj");// 日志分组ID
            int languageId = I18nLanguageUtil.getLangId();
            loggerContext.setGroupNameLabel(SystemEnv.getHtmlLabelName(212591L, languageId, tenantKey, "表单"));// 日志分组名称
            loggerContext.setTenant_key(tenantKey);// 日志租户
            loggerContext.setOperateType("2");// 操作类型
            loggerContext
                .setOperateTypeName(SystemEnv.getHtmlLabelName(231944L, languageId, tenantKey, "初始化表单密级"));// 操作类型名称
            loggerContext.setTargetName(obj.getShowName());// 日志TargetName
            // 日志描述
            loggerContext.setResult(msg);
            ebuilderLoggerTemplate.write(loggerContext);
        }
    }

    @Override
    public Map<String, String> initResourceClassificationCrc(String tenantKey) {
        return null;
    }

    public List<WeaDSFormOptionDto> getWeaDSFormResourceInfo(List<WeaDSFormOption> weaDSFormOptions, SimpleEmployee user) {
        Map<String, String> idToIdentifier = new HashMap<>();
        // getResourceInfo returns an empty array on failure, and then every option gets a null
        // identifier.
        JSONArray resourceInfo = getResourceInfo(user);
        if (Util.isNotEmpty(resourceInfo)) {
            for (int i = 0; i < resourceInfo.size(); i++) {
                JSONObject jsonObject = resourceInfo.getJSONObject(i);
                idToIdentifier.put(jsonObject.getString("id"), jsonObject.getString("identifier"));
            }
        }
        if (!CollectionUtils.isEmpty(weaDSFormOptions)) {
            List<WeaDSFormOptionDto> weaDSFormOptionDtos = weaDSFormOptions.stream().map(weaDSFormOption -> {
                // An option whose id has no entry in the resource info is built with a null
                // identifier.
                String identifier = idToIdentifier.get(weaDSFormOption.getId());
                return WeaDSFormOptionDto.build(weaDSFormOption, identifier);
            }).collect(Collectors.toList());
            return weaDSFormOptionDtos;
        }
        return Collections.emptyList();
    }

    /**
     * Any failure is logged and replaced by an empty JSONArray, so callers never get null from
     * here.
     */
    public JSONArray getResourceInfo(SimpleEmployee user) {
        try {
            return classifiedProtectionCommonService.getResourceInfo(user.getEmployeeId(), user.getTenantKey());
        } catch (Exception e) {
            log.error(GRADED_PROTECTION_EXCEPTION_DESC, e.getMessage());
            log.error("getResourceInfo exception:{}", e);
            return new JSONArray();
        }
    }

    /**
     * Returns "" when the form does not have classification on. With a secretLevel, only a
     * minimum-level filter is added and the user's own levels are not checked. Without one, the
     * user's levels become an IN list, or " AND 1=2 " when the user has none, so that no row
     * matches.
     */
    public String appendClassificationSqlWhere(Long objId, String secretLevel, boolean isPhysicTable, SimpleEmployee user) {
        StringBuilder secretLevelSql = new StringBuilder("");
        boolean openClassfication = openClassfication(objId, user.getTenantKey());
        if (openClassfication) {
            if (Util.isNotEmpty(secretLevel)) {
                secretLevelSql.append(getClassificationSql(secretLevel, isPhysicTable));
            } else {
                List<Integer> resourceSecLevels = getUserResClassifications(user);
                if (CollectionUtils.isEmpty(resourceSecLevels)) {
                    secretLevelSql.append(" AND 1=2 ");
                } else {
                    String secLevels = Joiner.on(",").join(resourceSecLevels);
                    secretLevelSql.append(getClassificationInSql(secLevels, isPhysicTable));
                }
            }
        }
        return secretLevelSql.toString();
    }

    /**
     * Throws NumberFormatException on a non-numeric secretLevel; surrounding spaces are trimmed
     * first.
     */
    private String getClassificationSql(String secretLevel, boolean isPhysicTable) {
        int level = Integer.parseInt(secretLevel.trim());
        return isPhysicTable ? " AND form_table_data.classification >= " + level : " AND ebdf_data.classification >= " + level;
    }

    /**
     * secLevels must already be a comma-joined list of integers, because it is inserted into the
     * SQL as is.
     */
    private String getClassificationInSql(String secLevels, boolean isPhysicTable) {
        return isPhysicTable ? " AND form_table_data.classification IN (" + secLevels + ") " : " AND ebdf_data.classification IN (" + secLevels + ") ";
    }

}
