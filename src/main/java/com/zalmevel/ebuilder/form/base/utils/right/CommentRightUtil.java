/*
 * Decides which comment rights (read, submit) an employee has on one data record of a form object,
 * from the object's permission rows of belong type "comment". getDataCommentRights asks
 * checkDataCommentRight for the submit type, and for the read type only if submit fails.
 * checkDataCommentRight splits matching permissions into ones without and with a condition, and
 * loads the record's values once for field-based permissions. It tries the unconditioned set
 * first; conditioned permissions are kept only when filterCondPermissionList finds the record
 * under their condition SQL, and the kept ones go through the same check chain. Physical tables
 * and the shared ebdf_data table take separate branches throughout.
 */
package com.zalmevel.ebuilder.form.base.utils.right;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.dynamic.RolePermissionHandler;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.data.DataRightEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.SimplePermission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose fields are all injected collaborators; no per-call state is stored on the
 * instance, so concurrent callers share only those beans.
 */
@Component
public class CommentRightUtil {

    private static final Logger log = LoggerFactory.getLogger(CommentRightUtil.class);

    @Autowired
    private RolePermissionHandler rolePermissionHandler;

    @Autowired
    protected ConditionBaseParser conditionBaseParser;

    @Autowired
    private PermissionDao permissionDao;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private BaseTransMethod baseTransMethod;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;

    @Autowired
    private ConditionUtil conditionUtil;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private DataRightUtil dataRightUtil;

    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

    /**
     * The qualifier picks the bean registered as "PermissionServiceImpl"; here it serves only the
     * extra-organization check in checkBaseRight.
     */
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private BaseRightUtil baseRightUtil;

    /**
     * Returns the comment right codes held, where submit implies read: a user passing the submit
     * check gets ["12","13"], otherwise ["12"] or an empty list.
     */
    public List<String> getDataCommentRights(Obj obj, Long dataId, SimpleEmployee user) {
        List<String> result = new ArrayList<>();
        String readCommentType = "12";
        String submitCommentType = "13";
        // Submit is tested first because holding it already grants read, which saves a second full
        // permission evaluation.
        boolean submitComment = this.checkDataCommentRight(obj, dataId, submitCommentType, user);
        if (submitComment) {
            result.add(readCommentType);
            result.add(submitCommentType);
            return result;
        }
        if (this.checkDataCommentRight(obj, dataId, readCommentType, user)) {
            result.add(readCommentType);
        }
        return result;
    }

    /**
     * Evaluates one comment right type for one record; obj and user are dereferenced at once, so
     * both must be non-null.
     */
    public boolean checkDataCommentRight(Obj obj, Long dataId, String commentRightType, SimpleEmployee user) {

        List<Permission> commentRightList = permissionDao.getPermissionByBelongType(Arrays.asList("comment"), user.getTenantKey(), obj.getId(), new TPSearchDto(1, OpenEnum.OPEN));

        // An object with no comment permissions configured at all is open: every user passes every
        // comment type.
        if (CollectionUtils.isEmpty(commentRightList)) {
            return true;
        }
        // The right type is matched as a substring, so a permission whose rightType is "12,13"
        // passes the filter for both codes.
        commentRightList = commentRightList.stream().filter(p -> Util.null2String(p.getRightType()).contains(commentRightType)).collect(Collectors.toList());
        // Rules exist but none grant this type, so the answer is a denial rather than the open
        // default above.
        if (CollectionUtils.isEmpty(commentRightList)) {
            return false;
        }
        //筛选不带条件的权限和带条件的权限
        List<Permission> noCondRightList = commentRightList.stream().filter(p -> Util.isEmpty(p.getConditionData())).collect(Collectors.toList());
        List<Permission> condRightList = commentRightList.stream().filter(p -> !Util.isEmpty(p.getConditionData())).collect(Collectors.toList());
        //获取字段权限解析对应的数据
        List<Long> fieldRightOrgIds = commentRightList.stream().filter(p -> isFieldPermission(p) && p.getOrgId() != null && p.getOrgId() > 0).map(SimplePermission::getOrgId).collect(Collectors.toList());
        List<Field> permissionFieldInfos = Collections.emptyList();
        // Field metadata is fetched only when field permissions exist; otherwise the empty list
        // makes every later field lookup miss.
        if (!CollectionUtils.isEmpty(fieldRightOrgIds)) {
            permissionFieldInfos = fieldPublicDao.getFieldInfoByIds(obj.getId(), fieldRightOrgIds, user);

        }
        // The record's values are read once here and reused by both the unconditioned and the
        // conditioned pass.
        Map<String, String> dataMap = getDataMap(obj, dataId, fieldRightOrgIds, permissionFieldInfos, user);
        //检查无权限组的权限
        boolean checkCommentRightWithoutCond = this.checkCommentRightWithoutCond(noCondRightList, permissionFieldInfos, obj, dataId, dataMap, user);
        if (checkCommentRightWithoutCond) {
            return true;
        }
        //检查有权限组的权限
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        List<Permission> filterCondPermissionList = this.filterCondPermissionList(condRightList, obj, dataId, isPhysical, user);
        // No conditioned permission matched the record, so nothing more can grant the right.
        if (CollectionUtils.isEmpty(filterCondPermissionList)) {
            return false;
        }
        return this.checkCommentRightWithoutCond(filterCondPermissionList, permissionFieldInfos, obj, dataId, dataMap, user);

    }

    /**
     * 筛选出带条件并且符合条件的权限组
     *
     * @param condRightList
     * @param obj
     * @param dataId
     * @param isPhysical
     * @param user
     * @return
     */
    public List<Permission> filterCondPermissionList(List<Permission> condRightList, Obj obj, Long dataId, boolean isPhysical, SimpleEmployee user) {
        // Each permission becomes one task in the helper; a task returns the permission when a
        // query restricted to dataId plus its condition finds a row, and null otherwise.
        CompletableFutureUtil<Permission> completableFutureUtil = new CompletableFutureUtil<>("filterCondPermissionList");
        for (Permission permission : condRightList) {
            completableFutureUtil.addSupplyFuture(() -> {
                // A physical table is aliased as form_table_data so one column prefix works for
                // both layouts, e.g. "select form_table_data.id from T form_table_data where
                // form_table_data.id = 42".
                String tablePrefix = isPhysical ? "form_table_data." : "ebdf_data.";
                String tableName = isPhysical ? obj.getTableName() + " form_table_data" : "ebdf_data";
                StringBuilder checkSql = new StringBuilder("select ");
                checkSql.append(tablePrefix).append("id from ").append(tableName).append(" where ").append(tablePrefix).append("id = ").append(dataId);
                String conditionSql = "";
                if (isPhysical) {
                    // conditionData is parsed with Gson into a map and turned into SQL by the
                    // physical-table condition builder with an empty parameter map.
                    conditionSql = physicalTableConditionUtil.getConditionSql(Util.null2String(obj.getId()), new Gson().fromJson(permission.getConditionData(), new TypeToken<Map<String, Object>>() {
                    }.getType()), user, new HashMap<>());

                } else {
                    conditionSql = conditionUtil.getConditionSqlNew(Util.null2String(obj.getId()), new Gson().fromJson(permission.getConditionData(), new TypeToken<Map<String, Object>>() {
                    }.getType()), user.getTenantKey(), "ebdf_data.", new HashMap<>());
                    // ebdf_data holds rows of many objects, so the object restriction is appended
                    // to any non-empty condition.
                    if (Util.isNotEmpty(conditionSql)) {
                        conditionSql += " and ebdf_data.obj_id = " + obj.getId();
                    }
                }
                // A condition that yields no SQL marks the permission as not matching, instead of
                // letting it pass unconditionally.
                if (Util.isEmpty(conditionSql)) {
                    return null;
                }
                // The condition text is appended straight after the id test, with no connector
                // added here.
                checkSql.append(conditionSql);
                //分页处理
                Page page = new Page(1L, 1L);
                Page<Map<String, Object>> mapPage = ebBaseSelectService.executePageSelectSql(page, checkSql.toString(), new ArrayList<>(), obj, user);
                List<Map<String, Object>> records = mapPage.getRecords();
                if (!CollectionUtils.isEmpty(records)) {
                    return permission;
                }
                return null;
            });
        }
        // doAll runs the queued tasks and get gathers their results; null entries stand for
        // non-matching permissions and are removed.
        completableFutureUtil.doAll();
        List<Permission> permissions = completableFutureUtil.get();
        if (!CollectionUtils.isEmpty(permissions)) {
            permissions = permissions.stream().filter(p -> p != null).collect(Collectors.toList());
        }
        return permissions;
    }


    private Map<String, String> getDataMap(Obj obj, Long dataId, List<Long> fieldIds, List<Field> permissionFieldInfos, SimpleEmployee user) {
        return dataUtil.getDataMap(obj, dataId, fieldIds, permissionFieldInfos, user);
    }

    /**
     * Runs the checks in a fixed order and returns true at the first success: data-admin rules,
     * matrix rules, role rules, field rules converted to ordinary org rules, then related-record
     * rules. Despite its name it is also used for the condition-filtered list.
     */
    private boolean checkCommentRightWithoutCond(List<Permission> permissionList, List<Field> permissionFields, Obj obj, Long dataId, Map<String, String> dataMap, SimpleEmployee user) {
        boolean isPhysical = Util.equals("physical", obj.getTableType());
        Map<String, String> fieldsIdToNameMap = new HashMap<>();
        if (isPhysical) {
            //获取字段ID键，number名称为值的map
            fieldsIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
        }
        String tableName = isPhysical ? obj.getTableName() : "ebdf_data";
        //数据管理员权限判断
        List<Permission> generalPermissionList = permissionList.stream().filter(p -> p.getCodeType() != null && p.getCodeType() == CodeType.obj_data_admin && p.getOrgType() != OrgType.role).collect(Collectors.toList());
        for (Permission permission : generalPermissionList) {
            if (this.checkBaseRight(user, permission)) {
                return true;
            }
        }
        // Matrix rules are handed over as one list, which may be empty.
        List<Permission> matrixPermissionList = permissionList.stream().filter(p -> p.getOrgType() == OrgType.matrix).collect(Collectors.toList());
        if (dataSqlUtil.checkMatrixRight(obj, dataId, matrixPermissionList, user)) {
            return true;
        }
        //角色权限判断
        List<Permission> rolePermissionList = permissionList.stream().filter(p -> p.getOrgType() == OrgType.role).collect(Collectors.toList());
        if (checkRoleRight(obj, dataId, user, rolePermissionList, isPhysical, tableName)) {
            return true;
        }
        //字段权限
        List<Permission> fieldPermissionList = permissionList.stream().filter(p -> isFieldPermission(p)).collect(Collectors.toList());
        //ebuilder关联字段
        List<Permission> fieldEbuilderPermissionList = fieldPermissionList.stream().filter(p -> p.getOrgType() == OrgType.field_ebuilder).collect(Collectors.toList());
        //转化的各种权限
        fieldPermissionList = fieldPermissionList.stream().filter(p -> p.getOrgType() != OrgType.field_ebuilder).collect(Collectors.toList());
        //转换字段权限
        List<Permission> transPermissionList = this.transPermission(isPhysical, fieldPermissionList, permissionFields, dataMap, fieldsIdToNameMap, user);
        // Each converted permission is checked like an ordinary one, e.g. an employee field
        // holding "5,9" becomes two employee rules for ids 5 and 9.
        if (!CollectionUtils.isEmpty(transPermissionList)) {
            for (Permission permission : transPermissionList) {
                if (this.checkBaseRight(user, permission)) {
                    return true;
                }
            }

        }
        // A related-record field points at records of another object; the comment right is granted
        // when the user holds every required right on any one referenced record.
        for (Permission permission : fieldEbuilderPermissionList) {
            Long ebuilderFieldId = permission.getOrgId();
            // Duplicate field ids keep the first field seen.
            Map<String, Field> idToField = permissionFields.stream().collect(Collectors.toMap(field -> Util.null2String(field.getId()), field -> field, (k1, k2) -> k1));
            Field ebuilderField = idToField.get(Util.null2String(ebuilderFieldId));
            if (ebuilderField == null) {
                continue;
            }
            String config = ebuilderField.getConfig();
            if (Util.isEmpty(config)) {
                continue;
            }
            JSONObject fieldConfig = JSONObject.parseObject(config);
            // The target object id comes from the field config's sformId; for RelateBrowser fields
            // it is read from browserType.extProperties instead, and a parse failure is logged
            // while the top-level value is kept.
            Long ebuilderFieldObjId = Util.getLongValue(fieldConfig.get("sformId"));
            //关联浏览字段特殊处理
            if (Util.equals("RelateBrowser", ebuilderField.getComponentKey())) {
                try {
                    JSONObject browserType = fieldConfig.getJSONObject("browserType");
                    if (browserType != null) {
                        ebuilderFieldObjId = Util.getLongValue(browserType.getJSONObject("extProperties").get("sformId"));
                    }
                } catch (Exception e) {
                    log.error("关联浏览字段解析错误:{}", e);
                }
            }
            // Without a positive target object id there is nothing to check rights against.
            if (ebuilderFieldObjId == null || ebuilderFieldObjId <= 0) {
                continue;
            }
            // Column key resolution: field_<number> by default, field_<id> for sub-form fields,
            // and the id-to-name map for physical tables.
            String fieldName = "field_" + ebuilderField.getNumber();
            if (ebuilderField.getSubFormId() != null && ebuilderField.getSubFormId() > 0) {
                fieldName = "field_" + ebuilderField.getId();
            } else if (isPhysical) {
                fieldName = fieldsIdToNameMap.get(Util.null2String(ebuilderField.getId()));

            }
            String fieldValue = dataMap.get(fieldName);
            if (Util.isEmpty(fieldValue)) {
                continue;
            }
            String ebuilderRightType = Util.null2String(permission.getEbuilderRightType());
            // Digits in the right type pick the rights to demand, e.g. "1,3" gives READ and
            // DELETE; an empty type gives an empty list, leaving hasRight true for any positive
            // referenced id.
            List<DataRightEnum> rightEnumList = this.getEbuiderFieldRightEnum(ebuilderRightType);
            // The field value is a comma-separated id list; non-positive parts are skipped.
            for (String s : fieldValue.split(",")) {
                Long ebuilderDataId = Util.getLongValue(s);
                if (ebuilderDataId > 0) {
                    boolean hasRight = true;
                    for (DataRightEnum rightEnum : rightEnumList) {
                        if (!dataRightUtil.checkDataRight(ebuilderDataId, ebuilderFieldObjId, rightEnum, user)) {
                            hasRight = false;

                        }
                    }
                    if (hasRight) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * The plain check runs first; department and post rules with containExtra equal to 1 may then
     * also match through any of the user's extra organization assignments.
     */
    boolean checkBaseRight(SimpleEmployee user, Permission permission) {
        if (rightSqlUtil.checkRightBase(user, permission)) {
            return true;
        }
        if ((permission.getOrgType() == OrgType.department || permission.getOrgType() == OrgType.post) && permission.getContainExtra() == 1) {
            List<QueryExtraBaseInfoResult> resultList = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getEmployeeId(), user.getTenantKey());
            if (CollectionUtils.isEmpty(resultList)) {
                return false;
            }
            for (QueryExtraBaseInfoResult extraBaseInfoResult : resultList) {
                // Missing department or position ids become -1 so the extra check receives a long
                // value.
                Long extraDepId = Objects.isNull(extraBaseInfoResult.getDepartmentId()) ? -1L : extraBaseInfoResult.getDepartmentId().longValue();
                Long extraPostId = Objects.isNull(extraBaseInfoResult.getPositionId()) ? -1L : extraBaseInfoResult.getPositionId().longValue();
                if (permissionService.checkExtraPermission(permission, extraDepId, extraPostId, user.getTenantKey(), user.getSecLevel(), user)) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Substring tests let one string select several rights, e.g. "123" gives READ, UPDATE and
     * DELETE.
     */
    private List<DataRightEnum> getEbuiderFieldRightEnum(String ebuilderRightType) {
        List<DataRightEnum> rightEnumList = new ArrayList<>();
        if (ebuilderRightType.contains("1")) {
            rightEnumList.add(DataRightEnum.READ);
        }
        if (ebuilderRightType.contains("2")) {
            rightEnumList.add(DataRightEnum.UPDATE);
        }
        if (ebuilderRightType.contains("3")) {
            rightEnumList.add(DataRightEnum.DELETE);
        }
        return rightEnumList;
    }

    /**
     * 转换字段类型的权限，将其转换为普通的人员、部门、分部等权限
     *
     * @param isPhysical
     * @param fieldPermissionList  字段权限
     * @param permissionFields     字段权限字段
     * @param dataMap              数据map
     * @param fieldsIdToNameMap    字段ID键，number名称为值的map
     * @param user
     * @return
     */
    public List<Permission> transPermission(boolean isPhysical, List<Permission> fieldPermissionList, List<Field> permissionFields, Map<String, String> dataMap, Map<String, String> fieldsIdToNameMap, SimpleEmployee user) {
        // Rewrites field-based permissions as employee, department, company or other org rules
        // using the record's values; org types not listed below are dropped. Creator rules are
        // changed in place, so the caller's Permission objects are modified, while the other kinds
        // are copied.
        List<Permission> transList = new ArrayList<>();
        List<Permission> employeeConditionPermission = new ArrayList<>();
        for (Permission fieldPermission : fieldPermissionList) {
            CodeType codeType = fieldPermission.getCodeType();
            OrgType orgType = fieldPermission.getOrgType();
            // The creator rule becomes an employee rule for the id stored under the "creator" key,
            // matched case-insensitively.
            if (codeType == CodeType.obj_data_creator) {
                fieldPermission.setOrgType(OrgType.employee);
                fieldPermission.setOrgId(Util.getLongValue(MapUtil.getObjectIgnoreCase(dataMap, "creator")));
                transList.add(fieldPermission);
            } else if (orgType == OrgType.field_employee || orgType == OrgType.field_department || orgType == OrgType.field_company) {
                Long fieldId = fieldPermission.getOrgId();
                // Field ids are mapped to field metadata; a rule whose field is unknown is
                // skipped.
                Map<String, Field> idToField = permissionFields.stream().collect(Collectors.toMap(field -> Util.null2String(field.getId()), field -> field, (k1, k2) -> k1));
                Field field = idToField.get(Util.null2String(fieldId));
                if (field == null) {
                    continue;
                }
                String fieldName = "field_" + field.getNumber();
                if (field.getSubFormId() != null && field.getSubFormId() > 0) {
                    fieldName = "field_" + field.getId();
                } else if (isPhysical) {
                    fieldName = fieldsIdToNameMap.get(Util.null2String(field.getId()));

                }
                // Values are split on commas and only positive ids kept, e.g. "3,,7" gives ids 3
                // and 7.
                String fieldValue = Util.null2String(MapUtil.getObjectIgnoreCase(dataMap, fieldName));
                List<Long> orgIds = new ArrayList<>();
                for (String s : fieldValue.split(",")) {
                    if (Util.getLongValue(s) > 0) {
                        orgIds.add(Util.getLongValue(s));
                    }
                }
                if (!CollectionUtils.isEmpty(orgIds)) {
                    // field_employee maps to employee and field_department to department; anything
                    // else reaching here is field_company and maps to company.
                    OrgType tranOrgType = orgType == OrgType.field_employee ? OrgType.employee : orgType == OrgType.field_department ? OrgType.department : OrgType.company;
                    for (Long orgId : orgIds) {
                        Permission tranPermission = EBBaseEntity.convert(fieldPermission, Permission.class);
                        tranPermission.setOrgType(tranOrgType);
                        tranPermission.setOrgId(orgId);
                        transList.add(tranPermission);
                    }
                }
            } else if (orgType == OrgType.field_employee_condition || orgType == OrgType.field_employee_share_condition || orgType == OrgType.field_employee_organization) {
                employeeConditionPermission.add(fieldPermission);
            }
        }
        //取字段ID集合
        if (!CollectionUtils.isEmpty(employeeConditionPermission)) {
            // dataMap must hold a numeric form_data_id; Long.valueOf throws on any other value.
            Long formDataId = Long.valueOf(Util.null2String(MapUtil.getObjectIgnoreCase(dataMap, "form_data_id")));
            List<Long> employeeFieldIds = employeeConditionPermission.stream().filter(p -> p.getOrgId() != null && p.getOrgId() > 0).map(SimplePermission::getOrgId).collect(Collectors.toList());
            // A null answer from the form API is replaced by an empty list.
            List<FormDataDetail> formDataDetails = Optional.ofNullable(formAPIService.listFormDataDetailByFormDataIdAndFieldIds(formDataId, employeeFieldIds, user)).orElse(new ArrayList<>());
            if (formDataDetails == null) {
                return transList;
            }
            for (FormDataDetail formDataDetail : formDataDetails) {
                List<FormDataOption> formDataOptions = formDataDetail.getDataOptions();
                for (FormDataOption formDataOption : formDataOptions) {
                    OrgType tranOrgType = null;
                    ModuleSource optType = formDataOption.getType();
                    if (optType == null) {
                        continue;
                    }
                    // Each option is built from a copy of the first collected condition
                    // permission, and only its org type and id are replaced.
                    Permission tranPermission = EBBaseEntity.convert(employeeConditionPermission.get(0), Permission.class);
                    // Maps the option's module source to an org type; user and resource become
                    // employee, dept and department become department, group and channel become
                    // group; unlisted sources leave the type null.
                    switch (optType) {
                        case user:
                        case resource:
                            tranOrgType = OrgType.employee;
                            break;
                        case dept:
                        case department:
                            tranOrgType = OrgType.department;
                            break;
                        case subcompany:
                            tranOrgType = OrgType.company;
                            break;
                        case group:
                        case channel:
                            tranOrgType = OrgType.group;
                            break;
                        case role:
                            tranOrgType = OrgType.role;
                            break;
                        case position:
                            tranOrgType = OrgType.post;
                            break;
                        case all:
                            tranOrgType = OrgType.all;
                            break;
                        case external:
                            tranOrgType = OrgType.external;
                            break;
                    }
                    Long orgId = Util.getLongValue(formDataOption.getOptionId());
                    // Only options with a positive id produce a permission.
                    if (orgId > 0) {
                        tranPermission.setOrgType(tranOrgType);
                        tranPermission.setOrgId(orgId);
                        transList.add(tranPermission);
                    }
                }
            }
        }
        return transList;
    }


    /**
     * True for the creator code type and for every field-based org type; these permissions take
     * their target from the record's values rather than from a fixed org id.
     */
    private boolean isFieldPermission(Permission permission) {
        CodeType codeType = permission.getCodeType();
        OrgType orgType = permission.getOrgType();
        if (codeType == CodeType.obj_data_creator || orgType == OrgType.field_employee
                || orgType == OrgType.field_department || orgType == OrgType.field_company
                || orgType == OrgType.field_employee_condition || orgType == OrgType.field_employee_share_condition
                || orgType == OrgType.field_employee_organization || orgType == OrgType.field_ebuilder) {
            return true;
        }
        return false;
    }

    /**
     * 角色权限判断
     *
     * @param obj
     * @param dataId
     * @param user
     * @param rolePermissionList
     * @param isPhysical
     * @param tableName
     * @return
     */
    private boolean checkRoleRight(Obj obj, Long dataId, SimpleEmployee user, List<Permission> rolePermissionList, boolean isPhysical, String tableName) {
        // For each role rule the user's security level is tested against the rule's show-level
        // range, and that result is passed with the role level and role id; the first rule that
        // passes grants the right.
        for (Permission permission : rolePermissionList) {
            boolean checkSeclevel = baseRightUtil.checkSeclevel(permission.getMaxShowlevel(), permission.getMinShowlevel(), user.getSecLevel());
            if (baseRightUtil.checkRoleRight(permission.getRoleLevel(), user, permission.getOrgId(), checkSeclevel)) {
                return true;
            }
        }
        return false;
    }


}
