package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonGroupService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.action.paitem.util.PhysicalPerformancePermissionsUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.entity.right.SqlAndParam;
import com.zalmevel.ebuilder.form.base.entity.right.SqlWhereParam;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionDto;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionForDatasourceRelatedService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.AdviceConfigUtil;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.mointor.MonitorListUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.adviceconfig.enums.AdviceConfigTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ViewGroupSet;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * A Spring singleton whose fields are only injected collaborators and one constant, so all
 * per-call data travels through method arguments and the params map that callers pass in.
 */
@Component
public class PhysicalTableRightSqlUtil {

    private static final Logger log = LoggerFactory.getLogger(PhysicalTableRightSqlUtil.class);

    @Autowired
    private ObjDao objDao;
    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private EmployeeUtil employeeUtil;
    /**
     * Lazy injection gives this field a proxy that resolves the real HRM bean on first use rather
     * than when this component is built; the other lazily injected HRM services below work the
     * same way.
     */
    @Lazy
    @Autowired
    private HrmCommonGroupService hrmCommonGroupService;

    @Autowired
    private HrmCommonExternalEmployeeService hrmCommonExternalEmployeeService;
    @Autowired
    private RightUtil rightUtil;
    @Lazy
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Lazy
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private ConditionUtil conditionUtil;

    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;

    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private ConditionEditorDao conditionEditorDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private BaseRightUtil baseRightUtil;
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private PhysicalPerformancePermissionsUtil physicalPerformancePermissionsUtil;
    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private PermissionForDatasourceRelatedService permissionForDatasourceRelatedService;

    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

    @Autowired
    private DataSqlUtil dataSqlUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormRPCService;
    @Autowired
    private GroupDao groupDao;
    @Autowired
    private MonitorListUtil monitorListUtil;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private AdviceConfigUtil adviceConfigUtil;
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;

    /**
     * 子表数据读取状态拼接
     */
    public static final String READ_SQL_FRAGMENT = " and (a.operatetype = 'read' or a.operatetype = 'insert') ";

    /**
     * 拼接非实体表根据归档条件语句
     * 
     * @param fieldColumnNameMap
     * @param listId
     * @param user
     * @param searchType
     * @param advanceType
     * @param conditionId
     * @param params
     * @param listGroupField
     * @param groupOptionId
     * @param objFieldsMap
     * @return
     */
    public String getSqlWhere(Map<String, String> fieldColumnNameMap, Long listId, SimpleEmployee user,
            String searchType, String advanceType, Long conditionId, Map<String, Object> params, Long listGroupField,
            String groupOptionId, Map<String, Field> objFieldsMap, List<Map<String, Object>> paramsMap,Boolean includeDetailField) {
            return null;
    }


    public String getSqlWhere(Map<String, String> fieldColumnNameMap, Long listId, SimpleEmployee user,
        String searchType, String advanceType, Long conditionId, String conditionData, Long objId, Map<String, Object> params, Long listGroupField,
        String groupOptionId, Map<String, Field> objFieldsMap, List<Map<String, Object>> paramsMap,Boolean includeDetailField) {
        // Delegates with isSubFormMain set to false, so the condition-rule step later asks for
        // nested sub-queries on condition SQL.
        return getSqlWhere(fieldColumnNameMap, listId, user, searchType, advanceType, conditionId, conditionData, objId, params, listGroupField, groupOptionId, objFieldsMap, paramsMap, includeDetailField, false);
    }
    
    public String getSqlWhere(Map<String, String> fieldColumnNameMap, Long listId, SimpleEmployee user,
        String searchType, String advanceType, Long conditionId,String conditionData, Long objId, Map<String, Object> params, Long listGroupField,
        String groupOptionId, Map<String, Field> objFieldsMap, List<Map<String, Object>> paramsMap,Boolean includeDetailField, boolean isSubFormMain) {

            // The object is looked up with the user's tenant key, while the list is looked up by
            // id alone; both results go to the overload that takes the loaded entities.
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
            // Passes the loaded object and list straight through, so a null from either lookup
            // reaches the builder below unchanged.
            return getSqlWhere(fieldColumnNameMap, listInfo, user, searchType, advanceType, conditionId,conditionData,obj,params,listGroupField,groupOptionId,objFieldsMap,paramsMap,includeDetailField,isSubFormMain);
        }

    /**
     * Builds the fragment in this order: advice SQL, then search filters, then quick view
     * conditions, then the sub-table OR group, then the child list, then condition rules or
     * monitor rights, then group and list-group conditions, then view defaults, then the edit-row
     * limit. Later steps append to or wrap what the earlier steps produced, so reordering them
     * changes the boolean grouping of the result.
     */
    public String getSqlWhere(Map<String, String> fieldColumnNameMap,
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo, SimpleEmployee user,
        String searchType, String advanceType, Long conditionId,String conditionData, Obj obj, Map<String, Object> params, Long listGroupField,
        String groupOptionId, Map<String, Field> objFieldsMap, List<Map<String, Object>> paramsMap,Boolean includeDetailField, boolean isSubFormMain) {
            String sqlWhere = "";
        // Monitor and permission-transfer requests are flagged by the text "1" in params; any
        // other value, including a missing key, counts as false and leads to the normal child-list
        // and condition-rule path.
        boolean isMonitor = Util.null2String(params.get("isMonitor")).equals("1") ? true : false;
        boolean isPermissionTransfer = Util.null2String(params.get("isPermissionTransfer")).equals("1") ? true : false;
        
        // 拼接查询前数据权限的sql
        String sqlAdvice = rightSqlUtil.getBeforeWhereAdviceSql(obj,
                PhysicalTableUtil.checkIsPhysicalTableByObj(obj) ? "form_table_data" : "ebdf_data", params, user);
            /**
             * 按照高级查询类型拼接sql
             *
             * <p>
             * searchType 2:高级查询 其余:普通查询
             */
            if ("2".equals(searchType)) {
            // searchType "2" selects the advanced query builder, which also reads advanceType
            // (and/or) and the detail-field switch; any other value uses the plain filter builder
            // in the "list" scene.
            sqlWhere += physicalTableUtil.getAdvanceConditionSql(fieldColumnNameMap, params, listInfo, obj, user,
                    advanceType, paramsMap,includeDetailField,isSubFormMain);
            } else {
            sqlWhere += physicalTableUtil.getFilterSql(fieldColumnNameMap, listInfo, obj, params, user, "list",
                    paramsMap,includeDetailField,isSubFormMain);
            }

            /** 列表视图筛选 */
        String quickConditionSql =
                physicalTableUtil.getQuickConditionSql(fieldColumnNameMap, params, listInfo, obj, user, paramsMap,includeDetailField,isSubFormMain);
            // The quick view condition is joined to the search condition with " or " only when
            // advanceType is "or" in any case; otherwise it is joined with " and ". The pair is
            // wrapped in parentheses so that later AND clauses apply to both.
            if (Util.isNotEmpty(quickConditionSql)) {
                String conditionType = "or".equalsIgnoreCase(advanceType) ? " or " : " and ";
                sqlWhere = Util.isEmpty(sqlWhere) ? quickConditionSql
                    : " (" + sqlWhere + conditionType + quickConditionSql + ")";
            }
            // Ensures the fragment begins with "and" so callers can append it directly after an
            // existing WHERE clause; the check trims and lowercases the text first, so a leading "
            // AND " is left alone.
            if (Util.isNotEmpty(sqlWhere) && !sqlWhere.trim().toLowerCase().startsWith("and")) {
            sqlWhere = " and " + sqlWhere;
            }
            // The before-where advice SQL is added last and in its own parentheses, so it is ANDed
            // with the whole search condition built so far.
            if (Util.isNotEmpty(sqlAdvice)) {
            sqlWhere += " and (" + sqlAdvice + ")";
            }

            // 拼接子表后置sql，子表没有筛选条件时不拼接
        if (Util.isNotEmpty(params.get("allSubDataResult"))) {
            // Round-trips params through JSON to get an independent map, then drops every "field_"
            // key so that main-table and sub-table field filters are not applied again inside each
            // sub-data condition.
            String paramsJson = JSONObject.toJSONString(params);
            // 使用JSON.parseObject创建的新对象，不修改原参数
            Map<String, Object> subDataParams = JSON.parseObject(paramsJson, Map.class);
                // 移除主表和子表条件数据
            subDataParams.entrySet().removeIf(e -> e.getKey().startsWith("field_"));
            List<Map<String, Object>> allSubDataResult = (List<Map<String, Object>>)subDataParams.get("allSubDataResult");
            StringBuffer allSubDataSqlWhere = new StringBuffer();
            int i = 0;
                // Each sub-data entry is placed under commonSearchFields in turn and run through
                // the advanced builder; non-empty results are ORed, so entries A and B give " (A)
                // or  (B) ", and empty results add no stray "or".
                for (Map<String, Object> subData : allSubDataResult) {
                subDataParams.put("commonSearchFields", subData);
                String subDataSql = physicalTableUtil.getAdvanceConditionSql(fieldColumnNameMap, subDataParams, listInfo, obj, user,
                                advanceType, paramsMap,includeDetailField,isSubFormMain);
                    if (Util.isNotEmpty(subDataSql)) {
                        if (i > 0) {
                        allSubDataSqlWhere.append(" or ");
                        }
                    allSubDataSqlWhere.append(" (").append(subDataSql).append(") ");
                        i++;
                    }
                }

                // With both parts present, the main fragment is wrapped as "(1=1 ...)" so that its
                // leading "and" stays valid. For example, " and x=1" with the OR group "(A)"
                // becomes " and ( (1=1  and x=1)  and ( (A) )) ".
                if (Util.isNotEmpty(sqlWhere) && Util.isNotEmpty(allSubDataSqlWhere.toString())) {
                    // 主表条件整体加括号后再与子表的或条件相与
                    sqlWhere = " (1=1 " + sqlWhere + ") ";
                sqlWhere = " and (" + sqlWhere + " and (" + allSubDataSqlWhere.toString() + ")) ";
                } else if (Util.isNotEmpty(allSubDataSqlWhere.toString())) {
                // With no main condition, only the sub-data OR group is appended, under its own
                // "and".
                sqlWhere = sqlWhere + " and (" + allSubDataSqlWhere.toString() + ") ";
                }
            }

            /** 子表筛选sql拼接 */
            // 判读子表展开是否开启
        boolean openChildList = isMonitor || isPermissionTransfer ? false
            : rightUtil.isOpenChildList(listInfo, user.getTenantKey(), Util.null2String(params.get("isMobile")));
            // Child-list SQL is added only when the list has child expansion on for this device
            // type; monitor and permission-transfer requests never get it.
            if (openChildList) {
            sqlWhere += physicalTableUtil.getChildListSql(fieldColumnNameMap, params, user.getTenantKey(), "list",
                    paramsMap);
            }

            /** 条件规则sql拼接 */
        if (!isMonitor && !isPermissionTransfer) {
            // A positive conditionId loads a stored condition editor; only when it is missing or
            // not positive is inline conditionData JSON parsed instead, so the two never both
            // apply.
            if (Util.getLongValue(conditionId, 0L) > 0) {
                sqlWhere += getConditionSql(conditionId, params, objFieldsMap, user);
            }else if(!Util.isEmpty(conditionData)){
                try {
                    // 子表主数据时条件不需要嵌套子查询
                    EbuilderConditionDto ebuilderConditionDto = new EbuilderConditionDto();
                    // For a sub-form main query the condition SQL is built without nested
                    // sub-queries, as the inline comment notes.
                    ebuilderConditionDto.setSqlConditoinNeedSubQuery(!isSubFormMain);
                    // 设置到上下文中，后续处理不需要再传递
                    EbuilderConditionUtil.setEbuilderCondtionDto(ebuilderConditionDto);
                    sqlWhere +=
                            physicalTableConditionUtil.getConditionSqlWithTempData(StringUtils.toString(obj.getId()), (Map<String, Object>)new Gson().fromJson(conditionData,new TypeToken<Map<String, Object>>() {}.getType()),user,params);
                } finally {
                    // 清除上下文中的设置
                    EbuilderConditionUtil.remove();
                }

            }
            /** 监控权限 */
        } else {
            // Monitor and permission-transfer requests skip condition rules and get the monitor
            // right condition instead, built for this object and user.
            sqlWhere += monitorListUtil.getMonitorRightCondition(params, obj.getId(), true, user);
            }

            /** 分组接条件 */
            Map<String, List<String>> groupFields =
                (Map<String, List<String>>)params.getOrDefault("groupFields", Collections.emptyMap());
            // groupFields defaults to an empty map, so the group condition is added only when the
            // request supplies at least one group.
            if (Util.isNotEmpty(groupFields)) {
                sqlWhere += physicalTableUtil.getGroupConditionSqlNew(fieldColumnNameMap, groupFields, listInfo, user,
                    paramsMap);
            }

            /** 列表分组 */
            if (Util.isNotEmpty(listGroupField) && Util.isNotEmpty(groupOptionId)) {
                // List-group SQL needs both a group field and a chosen option; having only one of
                // the two falls through to the else branch.
                sqlWhere +=
                    physicalTableUtil.getListGroupSql(listGroupField, groupOptionId, user, fieldColumnNameMap, objFieldsMap);
            } else {
                // Clears PhysicalTableUtil's thread-local list-group filters so that values left
                // by an earlier call on this thread cannot affect queries that have no list
                // grouping.
                PhysicalTableUtil.advanceFilterListForListGroup.remove();
                PhysicalTableUtil.filterListForListGroup.remove();
            }

            /** 视图列表权限条件默认值 */
            // 将列表放入参数中，防止其他地方重新从数据库获取
        params.put("listInfo", listInfo);
            // The view-permission step receives the complete fragment and returns its replacement,
            // so it may wrap or extend everything built above; listInfo is put in params first so
            // that step can read the list from there.
            sqlWhere = physicalPerformancePermissionsUtil.getViewWhereSql(obj, user, params, sqlWhere);

            // 编辑状态下限制查询本身
            if (params.containsKey("editData") && Util.null2String(params.get("editData")).equals("true")) {
                // 当前编辑的数据id
                Long editDataId = Util.getLongValue(Util.null2String(params.get("editDataId")));
                // In edit mode only the row being edited is kept; editDataId is parsed from params
                // through Util.getLongValue before being concatenated into the SQL.
                sqlWhere += " and form_table_data.id = " + editDataId;
            }
        // Puts listInfo into params again after the view step, so the map holds the list on return
        // whatever that step did with the map.
        params.put("listInfo", listInfo);
            return sqlWhere;
        }



    /**
     * 是否关联流程
     * 
     * @param objId
     * @param user
     * @return
     */
    public boolean associatedFlow(Long objId, SimpleEmployee user) {
        // Returns true only when the approval check map has relateApproval set to true; a missing
        // key or a null value both give false.
        Map<String, Boolean> result = rightUtil.checkAllRelateApproval(user, objId);
        // The null check comes before booleanValue() so that a missing entry does not throw on
        // unboxing.
        if (result.get("relateApproval") != null && result.get("relateApproval").booleanValue()) {
            return true;
        }
        return false;
    }

    /**
     * 是否拥有全部数据权限
     * 
     * @param objId
     * @param user
     * @param rightType
     * @param belong
     * @return boolean
     */
    public boolean hasAllDataRight(Long objId, SimpleEmployee user, String rightType, String belong) {
        // 数据权限信息
        List<Permission> generalPermissions =
            permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), rightType, belong);
        // Stops at the first permission that is both of the universal "all data" type and
        // satisfied by the user or one of their linked accounts; an empty permission list returns
        // false.
        for (Permission permission : generalPermissions) {
            // 是否属于全部数据类型
            boolean belongUniversalType = permissionService.isBelongUniversalType(permission);
            // 是否有全部数据权限
            if (belongUniversalType && checkRightBase(user, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取流程权限
     *
     * @param objId
     * @param user
     * @param rightType
     * @return Integer 0 不存在 1 存在全表 2不存在全表
     */
    public int getWfRightFlag(Long objId, SimpleEmployee user, String rightType) {

        // The result codes are 0 when there are no flow-related permissions, 1 when a permission
        // grants the requested right type to the user, and 2 when permissions exist but none
        // grants it.
        int flag = 0;
        List<Permission> workflowPermissions = permissionMergeService.getAllWFPermissions(objId, user.getTenantKey());
        //获取对象权限信息中，仅与对象流程相关的权限，然后添加到流程权限列表中
        List<Permission> objEbuilderPermissions = permissionMergeService.getObjEbuilderPermissions(objId, user.getTenantKey());
        if (Util.isNotEmpty(objEbuilderPermissions)) {
            // Object permissions that relate to flows are added into the list returned for
            // workflow permissions, so one loop checks both sets.
            workflowPermissions.addAll(objEbuilderPermissions);
        }
        log.info("getWfRightFlag workflowPermissions.size:{}",workflowPermissions.size());
        if (workflowPermissions == null || workflowPermissions.size() == 0) {
            return flag;
        }
        for (Permission permission : workflowPermissions) {
            // 流程权限的权限信息
            CodeType codeType = permission.getCodeType();
            OrgType orgType = permission.getOrgType();
            // 流程权限的权限类型
            String permissionRightType = "," + Util.null2String(permission.getRightType()) + ",";
            // 是否属于全部数据类型
            boolean belongUniversalType = permissionService.isBelongUniversalType(permission);
            if(codeType != null && codeType == CodeType.obj_data_admin &&belongUniversalType ){
                // The right types are matched as comma-wrapped tokens: a rightType of "5" against
                // the stored value "5,6" tests ",5,6," for ",5," and matches, while "15" would not
                // match "5". An empty rightType never matches.
                if (!Util.isEmpty(rightType) && permissionRightType.contains("," + rightType + ",")) {
                    // 是否有流程权限
                    if (checkRightBase(user, permission)) {
                        return 1;
                    }
                }
            } else if (Util.isNotEmpty(orgType) && orgType ==OrgType.field_ebuilder && Util.isEmpty(permission.getConditionSql()) && Util.isEmpty(permission.getConditionData())) {

                // A field_ebuilder permission counts only when it has neither condition SQL nor
                // condition data, because a conditional permission cannot grant all rows.
                if (!Util.isEmpty(rightType) && permissionRightType.contains("," + rightType + ",")) {
                    log.info("getWfRightFlag orgType:{}",orgType);
                    // 是否有流程权限
                    if (checkRightBase(user, permission)) {
                        return 1;
                    }
                }
            } else if (Util.isNotEmpty(orgType) && orgType ==OrgType.field_ebuilder && Util.isEmpty(permission.getConditionSql()) && Util.isEmpty(permission.getConditionData())) {

                if (!Util.isEmpty(rightType) && permissionRightType.contains("," + rightType + ",")) {
                    log.info("getWfRightFlag orgType:{}",orgType);
                    // 是否有流程权限
                    if (checkRightBase(user, permission)) {
                        return 1;
                    }
                }
            }
        }
        // Reached when permissions exist but none matched in any branch.
        return 2;
    }

    /**
     * 判断权限
     * 
     * @param user
     * @param permission
     * @return boolean
     */
    public boolean checkRightBase(SimpleEmployee user, Permission permission) {

        // 查询对应关联人
        List<SimpleEmployee> userList = baseRightUtil.getSubAndMainUsersV2(user);
        // 执行判断
        if (Util.equals(userList.size(), 1)) {
            // When the account list has exactly one entry, the original user object is checked
            // rather than the list entry; otherwise the user passes if any main or secondary
            // account passes.
            return checkUserRightBase(user, permission);
        } else {
            // Short-circuits on the first account that holds the permission; an empty account list
            // skips the loop and returns false.
            for (SimpleEmployee subUser : userList) {
                // 执行判断
                boolean havePermission = checkUserRightBase(subUser, permission);
                if (havePermission) {
                    return true;
                }
            }
        }
        // Also reached when every linked account fails the check.
        return false;

    }

    /**
     * 子类方法判断权限
     * 
     * @param user
     * @param permission
     * @return boolean
     */
    public boolean checkUserRightBase(SimpleEmployee user, Permission permission) {
        // 封装基础权限判断的参数
        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(Util.getIntValue(permission.getCreatorRelated()),
            permission.getOrgType(), permission.getOrgId(), user, permission.getContainExtra(), null,
            permission.getMaxShowlevel(), permission.getMinShowlevel(), permission.getJobLevel(),
                permission.getJobLevelText(), permission.getOrgVirtualType(), "", permission.getRoleLevel());

        // 执行判断
        return baseRightUtil.checkUserSimpleBaseRight(simpleBaseRight);

    }

    /**
     * Convenience overload: no GROUP BY, not a sub-form main query and no detail table name.
     */
    public Map<String, Object> getRightSql(Long objId, String backFields, String tableName, String rightTableName,
            Map<String, Object> params, SimpleEmployee user, String orderBySql, String sqlWhere,
            List<Map<String, Object>> paramsMap) {
        // Passes "" as groupBySql, so the final SQL is never wrapped in a GROUP BY select.
        return getRightSql(objId, backFields, tableName, rightTableName, params, user, orderBySql,
            "", sqlWhere, paramsMap,false,"");
    }

    /**
     * 获取有权限的数据
     * 
     * @param objId 对象id
     * @param tableName 原始表名
     * @param rightTableName 右边sql的表名
     * @param params 参数
     * @param user 当前操作人员
     * @param sqlWhere sqlWhere;
     * @return sql、
     */
    public Map<String, Object> getRightSql(Long objId, String backFields, String tableName, String rightTableName,
            Map<String, Object> params, SimpleEmployee user, String orderBySql, String sqlWhere,
            List<Map<String, Object>> paramsMap,boolean isSubFormMain,String detailTableName) {

        // Only adds the empty groupBySql argument before reaching the full overload.
        return getRightSql(objId, backFields, tableName, rightTableName, params, user, orderBySql,
            "", sqlWhere, paramsMap,isSubFormMain,detailTableName);
    }

    /**
     * 获取有权限的数据
     *
     * @param objId 对象id
     * @param tableName 原始表名
     * @param rightTableName 右边sql的表名
     * @param params 参数
     * @param user 当前操作人员
     * @param sqlWhere sqlWhere;
     * @return sql、
     */
    public Map<String, Object> getRightSql(Long objId, String backFields, String tableName, String rightTableName,
        Map<String, Object> params, SimpleEmployee user, String orderBySql, String groupBySql, String sqlWhere,
        List<Map<String, Object>> paramsMap,boolean isSubFormMain,String detailTableName) {
        // fromKanBan is fixed to false; the full overload below takes it but does not read it.
        return getRightSql(objId, backFields, tableName, rightTableName, params, user, orderBySql,
            groupBySql, sqlWhere, paramsMap,isSubFormMain,detailTableName,false);
    }

    /**
     * 获取有权限的数据sql
     * @param objId 模块ID
     * @param backFields 查询字段
     * @param tableName 表名
     * @param rightTableName 所有权限的表名
     * @param params sql的参数
     * @param user 操作人
     * @param orderBySql 排序sql
     * @param groupBySql 分组sql
     * @param sqlWhere sql条件
     * @param paramsMap 条件参数
     * @param isSubFormMain 是否子（单）表
     * @param detailTableName 子表明细表名
     * @param fromKanBan 是否看板
     * @return
     */
    public Map<String, Object> getRightSql(Long objId, String backFields, String tableName, String rightTableName,
        Map<String, Object> params, SimpleEmployee user, String orderBySql, String groupBySql, String sqlWhere,
        List<Map<String, Object>> paramsMap,boolean isSubFormMain,String detailTableName,boolean fromKanBan) {
            // The result map always carries "sql" (with ORDER BY) and "realParams" (values in
            // placeholder order). The "innerSql" key (without ORDER BY) is written by
            // handleRuleSetTopSql on the early-return paths and directly on the other two exits.
            // Each early-return branch (monitor, permission transfer, share-to-me, no-permission
            // list, all rights without flow, object without permission id) builds its own filter
            // and returns before the parallel permission union below.
            Map<String, Object> result = new HashMap<>();
            String realSql = "";
        String realSqlWithTop = "";
        // negateConditionSql is passed to handleRuleSetTopSql on each early path, but that method
        // does not use it.
        String negateSqlWhere = Util.null2String(params.get("negateConditionSql"));
            // conditionSql is the set-top condition; rows matching it are flagged as is_top by the
            // LEFT JOIN that handleRuleSetTopSql builds.
            String topSqlWhere = Util.null2String(params.get("conditionSql"));
            String isRuleSetTop = Util.null2String(params.get("isRuleSetTop"));
        // querySetTopSql mirrors the filters added to sql. It starts with content only when
        // set-top is on with a non-blank condition; otherwise the appends below go into a builder
        // that never held the base query.
        StringBuilder querySetTopSql = new StringBuilder();
        String classifications = null;
        String searchClassifications = null;
        // The classification values stay null unless their keys are present, and the append
        // helpers skip null or empty values.
        if (params.containsKey("classifications")) {
            classifications = Util.null2String(params.get("classifications"));
        }
        if (params.containsKey("searchClassifications")) {
            searchClassifications = Util.null2String(params.get("searchClassifications"));
        }

            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        String readState = "";
            // Reads the read-state filter from field_14, which may be a list, a map or a scalar;
            // for a list only the last element is kept, so ["0","1"] yields "1".
            Object data_read_status = params.get("field_14");
            if (data_read_status instanceof List) { // 多选
                List dataReadStatus = (List)data_read_status;
                for (int idx = 0; idx < dataReadStatus.size(); idx++) {
                    if (dataReadStatus.get(idx) instanceof Map) {
                    readState = Util.null2String((String)((Map)dataReadStatus.get(idx)).get("field_14"));
                    } else {
                        readState = Util.null2String(dataReadStatus.get(idx));
                    }
                }
            } else if (data_read_status instanceof Map) {
            readState = Util.null2String((String)((Map)data_read_status).get("field_14"));
            } else {
                readState = Util.null2String(params.get("field_14"));
            }

            // 1.权限查询sql拼接
        String fromSql = "";
            // 子表获取主表日志
        if(isSubFormMain){
            // For a sub-form main query the read-log joins are built against the object's own
            // table name instead of the passed tableName.
            fromSql = getReadLogSql(user, params, obj.getTableName());
        } else {
            fromSql = getReadLogSql(user, params,tableName);
            }

        // The joins are appended only if tableName does not already contain them or the read
        // fragment, so reusing a tableName that already carries the joins does not add them twice.
        if (Util.isNotEmpty(fromSql) && !tableName.contains(fromSql)
            && !tableName.contains(READ_SQL_FRAGMENT)) {
                tableName += " " + fromSql;
            }
        // 是否拥有草稿箱数据权限
        boolean hasDraftData = dataUtil.checkObjHasDraftData(objId, user);
            // 批量删除时的前端
            String batchDelete = Util.null2String(params.get("batchDelete"));
        // 批量编辑
        boolean batchEditValue = "1".equals(Util.null2String(params.get("batchEditValue")))
            || "1".equals(Util.null2String(params.get("execlEdit")));
            // 批量分享
        boolean batchShare = "1".equals(Util.null2String(params.get("batchShare")));
        // 分享给我
        boolean isShareToMe = "1".equals(Util.null2String(params.get("isShareToMe")));
        // 是否是监控
        boolean isMonitor = "1".equals(Util.null2String(params.get("isMonitor")));
        // 是否是权限转让
        boolean isPermissionTransfer = "1".equals(Util.null2String(params.get("isPermissionTransfer")));
            // 批量标记已阅
        boolean hasBatchReadState = "1".equals(Util.null2String(params.get("batchMarkReadValue")));
            // The permission right type is "1" for view, "2" for edit and "3" for delete. The
            // delete check comes last, so a request flagged for both batch edit and batch delete
            // uses "3".
            String rightType = "1";
            // 如果是批量编辑-则要判断如何提供编辑权限view
            if (batchEditValue) {
                rightType = "2";
            }
            if (batchDelete.equals("1")) {
                rightType = "3";
            }
            // 权限类型 1查看 2编辑 3删除 5归档流程查看6流程编辑权限7流程删除权限
        StringBuilder sql = new StringBuilder();
            // The base query is the select list, then FROM, then the delete_type = 0 and tenant
            // filters; every later branch appends to it.
            sql.append(" select ").append(backFields);
        // Records the offset just past the select list, so set-top columns can be inserted there
        // later without rebuilding the query.
        int setTopColumnsAt = sql.length();
            sql.append(" from ").append(tableName).append(" where ")
                .append(" form_table_data.delete_type = 0 and ").append("form_table_data.tenant_key='")
                .append(user.getTenantKey()).append("'");
        // 拼接权限前后置sql(查询前增强)
        String sqlAdvice = rightSqlUtil.getBeforeQueryAdviceSql(obj, "form_table_data", params, user);
            // Before-query advice SQL is ANDed in its own parentheses ahead of the caller's
            // sqlWhere.
            if (Util.isNotEmpty(sqlAdvice)) {
                sql.append(" and ").append("(").append(sqlAdvice).append(")");
            }
            // The set-top copy is taken only when set-top is on and its condition is not blank,
            // and it receives the same sqlWhere as the main query.
            if ("1".equals(isRuleSetTop) && StringUtils.isNotBlank(topSqlWhere)) {
            querySetTopSql.append(sql).append(sqlWhere);
        }
            sql.append(sqlWhere);
        // 是否关联流程(合并流程)
        boolean associatedFlow = associatedFlow(objId, user);
            // Records the flow association in params as "1" or "0" for code that reads the map
            // later.
            params.put("associatedFlow", associatedFlow ? "1" : "0");
        // 是否有全部的读取权限
        boolean hasRight = hasAllDataRight(objId, user, rightType, "obj");

        // 最终的内部sql
        String innerSql = "";

            // 假如不设置权限列表
        String isNoPermissionList = Util.null2String(params.get("isNoPermissionList"));
        // 获取兼职
        List<Long> allUser = new ArrayList<>();
        // The id list starts with the user's own id and then adds the ids of their extra
        // organization records; it is passed to the permission builders as the set of identities
        // to match.
        allUser.add(user.getId());
        List<QueryExtraBaseInfoResult> baseInfoResult =
            hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getId(), user.getTenantKey());
        if (!CollectionUtils.isEmpty(baseInfoResult)) {
            allUser.addAll(baseInfoResult.stream().map(QueryExtraBaseInfoResult::getExtraInfoId)
                .collect(Collectors.toList()));
            }
            // Classification, classification search and batch read-state filters are added to both
            // the main query and the set-top copy, so the two select the same base rows.
            if (!StringUtils.isEmpty(classifications)) {
            appendClassificationLevel(sql, classifications);
                appendClassificationLevel(querySetTopSql,classifications);
            }
            if (!StringUtils.isEmpty(searchClassifications)) {
            appendSearchClassificationLevel(sql, searchClassifications);
                appendSearchClassificationLevel(querySetTopSql,searchClassifications);
            }
            // The read-state condition tests form_datalogs.id, an alias that exists only if
            // getReadLogSql added its read-state "1" join to tableName.
            if (hasBatchReadState) {
            appendReadStateCondition(sql);
                appendReadStateCondition(querySetTopSql);
            }

        // 对象的权限id
        String permissionId = obj.getPermissionId();

            // 当前是否是监控页面
            if (isMonitor) {
            // 根据不同的操作类型指定不同的权限
            String monitorRightType = batchDelete.equals("1") ? DataPermissionTypeEnum.monitor_delete.getValue()
                : batchEditValue ? DataPermissionTypeEnum.monitor_update.getValue()
                    : DataPermissionTypeEnum.monitor_read.getValue();
            // 是否有监控权限
            boolean monitorRight = permissionService.checkMonitorRight(objId, monitorRightType, user);
            // 拼接配合条件,排除草稿数据,只保留已完成,已归档的流程数据
            sql.append(" and ((").append("form_table_data").append(".is_flow = 1 and ").append("form_table_data")
                .append(".flow_status in (3,4)) or (").append("form_table_data").append(".is_flow = 0 or ")
                .append("form_table_data").append(".is_flow is null))");
            // sql参数(监控)
            List<Map<String, Object>> monitorSqlParams = new ArrayList<>();
            // With monitor right, only the flow-status filter is mirrored into the set-top copy;
            // the main query already received it just above.
            if (monitorRight) {
                querySetTopSql.append(" and ((").append("form_table_data").append(".is_flow = 1 and ")
                    .append("form_table_data").append(".flow_status in (3,4)) or (").append("form_table_data")
                    .append(".is_flow = 0 or ").append("form_table_data").append(".is_flow is null))");
            } else {
                // Without monitor right, the permission key is resolved, and DataSqlUtil produces
                // a complete monitor query that replaces both builders along with its own
                // parameters.
                permissionId = permissionUtils.getPermissionKey(permissionId);
                SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, rightType, hasRight,
                    "form_table_data", user, allUser, sqlWhere, paramsMap,sql.toString());
                SqlAndParam monitorDataSql = dataSqlUtil.getMonitorDataSql(sqlWhereParam);
                sql = new StringBuilder(monitorDataSql.getDataSql());
                    querySetTopSql = new StringBuilder(monitorDataSql.getDataSql());
                monitorSqlParams = monitorDataSql.getSqlPrams();
            }
                // Writes "sql" and "innerSql" into result, wrapping the query for set-top when
                // that is on.
                handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
            // Parameters are read by position: entry i must carry key "param_" + i, or null is
            // added for that slot. Base parameters come first, then the monitor parameters, in the
            // order their placeholders appear.
            List<Object> realParams = new ArrayList<>();
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
            for (int i = 0; i < monitorSqlParams.size(); i++) {
                Object value = monitorSqlParams.get(i).get("param_" + i);
                realParams.add(value);
            }
                // With set-top on, the base parameters are added a second time because
                // handleRuleSetTopSql embeds the query again inside its LEFT JOIN.
                if ("1".equals(isRuleSetTop) && StringUtils.isNotBlank(topSqlWhere)) {
                    for (int i = 0; i < paramsMap.size(); i++) {
                        Object value = paramsMap.get(i).get("param_" + i);
                        realParams.add(value);
                    }
                }
            result.put("realParams", realParams);
            return result;
            }

            // 权限转让
            if (isPermissionTransfer) {
            // The transfer request is rebuilt by stringifying and parsing the params entry, so it
            // may arrive as a map or as an object.
            PermissionTransferSelectRequest request = JSONUtil
                .parse(JSONUtil.stringify(params.get("permissionTransferParam")), PermissionTransferSelectRequest.class);
            // 拼接权限转让sql
            String transferShareDataSqlWhere =
                dataSqlUtil.transferShareDataSqlWhere(request, "form_table_data", objId, user);
            // The transfer share condition goes into both builders; after that this path adds no
            // other permission clauses.
            sql.append(transferShareDataSqlWhere);
            querySetTopSql.append(transferShareDataSqlWhere);
                // As in the monitor path, set-top wrapping and the base parameters (repeated for
                // set-top) complete the result.
                handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
            List<Object> realParams = new ArrayList<>();
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
                if ("1".equals(isRuleSetTop) && StringUtils.isNotBlank(topSqlWhere)) {
                    for (int i = 0; i < paramsMap.size(); i++) {
                        Object value = paramsMap.get(i).get("param_" + i);
                        realParams.add(value);
                    }
                }
            result.put("realParams", realParams);
            return result;
            }

            // 分享给自己
            if (isShareToMe) {
            // 通用权限中只拼接查看权限
                // 拼接配合条件
            sql.append(" and form_table_data.data_status=1 ")
                .append(dataSqlUtil.getShareWorkflowIdSqlCondition(obj, "form_table_data", user));
                querySetTopSql.append(" and form_table_data.data_status=1 ")
                    .append(dataSqlUtil.getShareWorkflowIdSqlCondition(obj, "form_table_data", user));
            // Share-to-me limits rows to the ids returned by the data_read share SQL; an empty
            // share SQL adds "1=2", so no rows are returned.
            String shareSql = rightSqlUtil.getShareSql(objId, user, DataPermissionTypeEnum.data_read.name());
            if (!Util.isEmpty(shareSql)) {
                sql.append(" and form_table_data.id in (" + shareSql + ")");
                    querySetTopSql.append(" and form_table_data.id in (" + shareSql + ")");
                } else {
                    sql.append(" and 1=2 ");
                    querySetTopSql.append(" and 1=2 ");
                }
                handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
            List<Object> realParams = new ArrayList<>();
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
                if ("1".equals(isRuleSetTop) && StringUtils.isNotBlank(topSqlWhere)) {
                    for (int i = 0; i < paramsMap.size(); i++) {
                        Object value = paramsMap.get(i).get("param_" + i);
                        realParams.add(value);
                    }
                }
            result.put("realParams", realParams);
            return result;
            }

            // 假如不需要权限
            if ("1".equals(isNoPermissionList) && !batchShare && !hasBatchReadState) {
                // The no-permission path applies only when batch share and batch read-state are
                // both off; it keeps published rows plus, when allowed, the user's own drafts.
                String readStateSql = "";
                // When any read-state filter was requested, flow rows (non-null FLOW_ID) are
                // excluded from the published-rows part.
                if (!"".equals(readState)) {
                readStateSql = "form_table_data.FLOW_ID is null and ";
                }
            sql.append(" and (").append(readStateSql).append("form_table_data.data_status=1 ");
                // 草稿箱
                if (hasDraftData) {
                // Drafts (data_status 0) are included only when the object allows draft data, and
                // only those created by the current employee.
                sql.append("or (").append("form_table_data.data_status =0  and form_table_data.creator=")
                    .append(user.getEmployeeId()).append(")");
                }
            sql.append(")");
                // The set-top copy receives the same status and draft filter but not the FLOW_ID
                // read-state part.
                querySetTopSql.append(" and (form_table_data.data_status=1 ");
                if (hasDraftData) {
                    querySetTopSql.append("or (").append("form_table_data.data_status =0  and form_table_data.creator=")
                        .append(user.getEmployeeId()).append(")");
                }
                querySetTopSql.append(")");
                handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
            List<Object> realParams = new ArrayList<>();
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
                if ("1".equals(isRuleSetTop) && StringUtils.isNotBlank(topSqlWhere)) {
                    for (int i = 0; i < paramsMap.size(); i++) {
                        Object value = paramsMap.get(i).get("param_" + i);
                        realParams.add(value);
                    }
                }
            result.put("realParams", realParams);
            return result;
            }

            // 没有关联流程且有全部的数据权限直接不需要使用sql来判断
        if (!associatedFlow && hasRight) {
            // All rights with no flow association means no row-level permission SQL is needed:
            // published non-flow rows are kept, plus the user's own drafts unless this is a batch
            // share.
            sql.append(" and (").append("form_table_data.data_status=1 and form_table_data.is_flow=0");
                // 非批量分享时包含自己的草稿数据
                if(!batchShare && hasDraftData){
                    sql.append(" or (").append("form_table_data.data_status =0  and form_table_data.creator=")
                            .append(user.getEmployeeId()).append(")");
                }

            sql.append(")");
            querySetTopSql.append(" and (").append("form_table_data.data_status=1 and form_table_data.is_flow=0");
            if (!batchShare && hasDraftData) {
                querySetTopSql.append(" or (").append("form_table_data.data_status =0  and form_table_data.creator=")
                    .append(user.getEmployeeId()).append(")");
            }
            querySetTopSql.append(")");
            // handleRuleSetTopSql below writes the "sql" key again, so the value stored here is
            // replaced.
            result.put("sql", sql.toString() + orderBySql);
                handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
            List<Object> realParams = new ArrayList<>();
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
                if ("1".equals(isRuleSetTop) && StringUtils.isNotBlank(topSqlWhere)) {
                    for (int i = 0; i < paramsMap.size(); i++) {
                        Object value = paramsMap.get(i).get("param_" + i);
                        realParams.add(value);
                    }
                }
            result.put("realParams", realParams);
            return result;
        }

            // 草稿箱数据和创建人自己可以查看自己的数据
            // 流程的数据不包括在草稿箱数据和创建人自己的数据中
        String formDataRightSql = "";
        String wfSql = "";
        String stagingSqlWhere = "";
        List<String> draftDatSqlAndFlowSql = new ArrayList<>();
            // 草稿箱数据
            if (hasDraftData) {
            // The draft clause here also requires is_flow = 0, keeping flow drafts in a separate
            // clause.
            draftDatSqlAndFlowSql.add("(form_table_data.data_status =0 and form_table_data.is_flow=0 and form_table_data.creator="
                + user.getEmployeeId() + ")");
            }
            // 流程的草稿箱数据
        Boolean hasFlow =
                ebuilderFlowForFormRPCService.getAssociatedApprovalIndEnable(user, Util.getLongValue(obj.getFormId()));
            // When the form's approval flow is enabled, the user's own flow drafts (flow_status 0)
            // become a second clause.
            if (hasFlow) {
            draftDatSqlAndFlowSql.add("(form_table_data.flow_status =0 and form_table_data.is_flow=1 and form_table_data.creator="
                + user.getEmployeeId() + ")");
            }
            // 将草稿数据和流程草稿数据合并
            if (Util.isNotEmpty(draftDatSqlAndFlowSql)) {
                // The draft clauses are ORed, so with both present this becomes " and ((drafts) or
                // (flow drafts))".
                stagingSqlWhere = " and (" + String.join(" or ", draftDatSqlAndFlowSql) + ")";
            }
            // A copy of paramsMap is taken before any permission builders run; it supplies the
            // leading entries of realParams.
            List<Map<String, Object>> formDataParamsMap = new ArrayList<>(paramsMap);
            // An object with no permission id has no row-level permission set. Batch share then
            // returns nothing via "1=2"; otherwise only the draft clauses apply, and they add no
            // filter at all when empty.
            if (permissionId == null) {
                if (batchShare) {
                formDataRightSql = sql.append(" and 1=2 ").toString();
            } else {
                formDataRightSql = sql.append(stagingSqlWhere).toString();
                }
            // innerSql keeps the query without ORDER BY, and the ordered form is stored under
            // "sql".
            innerSql = formDataRightSql;
            formDataRightSql = formDataRightSql + orderBySql;
            // 最终拼接sql
            result.put("sql", formDataRightSql);
            result.put("innerSql", innerSql);

            // This path adds only base parameters because it appends no parameterized clauses.
            List<Object> realParams = new ArrayList<>();
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
            result.put("realParams", realParams);
            return result;
        }

            // 权限类型 1查看 2编辑 3删除 5归档流程查看6流程编辑权限7流程删除权限

            if ("1".equals(isRuleSetTop)) {
            // Every branch that adds to sql has returned above, so sql is still the base query and
            // the set-top columns go in right after the select list.
            sql.insert(setTopColumnsAt, rightSqlUtil.appendSetTopColunmsNew(topSqlWhere));
            }

            // 最终的realSql
        realSql = sql.toString();
            // 关联了流程的话加上 主流程的id
        permissionId = permissionUtils.getPermissionKey(permissionId);
        // permissionType:子查询内添加权限类型,单独1 / 单独流程查看权限5/流程编辑6/流程删除7/流程查看权限和编辑权限5,6/流程查看类型和流程删除类型5,7/
        // *流程编辑类型和流程删除类型6,7/多类型1,5,6等(以4为全部)
            SqlWhereParam sqlWhereParam =
                new SqlWhereParam(obj, permissionId, rightType, hasRight, "form_table_data", user, allUser, sqlWhere, paramsMap);

        // The merge below treats the first result as the main form-data clause and ORs the rest,
        // so getFormDataSqlWhere must stay the first task added.
        CompletableFutureUtil<SqlAndParam> completableFutureUtil = new CompletableFutureUtil<>("getRightSql");
            // Every permission task shares one SqlWhereParam.
            completableFutureUtil.addSupplyFuture(() -> {
                // 各子线程共用同一份sql参数
                return dataSqlUtil.getFormDataSqlWhere(sqlWhereParam);
            });
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.getCeatorSelfSqlWhere(sqlWhereParam);
            });
            // 动态权限或条件
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.getDynamicPermissionSqlWhere(sqlWhereParam);
            });
            // 权限扩展sql
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam);
            });
            // The share clause is left out for batch delete, so shared rows can be viewed or
            // edited but not bulk-deleted through sharing.
            if (!batchDelete.equals("1")) {
                completableFutureUtil.addSupplyFuture(() -> {
                    return dataSqlUtil.getShareSqlWhere(sqlWhereParam);
                });
            }
            // 草稿箱
            if (!batchShare && hasDraftData) {
                // The draft permission clause is left out for batch share, matching the other
                // paths that keep drafts out of sharing.
                completableFutureUtil.addSupplyFuture(() -> {
                    return dataSqlUtil.getStagingSqlWhere(sqlWhereParam);
                });
            }
            // 流程
            if (associatedFlow) {
                // 流程权限类型层
                String wfRightType = "5";
                // 删除权限放到 6.7权限中
                if (batchDelete.equals("1")) {
                    // The flow right type is "5" for view, "6" for edit and "7" for delete; delete
                    // is checked first, so it wins when both flags are set.
                    wfRightType = "7";
                } else if (batchEditValue) {
                    wfRightType = "6";
                }
                // Flow clauses get their own SqlWhereParam carrying the flow right type, while the
                // form clauses keep rightType.
                SqlWhereParam wfSqlWhereParam = new SqlWhereParam(obj, permissionId, wfRightType, hasRight,
                    "form_table_data", user, allUser, sqlWhere, paramsMap);
                completableFutureUtil.addSupplyFuture(() -> {
                    return dataSqlUtil.archiveWFSqlWhere(wfSqlWhereParam);
                });
                // The batch-share flag is set on the flow parameter object after the archived-flow
                // task has been added.
                wfSqlWhereParam.setBatchShare(batchShare);
                // 非归档流程,只有查看权限
                if (wfRightType.equals("5")) {
                    // Non-archived flow rows are added only for flow view rights (type "5"); edit
                    // and delete through flow permissions cover archived flow data only.
                    completableFutureUtil.addSupplyFuture(() -> {
                        return dataSqlUtil.noArchiveWFSqlWhere(wfSqlWhereParam);
                    });
                }
            }

            // 首个结果为主表权限条件,其余按照应有权限的取并集
            completableFutureUtil.doAll();
            // doAll waits for every task, so this list holds one SqlAndParam per added task.
            List<SqlAndParam> sqlAndParams = completableFutureUtil.get();

            // 参数按照sql顺序排列
        List<Object> realParams = new ArrayList<>();
            // realParams is built in placeholder order: base parameters, then form-data clause
            // parameters, then each later non-empty clause's parameters.
            for (int i = 0; i < formDataParamsMap.size(); i++) {
                Object value = formDataParamsMap.get(i).get("param_" + i);
                realParams.add(value);
            }

            // 首个数据为主表权限数据
            SqlAndParam formDataSqlAndParam = sqlAndParams.get(0);
            // The form-data clause always opens the permission group, even if its SQL text is
            // empty.
            String formDataSqlWhere = formDataSqlAndParam.getDataSql();
            // 按照顺序添加数据参数
            for (int i = 0; i < formDataSqlAndParam.getSqlPrams().size(); i++) {
                Object value = formDataSqlAndParam.getSqlPrams().get(i).get("param_" + i);
                realParams.add(value);
            }

            // 将其余sql数据进行拼接
        StringBuilder otherSqlBuilder = new StringBuilder();
        List<List<Map<String, Object>>> otherSqlParams = new ArrayList<List<Map<String, Object>>>();
            // Clauses with empty SQL are skipped, and so are their parameters, so parameter order
            // stays aligned with the placeholders actually written.
            for (int j = 1; j < sqlAndParams.size(); j++) {
                SqlAndParam sqlAndParam = sqlAndParams.get(j);
                if (!Util.isEmpty(sqlAndParam.getDataSql())) {
                    if (Util.isNotEmpty(otherSqlBuilder.toString())) {
                        otherSqlBuilder.append(" or ");
                    }
                    otherSqlBuilder.append(sqlAndParam.getDataSql());
                otherSqlParams.add(sqlAndParam.getSqlPrams());
                }
            }
            String otherSqlWhere = otherSqlBuilder.toString();
            // The permission group becomes " and (form or c1 or c2) "; with no other clauses it is
            // just " and (form) ".
            sql.append(" and (").append(formDataSqlWhere);
            if (Util.isNotEmpty(otherSqlWhere)) {
            sql.append(" or ").append(otherSqlWhere);
            }

            sql.append(") ");
        // 最终用于计数sql
        realSql = sql.toString();
            // 内部sql
            innerSql = realSql;

        // The other clauses' parameters are added in the same order their SQL was ORed in.
        for (List<Map<String, Object>> otherSqlParam : otherSqlParams) {
            for (int i = 0; i < otherSqlParam.size(); i++) {
                Object value = otherSqlParam.get(i).get("param_" + i);
                realParams.add(value);
            }
        }

            // ORDER BY is added before any GROUP BY wrapping, so with a GROUP BY it sits inside
            // the wrapped sub-select.
            realSql = realSql + orderBySql;
        if (StringUtils.isNotBlank(groupBySql)) {
            // With grouping, the ordered query becomes a sub-select aliased t, grouped outside,
            // and closed with "order by null".
            realSql = "select * from (" + realSql + ") t " + groupBySql + " order by null ";
        }
        // 最终的sql
        result.put("sql", realSql);
            // innerSql holds the permission-filtered query with no ORDER BY or GROUP BY wrapping.
            result.put("innerSql", innerSql);
            result.put("realParams", realParams);
            return result;
        }

    /**
     * Builds a select over archived flow rows (is_flow 1, data_status 1, flow_status 3 or 4, not
     * deleted) for the user's tenant. The filter depends on wfRightFlag as returned by
     * getWfRightFlag.
     */
    public String getArchiveWFSql(String tableName, String permissionId, String batchDelete, boolean batchEditValue,
            SimpleEmployee user, Obj obj, int wfRightFlag, boolean isBrowser) {
            String archiveWFSql = "";
            // The FROM clause uses the object's table name; the tableName argument is only passed
            // as mainDataTable in the annotation map.
            archiveWFSql = "select form_table_data.* from " + obj.getTableName() + " form_table_data ";

        String condition = " where is_flow = 1 and data_status = 1    and flow_status in (3,4)    and delete_type = 0  and form_table_data.tenant_key='"
            + user.getTenantKey() + "'";
            archiveWFSql += condition;
            // 0 没流程数据权限 1 有流程全部数据权限 2 还需要判断流程
            if (wfRightFlag == 0) {
                // Flag 0 means no flow permission, so an empty string is returned and the caller
                // must handle it.
                return "";
            }
            // Flag 1 means full flow rights, so the archived-row select is returned with no
            // permission filter.
            if (wfRightFlag == 1) {
                return archiveWFSql;
            }
            // For flag 2 the annotation map tells permissionUtils.rightSql which table, alias,
            // key, tenant and current user to filter on.
            Map<String, String> annotationValueMap = new HashMap<>();
            annotationValueMap.put("permissionExtra", "1");
            annotationValueMap.put("mainDataTable", tableName);
            annotationValueMap.put("mainDataTableAlias", "form_table_data");
            annotationValueMap.put("permissionId", permissionId);
            // 权限类型 1查看 2编辑 3删除 5归档流程查看6流程编辑权限7流程删除权限
            if (batchDelete.equals("1")) {
                // The permission type follows the same rule as getRightSql: "7" for delete, "6"
                // for edit, else "5".
                annotationValueMap.put("permissionType", "7");
            } else if (batchEditValue) {
                annotationValueMap.put("permissionType", "6");
            } else {
                annotationValueMap.put("permissionType", "5");
            }
            annotationValueMap.put("permissionSubordinate", "0");
            annotationValueMap.put("primaryKey", "id");
            annotationValueMap.put("permissionTypeCompare", "=");
            annotationValueMap.put("tenantKey", user.getTenantKey());
            annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));

            // rightSql receives the archived-row select and an empty parameter list, and its
            // return value replaces the SQL.
            archiveWFSql = permissionUtils.rightSql(obj, archiveWFSql, new ArrayList<>(), annotationValueMap, user);

        return archiveWFSql;
        }

    /**
     * 获取分享流程权限
     * 
     * @return String
     */
    public String getWfShareSql(SimpleEmployee user) {
            // Builds share SQL over wfc_requestbase aliased t1: first with permission type "3",
            // then with type "2", reusing the same annotation map.
            Map<String, String> annotationValueMap = new HashMap<>();
            annotationValueMap.put("mainDataTable", "wfc_requestbase");
            annotationValueMap.put("mainDataTableAlias", "t1");
            annotationValueMap.put("permissionId", "wfc_share");
            annotationValueMap.put("permissionType", "3");
            annotationValueMap.put("permissionSubordinate", "0");
            annotationValueMap.put("primaryKey", "requestid");
            annotationValueMap.put("permissionTypeCompare", "=");
            annotationValueMap.put("tenantKey", user.getTenantKey());
            annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
            // "where 1=1" lets rightSql append its conditions with a leading "and".
            String wfShareSql = "select requestid from wfc_requestbase t1 where 1=1 ";
            // The object argument is null because this share SQL is not tied to a form object.
            wfShareSql = permissionUtils.rightSql(null, wfShareSql, new ArrayList<>(), annotationValueMap, user);
        // 获取已读流程分享sql
        String shareSql = "select requestid from wfc_requestbase t1 where 1=1 ";
            // Only permissionType changes for the second query; every other annotation entry
            // carries over from the first call.
            annotationValueMap.put("permissionType", "2");
            // When both parts are non-blank they are combined with UNION ALL, so a requestid
            // matching both may appear twice.
            if (StringUtils.isNotBlank(wfShareSql)) {
                shareSql = permissionUtils.rightSql(null, shareSql, new ArrayList<>(), annotationValueMap, user);
                if (StringUtils.isNotBlank(shareSql)) {
                    wfShareSql = wfShareSql + " UNION ALL " + shareSql;
                }
            } else {
                // When the type "3" query is blank, the type "2" query alone becomes the result.
                wfShareSql = permissionUtils.rightSql(null, shareSql, new ArrayList<>(), annotationValueMap, user);
            }
            return wfShareSql;
        }

    @Deprecated
    public String getSqlFrom(Obj obj, SimpleEmployee user, String tableName, String backFields) {
        return null;
    }

    /** 实体表获取sql */
    public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String tableName, String backFields) {
        // Uses a fresh params map and no field id, so the browser advice step in the full overload
        // is skipped.
        return getSqlFrom(obj, tenantKey, employeeId, tableName, new HashMap<>(), backFields);
    }

    /** 实体表获取sql */
    public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String tableName, Map<String, Object> params,
            String backFields) {
        // Passes "" as fieldId, which also skips the browser advice step.
        return getSqlFrom(obj, tenantKey, employeeId, tableName, params, backFields, "");
    }

    /** 实体表获取sql */
    public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String tableName, Map<String, Object> params,
            String backFields, String fieldId) {
            // If the employee lookup returns null, a bare employee with only tenant and id is
            // built, so the permission checks below still have a user to work with.
            SimpleEmployee simpleEmployee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
            if(Objects.isNull(simpleEmployee)) {
                simpleEmployee = new SimpleEmployee();
                simpleEmployee.setTenantKey(tenantKey);
                simpleEmployee.setId(employeeId);
            }
            // otherOptionFields is read only when it is a List; for those field ids an extra type
            // column is selected as well.
            List<Long> otherOptionFields = (params.get("otherOptionFields") != null && params.get("otherOptionFields") instanceof List) ? (List<Long>)params.get("otherOptionFields") : null;
            // Permission checks here always use view right "1" with the "obj" scope, regardless of
            // the caller.
            boolean associatedFlow = associatedFlow(obj.getId(), simpleEmployee);
            boolean hasRight = hasAllDataRight(obj.getId(), simpleEmployee, "1", "obj");
            String permissionId = obj.getPermissionId();
            // Selects columns for the object's main fields whose ids map to a column name; fields
            // with no name in the form's id-to-name map are skipped.
            List<Map<String, Object>> showFieldMaps = fieldPublicDao.getMainFieldsByObjIdMap(obj.getId(),simpleEmployee);
            Map<String, String> fieldIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), simpleEmployee);
            String allFields = "";
            for (Map<String, Object> showFieldMap : showFieldMaps) {
                String id = StringUtils.toString(showFieldMap.get("id"));
                String componentKey = StringUtils.toString(showFieldMap.get("component_key"));
            Boolean ebuilderDataNameConvert = Util.getBooleanValue(Util.null2String(showFieldMap.get("multi_select")),false);
                if (Util.isNotEmpty(fieldIdToNameMap.get(id))) {
                    // Position and HRM multi-select components get their column lists from their
                    // field service helpers; every other field becomes "form_table_data.<name>,".
                    if (componentKey.equals("PositionComponent")) {
                        allFields += PositionComponentFieldServiceImpl.buildAllFileName(fieldIdToNameMap.get(id), "form_table_data");
                    } else if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)){
                    allFields += AbsHrmComboSelectFieldService.buildAllFieldName(fieldIdToNameMap.get(id),
                        "form_table_data");
                    } else {
                        allFields += "form_table_data." + fieldIdToNameMap.get(id) + ",";
                }

                    // Adds the type column that AbsHrmComboSelectFieldService.buildTypeField names
                    // for the field.
                    if (otherOptionFields != null && otherOptionFields.contains(Util.getLongValue(id))) {
                        allFields += "form_table_data." + AbsHrmComboSelectFieldService.buildTypeField(fieldIdToNameMap.get(id)) + ",";
                    }

                }
            }
            // System fields go last, after the comma that ends each custom-field entry.
            allFields += PhysicalTableUtil.getAllSysFieldsForSql("form_table_data");
            // The base filter keeps only non-deleted, published rows of the given tenant.
            String sqlWhere = " where form_table_data.delete_type = 0 and form_table_data.data_status =1  and form_table_data.tenant_key='"
            + tenantKey + "' ";

        // Browser advice applies only when a field id is given; the configured advice beans are
        // filtered for this user and the EBUILDERBROWSER type.
        if (Util.isNotEmpty(fieldId)) {
                List<EbuilderListConfig.EbuilderBrowserAdviceBean> adviceBeans =
                    (List) Util.emptyOr(ebuilderConfiguration.getListConfig().getEbuilderBrowserAdviceBeans(), new ArrayList<>());
                List<EbuilderListConfig.EbuilderBrowserAdviceBean> allAdviceBeans =
                    adviceConfigUtil.getAdviceConfigs(adviceBeans, simpleEmployee, AdviceConfigTypeEnum.EBUILDERBROWSER);
                // backFields is passed in through params so the advice call can replace it; a
                // non-empty value left there afterwards becomes the new select list.
                params.put("backFields", backFields);
                String sqlAdvice =
                    rightSqlUtil.getListDataAdviceSql(obj, PhysicalTableUtil.checkIsPhysicalTableByObj(obj) ? "form_table_data" : "ebdf_data", params,
                        simpleEmployee, "beforeWhere", allAdviceBeans, fieldId);
                // 如果字段被替换了 则需要重新赋值
                if (Util.isNotEmpty(params.get("backFields"))) {
                    backFields = Util.null2String(params.get("backFields"));
                }
                // The key is removed so that the caller's params do not keep the temporary
                // backFields entry.
                params.remove("backFields");

            // The advice SQL is ANDed into the base WHERE in its own parentheses.
            if (Util.isNotEmpty(sqlAdvice)) {
                sqlWhere += " and (" + sqlAdvice + ")";
            }
        }
        String sql = "select " + allFields + " from " + obj.getTableName() + " form_table_data " + sqlWhere;
            String tempSql = sql;

        String fromSql = "";
            // 1.权限查询sql拼接
        if (permissionId == null) {
            // An object with no permission id gets "1=2", so the browse query returns no rows.
            fromSql = sql + " and 1=2";

            } else {
                fromSql = sql;
            // Uses the same permission clause builders as getRightSql, but always with view right
            // "1", no extra-organization id list and an empty parameter list.
            permissionId = permissionUtils.getPermissionKey(permissionId);
            // 拼接第一层权限条件
            SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, "1", hasRight, "form_table_data", simpleEmployee, null, sqlWhere, new ArrayList<>());

            // 各权限条件取并集,流程相关sql权限单独拼接
            // 以下为子线程处理
            CompletableFutureUtil<SqlAndParam> completableFutureUtil =
                new CompletableFutureUtil<>("physicalSqlFrom");
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.getFormDataSqlWhere(sqlWhereParam);
            });

            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.getCeatorSelfSqlWhere(sqlWhereParam);
            });

            // 动态权限或条件
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.getDynamicPermissionSqlWhere(sqlWhereParam);
            });
            // 权限扩展sql
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam);
            });

            // 流程
            if (associatedFlow) {
                // 归档以及非归档流程sql单独拼接
                SqlWhereParam wfSqlWhereParam = new SqlWhereParam(obj, permissionId, "5", hasRight, "form_table_data", simpleEmployee, null, sqlWhere, new ArrayList<>());
                // When flows are associated, archived and non-archived flow clauses are always
                // both added with flow view type "5".
                completableFutureUtil.addSupplyFuture(() -> {
                    return dataSqlUtil.archiveWFSqlWhere(wfSqlWhereParam);
                });
                // 非归档
                completableFutureUtil.addSupplyFuture(() -> {
                    return dataSqlUtil.noArchiveWFSqlWhere(wfSqlWhereParam);
                });
            }

            // 分享sql
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.getShareSqlWhere(sqlWhereParam);
            });
            // The order of the results does not matter here because all clauses are ORed equally;
            // unlike getRightSql, no main clause is singled out.
            completableFutureUtil.doAll();
            List<SqlAndParam> sqlAndParams = completableFutureUtil.get();
            StringBuilder realSqlBuilder = new StringBuilder();
            for (SqlAndParam sqlAndParam : sqlAndParams) {
                // Each clause's SQL text comes from DataSqlUtil.getSqlWhereString; blank clauses
                // are skipped, so with no clauses at all the base query stays unfiltered by
                // permissions.
                String sqlWhereString = DataSqlUtil.getSqlWhereString(sqlAndParam);
                if (StrUtil.isBlank(sqlWhereString)) {
                    continue;
                }
                if (Util.isNotEmpty(realSqlBuilder.toString())) {
                    realSqlBuilder.append(" or ");
                }
                realSqlBuilder.append(sqlWhereString);
            }
            // The non-empty clauses are added as " and (c1 or c2 ...) ".
            if (StrUtil.isNotBlank(realSqlBuilder.toString())) {
                fromSql = fromSql + " and (" + realSqlBuilder.toString() + ") ";
            }
        }
        if (Util.isNotEmpty(fromSql)) {
            // Wraps the filtered query as a sub-select aliased form_table_data, so backFields
            // written against that alias select from the permission-filtered rows.
            fromSql = " select " + backFields + " from (" + fromSql + " ) form_table_data";
        }
            return fromSql;
        }

    /**
     * 获取列表分组设置的自定义分组查询条件
     */
    public String getCustomConditionsSql(Long objId, SimpleEmployee user, List<? extends ViewGroupSet> groupCustomSets,
        Map<String, Object> groupCustomParams, boolean advanceSearch, Map<String, Object> params) {
        // Defaults to joining different groups with "and" and to no explicit list id.
        return getCustomConditionsSql(objId, user, groupCustomSets, groupCustomParams, advanceSearch, params,
            "and", null);
    }

    public String getCustomConditionsSql(Long objId, SimpleEmployee user, List<? extends ViewGroupSet> groupCustomSets,
        Map<String, Object> groupCustomParams, boolean advanceSearch, Map<String, Object> params, String conditionType) {
        // Leaves the list id null, so the full overload falls back to a listId in params.
        return getCustomConditionsSql(objId, user, groupCustomSets, groupCustomParams, advanceSearch, params,
            conditionType, null);
    }

    /**
     * Each custom group's chosen options become condition SQL. Options within a group are ORed.
     * Groups are joined by conditionType, except groups that are also query-condition groups of
     * the list: those are ANDed together and placed after the others.
     */
    public String getCustomConditionsSql(Long objId, SimpleEmployee user, List<? extends ViewGroupSet> groupCustomSets,
        Map<String, Object> groupCustomParams, boolean advanceSearch, Map<String, Object> params, String conditionType,
        Long listId) {
        // 自定义分组
        List<String> customConditions = new ArrayList<>();
        // 与查询条件相同的自定义分组放最后,并且是与条件
        List<String> groupCustomConditions = new ArrayList<>();

        // An explicit listId takes priority; params.listId is used only when none was passed.
        if (Util.isEmpty(listId) && params.containsKey("listId")) {
            listId = Util.getLongValue(params.get("listId"));
        }
        // 查询条件中存在的分组id
        Set<Long> groupIds = new HashSet<>();
        // Only a positive list id loads the list's groups; their ids mark which custom groups
        // count as query-condition groups.
        if (Util.isNotEmpty(listId) && listId > 0) {
            List<ListGroup> groups = groupDao.getByListId(listId, user.getTenantKey(), 1, 1);
            groupIds.addAll(groups.stream().map(BaseEntity::getId).collect(Collectors.toSet()));
        }
        // 将groupCustomSets按照groupId分组
        Map<Long, List<ViewGroupSet>> groupCustomSetsMap =
            groupCustomSets.stream().collect(Collectors.groupingBy(ViewGroupSet::getGroupId));
        // 遍历分组,每个分组对应的选项为一个List
        for (Map.Entry<Long, List<ViewGroupSet>> entry : groupCustomSetsMap.entrySet()) {
            // The chosen options for a group are looked up by the group id as a string; groups
            // with no value in groupCustomParams are skipped.
            Object value = groupCustomParams.get(StringUtils.toString(entry.getKey()));
            if (Util.isEmpty(value)) {
                continue;
            }
            // 选项id列表
            List<String> setIds = new ArrayList<>();
            // 每个分组对应的选项
            List<String> oneCustomConditions = new ArrayList<>();
            // 是否为查询条件中的分组
            boolean isGroupCondition = groupIds.contains(entry.getKey());
            // 该key中有多个选项,一个key的条件作为一个并集
            if(value instanceof List ) {
                // A list value holds several entries; each is either a map keyed
                // "GroupCustom_<groupId>" or a bare option id.
                List<Object> valueList = (List) value;
                // 可能多个key的分组条件
                for (int idx = 0; idx < valueList.size(); idx++) {
                    // setIds is declared per group, so ids added as scalars build up across the
                    // entries of the same group, while a list value replaces it.
                    Object setsObj;
                    if(valueList.get(idx)instanceof Map) {
                        Map<String,Object> valueMap = (Map<String,Object>)valueList.get(idx);
                        setsObj = valueMap.get("GroupCustom_" + StringUtils.toString(entry.getKey()));
                    } else {
                        setsObj= StringUtils.toString(valueList.get(idx));
                    }

                    // The option ids may arrive as a List or as a single String or Long; any other
                    // type adds no ids.
                    if (setsObj instanceof List) {
                        setIds = (List<String>)setsObj;
                    } else if (setsObj instanceof String || setsObj instanceof Long) {
                        setIds.add(StringUtils.toString(setsObj));
                    }
                    if (!Util.isEmpty(setIds)) {
                        List<String> setConditions = new ArrayList<>();
                        for (ViewGroupSet set : entry.getValue()) {
                            // Only options whose id appears among the chosen ids, and that have
                            // condition data, produce SQL.
                            if(!setIds.contains(StringUtils.toString(set.getId()))) {
                                continue;
                            }
                            String conditionData = set.getConditionData();
                            if (Util.isEmpty(conditionData)) {
                                continue;
                            }
                            // The stored condition JSON is parsed into a map with Gson and turned
                            // into SQL for this object.
                            String conditionSql = physicalTableConditionUtil.getBaseConditionStr("",
                                StringUtils.toString(objId),
                                (Map<String, Object>)new Gson().fromJson(conditionData,
                                    new TypeToken<Map<String, Object>>() {}.getType()),
                                user, params);
                            if (Util.isNotEmpty(conditionSql)) {
                                setConditions.add(conditionSql);
                            }
                        }
                        // 同key内条件为或
                        if (Util.isNotEmpty(setConditions)) {
                            // The chosen options of one entry are ORed, so options c1 and c2 give
                            // "(c1 or c2)".
                            String setConditionsSql = "(" + String.join(" or ", setConditions) + ")";
                            oneCustomConditions.add(setConditionsSql);
                        }
                    }
                }
                // 选项拼接了之后需要作为一个条件,其所有选项需要进行并集
                if (Util.isNotEmpty(oneCustomConditions)) {
                    // All entries of the group are ORed again into one condition, which goes to
                    // the query-group list or the custom list.
                    String setConditionsSql = "(" + String.join(" or ", oneCustomConditions) + ")";
                    // 当前key包含查询条件则放在后面拼接
                    if(isGroupCondition) {
                        groupCustomConditions.add(setConditionsSql);
                    }else {
                        customConditions.add(setConditionsSql);
                    }
                }
                // The list form is fully handled above, so the single-value handling below is
                // skipped.
                continue;
            }
            // 该key中只有一个条件
            Object setsObj;
            // In advanced search the value must be a map that holds the ids under
            // "GroupCustom_<groupId>"; otherwise the value itself holds the ids.
            if(advanceSearch) {
                Map<String,Object> valueMap = (Map<String,Object>)value;
                setsObj = valueMap.get("GroupCustom_" + StringUtils.toString(entry.getKey()));
            }else {
                setsObj = value;
            }
            // 获取到当前实际需要进行拼接条件的选项id
            if (setsObj instanceof List) {
                // The same three id forms as in the list branch are accepted here.
                setIds = (List<String>)setsObj;
            } else if (setsObj instanceof String || setsObj instanceof Long) {
                setIds.add(StringUtils.toString(setsObj));
            }
            // A group with no usable option ids adds no condition.
            if (Util.isEmpty(setIds)) {
                continue;
            }
            // 遍历分组下的所有选项
            List<String> setConditions = new ArrayList<>();
            // Options that were not chosen, or that have no condition data, are skipped.
            for (ViewGroupSet set : entry.getValue()) {
                // 该选项未传过来则不需要进行拼接
                if(!setIds.contains(StringUtils.toString(set.getId()))) {
                    continue;
                }
                String conditionData = set.getConditionData();
                if (Util.isEmpty(conditionData)) {
                    continue;
                }
                String conditionSql = physicalTableConditionUtil.getBaseConditionStr("",
                    StringUtils.toString(objId), (Map<String, Object>)new Gson().fromJson(conditionData,
                        new TypeToken<Map<String, Object>>() {}.getType()),
                    user, params);
                if (Util.isNotEmpty(conditionSql)) {
                    setConditions.add(conditionSql);
                }
            }
            // 同key内条件为或
            if (Util.isNotEmpty(setConditions)) {
                // Same OR grouping as in the list branch, filed by whether the group is a
                // query-condition group.
                String setConditionsSql = "(" + String.join(" or ", setConditions) + ")";
                // 当前key包含查询条件则放在后面拼接
                if(isGroupCondition) {
                    groupCustomConditions.add(setConditionsSql);
                }else {
                    customConditions.add(setConditionsSql);
                }
            }
        }
        // With custom conditions "(a)" and "(b)" under conditionType "or" and a query group "(c)",
        // the result is "(((a) or (b))) and (((c)))".
        String customConditionsSql = "";
        String groupCustomConditionsSql = "";
        // conditionType is inserted between groups as given, with one space on each side.
        if (Util.isNotEmpty(customConditions)) {
            customConditionsSql = "(" + String.join(" " + conditionType + " ", customConditions) + ")";
        }
        if (Util.isNotEmpty(groupCustomConditions)) {
            // Query-condition groups are always ANDed, whatever conditionType is.
            groupCustomConditionsSql = "(" + String.join(" and ", groupCustomConditions) + ")";
        }
        if (Util.isNotEmpty(customConditionsSql) && Util.isNotEmpty(groupCustomConditionsSql)) {
            return "(" + customConditionsSql + ") and (" + groupCustomConditionsSql + ")";
        }
        // When only one side is non-empty, plain concatenation returns that side, and with neither
        // it returns "".
        return customConditionsSql + groupCustomConditionsSql;
    }

    /**
     *
     * @Description 拼接设置置顶条件
     */
    private Map<String, Object> handleRuleSetTopSql(String isRuleSetTop, StringBuilder sql, String topSqlWhere,
        String negateSql, Map<String, Object> result, String orderBySql) {
            // With set-top on and a condition, the query becomes "select * from ( select
            // form_table_data.*, is_top from (S) form_table_data LEFT JOIN (S + condition) little
            // ... ) form_table_data" followed by orderBySql. orderBySql can therefore sort on
            // is_top.
            if ("1".equals(isRuleSetTop)) {
                if (!StringUtils.isEmpty(topSqlWhere)) {
                // Rows of S that also match the set-top condition join to little and get is_top 1;
                // rows that do not match get is_top 0.
                String finalSql =
                    "select form_table_data.* " + appendSetTopColunms(topSqlWhere) + " from (" + sql + ") form_table_data "
                        + appendSetTopRule(sql.toString(), topSqlWhere);
                // The extra outer select puts orderBySql outside the join, so it can use the
                // is_top alias.
                result.put("sql", "select * from ( " + finalSql + ") form_table_data " + orderBySql);
                } else {
                    result.put("sql", sql.toString() + orderBySql);
                }
            } else {
            result.put("sql", sql.toString() + orderBySql);
            }
        // innerSql always holds the unwrapped query, without the set-top join or ORDER BY.
        result.put("innerSql", sql.toString());
        return result;
        }

    /**
     * 拼接置顶列
     */
    private String appendSetTopColunms(String topSqlWhere) {
            // A blank condition adds no column, matching appendSetTopRule, which adds no join in
            // that case.
            if (StringUtils.isNotBlank(topSqlWhere)) {
            StringBuilder columns = new StringBuilder();
            // is_top is 1 exactly when the LEFT JOIN found a matching row in little.
            columns.append(", CASE WHEN little.id is NULL THEN 0 ELSE 1 END AS is_top");
                return columns.toString();
            }
            return "";
        }

    /**
     * 设置置顶优先级的sql语句
     */
    private String appendSetTopRule(String sql, String sqlWhere) {
            // A blank query or blank condition returns "", so no join is added.
            if (StringUtils.isBlank(sql) || StringUtils.isBlank(sqlWhere)) {
            return "";
            }
        StringBuilder setTopBuilder = new StringBuilder();
            // The joined sub-query is the same base query with the set-top condition appended,
            // aliased little and matched on id.
            setTopBuilder.append(" LEFT JOIN ( ");
            setTopBuilder.append(sql).append(" ").append(sqlWhere);
            setTopBuilder.append(" ) little ON form_table_data.id = little.id");
            return setTopBuilder.toString();
        }

    /**
     * 获取条件sql
     */
    public String getConditionSql(Long conditionId, Map<String, Object> params, Map<String, Field> objFieldsMap,
            SimpleEmployee user) {
            // An id that renders as empty text returns "" without touching the database.
            if ("".equals(StringUtils.toString(conditionId))) {
                return "";
            }
        // The editor is loaded for the user's tenant; a missing editor returns "".
        ConditionEditor conditionalEditor = conditionEditorDao.getById(conditionId, user.getTenantKey());
            if (conditionalEditor == null) {
                return "";
            }
        // The editor's SQL is checked against the object's current fields before use, and
        // conditionsql is read only after that call.
        PhysicalTableSqlUtil sqlUtil = new PhysicalTableSqlUtil(user.getTenantKey());
            sqlUtil.checkAndUpdateSqlBeforeUse(conditionalEditor, objFieldsMap, fieldDao);
            // An editor without condition SQL returns "".
            if (!StringUtils.isEmpty(conditionalEditor.getConditionsql())) {
                // Default-value placeholders in the stored SQL are resolved against params and the
                // user before it is returned with a leading " and ".
                String conditionSql =
                    rightUtil.handleDefaultSql(params, conditionalEditor.getConditionsql(), user, false);
                return " and " + conditionSql;
            }
            return "";
        }

    /**
     * 拼接分类级别条件
     *
     * @param sqlBuilder
     * @param classification
     */
    private void appendClassificationLevel(StringBuilder sqlBuilder, String classification) {
            // The classification text goes into the IN list as given; for example, "1,2" gives "
            // and form_table_data.classification in ( 1,2 ) ". A null builder or empty text is a
            // no-op.
            if (Objects.nonNull(sqlBuilder) && !StringUtils.isEmpty(classification)) {
                sqlBuilder.append(" and form_table_data.classification in ( ").append(classification).append(" ) ");
            }
        }

    /**
     * 拼接分类级别搜索
     *
     * @param sqlBuilder sql拼接传参
     * @param searchClassification 查询传参
     */
    private void appendSearchClassificationLevel(StringBuilder sqlBuilder, String searchClassification) {
            // Same IN filter on the classification column for search values, with the same no-op
            // rules.
            if (Objects.nonNull(sqlBuilder) && !StringUtils.isEmpty(searchClassification)) {
            sqlBuilder.append(" and form_table_data.classification IN ( ").append(searchClassification).append(" )");
            }
        }

    /**
     * 数据读取状态sql拼接
     *
     * @param user
     * @param params
     * @return
     */
    public String getReadLogSql(SimpleEmployee user, Map<String, Object> params, String tableName) {
        // A tableName of the form "name alias" is reduced to its first token, so "tbl
        // form_table_data" becomes "tbl". With more than two tokens only a log line is written and
        // the full text is kept.
        Matcher matcher = Pattern.compile(".+ .+").matcher(Util.null2String(tableName));
        if(matcher.find()) {
            String[] names = tableName.trim().split(" +");
            if(names.length == 2) {
                tableName = names[0];
            } else {
                log.info("数据读取状态sql拼接异常");
            }
        }
        // The joins are attached to tableAlias from params, which defaults to form_table_data.
        String tableAlias = Util.null2String(params.get("tableAlias"));
        tableAlias = !Util.isEmpty(tableAlias) ? tableAlias : "form_table_data";
            String logSql = "";
            String readState = "";
            Long objId = Util.getLongValue(Util.null2String(params.get("objId")));
            Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        // data_read_status is preferred, and field_14 is used only when that key is absent.
        Object data_read_status =
            commonSearchFields.get("data_read_status") != null ? commonSearchFields.get("data_read_status")
                : commonSearchFields.get("field_14");
            // List values are joined with commas, so ["0","2"] becomes "0,2" and adds both the
            // unread and the updated joins below.
            if (data_read_status instanceof List) { // 多选和单选
                List dataReadStatus = (List)data_read_status;
                for (int idx = 0; idx < dataReadStatus.size(); idx++) {
                String tempState = "";
                    if (dataReadStatus.get(idx) instanceof Map) {
                    tempState = Util.null2String((String)((Map)dataReadStatus.get(idx)).get("field_14"));
                    } else {
                        tempState = Util.null2String(dataReadStatus.get(idx));
                    }
                    if (idx == dataReadStatus.size() - 1) {
                        readState += tempState;
                    } else {
                    readState += tempState + ",";
                    }
                }
            } else if (data_read_status instanceof Map) {
            readState = Util.null2String((String)((Map)data_read_status).get("field_14"));
            } else {
            // The scalar case uses the same key preference as above.
            readState = Util.null2String(commonSearchFields.get("data_read_status") != null ? commonSearchFields.get("data_read_status")
                : commonSearchFields.get("field_14"));
            }
        // The log table is resolved for this object with the current employee from UserUtils, not
        // the user argument.
        String datalogTableName = ebFormDataLogComponent.getDatalogTableName(objId, UserUtils.getCurrentEmp());

            // Matching uses contains, so a state text "10" adds both the unread and the read
            // joins. t_log holds ids of rows whose latest read or insert log by this user is newer
            // than every update by other users, or that others never updated. The join is a LEFT
            // JOIN, so rows without such a log get null t_log columns.
            if (readState.contains("0")) { // 未读
            logSql +=
                " left join( select trtargetid from ( select  max(a.id) as trid ,a.targetid trtargetid,a.log_operator trlogoperator from " +
                    datalogTableName + " a join " + tableName + " b on a.targetid = b.id where  b.tenant_key = '"
                    + user.getTenantKey() + "'" + READ_SQL_FRAGMENT + " and a.log_operator = " + user.getEmployeeId()
                    + " and a.targetid =b.id group by a.targetid,log_operator ) tr" +
                    " left join (  select max(a.id) as tuid ,a.targetid tutargetid,a.log_operator tulogoperator from " +
                    datalogTableName + " a join " + tableName + " b on a.targetid = b.id where  b.tenant_key = '" +
                    user.getTenantKey() + "' and a.operatetype = 'update' and a.log_operator !=" + user.getEmployeeId()
                    + " and a.targetid =b.id group by a.targetid,log_operator ) tu on tr.trtargetid=tu.tutargetid " +
                    "where    (tu.tuid is null  or tr.trid>tu.tuid) ) t_log  on " + tableAlias + ".id =t_log.trtargetid";
            }
            // form_datalogs joins the user's read, markread or insert log rows for this tenant;
            // appendReadStateCondition depends on this alias.
            if (readState.contains("1")) { // 已读
            logSql += " left join " + datalogTableName + " form_datalogs on form_datalogs.targetid = " + tableAlias
                + ".id and form_datalogs.log_operator = " + user.getEmployeeId() + " and " +
                    "(form_datalogs.operatetype = 'read' or form_datalogs.operatetype = 'markread' or form_datalogs.operatetype = 'insert') "
                + "and form_datalogs.tenant_key = '" + user.getTenantKey() + "' ";
            }
            // t_ulog holds ids of rows that another user updated after this user's latest read or
            // insert, which is the reverse of the t_log test above.
            if (readState.contains("2")) { // 已更新
            logSql +=
                " left join( select trtargetid from ( select  max(a.id) as trid ,a.targetid trtargetid,a.log_operator trlogoperator from " +
                    datalogTableName + " a join " + tableName + " b on a.targetid = b.id where  b.tenant_key = '"
                    + user.getTenantKey() + "'" + READ_SQL_FRAGMENT + " and a.log_operator = " + user.getEmployeeId()
                    + " and a.targetid =b.id group by a.targetid,log_operator ) tr" +
                    " left join ( select max(a.id) as tuid ,a.targetid tutargetid,a.log_operator tulogoperator from " +
                    datalogTableName + " a join " + tableName + " b on a.targetid = b.id where  b.tenant_key = '" +
                    user.getTenantKey() + "' and a.operatetype = 'update' and a.log_operator !=" + user.getEmployeeId()
                    + " and a.targetid =b.id group by a.targetid,log_operator ) tu on tr.trtargetid=tu.tutargetid " +
                    " where  (tu.tuid is not null  and  tr.trid<tu.tuid)  ) t_ulog on " + tableAlias + ".id =t_ulog.trtargetid ";
            }
            // Returns "" when the state text contains none of "0", "1" or "2", so callers add no
            // join.
            return logSql;
        }

    /**
     * 拼接过滤已读数据sql
     *
     * @param sqlBuilder
     */
    private void appendReadStateCondition(StringBuilder sqlBuilder) {
            // form_datalogs.id is null keeps rows with no read log for the user; it needs the
            // read-state "1" join in the FROM clause.
            if (Objects.nonNull(sqlBuilder)) {
                sqlBuilder.append(" and form_datalogs.id is null ");
            }
        }

    /**
     * 过滤流程数据sql
     *
     * @param sqlBuilder
     */
    private void appendFilterFlowDataCondition(StringBuilder sqlBuilder) {
            // is_flow is not qualified by a table alias, so it must resolve to a single table in
            // the query it is appended to.
            if (Objects.nonNull(sqlBuilder)) {
                sqlBuilder.append(" AND is_flow = 0 ");
            }
        }

    /**
     * 所选数据的sql
     *
     * @param idLists 例如 xxx,xxx,
     * @return
     */
    public String getIdListSql(String idLists) {
        // String.split drops trailing empty items, so "1,2," becomes " and id in (1,2)"; the ids
        // are inserted as given and the id column is unqualified.
        String[] strArray = idLists.split(",");
            ArrayList<String> idList = new ArrayList<String>(strArray.length);
            Collections.addAll(idList, strArray);
            return " and id in (" + org.apache.commons.lang3.StringUtils.join(idList, ",") + ")";
        }

    /**
     * 系统字段sql补充
     *
     * @deprecated 采用枚举类进行替代sysField
     * @see SystemFieldInitializeEnum
     */
    @Deprecated
    public static String getSysFieldsForSql(String tablebAlias) {
            // Joins "<alias>.<fieldName>" for every system field enum value with commas and no
            // trailing comma.
            String allFields =
                Arrays.stream(SystemFieldInitializeEnum.values()).map(e -> (tablebAlias + "." + e.getFieldName()))
                    .collect(Collectors.joining(","));
            return allFields;
        }

    /**
     * 是否是大文本字段
     *
     * @param componentKey
     * @param isMultiSelect
     * @return
     */
    private boolean isClob(String componentKey, boolean isMultiSelect) {
            // Treats TextArea, multi-select components and any field flagged as multi-select as
            // large-text columns.
            return "TextArea".equals(componentKey) || ComponentKeyUtil.isDoMultiSelect(componentKey)
                || isMultiSelect;
        }
    
}
