/*
 * Turns a list of form object ids into export configs for each object's main table, its detail
 * tables and, where an object enables several physical tables, its other form tables, and appends
 * them to the caller's list. addPhysicalTable looks up two service beans, fetches the objects and
 * their detail table names, and builds each entry with constructExportConfig, which fills a fixed
 * template from the table name. addEncryptFieldConfigTable appends one fixed entry for
 * ds_enc_field_config. checkExternalDBTable tells whether a table name is that same table,
 * ignoring case.
 */
package com.zalmevel.ebuilder.form.packing;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPrePackingServiceContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.physicaltable.PhysicalTablePackingService;
import com.zalmevel.ebuilder.form.sdk.form.EbFormSDKGetForm;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class EbCommonEbuilderFormPhysicalTableUtils {

    /**
     * 遍历物理表
     * @param listBean
     * @param appId
     * @param ebdfObjId
     * @param ebuilderPackingContext
     */
    public static void addPhysicalTable(List<ExportConfig> listBean, Long appId, List<String> ebdfObjId, EbPrePackingServiceContext ebuilderPackingContext) {
        // Both beans start as null and stay null if the lookup throws; with no packing service
        // bean the method adds nothing.
        PhysicalTablePackingService physicalTablePackingService = null;
        EbFormSDKGetForm ebFormSDKGetForm = null;
        try {
            physicalTablePackingService = I18nContextUtil.getBean(PhysicalTablePackingService.class);
            ebFormSDKGetForm = I18nContextUtil.getBean(EbFormSDKGetForm.class);
        } catch (Exception e) {

        }

        if (physicalTablePackingService != null) {
            // The user carries only the tenant key and employee id from the context, which is what
            // the service calls below receive.
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(ebuilderPackingContext.getTenantKey());
            user.setUserId(ebuilderPackingContext.getEmployeeId());

            // A null or empty id list adds nothing to listBean.
            if (ebdfObjId != null && ebdfObjId.size() > 0) {
                List<Long> objIds = ebdfObjId.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
                List<Obj> objList = physicalTablePackingService.getPhysicalTableObjByObjIds(objIds, user);
                Map<Long, List<String>> objIdToDetailTableNameMap = physicalTablePackingService.getPhysicalDetailTableNamesByObjIds(objIds, user);

                // multiPhysicalTableFormIds gathers the form ids that need the extra form-table
                // pass. addedTableNames records every name already appended, so that pass does not
                // add them a second time.
                List<Long> multiPhysicalTableFormIds = new ArrayList<>();
                List<String> addedTableNames = new ArrayList<>();
                for (Obj obj : objList) {
                    // Only objects whose id, in string form, appears in the requested id strings
                    // are exported.
                    if (ebdfObjId.contains(Util.null2String(obj.getId()))) {
                        // 主表
                        ExportConfig mainConfig = constructExportConfig(obj.getTableName());
                        // Main tables get the template condition plus a flow filter. Because AND
                        // binds tighter than OR, rows with is_flow = 1 pass only with FLOW_STATUS
                        // 3 or 4, while rows with is_flow 0 or null always pass.
                        mainConfig.setWhereCondition(mainConfig.getWhereCondition() + " and (is_flow =1 and FLOW_STATUS in (3,4) or is_flow =0 or is_flow is null ) ");
                        listBean.add(mainConfig);
                        addedTableNames.add(obj.getTableName());
                        // 明细表
                        if (objIdToDetailTableNameMap.containsKey(obj.getId())) {
                            for (String detailTableName : objIdToDetailTableNameMap.get(obj.getId())) {

                                listBean.add(constructExportConfig(detailTableName));
                                addedTableNames.add(detailTableName);
                            }
                        }
                        // The flag is compared by its string form, so any value that prints as "1"
                        // turns it on.
                        if ("1".equals(Util.null2String(obj.getEnableMultiPhysicalTable()))) {
                            multiPhysicalTableFormIds.add(Util.getLongValue(obj.getFormId()));
                        }
                    }
                }
                if (multiPhysicalTableFormIds.size() > 0) {
                    // A single batched call covers every collected form id. The list holding 0 is
                    // passed through unchanged.
                    List<FormTable> formTables = ebFormSDKGetForm.getFormtables(multiPhysicalTableFormIds, Arrays.asList(0), user);
                    if (formTables != null && formTables.size() > 0) {
                        for (FormTable formTable : formTables) {
                            String tableName = formTable.getTableName();
                            // Tables already added as main or detail tables are skipped; the name
                            // comparison is exact and case-sensitive.
                            if (!addedTableNames.contains(tableName)) {
                                listBean.add(constructExportConfig(tableName));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 构造配置
     * @param tableName
     * @return
     */
    public static ExportConfig constructExportConfig(String tableName) {
        // The schema, module and service name are fixed. The table name is lowercased but the EId
        // keeps the original case, so "Form_T1" gives tableName "form_t1" and EId "Form_T1". A
        // null table name throws a NullPointerException.
        ExportConfig exportConfig = new ExportConfig();
        exportConfig.setSchema("ebuilder_form");
        exportConfig.setSelectContent("");
        exportConfig.setFromContent("");
        // This base condition is the one that addPhysicalTable extends for main tables.
        exportConfig.setWhereCondition("form_data_id in $formdata.id$ and creator is not null ");
        exportConfig.setModule("weaver-ebuilder-form-service");
        exportConfig.setColumnCache("id");
        exportConfig.setImgField("");
        exportConfig.setTableType("dynamic");
        exportConfig.setTableName(tableName.toLowerCase());
        exportConfig.setEId(tableName);
        exportConfig.setServiceName("weaver-ebuilder-form-service");
        exportConfig.setCreateTimeOld("1");
        return exportConfig;
    }

    /**
     * 添加了加密字段，中间表需要添加到迁移类清单
     * @param listBean
     */
    public static void addEncryptFieldConfigTable(List<ExportConfig> listBean) {
        // Unlike constructExportConfig, this entry has an empty where condition, no table type and
        // a fixed table name.
        ExportConfig exportConfig = new ExportConfig();
        exportConfig.setSchema("datasecurity");
        exportConfig.setSelectContent("");
        exportConfig.setFromContent("");
        exportConfig.setWhereCondition("");
        exportConfig.setModule("weaver-ebuilder-form-service");
        exportConfig.setColumnCache("id");
        exportConfig.setImgField("");
        exportConfig.setTableName("ds_enc_field_config");
        exportConfig.setServiceName("weaver-ebuilder-form-service");
        exportConfig.setEId("ds_enc_field_config");
        listBean.add(exportConfig);
    }

    /**
     * 校验业务方数据源表
     * @param tableName
     * @return
     */
    public static boolean checkExternalDBTable(String tableName) {
        // Only one name counts as a match. The input is lowercased first, so "DS_ENC_FIELD_CONFIG"
        // returns true, and a null input throws.
        List<String> tableNames = Arrays.asList("ds_enc_field_config");
        boolean result = tableNames.contains(tableName.toLowerCase());
        return result;
    }
}
