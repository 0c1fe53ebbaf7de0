package com.zalmevel.ebuilder.form.base.utils.tree;

import com.baomidou.mybatisplus.annotation.DbType;
import com.google.common.base.Joiner;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    private String tenantKey;
    private Long employeeId;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private FormTableFieldDao formTableFieldDao;

    /**
     * 获取物理表查询的select sql
     */
    private String getPhysicalSelectSql(Obj obj, Map<String, Object> primary,
            Map<String, Object> showField, Map<String, Object> preField, Map<String, Object> associatedField, Map<String, Object> selectFieldMap) {
        StringBuilder backFieldsSql = new StringBuilder();
        Util.null2String(DatabaseUtil.getDatabaseId());
        String selectSql = "select id,form_data_id as formDataId,creator,updater,name,create_time,update_time,is_flow,flow_status";
        String primaryId = Util.null2String(primary.get("fieldId"));
        String preFieldId = Util.null2String(preField.get("fieldId"));
        String showFieldId = Util.null2String(showField.get("fieldId"));
        String associatedFieldId = Util.null2String(associatedField.get("fieldId"));
        SimpleEmployee employee = new SimpleEmployee();
        employee.setId(employeeId);
        employee.setTenantKey(tenantKey);
        List<Long> fieldIdList = new ArrayList<>();
        fieldIdList.add(Util.getLongValue(primaryId));
        fieldIdList.add(Util.getLongValue(preFieldId));
        fieldIdList.add(Util.getLongValue(showFieldId));
        fieldIdList.add(Util.getLongValue(associatedFieldId));
        String selectFieldId = "";
        if (Util.isNotEmpty(selectFieldMap)) {
            selectFieldId = Util.null2String(selectFieldMap.get("fieldId"));
            fieldIdList.add(Util.getLongValue(selectFieldId));
        }
        // Every field id is looked up in one call; ids that do not parse come back through
        // getLongValue and simply find no row. A null result becomes an empty list, so later
        // lookups fall back to an empty FormTableField.
        List<FormTableField> formTableFieldList = Optional
                .ofNullable(formTableFieldDao.getByFieldIds(fieldIdList, employee)).orElse(new ArrayList<>());
        // Keyed by the string form of the form field id, to match the string ids read from the
        // maps. Collectors.toMap throws on duplicate keys, so two rows for one field id make this
        // fail.
        Map<String, FormTableField> formTableFieldMap = formTableFieldList.stream()
                .collect(Collectors.toMap(e -> {
                    FormField formField = e.getFormField();
                    return Util.null2String(formField.getId());
                }, e -> e));
        // 查询节点主键字段
        Util.null2String(primary.get("objId"));
        String primaryName = "";
        // Field id "5" maps straight to the row id column without a lookup; any other id uses the
        // physical column name, which becomes an empty string when no row matches.
        if (primaryId.equals("5")) {
            primaryName = "id primary_id";
        } else {
            FormTableField primaryFormField = Optional.ofNullable(formTableFieldMap.get(primaryId))
                    .orElse(new FormTableField());
            primaryName = Util.null2String(primaryFormField.getColumnName()) + " primary_id";
        }
        selectSql += "," + primaryName;

        // 查询节点名称字段
        Util.null2String(showField.get("componentKey"));
        Util.null2String(showField.get("objId"));
        String showFieldName = "";
        // Field id "1" is the built-in name column. PostgreSQL gets the alias quoted so it stays
        // lower-case "content"; other databases take it bare.
        if (showFieldId.equals("1")) {
            if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                showFieldName = "name \"content\"";
            } else {
                showFieldName = "name content";
            }
        } else {
            FormTableField showFormField = Optional.ofNullable(formTableFieldMap.get(showFieldId))
                    .orElse(new FormTableField());
            // 节点名称字段的componentKey
            String componentKey = showFormField.getFormField().getComponentKey();
            showFieldName = Util.null2String(showFormField.getColumnName());
            // A multi-select value is replaced by a subquery that group-concatenates its texts
            // from form_table_data_redundancy, so the node name shows the joined labels.
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                showFieldName = "(select "
                        + ebuilderDBUtil.Group_Concat("CONTENT", "form_table_data_redundancy", "CONTENT", showFieldId, true)
                        + " ) ";
            }
            if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                showFieldName += " \"content\"";
            } else {
                showFieldName += " content";
            }
        }
        selectSql += "," + showFieldName;

        // 查询父级id字段
        if (!Util.isEmpty(preField)) {
            Util.null2String(preField.get("componentKey"));
            Util.null2String(preField.get("objId"));
            String preFieldName = "";
            if (preFieldId.equals("5")) {
                preFieldName = "id pre_id";
            } else if (ListComponentKeyUtil.isSysField(preFieldId)) {
                preFieldName = ListComponentKeyUtil.getSysFieldNameByFieldId(preFieldId) + " pre_id";
            } else {
                FormTableField preFormField = Optional.ofNullable(formTableFieldMap.get(preFieldId))
                        .orElse(new FormTableField());
                preFieldName = Util.null2String(preFormField.getColumnName()) + " pre_id";
            }
            selectSql += "," + preFieldName;
        } else {
            selectSql += ", null pre_id";
        }

        if (!Util.isEmpty(associatedField)) {
            Util.null2String(associatedField.get("componentKey"));
            Util.null2String(associatedField.get("objId"));
            String assoFieldName = "";
            // Ids "5", "2" and "6" map to the id, creator and updater columns. Any other column is
            // cast to a length of 4000, which gives associated_id one type across fields.
            if (associatedFieldId.equals("5")) {
                assoFieldName = "id associated_id";
            } else if (associatedFieldId.equals("2")) {
                assoFieldName = "creator associated_id";
            } else if (associatedFieldId.equals("6")) {
                assoFieldName = "updater associated_id";
            } else {
                FormTableField preFormField = Optional.ofNullable(formTableFieldMap.get(associatedFieldId))
                        .orElse(new FormTableField());
                assoFieldName = ebuilderDBUtil.castFunction(Util.null2String(preFormField.getColumnName()), "4000") + " associated_id";
            }
            selectSql += "," + assoFieldName;
        } else {
            selectSql += ", null associated_id";
        }
        if (Util.isNotEmpty(selectFieldMap)) {
            String selectComponentKey = Util.null2String(selectFieldMap.get("componentKey"));
            // select_field is added only for multi-select components. The resolved column name is
            // written back into the caller's selectFieldMap, so the caller sees it after this
            // call.
            if (ComponentKeyUtil.isDoMultiSelect(selectComponentKey)) {
                FormTableField selFormField = Optional.ofNullable(formTableFieldMap.get(selectFieldId))
                        .orElse(new FormTableField());
                String selectFieldName = Util.null2String(selFormField.getColumnName());
                selectFieldMap.put("columnName", selectFieldName);
                selectSql += "," + selectFieldName + " as select_field";
            }
        }
        backFieldsSql.append(selectSql);
        return backFieldsSql.toString();
    }

    /**
     * 组装物理表数据级密的where
     * 
     * @param objId       模块id
     * @param isPhysicTable 是否是物理表
     * @return where语句
     */
    private String appendClassificationSqlWhere(Long objId, boolean isPhysicTable) {
        SimpleEmployee user = new SimpleEmployee();
        user.setId(Util.getLongValue(Util.null2String(UserUtils.getCurrentEmployeeId())));
        user.setTenantKey(UserUtils.getCurrentTenantKey());
        // The filter applies only when classification is on for this module and tenant. The
        // current user is read from UserUtils, not from this instance's tenantKey and employeeId.
        boolean openClassfication = classficationHelper.openClassfication(objId, UserUtils.getCurrentTenantKey());
        if (openClassfication) {
            List<Integer> classifications = classficationHelper.getUserResClassifications(user);
            // The levels are joined straight into an IN list, so an empty list yields "IN ()".
            String secLevels = Joiner.on(",").join(classifications);
            if (isPhysicTable) {
                // The alias must match the table alias used in the FROM clause: form_table_data
                // for physical tables, ebdf_data otherwise.
                return " AND form_table_data.classification IN (" + secLevels + ") ";
            } else {
                return " AND ebdf_data.classification IN (" + secLevels + ") ";
            } 
        }

        return "";
    }

    /**
     * 获取物理表查询语句from
     * 
     * @return from语句
     */
    private String getPhysicalSqlFrom(Obj obj, String tenantKey) {
        StringBuffer buffer = new StringBuffer();
        String tableName = Util.null2String(obj.getTableName());
        // The inner select keeps the outer alias form_table_data, so column references and the
        // classification filter work on rows already limited to data_status 1, delete_type 0 and
        // this tenant.
        buffer.append(" from (");// 查询需要的字段
        buffer.append("select form_table_data.*");
        buffer.append(" from ").append(tableName).append(" form_table_data ");
        buffer.append(" where form_table_data.data_status = 1 and form_table_data.delete_type = 0  ")
                .append("and form_table_data.tenant_key = '").append(tenantKey).append("' ");
        buffer.append(" ) form_table_data ");
        return buffer.toString();
    }

}
