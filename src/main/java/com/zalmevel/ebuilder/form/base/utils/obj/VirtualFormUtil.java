/*
 * Answers questions about virtual forms, which join two objects referred to as t1 and t2. The
 * check methods compare a tableType with "virtual", looked up by list id or object id, or read
 * from the object. The others resolve object names and t1/t2 prefixes, count joined rows by
 * building an SQL join condition from the form's join fields, and strip Ebuilder fields that point
 * at virtual forms from a field list. All lookups go through injected DAOs and are scoped by
 * tenant key.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormJoinfieldDao;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.VirtualformJoinfield;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VirtualFormUtil {
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private VirtualFormJoinfieldDao virtualFormJoinfieldDao;
    @Autowired
    private VirtualFormDao virtualFormDao;
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * 通过listId判断是否是虚拟表单。
     */
    public boolean checkIsVirtualFormByListId(Long listId) {
        // A null or unknown table type counts as not virtual.
        String tableType = objDao.getObjTableTypeByListId(listId);
        return "virtual".equals(tableType);
    }

    /**
     * 通过objId判断是否是虚拟表单。
     */
    public boolean checkIsVirtualFormByObjId(Long objId) {
        String tableType = objDao.getObjTableTypeByObjId(objId);
        return "virtual".equals(tableType);
    }

    /**
     * 通过obj判断是否是虚拟表单。
     */
    public boolean checkIsVirtualFormByObj(Obj obj) {
        return "virtual".equals(obj.getTableType());
    }

    /**
     * 输入虚拟表单和当前租户id，返回t1与t2对象的id到名称的映射。
     */
    public Map<Long, String> getObjIdToNameMap(Virtualform virtualform, String tenantKey) {
        // Both object ids are sent as one comma-joined string. Each row's id becomes a Long key
        // and its content the value, so equal ids give a single entry.
        List<Map<String, Object>> list = objDao.getObjIdToNameByIds(virtualform.getObjid1() + "," + virtualform.getObjid2(), tenantKey);
        Map<Long, String> map = new HashMap<>();

        for (Map<String, Object> m : list) {
            map.put(Long.valueOf(m.get("id").toString()), m.get("content").toString());
        }
        return map;
    }

    /**
     * 通过输入的虚拟表单字段id，判断最终展示给前端的前缀，t1还是t2。
     * 字段不存在时返回null；
     * 如果field.objid = virtualform.objid1或者field.objid为0，返回前缀t1；
     * 其余情况返回前缀t2。
     */
    public String getPreFixByFieldId(String fieldId, Virtualform virtualform, String tenantKey) {
        Field field = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), tenantKey);
        if (Util.isEmpty(field)) {
            return null;
        }
        String result = null;
        if (field.getObjId().equals(virtualform.getObjid1()) || "0".equals(StringUtils.toString(field.getObjId()))) {
            result = "t1";
        } else {
            result = "t2";
        }
        return result;
    }

    /**
     * 返回对象 virtualform 总量
     *
     * @param user        当前用户信息
     * @param virtualform 虚拟表单对象
     * @return 对象 virtualform 总量
     */
    public int getCountForListView(SimpleEmployee user, Virtualform virtualform) {
        String condition = "";
        String symbol = " and ";
        // Join pairs and their fields are fetched separately and matched through fieldsMap. Every
        // field id in a pair must be among the returned fields, because the lookups below are used
        // without a null check.
        List<VirtualformJoinfield> virtualformJoinfields = virtualFormJoinfieldDao.getByVirtualformId(user.getTenantKey(), virtualform.getId());
        List<Field> fields = virtualFormJoinfieldDao.getFieldsByVirtualformId(virtualform.getId());
        Map<Long, Field> fieldsMap = new HashMap<>();
        for (Field field : fields) {
            fieldsMap.put(field.getId(), field);
        }
        for (VirtualformJoinfield virtualformJoinfield : virtualformJoinfields) {
            Field field1 = fieldsMap.get(virtualformJoinfield.getFieldid1());
            Field field2 = fieldsMap.get(virtualformJoinfield.getFieldid2());
            // A field with number 0 is referred to by its own name, and any other by
            // field_<number>. Take field1 with number 5 and field2 with number 0 named id: the
            // clause becomes t1.field_5=concat(t2.id,'').
            String fieldName1 = field1.getNumber() == 0 ? field1.getName() : "field_" + field1.getNumber();
            String fieldName2 = field2.getNumber() == 0 ? field2.getName() : "field_" + field2.getNumber();
            String t1 = "t1." + fieldName1;
            String t2 = "t2." + fieldName2;
            // number为0的字段按列名关联，转成字符串后再比较
            if (field1.getNumber() == 0) {
                t1 = "concat(" + t1 + ",'')";
            }
            if (field2.getNumber() == 0) {
                t2 = "concat(" + t2 + ",'')";
            }
            condition += t1 + "=" + t2 + symbol;
        }
        // Drops the trailing " and ". With no join fields, the condition stays empty.
        if (condition.endsWith(symbol)) {
            condition = condition.substring(0, condition.length() - symbol.length());
        }
        String preFix = "t1";
        // A right join passes t2 as the prefix; any other join type passes t1.
        if (virtualform.getJoinType().equals("right")) {
            preFix = "t2";
        }
        int total = virtualFormDao.getCountForListView(preFix, user.getTenantKey(), condition, virtualform.getObjid1(), virtualform.getObjid2(), virtualform.getJoinType());
        return total;
    }

    /**
     * 删除字段对象为虚拟表单的Ebuilder字段
     *
     * @param fieldList 字段集合
     */
    public List<FormField> removeVirtualEbuilderFields(List<FormField> fieldList, String tenantKey) {
        // Works in four passes: collect the Ebuilder field ids, read each field's otherProperties
        // JSON for an sformId, ask which of those objects are virtual, and then remove the
        // matching fields. The list passed in is modified in place and returned; each early return
        // hands it back unchanged.
        List<Long> ebuilderFieldIds = new ArrayList<>();
        for (FormField formField : fieldList) {
            if ("Ebuilder".equals(formField.getComponentKey())) {
                ebuilderFieldIds.add(formField.getId());
            }
        }
        if (ebuilderFieldIds.size() == 0) {
            return fieldList;
        }
        // 将Ebuilder字段关联的obj id整理成set<long>
        Set<Long> objIds = new HashSet<>();
        // 准备查询用的用户信息
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        List<Map<String, Object>> ebuilderFields = fieldPublicDao.getAllFieldsByIds(ebuilderFieldIds, user);
        // 准备field与obj的map
        Map<Long, Long> fieldIdToObjIdMap = new HashMap<>();
        for (Map<String, Object> map : ebuilderFields) {
            String config = StringUtils.toString(map.get("otherProperties"));
            Long fieldId = Long.valueOf(StringUtils.toString(map.get("id")));
            // Fields with no otherProperties, or whose sformId is empty, get no map entry and so
            // are never removed.
            if ("".equals(config)) {
                continue;
            }
            JSONObject configJson = JSONObject.parseObject(config);
            if (configJson.containsKey("sformId")) {
                String objId = StringUtils.toString(configJson.get("sformId"));
                if ("".equals(objId)) {
                    continue;
                }
                objIds.add(Long.valueOf(objId));
                fieldIdToObjIdMap.put(fieldId, Long.valueOf(objId));
            }
        }
        // 没有关联的obj则不需要去查虚拟表单表
        if (objIds.size() == 0) {
            return fieldList;
        }
        List<Long> virtualObjIds = virtualFormDao.getVirtualObjByObjs(objIds, tenantKey);
        if (virtualObjIds.size() == 0) {
            return fieldList;
        }
        // Matches are collected first and removed afterwards, so fieldList is not modified while
        // the loop iterates over it.
        List<FormField> removeFields = new ArrayList<>();
        for (FormField formField : fieldList) {
            if (fieldIdToObjIdMap.containsKey(formField.getId()) && virtualObjIds.contains(fieldIdToObjIdMap.get(formField.getId()))) {
                removeFields.add(formField);
            }
        }
        fieldList.removeAll(removeFields);
        return fieldList;
    }

    /**
     * 通过一个虚拟对象和id，判断这个id对应的对象名称。
     * 实现思路：id等于obj1id或小于100时取obj1的名称，否则取obj2的名称。
     */
    public String getObjNameByFieldId(Virtualform virtualform, Long fieldId, String tenantKey) {
        // Same id-to-name lookup as getObjIdToNameMap, read through Util.null2String; an id absent
        // from the result makes the method return null.
        List<Map<String, Object>> idToNameList = objDao.getObjIdToNameByIds(virtualform.getObjid1() + "," + virtualform.getObjid2(), tenantKey);
        Map<Long, String> idToNameMap = new HashMap<>();
        for (Map<String, Object> map : idToNameList) {
            idToNameMap.put(Util.getLongValue(Util.null2String(map.get("id"))), Util.null2String(map.get("content")));
        }
        // For example, fieldId 42 gives objid1's name whatever objid1 is, while fieldId 500 gives
        // it only when 500 equals objid1.
        if (fieldId.equals(virtualform.getObjid1()) || fieldId < 100) {
            return idToNameMap.get(virtualform.getObjid1());
        }
        return idToNameMap.get(virtualform.getObjid2());
    }
}
