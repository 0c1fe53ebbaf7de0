/*
 * Turns rows of an import/export package into export settings and in-place data fixes for objects
 * stored in their own physical tables. Every data argument is the same dataMap, keyed by table
 * name, whose row maps the methods read and rewrite in place; results go back through that map or
 * the passed config list. Lookups follow the chain object row (ebdf_obj) to form (target_id) to
 * form_table, sub_form, form_field and form_table_field rows. Remapping steps read old-to-new id
 * pairs from idMap, which callers must fill first. Only handleWorkflowInfo needs the injected RPC
 * bean; every other method is static.
 */
package com.zalmevel.ebuilder.form.installer;

import com.baomidou.mybatisplus.annotation.DbType;
import com.google.common.collect.Maps;
import com.zalmevel.common.ei.config.BackupConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.config.RollbackConfig;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.form.client.service.encrypt.EbEncryptPackingService;
import com.zalmevel.ebuilder.form.common.entity.tool.DateformatEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 表单物理表导入导出相关处理
 */
@Component
public class EbCommonEbuilderFormPhysicalTableUtils {
    /**
     * Shared by the static helpers and the instance method; used to trace date/time value
     * conversion, encryption failures and the workflow-mode decision.
     */
    private static Logger logger = LoggerFactory.getLogger(EbCommonEbuilderFormPhysicalTableUtils.class);

    /**
     * Key in dataMap for the object rows and in idMap for the object id mapping.
     * addPhysicalTableConfig, replaceRefFieldsForUpdate, handleOldPhysicalData and
     * saveAndEncryptFields all look it up.
     */
    public final static String objKey = "ebdf_obj";

    /**
     * Injected only for handleWorkflowInfo, which asks it whether the tenant runs in flow-card
     * mode. The static methods cannot reach it, so callers of those need no bean instance.
     */
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    /** 增加物理表相关的一些配置 */
    public static void addPhysicalTableConfig(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap) {
        // Runs only when object rows exist. A dataMap without them leaves configList unchanged.
        if (dataMap.containsKey(objKey) && dataMap.get(objKey).size() > 0) {
            // Read once before the loop. Every config built below lowercases its table name when
            // this id equals the PostgreSQL db name, compared without regard to case.
            String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
            for (Map<String, Object> objMap : dataMap.get(objKey)) {
                // Only objects backed by their own table get table configs. Objects of any other
                // table_type are skipped entirely, sub forms included.
                if ("physical".equals(Util.null2String(objMap.get("table_type")))) {
                    // 对象的物理表
                    String tableName = Util.null2String(objMap.get("table_name"));
                    // 对象关联的表单
                    String objId = Util.null2String(objMap.get("id"));
                    // When no form row has target_id equal to this object id, an empty map comes
                    // back. Then formId is read from that empty map, and the multi-table and
                    // sub-form lookups below run with the resulting value.
                    Map<String, Object> formMap = getFormFromDataMap(dataMap, objId);
                    String formId = Util.null2String(formMap.get("id"));

                    // 主表
                    if(dataMap.containsKey(tableName)) {
                        // A config for the main table is added only when the package actually
                        // carries rows under that table name. The check uses the name as stored,
                        // before any lowercasing.
                        ExportConfig exportConfig = new ExportConfig();
                        // On PostgreSQL, tableName stays lowercase from here on. Extra table names
                        // further down are compared against the name as stored on the object.
                        if(dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())){
                            tableName = tableName.toLowerCase();
                        }
                        // The export id and the table name are kept equal.
                        // changeConfigPhysicalTableName relies on this and renames both together.
                        exportConfig.setEId(tableName);
                        exportConfig.setTableName(tableName);
                        exportConfig.setSchema("ebuilder_form");
                        exportConfig.setPrimaryKey("id");
                        exportConfig.setSelectContent("");
                        // The $...$ tokens are placeholder expressions kept as plain strings in
                        // the config. This method does not resolve them.
                        exportConfig.setWhereCondition("form_data_id in $formdata.id$ ");
                        exportConfig.setModule("weaver-ebuilder-form-service");
                        exportConfig.setColumnCache("");
                        // Only the main-table config also binds eb_workflow_id. The extra tables
                        // and the sub tables below bind FORM_DATA_ID alone.
                        exportConfig.setForeignKey("FORM_DATA_ID=$formdata.id$;eb_workflow_id=$wfp_base.id$");
                        exportConfig.setiOrder("999999999");
                        exportConfig.setTableType("dynamic");
                        exportConfig.setServiceName("weaver-ebuilder-form-service");
                        exportConfig.setDeleteTypeColumn("is_delete");
                        exportConfig.setTenantKeyColumn("tenant_key");
                        // Main and extra tables use the $formdata$ primary key rule. Sub tables
                        // use EbInstallerIdRuleEnum.NO_HANDLE instead.
                        exportConfig.setPrimaryKeyRule("$formdata$");
                        exportConfig.setCreateTimeOld("1");
                        //设置ROLLBACK回滚is_delete=1、delete_type=1action
                        ExportConfigDetail exportConfigDetail = new ExportConfigDetail();
                        RollbackConfig rollbackConfig=new RollbackConfig();
                        // When an insert is rolled back, the row is marked deleted through
                        // is_delete and delete_type rather than removed.
                        rollbackConfig.setInsertRollOtherField("is_delete=1;delete_type=1");
                        exportConfigDetail.setRollbackConfig(rollbackConfig);
                        exportConfig.setConfigDetailBean(exportConfigDetail);
                        // 添加到导出config list
                        configList.add(exportConfig);
                    }
                    
                    // Extra tables come from every form_table row of the form, and only when the
                    // object flag is exactly the string "1".
                    if (objMap.containsKey("enable_multi_physical_table") && "1".equals(Util.null2String(objMap.get("enable_multi_physical_table")))) {
                        List<Map<String, Object>> formTables = getFormTableFromDataMaps(dataMap, Util.null2String(formId));
                        if (formTables != null && formTables.size() > 0) {
                            for (Map<String, Object> formTable : formTables) {
                                String multi_tableName = Util.null2String(formTable.get("table_name"));
                                // Skips the form_table row for the main table so it is not
                                // configured twice. The comparison is case-sensitive against the
                                // unlowered object name, so a row whose name differs only in case
                                // is not skipped here.
                                if (Util.null2String(objMap.get("table_name")).equals(multi_tableName)) {
                                    continue;
                                }

                                // As with the main table, a config is created only for tables
                                // whose rows are present in the package.
                                if(!dataMap.containsKey(multi_tableName)) {
                                    continue;
                                }

                                // 多物理表
                                ExportConfig exportConfig = new ExportConfig();
                                if(dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())){
                                    multi_tableName = multi_tableName.toLowerCase();
                                }
                                exportConfig.setEId(multi_tableName);
                                exportConfig.setTableName(multi_tableName);
                                exportConfig.setSchema("ebuilder_form");
                                exportConfig.setPrimaryKey("id");
                                exportConfig.setSelectContent("");
                                exportConfig.setWhereCondition("form_data_id in $formdata.id$ ");
                                exportConfig.setModule("weaver-ebuilder-form-service");
                                exportConfig.setColumnCache("");
                                exportConfig.setForeignKey("FORM_DATA_ID=$formdata.id$");
                                exportConfig.setiOrder("999999999");
                                exportConfig.setTableType("dynamic");
                                exportConfig.setServiceName("weaver-ebuilder-form-service");
                                exportConfig.setDeleteTypeColumn("is_delete");
                                exportConfig.setTenantKeyColumn("tenant_key");
                                exportConfig.setPrimaryKeyRule("$formdata$");
                                exportConfig.setCreateTimeOld("1");
                                //设置ROLLBACK回滚is_delete=1、delete_type=1action
                                ExportConfigDetail exportConfigDetail = new ExportConfigDetail();
                                RollbackConfig rollbackConfig=new RollbackConfig();
                                rollbackConfig.setInsertRollOtherField("is_delete=1;delete_type=1");
                                exportConfigDetail.setRollbackConfig(rollbackConfig);
                                exportConfig.setConfigDetailBean(exportConfigDetail);
                                // 添加到导出config list
                                configList.add(exportConfig);
                            }
                        }
                    }
                    // 从表
                    List<String> subFormIds = getSubFormIds(dataMap, formId);
                    for (String subFormId : subFormIds) {
                        // 实例表
                        Map<String, Object> subFormTableMap = getFormTableFromDataMap(dataMap, subFormId);
                        // Only the first form_table row of each sub form is used. If none exists,
                        // the name comes from an empty map.
                        String subTableName = Util.null2String(subFormTableMap.get("table_name"));
                        // Sub-table rows missing from the package produce no config.
                        if(dataMap.containsKey(subTableName)) {
                            ExportConfig exportConfig = new ExportConfig();
                            if(dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())){
                                subTableName = subTableName.toLowerCase();
                            }
                            exportConfig.setEId(subTableName);
                            exportConfig.setTableName(subTableName);
                            exportConfig.setSchema("ebuilder_form");
                            exportConfig.setPrimaryKey("id");
                            exportConfig.setSelectContent("");
                            exportConfig.setWhereCondition("form_data_id in $formdata.id$");
                            exportConfig.setModule("weaver-ebuilder-form-service");
                            // Sub tables set the column cache to "id", while the main and extra
                            // tables leave it empty.
                            exportConfig.setColumnCache("id");
                            exportConfig.setForeignKey("FORM_DATA_ID=$formdata.id$");
                            exportConfig.setiOrder("999999999");
                            exportConfig.setTableType("dynamic");
                            exportConfig.setServiceName("weaver-ebuilder-form-service");
                            exportConfig.setDeleteTypeColumn("is_delete");
                            exportConfig.setTenantKeyColumn("tenant_key");
                            // Sub-table ids are not handled by the $formdata$ rule. The rollback
                            // setting below regenerates id through idgenerator instead.
                            exportConfig.setPrimaryKeyRule(EbInstallerIdRuleEnum.NO_HANDLE.getRule());
                            exportConfig.setCreateTimeOld("1");
                            //设置ROLLBACK回滚id=idgenerator,is_delete=1、delete_type=1action
                            ExportConfigDetail exportConfigDetail = new ExportConfigDetail();
                            RollbackConfig rollbackConfig=new RollbackConfig();
                            // Besides the soft-delete flags, a rollback of a sub-table insert
                            // assigns a new id.
                            rollbackConfig.setInsertRollOtherField("id=idgenerator;is_delete=1;delete_type=1");
                            exportConfigDetail.setRollbackConfig(rollbackConfig);
                            exportConfig.setConfigDetailBean(exportConfigDetail);
                            // 添加到导出config list
                            configList.add(exportConfig);
                        }
                    }
                }
            }
        }
    }

    /** 更换物理表名 */
    public static void changeConfigPhysicalTableName(List<ExportConfig> configList, Map<String, String> oldTableToNewTable) {
        // Configs whose table name has no mapping keep their current name and export id.
        for (ExportConfig exportConfig : configList) {
            // The old name is looked up through MapUtil.getObjectIgnoreCase, so a config name that
            // differs only in letter case from the mapping key can still match.
            Object tableNameObj = MapUtil.getObjectIgnoreCase(oldTableToNewTable, exportConfig.getTableName());
            if (Util.isNotEmpty(tableNameObj)) {
                // The new name is always stored lowercased. For example, a mapping to "FT_Order_2"
                // becomes "ft_order_2".
                exportConfig.setTableName(Util.null2String(tableNameObj).toLowerCase());
                // The export id is reset to the new table name, which keeps the two equal as
                // addPhysicalTableConfig set them.
                exportConfig.setEId(exportConfig.getTableName());
            }
        }
    }

    /** 根据对象id获取对象关联的表单 */
    public static Map<String, Object> getFormFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String objId) {
        // Forms point back to their object through target_id, so the search goes from the object
        // id to the form row.
        String tableName = "form";
        String refFieldName = "target_id";

        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                // The first row in list order wins. A later form row with the same target_id is
                // never returned.
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(objId)) {
                    return map;
                }
            }
        }
        // Returns a new empty map instead of null, so callers can read fields from it directly.
        return new HashMap<>();
    }

    /** 根据表单id获取关联的实例表 */
    public static Map<String, Object> getFormTableFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId) {
        // Shares the filter on form_id with getFormTableFromDataMaps and keeps only the first
        // match.
        List<Map<String, Object>> list = getFormTableFromDataMaps(dataMap, formId);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        // An empty map signals that the form has no instance table in the package.
        return new HashMap<>();
    }

    /** 根据表单id获取关联的实例表 */
    public static List<Map<String, Object>> getFormTableFromDataMaps(Map<String, List<Map<String, Object>>> dataMap, String formId) {
        String tableName = "form_table";
        String refFieldName = "form_id";

        // Collects every form_table row whose form_id equals formId, in list order. The list is
        // empty when nothing matches or the table is absent.
        List<Map<String, Object>> resultList = new ArrayList<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
                    resultList.add(map);
                }
            }
        }
        return resultList;
    }

    /** 根据表单id获取关联的某个表 */
    public static List<Map<String, Object>> getTableNameDataMaps(Map<String, List<Map<String, Object>>> dataMap, String formId, String tableName,
            String refFieldName) {
        // Same filter as getFormTableFromDataMaps, but with the table name and reference column
        // supplied by the caller.
        List<Map<String, Object>> resultList = new ArrayList<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
                    resultList.add(map);
                }
            }
        }
        return resultList;
    }

    /** 获取主表表单字段map */
    public static Map<String, Map<String, Object>> getMainFormFieldMapFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId) {
        String tableName = "form_field";
        String refFieldName = "form_id";

        Map<String, Map<String, Object>> formFieldMap = new HashMap<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                // Main-form fields are the ones whose sub_form_id reads as empty. Fields that
                // belong to a sub form are excluded.
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)
                        && "".equals(Util.null2String(map.get("sub_form_id")))) {
                    // Keyed by field id. If two rows share an id, the later row replaces the
                    // earlier one.
                    formFieldMap.put(Util.null2String(map.get("id")), map);
                }
            }
        }
        return formFieldMap;
    }

    /** 获取所有表单字段map */
    public static Map<String, Map<String, Object>> getAllFormFieldMapFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId) {
        String tableName = "form_field";
        String refFieldName = "form_id";

        Map<String, Map<String, Object>> formFieldMap = new HashMap<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                // Unlike the main-field lookup, this keeps both main and sub-form fields of the
                // form.
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
                    formFieldMap.put(Util.null2String(map.get("id")), map);
                }
            }
        }
        return formFieldMap;
    }

    /** 获取明细表单字段map */
    public static Map<String, Map<String, Object>> getSubFormFieldMapFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId,
            String subFormId) {
        String tableName = "form_field";
        String refFieldName = "form_id";

        Map<String, Map<String, Object>> formFieldMap = new HashMap<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                // A field must match both the form and the given sub form. Main-form fields
                // therefore never appear here for a non-empty subFormId.
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)
                        && Util.null2String(map.get("sub_form_id")).equals(subFormId)) {
                    formFieldMap.put(Util.null2String(map.get("id")), map);
                }
            }
        }
        return formFieldMap;
    }

    /** 获取实例表和表单字段关系表记录 */
    public static List<Map<String, Object>> getFormTableFieldFromDataMap(Map<String, List<Map<String, Object>>> dataMap, Set<String> fieldIdsSet) {
        String tableName = "form_table_field";
        List<Map<String, Object>> formTableFields = new ArrayList<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                // Rows are matched only on field_id from the given set, without checking the form.
                // The returned list keeps dataMap order.
                if (fieldIdsSet.contains(Util.null2String(map.get("field_id")))) {
                    formTableFields.add(map);
                }
            }
        }

        return formTableFields;
    }

    /** 获取表单下所有明细表id */
    public static List<String> getSubFormIds(Map<String, List<Map<String, Object>>> dataMap, String formId) {
        String tableName = "sub_form";
        String refFieldName = "form_id";
        List<String> subFormIds = new ArrayList<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
                    // The list keeps sub_form row order. Callers process sub tables in this order.
                    subFormIds.add(Util.null2String(map.get("id")));
                }
            }
        }

        return subFormIds;
    }

    /** 根据表单字段id获取对应实例表字段名称 */
    private static String getFieldDbNameByFieldId(String fieldId, List<Map<String, Object>> formTableFields) {
        // Returns the column of the first mapping row for the field. With duplicate mappings,
        // later rows are ignored.
        for (Map<String, Object> field : formTableFields) {
            if (Util.null2String(field.get("field_id")).equals(fieldId)) {
                return Util.null2String(field.get("column_name"));
            }
        }
        // No mapping gives an empty column name. replaceRefFields then reads and writes that empty
        // key on each row.
        return "";
    }

    /** 在更新的情况下，需要处理部分字段的关联关系 */
    public static void replaceRefFieldsForUpdate(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap) {
        // Follows the same object, form and sub-form path as addPhysicalTableConfig, but rewrites
        // row values instead of building configs.
        if (dataMap.containsKey(objKey) && dataMap.get(objKey).size() > 0) {
            for (Map<String, Object> objMap : dataMap.get(objKey)) {
                if ("physical".equals(Util.null2String(objMap.get("table_type")))) {
                    // 对象的物理表
                    String tableName = Util.null2String(objMap.get("table_name"));
                    // 对象关联的表单
                    String objId = Util.null2String(objMap.get("id"));
                    Map<String, Object> formMap = getFormFromDataMap(dataMap, objId);
                    String formId = Util.null2String(formMap.get("id"));
                    // 主表
                    Map<String, Map<String, Object>> formFieldMap = getMainFormFieldMapFromDataMap(dataMap, formId);
                    // Keeps only the column mappings of main-form fields. Sub-form columns are
                    // rewritten separately, against their own table.
                    List<Map<String, Object>> formTableFields = getFormTableFieldFromDataMap(dataMap, formFieldMap.keySet());

                    // The main table name is used as stored on the object, with no PostgreSQL
                    // lowercasing. Its rows must therefore be keyed by that exact name for
                    // replaceRefFields to act.
                    replaceRefFields(dataMap, tableName, formFieldMap, formTableFields, idMap);

                    // 明细
                    List<String> subFormIds = getSubFormIds(dataMap, formId);
                    // Each sub form is handled with its own field map and column mappings, so a
                    // field is never rewritten in the wrong table.
                    for (String subFormId : subFormIds) {
                        // 实例表
                        Map<String, Object> subFormTableMap = getFormTableFromDataMap(dataMap, subFormId);
                        // 实例表字段
                        Map<String, Map<String, Object>> subFormFieldMap = getSubFormFieldMapFromDataMap(dataMap, formId, subFormId);
                        // Narrows form_table_field rows to this sub form's fields.
                        // getFieldDbNameByFieldId then resolves each field against these rows
                        // only.
                        List<Map<String, Object>> subFormTableFields = getFormTableFieldFromDataMap(dataMap, subFormFieldMap.keySet());
                        String subTableName = Util.null2String(subFormTableMap.get("table_name"));

                        // If the sub form has no form_table row, the table name is empty and
                        // replaceRefFields finds no rows for it.
                        replaceRefFields(dataMap, subTableName, subFormFieldMap, subFormTableFields, idMap);
                    }
                }
            }
        }
    }

    /**
     * 查找并替换 单选框、下拉框、多选框、关联抽数的值，目前只替换关联抽数的值
     * 
     * @param dataMap
     *            从config表数据
     * @param tableName
     *            表名
     * @param formFieldMap
     *            表单id和表单字段关系map
     * @param formTableFields
     *            表单字段和实例表字段关系记录
     * @param idMap
     *            旧值新值关系map
     */
    public static void replaceRefFields(Map<String, List<Map<String, Object>>> dataMap, String tableName, Map<String, Map<String, Object>> formFieldMap,
            List<Map<String, Object>> formTableFields, Map<String, Map<Object, Object>> idMap) {
        // Returns without change when the table's rows are not in the package.
        if(dataMap.containsKey(tableName) && dataMap.get(tableName) != null) {
            // Old-to-new form data id pairs are taken from idMap under "formdata". Without that
            // entry no id is replaced.
            Map<Object, Object> formdataMap = Util.null2Map(idMap.get("formdata"));// formdata的旧值-新值
            for (Map<String, Object> fieldMap : formFieldMap.values()) {
                String componentKey = Util.null2String(fieldMap.get("component_key"));
                // 单选框、下拉框、多选框值替换
                if (componentKey.equals("RadioBox") || componentKey.equals("Select") || componentKey.equals("CheckBox") || componentKey.equals("Ebuilder")) {
                    // Only these four component keys get past the check above. All other field
                    // types are left untouched.
                    String fieldId = Util.null2String(fieldMap.get("id"));
                    // The field id is resolved to its physical column name, because data rows are
                    // keyed by column, not by field id.
                    String fieldDbName = getFieldDbNameByFieldId(fieldId, formTableFields);
                    List<Map<String, Object>> datas = dataMap.get(tableName);
                    // Every row of the table is visited, and values are rewritten in place in the
                    // row maps owned by dataMap.
                    for (Map<String, Object> data : datas) {
                        String dataValue = Util.null2String(data.get(fieldDbName));
                        if (!Util.isEmpty(dataValue)) {
                            // Multi-valued references are stored comma-separated, so each part is
                            // looked up on its own.
                            String[] split = dataValue.split(",");
                            for (String oldId : split) {
                                // 单选框、下拉框、多选框值暂不替换
                                if (componentKey.equals("RadioBox") || componentKey.equals("Select") || componentKey.equals("CheckBox")) {
                                }
                                // 关联搜索值
                                else if (componentKey.equals("Ebuilder")) {
                                    // The key is the numeric value of the part, so idMap keys must
                                    // be numeric values of that type to match. For example,
                                    // "12,34" with 12 mapped to 99 becomes "99,34".
                                    if (formdataMap.containsKey(Util.getLongValue(oldId))) {
                                        String newValue = Util.null2String(formdataMap.get(Util.getLongValue(oldId)));
                                        // String.replace swaps every occurrence of the old text
                                        // inside the whole value, not just the current comma part.
                                        dataValue = dataValue.replace(oldId, newValue);
                                    }
                                }
                            }

                            // The value is written back even when nothing changed, as for
                            // RadioBox, Select and CheckBox fields.
                            data.put(fieldDbName, dataValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理时间日期相关字段数据变更
     *
     * @param  tableName
     * @param  dataMap
     * @param  formFieldMap
     * @param  formTableFields
     */
    public static void dateTimeCompFormatDataHandler(String tableName, Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<String, Object>> formFieldMap,
            List<Map<String, Object>> formTableFields) {
        // Nothing to convert if the table has no rows, or there are no fields or column mappings.
        if (Util.isEmpty(dataMap.get(tableName))
                || Util.isEmpty(formFieldMap)
                || Util.isEmpty(formTableFields)) {
            return;
        }
        // (fieldId:componentKey)
        Map<String, String> fieldIdComponentMap = Maps.newHashMapWithExpectedSize(formFieldMap.size());
        // First pass: keeps only fields whose component key ComponentKeyAndDesc classes as
        // date/time, keyed by field id.
        for (Map.Entry<String, Map<String, Object>> fieldIdFieldMapEntry:formFieldMap.entrySet()) {
            Map<String, Object> fieldMap = Util.emptyOr(fieldIdFieldMapEntry.getValue(), Collections.emptyMap());
            String componentKey = Util.null2String(fieldMap.get("component_key"));
            // Fields with other component keys never reach the column map below, so their values
            // stay as they are.
            if (!ComponentKeyAndDesc.isDateTimeKey(componentKey)) {
                continue;
            }
            fieldIdComponentMap.put(Util.null2String(fieldIdFieldMapEntry.getKey())
                    , componentKey);
        }
        if (Util.isEmpty(fieldIdComponentMap)) {
            return;
        }

        // Second pass: keyed by column name, because the data rows below are keyed by column.
        Map<String, FormTableField> needTransFieldMap = Maps.newHashMapWithExpectedSize(formTableFields.size());
        for (Map<String, Object> formTableFieldMap:formTableFields) {
            FormTableField formTableField = new FormTableField();
            String fieldId = Util.null2String(formTableFieldMap.get("field_id"));
            String componentKey = fieldIdComponentMap.get(fieldId);
            // Column mappings whose field is not a date/time field of this form find no key here
            // and are skipped.
            if (!ComponentKeyAndDesc.isDateTimeKey(componentKey)) {
                continue;
            }
            String columnType = Util.null2String(formTableFieldMap.get("column_type"));
            // Only columns stored as BIGINT or TIME are converted. Date/time fields with any other
            // column type keep their values.
            if (!"BIGINT".equalsIgnoreCase(columnType)
                    && !"TIME".equalsIgnoreCase(columnType)) {
                continue;
            }
            FormField formField = new FormField();
            formField.setId(Util.getLongValue(fieldId));
            formField.setComponentKey(componentKey);
            formTableField.setFormField(formField);
            formTableField.setColumnName(Util.null2String(formTableFieldMap.get("column_name")));
            formTableField.setDynamic(Util.null2String(formTableFieldMap.get("dynamic")));
            // A later mapping row with the same column name replaces the earlier one.
            needTransFieldMap.put(formTableField.getColumnName()
                    , formTableField);
        }
        if (Util.isEmpty(needTransFieldMap)) {
            return;
        }
        List<Map<String, Object>> datasList = dataMap.get(tableName);
        // Third pass: each row is rewritten in place, one column at a time.
        for (Map<String, Object> fieldColumnDataMap:datasList) {
            if (fieldColumnDataMap.isEmpty()) {
                continue;
            }

            // The put below only replaces the value of a key the loop is already on, so no entry
            // is added while the entry set is iterated.
            for (Map.Entry<String, Object> entry:fieldColumnDataMap.entrySet()) {
                String fieldColumn = Util.null2String(entry.getKey());
                // Columns outside the conversion map are ignored.
                if (Util.isEmpty(needTransFieldMap.get(fieldColumn))) {
                    continue;
                }

                String fieldValue = Util.null2String(entry.getValue());
                if (Util.isEmpty(fieldValue)) {
                    continue;
                }
                FormTableField formTableField = needTransFieldMap.get(fieldColumn);
                String componentKey = Util.null2String(formTableField.getFormField().getComponentKey());
                String dynamic = formTableField.getDynamic();
                // Date components treat the stored value as a timestamp and format it with the
                // pattern chosen from the column's dynamic setting.
                if (ComponentKeyAndDesc.DateComponent.getComponentKey()
                        .equalsIgnoreCase(componentKey)) {
                    // When dynamic matches no known format, the full year-to-second format
                    // DateformatEnum.ymdhms is used.
                    DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(dynamic, DateformatEnum.ymdhms);
                    fieldValue = DateUtils.timetamp2DateConver(fieldValue, dateformatEnum.getFormat());
                }
                if (ComponentKeyAndDesc.TimeComponent.getComponentKey()
                        .equalsIgnoreCase(componentKey)) {
                    DateformatEnum dateformatEnum = DateformatEnum.getformatEnum(dynamic, DateformatEnum.hms);
                    // Time values are shortened instead of parsed. In hm format, "12:30:45"
                    // becomes "12:30"; in any other format, "12:30:45.000" becomes "12:30:45".
                    switch (dateformatEnum) {
                        case hm:
                            // Values of at most 5 characters are kept as they are.
                            fieldValue = fieldValue.length() > 5 ? fieldValue.substring(0, 5) : fieldValue;
                            break;
                        default:
                            fieldValue = fieldValue.length() > 8 ? fieldValue.substring(0, 8) : fieldValue;
                            break;
                    }
                }
                logger.info("dateTimeCompFormatDataHandler==field:{}, componet:{}, dynamic:{}, oldValue:{}, newValue:{}."
                        , fieldColumn
                        , componentKey
                        , dynamic
                        , Util.null2String(entry.getValue())
                        , fieldValue);
                // Written back even when unchanged, for example when the time value was already
                // short enough.
                fieldColumnDataMap.put(fieldColumn, fieldValue);
            }
        }
    }

    /**
     * 保存字段关联 + 脱敏引用去除与字段id变化
     * 
     * @param dataMap
     * @param idMap
     */
    public static void saveAndEncryptFieldsForUpdate(Map<String, List<Map<String, Object>>> dataMap, Map<String, Map<Object, Object>> idMap, Long employeeId,
            String tenantKey) {
        // Collects the tables whose rows may be encrypted: two fixed ones plus every instance
        // table named in form_table, duplicates included.
        List<String> importDataTableNames = new ArrayList<>();
        importDataTableNames.add("ebdf_data");
        importDataTableNames.add("formdata_detail");// 数据明细
        // No form_table rows leaves only the two fixed tables.
        if (dataMap.containsKey("form_table") && dataMap.get("form_table").size() > 0) {
            for (Map<String, Object> formTableMap : dataMap.get("form_table")) {
                String tableName = Util.null2String(formTableMap.get("table_name"));
                importDataTableNames.add(tableName);
            }
        }

        // 处理脱敏引用字段变化
        List<Map<String, Object>> dsEncFieldConfigs = dataMap.get("ds_enc_field_config");
        // The datatype of each masking config row holds a field id, which must follow the field id
        // remapping before the configs are saved.
        if (dsEncFieldConfigs != null && dsEncFieldConfigs.size() > 0) {
            try {
                EbCommonHandleObjField handleObjField = I18nContextUtil.getBean(EbCommonHandleObjField.class);
                if (handleObjField != null) {
                    for (Map<String, Object> map : dsEncFieldConfigs) {
                        // Values that cannot be read as a number give -1, and those rows keep
                        // their datatype.
                        Long oldFieldId = Util.getLongValue(map.get("datatype"), -1L);
                        if (oldFieldId != -1L) {
                            // The new id comes from EbCommonHandleObjField.getNewFieldId, using
                            // the same idMap, and is stored as a string.
                            map.put("datatype", Util.null2String(handleObjField.getNewFieldId(idMap, oldFieldId)));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure here is only logged. Saving and encryption below still run with any
                // rows already remapped.
                logger.error("ds_enc_field_config error: " + e, e);
            }

        }

        // Runs last, so the masking configs it saves already carry the new field ids.
        saveAndEncryptFields(dataMap, importDataTableNames, idMap, employeeId, tenantKey);
    }

    public static void saveAndEncryptFields(Map<String, List<Map<String, Object>>> dataMap, List<String> importDataTableNames, Map<String, Map<Object, Object>> idMap, Long employeeId, String tenantKey) {
        EbEncryptPackingService encryptPackingService = null;
        // Object id pairs from idMap under objKey are passed to every encryption call.
        Map<Object, Object> formObjMap = Util.null2Map(idMap.get(objKey));

        try {
            encryptPackingService = I18nContextUtil.getBean(EbEncryptPackingService.class);
            // Returns without saving or encrypting when the encryption bean is missing or no
            // object ids were mapped. Both cases write the same log line.
            if (encryptPackingService == null || !Util.isNotEmpty(formObjMap)) {
                logger.info("获取EbEncryptPackingService实例失败");
                return;
            }

            // 保存脱敏字段关联关系
            List<Map<String, Object>> dsEncFieldConfigs = dataMap.get("ds_enc_field_config");
            // The masking configs are saved before any data is encrypted.
            encryptPackingService.saveEncryptFeldConfigs(dsEncFieldConfigs, employeeId, tenantKey);
            // 加密数据
            for (String tableName : importDataTableNames) {
                List<Map<String, Object>> maps = dataMap.get(tableName);

                if (Util.isNotEmpty(maps)) {
                    // formdata_detail rows go through their own encryption call. Every other
                    // listed table uses encryptImportDataList.
                    if ("formdata_detail".equals(tableName)) {
                        maps = encryptPackingService.encryptFormDataDetails(maps, formObjMap, dataMap, tenantKey);
                    } else {
                        maps = encryptPackingService.encryptImportDataList(maps, formObjMap, dataMap, tenantKey);
                    }
                    // The returned list replaces the table's rows in dataMap, so later steps see
                    // the encrypted values.
                    dataMap.put(tableName, maps);
                }
            }
        } catch (Exception e) {
            // An exception stops the remaining tables. Tables already processed keep their new
            // rows in dataMap.
            logger.error("saveEncryptFieldConfigs, error=" + e, e);
        }
    }

    /** 处理旧数据兼容 */
    public static void handleOldPhysicalData(Map<String, List<Map<String, Object>>> dataMap) {
        // 兼容旧版本的物理表数据(id与form_data_id不一致时以form_data_id为准)
        if (dataMap.containsKey(objKey) && dataMap.get(objKey).size() > 0) {
            // Only rows of physical-table objects are aligned. Other objects' rows are left as
            // they are.
            for (Map<String, Object> objMap : dataMap.get(objKey)) {
                if ("physical".equals(Util.null2String(objMap.get("table_type")))) {
                    // 对象的物理表
                    String tableName = Util.null2String(objMap.get("table_name"));
                    // 取到物理表数据
                    List<Map<String, Object>> datas = dataMap.get(tableName);
                    if (datas != null && datas.size() > 0) {
                        for (Map<String, Object> data : datas) {
                            // Compared with equals, so the same number held in different types (a
                            // Long and a String) counts as different and is overwritten. Rows
                            // lacking either key are skipped.
                            if (data.containsKey("id") && data.containsKey("form_data_id") && !data.get("id").equals(data.get("form_data_id"))) {
                                data.put("id", data.get("form_data_id"));
                            }
                        }
                    }
                }
            }
        }

        // 1.实例表数据缺少ft_status时补默认值0
        if (dataMap.containsKey("form_table") && dataMap.get("form_table").size() > 0) {
            for (Map<String, Object> formTableMap : dataMap.get("form_table")) {
                String tableName = Util.null2String(formTableMap.get("table_name"));
                // 取到实例表数据
                List<Map<String, Object>> datas = dataMap.get(tableName);
                if (datas != null && datas.size() > 0) {
                    for (Map<String, Object> data : datas) {
                        // The column is found without regard to case, but a missing or empty value
                        // is added under the lowercase key ft_status.
                        Object ft_status = MapUtil.getObjectIgnoreCase(data, "ft_status");
                        if (Util.isEmpty(ft_status)) {
                            data.put("ft_status", "0");
                        }
                    }
                }
            }
        }

        // 2.新老版本兼容 ebdf_physical_data的form_table_id和form_data_id
        if (dataMap.containsKey("ebdf_physical_data")) {
            // Runs on every ebdf_physical_data row, without checking the object type.
            List<Map<String, Object>> physicalDatas = dataMap.get("ebdf_physical_data");
            if (physicalDatas != null && physicalDatas.size() > 0) {
                for (Map<String, Object> physicalData : physicalDatas) {
                    // As with the physical rows above, form_table_id is made to equal form_data_id
                    // whenever the two differ by equals.
                    if (physicalData.containsKey("form_table_id") && physicalData.containsKey("form_data_id") && !physicalData.get("form_table_id").equals(physicalData.get("form_data_id"))) {
                        physicalData.put("form_table_id", physicalData.get("form_data_id"));
                    }
                }
            }
        }

    }

    /** 暂不做处理 */
    public static void replacePhysicalTableName(Map<String, List<Map<String, Object>>> dataMap,Map<Object,Object> oldTableNameToNewTableNameMap) {
    }

    /**
     * Decides flow-card or workflow mode for the tenant, records it for later installer steps and
     * adjusts workflow-related export configs and module fields. It must run before the configs
     * are used, since it edits them in place.
     */
    public void handleWorkflowInfo(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext) {
        logger.info("prePrimaryKeyHandle>>>start");
        // The lookup user carries only the tenant key taken from the context.
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(primaryKeyInsallerServiceContext.getTenantKey());
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard(user);
        // A missing transfer map is replaced by a new one and set back on the context, so the flag
        // under workflowMode always reaches later steps.
        Map<Object, Object> transferMap = Optional.ofNullable(primaryKeyInsallerServiceContext.getTransferMap()).orElse(new HashMap<>());
        transferMap.put("workflowMode",isFlowCard);
        logger.info("prePrimaryKeyHandle>>>isFlowCard={},transferMap={}",isFlowCard,transferMap);
        primaryKeyInsallerServiceContext.setTransferMap(transferMap);

        // Configs are edited in place. Which ones change depends only on the mode and on the
        // service name or export id.
        for (ExportConfig exportConfig : primaryKeyInsallerServiceContext.getExportConfigs()) {
            String service = exportConfig.getServiceName();
            logger.info("prePrimaryKeyHandle>>>service={}",service);
            // In flow-card mode, configs of the wfsdk service are moved to the pathdef service,
            // and wfp_base gets a fixed set of foreign keys.
            if(isFlowCard){
                if(service.equalsIgnoreCase("weaver-wfsdk-ebuilder-service")){
                    exportConfig.setServiceName("weaver-workflow-pathdef-service");
                }
                // The eid comparison ignores case, so a wfp_base config is matched whatever its
                // casing.
                if(Util.equalsIgnoreCase("wfp_base",exportConfig.getEId())){
                    exportConfig.setForeignKey(
                            "workflowtype=$wfp_type.id$;activewfid=$wfp_base.id$;fixed_version_id=$wfp_base.id$;help_doc=$~DEFAULTNULL~document.id$");
                }
            }else{
                // In workflow mode only wfp_type is changed. Its compare columns are cleared and
                // it is filtered by $appid$.
                if(Util.equalsIgnoreCase("wfp_type",exportConfig.getEId())){
                    exportConfig.setCompareColumns("");
                    exportConfig.setUpdateCompareColumn("");
                    exportConfig.setWhereCondition("id=$appid$");
                    // The new detail object replaces any existing config detail of wfp_type,
                    // including a rollback setting.
                    BackupConfig backupConfig = new BackupConfig();
                    backupConfig.setSuffixField("typename");
                    ExportConfigDetail exportConfigDetail = new ExportConfigDetail();
                    exportConfigDetail.setBackupConfig(backupConfig);
                    exportConfig.setConfigDetailBean(exportConfigDetail);
                }
            }
        }
        // The module fields are adjusted after the configs, using the same mode flag.
        handleModuleKey(isFlowCard, primaryKeyInsallerServiceContext.getDataMap());
    }

    /**
     * 处理模块相关字段
     * form_print_template | form_print_template_info: module=ebuildercard 或 ebuilderworkflow
     * ebdf_app_ref_workflow: 为空时设置 archived_card=1、trigger_mode=createTrigger
     * @param isFlowCard
     * @param dataMap
     */
    private void handleModuleKey(boolean isFlowCard, Map<String, List<Map<String, Object>>> dataMap) {
        // Print templates get the module of the detected mode. For example, in flow-card mode a
        // template marked ebuilderworkflow is changed to ebuildercard.
        if(isFlowCard){
            processPrintModuleField(dataMap, ModuleSource.ebuildercard);
        } else {
            processPrintModuleField(dataMap, ModuleSource.ebuilderworkflow);
        }
        // Default values for rows that lack them. Rows that already have a value keep it.
        processField(dataMap, "ebdf_app_ref_workflow", "archived_card", 1);
        processField(dataMap, "ebdf_app_ref_workflow", "trigger_mode", "createTrigger");
    }

    /**
     * 设置打印方案的模块来源
     * @param dataMap
     * @param moduleSource
     */
    public void processPrintModuleField(Map<String, List<Map<String, Object>>> dataMap, ModuleSource moduleSource) {
        // Both print tables are handled the same way. The rule for which rows change is in
        // processField.
        processField(dataMap,"form_print_template","module", moduleSource.name());
        processField(dataMap,"form_print_template_info","module", moduleSource.name());
    }

    /**
     * Writes value into field on the rows of tableName. It does nothing when dataMap or the rows
     * are null, and nothing for any table not named in the two branches.
     */
    private void processField(Map<String, List<Map<String, Object>>> dataMap, String tableName,
                              String field, Object value){
        if(Objects.nonNull(dataMap) && dataMap.containsKey(tableName)){
            List<Map<String, Object>> datas = dataMap.get(tableName);
            if(Objects.nonNull(datas)){
                for (Map<String, Object> data : datas) {
                    String oldValue = Util.null2String(MapUtil.getObjectIgnoreCase(data, field));
                    // Print rows change only when the current module already names one of the two
                    // module sources, case ignored. Empty or other module values stay.
                    if ((tableName.equals("form_print_template_info") || tableName.equals("form_print_template"))
                            && (ModuleSource.ebuildercard.name().equalsIgnoreCase(oldValue) || ModuleSource.ebuilderworkflow.name().equalsIgnoreCase(oldValue))) {
                        data.put(field,value);
                    } else if (Util.isEmpty(oldValue) && Util.equalsIgnoreCase(tableName,"ebdf_app_ref_workflow")){
                        data.put(field,value);
                    }
                }
            }
        }
    }

}
