/*
 * Resolves the app id that owns a node, dataset, field, layout, form or object, and wraps business
 * logic so that listed runtime apps run inside a sync-table context. The static extractors read an
 * "appId" entry from config maps and keep it only when it parses as a number, while the instance
 * lookups go through injected DAO and field services. The perform methods read the context from
 * SyncTableContextHolder, create one through SyncTableHelper only when none exists, and remove it
 * in a finally block only if they created it, so nested calls share the outer context. Route
 * checks reject runtime app ids on a non-runtime service.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.exception.IncorrectRouteException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.cmd.remote.EbCommonRemoteGetFieldsCmd;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.api.entry.DynamicTableContext;
import com.zalmevel.publishkit.api.entry.PublishAppConfig;
import com.zalmevel.publishkit.api.util.PublishKitRuntimeUtil;
import com.zalmevel.publishkit.context.SyncTableContextHolder;
import com.zalmevel.publishkit.util.RuntimeHelper;
import com.zalmevel.publishkit.util.SyncTableHelper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so the instance methods get their DAO, service and config fields
 * injected; the static extractors and matchRuntimeUrl need no instance.
 */
@Component
public class EbRuntimeHelper {
    public static final String DATASET_KEY = "dataset";
    public static final String APPID_KEY = "appId";

    public static final String RUNTIME_FLAG = "isRuntime";

    public static final String DEFAULT_EBUILDER_APP_GROUP = "";
    public static final String DEFAULT_EBUILDER_COMS_GROUP = "";
    public static final String DEFAULT_EBUILDER_DESIGNER_GROUP = "";
    public static final String DEFAULT_EBUILDER_FORM_GROUP = "ebuilderform";
    public static final String DEFAULT_EBUILDER_WORKFLOW_GROUP = "ebuilderworkflow";
    public static final String DEFAULT_EBUILDER_TASK_GROUP = "ebuildertask";

    public static final String EBUILDER_GROUP_MODULE = "ebuilder";

    /**
     * Appended after EBUILDER_API_PREFXI by matchRuntimeUrl, so an optional run of digits and then
     * an optional slash may follow the prefix in a URL.
     */
    public static final String APPID_STR = "(\\d*)/?";

    public static final String EBUILDER_API_PREFXI = "/api/ebuilder";

    private static final Logger log = LoggerFactory.getLogger(EbRuntimeHelper.class);

    /**
     * Returns null unless the node holds a non-empty "dataset" entry whose own "appId" entry is
     * non-empty; the dataset value must be a Map or the cast throws ClassCastException.
     */
    public static Long extractAppIdFromNodeConfig(Map<String, Object> treeNode) {
        Long appId = null;
        if (treeNode != null && treeNode.containsKey(DATASET_KEY) && Util.isNotEmpty(treeNode.get(DATASET_KEY))) {
            Map<String, Object> dataset = (Map) treeNode.get("dataset");
            if (dataset.containsKey("appId") && Util.isNotEmpty(dataset.get("appId"))) {
                appId = extractAppIdFromDataSet(dataset);
            }
        }
        return appId;
    }

    public static Long extractAppIdFromDataSet(Map<String, Object> dataset) {
        Long appId = null;
        if (dataset != null) {
            String appIdStr = Util.null2String(dataset.get(APPID_KEY));
            // NumberUtils.isNumber rejects text such as "abc", so such input leaves the result
            // null instead of failing to parse.
            if (NumberUtils.isNumber(appIdStr)) {
                appId = Util.getLongValue(appIdStr);
            }
        }
        return appId;
    }

    /**
     * Applies the same rule as the dataset extractor, here to the config of an Ebuilder field.
     */
    public static Long extractAppIdFromEbuilderConfig(Map<String, Object> configMap) {
        Long appId = null;
        if (configMap != null) {
            String appIdStr = Util.null2String(configMap.get("appId"));
            if (NumberUtils.isNumber(appIdStr)) {
                appId = Util.getLongValue(appIdStr);
            }
        }
        return appId;
    }

    public static Long extractAppIdFromBrowserConfig(Map<String, Object> browserType) {
        Long appId = null;
        if (browserType != null) {
            String appIdStr = Util.null2String(browserType.get(APPID_KEY));
            if (NumberUtils.isNumber(appIdStr)) {
                appId = Util.getLongValue(appIdStr);
            }
        }
        return appId;
    }

    @Autowired
    private EbCommonRemoteGetFieldsCmd ebCommonRemoteGetFieldsCmd;

    /**
     * Finds the field with the given id among the object's fields and returns the app id stored in
     * its config; fieldId must not be null, since equals is called on it. Null comes back when the
     * field is absent, is neither an Ebuilder nor a RelateBrowser field, has an empty config, or
     * is a browser not flagged as ebuilderRelateBrowser.
     */
    public Long getAppIdFromRelateField(Long objId, Long fieldId) {
        Long appId = null;
        List<ModuleField> fields = ebCommonRemoteGetFieldsCmd.getFields("", objId);
        if (com.zalmevel.ebuilder.common.util.Util.isNotEmpty(fields)) {
            Optional<ModuleField> targetFieldOptional = fields.stream().filter(n -> fieldId.equals(n.getId())).findFirst();
            if (targetFieldOptional.isPresent()) {
                ModuleField targetField = targetFieldOptional.get();
                String componentKey = targetField.getComponentKey();
                if ("Ebuilder".equals(componentKey) || "RelateBrowser".equals(componentKey)) {
                    JSONObject config = targetField.getConfig();
                    if (com.zalmevel.ebuilder.common.util.Util.isNotEmpty(config)) {
                        if ("Ebuilder".equals(componentKey)) {
                            // 开发的关联数据
                            appId = extractAppIdFromEbuilderConfig(config);
                        } else {
                            // 是否是应用内应的关联浏览框
                            boolean isEbuilderBrowser = Boolean.TRUE.equals(config.getBoolean("ebuilderRelateBrowser"));
                            // A missing or null ebuilderRelateBrowser flag counts as false through
                            // Boolean.TRUE.equals, so such browsers yield null.
                            if (isEbuilderBrowser) {
                                // 获取关联浏览框绑定的表单
                                JSONObject browserType = config.getJSONObject("browserType");
                                if (com.zalmevel.ebuilder.common.util.Util.isNotEmpty(browserType)) {
                                    appId = extractAppIdFromBrowserConfig(browserType);
                                }
                            }
                        }
                    }
                }
            }
        }
        return appId;
    }

    @Resource
    private FormLayoutMultipleService formLayoutMultipleService;

    /**
     * Resolves the layout to its form and then hands the form id to getAppIdByFormId.
     */
    public Long getAppIdByLayoutId(Long layoutId, String tenantKey) {
        FormLayoutMultiple formLayoutMultiple = formLayoutMultipleService.getById(layoutId);
        Long formId = formLayoutMultiple.getForm().getId();
        return getAppIdByFormId(formId, tenantKey);
    }

    @Autowired
    private FormLayoutVersionService formLayoutVersionService;

    @Autowired
    private ObjDao objDao;

    /**
     * Two tenant-scoped lookups: the form id maps to an object id, and that object id maps to the
     * app id.
     */
    public Long getAppIdByFormId(Long formId, String tenantKey) {
        Long objId = objDao.getObjIdByFormId(tenantKey, formId);

        Long appId = objDao.getappIdById(tenantKey,objId);

        return appId;
    }

    public Long getAppIdByObjId(Long objId, String tenantKey) {
        Long appId = objDao.getappIdById(tenantKey, objId);
        return appId;
    }

    /**
     * Writes "appId" into result on every call, even when no app id is found. An obj that carries
     * an app id wins; otherwise the object is loaded by objId. Reassigning obj changes only the
     * local variable, so the caller's reference stays the same.
     */
    public void addAppIdParams(Long objId, Obj obj, String tenantKey, Map<String, Object> result) {
        Long appId = null;
        if (Util.isNotEmpty(obj) && Util.isNotEmpty(obj.getAppId())) {
            appId = obj.getAppId();
        } else if (Util.isNotEmpty(objId)) {
            obj = objDao.selectByPrimaryKey(objId, tenantKey);
            if (Util.isNotEmpty(obj)) {
                appId = obj.getAppId();
            }
        }

        result.put("appId", Util.null2String(appId));
    }

    @Value("${weaver.publishkit.groupModule:}")
    private String groupModule;

    /**
     * Example: default group "ebuilderform" with groupModule "ebuilder" gives
     * "ebuilderform_ebuilder"; when groupModule counts as empty, the default group is returned
     * unchanged.
     */
    public String buildRealGroupWithoutAppId(String defaultGroup) {
        if (Util.isEmpty(groupModule)) {
            return defaultGroup;
        }
        return defaultGroup + "_" + groupModule;
    }


    /**
     * Returns false unless regex starts with the API prefix. Every occurrence of the prefix in
     * regex then gets APPID_STR appended, and the whole URL must match. Example:
     * "/api/ebuilder/form/list" becomes "/api/ebuilder(\d*)/?/form/list", which matches both
     * "/api/ebuilder/form/list" and "/api/ebuilder123/form/list".
     */
    public static boolean matchRuntimeUrl(String url, String regex) {
        if (Util.isNotEmpty(regex) && regex.startsWith(EbRuntimeHelper.EBUILDER_API_PREFXI)) {
            regex = regex.replace(EbRuntimeHelper.EBUILDER_API_PREFXI, EbRuntimeHelper.EBUILDER_API_PREFXI + EbRuntimeHelper.APPID_STR);
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(url);
            return matcher.matches();
        }
        return false;
    }

    @Autowired
    private PublishKitRuntimeUtil publishKitRuntimeUtil;

    /**
     * A null or empty id, or "-1", is replaced by the default app id from PublishKitRuntimeUtil;
     * any other value passes through unchanged.
     */
    public String handleDataSetAppId(String appId) {
        if (Util.isEmpty(appId) || "-1".equals(appId)) {
            return publishKitRuntimeUtil.getDefaultAppId();
        }

        return appId;
    }

    /**
     * @deprecated 该方法已经废弃
     */
    @Deprecated
    public void addPermissionSyncTable(String permissionTableName) {

    }


    public String createPermissionIdRule(String appId, String permissionTableName) {
        return "";
    }

    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    /**
     * Compares the decimal text of appId with the configured runtime app ids; a null or empty list
     * gives false.
     */
    public boolean checkRuntimeAppId(Long appId) {
        boolean flag = false;
        List<String> runtimeAppIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
        if (runtimeAppIds != null && !runtimeAppIds.isEmpty()) {
            flag = runtimeAppIds.contains(String.valueOf(appId));
        }
        return flag;
    }


    @Autowired
    private SyncTableHelper syncTableHelper;

    /**
     * 运行时应用自动初始化同步上下文后执行业务逻辑
     */
    public <T> T performWithAutoSync(String appId, BusinessLogicWithResult<T> businessLogicWithResult) {
        // Becomes true only when this call created the context, so the finally block never removes
        // a context that belongs to an outer caller.
        boolean hasInit = false;
        try {
            DynamicTableContext dynamicTableContext = SyncTableContextHolder.getDynamicTableContext();
            // An existing context is reused as it is. A new one is created only for a non-empty
            // appId found in the configured runtime app ids; otherwise the logic runs without a
            // context.
            if (dynamicTableContext == null && StringUtils.isNotEmpty(appId)) {
                boolean isRuntimeAppId = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(appId);
                if (isRuntimeAppId) {
                    syncTableHelper.initSyncContext(appId);
                    hasInit = true;
                }
            }
            // Exceptions from the business logic propagate, but the finally block still removes
            // any context this call created.
            return businessLogicWithResult.execute();
        } finally {
            if (hasInit) {
                syncTableHelper.removeSyncContext();
            }
        }
    }

    /**
     * Follows the same flow as the generic overload, for logic that returns nothing.
     */
    public void performWithAutoSync(String appId, BusinessLogicWithoutResult businessLogicWithoutResult) {
        boolean hasInit = false;
        try {
            DynamicTableContext dynamicTableContext = SyncTableContextHolder.getDynamicTableContext();
            if (dynamicTableContext == null && StringUtils.isNotEmpty(appId)) {
                boolean isRuntimeAppId = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(appId);
                if (isRuntimeAppId) {
                    syncTableHelper.initSyncContext(appId);
                    hasInit = true;
                }
            }
            businessLogicWithoutResult.execute();
        } finally {
            if (hasInit) {
                syncTableHelper.removeSyncContext();
            }
        }
    }


    /**
     * Unlike performWithAutoSync, the ids are not checked against the runtime app list: any
     * non-empty list starts a batch context when none exists, and only a context created by this
     * call is removed afterwards.
     */
    public <T> T performWithBatchSync(List<String> appIdList, BusinessLogicWithResult<T> businessLogicWithResult) {
        boolean hasInit = false;
        try {
            DynamicTableContext dynamicTableContext = SyncTableContextHolder.getDynamicTableContext();
            if (dynamicTableContext == null && appIdList != null && !appIdList.isEmpty()) {
                syncTableHelper.initBatchSyncContext(appIdList);
                hasInit = true;
            }
            return businessLogicWithResult.execute();
        } finally {
            if (hasInit) {
                syncTableHelper.removeSyncContext();
            }
        }
    }

    /**
     * Follows the same flow as the generic batch overload, for logic that returns nothing.
     */
    public void performWithBatchSync(List<String> appIdList, BusinessLogicWithoutResult businessLogicWithoutResult) {
        boolean hasInit = false;
        try {
            DynamicTableContext dynamicTableContext = SyncTableContextHolder.getDynamicTableContext();
            if (dynamicTableContext == null && appIdList != null && !appIdList.isEmpty()) {
                syncTableHelper.initBatchSyncContext(appIdList);
                hasInit = true;
            }
            businessLogicWithoutResult.execute();
        } finally {
            if (hasInit) {
                syncTableHelper.removeSyncContext();
            }
        }
    }

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeRPCService;

    /**
     * 建立权限表
     */
    public void createRuntimePermissionTable(String tableName, String permissionShare) {
        // Does nothing when there is no sync context or no app config; the app id comes from the
        // current context, not from an argument.
        DynamicTableContext dynamicTableContext = SyncTableContextHolder.getDynamicTableContext();
        if (dynamicTableContext != null) {
            PublishAppConfig publishAppConfig = dynamicTableContext.getAppConfig();
            if (publishAppConfig != null) {
                String appId = publishAppConfig.getAppId();
                log.info("createRuntimePermissionTable appId=" + appId + ", tableName=" + tableName + ", permissionShare=" + permissionShare);
                ebFormRuntimeRPCService.createPermissionTable(publishAppConfig.getAppId(), tableName, permissionShare);
            }
        }

    }

    /**
     * 检查是否走到正确的路由上
     */
    public void checkCorrectRouteByObj(Obj obj) {
        // A null obj is skipped; otherwise the check runs on the object's app id.
        if (obj != null) {
            checkCorrectRouteByObj(obj.getAppId());
        }
    }

    @Autowired
    private RuntimeHelper runtimeHelper;


    /**
     * 检查是否走到正确的路由上
     */
    public void checkCorrectRouteByObj(Long appId) {
        // Example: with runtime ids ["101", "abc"], only "101" survives the isDigits filter, so
        // appId 101 on a non-runtime service throws IncorrectRouteException. A runtime service or
        // a null appId never throws.
        boolean runtimeService = runtimeHelper.isRuntimeService();
        if (!runtimeService && appId != null) {
            List<String> runtimeAppIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().stream().filter(NumberUtils::isDigits).collect(Collectors.toList());
            if (runtimeAppIds.contains(String.valueOf(appId))) {
                throw new IncorrectRouteException();
            }
        }
    }

}
