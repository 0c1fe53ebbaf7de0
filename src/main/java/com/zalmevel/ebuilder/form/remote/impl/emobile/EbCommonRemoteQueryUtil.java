/*
 * Builds, for one main object id, the field lookup tables and table descriptors that a data query
 * or submit step needs. getObjInfosMap asks getObjIds for an id list and passes it to
 * getObjIdFieldIdOrColumnFieldMap. That method loads module fields through FieldPublicDao and tags
 * them with component keys from getFormFieldInfo. It then names each field's column and groups the
 * fields per object id, both by field id and by column. Fields stored under object id 0 are copied
 * into every other object's maps and then removed. The static lists are shared by all instances
 * and filled once when the class loads.
 */
package com.zalmevel.ebuilder.form.remote.impl.emobile;

import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程提交和查询common部分
 *
 */
@Component
public class EbCommonRemoteQueryUtil {

    /**
     * Injected by Spring; getFormFieldInfo uses it to find the ebuilder form bound to mainId.
     */
    @Autowired
    private FormService formService;

    /**
     * Loads a form's fields by form id; getFormFieldInfo may pass a null id here when no form is
     * found.
     */
    @Autowired
    private FormFieldDao formFieldDao;

    /**
     * Supplies the module fields that getObjIdFieldIdOrColumnFieldMap groups per object id.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;

    private static List<String> systemFieldIds = new ArrayList<>();
    private static List<String> approvals = new ArrayList<String>(3);

    static {
        systemFieldIds.add("name");
        systemFieldIds.add("creator");
        systemFieldIds.add("updater");
        systemFieldIds.add("create_time");
        systemFieldIds.add("update_time");
        approvals.add(ApprovalFilter.approval_submit.name());
        approvals.add(ApprovalFilter.approval_todo.name());
        approvals.add(ApprovalFilter.approval_finish.name());
    }

    public static List<String> noShowFields = new ArrayList<String>();
    static {
        // These ids are compared with lower-cased field ids, so entries must be lower case to
        // match.
        noShowFields.add("approval_filter");
        noShowFields.add("filter");
    }

    /**
     * 子字段类型-位置字段类型
     */
    public static List<String> subFieldTypes = new ArrayList<String>();
    static {
        subFieldTypes.add("LocationLongitude");
        subFieldTypes.add("LocationLatitude");
        subFieldTypes.add("LocationCountry");
        subFieldTypes.add("LocationProvince");
        subFieldTypes.add("LocationCity");
        subFieldTypes.add("LocationDistrict");
    }

    /**
     * 该字段的value不需要处理
     */
    private static List<String> noProcessDataFieldIds = new ArrayList<String>();
    static {
        noProcessDataFieldIds.add("id");
        noProcessDataFieldIds.add("obj_id");
        noProcessDataFieldIds.add("form_data_id");
        noProcessDataFieldIds.add("data_status");
    }

    /**
     * Only approval_submit, approval_todo and approval_finish are put into approvals;
     * approval_reSubmit and approval_instruction are not.
     */
    enum ApprovalFilter {
        approval_submit, // 我申请的
        approval_reSubmit, // 我撤回的
        approval_todo, // 我待审批的
        approval_instruction, // 知会我的
        approval_finish;// 我已审批的
    }

    /**
     * 返回表单字段与对象表字段对应的map集合
     */
    public Map<String, Object> getObjInfosMap(String tenantKey, String module, Long mainId) {
        // Holds four entries: the two field maps, objIdObjMap and joinTables, which stays empty in
        // this method.
        Map<String, Object> objInfosMap = new HashMap<String, Object>();
        String objIds = getObjIds(tenantKey, module, mainId);
        //对象id与所在字段的对应关系
        Map<String, Map<Long, Map<String, ModuleField>>> result = getObjIdFieldIdOrColumnFieldMap(tenantKey, objIds,
            mainId);
        Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = result.get("objIdFieldIdFieldMap");
        Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = result.get("objIdFieldColumnFieldMap");
        objInfosMap.put("objIdFieldIdFieldMap", objIdFieldIdFieldMap);
        objInfosMap.put("objIdFieldColumnFieldMap", objIdFieldColumnFieldMap);

        // ListOrderedMap keeps insertion order, so the main object's descriptor always comes
        // first, followed by the source and target descriptors when they are added.
        Map<Long, Map<String, Object>> objIdObjMap = new ListOrderedMap();
        List<Map<String, Object>> joinTables = new ArrayList<Map<String, Object>>();
        Map<String, Object> table = new HashMap<String, Object>(1);
        table.put("objId", mainId);
        table.put("table", "EBDF_DATA");
        objIdObjMap.put(mainId, table);
        // At least four ids are needed so that indexes 2 and 3 exist.
        if ("obj_rel".equals(module) && objIds.split(",").length > 3) {
            String[] objIdArr = objIds.split(",");
            // Only reached for module "obj_rel" when objIds carries source and target ids.
            // getObjIds returns "0,mainId", so no extra tables are added then.
            Long sourceObjId = Long.parseLong(objIdArr[2]);
            Long targetObjId = Long.parseLong(objIdArr[3]);
            table = new HashMap<String, Object>(1);
            table.put("objId", sourceObjId);
            table.put("table", "EBDF_DATA");
            objIdObjMap.put(sourceObjId, table);

            table = new HashMap<String, Object>(1);
            table.put("objId", targetObjId);
            table.put("table", "EBDF_DATA");
            objIdObjMap.put(targetObjId, table);
        }
        objInfosMap.put("objIdObjMap", objIdObjMap);
        objInfosMap.put("joinTables", joinTables);
        return objInfosMap;
    }

    // 返回objIds代表需要查询的对象,格式:0,mainId
    public String getObjIds(String tenantKey, String module, Long mainId) {
        // The list always starts with 0, the key for common fields; for example, mainId 42 gives
        // "0,42".
        StringBuilder temp = new StringBuilder("0,");
        temp.append(mainId);
        return temp.toString();
    }

    /**
     * 返回对象id与所在字段的对应关系
     *
     * @param objIds
     *            以逗号分隔的对象id，第二个为mainId，其中 0 会被跳过
     */
    private Map<String, Map<Long, Map<String, ModuleField>>> getObjIdFieldIdOrColumnFieldMap(String tenantKey,
        String objIds, Long mainId) {
        // Both maps are keyed by the object id each field belongs to, and each value is that
        // object's fields, keyed by field id in one map and by column name in the other.
        Map<Long, Map<String, ModuleField>> objIdFieldIdFieldMap = new HashMap<Long, Map<String, ModuleField>>();
        Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = new HashMap<Long, Map<String, ModuleField>>();
        Long objId1 = 0L;
        // Index 1 holds mainId; if the list has only one element, objId1 stays 0.
        if (objIds.split(",").length > 1) {
            objId1 = Util.getLongValue(objIds.split(",")[1]);
        }
        // Fields are loaded for objId1 only; the loop below then groups them by their own getObjId
        // value.
        List<ModuleField> fields = fieldPublicDao.getFields(objId1, tenantKey);
        Map<String, FormField> formFieldInfo = getFormFieldInfo(tenantKey, mainId);// 所有字段组件
        for (ModuleField field : fields) {
            // The id is lower-cased before it is matched against noShowFields and used as a key in
            // both maps.
            String fieldId = field.getFieldId().toLowerCase();
            if (noShowFields.indexOf(fieldId) > -1) {
                continue;
            }
            // formFieldInfo is keyed by form field ids turned into strings, so a component key is
            // set only when a field id equals one of those strings.
            if (formFieldInfo.containsKey(fieldId)) {
                field.setComponentKey(formFieldInfo.get(fieldId).getComponentKey());
            }
            Integer number = field.getNumber();
            String fieldColumn = null;
            // Number 0 uses the lower-cased field id as the column, and any other number gives
            // "field_" plus the number; for example, 7 gives "field_7". getNumber must not be
            // null, because unboxing null throws NullPointerException.
            if (number == 0) {
                fieldColumn = fieldId;
            } else {
                StringBuilder temp = new StringBuilder();
                temp.append("field_");
                temp.append(number);
                fieldColumn = temp.toString();
            }
            field.setFieldColumn(fieldColumn);
            // objIdFieldIdFieldMap
            Long objId = field.getObjId();
            Map<String, ModuleField> fieldIdFieldMap = objIdFieldIdFieldMap.get(objId);
            if (fieldIdFieldMap == null) {
                fieldIdFieldMap = new HashMap<String, ModuleField>();
                objIdFieldIdFieldMap.put(objId, fieldIdFieldMap);
            }
            // If two fields share a lower-cased id under the same object, the later one replaces
            // the earlier one.
            fieldIdFieldMap.put(fieldId, field);
            // objIdFieldColumnFieldMap
            Map<String, ModuleField> fieldColumnFieldsMap = objIdFieldColumnFieldMap.get(objId);

            if (fieldColumnFieldsMap == null) {
                fieldColumnFieldsMap = new HashMap<String, ModuleField>();
                objIdFieldColumnFieldMap.put(objId, fieldColumnFieldsMap);
            }
            fieldColumnFieldsMap.put(fieldColumn, field);
        }
        // 保证所有需要的objId都要有
        for (String objIdStr : objIds.split(",")) {
            if (objIdStr.equals("0")) {
                continue;
            }
            Long objId = Long.parseLong(objIdStr);
            if (!objIdFieldIdFieldMap.containsKey(objId)) {
                objIdFieldIdFieldMap.put(objId, new HashMap<String, ModuleField>());
            }
            if (!objIdFieldColumnFieldMap.containsKey(objId)) {
                objIdFieldColumnFieldMap.put(objId, new HashMap<String, ModuleField>());
            }
        }
        // 公共字段objId==0,需要放所有objId里面
        Map<String, ModuleField> commonFieldIdFieldMap = objIdFieldIdFieldMap.get(0L);
        // The loop above fills both maps together, so whenever this is non-null,
        // objIdFieldColumnFieldMap also has a 0L entry for the putAll below.
        if (commonFieldIdFieldMap != null) {
            for (Map.Entry<Long, Map<String, ModuleField>> entry : objIdFieldIdFieldMap.entrySet()) {
                if (entry.getKey().longValue() == 0) {
                    continue;
                }
                // putAll runs after the object's own fields are stored, so a common field replaces
                // an object field with the same id.
                entry.getValue().putAll(commonFieldIdFieldMap);
            }
            // Removing the 0L entry after the copy means callers only see real object ids.
            objIdFieldIdFieldMap.remove(0L);

            for (Map.Entry<Long, Map<String, ModuleField>> entry : objIdFieldColumnFieldMap.entrySet()) {
                if (entry.getKey().longValue() == 0) {
                    continue;
                }
                // Common fields are added to the column map under their column names.
                entry.getValue().putAll(objIdFieldColumnFieldMap.get(0L));
            }
            objIdFieldColumnFieldMap.remove(0L);
        }
        Map<String, Map<Long, Map<String, ModuleField>>> result = new HashMap<String, Map<Long, Map<String, ModuleField>>>();
        result.put("objIdFieldIdFieldMap", objIdFieldIdFieldMap);
        result.put("objIdFieldColumnFieldMap", objIdFieldColumnFieldMap);
        return result;
    }

    /**
     * 按字段id返回表单的字段信息
     */
    public Map<String, FormField> getFormFieldInfo(String tenantKey, Long mainId) {
        // Returns null when no ebuilder form exists for mainId; formId is then null.
        Form form = formService.queryFormByModuleAndTargetId(ModuleSource.ebuilder, mainId, tenantKey);
        Long formId = form == null ? null : form.getId();
        List<FormField> formFields = formFieldDao.getByForm(formId, tenantKey);
        Map<String, FormField> result = new HashMap<String, FormField>();
        // A null list gives an empty map, so the caller's containsKey checks still work.
        if (formFields == null) {
            return result;
        }
        for (FormField item : formFields) {
            // The key is the id concatenated with an empty string; for example, id 1001 gives
            // "1001".
            result.put(item.getId() + "", item);
        }
        return result;
    }

}
