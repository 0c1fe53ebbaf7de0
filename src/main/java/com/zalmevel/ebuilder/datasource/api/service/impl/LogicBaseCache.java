/*
 * Caches and resolves data-source metadata for the current request: service-relation records per
 * group id, logic table and field definitions, employee info and link info, stored in the shared
 * CacheUtil store under the "DATASOURCE" module. Per-thread state carries the current group id, an
 * app id and a datasourceThreadLocal map whose entries ("sourceType", "fieldInfo",
 * "groupId:tableId") can supply fields without any lookup. Field lookups try that thread-local
 * map, then the shared cache indexed by language (and custom-parameter hash), then a
 * LogicCommonService bean, and write the result back for a day when caching is enabled for the
 * group. getMarkServiceRelation sets the thread's group id as a side effect, so methods that later
 * call getGroupId depend on it (or setGroupId) having run first on the same thread. Routing checks
 * combine the application name with publish-kit runtime mappings to decide whether this process
 * should answer for a group or app.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.cache.CacheUtil;
import com.zalmevel.datasource.utils.consts.CacheConstant;
import com.zalmevel.ebuilder.datasource.api.configration.PreConfiguration;
import com.zalmevel.ebuilder.datasource.api.configration.ServiceListConfig;
import com.zalmevel.ebuilder.datasource.api.dao.DataLogicMapper;
import com.zalmevel.ebuilder.datasource.api.dao.DsMarkServiceRelationMapper;
import com.zalmevel.ebuilder.datasource.api.dto.DsMarkServiceCondition;
import com.zalmevel.ebuilder.datasource.api.entity.DsLinkInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.ex.DsBaseException;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.service.LogicCommonService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceBeanUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.utils.WeaverConfigUtils;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.api.config.PublishkitRuntimeConfig;
import com.zalmevel.publishkit.api.entry.PublishGroupConfig;
import com.zalmevel.publishkit.api.util.PublishKitUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Registered as the "logicBaseCache" bean on top of CacheUtil, whose plain and indexed
 * getBaseCache/setBaseCache calls form the shared store; as a singleton its injected fields are
 * shared by every request thread, while per-request context lives in the ThreadLocal fields below.
 */
@Service("logicBaseCache")
public class LogicBaseCache extends CacheUtil {

    private static final Logger logger = LoggerFactory.getLogger(LogicBaseCache.class);

    /**
     * Holds the current thread's group id under the single key "groupId"; written only by
     * setGroupId (also called from getMarkServiceRelation) and read by getGroupId, which throws
     * when nothing was set on this thread.
     */
    private static final ThreadLocal<Map<String, String>> groupIdLocalMap = new ThreadLocal<>();

    /**
     * Per-thread "appId" and "needCheck" entries filled by setAppId and consumed by dealIndDepUri,
     * which removes the whole map in its finally block, so each rewrite needs its own preceding
     * setAppId call.
     */
    private static final ThreadLocal<Map<String, String>> appIdLocalMap = new ThreadLocal<>();

    /**
     * Per-request map filled by callers; this class reads "sourceType" to detect ETEAMS requests,
     * "fieldInfo" as a ready JSON field list, and "groupId:tableId" entries as preloaded fields
     * for one table.
     */
    public static final ThreadLocal<Map<String, Object>> datasourceThreadLocal = new ThreadLocal<>();

    /**
     * Process-wide memo of DsMarkServiceRelation JSON, keyed by group id in getMarkServiceRelation
     * and by numeric id in getMarkServerWithId; entries never expire here and are dropped only by
     * clearLocalMapByGroupId.
     */
    private static final Map<String, String> groupIdMap = new ConcurrentHashMap<>();

    public static final Map<String,Connection> TRANSACTION_MAP= new HashMap<>();

    public static final Map<String,Long> TRANSACTION_DATE= new HashMap<>();

    public static final List<String> FAIL_TRANSACTION_IDS= new ArrayList<>();

    /**
     * The running application's name; it decides which group ids this process serves in
     * checkTargetService and is stamped onto cached link info.
     */
    @Value("${spring.application.name}")
    private String currentService;

    @Autowired
    private PublishKitUtil publishKitUtil;

    @Autowired
    private PublishkitRuntimeConfig publishKitRuntimeConfig;

    @Autowired
    private DataLogicMapper dataLogicMapper;

    @Autowired
    private WeaverConfigUtils weaverConfigUtils;

    @Autowired
    private DsMarkServiceRelationMapper relationMapper;

    @Resource
    private ServiceListConfig serviceListConfig;

    /**
     * Comma-separated group ids excluded from field caching; when blank,
     * checkGroupIdNeedFieldCache returns false for every group, so field caching is off entirely.
     */
    @Value("${weaver.datasource.logicField.cache}")
    private String logicFieldCache;

    @Autowired
    private DataSourceBeanUtil dataSourceBeanUtil;

    @Autowired
    private BaseEnvInfoService baseEnvInfoService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    @Qualifier("preConfiguration")
    @Autowired
    private PreConfiguration preConfiguration;

    /**
     * Returns true only when the thread-local map carries a "sourceType" equal to the ETEAMS face
     * value; an absent or empty map leaves sourceType empty, so callers take their ordinary lookup
     * path.
     */
    public boolean judgmentEteams() {
        Map<String, Object> dataSourceIdMap = datasourceThreadLocal.get();
        String sourceType = "";
        if (MapUtils.isNotEmpty(dataSourceIdMap)) {
            sourceType = Util.null2String(dataSourceIdMap.get("sourceType"));
        }
        return SourceType.ETEAMS.getFace().equals(sourceType);
    }

    /**
     * Throws WeaException when no group id was set on this thread, so callers such as
     * getCurrentSchema and the getFields overloads must run after setGroupId or
     * getMarkServiceRelation.
     */
    public String getGroupId() {
        Map<String, String> groupIdMap = groupIdLocalMap.get();
        if (MapUtils.isEmpty(groupIdMap)) {
            throw new WeaException("the threadLocalMap is null for groupId");
        }
        return groupIdMap.get("groupId");
    }

    public void setGroupId(String groupId) {
        // Replaces the thread's map rather than updating it, so the last call wins for every later
        // getGroupId read on this thread.
        HashMap<String, String> groupIdMap = new HashMap<>();
        groupIdMap.put("groupId", groupId);
        groupIdLocalMap.set(groupIdMap);
    }


    /**
     * Evicts cached relation JSON from the process-wide groupIdMap so the next
     * getMarkServiceRelation falls through to the shared cache or database; a null or empty list
     * does nothing. Entries stored by numeric id are removed only if those ids are passed.
     */
    public static void clearLocalMapByGroupId(List<String> groupIds) {
        if (!CollectionUtils.isNotEmpty(groupIds)) {
            return;
        }
        for (String groupId : groupIds) {
            groupIdMap.remove(groupId);
        }
    }

    /**
     * 获取当前数据库名称
     *
     * @return
     */
    public String getCurrentSchema() {
        // For the hrm and basic-schedule groups on an all-in-one deployment the fixed schema name
        // "eteams" is returned; every other case asks the database through currentDatabase.
        // getGroupId throws if the thread has no group id yet.
        if ("weaver-hrm-service".equalsIgnoreCase(getGroupId()) || "weaver-basic-schedule-service".equalsIgnoreCase(getGroupId())) {
            if (weaverConfigUtils.isAllinone()) {
                return "eteams";
            }
        }
        return dataLogicMapper.currentDatabase();
    }

    /**
     * Memoizes the logic table name in the parent's logic cache map under schema and table name
     * joined with no separator, e.g. schema "db1" and table "t" use key "db1t". An empty result is
     * stored too, but because the lookup treats empty as a miss, such tables are queried again on
     * every call.
     */
    public String getLogicTable(String schema, String tableName) {
        String logicTableName = Util.null2String(super.getLogicCacheMap().get(schema + tableName));
        if (StringUtils.isEmpty(logicTableName)) {
            logicTableName = Util.null2String(dataLogicMapper.getLogicTable(schema, tableName));
            super.getLogicCacheMap().put(schema + tableName, logicTableName);
        }
        logger.info("DatasourceLog:getLogicTable:--logicTableName:{}",logicTableName);
        return logicTableName;
    }

    public String getLogicTableName(String groupId, String type) {
        // getMarkServiceRelation also stores groupId as the thread's group id, so the getGroupId
        // checks below see this same argument.
        String servicePrefix = getMarkServiceRelation(groupId).getServicePrefix();
        String tableName;
        // Any type other than "logicTable" selects the field table; e.g. servicePrefix "abc" gives
        // "ds_logic_table_abc" or "ds_logic_field_abc".
        if (StringUtils.equals(type, "logicTable")) {
            tableName = "ds_logic_table_" + servicePrefix;
        } else {
            tableName = "ds_logic_field_" + servicePrefix;
        }
        // On an all-in-one deployment the hrm and basic-schedule groups read from the public
        // database, so the name is qualified with the "{$publicdb}." placeholder.
        if (("weaver-hrm-service".equalsIgnoreCase(getGroupId()) || "weaver-basic-schedule-service".equalsIgnoreCase(getGroupId()))) {
            if (weaverConfigUtils.isAllinone()) {
                tableName = "{$publicdb}." + tableName;
            }
        }
        return tableName;
    }


    /**
     * Resolves a group id to its relation record through three layers: the process-wide groupIdMap
     * (skipped for group ids that serviceListConfig.checkServiceName accepts), the shared
     * "DATASOURCE" cache, and finally the relation table. Sets the thread's group id first as a
     * side effect.
     */
    public DsMarkServiceRelation getMarkServiceRelation(String groupId) {
        this.setGroupId(groupId);
        // Group ids accepted by checkServiceName bypass the in-memory map and always consult the
        // shared cache or database, so changes there are seen without clearing groupIdMap.
        if (!serviceListConfig.checkServiceName(groupId)) {
            String dsMarkServiceRelation = groupIdMap.get(groupId);
            if (StringUtils.isNotEmpty(dsMarkServiceRelation)) {
                return JSONObject.parseObject(dsMarkServiceRelation, DsMarkServiceRelation.class);
            }
        }
        DsMarkServiceCondition condition = new DsMarkServiceCondition();
        condition.setApplication(groupId);
        // A hit in the shared cache also refreshes the in-memory map, so later calls for
        // non-listed groups avoid the cache round trip.
        String result = Util.null2String(super.getBaseCache("DATASOURCE", groupId));
        if (StringUtils.isNotEmpty(result)) {
            logger.info("DataSourceLog--getMarkServiceRelation:缓存中获取到的值为:{}",result);
            groupIdMap.put(groupId, result);
            return JSONObject.parseObject(result, DsMarkServiceRelation.class);
        }
        List<DsMarkServiceRelation> listByCondition = relationMapper.getListByCondition(condition);
        if (logger.isInfoEnabled()) {
            logger.info("查询条件为:{},查询结果为:{}", JSON.toJSONString(condition), JSON.toJSONString(listByCondition));
        }
        // A missing relation yields an empty object and is cached nowhere, so every call for an
        // unknown group id queries the database again.
        if (CollectionUtils.isEmpty(listByCondition)) {
            return new DsMarkServiceRelation();
        }
        // Only the first matching row is used; it is kept for one hour in the shared cache and
        // without expiry in groupIdMap.
        super.setBaseCache("DATASOURCE", groupId, JSONObject.toJSONString(listByCondition.get(0)), CacheConstant.OVER_TIME_ONE_HOUR.intValue());
        groupIdMap.put(groupId, JSONObject.toJSONString(listByCondition.get(0)));
        return listByCondition.get(0);
    }


    /**
     * Returns the relation with its application rewritten to the real service name; an empty group
     * id or a relation without application gives an empty object, and a service mark not enabled
     * for the tenant raises DsBaseException.
     */
    public DsMarkServiceRelation getRealGroupId(String groupId) {
        if (StringUtils.isEmpty(groupId)) {
            return new DsMarkServiceRelation();
        }
        DsMarkServiceRelation serviceRelation = this.getMarkServiceRelation(groupId);
        if (StringUtils.isEmpty(serviceRelation.getApplication())) {
            return new DsMarkServiceRelation();
        }
        if (!checkServiceMark(serviceRelation.getServiceMark())) {
            throw new DsBaseException(SystemEnv.getHtmlLabelName(265236L, "当前模块不可用") + ":" + groupId);
        }
        //获取当前的真实的service
        String application = serviceRelation.getApplication();
        String servicePrefix = serviceRelation.getServicePrefix();
        if (StringUtils.isEmpty(servicePrefix)) {
            return serviceRelation;
        }
        // Strips servicePrefix from the end of the application when present; e.g. application
        // "weaver-x-serviceab" with prefix "ab" becomes "weaver-x-service", while an application
        // not ending with it is kept unchanged.
        String realGroupId = application.endsWith(servicePrefix) ? application.substring(0, application.length() - servicePrefix.length()) : application;
        serviceRelation.setApplication(realGroupId);
        return serviceRelation;
    }


    /**
     * Unlike getRealGroupId, does no empty or service-mark checks; after stripping servicePrefix
     * from the application, it replaces the application with the group service name that
     * weaverConfigUtils maps the real id to.
     */
    public DsMarkServiceRelation getDsMarkServiceRelation(String groupId) {
        DsMarkServiceRelation serviceRelation = this.getMarkServiceRelation(groupId);
        //获取当前的真实的service
        String application = serviceRelation.getApplication();
        String servicePrefix = serviceRelation.getServicePrefix();
        String realGroupId = application.endsWith(servicePrefix) ? application.substring(0, application.length() - servicePrefix.length()) : application;
        String groupServiceName = weaverConfigUtils.getGroupServiceName(realGroupId);
        serviceRelation.setApplication(groupServiceName);
        return serviceRelation;
    }

    /**
     * The tenant key comes from the logged-in user, or from the RPC context when there is none.
     * Returns false only when the tenant's display module list is non-empty, serviceMark is
     * non-empty and the list lacks it; a null tenant, an empty list or an empty mark all pass.
     */
    public Boolean checkServiceMark(String serviceMark) {
        boolean checkResult = true;
        User currentUser = UserContext.getCurrentUser();
        String tenantKey;
        if (Objects.isNull(currentUser)) {
            tenantKey = TenantRpcContext.getTenantKey();
            logger.info("DataSourceLog---getRealGroupId:TenantRpcContextTenantKey{}", tenantKey);
        } else {
            tenantKey = currentUser.getTenantKey();
            logger.info("DataSourceLog---getRealGroupId:currentUserTenantKey{}", tenantKey);
        }
        List<String> models = new ArrayList<>();
        if (tenantKey != null) {
            models = baseEnvInfoService.listDisplayModules(tenantKey);
        }
        if (CollectionUtils.isNotEmpty(models) && StringUtils.isNotEmpty(serviceMark)) {
            if (!models.contains(serviceMark)) {
                checkResult = false;
            }
        }
        return checkResult;
    }

    /**
     * Uses the thread's current group id, so it throws unless one was set earlier on this thread.
     */
    public String getLogicTableNameByType(String type) {
        return getLogicTableName(getGroupId(), type);
    }

    /**
     * Resolves fields in order: ETEAMS requests go to getEteamsFields; a non-empty "fieldInfo"
     * list in the thread-local map is returned as is; then the shared cache when the group allows
     * caching; then logicCommonService. With no cache hit and a null service, the else branch
     * parses the empty cached text.
     */
    public List<LogicField> getFields(String tableId, LogicCommonService logicCommonService) {
        String result = "";
        if (judgmentEteams()) {
            return this.getEteamsFields(tableId, "", logicCommonService);
        }
        Map<String, Object> fieldMap = datasourceThreadLocal.get();
        if (!MapUtils.isEmpty(fieldMap)) {
            String fields = Util.null2String(fieldMap.get("fieldInfo"));
            List<LogicField> logicFields = JSONObject.parseArray(fields, LogicField.class);
            if (CollectionUtils.isNotEmpty(logicFields)) {
                if (logger.isInfoEnabled()) {
                    logger.info("DatasourceLog--getFieldsWithThreadLocal:{}", JSONObject.toJSONString(logicFields));
                }
                return logicFields;
            }
        }
        if (checkGroupIdNeedFieldCache(getGroupId())) {
            result = Util.null2String(super.getBaseCache("DATASOURCE", getGroupId() + ":" + tableId));
        }
        if (StringUtils.isEmpty(result) && !Objects.isNull(logicCommonService)) {
            List<LogicField> fields = logicCommonService.getFields(tableId);
            // An empty field list raises DsBaseException for every group except the two
            // esb-setting groups named here, which get the empty list back and have it cached.
            if (CollectionUtils.isEmpty(fields)) {
                if (!"weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(getGroupId()) && !"weaver-esb-setting-serviceesbConnect".equalsIgnoreCase(getGroupId())) {
                    throw new DsBaseException(SystemEnv.getHtmlLabelName(259794L, "该表没有查询到任何的字段"));
                }
            }
            // Written with the language id as index and a one-day lifetime, so each language keeps
            // its own copy.
            if (checkGroupIdNeedFieldCache(getGroupId())) {
                result = JSONObject.toJSONString(fields);
                super.setBaseCacheWithIndex("DATASOURCE", getGroupId() + ":" + tableId, getLangId(), result, CacheConstant.OVER_TIME_ONE_DAY);
            }
            return fields;
        } else {
            logger.info("DatasourceLog--getFieldsWithCache:{}", result);
            return JSONObject.parseArray(result, LogicField.class);
        }
    }

    /**
     * Read-only cache probe: returns the cached list for the query's group, source id and index
     * key, and an empty list on a miss or when customParam sets needCache to "false"; it never
     * calls a service.
     */
    public List<LogicField> getFieldsByCache(FieldQuery fieldQuery) {
        String tableId = fieldQuery.getSourceId();
        String groupId = fieldQuery.getGroupId();
        Map<String, Object> customParam = fieldQuery.getCustomParam();
        if (MapUtils.isNotEmpty(customParam) && "false".equalsIgnoreCase(Util.null2String(customParam.get("needCache")))) {
            return new ArrayList<>();
        }
        // The index combines language id and custom-parameter hash, matching what
        // getFields(FieldQuery) and getFieldsWithoutCache write, so a hit needs the same language
        // and equal parameters.
        String indexKey = getIndexKey(fieldQuery.getCustomParam());
        String result = Util.null2String(super.getBaseCacheWithIndex("DATASOURCE", groupId + ":" + tableId, indexKey));
        if (StringUtils.isNotEmpty(result)) {
            // 封装数据
            logger.info("Hit the cache");
            return JSONObject.parseArray(result, LogicField.class);
        }
        return new ArrayList<>();
    }

    /**
     * Same cache-then-service flow as the tableId overload, but reads with the language index and
     * passes the whole FieldQuery to the service; it skips the ETEAMS and thread-local shortcuts
     * and keys on the thread's group id.
     */
    public List<LogicField> getFields(FieldQuery fieldQuery, LogicCommonService logicCommonService) {
        String result = "";
        String tableId = fieldQuery.getSourceId();
        if (checkGroupIdNeedFieldCache(getGroupId())) {
            result = Util.null2String(super.getBaseCacheWithIndex("DATASOURCE", getGroupId() + ":" + tableId, getLangId()));
        }
        if (StringUtils.isEmpty(result) && !Objects.isNull(logicCommonService)) {
            List<LogicField> fields = logicCommonService.getFields(fieldQuery);
            if (CollectionUtils.isEmpty(fields)) {
                if (!"weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(getGroupId()) && !"weaver-esb-setting-serviceesbConnect".equalsIgnoreCase(getGroupId())) {
                    throw new DsBaseException(SystemEnv.getHtmlLabelName(259794L, "该表没有查询到任何的字段"));
                }
            }
            if (checkGroupIdNeedFieldCache(getGroupId())) {
                result = JSONObject.toJSONString(fields);
                super.setBaseCacheWithIndex("DATASOURCE", getGroupId() + ":" + tableId, getLangId(), result, CacheConstant.OVER_TIME_ONE_DAY);
            }
            return fields;
        } else {
            logger.info("DatasourceLog--getFieldsWithCache:{}", result);
            return JSONObject.parseArray(result, LogicField.class);
        }
    }


    /**
     * 给Bids提供委托的方法
     **/
    public List<LogicField> getFields(String tableId, String groupId, SourceType sourceType) {
        // ETEAMS routes to the data-search fields; BIDS replaces groupId with the analyze service
        // and then falls into default; every other type keeps the given groupId before delegating
        // to getFields(tableId, groupId).
        switch (sourceType) {
            case ETEAMS://e-teams
                return this.getEteamsFields(tableId, groupId, null);
            case BIDS://bids
                groupId = "weaver-analyze-service";
            default:
                break;
        }
        return this.getFields(tableId, groupId);
    }


    /**
     * Returned as text so it can serve as the cache index; fields are cached per language, so a
     * language change leads to a miss and a fresh load.
     */
    public static String getLangId() {
        //获取最新多语言环境id,缓存key根据语言环境统一走一次校验;
        int langId = I18nLanguageUtil.getLangId();
        return Util.null2String(langId);
    }

    /**
     * Loads fields for ETEAMS sources, but only when this process is a target for the data-search
     * service; otherwise it returns an empty list. A non-empty "fieldInfo" thread-local list wins;
     * otherwise the given service, or the "dataSearchLogicCommonService" bean when null, is asked.
     */
    public List<LogicField> getEteamsFields(String tableId, String groupId, LogicCommonService logicCommonService) {
        if (!checkTargetService("weaver-data-search-service")) {
            return new ArrayList<>();
        }
        List<LogicField> logicFields = new ArrayList<>();
        Map<String, Object> fieldMap = datasourceThreadLocal.get();
        if (!MapUtils.isEmpty(fieldMap)) {
            String fields = Util.null2String(fieldMap.get("fieldInfo"));
            if (StringUtils.isNotEmpty(fields)) {
                logicFields = JSONObject.parseArray(fields, LogicField.class);
                if (CollectionUtils.isNotEmpty(logicFields)) {
                    if (logger.isInfoEnabled()) {
                        logger.info("DatasourceLog--getEteamsFieldsThread:{}", JSONObject.toJSONString(logicFields));
                    }
                    return logicFields;
                }
            }
        }
        if (CollectionUtils.isEmpty(logicFields)) {
            if (Objects.isNull(logicCommonService)) {
                logicCommonService = (LogicCommonService) DataSourceSpringContext.getApplicationContext().getBean("dataSearchLogicCommonService");
            }
            // Failures from the service are logged and swallowed, so the caller receives the empty
            // list instead of an exception.
            try {
                logicFields = logicCommonService.getFields(tableId);
                logger.info("DataSourceLog-->get fields success for ETEAMS");
            } catch (Exception e) {
                logger.info("get eteams field Execption no affected:{}", e.getMessage());
            }
        }
        return logicFields;
    }


    /**
     * Overload for explicit group ids: a group with a unified-context service name goes to
     * getEteamsFields; otherwise a thread-local entry keyed "groupId:tableId" is tried, then the
     * language-indexed cache, then the group's own LogicCommonService bean found by
     * dataSourceBeanUtil.
     */
    public List<LogicField> getFields(String tableId, String groupId) {
        //如果是统一上下文，则获取服务并重新赋值
        String serviceName = weaverConfigUtils.getGroupServiceName(serviceListConfig.getServiceName(groupId));
        if (StringUtils.isNotEmpty(serviceName)) {
            return this.getEteamsFields(tableId, groupId, null);
        }
        String result = "";
        Map<String, Object> fieldMap = datasourceThreadLocal.get();
        if (!MapUtils.isEmpty(fieldMap)) {
            // The entry is serialized to JSON and reparsed as LogicField objects; whether the
            // parsed list is non-empty, not the text, decides if it is used.
            String fields = JSONObject.toJSONString(fieldMap.get(groupId + ":" + tableId));
            if (StringUtils.isNotEmpty(fields)) {
                List<LogicField> logicFields = JSONObject.parseArray(fields, LogicField.class);
                if (CollectionUtils.isNotEmpty(logicFields)) {
                    if (logger.isInfoEnabled()) {
                        logger.info("DatasourceLog--getFieldsFromThread:{}", JSONObject.toJSONString(logicFields));
                    }
                    return logicFields;
                }
            }
        }
        // The caching decision uses the thread's group id, while the key uses the groupId
        // argument; the two can differ if the thread last resolved another group.
        if (checkGroupIdNeedFieldCache(getGroupId())) {
            result = Util.null2String(super.getBaseCacheWithIndex("DATASOURCE", groupId + ":" + tableId, getLangId()));
        }
        // An empty groupId skips the service and falls to parsing the cached text.
        if (StringUtils.isEmpty(result) && StringUtils.isNotEmpty(groupId)) {
            LogicCommonService logicCommonService = (LogicCommonService) dataSourceBeanUtil.getBean(groupId, tableId, "LogicCommonService");
            FieldQuery fieldQuery = new FieldQuery();
            fieldQuery.setSourceId(tableId);
            List<LogicField> fields = logicCommonService.getFields(fieldQuery);
            if (CollectionUtils.isEmpty(fields)) {
                if (!"weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId) && !"weaver-esb-setting-serviceesbConnect".equalsIgnoreCase(groupId)) {
                    throw new DsBaseException(SystemEnv.getHtmlLabelName(259794L, "该表没有查询到任何的字段"));
                }
            }
            if (checkGroupIdNeedFieldCache(getGroupId())) {
                result = JSONObject.toJSONString(fields);
                super.setBaseCacheWithIndex("DATASOURCE", groupId + ":" + tableId, getLangId(), result, CacheConstant.OVER_TIME_ONE_DAY);
            }
            return fields;
        } else {
            logger.info("DatasourceLog--getFieldsWithCache:{}", result);
            return JSONObject.parseArray(result, LogicField.class);
        }
    }

    /**
     * needCache "false" in customParam sends the query straight to getFieldsWithoutCache, which
     * still writes its result to the cache; otherwise the flow matches getFields(tableId, groupId)
     * except that the cache index includes the custom-parameter hash and a miss is delegated to
     * getFieldsWithoutCache.
     */
    public List<LogicField> getFields(FieldQuery fieldQuery) {
        String groupId = fieldQuery.getGroupId();
        String tableId = fieldQuery.getSourceId();
        Map<String, Object> customParam = fieldQuery.getCustomParam();
        boolean notNeedCache = MapUtils.isNotEmpty(customParam) && "false".equalsIgnoreCase(Util.null2String(customParam.get("needCache")));
        if (notNeedCache) {
            return getFieldsWithoutCache(fieldQuery);
        }
        //如果是统一上下文，则获取服务并重新赋值
        String serviceName = weaverConfigUtils.getGroupServiceName(serviceListConfig.getServiceName(groupId));
        if (StringUtils.isNotEmpty(serviceName)) {
            return this.getEteamsFields(tableId, groupId, null);
        }
        String result = "";
        Map<String, Object> fieldMap = datasourceThreadLocal.get();
        if (!MapUtils.isEmpty(fieldMap)) {
            String fields = JSONObject.toJSONString(fieldMap.get(groupId + ":" + tableId));
            if (StringUtils.isNotEmpty(fields)) {
                List<LogicField> logicFields = JSONObject.parseArray(fields, LogicField.class);
                if (CollectionUtils.isNotEmpty(logicFields)) {
                    if (logger.isInfoEnabled()) {
                        logger.info("DatasourceLog--getFieldsFromThread:{}", JSONObject.toJSONString(logicFields));
                    }
                    return logicFields;
                }
            }
        }
        String indexKey = getIndexKey(customParam);
        if (checkGroupIdNeedFieldCache(getGroupId())) {
            result = Util.null2String(super.getBaseCacheWithIndex("DATASOURCE", groupId + ":" + tableId, indexKey));
        }
        if (StringUtils.isEmpty(result) && StringUtils.isNotEmpty(groupId)) {
            return this.getFieldsWithoutCache(fieldQuery);
        }
        logger.info("DatasourceLog--getFieldsWithCache:{}", result);
        return JSONObject.parseArray(result, LogicField.class);
    }

    /**
     * Builds the cache index as the language id, plus "_" and the map's hashCode when customParam
     * is non-empty; e.g. language 8 with no params gives "8", and with params gives "8_" followed
     * by the hash. Equal maps share a hash, so logically equal parameters reuse the same entry.
     */
    private static String getIndexKey(Map<String, Object> customParam) {
        String indexKey = getLangId();
        if (MapUtils.isNotEmpty(customParam)) {
            indexKey = indexKey + "_" + customParam.hashCode();
        }
        return indexKey;
    }


    /**
     * Always queries the group's LogicCommonService bean, applies the empty-list rule, then stores
     * the list for one day under the same index key that getFields(FieldQuery) reads, when the
     * thread's group allows caching.
     */
    private List<LogicField> getFieldsWithoutCache(FieldQuery fieldQuery) {
        String tableId = fieldQuery.getSourceId();
        String groupId = fieldQuery.getGroupId();
        LogicCommonService logicCommonService = (LogicCommonService) dataSourceBeanUtil.getBean(groupId, tableId, "LogicCommonService");
        List<LogicField> fields = logicCommonService.getFields(fieldQuery);
        if (CollectionUtils.isEmpty(fields)) {
            if (!"weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId) && !"weaver-esb-setting-serviceesbConnect".equalsIgnoreCase(groupId)) {
                throw new DsBaseException(SystemEnv.getHtmlLabelName(259794L, "该表没有查询到任何的字段"));
            }
        }
        String indexKey = getIndexKey(fieldQuery.getCustomParam());
        if (checkGroupIdNeedFieldCache(getGroupId())) {
            super.setBaseCacheWithIndex("DATASOURCE", groupId + ":" + tableId, indexKey, JSONObject.toJSONString(fields), CacheConstant.OVER_TIME_ONE_DAY);
        }
        return fields;
    }

    /**
     * Like getFields(tableId, groupId, sourceType) but also checks routing with the app id: after
     * resolving the real group, it returns an empty list when this process is not the target for
     * that group and app, and calls the service with the bare tableId on a miss.
     */
    public List<LogicField> getFieldsWithAppId(String tableId, String groupId, SourceType sourceType, String appId) {
        switch (sourceType) {
            case ETEAMS://e-teams
                return this.getEteamsFields(tableId, groupId, null);
            case BIDS://bids
                groupId = "weaver-analyze-service";
            default:
                break;
        }
        //如果是统一上下文，则获取服务并重新赋值
        String serviceName = weaverConfigUtils.getGroupServiceName(serviceListConfig.getServiceName(groupId));
        if (StringUtils.isNotEmpty(serviceName)) {
            return this.getEteamsFields(tableId, groupId, null);
        }
        // getRealGroupId raises DsBaseException when the module is disabled for the tenant.
        DsMarkServiceRelation serviceRelation = this.getRealGroupId(groupId);
        String realGroupId = serviceRelation.getApplication();
        if (!checkTargetService(realGroupId, appId)) {
            return new ArrayList<>();
        }
        String result = "";
        Map<String, Object> fieldMap = datasourceThreadLocal.get();
        if (!MapUtils.isEmpty(fieldMap)) {
            String fields = JSONObject.toJSONString(fieldMap.get(groupId + ":" + tableId));
            if (StringUtils.isNotEmpty(fields)) {
                List<LogicField> logicFields = JSONObject.parseArray(fields, LogicField.class);
                if (CollectionUtils.isNotEmpty(logicFields)) {
                    if (logger.isInfoEnabled()) {
                        logger.info("DatasourceLog--getFieldsFromThread:{}", JSONObject.toJSONString(logicFields));
                    }
                    return logicFields;
                }
            }
        }
        if (checkGroupIdNeedFieldCache(getGroupId())) {
            result = Util.null2String(super.getBaseCacheWithIndex("DATASOURCE", groupId + ":" + tableId, getLangId()));
        }
        if (StringUtils.isEmpty(result) && StringUtils.isNotEmpty(groupId)) {
            LogicCommonService logicCommonService = (LogicCommonService) dataSourceBeanUtil.getBean(groupId, tableId, "LogicCommonService");
            List<LogicField> fields = logicCommonService.getFields(tableId);
            if (CollectionUtils.isEmpty(fields)) {
                if (!"weaver-esb-setting-serviceesbCustom".equalsIgnoreCase(groupId) && !"weaver-esb-setting-serviceesbConnect".equalsIgnoreCase(groupId)) {
                    throw new DsBaseException(SystemEnv.getHtmlLabelName(259794L, "该表没有查询到任何的字段"));
                }
            }
            if (checkGroupIdNeedFieldCache(getGroupId())) {
                result = JSONObject.toJSONString(fields);
                super.setBaseCacheWithIndex("DATASOURCE", groupId + ":" + tableId, getLangId(), result, CacheConstant.OVER_TIME_ONE_DAY);
            }
            return fields;
        } else {
            logger.info("DatasourceLog--getFieldsWithAppId:{}", result);
            return JSONObject.parseArray(result, LogicField.class);
        }
    }


    /**
     * A cached JSON that parses to a non-null object is returned directly; otherwise the hrm
     * service is asked and a user with an id is returned as is, else the parent's
     * getSimpleEmployeeInfo supplies the data.
     */
    public SimpleEmployee getUserInfo(String employeeId) {
        String userInfo = Util.null2String(super.getBaseCache("DATASOURCE", employeeId));
        if (StringUtils.isEmpty(userInfo) || Objects.isNull(JSONObject.parseObject(userInfo, SimpleEmployee.class))) {
            try {
                // A non-numeric employeeId makes Long.valueOf throw NumberFormatException, which
                // lands in the catch below and takes the fallback path.
                SimpleEmployee user = hrmCommonEmployeeService.getById(Long.valueOf(employeeId));
                if (logger.isInfoEnabled()) {
                    logger.info("getEmployeeInfo:employeeId:{};user:{}", employeeId, JSONObject.toJSONString(user));
                }
                if (user != null && user.getUserId() != null) {
                    return user;
                } else {
                    userInfo = super.getSimpleEmployeeInfo(employeeId);
                    return JSONObject.parseObject(userInfo, SimpleEmployee.class);
                }
            } catch (Exception e) {
                userInfo = super.getSimpleEmployeeInfo(employeeId);
                if (logger.isInfoEnabled()) {
                    logger.info("hrm调用报错,开启远程调用,getUserInfo:employeeId:{} userInfo:{}", employeeId, JSONObject.toJSONString(userInfo));
                }
                // Only the fallback result is put in the shared cache, for one day. A
                // successful hrm lookup is returned without caching.
                super.setBaseCache("DATASOURCE", employeeId, userInfo, CacheConstant.OVER_TIME_ONE_DAY);
            }
        }
        return JSONObject.parseObject(userInfo, SimpleEmployee.class);
    }


    /**
     * Unlike getRealGroupId, strips servicePrefix from the groupId argument itself, not from the
     * stored application; e.g. groupId "svcab" with prefix "ab" gives realServiceName "svc". The
     * route comes straight from the relation record.
     */
    public Map<String, String> getRouteAndServiceName(String groupId) {
        DsMarkServiceRelation relation = this.getMarkServiceRelation(groupId);
        String servicePrefix = relation.getServicePrefix();
        String realServiceName = groupId.endsWith(servicePrefix) ? groupId.substring(0, groupId.length() - servicePrefix.length()) : groupId;
        Map<String, String> map = new HashMap<>();
        map.put("route", relation.getRoute());
        map.put("realServiceName", realServiceName);
        return map;
    }

    /**
     * Adds to any existing map for this thread; needCheck null counts as true, so the stored
     * "needCheck" text is "true" unless false is passed explicitly. dealIndDepUri clears the map
     * after use.
     */
    public static void setAppId(String appId, Boolean needCheck) {
        Map<String, String> appIdMap = appIdLocalMap.get();
        if (appIdMap == null) {
            appIdMap = new HashMap<>();
        }
        appIdMap.put("appId", appId);
        String needCheckMark = Util.null2String(Objects.isNull(needCheck) || needCheck);
        appIdMap.put("needCheck", needCheckMark);
        appIdLocalMap.set(appIdMap);
    }


    /**
     * Rewrites a URI for separately deployed runtime apps: when the thread's app id is a published
     * runtime app and its group config lists groupId among inner server names, every "ebuilder" in
     * the uri becomes "ebuilder" plus the app id, e.g. app id "12" turns "/api/ebuilder/x" into
     * "/api/ebuilder12/x". Any other case, or any exception, returns uri unchanged.
     */
    public String dealIndDepUri(String groupId, String uri) {
        try {
            // The form design service is matched under its runtime service name, the same mapping
            // checkTargetService applies.
            if ("weaver-ebuilder-form-service".equalsIgnoreCase(groupId)) {
                groupId = "weaver-ebuilder-form-runtime-service";
            }
            Map<String, String> appIdMap = appIdLocalMap.get();
            // Without a prior setAppId on this thread the map is null; the resulting exception is
            // caught below and the uri is returned unchanged.
            String appId = Util.null2String(appIdMap.get("appId"));
            PublishGroupConfig groupConfigByAppId = publishKitRuntimeConfig.getGroupConfigByAppId(appId);
            List<String> innerServerNames = new ArrayList<>();
            if (groupConfigByAppId != null) {
                innerServerNames = groupConfigByAppId.getInnerServerNames();
            }
            List<String> runtimeAppIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
            if (!CollectionUtils.isNotEmpty(runtimeAppIds) || !runtimeAppIds.contains(appId)) {
                return uri;
            }
            if (!innerServerNames.contains(groupId)) {
                return uri;
            }
            uri = uri.replace("ebuilder", "ebuilder" + appId);
            logger.info("indDep uri : {}", uri);
            return uri;
        } catch (Exception e) {
            logger.error("dealIndDepUriError:", e);
            return uri;
        } finally {
            // Clears the app id map even on early return or error, so a later request on the same
            // pooled thread cannot reuse it.
            appIdLocalMap.remove();
        }
    }

    /**
     * When appId names a published runtime app whose group contains realGroupId (form service
     * mapped to its runtime name), publishKitUtil decides by app; every other case, including an
     * empty appId, falls back to the single-argument check.
     */
    public Boolean checkTargetService(String realGroupId, String appId) {
        if (StringUtils.isNotEmpty(appId)) {
            List<String> runtimeAppIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
            PublishGroupConfig groupConfigByAppId = publishKitRuntimeConfig.getGroupConfigByAppId(appId);
            List<String> innerServerNames = new ArrayList<>();
            if (groupConfigByAppId != null) {
                innerServerNames = groupConfigByAppId.getInnerServerNames();
            }
            if ("weaver-ebuilder-form-service".equalsIgnoreCase(realGroupId)) {
                realGroupId = "weaver-ebuilder-form-runtime-service";
            }
            if (CollectionUtils.isNotEmpty(runtimeAppIds) && runtimeAppIds.contains(appId) && innerServerNames.contains(realGroupId)) {
                return publishKitUtil.checkRuntimeAppTarget(Long.parseLong(appId));
            }
        }
        return this.checkTargetService(realGroupId);
    }


    /**
     * Decides whether this process should serve realGroupId. On an all-in-one server it must be
     * among the merged service names; otherwise either this service has no runtime mapping and
     * equals the group service name of realGroupId, or the runtime mapping sends realGroupId to
     * this service.
     */
    public Boolean checkTargetService(String realGroupId) {
        //判断当前是否是allinone设置
        boolean allInOneServer = publishKitUtil.isAllinoneServer(currentService);
        boolean realService;
        if (allInOneServer) {
            List<String> mergeServiceName = weaverConfigUtils.getMergeServiceName();
            realService = mergeServiceName.contains(realGroupId);
        } else {
            realService = ((!needRequestRuntime(currentService) && currentService.equals(weaverConfigUtils.getGroupServiceName(realGroupId)))
                    || matchGroupWithRuntimeService(currentService, realGroupId));
        }
        //secondev判断单独处理
        return realService || (weaverConfigUtils.isAllinone() && !StringUtils.equals(currentService.toLowerCase(), "weaver-secondev-service"));
    }

    /**
     * True when the current service appears as a key in the runtime mapping, which removes it from
     * direct group-name matching above.
     */
    private boolean needRequestRuntime(String currentService) {
        Map<String, String> runtimeMapping = publishKitUtil.getRuntimeMapping();
        return runtimeMapping.containsKey(currentService);
    }

    /**
     * Looks up realGroupId as a key and compares its mapped service with the current one ignoring
     * case; a missing entry gives false.
     */
    private boolean matchGroupWithRuntimeService(String currentService, String realGroupId) {
        Map<String, String> runtimeMapping = publishKitUtil.getRuntimeMapping();
        return currentService.equalsIgnoreCase(runtimeMapping.get(realGroupId));
    }


    /**
     * 判断模块是否缓存
     *
     * @param groupId
     * @return
     */
    public boolean checkGroupIdNeedFieldCache(String groupId) {
        // Entries are split on bare commas without trimming, so "a, b" holds " b" and does not
        // exclude "b". E.g. with "weaver-x,weaver-y", group "weaver-z" is cached and "weaver-x" is
        // not.
        if (StringUtils.isNotBlank(logicFieldCache) && !Arrays.asList(logicFieldCache.split(",")).contains(groupId)) {
            return true;
        }
        return false;
    }

    /**
     * Looks a relation up by numeric id, sharing the process-wide groupIdMap with group-id keys;
     * an empty id, no row, or any error such as a non-numeric id gives an empty relation. Found
     * rows are memoized without expiry but not put in the shared cache.
     */
    public DsMarkServiceRelation getMarkServerWithId(String id){
        try {
            if(StringUtils.isEmpty(id)){
                return new DsMarkServiceRelation();
            }
            String result = groupIdMap.get(id);
            if(StringUtils.isNotEmpty(result)){
                return JSONObject.parseObject(result, DsMarkServiceRelation.class);
            }
            DsMarkServiceCondition dsMarkServiceRelation = new DsMarkServiceCondition();
            dsMarkServiceRelation.setId(Long.valueOf(id));
            List<DsMarkServiceRelation> listByCondition = relationMapper.getListByCondition(dsMarkServiceRelation);
            if(CollectionUtils.isEmpty(listByCondition)){
                return new DsMarkServiceRelation();
            }
            // 存入缓存
            DsMarkServiceRelation serviceRelation = listByCondition.get(0);
            groupIdMap.put(String.valueOf(serviceRelation.getId()), JSONObject.toJSONString(serviceRelation));
            return listByCondition.get(0);
        }catch (Exception e){
            return new DsMarkServiceRelation();
        }
    }


    /**
     * 存入获取到的参数，返回存入的key
     *
     * @param t
     * @param <T>
     * @return
     */
    public <T> String paramsStoreWithRedis(T t) {
        // Stores the object under a freshly generated id in the "DATASOURCE" module with a timeout
        // of 60 and returns that id as the handle for getAndDeleteCache to redeem once. A null
        // object stores nothing and returns empty text.
        if (t == null) {
            return "";
        }
        String paramsRedisKey = Util.null2String(IdGenerator.generate());
        setBaseCache("DATASOURCE", paramsRedisKey, t, 60);
        return paramsRedisKey;
    }

    /**
     * One-shot read: fetches the value and deletes it at once, so a second call with the same key
     * gets whatever getBaseCache yields for a missing entry. An empty key returns empty text
     * rather than null.
     */
    public Object getAndDeleteCache(String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        Object baseCache = getBaseCache("DATASOURCE", key);
        deleteBaseCache("DATASOURCE", key);
        return baseCache;
    }

    /**
     * Collects every indexed value stored under module and key: values already of clazz are cast,
     * others are parsed from their text as JSON; indexes whose value is null are deleted from the
     * index set, so the set is pruned as a side effect.
     */
    public <T> List<T> getAllIndexValue(String module, String key, Class<T> clazz) {
        Set<String> allIndex = super.getAllIndex(module, key);
        List<T> result = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(allIndex)) {
            for (String index : allIndex) {
                if (StringUtils.isNotEmpty(index)) {
                    Object baseCacheWithIndex = getBaseCacheWithIndex(module, key, index);
                    if (baseCacheWithIndex != null) {
                        // Exact class comparison, so a subclass instance goes through the toString
                        // and JSON parse path rather than the cast.
                        if (baseCacheWithIndex.getClass() == clazz) {
                            result.add((T) baseCacheWithIndex);
                        } else {
                            T t = JSONObject.parseObject(baseCacheWithIndex.toString(), clazz);
                            result.add(t);
                        }
                    } else {
                        deleteBaseCacheWithIndex(module, key, index);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs only for a non-empty key when the preConfiguration flag allows link caching; both
     * entries use the configured default timeout, and any failure is logged without reaching the
     * caller. dsLinkInfo is modified in place with the key and this service's name.
     */
    public void cacheLinkInfo(String cacheKey, DsLinkInfo dsLinkInfo) {
        try {
            if (StringUtils.isNotEmpty(cacheKey) && preConfiguration.getCacheLinkInfoMark()) {
                //先把这次连接信息的孤立缓存key存入全局缓存中
                super.setObjValueWithIndex("DATASOURCE", "dsLinkCacheKey", cacheKey, cacheKey, preConfiguration.getDefaultTimeOut());
                dsLinkInfo.setLinkRedisKey(cacheKey);
                dsLinkInfo.setCurrentService(currentService);
                //第二步把这次连接信息存入以该缓存key为键的缓存中
                super.setObjValueWithIndex("DATASOURCE", cacheKey, dsLinkInfo.getIndexKey(), dsLinkInfo, preConfiguration.getDefaultTimeOut());
            }
        } catch (Exception e) {
            logger.error("cacheLinkInfoError：", e);
        }
    }

}
