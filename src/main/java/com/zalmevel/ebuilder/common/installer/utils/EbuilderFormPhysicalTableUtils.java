/*
 * Prepares form-designer physical tables for export and import by working on a dataMap keyed by
 * table name, where each value is a list of row maps. Rows of ebdf_obj whose table_type is
 * physical link to form rows by target_id; forms link to form_table, sub_form and form_field rows
 * by form_id, and fields link to form_table_field rows by field_id. On export,
 * addPhysicalTableConfig adds ExportConfig entries and getExportDataTableNames lists the data
 * tables to pack. On import, addPhysicalTable asks PhysicalTableInstallerService for each table's
 * name, moves rows and name references when it differs, and remaps option and record ids inside
 * the data, after which saveAndEncryptFields stores encrypted-field settings and encrypts imported
 * rows. Services come from the bean context on each call, and a failed lookup skips the work that
 * needs that service.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.encrypt.EbEncryptPackingService;
import com.zalmevel.ebuilder.form.client.service.physicaltable.PhysicalTableInstallerService;
import com.zalmevel.ebuilder.form.client.service.physicaltable.PhysicalTablePackingService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单设计器物理表打包、解包相关处理公共方法
 */
@Deprecated
public class EbuilderFormPhysicalTableUtils {

    /**
     * Used only by saveAndEncryptFields to log a failed service lookup or a swallowed exception.
     */
    private static Logger logger = LoggerFactory.getLogger(EbuilderFormPhysicalTableUtils.class);

    /**
     * dataMap key holding the object rows; each row's table_type decides whether it is a physical
     * table.
     */
    private static final String objKey = "ebdf_obj";


    /**
     * 为物理表及其明细表添加导出配置
     * @param configList
     * @param dataMap
     */
    public static void addPhysicalTableConfig(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap) {
        // With no ebdf_obj rows nothing is added to configList.
        if (dataMap.containsKey(objKey) && dataMap.get(objKey).size() > 0) {
            for (Map<String, Object> objMap : dataMap.get(objKey)) {
                if (!"physical".equals(Util.null2String(objMap.get("table_type")))) {
                    // 仅处理物理表
                    continue;
                }

                String tableName = Util.null2String(objMap.get("table_name"));
                String objId = Util.null2String(objMap.get("id"));
                // When no form row has target_id equal to objId, an empty map comes back, so
                // formId is built from a missing value and the sub-form lookup runs with that.
                Map<String, Object> formMap = getFormFromDataMap(dataMap, objId);
                String formId = Util.null2String(formMap.get("id"));
                // A config is added only when rows for this table were packed under its own name
                // as a dataMap key.
                if (dataMap.containsKey(tableName)) {
                    // 物理表数据
                    ExportConfig exportConfig = new ExportConfig();
                    exportConfig.setEId(tableName);
                    exportConfig.setTableName(tableName);
                    exportConfig.setSchema("ebuilder_form");
                    // The main table gets no primary key or column cache; its foreign key ties
                    // FORM_DATA_ID to the formdata ids and ID to the ebdf_physical_data
                    // form_table_id, written as $...$ placeholders that this class does not
                    // resolve.
                    exportConfig.setPrimaryKey("");
                    exportConfig.setSelectContent("");
                    exportConfig.setWhereCondition("form_data_id in $formdata.id$");
                    exportConfig.setModule("weaver-ebuilder-form-service");
                    exportConfig.setColumnCache("");
                    exportConfig.setForeginKey("FORM_DATA_ID=$formdata.id$;ID=$ebdf_physical_data.form_table_id$");
                    exportConfig.setiOrder("999999999");
                    exportConfig.setServiceName("weaver-ebuilder-form-service");
                    configList.add(exportConfig);
                }

                // Detail tables are found through the form's sub_form rows and their form_table
                // row, not through ebdf_obj.
                List<String> subFormIds = getSubFormIds(dataMap, formId);
                for (String subFormId : subFormIds) {
                    Map<String, Object> subFormTableMap = getFormTableFromDataMap(dataMap, subFormId);
                    String subTableName = Util.null2String(subFormTableMap.get("table_name"));
                    if (dataMap.containsKey(subTableName)) {
                        // 明细物理表数据
                        ExportConfig exportConfig = new ExportConfig();
                        exportConfig.setEId(subTableName);
                        exportConfig.setTableName(subTableName);
                        exportConfig.setSchema("ebuilder_form");
                        // Unlike the main table, detail tables use id as primary key and column
                        // cache, and only FORM_DATA_ID as foreign key.
                        exportConfig.setPrimaryKey("id");
                        exportConfig.setSelectContent("");
                        exportConfig.setWhereCondition("form_data_id in $formdata.id$");
                        exportConfig.setModule("weaver-ebuilder-form-service");
                        exportConfig.setColumnCache("id");
                        exportConfig.setForeginKey("FORM_DATA_ID=$formdata.id$");
                        exportConfig.setiOrder("999999999");
                        exportConfig.setServiceName("weaver-ebuilder-form-service");
                        configList.add(exportConfig);
                    }
                }

            }
        }
    }


    /**
     * 自动处理物理表名称
     * @param dataMap
     */
    public static void addPhysicalTable(Map<String, List<Map<String, Object>>> dataMap) {
        // Lookup exceptions are swallowed; without the service the method returns and dataMap
        // stays unchanged.
        PhysicalTableInstallerService physicalTableInstallerService = null;
        try {
            physicalTableInstallerService = I18nContextUtil.getBean(PhysicalTableInstallerService.class);
        } catch (Exception e) { }
        if (physicalTableInstallerService == null) {
            return;
        }

        if (dataMap.containsKey(objKey) && dataMap.get(objKey).size() > 0) {
            for (Map<String, Object> objMap : dataMap.get(objKey)) {
                if (!"physical".equals(Util.null2String(objMap.get("table_type")))) {
                    // 仅处理物理表
                    continue;
                }

                String tableName = Util.null2String(objMap.get("table_name"));
                String objId = Util.null2String(objMap.get("id"));
                Map<String, Object> formMap = getFormFromDataMap(dataMap, objId);
                String formId = Util.null2String(formMap.get("id"));
                // If no form_table row exists, this is a new empty map, so the table_name written
                // to it below does not reach dataMap.
                Map<String, Object> formTableMap = getFormTableFromDataMap(dataMap, formId);
                Map<String, Map<String, Object>> formFieldMap = getMainFormFieldMapFromDataMap(dataMap, formId);
                List<Map<String, Object>> formTableFields = getFormTableFieldFromDataMap(dataMap, formFieldMap.keySet());
                // The service may return the packed name or another one. Example: packed "t_a"
                // returned as "t_a_1" sets table_name on the object and form_table rows to "t_a_1"
                // and moves the rows from key "t_a" to key "t_a_1".
                String newTableName = physicalTableInstallerService.getAndCreatePhysicalTableName(formId, null, tableName, formTableFields, formFieldMap);
                if (!newTableName.equals(tableName)) {
                    // 物理表名称变化时替换表名
                    objMap.put("table_name", newTableName);
                    formTableMap.put("table_name", newTableName);
                    // The put must come before the remove, because reading the old key after
                    // removing it would store null under the new name.
                    dataMap.put(newTableName, dataMap.get(tableName));
                    dataMap.remove(tableName);
                }

                List<String> subFormIds = getSubFormIds(dataMap, formId);
                for (String subFormId : subFormIds) {
                    Map<String, Object> subFormTableMap = getFormTableFromDataMap(dataMap, subFormId);
                    // Detail fields are this form's form_field rows whose sub_form_id equals
                    // subFormId; rows with an empty sub_form_id belong to the main table.
                    Map<String, Map<String, Object>> subFormFieldMap = getSubFormFieldMapFromDataMap(dataMap, formId, subFormId);
                    List<Map<String, Object>> subFormTableFields = getFormTableFieldFromDataMap(dataMap, subFormFieldMap.keySet());
                    String subTableName = Util.null2String(subFormTableMap.get("table_name"));
                    String newSubTableName = physicalTableInstallerService.getAndCreatePhysicalTableName(formId, subFormId, subTableName, subFormTableFields, subFormFieldMap);
                    if (!newSubTableName.equals(subTableName)) {
                        // 明细表名称变化时替换表名
                        subFormTableMap.put("table_name", newSubTableName);
                        dataMap.put(newSubTableName, dataMap.get(subTableName));
                        dataMap.remove(subTableName);
                    }
                }

            }
        }
    }


    /**
     * 解包自动处理物理表名称
     * @param configList
     * @param dataMap
     */
    public static void addPhysicalTable(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap,
                                        Map<String, Map<Object, Object>> idMap, List<String> importDataTableNames) {

        PhysicalTableInstallerService physicalTableInstallerService = null;
        try {
            physicalTableInstallerService = I18nContextUtil.getBean(PhysicalTableInstallerService.class);
        } catch (Exception e) { }
        if (physicalTableInstallerService == null) {
            return;
        }

        importDataTableNames = new ArrayList<>();
        // Records each rename (old name to new name) so the export configs can be renamed to match
        // after the loop.
        Map<String, String> oldTableToNewTable = new HashMap<>();
        if (dataMap.containsKey(objKey) && dataMap.get(objKey).size() > 0) {
            for (Map<String, Object> objMap : dataMap.get(objKey)) {
                if (!"physical".equals(Util.null2String(objMap.get("table_type")))) {
                    // 仅处理物理表
                    continue;
                }

                String tableName = Util.null2String(objMap.get("table_name"));
                String objId = Util.null2String(objMap.get("id"));
                Map<String, Object> formMap = getFormFromDataMap(dataMap, objId);
                String formId = Util.null2String(formMap.get("id"));
                Map<String, Object> formTableMap = getFormTableFromDataMap(dataMap, formId);
                Map<String, Map<String, Object>> formFieldMap = getMainFormFieldMapFromDataMap(dataMap, formId);
                List<Map<String, Object>> formTableFields = getFormTableFieldFromDataMap(dataMap, formFieldMap.keySet());
                String newTableName = physicalTableInstallerService.getAndCreatePhysicalTableName(formId, null, tableName, formTableFields, formFieldMap);
                if (!newTableName.equals(tableName)) {
                    // 物理表名称变化时替换表名
                    objMap.put("table_name", newTableName);
                    formTableMap.put("table_name", newTableName);
                    dataMap.put(newTableName, dataMap.get(tableName));
                    dataMap.remove(tableName);
                    oldTableToNewTable.put(tableName, newTableName);
                }
                // Runs after the rows have moved, so it finds them under newTableName whether or
                // not the name changed.
                replaceRefFields(dataMap, newTableName, formFieldMap, formTableFields, idMap);
                // Collects the final main table name; detail names are added in the loop below.
                importDataTableNames.add(newTableName);

                List<String> subFormIds = getSubFormIds(dataMap, formId);
                for (String subFormId : subFormIds) {
                    Map<String, Object> subFormTableMap = getFormTableFromDataMap(dataMap, subFormId);
                    Map<String, Map<String, Object>> subFormFieldMap = getSubFormFieldMapFromDataMap(dataMap, formId, subFormId);
                    List<Map<String, Object>> subFormTableFields = getFormTableFieldFromDataMap(dataMap, subFormFieldMap.keySet());
                    String subTableName = Util.null2String(subFormTableMap.get("table_name"));
                    String newSubTableName = physicalTableInstallerService.getAndCreatePhysicalTableName(formId, subFormId, subTableName, subFormTableFields, subFormFieldMap);
                    if (!newSubTableName.equals(subTableName)) {
                        // 明细表名称变化时替换表名
                        subFormTableMap.put("table_name", newSubTableName);
                        dataMap.put(newSubTableName, dataMap.get(subTableName));
                        dataMap.remove(subTableName);
                        oldTableToNewTable.put(subTableName, newSubTableName);
                    }
                    // The detail table's fields are passed so that only its own option and record
                    // references are remapped.
                    replaceRefFields(dataMap, newSubTableName, subFormFieldMap, subFormTableFields, idMap);
                    importDataTableNames.add(newSubTableName);
                }

            }
            // Called only when ebdf_obj rows exist; otherwise configList keeps its packed table
            // names.
            changeConfigPhysicalTableName(configList, oldTableToNewTable);
        }

        // ebdf_physical_data 的 id 取 form_table_id
        List<Map<String, Object>> list = dataMap.get("ebdf_physical_data");
        if (null != list && list.size() > 0) {
            for (Map<String, Object> m : list) {
                m.put("id", m.get("form_table_id"));
            }
        }

    }


    /**
     * Example: a config with table name "t_a" and the map {"t_a" -> "t_a_1"} ends with both
     * tableName and EId set to "t_a_1"; configs whose name is not a key are left as they are.
     */
    private static void changeConfigPhysicalTableName(List<ExportConfig> configList, Map<String, String> oldTableToNewTable) {
        for (ExportConfig exportConfig : configList) {
            if (oldTableToNewTable.containsKey(exportConfig.getTableName())) {
                exportConfig.setTableName(oldTableToNewTable.get(exportConfig.getTableName()));
                exportConfig.setEId(exportConfig.getTableName());
            }
        }
    }


    /**
     * Linear scan in which the first form row whose target_id matches wins; returns a new empty
     * map rather than null, so callers can read it without checks.
     */
    private static Map<String, Object> getFormFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String objId) {
        String tableName = "form";
        String refFieldName = "target_id";
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(objId)) {
                    return map;
                }
            }
        }
        return new HashMap<>();
    }

    /**
     * First form_table row whose form_id matches, or an empty map that is not stored in dataMap.
     */
    private static Map<String, Object> getFormTableFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId) {
        String tableName = "form_table";
        String refFieldName = "form_id";
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
                    return map;
                }
            }
        }
        return new HashMap<>();
    }

    /**
     * Maps field id to form_field row for the main table only (empty sub_form_id); a repeated id
     * keeps the later row.
     */
    private static Map<String, Map<String, Object>> getMainFormFieldMapFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId) {
        String tableName = "form_field";
        String refFieldName = "form_id";
        Map<String, Map<String, Object>> formFieldMap = new HashMap<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
                    if ("".equals(Util.null2String(map.get("sub_form_id")))) {
                        formFieldMap.put(Util.null2String(map.get("id")), map);
                    }
                }
            }
        }
        return formFieldMap;
    }

    /**
     * Same lookup as for the main table, but keeps only rows whose sub_form_id equals subFormId.
     */
    private static Map<String, Map<String, Object>> getSubFormFieldMapFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId, String subFormId) {
        String tableName = "form_field";
        String refFieldName = "form_id";
        Map<String, Map<String, Object>> formFieldMap = new HashMap<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
                    if (Util.null2String(map.get("sub_form_id")).equals(subFormId)) {
                        formFieldMap.put(Util.null2String(map.get("id")), map);
                    }
                }
            }
        }
        return formFieldMap;
    }

    /**
     * Keeps the form_table_field rows whose field_id is in the set, in dataMap order; an empty set
     * yields an empty list.
     */
    private static List<Map<String, Object>> getFormTableFieldFromDataMap(Map<String, List<Map<String, Object>>> dataMap, Set<String> fieldIdsSet) {
        String tableName = "form_table_field";
        List<Map<String, Object>> formTableFields = new ArrayList<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (fieldIdsSet.contains(Util.null2String(map.get("field_id")))) {
                    formTableFields.add(map);
                }
            }
        }
        return formTableFields;
    }

    /**
     * Ids of the sub_form rows that belong to formId, in row order; empty when the form has no
     * detail tables.
     */
    private static List<String> getSubFormIds(Map<String, List<Map<String, Object>>> dataMap, String formId) {
        String tableName = "sub_form";
        String refFieldName = "form_id";
        List<String> subFormIds = new ArrayList<>();
        if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
            for (Map<String, Object> map : dataMap.get(tableName)) {
                if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
                    subFormIds.add(Util.null2String(map.get("id")));
                }
            }
        }
        return subFormIds;
    }

    /**
     * Column name from the first form_table_field row for fieldId, or "" when there is none.
     */
    private static String getFieldDbNameByFieldId(String fieldId, List<Map<String, Object>> formTableFields) {
        for (Map<String, Object> field : formTableFields) {
            if (Util.null2String(field.get("field_id")).equals(fieldId)) {
                return Util.null2String(field.get("column_name"));
            }
        }
        return "";
    }

    /**
     * Rewrites comma-separated ids stored in RadioBox, Select and Ebuilder columns. Option fields
     * look up field_option in idMap; Ebuilder fields look up ebdf_physical_data. Example: value
     * "11,12" with field_option {11 -> 501} becomes "501,12", and 12 stays because it has no
     * entry.
     */
    private static void replaceRefFields(Map<String, List<Map<String, Object>>> dataMap, String tableName, Map<String, Map<String, Object>> formFieldMap,
                                         List<Map<String, Object>> formTableFields, Map<String, Map<Object, Object>> idMap) {
        if (dataMap.containsKey(tableName) && dataMap.get(tableName) != null) {
            // idMap is keyed by source table name, and each entry maps an old id to its new id.
            Map<Object, Object> fieldOptionMap = Util.null2Map(idMap.get("field_option"));
            Map<Object, Object> ebdfPhysicalDataMap = Util.null2Map(idMap.get("ebdf_physical_data"));
            for (Map<String, Object> fieldMap : formFieldMap.values()) {
                String componentKey = Util.null2String(fieldMap.get("component_key"));
                if (componentKey.equals("RadioBox") || componentKey.equals("Select") || componentKey.equals("Ebuilder")) {
                    String fieldId = Util.null2String(fieldMap.get("id"));
                    // Finds the data column that holds this field's value through
                    // form_table_field.
                    String fieldDbName = getFieldDbNameByFieldId(fieldId, formTableFields);
                    List<Map<String, Object>> datas = dataMap.get(tableName);
                    for (Map<String, Object> data : datas) {
                        String dataValue = Util.null2String(data.get(fieldDbName));
                        if (!Util.isEmpty(dataValue)) {
                            for (String oldId : dataValue.split(",")) {
                                if ((componentKey.equals("RadioBox") || componentKey.equals("Select"))) {
                                    // Lookups use the long value of each old id, so the map keys
                                    // must compare equal to those Long values.
                                    if (fieldOptionMap.containsKey(Util.getLongValue(oldId))) {
                                        String newValue = Util.null2String(fieldOptionMap.get(Util.getLongValue(oldId)));
                                        dataValue = dataValue.replace(oldId, newValue);
                                    }
                                } else if (componentKey.equals("Ebuilder")) {
                                    // Ebuilder values are replaced without a containsKey check,
                                    // unlike the option branch.
                                    String newValue = Util.null2String(ebdfPhysicalDataMap.get(Util.getLongValue(oldId)));
                                    dataValue = dataValue.replace(oldId, newValue);
                                }
                            }
                            // A row is written back only when its value was non-empty; empty
                            // values stay as they are.
                            data.put(fieldDbName, dataValue);
                        }
                    }
                }
            }
        }
    }

    /**
     * 表单设计器需要特殊处理的物理表，true-处理，false-默认方法
     *
     * @param exportConfig
     * @return
     */
    public static boolean checkExternalDBTable(ExportConfig exportConfig) {
        // Only ds_enc_field_config is flagged for special handling; any other table name returns
        // false.
        List<String> tableNames = Arrays.asList("ds_enc_field_config");
        boolean result = tableNames.contains(exportConfig.getTableName());
        return result;
    }

    /**
     * 获取表单设计器数据导出表名
     * @param listBean
     * @param appId
     * @param ebdfObjId
     * @return
     */
    public static List<String> getExportDataTableNames(List<ExportConfig> listBean, Long appId, List<String> ebdfObjId, EbuilderInstallerContext ebuilderInstallerContext) {
        // ebdf_data and formdata_detail are always listed, even when the packing service cannot be
        // obtained.
        List<String> tableNames = new ArrayList<>();
        tableNames.add("ebdf_data");
        tableNames.add("formdata_detail");

        PhysicalTablePackingService physicalTablePackingService = null;
        try {
            physicalTablePackingService = I18nContextUtil.getBean(PhysicalTablePackingService.class);
        } catch (Exception e) { }
        if (physicalTablePackingService != null) {
            // The service calls run as a user built from the installer context's tenant key and
            // user id.
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(ebuilderInstallerContext.getTenantKey());
            user.setUserId(ebuilderInstallerContext.getUserId());
            List<Obj> objList = physicalTablePackingService.getPhysicalTableObjByAppId(appId, user);
            physicalTablePackingService.getPhysicalDetailTableNamesByAppId(appId, user);

            // A physical main table is added only when ebdfObjId contains the string form of its
            // object's id; if either list is null or empty, only the two fixed tables are
            // returned.
            if (objList != null && objList.size() > 0 && ebdfObjId != null && ebdfObjId.size() > 0) {
                // 配置主表数据表名
                for (Obj obj : objList) {
                    if (ebdfObjId.contains(com.zalmevel.ebuilder.common.util.Util.null2String(obj.getId()))) {
                        tableNames.add(obj.getTableName());
                    }
                }
            }

        }
        return tableNames;
    }

    /**
     * 保存加密字段配置并加密相关数据
     * @param dataMap 解包入库数据
     * @param importDataTableNames 需要加密处理的导入数据表名
     * @param idMap id映射
     * @param installerContext
     */
    public static void saveAndEncryptFields(Map<String, List<Map<String, Object>>> dataMap,
                                            List<String> importDataTableNames,
                                            Map<String, Map<Object,Object>> idMap,
                                            EbuilderInstallerContext installerContext) {
        EbEncryptPackingService encryptPackingService = null;
        // Maps old ebdf_obj ids to new ones; when it is empty, nothing is saved and the lookup
        // failure is logged.
        Map<Object, Object> formObjMap = Util.null2Map(idMap.get("ebdf_obj"));
        try {
            encryptPackingService = I18nContextUtil.getBean(EbEncryptPackingService.class);
            if(encryptPackingService != null && Util.isNotEmpty(formObjMap)) {
                // 保存加密字段配置
                List<Map<String, Object>> dsEncFieldConfigs = dataMap.get("ds_enc_field_config");
                // Encrypted-field settings are saved before any data is encrypted; the rows come
                // from the packed ds_enc_field_config list.
                encryptPackingService.saveEncryptFeldConfigs(dsEncFieldConfigs, installerContext.getEmployeeId(), installerContext.getTenantKey());
                // 对相关表单数据进行加密处理
                for (String tableName : importDataTableNames) {
                    List<Map<String, Object>> maps = dataMap.get(tableName);
                    if (Util.isNotEmpty(maps) ) {
                        // formdata_detail rows use their own encryption method; every other listed
                        // table uses the general one.
                        if ("formdata_detail".equals(tableName)){
                            maps = encryptPackingService.encryptFormDataDetails(maps, formObjMap, dataMap, installerContext.getTenantKey());
                        }else {
                            maps = encryptPackingService.encryptImportDataList(maps, formObjMap, dataMap, installerContext.getTenantKey());
                        }
                        // The encrypted list replaces the original list in dataMap, so later steps
                        // read the encrypted rows.
                        dataMap.put(tableName, maps);
                    }
                }
            }else {
                logger.error("获取EbEncryptPackingService实例失败");
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so tables processed before the failure stay
            // encrypted while later ones do not.
            logger.error("saveEncryptFieldConfigs, error="+e);
        }
    }
}
