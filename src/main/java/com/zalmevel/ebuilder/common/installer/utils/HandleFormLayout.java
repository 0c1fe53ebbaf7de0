/*
 * Rewrites a form layout tree held as fastjson objects so that the ids inside it point at newly
 * created records: form fields, sub-forms, field options, forms, model objects and option uids are
 * swapped for the values the caller's lookup maps give for the old ids. handle walks the layout
 * array and recurses into any node with a non-empty layoutDetail list. Every node, and every entry
 * of a leaf's selects list, goes through replaceFormLayoutValue. That method remaps
 * control-specific properties, recurses into start and end sub-objects and, through
 * doSelectFieldChildOption, into option children, then finishes with doCommonReplace for
 * properties shared by all control types. idMap holds one old-to-new map per category name and
 * UIDMap maps old uid strings to new ones; all results are written into the passed objects, mostly
 * as strings, and most replacements keep the old value when no positive new id is found.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 处理表单布局
 *
 */
@Deprecated
@Component
public class HandleFormLayout {

	/**
	 * Used only in doCommonReplace, to log an exception raised while remapping a model control's
	 * ids.
	 */
	private final Log logger = LogFactory.getLog(getClass());

    /**
     * Supplies getNewFieldId(idMap, oldId), which this class uses for option, select, condition,
     * filter and list-control field ids instead of reading the form_field map directly.
     */
    @Autowired
    private HandleObjField handleObjField;

    /**
     * Returns nothing: its changes reach the caller only through the objects held in
     * layoutDetails, which are modified in place. The form_field and sub_form maps are read once
     * per call and reused for every node at this level.
     */
    public void handle(JSONArray layoutDetails, Map<String, Map<Object, Object>> idMap, Map<String, String> UIDMap) {
        // 处理表单字段
        Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
        // 处理子表
        Map<Object, Object> subFormMap = Util.null2Map(idMap.get("sub_form"));

        // Index loop, so nodes are visited in array order; each nested level is handled by its own
        // recursive call.
        for (int i = 0; i < layoutDetails.size(); i++) {
            JSONObject ld = layoutDetails.getJSONObject(i);
            // A node whose layoutDetail array has at least one entry is a container and is
            // recursed into; a node with no layoutDetail key or an empty one is treated as a leaf,
            // which may carry selects instead.
            if (ld.containsKey("layoutDetail") && ld.getJSONArray("layoutDetail").size() > 0) {
                // The container's own properties are remapped before its relateDataTable and
                // children, so recursion below sees the children unchanged by this step.
                ld = replaceFormLayoutValue(ld, idMap, UIDMap);
                // 关联数据容器
                JSONObject relateDataTable = JSONObject.parseObject(Util.null2String(ld.get("relateDataTable")));
                // relateDataTable is re-parsed from the string form of the stored value, so the
                // block works on a separate object that is put back into the node at the end.
                if (relateDataTable != null) {
                    // 处理relateId
                    Long oldRelateId = relateDataTable.getLong("relateId") == null ? 0L : relateDataTable.getLong("relateId");
                    Long newRelateId = Util.getLongValue(fieldMap.get(oldRelateId));
                    // The original relateId stays when the lookup gives no positive id; a found id
                    // is stored as a string, e.g. old 12 mapped to 3400 becomes "3400".
                    if (newRelateId != null && newRelateId > 0L) {
                        relateDataTable.put("relateId", newRelateId + "");
                    }
                    // 处理subFormId
                    Long oldSubFormId = relateDataTable.getLong("subFormId") == null ? 0L : relateDataTable.getLong("subFormId");
                    Long newSubFormId = Util.getLongValue(subFormMap.get(oldSubFormId));
                    if (newSubFormId != null && newSubFormId > 0L) {
                        relateDataTable.put("subFormId", newSubFormId + "");
                    }
                    // 关联字段映射
                    JSONArray relateDetails = relateDataTable.getJSONArray("relateDetails");
                    // The rewritten entries go into a new array in the same order, which then
                    // replaces relateDetails.
                    JSONArray newRelateDetails = new JSONArray();  // 新关联字段映射
                    for (int p = 0; p < relateDetails.size(); p++) {
                        JSONObject rd = relateDetails.getJSONObject(p);
                        // 处理sourceId
                        Long oldSourceId = rd.getLong("sourceId") == null ? 0L : rd.getLong("sourceId");
                        Long newSourceId = Util.getLongValue(fieldMap.get(oldSourceId));
                        if (newSourceId != null && newSourceId > 0L) {
                            rd.put("sourceId", newSourceId + "");
                        }
                        // 处理targetId
                        Long oldTargetId = rd.getLong("targetId") == null ? 0L : rd.getLong("targetId");
                        Long newTargetId = Util.getLongValue(fieldMap.get(oldTargetId));
                        if (newTargetId != null && newTargetId > 0L) {
                            rd.put("targetId", newTargetId + "");
                        }
                        // Each entry is added whether or not its sourceId or targetId was
                        // remapped, so the array keeps its length.
                        newRelateDetails.add(rd);
                    }
                    // Storing the rebuilt array and then the table itself is needed because the
                    // table is a parsed copy; without the put at the next line the node would keep
                    // its old relateDataTable.
                    relateDataTable.put("relateDetails", newRelateDetails);
                    ld.put("relateDataTable", relateDataTable);
                }
                // Children are processed with the same idMap and UIDMap, at any depth.
                this.handle(ld.getJSONArray("layoutDetail"), idMap, UIDMap);
            } else {
                // Leaf branch: the node's own values are remapped first, then each select entry
                // gets the same treatment as a layout node.
                ld = replaceFormLayoutValue(ld, idMap, UIDMap);
                JSONArray selects = ld.getJSONArray("selects");
                JSONArray newSelects = new JSONArray();  // 新选择字段
                // Nodes without selects, or with an empty array, are left without a selects
                // rewrite.
                if (selects != null && selects.size() > 0) {
                    for (int b = 0; b < selects.size(); b++) {
                        JSONObject select = selects.getJSONObject(b);
                        select = replaceFormLayoutValue(select, idMap, UIDMap);
                        // 重新放进子表字段数组
                        newSelects.add(select);
                    }
                    // The rebuilt array holds the same select objects in the same order, now
                    // remapped.
                    ld.put("selects", newSelects);
                }
            }
        }
    }

    /**
     * 处理原表字段内容默认值和高级属性
     *
     * @param layoutDetails
     * @param idMap
     * @return
     */
    public JSONObject replaceFormLayoutValue(JSONObject layoutDetails, Map<String, Map<Object, Object>> idMap, Map<String, String> UIDMap) {
        // 处理表单字段
        Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
        // 处理子表映射
        Map<Object, Object> subFormMap = Util.null2Map(idMap.get("sub_form"));
        // 处理选择字段
        Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
        // 处理layoutDetails
        Long subFormId = layoutDetails.getLong("subFormId") == null ? 0L : layoutDetails.getLong("subFormId");
        // An absent subFormId defaults to 0; the value is replaced only when the sub_form map
        // yields a positive id. The method both mutates layoutDetails and returns that same
        // object, which the callers assign back.
        Long newSubFormId = Util.getLongValue(subFormMap.get(subFormId));
        if (newSubFormId != null && newSubFormId > 0L) {
            layoutDetails.put("subFormId", newSubFormId + "");
        }
        // 级联字段
        JSONObject relateFieldMap = JSONObject.parseObject(Util.null2String(layoutDetails.get("relateField")));
        // relateField, like relateDataTable, is parsed from its string form, so the rewritten copy
        // has to be stored back into the node afterwards.
        if (relateFieldMap != null) {
            // 处理当前控件字段
            Long oldRelateKey = Util.getLongValue(relateFieldMap.get("key"));
            // The key is only looked up when positive; it resolves through handleObjField rather
            // than the form_field map used for fieldId just below.
            if(oldRelateKey > 0){
                Long newRelateKey = handleObjField.getNewFieldId(idMap, oldRelateKey);  // 辅助表库中原表字段id，获取对应新的字段id
                if (newRelateKey != null && newRelateKey > 0L) {
                    relateFieldMap.put("key", newRelateKey + "");
                }
            }
            // 处理关联字段
            Long oldRelateFieldId = relateFieldMap.getLong("fieldId") == null ? 0L : relateFieldMap.getLong("fieldId");
            Long newRelateFieldId = 0L;
            // Scans every key instead of calling get, so only a key that is a Long equal to the
            // old id matches, and its value is cast to Long. With no match the result stays 0 and
            // fieldId is left as it was.
            for (Object key : fieldMap.keySet()) {
                if ((key instanceof Long) && key.equals(oldRelateFieldId)) {
                    newRelateFieldId = (Long) fieldMap.get(key);
                }
            }
            if (newRelateFieldId != null && newRelateFieldId > 0L) {
                relateFieldMap.put("fieldId", newRelateFieldId + "");
            }
        }
        // Written back whether or not anything changed, because relateFieldMap is a parsed copy,
        // not the stored object.
        layoutDetails.put("relateField", relateFieldMap);

        // 候选项选用主表字段
        JSONArray optionsArray = layoutDetails.getJSONArray("options");
        JSONArray newoptionsArray = new JSONArray();
        // Each option gets its selectionId mapped through field_option, its fieldId through
        // getNewFieldId, its uid through UIDMap, and then its children, in that order.
        if (optionsArray != null && optionsArray.size() > 0) {
            for (int i = 0; i < optionsArray.size(); i++) {
                JSONObject option = optionsArray.getJSONObject(i);
                // 处理字段选项值
                Long selectionId = option.getLong("selectionId") == null ? 0L : option.getLong("selectionId");
                Long newSelectionId = 0L;
                // Same Long-key scan as for relateField: a selectionId stored under any other key
                // type in field_option is never matched and stays unchanged.
                for (Object key : fieldOptionMap.keySet()) {
                    if ((key instanceof Long) && key.equals(selectionId)) {
                        newSelectionId = (Long) fieldOptionMap.get(key);
                    }
                }
                if (newSelectionId != null && newSelectionId > 0L) {
                    option.put("selectionId", newSelectionId + "");
                }
                // 字段id
                Long fieldId = option.getLong("fieldId") == null ? 0L : option.getLong("fieldId");
                Long newFieldId = handleObjField.getNewFieldId(idMap, fieldId); // 辅助表库中原表字段id，获取对应新的字段id
                if (newFieldId != null && newFieldId > 0L) {
                    option.put("fieldId", newFieldId + "");
                }
                // 处理uid
                if (option.containsKey("uid") && UIDMap.containsKey(Util.null2String(option.get("uid")))) {
                    // The uid is replaced only when UIDMap has an entry for its string form;
                    // otherwise the option keeps its uid.
                    String newUid = UIDMap.get(Util.null2String(option.get("uid")));
                    option.put("uid", newUid);
                }
                // 处理子选项逻辑
                doSelectFieldChildOption(fieldOptionMap, idMap, option, UIDMap);
                // Every option is kept, remapped or not, so the rebuilt array has the same length
                // and order.
                newoptionsArray.add(option);
            }
            layoutDetails.put("options", newoptionsArray);
        }
        // 候选项选用主表字段（多选）
        JSONArray selectIdsArry = layoutDetails.getJSONArray("selectIds");
        JSONArray newselectIdsArray = new JSONArray();
        // Unlike the other arrays, entries are dropped when their new id is not positive; e.g.
        // ["11","12"] with only 11 mapping to 501 becomes ["501"].
        if (selectIdsArry != null && selectIdsArry.size() > 0) {
            for (int i = 0; i < selectIdsArry.size(); i++) {
            	String selectId = selectIdsArry.getString(i);
                Long newSelectId = handleObjField.getNewFieldId(idMap, Util.getLongValue(selectId)); // 辅助表库中原表字段id，获取对应新的字段id
                if (newSelectId > 0) {
                    newselectIdsArray.add(Util.null2String(newSelectId));
                }
            }
            layoutDetails.put("selectIds", newselectIdsArray);
        }
        // 条件(多重条件)
        JSONObject conditionObject = layoutDetails.getJSONObject("condition");
        // Only a condition that has a fields key is touched; each field's fieldId and option uid
        // values are rewritten inside the existing objects.
        if (conditionObject != null && conditionObject.size() > 0 && conditionObject.containsKey("fields")) {
            JSONArray fields = conditionObject.getJSONArray("fields");
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    Long oldFieldId = field.containsKey("fieldId") ? Util.getLongValue(field.get("fieldId")) : 0L;
                    if (oldFieldId > 0) {
                        // Unlike the guarded replacements above, this writes the form_field lookup
                        // result for any positive old id, with no check that the map has an entry.
                        field.put("fieldId", Util.null2String(fieldMap.get(oldFieldId)));
                    }
                    // 可能是选项字段，替换uid
                    if (field.containsKey("values") && field.getJSONArray("values").size() > 0) {
                        // Values are matched as strings against UIDMap and replaced in their slot,
                        // so positions are preserved and unmatched values stay as they are.
                        JSONArray values = field.getJSONArray("values");
                        for (int j = 0; j < values.size(); j++) {
                            String v = Util.null2String(values.get(j));
                            if (UIDMap.containsKey(v)) {
                                values.set(j, UIDMap.get(v));
                            }
                        }
                        field.put("values", values);
                    }
                }
            }
            layoutDetails.put("condition", conditionObject);
        }
        // 只读条件(多重条件)
        JSONObject readonlyConditionObject = layoutDetails.getJSONObject("readonlyCondition");
        // Same fieldId rewrite as the condition block, but without the uid handling of values.
        if (readonlyConditionObject != null && readonlyConditionObject.size() > 0 && readonlyConditionObject.containsKey("fields")) {
            JSONArray fields = readonlyConditionObject.getJSONArray("fields");
            if (fields != null && fields.size() > 0) {
                for (int i = 0; i < fields.size(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    Long oldFieldId = field.containsKey("fieldId") ? Util.getLongValue(field.get("fieldId")) : 0L;
                    if (oldFieldId > 0) {
                        field.put("fieldId", Util.null2String(fieldMap.get(oldFieldId)));
                    }
                }
            }
            layoutDetails.put("readonlyCondition", readonlyConditionObject);
        }
        // 联动字段 - 编辑前
        JSONArray before = layoutDetails.getJSONArray("before");
        JSONArray newbefore = new JSONArray();
        // Only entries whose type is variable carry a field id in value; other types keep value
        // untouched, and every entry stays in the array.
        if (before != null && before.size() > 0) {
            for (int i = 0; i < before.size(); i++) {
                JSONObject beforeField = before.getJSONObject(i);
                // 类型为变量
                if (Util.null2String(beforeField.get("type")).equals("variable")) {
                    // A missing value key gives 0, which skips the lookup.
                    Long oldValue = beforeField.containsKey("value") ? Util.getLongValue(beforeField.get("value")) : 0L;
                    if (oldValue > 0) {
                        beforeField.put("value", Util.null2String(fieldMap.get(oldValue)));
                    }
                }
                newbefore.add(beforeField);
            }
            layoutDetails.put("before", newbefore);
        }
        // 联动字段 - 编辑后
        JSONArray after = layoutDetails.getJSONArray("after");
        JSONArray newafter = new JSONArray();
        // Mirrors the before handling, for the after-edit linkage list.
        if (after != null && after.size() > 0) {
            for (int i = 0; i < after.size(); i++) {
                JSONObject afterField = after.getJSONObject(i);
                // 类型为动态赋值-变量
                if (Util.null2String(afterField.get("type")).equals("variable")) {
                    Long oldValue = afterField.containsKey("value") ? Util.getLongValue(afterField.get("value")) : 0L;
                    if (oldValue > 0) {
                        afterField.put("value", Util.null2String(fieldMap.get(oldValue)));
                    }
                }
                newafter.add(afterField);
            }
            layoutDetails.put("after", newafter);
        }
        // 处理关联控件
        if (Util.isNotEmpty(Util.null2String(layoutDetails.get("optionFieldId")))) {
            // Entered only when optionFieldId has a non-empty string form; the id is then
            // rewritten for any positive value.
            Long oldOptionFieldid = layoutDetails.containsKey("optionFieldId") ? Util.getLongValue(layoutDetails.get("optionFieldId")) : 0L;
            if (oldOptionFieldid > 0) {
                layoutDetails.put("optionFieldId", Util.null2String(fieldMap.get(oldOptionFieldid)));
            }
        }
        // 处理关联控件
        if (Util.isNotEmpty(Util.null2String(layoutDetails.get("dateFieldId")))) {
            // Same rule as optionFieldId, applied to dateFieldId.
            Long oldDateFieldid = layoutDetails.containsKey("dateFieldId") ? Util.getLongValue(layoutDetails.get("dateFieldId")) : 0L;
            if (oldDateFieldid > 0) {
                layoutDetails.put("dateFieldId", Util.null2String(fieldMap.get(oldDateFieldid)));
            }
        }
        // 选项对应数量字段
        JSONArray optionSerials = layoutDetails.getJSONArray("optionSerials");
        JSONArray newOptionSerials = new JSONArray();
        // Each serial entry gets its optionFieldId and dateFieldId rewritten through form_field,
        // then its own before and after lists, using the same variable rule as the node-level
        // lists.
        if (optionSerials != null && optionSerials.size() > 0) {
            for (int i = 0; i < optionSerials.size(); i++) {
                JSONObject optionSerial = optionSerials.getJSONObject(i);
                if (Util.isNotEmpty(Util.null2String(optionSerial.get("optionFieldId")))) {
                    Long oldOptionFieldId = optionSerial.containsKey("optionFieldId") ? Util.getLongValue(optionSerial.get("optionFieldId")) : 0L;
                    if (oldOptionFieldId > 0) {
                        // The lookup result is concatenated with "" here instead of passing
                        // through Util.null2String as in the node-level version.
                        optionSerial.put("optionFieldId", fieldMap.get(oldOptionFieldId) + "");
                    }
                }
                if (Util.isNotEmpty(Util.null2String(optionSerial.get("dateFieldId")))) {
                    Long oldDateFieldId = optionSerial.containsKey("dateFieldId") ? Util.getLongValue(optionSerial.get("dateFieldId")) : 0L;
                    if (oldDateFieldId > 0) {
                        optionSerial.put("dateFieldId", fieldMap.get(oldDateFieldId) + "");
                    }
                }
                // 联动字段 - 编辑前
                JSONArray optionBefore = optionSerial.getJSONArray("before");
                JSONArray newOptionBefore = new JSONArray();
                // Same per-entry rules as the node-level before list, applied inside one option
                // serial.
                if (optionBefore != null && optionBefore.size() > 0) {
                    for (int j = 0; j < optionBefore.size(); j++) {
                        JSONObject beforeField = optionBefore.getJSONObject(j);
                        // 类型为变量
                        if (Util.null2String(beforeField.get("type")).equals("variable")) {
                            Long oldValue = beforeField.containsKey("value") ? Util.getLongValue(beforeField.get("value")) : 0L;
                            if (oldValue > 0) {
                                beforeField.put("value", Util.null2String(fieldMap.get(oldValue)));
                            }
                        }
                        newOptionBefore.add(beforeField);
                    }
                    optionSerial.put("before", newOptionBefore);
                }
                // 联动字段 - 编辑后
                JSONArray optionAfter = optionSerial.getJSONArray("after");
                JSONArray newOptionAfter = new JSONArray();
                if (optionAfter != null && optionAfter.size() > 0) {
                    for (int j = 0; j < optionAfter.size(); j++) {
                        JSONObject afterField = optionAfter.getJSONObject(j);
                        // 类型为动态赋值-变量
                        if (Util.null2String(afterField.get("type")).equals("variable")) {
                            Long oldValue = afterField.containsKey("value") ? Util.getLongValue(afterField.get("value")) : 0L;
                            if (oldValue > 0) {
                                afterField.put("value", Util.null2String(fieldMap.get(oldValue)));
                            }
                        }
                        newOptionAfter.add(afterField);
                    }
                    optionSerial.put("after", newOptionAfter);
                }
                newOptionSerials.add(optionSerial);
            }
            layoutDetails.put("optionSerials", newOptionSerials);
        }
        // 条件必填
        JSONObject requiredConditionObject = layoutDetails.getJSONObject("requiredCondition");
        // requiredCondition field ids resolve through getNewFieldId, not through the form_field
        // map used by condition and readonlyCondition.
        if (requiredConditionObject != null && requiredConditionObject.size() > 0 && requiredConditionObject.containsKey("fields")) {
            JSONArray fieldsArr = requiredConditionObject.getJSONArray("fields");
            for (int i = 0; i < fieldsArr.size(); i++) {
                Long conditionFieldId = fieldsArr.getJSONObject(i).containsKey("fieldId") ? fieldsArr.getJSONObject(i).getLong("fieldId") : 0L;
                if (conditionFieldId > 0) {
                    fieldsArr.getJSONObject(i).put("fieldId", Util.null2String(handleObjField.getNewFieldId(idMap, conditionFieldId)));
                }
            }
            layoutDetails.put("requiredCondition", requiredConditionObject);
        }
        // 批量新增
        JSONObject batchAddObject = layoutDetails.getJSONObject("batchAdd");
        // relateId is rewritten for any positive old id, using whatever getNewFieldId returns.
        if (batchAddObject != null && batchAddObject.size() > 0 && batchAddObject.containsKey("relateId")) {
            Long oldRelateId = batchAddObject.containsKey("relateId") ? batchAddObject.getLong("relateId") : 0L;
            if (oldRelateId != null && oldRelateId > 0L) {
                batchAddObject.put("relateId", handleObjField.getNewFieldId(idMap, oldRelateId) + "");
            }
            layoutDetails.put("batchAdd", batchAddObject);
        }
        // 数字控件 - 合计行
        JSONArray totalLineArr = layoutDetails.getJSONArray("totalLine");
        // Every entry is replaced, with no positive check, e.g. "15" becomes getNewFieldId(idMap,
        // 15) as a string; the array keeps its length.
        if (totalLineArr != null && totalLineArr.size() > 0) {
            for (int i = 0; i < totalLineArr.size(); i++) {
                Long totalFieldId = Util.getLongValue(totalLineArr.get(i));
                totalLineArr.set(i, handleObjField.getNewFieldId(idMap, totalFieldId) + "");
            }
            layoutDetails.put("totalLine", totalLineArr);
        }
        // 时间区间控件 - 开始时间
        JSONObject startObject = layoutDetails.getJSONObject("start");
        // A time range control stores its start and end as nested control objects, so each is
        // passed through this whole method recursively, including its own doCommonReplace.
        if (startObject != null && startObject.size() > 0) {
            startObject = replaceFormLayoutValue(startObject, idMap, UIDMap);
            layoutDetails.put("start", startObject);
        }
        // 时间区间控件 - 结束时间
        JSONObject endObject = layoutDetails.getJSONObject("end");
        // End object gets the same recursive treatment as start.
        if (endObject != null && endObject.size() > 0) {
            endObject = replaceFormLayoutValue(endObject, idMap, UIDMap);
            layoutDetails.put("end", endObject);
        }

        // 通用字段处理额外
        doCommonReplace(layoutDetails, idMap);

        // The same instance that was passed in, after all the rewrites above.
        return layoutDetails;
    }


    /**
     * 处理选择子字段选项值
     *
     * @param fieldOptionMap
     * @param idMap
     * @param option
     */
    public void doSelectFieldChildOption(Map<Object, Object> fieldOptionMap, Map<String, Map<Object, Object>> idMap, JSONObject option, Map<String, String> UIDMap) {
        // 处理子选项
        JSONArray children = option.getJSONArray("children");
        // Children are rebuilt into a new array in their original order; an option without
        // children, or with an empty array, is left as it is.
        JSONArray newChildren = new JSONArray();  // 子选项
        if (children != null && children.size() > 0) {
            for (int j = 0; j < children.size(); j++) {
                JSONObject child = children.getJSONObject(j);
                // 处理字段选项值
                Long childSelectionId = child.getLong("selectionId") == null ? 0L : child.getLong("selectionId");
                Long newChildSelectionId = 0L;
                // Same Long-key scan as in replaceFormLayoutValue; no match leaves selectionId
                // unchanged.
                for (Object key : fieldOptionMap.keySet()) {
                    if ((key instanceof Long) && key.equals(childSelectionId)) {
                        newChildSelectionId = (Long) fieldOptionMap.get(key);
                    }
                }
                if (newChildSelectionId != null && newChildSelectionId > 0L) {
                    child.put("selectionId", newChildSelectionId + "");
                }
                // 选项父级id
                Long parent = child.getLong("parent") == null ? 0L : child.getLong("parent");
                // parent refers to another option, so it is mapped through field_option like
                // selectionId, not through the field maps.
                Long newParent = 0L;
                for (Object key : fieldOptionMap.keySet()) {
                    if ((key instanceof Long) && key.equals(parent)) {
                        newParent = (Long) fieldOptionMap.get(key);
                    }
                }
                if (newParent != null && newParent > 0L) {
                    child.put("parent", newParent + "");
                }
                // 处理字段id
                Long childFieldId = child.getLong("fieldId") == null ? 0L : child.getLong("fieldId");
                Long newChildFieldId = handleObjField.getNewFieldId(idMap, childFieldId); // 辅助表库中原表字段id，获取对应新的字段id
                if (newChildFieldId != null && newChildFieldId > 0L) {
                    child.put("fieldId", newChildFieldId + "");
                }
                // 处理uid
                if (child.containsKey("uid") && UIDMap.containsKey(Util.null2String(child.get("uid")))) {
                    String newUid = UIDMap.get(Util.null2String(child.get("uid")));
                    child.put("uid", newUid);
                }
                // 递归 子选项逻辑
                doSelectFieldChildOption(fieldOptionMap, idMap, child, UIDMap);
                // Added only after the recursive call has rewritten the child's own children, so
                // nesting of any depth is handled before the array is replaced.
                newChildren.add(child);
            }
            option.put("children", newChildren);
        }
    }

    /**
     * 通用的字段处理 - 【编辑页面配置】
     * 启用新增解析的，如：需要处理的字段一定要是通过ID去控制的，
     *
     * @param layoutDetails
     * @param idMap
     */
    public void doCommonReplace(JSONObject layoutDetails, Map<String, Map<Object, Object>> idMap) {
        // 处理表单字段
        Map<Object, Object> fieldMap = Util.null2Map(idMap.get("form_field"));
        // 处理流程建模
        Map<Object, Object> objMap = Util.null2Map(idMap.get("ebdf_obj"));
        // 处理表单
        Map<Object, Object> formMap = Util.null2Map(idMap.get("form"));
        // 处理选择字段
        Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));

        // 字段控件
        Long fieldId = layoutDetails.getLong("fieldId") == null ? 0L : layoutDetails.getLong("fieldId");
        // Handles properties any control type may carry, using the form_field, ebdf_obj, form and
        // field_option maps. An absent fieldId defaults to 0; a positive new id is written to both
        // fieldId and tempId.
        Long newFieldId = handleObjField.getNewFieldId(idMap, fieldId); // 辅助表库中原表字段id，获取对应新的字段id
        if (newFieldId != null && newFieldId > 0L) {
            layoutDetails.put("fieldId", newFieldId + "");
            layoutDetails.put("tempId", newFieldId + "");
        }

        // 表单控件
        Long formId = layoutDetails.getLong("formId") == null ? 0L : layoutDetails.getLong("formId");
        // formId is mapped through the form map; an absent or unmapped id is left unchanged.
        Long newFormId = Util.getLongValue(formMap.get(formId));
        if (newFormId != null && newFormId > 0L) {
            layoutDetails.put("formId", newFormId + "");
        }

        // 模型控件
        Long sformId = layoutDetails.getLong("sformId") == null ? 0L : layoutDetails.getLong("sformId");
        // The model block runs only for a positive sformId, which is mapped through ebdf_obj, not
        // form.
        if (sformId != null && sformId > 0L) {
            try {
                Long newSFormId = Util.getLongValue(objMap.get(sformId));
                if (newSFormId != null && newSFormId > 0L) {
                    layoutDetails.put("sformId", newSFormId + "");
                }

                // 引用字段 处理关联表 （引用字段，需要手动配置）
                List<String> fieldIds = (List<String>) layoutDetails.get("fieldIds");
                // Entries are read as "oldFieldId_name" strings; an entry is rewritten only when
                // both ids are positive, e.g. "300_title" with new id 900 becomes "900_title",
                // otherwise it is copied unchanged.
                if (fieldIds != null) {
                    List<String> newFieldIds = new ArrayList<String>();
                    for (String tempField : fieldIds) {
                        Long oldTempFieldId = Util.getLongValue(tempField.split("_")[0]); // 辅助表库中原表字段id
                        String fieldName = tempField.split("_")[1];

                        Long newTempFieldId = handleObjField.getNewFieldId(idMap, oldTempFieldId);  // 获取对应新的字段id

                        if(oldTempFieldId > 0L && newTempFieldId > 0L){
                            newFieldIds.add(newTempFieldId+"_"+fieldName);
                        }else {
                            newFieldIds.add(tempField);

                        }
                    }
                    layoutDetails.put("fieldIds", newFieldIds);
                }

            } catch (Exception e) {
                // Any exception in the model block is logged and the method continues; a sformId
                // already written stays, while fieldIds keeps its old value because the new list
                // is stored only after the loop ends.
                logger.error("Exception", e);
            }
        }

        // 表格控件 处理关联表
        JSONArray columnFieldsArr = layoutDetails.getJSONArray("columnFields");
        // Entries are read as "fieldId_name#formId". The part after # is mapped through the form
        // map for an ordinary field, or through ebdf_obj otherwise.
        if (columnFieldsArr != null && columnFieldsArr.size() > 0) {
            for (int i = 0; i < columnFieldsArr.size(); i++) {
                String fieldStr = columnFieldsArr.getString(i);
                String columnFieldId = fieldStr.split("_")[0]; // 辅助表库中原表字段id

                // The branch is picked from the text before the first underscore: the four listed
                // ids and any id below 100000 take the ebdf_obj branch.
                if (!"100000000".equals(columnFieldId) && !"100000001".equals(columnFieldId) && !"1000000002".equals(columnFieldId)
                        && !"1000000003".equals(columnFieldId) && Long.valueOf(columnFieldId) >= 100000) {
                    // Worked case: "200001_name#300" with form_field 200001→900001 and form
                    // 300→700 gives "900001_name#300" here, then "900001_name#700" after the split
                    // below.
                    fieldStr = fieldMap.get(Util.getLongValue(columnFieldId)) + "_" + fieldStr.split("_")[1];  // 获取对应新的字段id
                    String[] fieldStrs = fieldStr.split("#");
                    String newFieldStr = fieldStrs[0] + "#" + formMap.get(Util.getLongValue(fieldStrs[1]));
                    columnFieldsArr.set(i, newFieldStr);
                }else {
                    // Only the text after # is mapped; the field part stays, e.g. "5_x#40" with
                    // ebdf_obj 40→80 becomes "5_x#80".
                    String[] fieldStrs = fieldStr.split("#");
                    String newFieldStr = fieldStrs[0] + "#" + objMap.get(Util.getLongValue(fieldStrs[1]));
                    columnFieldsArr.set(i, newFieldStr);
                }
            }

            layoutDetails.put("columnFields", columnFieldsArr);
        }

        // 列表控件 处理字段id 排序
        JSONObject orderContentObject = layoutDetails.getJSONObject("orderContent");
        // Only existing keys are overwritten while iterating keySet, so the set of keys does not
        // change during the loop.
        if (orderContentObject != null && orderContentObject.size() > 0) {
            for (String key : orderContentObject.keySet()) {
                if ("fieldId".equals(key)) {
                    orderContentObject.put("fieldId", handleObjField.getNewFieldId(idMap, Util.getLongValue(orderContentObject.getString(key)))); // 辅助表库中原表字段id，获取对应新的字段id
                } else if ("content".equals(key)) {
                    // C_1000112181706
                    String value = orderContentObject.getString(key);
                    // The id is the text before the first space with "C_" removed; e.g. "C_123
                    // desc" with 123 mapping to 456 becomes "C_456 desc", and every occurrence of
                    // the old id in the value is replaced.
                    if (value.startsWith("C_")) {
                        String orderFieldId = value.split(" ")[0].replace("C_", "");
                        orderContentObject.put("content", value.replace(orderFieldId, Util.null2String(handleObjField.getNewFieldId(idMap, Util.getLongValue(orderFieldId)))));  // 辅助表库中原表字段id，获取对应新的字段id
                    }
                }
            }
            layoutDetails.put("orderContent", orderContentObject);
        }

        // 列表控件、列表控件逻辑相关 过滤条件
        JSONObject filterParamsObject = layoutDetails.getJSONObject("filterParams");
        if (filterParamsObject != null && filterParamsObject.size() > 0 && filterParamsObject.containsKey("filterFormDatas")) {
            // fieldId and sourceFile resolve through getNewFieldId; each positive entry of ids is
            // a plain option id, replaced in its slot by the field_option lookup.
            JSONArray filterFormDatasArr = filterParamsObject.getJSONArray("filterFormDatas");
            if (filterFormDatasArr != null && filterFormDatasArr.size() > 0) {
                for (int i = 0; i < filterFormDatasArr.size(); i++) {
                    JSONObject object = filterFormDatasArr.getJSONObject(i);
                    Long objectFieldId = object.containsKey("fieldId") ? object.getLong("fieldId") : 0L;
                    if (objectFieldId != null && objectFieldId > 0) {
                        object.put("fieldId", Util.null2String(handleObjField.getNewFieldId(idMap, objectFieldId)));  // 辅助表库中原表字段id，获取对应新的字段id
                    }
                    Long objectSourceFile = object.containsKey("sourceFile") ? object.getLong("sourceFile") : 0L;
                    if (objectSourceFile != null && objectSourceFile > 0) {
                        object.put("sourceFile", Util.null2String(handleObjField.getNewFieldId(idMap, objectSourceFile)));  // 辅助表库中原表字段id，获取对应新的字段id
                    }
                    if (object.containsKey("ids") && object.getJSONArray("ids").size() > 0) {
                        JSONArray idsArr = object.getJSONArray("ids");
                        for (int j = 0; j < idsArr.size(); j++) {
                            Long fieldOptionId = Util.getLongValue(idsArr.get(j));
                            if (fieldOptionId > 0) {
                                idsArr.set(j, Util.null2String(fieldOptionMap.get(fieldOptionId)));
                            }
                        }
                    }
                }
            }

            layoutDetails.put("filterParams", filterParamsObject);
        }
        // 过滤条件(数据域) for流程建模
        JSONObject filterQueryParamsObject = layoutDetails.getJSONObject("filterQueryParams");
        if (filterQueryParamsObject != null && filterQueryParamsObject.size() > 0) {
            // Same as filterParams, except that ids here holds objects whose id key carries the
            // option id.
            if (filterQueryParamsObject.containsKey("filterFormDatas")) {
                JSONArray filterFormDatasArr = filterQueryParamsObject.getJSONArray("filterFormDatas");
                if (filterFormDatasArr != null && filterFormDatasArr.size() > 0) {
                    for (int i = 0; i < filterFormDatasArr.size(); i++) {
                        JSONObject object = filterFormDatasArr.getJSONObject(i);
                        Long objectFieldId = object.containsKey("fieldId") ? object.getLong("fieldId") : 0L;
                        if (objectFieldId != null && objectFieldId > 0) {
                            object.put("fieldId", handleObjField.getNewFieldId(idMap, objectFieldId) + "");  // 辅助表库中原表字段id，获取对应新的字段id
                        }
                        Long objectSourceFile = object.containsKey("sourceFile") ? object.getLong("sourceFile") : 0L;
                        if (objectSourceFile != null && objectSourceFile > 0) {
                            object.put("sourceFile", handleObjField.getNewFieldId(idMap, objectSourceFile) + "");  // 辅助表库中原表字段id，获取对应新的字段id
                        }
                        if (object.containsKey("ids") && object.getJSONArray("ids").size() > 0) {
                            JSONArray idsArr = object.getJSONArray("ids");
                            for (int j = 0; j < idsArr.size(); j++) {
                                JSONObject idObject = idsArr.getJSONObject(j);
                                Long fieldOptionId = Util.getLongValue(idObject.get("id"));
                                if (fieldOptionId > 0) {
                                    idObject.put("id", Util.null2String(fieldOptionMap.get(fieldOptionId)));
                                }
                            }
                        }
                    }
                }
            }

            // 处理formId
            if (filterQueryParamsObject.containsKey("formId")) {
                // The query form id is mapped through ebdf_obj, not the form map, and the result
                // is written for any positive id.
                Long queryFormId = filterQueryParamsObject.getLong("formId");
                if (queryFormId != null && queryFormId > 0L) {
                    filterQueryParamsObject.put("formId", objMap.get(queryFormId) + "");
                }
            }

            layoutDetails.put("filterQueryParams", filterQueryParamsObject);
        }
        // 监控组件（iframe） 监控字段
        JSONArray monitorFieldsArr = layoutDetails.getJSONArray("monitorFields");
        // start, end and, for type field, value each hold a field id; each present key is
        // rewritten through getNewFieldId as a string.
        if (monitorFieldsArr != null && monitorFieldsArr.size() > 0) {
            for (int i = 0; i < monitorFieldsArr.size(); i++) {
                JSONObject monitorField = monitorFieldsArr.getJSONObject(i);
                // 开始时间字段
                if (monitorField.containsKey("start")) {
                    monitorField.put("start", Util.null2String(handleObjField.getNewFieldId(idMap, Util.getLongValue(monitorField.get("start")))));
                }
                // 结束时间字段
                if (monitorField.containsKey("end")) {
                    monitorField.put("end", Util.null2String(handleObjField.getNewFieldId(idMap, Util.getLongValue(monitorField.get("end")))));
                }
                // 值
                if (monitorField.containsKey("type") && Util.null2String(monitorField.get("type")).equals("field")) {
                    // value is rewritten only for type field, since other types hold something
                    // other than a field id there.
                    monitorField.put("value", Util.null2String(handleObjField.getNewFieldId(idMap, Util.getLongValue(monitorField.get("value")))));
                }
            }

            layoutDetails.put("monitorFields", monitorFieldsArr);
        }
    }
}
