/*
 * Maintains and checks record-level data permissions for form objects stored either in the shared
 * ebdf_data table or in a per-object physical table, branching on the object's table type. Edit
 * methods collect each record's permission inputs (creator, flow id, flow status, permission-field
 * and detail-field values) into string maps and hand them to the permission service, in chunks of
 * 1000 for batches. Check methods decide READ, UPDATE, DELETE or CREATE access for one or many
 * records through permission services or generated id-selecting SQL, then add shared and staging
 * records. Reset methods configure reset objects and run them directly.
 */
package com.zalmevel.ebuilder.form.base.utils.right;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.dao.EbBaseDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.entity.right.SqlAndParam;
import com.zalmevel.ebuilder.form.base.entity.right.SqlWhereParam;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissionExtendService;
import com.zalmevel.ebuilder.form.base.thread.permission.PhysicalTableResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.thread.permission.ResetAllPermissionThread;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;
import com.zalmevel.ebuilder.form.common.entity.data.DataRightEnum;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.CommonDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataPublicDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton: no method writes to any field, so per-call data stays in locals and the
 * concurrent tasks in getDataRights and batchDataRights can share this instance.
 */
@Component
public class DataRightUtil {

    @Autowired
    private ObjDao objDao;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private DataDao dataDao;
    @Autowired
    private FieldService fieldService;

    @Autowired
    private BaseTransMethod baseTransMethod;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private CommonDataDao commonDataDao;
    @Autowired
    private PermissionBaseService permissionBaseService;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private PermissionExtendService permissionExtendService;

    @Autowired
    private EbBaseDao ebBaseDao;
    /**
     * 每1000个数据分一批处理
     */
    private final int partition_size = 1000;

    /**
     * Shared data table name handed to the all-data DAO queries in conformRightDataForShare; the
     * other SQL in this class writes the same name as a literal.
     */
    private static final String rightTableName = "ebdf_data";

    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;

    @Autowired
    private DataPublicDao dataPublicDao;

    /**
     * Rebuilds the permission rows of one record after it is saved; returns without doing anything
     * when the object is not found for the user's tenant. The newData flag reaches the permission
     * service negated, so a new record is sent as false and an edited one as true.
     */
    public void editDataRight(Long dataId, Long objId, boolean newData, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return;
        }
        // Only the exact value "physical" selects the physical-table path; every other table type
        // is handled as a shared-table object.
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        if (isPhysical) {
            editPhysicalTableDataRight(dataId, objId, newData, user, obj);
            return;
        }
        editShareTableDataRight(dataId, objId, newData, user);
    }

    /**
     * Builds a map from permission keys to string values for one shared-table record: creator,
     * flowId and flowStatus from the record row, field_<number> entries for permission fields, and
     * whatever dataUtil adds for detail fields. If the record row is missing, no permission rows
     * are written.
     */
    private void editShareTableDataRight(Long dataId, Long objId, boolean newData, SimpleEmployee user) {
        Map<String, Object> simpleData = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());
        if (Util.isEmpty(simpleData)) {
            return;
        }
        Map<String, String> permissionfieldValuesMap = new HashMap<>();
        // Missing columns become empty strings through null2String, so the three base keys are
        // present even for records without a flow.
        permissionfieldValuesMap.put("creator", Util.null2String(simpleData.get("creator")));
        permissionfieldValuesMap.put("flowId", Util.null2String(simpleData.get("flow_id")));
        permissionfieldValuesMap.put("flowStatus", Util.null2String(simpleData.get("flow_status")));

        List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(user, objId);
        List<Map<String, Object>> permissionFields = permissionMergeService.getPermissionField(objId, user.getTenantKey());
        // With no synced fields or no permission fields, permissions are created from creator and
        // flow values alone; this early return also skips the detail-field lookup further down.
        if (CollectionUtils.isEmpty(fields) || CollectionUtils.isEmpty(permissionFields)) {
            permissSpecificService.createDataPermissions(user.getTenantKey(), objId, permissionfieldValuesMap, dataId, !newData);
            return;
        }
        // Ids are kept as strings so they compare with fieldValue.getFieldId().toString() below;
        // contains on this list is a linear scan per value.
        List<String> permissionFieldIds = permissionFields.stream().map(pf -> Util.null2String(pf.get("fieldId"))).collect(Collectors.toList());
        Long formDataId = Util.getLongValue(simpleData.get("form_data_id"));
        // The value query takes lists, so the single form data id is wrapped in a one-element
        // list.
        List<Long> formDataIds = new ArrayList<>(1);
        formDataIds.add(formDataId);
        List<Long> formFieldIds = new ArrayList<>(fields.size());
        Map<String, Integer> fieldIdNumbersMap = new HashMap<>();
        Map<String, Boolean> fieldIdMultiSelectsMap = new HashMap<>();
        // Fills the id list and both lookup maps in place; the maps are keyed by the field's name,
        // which holds the field id.
        shareTableHandleField(fields, formFieldIds, fieldIdNumbersMap, fieldIdMultiSelectsMap);
        List<FormFieldValue> fieldValues = dataPublicDao.getFormFieldValues(formDataIds, formFieldIds, user);
        if (!CollectionUtils.isEmpty(fieldValues)) {
            for (FormFieldValue fieldValue : fieldValues) {
                String fieldId = fieldValue.getFieldId().toString();
                String fieldType = fieldValue.getFieldType();
                if (fieldType == null) {
                    continue;
                }
                if (!permissionFieldIds.contains(fieldId)) {
                    continue;
                }
                // Non-multi-select field types store their option id under field_ plus the field's
                // number, e.g. field id "1234" with number 5 becomes field_5. A later value row
                // for the same field overwrites the earlier one.
                if (!ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                    String key = "field_" + fieldIdNumbersMap.get(fieldId);
                    permissionfieldValuesMap.put(key, fieldValue.getFieldOptionId());
                    continue;
                }
                if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                    // Multi-select component types are used only when the field itself is
                    // configured with multiSelect true; otherwise the value is dropped and no key
                    // is written.
                    Boolean multiSelect = fieldIdMultiSelectsMap.get(fieldId);
                    if (multiSelect == null || !multiSelect) {
                        continue;
                    }
                    List<String> tempValues = new ArrayList<>();
                    tempValues.add(fieldValue.getFieldValue());
                    List<String> otherParams = new ArrayList<>();
                    // Parameters for getBrowserLinkField travel as one JSON string in otherParams,
                    // carrying tenant, field id, form data id and the multiSelect and onlyValue
                    // flags alongside the raw value in tempValues.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("tenantKey", user.getTenantKey());
                    jsonObject.put("multiSelect", true);
                    jsonObject.put("fieldId", fieldId);
                    jsonObject.put("onlyValue", true);
                    jsonObject.put("form_data_id", formDataId);
                    otherParams.add(jsonObject.toString());
                    List<String> multValues = baseTransMethod.getBrowserLinkField(tempValues, otherParams);
                    // Only the first resolved value is kept; an empty result leaves the key unset.
                    if (multValues.size() > 0) {
                        String key = "field_" + fieldIdNumbersMap.get(fieldId);
                        permissionfieldValuesMap.put(key, multValues.get(0));
                    }
                }
            }
        }
        // Detail field ids are parsed from the fieldId entries to Long. The map is passed to
        // getDetailFieldValue before createDataPermissions, so anything put into it there reaches
        // the permission rows; swapping the two calls would lose those values.
        List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        List<Long> permissionDetailFieldIds = permissionDetailFields.stream().map(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))).collect(Collectors.toList());
        dataUtil.getDetailFieldValue(dataId, formDataId, permissionDetailFieldIds, permissionfieldValuesMap, user);
        permissSpecificService.createDataPermissions(user.getTenantKey(), objId, permissionfieldValuesMap, dataId, !newData);
    }

    /**
     * Splits each field into the lookups the value query needs. Names that parse as a long join
     * formFieldIds; others are skipped there but still go into both maps. E.g. name "1234" with
     * number 5 adds 1234 to the list and "1234"->5 to the numbers map, while name "title" only
     * reaches the maps.
     */
    private static void shareTableHandleField(List<Field> fields, List<Long> formFieldIds, Map<String, Integer> fieldIdNumbersMap, Map<String, Boolean> fieldIdMultiSelectsMap) {
        for (Field field : fields) {
            String name = field.getName();
            try {
                formFieldIds.add(Long.parseLong(name));
            } catch (Exception e) {
                // 非数字的字段名不加入字段id列表
            }
            fieldIdNumbersMap.put(name, field.getNumber());
            fieldIdMultiSelectsMap.put(name, field.getMultiSelect());
        }
    }

    /**
     * Physical-table counterpart: the index row found by dataId gives the form data id used to
     * read the record from the object's own table. Every column of that record becomes a
     * permission key under its column name with a string value, then creator, flowId and
     * flowStatus are taken from the index row. Nothing is written if either row is missing.
     */
    private void editPhysicalTableDataRight(Long dataId, Long objId, boolean newData, SimpleEmployee user, Obj obj) {
        PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
        if (physicalData == null) {
            return;
        }

        // Optional turns a null result into an empty map, so the isEmpty check below handles both
        // a missing and an empty record.
        Map<String, Object> dataMap = Optional.ofNullable(ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(), physicalData.getFormDataId(), obj)).orElse(new HashMap<>());
        if (Util.isEmpty(dataMap)) {
            return;
        }
        Map<String, String> permissionfieldValuesMap = new HashMap<>();
        for (String key : dataMap.keySet()) {
            permissionfieldValuesMap.put(key, StringUtils.toString(dataMap.get(key)));
        }
        // These puts come after the column copy, so they replace any column that happens to share
        // one of these key names.
        permissionfieldValuesMap.put("creator", StringUtils.toString(physicalData.getCreator()));
        permissionfieldValuesMap.put("flowId", StringUtils.toString(physicalData.getFlowId()));
        permissionfieldValuesMap.put("flowStatus", StringUtils.toString(physicalData.getFlowStatus()));
        List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        List<Long> permissionDetailFieldIds = permissionDetailFields.stream().map(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))).collect(Collectors.toList());
        // Like the share-table path, this call passes dataId and the form data id.
        dataUtil.getDetailFieldValue(dataId, Util.getLongValue(physicalData.getFormDataId()), permissionDetailFieldIds, permissionfieldValuesMap, user);
        // This overload also receives the table name and the form's field id-to-name map, which
        // the shared-table path does not pass.
        permissSpecificService.createDataPermissions(user.getTenantKey(), obj.getId(), permissionfieldValuesMap, dataId, !newData, obj.getTableName(), physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
    }

    /**
     * Batch form of editDataRight with the same object lookup, silent return on a missing object
     * and table-type dispatch.
     */
    public void batchEditDataRight(List<Long> dataIds, Long objId, boolean newData, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return;
        }
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        if (isPhysical) {
            batchEditPhysicalTableDataRight(dataIds, objId, newData, user, obj);
            return;
        }
        batchEditShareTableDataRigt(dataIds, objId, newData, user);

    }

    /**
     * Field metadata, permission-field and detail-field configuration are loaded once, then
     * records are processed per chunk of 1000: base values from the record rows, main field
     * values, multi-select values, detail values, then one batch creation call per chunk.
     */
    private void batchEditShareTableDataRigt(List<Long> batchDataIds, Long objId, boolean newData, SimpleEmployee user) {
        List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(user, objId);
        List<Map<String, Object>> permissionFields = permissionMergeService.getPermissionField(objId, user.getTenantKey());
        // Unlike the single-record path, this flag only skips the main field values; detail values
        // and permission creation still run for every chunk.
        boolean noFieldPermission = false;
        if (CollectionUtils.isEmpty(fields) || CollectionUtils.isEmpty(permissionFields)) {
            noFieldPermission = true;
        }

        List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        List<Long> permissionDetailFieldIds = permissionDetailFields.stream().map(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))).collect(Collectors.toList());


        List<String> permissionFieldIds = permissionFields.stream().map(pf -> Util.null2String(pf.get("fieldId"))).collect(Collectors.toList());
        List<Long> formFieldIds = new ArrayList<>(fields.size());
        Map<String, Integer> fieldIdNumbersMap = new HashMap<>();
        Map<String, Boolean> fieldIdMultiSelectsMap = new HashMap<>();
        shareTableHandleField(fields, formFieldIds, fieldIdNumbersMap, fieldIdMultiSelectsMap);

        /**
         * 数据按照1000一批处理
         */
        List<List<Long>> partitionDataIds = Lists.partition(batchDataIds, partition_size);
        for (List<Long> dataIds : partitionDataIds) {
            // A chunk whose ids match no rows is skipped entirely, so no permissions are created
            // for it.
            List<Map<String, Object>> simpleDatas = dataDao.getSimpleDatasByDataIds(dataIds, user.getTenantKey());
            if (CollectionUtils.isEmpty(simpleDatas)) {
                continue;
            }
            // Per-chunk map from record id (the row's id column) to that record's permission
            // values; a fresh map for each chunk keeps memory bounded by the chunk size.
            Map<Long, Map<String, String>> dataPermissionfieldValuesMap = new HashMap<>();

            /**
             * 数据表字段的更新
             */
            for (Map<String, Object> simpleData : simpleDatas) {
                Map<String, String> permissionfieldValuesMap = new HashMap<>();
                permissionfieldValuesMap.put("creator", Util.null2String(simpleData.get("creator")));
                permissionfieldValuesMap.put("flowId", Util.null2String(simpleData.get("flow_id")));
                permissionfieldValuesMap.put("flowStatus", Util.null2String(simpleData.get("flow_status")));
                dataPermissionfieldValuesMap.put(Util.getLongValue(simpleData.get("id")), permissionfieldValuesMap);
            }
            // Both lists follow the order of simpleDatas, so the same index refers to the same
            // record.
            List<Long> formDataIds = simpleDatas.stream().map(sd -> Util.getLongValue(sd.get("form_data_id"))).collect(Collectors.toList());
            List<Long> simpleDataIds = simpleDatas.stream().map(sd -> Util.getLongValue(sd.get("id"))).collect(Collectors.toList());

            // 读取权限字段的值
            if (!noFieldPermission) {
                List<FormFieldValue> dataFieldValues = dataPublicDao.getFormFieldValues(formDataIds, formFieldIds, user);
                // One value query per chunk, grouped by form data id, replaces a query per record.
                Map<Long, List<FormFieldValue>> dataFieldValueMap = dataFieldValues.stream().collect(Collectors.groupingBy(FormFieldValue::getFormDataId));
                // Record id to form data id lookup, filled as a side effect of the loop below and
                // used afterwards by setMultiSelectFieldValues.
                Map<Long, Long> dataIdToFormDataId = new HashMap<>();
                simpleDatas.forEach(simpleData -> {
                    Long formDataId = Util.getLongValue(simpleData.get("form_data_id"));
                    Long dataId = Util.getLongValue(simpleData.get("id"));
                    dataIdToFormDataId.put(dataId, formDataId);
                    List<FormFieldValue> formFieldValues = dataFieldValueMap.get(formDataId);
                    if (!CollectionUtils.isEmpty(formFieldValues)) {
                        for (FormFieldValue fieldValue : formFieldValues) {
                            String fieldId = fieldValue.getFieldId().toString();
                            String fieldType = fieldValue.getFieldType();
                            // Here the skip depends on the field's multiSelect setting rather than
                            // the component type, so a multi-select-type field configured without
                            // multiSelect gets its option id stored, whereas the single-record
                            // path drops it. Configured multi-select fields are left to
                            // setMultiSelectFieldValues.
                            boolean multiSelect = (fieldIdMultiSelectsMap.get(fieldId) != null && fieldIdMultiSelectsMap.get(fieldId));
                            if (fieldType != null && permissionFieldIds.contains(fieldId) && !multiSelect) {
                                // Every record id already has an entry from the earlier loop; the
                                // orElse branch only matters for an id not seen there.
                                Map<String, String> dataPermissionfieldValueMap = Optional.ofNullable(dataPermissionfieldValuesMap.get(dataId)).orElse(new HashMap<>());
                                String key = "field_" + fieldIdNumbersMap.get(fieldId);
                                dataPermissionfieldValueMap.put(key, fieldValue.getFieldOptionId());
                                dataPermissionfieldValuesMap.put(dataId, dataPermissionfieldValueMap);
                            }
                        }
                    }
                });
                // Resolves configured multi-select fields for the whole chunk, using the two id
                // lists and the id mapping built above.
                dataUtil.setMultiSelectFieldValues(permissionFields, fieldIdMultiSelectsMap, fieldIdNumbersMap, simpleDataIds, formDataIds, dataPermissionfieldValuesMap, dataIdToFormDataId);
            }


            // Detail values for the chunk are merged into the same per-record maps. The creation
            // call that follows receives the chunk's requested ids, including any with no matching
            // row, together with these maps.
            dataUtil.getDetailFieldValue(simpleDataIds, formDataIds, permissionDetailFieldIds, dataPermissionfieldValuesMap, user);

            /**
             * 对象数据权限的创建
             */
            permissSpecificService.batchCreateDataPermissions(user.getTenantKey(), objId, dataPermissionfieldValuesMap, dataIds, !newData);
        }
    }

    /**
     * Physical-table batch path: detail-field configuration and the field id-to-name map are
     * loaded once, then each chunk of 1000 ids is read with all columns and turned into one
     * permission map per record, keyed by the row's id.
     */
    private void batchEditPhysicalTableDataRight(List<Long> batchDataIds, Long objId, boolean newData, SimpleEmployee user, Obj obj) {
        /**
         * 数据按照1000一批处理
         */
        List<List<Long>> partitionDataIds = Lists.partition(batchDataIds, partition_size);

        List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        Map<String, String> fieldsIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
        for (List<Long> dataIds : partitionDataIds) {
            List<Map<String, Object>> datas = Optional.ofNullable(ebFormMultiPhysicalDataComponent.getDatasWithAllColumnByFormTableIds(obj.getTableName(), dataIds, obj, user.getTenantKey()))
                    .orElse(new ArrayList<>());

            if (CollectionUtils.isEmpty(datas)) {
                continue;
            }
            List<Map<String, Object>> dataMaps = new ArrayList<>(datas.size());
            for (Map<String, Object> data : datas) {
                // Rows are copied into case-insensitive maps so lookups such as get("flow_id") and
                // get("id") succeed whatever case the database returns for column names, e.g.
                // FLOW_ID.
                Map<String, Object> dataMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                dataMap.putAll(data);
                dataMaps.add(dataMap);
            }

            // Both lists follow dataMaps' order; record ids come from each row's id column, not
            // from the requested ids, so ids with no row drop out here.
            List<Long> formTableLongIds = dataMaps.stream().map(d -> Util.getLongValue(d.get("id"))).collect(Collectors.toList());
            List<Long> successFormDataIds = dataMaps.stream().map(d -> Util.getLongValue(d.get("form_data_id"))).collect(Collectors.toList());
            Map<Long, Map<String, String>> fieldValuesMaps = new HashMap<>();

            /**
             * 主表字段的更新
             */
            dataMaps.forEach(dataMap -> {
                // Case-insensitive too: putting "creator" when the row already has "CREATOR" keeps
                // the existing key text and replaces its value, so no duplicate key appears.
                Map<String, String> permissionfieldValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (String key : dataMap.keySet()) {
                    permissionfieldValuesMap.put(key, StringUtils.toString(dataMap.get(key)));
                }
                permissionfieldValuesMap.put("creator", StringUtils.toString(dataMap.get("creator")));
                permissionfieldValuesMap.put("flowId", StringUtils.toString(dataMap.get("flow_id")));
                permissionfieldValuesMap.put("flowStatus", StringUtils.toString(dataMap.get("flow_status")));
                fieldValuesMaps.put(Util.getLongValue(dataMap.get("id")), permissionfieldValuesMap);
            });
            // Computed per chunk from the same configuration, so every chunk gets the same list.
            List<Long> permissionDetailFieldIds = permissionDetailFields.stream().map(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))).collect(Collectors.toList());
            // Unlike the shared-table batch path, creation below uses the ids of rows actually
            // found and the field id-to-name map loaded before the loop.
            dataUtil.getDetailFieldValue(formTableLongIds, successFormDataIds, permissionDetailFieldIds, fieldValuesMaps, user);

            /**
             * 对象数据权限的创建
             */
            permissSpecificService.batchCreateDataPermissions(user.getTenantKey(), obj.getId(), fieldValuesMaps, formTableLongIds, !newData, obj.getTableName(), fieldsIdToNameMap);

        }
    }


    /**
     * 重新构建该权限的权限表以及规则权限表数据
     *
     * @param obj
     * @param user
     * @param permissionId
     */
    public void resetPermission(Obj obj, Long permissionId, SimpleEmployee user) {
        // A physical-table object uses the physical reset class, which also needs the table name
        // and field id-to-name map; other objects use ResetAllPermissionThread. Each run gets a
        // random reset key and a fresh generated rebuild flag. resetPermission(true, permissionId)
        // is called directly on the configured object, and only after it returns is the
        // permission's rebuild status updated with "single".
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        String resetKey = Util.getUUID();
        String rebulidFlag = Util.null2String(IdGenerator.generate());
        if (isPhysical) {
            PhysicalTableResetAllPermissionThread resetAllPermissionThread = new PhysicalTableResetAllPermissionThread();
            resetAllPermissionThread.setObjId(obj.getId());
            resetAllPermissionThread.setUser(user);
            resetAllPermissionThread.setRebulidFlag(rebulidFlag);
            resetAllPermissionThread.setResetKey(resetKey);
            resetAllPermissionThread.setBaseCache(baseCache);
            resetAllPermissionThread.setTableName(obj.getTableName());
            resetAllPermissionThread.setPhysicalTableFieldsDbNameMap(physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
            resetAllPermissionThread.resetPermission(true, permissionId);
        } else {
            ResetAllPermissionThread resetAllPermissionThread = new ResetAllPermissionThread();
            resetAllPermissionThread.setObjId(obj.getId());
            resetAllPermissionThread.setUser(user);
            resetAllPermissionThread.setRebulidFlag(rebulidFlag);
            resetAllPermissionThread.setResetKey(resetKey);
            resetAllPermissionThread.setBaseCache(baseCache);
            resetAllPermissionThread.resetPermission(true, permissionId);
        }
        permissionService.updateRebuildStatus("single", permissionId, user.getTenantKey());
    }

    /**
     * Resets all permissions of an object using the physical-table reset class whatever the
     * object's table type, with the object id as rebuild flag, transfer set to true and a null
     * permission id passed with false. No rebuild status is updated afterwards, unlike
     * resetPermission.
     */
    public void resetAllPermission(Obj obj, SimpleEmployee user) {
        PhysicalTableResetAllPermissionThread resetAllPermissionThread = new PhysicalTableResetAllPermissionThread();
        String resetKey = Util.getUUID();
        resetAllPermissionThread.setObjId(obj.getId());
        resetAllPermissionThread.setUser(user);
        resetAllPermissionThread.setRebulidFlag(Util.null2String(obj.getId()));
        resetAllPermissionThread.setResetKey(resetKey);
        resetAllPermissionThread.setBaseCache(baseCache);
        resetAllPermissionThread.setTableName(obj.getTableName());
        resetAllPermissionThread.setPhysicalTableFieldsDbNameMap(physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
        resetAllPermissionThread.setTransfer(true);
        resetAllPermissionThread.resetPermission(false, null);
    }

    /**
     * 校验新建数据的权限
     *
     * @param objId
     * @param user
     * @return
     */
    public boolean checkCreateRight(Long objId, SimpleEmployee user) {
        return checkCreateRight(objId, true, user);
    }

    /**
     * Collects the object's obj and obj_matrix permissions, relabels matrix entries as obj so
     * isRight evaluates them as ordinary create permissions, and asks isRight with an empty final
     * argument. Only when that denies creation and checkExtendPermission is true does the
     * extension permission's dataCreate flag decide the result instead.
     */
    public boolean checkCreateRight(Long objId, boolean checkExtendPermission, SimpleEmployee user) {
        // 这里使用包含普通权限和矩阵权限,作为普通权限使用
        Permission permission = new Permission();
        permission.setBelongId(objId);
        permission.setBelong("obj");
        permission.setTenantKey(user.getTenantKey());
        CodeType[] codeTypes = {CodeType.obj, CodeType.obj_matrix};
        List<Permission> permissionList = permissionService.getPermissionListByPermission(permission, codeTypes);
        permissionList.forEach(p -> {
            if (p.getCodeType() == CodeType.obj_matrix) {
                p.setCodeType(CodeType.obj);
            }

            if (p.getCodeType() == CodeType.data_imp_exp_matrix) {
                p.setCodeType(CodeType.data_imp_exp);
            }

        });
        boolean canCreate = permissionService.isRight(objId, permissionList, user, CodeType.obj, "");

        // 判断是否有新建扩展权限
        if (!canCreate && checkExtendPermission) {
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            PermissionExtendResult permissionExtend = permissionExtendService.getPermissionExtend(obj, user);
            return permissionExtend.getDataCreate();
        }
        return canCreate;
    }


    /**
     * 校验是否有操作某条数据的特定权限
     *
     * @param dataId
     * @param objId
     * @param user
     * @return
     */
    public boolean checkDataRight(Long dataId, Long objId, DataRightEnum rightType, SimpleEmployee user) {
        // Throws NoSuchFormOrListException for an unknown object. CREATE is answered without
        // looking at the record; other types need the record and return false if it is missing. A
        // record counts as flow data when its flow id converts to a number above zero; flow
        // records go to checkFlowRight, others to checkDataPermissionByType with the object's
        // permission beans, the record's creator and the ebdf_data table.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        if (rightType == DataRightEnum.CREATE) {
            return this.checkCreateRight(objId, user);
        }
        Data dataByDataId = commonDataDao.getDataByDataId(user.getTenantKey(), objId, Util.getLongValue(dataId));
        if (dataByDataId == null) {
            return false;
        }
        boolean isFlow = Util.getLongValue(dataByDataId.getFlowId()) > 0;
        String permissionType = getPermissionType(rightType, isFlow);
        // getPermissionType returns "" for null and for any type other than READ, UPDATE or
        // DELETE, so such calls return false here. E.g. null: the CREATE test fails, the record is
        // loaded, the code is "" and the method returns false.
        if (rightType == null || Util.isEmpty(permissionType)) {
            return false;
        }
        // The permission table id is resolved once and used by both branches.
        String permissionId = permissSpecificService.checkPermissionTable(obj, user);
        if (isFlow) {
            return checkFlowRight(dataId, obj, permissionType, permissionId, user);
        } else {
            List<Permission> permissionList = permissionBaseService.getPermissionBeanByObjId(objId, 1, 1, user);
            return dataUtil.checkDataPermissionByType(user, obj, permissionList, dataByDataId.getCreator(), dataId, permissionId, objId, "ebdf_data", permissionType);
        }
    }

    public boolean checkFlowRight(Long dataId, Obj obj, String permissionType, String permissionId, SimpleEmployee user) {
        return checkFlowRight(dataId, obj, permissionType, permissionId, true, user);
    }

    /**
     * 判断流程权限
     *
     * @param dataId
     * @param obj
     * @param permissionType
     * @param permissionId
     * @param user
     * @return
     */
    public boolean checkFlowRight(Long dataId, Obj obj, String permissionType, String permissionId, boolean checkExtendPermission, SimpleEmployee user) {
        boolean flag = rightSqlUtil.hasAllWFDataRight(obj.getId(), dataId, user, permissionType) ||
                permissSpecificService.hasPermissions(permissionId, dataId, "ebdf_data", permissionType, user, obj, checkExtendPermission) ||
                dataSqlUtil.checkCreatorSelfRightForWF(obj, dataId, permissionType, user);
        if (flag) {
            return true;
        } else if (Util.equals("5", permissionType) || Util.equals("6", permissionType)) {
            // 流程数据的查看和修改,有分享的查看权限时也返回true
            return dataUtil.checkShareRight(dataId, obj.getId(), user, DataPermissionTypeEnum.data_read.name());
        } else {
            return false;
        }
    }

    /**
     * Maps a right to its type code: READ 1, UPDATE 2, DELETE 3 for non-flow records and 5, 6, 7
     * for flow records. CREATE, null and any other value give "", which callers treat as no right.
     * E.g. UPDATE on a flow record gives "6".
     */
    public static String getPermissionType(DataRightEnum rightType, boolean isFlow) {
        if (rightType == DataRightEnum.DELETE) {
            return isFlow ? "7" : "3";
        }
        if (rightType == DataRightEnum.UPDATE) {
            return isFlow ? "6" : "2";
        }
        if (rightType == DataRightEnum.READ) {
            return isFlow ? "5" : "1";
        }
        return "";
    }

    /**
     * 获取某条数据相关的所有权限
     *
     * @param dataId
     * @param objId
     * @param user
     * @return
     */
    public List<DataRightEnum> getDataRights(Long dataId, Long objId, SimpleEmployee user) {
        return getDataRights(dataId, objId, true, user);
    }

    /**
     * Throws for an unknown object and returns the immutable empty list for an unknown record.
     * Permission beans are loaded once, only for non-flow records, and read by all three tasks.
     * READ, UPDATE and DELETE are each checked as a separate CompletableFutureUtil supply task
     * that returns its enum on success or null otherwise; after doAll and get, the nulls are
     * filtered out, e.g. a record readable and editable but not deletable yields READ and UPDATE.
     */
    public List<DataRightEnum> getDataRights(Long dataId, Long objId, boolean checkExtendPermission, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }

        Data dataByDataId = commonDataDao.getDataByDataId(user.getTenantKey(), objId, Util.getLongValue(dataId));
        if (dataByDataId == null) {
            return Collections.EMPTY_LIST;
        }
        String permissionId = permissSpecificService.checkPermissionTable(obj, user);

        boolean isFlow = Util.getLongValue(dataByDataId.getFlowId()) > 0;

        List<Permission> permissionList = !isFlow ?
                permissionBaseService.getPermissionBeanByObjId(objId, Integer.valueOf(1), Integer.valueOf(1), user) : Collections.EMPTY_LIST;
        List<DataRightEnum> dataRightEnumList = new ArrayList<>(Arrays.asList(DataRightEnum.READ, DataRightEnum.UPDATE, DataRightEnum.DELETE));
        CompletableFutureUtil<DataRightEnum> completableFutureUtil = new CompletableFutureUtil<>("getDataRights");
        dataRightEnumList.forEach(dataRightEnum -> {
            completableFutureUtil.addSupplyFuture(() -> {
                String permissionType = getPermissionType(dataRightEnum, isFlow);
                boolean haveRight = false;
                if (isFlow) {
                    haveRight = this.checkFlowRight(dataId, obj, permissionType, permissionId, checkExtendPermission, user);
                } else {
                    haveRight = dataUtil.checkDataPermissionByType(user, obj, permissionList, dataByDataId.getCreator(), dataId, permissionId, objId, "ebdf_data", permissionType, checkExtendPermission);
                }
                if (haveRight) {
                    return dataRightEnum;
                }
                return null;
            });
        });

        completableFutureUtil.doAll();
        List<DataRightEnum> dataRights = completableFutureUtil.get();
        dataRights = dataRights.stream().filter(rightType -> rightType != null).collect(Collectors.toList());
        return dataRights;


    }

    /**
     * 批量获取数据的权限
     *
     * @param objId
     * @param dataIds
     * @param user
     * @return
     */
    public Map<Long, List<DataRightEnum>> batchDataRights(Long objId, List<Long> dataIds, SimpleEmployee user) {
        return batchDataRights(objId, dataIds, true, user);
    }

    /**
     * Returns null, not an empty map, for an empty id list or an unknown object. Physical objects
     * preload index rows for the ids; shared-table objects preload staging rows through a
     * comma-joined id string. Each of READ, UPDATE and DELETE then runs conformRightData as its
     * own task, and the per-right id lists are inverted into a map from record id to its rights;
     * ids with no right are absent. E.g. id 10 in the READ and UPDATE lists maps to those two
     * values.
     */
    public Map<Long, List<DataRightEnum>> batchDataRights(Long objId, List<Long> dataIds, boolean checkExtendPermission, SimpleEmployee user) {
        if (CollectionUtils.isEmpty(dataIds)) {
            return null;
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return null;
        }
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        List<Map<String, Object>> stagingDatas;
        List<PhysicalData> physicalDataList;
        if (isPhysical) {
            stagingDatas = new ArrayList<>();
            physicalDataList = Util.emptyOr(physicalTableDataDao.getPhysicalDataByFormTableIds(dataIds), Collections.emptyList());
        } else {
            physicalDataList = new ArrayList<>();
            String ids = String.join(",", dataIds.stream().map(e -> Util.null2String(e)).collect(Collectors.toList()));
            stagingDatas = dataDao.getStagingDatasByIds(ids, user.getTenantKey());
        }
        List<DataRightEnum> dataRightEnumList = new ArrayList<>();
        dataRightEnumList.add(DataRightEnum.READ);
        dataRightEnumList.add(DataRightEnum.UPDATE);
        dataRightEnumList.add(DataRightEnum.DELETE);
        CompletableFutureUtil<Map<DataRightEnum, List<Long>>> completableFutureUtil = new CompletableFutureUtil<>("batchDataRights");
        dataRightEnumList.forEach(rightType -> {
            completableFutureUtil.addSupplyFuture(() -> {
                List<Long> conformDataIds = this.conformRightData(obj, isPhysical, physicalDataList, stagingDatas, dataIds, rightType, checkExtendPermission, user);
                Map<DataRightEnum, List<Long>> result1 = new HashMap<>();
                result1.put(rightType, conformDataIds);
                return result1;
            });
        });
        // The result map is filled only after doAll and get, on the calling thread, so the tasks
        // never write to it concurrently.
        Map<Long, List<DataRightEnum>> result = new HashMap<>();
        completableFutureUtil.doAll();
        List<Map<DataRightEnum, List<Long>>> mapList = completableFutureUtil.get();
        mapList.forEach(dataRightMap -> {
            dataRightMap.forEach((rightType, ids) -> {
                if (CollectionUtils.isEmpty(ids)) {
                    return;
                }
                for (Long id : ids) {
                    // getOrDefault hands back a new list for an id's first right; the put stores
                    // it, and later rights append to the stored list.
                    List<DataRightEnum> dataRights = result.getOrDefault(id, new ArrayList<>());
                    dataRights.add(rightType);
                    result.put(id, dataRights);
                }
            });
        });
        return result;
    }

    public List<Long> conformRightData(Obj obj, boolean isPhysical, List<PhysicalData> physicalDataList, List<Map<String, Object>> stagingDatas, List<Long> dataIds, DataRightEnum rightType, SimpleEmployee user) {
        return conformRightData(obj, isPhysical, physicalDataList, stagingDatas, dataIds, rightType, true, user);
    }

    /**
     * 符合权限的数据
     *
     * @param isPhysical
     * @param obj
     * @param stagingDatas
     * @param dataIds
     * @param rightType
     * @param user
     * @return
     */
    public List<Long> conformRightData(Obj obj, boolean isPhysical, List<PhysicalData> physicalDataList, List<Map<String, Object>> stagingDatas, List<Long> dataIds, DataRightEnum rightType, boolean checkExtendPermission, SimpleEmployee user) {
        // Dispatches on the flag computed by the caller; the preloaded list for the other table
        // type is not used.
        if (isPhysical) {
            return this.conformRightDataForPhysical(physicalDataList, obj, dataIds, rightType, checkExtendPermission, user);
        } else {
            return this.conformRightDataForShare(obj, stagingDatas, dataIds, rightType, checkExtendPermission, user);
        }
    }

    /**
     * 判断物理表数据的权限
     *
     * @param physicalDataList
     * @param obj
     * @param dataIds
     * @param rightType
     * @param user
     */
    public List<Long> conformRightDataForPhysical(List<PhysicalData> physicalDataList, Obj obj, List<Long> dataIds, DataRightEnum rightType, SimpleEmployee user) {
        return this.conformRightDataForPhysical(physicalDataList, obj, dataIds, rightType, true, user);
    }


    /**
     * Collects the requested ids the user may access with rightType in a physical table. Non-flow
     * rows come from a DAO query when the user has the all-data right, otherwise from SQL that
     * permissionUtils.rightSql wraps with permission conditions. Flow rows are added only when the
     * object has enabled workflows. Then ids shared with the user and the user's own non-flow
     * records with data status 0 are appended.
     */
    public List<Long> conformRightDataForPhysical(List<PhysicalData> physicalDataList, Obj obj, List<Long> dataIds, DataRightEnum rightType, boolean checkExtendPermission, SimpleEmployee user) {
        String tableName = obj.getTableName();
        List<Long> conformDataIds;
        List<Long> flowDataIds = new ArrayList<>();
        String permissionId = permissionUtils.getPermissionKey(obj.getPermissionId());
        // 获取流程对应id且对应开关转换map
        Map<Long, Boolean> workflowSwitchMapping = rightSqlUtil.getWorkflowSwitchMapping(obj.getId(), user);
        List<Long> validWorkflowIdsByObjId = workflowSwitchMapping.keySet().stream().collect(Collectors.toList());
        List<Long> enableWorkflowIds = DataSqlUtil.getEnableWorkflowIds(workflowSwitchMapping);
        boolean conformDataAll = rightSqlUtil.hasAllDataRight(obj.getId(), user, rightType.getDataRightType(), "obj");
        // Shared settings for both rightSql calls. The map is mutated on the way: permissionType
        // is first set to the data right type and later overwritten with the workflow right type,
        // so the non-flow SQL must be built before the flow branch. containCreatorSelf and
        // rightType are put only in the non-flow SQL branch, so when the all-data right skips that
        // branch they are absent for the flow SQL.
        Map<String, String> annotationValueMap = new HashMap<>();
        annotationValueMap.put("permissionExtra", "1");
        annotationValueMap.put("mainDataTable", "ebdf_data");
        annotationValueMap.put("mainDataTableAlias", "form_table_data");
        annotationValueMap.put("permissionId", permissionId);
        annotationValueMap.put("permissionSubordinate", "0");
        annotationValueMap.put("primaryKey", "id");
        annotationValueMap.put("permissionTypeCompare", "=");
        annotationValueMap.put("tenantKey", user.getTenantKey());
        annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));

        // Comma-joined id list spliced into the IN clauses, e.g. ids 10 and 11 become "10,11".
        String ids = String.join(",", dataIds.stream().map(e -> Util.null2String(e)).collect(Collectors.toList()));

        String permissionExtendSqlWhere = null;
        // The extension condition is built once and reused for both the non-flow and flow queries;
        // a null or empty condition adds nothing.
        if (checkExtendPermission) {
            SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, rightType.getDataRightType(), false,
                    "form_table_data", user, null, "", new ArrayList<>());
            SqlAndParam sqlAndParam = dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam);
            permissionExtendSqlWhere = sqlAndParam.getDataSql();
        }
        // 处理无流程数据权限
        if (conformDataAll) {
            conformDataIds = physicalTableDataDao.getCanDelDataByIds("", "", obj.getId(), dataIds, user.getTenantKey());
        } else {
            // The base query that follows selects non-flow rows (flow_id is null) of this tenant
            // among the requested ids in the object's table, aliased form_table_data to match
            // mainDataTableAlias.
            annotationValueMap.put("permissionType", rightType.getDataRightType());
            // 查询主表
            String canDelDataIdSql = "select form_table_data.id from " + tableName +
                    " form_table_data where form_table_data.tenant_key = '" + user.getTenantKey() + "' and form_table_data.flow_id is null " +
                    " and form_table_data.id in (" + String.join(",", ids) + ")";
            annotationValueMap.put("containCreatorSelf", "1");
            annotationValueMap.put("rightType", rightType.getDataRightType());
            // 无流程
            String canDelDataIdRightSql = permissionUtils.rightSql(obj, canDelDataIdSql, new ArrayList<>(), annotationValueMap, user);
            // The extension permission adds rows through union all on the plain base query plus
            // the extension condition, so an id passing both routes can appear twice in the list.
            if (!Util.isEmpty(permissionExtendSqlWhere)) {
                StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelDataIdRightSql);
                canDelRightSqlBuilder.append(" union all ")
                        .append(canDelDataIdSql)
                        .append(" and ")
                        .append(permissionExtendSqlWhere);
                canDelDataIdRightSql = canDelRightSqlBuilder.toString();
            }
            conformDataIds = ebBaseSelectService.getCanDelDataIdsProvider(canDelDataIdRightSql, new ArrayList<>(), obj, user);
        }
        // 处理流程数据权限
        if (!CollectionUtils.isEmpty(enableWorkflowIds)) {
            List<Long> allDataRightRefId = rightSqlUtil.allDataRightRefId(enableWorkflowIds, obj.getId(), rightType.getWfRightType(), user);
            // All flow rows are taken through the DAO when allDataRightRefId returns as many ids
            // as the object has configured workflows, e.g. 3 configured and 3 returned; with 2 of
            // 3, the SQL path below is used.
            boolean conformWFAll = !CollectionUtils.isEmpty(validWorkflowIdsByObjId) && validWorkflowIdsByObjId.size() == allDataRightRefId.size();
            if (conformWFAll) {
                flowDataIds = physicalTableDataDao.getCanDelFlowDataByIds("", "", obj.getId(), dataIds, user.getTenantKey());
            } else {
                // The flow query that follows selects rows with a flow id, flow_status 3 or 4 and
                // a workflow among the enabled ones, restricted to tenant and requested ids.
                annotationValueMap.put("permissionType", rightType.getWfRightType());
                // 查询主表
                String canDelDataIdSql = "select form_table_data.id from " + tableName +
                        " form_table_data where form_table_data.tenant_key = '" + user.getTenantKey() + "' and form_table_data.flow_id is not null and flow_status in (3,4) " +
                        " and form_table_data.id in (" + String.join(",", ids) + ")" +
                        dataSqlUtil.getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), "form_table_data", enableWorkflowIds, user);
                String canDelFlowDataIdRightSql = permissionUtils.rightSql(obj, canDelDataIdSql, new ArrayList<>(), annotationValueMap, user);

                if (!Util.isEmpty(permissionExtendSqlWhere)) {
                    StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
                    canDelRightSqlBuilder.append(" union all ")
                            .append(canDelDataIdSql)
                            .append(" and ")
                            .append(permissionExtendSqlWhere);
                    canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();
                }
                // 合并具有全部数据权限的流程的数据
                if (validWorkflowIdsByObjId.size() > 1 && !CollectionUtils.isEmpty(allDataRightRefId)) {
                    StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
                    canDelRightSqlBuilder.append(" union ")
                            .append(canDelDataIdSql)
                            .append(dataSqlUtil.getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), "form_table_data", allDataRightRefId, user));
                    canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();
                }
                flowDataIds = ebBaseSelectService.getCanDelDataIdsProvider(canDelFlowDataIdRightSql, new ArrayList<>(), obj, user);
            }
        }
        // conformDataIds is the list returned by the DAO or provider and is extended in place with
        // flow ids, then shared and staging ids.
        if (flowDataIds.size() > 0) {
            conformDataIds.addAll(flowDataIds);
        }

        // Share grants are checked after the permission queries so ids already present are not
        // added twice.
        addShareDataId(obj, rightType, user, ids, conformDataIds);
        // 处理当前用户创建但是是暂存的数据
        for (PhysicalData physicalData : physicalDataList) {
            Long stagingDataId = Util.getLongValue(Util.null2String(physicalData.getFormTableId()));
            int dataStatus = Util.getIntValue(Util.null2String(physicalData.getDataStatus()));
            Long creator = physicalData.getCreator();
            if (physicalData.getIsFlow() != 1) {
                if (Util.equals(creator, user.getId())) {
                    if (dataStatus == 0) {
                        if (!conformDataIds.contains(stagingDataId)) {
                            conformDataIds.add(stagingDataId);
                        }
                    }
                }
            }

        }
        return conformDataIds;
    }

    /**
     * Adds ids shared with the user for READ (data_read) or UPDATE (data_update); DELETE adds
     * nothing. The share SQL from rightSqlUtil is extended with an and data_id in(...) condition,
     * so it must accept a trailing and clause; an empty share SQL skips the step. Ids already in
     * the list are not added again.
     */
    private void addShareDataId(Obj obj, DataRightEnum rightType, SimpleEmployee user, String ids, List<Long> conformDataIds) {
        if (rightType == DataRightEnum.READ || rightType == DataRightEnum.UPDATE) {
            // 处理分享的数据
            String shareRightType = rightType == DataRightEnum.UPDATE ? DataPermissionTypeEnum.data_update.name() :
                    DataPermissionTypeEnum.data_read.name();
            String shareSql = rightSqlUtil.getShareSql(obj.getId(), user, shareRightType);
            if (Util.isNotEmpty(shareSql)) {
                shareSql += " and data_id in(" + ids + ")";
                List<Long> shareSqlDataIds = ebBaseDao.getCanDelDataIdsProvider(shareSql, Collections.emptyList());
                if (!CollectionUtils.isEmpty(shareSqlDataIds)) {
                    for (Long shareSqlDataId : shareSqlDataIds) {
                        if (!conformDataIds.contains(shareSqlDataId)) {
                            conformDataIds.add(shareSqlDataId);
                        }
                    }
                }
            }
        }
    }

    public List<Long> conformRightDataForShare(Obj obj, List<Map<String, Object>> stagingDatas, List<Long> dataIds, DataRightEnum rightType, SimpleEmployee user) {
        return conformRightDataForShare(obj, stagingDatas, dataIds, rightType, true, user);
    }

    /**
     * 判断共享表数据的权限
     *
     * @param obj
     * @param stagingDatas
     * @param dataIds
     * @param rightType
     * @param user
     */
    public List<Long> conformRightDataForShare(Obj obj, List<Map<String, Object>> stagingDatas, List<Long> dataIds, DataRightEnum rightType, boolean checkExtendPermission, SimpleEmployee user) {
        // Shared-table version of conformRightDataForPhysical: the queries read ebdf_data filtered
        // by obj_id and tenant, and the all-data branches use DAO methods given rightTableName and
        // the permission id. Shared ids are added the same way. Every row in stagingDatas is added
        // without the creator and status checks the physical path applies; which rows count is
        // decided by the caller's staging query.
        Long objId = obj.getId();
        String tenantKey = user.getTenantKey();
        List<Long> conformDataIds;
        String ids = String.join(",", dataIds.stream().map(e -> Util.null2String(e)).collect(Collectors.toList()));
        List<Long> flowDataIds = new ArrayList<>();
        String permissionId = permissionUtils.getPermissionKey(obj.getPermissionId());
        // 获取流程对应id且对应开关转换map
        Map<Long, Boolean> workflowSwitchMapping = rightSqlUtil.getWorkflowSwitchMapping(objId, user);
        List<Long> validWorkflowIdsByObjId = workflowSwitchMapping.keySet().stream().collect(Collectors.toList());
        List<Long> enableWorkflowIds = DataSqlUtil.getEnableWorkflowIds(workflowSwitchMapping);
        boolean conformDataAll = rightSqlUtil.hasAllDataRight(obj.getId(), user, rightType.getDataRightType(), "obj");
        // Same annotation settings as the physical path except the alias, which here is the table
        // name itself; permissionType is overwritten in the same order.
        Map<String, String> annotationValueMap = new HashMap<>();
        annotationValueMap.put("permissionExtra", "1");
        annotationValueMap.put("mainDataTable", "ebdf_data");
        annotationValueMap.put("mainDataTableAlias", "ebdf_data");
        annotationValueMap.put("permissionId", permissionId);
        annotationValueMap.put("permissionSubordinate", "0");
        annotationValueMap.put("primaryKey", "id");
        annotationValueMap.put("permissionTypeCompare", "=");
        annotationValueMap.put("tenantKey", user.getTenantKey());
        annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
        String permissionExtendSqlWhere = null;
        if (checkExtendPermission) {
            SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, rightType.getDataRightType(), false,
                    "ebdf_data", user, null, "", new ArrayList<>());
            SqlAndParam sqlAndParam = dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam);
            permissionExtendSqlWhere = sqlAndParam.getDataSql();
        }
        // 处理无流程数据权限
        if (conformDataAll) {
            conformDataIds = dataDao.getAllCanDelDataIds(rightTableName, permissionId, objId, ids, tenantKey);
        } else {
            // The base query that follows filters on obj_id because ebdf_data holds records of
            // every object, then keeps non-flow rows of this tenant among the requested ids.
            annotationValueMap.put("permissionType", rightType.getDataRightType());
            // 查询主表
            String canDelDataIdSql = "select ebdf_data.id from ebdf_data  where obj_id = " + objId +
                    " and ebdf_data.tenant_key = '" + tenantKey + "' and flow_id is null " +
                    " and ebdf_data.id in (" + String.join(",", ids) + ")";
            annotationValueMap.put("containCreatorSelf", "1");
            annotationValueMap.put("rightType", rightType.getDataRightType());
            // 无流程
            String canDelDataIdRightSql = permissionUtils.rightSql(obj, canDelDataIdSql, new ArrayList<>(), annotationValueMap, user);
            if (!Util.isEmpty(permissionExtendSqlWhere)) {
                StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelDataIdRightSql);
                canDelRightSqlBuilder.append(" union all ")
                        .append(canDelDataIdSql)
                        .append(" and ")
                        .append(permissionExtendSqlWhere);
                canDelDataIdRightSql = canDelRightSqlBuilder.toString();
            }

            conformDataIds = ebBaseSelectService.getCanDelDataIdsProvider(canDelDataIdRightSql, new ArrayList<>(), obj, user);
        }
        // 处理流程数据权限
        if (!CollectionUtils.isEmpty(enableWorkflowIds)) {
            List<Long> allDataRightRefId = rightSqlUtil.allDataRightRefId(enableWorkflowIds, objId, rightType.getWfRightType(), user);
            // Same all-workflows test as the physical path, e.g. 2 configured workflows and 2 ids
            // from allDataRightRefId select every flow row via the DAO.
            boolean conformWFAll = !CollectionUtils.isEmpty(validWorkflowIdsByObjId) && validWorkflowIdsByObjId.size() == allDataRightRefId.size();
            if (conformWFAll) {
                flowDataIds = dataDao.getAllCanDelFlowDataIds(rightTableName, permissionId, objId, ids, tenantKey);
            } else {
                // Unlike the physical path, the flow query that follows carries no
                // enabled-workflow condition, so rows of any workflow with flow_status 3 or 4
                // reach rightSql; only the union branch below adds a workflow condition.
                annotationValueMap.put("permissionType", rightType.getWfRightType());
                // 查询主表
                String canDelDataIdSql = "select ebdf_data.id from ebdf_data  where obj_id = " + objId +
                        " and ebdf_data.tenant_key = '" + tenantKey + "' and flow_id is not null and flow_status in (3,4) " +
                        " and ebdf_data.id in (" + String.join(",", ids) + ")";
                String canDelFlowDataIdRightSql = permissionUtils.rightSql(obj, canDelDataIdSql, new ArrayList<>(), annotationValueMap, user);
                if (!Util.isEmpty(permissionExtendSqlWhere)) {
                    StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
                    canDelRightSqlBuilder.append(" union all ")
                            .append(canDelDataIdSql)
                            .append(" and ")
                            .append(permissionExtendSqlWhere);
                    canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();
                }
                // 合并具有全部数据权限的流程的数据
                if (validWorkflowIdsByObjId.size() > 1 && !CollectionUtils.isEmpty(allDataRightRefId)) {
                    StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
                    canDelRightSqlBuilder.append(" union ")
                            .append(canDelDataIdSql)
                            .append(dataSqlUtil.getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), "ebdf_data", allDataRightRefId, user));
                    canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();
                }
                flowDataIds = ebBaseSelectService.getCanDelDataIdsProvider(canDelFlowDataIdRightSql, new ArrayList<>(), obj, user);
            }
        }
        if (flowDataIds.size() > 0) {
            conformDataIds.addAll(flowDataIds);
        }

        addShareDataId(obj, rightType, user, ids, conformDataIds);
        // 处理暂存的数据
        for (Map<String, Object> stagingData : stagingDatas) {
            // contains keeps each staging id once even if a permission query already returned it.
            Long stagingDataId = Util.getLongValue(Util.null2String(stagingData.get("id")));
            if (!conformDataIds.contains(stagingDataId)) {
                conformDataIds.add(stagingDataId);
            }
        }
        return conformDataIds;
    }

    /**
     * Object-level check not tied to a record: CREATE delegates to checkCreateRight; other rights
     * use the non-flow type code. Only obj_data_admin permissions belonging to "obj" that are in
     * the universal group and contain the code are kept; the user needs to match at least one of
     * them through checkUserRightBase. E.g. READ looks for permissions containing "1"; none found
     * returns false.
     */
    public boolean checkObjGeneralRight(Long objId, DataRightEnum rightType, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        if (rightType == DataRightEnum.CREATE) {
            return this.checkCreateRight(objId, user);
        }
        List<Permission> permissionList = permissionBaseService.getPermissionBeanByObjId(objId, 1, 1, user);
        String permissionType = getPermissionType(rightType, false);
        List<Permission> typePermissions = permissionList.stream().filter(permission -> {
            if (permission.getCodeType() != null && permission.getCodeType() == CodeType.obj_data_admin && Util.equals(permission.getBelong(), "obj")) {
                // 属于该权限组
                boolean belongUniversalType = permissionService.isBelongUniversalType(permission);
                // 具有该权限
                boolean right = belongUniversalType && DataUtil.containRightType(permission, permissionType);
                if (belongUniversalType && right) {
                    return true;
                }
            }
            return false;
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(typePermissions)) {
            return false;
        }

        return typePermissions.stream().anyMatch(permission -> {
            return rightSqlUtil.checkUserRightBase(user, permission);
        });

    }

    /**
     * 查询有权限的数据
     *
     * @param objId
     * @param dataIds
     */
    public List<Long> hasRightIds(Long objId, List<Long> dataIds, boolean checkExtendPermission, DataRightEnum rightType, SimpleEmployee user) {
        // Returns the immutable empty list for no ids or an unknown object. Preloads index or
        // staging rows exactly as batchDataRights does, then evaluates a single right type; a null
        // result from conformRightData becomes a new empty list.
        if (CollectionUtils.isEmpty(dataIds)) {
            return Collections.emptyList();
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return Collections.emptyList();
        }
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        List<Map<String, Object>> stagingDatas;
        List<PhysicalData> physicalDataList;
        if (isPhysical) {
            stagingDatas = new ArrayList<>();
            physicalDataList = Util.emptyOr(physicalTableDataDao.getPhysicalDataByFormTableIds(dataIds), Collections.emptyList());
        } else {
            physicalDataList = new ArrayList<>();
            String ids = String.join(",", dataIds.stream().map(e -> Util.null2String(e)).collect(Collectors.toList()));
            stagingDatas = dataDao.getStagingDatasByIds(ids, user.getTenantKey());
        }
        List<Long> conformDataIds = Optional.ofNullable(conformRightData(obj, isPhysical, physicalDataList, stagingDatas, dataIds, rightType, checkExtendPermission, user)).orElse(new ArrayList<>());
        return conformDataIds;
    }

}
