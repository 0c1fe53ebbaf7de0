/*
 * Builds index rows recording which datasets, linked pages, logic flows, devices, image files and
 * filter objects a designed page refers to, by walking loosely typed configuration maps. getProps
 * is the entry point: it accepts layout components, page layouts or page datasets, turns each into
 * a set of key/value property dtos, and wraps every dto in a LayoutComponentPropEntity stamped
 * with a fresh id, creator, tenant and one shared timestamp. Component configs go through
 * getComponentPropList(Map, String), which combines JsonPath deep scans with fixed-key lookups and
 * then branches on the component type into helpers. Several of those helpers recurse back into it
 * with an empty type. Event groups, link pages and card layouts are parsed by shared helpers
 * reused from many branches, and the only shared data are the static key constants.
 */
package com.zalmevel.ebuilder.coms.ei.index.impl;

import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.dto.LayoutComponentPropDto;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.designer.enums.ActionType;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.StringUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.handler.AbstractComponentHandler;
import com.zalmevel.ebuilder.coms.ei.index.LayoutComponentIndexHandler;
import com.zalmevel.ebuilder.coms.ei.util.ComsHandlerUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring service implementing LayoutComponentIndexHandler; it holds no instance fields, so each
 * call works only on its arguments and locals.
 */
@Service
public class LayoutComponentIndexHandlerImplV1 implements LayoutComponentIndexHandler {

    private static final Logger log = LoggerFactory.getLogger(LayoutComponentIndexHandlerImplV1.class);

    /**
     * Property key for a page dataset row; its value is the id taken from the dataset's datasource
     * map.
     */
    public static String PAGE_DATASET = "PAGE_DATASET";
    
    /**
     * Property key for file ids found as preview links in a page layout's raw config text.
     */
    public static String LOGIN_PAGE_LAYOUT_IMG = "LOGIN_PAGE_LAYOUT_IMG";
    /**
     * Property key for resource ids that the component's handler reports when the module is the
     * login page.
     */
    public static String LOGIN_PAGE_COMPONENT_IMG = "LOGIN_PAGE_COMPONENT_IMG";
    
    /**
     * Config keys whose values are button-bar maps, each checked for a "btns" list of custom
     * buttons; the HashSet's iteration order is unspecified, which does not affect the result
     * because it is collected into a set.
     */
    private static Set<String> commonBtnsKeys = new HashSet<>(Arrays.asList("topOperatBtns", "bottomOperatBtns"));

    /**
     * Identifies this handler by its fully qualified class name, so the value changes if the class
     * is renamed or moved.
     */
    @Override
    public String version() {
        return LayoutComponentIndexHandlerImplV1.class.getName();
    }

    /**
     * Always reports true; no input or state is consulted.
     */
    @Override
    public boolean flushHistoricalData() {
        return true;
    }

    @Override
    public <T> List<LayoutComponentPropEntity> getProps(List<T> list, Long employeeId, String tenantKey, BelongModule module) {
        List<LayoutComponentPropEntity> result = new ArrayList<>();
        // Read once before the loop so every row produced by this call carries the same create
        // time.
        Timestamp current = DateUtil.getTimestamp();
        for (T t : list) {
            String componentId = "";
            // Initial capacity 0; the component and layout branches replace this set, while the
            // dataset branch fills it in place. Items of any other type keep it empty and are
            // skipped below, leaving componentId as "".
            Set<LayoutComponentPropDto> propDtos = new HashSet<>(0);
            if (t instanceof LayoutComponentEntity) {
                LayoutComponentEntity layoutComponent = (LayoutComponentEntity) t;
                componentId = layoutComponent.getId();
                propDtos = getComponentPropList(layoutComponent, module);
            } else if (t instanceof PageLayoutEntity) {
                PageLayoutEntity pageLayout = (PageLayoutEntity) t;
                componentId = Util.null2String(pageLayout.getId());
                propDtos = getComponentPropList(pageLayout);
            } else if (t instanceof PageDatasetEntity) {
                PageDatasetEntity pageDataset = (PageDatasetEntity) t;
                componentId = Util.null2String(pageDataset.getId());
                // A page dataset with no datasource map produces no row at all.
                if (Util.isEmpty(pageDataset.getDatasourceMap())) {
                    continue;
                }
                // A page dataset yields exactly one dto: key PAGE_DATASET, value the map's "id"
                // entry passed through Util.null2String.
                propDtos.add(new LayoutComponentPropDto(PAGE_DATASET, Util.null2String(pageDataset.getDatasourceMap().get("id"))));
            }
            // Skips items whose extraction found nothing, including unmatched item types.
            if (Util.isEmpty(propDtos)) {
                continue;
            }
            for (LayoutComponentPropDto dto : propDtos) {
                LayoutComponentPropEntity entity = new LayoutComponentPropEntity(componentId,
                        dto.getPropKey(), dto.getPropValue());
                // Each dto becomes its own row with a newly generated id; deleteType 0 is set on
                // every new row. For example, a component referencing one dataset and one linked
                // page yields two rows sharing that component's id.
                entity.setId(IdGenerator.generate());
                entity.setCreator(employeeId);
                entity.setCreateTime(current);
                entity.setTenantKey(tenantKey);
                entity.setDeleteType(0);
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * 扫描布局配置里的数据集id，及页面跳转id，根据指定的key生成索引表数据
     *
     * @param layoutComponent 布局组件
     * @param module 模块名
     * @return
     */
    private Set<LayoutComponentPropDto> getComponentPropList(LayoutComponentEntity layoutComponent, BelongModule module) {
        // Stays null if the first scan throws, and the catch below then returns it unchanged, so
        // callers must accept a null set.
        Set<LayoutComponentPropDto> propDtos = null;
        try {
            propDtos = getComponentPropList(layoutComponent.getConfigMap(), layoutComponent.getType());
            // Only for the login page module is the component's handler, looked up by type, asked
            // for resources; findResourceByExport appends ids into fieldIdList, which is read
            // afterwards.
            if (module == BelongModule.LOGIN_PAGE) {
                List<String> fieldIdList = new ArrayList<>();
                AbstractComponentHandler componentHandler = ComsHandlerUtil.getHandler(layoutComponent.getType());
                componentHandler.findResourceByExport(layoutComponent.getConfigMap(), fieldIdList);
                for (String fieldId : fieldIdList) {
                    // Appended to the LinkedHashSet returned by the config scan, so these entries
                    // follow the config-derived ones.
                    propDtos.add(new LayoutComponentPropDto(LOGIN_PAGE_COMPONENT_IMG, fieldId));
                }
            }
            if (Util.isEmpty(propDtos)) {
                // Returns a fresh empty set, not null, when nothing was found.
                return new HashSet<>();
            }
            for (LayoutComponentPropDto propDto : propDtos) {
                // Stamps the owning component id on each dto before filtering so the log line
                // below can report it.
                propDto.setCompId(layoutComponent.getId());
            }
            // Drops any dto whose value exceeds 200 characters after Util.null2String: a
            // 201-character page id is logged and left out, a 200-character one is kept.
            // Collectors.toSet gives no ordering guarantee, so the LinkedHashSet's insertion order
            // is not kept past here.
            propDtos = propDtos.stream().filter((dto -> {
                if (Util.null2String(dto.getPropValue()).length() > 200) {
                    log.info("pageId too large, ignore, compId: {}, key: {}, value: {}", dto.getCompId(), dto.getPropKey(), dto.getPropValue());
                    return false;
                }
                return true;
            })).collect(Collectors.toSet());
        } catch (Exception e) {
            // Any failure in scanning, handler lookup or filtering is logged and swallowed; the
            // set returned is whatever propDtos held at that moment, possibly unfiltered or null.
            log.error("getComponentPropList exception", e);
        }
        return propDtos;
    }
    
    
    /**
     * 获取布局配置里的图片文件id
     * @param pageLayout
     * @return
     */
    private Set<LayoutComponentPropDto> getComponentPropList(PageLayoutEntity pageLayout) {
        // Every file id found in the layout's config text becomes one LOGIN_PAGE_LAYOUT_IMG dto; a
        // layout with no matches yields an empty set.
        Set<LayoutComponentPropDto> propDtos = new HashSet<>();
        // 文件id
        for (String imgId : getImgIds(pageLayout.getConfig())) {
            propDtos.add(new LayoutComponentPropDto(LOGIN_PAGE_LAYOUT_IMG, imgId));
        }
        return propDtos;
    }
    
    
    /**
     * Extracts numeric file ids from preview links in raw text, keeping first-seen order and
     * dropping repeats. A match needs the trailing ampersand: "file/preview?fileId=123&w=1" gives
     * "123", while "file/preview?fileId=123" at the very end of the text gives nothing. Empty
     * config returns the empty list at once.
     */
    private List<String> getImgIds(String layoutConfig) {
        List<String> fileIds = new ArrayList<>();
        if (Util.isEmpty(layoutConfig)) {
            return fileIds;
        }
        String pattern = "file/preview\\?fileId=([0-9]+)&";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(layoutConfig);
        // find resumes after the previous match, so every link in one config is collected.
        while (m.find()) {
            String imageId = m.group(1);
            if (!fileIds.contains(imageId)) {
                fileIds.add(imageId);
            }
        }
        return fileIds;
    }

    /**
     * 获取布局配置里的数据集id，及页面跳转id，根据指定的key生成索引表数据
     * @param config
     * @return
     */
    private Set<LayoutComponentPropDto> getComponentPropList(Map<String, Object> config, String type) {
        // LinkedHashSet keeps insertion order: datasets, event groups, logic flows, buttons, card
        // layout, bpm, filters, then type-specific entries. A null config returns this empty set.
        Set<LayoutComponentPropDto> result = new LinkedHashSet<>();
        if (config == null) {
            return result;
        }
        // 获取所有dataset
        JsonPath jsonPath = JsonPath.compile("$..dataset");
        // The "$..dataset" deep scan returns every value stored under a "dataset" key at any
        // depth, so nested sub-configs are covered too; values that are not maps or lack an id are
        // dropped by getDatasetPropDto.
        List<Object> datasetList = (List)jsonPath.read(config);
        if (Util.isNotEmpty(datasetList)) {
            for (Object datasetObj : datasetList) {
                LayoutComponentPropDto datasetPropDto = getDatasetPropDto(datasetObj);
                if (datasetPropDto != null) {
                    result.add(datasetPropDto);
                }
            }
        }
        // 获取eventGroup
        jsonPath = JsonPath.compile("$..eventGroup");
        // Same deep scan for "eventGroup"; it reaches every nested event group, including ones the
        // type-specific helpers below visit again.
        List<Object> eventGroupList = (List)jsonPath.read(config);
        if (Util.isNotEmpty(eventGroupList)) {
            for (Object eventGroupObj : eventGroupList) {
                result.addAll(getEventGroupPropDtos(eventGroupObj));
            }
        }
        // 获取执行逻辑流程
        result.addAll(getExecLogicFlowComponentPropList(config));
        // 获取自定义按钮
        if (config.get("comButton") instanceof List) {
            List<Map<String, Object>> comButtons = (List<Map<String, Object>>)config.get("comButton");
            for (Map<String, Object> comButtom : comButtons) {
                if ("COMCUSTOM".equalsIgnoreCase(Util.null2String(comButtom.get("buttonType")))) {
                    result.addAll(getEventGroupPropDtos(comButtom.get("actions")));
                }
            }
        }
        // 通用按钮
        for (String btnsKey : commonBtnsKeys) {
            // For each button-bar key, only buttons with btnFrom CUSTOM (any case) and an "event"
            // map count; their event group sits under event.value.
            if (config.get(btnsKey) instanceof Map) {
                Map<String, Object> btnsMap = (Map<String, Object>)config.get(btnsKey);
                if (btnsMap.get("btns") instanceof List) {
                    List<Map<String, Object>> btns = (List<Map<String, Object>>)btnsMap.get("btns");
                    for (Map<String, Object> btn : btns) {
                        if ("CUSTOM".equalsIgnoreCase(Util.null2String(btn.get("btnFrom"))) &&
                                btn.get("event") instanceof Map) {
                            Object eventGroup = ((Map<String, Object>)btn.get("event")).get("value");
                            result.addAll(getEventGroupPropDtos(eventGroup));
                        }
                    }
                }
            }
        }
        // 卡片布局列表
        if (config.containsKey("cardLayout")) {
            // Only the key's presence is checked, so a null or non-map cardLayout reaches the
            // helper, which then returns an empty set.
            result.addAll(getCardLayoutPropDtos(config.get("cardLayout")));
        }
        // bpm浏览框
        if (config.get("bpmBrowser") instanceof List) {
            // Each bpmBrowser entry with a non-empty id gives a dto keyed "bpm"; entries without
            // an id are skipped.
            List<Map<String, Object>> bpmList = (List<Map<String, Object>>)config.get("bpmBrowser");
            for (Map<String, Object> bpm : bpmList) {
                String id = Util.null2String(bpm.get("id"));
                if (Util.isNotEmpty(id)) {
                    result.add(new LayoutComponentPropDto("bpm", id));
                }
            }
        }
        // 过滤器
        if (config.get("searchConditions") instanceof Map) {
            // Every commonFilters entry gives a "searchConditions" dto even without objId, since
            // the value only passes through Util.null2String; a missing commonFilters list falls
            // back to an empty list.
            Map<String, Object> searchConditions = com.zalmevel.ebuilder.common.util.MapUtils.getMapObject(config, "searchConditions");
            List<Map<String, Object>> commonFilters = com.zalmevel.ebuilder.common.util.MapUtils.getListMapObject(searchConditions, "commonFilters", Collections.emptyList());
            for (Map<String, Object> commonFilter : commonFilters) {
                result.add(new LayoutComponentPropDto("searchConditions", Util.null2String(commonFilter.get("objId"))));
            }
        }
        // BreadCrumb
        if ("BreadCrumb".equals(type)) {
            // Type-specific scans run only for the type passed in; recursive calls pass "", so
            // nested sub-configs get the generic scans but never another type-specific branch.
            result.addAll(getBreadCrumbPropList(config));
        }
        else if ("Kanban".equals(type)) {
            result.addAll(getKanbanPropList(config));
        }
        else if ("MindMap".equals(type)) {
            result.addAll(getMindMapPropList(config));
        }
        else if ("Occupy".equals(type)) {
            result.addAll(getOccupyPropList(config));
        }
        else if ("Tree".equals(type)) {
            result.addAll(getTreePropList(config));
        }
        return result;
    }

    /**
     * 根据数据集对象获取dataset属性dto
     * @param datasetObj
     * @return
     */
    private LayoutComponentPropDto getDatasetPropDto(Object datasetObj) {
        // Accepts only a map; the key joins the dataset's type with "~dataset_id", so type "FORM"
        // and id "42" give key "FORM~dataset_id" and value "42". A dataset without an id yields
        // null, which every caller skips.
        if (datasetObj instanceof Map) {
            Map<String, Object> dataset = (Map<String, Object>)datasetObj;
            String id = Util.null2String(dataset.get("id"));
            String type = Util.null2String(dataset.get("type"));
            String propKey = type + "~dataset_id";
            if (Util.isNotEmpty(id)) {
                return new LayoutComponentPropDto(propKey, id);
            }
        }
        return null;
    }
    
    /**
     * 获取卡片布局列表属性
     * @param cardLayout
     * @return
     */
    private Set<LayoutComponentPropDto> getCardLayoutPropDtos(Object cardLayout) {
        // Walks cardLayout.grid as three nested lists: grid entries hold rows, rows hold columns,
        // and each column is a map. A non-map card layout or non-list grid returns the empty set.
        Set<LayoutComponentPropDto> result = new LinkedHashSet<>();
        if (cardLayout instanceof Map) {
            Object grid = ((Map<String, Object>)cardLayout).get("grid");
            if (grid instanceof List) {
                List<List<List<Map<String, Object>>>> gridList = (List<List<List<Map<String, Object>>>>)grid;
                for (int i = 0; i < gridList.size(); i++) {
                    List<List<Map<String, Object>>> rows = gridList.get(i);
                    for (int j = 0; j < rows.size(); j++) {
                        List<Map<String, Object>> columns = rows.get(j);
                        for (Map<String, Object> column : columns) {
                            // Every column must carry a "field" map; otherwise the casts and
                            // lookups below throw, and nothing here catches that, so it reaches
                            // the caller.
                            Map<String, Object> field = (Map<String, Object>)column.get("field");
                            // getLinkUrl
                            Map<String, Object> linkInfo = (Map<String, Object>)field.get("linkUrl");
                            // A link URL contributes only when it has a "page" entry that
                            // getLinkPagePropDto can turn into a dto.
                            if (linkInfo != null && linkInfo.containsKey("page")) {
                                LayoutComponentPropDto linkPagePropDto = getLinkPagePropDto(linkInfo.get("page"));
                                if (linkPagePropDto != null) {
                                    result.add(linkPagePropDto);
                                }
                            }
                            // eventGroup
                            if (field.containsKey("eventGroup")) {
                                result.addAll(getEventGroupPropDtos(field.get("eventGroup")));
                            }
                        }
                    }
                }
                
            }
        }
        return result;
    }

    /**
     * 获取事件动作数据
     * @param eventGroupObj
     * @return
     */
    private Set<LayoutComponentPropDto> getEventGroupPropDtos (Object eventGroupObj) {
        // Expects a list of groups, each a list of maps that may hold an "events" list. Only
        // NewPage, ScanUpload and LoginAuthentication events produce dtos; other event types are
        // passed over, and a non-list input returns the empty set.
        Set<LayoutComponentPropDto> result = new LinkedHashSet<>();

        // One try covers the whole walk, so a malformed entry stops parsing but keeps every dto
        // collected before it.
        try {
            if (eventGroupObj instanceof List) {
                List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>)eventGroupObj;
                for (List<Map<String, Object>> eventGroup : eventGroupList) {
                    for (Map<String, Object> e : eventGroup) {
                        if (e.containsKey("events")) {
                            List<Map<String, Object>> events = (List<Map<String, Object>>)e.get("events");
                            for (Map<String, Object> event : events) {
                                String type = Util.null2String(event.get("type"));
                                // NewPage events carry their target under linkInfo.page, turned
                                // into a link-page dto.
                                if (ActionType.NewPage.name().equals(type)) {
                                    Map<String, Object> linkInfo = (Map<String, Object>) event.get("linkInfo");
                                    if (linkInfo != null && linkInfo.containsKey("page")) {
                                        LayoutComponentPropDto linkPagePropDto = getLinkPagePropDto(linkInfo.get("page"));
                                        if (linkPagePropDto != null) {
                                            result.add(linkPagePropDto);
                                        }
                                    }
                                } else if(ActionType.ScanUpload.name().equals(type)
                                        || ActionType.LoginAuthentication.name().equals(type)) {// 扫描上传
                                    // The event type picks which sibling map holds the device
                                    // list: scanUploadInfo for ScanUpload, loginAuthenticationInfo
                                    // otherwise.
                                    String key = "";
                                    if(ActionType.ScanUpload.name().equals(type)){
                                        key = "scanUploadInfo";
                                    }else{
                                        key = "loginAuthenticationInfo";
                                    }
                                    Map<String,Object> eventInfo = (Map<String,Object>)event.get(key);
                                    if(eventInfo != null && eventInfo.get("useDevice") instanceof List){
                                        List<Map<String,Object>> useDevices = (List<Map<String,Object>>)eventInfo.get("useDevice");
                                        if(useDevices.size() > 0){
                                            // Key built from the type name, so ScanUpload gives
                                            // "event_ScanUpload_id"; each useDevice entry's id
                                            // becomes one dto under that key.
                                            String propKey = "event_"+type + "_id";
                                            for (Map<String, Object> useDevice : useDevices) {
                                                result.add(new LayoutComponentPropDto(propKey,StringUtil.vString(useDevice.get("id"))));
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            // Errors are logged and the partial result returned, so callers never see the
            // exception.
            log.error("事件动作数据处理异常=>",e);
        }

        return result;
    }

    /**
     * 根据linkPage对象获取linkPage属性dto
     * @param linkPageObj
     * @return
     */
    private LayoutComponentPropDto getLinkPagePropDto(Object linkPageObj) {
        // Non-map input or an empty page id gives null; otherwise the key is pageType plus
        // "~event_link_page_id".
        if (linkPageObj instanceof Map) {
            Map<String, Object> linkPage = (Map<String, Object>)linkPageObj;
            String pageType = Util.null2String(linkPage.get("pageType"));
            String pageId = Util.null2String(linkPage.get("pageId"));
            // 如果pageType为LAYOUT，需要换成LAYOUTID，BUILDERID/LAYOUTID
            if (Util.isNotEmpty(pageId) && "LAYOUT".equals(pageType)) {
                String separator = "/";
                String[] pageIdArray = pageId.split(separator);
                if (pageIdArray.length == 2) {
                    pageId = pageIdArray[1];
                }
            }
            if (Util.isNotEmpty(pageId)) {
                // For pageType "LAYOUT" and pageId "12/34" this gives key
                // "LAYOUT~event_link_page_id" and value "34".
                String propKey = pageType + "~event_link_page_id";
                return new LayoutComponentPropDto(propKey, pageId);
            }
        }
        return null;
    }

    /**
     * 获取组件执行流程
     * @param config 页面配置
     * @return
     */
    private Set<LayoutComponentPropDto> getExecLogicFlowComponentPropList(Map<String, Object> config) {
        // Deep-scans for every "execLogicFlow" value; each map form's "data" list supplies flow
        // ids stored under the ExecLogicFlow action name. Ids are not checked for emptiness, so a
        // flow without one still yields a dto holding the converted value.
        Set<LayoutComponentPropDto> result = new LinkedHashSet<>();
        JsonPath jsonPath = JsonPath.compile("$..execLogicFlow");
        List<Object> execLogicFlowList = (List)jsonPath.read(config);
        if (Util.isNotEmpty(execLogicFlowList)) {
            for (Object execLogicFlow : execLogicFlowList) {
                if (execLogicFlow instanceof Map) {
                    Map<String, Object> execLogicFlowMap = (Map<String, Object>)execLogicFlow;
                    // A non-list "data" value fails this cast; there is no catch in this method,
                    // so the exception reaches the caller.
                    List<Map<String, Object>> flowList = (List<Map<String, Object>>)execLogicFlowMap.get("data");
                    if (Util.isNotEmpty(flowList)) {
                        for (Map<String, Object> flow : flowList) {
                            String flowId = Util.null2String(flow.get("id"));
                            result.add(new LayoutComponentPropDto(ActionType.ExecLogicFlow.name(), flowId));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取面包屑页面属性
     * @param config
     * @return
     */
    private Set<LayoutComponentPropDto> getBreadCrumbPropList(Map<String, Object> config) {
        // Reads the breadcrumb's "data" list; items with an "action" map contribute that map's
        // event group. These values lie inside the config, so the caller's eventGroup deep scan
        // reaches them as well.
        Set<LayoutComponentPropDto> result = new HashSet<>();
        Object dataObj = config.get("data");
        if (dataObj instanceof List) {
            List<Map<String, Object>> dataList = (List<Map<String, Object>>)dataObj;
            for (Map<String, Object> dataItem : dataList) {
                if (dataItem.containsKey("action")) {
                    // When present, "action" must be a map; a null value makes the containsKey
                    // call below throw.
                    Map<String, Object> action = (Map<String, Object>)dataItem.get("action");
                    if (action.containsKey("eventGroup")) {
                        result.addAll(getEventGroupPropDtos(action.get("eventGroup")));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取看板属性数据
     * @param config
     * @return
     */
    private Set<LayoutComponentPropDto> getKanbanPropList(Map<String, Object> config) {
        // A Kanban card is scanned as a whole sub-config with an empty type, so only the generic
        // scans apply to it.
        Set<LayoutComponentPropDto> result = new HashSet<>();
        Object cardObj = config.get("card");
        if (cardObj instanceof Map) {
            result.addAll(getComponentPropList((Map<String, Object>)cardObj, ""));
        }
        return result;
    }

    /**
     * 获取脑图属性数据
     * @param config
     * @return
     */
    private Set<LayoutComponentPropDto> getMindMapPropList(Map<String, Object> config) {
        // Each value of nodeTreeInfo is treated as a node and its key is ignored; a non-map
        // nodeTreeInfo returns an empty set.
        Set<LayoutComponentPropDto> result = new HashSet<>();
        Object nodeTreeInfo = config.get("nodeTreeInfo");
        if (!(nodeTreeInfo instanceof Map)) {
            return result;
        }
        Collection<Object> nodeCfg = ((Map<String, Object>)nodeTreeInfo).values();
        for (Object curNode : nodeCfg) {
            if (curNode instanceof Map) {
                Map<String, Object> node = (Map<String, Object>)curNode;
                Object actionsObj = node.get("actions");
                if (actionsObj != null) {
                    // actions may be a map holding an eventGroup, or a list of action maps, each
                    // scanned as a sub-config and possibly carrying record or url links.
                    if (actionsObj instanceof Map) {
                        if (((Map<String, Object>)actionsObj).containsKey("eventGroup")) {
                            result.addAll(getEventGroupPropDtos(((Map<String, Object>)actionsObj).get("eventGroup")));
                        }
                    }
                    else if (actionsObj instanceof List) {
                        List<Map<String, Object>> actions = (List<Map<String, Object>>)actionsObj;
                        actions.forEach(actionMap -> {
                            result.addAll(getComponentPropList(actionMap, ""));
                            Object record = actionMap.get("record");
                            if (Util.isNotEmpty(record)) {
                                try {
                                    // record and url may be JSON text or already-parsed objects;
                                    // toJSONString turns both into text so one parse to Map
                                    // handles either. A parse failure only skips that link.
                                    Map recordMap = JSONUtil.parse(toJSONString(record), Map.class);
                                    if (recordMap.containsKey("page")) {
                                        LayoutComponentPropDto linkPagePropDto = getLinkPagePropDto(recordMap.get("page"));
                                        if (linkPagePropDto != null) {
                                            result.add(linkPagePropDto);
                                        }
                                    }
                                } catch (Exception e) {
                                    log.error("handle MindMap recordAction err", e);
                                }
                            }
                            Object url = actionMap.get("url");
                            if (Util.isNotEmpty(url)) {
                                try {
                                    Map urlMap = JSONUtil.parse(toJSONString(url), Map.class);
                                    if (urlMap.containsKey("page")) {
                                        LayoutComponentPropDto linkPagePropDto = getLinkPagePropDto(urlMap.get("page"));
                                        if (linkPagePropDto != null) {
                                            result.add(linkPagePropDto);
                                        }
                                    }
                                } catch (Exception e) {
                                    log.error("handle MindMap urlAction err", e);
                                }
                            }
                        });
                    }
                }
                Object showFields = node.get("showFields");
                // showFields可能是JSON字符串
                if (showFields instanceof String) {
                    try {
                        // On parse failure showFields remains a String, so the cardLayout check
                        // below skips it.
                        showFields = JSONUtil.parse((String)showFields, Map.class);
                    } catch (Exception e) {
                        log.error("handle MindMap showFields err", e);
                    }
                }
                if (showFields instanceof Map && ((Map) showFields).containsKey("cardLayout")) {
                    result.addAll(getCardLayoutPropDtos(((Map) showFields).get("cardLayout")));
                }
                // 数据集
                if (node.containsKey("dataset")) {
                    // A node-level dataset uses the same type plus "~dataset_id" key as the deep
                    // scan.
                    LayoutComponentPropDto datasetPropDto = getDatasetPropDto(node.get("dataset"));
                    if (datasetPropDto != null) {
                        result.add(datasetPropDto);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取占用属性数据
     * @param config
     * @return
     */
    private Set<LayoutComponentPropDto> getOccupyPropList(Map<String, Object> config) {
        // Occupy configs hold two nested sub-configs, detailedInfo and promptInfo, both scanned
        // generically with an empty type.
        Set<LayoutComponentPropDto> result = new HashSet<>();
        Object dataObj = config.get("detailedInfo");
        if (dataObj instanceof Map) {
            result.addAll(getComponentPropList((Map<String, Object>)dataObj, ""));
        }
        dataObj = config.get("promptInfo");
        if (dataObj instanceof Map) {
            result.addAll(getComponentPropList((Map<String, Object>)dataObj, ""));
        }
        // 按钮+占用信息区保存按钮的动作
        if (config.get("actionsOfSaveButton")  instanceof List) {
            // Save-button actions are read like MindMap url actions: the url value, text or
            // object, is parsed and its "page" entry becomes a link-page dto; a failing entry is
            // logged and skipped.
            List<Object> actionsOfSaveButton = (List<Object>)config.get("actionsOfSaveButton");
            for (Object obj : actionsOfSaveButton) {
                if (obj instanceof Map) {
                    Map<String, Object> actionMap = (Map<String, Object>)obj;
                    Object url = actionMap.get("url");
                    if (Util.isNotEmpty(url)) {
                        try {
                            Map urlMap = JSONUtil.parse(toJSONString(url), Map.class);
                            if (urlMap.containsKey("page")) {
                                LayoutComponentPropDto propDto = getLinkPagePropDto(urlMap.get("page"));
                                if (propDto != null) {
                                    result.add(propDto);
                                }
                            }
                        } catch (Exception e) {
                            log.error("handle MindMap urlAction err", e);
                        }
                    }
                }
            }
        }
        // 表格点击行事件
        if (config.get("listEvents")  instanceof Map) {
            // Row-click events count only when eventGroup is a list.
            Map<String, Object> listEvents = (Map<String, Object>)config.get("listEvents");
            if (listEvents.get("eventGroup")  instanceof List){
                result.addAll(getEventGroupPropDtos(listEvents.get("eventGroup")));
            }
        }
        // 过滤器
        if (config.containsKey("resourceFilter")) {
            // Mirrors the searchConditions handling of the generic scan but under the key
            // "resourceFilter"; entries without objId still produce a dto.
            Map<String, Object> resourceFilter = com.zalmevel.ebuilder.common.util.MapUtils.getMapObject(config, "resourceFilter");
            List<Map<String, Object>> commonFilters = com.zalmevel.ebuilder.common.util.MapUtils.getListMapObject(resourceFilter, "commonFilters", Collections.emptyList());
            for (Map<String, Object> commonFilter : commonFilters) {
                result.add(new LayoutComponentPropDto("resourceFilter", Util.null2String(commonFilter.get("objId"))));
            }
        }
        return result;
    }

    /**
     * 获取树形结构属性数据
     * @param config
     * @return
     */
    private Set<LayoutComponentPropDto> getTreePropList(Map<String, Object> config) {
        // The tree's top-level action map and each entry of its nodes list are scanned as generic
        // sub-configs with an empty type.
        Set<LayoutComponentPropDto> result = new HashSet<>();
        if (config.get("action") instanceof Map) {
            Map<String, Object> action = (Map<String, Object>) config.get("action");
            if (action != null){
                result.addAll(getComponentPropList(action,""));
            }
        }
        if (config.get("nodes") instanceof List) {
            List<Map<String, Object>> nodes = (List<Map<String, Object>>) config.get("nodes");
            if (nodes != null && nodes.size() > 0){
                // For every node, the node map is scanned and the top-level action map is scanned
                // again, adding its entries into the same result set once per node.
                nodes.forEach((node -> {
                    result.addAll(getComponentPropList(node,""));
                    if (config.get("action") instanceof Map) {
                        Map<String, Object> configAction = (Map<String, Object>) config.get("action");
                        if (configAction != null){
                            result.addAll(getComponentPropList(configAction,""));
                        }
                    }
                }));
            }
        }
        return result;
    }

    /**
     * Strings pass through unchanged so text already holding JSON is parsed as is; any other
     * object is serialised with JSONUtil.stringify.
     */
    private String toJSONString(Object obj){
        if(obj instanceof String){
            return (String)obj;
        }
        return JSONUtil.stringify(obj);
    }
}
