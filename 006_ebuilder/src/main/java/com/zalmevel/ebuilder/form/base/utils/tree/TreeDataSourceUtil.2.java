package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TreeDataSourceUtil implements MultilangSetService {

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private ObjDao objDao;

    /**
     * Rewrites each action's params in place and returns the same list. A param whose value is a
     * map becomes one entry per field option, and every param is marked as a fixed name.
     */
    public List<Map<String, Object>> sortSelectFieldActions(List<Map<String, Object>> actions, List<Map<String, Object>> fieldOptions, String targetConditionId) {
        if (Util.isNotEmpty(actions)) {
            for (Map<String, Object> action : actions) {
                String actionId = Util.null2String(action.get("id"));
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map<String, Object>) record.get("page");
                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            if (param.get("value") instanceof Map) {
                                String name = "";
                                if (param.get("name") instanceof Map) {
                                    Map<String, Object> nameMap = (Map<String, Object>) param.get("name");
                                    // A param name given as a map is flattened to "field_" plus
                                    // its id. Example: {id: 12} becomes "field_12".
                                    name = "field_" + Util.null2String(nameMap.get("id"));
                                    param.put("name", name);
                                }
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String fid = Util.null2String(value.get("id"));
                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                for (int i = 0; i < fieldOptions.size(); i++) {
                                    Map<String, Object> actionVal = new HashMap<>();
                                    String optionId = Util.null2String(fieldOptions.get(i).get("value"));
                                    String optionName = Util.null2String(fieldOptions.get(i).get("name"));
                                    // "optionId" maps each option to itself, "optionName" maps it
                                    // to its name, and any other fid leaves an empty map for that
                                    // option.
                                    if ("optionId".equalsIgnoreCase(fid)) {
                                        actionVal.put(optionId, optionId);
                                    } else if ("optionName".equalsIgnoreCase(fid)) {
                                        actionVal.put(optionId, optionName);
                                    }
                                    //每个选项都要加到动作中
                                    actionValues.add(actionVal);
                                }
                                param.put("value", actionValues);
                            }
                            param.remove("type");
                            param.put("nameType", "fixed");
                            // The target condition id is unique per action because the action id
                            // is appended.
                            param.put("targetConditionId", targetConditionId + actionId);
                        }
                        record.put("params", params);
                    }
                }
                action.put("record", record);
            }
        }
        return actions;
    }

    public Map<String, Map<String, Object>> checkTreeRight(List<Map<String, Object>> nodeDatas, Map<String, Object> preFieldVal,
                                                           Map<String, Object> currentNode, List<Map<String, Object>> nextNodes,
                                                           DataSource dataSource, SimpleEmployee user, Map<String, Object> nodeRightMap,
                                                           Map<String, List<VformField>> allNodesFields,
                                                           Map<String, Object> nodeOperateSet) {
        // Result maps each data id to its rights: canCreate, canEdit, canDelete, createList and
        // optional editInfo and deleteInfo.
        Map<String, Map<String, Object>> result = new HashMap<>();
        String employeeId = Util.null2String(user.getEmployeeId());
        String tenantKey = Util.null2String(user.getTenantKey());
        List<String> dataIdList = new ArrayList<>();
        Map<String, Object> formDataToDataId = new HashMap<>();
        Map<String, Object> optionInfo = new HashMap<>();
        // 1.获取当前节点ID
        String currentNodeId = Util.null2String(currentNode.get("id"));
        Map<String, Object> currentDataSet = (Map<String, Object>) currentNode.get("dataset");
        String tableText = Util.null2String(currentDataSet.get("text"));
        // 2.获取本节点的数据
        if (Util.isEmpty(nodeDatas)) {
            return result;
        }
        for (Map<String, Object> nodeData : nodeDatas) {
            String dataId = Util.null2String(nodeData.get("id"));
            String name = Util.null2String(nodeData.get("name"));
            dataIdList.add(dataId);
            formDataToDataId.put(dataId, dataId);
            optionInfo.put(dataId, name);
        }
        boolean canCreate = false;
        //当前节点有新建动作则当前节点可新建
        if (Util.isEmpty(nodeRightMap)) {
            nodeRightMap = new HashMap<>();
        }
        // The node can create when the right map has any non-empty entry for its own id.
        if (Util.isNotEmpty(nodeRightMap.get(currentNodeId))) {
            //可新建
            canCreate = true;
        }
        // 3.获取下个节点创建所需信息:parentFieldValueMap(数据id,字段值),associatedField(字段id),objId,objName,type,value
        Map<String, List<Map<String, Object>>> nextNodeCreateInfo = new HashMap<>();
        List<VformField> currentNodeFieldList = Optional.ofNullable(allNodesFields.get(currentNodeId)).orElse(new ArrayList<>());
        // Collectors.toMap throws if two fields share the same name.
        Map<String, VformField> currentNodeFieldMap = currentNodeFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        if (Util.isNotEmpty(nextNodes)) {
            for (int i = 0; i < nextNodes.size(); i++) {
                Map<String, Object> nextNode = nextNodes.get(i);
                String nextNodeId = Util.null2String(nextNode.get("id"));
                Map<String, Object> parentFieldValueMap = new HashMap<>();
                // 3.1 nextNodeMap(节点id,[objId,objName,type])  有新建数所权限的节点
                if (Util.isNotEmpty(nodeRightMap.get(nextNodeId))) {
                    // 3.2 objId,objName,type
                    Map<String, Object> nextNodeMap = (Map<String, Object>) Optional.ofNullable(nodeRightMap.get(nextNodeId)).orElse(new HashMap<>());
                    String nextNodeObjId = Util.null2String(nextNodeMap.get("objId"));
                    String nextNodeObjName = Util.null2String(nextNodeMap.get("objName"));
                    String openModeToNew = Util.null2String(nextNodeMap.get("openModeToNew"));
                    String parentFieldId = Util.null2String(nextNode.get("parentField"));
                    VformField parentField = currentNodeFieldMap.get(parentFieldId);
                    List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(nextNodeId)).orElse(new ArrayList<>());
                    Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
                    if (Util.isNotEmpty(vformFieldMap)) {
                        // Field names in the next node are looked up case-insensitively, matching
                        // the case-insensitive row maps.
                        vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
                    }
                    Map<String, Object> optionIdToNameMap = new HashMap<>();
                    // 3.3 parentFieldValueMap
                    if (parentField != null && SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(parentField.getId()))) {
                        //id
                        parentFieldValueMap.putAll(formDataToDataId);
                    } else {
                        // 字段值
                        optionInfo.clear();
                        // Rows without an id fall back to getUniqueKey, so every row still gets a
                        // key in parentFieldValueMap.
                        for (Map<String, Object> data : nodeDatas) {
                            String dataId = "";
                            if (Util.isNotEmpty(data.get("id"))) {
                                dataId = Util.null2String(data.get("id"));
                            } else {
                                dataId = this.getUniqueKey(data);
                            }
                            String name = Util.null2String(data.get("name"));
                            String val = this.getFieldVal(data, parentField, true);
                            parentFieldValueMap.put(dataId, val);
                            optionInfo.put(dataId, name);
                        }
                    }
                    String associatedFieldId = Util.null2String(nextNode.get("associatedField"));
                    Map<String, Object> dataSet = (Map<String, Object>) nextNode.get("dataset");
                    String nextNodeGroupId = Util.null2String(dataSet.get("groupId"));
                    String typeId = "";
                    String typeName = "";
                    String operType = "";
                    VformField associatedField = vformFieldMap.get(associatedFieldId);
                    String associatedComponentKey = Util.null2String(associatedField.getComponentKey());
                    if ("weaver-ebuilder-form-service".equals(nextNodeGroupId)) {
                        typeId = "objId";
                        typeName = "objName";
                        operType = "ebuilderform";
                    } else if ("weaver-workflow-report-serviceworkflowreport".equals(nextNodeGroupId)) {
                        typeId = "workflowId";
                        typeName = "workflowName";
                        operType = "workflow";
                        nextNodeObjId = Util.null2String(nextNodeMap.get(typeId));
                        nextNodeObjName = Util.null2String(nextNodeMap.get(typeName));
                    }
                    boolean isDoMultiFlag = false;
                    // 查询关联字段options,提取所有的optionName
                    if (ComponentKeyUtil.isDoMultiSelect(associatedComponentKey)) {
                        isDoMultiFlag = true;
                        // For an Ebuilder association, option names come from the current node's
                        // row names; for other multi-selects they come from the field config
                        // "options" list.
                        if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(associatedComponentKey)) {
                            optionIdToNameMap.putAll(optionInfo);
                        } else {
                            String config = Util.null2String(associatedField.getConfig());
                            if (Util.isNotEmpty(config)) {
                                JSONObject fieldConfig = JSONObject.parseObject(config);
                                List<Map<String, Object>> optionList = (List<Map<String, Object>>) Optional.ofNullable(fieldConfig.get("options")).orElse(new ArrayList<>());
                                for (Map<String, Object> fieldContentInfo : optionList) {
                                    String optionId = Util.null2String(fieldContentInfo.get("value"));
                                    String content = Util.null2String(fieldContentInfo.get("name"));
                                    optionIdToNameMap.put(optionId, content);
                                }
                            }
                        }
                    }
                    // Create entries accumulate per data id, so one row can hold one create entry
                    // per next node that grants a create right.
                    for (Map<String, Object> nodeData : nodeDatas) {
                        String dataId = Util.null2String(nodeData.get("id"));
                        List<Map<String, Object>> createInfoList = nextNodeCreateInfo.get(dataId);
                        if (Util.isEmpty(createInfoList)) {
                            createInfoList = new ArrayList<>();
                        }
                        Map<String, Object> createInfo = new HashMap<>();
                        // fieldId,name,value,id
                        createInfo.put("fieldId", Util.null2String(associatedFieldId));
                        createInfo.put(typeName, nextNodeObjName);
                        createInfo.put(typeId, Util.null2String(nextNodeObjId));
                        createInfo.put("type", operType);
                        createInfo.put("isFlow", Util.null2String(nodeData.get("is_flow")));
                        createInfo.put("openModeToNew", openModeToNew);
                        String fieldOptionId = "";
                        String fieldContent = "";
                        // Multi-select associated fields need both the option id and its display
                        // name; other fields pass only the raw parent value as content.
                        if (isDoMultiFlag) {
                            fieldOptionId = Util.null2String(parentFieldValueMap.get(dataId));
                            fieldContent = Util.null2String(optionIdToNameMap.get(fieldOptionId));
                        } else {
                            fieldContent = Util.null2String(parentFieldValueMap.get(dataId));
                        }
                        Map value = fieldsUtil.getTreeAssoFieldData(fieldContent, fieldOptionId, user, associatedComponentKey, new HashMap<>());
                        createInfo.put("value", value);
                        createInfoList.add(createInfo);
                        nextNodeCreateInfo.put(dataId, createInfoList);
                    }
                }
            }
        }
        List<String> updateRightFormDataIds = null;
        List<String> deleteRightFormDataIds = null;
        boolean canEditAll = false;
        boolean canDeleteAll = false;
        String groupId = dataSource.getDsGroupId();
        String tableId = Util.null2String(dataSource.getDsTableId());
        String sourceType = Util.null2String(dataSource.getDsSourceType());
        //判断前端的操作权限及生成新建和编辑的信息,编辑:objId,objName,createInfo:type,value{},
        Obj obj = null;
        // 流程/表单类型
        String typeId = "";
        String typeName = "";
        String type = "";
        // Only form data sources ask the runtime service for per-row edit and delete rights; any
        // other source keeps every row non-editable and non-deletable.
        if ("weaver-ebuilder-form-service".equals(groupId) || "FORM".equalsIgnoreCase(sourceType)) {
            // A missing form record becomes an empty Obj, so the calls that follow always receive
            // a non-null object.
            obj = (Obj) Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(tableId), user.getTenantKey())).orElse(new Obj());
            Map<String, List<String>> formTreeRight = ebFormRuntimeService.getFormTreeRight(obj, user, currentNodeId, dataIdList, nodeRightMap);
            updateRightFormDataIds = formTreeRight.get("updateRightFormDataIds");
            deleteRightFormDataIds = formTreeRight.get("deleteRightFormDataIds");
            if (Util.isNotEmpty(formTreeRight.get("canEditAll"))) {
                canEditAll = true;
            }
            if (Util.isNotEmpty(formTreeRight.get("canDeleteAll"))) {
                canDeleteAll = true;
            }
            typeId = "objId";
            typeName = "objName";
            type = "ebuilderform";
        } else {
            typeId = "workflowId";
            typeName = "workflowName";
            type = "workflow";
        }
        // 语言包
        int languageId = I18nLanguageUtil.getLangId(Util.getLongValue(employeeId));
        // 4.返回每条数据的操作权限
        for (int j = 0; j < nodeDatas.size(); j++) {
            String dataId = Util.null2String(Util.null2String(nodeDatas.get(j).get("id")));
            boolean canEdit = false;
            boolean canDelete = false;
            String isFlow = Util.null2String(nodeDatas.get(j).get("is_flow"));
            Map<String, Object> rightInfoMap = new HashMap<>();
            // 表单可编辑
            if (canEditAll || (Util.isNotEmpty(updateRightFormDataIds) && Util.isNotEmpty(obj) && updateRightFormDataIds.contains(dataId))) {
                canEdit = true;
                Map<String, Object> objInfo = new HashMap<>();
                objInfo.put("objId", Util.null2String(obj.getId()));
                // 标签 编辑
                String objName = SystemEnv.getHtmlLabelName(54009L, languageId, tenantKey, "编辑") + obj.getObjName();
                objInfo.put("objName", objName);
                objInfo.put("isFlow", isFlow);
                objInfo.put("openModeToEdit", Util.null2String(nodeOperateSet.get("openModeToEdit")));
                rightInfoMap.put("editInfo", objInfo);
            }
            // 表单可删除
            if (canDeleteAll || (Util.isNotEmpty(deleteRightFormDataIds) && Util.isNotEmpty(obj) && deleteRightFormDataIds.contains(dataId))) {
                canDelete = true;
                Map<String, Object> objInfo = new HashMap<>();
                objInfo.put("objId", Util.null2String(obj.getId()));
                // 标签 删除
                String objName = SystemEnv.getHtmlLabelName(53951L, languageId, tenantKey, "删除") + obj.getObjName();
                objInfo.put("objName", objName);
                objInfo.put("isFlow", isFlow);
                rightInfoMap.put("deleteInfo", objInfo);
            }
            // 获取此条数据下一层新建的信息
            List<Map<String, Object>> createList = new ArrayList<>();
            // 此条数据本节点下一节点所需要的新建信息
            if (Util.isNotEmpty(nextNodeCreateInfo.get(dataId))) {
                createList.addAll(nextNodeCreateInfo.get(dataId));
            }
            // 本身节点的下一层信息
            if (canCreate) {
                // preFieldVal is expected to map each data id to a map of string pairs, such as
                // the output of getFieldRightMap.
                Map<String, String> preFieldInfo = (Map<String, String>) preFieldVal.get(dataId);
                Map<String, Object> createInfo = new HashMap<>();
                createInfo.put(typeId, tableId);
                String objName = Util.null2String(tableText);
                // 标签：表单
                String name = SystemEnv.getHtmlLabelName(54107L, languageId, tenantKey, "表单");
                if (objName.endsWith(name)) {
                    // Strip the trailing "form" label so the "new" label is not doubled; the max
                    // with zero keeps the substring end from going negative. Example: with a
                    // 2-character label, "Orders表单" has 10 characters, so it becomes "Orders".
                    int nameLength = (objName.length() - name.length()) > 0 ? (objName.length() - name.length()) : 0;
                    objName = objName.substring(0, nameLength);
                }
                // 标签-新建
                objName = SystemEnv.getHtmlLabelName(54007L, languageId, tenantKey, "新建") + objName;
                createInfo.put(typeName, objName);
                createInfo.put("type", type);
                createInfo.put("openModeToNew", Util.null2String(nodeOperateSet.get("openModeToNew")));
                // 有新建权限 但是无过滤字段信息则不允许新建
                if (Util.isNotEmpty(preFieldInfo)) {
                    createInfo.putAll(preFieldInfo);
                    createList.add(createInfo);
                }
            }
            rightInfoMap.put("createList", createList);
            rightInfoMap.put("canCreate", canCreate);
            rightInfoMap.put("canEdit", canEdit);
            rightInfoMap.put("canDelete", canDelete);
            result.put(dataId, rightInfoMap);
        }
        return result;
    }

    /**
     * Builds, for each row of the parent node, the parent-field value used to prefill new child
     * records, keyed by the row id.
     */
    public Map<String, Object> getFieldRightMap(DataSource dataSource, List<Map<String, Object>> TnodeDatas, VformField preField, SimpleEmployee user) {
        Map<String, Object> preFieldRight = new HashMap<>();
        // Without a parent field there is nothing to prefill, so an empty map is returned.
        if (Util.isEmpty(preField)) {
            return preFieldRight;
        }
        String preFieldId = Util.null2String(preField.getIdStr());
        String preComponentKey = Util.null2String(preField.getComponentKey());
        // 提取父字段选项id
        List<String> optionIdList = TnodeDatas.stream().map(e -> Util.null2String((Object) e.get("id"))).collect(Collectors.toList());
        Map<String, Object> ebuilderNameMap = null;
        // 查询 ebuilder所有id对应名称 [{id:name}]
        if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(preComponentKey)) {
            String objId = dataSource.getDsTableId();
            // A non-numeric app id is passed as null instead of being parsed.
            Long appId = NumberUtils.isNumber(dataSource.getEbAppId()) ? Util.getLongValue(dataSource.getEbAppId()) : null;
            // For an Ebuilder field the display names are fetched in one call for all ids; a null
            // reply counts as no names.
            ebuilderNameMap = (Map<String, Object>) Optional.ofNullable(ebFormRuntimeService.getEbuilderParams(optionIdList, Util.getLongValue(preFieldId), user, objId, objId, appId)).orElse(new HashMap<>());
        }
        for (Map<String, Object> item : TnodeDatas) {
            Map<String, Object> preFieldInfo = new HashMap<>();
            String fieldContent = Util.null2String(item.get("id"));
            String fieldOptionId = Util.null2String(item.get("id"));
            if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(preComponentKey)) {
                // For an Ebuilder field the content is the name looked up for the id; for other
                // fields it is the id itself.
                fieldContent = Util.null2String(ebuilderNameMap.get(fieldOptionId));
            }
            String isFlow = Util.null2String(item.get("is_flow"));
            Map value = fieldsUtil.getTreeAssoFieldData(fieldContent, fieldOptionId, user, preComponentKey, new HashMap<>());
            preFieldInfo.put("isFlow", isFlow);
            preFieldInfo.put("value", value);
            preFieldInfo.put("fieldId", preFieldId);
            preFieldRight.put(fieldOptionId, preFieldInfo);
        }
        return preFieldRight;
    }

    /**
     * Returns "nodeDatas", the converted tree rows, and "dataIdToShowFieldMap", the display-field
     * values per primary id. Both are present even when the input is empty.
     */
    public Map<String, Object> handleTreeDatas(List<Map<String, Object>> datas, VformField primaryField, VformField preField, VformField selectField, VformField showField, VformField associatedField, List<VformField> showFieldInfoList, boolean isRemovePre, VformField iconField) {
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> nodeDatas = new ArrayList<>();
        Map<String, Map<String, Object>> dataIdToShowFieldMap = new HashMap<>();
        result.put("nodeDatas", nodeDatas);
        result.put("dataIdToShowFieldMap", dataIdToShowFieldMap);
        if (Util.isEmpty(datas)) {
            return result;
        }
        // Keys are made case-insensitive so field names match column names whatever their case.
        datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
        List<Map<String, Object>> treeDataList = getTreeDataList(datas, primaryField, preField, selectField, showField, associatedField, showFieldInfoList, isRemovePre, iconField);
        // 展示字段信息
        for (Map<String, Object> data : datas) {
            String primaryId = this.getFieldVal(data, primaryField, true);
            if (Util.isNotEmpty(showFieldInfoList)) {
                Map<String, Object> showFieldMap = new HashMap<>();
                for (VformField vformField : showFieldInfoList) {
                    String fieldVal = this.getFieldVal(data, vformField, false);
                    // Empty display values are left out, so the map holds only fields that have a
                    // value.
                    if (Util.isNotEmpty(fieldVal)) {
                        // 名称为展示字段的fieldId
                        String name = Util.null2String(vformField.getIdStr());
                        showFieldMap.put(name, fieldVal);
                    }
                }
                dataIdToShowFieldMap.put(primaryId, showFieldMap);
            }
        }
        nodeDatas.addAll(treeDataList);
        return result;
    }

    /**
     * Reads a field's value from a row as a string. idOrName picks the "id" or "name" key for map
     * and list values; list items are joined with commas.
     */
    public String getFieldVal(Map<String, Object> data, VformField field, boolean idOrName) {
        String value = "";
        if (Util.isEmpty(field)) {
            return value;
        }
        String componentKey = Util.null2String(field.getComponentKey());
        String fieldName = Util.null2String(field.getName());
        Object fieldVal = data.get(fieldName);
        // Missing or empty values give "" rather than null.
        if (Util.isEmpty(fieldVal)) {
            return value;
        }
        String val = "";
        if (idOrName) {
            val = "id";
        } else {
            val = "name";
        }
        // Position fields ignore idOrName and yield the string itself or the map's "address".
        if (ComponentKeyAndDesc.PositionComponent.getComponentKey().equals(componentKey)) {
            if (fieldVal instanceof String) {
                value = Util.null2String(fieldVal);
            } else {
                Map<String, Object> map = (Map<String, Object>) fieldVal;
                value = Util.null2String(map.get("address"));
            }
        } else {
            if (fieldVal instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) fieldVal;
                value = Util.null2String(map.get(val));
            } else if (fieldVal instanceof List) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) fieldVal;
                List<String> itemList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    String optionData = "";
                    // List items may be SimpleItem objects or plain maps; any other item type and
                    // any empty value are skipped. Example: [{id:1},{id:2}] with idOrName=true
                    // gives "1,2".
                    if (list.get(i) instanceof SimpleItem) {
                        SimpleItem simpleItem = (SimpleItem) list.get(i);
                        if ("id".equalsIgnoreCase(val)) {
                            optionData = Util.null2String(simpleItem.getId());
                        } else if ("name".equalsIgnoreCase(val)) {
                            optionData = Util.null2String(simpleItem.getName());
                        }
                    } else if (list.get(i) instanceof Map) {
                        Map<String, Object> map = list.get(i);
                        optionData = Util.null2String(map.get(val));
                    }
                    if (Util.isNotEmpty(optionData)) {
                        itemList.add(optionData);
                    }
                }
                value = String.join(",", itemList);
            } else {
                value = Util.null2String(fieldVal);
            }
        }
        return value;
    }

    public Map<String, Object> getDatas(String sourceType, QueryDto queryDto, boolean pagination, Map<String, Object> pageInfoMap) {
        return null;
    }
}
