package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TreeDataSourceUtil implements MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(TreeDataSourceUtil.class);

    @Autowired
    private DataSetService dataSetService;


    /**
     * 设置查询数据源的自定义参数，数据源触发字段的赋值
     *
     * @param action 当前行为
     * @param customParam 当前行为的自定义参数
     * @param dataListMap 所有数据，k：fieldId, v:[{dataId:dataVal},]
     * @param idVal 所选id
     * @param vformFieldMap {k：fieldName,vformField}
     */
    public void exchangeConditionFieldVal(Map<String, Object> action, Map<String, Object> customParam, Map<String, Map<String, Object>> dataListMap, String idVal, Map<String, VformField> vformFieldMap){
        Map<String, Object> conditionFieldValueMap = getConditionFieldValueMap(action, dataListMap, idVal, vformFieldMap);
        // The key is only added when some condition value was resolved, so existing customParam
        // content is left untouched otherwise.
        if (Util.isNotEmpty(conditionFieldValueMap)){
            customParam.put("conditionFieldValueMap", conditionFieldValueMap);
        }
    }



    /** 数据中心接口返回数据
     *
     * @param sourceType {@link SourceType}
     * @param queryDto
     * @return
     */
    public Map<String, Object> getDataSetData(String sourceType, QueryDto queryDto) {
        // SourceType.valueOf throws IllegalArgumentException for an unknown or null name, before
        // any query runs.
        log.info("数据源接口查询入参：sourceType:{},queryDto:{}", SourceType.valueOf(sourceType), JSONObject.toJSONString(queryDto));
        Map<String, Object> currentData = dataSetService.getListDatas(SourceType.valueOf(sourceType), queryDto);
        // A null service result becomes an empty map, so callers can call get without a null
        // check.
        if (currentData == null) {
            currentData = new HashMap<>();
        }
        return currentData;
    }

    /**
     * 获取数据中心接口返回数据
     * @param sourceType
     * @param queryDto
     * @return
     */
    public List<Map<String, Object>> getDataSetListDatas(String sourceType, QueryDto queryDto){
        Map<String, Object> currentData = getDataSetData(sourceType, queryDto);
        // This may return null when the response has no "list". Non-empty lists are rewrapped so
        // column lookups ignore case.
        List<Map<String, Object>> currentDataList = (List<Map<String, Object>>) currentData.get("list");
        if (Util.isNotEmpty(currentDataList)){
            currentDataList = EbuilderDBUtil.getCaseInsensitiveMapList(currentDataList);
        }
        return currentDataList;
    }




    /**
     * 主要用于表带过来的数据源
     * @param datas
     * @param primaryField
     * @param showField
     * @return
     */
    public List<Map<String, Object>> getTreeDataList(List<Map<String, Object>> datas, VformField primaryField, VformField preField, VformField selectField, VformField showField,
                                                     VformField associatedField, List<VformField> showFieldInfoList, boolean isRemovePre, VformField iconField) {
        List<Map<String, Object>> treeDataList = new ArrayList<>();
        for (Map<String, Object> data : datas) {
            Map<String, Object> treeData = new HashMap<>();
            if (Util.isNotEmpty(preField)) {
                treeData.put("pre_id", getFieldVal(data, preField, true));
            }
            if (Util.isNotEmpty(selectField)) {
                treeData.put("select_field", getFieldVal(data, selectField, true));
            }
            if (Util.isNotEmpty(associatedField)) {
                treeData.put("associated_id", getFieldVal(data, associatedField, true));
            }
            if (Util.isNotEmpty(iconField)) {
                // When the icon component has an image URL template, the field value is fetched in
                // its raw form and replaces the component key inside that template; otherwise the
                // display value is stored as is.
                String imgUrl = getIconIdOrName(iconField.getComponentKey());
                String iconFidVal = getFieldVal(data, iconField, Util.isNotEmpty(imgUrl));
                if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                    iconFidVal = imgUrl.replace(iconField.getComponentKey(), iconFidVal);
                }
                treeData.put("icon_field", iconFidVal);
            }

            String primaryId = getFieldVal(data, primaryField, true);

            treeData.put("primary_id", primaryId);
            // The id falls back in order: the row's own "id", then getUniqueKey(data), then the
            // primary field value. For example, a row with no "id" and an empty unique key but
            // primary value "42" gets id "42".
            String dataId = "";
            if (Util.isNotEmpty(data.get("id"))) {
                //优先使用数据自带的id，否则取uniqueKey，都为空时取主键值
                dataId = Util.null2String(data.get("id"));
            } else {
                dataId = getUniqueKey(data);
            }
            if (Util.isEmpty(dataId)) {
                dataId = primaryId;
            }
            // unique_key is always recomputed from the row, even when "id" was used for the node
            // id, so the two may differ.
            treeData.put("unique_key", getUniqueKey(data));
            // The display content is read with the raw flag off, unlike the id-like fields above,
            // and null becomes "".
            treeData.put("content", Util.null2String(getFieldVal(data, showField, false)));
            treeData.put("id", dataId);
            // The original row is kept on every node so callers can still read columns that were
            // not mapped.
            treeData.put("rawData", data);
            String nodeId = Util.null2String(data.get("nodeId"));
            if (Util.isNotEmpty(nodeId)) {
                treeData.put("nodeId", nodeId);
            }

            // Card mode joins each non-empty show value with a trailing space, so content_card
            // ends in a space. Empty values are left out of both the text and the JSON map, which
            // is keyed by the field's id string.
            if (Util.isNotEmpty(showFieldInfoList)) {
                StringBuffer title = new StringBuffer();
                Map<String, Object> showFieldMap = new HashMap<>();
                for (VformField vformField : showFieldInfoList) {
                    String fieldVal = getFieldVal(data, vformField, false);
                    if (Util.isNotEmpty(fieldVal)) {
                        String name = Util.null2String(vformField.getIdStr());
                        showFieldMap.put(name, fieldVal);
                        title.append(fieldVal).append(" ");
                    }
                }
                treeData.put("content_card", title.toString());
                treeData.put("content_card_json", JSONObject.toJSONString(showFieldMap));
            }
            treeDataList.add(treeData);
        }

        List<Map<String, Object>> nodeDatas = new ArrayList<>();
        nodeDatas.addAll(treeDataList);
        // Only runs when isRemovePre is set; removal works on the copy nodeDatas so the nested
        // loops can keep walking treeDataList without a concurrent modification error. A node is
        // dropped when its pre_id equals any node's primary_id, so only rows whose parent is
        // absent from this batch survive.
        if (Util.isNotEmpty(treeDataList) && isRemovePre) {
            for (Map<String, Object> nodeData : treeDataList) {
                String primary_id = Util.null2String(nodeData.get("primary_id"));
                for (Map<String, Object> nodeData1 : treeDataList) {
                    String pre_id = Util.null2String(nodeData1.get("pre_id"));
                    // A row with no preField gets "" for pre_id, which matches any row whose
                    // primary_id is also empty, so such rows are removed together.
                    if (pre_id.equals(primary_id)) {
                        nodeDatas.remove(nodeData1);
                    }
                }

            }

        }

        return nodeDatas;
    }

    /**
     * 根据节点配置的字段生成树数据
     *
     * @param datas
     * @param node
     */
    public List<Map<String, Object>> getTreeDataList(List<Map<String, Object>> datas, Map<String, Object> node, Map<String, List<VformField>> allNodesFields) {
        String nodeId = Util.null2String(node.get("id"));
        List<VformField> vformFieldList = allNodesFields.get(nodeId);
        if (Util.isEmpty(vformFieldList)) {
            // Returns null, not an empty list, when the node has no configured fields, so callers
            // must check for null.
            return null;
        }
        Map<String, VformField> vformFieldMap = getNodeFieldMap(node, allNodesFields);
        VformField preField = getPrevPointerField(node, vformFieldMap);
        VformField primaryField = getPrimaryKeyField(node, vformFieldMap);
        VformField showField = getShowField(node, vformFieldMap);
        VformField associatedField = getAssociatedField(node, vformFieldMap);
        // The result is discarded; the parent field does not feed the tree rows built here.
        getParentField(node, vformFieldMap);
        VformField selectField = getEnableSelectGroupField(node, vformFieldMap);
        VformField iconField = getIconField(node, vformFieldMap);
        List<VformField> showFieldList = getShowFieldList(vformFieldList, node);
        // isRemovePre is false here, so every row of the node is kept.
        List<Map<String, Object>> treeDataList = getTreeDataList(datas, primaryField, preField, selectField, showField, associatedField, showFieldList, false, iconField);
        return treeDataList;
    }

    /**
     * 获取节点字段map,k:fieldname
     * @param node
     * @param allNodesFields
     * @return
     */
    public Map<String, VformField> getNodeFieldMap(Map<String, Object> node, Map<String, List<VformField>> allNodesFields) {
        String nodeId = Util.null2String(node.get("id"));
        List<VformField> vformFieldList = allNodesFields.get(nodeId);
        if (Util.isEmpty(vformFieldList)) {
            return null;
        }
        // Collectors.toMap throws IllegalStateException on two fields with the same name, and a
        // null name becomes the "" key. The map is then wrapped so later lookups ignore case.
        Map<String, VformField> vformFieldMap  = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        if (Util.isNotEmpty(vformFieldMap)){
            vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
        }
        return vformFieldMap;
    }

    /**
     * 获取节点上级指针字段
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getPrevPointerField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String prevPointer = Util.null2String(node.get("prevPointer"));
        // The stored value is mapped through getSystemKeyById before lookup, because the map is
        // keyed by field name. The same applies to the other pointer getters.
        prevPointer = FieldsUtil.getSystemKeyById(prevPointer);
        // vformFieldMap may be null when the node has no fields (see getNodeFieldMap), and this
        // line would then throw.
        VformField field = vformFieldMap.get(prevPointer);
        return field;
    }
    /**
     * 获取节点主键字段
     * @param node
     * @return
     */
    public VformField getPrimaryKeyField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String primaryKey = Util.null2String(node.get("primaryKey"));
        primaryKey = FieldsUtil.getSystemKeyById(primaryKey);
        VformField field = vformFieldMap.get(primaryKey);
        return field;
    }

    /**
     * 获取节点显示字段
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getShowField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String showField = Util.null2String(node.get("showField"));
        showField = FieldsUtil.getSystemKeyById(showField);
        VformField field = vformFieldMap.get(showField);
        return field;
    }

    /**
     * 获取节点关联字段
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getAssociatedField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String associatedField = Util.null2String(node.get("associatedField"));
        associatedField = FieldsUtil.getSystemKeyById(associatedField);
        VformField field = vformFieldMap.get(associatedField);
        return field;
    }

    /**
     * 获取节点父节点字段
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getParentField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String parentField = Util.null2String(node.get("parentField"));
        parentField = FieldsUtil.getSystemKeyById(parentField);
        VformField field = vformFieldMap.get(parentField);
        return field;
    }

    /**
     * 启用多选字段，非多选返回null
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getEnableSelectGroupField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
        VformField field = null;
        if ("true".equals(enableSelectGroup)) {
            // Unlike the other getters, the selectField fieldId is used directly as the map key,
            // without getSystemKeyById. A missing "selectField" entry throws when group selection
            // is enabled.
            Map<String, Object> selectFieldInfo = (Map<String, Object>) node.get("selectField");
            String selectFieldId = Util.null2String(selectFieldInfo.get("fieldId"));
            field = vformFieldMap.get(selectFieldId);
        }
        return field;
    }

    /**
     * 获取图标字段，不启用图标返回null
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getIconField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        Map<String, Object> icon = (Map<String, Object>) node.get("icon");
        VformField field = null;
        if (!Util.isEmpty(icon)) {
            String iconFieldId = Util.null2String(icon.get("iconField"));
            if (Util.isNotEmpty(iconFieldId)){
                // The iconField id is looked up directly in the name-keyed map. A missing or empty
                // icon config yields null.
                field = vformFieldMap.get(iconFieldId);
            }
        }
        return field;
    }


    /**
     * 节点显示字段列表,单个字段显示/卡片模式。
     * @param vformFieldList
     * @param node
     * @return
     */
    public List<VformField> getShowFieldList(List<VformField> vformFieldList, Map<String, Object> node) {
        List<VformField> showFieldList = new ArrayList<>();
        List<String> fieldNameList = new ArrayList<>();

        String isCardMode = Util.null2String(node.get("isCardMode"));
        // Card mode needs both isCardMode equal to "true" and a non-empty showFieldCard; anything
        // else falls back to the single show field.
        boolean isCardShowField = Util.isNotEmpty(node.get("showFieldCard")) && "true".equals(isCardMode);
        if (isCardShowField) {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                fieldNameList = fieldInfoList.stream().map(e -> Util.null2String(e.get("name"))).collect(Collectors.toList());
            }
            // The result keeps the order of vformFieldList, not the order configured in the card.
            for (VformField vformField : vformFieldList) {
                String fieldName = Util.null2String(vformField.getName());
                if (fieldNameList.contains(fieldName)) {
                    showFieldList.add(vformField);
                }
            }
        } else {
            Map<String, VformField> vformFieldMap  = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            String showFieldId = FieldsUtil.getSystemKeyById(Util.null2String(node.get("showField")));
            VformField showField = vformFieldMap.get(showFieldId);
            // This may add null when the show field is not found, and getTreeDataList then passes
            // that element to getFieldVal.
            showFieldList.add(showField);
        }
        return showFieldList;
    }


    /**
     * 获取所有字段封装的queryDto
     * @param vformFieldList
     * @return
     */
    public List<QueryFieldDto> getAllFieldDtoList(List<VformField> vformFieldList){
        List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
        for (VformField vformField : vformFieldList) {
            QueryFieldDto queryFieldDto = getQueryFieldDto(vformField);
            queryFieldDtoList.add(queryFieldDto);
        }
        return queryFieldDtoList;
    }

    /**
     * 获取当前节点数据
     *
     * @param customResult
     * @param node
     * @return
     */
    private List<WeaTreeNode> getCurrentNodeDatass(List<WeaTreeNode> customResult, Map<String, Object> node) {
        String nodeId = Util.null2String(node.get("id"));
        List<WeaTreeNode> currentNodeDatas = new ArrayList<>();
        for (WeaTreeNode weaTreeNode : customResult) {
            String nodeDataId = weaTreeNode.getId();
            // Matching is by substring, so a node id that is contained in another node's data id
            // also matches.
            if (nodeDataId.contains(nodeId)) {
                currentNodeDatas.add(weaTreeNode);
            }
        }
        return currentNodeDatas;

    }



}
