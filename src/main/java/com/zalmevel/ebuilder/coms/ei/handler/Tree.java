/*
 * Rewrites the JSON-like configuration of a tree layout component during application import, copy
 * and transfer so that stored ids point at their new copies. On import, handleComponentByImport
 * walks each node and either resets it or remaps its dataset, fields, orders, filters, click,
 * card, icon and operate-button settings, then handles the tree-level actions. Event settings come
 * in two shapes: a map holding an eventGroup list, or a flat list of actions.
 * handelTreeEventsToAction flattens the map shape into actions, handelTreeActionPage remaps each
 * action's page, and handleActionToEvent writes the records back into the events as linkInfo.
 * Changes are made in place on the maps passed in.
 */
package com.zalmevel.ebuilder.coms.ei.handler;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.module.designer.dto.TransferDto;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.EBExportAndImportUtil;
import com.zalmevel.ebuilder.coms.ei.context.EbInstallerContext;
import com.zalmevel.ebuilder.coms.ei.dto.TreeActionDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <p>类描述: 树组件</p>
 *
 */
@Component
public class Tree extends AbstractComponentHandler {

    private static final Logger log = LoggerFactory.getLogger(Tree.class);


    /**
     * 组件类型
     *
     * @return 组件类型
     */
    @Override
    public String getComponentType() {
        return "Tree";
    }


    /**
     * Import entry point. Id mappings are read once from the context, and a missing context map or
     * sub-map becomes an empty map, so lookups in it then find nothing. The three maps created
     * here start empty and are shared by every node and by the tree-level step at the end. Field
     * and object mappings gathered while handling one node therefore stay visible to later nodes
     * and to the tree actions.
     */
    @Override
    public void handleComponentByImport(Map<String, Object> config, EbInstallerContext ebInstallerContext) {
        Map<String, Map<Object, Object>> appIdMap = Optional.ofNullable(ebInstallerContext.getAppIdMap()).orElse(new HashMap<>(1));
        Map<String, Map<Object, Object>> formIdMap = Optional.ofNullable(ebInstallerContext.getFormIdMap()).orElse(new HashMap<>(1));
        Map<String, Map<Object, Object>> reportIdMap = Optional.ofNullable(ebInstallerContext.getReportIdMap()).orElse(new HashMap<>(1));
        Map<Object, Object> formObjMap = new HashMap<>();
        Map<Object, Object> formFieldMap = new HashMap<>();
        Map<Object, Object> fieldOptionMap = new HashMap<>();
        // Each sub-map is picked by its table key, and the lookups below always pass Long keys
        // produced by Util.getLongValue.
        Map<Object, Object> appMap = Optional.ofNullable(appIdMap.get("ebda_app")).orElse(new HashMap<>());
        Map<Object, Object> formListMap = Optional.ofNullable(formIdMap.get("ebdf_list")).orElse(new HashMap<>());
        Map<Object, Object> reportMap = Optional.ofNullable(reportIdMap.get("edc_report_dev")).orElse(new HashMap<>());
        Map<Object, Object> pageMap = Optional.ofNullable(appIdMap.get("ebdp_page")).orElse(new HashMap<>());
        Map<Object, Object> componentIdMap = Optional.ofNullable(appIdMap.get("ebdd_layout_component")).orElse(new HashMap<>());
        //转化节点导入
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) config.get("nodes");
        // Ids of nodes that were reset, used to unlink later children whose parentNode points at
        // them. Only parents that appear earlier in the list are known when a child is reached, so
        // this depends on parents preceding their children.
        List<String> resetNodes = new ArrayList<>();
        for (Map<String, Object> node : nodes) {
            // An empty or missing dataset is replaced by a fresh map that is not stored back on
            // the node, so handleDataSet and fillDatasetIdMap still receive a non-null map.
            Map<String, Object> dataset = Util.isEmpty(node.get("dataset")) ? new HashMap<>() : (Map<String, Object>) node.get("dataset");
            String type = Util.null2String(dataset.get("type"));
            log.info("tree import type:{}",type);
            // 处理ID映射
            boolean resetDataSet = this.handleDataSet(dataset, ebInstallerContext);
            log.info("tree import resetDataSet:{}",resetDataSet);
            // Runs for every node whatever branch follows, with the shared maps, so all later
            // lookups see what it has added so far.
            this.fillDatasetIdMap(formObjMap, formFieldMap, fieldOptionMap, type, ebInstallerContext);
            String treeNodeType = Util.null2String(node.get("TreeNodeType"));
            // Reset branch: every dataset-dependent key is blanked rather than removed, so each
            // key is still present afterwards. A node with any other TreeNodeType and a true flag
            // matches neither branch and is left unchanged.
            if (("".equals(treeNodeType) || treeNodeType.equals("1")) && resetDataSet) {
                node.put("dataset", new HashMap<>());
                node.put("primaryKey", "");
                node.put("showField", "");
                node.put("prevPointer", "");
                node.put("parentNode", "");
                node.put("parentField", "");
                node.put("associatedField", "");
                node.put("orderFields", new ArrayList<>());
                node.put("enableSelectGroup", "false");
                node.put("filter", new ArrayList<>());
                node.put("action", new ArrayList<>());
                node.put("showFieldCard", "");
                node.put("nodeOperateSet", new HashMap<>());
                String nodeId = Util.null2String(node.get("id"));
                resetNodes.add(nodeId);
                log.info("tree remove nodeId:{}", nodeId);
            } else if (("FORM".equals(type) || Util.isEmpty(type)) && !resetDataSet) {
                String newObjId = Util.null2String(dataset.get("id"));
                //转换主键、显示字段、层级字段、父节点、父节点显示字段
                String parentNodeId = Util.null2String(node.get("parentNode"));
                //如果父节点是移除的节点，那么子节点也需要移除二级联动
                if (resetNodes.contains(parentNodeId)) {
                    node.put("parentNode", "");
                    node.put("associatedField", "");
                    node.put("parentField", "");
                }
                // Each of these keys holds one field id. Example: primaryKey "5001" is looked up
                // as 5001 in formFieldMap. If a new id is found it replaces the value; otherwise
                // the old string stays.
                List<String> fieldNameList = Arrays.asList("primaryKey", "showField", "prevPointer", "parentField", "associatedField");
                for (int i = 0; i < fieldNameList.size(); i++) {
                String fieldName = fieldNameList.get(i);
                    Long oldFieldId = Util.getLongValue(Util.null2String(node.get(fieldName)), -1);
                    String newFieldId = Util.null2String(formFieldMap.get(oldFieldId));
                    if (Util.isNotEmpty(newFieldId)) {
                        // 重新赋值
                        node.put(fieldName, newFieldId);
                    }
                }
                // Orders and filters are remapped against the node's own dataset id, using the
                // shared field and option maps.
                List<Map<String, Object>> orders = (List<Map<String, Object>>) node.get("orderFields");
                if (Util.isNotEmpty(orders)) {
                    for (Map<String, Object> order : orders) {
                        this.handleTreeOrder(order, newObjId, formFieldMap);
                    }
                }
                this.handleFilters((List<Map<String, Object>>) node.get("filter"), newObjId, formFieldMap, fieldOptionMap);
                //处理事件  树和节点都要处理
                this.handelTreeActions(node,formFieldMap,appMap,reportMap,pageMap,formListMap,formObjMap);
                //处理单击
                log.info("treeSelectStart--");
                this.handleSelectTreeInfo(node,formFieldMap,appMap,reportMap,pageMap,formListMap,formObjMap);
                log.info("treeSelectFinish--");
                //处理卡片模式
                log.info("treeCardModeStart--");
                this.handleTreeCardMode(node,formFieldMap,appMap,reportMap,pageMap,formListMap,formObjMap);
                log.info("treeCardModeFinish-");
                //处理节点图标  node有icon
                log.info("treeIconStart-");
                // Only a Map-shaped icon is touched, and only when iconPathFlag is not the string
                // "true". The icon field id is replaced when a mapping exists and kept otherwise.
                // The put that follows reinserts the same map.
                if (Util.isNotEmpty(node.get("icon"))) {
                    Object iconObj = node.get("icon");
                    if (iconObj instanceof Map) {
                        Map<String, Object> icon = (Map<String, Object>) node.get("icon");
                        if (log.isInfoEnabled()) {
                            log.info("nodeIcon-:{}", JSONObject.toJSONString(icon));
                        }
                        boolean iconPathFlag = "true".equals(Util.null2String(icon.get("iconPathFlag")));
                        //只有非路径情况需要处理
                        if (!iconPathFlag) {
                            String iconField = Util.null2String(icon.get("iconField"));
                            String newIconFid = Util.isNotEmpty(formFieldMap.get(Util.getLongValue(iconField))) ? Util.null2String(formFieldMap.get(Util.getLongValue(iconField))) : iconField;
                            icon.put("iconField", newIconFid);
                            node.put("icon", icon);
                        }
                    }
                }
                log.info("treeIconFinish-");
                //处理显示数字操作按钮、操作按钮
                if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
                    Map<String, Object> nodeOperateSet = (Map<String, Object>) node.get("nodeOperateSet");
                    if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                        List<Map<String, Object>> showNumbers = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                        for (Map<String, Object> showNumber : showNumbers) {
                            String numField = Util.null2String(showNumber.get("numField"));
                            // The number field falls back to its old value when no mapping exists,
                            // like the icon field.
                            String newNumField = Util.isNotEmpty(formFieldMap.get(Util.getLongValue(numField))) ? Util.null2String(formFieldMap.get(Util.getLongValue(numField))) : numField;
                            showNumber.put("numField", newNumField);
                            if (Util.isNotEmpty(showNumber.get("numAction"))) {
                                log.info("numActionstart-");
                                TreeActionDto actionDto = new TreeActionDto();
                                // A fresh TreeActionDto per entry keeps the original event-group
                                // map and the ids of the NewPage events taken from it.
                                List<Map<String, Object>> actions = this.handelTreeEventsToAction(showNumber, "numAction", actionDto);
                                if (log.isInfoEnabled()) {
                                    log.info("showNumber--numAction--start:numAction:{}", JSONObject.toJSONString(actions));
                                }
                                if (actions != null) {
                                    for (Iterator<Map<String, Object>> iterator = actions.iterator(); iterator.hasNext(); ) {
                                        Map<String, Object> actionItem = iterator.next();
                                        Map<String, Object> record = (Map<String, Object>) actionItem.get("record");
                                        // Each record is the same object as its event's linkInfo,
                                        // so remapping it here also changes the event-group map
                                        // that is written back below.
                                        this.handelTreeActionPage(record,formFieldMap,appMap,reportMap,pageMap,formListMap,formObjMap);
                                    }
                                    // A non-empty map means the setting arrived in event-group
                                    // form, so that form is stored with its linkInfo refreshed.
                                    // Otherwise the flat list is stored.
                                    if (Util.isNotEmpty(actionDto.getEventGroupMap())) {
                                        this.handleActionToEvent(actionDto.getEventGroupMap(), actionDto.getClickActionIdList(), actions);
                                        showNumber.put("numAction", actionDto.getEventGroupMap());
                                    } else {
                                        showNumber.put("numAction", actions);
                                    }
                                    if (log.isInfoEnabled()) {
                                        log.info("showNumber--numAction--finish:numAction:{}, actionEventGroupMap:{}", JSONObject.toJSONString(actions), JSONObject.toJSONString(actionDto.getEventGroupMap()));
                                    }
                                }
                            }
                        }
                    }
                    if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                        List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                        for (Map<String, Object> option : optionSet) {
                            if (Util.isNotEmpty(option.get("optAction"))) {
                                log.info("optActionstart-");
                                TreeActionDto actionDto = new TreeActionDto();
                                // Same flatten, remap and write-back sequence as for numAction,
                                // applied to each option's optAction.
                                List<Map<String, Object>> actions = this.handelTreeEventsToAction(option, "optAction", actionDto);
                                if (log.isInfoEnabled()) {
                                    log.info("option--optAction--start:optAction:{}", JSONObject.toJSONString(actions));
                                }
                                if (actions != null) {
                                    //关联页面ID处理
                                    for (Iterator<Map<String, Object>> iterator = actions.iterator(); iterator.hasNext(); ) {
                                        Map<String, Object> actionItem = iterator.next();
                                        Map<String, Object> record = (Map<String, Object>) actionItem.get("record");
                                        this.handelTreeActionPage(record,formFieldMap,appMap,reportMap,pageMap,formListMap,formObjMap);
                                    }
                                    if (Util.isNotEmpty(actionDto.getEventGroupMap())) {
                                        this.handleActionToEvent(actionDto.getEventGroupMap(), actionDto.getClickActionIdList(), actions);
                                        option.put("optAction", actionDto.getEventGroupMap());
                                    } else {
                                        option.put("optAction", actions);
                                    }
                                    if (log.isInfoEnabled()) {
                                        log.info("showNumber--numAction--finish:numAction:{}, actionEventGroupMap:{}", JSONObject.toJSONString(actions), JSONObject.toJSONString(actionDto.getEventGroupMap()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Tree-level actions run after the node loop, so they can use every field and object
        // mapping gathered while walking the nodes.
        this.handelTreeActions(config,formFieldMap,appMap,reportMap,pageMap,formListMap,formObjMap);
        TreeActionDto actionDto = new TreeActionDto();
        // Reads the action setting again after it was rewritten above, to get its records and pass
        // each one to handleOpenMode with the layout component id map. The records are shared with
        // the stored events or list, so any in-place change handleOpenMode makes lands in config.
        List<Map<String, Object>> actions = this.handelTreeEventsToAction(config, "action", actionDto);
        if (actions != null) {
            for (Map<String, Object> action : actions) {
                Map<String, Object> record = ((Map<String, Object>) action.get("record"));
                this.handleOpenMode(record, componentIdMap);
            }
        }

    }

    /**
     * Adds no ids to imgIds for this component.
     */
    @Override
    public void findResourceByExport(Map<String, Object> config, List<String> imgIds) {
    }

    /**
     * Remaps a node's card display settings: each entry in showFieldCard.field and each field
     * placed in cardLayout.grid. A field id or object id with no mapping is written back from the
     * old id. System field names are kept as they are. Any exception is caught and logged, so a
     * malformed card stops partway and leaves the entries already converted in place.
     */
    protected void handleTreeCardMode(Map<String, Object> node, Map<Object, Object> formFieldMap, Map<Object, Object> appMap, Map<Object, Object> reportIdMap, Map<Object, Object> pageMap, Map<Object, Object> formListMap, Map<Object, Object> formObjMap) {

        try {
            if (Util.isNotEmpty(node.get("showFieldCard"))) {
                Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
                if (Util.isNotEmpty(showFieldCard.get("field"))) {
                    List<Map<String, Object>> fieldList = (List<Map<String, Object>>) showFieldCard.get("field");
                    for (Map<String, Object> field : fieldList) {
                        //id:同普通字段
                        Long oldFieldId = Util.getLongValue(Util.null2String(field.get("id")));
                        // The old id is the fallback when formFieldMap has no entry.
                        // formInfo.fieldId is then kept equal to the chosen id.
                        String newFieldId = Util.isNotEmpty(formFieldMap.get(oldFieldId)) ? Util.null2String(formFieldMap.get(oldFieldId)) : Util.null2String(oldFieldId);
                        field.put("id", newFieldId);
                        if (Util.isNotEmpty(field.get("formInfo"))) {
                            Map<String, Object> formInfo = (Map<String, Object>) field.get("formInfo");
                            formInfo.put("fieldId", newFieldId);
                        }
                        //objId：表单对象id
                        Long oldObjId = Util.getLongValue(Util.null2String(field.get("objId")));
                        String newObjId = Util.isNotEmpty(formObjMap.get(oldObjId)) ? Util.null2String(formObjMap.get(oldObjId)) : Util.null2String(oldObjId);
                        field.put("objId", newObjId);
                        //name：字段名称，系统字段不需要处理
                        String oldName = Util.null2String(field.get("name"));
                        // Names in isSysField's fixed lists are left as is; all others are treated
                        // as field ids. Example: "creator" is kept, while "5001" is replaced when
                        // formFieldMap has an entry for 5001.
                        boolean isSysField = this.isSysField(oldName);
                        if (!isSysField) {
                            Long longName = Util.getLongValue(oldName);
                            String newName = Util.isNotEmpty(formFieldMap.get(longName)) ? Util.null2String(formFieldMap.get(longName)) : Util.null2String(longName);
                            field.put("name", newName);
                        } else {
                            field.put("name", oldName);
                        }
                    }
                }
                if (Util.isNotEmpty(showFieldCard.get("cardLayout"))) {
                    Map<String, Object> cardLayout = (Map<String, Object>) showFieldCard.get("cardLayout");
                    if (Util.isNotEmpty(cardLayout.get("grid"))) {
                        // grid is nested three deep, as a list of lists of lists of maps. Each
                        // item that holds a field has that field's id remapped in the same way.
                        List<Object> grid = (List<Object>) cardLayout.get("grid");
                        for (Object gridObject : grid) {
                            List<Object> gridArr = (List<Object>) gridObject;
                            for (Object arr : gridArr) {
                                List<Map<String, Object>> gridMapList = (List<Map<String, Object>>) arr;
                                for (Map<String, Object> gridMap : gridMapList) {
                                    if (Util.isNotEmpty(gridMap.get("field"))) {
                                        Map<String, Object> field = (Map<String, Object>) gridMap.get("field");
                                        Long oldFieldId = Util.getLongValue(Util.null2String(field.get("id")));
                                        String newFieldId = Util.isNotEmpty(formFieldMap.get(oldFieldId)) ? Util.null2String(formFieldMap.get(oldFieldId)) : Util.null2String(oldFieldId);
                                        field.put("id", newFieldId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.log.error("handleTreeCardMode Error:{}", e.getMessage());
        }
    }

    /**
     * Remaps a node's click setting in selectField, only for TreeNodeType "1" or empty. Unlike the
     * other field lookups, fieldId takes the lookup result with no fallback to the old id. The
     * page remapping repeats handelTreeActionPage, but only the name entries of params are
     * changed, not the value entries. Errors are caught and logged.
     */
    protected void handleSelectTreeInfo(Map<String, Object> node,Map<Object, Object> formFieldMap, Map<Object, Object> appMap,  Map<Object, Object> reportIdMap, Map<Object, Object> pageMap, Map<Object, Object> formListMap, Map<Object, Object> formObjMap) {
        try {
            String treeNodeType = Util.null2String(node.get("TreeNodeType"));
            if (Util.isNotEmpty(node.get("selectField")) && ("1".equals(treeNodeType) || "".equals(treeNodeType))) {
                Map<String, Object>selectFieldMap = (Map<String, Object>)node.get("selectField");
                //处理选择字段
                Long oldSelectFieldId = Util.getLongValue(Util.null2String(selectFieldMap.get("fieldId")));
                selectFieldMap.put("fieldId",Util.null2String(formFieldMap.get(oldSelectFieldId)));
                if (Util.isNotEmpty(selectFieldMap.get("actions"))) {
                    TreeActionDto actionDto = new TreeActionDto();
                    // The returned list is never null. Each record's page and params are remapped
                    // before the shape-preserving write-back at the end.
                    List<Map<String, Object>> actions = this.handelTreeEventsToAction(selectFieldMap, "actions", actionDto);
                    //处理page，page 的appid，params需要处理
                    for (Map<String, Object> action : actions) {
                        Map<String, Object> record = (Map<String, Object>) action.get("record");
                        if ( Util.isNotEmpty(record ) && record.get("page") instanceof Map) {
                            Map<String, Object> page = (Map<String, Object>) record.get("page");
                            if (Util.isNotEmpty(page)) {
                                String pageType = Util.null2String(page.get("pageType"));
                                String pageId = Util.null2String(page.get("pageId"));
                                String urlFieldId = Util.null2String(page.get("urlFieldId"));
                                if (Util.isNotEmpty(urlFieldId)) {
                                    String newUrlFieldId = Util.null2String(formFieldMap.get(Util.getLongValue(urlFieldId)));
                                    page.put("urlFieldId", newUrlFieldId);
                                }
                                // The appid lookup runs even when the key is absent. The result is
                                // written only if the page already has an appid key, so no key is
                                // added.
                                String newAppId = Util.null2String(appMap.get(Util.getLongValue(page.get("appid"))));
                                if (page.keySet().contains("appid")) {
                                    page.put("appid",newAppId);
                                }
                                if (Util.isNotEmpty(pageId)) {
                                    // Same page-type dispatch and LAYOUT split as in
                                    // handelTreeActionPage.
                                    if ("SEARCH".equals(pageType) || "SYSTEMPAGE".equals(pageType)) {
                                        page.put("pageId", String.valueOf(formListMap.get(Util.getLongValue(pageId))));
                                    } else if ("PAGE".equals(pageType)) {
                                        page.put("pageId", String.valueOf(pageMap.get(Util.getLongValue(pageId))));
                                    } else if ("REPORT".equals(pageType)) {
                                        page.put("pageId", String.valueOf(reportIdMap.get(Util.getLongValue(pageId))));
                                    } else if ("LAYOUT".equals(pageType)) {
                                        String separator = "/";
                                        String[] pageIdArray = pageId.split(separator);
                                        if (pageIdArray.length != 2) {
                                            separator = "_";
                                            pageIdArray = pageId.split(separator);
                                        }
                                        if (pageIdArray.length == 2) {
                                            String layoutType = pageIdArray[0];
                                            String oldPageId = pageIdArray[1];
                                            page.put("pageId", layoutType + separator + Util.null2String(formObjMap.get(Util.getLongValue(oldPageId,-1L))));
                                        }
                                    }
                                }
                            }
                            // params must be present whenever page is a Map. A missing list
                            // throws, and the outer catch then skips the remaining actions and the
                            // write-back.
                            List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                            for (Map<String, Object> param : params) {
                                if (param.get("name") instanceof Map) {
                                    Map<String, Object> name = (Map) param.get("name");
                                    Long oldFieldId = Util.getLongValue(Util.null2String(name.get("id")), -1);
                                    String newFieldId = Util.null2String(formFieldMap.get(oldFieldId));
                                    if (Util.isNotEmpty(newFieldId)) {
                                        name.put("id", newFieldId);
                                    }
                                    param.put("name", name);
                                }
                            }
                        }
                    }
                    // Stores the setting back in the shape it arrived in, as in the import loop.
                    if (Util.isNotEmpty(actionDto.getEventGroupMap())) {
                        this.handleActionToEvent(actionDto.getEventGroupMap(), actionDto.getClickActionIdList(), actions);
                        selectFieldMap.put("actions", actionDto.getEventGroupMap());
                    } else {
                        selectFieldMap.put("actions", actions);
                    }
                }
            }
        } catch (Exception e) {
            this.log.error("handleSelectTreeInfo Error:{}", e.getMessage());
        }
    }

    /**
     * Converts the three event settings that a node, or the whole tree config, may carry: action,
     * hrmAction and depAction. Each setting is flattened, each record's page is remapped, and the
     * setting is then stored back in its original shape. handelTreeEventsToAction returns an empty
     * list for an absent key, so a map without one of these keys gains it with an empty list.
     */
    protected void handelTreeActions(Map<String, Object> node,Map<Object, Object> formFieldMap, Map<Object, Object> appMap,  Map<Object, Object> reportIdMap, Map<Object, Object> pageMap, Map<Object, Object> formListMap, Map<Object, Object> formObjMap) {
        TreeActionDto actionDto = new TreeActionDto();
        List<Map<String, Object>> actions = this.handelTreeEventsToAction(node,"action",actionDto);
        TreeActionDto hrmActionDto = new TreeActionDto();
        List<Map<String, Object>> hrmActions = this.handelTreeEventsToAction(node, "hrmAction", hrmActionDto);
        TreeActionDto depActionDto = new TreeActionDto();
        List<Map<String, Object>> depActions = this.handelTreeEventsToAction(node, "depAction", depActionDto);
        //关联页面ID处理
        if (actions != null) {
            for (Iterator<Map<String, Object>> iterator = actions.iterator(); iterator.hasNext(); ) {
                Map<String, Object> actionItem = iterator.next();
                Map<String, Object> record = (Map<String, Object>) actionItem.get("record");
                this.handelTreeActionPage(record,formFieldMap, appMap,  reportIdMap,  pageMap,  formListMap,  formObjMap);
            }
            if (Util.isNotEmpty(actionDto.getEventGroupMap())) {
                this.handleActionToEvent(actionDto.getEventGroupMap(), actionDto.getClickActionIdList(), actions);
                node.put("action", actionDto.getEventGroupMap());
            } else {
                node.put("action", actions);
            }
        }
        //关联页面ID处理
        if (hrmActions != null) {
            for (Iterator<Map<String, Object>> iterator = hrmActions.iterator(); iterator.hasNext(); ) {
                Map<String, Object> actionItem = iterator.next();
                Map<String, Object> record = (Map<String, Object>) actionItem.get("record");
                this.handelTreeActionPage(record,formFieldMap, appMap,  reportIdMap,  pageMap,  formListMap,  formObjMap);
            }
            if (Util.isNotEmpty(hrmActionDto.getEventGroupMap())) {
                this.handleActionToEvent(hrmActionDto.getEventGroupMap(), hrmActionDto.getClickActionIdList(), hrmActions);
                node.put("hrmAction", hrmActionDto.getEventGroupMap());
            } else {
                node.put("hrmAction", hrmActions);
            }
        }
        //关联页面ID处理
        if (depActions != null) {
            for (Iterator<Map<String, Object>> iterator = depActions.iterator(); iterator.hasNext(); ) {
                Map<String, Object> actionItem = iterator.next();
                Map<String, Object> record = (Map<String, Object>) actionItem.get("record");
                this.handelTreeActionPage(record,formFieldMap, appMap,  reportIdMap,  pageMap,  formListMap,  formObjMap);
            }
            if (Util.isNotEmpty(depActionDto.getEventGroupMap())) {
                this.handleActionToEvent(depActionDto.getEventGroupMap(), depActionDto.getClickActionIdList(), depActions);
                node.put("depAction", depActionDto.getEventGroupMap());
            } else {
                node.put("depAction", depActions);
            }
        }
    }

    /**
     * Remaps the page target and the parameters of one action record. Nothing happens unless the
     * record exists and its page is a Map. Params are processed only in that case, and must then
     * be present.
     */
    protected void handelTreeActionPage(Map<String, Object> record,Map<Object, Object> formFieldMap, Map<Object, Object> appMap,  Map<Object, Object> reportIdMap, Map<Object, Object> pageMap, Map<Object, Object> formListMap, Map<Object, Object> formObjMap) {
        if ( record != null && record.get("page") instanceof Map) {
            //appid、pageId、params的name和value重新处理
            Map <String,Object>page = (Map<String,Object>)record.get("page");
            if (page!= null) {
                String pageType = Util.null2String(page.get("pageType"));
                String pageId = Util.null2String(page.get("pageId"));
                String urlFieldId = Util.null2String(page.get("urlFieldId"));
                if (Util.isNotEmpty(urlFieldId)) {
                    String newUrlFieldId = Util.null2String(formFieldMap.get(Util.getLongValue(urlFieldId)));
                    page.put("urlFieldId",newUrlFieldId);
                }
                // The lookup always runs, but appid is overwritten only when the page already has
                // that key.
                String newAppId = Util.null2String(appMap.get(Util.getLongValue(page.get("appid"))));
                if (page.keySet().contains("appid")) {
                    page.put("appid",newAppId);
                }
                if (Util.isNotEmpty(pageId)) {
                    // Dispatch on pageType: SEARCH and SYSTEMPAGE use the form list map, PAGE the
                    // page map, and REPORT the report map. String.valueOf on a missing mapping
                    // writes the text "null". Other page types keep their pageId.
                    if ("SEARCH".equals(pageType) || "SYSTEMPAGE".equals(pageType)) {
                        page.put("pageId", String.valueOf(formListMap.get(Util.getLongValue(pageId))));
                    } else if ("PAGE".equals(pageType)) {
                        page.put("pageId", String.valueOf(pageMap.get(Util.getLongValue(pageId))));
                    } else if ("REPORT".equals(pageType)) {
                        page.put("pageId", String.valueOf(reportIdMap.get(Util.getLongValue(pageId))));
                    } else if ("LAYOUT".equals(pageType)) {
                        // LAYOUT ids take the form type/id or type_id. Example: "form/123" splits
                        // into two parts on "/" and becomes "form/" plus formObjMap's value for
                        // 123. "form_123" gives one part on "/", so "_" is tried instead. Ids that
                        // give two parts under neither separator are left unchanged.
                        String separator = "/";
                        String[] pageIdArray = pageId.split(separator);
                        if (pageIdArray.length != 2) {
                            separator = "_";
                            pageIdArray = pageId.split(separator);
                        }
                        if (pageIdArray.length == 2) {
                            String layoutType = pageIdArray[0];
                            String oldPageId = pageIdArray[1];
                            page.put("pageId", layoutType + separator + Util.null2String(formObjMap.get(Util.getLongValue(oldPageId,-1))));
                        }
                    }
                }
            }
            List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
            for (Map<String, Object> param : params) {
                if (param.get("name") instanceof Map) {
                    //名称
                    Map<String, Object> name = (Map) param.get("name");
                    Long oldFieldId = Util.getLongValue(Util.null2String(name.get("id")), -1);
                    String newFieldId = Util.null2String(formFieldMap.get(oldFieldId));
                    if (Util.isNotEmpty(newFieldId)) {
                        name.put("id", newFieldId);
                    }
                    param.put("name", name);
                }
                if (param.get("value") instanceof Map) {
                    //赋值
                    Map<String, Object> value = (Map) param.get("value");
                    Long oldFieldId = Util.getLongValue(Util.null2String(value.get("id")), -1);
                    String newFieldId = Util.null2String(formFieldMap.get(oldFieldId));
                    if (Util.isNotEmpty(newFieldId)) {
                        value.put("id", newFieldId);
                        value.put("name", newFieldId);
                    }
                    param.put("value", value);
                }
            }
        }
    }

    /**
     * Copy path: replaces component ids inside event settings using compIdMap. A tree-level action
     * in event-group form goes through replaceEvent, and a flat list goes through handleOpenMode
     * per record. For nodes, only Map-shaped settings are handled: action, selectField.actions,
     * and the numAction and optAction entries of nodeOperateSet.
     */
    @Override
    public void handleComponentByCopy(Map<String, Object> config,Map<String,String> compIdMap){
        Object action = config.get("action");
        if (Util.isNotEmpty(action)) {
            if (action instanceof Map) {
                this.replaceEvent(config,compIdMap,"action");
            } else if (action instanceof List) {
               List<Map<String,Object>> actionList = (List<Map<String,Object>>)action;
               for (Map<String, Object> oldAction : actionList) {
                   Map<String,Object>record = (Map<String,Object>)oldAction.get("record");
                   this.handleOpenMode(record,compIdMap);
               }
            }
        }
        if (config.get("nodes") instanceof List) {
            List<Map<String, Object>> nodes = (List<Map<String, Object>>) config.get("nodes");
            if (nodes != null && nodes.size()>0) {
                for (Map<String, Object> node : nodes) {
                    if (node.get("action") instanceof Map) {
                        this.replaceEvent(node,compIdMap,"action");
                    }
                    if (node.get("selectField") instanceof Map) {
                        Map<String,Object> selectFieldMap = (Map<String,Object>)node.get("selectField");
                        if (selectFieldMap != null && selectFieldMap.get("actions") instanceof Map) {
                            this.replaceEvent(selectFieldMap,compIdMap,"actions");
                        }
                    }
                    if (node.get("nodeOperateSet") instanceof Map) {
                        Map<String,Object> nodeOperateSetMap = (Map<String,Object>)node.get("nodeOperateSet");
                        if (nodeOperateSetMap != null && nodeOperateSetMap.get("showNumber") instanceof List) {
                            this.delOperateSet((List<Map<String,Object>>)nodeOperateSetMap.get("showNumber"),"numAction",compIdMap);
                        }
                        if (nodeOperateSetMap != null && nodeOperateSetMap.get("optionSet") instanceof List) {
                            this.delOperateSet((List<Map<String,Object>>)nodeOperateSetMap.get("optionSet"),"optAction",compIdMap);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies replaceEvent to each entry whose key holds a Map. Entries holding a list or nothing
     * are skipped.
     */
    private void delOperateSet (List<Map<String,Object>>operateSet,String key,Map<String,String>compIdMap) {
        if (operateSet == null) {
            return;
        }
        for (Map<String, Object> operateSetMap : operateSet) {
            if (operateSetMap.get(key) instanceof Map) {
                this.replaceEvent(operateSetMap, compIdMap,key);
            }
        }
    }

    /**
     * Walks eventGroup, then each group, then its events, passing every event to
     * replaceEventCompId. Callers check that node.get(key) is a Map before calling. A missing
     * eventGroup returns early, but each group must carry an events list.
     */
    private void replaceEvent(Map<String,Object>node,Map<String,String> compIdMap,String key) {
        if (node == null) {
            return;
        }
        Map<String, Object> actionMap = (Map<String, Object>) node.get(key);
        List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>) actionMap.get("eventGroup");
        if (eventGroupList == null) {
            return;
        }
        for (List<Map<String, Object>> eventGroup : eventGroupList) {
            for (Map<String, Object> group : eventGroup) {
                List<Map<String, Object>> events = (List<Map<String, Object>>) group.get("events");
                for (Map<String, Object> event : events) {
                    this.replaceEventCompId(event,compIdMap);
                }
            }
        }
    }

    /**
     * Returns true when name is one of the fixed system field names or ids in the two lists. The
     * match is exact and case-sensitive, so "Creator" gives false, as do null and unknown names.
     */
    public boolean isSysField(String name) {
        boolean flag = false;
        List<String> nameList = Arrays.asList("name", "creator", "create_time", "update_time", "id", "updater", "data_status", "flow_status", "current_step", "batchpubtags", "batchmytags", "operate", "data_read_status", "classification", "flow_system_number");
        List<String> idList = Arrays.asList("1", "2", "3", "4", "5", "6", "8", "9", "10", "11", "12", "13", "14", "15", "16", "101", "102", "103", "104", "105", "106", "108", "109", "1010");
        if (nameList.contains(name) || idList.contains(name)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Normalises the event setting under actionKey into a flat action list. A Map value is copied
     * into eventGroupMap and flattened by handleEventToAction, which also collects the NewPage
     * ids. Any other value is taken as the list itself, and null or empty becomes a new empty
     * list, so the result is never null. The dto receives the map, which is empty for the list
     * form, so callers can tell which shape to write back.
     */
    protected List <Map<String, Object>> handelTreeEventsToAction(Map<String, Object> node, String actionKey, TreeActionDto treeActionDto) {
        Map<String, List<List<Map<String, Object>>>> eventGroupMap = new HashMap<>();
        List <Map<String, Object>> actions;
        List <String> clickActionIdList = new ArrayList<>();
        if (node.get(actionKey) instanceof Map) {
            try {
                // putAll is a shallow copy: the eventGroup lists and event maps are still the
                // node's own, so later changes to the records reach the node.
                eventGroupMap.putAll((Map<String, List<List<Map<String, Object>>>>) node.get(actionKey));
            } catch (ClassCastException e) {
                this.log.error("handelTreeEventsToAction ClassCastException:{}",e.getMessage());
                eventGroupMap = new HashMap<>();
            }
            actions = this.handleEventToAction(eventGroupMap, clickActionIdList);
        } else {
            actions = (List <Map<String, Object>>) node.get(actionKey);
            if (CollectionUtils.isEmpty(actions)) {
                actions = new ArrayList<>();
            }
        }
        this.log.error("handelTreeEventsToAction action:{},eventGroupMap:{}",actions,eventGroupMap);
        treeActionDto.setEventGroupMap(eventGroupMap);
        treeActionDto.setClickActionIdList(clickActionIdList);
        return actions;
    }

    /**
     * Flattens an event-group map. For every event whose type is NewPage, compared without case,
     * it builds one action and records the event id in clickActionIdList; other event types
     * produce no action. Returns an empty list when the map or eventGroup is empty. On an
     * exception it logs it and returns the actions built so far.
     */
    protected List<Map<String, Object>> handleEventToAction(Map<String, List<List<Map<String, Object>>>> eventGroupMap, List <String> clickActionIdList) {
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(eventGroupMap)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            List<List<Map<String, Object>>>eventGroupList = eventGroupMap.get("eventGroup");
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(eventGroupList)) {
                return new ArrayList<>();
            }
            for (List<Map<String, Object>>eventGroups : eventGroupList) {
                for (Map<String, Object> eventGroup : eventGroups) {
                    List <Map<String, Object>> events  = (List <Map<String, Object>>)  eventGroup.get("events");
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(events))  {
                        for (Map<String, Object> event : events) {
                            String id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(event.get("id"));
                            if ("NewPage".equalsIgnoreCase(com.zalmevel.ebuilder.form.common.utils.Util.null2String(event.get("type")))) {
                                Map<String, Object> action = this.packgeEventToAction(event);
                                // The group's actionDesc overwrites the name taken from the event
                                // itself.
                                action.put("name", com.zalmevel.ebuilder.form.common.utils.Util.null2String(eventGroup.get("actionDesc")));
                                result.add(action);
                                clickActionIdList.add(id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.log.error("handleEventToAction exception:{}",e);
        }
        return result;
    }

    /**
     * Writes each action's record back as linkInfo on the event with the same id, compared without
     * case. The first matching action wins, and events with no match are left alone. Changes
     * eventGroupMap in place.
     */
    protected List<Map<String, Object>> handleActionToEvent(Map<String, List<List<Map<String, Object>>>> eventGroupMap, List <String> clickActionIdList, List <Map<String, Object>> newActions) {
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(eventGroupMap)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            List<List<Map<String, Object>>>eventGroupList = eventGroupMap.get("eventGroup");
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(eventGroupList)) {
                return new ArrayList<>();
            }
            for (List<Map<String, Object>>eventGroups : eventGroupList) {
                for (Map<String, Object> eventGroup : eventGroups) {
                    List <Map<String, Object>> events  = (List <Map<String, Object>>)  eventGroup.get("events");
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(events))  {
                        for (Map<String, Object> event : events) {
                            String id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(event.get("id"));
                            for (Map<String, Object> newAction : newActions) {
                                String newActionId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(newAction.get("id"));
                                if (id.equalsIgnoreCase(newActionId)) {
                                    event.put("linkInfo",newAction.get("record"));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.log.error("handleActionToEvent exception:{}",e);
        }
        return result;
    }

    /**
     * Builds one action map from an event: id, type, name from actionDesc, an empty act, and the
     * event's linkInfo as record. The record is the same object as linkInfo, not a copy. An empty
     * event yields an empty map, which the caller still adds.
     */
    protected Map<String,Object> packgeEventToAction(Map<String, Object> event) {
        Map<String, Object> resultMap = new HashMap<>();
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(event)) {
            resultMap.put("id", com.zalmevel.ebuilder.form.common.utils.Util.null2String(event.get("id")));
            resultMap.put("type", com.zalmevel.ebuilder.form.common.utils.Util.null2String(event.get("type")));
            resultMap.put("name",com.zalmevel.ebuilder.form.common.utils.Util.null2String(event.get("actionDesc")));
            resultMap.put("act", "");
            resultMap.put("record", event.get("linkInfo"));
        }
        return resultMap;
    }

    /**
     * Lets the parent transfer logic handle the component config, the tree-level action map, each
     * node, and each node's action map. It reports whether any of these calls asked for an update.
     * Each flag is computed before the OR, so every call runs even after an earlier one returned
     * true.
     */
    @Override
    public boolean transferDataToOtherApp(Map<String, Object> config, TransferDto transferDto) {
        boolean needUpdate = super.transferDataToOtherApp(config, transferDto);
        if (config.get("action") instanceof Map) {
            Map<String, Object> action = (Map<String, Object>)config.get("action");
            if (action != null) {
                boolean flag = super.transferDataToOtherApp(action, transferDto);
                needUpdate = needUpdate || flag;
            }
        }
        if (config.get("nodes") instanceof List) {
            List<Map<String, Object>> nodes = (List<Map<String, Object>>) config.get("nodes");
            if (nodes != null && nodes.size()>0) {
                for (Map<String, Object> node : nodes) {
                    boolean flag = super.transferDataToOtherApp(node, transferDto);
                    needUpdate = needUpdate || flag;
                    if (node.get("action") instanceof Map) {
                        Map<String, Object> action = (Map<String, Object>)node.get("action");
                        if (action != null) {
                            boolean flag1 = super.transferDataToOtherApp(action, transferDto);
                            needUpdate = needUpdate || flag1;
                        }
                    }
                }
            }
        }
        return needUpdate;
    }

    /**
     * Drops nodes whose dataset is non-empty but not found by EBExportAndImportUtil.isExistDataSet
     * against existsDataSet; nodes with no dataset stay. The nodes list inside configMap is
     * changed in place through the iterator before the map is set back on the component.
     */
    @Override
    public void handleDatasetField(LayoutComponentEntity layoutComponent, Map<String, Boolean> existsDataSet) {
        Map<String, Object> configMap = layoutComponent.getConfigMap();
        // 节点处理
        if (configMap.get("nodes") instanceof List) {
            List<Map<String, Object>> nodes = Optional.ofNullable((List<Map<String, Object>>)configMap.get("nodes")).orElse(Collections.emptyList());
            for (Iterator<Map<String, Object>> iterator = nodes.iterator(); iterator.hasNext();) {
                Map<String, Object> node = iterator.next();
                Map<String, Object> datasetObj = Optional.ofNullable((Map<String, Object>) node.get("dataset")).orElse(Collections.emptyMap());
                if (Util.isNotEmpty(datasetObj)) {
                    boolean exists = EBExportAndImportUtil.isExistDataSet(existsDataSet, datasetObj);
                    if (!exists) {
                        iterator.remove();
                    }
                }
            }
            layoutComponent.setConfigMap(configMap);
        }
    }
}
