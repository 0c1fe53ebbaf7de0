/*
 * Turns a map of submitted field keys and values into a filter tree for a dataset. The map is
 * first normalised in place against the dataset's fields. A root node is then built with one leaf
 * per remaining field. Each leaf's matching function and value shape are chosen from the field's
 * type and component type through QueryFilterBiz.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util;

import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.Condition;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldFilterUtil {

    /**
     * Rewrites the caller's map in place so that only keys the dataset resolves survive. A key
     * that is not found directly is retried without a leading "field_" prefix: "field_123" is
     * stored as "123" if "123" resolves. Any other unknown key is dropped. If both "123" and
     * "field_123" are present, they collapse to one entry and the one written last keeps its
     * value.
     */
    public static void correctFieldFilterMap(Dataset dse, Map<String, String> data) {
        if (Util.isEmpty(data)) {
            return;
        }
        if (dse.getIsCustomFields()) {
            dse.reset();
        }
        //处理实际字段id
        Map<String, String> temp = new HashMap<>();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String propertyKey = entry.getKey();
            QueryField field = dse.getField(dse, propertyKey);
            if (field != null) {
                // Keys that resolve directly are kept exactly as submitted.
                temp.put(entry.getKey(), entry.getValue());
            } else {
                if (propertyKey.startsWith("field_")) {
                    // The offset of 6 is the length of "field_", so only the prefix is removed.
                    propertyKey = propertyKey.substring(6);
                    QueryField field1 = dse.getField(dse, propertyKey);
                    if (field1 != null) {
                        temp.put(propertyKey, entry.getValue());
                    }
                }
            }
        }
        // Clearing and refilling the same instance, rather than returning a new map, is what lets
        // toFilterTree see the corrected keys through its own data reference.
        data.clear();
        data.putAll(temp);
    }

    /**
     * The caller's map is modified by correctFieldFilterMap as a side effect. Both the "nothing
     * submitted" case and the "nothing valid" case return a bare new FilterTree.
     */
    public static FilterTree toFilterTree(Dataset dse, Map<String, String> data) {
        if (Util.isEmpty(data)) {
            //如果没有提交筛选，则默认最外层节点isNull为true（即不输出sql树）
            return new FilterTree();
        }
        correctFieldFilterMap(dse, data);
        if (Util.isEmpty(data)) {
            //如果没有合法的字段，则默认最外层节点isNull为true（即不输出sql树）
            return new FilterTree();
        }
        FilterTree filter = new FilterTree();
        filter.setRelationship("1");
        filter.setIsParent(true);
        //最外层默认节点，先设为null，即输出sql树时，若为null则忽略
        filter.setFilterIsNull(true);
        List<FilterTree> datas = new ArrayList<>();
        filter.setDatas(datas);
        filter.setKey(Util.null2String(IdGenerator.generate()));
        for (Map.Entry<String, String> filter2 : data.entrySet()) {
            // Null values reach the leaf builder as empty strings. A leaf that comes back null is
            // skipped rather than added.
            FilterTree aCondition = toFilterTree(dse, filter2.getKey(), Util.null2String(filter2.getValue()));
            if (aCondition != null) {
                aCondition.setParentNode(filter.getId());
                datas.add(aCondition);
            }
        }
        return filter;
    }

    /**
     * Returns null when the id does not resolve to a dataset field, and otherwise delegates to
     * newFilter with the field's own type and component type.
     */
    public static FilterTree toFilterTree(Dataset dse, String fieldId, String fieldValue) {
        QueryField field = dse.getField(dse, fieldId);
        if (field == null) {
            return null;
        }
        String fieldType = field.getType();
        String compType = field.getCompType();
        return newFilter(field, fieldValue, fieldType, compType);
    }

    /**
     * Browser and select fields are checked first, so a field matching several judge methods takes
     * the earliest branch. Browser and select become "aggregate" and text becomes "contains", both
     * with match type "or". Number and date become "range". Anything else stays "eq" with no
     * relationship or match type set.
     */
    private static FilterTree newFilter(QueryField field, String fieldValue, String fieldType, String compType) {
        FilterTree filter = new FilterTree();
        // 具体前端组件
        filter.setCompType(compType);
        filter.setFilterIsNull(true);
        filter.setIsParent(false);
        Condition conditions = new Condition();
        conditions.setValue(fieldValue);
        //表示是数据列表查询器特有的结构
        conditions.setType("custombyhander");
        String func = "eq";
        if (QueryFilterBiz.judgeBrowser(fieldType, compType) || QueryFilterBiz.judgeSelect(fieldType, compType)) {
            func = "aggregate";
            filter.setRelationship("0");
            conditions.setMatchType("or");
        } else if (QueryFilterBiz.judgeText(fieldType, compType)) {
            func = "contains";
            filter.setRelationship("0");
            conditions.setMatchType("or");
        } else if (QueryFilterBiz.judgeNumber(fieldType, compType) || QueryFilterBiz.judgeDate(fieldType, compType)) {
            func = "range";
            // An empty range value stays a plain string with no match type. Otherwise the value
            // becomes exactly two bounds: "1,5,9" gives [1, 5], and "10" or "10," gives [10, ""]
            // because split drops trailing empty pieces.
            if (Util.isNotEmpty(fieldValue)) {
                String[] tmp = fieldValue.split(",");
                // Lists.newArrayList gives a mutable list, which the add of the padding bound
                // needs. A raw Arrays.asList result would reject it.
                List<String> temp = Lists.newArrayList(tmp);
                if (temp.size() > 2) {
                    temp = temp.subList(0, 2);
                } else if (temp.size() == 1) {
                    temp.add("");
                }
                conditions.setValue(temp);
                conditions.setMatchType("and");
            }
        }

        conditions.setFunc(func);
        filter.setConditions(conditions);
        filter.setMultiSelect(field.getMultiSelect());
        filter.setFieldType(fieldType);
        filter.setFieldName(field.getName());
        // 关联主字段
        filter.setMainField(field.getMainField());
        // 字段所属对象
        filter.setObjId(field.getObjId());
        //字段ID
        filter.setId(field.getId());
        return filter;
    }
}
