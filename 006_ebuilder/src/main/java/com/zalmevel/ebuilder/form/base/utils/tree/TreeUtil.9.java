package com.zalmevel.ebuilder.form.base.utils.tree;

import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    /**
     * Builds a tree-node select list whose aliases are fixed: primary_id, content, pre_id and, for
     * multi-select, primaryContent and select_field. objId is not read here; each field map
     * carries its own objId, used for the field lookup.
     */
    public  String getSelectSql(String objId, Map<String,Object> primary, Map<String,Object> showField, Map<String, Object> preField, String tenantKey, Map<String,Object> selectFieldMap){
        // The result of this call is discarded, so the line changes nothing in the SQL.
        Util.null2String(DatabaseUtil.getDatabaseId());
        String selectSql = "select form_data_id as formDataId,creator,updater,name,create_time,update_time,id,is_flow,flow_status";
        //主值
        String primaryType = Util.null2String(primary.get("componentKey"));
        String primaryId = Util.null2String(primary.get("fieldId"));
        String primaryObjId = Util.null2String(primary.get("objId"));
        if(ComponentKeyUtil.isDoMultiSelect(primaryType)){
            // A multi-select field yields two correlated subqueries over formdata_option: one
            // aggregating the option CONTENT as primaryContent and one aggregating OPTION_ID as
            // primary_id, so callers get both the labels and the ids.
            selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", primaryId,false)+" )"+" primaryContent"+","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", primaryId,false)+" )"+" primary_id";
        }else {
            String fieldName = "";
            // Field id "5" maps straight to the row's own id column, so no field lookup is made;
            // every other id resolves to a numbered column, e.g. number 12 gives "field_12
            // primary_id".
            if(primaryId.equals("5")){
                fieldName = "id primary_id";
            }else{
                // Assumes getObjFields returns at least one row for this field id; an empty list
                // throws IndexOutOfBoundsException, so an unknown field id fails the whole query
                // build.
                Map<String, Object> field = fieldDao.getObjFields(primaryObjId,tenantKey,primaryId).get(0);
                fieldName = "field_" + field.get("number") + " primary_id";
            }

            selectSql += "," + fieldName;
        }
        //中间节点内容
        String showFieldType = Util.null2String(showField.get("componentKey"));
        String showFieldId = Util.null2String(showField.get("fieldId"));
        String showObjId = Util.null2String(showField.get("objId"));
        if(ComponentKeyUtil.isDoMultiSelect(showFieldType)){
            selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", showFieldId,false)+" ) " + "content ";
        }else {
            String fieldName = "";
            // Field id "1" is mapped to the fixed name column instead of a numbered field column.
            if(showFieldId.equals("1")){
                // On PostgreSQL the alias is double-quoted; otherwise it is left bare. Later
                // readers of the result look up the column as "content", so both branches must
                // keep that exact name.
                if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                    fieldName = "name \"content\"";
                }else{
                    fieldName = "name content";
                }
            }else{
                Map<String, Object> field = fieldDao.getObjFields(showObjId,tenantKey,showFieldId).get(0);
                if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                    fieldName = "field_" + field.get("number") + " \"content\"";
                }else{
                    fieldName = "field_" + field.get("number") + " content";
                }
            }

            selectSql += "," + fieldName;
        }
        // When preField is empty a literal null pre_id is still selected, so the result always has
        // a pre_id column and downstream mapping need not check for it.
        if(!Util.isEmpty(preField)){
            String preFieldType = Util.null2String(preField.get("componentKey"));
            String preFieldId = Util.null2String(preField.get("fieldId"));
            String preObjId = Util.null2String(preField.get("objId"));
            if(ComponentKeyUtil.isDoMultiSelect(preFieldType)){
                selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", preFieldId,false)+" )" + " pre_id";
            }else {
                //获取字段名称
                String fieldName = "";
                if(preFieldId.equals("5")){
                    fieldName = "id pre_id";
                }else{
                    Map<String, Object> field = fieldDao.getObjFields(preObjId,tenantKey,preFieldId).get(0);
                    fieldName = "field_" + field.get("number") + " pre_id";
                }

                selectSql += "," + fieldName;
            }
        }else {
            selectSql += ", null pre_id";
        }

        //选型字段
        if(Util.isNotEmpty(selectFieldMap)){
            String selectComponentKey = Util.null2String(selectFieldMap.get("componentKey"));
            String selectFieldId = Util.null2String(selectFieldMap.get("fieldId"));
            if(ComponentKeyUtil.isDoMultiSelect(selectComponentKey)){
                selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", selectFieldId,false)+" )" + " select_field";
            }
        }
        // Returns only the select list, starting with "select"; the caller appends the FROM and
        // WHERE parts, and the correlated subqueries depend on that outer table.
        return selectSql;
    }

    /**
     * Same layout as getSelectSql plus an associated_id column. The pre field may also resolve to
     * a system field name, and there is no select_field column.
     */
    public  String getNextNodeSelectSql(String objId, Map<String,Object> primary, Map<String,Object> showField, Map<String, Object> preField, Map<String,Object> associatedField, String tenantKey){
        Util.null2String(DatabaseUtil.getDatabaseId());
        String selectSql = "select form_data_id as formDataId,creator,updater,name,create_time,update_time,id,is_flow,flow_status";
        //主值
        String primaryType = Util.null2String(primary.get("componentKey"));
        String primaryId = Util.null2String(primary.get("fieldId"));
        String primaryObjId = Util.null2String(primary.get("objId"));
        if(ComponentKeyUtil.isDoMultiSelect(primaryType)){
            selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", primaryId,false)+" )"+" primaryContent"+","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "OPTION_ID", primaryId,false)+" )"+" primary_id";
        }else {
            //获取字段名称
            String fieldName = "";
            if(primaryId.equals("5")){
                fieldName = "id primary_id";
            }else{
                Map<String, Object> field = fieldDao.getObjFields(primaryObjId,tenantKey,primaryId).get(0);
                fieldName = "field_" + field.get("number") + " primary_id";
            }

            selectSql += "," + fieldName;
        }
        //中间节点内容
        String showFieldType = Util.null2String(showField.get("componentKey"));
        String showFieldId = Util.null2String(showField.get("fieldId"));
        String showObjId = Util.null2String(showField.get("objId"));
        if(ComponentKeyUtil.isDoMultiSelect(showFieldType)){
            selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("CONTENT", "formdata_option", "CONTENT", showFieldId,false)+" )" + " content";
        }else {
            String fieldName = "";
            if(showFieldId.equals("1")){
                if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                    fieldName = "name \"content\"";
                }else{
                    fieldName = "name content";
                }
            }else{
                Map<String, Object> field = fieldDao.getObjFields(showObjId,tenantKey,showFieldId).get(0);
                if(DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                    fieldName = "field_" + field.get("number") + " \"content\"";
                }else{
                    fieldName = "field_" + field.get("number") + " content";
                }
            }

            selectSql += "," + fieldName;
        }
        if(!Util.isEmpty(preField)){
            String preFieldType = Util.null2String(preField.get("componentKey"));
            String preFieldId = Util.null2String(preField.get("fieldId"));
            String preObjId = Util.null2String(preField.get("objId"));
            if(ComponentKeyUtil.isDoMultiSelect(preFieldType)){
                // Unlike getSelectSql, the multi-select pre_id here passes "CONTENT" as the third
                // Group_Concat argument while the first is "OPTION_ID"; keep this order of
                // arguments unless the helper's meaning of each argument is known.
                selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "CONTENT", preFieldId,false)+" )" + " pre_id ";
            }else {
                //获取字段名称
                String fieldName = "";
                if(preFieldId.equals("5")){
                    fieldName = "id pre_id";
                }else{
                    Map<String, Object> field = fieldDao.getObjFields(preObjId,tenantKey,preFieldId).get(0);
                    String fieldId = Util.null2String(field.get("id"));
                    // If the resolved field record's id is a system field, its fixed column name
                    // is used in place of field_<number>.
                    if(ListComponentKeyUtil.isSysField(fieldId)){
                        fieldName = ListComponentKeyUtil.getSysFieldNameByFieldId(fieldId) + " pre_id";
                    }else{
                        fieldName = "field_" + field.get("number") + " pre_id";
                    }
                }
                selectSql += "," + fieldName;
            }
        }else {
            selectSql += ", null pre_id";
        }

        if(!Util.isEmpty(associatedField)){
            String associatedFieldType = Util.null2String(associatedField.get("componentKey"));
            String associatedFieldId = Util.null2String(associatedField.get("fieldId"));
            String associatedFieldObjId = Util.null2String(associatedField.get("objId"));
            if(ComponentKeyUtil.isDoMultiSelect(associatedFieldType)){
                selectSql += ","+"(select "+ ebuilderDBUtil.Group_Concat("OPTION_ID", "formdata_option", "CONTENT", associatedFieldId,false)+" )" + " associated_id ";
            }else {
                //获取字段名称
                String fieldName = "";
                // Ids "5", "2" and "6" map straight to the id, creator and updater columns without
                // a lookup; any other id needs a matching row from getObjFields.
                if(associatedFieldId.equals("5")){
                    fieldName = "id associated_id";
                }else if(associatedFieldId.equals("2")){
                    fieldName = "creator associated_id";
                }else if(associatedFieldId.equals("6")){
                    fieldName = "updater associated_id";
                }else {
                    Map<String, Object> field = fieldDao.getObjFields(associatedFieldObjId,tenantKey,associatedFieldId).get(0);
                    fieldName = "field_" + field.get("number") + " associated_id";
                }

                selectSql += "," + fieldName;
            }
        }else {
            // A literal null keeps the associated_id column present even when no associated field
            // is configured.
            selectSql += ", null associated_id";
        }
        return selectSql;
    }

}
