/*
 * Loads a page component's stored configuration and prepares the inputs that component data
 * queries need. A component is checked for permission and found on its page or through a master
 * template, then gets tenant and personal overrides, an advice hook and optional multilingual
 * labels. Component, page and event filters are turned into filter trees, flat filter field lists
 * and condition filters, which are written into caller-supplied maps and JSON params. Grouped
 * statistics rows and list rows are reshaped for display, and field options, browser beans and
 * employee scopes are resolved through the data source and HRM services. Most helpers change the
 * maps they are given, so the order of calls matters; for example, setParamsFilter reads
 * sourceType and dimensionFields that must already be in params.
 */
package com.zalmevel.ebuilder.coms.sdk.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.mybatis.permission.source.PermissionHrmSource;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import com.zalmevel.ebuilder.common.api.dto.OptionsQueryDto;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCustomEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageExtendedEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.VisibleScope;
import com.zalmevel.ebuilder.common.proxy.DataSetServiceProxy;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.ComponentUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.MultilingualUtil;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.PublishKitUtil;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.ebuilder.common.util.ThreadUtil;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.variable.DynamicParamsBuilder;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.biz.VariableParserBiz;
import com.zalmevel.ebuilder.coms.sdk.core.condition.parser.util.ConditionParserUtil;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.util.RpcServiceUtil;
import com.zalmevel.ebuilder.coms.sdk.dao.LayoutComponentCustomDao;
import com.zalmevel.ebuilder.coms.sdk.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.coms.sdk.dao.PageExtendDao;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.coms.sdk.enums.DateGroupType;
import com.zalmevel.ebuilder.coms.sdk.enums.EtFieldType;
import com.zalmevel.ebuilder.coms.sdk.enums.FormatType;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;
import com.zalmevel.ebuilder.coms.sdk.enums.TransType;
import com.zalmevel.ebuilder.coms.sdk.service.BaseService;
import com.zalmevel.ebuilder.coms.sdk.service.LayoutComponentRightService;
import com.zalmevel.ebuilder.coms.sdk.service.MasterComponentService;
import com.zalmevel.ebuilder.coms.sdk.util.AdviceUtil;
import com.zalmevel.ebuilder.coms.sdk.util.TransUtils;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.FieldOption;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.util.FieldUtils;
import com.zalmevel.ebuilder.designer.api.rest.PageVersionRest;
import com.zalmevel.ebuilder.form.client.service.emobile.IEtFormDatasetService;
import com.zalmevel.ebuilder.form.client.service.emobile.TreeDataService;
import com.zalmevel.ebuilder.form.client.service.filter.ViewFilterRemoteService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;
import com.zalmevel.esb.common.sdk.formCalculation.FormatDataUtil;
import com.zalmevel.esb.common.sdk.formCalculation.formData.CustFormData;
import com.zalmevel.esb.common.sdk.formCalculation.formData.DetailFormData;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.department.SimpleDepartment;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The bean is registered under this class's fully qualified name. partyFilter looks the bean up
 * with BaseServiceImpl.class.getTypeName(), which yields the same string, so the two must stay in
 * step. Going through the bean means calls pass through the Spring proxy rather than this
 * instance.
 */
@Service("com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl")
public class BaseServiceImpl implements BaseService {
	
	private static final Logger log = LoggerFactory.getLogger(BaseServiceImpl.class);

    /**
     * Key in the map returned by splitFilterList under which the JSON of the ordinary,
     * non-dimension filter events is stored.
     */
    protected static final String originField="OriginField";

    /**
     * Key in the splitFilterList result for dimension (classification) events; it also holds the
     * raw input when that input is empty or cannot be parsed.
     */
    protected static final String dataGroupField="DataGroupField";
    /**
     * Sent as callerServiceName in every params object built by addCommonParams, so downstream
     * services can tell where the query came from.
     */
    protected static final String callerServiceName = "weaver-ebuilder-coms";
    protected static List<String> displayNullValueChartType = Arrays.asList("line", "area");

    @Autowired
    private PageExtendDao pageExtendDao;
    @Autowired
    private LayoutComponentDao layoutComponentDao;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private LayoutComponentRightService layoutComponentRightService;
    @Autowired
    private MasterComponentService masterComponentService;
    @Autowired
    private DataSetServiceProxy dsSetService;
    @Autowired
    private PermissionHrmSource permissionHrmSource;
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
    @Autowired
    private LayoutComponentCustomDao layoutComponentCustomDao;

    @RpcReference
    private PageVersionRest pageVersionRest;

    /**
     * Resolves the remote view filter service for the given appId on each call, with an empty
     * group string where the two factories below pass a named group.
     */
    protected ViewFilterRemoteService getViewFilterRemoteServiceInstance(String appId){
    	return PublishKitUtil.getRpcBean(ViewFilterRemoteService.class,"",appId);
    }
    
    /**
     * Same per-appId resolution as above, for the form dataset service.
     */
    protected IEtFormDatasetService getIEtFormDatasetServiceInstance(String appId){
    	return PublishKitUtil.getRpcBean(IEtFormDatasetService.class,"ebuilderform",appId);
    }
    
    /**
     * Same per-appId resolution, for the tree data service.
     */
    protected TreeDataService getTreeDataServiceInstance(String appId){
    	return PublishKitUtil.getRpcBean(TreeDataService.class,"ebuilderform",appId);
    }
    
    @Override
    public Map<String, Object> getComponentConfig(Long pageId, String compId) {
        // Uses the current thread's tenant and user, with the permission check on and multilingual
        // labels off.
        return getComponentEntity(pageId, compId).getConfigMap();
    }

    @Override
    public Map<String, Object> getComponentConfig(Long pageId, String compId, String tenantKey) {
        // Like the two-argument form, but for an explicit tenant; the user still comes from the
        // current thread.
        return getComponentEntity(pageId, compId, tenantKey).getConfigMap();
    }

    @Override
    public Map<String, Object> getComponentConfig(Long pageId, String compId, boolean isMultiLanguage) {
        // Fills the user and tenant from the current thread contexts before delegating.
        return getComponentConfig(pageId, compId, isMultiLanguage, UserContext.getUserId(), TenantContext.getCurrentTenantKey());
    }

    @Override
    public Map<String, Object> getComponentConfig(Long pageId, String compId, boolean isMultiLanguage, Long userId, String tenantKey){
        // Always checks permission and passes no stopwatch; only the multilingual flag is taken
        // from the caller.
        return getComponentEntity(pageId, compId, tenantKey, userId,isMultiLanguage, true, null).getConfigMap();
    }

    @Override
    public LayoutComponentEntity getComponentEntity(Long pageId, String compId) {
        // Entry point of the overload chain; each step adds one default until the seven-argument
        // method does the work.
        return getComponentEntity(pageId, compId, TenantContext.getCurrentTenantKey());
    }

    public LayoutComponentEntity getComponentEntity(Long pageId, String compId, String tenantKey) {
        // Defaults the user to the current thread's user.
        return getComponentEntity(pageId, compId, tenantKey, UserContext.getUserId());
    }

    public LayoutComponentEntity getComponentEntity(Long pageId, String compId, String tenantKey, Long employeeId) {
        // Defaults to checking component permission.
        return getComponentEntity(pageId, compId, tenantKey, employeeId, true);
    }

    public LayoutComponentEntity getComponentEntity(Long pageId, String compId, String tenantKey, Long userId, boolean withPermissionCheck) {
        // Adds a null stopwatch, so no timing is recorded by this caller.
        return getComponentEntity(pageId, compId, tenantKey, userId, withPermissionCheck, null);
    }

    public LayoutComponentEntity getComponentEntity(Long pageId, String compId, String tenantKey, Long userId, boolean withPermissionCheck, NestedStopWatch stopWatch) {
        // Multilingual label replacement is off on this path.
        return getComponentEntity(pageId,compId,tenantKey,userId,false,withPermissionCheck,stopWatch);
    }
    /**
     * Resolves a component for a page in a fixed order: permission, then direct lookup by compId
     * or master lookup by pageId, then master config substitution, custom overrides, a designer
     * fallback, the advice hook and labels. It throws BusinessException when the user lacks
     * permission, when compId sits on a different page, or when every lookup comes back empty. The
     * config map of the returned entity always carries compId.
     */
    public LayoutComponentEntity getComponentEntity(Long pageId, String compId, String tenantKey, Long userId,boolean isMultiLanguage, boolean withPermissionCheck, NestedStopWatch stopWatch) {
        NestedStopWatch.start(stopWatch, "校验组件权限");
        // Permission is checked by compId alone and before any lookup, so an unauthorised caller
        // learns nothing about whether the component exists.
        if (withPermissionCheck && !layoutComponentRightService.checkComponentPermission(compId)) {
            log.info("getComponentEntity => pageId:{}, compId: {}, tenantKey: {}", pageId, compId, tenantKey);
            throw new BusinessException(SystemEnv.getHtmlLabelName(115246, "没有该组件的权限")).setLogParam(compId);
        }
        NestedStopWatch.stop(stopWatch);
        LayoutComponentEntity component = null;
        boolean isNoTenantPage = false;
        NestedStopWatch.start(stopWatch,"查询页面信息(pageExtend)");
        // A page-extend row found by compId means the component is stored directly on a page. No
        // row means it may be a child of a master template that the page references, which is
        // resolved by pageId below.
        PageExtendedEntity pageExtend = pageExtendDao.getPageExtendByCompId(compId);
        NestedStopWatch.stop(stopWatch);
        if (pageExtend == null) {
            //查询该页面所引用的母版里面是否存在该组件（子组件）
            NestedStopWatch.start(stopWatch,"查询该页面所引用的母版里面是否存在该组件（子组件）");
            pageExtend = pageExtendDao.getExtendByPageId(pageId);
            // The no-tenant flag lives in the cache under "NO_TENANT_PAGE_" plus module name and
            // page id, for example NO_TENANT_PAGE_BI_1001. Only a value of 1 marks the page as
            // tenant-free; a missing or other value keeps tenant scoping.
            if (Util.getIntValue(baseCache.get("EBUILDER_PAGE",String.format("NO_TENANT_PAGE_%s_%s",pageExtend.getBelongModule().name(),pageExtend.getPageId())))==1){
                isNoTenantPage=true;
            }
            NestedStopWatch.stop(stopWatch);
            NestedStopWatch.start(stopWatch,"查询组件母版");
            // On this master path no custom-setting merge is done; only components found directly
            // on the page get tenant and personal overrides.
            component = masterComponentService.getMasterComponentByPageId(pageId, compId, tenantKey, isNoTenantPage);
            NestedStopWatch.stop(stopWatch);
        } else {
            // Guards against a compId that belongs to some other page than the pageId the caller
            // passed.
            if (!pageExtend.getPageId().equals(pageId)) {
                log.info("getComponentEntity => pageId:{}, compId: {}, tenantKey: {}", pageId, compId, tenantKey);
                throw new BusinessException(SystemEnv.getHtmlLabelName(57034, "页面中不存在指定插件")).setLogParam(pageId, compId);
            }
            // 查询是否是免租户页面
            if (Util.getIntValue(baseCache.get("EBUILDER_PAGE",String.format("NO_TENANT_PAGE_%s_%s",pageExtend.getBelongModule().name(),pageExtend.getPageId())))==1){
                isNoTenantPage=true;
            }
            // No-tenant pages read the component row without a tenant filter; all other pages read
            // it scoped to tenantKey.
            NestedStopWatch.start(stopWatch,"查询组件config");
            // 查询组件的config
            if (isNoTenantPage){
                component = layoutComponentDao.getComponentWithNoTenant(compId);
            }else {
                component = layoutComponentDao.getComponentById(compId, tenantKey);
            }
            NestedStopWatch.stop(stopWatch);
            // A component bound to a master template has its whole config replaced by the master's
            // config, so edits to the master reach every page using it.
            if (component != null && Util.isNotEmpty(component.getMasterComponent())) {
                NestedStopWatch.start(stopWatch,"替换config（母版）");
                // 查询母版组件，替换config
                LayoutComponentEntity masterLayoutComponentEntity = masterComponentService.getMasterComponentByCompId(compId, tenantKey, isNoTenantPage);
                if (masterLayoutComponentEntity != null) {
                    Map<String, Object> masterRootConfig = masterLayoutComponentEntity.getConfigMap();
                    Map<String, Object> config = component.getConfigMap();
                    // Only BI pages copy these display and layout keys back from the child, so
                    // each placement keeps its own title, styles, buttons, height and events.
                    // Other modules take the master config unchanged. A key missing from the child
                    // is written as null into the master map.
                    if (BelongModule.BI == pageExtend.getBelongModule()) {
                        // 以下属性由子组件管理
                        masterRootConfig.put("styles", config.get("styles"));
                        masterRootConfig.put("title", config.get("title"));
                        masterRootConfig.put("titleIcon", config.get("titleIcon"));
                        masterRootConfig.put("titleEnabled", config.get("titleEnabled"));
                        masterRootConfig.put("fixedArea", config.get("fixedArea"));
                        masterRootConfig.put("topOperatBtns", config.get("topOperatBtns"));
                        masterRootConfig.put("footer", config.get("footer"));
                        masterRootConfig.put("footerEnabled", config.get("footerEnabled"));
                        masterRootConfig.put("bottomOperatBtns", config.get("bottomOperatBtns"));
                        masterRootConfig.put("_alias", config.get("_alias"));
                        masterRootConfig.put("height",config.get("height"));
                        masterRootConfig.put("eventGroup",config.get("eventGroup"));
                    }
                    // The master's map object itself becomes the component's config, so later puts
                    // such as compId write into it.
                    component.setConfigMap(masterRootConfig);
                }
                NestedStopWatch.stop(stopWatch);
            }

            if (component != null){
                NestedStopWatch.start(stopWatch,"查询合并自定义配置");
                // Runs after master substitution, so tenant and personal overrides win over master
                // values.
                mergeCustomSetting(Collections.singletonList(component),userId,tenantKey);
                NestedStopWatch.stop(stopWatch);
            }
        }

        // Last resort for components that only exist in an unpublished design. The page-version
        // service is asked only when the cache holds a designer key of the form pageId:userId, for
        // example 1001:42.
        if (component == null) {
            try {
                if (baseCache.containsKey("EBUILDER_DESIGNER", pageId+":"+userId)){
                    component = pageVersionRest.getLayoutComponentByPageIdAndCompId(pageId, compId, userId, tenantKey).getData();
                }
            } catch (Exception e ) {
                log.error("pageVersionRest rpc异常", e);
            }
            if (component == null) {
                log.info("getComponentEntity => pageId:{}, compId: {}, tenantKey: {}", pageId, compId, tenantKey);
                throw new BusinessException(SystemEnv.getHtmlLabelName(57034, "页面中不存在指定插件")).setLogParam(pageId, compId);
            }
        }
        NestedStopWatch.start(stopWatch,"自定义修改组件配置");
        // The advice hook may return a different entity, so the result is reassigned and used from
        // here on.
        component = AdviceUtil.executeComponentConfigAdvice(component);
        NestedStopWatch.stop(stopWatch);
        // Writing compId into the config lets addCommonParams send the real id; without it params
        // would carry "-1".
        component.getConfigMap().put("compId", compId);
        if(isMultiLanguage){
            // Labels come from the page's label map in the language of the given user, not the
            // current thread's user, and are replaced in place on the component.
            Map<String,String> labelMap = MultilingualUtil.getLabelMap(pageId,I18nLanguageUtil.getLangId(userId),tenantKey);
            MultilingualUtil.modifyMultilingual(Arrays.asList(component),labelMap);
        }
        return component;
    }

    /**
     * Picks the PC config JSON for TerminalType.PC and the mobile config for any other terminal,
     * then returns the first parsed component. It returns null when the master is missing or the
     * parsed list is empty.
     */
    public LayoutComponentEntity getComponentByMasterId(Long masterId, TerminalType terminalType, BelongModule belongModule, String tenantKey) {
        MasterComponentEntity master = masterComponentService.getMasterComponentByCompId(masterId, belongModule, tenantKey);
        if (master == null) return null;
        // The master stores each terminal's layout as a JSON array of components; only its first
        // element is used.
        String configStr = terminalType == TerminalType.PC ? master.getConfigPC() : master.getConfigMobile();
        List<LayoutComponentEntity> comps = JSONUtil.parseToList(configStr, LayoutComponentEntity.class);
	    if(comps.size()==0){
	    	return null;
	    }
        return comps.get(0);
    }
    
    /**
     * compIds is a comma-separated list such as "a,b". Parts are not trimmed, so "a, b" asks for "
     * b". Config maps come back in the order the DAO returns components.
     */
    protected List<Map<String, Object>> getComponentConfigs(String compIds) {
        if (Util.isEmpty(compIds)) return Collections.emptyList();

        List<Map<String, Object>> result = new ArrayList<>();
        // Goes through getComponents, so no permission check is made for these ids.
        List<LayoutComponentEntity> layoutComponentList = getComponents(Arrays.asList(compIds.split(",")));
        layoutComponentList.forEach(component -> result.add(component.getConfigMap()));
        return result;
    }

    /**
     * Uses the current thread's user and tenant and makes no permission check.
     */
    protected List<LayoutComponentEntity> getComponents(List<String> compIds) {
        Long userId = UserContext.getUserId();
        String tenantKey = TenantContext.getCurrentTenantKey();
        return getComponentsWithNoPermission(compIds,userId,tenantKey);
    }

    /**
     * Loads several components in one query and applies the given employee's custom settings. The
     * no-tenant decision is taken only from the page of the first id, so every id is expected to
     * sit on that same page. If the first id has no page-extend row, the result is empty even when
     * the other ids exist.
     */
    public List<LayoutComponentEntity> getComponentsWithNoPermission(List<String> compIds, Long employeeId, String tenantKey) {
        if (compIds == null || compIds.size() == 0) return new ArrayList<>();

        PageExtendedEntity pageExtend = pageExtendDao.getPageExtendByCompId(compIds.get(0));
        if (pageExtend == null) {
            return new ArrayList<>();
        }
        // 查询是否是免租户页面
        boolean isNoTenantPage = false;
        // The cache key has the same NO_TENANT_PAGE_<module>_<pageId> shape as in
        // getComponentEntity, so both paths agree on which pages are tenant-free.
        if (Util.getIntValue(baseCache.get("EBUILDER_PAGE",String.format("NO_TENANT_PAGE_%s_%s",pageExtend.getBelongModule().name(),pageExtend.getPageId())))==1){
            isNoTenantPage=true;
        }
        List<LayoutComponentEntity> result;
        if (isNoTenantPage){
            result = layoutComponentDao.getComponentByIdsWithNoTenant(compIds);
        }else {
            result = layoutComponentDao.getComponentByIds(compIds,tenantKey);
        }
        // Overrides are merged into the loaded entities in place before they are returned.
        mergeCustomSetting(result,employeeId,tenantKey);
        return result;
    }

    /**
     * Builds the common query params from the component's "dataset" block: mainId from its id, the
     * SourceType, groupId, the appId and optional ebuilderDataConfig. The dataset type must name a
     * SourceType constant, because valueOf throws for an empty or unknown name.
     */
    protected JSONObject getBaseParams(Map<String, Object> componentConfig) {
        JSONObject params = new JSONObject();

        Map<String, Object> dataset = (Map<String, Object>)componentConfig.get("dataset");
        String sourceValue = Util.null2String (dataset.get("id"));
        String groupId = Util.null2String(dataset.get("groupId"));
        SourceType sourceType = SourceType.valueOf(Util.null2String(dataset.get("type")));
        Map<String,Object> ebuilderDataConfig = (Map<String,Object>)dataset.get("ebuilderDataConfig");
        params.put("mainId", sourceValue);
        params.put("sourceType", sourceType);
        params.put("groupId", groupId);
        // Data permissions are passed through only for this one source type; every other type
        // ignores the key.
        if(SourceType.ETEAMS.equals(sourceType)){
            params.put("dataPermissions",dataset.get("dataPermissions"));
        }
        if(Util.isNotEmpty(ebuilderDataConfig)){
        	params.put("ebuilderDataConfig", ebuilderDataConfig);
        }
        params.put("appId", getAppIdFromDataset(dataset));

        // Adds compId, compName, caller name and a fresh link id, the same as for every other
        // params object.
        this.addCommonParams(componentConfig,params);
        return params;
    }

    /**
     * compId falls back to "-1" when the config has none. linkRedisKey is a newly generated id on
     * each call, so two params objects never share one.
     */
    protected void addCommonParams(Map<String,Object> componentConfig,JSONObject params){
        params.put("compId", componentConfig.containsKey("compId") ? componentConfig.get("compId") : "-1");
        params.put("compName", componentConfig.get("name"));
        params.put("callerServiceName", callerServiceName);
        params.put("linkRedisKey", IdGenerator.generate());
    }

    /**
     * Lighter params for SQL datasets: the dataset id and the type as a raw string, with no
     * SourceType check and no common params.
     */
    protected JSONObject getSqlBaseParams(Map<String, Object> componentConfig) {
        JSONObject params = new JSONObject();

        Map<String, Object> dataset = (Map<String, Object>)componentConfig.get("dataset");
        String sourceValue = Util.null2String(dataset.get("id"));
        String sourceType = Util.null2String(dataset.get("type"));
        params.put("datasetId", sourceValue);
        params.put("sourceType", sourceType);
        return params;
    }
    
    /**
     * Maps a dimension config to the group-field shape the query expects, renaming name to
     * fieldName and shortKey to fieldAlias. yearGroup and statChildren use Boolean.valueOf, so
     * only the string "true" (any case) enables them.
     */
    protected Map<String, Object> getGroupField(Map<String, Object> config) {
        Map<String, Object> groupField = new HashMap<>();
        groupField.put("objId", Util.null2String(config.get("objId")));
        groupField.put("fieldName", Util.null2String(config.get("name")));
        groupField.put("fieldAlias", Util.null2String(config.get("shortKey")));
        String fieldType = Util.null2String(config.get("type"));
        groupField.put("fieldType", fieldType);
        groupField.put("orderType", Util.null2String(config.get("orderType")));
        groupField.put("yearGroup", Boolean.valueOf(Util.null2String(config.get("yearGroup"))));
        groupField.put("parentId", Util.null2String(config.get("parentId")));
        groupField.put("statChildren", Boolean.valueOf(Util.null2String(config.get("statChildren"))));
        // 时间类字段不按日期范围分组
        boolean isTimeField = "TimeComponent".equals(Util.null2String(config.get("compType"))) || "8".equals(config.get("formatType")) || "7".equals(config.get("formatType"));
        // Date-typed fields that are not time fields get a dateRange; an empty dateGroupType falls
        // back to DAY. For example, type Date with dateGroupType blank and compType not
        // TimeComponent yields DateGroupType.DAY.value().
        if (EtFieldType.DATE.value().equalsIgnoreCase(fieldType)
                && !isTimeField) {
            String dateRange = Util.null2String(config.get("dateGroupType"));
            if (Util.isEmpty(dateRange)) dateRange = DateGroupType.DAY.value();
            groupField.put("dateRange", dateRange);
        }
        // dataShowWay is copied only when present, so the key is absent rather than empty when
        // unset.
        if(Util.isNotEmpty(config.get("dataShowWay"))){
            groupField.put("dataShowWay", Util.null2String(config.get("dataShowWay")));
        }

        return groupField;
    }

    /**
     * Maps a measure config to the stat-field shape and returns null for an empty config. group is
     * true only for the string "true". Filters may be a Map, which becomes a filterTree, or a
     * list, which becomes flat filterFields.
     */
    protected Map<String, Object> getStatField(Map<String, Object> config) {
        if (Util.isEmpty(config)) return null;

        Map<String, Object> statField = new HashMap<>();
        String objId = Util.null2String(config.get("objId"));
        String name = Util.null2String(config.get("name"));
        String alias = Util.null2String(config.get("shortKey"));
        String type = Util.null2String(config.get("type"));
        String orderType = Util.null2String(config.get("orderType"));
        String aggregator = Util.null2String(config.get("aggregator"));
        String showType = Util.null2String(config.get("showType"));
        String decimalLength = Util.null2String(config.get("decimalLength"));
        boolean group = Boolean.valueOf(
                Util.null2String(config.get("group")));

        statField.put("objId", objId);
        statField.put("fieldName", name);
        statField.put("fieldAlias", alias);
        statField.put("fieldType", type);
        statField.put("group", group);
        statField.put("aggregator", aggregator);
        statField.put("orderType", orderType);
        statField.put("showType", showType);
        if (config.containsKey("filters")) {
            // filterIsNull is true unless the config holds exactly "false"; missing or any other
            // value keeps it on.
            Boolean filterIsNull = !"false".equals(Util.null2String(config.get("filterIsNull")));
            Object filters = config.get("filters");
            if (filters instanceof Map) {
                statField.put("filterTree", QueryFilterBiz.analysisConfigFilter((Map<String, Object>) filters, null, filterIsNull));
            } else {
                statField.put("filterFields", QueryFilterBiz.getConfigFilterFields((List<Map<String, Object>>)filters));
            }
        }
        // decimalLength is sent only for NUMBER fields whose value parses as a number; for other
        // types the key is left out.
        if (EtFieldType.NUMBER.value().equalsIgnoreCase(type) && NumberUtil.isNumber(decimalLength)) {
            statField.put("decimalLength", Integer.valueOf(decimalLength));
        }
        // calculationFields and yomoCalculationFields are copied as they are, with no parsing.
        if (config.containsKey("calculationFields"))
            statField.put("calculationFields", config.get("calculationFields"));
        if (config.containsKey("yomoCalculationFields"))
            statField.put("yomoCalculationFields", config.get("yomoCalculationFields"));

        return statField;
    }

    protected List<Map<String, Object>> parseGroupStatResultDatas(List<Map<String, Object>> originDatas, List<Map<String, Object>> dataFields, boolean isSqlDataSet, boolean isFormat, String parentId) {
        // Passes no aliases that may stay empty, so every empty measure value becomes "0".
        return parseGroupStatResultDatas(originDatas, dataFields, isSqlDataSet, isFormat, parentId, Collections.emptyList());
    }

    /**
     * Turns grouped statistics rows into flat display rows keyed by each field's alias. For each
     * row and each field it derives the result key, reads the value, flattens map or list values
     * to names with ids under alias_id, marks drill-down parent and leaf state, defaults empty
     * measures to "0", formats the value and attaches second-level group data. rank_id and is_top
     * pass through.
     */
    protected List<Map<String, Object>> parseGroupStatResultDatas(List<Map<String, Object>> originDatas, List<Map<String, Object>> dataFields, boolean isSqlDataSet, boolean isFormat, String parentId, List<String> displayNullValueAlias) {
        List<Map<String, Object>> result = new ArrayList<>();
        if(originDatas != null) {
            for(Map<String, Object> originData : originDatas) {
                Map<String, Object> data = new HashMap<>();
                for(Map<String, Object> dataField : dataFields) {
                    // A year-grouped row holds a year and a nested detail list. The row becomes
                    // {year, detail} with detail parsed recursively, and no other field of that
                    // row is read. The recursion uses the overload without displayNullValueAlias.
                    String yearGroup = Util.null2String(dataField.get("yearGroup"));
                    if ("true".equals(yearGroup) && originData.containsKey("year")) {
                        data.put("year", Util.null2String(originData.get("year")));
                        data.put("detail", parseGroupStatResultDatas((List<Map<String, Object>>)originData.get("detail"), dataFields, isSqlDataSet, isFormat, parentId));
                        break;
                    }
                    // fieldGroup decides the key shape ("dimension" or "measure"); the separate
                    // group flag controls second-level grouping.
                    String name = Util.null2String(dataField.get("fieldName"));
                    String fieldType = Util.null2String(dataField.get("fieldType"));
                    String alias = Util.null2String(dataField.get("fieldAlias"));
                    String group = Util.null2String(dataField.get("fieldGroup"));
                    String showType = Util.null2String(dataField.get("showType"));
                    int decimalLength =Util.getIntValue(dataField.get("decimalLength"));
                    String secondGroup = Util.null2String(dataField.get("group"));
                    String dataKey = "";
                    String dataAliasKey = "";
                    // Dimension values are stored under "g_" plus the field name.
                    if("dimension".equals(group)) {
                        dataKey = "g_" + name;
                    }
                    // Measures are keyed by aggregator and field, for example aggregator SUM with
                    // name amount and alias amt gives dataKey s_sum_amount and alias key
                    // s_sum_amt.
                    if("measure".equals(group)) {
                        String aggregator = Util.null2String(dataField.get("aggregator"));
                        dataKey = "s_" + aggregator.toLowerCase() + "_" + name;
                        dataAliasKey = "s_" + aggregator.toLowerCase() + "_" + alias;

                        if(dataField.containsKey("calculationFields")) {
                            List<Map<String, Object>> calculationFields = (List<Map<String, Object>>)dataField.get("calculationFields");
                            if(calculationFields.size() > 0) {
                                calculationFields.forEach(f->{
                                    // Calculated values are read from countType plus "_" plus
                                    // alias; for example countType RATIO with alias amt reads
                                    // ratio_amt. They are written under the calculation's shortKey
                                    // when it has one, else under that same key.
                                    String countType = Util.null2String(f.get("countType")).toLowerCase();
                                    String calculateDataKey = countType + "_" + alias;
                                    String resultDataKey = f.containsKey("shortKey") ? Util.null2String(f.get("shortKey")) : countType + "_" + alias;
                                    if(originData.containsKey(calculateDataKey)) {
                                        data.put(resultDataKey, Util.null2String(originData.get(calculateDataKey)));
                                    }
                                });
                            }
                        }
                    }

                    // SQL datasets return plain column names, so their key is the field name.
                    // Other datasets prefer the alias-based key when the row has it.
                    if (isSqlDataSet) {
                        dataKey = name;
                    } else if (originData.containsKey(dataAliasKey)) {
                        dataKey = dataAliasKey;
                    }

                    // The lookup key is lowercased, so rows must carry lowercase keys; the
                    // containsKey check on the alias key above is not lowercased.
                    Object valueObj = originData.get(Util.null2String(dataKey).toLowerCase());
                    // A reference value such as {id, name} shows its name and keeps the id under
                    // alias_id, which the front end uses for drill-down.
                    if (valueObj instanceof Map) {
                        Map<String, Object> valueMap = (Map<String, Object>)valueObj;
                        valueObj = Util.null2String(valueMap.get("name"));
                        String id = Util.null2String(valueMap.get("id"));
                        data.put(alias + "_id", id);
                        //处理下钻异常的情况
                        if (!"".equals(parentId)){
                            if (id.equals(parentId)){
                                data.put("isParent","true");
                            }else {
                                List<Long> allChild = new ArrayList<>();
                                if ("Department".equals(fieldType)){
                                    allChild = hrmCommonDepartmentService.getAllChild(TenantContext.getCurrentTenantKey(), Util.getLongValue(id));
                                } else if("Employee".equals(fieldType)){
                                    allChild = hrmCommonEmployeeService.getUnderling(TenantContext.getCurrentTenantKey(), Util.getLongValue(id));
                                }
                                // Field types other than Department and Employee keep the empty
                                // list, so they are always flagged noChildren.
                                if (allChild ==null || allChild.size() == 0){
                                    data.put("noChildren","true");
                                }
                            }
                        }
                    } else if (valueObj instanceof List) {
                        // Multi-value references are joined with commas, for example
                        // [{id:1,name:A},{id:2,name:B}] shows "A,B" with alias_id "1,2".
                        String valueNames = "";
                        String valueIds = "";
                        List<Map<String, Object>> valueList = (List<Map<String, Object>>)valueObj;
                        for (Map<String, Object> valueMap : valueList) {
                            if (!"".equals(valueNames)) {
                                valueNames = valueNames + ",";
                                valueIds = valueIds + ",";
                            }
                            valueNames = valueNames + Util.null2String(valueMap.get("name"));
                            valueIds = valueIds + Util.null2String(valueMap.get("id"));
                        }
                        valueObj = valueNames;
                        data.put(alias + "_id", valueIds);
                        // Drill-down matching compares the whole joined id string against
                        // parentId, so a multi-value row is a parent only when its joined ids
                        // equal it exactly.
                        if (!"".equals(parentId)){
                            if (valueIds.equals(parentId)){
                                data.put("isParent","true");
                            }else {
                                List<Long> allChild = new ArrayList<>();
                                if ("Department".equals(fieldType)){
                                    allChild = hrmCommonDepartmentService.getAllChild(TenantContext.getCurrentTenantKey(), Util.getLongValue(valueIds));
                                } else if("Employee".equals(fieldType)){
                                    allChild = hrmCommonEmployeeService.getUnderling(TenantContext.getCurrentTenantKey(), Util.getLongValue(valueIds));
                                }
                                if (allChild ==null || allChild.size() == 0){
                                    data.put("noChildren","true");
                                }
                            }
                        }
                    }

                    String objValue = Util.null2String(valueObj);
                    // An empty measure shows "0" unless its alias was listed as one that may
                    // display empty, as some chart types need gaps.
                    if("measure".equals(group) && Util.isEmpty(objValue) && !displayNullValueAlias.contains(alias)) {
                        objValue = "0";
                    }
                    // showType must name a FormatType constant; any other name falls back to
                    // DEFAULT instead of failing the whole result.
                    if (isFormat && !showType.equals("")) {
                        FormatType formatType;
                        try {
                            formatType = FormatType.valueOf(Util.null2String(showType));
                        } catch (Exception e) {
                            formatType = FormatType.DEFAULT;
                        }
                        objValue =  formatType.format(objValue, Util.getIntValue(decimalLength, -1));
                    }
                    data.put(alias, objValue);

                    // Second-level grouping reads rows from secondGroupData and pairs their
                    // g_<name> value with this field's data key. When that list is empty, the rest
                    // of this field's handling is skipped.
                    if("true".equals(secondGroup)) {
                        String secondGroupKey = "g_" + name;
                        List<Map<String, Object>> secondGroupData = (List<Map<String, Object>>)originData.get("secondGroupData");
                        if(secondGroupData == null || secondGroupData.size() == 0) continue;
                        data.put(alias + "_group", parseSecondGroupData(secondGroupData, secondGroupKey, dataKey));
                    }
                }
                // Ranking and pinning markers are copied unchanged when the source row has them.
                if (originData.containsKey("rank_id")) {
                    data.put("rank_id", originData.get("rank_id"));
                }
                if (originData.containsKey("is_top")){
                    data.put("is_top",originData.get("is_top"));
                }
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Turns year-grouped rows, each {year, detail:[...]}, into one row per comparison bucket with
     * values suffixed by year, then sorts the rows. When datas is null or empty it is returned
     * unchanged. measureField supplies the alias for year mode and the tie-break order in the
     * sort.
     */
    protected List<Map<String,Object>> praseYearGroupDatas(List<Map<String, Object>> datas, Map<String, Object> dimensionField, boolean isSecondGroup, List<String> yearList, Map<String, Object> measureField) {
        if(datas == null || datas.size() == 0) return datas;

        final String dimensionFieldKey = Util.null2String(dimensionField.get("fieldAlias"));
        final String fieldType = Util.null2String(dimensionField.get("fieldType"));
        final boolean desc = "DESC".equals(Util.null2String(dimensionField.get("orderType")));
        final String dateRange = Util.null2String(dimensionField.get("dateRange"));
        List<Map<String, Object>> result = new ArrayList<>();
        List<String> years = new ArrayList<>();
        // 按照年分组，只有时间类型的维度，分组方式是年才有按年同比
        boolean isYoyYear = "year".equals(dateRange) && MapUtils.getBoolean(dimensionField, "yearGroup", false);
        // Only year mode needs the measure alias; it names the per-year columns.
        String measureFieldAlias = Util.null2String(measureField.get("fieldAlias"));

        // Year mode makes one row per year, with the dimension set to that year and each detail's
        // measure stored under alias plus "_" plus the detail's dimension value. For example, year
        // Y with detail {dim:Y-1, s_sum_amt:5} gives {dim:Y, s_sum_amt_(Y-1):5}.
        if (isYoyYear) {
            for(Map<String, Object> data : datas) {
                String year = Util.null2String(data.get("year"));
                List<Map<String, Object>> details = (List<Map<String, Object>>) data.get("detail");
                Map<String, Object> resultData = new HashMap<>();
                // 日期是关键字，保存的主键对应的值是年，同比是根据主键的值进行分组
                resultData.put(dimensionFieldKey, year);
                for (Map<String, Object> detail : details) {
                    // 设置度量对应的年主键，比如 s_count_fuzhid_2019
                    String measure = measureFieldAlias + "_" + detail.get(dimensionFieldKey);
                    resultData.put(measure, detail.get(measureFieldAlias));
                }
                result.add(resultData);
            }
        } else {
            // Otherwise, first collect the distinct dimension values across all years. For Date
            // fields the "year-" prefix is stripped, so Y-03 under year Y becomes 03 and the same
            // month lines up across years.
            List<String> dimensionFieldValues = new ArrayList<>();
            for (Map<String, Object> data : datas) {
                String year = Util.null2String(data.get("year"));
                if (!years.contains(year)) {
                    years.add(year);
                }
                String target = year + '-';
                List<Map<String, Object>> details = (List<Map<String, Object>>) data.get("detail");
                for (Map<String, Object> detail : details) {
                    String dimensionFieldValue = Util.null2String(detail.get(dimensionFieldKey));
                    if (fieldType.equals("Date")) {
                        dimensionFieldValue = dimensionFieldValue.replace(target, "");
                    }
                    if (!dimensionFieldValues.contains(dimensionFieldValue)) {
                        dimensionFieldValues.add(dimensionFieldValue);
                    }
                }
            }

            // Then build one row per distinct value and copy every other detail key with the year
            // appended. For example, month 03 collects s_sum_amt_Y and s_sum_amt_(Y-1). The prefix
            // is stripped here for every field type.
            for (String dimensionFieldValue : dimensionFieldValues) {
                Map<String, Object> resultData = new HashMap<>();
                resultData.put(dimensionFieldKey, dimensionFieldValue);
                for (Map<String, Object> data : datas) {
                    String year = Util.null2String(data.get("year"));
                    // A non-empty yearList limits the columns to the listed years; a null or empty
                    // list keeps all years.
                    if (yearList != null&&yearList.size()!=0) {
                        if (!yearList.contains(year)){
                            continue;
                        }
                    }
                    String target = year + '-';
                    List<Map<String, Object>> details = (List<Map<String, Object>>) data.get("detail");
                    for (Map<String, Object> detail : details) {
                        String detaildValue = Util.null2String(detail.get(dimensionFieldKey));
                        detaildValue = detaildValue.replace(target, "");
                        if (dimensionFieldValue.equals(detaildValue)) {
                            for (String key : detail.keySet()) {
                                if (key.equals(dimensionFieldKey)) continue;
                                resultData.put(key + "_" + year, detail.get(key));
                            }
                        }
                    }
                }
                result.add(resultData);
            }
        }

        // Rows are sorted by their dimension value in the dimension's orderType: DESC reverses and
        // any other value sorts ascending.
        Collections.sort(result, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                int num = 0;
                // monthDay values are read as MM-dd, with the month from characters 0-1 and the
                // day from characters 3-4. An empty value sorts first, whatever the direction.
                if ("monthDay".equals(dateRange)) {
                    String monthDay1 = Util.null2String(o1.get(dimensionFieldKey));
                    String monthDay2 = Util.null2String(o2.get(dimensionFieldKey));
                    if ("".equals(monthDay1)) {
                        return -1;
                    } else if ("".equals(monthDay2)) {
                        return 1;
                    }

                    int month1 = Util.getIntValue(monthDay1.substring(0, 2));
                    int month2 = Util.getIntValue(monthDay2.substring(0, 2));
                    num = desc ? month2 - month1 : month1 - month2;
                    if(num == 0) {
                        int day1 = Util.getIntValue(monthDay1.substring(3,5));
                        int day2 = Util.getIntValue(monthDay2.substring(3,5));
                        num = desc ? day2 - day1 : day1 - day2;
                    }
                } else {
                    // Other dimensions compare as integers parsed with Util.getIntValue, so
                    // non-numeric values compare by whatever that helper returns for them.
                    num = desc
                            ? Util.getIntValue(o2.get(dimensionFieldKey)) - Util.getIntValue(o1.get(dimensionFieldKey))
                            : Util.getIntValue(o1.get(dimensionFieldKey)) - Util.getIntValue(o2.get(dimensionFieldKey));
                    // Equal dimensions are ordered by the measure of the first listed year, in the
                    // measure's own orderType. For example, with yearList [Y] the key compared is
                    // alias_Y.
                    if (num == 0 && yearList !=null && yearList.size() != 0 ) {
                        boolean measureDesc = "DESC".equals(Util.null2String(measureField.get("orderType")));
                        String measureFieldKey = Util.null2String(measureField.get("fieldAlias")) + "_" + yearList.get(0);
                        Double subtractor = measureDesc
                                ? Util.getDoubleValue(Util.null2String(o2.get(measureFieldKey)), 0) - Util.getDoubleValue(Util.null2String(o1.get(measureFieldKey)), 0)
                                : Util.getDoubleValue(Util.null2String(o1.get(measureFieldKey)), 0) - Util.getDoubleValue(Util.null2String(o2.get(measureFieldKey)), 0);
                        // The difference of doubles is reduced to its sign so that fractions such
                        // as 0.4 are not truncated to 0 by an int cast.
                        num = subtractor < 0 ? -1 : (subtractor > 0 ? 1 : 0);
                    }
                }
                return num;
            }
        });

        return result;
    }

    /**
     * Builds {name, value} pairs for the second-level group. Rows with no value under
     * secondGroupKey are skipped, and dataKey is used exactly as given, without lowercasing.
     */
    protected List<Map<String, Object>> parseSecondGroupData(List<Map<String, Object>> secondGroupData, String secondGroupKey, String dataKey) {
        List<Map<String, Object>> datas = new ArrayList<>();
        for(Map<String, Object> originData : secondGroupData) {
            Object secondValue = originData.get(secondGroupKey);
            if(secondValue != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("name", getShowValue(secondValue));
                data.put("value", getShowValue(originData.get(dataKey)));
                datas.add(data);
            }
        }
        return datas;
    }

    /**
     * Renders a value for display: a map gives its name, a list gives comma-joined names, and
     * anything else gives its string form.
     */
    protected String getShowValue(Object valueObj) {
        if (valueObj instanceof Map) {
            Map<String, Object> valueMap = (Map<String, Object>)valueObj;
            return Util.null2String(valueMap.get("name"));
        } else if (valueObj instanceof List) {
            String valueNames = "";
            List<Map<String, Object>> valueList = (List<Map<String, Object>>)valueObj;
            for (Map<String, Object> valueMap : valueList) {
                if (!"".equals(valueNames)) {
                    valueNames = valueNames + ",";
                }
                valueNames = valueNames + Util.null2String(valueMap.get("name"));
            }
            return valueNames;
        } else {
            return Util.null2String(valueObj);
        }
    }

    /*统计结果数据处理成前端展示的格式*/
    protected List<Map<String, Object>> parseCrmGroupStatResultDatas(List<Map<String, Object>> originDatas, List<Map<String, Object>> dataFields) {
        // Reads the row shape of this result: groupValues, statValues and a row count. For a
        // dimension field it always uses the first groupValue, so several dimensions would all
        // show the same value.
        List<Map<String, Object>> result = new ArrayList<>();
        if(originDatas != null) {
            for(Map<String, Object> originData : originDatas) {
                Map<String, Object> data = new HashMap<>();
                List<Map<String, Object>> groupValues = (List<Map<String, Object>>)originData.get("groupValues");
                List<Map<String, Object>> statValues = (List<Map<String, Object>>)originData.get("statValues");
                String count = Util.null2String(originData.get("count"));
                for(Map<String, Object> dataField : dataFields) {
                    String name = Util.null2String(dataField.get("fieldName"));
                    String alias = Util.null2String(dataField.get("fieldAlias"));
                    String group = Util.null2String(dataField.get("fieldGroup"));
                    String aggregator = Util.null2String(dataField.get("aggregator")).toLowerCase();
                    if("dimension".equals(group)) {
                        Map<String, Object> groupValue = groupValues.get(0);
                        data.put(alias, groupValue.get("fieldShowValue"));
                    } else {
                        // A count measure first takes the row's count; a statValue whose fieldId
                        // equals the field name then overwrites it with that entry's value under
                        // the lowercased aggregator key, such as "sum".
                        if("count".equals(aggregator)) {
                            data.put(alias, count);
                        }
                        for(Map<String, Object> statValue : statValues) {
                            String fieldId = Util.null2String(statValue.get("fieldId"));
                            if(name.equals(fieldId)) {
                                data.put(alias, statValue.get(aggregator));
                                break;
                            }
                        }
                    }
                }
                result.add(data);
            }
        }
        return result;
    }
        
    /**
     * Only all-digit strings of at least 13 characters are treated as epoch milliseconds and
     * formatted. A 10-digit seconds value or an already formatted string is returned unchanged,
     * and empty input gives "".
     */
    protected String formatDate(String timestamp, String format) {
        if (Util.isEmpty(timestamp)) return "";
        if (NumberUtil.isNumber(timestamp) && timestamp.length() >= 13) {
            return DateUtil.formatDate(Long.valueOf(timestamp), format);
        }
        return timestamp;
    }

    
    // 是否重写组件元素中的筛选
    protected static void overrideConfigFilter(Map<String, Object> componentConfig, String pageFilter) {
        // Only a JSON object with isOverrideFilter true clears the component's own filters; arrays
        // and a missing flag leave them. The replacements are immutable shared empty lists, so
        // later code must replace them rather than add to them.
        if (StringUtils.isNotEmpty(pageFilter)) {
            Object pageFilterObject = JSON.parse(pageFilter);
            if (pageFilterObject instanceof JSONObject) {
                JSONObject pageFilterJSON = (JSONObject) pageFilterObject;
                boolean isOverrideFilter = pageFilterJSON.getBooleanValue("isOverrideFilter");
                if (isOverrideFilter) {
                    componentConfig.put("filter", Collections.emptyList());
                    componentConfig.put("filters", Collections.emptyList());
                }
            }
        }
    }

    protected void setParamsFilter(JSONObject params, List<Map<String, Object>> filterFields, Map<String, Object> filterTree, String pageFilter) {
        // Same as the five-argument form with no drill-down child id.
        setParamsFilter(params,filterFields,filterTree,pageFilter,null);
    }

    /**
     * Combines the page filter with the component's filterTree and filterFields, adds the
     * drill-down condition, and writes both results into params. The page filter may be
     * {filter:...}, a bare tree with datas, or a payload carrying esbFilter. The caller's
     * filterFields list and filterTree map are changed in place.
     */
    protected void setParamsFilter(JSONObject params, List<Map<String, Object>> filterFields, Map<String, Object> filterTree, String pageFilter,String childrenId) {
        Map<String, Object> parentTree = new HashMap<>();
        Map<String, Object> pageFilterTree = new HashMap<>();
        // Any parse or analysis error is logged and the page filter is skipped, so a bad page
        // filter never fails the query.
        if(pageFilter != null && !"".equals(pageFilter)) {
            try {
                Map<String, Object> map = JSONUtil.parse(pageFilter, Map.class);
                Boolean filterIsNull = !"false".equals(Util.null2String(map.get("filterIsNull")));
                Object filter = map.get("filter");
                List<Map<String,Object>> esbFilterData = null;
                // With esbFilter entries only the last one counts: its config becomes the filter
                // and its data rows feed esbPageFilter.
                if(map.containsKey("esbFilter")){
                    List<Map<String, Object>> esbFilterList = MapUtils.getListMapObject(map, "esbFilter");
                    if (esbFilterList != null && esbFilterList.size() > 0) {
                        Map<String, Object> esbFilterTmp = esbFilterList.get(esbFilterList.size() - 1);
                        filter = esbFilterTmp.get("config");
                        esbFilterData = MapUtils.getListMapObject(esbFilterTmp, "data");
                    }
                }else if (!map.containsKey("filter") && map.containsKey("datas")) {
                    filter = map;
                }
                if (filter instanceof Map) {
                    Boolean isEsb = MapUtils.getBoolean((Map<String, Object>) filter, "isEsb", false);
                    // ESB filters are not turned into a tree; they become a serialized condition
                    // string under esbCondition.
                    if(isEsb){
                        params.put("esbCondition",esbPageFilter((Map<String, Object>) filter,esbFilterData));
                    }else {
                        // The page tree is analysed with params' sourceType when present, so
                        // getBaseParams must run first for type-specific parsing.
                        pageFilterTree = QueryFilterBiz.analysisConfigFilter((Map<String, Object>) filter, null, filterIsNull,
                                Util.isEmpty(params.get("sourceType")) ? null : params.getObject("sourceType", SourceType.class), null, new HashMap<>());
                    }
                } else if (filter instanceof Collection) {

                    // A list-shaped page filter is appended to the component's flat filter fields.
                    filterFields.addAll(QueryFilterBiz.getConfigFilterFields((List<Map<String, Object>>) filter));
                }
            } catch (Exception e) {
                log.error("error", e);
            }
        }
        // Whichever side is empty yields to the other. When both exist, they are wrapped as two
        // children of a new parent node with relationship 1.
        if (pageFilterTree == null || pageFilterTree.size() ==0) {
            parentTree = filterTree;
        } else {
            if(filterTree == null || filterTree.size() ==0) {
                parentTree = pageFilterTree;
            } else {
                // The parent key is the current time in milliseconds, and both children's
                // parentNode is rewritten to point at it, which changes the caller's filterTree.
                String key = Util.null2String(DateUtil.getTimestamp().getTime());
                parentTree.put("key", key);
                parentTree.put("relationship", 1);
                parentTree.put("isParent", true);
                parentTree.put("parentNode", "");

                List<Map<String, Object>> datas = new ArrayList<>();
                pageFilterTree.put("parentNode", key);
                datas.add(pageFilterTree);

                filterTree.put("parentNode", key);
                datas.add(filterTree);

                parentTree.put("datas", datas);
            }
        }
        // The drill-down condition is added last so it applies on top of both page and component
        // filters.
        parentTree = addChildrenFilter(params, filterFields, parentTree,childrenId);
        params.put("filterFields", filterFields);
        params.put("filterTree", parentTree);
    }

    // 获取sql统计的页面筛选
    protected Map<String,Object> getPageFilterParam4Sql(String pageFilter) {
        // The JSON shape is decided by the first character only: "{" is a page filter object and
        // "[" a filter list. Anything else, including leading whitespace, gives an empty map.
        if(Util.isNotEmpty(pageFilter)) {
            if(pageFilter.startsWith("{")) {
                Map<String, Object> map = JSONUtil.parse(pageFilter, Map.class);
                return QueryFilterBiz.getFilterParam4SqlFromPageFilter(map);
            } else if(pageFilter.startsWith("[")) {
                List<Map<String, Object>> pageFilterList = JSONUtil.parse(pageFilter, List.class);
                return QueryFilterBiz.getConfigFilterParam4Sql(pageFilterList);
            }
        }
        return new HashMap<>();
    }


    // 处理二级下钻
    protected String handleFilter(Map<String, Object> filterTree, List<Map<String, Object>> filterList, String fieldName, String childrenId,  String parentId) {
        // Searches the tree first (plain mode, no year list), then the flat list. The first
        // non-null hit wins, and null means the drill field appears in neither.
        String statCurrent = handleFilter(filterTree, fieldName, childrenId, parentId, 0, null);
        if(statCurrent != null) return statCurrent;
        statCurrent = handleFilter(filterList, fieldName, childrenId, parentId);
        if(statCurrent != null) return statCurrent;
        return null;
    }

      // 处理下钻筛选
    protected String handleFilter(Map<String, Object> filterTree, String fieldName, String childrenId,  String parentId, Integer yoy, List<String> yearList) {
        // Searches the tree depth first for a leaf whose fieldName matches and acts by mode. Mode
        // 1 only reports a match with "true". Mode 2 moves date conditions back a year and returns
        // null. Mode 0 applies or reads the drill-down child id. A null tree or any exception
        // gives null.
        if(filterTree == null) return null;

        try {
            // A node counts as a parent when it has datas or isParent is "true"; a parent without
            // datas is treated as having no children.
            if(filterTree.containsKey("datas") || "true".equals(Util.null2String(filterTree.get("isParent")))) {
                List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>)filterTree.get("datas")).orElse(new ArrayList<>());
                for(Map<String, Object> data : datas) {
                    String statCurrent = handleFilter(data, fieldName, childrenId, parentId, yoy, yearList);
                    if(statCurrent != null) return statCurrent;
                }
            } else {
                String filterFieldName = Util.null2String(filterTree.get("fieldName"));
                if (filterFieldName.equals(fieldName)) {
                    // Mode 2 always returns null, so the search goes on into later siblings and
                    // every matching leaf is shifted, not only the first.
                    if (yoy == 1 || yoy == 2) {
                        if(yoy == 1) {
                            return "true";
                        }
                        Map<String, Object> conditions = (Map<String, Object>)filterTree.get("conditions");
                        // Only conditions whose func contains "gt" or "lt" are shifted; any other
                        // func is left alone.
                        if(!(Util.null2String(conditions.get("func")).contains("gt") || Util.null2String(conditions.get("func")).contains("lt"))) {
                            return null;
                        }
                        String conditionValue = Util.null2String(conditions.get("value"));
                        // A value longer than four characters is parsed as yyyy-MM when it splits
                        // into two parts on "-", else as yyyy-MM-dd, and moved back one year. For
                        // example, Y-05 becomes (Y-1)-05.
                        if (conditionValue.length() != 4) {
                            String originalYear = conditionValue.substring(0, 4);
                            SimpleDateFormat format = conditionValue.split("-").length == 2 ? new SimpleDateFormat("yyyy-MM") : new SimpleDateFormat("yyyy-MM-dd");
                            Date date = format.parse(conditionValue);
                            Date newDate = DateUtils.addYears(date, -1);
                            String formatNewDate = format.format(newDate);
                            String newYear = formatNewDate.substring(0, 4);
                            conditions.put("value", formatNewDate);
                            // When a yearList is given, both the original and the shifted year are
                            // recorded once each, for later year filtering and sorting.
                            if (yearList != null) {
                                if (!yearList.contains(originalYear)) {
                                    yearList.add(originalYear);
                                }
                                if (!yearList.contains(newYear)) {
                                    yearList.add(newYear);
                                    return null;
                                }
                            }
                            return null;
                        } else {
                            // A bare four-digit year is decremented arithmetically, so Y becomes
                            // Y-1.
                            String originalYear = conditionValue.substring(0, 4);
                            String newYear = Util.null2String(Integer.valueOf(Util.getIntValue(originalYear) - 1));
                            if (yearList != null) {
                                if (!yearList.contains(originalYear)) {
                                    yearList.add(originalYear);
                                }
                                if (!yearList.contains(newYear)) {
                                    yearList.add(newYear);
                                }
                            }
                            conditions.put("value", newYear);
                            return null;
                        }
                    }
                    // A non-empty childrenId replaces the leaf's condition with eq childrenId, so
                    // the query moves to that child. A non-empty parentId is also recorded on the
                    // leaf.
                    if(!"".equals(Util.null2String(childrenId))) {
                        Map<String, Object> conditions = new HashMap<>();
                        conditions.put("func", "eq");
                        conditions.put("value", childrenId);
                        filterTree.put("conditions", conditions);
                        if(!"".equals(parentId)) {
                            filterTree.put("parentId", parentId);
                        }
                    } else {
                        // Without a childrenId, the current condition value is returned as the
                        // drill position.
                        Map<String, Object> conditions = (Map<String, Object>)filterTree.get("conditions");
                        childrenId = Util.null2String(conditions.get("value"));
                    }
                    return childrenId;
                }
            }
        } catch (Exception e) {
            log.error("err",e);
        }

        return null;
    }

    // 处理下钻筛选
    protected String handleFilter(List<Map<String, Object>> filterList, String fieldName, String childrenId,  String parentId) {
        // Flat-list variant: only the first item whose fieldName matches is used. A non-null
        // childrenId, even an empty one, overwrites its value with func eq. The item's value,
        // possibly just set, is returned.
        if(filterList == null || filterList.size() == 0) return null;

        try {
            for(Map<String, Object> filterItem : filterList) {
                String filterFieldName = Util.null2String(filterItem.get("fieldName"));
                if(filterFieldName.equals(fieldName)) {
                    if(childrenId != null) {
                        filterItem.put("value", Util.null2String(childrenId));
                        filterItem.put("func", "eq");
                        if(!"".equals(parentId)) {
                            filterItem.put("parentId", parentId);
                        }
                    }
                    return Util.null2String(filterItem.get("value"));
                }
            }
        } catch (Exception e) {
            log.error("err",e);
        }

        return null;
    }

    // 分组统计下钻条件
    protected Map<String, Object> addChildrenFilter(Map<String, Object> params, List<Map<String, Object>> filterFields, Map<String, Object> filterTree,String childrenId) {
        // Drill-down is driven only by the first dimension field and only when its statChildren is
        // true. The id of the level being shown ends up in params under parentId.
        List<Map<String, Object>> dimensionFields =  (List<Map<String, Object>>)params.get("dimensionFields");
        if(dimensionFields != null && dimensionFields.size() > 0) {
            Boolean statChildren = Boolean.valueOf(Util.null2String(dimensionFields.get(0).get("statChildren")));
            if(statChildren) {
                String fieldName = Util.null2String(dimensionFields.get(0).get("fieldName"));
                String parentId = Util.null2String(dimensionFields.get(0).get("parentId"));
                String statCurrent = handleFilter(filterTree, filterFields, fieldName, childrenId,  parentId);
                // When the drill field is in no existing filter, a new parent node with one eq
                // condition leaf is built and merged into the tree.
                if(statCurrent == null) {
                    String fieldType = Util.null2String(dimensionFields.get(0).get("fieldType"));
                    String objId = Util.null2String(dimensionFields.get(0).get("objId"));
                    // Both the parent and the leaf keys come from the current timestamp.
                    String key = Util.null2String(DateUtil.getTimestamp().getTime());
                    Map<String, Object> currentFilter = new HashMap<>();
                    currentFilter.put("key", key);
                    currentFilter.put("relationship", "1");
                    currentFilter.put("isParent", true);
                    currentFilter.put("parentNode", "");

                    List<Map<String, Object>> datas = new ArrayList<>();
                    
                    Map<String, Object> data = new HashMap<>();
                    data.put("key", Util.null2String(DateUtil.getTimestamp().getTime()));
                    data.put("isParent", false);
                    data.put("parentNode", key);
                    data.put("fieldType", fieldType);
                    data.put("fieldName", fieldName);
                    data.put("objId", objId);
                    data.put("type", "condition");

                    Map<String, Object> condition = new HashMap<>();
                    condition.put("func", "eq");
                    // At the top level, with no childrenId, Department drills start from the
                    // current user's department and Employee drills from the current user, through
                    // the {departmentid} and {userid} placeholders. Other field types get a null
                    // value.
                    if (childrenId ==null) {
                        if ("Department".equals(fieldType)) {
                            statCurrent = new DynamicParamsBuilder().build("{departmentid}").get();
                        } else if ("Employee".equals(fieldType)) {
                            statCurrent = new DynamicParamsBuilder().build("{userid}").get();
                        }
                    } else {
                        statCurrent = childrenId;
                    }
                    condition.put("value", statCurrent);
                    data.put("conditions", condition);
                    datas.add(data);

                    currentFilter.put("datas", datas);
                    // The new node is merged with any existing tree, so the drill condition joins
                    // the other filters rather than replacing them.
                    filterTree = QueryFilterBiz.mergeTrees(filterTree, currentFilter);
                }else {
                    // When the field was already filtered, an explicit childrenId still takes
                    // precedence over the value found there.
                    if (childrenId != null){
                        statCurrent = childrenId;
                    }
                }

                params.put("parentId", statCurrent);
            }
        }
        return filterTree;
    }

    // 根据页面配置的事件筛选，判断是否是条件过滤，以及提取所有的组件id
    protected Map<String, Object> getConditionFilterInfo(String filterList) {
        // Reads the event filter JSON array. active is true when the list is non-empty.
        // isFilterCondition turns on at the first element that has dataType or conditionComId and
        // stays on; from then on every element's conditionComId is collected, including "" for
        // elements without one. For example, [{x}, {conditionComId:c1}, {y}] gives compIds {c1,
        // ""}.
        Map<String, Object> result = new HashMap<>();
        boolean isFilterCondition = false;
        boolean active = false;
        Set<String> compIds = new HashSet<>();
        // The literal strings "null" and "undefined" count as empty input.
        if (Util.isNotEmpty(filterList) && !"null".equals(filterList) && !"undefined".equals(filterList)) {
            List<Map> filterMapList = null;
            try{
                filterMapList = JSONUtil.parseToList(filterList, Map.class);
            }catch(Exception e){
                // A parse error leaves the result inactive instead of failing.
                log.error("error", e);
            }
            if (filterMapList != null && filterMapList.size() > 0) {
                active = true;
                for (Map<String, Object> filter : filterMapList) {
                    if (filter.containsKey("dataType") || filter.containsKey("conditionComId")) {
                        isFilterCondition = true;
                    }
                    String conditionComId = Util.null2String(filter.get("conditionComId"));
                    if (isFilterCondition) {
                        compIds.add(conditionComId);
                    }
                }
            }
        }
        result.put("isFilterCondition", isFilterCondition);
        result.put("active", active);
        result.put("compIds", new ArrayList<>(compIds));
        return result;
    }

    // 页面筛选 业务筛选 组件筛选填充
    @Deprecated
    protected void fillFilter(List<Map<String, Object>> filterFields, Map<String, Object> filterTree,
    		Map<String, Object> conditionFilter, Map<String, Object> componentConfig, String filterList, String datasetId, boolean hasClassification) {

    }

    protected void fillFilter(List<Map<String, Object>> filterFields, Map<String, Object> filterTree,
    		Map<String, Object> conditionFilter, Map<String, Object> componentConfig, String filterList, String datasetId, boolean hasClassification, SourceType sourceType, String datasourceGroupId) {
    	// Passes a throwaway params object, so any esbCondition written by the config filter does
    	// not reach this caller.
    	fillFilter(filterFields, filterTree, conditionFilter, componentConfig, filterList, datasetId, hasClassification, sourceType, datasourceGroupId, new JSONObject());
    }
    
    // 页面筛选 业务筛选 组件筛选填充
    protected void fillFilter(List<Map<String, Object>> filterFields, Map<String, Object> filterTree, Map<String, Object> conditionFilter, Map<String, Object> componentConfig, String filterList, String datasetId, boolean hasClassification, SourceType sourceType, String datasourceGroupId, JSONObject params) {
        // Wraps the dataset id, type and group into a Dataset before delegating.
        fillFilter(filterFields, filterTree, conditionFilter, componentConfig, filterList, hasClassification,  params,new Dataset(datasetId,sourceType,datasourceGroupId));
    }

    protected void fillFilter(List<Map<String, Object>> filterFields, Map<String, Object> filterTree, Map<String, Object> conditionFilter,
                              Map<String, Object> componentConfig, String filterList,boolean hasClassification,JSONObject params, Dataset dataset) {
        // Passes no current component id, so table events never swap in an in-memory config.
        fillFilter(filterFields,filterTree,conditionFilter,componentConfig,filterList,hasClassification,params,dataset,null);
    }

    /**
     * Fills three outputs from three sources. The component's own "filter" feeds filterTree or
     * filterFields. Plain events feed conditionFilter or filterFields. Table filter and table
     * group events are merged into conditionFilter. currentComId lets the caller's live config
     * stand in for the stored copy of that component.
     */
    protected void fillFilter(List<Map<String, Object>> filterFields, Map<String, Object> filterTree, Map<String, Object> conditionFilter,
                              Map<String, Object> componentConfig, String filterList,boolean hasClassification,JSONObject params, Dataset dataset, String currentComId) {
        // filterIsNull is on unless the config holds exactly "false".
        Boolean filterIsNull = !"false".equals(Util.null2String(componentConfig.get("filterIsNull")));

        SourceType sourceType = dataset.getType();
        String datasourceGroupId = dataset.getGroupId();

        // 配置筛选
        if (componentConfig.containsKey("filter")) {
            // A map-shaped filter is a condition tree or an ESB filter; a list-shaped one is flat
            // filter fields.
            Object filter = componentConfig.get("filter");
            if (filter instanceof Map) {
                Map<String, Object> filterMap = (Map<String, Object>) filter;
                Boolean isEsb = MapUtils.getBoolean((Map<String, Object>) filter, "isEsb", false);
                if(isEsb){
                    params.put("esbCondition",esbPageFilter(filterMap,null));
                }else {
                    // Only filters whose type resolves to the condition type feed the tree; other
                    // map types are ignored here.
                    DataConditionFilterType filterType = DataConditionFilterType.resolve(((Map<String, Object>) filter).get("type"));
                    if (DataConditionFilterType.condition.matches(filterType, DataConditionFilterType.condition)) {
                        // System-variable comparisons against select fields need option ids, so
                        // they are resolved through the data source before the tree is analysed.
                        Map<String, Object> optionMap = this.getVarFieldOptionMap(filter, sourceType, datasourceGroupId,dataset.getAppId());

                        // putAll into the caller's map means filterTree must be mutable and is
                        // expected to start empty.
                        filterTree.putAll(QueryFilterBiz.analysisConfigFilter((Map<String, Object>) filter, null, filterIsNull, sourceType, datasourceGroupId, optionMap));
                    }
                }
            } else {
                filterFields.addAll(QueryFilterBiz.getConfigFilterFields((List<Map<String, Object>>) filter));
            }
        }

        // Event filters are split into plain, table filter and table group JSON strings; only the
        // plain string is handled in this block.
        Map<String, String> allFilters = partyFilter(filterList,currentComId,componentConfig);
        filterList = allFilters.get("filter");
        Map<String, Object> filterListInfo = getConditionFilterInfo(filterList);
        // 全部筛选
        if ((Boolean) filterListInfo.get("active")) {
            // 条件过滤
            if ((Boolean) filterListInfo.get("isFilterCondition")) {
                // 根据筛选条件的类型进行过滤，需要取出条件关联的组件
                List<LayoutComponentEntity> components = getComponents((List<String>) filterListInfo.get("compIds"));
                // Condition events need the configs of the components they come from, to know how
                // each event maps to fields.
                Map<String, Object> classification = QueryFilterBiz.getClassificationFilterByComponents(components);
                if (hasClassification) {
                    // 图表扩展（包含联动）
                    classification.putAll(QueryFilterBiz.getClassificationFilterByChart(componentConfig));
                }
                // putAll replaces any earlier keys in conditionFilter with those from the plain
                // events.
                conditionFilter.putAll(QueryFilterBiz.getFiltersByCondition(dataset, filterList, classification));
            } else {
                // Non-condition events are plain field filters and go into the flat list.
                filterFields.addAll(QueryFilterBiz.getFilterFields(filterList));
            }
        }

        // 表格筛选事件处理
        String tableFilter = allFilters.get("tableFilter");
        // Table filter events are built against the components that raised them. When the current
        // component is one of them, an entity holding the caller's config is added so unsaved or
        // merged settings take effect.
        Map<String, Object> tableFilterInfo = getConditionFilterInfo(tableFilter);
        if ((Boolean) tableFilterInfo.get("active")) {
            List<LayoutComponentEntity> components = getComponents((List<String>) tableFilterInfo.get("compIds"));
            List<String> list = (List<String>) tableFilterInfo.getOrDefault("compIds",new ArrayList<>());
            if(Objects.nonNull(currentComId)&&list.contains(currentComId)) {
                LayoutComponentEntity layoutComponentEntity = new LayoutComponentEntity();
                layoutComponentEntity.setConfigMap(componentConfig);
                layoutComponentEntity.setId(currentComId);
                components.add(layoutComponentEntity);
            }
            Map<String, Object> classification = QueryFilterBiz.getGroupCustomFilterByComponents(components,"");
            // dealConditionFilter merges with conditions already present instead of overwriting
            // them.
            dealConditionFilter(conditionFilter,QueryFilterBiz.getFiltersByCondition(dataset, tableFilter, classification));
        }
        // 表格分组事件处理
        String tableGroupFilter = allFilters.get("tableGroupFilter");
        Map<String, Object> tableGroupFilterInfo = getConditionFilterInfo(tableGroupFilter);
        if ((Boolean) tableGroupFilterInfo.get("active")) {
            List<LayoutComponentEntity> components = getComponents((List<String>) tableGroupFilterInfo.get("compIds"));
            List<String> list = (List<String>) tableFilterInfo.getOrDefault("compIds",new ArrayList<>());
            if(Objects.nonNull(currentComId)&&list.contains(currentComId)) {
                LayoutComponentEntity layoutComponentEntity = new LayoutComponentEntity();
                layoutComponentEntity.setConfigMap(componentConfig);
                layoutComponentEntity.setId(currentComId);
                components.add(layoutComponentEntity);
            }
            // The group variant builds its classification with "group", so group selections are
            // read rather than search conditions.
            Map<String, Object> classification = QueryFilterBiz.getGroupCustomFilterByComponents(components,"group");
            dealConditionFilter(conditionFilter,QueryFilterBiz.getFiltersByCondition(dataset, tableGroupFilter, classification));
        }

    }

    /**
     * Builds the ESB condition string for a filter map whose isEsb is true, and returns null
     * otherwise. Fixed-value fields get system variables substituted in place in filterMap. Detail
     * table ids are collected from non-main tables, and the filter data is loaded as main and
     * detail form data before triggering the calculation.
     */
    public static String esbPageFilter(Map<String, Object> filterMap, List<Map<String, Object>> esbFilterData) {
        Boolean isEsb = MapUtils.getBoolean(filterMap, "isEsb", false);
        if(isEsb){
            List<Map<Object,Object>> tableList = MapUtils.getListMapObject(filterMap, "tableList");
            CustFormData custFormData = new CustFormData();
            // Without a tableList the calculation runs on an empty form data object.
            if(tableList!=null) {
                List<String> detailESBTableIdList = new ArrayList<>();
                for (Map<Object, Object> esbTable : tableList) {
                    Boolean isMainTable = MapUtils.getBoolean(esbTable, "isMain", false);
                    // 处理常量取值，保证取到是最新值
                    Map<Object, Object> extFieldData = MapUtils.getMapObject(esbTable, "extFieldDatas");

                    // Replacing system variables on every call keeps fixed values current; the
                    // change is made inside the caller's filterMap.
                    extFieldData.forEach((fieldName,fieldConfigObj) ->{
                        Map<String,Object> fieldConfig = (Map<String,Object>)fieldConfigObj;
                        if("fixvalue".equalsIgnoreCase(MapUtils.getString(fieldConfig,"switchType"))){
                            String fieldValue = MapUtils.getString(fieldConfig,"value");
                            fieldConfig.put("value", SystemVariableUtil.replace(fieldValue));
                        }
                    });

                    // Only non-main tables contribute, each by the value in its extBasisValue.
                    if (!isMainTable) {
                        Map<String, Object> extBasisValue = MapUtils.getMapObject(esbTable, "extBasisValue");
                        String esbTableId = MapUtils.getString(extBasisValue, "value");
                        detailESBTableIdList.add(esbTableId);
                    }
                }
                // List values are flattened to comma-joined ids, so the calculation sees scalars;
                // for example [{id:1},{id:2}] becomes "1,2", and non-map items use toString.
                if (esbFilterData != null && esbFilterData.size() > 0) {
                    for (Map<String, Object> esbFilterDatum : esbFilterData) {
                        for (Map.Entry<String, Object> entry : esbFilterDatum.entrySet()) {
                            if (entry.getValue() instanceof java.util.List) {
                                List<Object> browserData = (List<Object>) entry.getValue();
                                String newValue = browserData.stream().map(item ->
                                {
                                    if (item instanceof Map) {
                                        return MapUtils.getString((Map<String, Object>) item, "id");
                                    } else {
                                        return item.toString();
                                    }
                                }).collect(Collectors.joining(","));
                                entry.setValue(newValue);
                            }
                        }
                    }

                    // Every detail table receives the same filter rows, with orderNum set to its
                    // position in the table list.
                    List<DetailFormData> detailFormData = new ArrayList<>(detailESBTableIdList.size());

                    for (int i = 0; i < detailESBTableIdList.size(); i++) {
                        String detailTableID = detailESBTableIdList.get(i);
                        DetailFormData formData = new DetailFormData();
                        formData.setFormId(detailTableID);
                        formData.setOrderNum(i);
                        formData.setDatas(esbFilterData);
                        detailFormData.add(formData);
                    }
                    // The first filter row doubles as the main table data.
                    custFormData.setMainData(esbFilterData.get(0));
                    custFormData.setDetailForms(detailFormData);
                }
            }
            // The filter map itself is read as the form settings bean, and the calculation result
            // is serialized as the condition.
            OutFormDto outFormDto = JSONUtil.convertMapToBean(filterMap, OutFormDto.class);
            return JSONUtil.stringify(FormatDataUtil.triggerData(outFormDto, custFormData));
        }
        return null;
    }

    /**
     * With existing conditions, both trees are combined under relationship 1. A copy is taken
     * before clear(), so mergeTrees does not read a map that is being emptied. With none, the
     * table conditions are copied in as they are.
     */
    protected void dealConditionFilter(Map<String, Object> conditionFilter,Map<String, Object> tableConditionFilter){
        if(Objects.nonNull(conditionFilter)&&!conditionFilter.isEmpty()){
            Map<String, Object> tempConditionFilter = new HashMap<>(conditionFilter);
            conditionFilter.clear();
            conditionFilter.putAll(QueryFilterBiz.mergeTrees(1,tempConditionFilter,tableConditionFilter));
        }else {
            conditionFilter.putAll(tableConditionFilter);
        }

    }

    // 页面筛选 业务筛选 组件筛选填充
    protected Map<String,String> partyFilter(String filterList) {
    	
    	// Splits events with no current component, so table events always use stored component
    	// configs.
    	return partyFilter(filterList,null,null);
    }
    
    /**
     * Sorts raw event filters into three JSON array strings: plain component filters, table
     * filters and table group filters. A conditionComId of the form <compId>_<type> marks a table
     * event, for example c1_group; all others are plain. Each key holds "" when its list is empty.
     */
    protected Map<String,String> partyFilter(String filterList,String currentCpmId,Map<String, Object> componentConfig) {
        Map<String,String> filters=new HashMap<>();
        //组件筛选
        JSONArray filterComList=new JSONArray();

        //表格筛选
        JSONArray tableFilterList=new JSONArray();

        //表格分组
        JSONArray tableGroupFilterList=new JSONArray();

        // The strings "null" and "undefined" are treated as no events, and a parse error is logged
        // and leaves all three outputs empty.
        if (Util.isNotEmpty(filterList) && !"null".equals(filterList) && !"undefined".equals(filterList)) {
            JSONArray filterMapList=null;
            try{
                filterMapList=JSON.parseArray(filterList);
            }catch(Exception e){
                log.error("error", e);
            }
            if (CollectionUtils.isNotEmpty(filterMapList)) {
            	// Caches stored components per call, so several events from one table load it only
            	// once.
            	Map<String,LayoutComponentEntity> components = new HashMap<>();
                for (int i=0;i<filterMapList.size();i++) {
                    JSONObject map=filterMapList.getJSONObject(i);
                    String conditionComId=Util.null2String(map.get("conditionComId"));
                    if(conditionComId.contains("_")){
                        String[] comIdString = conditionComId.split("_");
                        // The part after "_" is the filter type. When split drops an empty tail,
                        // as for "c1_", the type defaults to "filter".
                        String filterType = comIdString.length>1?comIdString[1]:"filter";
                        String realComId = conditionComId.length()>0?comIdString[0]:conditionComId;
                        
                        LayoutComponentEntity component = null;
						if(components.containsKey(realComId)) {
							component = components.get(realComId);
						} else {
							component = layoutComponentDao.getComponentById(realComId,TenantContext.getCurrentTenantKey());
							// The current component's events use the caller's config, not the
							// stored one, so changes not yet saved apply.
							if(StringUtils.isNotBlank(currentCpmId)&&realComId.equalsIgnoreCase(currentCpmId)) {
								component = new LayoutComponentEntity();
				                component.setId(currentCpmId);
				                component.setConfigMap(componentConfig);
							}else {
								((BaseServiceImpl)EbuilderSpringUtils.getBeanByName(BaseServiceImpl.class.getTypeName())).mergeCustomSetting(Collections.singletonList(component),UserContext.getUserId(),TenantContext.getCurrentTenantKey());
				                // Stored components have custom settings merged through the Spring
				                // bean. A component missing from the page but carrying a masterId
				                // is loaded from the BI PC master template.
				                String masterId = Util.null2String(map.get("masterId"));
				                if(component == null && StringUtils.isNotEmpty(masterId)) {
				                	component = this.getComponentByMasterId(Long.parseLong(masterId),TerminalType.PC,BelongModule.BI,TenantContext.getCurrentTenantKey());
				                }
				                components.put(realComId,component);
							}
						}
		                
                        // conditionComId is rewritten to the bare component id and the type moves
                        // to filterType, so later steps see plain ids.
                        map.put("conditionComId",realComId);
                        map.put("filterType",filterType);
                        // Events without a conditionType default to "and".
                        if(!map.containsKey("conditionType"))
                            map.put("conditionType","and");
                        // Group events may expand into two entries; filter events are adjusted in
                        // place from the component's search settings.
                        if("group".equals(filterType)){
                            tableGroupFilterList.addAll(noGroupFilterHandle(map));
                        }else {
                        	// component may be null (not found); the handler reads it as an empty config.
                        	this.tableFilterSpecialHandle(map,component);
                            tableFilterList.add(map);
                        }
                    }else {
                        // Events without "_" in their id go to the plain component filter list
                        // unchanged.
                        filterComList.add(map);
                    }
                }
            }
        }
        filters.put("filter",CollectionUtils.isNotEmpty(filterComList)?filterComList.toJSONString():"");
        filters.put("tableFilter",CollectionUtils.isNotEmpty(tableFilterList)?tableFilterList.toJSONString():"");
        filters.put("tableGroupFilter",CollectionUtils.isNotEmpty(tableGroupFilterList)?tableGroupFilterList.toJSONString():"");

        return filters;
    }

    // 去除无分组内容筛选
    protected JSONArray noGroupFilterHandle(JSONObject filterMap){

        // Handles the "-2" entry in a group filter value. When it is the only value, the filter
        // becomes an isNull test. When it comes with others, for example "-2,5", the original
        // filter is kept with conditionType or, plus a copy testing isNull, also or. An empty
        // value passes through unchanged.
        JSONArray noGroupFilterList = new JSONArray();

        String filterValue = Util.null2String(filterMap.get("value"));

        if(Util.isEmpty(filterValue)){
            noGroupFilterList.add(filterMap);
            return noGroupFilterList;
        }

        // Matching uses contains on the raw string.
        if(filterValue.contains("-2")){
            String[] values = filterValue.split(",");
            if(values.length>1){
                filterMap.put("conditionType","or");
                noGroupFilterList.add(filterMap);

                // The copy is made through a JSON round trip, so the isNull edits do not touch the
                // original entry already in the list.
                JSONObject noGroupFilterMap = JSON.parseObject(filterMap.toJSONString());
                noGroupFilterMap.put("value","isNull");
                noGroupFilterMap.put("funcType","isNull");
                noGroupFilterMap.put("conditionType","or");
                noGroupFilterList.add(noGroupFilterMap);
            }else{
                filterMap.put("value","isNull");
                filterMap.put("funcType","isNull");
                noGroupFilterList.add(filterMap);
            }
        }else{
            noGroupFilterList.add(filterMap);
        }
        return noGroupFilterList;
    }

    // 表格筛选
    protected void tableFilterSpecialHandle(JSONObject filterMap,LayoutComponentEntity component){
    	// Rewrites a table filter value using the component's searchConditions.commonFilters entry
    	// for the filtered field. A null component or missing settings give empty maps, so nothing
    	// changes.
    	Map<String,Object> config = Optional.ofNullable(component).map(LayoutComponentEntity::getConfigMap).orElse(new HashMap<>());
        Map<String,Object> conditionFilter = config.containsKey("searchConditions")?(Map<String,Object>)config.get("searchConditions"):new HashMap<>();
        List<Map<String,Object>> commonFilters = conditionFilter.containsKey("commonFilters")?(List<Map<String,Object>>)conditionFilter.get("commonFilters"):new ArrayList<>();
        // Filters are indexed by fieldId, and the first entry wins when ids repeat.
        Map<String,Map<String,Object>> idToFilter = commonFilters.stream().collect(Collectors.toMap(filter->Util.null2String(filter.get("fieldId")),filter->filter,(k1,k2)->k1));
        // Only the first filter field of the event is looked at.
        JSONArray filterFields = filterMap.getJSONArray("filterFields");
        if(CollectionUtils.isNotEmpty(filterFields)){
            JSONObject filterField = filterFields.getJSONObject(0);
            String fieldId = Util.null2String(filterField.get("id"));
            Map<String,Object> fieldFilter = idToFilter.get(fieldId);
            if(Objects.nonNull(fieldFilter)){
                Object filterValue = filterMap.get("value");
                Map<String,Object> filterDefaultSets = fieldFilter.containsKey("listFilterDefaultSets")?(Map<String,Object>)fieldFilter.get("listFilterDefaultSets"):new HashMap<>();
                // Rewriting happens only when the field's default settings have optionEnable 1.
                int optionEnable = Util.getIntValue(filterDefaultSets.get("optionEnable"));
                String componentKey = Util.null2String(fieldFilter.get("componentKey"));
                if(("DateComponent".equalsIgnoreCase(componentKey)||"timeComponent".equalsIgnoreCase(componentKey))&&optionEnable==1) {
                    // Date and time ranges arrive as a list and become "start,end". A missing end
                    // gives "start,", and non-list values are left alone.
                    if(filterValue instanceof List){
                        List filterValueList = (List)filterValue;
                        String startDate = filterValueList.size()>0?Util.null2String(filterValueList.get(0)):"";
                        String endDate = filterValueList.size()>1?Util.null2String(filterValueList.get(1)):"";
                        filterMap.put("value", startDate + "," + endDate);
                    }
                }else if(("NumberComponent".equalsIgnoreCase(componentKey)||"Money".equalsIgnoreCase(componentKey))&&1==optionEnable){
                    // For numbers and money, the first selected value is an option id from
                    // listFilterSets, replaced by that option's scope as "min,max". For example,
                    // scope {min:10, max:20} gives "10,20".
                    List<Map<String,Object>> listGroupSets = Objects.isNull(filterDefaultSets.get("listFilterSets"))?new ArrayList<>():(List<Map<String,Object>>)filterDefaultSets.get("listFilterSets");
                    if(filterValue instanceof List){
                        List filterValueList = (List)filterValue;
                        String valueString = filterValueList.size()>0?Util.null2String(filterValueList.get(0)):"";
                        for (Map<String, Object> listGroupSet : listGroupSets) {
                            if(valueString.equals(Util.null2String(listGroupSet.get("id")))){
                                Map<String,Object> scope = listGroupSet.containsKey("scope")?(Map<String,Object>)listGroupSet.get("scope"):new HashMap<>();
                                filterMap.put("value",Util.null2String(scope.get("min"))+","+Util.null2String(scope.get("max")));
                            }
                        }
                    }
                }else if("Employee".equals(componentKey)&&1==optionEnable&& EnumUtils.isValidEnum(EmployeeRelation.class,Util.null2String(filterValue))){
                    // An employee value naming an EmployeeRelation constant is expanded into
                    // comma-joined employee ids relative to the current employee.
                    filterMap.put("value",this.getEmployeeValues(EmployeeRelation.valueOf(Util.null2String(filterValue)),"",UserUtils.getCurrentEmp()));
                }
            }
        }
    }

    // 获取sql的页面筛选
    protected void fillFilter4Sql(Map<String, Object> paramsSql, Map<String, Object> componentConfig, String filterList, String pageFilter) {
        // The component filter is expected to be a list here; the map-shaped tree form is not read
        // on the SQL path.
        if (componentConfig.containsKey("filter")) {
            paramsSql.putAll(QueryFilterBiz.getConfigFilterParam4Sql((List<Map<String, Object>>)componentConfig.get("filter")));
        }
        // Condition-type events and plain events use different SQL parameter builders.
        Map<String, Object> filterListInfo = getConditionFilterInfo(filterList);
        if ((Boolean)filterListInfo.get("active")) {
            if ((Boolean)filterListInfo.get("isFilterCondition")) {
                paramsSql.putAll(QueryFilterBiz.getFilterParam4SqlByFilterCondition(filterList));
            } else {
                paramsSql.putAll(QueryFilterBiz.getFilterParam4Sql(filterList));
            }
        }
        // Page filter params are added last, so they overwrite any same-named params from the
        // component or events.
        paramsSql.putAll(getPageFilterParam4Sql(pageFilter));
    }

    // 组装钻取数据的查询字段
    protected void addDetailQueryField(List<Map<String, String>> queryFields, List<Map<String, Object>> fields) {
        // Null or empty fields leave queryFields unchanged. Each field becomes a string-only query
        // field with mainField "false".
        if (fields == null || fields.size() == 0)
            return;
        for (Map<String, Object> field : fields) {
            Map<String, String> queryField = new HashMap<>();
            queryField.put("fieldId", Util.null2String(field.get("id")));
            queryField.put("objId", Util.null2String(field.get("objId")));
            queryField.put("fieldName", Util.null2String(field.get("name")));
            queryField.put("fieldType", Util.null2String(field.get("type")));
            queryField.put("orderType", Util.null2String(field.get("orderType")));
            queryField.put("decimalLength", Util.null2String(field.get("decimalLength")));
            queryField.put("mainField", "false");
            queryFields.add(queryField);
        }
    }

    /*
        处理是否支持二级下钻
        父级 维度部门id、总经理id
        请求子级-组合条件
    */
    protected void handleFilter4StatChildren(Map<String, Object> componentConfig, Map<String, Object> filterTree, String pageFilter) {
        // When the first dimension drills to children, its value is taken from the page filter and
        // copied into the matching leaves of filterTree, so the component filter follows the
        // page's drill position. Any failure, such as no dimensions or an empty page filter, is
        // logged and leaves filterTree as it was.
        try {
            List<Map<String, Object>> dimensions = (List<Map<String, Object>>)componentConfig.get("dimensions");
            Map<String, Object> dimension = dimensions.get(0);
            Boolean statChildren = Boolean.valueOf(Util.null2String(dimension.get("statChildren")));
            if(statChildren) {
                String fieldName = Util.null2String(dimension.get("name"));
                Map<String, Object> map = JSONUtil.parse(pageFilter, Map.class);
                Boolean filterIsNull = !"false".equals(Util.null2String(map.get("filterIsNull")));
                Object filter = map.get("filter");
                // A page filter without a filter key is itself the filter.
                if (!map.containsKey("filter")) {
                    filter = map;
                }
                Map<String,Object> pageFilterTree = QueryFilterBiz.analysisConfigFilter((Map<String, Object>) filter, null);
                String filterValue = getFilterValue(fieldName, pageFilterTree);
                setFilterValue(fieldName, filterValue, filterTree);
            }
        } catch (Exception e) {
            log.error("err",e);
        }
    }
    
    /**
     * Depth-first search for the first leaf with this fieldName and a non-empty condition value.
     * It returns null when there is none; a matching leaf with an empty value gives "", which
     * parents treat as a miss.
     */
    protected String getFilterValue(String fieldName, Map<String,Object> filter) {
        if(filter.containsKey("datas")) {
            List<Map<String, Object>> datas = (List<Map<String, Object>>)filter.get("datas");
            for(Map<String, Object> data : datas) {
                String filterValue = getFilterValue(fieldName, data);
                if(!"".equals(Util.null2String(filterValue))) {
                    return filterValue;
                }
            }
        } else {
            if(fieldName.equals(Util.null2String(filter.get("fieldName")))) {
                Map<String, Object> conditions = (Map<String, Object>)filter.get("conditions");
                return Util.null2String(conditions.get("value"));
            }
        }
        return null;
    }
    
    /**
     * Unlike getFilterValue, this visits the whole tree and sets the value on every matching leaf.
     */
    protected void setFilterValue(String filterName, String filterValue, Map<String,Object> filter) {
        if(filter.containsKey("datas")) {
            List<Map<String, Object>> datas = (List<Map<String, Object>>)filter.get("datas");
            for(Map<String, Object> data : datas) {
                setFilterValue(filterName, filterValue, data);
            }
        } else {
            if(filterName.equals(Util.null2String(filter.get("fieldName")))) {
                Map<String, Object> conditions = (Map<String, Object>)filter.get("conditions");
                conditions.put("value", filterValue);
            }
        }
    }
    
    /**
     * Prepares a year-comparison chart. It finds the date dimension, adds a copy of any date
     * filter moved back one year (to the main filter tree and to the first measure's filter tree),
     * switches date dimensions to year grouping, and adds a two-year range when no date filter
     * existed. It returns the years involved for praseYearGroupDatas.
     */
    protected List<String> setYoYBarFilter(Map<String, Object> componentConfig, JSONObject params) {
        // 1. 获取到维度的筛选，key是否在两个不同的月/季/年，是则设置dateRange=month/season/year，并且设置按照月/季/年分组yearGroup=是
        // 2. 获取到度量的筛选，key是否在两个不同的月/季/年，是则设置dateRange=month/season/year，并且设置按照月/季/年分组yearGroup=是
        // 3. 判断维度筛选和度量筛选的key是否查出数据，没有则进行修改筛选，筛选范围是前一年的年初到当年的年尾，key都不存在，则在顶层插入一层筛选这个范围的固定筛选
        List<String> yearList = new ArrayList<>();
        String measureFilterTreeCurrent = null;
        // The first dimension of type Date is used, or the first dimension when none is a date; an
        // empty list throws.
        Map<String, Object> dimensionConfig = getDateTypeDimenssion((List<Map<String, Object>>)componentConfig.get("dimensions"));
        String fieldName = Util.null2String(dimensionConfig.get("name"));
        Map<String, Object> filterTree = (Map<String, Object>)params.get("filterTree");
        // Mode 1 only tests whether the date field is filtered and changes nothing.
        String filterTreeCurrent = handleFilter(filterTree, fieldName, null, null, 1, yearList);
        // 维度筛选中存在该日期字段时，复制一份前一年的筛选条件并合并
        if(filterTreeCurrent != null) {
            // The copy is made through a JSON round trip, because mode 2 edits conditions in
            // place; shifting the original would lose the current period.
            Map<String, Object> newFilterTree = (Map<String, Object>)JSONUtil.parse(JSONUtil.stringify(filterTree), Map.class);
            handleFilter(newFilterTree, fieldName, null, null, 2, yearList);
            // Merging with relationship 0 keeps both the current and the previous year's filter,
            // so both periods are queried.
            params.put("filterTree",QueryFilterBiz.mergeTrees(0, filterTree, newFilterTree));
        }
        // Dimensions and measures are adjusted only when params already hold both lists, as set up
        // by the caller.
        if(params.containsKey("dimensionFields") && params.containsKey("measureFields")) {
            for(Map<String, Object> dimensionField : (List<Map<String, Object>>)params.get("dimensionFields")) {
                // Only Date dimensions are grouped by year; every other dimension is set not to
                // be.
                if("Date".equals(dimensionField.get("fieldType"))) {
                    dimensionField.put("yearGroup", true);
                    SourceType sourceType = (SourceType) params.get("sourceType");
                    String groupId = params.getString("groupId");
                    List yoyDimensions = (List)MapUtils.getObject(componentConfig, "yoyDimensions", Collections.EMPTY_LIST);
                    // Without explicit yoyDimensions, single-month and single-season ranges are
                    // widened to month and season for the sqlNew group and for LOGIC sources.
                    if(yoyDimensions.size() == 0 && ("sqlNew".equals(groupId) || sourceType == SourceType.LOGIC)){
                        if("singleMonth".equals(dimensionField.get("dateRange")))
                            dimensionField.put("dateRange", "month");
                        else if("singleSeason".equals(dimensionField.get("dateRange")))
                            dimensionField.put("dateRange", "season");
                    }
                } else {
                    dimensionField.put("yearGroup", false);
                }
            }
            // Only the first measure's filter tree is checked and shifted.
            Map<String, Object> measureField = ((List<Map<String, Object>>)params.get("measureFields")).get(0);
            Map<String, Object> measureFilterTree = (Map<String, Object>) measureField.get("filterTree");
            measureFilterTreeCurrent = handleFilter(measureFilterTree, fieldName, null, null, 1, yearList);
            if (measureFilterTreeCurrent != null) {
                Map<String, Object> newMeasureFilterTree = (Map<String, Object>)JSONUtil.parse(JSONUtil.stringify(measureFilterTree), Map.class);
                handleFilter(newMeasureFilterTree, fieldName, null, null, 2, yearList);
                measureField.put("filterTree", QueryFilterBiz.mergeTrees(0, measureFilterTree, newMeasureFilterTree));
            }
        }
        final Boolean filterIsNull = !"false".equals(Util.null2String(componentConfig.get("filterIsNull")));
        // With no date filter on either side, the query is limited to the current and previous
        // year.
        if (filterTreeCurrent==null&&measureFilterTreeCurrent==null){
            Map<String,Object> filterMap=new HashMap<>();
            String fieldId = Util.null2String(dimensionConfig.get("id"));
            filterMap.put("isParent",false);
            filterMap.put("id",fieldId);
            filterMap.put("fieldName",fieldName);
            filterMap.put("fieldType",Util.null2String(dimensionConfig.get("type")));
            filterMap.put("objId",Util.null2String(dimensionConfig.get("objId")));
            filterMap.put("compType",Util.null2String(dimensionConfig.get("compType")));
            filterMap.put("formatType",Util.null2String(dimensionConfig.get("formatType")));
            filterMap.put("type","condition");
            Map<String,Object> condition=new HashMap<>();
            condition.put("func",FuncType.RANGE.value());
            // {year} resolves to the current year Y. yearList gets Y and Y-1, and the range runs
            // from (Y-1)-01-01 to Y-12-31.
            String currYear=new DynamicParamsBuilder().build("{year}").get();
            yearList.add(currYear);
            yearList.add(Util.null2String(Integer.valueOf(Util.getIntValue(currYear) - 1)));
            condition.put("value",Arrays.asList(Util.getIntValue(currYear)-1+"-01-01",currYear+"-12-31"));
            filterMap.put("conditions",condition);
            // The single condition is wrapped into a tree and analysed before it is merged on top
            // of the existing filter tree.
            filterMap = QueryFilterBiz.analysisConfigFilter(QueryFilterBiz.mergeTrees(filterMap),null);
            params.put("filterTree",QueryFilterBiz.mergeTrees(filterTree,filterMap));
        }
        return yearList;
    }

    /**
     * 解析出系统变量字段
     *
     * @param filter
     * @param sourceType
     * @param fieldInfoDtoList
     */
    protected void analysisVarField(Map<String, Object> filter, SourceType sourceType, List<FieldInfoDto> fieldInfoDtoList) {
        // Walks a filter tree and records one FieldInfoDto for each leaf that compares a select
        // field with a system variable, so getVarFieldOptionMap can turn the variable's option
        // name into the target option id. Leaves without conditions, with an unknown sourceType,
        // or whose variable does not resolve are skipped.
        if (filter == null) {
            return;
        }
        // Leaves are nodes with no datas and isParent not "true"; every other node is descended
        // into.
        if (!filter.containsKey("datas") && !"true".equals(Util.null2String(filter.get("isParent")))) {
            String fieldType = Util.null2String(filter.get("fieldType"));
            String fieldName = Util.null2String(filter.get("fieldName"));
            String compType = Util.null2String(filter.get("compType"));
            String objId = Util.null2String(filter.get("objId"));
            // Only select-like fields have options to map, so variable comparisons on other fields
            // are not collected.
            boolean isSelect = QueryFilterBiz.judgeSelect(fieldType, compType);
            if (Util.isEmpty(filter.get("conditions"))) {
                return;
            }
            Map<String, Object> condition = (Map<String, Object>)filter.get("conditions");
            String type = Util.null2String(condition.get("type"));
            String funcName = Util.null2String(condition.get("func"));
            if ("varField".equals(type) && isSelect && sourceType != null) {
                String varFieldId = Util.null2String((Util.null2String(((Map<String, Object>) ((Map<String, Object>) condition.get("value")).get("compareVarField"))
                        .get("id"))));
                // The variable id is wrapped in braces and parsed with the condition's func. An
                // empty result, or one equal to the raw "{id}", means it did not resolve.
                String rawValue = ("{" + varFieldId + "}");
                String value = VariableParserBiz.parse(rawValue, funcName);
                if (Util.isEmpty(value) || rawValue.equals(value)) {
                    return;
                }
                // A combo select spreads over child fields, so the resolved value decides which
                // child field and value are actually compared.
                if ("ComboSelect".equalsIgnoreCase(compType)) {
                    List<String> childrenFields = (List<String>) filter.get("childrenFields");
                    Map<String, String> map = QueryFilterBiz.getComboSelectFieldAndValueByFilter(childrenFields, value);
                    value = map.get("value");
                    fieldName = map.get("fieldName");
                }
                // Source and target share the resolved option name; the data source fills in the
                // target option id.
                FieldInfoDto fieldInfoDto = new FieldInfoDto();
                fieldInfoDto.setFieldId(varFieldId);
                fieldInfoDto.setFieldName(varFieldId);
                fieldInfoDto.setFieldOptionName(value);
                fieldInfoDto.setTargetFieldId(fieldName);
                fieldInfoDto.setTargetFieldName(fieldName);
                fieldInfoDto.setTargetFieldOptionName(value);
                fieldInfoDto.setTargetTableId(objId);
                fieldInfoDtoList.add(fieldInfoDto);
            }
        } else {
            List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>) filter.get("datas")).orElse(new ArrayList<>(1));
            for (Map<String, Object> data : datas) {
                analysisVarField(data, sourceType, fieldInfoDtoList);
            }
        }
    }

    /**
     * Returns the first dimension typed Date, or the first dimension when none is; an empty list
     * throws IndexOutOfBoundsException.
     */
    private Map<String, Object> getDateTypeDimenssion(List<Map<String, Object>> dimensions) {
        for(Map<String, Object> dimensionField : dimensions) {
            if("Date".equals(dimensionField.get("type"))) {
                return dimensionField;
            }
        }
        return dimensions.get(0);
    }
    /**
    * @desc   根据匹配规则，在卡片布局/卡片配置里面查找字段
    * @param data  需要解析的json数据
    * @param baseParams  mainId、groupId、sourceType等基础参数
     * @param jsonPathPattern jsonpath的解析表达式
     * @return 匹配到的数据集字段
     **/
    protected List<Map<String, Object>> searchContentField(Object data, Map<String, Object> baseParams ,String jsonPathPattern) {
        // fieldId为特殊的两种形式 {#1f6e67ad_21a8_4146_b187_17912a996214} 或 data-id="00bf2fc5_1eb4_4fc2_b672_680698a27c5d"
        // 此处的规则可能还需要一直扩展
        List<String> patterns = Arrays.asList( "(?<=\\{)(.+?)(?=\\})"  , "(?<=data-id=\")(.*?)(?=\")");
        // Reads all values matching jsonPathPattern; the read must produce a list. Non-string
        // matches are skipped.
        DocumentContext cardLayout = JsonPath.parse(data);
        List<String> contents = cardLayout.read(jsonPathPattern);
        log.debug("列表组件中 带有花括号包装的内容 :{}" , contents);
        if (contents.size() > 0) {
            String mainId  = Util.null2String(baseParams.get("mainId"));
            Set<String> contentFieldsId  = new HashSet<>();
            // 循环几种规则进行正则匹配
            patterns.forEach(e->{
              // 创建 Pattern 对象
              Pattern compile = Pattern.compile(e);
              // 现在创建 matcher 对象
              for (Object content:contents){
                  if (!( content instanceof String)){
                      continue;
                  }
                // Each pattern captures the text inside braces or inside data-id quotes. A capture
                // of the form mainId.fieldId also adds the bare fieldId when the prefix equals
                // this dataset's mainId; for example {ds1.f9} with mainId ds1 adds both ds1.f9 and
                // f9.
                Matcher matcher = compile.matcher(Util.null2String(content));
                  while(matcher.find()){
                      String group = matcher.group();
                      if (StringUtils.isNotEmpty(group)){
                          contentFieldsId.add(group);
                          String[] split = group.split("\\.");
                          if(split.length==2&&mainId.equals(split[0])&&StringUtils.isNotEmpty(split[1])){
                              contentFieldsId.add(split[1]);
                          }
                      }

                  }
              }

            });

            // The dataset's main-table fields are loaded once, whatever the number of matches.
            List<Map<String, Object>> tableList = this.getFields(Util.null2String(baseParams.get("groupId")), Util.null2String(baseParams.get("sourceType")),mainId);
            List<Map<String, Object>> dsFields = new ArrayList<>();

            if(tableList.size()>0){
                // Each table entry contributes its fields list; entries without a list are
                // ignored.
                tableList.forEach(table->{
                    if (table!=null &&!table.isEmpty() && table.get("fields") instanceof List) {
                        dsFields.addAll((Collection<? extends Map<String, Object>>) table.get("fields"));
                    }
                });
            }

            // Returns the dataset fields whose id appears in the collected set, in dataset order,
            // with no duplicates from repeated mentions.
            List<Map<String, Object>> listContentQueryFields = dsFields.stream().filter(dsField -> contentFieldsId.contains(dsField.get("id").toString())).collect(Collectors.toList());
            return listContentQueryFields;
        }
            return Collections.emptyList();
    }

    /**
     *获取字段列表，groupId，sourceId sourceType都有才能获取字段信息
     */
    public List<Map<String, Object>>  getFields(String groupId, String sourceType,String mainId ) {
        // Asks the data source for main-table fields only. sourceType must name a SourceType
        // constant, or valueOf throws.
        FieldQuery fieldQuery = new FieldQuery();
        fieldQuery.setGroupId(groupId);
        fieldQuery.setSourceId(mainId);
        fieldQuery.setSourceType(SourceType.valueOf(sourceType));
        //默认都只查询主表字段
        fieldQuery.setDetailGroup(false);

        List<Map<String, Object>> tableList = dsSetService.getProxy().getFields(fieldQuery);
        return  tableList;
    }

    /**
     * Flattens nested field groups depth first, keeping only leaves. For example
     * [{fields:[a,{fields:[b]}]}, c] gives [a, b, c]; an entry with an empty fields list is kept
     * as a leaf.
     */
    public List<Map<String, Object>> transFields(List<Map<String, Object>> rawFields) {
        List<Map<String, Object>> allFields = new ArrayList<>();
        for  ( Map<String, Object> fieldMap: rawFields){
            List<Map<String, Object>> fields = MapUtils.getListMapObject(fieldMap, "fields",Collections.EMPTY_LIST);
            if (fields.size()>0){
                allFields.addAll(transFields(fields));
            }else {
                allFields.add(fieldMap);
            }
        }
        return  allFields;
    }

    /**
     * Turns an employee relation into a comma-joined id list for the given user. A null relation
     * and chooseEmp return values unchanged. Ids that are 0, negative or unparseable are dropped,
     * and an empty result gives "-1" so filters match nobody rather than everybody. For example
     * [0, 7, 9] gives "7,9".
     */
    public String getEmployeeValues(EmployeeRelation employeeRelation , String values , SimpleEmployee user){
        String employeeValues = "";
        List<Long> employeeIds = new ArrayList<>();
        if (Objects.isNull(employeeRelation)){
            return  values;
        }
        if (employeeRelation == EmployeeRelation.dep) {
            //部门关系
            Long depId = permissionHrmSource.getTargetDepId(user.getId(), user.getTenantKey());
            // Members of the user's own department.
            employeeIds = hrmCommonEmployeeService.getEmployeeIdsByTenantDepts(Arrays.asList(depId), user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.depContainSub) {
            // 包含下级部门
            Long depId = permissionHrmSource.getTargetDepId(user.getId(), user.getTenantKey());
            // Sub-departments are fetched, and the user's own department is added to them before
            // members are listed.
            List<SimpleDepartment> childDeps = Optional.ofNullable(hrmCommonDepartmentService.getChildDepartment(user.getTenantKey(), depId, false)).orElse(new ArrayList<>());
            List<Long> childDepIds = childDeps.stream().map(IdEntity::getId).collect(Collectors.toList());
            childDepIds.add(depId);
            employeeIds = hrmCommonEmployeeService.getEmployeeIdsByTenantDepts(childDepIds, user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.comp) {
            // 分部关系
            Long compId = permissionHrmSource.getTargetSubComId(user.getId(), user.getTenantKey());
            // Members of the user's own subcompany.
            employeeIds = hrmCommonEmployeeService.findListBySubcompanyId(Arrays.asList(compId), user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.compContainSub) {
            // 包含下级分部
            Long compId = permissionHrmSource.getTargetSubComId(user.getId(), user.getTenantKey());
            // Departments under the subcompany; their ids plus the subcompany id itself are passed
            // to the subcompany lookup.
            List<HrmDepartment> childComps = hrmCommonDepartmentPlusService.findChildsBySubcompanyId(compId, true, user.getTenantKey());
            List<Long> childDepIds = childComps.stream().map(HrmDepartment::getId).collect(Collectors.toList());
            childDepIds.add(compId);
            employeeIds = hrmCommonEmployeeService.findListBySubcompanyId(childDepIds, user.getTenantKey());
        } else if (employeeRelation == EmployeeRelation.emp) {
            // 个人需要的
            employeeIds = Arrays.asList(user.getId());
        } else if (employeeRelation == EmployeeRelation.superior) {
            // 上级
            Long manager = hrmCommonEmployeeService.getManager(user.getTenantKey(), user.getId());
            // Only the user's manager, when one exists.
            if (Objects.nonNull(manager)){
                employeeIds.add(manager);
            }
        } else if (employeeRelation == EmployeeRelation.subordinates) {
            //下级
            List<Long> underlings = hrmCommonEmployeeService.getUnderling(user.getTenantKey(), user.getId());
            // The user's direct underlings, when any exist.
            if (CollectionUtils.isNotEmpty(underlings)){
                employeeIds.addAll(underlings);
            }
        } else if (employeeRelation == EmployeeRelation.chooseEmp) {
            return  values;
        }
        // Relations not listed above leave the list empty and so give "-1".
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            employeeIds = employeeIds.stream().filter(id -> Util.getLongValue(id) > 0).collect(Collectors.toList());
            employeeValues = employeeIds.isEmpty() ? "-1" : StringUtils.join(employeeIds, ",");
        } else {
            employeeValues = "-1";
        }
        return employeeValues;
    }

    /**
     * @desc 组件筛选配置项中的动态字段下钻
     **/
    public void handleSubListFilter(Map<String, Object> mainListData, Map<String, Object> filter) {
    	// Fills dynamic-field conditions from a main list row, so a sub-list shows only data tied
    	// to that row. A single field sets the condition value to that row's value; several fields
    	// set comma-joined values. Other leaves are left unchanged, and errors are logged and stop
    	// the walk.
    	if(Util.isEmpty(filter)) {
    		return ;
    	}
        try {
            if(!filter.containsKey("datas") && !"true".equals(Util.null2String(filter.get("isParent")))) {
                Map<String, Object> conditions = Optional.ofNullable((Map<String, Object>)filter.get("conditions")).orElse(new HashMap<>(1));
                Map<String, Object> value = Optional.ofNullable((Map<String, Object>) conditions.get("value")).orElse(new HashMap<>(1));
                Map<String, Object> dynamicField = Optional.ofNullable((Map<String, Object>) value.get("dynamicField")).orElse(new HashMap<>(1));
                Object dynamicFieldObj = dynamicField.get("field");
                if (dynamicFieldObj instanceof Map) {
                    // 单选
                    Map<String, Object> field = Optional.ofNullable((Map<String, Object>) dynamicField.get("field")).orElse(new HashMap<>());
                    conditions.put("value",getDynamicFieldValue(field,mainListData));
                } else if (dynamicFieldObj instanceof java.util.List) {
                    List<Map<String, Object>> fields = Optional.ofNullable((List<Map<String, Object>>) dynamicField.get("field")).orElse(new ArrayList<>());
                    List<String> values = new ArrayList<>();
                    for (Map<String,Object> field:fields){
                        // 多选
                        values.add(getDynamicFieldValue(field,mainListData));
                    }
                    conditions.put("value",String.join(",",values));
                }

            } else {
                // Non-leaf nodes are walked recursively, so every dynamic leaf in the tree is
                // filled.
                List<Map<String, Object>> datas = Optional.ofNullable((List<Map<String, Object>>)filter.get("datas")).orElse(new ArrayList<>());
                for(Map<String, Object> data : datas) {
                    handleSubListFilter(mainListData, data);
                }
            }
        } catch (Exception e) {
            log.error("err",e);
        }
    }

    /**
     * Reads the main row by field id. Reference lists give comma-joined ids, a reference map gives
     * its id, and other values their string form; an empty field id gives "".
     */
    private String getDynamicFieldValue(Map<String,Object> field,Map<String,Object> mainListData){
        String fieldId = Util.null2String(field.get("id"));
        String mainFieldValue = "";
        if(!"".equals(fieldId)) {
            Object fieldValue = mainListData.get(fieldId);
            if(fieldValue instanceof List) {
                List<Map<String, Object>> list = (List<Map<String, Object>>)fieldValue;
                mainFieldValue = list.stream().map(p -> Util.null2String(p.get("id"))).collect(Collectors.joining(","));
            } else if(fieldValue instanceof Map) {
                Map<String, Object> map = (Map<String, Object>)fieldValue;
                mainFieldValue = Util.null2String(map.get("id"));
            } else {
                mainFieldValue = Util.null2String(fieldValue);
            }
        }
        return mainFieldValue;
    }

    /**
     * Without a parent, returns the component's own config. With one, the parent's config is
     * loaded and its advanceModeInfo.layoutDatas JSON is searched for a comp with this id, whose
     * config is returned. break leaves only the inner loop, so a later layout holding the same id
     * wins. When no comp matches, the parent's config is returned.
     */
    public Map<String, Object> getComponentConfigByParentCompId (Long pageId, String compId, String parentCompId){
        Map<String, Object> componentConfig = new HashMap<>();
        if (parentCompId == null){
            // Goes through getComponentConfig, so the permission check applies to the parent id,
            // not to the nested compId.
            componentConfig = getComponentConfig(pageId,compId);
        } else {
            componentConfig = getComponentConfig(pageId,parentCompId);
            Map<String,Object> advanceModeInfo = Optional.ofNullable((Map<String,Object>)componentConfig.get("advanceModeInfo")).orElse(new HashMap<>());
            List<Map<String,Object>> layoutDatas = Optional.ofNullable(JSONUtil.parse(Util.null2String(advanceModeInfo.get("layoutDatas")), List.class)).orElse(new ArrayList<>());
            for (Map<String, Object> layoutData:layoutDatas) {
                List<Map<String,Object>> comps = Optional.ofNullable((List<Map<String,Object>>)layoutData.get("comps")).orElse(new ArrayList<>());
                for (Map<String, Object> comp:comps) {
                    if (Util.null2String(comp.get("id")).equals(compId)){
                        componentConfig = Optional.ofNullable((Map<String,Object>)comp.get("config")).orElse(new HashMap<>());
                        break;
                    }
                }
            }
        }
        return componentConfig;
    }

    //将组件参数拆分为正常的筛选项和维度的筛选，分别用于获取维度的原数据和做数据分割用
    protected Map<String, String> splitFilterList(String filterList, Set<String> dataGroupFieldShortKeys){
        // Splits event filters into dimension events, which later split the data into groups, and
        // ordinary events. A classification dataType always counts as dimension. Otherwise only
        // the first filter field's shortKey decides. Events without a filterFields collection land
        // in neither list.
        Map<String, String> filterMap = new HashMap<>();
        try{
            if (Util.isNotEmpty(filterList) && !"null".equals(filterList) && !"undefined".equals(filterList)) {
                List<Map> filterMapList=JSONUtil.parseToList(filterList, Map.class);
                List<Map> dataGroupFields = new ArrayList<>();
                List<Map> nativeFields = new ArrayList<>();
                for(Map map : filterMapList) {
                    // 根据事件筛选-拖拽字段类型，不需要解析shortKey，根据类型区分是否是维度
                    if("classification".equals(Util.null2String(map.get("dataType")))){
                        dataGroupFields.add(map);
                        continue;
                    }
                    // 根据第一个筛选字段的shortKey区分是否是维度
                    if (map.get("filterFields") instanceof Collection){
                        List<Map> filterFields=(List<Map>)map.get("filterFields");
                        for (Map filterField:filterFields){
                            String shortKey= Util.null2String(filterField.get("shortKey"));
                            if (dataGroupFieldShortKeys.contains(shortKey)){
                                dataGroupFields.add(map);
                                break;
                            }
                            nativeFields.add(map);
                            break;
                        }
                    }
                }
                // Both keys are present only on the parsed path; empty input or a parse error sets
                // just the dimension key to the raw input.
                filterMap.put(dataGroupField, JSONUtil.stringify(dataGroupFields));
                filterMap.put(originField, JSONUtil.stringify(nativeFields));
            }else{
                filterMap.put(dataGroupField, filterList);
            }
        }catch(Exception e){
            log.error("BaseServiceImpl splitFilterList error ===>", e);
            filterMap.put(dataGroupField, filterList);
        }
        return filterMap;
    }


    /**
     * Resolves avatars for all collected user ids in one call, then sets url on every employee
     * entry in the listed fields of each row. Entries without an avatar are left alone, and any
     * failure is logged and leaves the rows without avatars.
     */
    public void transAvatar(List<Map<String, Object>> datas, List<Object> userIds, List<Object> transAvatarFields) {
        try {
            Map<Object, Map<String, Object>> map = TransUtils.getTransMap(userIds, Collections.singletonList(TransType.AVATAR));
            datas.forEach(data -> {
                for (Object transAvatarField : transAvatarFields) {
                    Object value = data.get(transAvatarField);
                    if (value != null && value instanceof Collection) {
                        List<Map<String, Object>> employees = (List<Map<String, Object>>) value;
                        employees.forEach(e -> {
                            Map<String, Object> userAvatar = map.get(e.get("id"));
                            if (userAvatar != null) {
                                e.put("url", userAvatar.get(TransType.AVATAR.name()));
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            log.error("error",e);
        }


    }

    /**
     * When extParam has a page filter with a non-empty filter, merges it into the component's
     * "condition" tree. The existing condition is dropped first when the page filter asks to
     * override.
     */
    public  void handlePageFilter(Map<String, Object> componentConfig, Map<String, Object> extParam){
        if (Util.isNotEmpty(extParam.get("pageFilter"))&&Util.isNotEmpty(componentConfig)){
            // The page filter may arrive as a map or a string, so it is serialized first to give
            // one string form.
            String pageFilter = JSONUtil.stringify(extParam.get("pageFilter"));
            Map<String, Object> pageFilterTree =JSONUtil.parse(pageFilter, HashMap.class);
            if (Util.isNotEmpty(pageFilterTree.get("filter"))){
                Map<String, Object> filterTree =new HashMap<>();
                if (!shouldOverrideFilter(pageFilter)){
                    if (Util.isNotEmpty(componentConfig.get("condition"))){
                        filterTree= (Map<String, Object>) componentConfig.get("condition");
                    }
                }
                Map<String, Object> filter =new HashMap<>();
                if (Util.isNotEmpty(pageFilterTree.get("filter"))){
                    filter=(Map<String, Object>) pageFilterTree.get("filter");
                }
                // The page filter is merged on top of the component's condition tree and stored
                // back into the config.
                Map<String, Object> parentTree = QueryFilterBiz.mergeTrees(filterTree, filter);;
                componentConfig.put("condition",parentTree);

            }
        }

    }

    /**
     * An empty pageFilter or a missing flag gives false; the string is expected to be a JSON
     * object.
     */
    public boolean shouldOverrideFilter(String pageFilter) {
        boolean isOverrideFilter= false;
        if (Util.isNotEmpty(pageFilter)) {
            JSONObject pageFilterJSON = JSON.parseObject(pageFilter,JSONObject.class);
            isOverrideFilter = pageFilterJSON.getBooleanValue("isOverrideFilter");
        }
        return isOverrideFilter;
    }

    /**
     * Maps raw query rows to display rows keyed by each query field's fieldKey (default fieldId).
     * Every field is present, set to "" when no value is found. Values are looked up first under
     * the object-qualified key and then under the plain field name, case-insensitively. Along the
     * way numbers are rounded, employee avatars collected, document, workflow and app references
     * given a ups object for form sources, and invoice values reshaped.
     */
    public void handleListDatas(String type, boolean containDetailTable, String datasetId, String groupId, List<Map<String, String>> queryFields, List<Map<String, Object>> originDatas, List<Map<String, Object>> datas,SourceType sourceType, String mainPrimaryKey) {
        // Form data also includes LOGIC sources from one specific form service group; only these
        // get ups on reference values.
        boolean isForm = SourceType.FORM == sourceType || (SourceType.LOGIC == sourceType && "weaver-ebuilder-form-service".equals(groupId));
        if (originDatas != null && originDatas.size() > 0) {
            List<Object> userIds = new ArrayList<>();
            List<Object> transAvatarFields = new ArrayList<>();
            for (Map<String, Object> originData : originDatas) {
                Map<String, Object> data = new HashMap<>();
                // Rows without an id fall back to the main primary key column, when one is
                // configured.
                String id = Util.null2String(originData.get("id"));
                if ("".equals(id) && !"".equals(mainPrimaryKey))
                    id = Util.null2String(originData.get(mainPrimaryKey));
                data.put("id", id);
                data.put("sub_obj_id", Util.null2String(originData.get("sub_obj_id")));
                data.put("unique_key", Util.null2String(originData.get("unique_key")));

                String dataReadState = Util.null2String(originData.get("dataReadState"));
                // subCountNum is copied only when the query includes a detail table.
                if(containDetailTable) {
                    data.put("subCountNum", Util.null2String(originData.get("subCountNum")));
                }
                if(Util.isNotEmpty(dataReadState)) {
                    data.put("dataReadState", Util.getLongValue(dataReadState));
                }
                // Records which source keys were used, so the special workflow dataset below can
                // append the rest.
                List<String> originDataKeys = new ArrayList<>();
                for (Map<String, String> queryField : queryFields) {
                    String objId = queryField.get("objId");
                    String fieldId = queryField.get("fieldId");
                    String fieldName = queryField.get("fieldName");
                    String fieldType = queryField.get("fieldType");
                    String compType = queryField.get("compType");
                    String decimalLength = queryField.get("decimalLength");
                    String isTransAvatar = queryField.get("isTransAvatar");
                    // 处理查询字段objId_fieldName在dataset逻辑层为key的情况
                    String keyWithObjId = queryField.get("keyWithObjId");
                    // 关联的应用id
                    String eBuilderAppId = queryField.get("relatedAppId");
                    // The object-qualified key defaults to "o_" plus objId plus "_" plus
                    // fieldName, for example o_t1_amount.
                    if(Util.isEmpty(keyWithObjId)) {
                        keyWithObjId = "o_" + objId + "_" + fieldName;
                    }
                    // 字段在结果数据中的key，默认为fieldId
                    String fieldKey = queryField.getOrDefault("fieldKey", fieldId);
                    // Every query field starts as "", so the front end always finds the key.
                    data.put(fieldKey, "");
                    boolean isKeyWithObjId = false;
                    // Matching is case-insensitive because data sources may change the case of
                    // keys.
                    for (Map.Entry<String, Object> originEntry : originData.entrySet()) {
                        // 处理查询字段objId_fieldName在dataset逻辑层为key的情况
                        if (originEntry.getKey().equalsIgnoreCase(keyWithObjId)) {
                            if (originEntry.getValue() != null) {
                                // 处理数值字段的小数点位数
                                if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType) && Util.isNotEmpty(decimalLength) && !"-1".equals(decimalLength)) {
                                    // Rounding applies only to NUMBER fields with a set
                                    // decimalLength; "-1" means leave as is.
                                    data.put(fieldKey, NumberUtil.handleDecimalLength(Util.null2String(originEntry.getValue()), Util.getIntValue(decimalLength, -1)));
                                } else if ("true".equals(isTransAvatar) && "Employee".equals(fieldType)) {
                                    // Employee values on this path are stored raw; their ids are
                                    // collected so avatars can be added in one batch at the end.
                                    transAvatarFields.add(fieldKey);
                                    Object value = originEntry.getValue();
                                    List<Map> employees = TransUtils.getMapList(sourceType, value);
                                    employees.forEach(e -> {
                                        userIds.add(Util.null2String(e.get("id")));
                                    });
                                    data.put(fieldKey, value);
                                } else if ((ComponentKeyAndDesc.Document.getComponentKey().equals(fieldType) ||
                                        ComponentKeyAndDesc.Workflow.getComponentKey().equals(fieldType) ||
                                        ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(fieldType)) ||
                                        ComponentKeyAndDesc.Document.getComponentKey().equals(compType) ||
                                        ComponentKeyAndDesc.Workflow.getComponentKey().equals(compType) ||
                                        ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(compType)
                                ) {
                                    // Only form sources get ups attached to each reference item;
                                    // others keep the raw value.
                                    if(isForm){
                                        Object fieldValue = originEntry.getValue();
                                        if (Util.isNotEmpty(fieldValue)&&fieldValue instanceof java.util.List) {
                                            List<Map> entryValue = TransUtils.getMapList(sourceType, fieldValue);
                                            for (Map valueObj : entryValue) {
                                                JSONObject ups = new JSONObject();
                                                this.putUps(ups,id,fieldId,fieldType,compType,eBuilderAppId );
                                                valueObj.put("ups", ups);
                                            }
                                            data.put(fieldKey,entryValue);
                                        } else {
                                            data.put(fieldKey,fieldValue);
                                        }
                                    }else {
                                        data.put(fieldKey, originEntry.getValue());
                                    }
                                } else {
                                    data.put(fieldKey, originEntry.getValue());
                                }
                            }
                            // A match on the qualified key stops the search even when its value is
                            // null, so the plain field name is not tried and the field stays "".
                            isKeyWithObjId = true;
                            originDataKeys.add(originEntry.getKey());
                            break;
                        }
                    }
                    if (!isKeyWithObjId) {
                        // 处理查询字段fieldName在dataset逻辑层为key的情况
                        for (Map.Entry<String, Object> originEntry : originData.entrySet()) {
                            // Fallback lookup by plain field name, for sources that do not qualify
                            // keys with the object id.
                            if (originEntry.getKey().equalsIgnoreCase(fieldName)) {
                                if (originEntry.getValue() != null) {
                                    // 处理数值字段的小数点位数
                                    if (EtFieldType.NUMBER.value().equalsIgnoreCase(fieldType) && Util.isNotEmpty(decimalLength) && !"-1".equals(decimalLength)) {
                                        data.put(fieldKey, NumberUtil.handleDecimalLength(Util.null2String(originEntry.getValue()), Util.getIntValue(decimalLength, -1)));
                                    } else if ("true".equals(isTransAvatar) && "Employee".equals(fieldType)) {
                                        transAvatarFields.add(fieldKey);
                                        Object value = originEntry.getValue();
                                        // Here employees are converted to a list of maps and
                                        // stored converted. A conversion failure keeps the raw
                                        // value and is only logged.
                                        try{
                                            List<Map> employees = TransUtils.getMapList(sourceType, value);
                                            employees.forEach(e -> {
                                                userIds.add(Util.null2String(e.get("id")));
                                            });
                                            data.put(fieldKey, employees);
                                        }catch (Exception e){
                                            data.put(fieldKey, value);
                                            log.error("error", e);
                                        }
                                    } else  if (ComponentKeyAndDesc.EinvoiceComponent.getComponentKey().equals(fieldType)){
                                        // 处理发票组件返回结果
                                        if (originEntry.getValue() instanceof java.util.List){
                                            // Invoice entries are reduced to id, optionId (equal
                                            // to id), name and type "einvoice". Non-list invoice
                                            // values stay "".
                                            List<Map<String,Object>> einvoiceDatas = (List<Map<String,Object>>) originEntry.getValue();
                                            JSONArray jsonArray = new JSONArray();
                                            for (Map<String, Object> einData : einvoiceDatas) {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("id",Util.null2String(einData.get("id")));
                                                jsonObject.put("optionId",Util.null2String(einData.get("id")));
                                                jsonObject.put("name",Util.null2String(einData.get("name")));
                                                jsonObject.put("type","einvoice");
                                                jsonArray.add(jsonObject);
                                            }
                                            data.put(fieldKey, jsonArray);
                                        }
                                    } else if ((ComponentKeyAndDesc.Document.getComponentKey().equals(fieldType) ||
                                            ComponentKeyAndDesc.Workflow.getComponentKey().equals(fieldType) ||
                                            ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(fieldType)) ||
                                            ComponentKeyAndDesc.Document.getComponentKey().equals(compType) ||
                                            ComponentKeyAndDesc.Workflow.getComponentKey().equals(compType) ||
                                            ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(compType)
                                    ) {
                                        if(isForm){
                                            Object fieldValue = originEntry.getValue();
                                            if (Util.isNotEmpty(fieldValue)&&fieldValue instanceof java.util.List) {
                                                List<Map> entryValue = TransUtils.getMapList(sourceType, fieldValue);
                                                for (Map valueObj : entryValue) {
                                                    JSONObject ups = new JSONObject();
                                                    this.putUps(ups,id,fieldId,fieldType,compType,eBuilderAppId );
                                                    valueObj.put("ups", ups);
                                                }
                                                data.put(fieldKey,entryValue);
                                            } else {
                                                data.put(fieldKey,fieldValue);
                                            }
                                        }else {
                                            data.put(fieldKey, originEntry.getValue());
                                        }
                                    } else {
                                        data.put(fieldKey, originEntry.getValue());
                                    }
                                }
                                originDataKeys.add(originEntry.getKey());
                                break;
                            }
                        }
                    }
                    // 列表值中的id统一转为字符串
                    try {
                         // Reference ids in any list value are turned into strings, so the front
                         // end compares them consistently; errors are logged and leave the value
                         // as it was.
                         if(data.get(fieldKey) instanceof java.util.List){
                             List<Map> entryValue = TransUtils.getMapList(sourceType, data.get(fieldKey));
                             entryValue.forEach(valueObj -> {
                                 if(valueObj.containsKey("id")){
                                     valueObj.put("id",Util.null2String(valueObj.get("id")));
                                 }
                             });
                             data.put(fieldKey,entryValue);
                         }
                    }catch (Exception e){
                        log.error("err", e);
                    }

                }
                // For one specific workflow list dataset (id "5") shown as a List, all source keys
                // not used by query fields are appended to the row, because the dataset returns
                // columns that several fields map to.
                if (sourceType == SourceType.LOGIC && groupId.equals("weaver-workflow-list-service") && datasetId.equals("5") && "List".equalsIgnoreCase(type)) {
                    // 处理oa待办表格数据集下，多个流转至相同流程时，重复字段不能返回的问题
                    // 针对这个数据集，因为是后端sql拼接，所以会出现查出来所有能匹配到的字段用于组件显示，但是组件的字段对应的fieldId本身是一个，所以这里要处理下所有字段
                    for (Map.Entry<String, Object> originEntry : originData.entrySet()) {

                        // 未被使用的返回参数添加到后面
                        if (!originDataKeys.contains(originEntry.getKey())) {
                            data.put(originEntry.getKey(), originEntry.getValue());
                        }
                    }

                }
                datas.add(data);
            }
            // Avatars are fetched only when at least one employee id was collected.
            if (userIds.size() > 0) {
                this.transAvatar(datas, userIds, transAvatarFields);
            }
        }
    }

    /**
     * Fills the ups object attached to a reference value. Document references put a serialized
     * customParam with associatedAuthorization and modeDataId, plus objectId, objectModule and
     * fieldId. Other references put associatedAuthorization, fieldId, modeDataId and module
     * directly. appId is added only when non-empty, and workflow references also get authType
     * "100".
     */
    public void putUps(JSONObject ups , String dataId,String fieldId,String fieldType,String compType, String appId){
        if(ComponentKeyAndDesc.Document.getComponentKey().equals(fieldType)
                ||ComponentKeyAndDesc.Document.getComponentKey().equals(compType)
        ){
            Map<String,Object> customParam=new HashMap<>();
            customParam.put("associatedAuthorization", "1");
            customParam.put("modeDataId",dataId);
            ups.put("customParam",JSONUtil.stringify(customParam));
            ups.put("objectId", dataId);
            ups.put("objectModule", EntityType.ebuilderform.name());
            ups.put("fieldId",fieldId);

        }else {
            ups.put("associatedAuthorization", "1");
            ups.put("fieldId",fieldId);
            ups.put("modeDataId", dataId);
            ups.put("module", EntityType.ebuilderform.name());
        }
        if(Util.isNotEmpty(appId)){
            ups.put("appId",appId);
        }
        if (ComponentKeyAndDesc.Workflow.getComponentKey().equals(fieldType)||ComponentKeyAndDesc.Workflow.getComponentKey().equals(compType)) {
            ups.put("authType", "100");
        }
    }

    /**
     * Returns the name of the field flagged mainPrimaryKey "true". When several are flagged the
     * last wins, and "" means none.
     */
    public String getMainPrimaryKey(List<Map<String, Object>> existFields) {
        String mainPrimaryKey = "";
        for (Map<String, Object> existField : existFields) {
            if ("true".equals(Util.null2String(existField.get("mainPrimaryKey")))) {
                mainPrimaryKey = Util.null2String(existField.get("name"));
            }
        }
        return mainPrimaryKey;
    }

    /**
     * Builds the browser bean for a select component. A null field gives an empty bean, and so
     * does a component key that FieldUtils cannot map. A few keys then get a localized dialog
     * title or quick-search settings.
     */
    public WeaBrowserBean getWeaBrowserBean(String componentKey, boolean multiSelect, Map<String, Object> field) {
        if(field==null) return new WeaBrowserBean("","");
        WeaBrowserBean weaBrowserBean = FieldUtils.getWeaBrowserBean(componentKey, multiSelect, Optional.ofNullable(field).orElse(Collections.emptyMap())  );
        if (weaBrowserBean == null) {
            //兼容逻辑组件
            weaBrowserBean = new WeaBrowserBean("","");
        }
        //这里是特殊的处理
        if ("FormComponent".equalsIgnoreCase(componentKey)) {
            //向前端返回值
            weaBrowserBean.setBrowserDialogProps(new HashMap<String,String>(){{put("title",SystemEnv.getHtmlLabelName(35534,"关联表单数据"));}});
        } else if ("AttendComponent".equals(componentKey)) {
            // The dialog props map is an anonymous HashMap subclass filled at construction.
            weaBrowserBean.setBrowserDialogProps(new HashMap<String,String>(){{put("title",SystemEnv.getHtmlLabelName(109675,"关联考勤"));}});
        }else if("DataSource".equals(componentKey)){
            weaBrowserBean.setBrowserDialogProps(new HashMap<String,String>(){{put("title",SystemEnv.getHtmlLabelName(55058,"数据源"));}});
        }else if("my".equals(componentKey)){
            // This key uses a quick search on "content" with advanced search off and no input
            // suffix.
            weaBrowserBean.setQuickSearchName("content");
            weaBrowserBean.setHasAdvanceSearch(false);
            Map<String, String> quickSearchInputProps = new HashMap<>();
            quickSearchInputProps.put("suffix","");
            Map<String, Map<String, String>> map = new HashMap<>();
            map.put("quickSearchInputProps",quickSearchInputProps);
            weaBrowserBean.setBrowserSearchAdvancedProps(map);
        }
        return weaBrowserBean;
    }

    public Object getDefaultValue(String startValue, String endValue, String content, String type) {
        // Defaults componentKey to "" and field to null.
        return getDefaultValue(startValue,endValue,content,type,"",null);
    }

    public Object getDefaultValue(String startValue, String endValue, String content, String type, String componentKey) {
        // Defaults field to null.
        return getDefaultValue(startValue,endValue,content,type,componentKey,null);
    }

    public Object getDefaultValue( String startValue,  String endValue,  String content,  String type, String componentKey, Map<String, Object> field) {
        // Defaults usageToShow to true.
        return getDefaultValue(startValue, endValue, content, type, componentKey, field, true);
    }

    public Object getDefaultValue( String startValue,  String endValue,  String content,  String type, String componentKey, Map<String, Object> field, boolean usageToShow) {
       // All default-value overloads end in ConditionParserUtil with the same arguments.
       return ConditionParserUtil.getDefaultValue( startValue,  endValue,  content,  type,  componentKey,field, usageToShow);
    }


    @Deprecated
    public List<String> getDateSelectValue(String startValue, String endValue) {
        // Defaults the format to "".
        return getDateSelectValue(startValue, endValue, "");
    }

    public List<String> getDateSelectValue(String startValue, String endValue, String format) {
        // Delegates the date range expansion to ConditionParserUtil with the given format.
        return ConditionParserUtil.getDateSelectValue(startValue, endValue, format);
    }

    public Map<String, String> getBrowserNames(String[] values, String componentKey, Map<String, Object> field) {
        // Passes false and true as the two fixed flags of the parser utility.
        return ConditionParserUtil.getBrowserNames(values, componentKey, field, false, true);
    }
    public Map<String, BrowserEntity> getBrowserEntity(String[] values, String componentKey, Map<String, Object> field) {
        // Passes true as the fixed flag of the parser utility.
        return ConditionParserUtil.getBrowserEntity(values, componentKey, field, true);
    }


    /**
     * 对conditionFilter和filterTree中Placeholder字段去重
     * ！！！重要提示：这个方法会更改conditionFilter和filterTree中Placeholder字段
     * @param conditionFilter             不能删除设置值
     * @param filterTree                  可删除
     * @param pageFilter                  不能删除设置值
     * @return 去重后的pageFilter
     */
    protected static String deduplicatePlaceholder(Map<String, Object> conditionFilter, Map<String, Object> filterTree, String pageFilter) {
        List<String> placeholderFieldNames = new ArrayList<>();
        //这两个方法不能乱改顺序
        getAndDeduplicatePlaceholder(placeholderFieldNames, conditionFilter);
        // One name list is shared across the three passes, so a placeholder field kept in
        // conditionFilter removes the same field from the page filter and the component tree. For
        // example, placeholder p present in all three survives only in conditionFilter.
        pageFilter=getAndDeduplicatePlaceholderFromPageFilter(placeholderFieldNames,pageFilter);
        getAndDeduplicatePlaceholder(placeholderFieldNames, filterTree);
        return pageFilter;
    }

    protected static String getAndDeduplicatePlaceholderFromPageFilter(List<String> fieldNames, String pageFilter) {
        // Only a payload containing "{" is parsed. Matching list items are removed through the
        // iterator, and the map is re-serialized even when nothing was removed, so formatting may
        // change.
        if (!Util.isEmpty(pageFilter)&&pageFilter.contains("{")) {
            Map<String, Object> map = JSONUtil.parse(pageFilter, Map.class);
            Object filter = map.get("filter");
            // A payload without a filter key but with datas is itself the tree.
            if (!map.containsKey("filter") && map.containsKey("datas")) {
                filter = map;
            }
            if (filter instanceof Map) {
                getAndDeduplicatePlaceholder(fieldNames, (Map<String, Object> )filter);
            } else if (filter instanceof Collection) {
                List<Map<String, Object>> filterList = (List<Map<String, Object>> )filter;
                Iterator<Map<String, Object>> filterListIterator=filterList.iterator();
                while(filterListIterator.hasNext()){
                    Map<String, Object> filterItem=filterListIterator.next();
                    if ("Placeholder".equalsIgnoreCase(Util.null2String(filterItem.get("fieldType")))){
                        String fieldName=Util.null2String(filterItem.get("fieldName"));
                        if (fieldNames.contains(fieldName)){
                            filterListIterator.remove();
                            continue;
                        }
                        fieldNames.add(fieldName);
                    }
                }
            }
            pageFilter = JSONUtil.stringify(map);
        }
        return pageFilter;
    }

    /**
     * 对filterTree中Placeholder字段去重
     * ！！！重要提示：这个方法会更改filterTree中Placeholder字段
     * @param fieldNames                  不能删除设置值
     * @param filterTree                  可删除
     * @return 去重后的filterTree，重复的叶子节点返回null
     */
    protected static Map<String, Object> getAndDeduplicatePlaceholder(List<String> fieldNames, Map<String, Object> filterTree) {
        // Records placeholder field names in first-seen order. A repeated placeholder leaf returns
        // null so its parent drops it. Parents have datas rebuilt from the surviving children,
        // which may leave it empty. A duplicate root leaf also returns null, but callers that
        // ignore the return keep it.
        if (filterTree == null) {
            return filterTree;
        }
        // Nodes count as parents only when isParent is "true"; a node with datas but no such flag
        // is treated as a leaf.
        if (!"true".equals(Util.null2String(filterTree.get("isParent")))) {
            String fieldName = Util.null2String(filterTree.get("fieldName"));
            if ("Placeholder".equalsIgnoreCase(Util.null2String(filterTree.get("fieldType")))){
                if (fieldNames.contains(fieldName)){
                    return null;
                }
                fieldNames.add(fieldName);
            }
        } else {
            List<Map<String, Object>> children = new ArrayList<>();
            for (Map<String, Object> fitem : Optional.ofNullable((List<Map<String, Object>>) filterTree.get("datas")).orElse(Collections.emptyList())) {
                Map<String, Object> child = getAndDeduplicatePlaceholder(fieldNames, fitem);
                if (child == null) {
                    continue;
                }
                children.add(child);
            }
            filterTree.put("datas", children);
        }
        return filterTree;
    }

    public List<Map<String, Object>> getOptions(String groupId, String fieldName, String objId, String sourceType) {
        // Builds a Dataset with an empty appId and asks for one field's options.
        Dataset datasetObj=new Dataset(objId,SourceType.valueOf(sourceType),groupId);
        datasetObj.setAppId("");
        return this.getOptions(datasetObj,fieldName);

    }

    public List<Map<String, Object>> getOptions(Dataset dataset, String fieldName) {
        // The batch holds at most the one requested field, so its first entry is the answer;
        // nothing found gives an empty list.
        Map<String, List<Map<String, Object>>> optionsBatch = getOptionsBatch(dataset, Lists.newArrayList(fieldName));
        for (Map.Entry<String, List<Map<String, Object>>> entry : optionsBatch.entrySet()) {
            //这里只有一个值， 返回第一个值即可
            return entry.getValue();

        }
        return new ArrayList<>();

    }

    /**
     * Returns options per field name; null or empty input gives an empty map. BIZ sources are
     * served through a remote call for the WORKFLOW group, and by the general path only for the
     * customer, contract and orderform groups; other BIZ groups get nothing. Elsewhere flow_status
     * gets built-in status options, and other fields are queried in one batch for LOGIC and FORM
     * or concurrently per field for other types.
     */
    public Map<String,List<Map<String, Object>>> getOptionsBatch(Dataset dataset,List<String> fieldNames) {
        if (fieldNames==null || fieldNames.size()<1){

            return new HashMap<>();
        }
        String groupId = dataset.getGroupId();
        if(dataset.getType()==SourceType.BIZ){
            String rpcGroup="";
            if("WORKFLOW".equals(dataset.getGroupId())){
                rpcGroup="workflow";
            }
            if(Util.isNotEmpty(rpcGroup)){
                // The call runs as the current user and tenant; a null reply gives an empty map,
                // and the reply is converted into the common option shape.
                Map<String, List<FieldOption>> fieldOptions = EbuilderSpringUtils.getBean(RpcServiceUtil.class).getEbCommonCustomDataSetRest(rpcGroup).getFieldOptions(OptionsQueryDto.builder().fieldNames(fieldNames)
                        .employeeId(UserContext.getUserId()).tenantKey(TenantContext.getCurrentTenantKey()).build());
                if(fieldOptions==null){
                    return new HashMap<>();
                }
                return  JSONUtil.convertObjectToBean(fieldOptions, new TypeReference<Map<String,List<Map<String, Object>>>>(){});
            }else if(!Arrays.asList("customer","contract","orderform").contains(groupId)){
                return new HashMap<>();

            }
        }
            // Field names are deduplicated through the set first, so each field is queried once;
            // order is not kept.
            Set<String> fieldNameSet=new HashSet<>(fieldNames);
        List<FieldOptionQueryDto> fieldOptionListParams = new ArrayList<>();
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        FieldOptionQueryListDto queryListDto = new FieldOptionQueryListDto();
            for (String fieldName : fieldNameSet) {
                List<Map<String, Object>> options = new ArrayList<>();
                // flow_status gets seven fixed, localized status options with ids "0" to "6",
                // except in one performance service group, which queries its own.
                if ("flow_status".equals(fieldName)&&!"weaver-wr-performance-service".equals(groupId)) {
                    Map<String, Object> draft = new HashMap<>();
                    Map<String, Object> approve = new HashMap<>();
                    Map<String, Object> back = new HashMap<>();
                    Map<String, Object> normalArchiving = new HashMap<>();
                    Map<String, Object> forcedArchiving = new HashMap<>();
                    Map<String, Object> invalidate = new HashMap<>();
                    Map<String, Object> toBeSubmitted = new HashMap<>();
                    draft.put("id", "0");
                    draft.put("name", SystemEnv.getHtmlLabelName(95184, "草稿"));
                    approve.put("id", "1");
                    approve.put("name", SystemEnv.getHtmlLabelName(54777, "审批中"));
                    back.put("id", "2");
                    back.put("name", SystemEnv.getHtmlLabelName(93086, "已退回"));
                    normalArchiving.put("id", "3");
                    normalArchiving.put("name", SystemEnv.getHtmlLabelName(93087, "正常归档"));
                    forcedArchiving.put("id", "4");
                    forcedArchiving.put("name", SystemEnv.getHtmlLabelName(93088, "强制归档"));
                    invalidate.put("id", "5");
                    invalidate.put("name", SystemEnv.getHtmlLabelName(93089, "已作废"));
                    toBeSubmitted.put("id", "6");
                    toBeSubmitted.put("name", SystemEnv.getHtmlLabelName(93090, "待提交"));
                    options.add(draft);
                    options.add(approve);
                    options.add(back);
                    options.add(normalArchiving);
                    options.add(forcedArchiving);
                    options.add(invalidate);
                    options.add(toBeSubmitted);
                    result.put(fieldName,options);
                }else {
                    // Each remaining field becomes one option query carrying the dataset's group,
                    // table, type and appId.
                    FieldOptionQueryDto fieldOptionQuery = new FieldOptionQueryDto();
                    fieldOptionQuery.setFieldId(fieldName);
                    fieldOptionQuery.setFieldName(fieldName);
                    fieldOptionQuery.setGroupId(groupId);
                    fieldOptionQuery.setTableId(dataset.getId());
                    fieldOptionQuery.setSourceType(dataset.getType());
                    fieldOptionQuery.setAppId(dataset.getAppId());
                    fieldOptionListParams.add(fieldOptionQuery);

                }
            }
            queryListDto.setFieldOptionList(fieldOptionListParams);
            if (fieldOptionListParams.size() > 0) {
                // 需要去做去重操作
                Collection<FieldOptionQueryDto> distinctQueryList = fieldOptionListParams.stream().collect(Collectors.toMap(FieldOptionQueryDto::getFieldName, Function.identity(), (a, b) -> b)).values();
                // Queries are deduplicated by field name, with the last one kept.
                queryListDto.setFieldOptionList(new ArrayList<>(distinctQueryList));
                // LOGIC and FORM sources take a single batch call; null means no options.
                if (dataset.getType() == SourceType.LOGIC || dataset.getType() == SourceType.FORM) {
                    Map<String, List<Map<String, Object>>> fieldOptionsList = dsSetService.getProxy().getFieldOptionsList(queryListDto);
                    if (fieldOptionsList != null) {
                        result.putAll(fieldOptionsList);
                    }

                }else {
                    // 其他类型逐个字段并发查询
                    CountDownLatch countDownLatch = new CountDownLatch(fieldOptionListParams.size());
                    // Results are collected in a concurrent map, because each task writes from its
                    // own thread.
                    ConcurrentHashMap<String, List<Map<String, Object>>> asyncOptionsMap = new ConcurrentHashMap<>();

            for (FieldOptionQueryDto fieldOptionListParam : fieldOptionListParams) {
                // With the caller-runs policy, a task the pool rejects runs on the calling thread,
                // so every query still runs and counts down.
                ThreadPoolExecutor.CallerRunsPolicy rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();
                ThreadUtil.execute(new LocalRunnable() {
                    @Override
                    public void execute() throws Exception {
                        try {
                            List<Map<String, Object>> fieldOptions = dsSetService.getProxy().getFieldOptions(fieldOptionListParam);
                            if(fieldOptions!=null){
                                asyncOptionsMap.put(fieldOptionListParam.getFieldName(), fieldOptions);
                            }
                            
                        } finally {
                            // Counting down in finally lets await return even when a query throws;
                            // that field is then missing from the result.
                            countDownLatch.countDown();
                        }
                    }
                }, "ebuilder-coms-baseServiceImpl-getFieldOptions", 12, 12, 0, 0, RunModeConstant.SYNQUEUE, rejectedExecutionHandler);
            }
            try {
                // Blocks until every field's query has finished. An interrupt is rethrown
                // unchecked, so the caller gets no partial result.
                countDownLatch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Fields whose query returned null or failed are simply absent from the returned map.
            result.putAll(asyncOptionsMap);
                }
            }

        return result;
    }

    /**
     * Loads the stored overrides of the given user and tenant for the non-null components and
     * merges them into their configs. Nothing is queried when there are no ids.
     */
    public void mergeCustomSetting(List<LayoutComponentEntity> comps, Long userId, String tenantKey){
        List<String> compIds = comps.stream()
                .filter(Objects::nonNull)
                .map(LayoutComponentEntity::getId)
                .collect(Collectors.toList());
        if(Util.isEmpty(compIds)) return ;
        List<ComponentCustomEntity> customList = layoutComponentCustomDao.listByCompIds(compIds,userId,tenantKey);
        mergeCustomSetting(comps,userId,tenantKey,customList);
    }

    /**
     * Applies at most one tenant-scope and one personal-scope override per component, in that
     * order, so personal values win. For example, tenant {title:A, height:100} then personal
     * {title:B} gives title B and height 100. putAll is shallow, so a nested map is replaced
     * whole. Errors are logged and may leave some components unmerged.
     */
    public void mergeCustomSetting(List<LayoutComponentEntity> comps, Long userId, String tenantKey,List<ComponentCustomEntity> customList) {
        try{
            if(comps.size()==0) return;
            if(customList.size()==0) return;
            // Overrides are grouped by component id; when a scope has several entries, only the
            // first is used.
            Map<String,List<ComponentCustomEntity>> customMap = customList.stream().collect(Collectors.groupingBy(ComponentCustomEntity::getComponentId));
            for (LayoutComponentEntity comp : comps) {
                if(customMap.containsKey(comp.getId())){
                    Map<String, Object> config = comp.getConfigMap();
                    List<ComponentCustomEntity> customs = customMap.get(comp.getId());
                    Optional<ComponentCustomEntity> entityTenant = customs.stream().filter(cus->VisibleScope.TENANT == cus.getVisibleScope()).findFirst();
                    Optional<ComponentCustomEntity> entityPerson = customs.stream().filter(cus->VisibleScope.PERSONAL == cus.getVisibleScope()).findFirst();
                    entityTenant.ifPresent(componentCustomEntity -> config.putAll(componentCustomEntity.getConfigMap()));
                    entityPerson.ifPresent(componentCustomEntity -> config.putAll(componentCustomEntity.getConfigMap()));
                    comp.setConfigMap(config);
                }
            }
        }catch (Exception e){
            log.error("mergeCustomSetting error",e);
        }

    }

    /**
     * Returns the first table's fields when the first entry carries a fields list, or the list
     * itself otherwise. The children of any field flagged isDetailtable "true" are appended after
     * it. A null or empty input gives an empty list.
     */
    public List<Map<String, Object>> transFieldsToList(List<Map<String, Object>> fields) {
        List<Map<String, Object>> allFields = new ArrayList<>();
        List<Map<String, Object>> mapFieldList=new ArrayList<>();
        if(fields != null && fields.size() != 0){
            if (fields.get(0).get("fields") instanceof  List) {
                mapFieldList = (List<Map<String, Object>>) fields.get(0).get("fields");
            } else {
                mapFieldList = fields;
            }
        }
            allFields.addAll(mapFieldList);
            for (Map<String, Object> field : mapFieldList) {
                if(BooleanUtils.toBoolean(Util.null2String(field.get("isDetailtable"),"false"))){
                    allFields.addAll((Collection<? extends Map<String, Object>>) field.get("fields"));
            }
        }
        return allFields;
       
    }
    protected String getAppIdFromDataset(Map<String, Object> dataset) {
        // Delegates appId extraction from the dataset block to ComponentUtil.
        return ComponentUtil.getAppIdFromDataset(dataset);
    }

    /**
     * 获取系统变量对应的字段枚举值
     *
     * @param filter
     * @param sourceType
     * @param datasourceGroupId
     * @param appId
     * @return key: sourceType_groupId_tableId_fieldId_fieldOptionName value:fieldOptionId
     */
    public Map<String, Object> getVarFieldOptionMap(Object filter, SourceType sourceType, String datasourceGroupId,String appId) {
        // Collects variable-field comparisons from the filter and converts them in one data source
        // call. Each result maps a key of the form sourceType_group_table_field_optionName to the
        // target option id, for example FORM_g1_t1_f1_optA. No variable comparisons means no
        // remote call and an empty map.
        Map<String, Object> optionMap = new HashMap<>();
        List<FieldInfoDto> fieldInfoDtoList = new ArrayList<>();
        this.analysisVarField((Map) filter, sourceType, fieldInfoDtoList);
        if (fieldInfoDtoList.size() > 0) {
            FieldInfoDtos fieldInfoDtos = new FieldInfoDtos();
            fieldInfoDtos.setSourceType(sourceType);
            fieldInfoDtos.setGroupId(datasourceGroupId);
            fieldInfoDtos.setFieldInfoDtoList(fieldInfoDtoList);
            fieldInfoDtos.setAppId(appId);
            List<FieldInfoDto> result = dsSetService.getProxy().fieldMapConvert(fieldInfoDtos);
            if (result != null && result.size() > 0) {
                for (FieldInfoDto fieldInfoDto : result) {
                    optionMap.put(sourceType.name() + "_" + datasourceGroupId + "_" + fieldInfoDto.getTargetTableId() + "_" + fieldInfoDto.getTargetFieldId() + "_" + fieldInfoDto.getFieldOptionName(), fieldInfoDto.getTargetFieldOptionId());
                }
            }
        }
        return optionMap;
    }

    public QueryDto convertQueryDto(QueryDto queryDto) {
        //逻辑层需要转化一次  应用逻辑除外
        if("weaver-ebuilder-app-service".equals(queryDto.getGroupId())&&!"3".equals(queryDto.getTableId())){
            queryDto.setInnerConditionTrees(queryDto.getConditionTrees());
            queryDto.setConditionTrees(null);
        }
        return queryDto;
    }
}
