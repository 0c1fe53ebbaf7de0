/*
 * Looks up the newest stored data row of a form whose field values equal a set of key/value
 * criteria, and returns its id with the form id. getDataInfo reads objId, an optional detailtable
 * and a datas list from params. It decides whether the form keeps its data in its own physical
 * table or in the shared ebdf_data table. It maps each criterion key to the form's module fields
 * and turns the matches into AND conditions. It then runs a MAX(id) select through DataDao.
 * getDBConvert supplies the database-specific cast used for multi-select and text-area columns on
 * physical tables.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableDynamicService;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TransitInfoUtil {
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private FormTableDynamicService formTableDynamicService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    private static final Logger logger = LoggerFactory.getLogger(TransitInfoUtil.class);

    public TransitInfoUtil() {
    }

    /**
     * Result contract: empty params give both keys as blank strings; a blank objId throws
     * AppException, which is raised outside the try. Otherwise "objId" is always set, and "dataId"
     * is added only when the final query returns a row. Any exception after that point is logged
     * and yields the map with objId alone.
     */
    public Map<String, String> getDataInfo(Map<String, Object> params, SimpleEmployee user) {
        Map<String, String> dataInfo = new HashMap();
        if (Util.isEmpty(params)) {
            dataInfo.put("objId", "");
            dataInfo.put("dataId", "");
            return dataInfo;
        } else {
            String checkObjId = Util.null2String(params.get("objId"));
            if (Util.isEmpty(checkObjId)) {
                throw new AppException("获取表单Id异常，请检查！");
            } else {
                // The parsed Long is used for the DAO calls and the SQL, while the raw string is
                // what goes back in the result.
                Long objId = Util.getLongValue(checkObjId);
                dataInfo.put("objId", checkObjId);

                try {
                    // Unchecked cast: a datas value that is not a List throws ClassCastException,
                    // which is caught below and returns objId only.
                    List<Map<String, Object>> datas = (List)params.get("datas");
                    if (Util.isEmpty(datas)) {
                        return dataInfo;
                    } else {
                        String detailtable = Util.null2String(params.get("detailtable"));
                        // Storage mode is fixed once here and drives both the field matching rule
                        // and the shape of the final query.
                        boolean isPhysical = this.physicalTableUtil.checkIsPhysicalTableByObjId(objId);
                        Obj obj = this.objDao.selectByPrimaryKey(objId, user.getTenantKey());
                        // A detail table name must match one of the tables registered for the
                        // form's formId; if none matches, the method returns without a dataId.
                        if (Util.isNotEmpty(detailtable)) {
                            List<FormTable> subFormList = this.formTableDynamicService.findAllTableName(Util.getLongValue(obj.getFormId()), user);
                            logger.info("PhysicalTableObjUtil>>>>subFormList.size={}", subFormList.size());
                            List<FormTable> oneSubList = subFormList.stream().filter((e1) -> {
                                return Util.equals(e1.getTableName(), detailtable);
                            }).collect(Collectors.toList());
                            if (CollectionUtils.isEmpty(oneSubList)) {
                                logger.error("TransitInfoUtil>>>detailtable is not found:{}", detailtable);
                                return dataInfo;
                            }
                        }

                        // Fields are loaded once and reused for every criterion in the loop.
                        List<ModuleField> fields = this.fieldPublicDao.getFields(objId, user.getTenantKey());
                        StringBuilder sqlWhere = new StringBuilder("");

                        for (Map<String, Object> data : datas) {
                            String fieldName = Util.null2String(data.get("key"));
                            String fieldValue = Util.null2String(data.get("value"));
                            // A criterion with a blank key or value is skipped, and every
                            // criterion is skipped when the form has no fields, which leaves
                            // sqlWhere empty.
                            if (Util.isEmpty(fieldName) || Util.isEmpty(fieldValue) || !Util.isNotEmpty(fields)) {
                                continue;
                            }

                            List<ModuleField> field = new ArrayList();
                            // Matching rule: a field whose objId is 0 is compared by fieldId to
                            // the whole key. Otherwise physical forms compare dataKey to the key.
                            // Shared forms with a key containing "field_" compare fieldId to the
                            // text after it, so "field_123" matches fieldId "123". Any other key
                            // is compared against dataKey.
                            fields.forEach((moduleField) -> {
                                boolean isExistField = false;
                                if (moduleField.getObjId().longValue() != 0L) {
                                    if (isPhysical) {
                                        isExistField = moduleField.getDataKey().equalsIgnoreCase(fieldName);
                                    } else if (fieldName.contains("field_")) {
                                        String fieldId = fieldName.split("field_")[1];
                                        isExistField = moduleField.getFieldId().equalsIgnoreCase(fieldId);
                                    } else {
                                        isExistField = moduleField.getDataKey().equalsIgnoreCase(fieldName);
                                    }
                                } else {
                                    isExistField = moduleField.getFieldId().equalsIgnoreCase(fieldName);
                                }

                                if (isExistField) {
                                    field.add(moduleField);
                                }

                            });
                            // Each matching field appends its own AND condition, so two fields
                            // matching one key give two conditions on the same value.
                            if (Util.isNotEmpty(field)) {
                                if (isPhysical) {
                                    field.forEach((moduleField) -> {
                                        // The column is the incoming key itself under the
                                        // form_table_data alias, not the matched field's dataKey.
                                        StringBuilder fieldPhyName = new StringBuilder("form_table_data.");
                                        fieldPhyName.append(fieldName);
                                        String fieldDBName = fieldPhyName.toString();
                                        // Plain fields are compared directly; multi-select and
                                        // text-area columns go through getDBConvert so the
                                        // comparison is made on a character cast. Both branches
                                        // pass the value through SecurityUtil.ecodeForSql and wrap
                                        // it in quotes.
                                        if (!ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey()) && !ComponentKeyAndDesc.TextArea.getComponentKey().equals(moduleField.getComponentKey())) {
                                            String tempFieldValue = SecurityUtil.ecodeForSql(fieldValue);
                                            String tempSqlWhere = " and " + fieldDBName + " = '" + tempFieldValue + "' ";
                                            sqlWhere.append(tempSqlWhere);
                                        } else {
                                            fieldDBName = this.getDBConvert(this.ebuilderDBUtil.getDataBaseId(), fieldPhyName.toString());
                                            String tempFieldValue = SecurityUtil.ecodeForSql(fieldValue);
                                            String tempSqlWhere = " and " + fieldDBName + " = '" + tempFieldValue + "' ";
                                            sqlWhere.append(tempSqlWhere);
                                        }

                                    });
                                } else {
                                    field.forEach((moduleField) -> {
                                        // Shared storage names columns by field number, so number
                                        // 5 becomes column field_5.
                                        StringBuilder fieldShareName = new StringBuilder("field_");
                                        fieldShareName.append(moduleField.getNumber());
                                        StringBuilder fieldSql = new StringBuilder();
                                        String fieldDBName = fieldShareName.toString();
                                        // A multi-select value is matched as an option id through
                                        // an EXISTS subquery over formdata_option joined to
                                        // formdata_detail. The subquery is restricted to this
                                        // field's id and correlated to the outer ebdf_data row by
                                        // form_data_id.
                                        if (ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey())) {
                                            fieldSql.append(" and EXISTS ( select 1 from formdata_option fo LEFT JOIN formdata_detail fd on fo.DATA_DETAILS =fd.ID where fo.option_id = '");
                                            fieldSql.append(SecurityUtil.ecodeForSql(fieldValue));
                                            fieldSql.append("' and field_id = '");
                                            fieldSql.append(moduleField.getFieldId());
                                            fieldSql.append("' and ebdf_data.form_data_id = fd.form_data)");
                                            sqlWhere.append(fieldSql.toString());
                                        } else {
                                            String tempFieldValue = SecurityUtil.ecodeForSql(fieldValue);
                                            String tempSqlWhere = " and " + fieldDBName + " = '" + tempFieldValue + "' ";
                                            sqlWhere.append(tempSqlWhere);
                                        }

                                    });
                                }
                            }
                        }

                        // With no conditions no query runs, so every row of the form is never
                        // returned by accident and dataId stays absent.
                        if (Util.isNotEmpty(sqlWhere.toString())) {
                            StringBuilder sql = new StringBuilder(" select ");
                            String tableName;
                            if (isPhysical) {
                                // MAX picks the highest id among all matches. For a detail table
                                // it returns the parent FORM_DATA_ID instead of the detail row's
                                // own id.
                                String backFields = " MAX(form_table_data.id) as id ";
                                if (Util.isNotEmpty(detailtable)) {
                                    backFields = " MAX(form_table_data.FORM_DATA_ID) as id ";
                                }

                                tableName = Util.isNotEmpty(detailtable) ? detailtable : obj.getTableName();
                                String fromTableName = " from " + tableName + " form_table_data ";
                                sql.append(backFields).append(fromTableName);
                                // Physical rows are limited to delete_type 0 and to the user's
                                // tenant; the user's conditions follow as AND clauses.
                                sql.append(" WHERE form_table_data.delete_type = 0 and ");
                                sql.append("form_table_data.TENANT_KEY='");
                                sql.append(user.getTenantKey());

                                sql.append("'");
                                sql.append(sqlWhere);
                            } else {
                                // Shared rows are filtered by tenant and OBJ_ID only; there is no
                                // delete_type condition on this path.
                                String backFields = " Max(id) as id ";
                                tableName = " from ebdf_data ";
                                sql.append(backFields).append(tableName);
                                sql.append(" WHERE ");
                                sql.append("ebdf_data.TENANT_KEY='");
                                sql.append(user.getTenantKey());
                                sql.append("'");
                                sql.append(" AND ebdf_data.OBJ_ID=");
                                sql.append(objId);

                                sql.append(sqlWhere);
                            }

                            // MAX without GROUP BY returns a single row. When nothing matches, its
                            // id is null and is stored via null2String.
                            List<Map<String, Object>> results = this.dataDao.executeSelectSql(sql.toString());
                            if (Util.isNotEmpty(results)) {
                                // Every non-empty row overwrites dataId, so the last one wins;
                                // with the aggregate above there is only one.
                                results.forEach((result) -> {
                                    if (Util.isNotEmpty(result)) {
                                        dataInfo.put("dataId", Util.null2String(result.get("id")));
                                    }

                                });
                            }
                        }

                        return dataInfo;
                    }
                } catch (Exception e) {
                    // Exceptions here are logged, not rethrown, so callers cannot tell a failure
                    // from a miss except by the missing dataId.
                    logger.error("TransitInfoUtil.getDataInfo==error:{}", e);
                    return dataInfo;
                }
            }
        }
    }

    /**
     * dbType is compared case-insensitively with MyBatis-Plus DbType names. Oracle gets
     * varchar2(500), SQL Server and PostgreSQL get varchar, and every other value gets char. For
     * example, "form_table_data.f1" on Oracle becomes "cast(form_table_data.f1 as varchar2(500))".
     * A null dbType throws NullPointerException.
     */
    public String getDBConvert(String dbType, String fieldName) {
        if (dbType.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            fieldName = "cast(" + fieldName + " as varchar2(500))";
        } else if (dbType.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            fieldName = "cast(" + fieldName + " as varchar)";
        } else if (dbType.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            fieldName = "cast(" + fieldName + " as varchar)";
        } else {
            fieldName = "cast(" + fieldName + " as char)";
        }

        return fieldName;
    }
}
