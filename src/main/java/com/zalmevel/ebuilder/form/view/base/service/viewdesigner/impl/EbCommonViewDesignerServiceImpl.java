/*
 * Creates, reads, updates, copies and deletes custom views such as calendar, mind map, kanban,
 * resource occupancy, Gantt and business-list views. Each view is one designer row from the DAO,
 * linked to a page whose PC and mobile layouts live in the remote page-layout service.
 * addViewDesigner builds both layouts, sends them with initByPage, and then inserts the row. That
 * row's compStr maps "pc" and "mobile" to the id of each layout's view component. Later reads,
 * updates and copies find the remote components through the row's page id and that compStr, so the
 * two stores must stay in step. Configuration read back is passed through localization helpers,
 * which replace field and filter labels with the user's language before returning.
 */
package com.zalmevel.ebuilder.form.view.base.service.viewdesigner.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesignerRequest;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.view.base.constants.EBListContants;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.entity.dto.EbCommonViewPageDto;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerConfigService;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonViewDesignerUtil;
import com.zalmevel.ebuilder.form.view.kanban.utils.EbCommonKanbanHelper;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonCreateViewRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 自定义视图(看板，日历视图，资源占用)
 */
@Service(value = "ebuilderform_EbCommonViewDesignerServiceImpl")
public class EbCommonViewDesignerServiceImpl implements EbCommonViewDesignerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(EbCommonViewDesignerServiceImpl.class);
    /**
     * Stores the designer rows: one per view, holding view id, page id, view type, object id,
     * tenant and the compStr map of terminal to component id.
     */
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewdesignerDao;
    /**
     * Remote owner of page layouts and their components. Most calls to it here sit in try/catch
     * blocks, so a remote failure usually turns into an empty result and a log line rather than an
     * exception for the caller.
     */
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    @Autowired
    private FieldDao fieldDao;
    /**
     * Produces, per view type, the view component's config map and the layout config string, each
     * in a PC or mobile form chosen by a boolean argument.
     */
    @Autowired
    @Qualifier(value = "ebuilderform_EbCommonViewDesignerConfigServiceImpl")
    private EbCommonViewDesignerConfigService ebCommonviewDesignerConfigService;
    @Autowired
    private FormUtil formUtil;
    @Autowired
    private EbCommonKanbanHelper ebCommonkanbanHelper;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private EbCommonViewDesignerUtil ebCommonviewDesignerUtil;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    /**
     * Builds the container components and the list component config used only by the "nListView"
     * and "ebBrowserList" view types.
     */
    @Autowired
    private EBListCompentInit ebListCompentInit;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private AppRestRPCService appRestRPCService;


    /**
     * Loads the object by id within the user's tenant, then delegates. The overload it calls reads
     * obj.getId() straight away, so the lookup must find a row.
     */
    @Override
    public EbCommonViewPageDto addViewDesigner(User user, Long objId, String viewType, String name) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        return addViewDesigner(user, obj, viewType, name);
    }

    /**
     * Delegates with a fresh, empty create request, so list views get no extra creation options.
     */
    @Override
    public EbCommonViewPageDto addViewDesigner(User user, Obj obj, String viewType, String name) {
        return addViewDesigner(user, obj, viewType, name, new EbCommonCreateViewRequest());
    }

    /**
     * Builds one PageLayoutEntity for PC and one for mobile, each holding the view component and,
     * for list views, a container in front of it. It sends both layouts in one initByPage call,
     * then inserts the designer row pointing at the page and at both component ids. The returned
     * DTO carries only the view id and page id.
     */
    @Override
    public EbCommonViewPageDto addViewDesigner(User user, Obj obj, String viewType, String name, EbCommonCreateViewRequest createViewRequest) {
        Long objId = obj.getId();
        EbCommonViewPageDto viewPageDto = new EbCommonViewPageDto();
        String tenantKey = user.getTenantKey();

        //低代码公共自定义视图id
        long pageId = IdGenerator.generate();
        // The view id reuses the generated page id, so both ids in the DTO are equal; the designer
        // row's own primary key is generated separately further down.
        Long id = pageId;
        ViewDesigner viewDesigner = new ViewDesigner();
        viewPageDto.setViewId(id);
        viewPageDto.setPageId(pageId);

        //pc、移动端配置
        List<TerminalType> typeList = new ArrayList<>();
        // Fixed order of PC then mobile; the layouts are built and sent in this order.
        typeList.add(TerminalType.PC);
        typeList.add(TerminalType.MOBILE);
        List<PageLayoutEntity> pageLayouts = new ArrayList<>();
        Map<String, String> comMap = new HashMap<>();

        // Component ids are made before any layout is built, because each terminal's view
        // component must name the other terminal's component as refCompId, and list containers are
        // keyed by the same ids.
        Map<String, String> compIdMap = new HashMap<>();
        for (int i = 0; i < typeList.size(); i++) {
            String compId = Util.getUUIDStartsWithLetter();
            //flow组件id
            compIdMap.put(typeList.get(i).name(), compId);
        }


        // Stays an empty map for every non-list view type, so the container branch inside the
        // switch below never fires for them.
        Map<TerminalType, LayoutComponentEntity> containerComp = new HashMap<>();
        AppEntity appInfo = null;
        // For the two list types only, app info is fetched once for both terminals and stays null
        // when the remote call returns null. Containers are built once per terminal.
        if (com.zalmevel.ebuilder.form.common.utils.Util.equals(viewType, "nListView") || com.zalmevel.ebuilder.form.common.utils.Util.equals(viewType, "ebBrowserList")) {
            //业务列表
            WeaResult<AppEntity> info = appRestRPCService.info(obj.getAppId());
            if (info != null) {
                appInfo = info.getData();
            }
            //容器
            containerComp = ebListCompentInit.getContainerComp(compIdMap, user.getTenantKey());
        }

        // One pass per terminal; every value computed in the pass ends up in that terminal's
        // layout only.
        for (int i = 0; i < typeList.size(); i++) {
            //布局信息
            PageLayoutEntity pageLayoutEntity = new PageLayoutEntity();
            pageLayoutEntity.setPageId(pageId);
            pageLayoutEntity.setTerminalType(typeList.get(i));
            // Views default to a flow layout; the two list types switch to a grid layout.
            LayoutType layoutType = LayoutType.FLOW;
            if (com.zalmevel.ebuilder.form.common.utils.Util.equals(viewType, "nListView") || com.zalmevel.ebuilder.form.common.utils.Util.equals(viewType, "ebBrowserList")) {
                //业务列表
                layoutType = LayoutType.GRID;
            }
            pageLayoutEntity.setLayoutType(layoutType);
            // Each layout gets its own id; only the page id is shared by the PC and mobile
            // layouts.
            pageLayoutEntity.setId(IdGenerator.generate());

            List<LayoutComponentEntity> comps = new ArrayList<>();

            // config is still the empty string when it is passed to each generate*Comps call. The
            // layout config is produced afterwards, so the component generators never see it.
            String config = "";
            String relViewType = "";
            // Becomes the view component's config map. Keys written after the switch (objId,
            // fromEbuilder, type, canDelete) overwrite any same-named keys the generators
            // returned.
            Map<String, Object> map = new HashMap<>();

            switch (viewType) {
                case "calendarView":
                    //日历视图
                    relViewType = "Calendar";
                    // Calendar, mind map and occupancy results are wrapped in Optional so a null
                    // becomes an empty map. The kanban, Gantt and list generators below are used
                    // as returned, without this fallback. The boolean is true only for the PC
                    // pass.
                    map = Optional.ofNullable(ebCommonviewDesignerConfigService.generateCalendarComps(
                            objId, config, tenantKey, typeList.get(i) == TerminalType.PC, relViewType
                    )).orElse(new HashMap<>());
                    config = ebCommonviewDesignerConfigService.generateCalendarConfig(
                            typeList.get(i) == TerminalType.PC
                    );
                    break;
                case "mindMapView":
                    //思维导图
                    relViewType = "MindMap";
                    map = Optional.ofNullable(ebCommonviewDesignerConfigService.generateMindMapComps(
                            objId, config, tenantKey, typeList.get(i) == TerminalType.PC, relViewType
                    )).orElse(new HashMap<>());
                    config = ebCommonviewDesignerConfigService.generateMindMapConfig(
                            typeList.get(i) == TerminalType.PC
                    );
                    break;
                case "kanbanView":
                    //看板
                    relViewType = "Kanban";
                    // The user is cast to SimpleEmployee here and in the Gantt branch, so these
                    // two view types need a User that is that subtype, otherwise a
                    // ClassCastException ends the whole call.
                    map = ebCommonviewDesignerConfigService.generateKanbanComps(objId, config, tenantKey,
                            typeList.get(i) == TerminalType.PC, relViewType, (SimpleEmployee) user
                    );
                    config = ebCommonviewDesignerConfigService.generateKanbanConfig(
                            typeList.get(i) == TerminalType.PC
                    );
                    break;
                case "occupyView":
                    //资源使用状况
                    relViewType = "Occupy";
                    map = Optional.ofNullable(ebCommonviewDesignerConfigService.generateResourceUsageComps(objId, config,
                            tenantKey, typeList.get(i) == TerminalType.PC, relViewType
                    )).orElse(new HashMap<>());
                    config = ebCommonviewDesignerConfigService.generateResourceUsageConfig(
                            typeList.get(i) == TerminalType.PC
                    );
                    break;
                case "ganttView":
                    //甘特图
                    relViewType = "Gantt";
                    // Gantt is the only branch apart from the list that also passes the view name
                    // to its generator.
                    map = ebCommonviewDesignerConfigService.generateGanttComps(objId, config, tenantKey,
                            typeList.get(i) == TerminalType.PC, relViewType, name, (SimpleEmployee) user
                    );
                    config = ebCommonviewDesignerConfigService.generateGanttConfig(
                            typeList.get(i) == TerminalType.PC
                    );
                    break;
                case "ebBrowserList":
                case "nListView":
                    //业务列表
                    relViewType = "NList";
                    // The list generator receives the view id, the whole object, the create
                    // request, the app info fetched above and the raw view type, so one generator
                    // serves both list kinds.
                    map = ebListCompentInit.generateNListComps(
                            id, obj, name, config, user, typeList.get(i) == TerminalType.PC, relViewType, createViewRequest, appInfo, viewType
                    );

                    // When a container exists for this terminal, it is added to comps before the
                    // view component. The view's "flow" entry is then re-parented to the
                    // container's id. copyDesignerConfig later reads the view component of each
                    // layout, not the container.
                    if (containerComp.get(typeList.get(i)) != null) {
                        //组合组件
                        LayoutComponentEntity layoutComponentEntity = containerComp.get(typeList.get(i));
                        // An empty or missing container config is replaced with a new map attached
                        // to the container, so the canDelete flag set next is kept on the entity.
                        Map<String, Object> containerConfig = layoutComponentEntity.getConfigMap();
                        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(containerConfig)) {
                            containerConfig = new HashMap<>();
                            layoutComponentEntity.setConfigMap(containerConfig);
                        }
                        containerConfig.put("canDelete", false);
                        comps.add(layoutComponentEntity);
                        try {
                            // Round-tripping through JSON yields a mutable Map whatever type the
                            // generator used for "flow". If that fails, the flow entry is left
                            // unchanged and only logged, and the container is still added.
                            Map flow = JSONUtil.parse(JSONUtil.stringify(map.get("flow")), Map.class);
                            flow.put("parent", layoutComponentEntity.getId());
                            map.put("flow", flow);
                        } catch (Exception e) {
                            logger.error("业务列表和容器关联报错:{}", e);
                        }
                    }
                    // Stored as a string, for example view id 123 becomes "123".
                    map.put("ebListId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(id));
                    config = ebListCompentInit.generateNListConfig(typeList.get(i) == TerminalType.PC);
                    break;
                // An unknown view type leaves relViewType as "" and the map empty, so a component
                // of type "" is still created with only the common keys added below.
                default:
                    break;
            }

            // Skeleton component parsed from a JSON literal; its type is relViewType and its empty
            // id and refCompId are filled in just below.
            LayoutComponentEntity componentEntity = JSONUtil.parse("{"
                    + "\"id\":\"\","
                    + "\"type\":\"" + relViewType + "\""
                    + ",\"category\":\"4\","
                    + "\"pid\":\"\","
                    + "\"refModule\":\"\","
                    + "\"refCompId\":\"\""
                    + "}", LayoutComponentEntity.class);
            // Only the two list types get a plugin package id, and each gets its own constant.
            if (com.zalmevel.ebuilder.form.common.utils.Util.equals(viewType, "nListView")){
                componentEntity.setRefPluginPackageId(EBListContants.REF_PLUGIN_PACKAGE_ID);
            }else if(com.zalmevel.ebuilder.form.common.utils.Util.equals(viewType, "ebBrowserList")){
                componentEntity.setRefPluginPackageId(EBListContants.EBROWSER_REF_PLUGIN_PACKAGE_ID);
            }
            String compId = compIdMap.get(typeList.get(i).name());
            // The components point at each other across terminals. For example, with PC id "a1"
            // and mobile id "b2", the PC component gets refCompId "b2" and the mobile one gets
            // "a1".
            String refCompId = typeList.get(i).equals(TerminalType.PC) ? compIdMap.get(TerminalType.MOBILE.name()) : compIdMap.get(TerminalType.PC.name());
            componentEntity.setId(compId);
            componentEntity.setRefCompId(refCompId);
            // Keys are lowercased terminal names, "pc" and "mobile"; getConfigByKey and the update
            // methods look these keys up later.
            comMap.put(typeList.get(i).name().toLowerCase(), compId);

            pageLayoutEntity.setConfig(config);
            map.put("objId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(objId));
            // This marker is how copyDesignerConfig tells the view component apart from a list
            // container when it rebuilds compStr for a copied page.
            map.put("fromEbuilder", true);
            map.put("type", relViewType);

            map.put("canDelete", false);

            componentEntity.setConfigMap(map);
            // Added last, so for list views the order is [container, view] and for all other types
            // the view is the only component.
            comps.add(componentEntity);
            pageLayoutEntity.setComps(comps);

            pageLayoutEntity.setAppId(obj.getAppId());
            pageLayouts.add(pageLayoutEntity);
        }
        // Both layouts are sent remotely before the designer row is written below.
        formPageLayoutRestRPCService.initByPage(pageLayouts);
        viewDesigner.setId(IdGenerator.generate());
        viewDesigner.setViewName(name);
        viewDesigner.setCreateTime(DateUtils.getCurrentTimestamp());
        viewDesigner.setCreator(user.getEmployeeId());
        viewDesigner.setViewId(id);
        viewDesigner.setViewType(viewType);
        viewDesigner.setPageId(pageId);
        viewDesigner.setObjId(objId);
        viewDesigner.setTenantKey(tenantKey);
        // 0 marks a live row; deleteViewDesignerByType passes 1 to the DAO.
        viewDesigner.setDeleteType(0);

        // Serialized terminal-to-component map, for example {"pc":"a1","mobile":"b2"}.
        viewDesigner.setCompStr(JSON.toJSONString(comMap));
        ebCommonviewdesignerDao.insertSelective(viewDesigner);
        return viewPageDto;
    }


    /**
     * Returns every layout of the view's page. getPageId runs inside the try, so a missing
     * designer row or a remote failure is logged and gives an empty list. A result that carries
     * null data is returned as null.
     */
    @Override
    public List<PageLayoutEntity> getViewDesignerInfo(User user, Long viewId) {
        String tenantKey = user.getTenantKey();
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(viewId, tenantKey);
        WeaResult<List<PageLayoutEntity>> pList = null;
        try {
            pList = formPageLayoutRestRPCService.getLayoutByPageId(viewdesigner.getPageId());
        } catch (Exception e) {
            LOGGER.error("getLayoutByPageId==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
        }
        List<PageLayoutEntity> pageList = Objects.isNull(pList) ? new ArrayList<>() : pList.getData();
        return pageList;
    }


    /**
     * Deletes each view's remote page one by one, logging and continuing when one fails, then
     * passes the whole id list to the DAO with delete type 1 and the current time. The rows are
     * therefore updated even for pages whose remote delete failed.
     */
    @Override
    public void deleteViewDesignerByType(User user, List<Long> viewIdList) {
        String tenantKey = user.getTenantKey();
        //删除page
        List<Long> pageIdList = ebCommonviewdesignerDao.selectPageIdByViewId(viewIdList, tenantKey);
        for (Long pageId : pageIdList) {
            try {
                formPageLayoutRestRPCService.deleteByPageId(pageId);
            } catch (Exception e) {
                LOGGER.error("deleteByPageId==pageId:" + pageId + "<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
            }
        }
        ebCommonviewdesignerDao.deleteViewDesignerByType(viewIdList, 1, tenantKey, DateUtils.getCurrentTimestamp());

    }

    /**
     * Passes the id list straight to the DAO within the tenant; unlike deleteViewDesignerByType it
     * makes no call to the remote page service.
     */
    @Override
    public void deleteViewDesignerRecord(User user, List<Long> viewIdList) {
        String tenantKey = user.getTenantKey();
        ebCommonviewdesignerDao.deleteViewDesignerRecord(viewIdList, tenantKey);
    }

    @Override
    public List<ViewDesigner> getViewDesignerList(User user, Map<String, Object> params) {
        user.getTenantKey();
        List<ViewDesigner> viewdesignerList = new ArrayList<>();
        return viewdesignerList;
    }

    /**
     * Reads only the PC view component, found through compStr, and returns the part of its config
     * named by key as a list of maps. Objects become one-element lists and lists are returned as
     * they are. The result depends on the view type: kanban and Gantt accept many keys, other
     * types only "filter" and "condition". Every returned map then has its common filter groups
     * and filters relabelled for the user's language.
     */
    @Override
    public List<Map<String, Object>> getConfigByKey(User user, String key, Long viewId) {
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(viewId, user.getTenantKey());
        String pageId = "";
        String compId = "";
        String compStr = viewdesigner.getCompStr();

        // An empty compStr leaves both pageId and compId empty, and they are passed on to the
        // remote lookup in that form.
        if (!"".equals(compStr)) {
            Map map = JSONUtil.parse(compStr, Map.class);
            compId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(map.get("pc"));
            pageId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(viewdesigner.getPageId());
        }
        WeaResult<LayoutComponentEntity> component = null;
        try {
            component = formPageLayoutRestRPCService.getComponentById(com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(pageId), compId);
        } catch (Exception e) {
            LOGGER.error("getComponentById==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
        }
        // A failed or null remote result falls back to a fresh entity, and a null entity falls
        // back to an empty map, before the map is normalized by handleConfigMap.
        LayoutComponentEntity componentData = Objects.isNull(component) ? new LayoutComponentEntity() : component.getData();
        Map<String, Object> configMap = Objects.isNull(componentData) ? new HashMap<>() : componentData.getConfigMap();

        // 处理配置
        SimpleEmployee employee = new SimpleEmployee(user.getEmployeeId());
        employee.setTenantKey(user.getTenantKey());
        ebCommonviewDesignerUtil.handleConfigMap(configMap, employee);

        List<Map<String, Object>> config = new ArrayList<>();
        String viewType = viewdesigner.getViewType();
        if ("kanbanView".equals(viewType)) {
            // These five kanban keys hold one object each, which is wrapped into a one-element
            // list. An absent key gives an empty map, and so an empty list.
            if ("group".equals(key) || "filter".equals(key) || "card".equals(key) || "statistics".equals(key) || "condition".equals(key)) {
                // 国际化处理
                Map<String, Object> map = (Map) configMap.getOrDefault(key, new HashMap<>());
                if ("card".equals(key)) {
                    List<Map<String, Object>> fields = (List<Map<String, Object>>) map.get("field");
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(fields)) {
                        // All card field ids are resolved in one batch call to get their labels in
                        // the user's language.
                        List<Long> fieldIds = fields.stream().map(e -> com.zalmevel.ebuilder.form.common.utils.Util.null2String(e.get("id")))
                                .map(com.zalmevel.ebuilder.form.common.utils.Util::getLongValue).collect(Collectors.toList());
                        Map<String, String> fieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, employee);
                        for (Map<String, Object> field : fields) {
                            String fieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(field.get("id"));
                            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                            // Both rules can apply: a system field first gets its system name,
                            // then a custom label for the same id, when present, overwrites it.
                            if (isSystemField) {
                                field.put("text", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
                            }
                            if (fieldId2LabelValue.containsKey(fieldId)) {
                                field.put("text", fieldId2LabelValue.get(fieldId));
                            }
                        }
                    }
                    map.put("field", fields);
                }
                // handleKanbanI18n runs only on a non-empty map; an empty one is dropped so the
                // caller gets an empty list.
                if (!map.isEmpty()) {
                    ebCommonviewDesignerUtil.handleKanbanI18n(map, employee);
                    config.add(map);
                }
            } else {
                // Other kanban keys hold lists. "orders" and "comButton" are localized in place,
                // and any other key is returned unchanged, or as an empty list when absent.
                List<Map<String, Object>> keyList = (List<Map<String, Object>>) configMap.getOrDefault(key, new ArrayList<>());
                switch (key) {
                    case "orders":
                        // 处理国际化和排序
                        ebCommonviewDesignerUtil.handleDataSortInternationalized(keyList, employee);
                        break;
                    case "comButton":
                        // 处理按钮国际化
                        ebCommonviewDesignerUtil.handleI18nButton(keyList, employee);
                        break;
                    default:
                        break;
                }
                config = keyList;
            }
        } else if ("ganttView".equals(viewType)) {
            // Gantt config is returned for any key. A map becomes a one-element list, a list is
            // localized and returned as it is, and any other type is logged and gives an empty
            // list.
            Object o = configMap.get(key);
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(o)) {
                if (o instanceof Map) {
                    // 国际化处理
                    Map<String, Object> dataMap = (Map<String, Object>) o;
                    ebCommonviewDesignerUtil.handleGanttI18n(dataMap, employee);
                    config.add(dataMap);
                } else if (o instanceof List) {
                    ebCommonviewDesignerUtil.handleDataSortInternationalized((List<Map<String, Object>>) o, employee);
                    config = (List<Map<String, Object>>) o;
                } else {
                    logger.info("getConfigByKey, unsupport config key {}", key);
                }
            }
        } else if ("filter".equals(key)) {
            try {
                // A missing or empty filter entry still yields a one-element list holding an empty
                // map after handleFilterMap.
                Map<String, Object> filterMap = StringUtils.isEmpty(configMap.get("filter")) ? new HashMap<>() : (Map) configMap.get("filter");
                ebCommonviewDesignerUtil.handleFilterMap(filterMap, employee);
                config.add(filterMap);
            } catch (Exception e) {
                LOGGER.error("error", e);
            }
        } else if ("condition".equals(key)) {
            try {
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(configMap.get("condition"))) {
                    Object condition = configMap.get("condition");
                    if (condition instanceof Map) {
                        Map<String, Object> conditionMap = (Map<String, Object>) configMap.get("condition");
                        // Unlike the card branch, a system field keeps its system name here and is
                        // never overwritten by a custom label.
                        List<Map<String, Object>> datasMapList = (List<Map<String, Object>>) conditionMap.get("datas");
                        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(datasMapList)) {
                            // Long.valueOf throws on an id that is not numeric; the catch below
                            // then logs it, and nothing has been added to config yet, so the
                            // result is an empty list.
                            List<Long> fieldIdList = datasMapList.stream().map(e -> com.zalmevel.ebuilder.form.common.utils.Util.null2String(e.get("id"))).map(Long::valueOf).collect(Collectors.toList());
                            Map<String, String> fieldToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIdList, employee);
                            for (Map<String, Object> datas : datasMapList) {
                                String fieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(datas.get("id"));
                                boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                                if (isSystemField) {
                                    datas.put("text", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
                                } else {
                                    if (fieldToLabelValue.containsKey(fieldId)) {
                                        datas.put("text", fieldToLabelValue.get(fieldId));
                                    }
                                }
                            }
                            conditionMap.put("datas", datasMapList);
                        }
                        config.add((Map<String, Object>) configMap.get("condition"));
                    } else {
                        // A list-valued condition is returned as it is and then goes through the
                        // common-filter pass below.
                        config = (List<Map<String, Object>>) configMap.get("condition");
                    }
                }
            } catch (Exception e) {
                LOGGER.error("error", e);
            }
        }
        // Runs on every returned map, whichever branch produced it.
        if (config != null && config.size() > 0) {
            for (Map<String, Object> map : config) {
                Object commonFilterGroups = map.get("commonFilterGroups");
                // Group definitions go through the multilingual helper as JSON and replace the
                // originals only when the helper returns non-blank text.
                String commonFilterGroupsStr = MutilangSetUtil.getMultilingSetByGroupJsons(JSONObject.toJSONString(commonFilterGroups),
                        user.getEmployeeId(), user.getTenantKey());
                if (StringUtils.isNotBlank(commonFilterGroupsStr)) {
                    map.put("commonFilterGroups", JSONObject.parseArray(commonFilterGroupsStr));
                }
                try {
                    List<Map<String, Object>> commonFilters = (List<Map<String, Object>>) map.get("commonFilters");
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(commonFilters)) {
                        // Maps with no common filters skip the label pass; the group handling
                        // above has already run for them.
                        continue;
                    }
                    List<Long> fieldIds = commonFilters.stream().map(e -> com.zalmevel.ebuilder.form.common.utils.Util.null2String(e.get("fieldId")))
                            .map(com.zalmevel.ebuilder.form.common.utils.Util::getLongValue).collect(Collectors.toList());
                    Map<String, String> fieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, employee);
                    for (Map<String, Object> filter : commonFilters) {
                        String fieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(filter.get("fieldId"));
                        boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                        if (isSystemField) {
                            // System fields get their system name; other fields take a resolved
                            // label only when one exists, and otherwise keep their stored
                            // fieldShowName.
                            filter.put("fieldShowName", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
                        } else if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(fieldId2LabelValue) && fieldId2LabelValue.containsKey(fieldId)) {
                            filter.put("fieldShowName", fieldId2LabelValue.get(fieldId));
                        }
                    }
                } catch (Exception e) {
                    // A cast failure in one map is logged and the loop moves on, so earlier maps
                    // keep their relabelling.
                    LOGGER.error("cast exception", e);
                }
            }
        }
        return config;
    }

    /**
     * Parses a view config JSON and returns the default-value settings of the first common filter
     * whose fieldId matches, as strings, together with a fieldInfo block built from the stored
     * field. When no filter matches, the result is an empty map. The matching filter must carry a
     * defaultData map.
     */
    @Override
    public Map<String, Object> getFilterDefaultSet(Long fieldId, String config, SimpleEmployee user) {
        Map<String, Object> configMap = (Map<String, Object>) JSONUtil.parse(config, Map.class);
        Map<String, Object> filter = StringUtils.isEmpty(configMap.get("filter")) ? new HashMap<>() : (Map<String, Object>) configMap.get("filter");
        List<Map<String, Object>> commonFilters = new ArrayList<>();
        if (filter.get("commonFilters") != null) {
            commonFilters = (List<Map<String, Object>>) filter.get("commonFilters");
        }
        Map<String, Object> defaultDataMap = new HashMap<>();
        for (Map<String, Object> commonFilter : commonFilters) {
            // Both ids are compared as strings, so a stored fieldId of "42" matches the Long 42.
            if (!com.zalmevel.ebuilder.form.common.utils.Util.null2String(commonFilter.get("fieldId")).equals(com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldId))) {
                continue;
            }
            Map<String, Object> defaultData = (Map<String, Object>) commonFilter.get("defaultData");
            // defaultType and optionEnable are read as strings, turned into ints, and written back
            // as strings, for example "2" becomes 2 and then "2".
            int defaultType = com.zalmevel.ebuilder.form.common.utils.Util.getIntValue((String) defaultData.get("defaultType"));
            int optionEnable = com.zalmevel.ebuilder.form.common.utils.Util.getIntValue((String) defaultData.get("optionEnable"));
            String startValue = com.zalmevel.ebuilder.form.common.utils.Util.null2String(defaultData.get("startValue"));
            String startValueSpan = com.zalmevel.ebuilder.form.common.utils.Util.null2String(defaultData.get("startValueSpan"));
            String endValue = com.zalmevel.ebuilder.form.common.utils.Util.null2String(defaultData.get("endValue"));
            List<ListFilterSet> filterSets = (List<ListFilterSet>) defaultData.get("listFilterSets");
            String componentKey = com.zalmevel.ebuilder.form.common.utils.Util.null2String(commonFilter.get("componentKey"));
            String filterConfig = com.zalmevel.ebuilder.form.common.utils.Util.null2String(commonFilter.get("config"));
            String showName = com.zalmevel.ebuilder.form.common.utils.Util.null2String(commonFilter.get("fieldShowName"));
            // The filter's type is read from its "filedType" entry and written out as "fieldType";
            // the stored field's own type goes separately under "type".
            String type = com.zalmevel.ebuilder.form.common.utils.Util.null2String(commonFilter.get("filedType"));

            int number = 0;
            String objid = "";
            String fieldName = "";

            // The field row is loaded only for the matching filter; its number builds the column
            // name, for example number 12 gives "field_12".
            Field field = fieldPublicDao.getFieldById(fieldId, user.getTenantKey());
            number = field.getNumber();
            objid = com.zalmevel.ebuilder.form.common.utils.Util.null2String(field.getObjId());
            fieldName = "field_" + number;

            defaultDataMap.put("defaultType", com.zalmevel.ebuilder.form.common.utils.Util.null2String(Integer.valueOf(defaultType)));
            defaultDataMap.put("endValue", endValue);
            defaultDataMap.put("listFilterSets", filterSets);
            defaultDataMap.put("optionEnable", com.zalmevel.ebuilder.form.common.utils.Util.null2String(Integer.valueOf(optionEnable)));
            defaultDataMap.put("startValue", startValue);
            defaultDataMap.put("startValueSpan", startValueSpan);


            Map<String, Object> fieldInfo = new HashMap<>();
            fieldInfo.put("componentKey", componentKey);
            fieldInfo.put("config", filterConfig);
            fieldInfo.put("fieldId", fieldId);
            fieldInfo.put("fieldName", fieldName);
            fieldInfo.put("fieldType", type);
            fieldInfo.put("number", number);
            fieldInfo.put("objId", objid);
            fieldInfo.put("showName", showName);
            fieldInfo.put("type", field.getType());
            defaultDataMap.put("fieldInfo", fieldInfo);
            // Only the first matching filter is used; any later duplicates for the same field are
            // ignored.
            break;
        }
        return defaultDataMap;
    }

    /**
     * Writes key and value into every component listed in compStr, normally the PC and mobile view
     * components, then re-reads and returns the page's layouts. Each failed component update is
     * logged and skipped, so the other terminal is still updated. An empty compStr returns an
     * empty list without any remote call, and a failed re-read also returns an empty list.
     */
    @Override
    public List<PageLayoutEntity> updateViewDesignerByKey(User user, Long viewId, String key, String value) {
        List<PageLayoutEntity> pageList = new ArrayList<>();
        ViewDesigner viewDesigner = ebCommonviewdesignerDao.selectByPrimaryKey(viewId, user.getTenantKey());
        Long pageId = viewDesigner.getPageId();
        if (StringUtils.isEmpty(com.zalmevel.ebuilder.form.common.utils.Util.null2String(viewDesigner.getCompStr()))){
            return pageList;
        }
        Map<String, String> compMap = Optional.ofNullable(JSON.parseObject(viewDesigner.getCompStr(), Map.class)).orElse(new HashMap<>());
        for (String type : compMap.keySet()) {
            String compId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(compMap.get(type));
            try {
                formPageLayoutRestRPCService.updateConfigByKey(pageId, compId, key, value);
            } catch (Exception e) {
                LOGGER.error("updateConfigByKey==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
            }
        }
        //查询更新后的
        WeaResult<List<PageLayoutEntity>> pList = null;
        try {
            pList = formPageLayoutRestRPCService.getLayoutByPageId(pageId);
        } catch (Exception e) {
            LOGGER.error("getLayoutByPageId==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
            return pageList;
        }
        pageList = pList.getData();
        return pageList;
    }

    /**
     * Unpacks the request and delegates to the id, key and value overload.
     */
    @Override
    public List<PageLayoutEntity> updateViewDesignerByKey(User user, ViewDesignerRequest viewDesignerRequest) {
        List<PageLayoutEntity> pageList = new ArrayList<>();
        pageList = updateViewDesignerByKey(user,viewDesignerRequest.getViewId(), viewDesignerRequest.getKey(), viewDesignerRequest.getValue());
        return pageList;
    }

    /**
     * The DAO receives the current time together with the new name, scoped to the user's tenant.
     */
    @Override
    public void renameViewNameByViewId(Long viewId, String viewName, User user) {
        ebCommonviewdesignerDao.renameViewNameByViewId(viewId, viewName, user.getTenantKey(), DateUtils.getCurrentTimestamp());
    }

    @Override
    public Map<String, Object> getViewTypeByPageId(Long pageId, User user) {
        return ebCommonviewdesignerDao.getViewTypeByPageId(pageId, user.getTenantKey());
    }

    /**
     * Returns the row's base info looked up by page id, with viewId, objId and formId turned into
     * strings, an isExist flag, and a localized view name. A missing row gives a map holding only
     * those converted keys and isExist. Kanban views that exist also get the id of their logic
     * component.
     */
    @Override
    public Map<String, Object> getViewBaseInfoByPageId(Long pageId, User user) {
        Map<String, Object> map = Optional.ofNullable(ebCommonviewdesignerDao.getViewBaseInfoByPageId(pageId, user.getTenantKey())).orElse(new HashMap<>());
        map.put("viewId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(map.get("viewId")));
        map.put("objId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(map.get("objId")));
        map.put("formId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(map.get("formId")));
        String viewType = com.zalmevel.ebuilder.form.common.utils.Util.null2String(map.get("viewType"));
        // Existence is checked with a second lookup by the view id found through the page, so
        // isExist is false when that view id has no designer row.
        ViewDesigner designer = ebCommonviewdesignerDao.selectByPrimaryKey(com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(map.get("viewId"))), user.getTenantKey());
        boolean exist = designer != null;
        map.put("isExist", exist);
        if ("kanbanView".equals(viewType) && exist) {
            // 获取看板的业务逻辑组件id
            map.put("compId", ebCommonkanbanHelper.getLogicCompId(user.getTenantKey(), com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(map.get("viewId").toString())));
        }
        // 国际化处理
        String viewName = com.zalmevel.ebuilder.form.common.utils.Util.null2String(map.get("viewName"));
        // The stored name is replaced only when the row exists and its name label id has been
        // localized; otherwise the raw name is kept.
        if (exist && mutilangSetHelper.hasBeenInternationalized(designer.getViewNameLabelId())) {
            viewName = mutilangSetHelper.replaceMultilangsetData(viewName, "", user.getEmployeeId(), user.getTenantKey(), designer.getViewNameLabelId());
        }
        map.put("viewName", viewName);
        return map;
    }

    /**
     * Returns the object's filterable fields, each decorated for a filter UI. Select fields get
     * their option list; four reference component keys get layout and form ids; a fixed set of
     * field ids has its component key forced, and some also get a built-in option list. A null
     * field list gives an empty list.
     */
    @Override
    public List<Map<String, Object>> getFilterFieldOptions(Long objId, User user) {
        List<Map<String, Object>> fields = fieldPublicDao.getTargetFields(objId, user.getTenantKey());
        if (Objects.isNull(fields)) {
            return new ArrayList<>();
        }
        for (Map<String, Object> field : fields) {
            Long fieldId = com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(field.get("fieldId")));
            String type = com.zalmevel.ebuilder.form.common.utils.Util.null2String(field.get("fieldType"));
            String componentKey = com.zalmevel.ebuilder.form.common.utils.Util.null2String(field.get("componentKey"));
            if ("Select".equals(type)) {
                field.put("options", fieldDao.getSelectFieldOptions(objId, fieldId + "", user.getTenantKey()));
            }
            // Component keys are compared in lower case, so "EBuilder" and "ebuilder" take the
            // same branch.
            if ("ebuilder".equals(componentKey.toLowerCase())){
                Map<String, Object> otherParams = formUtil.getOtherParams(fieldId + "", objId);
                field.put("layoutId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherParams.get("layoutId")));
                field.put("formId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherParams.get("formId")));
                field.put("module", "ebuilderform");

                String configString = com.zalmevel.ebuilder.form.common.utils.Util.null2String(field.get("config"));
                if (!com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(configString)) {
                    // For this component only, objId in the returned entry is replaced by the
                    // config's sformId when the config parses to an object.
                    JSONObject configJson = JSONObject.parseObject(configString);
                    if (configJson != null) {
                        field.put("objId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(configJson.get("sformId")));
                    }
                }
            }else if ("formcomponent".equals(componentKey.toLowerCase())){
                Map<String, Object> otherParams = formUtil.getOtherParams(fieldId+"", objId);
                field.put("layoutId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherParams.get("layoutId")));
                field.put("formId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherParams.get("formId")));
                field.put("module", "ebuilderform");
            }else if ("workflow".equals(componentKey.toLowerCase())){
                Map<String, Object> otherParams = formUtil.getOtherParams(fieldId+"", objId);
                field.put("layoutId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherParams.get("layoutId")));
                field.put("formId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherParams.get("formId")));
                field.put("module", "ebuilderform");
            }else if ("task".equals(componentKey.toLowerCase())){
                Map<String, Object> otherParams = formUtil.getOtherParams(fieldId+"", objId);
                field.put("layoutId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherParams.get("layoutId")));
                field.put("formId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(otherParams.get("formId")));
                field.put("module", "ebuilderform");
            }
            // These checks run after the component-key branches and match on the field id alone.
            // Their component key overwrites the one read from the field, and their option list
            // replaces any Select options loaded above.
            if ("9".equals(fieldId + "")) {
                field.put("componentKey", "Select");
                List<Map<String, Object>> option = new ArrayList<>();
                // A six-entry option list with values "1" to "6", each label taken from the label
                // table with the given text as fallback.
                option.add(MapUtil.constructMap(new Object[]{"name", SystemEnv.getHtmlLabelName(189945L, "审批中"), "value", "1"}));
                option.add(MapUtil.constructMap(new Object[]{"name", SystemEnv.getHtmlLabelName(189946L, "已退回"), "value", "2"}));
                option.add(MapUtil.constructMap(new Object[]{"name", SystemEnv.getHtmlLabelName(189948L, "正常归档"), "value", "3"}));
                option.add(MapUtil.constructMap(new Object[]{"name", SystemEnv.getHtmlLabelName(189949L, "强制归档"), "value", "4"}));
                option.add(MapUtil.constructMap(new Object[]{"name", SystemEnv.getHtmlLabelName(189950L, "已作废"), "value", "5"}));
                option.add(MapUtil.constructMap(new Object[]{"name", SystemEnv.getHtmlLabelName(189951L, "待提交"), "value", "6"}));
                field.put("options", option);
            } else if ("10".equals(fieldId + "") || "1".equals(fieldId + "") || "5".equals(fieldId + "")) {
                field.put("componentKey", "Text");
            } else if ("8".equals(fieldId + "")) {
                field.put("componentKey", "Select");
                List<Map<String, Object>> option = new ArrayList<>();
                // A two-entry option list with values "0" and "1".
                option.add(MapUtil.constructMap(new Object[]{"name", SystemEnv.getHtmlLabelName(55840L, "暂存"), "value", "0"}));
                option.add(MapUtil.constructMap(new Object[]{"name", SystemEnv.getHtmlLabelName(63700L, "提交"), "value", "1"}));
                field.put("options", option);
            } else if ("2".equals(fieldId + "")) {
                field.put("componentKey", "Employee");
            } else if ("3".equals(fieldId + "")) {
                field.put("componentKey", "DateComponent");
            }
        }
        return fields;
    }

    private final static Logger logger = LoggerFactory.getLogger(EbCommonViewDesignerServiceImpl.class);

    @Override
    public LayoutComponentEntity getComponentById(Long pageId, String compId) {
        LayoutComponentEntity layoutComponentEntity = new LayoutComponentEntity();
        try {
            WeaResult<LayoutComponentEntity> component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(component)) {
                layoutComponentEntity = component.getData();
            }
        } catch (Exception e) {
            LOGGER.error("getComponentById err:{}", e);
        }
        return layoutComponentEntity;
    }

    /**
     * Copies the old view's page remotely to a new page id and, only when the copy reports true,
     * inserts a designer row for newId that points at the new page. The result map holds the flag
     * and the new page id as a string. For example, an exception during the copy gives {"flag":
     * false, "pageId": "-1"}, while a copy that reports false keeps the generated id but inserts
     * no row.
     */
    @Override
    public Map<String, Object> copyDesignerConfig(Long oldId, Long newId, Long objId, String viewName, String viewType, User user) {
        HashMap<String, Object> result = new HashMap<>();
        boolean flag = false;
        Long pageId = 0L;
        Long newPageId = 0L;
        Map<String, Object> comMap = new HashMap<>();

        try {
            newPageId = IdGenerator.generate();
            ViewDesigner view = ebCommonviewdesignerDao.selectByPrimaryKey(oldId, user.getTenantKey());
            pageId = view.getPageId();

            WeaResult<Boolean> copyResult = formPageLayoutRestRPCService.copyByPage(pageId, newPageId);
            // An empty remote result counts as a failed copy; a null Boolean in the data fails on
            // unboxing and lands in the catch.
            flag = com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(copyResult) ? false : copyResult.getData();
        } catch (Exception e) {
            flag = false;
            // -1 signals to the caller that no page was created.
            newPageId = -1L;
        }
        //保存
        if (flag) {
            try {
                WeaResult<List<PageLayoutEntity>> layoutResult = formPageLayoutRestRPCService.getLayoutByPageId(newPageId);
                List<PageLayoutEntity> newPage = com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(layoutResult) ? new ArrayList<>() : layoutResult.getData();
                // Each copied layout contributes the id of its view component to compStr, keyed
                // by the lowercased terminal name, to match the layout written by addViewDesigner.
                // If reading the layouts fails, the row is still inserted with an empty "{}"
                // compStr.
                for (PageLayoutEntity pageLayoutEntity : newPage) {
                    TerminalType terminalType = pageLayoutEntity.getTerminalType();
                    List<LayoutComponentEntity> comps = pageLayoutEntity.getComps();
                    // The view component is found by the fromEbuilder marker that addViewDesigner
                    // sets; without it, the first component is used. A layout with no components
                    // fails at comps.get(0), is caught below, and leaves compStr with only the
                    // terminals read so far.
                    LayoutComponentEntity viewComp = comps.stream()
                            .filter(c -> c.getConfigMap() != null && c.getConfigMap().containsKey("fromEbuilder"))
                            .findFirst().orElse(comps.get(0));
                    String compId = viewComp.getId();
                    comMap.put(terminalType.name().toLowerCase(), compId);
                }
            } catch (Exception e) {
                LOGGER.error("copyDesignerConfig remote getLayoutByPageId ex：", e);
            }
            ViewDesigner viewDesigner = new ViewDesigner();
            viewDesigner.setId(IdGenerator.generate());
            viewDesigner.setCreateTime(DateUtils.getCurrentTimestamp());
            viewDesigner.setCreator(user.getEmployeeId());
            viewDesigner.setViewId(newId);
            viewDesigner.setViewType(viewType);
            viewDesigner.setPageId(newPageId);
            // Each entry in compStr is keyed by terminal, for example {"pc":"c1","mobile":"c2"},
            // with the copied components' ids.
            viewDesigner.setCompStr(JSON.toJSONString(comMap));
            viewDesigner.setObjId(objId);
            viewDesigner.setViewName(viewName);
            viewDesigner.setTenantKey(user.getTenantKey());
            viewDesigner.setDeleteType(0);
            ebCommonviewdesignerDao.insertSelective(viewDesigner);

        }
        result.put("flag", flag);
        result.put("pageId", com.zalmevel.ebuilder.form.common.utils.Util.null2String(newPageId));
        return result;
    }

    /**
     * Writes key and value into every component in compStr, then returns the PC component's config
     * map after the update. An empty compStr or component map returns an empty map. Unlike
     * updateViewDesignerByKey, there is no catch for each component, so the first failed update
     * skips the rest and ends in the outer catch, which returns an empty map.
     */
    @Override
    public Map<String, Object> updateViewDesignerConfigByViewId(User user, Long viewId, String key, String value) {
        ViewDesigner viewDesigner = ebCommonviewdesignerDao.selectByPrimaryKey(viewId, user.getTenantKey());
        HashMap<String, Object> result = new HashMap<>();
        Long pageId = viewDesigner.getPageId();
        if (StringUtils.isEmpty(viewDesigner.getCompStr())){
            return result;
        }
        try {
            Map<String, String> compMap = Optional.ofNullable(JSON.parseObject(viewDesigner.getCompStr(), Map.class)).orElse(new HashMap<>());
            if (!com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(compMap)) {
                return result;
            }

            // 更新对应的组件配置
            compMap.values().forEach(e -> {
                formPageLayoutRestRPCService.updateConfigByKey(pageId, e, key, value);
            });

            // 查询更新后的
            String compId = compMap.get("pc");
            // Only the PC component is read back, so the result shows the PC config even though
            // mobile was updated too.
            WeaResult<LayoutComponentEntity> component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
            LayoutComponentEntity data = component.getData();
            return Optional.ofNullable(data.getConfigMap()).orElse(new HashMap<>());
        } catch (Exception e) {
            LOGGER.error("updateViewDesignerConfigByViewId==viewId:{}, e:{}", viewId, e);
        }
        return result;
    }
}
