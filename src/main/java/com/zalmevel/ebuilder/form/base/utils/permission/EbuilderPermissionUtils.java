/*
 * Builds per-row maps of permission-field values for records referenced by ID, and answers several
 * row-level permission checks for form objects. getEbuilderDataList takes the comma-separated IDs
 * from the caller's rows and maps each one to its object. For each object it pages through that
 * object's rows and keeps the non-empty permission-field values, keyed by row id. getBackFields
 * and tranData share the instance fields fieldNames and allPermissionFields, so they are run
 * inside the synchronized methods and the fields are cleared before each object. The other methods
 * build SQL conditions against an object's "ebdf_data_ph_" permission table, test security levels
 * and flow status, and compare right-type lists.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.util.HrmCommonUtil;
import com.zalmevel.ebuilder.form.base.dao.EbBaseDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring bean, a singleton under Spring's default scope, so the two mutable collections below are
 * shared by every caller; the methods that touch them are synchronized on this instance.
 */
@Component
public class EbuilderPermissionUtils {

    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PermissionDao permissionDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private BaseTransMethod baseTransMethod;
    @Autowired
    private FormTableFieldDao formTableFieldDao;
    @Autowired
    private HrmCommonUtil hrmCommonUtil;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private DataDao dataDao;

    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private PermissionMergeService permissionMergeService;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    @Autowired
    private EbBaseDao ebBaseDao;

    /**
     * Rows fetched per page while scanning an object's data; a count of 2500 gives (2499 / 1000) +
     * 1 = 3 pages.
     */
    private static final int PAGESIZE = 1000;

    /**
     * Column names collected by getBackFields for the object being processed, in the order they
     * were added; tranData translates exactly these names.
     */
    private List<String> fieldNames = new ArrayList<>();

    /**
     * Maps each collected column name to its permission-field definition map, which
     * buildMultiParam reads for "isMult" and "fieldId"; a later field with the same name
     * overwrites an earlier one.
     */
    private Map<String, Map<String, Object>> allPermissionFields = new HashMap<>();

    private static final Logger log = LoggerFactory.getLogger(EbuilderPermissionUtils.class);

    /**
     * Returns an empty map unless at least one detail-field id appears as an orgId on one of the
     * given permissions. Otherwise it fetches detail values for the given rows and hands them to
     * getEbuilderDataList with the back fields extended by "field_" + fieldId for every detail
     * field.
     */
    public Map<String, Map<String, String>> getEbuilderDataListWithDetailField(List<Map<String, Object>> permissionDetailFields, List<Long> permissionDetailFieldIds, List<Permission> ebuilderPermission, List<Map<String, Object>> datas, List<String> backFields, int totalPage, SimpleEmployee user) {
        //获取所有返回的字段
        List<String> allBackFields = new ArrayList<>(backFields.size());
        // Copying into a new list keeps the caller's backFields unchanged when the detail columns
        // are appended below.
        allBackFields.addAll(backFields);
        //将所有明细字段都返回
        for (Map<String, Object> permissionDetailField : permissionDetailFields) {
            String fieldName = "field_" + Util.null2String(permissionDetailField.get("fieldId"));
            allBackFields.add(fieldName);
        }

        //当存在权限组主字段包含任意一个权限明细字段时才继续查询明细字段的值
        boolean anyMatch = permissionDetailFieldIds.stream().anyMatch(permissionDetailFieldId -> {
            List<Long> epOrgIds = ebuilderPermission.stream().filter(ep -> Objects.nonNull(ep.getOrgId())).map(SimplePermission::getOrgId).collect(Collectors.toList());
            return epOrgIds.contains(permissionDetailFieldId);
        });

        // The orgId list is rebuilt for each detail-field id inside the stream above; permissions
        // with a null orgId are skipped and cannot match.
        if (anyMatch) {
            //获取所有dataId
            List<Long> longDataIds = datas.stream().map(data -> Util.getLongValue(Util.null2String(data.get("id")))).collect(Collectors.toList());
            // Collected in the same order as longDataIds, so the two lists pair a row id with its
            // form_data_id by position.
            List<Long> longFormDataIds = datas.stream().map(data -> Util.getLongValue(Util.null2String(data.get("form_data_id")))).collect(Collectors.toList());
            // Each row becomes a map of string values keyed by its id; when two rows share an id,
            // the first row is kept.
            Map<Long, Map<String, String>> tempIdToData = datas.stream()
                    .collect(Collectors.toMap(data -> Util.getLongValue(data.get("id"))
                            , data -> data.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> Util.null2String(entry.getValue())))
                            , (k1, k2) -> k1));
            // The id-keyed map is passed in and read back afterwards, so the rows rebuilt below
            // come from its contents after this call.
            dataUtil.getDetailFieldValue(longDataIds, longFormDataIds, permissionDetailFieldIds, tempIdToData, user);
            List<Map<String, Object>> tempDatas = new ArrayList<>(datas.size());
            tempIdToData.forEach((key, value) -> {
                tempDatas.add(value.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue())));
            });
            // The rebuilt rows follow the HashMap's iteration order, not the order of the input
            // datas.
            return this.getEbuilderDataList(tempDatas, allBackFields, user, totalPage);
        }
        return new HashMap<>();
    }

    /**
     * 获取需要权限处理的数据集合以及每个数据需要处理的字段
     *
     * @param orginalDataList   原始数据集合每行数据的dataId与flowId必须存在,如果表中字段是外键需要将外键对应的字段也放进去
     * @param orginalBackFields 原始数据集合需要处理的字段
     * @param user              当前人员信息
     * @param totalPage         中间变量需要外部设置默认值
     * @return
     */
    public synchronized Map<String, Map<String, String>> getEbuilderDataList(List<Map<String, Object>> orginalDataList, List<String> orginalBackFields, SimpleEmployee user, int totalPage) {
        // Result maps a row id, as a string, to that row's non-empty permission-field values keyed
        // by column name; an empty map comes back when no input value yields an ID.
        Map<String, Map<String, String>> result = new HashMap<>();

        //所有需要处理的多值文本框主键
        List<Long> allFieldDataIds = new ArrayList<>();
        //每个多值文本框字段对应的所有分割出来的主键
        Map<String, List<Long>> field2valueMap = new HashMap<>();
        // Each back field is read from every input row, and non-empty values are split on commas
        // into long IDs: a value "12,34" adds 12 and 34 to allFieldDataIds.
        if (Util.isNotEmpty(orginalBackFields) && Util.isNotEmpty(orginalDataList)) {
            orginalBackFields.forEach(backField -> {
                //每个字段需要处理的值
                List<Map<String, Object>> valueMapList = orginalDataList.stream().filter(orginalData -> Util.isNotEmpty(Util.null2String(orginalData.get(backField))))
                        .collect(Collectors.toList());
                List<Long> valueList = new ArrayList<>();
                if (Util.isNotEmpty(valueMapList)) {
                    valueMapList.forEach(map -> {
                        //单个字段,单个数据对应的值
                        String backFieldValue = Util.null2String(map.get(backField));
                        if (Util.isNotEmpty(backFieldValue)) {
                            List<Long> backFieldValueList = Arrays.asList(backFieldValue.split(",")).stream()
                                    .map(Util::getLongValue)
                                    .collect(Collectors.toList());
                            valueList.addAll(backFieldValueList);
                        }
                    });
                }

                allFieldDataIds.addAll(valueList);

                field2valueMap.put(backField, valueList);
            });
        }
        // The whole method returns early when none of the back fields held a value in any row.
        if (Util.isEmpty(allFieldDataIds)) {
            return new HashMap<>();
        }
        // Each returned row links one referenced dataId to the objId that owns it; rows without an
        // objId are dropped below.
        List<Map<String, Object>> objId2DataIds = objDao.getObjIdByDataIds(user.getTenantKey(), allFieldDataIds);
        if (Util.isNotEmpty(objId2DataIds)) {
            //所有objId
            List<Long> objIds = objId2DataIds.stream().filter(e -> Util.isNotEmpty(e.get("objId"))).map(e -> Util.getLongValue(String.valueOf(e.get("objId")))).collect(Collectors.toList());
            //objId内的datas
            Map<Long, List<Map<String, Object>>> groupByObjIdAndDataIdMap = objId2DataIds.stream().filter(e -> Util.isNotEmpty(e.get("objId"))).collect(
                    Collectors.groupingBy(item -> Util.getLongValue(String.valueOf(item.get("objId")))
                            , HashMap::new, Collectors.toList())
            );
            // Grouping lets each object look up only the dataIds that belong to it.
            if (Util.isEmpty(groupByObjIdAndDataIdMap)) {
                return new HashMap<>();
            }
            // Objects are processed one at a time, and the result accumulates rows across all of
            // them.
            List<Obj> objList = objDao.getObjByIds(objIds);
            if (Util.isNotEmpty(field2valueMap)) {
                for (Obj obj : objList) {
                    Long objId = obj.getId();
                    // The physical-table flag decides the count query, the page query and whether
                    // values are translated.
                    boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
                    //获取物理表字段
                    Map<String, String> physicalTableFieldsDbNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
                    // getBackFields appends to the shared fieldNames and allPermissionFields
                    // members, so both are cleared first and then hold only this object's fields.
                    fieldNames.clear();
                    allPermissionFields.clear();
                    // Columns are named from the physical-table field map when it is non-empty,
                    // otherwise as "field_" + number; detail fields are always "field_" + fieldId.
                    List<String> ebBackFields = getBackFields(objId, user.getTenantKey(), physicalTableFieldsDbNameMap);
                    // 获取权限明细字段id
                    List<Long> permissionDetailFieldIds = ebBackFields.stream().filter(bf -> bf.indexOf("field_") > -1 && bf.replace("field_", "").length() > 10)
                            .map(fieldName -> Util.getLongValue(fieldName.replace("field_", "")))
                            .collect(Collectors.toList());

                    // 明细字段id移除，不用多余获取明细数据
                    ebBackFields = ebBackFields.stream().filter(bf -> bf.indexOf("field_") < 0 || bf.replace("field_", "").length() < 10).collect(Collectors.toList());

                    //查询编辑器中所有主数据个数
                    int total = permissionDao.getObjDataCount(objId, user.getTenantKey());
                    // For physical-table objects the row count comes from the object's own table
                    // instead of the shared count.
                    if (isPhysicalTable) {
                        total = permissionDao.getPhysicalDataCount(obj.getTableName(), user.getTenantKey());
                    }
                    // A non-positive count for any object ends the whole call with an empty map.
                    if (total <= 0) {
                        return new HashMap<>();
                    }
                    // An object with no referenced rows in this call is skipped.
                    List<Map<String, Object>> dataIdMapList = groupByObjIdAndDataIdMap.get(objId);
                    if (Util.isEmpty(dataIdMapList)) {
                        continue;
                    }
                    // Only these IDs are requested on each page, but the page count is derived
                    // from the object's total row count, so every page index up to totalPage is
                    // queried.
                    List<Long> dataIds = dataIdMapList.stream().filter(e -> Util.isNotEmpty(e.get("dataId"))).map(e -> Util.getLongValue(String.valueOf(e.get("dataId")))).collect(Collectors.toList());

                    // The incoming totalPage argument is replaced here and recomputed for each
                    // object.
                    totalPage = (total - 1) / PAGESIZE + 1;
                    List<Map<String, Object>> dataList = new ArrayList<>();
                    for (int i = 1; i <= totalPage; i++) {
                        Page<Map<String, Object>> page = new Page<>(i, PAGESIZE);
                        if (isPhysicalTable) {
                            // Physical tables are queried with SQL built in
                            // getPhysicalDataByDataId; other objects go through the permission
                            // DAO.
                            page = this.getPhysicalDataByDataId(page, ebBackFields, obj, user, obj.getTableName(), dataIds);
                        } else {
                            page = permissionDao.getDataByDataId(page, ebBackFields, objId, user.getTenantKey(), dataIds);
                        }
                        // A page with null records contributes nothing.
                        List<Map<String, Object>> datas = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());
                        if (!isPhysicalTable) {
                            // tranData runs over every name gathered in fieldNames for this
                            // object, not only over its ebBackFields. Physical-table rows skip this
                            // translation.
                            this.tranData(datas, fieldNames, user.getTenantKey());
                        }

                        dataList.addAll(datas);
                    }
                    // Only columns that are still in ebBackFields after the detail columns were
                    // removed are copied; empty values are left out, so a row can map to an empty
                    // map.
                    if (Util.isNotEmpty(dataList)) {
                        for (Map<String, Object> data : dataList) {
                            Map<String, String> backFields2ebBackFields = new HashMap<>();
                            ebBackFields.forEach(ebBackField -> {
                                String fieldValue = Util.null2String(data.get(ebBackField));
                                if (Util.isNotEmpty(fieldValue)) {
                                    backFields2ebBackFields.put(ebBackField, fieldValue);
                                }
                            });
                            // A later row with the same id replaces the earlier entry.
                            result.put(Util.null2String(data.get("id")),backFields2ebBackFields);
                        }

                        //获取明细字段值
                        List<Long> longDataIds = dataList.stream().map(data -> Util.getLongValue(Util.null2String(data.get("id")))).collect(Collectors.toList());
                        // Paired by position with longDataIds, as in
                        // getEbuilderDataListWithDetailField.
                        List<Long> longFormDataIds = dataList.stream().map(data -> Util.getLongValue(Util.null2String(data.get("form_data_id")))).collect(Collectors.toList());
                        // tempResult holds the same inner maps as result, so anything written into
                        // an existing inner map also shows up in result.
                        Map<Long, Map<String, String>> tempResult = new HashMap<>();
                        result.forEach((key,value) -> {
                            tempResult.put(Util.getLongValue(key),value);
                        });
                        // Detail values are requested using the ids of the detail fields that were
                        // taken out of ebBackFields earlier.
                        dataUtil.getDetailFieldValue(longDataIds, longFormDataIds, permissionDetailFieldIds, tempResult, user);
                        // Only keys that are not already in result are copied back; existing keys
                        // already share their inner maps with tempResult.
                        tempResult.forEach((key,value) -> {
                            if (!result.containsKey(Util.null2String(key))){
                                result.put(Util.null2String(key),value);
                            }
                        });
                    }
                }
            }
        }
        // Rows from all objects end up in one map, keyed by row id.
        return result;
    }


    /**
     * Builds one JSON string per form_data_id, in the same order as the list, carrying the tenant,
     * the field's "isMult" and "fieldId", and onlyValue = true; the field map must be non-null.
     */
    private List<String> buildMultiParam(Map<String, Object> field, List<String> form_data_ids, String tenantKey) {
        List<String> list = new ArrayList<>();
        for (String form_data_id : form_data_ids) {
            JSONObject obj = new JSONObject();
            obj.put("tenantKey", tenantKey);
            obj.put("multiSelect", field.get("isMult"));
            obj.put("fieldId", field.get("fieldId"));
            obj.put("onlyValue", true);
            obj.put("form_data_id", form_data_id);
            list.add(obj.toString());
        }
        return list;
    }

    /**
     * 处理多值文本字段的对应名称
     */
    public synchronized void tranData(List<Map<String, Object>> datas, List<String> fieldNames, String tenantKey) {
        // Each listed field is translated over every row: raw values and form_data_ids are
        // gathered in row order, and the browser-link service gets parallel lists of values and
        // parameters. Field definitions come from allPermissionFields, so getBackFields must have
        // filled it for these names first.
        if (Util.isNotEmpty(fieldNames)) {
            for (String fieldName : fieldNames) {
                List<String> form_data_ids = new ArrayList<>();
                List<String> fieldValues = getFieldValues(fieldName, datas, form_data_ids);
                // The translated list is read by row index, so it is expected to line up with
                // fieldValues one for one.
                List<String> fieldTranValues = baseTransMethod.getBrowserLinkField(fieldValues, buildMultiParam(allPermissionFields.get(fieldName), form_data_ids, tenantKey));
                // The value in each row is overwritten in place with the translated text, which
                // changes the caller's maps.
                for (int i = 0; i < datas.size(); i++) {
                    if (fieldValues.size() > i) {
                        datas.get(i).put(fieldName, fieldTranValues.get(i));
                    }
                }

            }
        }
    }

    /**
     * Missing values become strings through Util.null2String, so both lists always get one entry
     * per row and stay aligned by index.
     */
    private List<String> getFieldValues(String fieldName, List<Map<String, Object>> datas, List<String> form_data_ids) {
        List<String> fieldValues = new ArrayList<>();
        for (Map<String, Object> data : datas) {
            fieldValues.add(Util.null2String(data.get(fieldName)));
            form_data_ids.add(Util.null2String(data.get("form_data_id")));
        }
        return fieldValues;
    }


    /**
     * Passing null for both lists makes the full overload load permission fields and detail fields
     * from the merge service.
     */
    public List<String> getBackFields(Long objId, String tenantKey, Map<String, String> physicalTableFieldsDbNameMap) {
        return this.getBackFields(objId, tenantKey, physicalTableFieldsDbNameMap, null, null);
    }
    /**
     * 获取返回字段
     *
     * @param objId                     数据类部分的objId
     * @param tenantKey                 租户
     * @param physicalTableFieldsDbNameMap 获取的物理表字段集合
     * @return
     */
    public synchronized List<String> getBackFields(Long objId, String tenantKey, Map<String, String> physicalTableFieldsDbNameMap,
                                      List<Map<String, Object>> permissionFields, List<Map<String, Object>> permissionDetailFields) {
        //查询权限字段
        if (permissionFields == null) {
            // Only a null list triggers this lookup; an empty list that is passed in is used as it
            // is and adds no columns.
            permissionFields = permissionMergeService.getPermissionField(objId, tenantKey);
        }
        // Every name added here is also appended to the shared fieldNames and allPermissionFields,
        // so callers clear those fields first when they need only one object's columns.
        List<String> backFields = new ArrayList<>();
        for (Map<String, Object> permissionField : permissionFields) {
            // With a non-empty physical map the column name is looked up by fieldId, and a fieldId
            // missing from the map adds a null name.
            if (Util.isNotEmpty(physicalTableFieldsDbNameMap)) {
                String fieldName = physicalTableFieldsDbNameMap.get(Util.null2String(permissionField.get("fieldId")));
                fieldNames.add(fieldName);
                allPermissionFields.put(fieldName, permissionField);
                backFields.add(fieldName);
            } else {
                // Without a physical map, a field whose "number" is 7 becomes "field_7".
                String fieldName = "field_" + Util.null2String(permissionField.get("number"));
                fieldNames.add(fieldName);
                allPermissionFields.put(fieldName, permissionField);
                backFields.add(fieldName);
            }
        }

        //查询明细字段
        if (permissionDetailFields == null) {
            // Detail fields are appended after the main fields, so the returned list keeps main
            // columns first.
            permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, tenantKey);
        }
        // Detail field names use the field id, not the number: fieldId 100 gives "field_100".
        for (Map<String, Object> permissionDetailField : permissionDetailFields) {
            String fieldName = "field_" + Util.null2String(permissionDetailField.get("fieldId"));
            fieldNames.add(fieldName);
            allPermissionFields.put(fieldName, permissionDetailField);
            backFields.add(fieldName);
        }
        return backFields;
    }

    /**
     * 统一校验是否有对应权限
     *
     * @param rightType
     * @param ebuilderRightType
     * @param isFlow
     * @param isFlowPermission
     * @return
     */
    public boolean checkRight(String rightType, String ebuilderRightType, boolean isFlow,  boolean isFlowPermission) {
        // Returns true only when every right in the submitted list appears in the required list;
        // an empty result from either split leaves the answer false.
        boolean isContains = false;

        // For flow permissions the submitted digits are remapped 1 to 5, 2 to 6 and 3 to 7, so
        // "1,3" is compared as "5,7". The remapping is character by character, so "123" becomes
        // "567".
        if (isFlowPermission) {
            ebuilderRightType = ebuilderRightType.replace("1", "5").replace("2", "6").replace("3", "7");
        }
        List<String> rightTypeList = Arrays.asList(rightType.split(",")); // 要求的权限
        List<String> ebuilderRightTypeList = Arrays.asList(ebuilderRightType.split(",")); // 提交上来的权限

        if (Util.isNotEmpty(rightTypeList) && Util.isNotEmpty(ebuilderRightTypeList)) {
            // Example: required "1,2,3" with submitted "1,2" gives true; submitted "1,4" gives
            // false.
            isContains = rightTypeList.containsAll(ebuilderRightTypeList); // 是否有足够的权限
        }
        return isContains;
    }

    /**
     * 是否表单人员信息权限
     *
     * @param orgType
     * @return
     */
    public boolean isFormFieldPermission(OrgType orgType) {
        // True for the three form-field organisation types, whose targets come from a value in the
        // data rather than from a fixed org id.
        return OrgType.field_employee == orgType ||
                OrgType.field_department == orgType ||
                OrgType.field_company == orgType;
    }

    /**
     * 校验用户是否满足权限安全等级
     *
     * @param permission
     * @return
     */
    public boolean handlePermissionLevel(Permission permission) {
        // Without a target id, field_employee permissions are never checked and pass.
        return this.handlePermissionLevel(permission, null);
    }

    /**
     * Starts at true and turns false only when a checked employee's security level falls outside
     * the bounds; orgType must be non-null because Java's switch on a null enum throws.
     */
    public boolean handlePermissionLevel(Permission permission, String targetId) {
        OrgType orgType = permission.getOrgType();
        Long orgId = permission.getOrgId();
        boolean isCorrectLevel = true;
        // A null creatorRelated is treated as 0, meaning the employee named by orgId.
        Integer creatorRelated = permission.getCreatorRelated() == null ? 0 : permission.getCreatorRelated();
        // Only employee and field_employee are checked; every other org type passes.
        switch (orgType) {
            case employee:
                //创建人本人
                if (creatorRelated == 0) {
                    // If no employee is found for orgId, the level check is skipped and the
                    // permission passes.
                    SimpleEmployee employee = hrmCommonUtil.getSimpleEmployee(orgId);
                    if (Util.isNotEmpty(employee)) {
                        int secLevel = employee.getSecLevel();
                        // Each bound that is set is checked on its own, and a missing bound is
                        // not checked. The bounds are inclusive.
                        if ((!Util.isEmpty(permission.getMinShowlevel()) && permission.getMinShowlevel() > secLevel)
                                || (!Util.isEmpty(permission.getMaxShowlevel()) && secLevel > permission.getMaxShowlevel())) {
                            isCorrectLevel = false;
                            break;
                        }
                    }
                    //创建人的上级
                } else if (creatorRelated == 1) {
                    // creatorRelated 1 checks the manager of orgId instead; any other value skips
                    // the check and passes.
                    Long managerId = hrmCommonEmployeeService.getManager(permission.getTenantKey(), orgId);
                    SimpleEmployee employee = hrmCommonUtil.getSimpleEmployee(managerId);
                    if (Util.isNotEmpty(employee)) {
                        int secLevel = employee.getSecLevel();
                        if ((!Util.isEmpty(permission.getMinShowlevel()) && permission.getMinShowlevel() > secLevel)
                                || (!Util.isEmpty(permission.getMaxShowlevel()) && secLevel > permission.getMaxShowlevel())) {
                            isCorrectLevel = false;
                            break;
                        }
                    }
                }
                break;
            case field_employee:
                // For field_employee the employee comes from targetId. With min 10, max 50 and
                // level 5 the result is false; with level 30 it is true.
                if (Util.isNotEmpty(targetId)) {
                    SimpleEmployee employee = hrmCommonUtil.getSimpleEmployee(Util.getLongValue(targetId));
                    if (Util.isNotEmpty(employee)) {
                        int secLevel = employee.getSecLevel();
                        if ((!Util.isEmpty(permission.getMinShowlevel()) && permission.getMinShowlevel() > secLevel)
                                || (!Util.isEmpty(permission.getMaxShowlevel()) && secLevel > permission.getMaxShowlevel())) {
                            isCorrectLevel = false;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isCorrectLevel;
    }

    /**
     * 获取条件数据权限
     *
     * @param permission
     * @param objId             对象id
     * @param yunDataTableName  ebdf_data_id表
     * @param tableName         支持外键的表名
     * @param physicalTableAlias 物理表表名及别名
     * @param conditionSql      条件sql
     * @return
     */
    public List<Long> getDataIdForCondition(Permission permission, Long objId, String yunDataTableName, String tableName, String physicalTableAlias, String conditionSql) {
        // Defaults to the plain id column of the shared data-id table; a different table switches
        // it to the aliased physical column.
        String backId = " id "; //ebdf_data_id表查出来的字段
        String tenantKey = permission.getTenantKey();
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);

        //条件sql的结果dataId
        List<Long> ids = new ArrayList<>();
        // Runs the condition only when the permission has a condition id or condition data and
        // conditionSql is non-empty; otherwise returns an empty list.
        if (!Util.isEmpty(permission.getConditionId()) || !Util.isEmpty(permission.getConditionData())) {
            String tableNameAndAlias = tableName; //支持外键
            boolean isPhysical = false;
            // yunDataTableName must be non-null. When the two names differ, the physicalTableAlias
            // string is used as the table expression and ids are read as form_table_data.id.
            if (!yunDataTableName.equals(tableName)) {
                tableNameAndAlias = physicalTableAlias;
                backId = " form_table_data.id ";
                isPhysical = true;
            }

            // The object is loaded with the permission's tenant, and a placeholder employee
            // carrying only that tenant key runs the query.
            if (!Util.isEmpty(conditionSql)) {
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                ids = permissionMergeService.getPhysicalDataIdsCheckCondition(obj, backId, tableNameAndAlias, conditionSql, user);
            }
        }
        return ids;
    }

    /**
     * Same as getDataIdForCondition, but it runs whenever conditionSql is non-empty, without
     * checking the permission's condition id or data.
     */
    public List<Long> getDataIdForConditionById(Permission permission, Long objId, String yunDataTableName, String tableName, String physicalTableAlias, String conditionSql) {
        String backId = " id "; //ebdf_data_id表查出来的字段
        String tenantKey = permission.getTenantKey();
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);

        //条件sql的结果dataId
        List<Long> ids = new ArrayList<>();
        // An empty condition returns an empty list without touching the database.
        if (Util.isNotEmpty(conditionSql)) {
            String tableNameAndAlias = tableName; //支持外键
            boolean isPhysical = false;
            if (!yunDataTableName.equals(tableName)) {
                tableNameAndAlias = physicalTableAlias;
                backId = " form_table_data.id ";
                isPhysical = true;
            }
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            ids = permissionMergeService.getPhysicalDataIdsCheckCondition(obj, backId, tableNameAndAlias, conditionSql, user);
        }
        return ids;
    }

    /**
     * 是否是流程数据
     *
     * @param isPhysicalTable
     * @param tenantKey
     * @param dataId
     * @return
     */
    public boolean isFlowData(boolean isPhysicalTable, String tenantKey, Long dataId) {
        // Data counts as flow data only when its flow id is positive and its flow status is 3 or
        // 4; a missing record gives false.
        boolean isFlowdata = false;
        if (isPhysicalTable) {
            // For physical tables dataId is looked up as the form-table row id.
            PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
            if (Util.isNotEmpty(physicalData)) {
                Long flowId = Util.getLongValue(Util.null2String(physicalData.getFlowId()), 0L);
                int flowStatus = Util.getIntValue(Util.null2String(physicalData.getFlowStatus()), -1);
                // An unparseable flow id becomes 0 and an unparseable status becomes -1, so bad
                // values make the result false.
                if (flowId > 0 && (flowStatus == 3 || flowStatus == 4)) {
                    isFlowdata = true;
                }
            }
        } else {
            // Non-physical rows come back as a map, and the case-insensitive wrapper lets the
            // "flow_id" and "flow_status" keys match whatever column case the database returns.
            Map<String, Object> dataMap = dataDao.getDataByDataId(tenantKey, dataId);
            dataMap = EbuilderDBUtil.getCaseInsensitiveMap(dataMap);
            if (Util.isNotEmpty(dataMap)) {
                Long flowId = Util.getLongValue(Util.null2String(dataMap.get("flow_id")), 0L);
                int flowStatus = Util.getIntValue(Util.null2String(dataMap.get("flow_status")), -1);
                if (flowId > 0 && (flowStatus == 3 || flowStatus == 4)) {
                    isFlowdata = true;
                }
            }
        }

        return isFlowdata;
    }

    /**
     * 计算流程数据权限，通过权限表查询有权限的数据id
     *
     * @param orgPermission     权限
     * @param obj               去权限验证的obj表
     * @param actualDataId      取得的数据Id，如果为空，则去权限表查询所有的数据id
     * @param isFlowData        是否是流数据
     * @return
     */
    public List<Long> getWorkflowPermissionDataIds(Permission orgPermission, Obj obj, String actualDataId, boolean isFlowData) {
        // The single max(id) aggregate returns one row, and that value is null when nothing
        // matches, which the check after the query turns into an empty list.
        String backFields = " max(id) as id ";
        List<Long> dataIdList = new ArrayList<>();
        String tenantKey = orgPermission.getTenantKey();

        // ********** 根据obj的permissionId获取对应的permissionTable ***************
        String permissionId = obj.getPermissionId();
        String permissionKey = "";
        // An object without a permission id, or whose id resolves to no key, has no permission
        // table, so an empty list is returned.
        if (!StringUtils.isEmpty(permissionId)) {
            permissionKey = permissionUtils.getPermissionKey(permissionId);
        }
        if (Util.isEmpty(permissionId) || Util.isEmpty(permissionKey)) {
            return new ArrayList<>();
        }
        // Each object's permission table is named from its key, for example key "abc" gives
        // "ebdf_data_ph_abc".
        String permissionTableName = "ebdf_data_ph_" + permissionKey;


        // A null or empty actualDataId adds no source_id filter, so the condition covers all of
        // the permission's rows in the table.
        StringBuilder sqlCondition = getPermissionTableSql(orgPermission, actualDataId, isFlowData, tenantKey);

        try {
            // Runs as the current employee from UserUtils, unlike the condition methods above,
            // which use a placeholder carrying only the tenant key.
            dataIdList = permissionMergeService.getPhysicalDataIdsCheckCondition(obj, backFields, permissionTableName, sqlCondition.toString(), UserUtils.getCurrentEmp());
            // Drops the single null-valued row that the aggregate yields when nothing matched.
            if (Util.isNotEmpty(dataIdList) && Util.isEmpty(dataIdList.get(0))) {
                dataIdList = new ArrayList<>();
            }
        } catch (Exception e) {
            // Failures are logged with the table name and condition, and the method returns the
            // list as it was before the query, which is empty.
            log.error("getWorkflowPermissionDataIds sql:==tableName:{},sqlCondition:{}", permissionTableName, sqlCondition.toString());
            log.error("getWorkflowPermissionDataIds exception :{}", e);
        }
        return dataIdList;
    }


    /**
     * 根据编辑器权限获取相应权限
     *
     * @param orgPermission
     * @param obj
     * @param dataFlowMap
     * @return
     */
    public List<Map<String, Object>> getEbuilderFieldPermissionBean(Permission orgPermission, Obj obj, Map<String, Boolean> dataFlowMap) {
        // 按是否流程数据分组
        List<String> flowDataIds = new ArrayList<>();
        // dataFlowMap maps a data id string to whether it is flow data; the ids are split so that
        // each group is queried with its own permission types.
        List<String> formDataIds = new ArrayList<>();

        dataFlowMap.forEach((dataId, flowData) -> {
            if (flowData) {
                flowDataIds.add(dataId);
            } else {
                formDataIds.add(dataId);
            }
        });

        // Each returned row carries source_id, target_type, target_id and permission_type from the
        // permission table.
        StringBuilder selectSql = new StringBuilder("select source_id,target_type,target_id,permission_type");

        String tenantKey = orgPermission.getTenantKey();

        String permissionId = obj.getPermissionId();
        String permissionKey = "";
        if (!StringUtils.isEmpty(permissionId)) {
            permissionKey = permissionUtils.getPermissionKey(permissionId);
        }
        if (Util.isEmpty(permissionId) || Util.isEmpty(permissionKey)) {
            return new ArrayList<>();
        }
        String permissionTableName = "ebdf_data_ph_" + permissionKey;
        // "where 1=1" lets every later condition start with " and " no matter how many are
        // appended.
        selectSql.append(" from ").append(permissionTableName).append(" where 1=1 ");

        // 处理结果
        List<Map<String, Object>> result = new ArrayList<>();
        // Form-data rows are added to the result before flow-data rows; an empty group runs no
        // query.
        addPermissionBean(orgPermission, formDataIds, selectSql, tenantKey, result, false);
        addPermissionBean(orgPermission, flowDataIds, selectSql, tenantKey, result, true);

        return result;
    }

    /**
     * Appends the rows for one group of data ids to result, or does nothing when the group is
     * empty.
     */
    private void addPermissionBean(Permission orgPermission, List<String> dataIds, StringBuilder selectSql, String tenantKey, List<Map<String, Object>> result, boolean isFlowData) {
        // Copying selectSql into a new builder keeps the shared prefix unchanged, so the second
        // call does not inherit the first call's conditions.
        if (!CollectionUtils.isEmpty(dataIds)) {
            StringBuilder formSelectSql = new StringBuilder();
            // The ids are joined with commas and pass through joinNumericIds inside
            // getPermissionTableSql.
            formSelectSql.append(selectSql).append(getPermissionTableSql(orgPermission, dataIds.stream().collect(Collectors.joining(",")), isFlowData, tenantKey));
            List<Map<String, Object>> permissionBeans = ebBaseDao.executeSelectSql(formSelectSql.toString(), new ArrayList<>());
            result.addAll(permissionBeans);
        }
    }

    /**
     * Returns only " and ..." clauses, so it must follow a statement that already has a WHERE
     * clause.
     */
    @NotNull
    private static StringBuilder getPermissionTableSql(Permission orgPermission, String actualDataId, boolean isFlowData, String tenantKey) {
        StringBuilder sqlCondition = new StringBuilder("");
        String sqlWhere = "";
        // Example: "12, x ,-3" keeps "12,-3" and gives " and source_id in (12,-3) ". If no entry
        // is numeric, " and 1=0 " is used and no rows match.
        if (Util.isNotEmpty(actualDataId)) {
            String idList = joinNumericIds(actualDataId);
            sqlWhere += idList.isEmpty() ? " and 1=0 " : " and source_id in (" + idList + ") ";
        }

        // Restricts rows to undeleted ones for the tenant; the quote opened here is closed by
        // whichever permission_type clause follows.
        sqlCondition.append(" and delete_type = 0 and tenant_key = '").append(tenantKey);
        if (isFlowData) { // 流程数据
            // Flow data uses types 5, 6, 7 and 567; form data uses 1, 2, 3 and 123, which match
            // the remapping in checkRight.
            sqlCondition.append("' and permission_type in (5,6,7,567) ");
        } else { // 表单数据
            sqlCondition.append("' and permission_type in (1,2,3,123) ");
        }
        // The test is on the permission's id, while the value appended is its orgId.
        if (orgPermission.getId() != null) {
            sqlCondition.append(" and permission_config_id =  ").append(orgPermission.getOrgId());
        }
        // The source_id filter goes last, after the tenant and type clauses.
        sqlCondition.append(sqlWhere);
        return sqlCondition;
    }

    /**
     * Splits on commas, trims each part and keeps only optionally signed integers, so the result
     * holds only digits, minus signs and commas.
     */
    private static String joinNumericIds(String ids) {
        return Arrays.stream(ids.split(","))
                .map(String::trim)
                .filter(id -> id.matches("-?\\d+"))
                .collect(Collectors.joining(","));
    }

    /**
     * @param page
     * @param backFields
     * @param obj
     * @param user
     * @param tableName
     * @param dataIds
     * @return
     * @Description 获取指定数据结果
     */
    private Page<Map<String, Object>> getPhysicalDataByDataId(Page page, List<String> backFields, Obj obj, SimpleEmployee user, String tableName, List<Long> dataIds) {
        // 获取数据
        StringBuilder sql = new StringBuilder("select " +
                "form_table_data.id,form_table_data.creator,form_table_data.form_data_id,form_table_data.flow_id as flowId,form_table_data.flow_status as flowStatus");
        // The fixed columns always come first; the comma is added only when back fields follow
        // them.
        if (Util.isNotEmpty(backFields)) {
            sql.append(",");
        }
        // Each back field is qualified with the form_table_data alias and separated by commas.
        for (int i = 0; i < backFields.size(); i++) {
            String backField = backFields.get(i);
            if (i > 0) {
                sql.append(",");
            }
            sql.append("form_table_data.").append(backField);
        }

        // Rows are limited to undeleted records of the tenant whose data_status is not '100' or
        // '101', and to the given ids joined as a comma-separated IN list.
        sql.append(" from ").append(tableName).append(" form_table_data ")
                .append(" where form_table_data.delete_type=0 and form_table_data.data_status not in ('100','101') and form_table_data.tenant_key='").append(user.getTenantKey()).append("' and form_table_data.id in (")
                .append(dataIds.stream().map(Util::null2String).collect(Collectors.joining(","))).append(")");
        // Paging is applied by the select service to the built SQL, which is run with no bind
        // parameters.
        Page<Map<String, Object>> selectPage = ebBaseSelectService.executePageSelectSql(page, sql.toString(),
                Collections.emptyList(), obj, user);
        return selectPage;
    }

}
