package com.zalmevel.ebuilder.form.base.utils.tree;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.rpc.OperatorInfoRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang.SerializationUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TreeDataSourceUtil implements MultilangSetService {
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private OperatorInfoRestRPCService operatorInfoRest;
    @Autowired
    private BaseCache baseCache;

    /**
     * 返回节点的新建权限信息及节点使用的字段
     * @param nodeList
     * @param user
     * @return
     */
    public Map<String, Object> getNodeRightInfo(List<Map<String, Object>> nodeList, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        if (Util.isEmpty(nodeList)) {
            return result;
        }
        // Maps each parent node id to the system key of the field that links its children, so the
        // parent's field list also includes that field.
        Map<String, String> parentNodeFieldMap = new HashMap<>();
        for (Map<String, Object> node : nodeList) {
            String parentNode = Util.null2String(node.get("parentNode"));
            String parentField = Util.null2String(node.get("parentField"));
            if (Util.isNotEmpty(parentNode) && Util.isNotEmpty(parentField)) {
                parentField = FieldsUtil.getSystemKeyById(parentField);
                parentNodeFieldMap.put(parentNode, parentField);
            }
        }
        List<Map<String, Object>> createList = new ArrayList<>();
        Map<String, Object> nodeRightMap = new HashMap<>();
        List<String> objIdList = new ArrayList<>();
        String employeeId = Util.null2String(user.getEmployeeId());
        String tenantKey = Util.null2String(user.getTenantKey());
        int languageId = I18nLanguageUtil.getLangId(Util.getLongValue(employeeId));
        Map<String, List<VformField>> allNodesFields = new HashMap<>();
        List<String> nodeIdList = new ArrayList<>();
        for (int i = 0; i < nodeList.size(); i++) {
            Map<String, Object> currentNode = nodeList.get(i);
            // Every node must carry a dataset map; a missing one throws NullPointerException here.
            Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
            String objId = Util.null2String(dataSet.get("id"));
            String objName = Util.null2String(dataSet.get("text"));
            Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(currentNode);
            String treeNodeType = Util.null2String(currentNode.get("TreeNodeType"));
            // Type "1" or an empty type is a data-source node; other types skip field collection
            // but may still get create rights below.
            if (treeNodeType.equals("1") || treeNodeType.equals("")) {
                // 数据源节点
                String sourceType = Util.null2String(dataSet.get("type"));
                // Data-source nodes without a source type are skipped entirely, including
                // create-right handling.
                if (Util.isEmpty(sourceType)) {
                    continue;
                }
                // 获取数据源
                String nodeId = Util.null2String(currentNode.get("id"));
                nodeIdList.add(nodeId);
                DataSource dataSource = getDataSource(currentNode);
                // 获取数据源关联的字段
                List<VformField> vformFieldList = vformUtil.getVformMainFields(dataSource, user, false);


                String prevPointer = Util.null2String(currentNode.get("prevPointer"));
                String primaryKey = Util.null2String(currentNode.get("primaryKey"));
                String showFieldId = Util.null2String(currentNode.get("showField"));
                String associatedField = Util.null2String(currentNode.get("associatedField"));

                // For form sources, stored field ids are converted to system keys and written back
                // into the node, so later callers see converted values.
                if ("FORM".equalsIgnoreCase(sourceType)) {
                    prevPointer = FieldsUtil.getSystemKeyById(prevPointer);
                    currentNode.put("prevPointer", prevPointer);
                    primaryKey = FieldsUtil.getSystemKeyById(primaryKey);
                    currentNode.put("primaryKey", primaryKey);
                    showFieldId = FieldsUtil.getSystemKeyById(showFieldId);
                    currentNode.put("showField", showFieldId);
                    associatedField = FieldsUtil.getSystemKeyById(associatedField);
                    currentNode.put("associatedField", associatedField);
                }


                Set<String> usedFieldNames = getAllUsedFieldIds(currentNode);
                usedFieldNames.add(prevPointer);
                usedFieldNames.add(primaryKey);
                usedFieldNames.add(showFieldId);
                usedFieldNames.add(associatedField);
                if (Util.isNotEmpty(parentNodeFieldMap.get(nodeId))) {
                    usedFieldNames.add(parentNodeFieldMap.get(nodeId));
                }
                // Empty and blank names are dropped so unset pointer fields do not match any
                // field.
                usedFieldNames = usedFieldNames.stream().filter(e -> Util.isNotEmpty(e.trim())).collect(Collectors.toSet());
                List<VformField> usedVormFields = new ArrayList<>();
                for (VformField vformField : vformFieldList) {
                    String fidName = vformField.getName();
                    boolean mainPrimaryKey = vformField.isMainPrimaryKey();
                    // The main primary key is always included, even when no node setting names it.
                    if (mainPrimaryKey) {
                        usedFieldNames.add(fidName);
                    }
                    if (usedFieldNames.contains(fidName)) {
                        usedVormFields.add(vformField);
                    }
                }
                allNodesFields.put(Util.null2String(currentNode.get("id")), usedVormFields);
            }
            if (Util.isNotEmpty(currentNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                String openModeToNew = Util.null2String(nodeOperateSet.get("openModeToNew"));
                String sourceType = Util.null2String(dataSet.get("type"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    String groupId = Util.null2String(dataSet.get("groupId"));
                    String operType = "";
                    String idType = "";
                    String nameType = "";
                    boolean canCreate = false;
                    // Form-service or FORM sources check form create permission; workflow report
                    // sources check workflow rights; any other group leaves canCreate false.
                    if (groupId.equals("weaver-ebuilder-form-service") || "FORM".equalsIgnoreCase(sourceType)) {
                        canCreate = ebFormRuntimeService.validateDataCreatePermission(user, Util.getLongValue(objId), appId);
                        String name = SystemEnv.getHtmlLabelName(54107L, languageId, tenantKey, "表单");
                        if (objName.endsWith(name)) {
                            // Strips the trailing localized form label from the name; the length
                            // is clamped at 0 so a name equal to the label becomes empty.
                            int nameLength = objName.length() - name.length() > 0 ? objName.length() - name.length() : 0;
                            objName = objName.substring(0, nameLength);
                        }
                        operType = "ebuilderform";
                        idType = "objId";
                        nameType = "objName";
                    } else if (groupId.equals("weaver-workflow-report-serviceworkflowreport")) {
                        canCreate = operatorInfoRest.verifyUserCreateAuthority(user.getEmployeeId(), Util.getLongValue(objId));
                        String name = SystemEnv.getHtmlLabelName(54107L, languageId, tenantKey, "表单");
                        if (objName.endsWith(name)) {
                            int nameLength = objName.length() - name.length() > 0 ? objName.length() - name.length() : 0;
                            objName = objName.substring(0, nameLength);
                        }
                        operType = "workflow";
                        idType = "workflowId";
                        nameType = "workflowName";
                    }
                    if (canCreate) {
                        objName = SystemEnv.getHtmlLabelName(54007L, languageId, tenantKey, "新建") + objName;
                        Map<String, Object> createObjInfo = new HashMap<>();
                        createObjInfo.put(idType, objId);
                        createObjInfo.put(nameType, objName);
                        createObjInfo.put("type", operType);
                        createObjInfo.put("openModeToNew", openModeToNew);
                        // createList holds one entry per object id even when several nodes use it,
                        // while nodeRightMap keeps an entry per node.
                        if (!objIdList.contains(objId)) {
                            objIdList.add(objId);
                            createList.add(createObjInfo);
                        }
                        String nodeId = Util.null2String(currentNode.get("id"));
                        Map<String, Object> nodeMap = new HashMap<>();
                        nodeMap.putAll(createObjInfo);
                        nodeRightMap.put(nodeId, nodeMap);
                    }
                }
            }
        }
        result.put("nodeRightMap", nodeRightMap);
        result.put("createList", createList);
        result.put("allNodesFields", allNodesFields);
        result.put("nodeIdList", nodeIdList);
        return result;
    }

    public List<OrderFieldDto> getOrderFieldDtoList(Map<String, Object> node, String tableId) {
        List<OrderFieldDto> orderFieldDtoList = new ArrayList<>();
        List<Map<String, Object>> orderFieldList = (List<Map<String, Object>>) node.get("orderFields");
        if (Util.isNotEmpty(orderFieldList)) {
            for (Map<String, Object> orderField : orderFieldList) {
                String orderType = Util.null2String(orderField.get("orderType"));
                String fieldId = Util.null2String(orderField.get("id"));
                fieldId = FieldsUtil.getSystemKeyById(fieldId);
                String fieldName = Util.null2String(orderField.get("name"));
                // 组装OrderFieldDto对象
                OrderFieldDto orderFieldDto = new OrderFieldDto();
                // Only main-table fields are sorted here, so the field id is set to the name; the
                // converted id above is not used.
                orderFieldDto.setFieldId(fieldName); // 应为主表字段，则fieldId和fieldName的值相同
                orderFieldDto.setFieldName(fieldName);
                orderFieldDto.setObjId(tableId);
                orderFieldDto.setMainField(true);
                // An orderType other than ASC or DESC leaves the DTO's default direction.
                if ("ASC".equalsIgnoreCase(orderType)) {
                    orderFieldDto.setAsc(true);
                } else if ("DESC".equalsIgnoreCase(orderType)) {
                    orderFieldDto.setAsc(false);
                }
                orderFieldDtoList.add(orderFieldDto);
            }
        }
        return orderFieldDtoList;
    }

    public Boolean isOrganizationNodeByPid(List<Map<String, Object>> nodeList, String pid) {
        boolean flag = false;
        // Empty or "0" pid means the root; it becomes "0_0" so the first part reads "0".
        if (pid.equals("") || pid.equals("0")) {
            pid = "0_0";
        }
        String[] pidArr = pid.split("_");
        String checkNodeId = pidArr[0];
        for (Map<String, Object> node : nodeList) {
            String nodeId = Util.null2String(node.get("id"));
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));
            String parentNode = Util.null2String(node.get("parentNode"));
            // A node type of "1" or empty is a data-source node, so only other types count as
            // organization nodes.
            if (nodeId.equals(checkNodeId) && !TreeNodeType.equals("1") && !TreeNodeType.equals("")) {
                flag = true;
                break;
            } else if (checkNodeId.equals("0") && !TreeNodeType.equals("1") && parentNode.equals("") && !TreeNodeType.equals("")) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * 获取数据源
     * @param node
     * @return
     */
    public DataSource getDataSource(Map<String, Object> node) {
        DataSource dataSource = null;
        if (Util.isNotEmpty(node.get("dataset"))) {
            Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");
            String sourceType = Util.null2String(dataSet.get("type"));
            String groupId = Util.null2String(dataSet.get("groupId"));
            String tableId = Util.null2String(dataSet.get("id"));
            Long appId = EbRuntimeHelper.extractAppIdFromDataSet(dataSet);
            // appId is passed as a string; a null appId becomes the empty string via null2String.
            dataSource = new ViewDataSource(sourceType, groupId, tableId, Util.null2String(appId));
        }
        return dataSource;
    }


    public List<Map<String, String>> sortFirstNodeTree(List<Map<String, String>> tree, List<Map<String, List<String>>> firstNodeData, List<Map<String, Object>> nodes, SimpleEmployee user, Map<String, List<VformField>> allNodesFields, String compId) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> node : nodes) {
            String nodeId = Util.null2String(node.get("id"));
            Map<String, VformField> nodeFieldMap = getNodeFieldList(allNodesFields, nodeId);
            data.addAll(doSortFirstNodeTree(node, firstNodeData, user, nodeFieldMap, compId));
        }
        for (int a = 0; a < data.size(); a++) {
            Map<String, Object> d = data.get(a);
            for (Map<String, String> t : tree) {
                // Matching uses contains, so data id "1" also marks tree ids like "12_13"; a later
                // data row overwrites the order set by an earlier one.
                if (Util.null2String(t.get("id")).contains(Util.null2String(d.get("id")))) {
                    // order is stored as a string, so the sort below is lexicographic: "10" sorts
                    // before "2", and rows never given an order ("") come first.
                    t.put("order", Util.null2String(a));
                }
            }
        }
        List<Map<String, String>> sortTree = tree.stream().sorted(Comparator.comparing(e -> Util.null2String((String) e.get("order")))).collect(Collectors.toList());
        return sortTree;
    }

    /**
     * 从缓存中获取节点的排序数据
     *
     * @param node
     * @param firstNodeData
     * @param user
     * @param nodeFieldMap
     * @param compId
     * @return
     */
    public List<Map<String, Object>> doSortFirstNodeTree(Map<String, Object> node, List<Map<String, List<String>>> firstNodeData, SimpleEmployee user, Map<String, VformField> nodeFieldMap, String compId) {
        List<Map<String, Object>> dataList = new ArrayList<>();
        String nodeId = Util.null2String(node.get("id"));
        // An empty result is returned when no entry names this node; only the first matching entry
        // triggers the cache read.
        for (Map<String, List<String>> firstNodeDataMap : firstNodeData) {
            if (firstNodeDataMap.containsKey(nodeId)) {
                // Cache key is compId_nodeId_employeeId, so sort data is per component, node and
                // user; it may be null when nothing is cached.
                String cacheKey = compId + "_" + Util.null2String(node.get("id")) + "_" + Util.null2String(user.getEmployeeId());
                dataList = (List<Map<String, Object>>) baseCache.get("EBUILDER_FORM", cacheKey);
                break;
            }
        }
        return dataList;
    }


    public List<WeaTreeNode> parseTo(List<Map<String, String>> tree, String pid, Map<String, Map<String, Object>> IconAcmap, Map<String, Map<String, Object>> rightMap, Map<String, List<WeaTreeNode>> optionToDataIdMap) {
        return null;
    }


    /**
     * 根据传入的树的数据格式来处理树形层级结构
     *
     * @param tree
     * @param pid
     * @param IconAcmap
     * @param rightMap
     * @param optionToDataIdMap
     * @param nodeIdTopDataPidMap
     * @return
     */
    public List<WeaTreeNode> parseTo(List<Map<String, String>> tree, String pid, Map<String, Map<String, Object>> IconAcmap, Map<String, Map<String, Object>> rightMap, Map<String, List<WeaTreeNode>> optionToDataIdMap, Map<String, Object> nodeIdTopDataPidMap) {
        List<WeaTreeNode> treeList = new ArrayList<>();
        // One TreeActionDTO is reused for all rows and reinitialised before each newSortActions
        // call, so its state from a previous row must never be read without initActionDTO.
        TreeActionDTO treeActionDTO = new TreeActionDTO();
        for (Map<String, String> t : tree) {
            String p_id = t.get("pid");
            // Tree ids are "<nodeId>_<dataId>", e.g. "12_345" gives nodeId "12" and id "345"; an
            // id without an underscore throws ArrayIndexOutOfBounds here.
            String nodeId = t.get("id").split("_")[0];
            String id = t.get("id").split("_")[1];
            boolean isChildren = false;
            // When the node has a mapped top-level parent id, that value replaces pid for every
            // later row too, and children are matched by the "_<pid>" suffix instead of the full
            // pid.
            if (Util.isNotEmpty(nodeIdTopDataPidMap) && Util.isNotEmpty(nodeIdTopDataPidMap.get(nodeId))) {
                pid = Util.null2String(nodeIdTopDataPidMap.get(nodeId));
                isChildren = p_id.endsWith("_" + pid);
            } else {
                // A pid of "null" is matched as a suffix, so "12_null" and "7_null" both count as
                // roots; any other pid must equal the row's pid exactly.
                isChildren = "null".equals(pid) ? p_id.endsWith("_" + pid) : p_id.equals(pid);
            }
            if (isChildren) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                weaTreeNode.setId(t.get("id"));
                weaTreeNode.setContent(t.get("name"));
                weaTreeNode.setTitle(t.get("title"));
                List<WeaTreeNode> children = new ArrayList<>();
                // A data id of "null" marks a row that has no children of its own, so recursion
                // stops here; recursive calls pass null maps, so option grouping and top-pid
                // mapping apply only at the first level.
                if (!id.equals("null")) {
                    children = parseTo(tree, t.get("id"), IconAcmap, rightMap, null, null);
                }
                weaTreeNode.setChildren(children);

                // IconAcmap must hold an entry with customParameters and actions for every nodeId
                // in the tree, or the lines below throw NullPointerException.
                Map<String, Object> map = IconAcmap.get(nodeId);
                Map<String, Object> customParameters = (Map<String, Object>) map.get("customParameters");
                // customParameters is deep-copied so removing and adding keys per row does not
                // change the shared icon/action map used for other rows; its content must be
                // Serializable.
                Map<String, Object> newCustomParameters = (Map<String, Object>) SerializationUtils.clone((Serializable) customParameters);
                String pageId = Util.null2String(newCustomParameters.get("pageId"));
                String compId = Util.null2String(newCustomParameters.get("compId"));
                VformField primaryField = Optional.ofNullable((VformField) newCustomParameters.get("primaryField")).orElse(new VformField());
                DataSource dataSource = Optional.ofNullable((ViewDataSource) newCustomParameters.get("dataSource")).orElse(new ViewDataSource());
                SimpleEmployee user = Optional.ofNullable((SimpleEmployee) newCustomParameters.get("user")).orElse(new SimpleEmployee());
                Map<String, Map<String, Object>> dataListMap = Optional.ofNullable((Map<String, Map<String, Object>>) newCustomParameters.get("dataListMap")).orElse(new HashMap<>());
                Map<String, VformField> vformFieldMap = Optional.ofNullable((Map<String, VformField>) newCustomParameters.get("vformFieldMap")).orElse(new HashMap<>());
                // These entries are only inputs for building actions; they are removed so they are
                // not sent out with the node's custom parameters.
                newCustomParameters.remove("pageId");
                newCustomParameters.remove("compId");
                newCustomParameters.remove("primaryField");
                newCustomParameters.remove("dataSource");
                newCustomParameters.remove("user");
                newCustomParameters.remove("dataListMap");
                newCustomParameters.remove("vformFieldMap");
                Map<String, Object> newActions = (Map<String, Object>) newCustomParameters.get("actions");
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("primaryKey", id);
                dataMap.put("id", id);
                dataMap.put("uniqueKey", Util.null2String(t.get("uniqueKey")));
                String idVal = id;
                // "actions" may be a Map (configured actions resolved for this row) or a List
                // (search parameters filled with the row id).
                if (newActions.get("actions") instanceof Map) {
                    treeActionDTO.initActionDTO(newActions.get("actions"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(),
                            dataMap, dataSource, null, false, user);
                    Map<String, Object> actionParameter = newSortActions(treeActionDTO);
                    newCustomParameters.putAll(actionParameter);
                    newCustomParameters.remove("conditionFieldNames");

                    // 条件字段处理（获取各字段的映射值）
                    Map<String, Object> conditionFieldValueMap = getConditionFieldValueMap(newActions, dataListMap, idVal, vformFieldMap);
                    if (Util.isNotEmpty(conditionFieldValueMap)) {
                        newCustomParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    }
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                    handleSearchParm(actions, newCustomParameters, new ArrayList<>(), id);
                }
                if (Util.isNotEmpty(map.get("currentNodeShowNumber"))) {
                    // A stored value that is present but not a Map fails here with
                    // ClassCastException.
                    Map<String, List<Map<String, Object>>> currentNodeShowNumber = (Map<String, List<Map<String, Object>>>) Optional.ofNullable(map.get("currentNodeShowNumber")).orElse(new ArrayList<>());
                    List<Map<String, Object>> showNumList = Optional.ofNullable((List<Map<String, Object>>) currentNodeShowNumber.get(id)).orElse(new ArrayList<>());
                    if (Util.isEmpty(showNumList)) {
                        // 按数据id未取到时，再按uniqueKey获取
                        String uniqueKey = Util.null2String(t.get("uniqueKey"));
                        // Badge counts are keyed by data id first and, when none are found, by
                        // uniqueKey.
                        showNumList = Optional.ofNullable((List<Map<String, Object>>) currentNodeShowNumber.get(uniqueKey)).orElse(new ArrayList<>());
                    }
                    for (Map<String, Object> showNumMap : showNumList) {
                        Map<String, Object> numAction = (Map<String, Object>) showNumMap.get("actions");
                        treeActionDTO.initActionDTO(numAction.get("actions"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE,
                                new ArrayList<>(), new ArrayList<>(), dataMap, dataSource, null, false, user);
                        Map<String, Object> numParm = newSortActions(treeActionDTO);
                        numParm.remove("conditionFieldNames");
                        // showNumMap belongs to the caller's currentNodeShowNumber data, so its
                        // actions are overwritten in place and carry the latest row's values.
                        showNumMap.put("actions", numParm.get("actions"));
                        Map<String, Object> conditionFieldValueMap = getConditionFieldValueMap(numAction, dataListMap, idVal, vformFieldMap);
                        if (Util.isNotEmpty(conditionFieldValueMap)) {
                            showNumMap.put("conditionFieldValueMap", conditionFieldValueMap);
                        }
                    }
                    newCustomParameters.put("showNum", showNumList);
                }

                if (Util.isNotEmpty(map.get("optionSetList"))) {
                    List<Map<String, Object>> optionSetList = (List<Map<String, Object>>) map.get("optionSetList");
                    treeActionDTO.initActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(),
                            dataMap, dataSource, null, false, user);
                    newCustomParameters.put("optionSet", replaceOptionSet(optionSetList, treeActionDTO, idVal, dataListMap, vformFieldMap));
                }

                if (Util.isNotEmpty(rightMap.get(Util.null2String(t.get("id"))))) {
                    Map<String, Object> checkRightInfo = rightMap.get(Util.null2String(t.get("id")));
                    newCustomParameters.put("checkRightInfo", checkRightInfo);
                }

                String contentJson = Util.null2String(t.get("contentJson"));
                // Any value other than "true", including empty, is sent as "false".
                if ("true".equals(contentJson)) {
                    newCustomParameters.put("contentJson", contentJson);
                } else {
                    newCustomParameters.put("contentJson", "false");
                }
                weaTreeNode.setIcon(Util.null2String(t.get("iconVal")));

                weaTreeNode.setCustomParameters(newCustomParameters);
                // A node with no matching children, or whose id is "null", is flagged as a leaf.
                if (children.size() == 0) {
                    weaTreeNode.setIsLeaf(true);
                }
                String enableSelectGroup = Util.null2String(t.get("enableSelectGroup"));
                if ("true".equals(enableSelectGroup) && optionToDataIdMap != null) {
                    String optionId = Util.null2String(t.get("optionId"));
                    // Rows without an option id are grouped under option "-1"; a comma list such
                    // as "3,5" adds the node to both "<nodeId>_3" and "<nodeId>_5".
                    if (Util.isEmpty(optionId)) {
                        optionId = "-1";
                    }
                    String[] selectOptions = optionId.split(",");
                    for (String option : selectOptions) {
                        List<WeaTreeNode> selectedDataIds = Optional.ofNullable((List<WeaTreeNode>) optionToDataIdMap.get(nodeId + "_" + option)).orElse(new ArrayList<>());
                        selectedDataIds.add(weaTreeNode);
                        optionToDataIdMap.put(nodeId + "_" + option, selectedDataIds);
                    }
                }
                treeList.add(weaTreeNode);
            }
        }
        return treeList;
    }

}
