/*
 * Helpers shared by the installer import and export code. They resolve the deployment service name
 * a message should go to, and work out the current tenant key and employee id from the user
 * context, the RPC context or an import parameter. They also build and write operation logs,
 * compose the installer's cache keys, and store or read per-task data under the
 * "ebuilder-installer" cache region: status maps, table-name lists, package profile info, assigned
 * services and form custom file ids. Several reads only find what an earlier write stored under
 * the same task id, so cacheAssignedService must run before the two filter methods and
 * cachePackageProfileInfo before getCachedProfileInfo. The static and instance variants of the
 * tenant and employee lookups apply the same fallback order.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.base.inherit.InheritThreadLocalContainer;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cas.context.WeaverCasInfoContext;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.bean.EIAssignedServiceInfo;
import com.zalmevel.common.ei.bean.EIFuncSwitchInfo;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.service.EIFuncSwitchService;
import com.zalmevel.common.ei.service.EiAssignedService;
import com.zalmevel.common.ei.utils.ConstantUtil;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.LoggerTemplate;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportParam;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerConfig;
import com.zalmevel.ebuilder.common.installer.common.config.PublishKitConfigurationConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.ServiceStatusEnum;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.InstallerBaseInfo;
import com.zalmevel.framework.log4j2.container.MainThreadTagContainer;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.utils.WeaverConfigUtils;
import com.zalmevel.publishkit.api.util.PublishKitUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GeneralUtil {
    private static final Logger logger = LoggerFactory.getLogger(GeneralUtil.class);
    public static GeneralUtil instance = null;
    /**
     * Used as the target service name for every request when the deployment is all-in-one,
     * whatever service was asked for.
     */
    @Value("${spring.application.name}")
    private String applicationName;
    /**
     * Resolved by bean name to the InstallerLoggerTemplate component; sendLog writes every log
     * through it.
     */
    @Resource(name = "installerLoggerTemplate")
    private LoggerTemplate loggerTemplate;

    @Resource
    private WeaverConfigUtils weaverConfigUtils;

    @Resource
    private PublishKitConfigurationConfig publishKitConfigurationConfig;

    @Resource
    private InstallerConfig installerConfig;

    /**
     * Reads, under region "ebuilder-installer" and the same keys, the values that the methods
     * below store through EiBaseCacheUtils.
     */
    @Resource
    private BaseCache baseCache;

    @Resource
    private EIFuncSwitchService eiFuncSwitchService;

    @Resource
    private EiAssignedService eiAssignedService;



    /**
     * 获取真实的服务名称
     */
    public String getRealServiceName(String serviceName) {
        // Passing "0" as the group key means this overload never takes the PublishKitUtil route;
        // publish-kit services fall back to the configured group name.
        return getRealServiceName(serviceName, "0");
    }

    /**
     * 获取真实的服务名称
     *
     * @param publishGroupKey 非独立部署下使用
     *
     */
    public String getRealServiceName(String serviceName, String publishGroupKey) {
        String groupServiceName = "";
        // Resolution order: an all-in-one deployment returns applicationName; a publish-kit
        // service with a group key other than blank or "0" asks PublishKitUtil; everything else
        // uses the configured group service name.
        if (weaverConfigUtils.isAllinone()) {
            groupServiceName = applicationName;
        } else if (ImportUtils.judgePublishKitServer(serviceName)) {
            if (StringUtils.isNotBlank(publishGroupKey) && !"0".equalsIgnoreCase(publishGroupKey)) {
                groupServiceName = PublishKitUtil.instance.getRealServiceName(serviceName, publishGroupKey);
            } else {
                groupServiceName = weaverConfigUtils.getGroupServiceName(serviceName);
            }
        } else {
            groupServiceName = weaverConfigUtils.getGroupServiceName(serviceName);
        }
        // A blank result means no mapping was found; callers get null rather than the original
        // name and must check for it.
        if (StringUtils.isBlank(groupServiceName)) {
            logger.error("WeaverConfigUtils ==> getGroupServiceName, maybe not config relation, need to check, service:{}", serviceName);
            return null;
        }
        // Example: service "form" mapped to group "ebuilder" is logged as a redirect and
        // "ebuilder" is returned; an unchanged name is returned without the info log.
        if (!groupServiceName.equals(serviceName)) {
            logger.info("WeaverConfigUtils ==> getGroupServiceName, send queue [{}] change to [{}]", serviceName, groupServiceName);
        }
        return groupServiceName;
    }


    /**
     * 构造日志上下文
     */
    public LoggerContext builderLoggerContext(EbuilderInstallerContext installerContext) {
        LoggerContext loggerContext = new LoggerContext();
        // Each call gets a fresh generated id and a random UUID, so two contexts built from the
        // same installer context still differ in both.
        loggerContext.setId(IdGenerator.generate());
        loggerContext.setUuid(String.valueOf(UUID.randomUUID()));
        //日志操作人
        loggerContext.setLogOperator(installerContext.getEmployeeId());
        loggerContext.setDevice(installerContext.getDevice());

        loggerContext.setTenant_key(installerContext.getTenantKey());
        // The employee id fills both the log operator and the creator.
        loggerContext.setCreator(installerContext.getEmployeeId());
        loggerContext.setRequestUrl(installerContext.getRequestUrl());
        loggerContext.setRequestUri(installerContext.getRequestUri());
        loggerContext.setOperatorName(installerContext.getUserName());
        loggerContext.setClientIp(installerContext.getIp());
        return loggerContext;
    }

    /**
     * 日志发送
     */
    public void sendLog(LoggerContext loggerContext, Map<String, Object> record) {
        // Overwrites any earlier new-values map on this context before writing, so reusing one
        // context sends only the latest record.
        loggerContext.setNewValues(record);
        loggerTemplate.write(loggerContext);
    }


    /**
     * 根据用户上下文和RPC上下文，返回真正的租户key
     */
    public String getRealTenantKey() {
        return getRealTenantKey(new ImportParam());
    }

    /**
     * Fallback order: tenant key of the logged-in user, then the RPC context tenant key, then the
     * import parameter; a null parameter is replaced by an empty ImportParam so the last step does
     * not fail on null.
     */
    public String getRealTenantKey(ImportParam importParam) {
        User currentUser = UserContext.getCurrentUser();
        String tenantKey = Optional.ofNullable(currentUser).map(User::getTenantKey).orElse("");
        if (StringUtils.isBlank(tenantKey)) {
            if (StringUtils.isNotBlank(TenantRpcContext.getTenantKey())) {
                tenantKey = TenantRpcContext.getTenantKey();
            } else {
                tenantKey = Optional.ofNullable(importParam).orElse(new ImportParam()).getTenantKey();
            }
        }
        return tenantKey;
    }


    /**
     * 根据用户上下文和RPC上下文，返回真正的租户key
     */
    public static String getCurrentTenantKey() {
        return getCurrentTenantKey(new ImportParam());
    }

    /**
     * Same fallback order as getRealTenantKey, usable from static code without the bean.
     */
    public static String getCurrentTenantKey(ImportParam importParam) {
        User currentUser = UserContext.getCurrentUser();
        String tenantKey = Optional.ofNullable(currentUser).map(User::getTenantKey).orElse("");
        if (StringUtils.isBlank(tenantKey)) {
            if (StringUtils.isNotBlank(TenantRpcContext.getTenantKey())) {
                tenantKey = TenantRpcContext.getTenantKey();
            } else {
                tenantKey = Optional.ofNullable(importParam).orElse(new ImportParam()).getTenantKey();
            }
        }
        return tenantKey;
    }

    /**
     * 获取当前用户实体
     */
    public static SimpleEmployee getCurrentUser() {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        // Without a logged-in user, assembles a SimpleEmployee carrying only the id and tenant key
        // resolved by getCurrentEmployeeId and getCurrentTenantKey.
        if (Objects.isNull(currentUser)) {
            currentUser = getCurrentUser(GeneralUtil.getCurrentEmployeeId(), GeneralUtil.getCurrentTenantKey());
        }
        return currentUser;
    }

    /**
     * 获取当前用户实体，不存在时组装
     */
    public static SimpleEmployee getCurrentUser(Long userId, String tenantKey) {
        // Rechecks the user context itself, so the given id and tenant key are used only when no
        // user is logged in and are ignored otherwise.
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        if (Objects.isNull(currentUser)) {
            currentUser = new SimpleEmployee();
            currentUser.setTenantKey(tenantKey);
            currentUser.setId(userId);
        }
        return currentUser;
    }

    /**
     * 根据用户上下文和RPC上下文，返回真正的人员id
     */
    public static Long getCurrentEmployeeId() {
        return getCurrentEmployeeId(new ImportParam());
    }

    /**
     * Order: the logged-in user's employee id, then the RPC context employee id, then the import
     * parameter's id.
     */
    public static Long getCurrentEmployeeId(ImportParam importParam) {
        User currentUser = UserContext.getCurrentUser();
        Long employeeId = Optional.ofNullable(currentUser).map(User::getEmployeeId).orElse(null);
        if (Objects.isNull(employeeId)) {
            if (TenantRpcContext.getEmployeeIdLong() == null) {
                employeeId = Optional.ofNullable(importParam).orElse(new ImportParam()).getEmployeeId();
            } else {
                employeeId = TenantRpcContext.getEmployeeIdLong();
            }
        }

        return employeeId;
    }


    /**
     * 删除user rpc context
     */
    public static void removeRPCContext() {
        // 这里尝试将可能存在的缓存删除
        TenantRpcContext.removeTargetEmployeeId();
        // Removes the target tenant key as well as the employee id; these are the two values
        // setTenantPpcUserContext sets.
        TenantRpcContext.removeTargetTenantKey();
    }



    /**
     * 根据用户上下文和RPC上下文，返回真正的人员id
     */
    public Long getRealEmployeeId() {
        return getRealEmployeeId(new ImportParam());
    }

    /**
     * Instance twin of getCurrentEmployeeId with the same fallback order.
     */
    public Long getRealEmployeeId(ImportParam importParam) {
        User currentUser = UserContext.getCurrentUser();
        Long employeeId = Optional.ofNullable(currentUser).map(User::getEmployeeId).orElse(null);
        if (Objects.isNull(employeeId)) {
            if (TenantRpcContext.getEmployeeIdLong() == null) {
                employeeId = Optional.ofNullable(importParam).orElse(new ImportParam()).getEmployeeId();
            } else {
                employeeId = TenantRpcContext.getEmployeeIdLong();
            }
        }

        return employeeId;
    }


    /**
     * remove租户RPC 用户上下文
     */
    public void removeTenantRpcUserContext() {
        logger.info("临时租户缓存清除成功");
        // 这里尝试将可能存在的缓存删除
        TenantRpcContext.removeTargetEmployeeId();
        TenantRpcContext.removeTargetTenantKey();
    }

    /**
     * 设置租户缓存用户上下文
     */
    public void setTenantPpcUserContext(String tenantKey, String employeeId) {
        // Logs the job key, CAS tenant key and inherited thread-local value present before the
        // target values are set, to show which context the call runs in.
        logger.info("GeneralUtil method execute setTenantPpcUserContext method,query result is "
                        +
                        "MainThreadTagContainer.jobKeyThreadContext.get():{},WeaverCasInfoContext.getTenantKey():{},InheritThreadLocalContainer.get():{}"
                , MainThreadTagContainer.jobKeyThreadContext.get()
                , WeaverCasInfoContext.getTenantKey(),
                InheritThreadLocalContainer.get());

        // Blank arguments are skipped, so a blank value leaves any target already set in place
        // rather than clearing it; the remove methods do the clearing.
        if (StringUtils.isNotBlank(tenantKey)) {
            // 临时租户缓存设置
            TenantRpcContext.setTargetTenantKey(tenantKey);
        }

        if (StringUtils.isNotBlank(employeeId)) {
            TenantRpcContext.setTargetEmployeeId(employeeId);
        }
    }


    /**
     * 根据服务映射配置获取服务名称
     */
    private String getPublishKitServiceName(String serviceName) {
        // A missing mapping config is treated as an empty map, so lookups return null instead of
        // failing.
        Map<String, String> serverMapping = Optional.ofNullable(publishKitConfigurationConfig.getServerMapping()).orElse(new HashMap<>());
        if(logger.isInfoEnabled()){
            logger.info("getPublishKitServiceName:{};dataMap:{}",serviceName,JSONObject.toJSONString(serverMapping));
        }
        // A non-blank name absent from the mapping yields null; only a blank name is returned
        // unchanged.
        if (StringUtils.isNotBlank(serviceName)) {
            return serverMapping.get(serviceName);
        }
        return serviceName;
    }

    /**
     * 检查导出导入是否在黑名单
     *
     * @return 默认true，转出权限
     */
    public Boolean checkInstallerFunction(InstallerBaseInfo baseInfo) {
        // Both config values are comma-separated lists compared in lower case, so "Form" in the
        // blacklist matches ietype "FORM".
        List<String> tenantList = Arrays.stream(StringUtils.split(installerConfig.getTenantWhiteList(), ",")).map(String::toLowerCase).collect(Collectors.toList());
        List<String> moduleList = Arrays.stream(StringUtils.split(installerConfig.getModuleBlackList(), ",")).map(String::toLowerCase).collect(Collectors.toList());
        // The tenant whitelist decides only when the function flag is off and the module is
        // blacklisted; example: flag off, blacklist "form", tenant "T1" listed as "t1" gives true,
        // an unlisted tenant gives false. Every other case returns true.
        if(!installerConfig.getFunction() && moduleList.contains(StringUtils.lowerCase(baseInfo.getIetype()))){
            //模块功能关，模块在黑名单中且租户不在白名单中的，关闭功能
            return tenantList.contains(baseInfo.getTenantKey().toLowerCase());
        }
        return true;
    }

    /**
     * 获取错误描述
     */
    public String getErrorMsg(InstallerBaseInfo baseInfo){
        // Picks the message prefix by ietype; any type other than the two esb ones gets the
        // workflow wording, and the user name from baseInfo sits between the two label parts.
        switch (baseInfo.getIetype()){
            case "esb_actionFlow":return SystemEnv.getHtmlLabelName(194641L, "当前存在动作流正在被") + baseInfo.getUserName() + SystemEnv.getHtmlLabelName(155804L, "迁入，请稍后操作");
            case "esb_connector":return SystemEnv.getHtmlLabelName(194642L, "当前存在连接器正在被") + baseInfo.getUserName() + SystemEnv.getHtmlLabelName(155804L, "迁入，请稍后操作");
            default:return SystemEnv.getHtmlLabelName(155803L, "当前存在工作流正在被") + baseInfo.getUserName() + SystemEnv.getHtmlLabelName(155804L, "迁入，请稍后操作");
        }

    }

    /**
     * 设置主表替换数据
     */
    public boolean setReplaceColumnContent(Map<String, List<String>> map, String taskId, String exportId, String service)
    {
        // Key example: taskId "7", exportId "e1", service "form" gives
        // "tableNameListCache:7:e1:form"; the boolean is whatever the cache helper returns.
        return EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "tableNameListCache" + ":" + taskId + ":" + exportId + ":" + service, map, taskId);
    }

    /**
     * 按状态缓存当前模块服务名称的安装数据，key为redisKey_status
     */
    public void markServiceNameStatus(String redisKey, String status, Map<Object, Object> idMap, Long taskId) {
        // Each status gets its own key, redisKey plus "_" plus status, so maps for different
        // statuses do not overwrite each other.
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", redisKey + "_" + status, idMap, taskId + "");
    }



    /**
     * 获取缓存前缀
     */
    public String redisKey(String servicename, Long newAppId, String newExportId, Long taskId, String tablename) {
        String applicationModuleName = servicename;
        // The app id wins when present; the export id is used only when newAppId is null. Example:
        // "form", null, "e1", 7, "t" gives "form:EbuildInstallerQueue:7:e1:t".
        String exportId = newAppId == null ? newExportId : String.valueOf(newAppId);
        String redisKey = applicationModuleName + ":" + "EbuildInstallerQueue" + ":" + taskId + ":" + exportId + ":" + tablename;
        return redisKey;
    }

    /**
     * Key example: "svc", "e1", 5 gives "dismatching_data_cache_key:svc:e1:5".
     */
    public String getAuthRedisKey(String serviceName, String exportId,Long taskId) {
        return "dismatching_data_cache_key" + ":" + serviceName + ":" + exportId + ":" + taskId;
    }
    /**
     * Same layout as getAuthRedisKey with its own prefix, so both kinds of data for one service,
     * export and task stay apart.
     */
    public String getCustomMappingRedisKey(String serviceName, String exportId,Long taskId) {
        return "custom_mapping_data_cache_key" + ":" + serviceName + ":" + exportId + ":" + taskId;
    }



    /**
     * 老版的获取方式
     */
    public String getOldAuthRedisKey(String serviceName, String exportId, Long taskId) {
        // Unlike getAuthRedisKey this has no prefix: "svc", "e1", 5 gives "svc:e1:5".
        return serviceName + ":" + exportId+":"+taskId;
    }

    public Object getServiceNameStatus(String redisKey, String status) {
        Object obj = null;
        // Only the HANDLER_END status, matched ignoring case, reads the suffixed key written by
        // markServiceNameStatus; any other status reads the bare redisKey.
        if (ServiceStatusEnum.HANDLER_END.getStatus().equalsIgnoreCase(status)) {
            obj = baseCache.get("ebuilder-installer", redisKey + "_" + status);
        } else {
            obj = baseCache.get("ebuilder-installer", redisKey);
        }
        if (Objects.nonNull(obj)) {
            return obj;
        }
        return null;
    }

    /**
     * 将包中的profile信息存入缓存
     */
    public void cachePackageProfileInfo(List<File> files, Long taskId) {
        // The parsed profile map is stored as a JSON string under "profile_cache_key:taskId" and
        // read back by getCachedProfileInfo with the same task id.
        Map<String, String> profileMap = ImportUtils.parseProfile(files);
        EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "profile_cache_key" + ":" + taskId, JSON.toJSONString(profileMap), taskId+"");
    }

    /**
     * 查询缓存的包profile信息
     */
    public Map<String, String> getCachedProfileInfo(Long taskId) {
        String profileStr = com.zalmevel.common.elog.util.Util.null2String(baseCache.get("ebuilder-installer", "profile_cache_key" + ":" + taskId));
        // Turns the cached JSON text back into a string map; it holds data only if
        // cachePackageProfileInfo ran for this task id.
        Map<String, String> profileMap = JSON.parseObject(profileStr, new TypeReference<Map<String, String>>() {});
        return profileMap;
    }

    /**
     * 获取读取常量值，如果非常量，则返回 ConstantEnum 数值
     */
    public static int getConstantValue(String constantType) {
        // Only the first ConstantUtil bean is consulted; if there is none or it throws, the value
        // comes from ConstantEnum, so a failing bean is logged but does not stop the caller.
        List<ConstantUtil> serviceBeans = com.zalmevel.common.ei.utils.SpringUtil.getServiceBeans(ConstantUtil.class);
        if (CollectionUtils.isNotEmpty(serviceBeans)) {
            ConstantUtil constantUtil = serviceBeans.get(0);
            try {
                return constantUtil.getSystemeiConstant(constantType);
            } catch (Exception e) {
                logger.error("constantUtil error , constantUtil is :" + constantUtil.getClass().getName(), e);
                return ConstantEnum.getTypeValue(constantType);
            }
        } else {
            return ConstantEnum.getTypeValue(constantType);
        }
    }

    /**
     * 查询租户下授权的应用信息并缓存
     */
    public void cacheAssignedService(Long taskId) {
        // The service filter switch is checked for the RPC-context tenant; when it is off nothing
        // is cached, and the filter methods below leave their lists unchanged for this task.
        boolean fileterServiceFlag = eiFuncSwitchService.checkFunctionSwitch(FunctionEnum.EI_FILTER_SERVICE, null, TenantRpcContext.getTenantKey(), null);
        if (fileterServiceFlag) {
            EIAssignedServiceInfo eiAssignedServiceInfo = eiAssignedService.queryAssignedServiceInfo(TenantRpcContext.getTenantKey(), TenantRpcContext.getEmployeeId());
            if (Objects.nonNull(eiAssignedServiceInfo)) {
                String assignedServices = eiAssignedServiceInfo.getAssignedServices();
                // Stored as the comma-separated text from the service, keyed by task id, for
                // filterAssignedServieName and filterAssignedExportConfig.
                EiBaseCacheUtils.installerCacheAndManage("ebuilder-installer", "installer_assigned_services" + ":" + taskId, assignedServices, taskId + "");
            }
        }
    }

    /**
     * 过滤已授权的服务名
     */
    public List<String> filterAssignedServieName(String tenantKey, List<String> originServiceList, Long taskId) {
        // An empty tenant key skips filtering entirely, as does an empty cached list.
        if (org.apache.commons.lang3.StringUtils.isEmpty(tenantKey)) {
            return originServiceList;
        }
        String assignedServices = com.zalmevel.common.elog.util.Util.null2String(baseCache.get("ebuilder-installer", "installer_assigned_services" + ":" + taskId));
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(assignedServices)) {
            // Split on commas with no trimming; example: cached "a,b" and list [a, c] leave [a].
            // The list passed in is not modified; a new one is returned when filtering applies.
            List<String> assignedServiceList = Arrays.asList(assignedServices.split(","));
            originServiceList = originServiceList.stream().filter(serviceName -> assignedServiceList.contains(serviceName)).collect(Collectors.toList());
        }
        return originServiceList;
    }

    /**
     * 过滤已授权导出配置
     */
    public List<ExportConfig> filterAssignedExportConfig(String tenantKey, List<ExportConfig> exportConfigs, Long taskId) {
        if (org.apache.commons.lang3.StringUtils.isEmpty(tenantKey)) {
            return exportConfigs;
        }
        String assignedServices = com.zalmevel.common.elog.util.Util.null2String(baseCache.get("ebuilder-installer", "installer_assigned_services" + ":" + taskId));
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(assignedServices)) {
            List<String> assignedServiceList = Arrays.asList(assignedServices.split(","));
            // A config is kept only if both its service name and its module appear in the list;
            // cached "form,hr" keeps service "form" with module "hr" but drops service "form" with
            // module "doc".
            exportConfigs = exportConfigs.stream().filter(config -> assignedServiceList.contains(config.getServiceName()) && assignedServiceList.contains(config.getModule())).collect(Collectors.toList());
        }
        return exportConfigs;
    }

    /**
     * 判断模块是否开启了冲突分析
     */
    public boolean checkModuleIsOpenConflictAnalysis(String moduleName,String tenantKey){
        EIFuncSwitchInfo eiFuncSwitchInfo = eiFuncSwitchService.queryFunctionSwitch(FunctionEnum.CONFLICT_ANALYSIS_SWITCH, moduleName, tenantKey, new HashMap<>());
        if(eiFuncSwitchInfo!=null){
            // Returns false only when the status is exactly "close" and the whitelist text does
            // not contain the tenant key; a missing switch, an "open" status or any other status
            // gives true. The whitelist test is a substring match on the raw string.
            if(!StringUtils.equals(eiFuncSwitchInfo.getFunctionStatus(),"open")
                    ||StringUtils.contains(eiFuncSwitchInfo.getWhiteLists(),tenantKey)){
                if(StringUtils.equals(eiFuncSwitchInfo.getFunctionStatus(),"close") && !StringUtils.contains(eiFuncSwitchInfo.getWhiteLists(),tenantKey)){
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    /**
     * 根据taskId、exportId和当前模块唯一标识获取存在缓存里的表单自定义文件id
     *
     * @param taskId 任务id
     * @param oldExportId 包的exportId
     * @param serviceName 当前模块唯一标识
     *
     * @return 表单自定义文件的id
     */
    public String getFormCustomFile(String taskId, String oldExportId, String serviceName) {
        logger.info("获取表单自定义文件：taskId:{}，oldExportId:{},serviceName:{}", taskId, oldExportId, serviceName);
        // The key joins prefix and task id with "_" but the other parts with ":", e.g.
        // "form_custom_7:e1:form".
        String fromCustomFileRedisKey = "form_custom_" + taskId + ":" + oldExportId + ":" + serviceName;
        // Read through EiBaseCacheUtils rather than baseCache; a missing entry gives null, and any
        // other value is returned as its string form.
        Object formCustomFileObj = EiBaseCacheUtils.getCacheValue("ebuilder-installer", fromCustomFileRedisKey);
        logger.info("获取表单自定义文件id：formCustomFileObj:{}", formCustomFileObj);
        if(Objects.nonNull(formCustomFileObj)){
            return com.zalmevel.common.elog.util.Util.null2String(formCustomFileObj);
        }else{
            return null;
        }
    }
}
