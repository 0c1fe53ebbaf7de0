package com.zalmevel.ebuilder.form.base.utils.right;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.cache.UserRoleCache;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.domain.virtual.HrmEmpVirtualLinkType;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.entity.HrmChannel;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentPlusService;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonGroupService;
import com.zalmevel.common.hrm.service.external.HrmCommonExternalEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.mybatis.permission.impl.BaseDataPermissionServicePerformance;
import com.zalmevel.common.mybatis.permission.service.impl.PermissionShareServiceImpl;
import com.zalmevel.common.mybatis.permission.source.PermissionHrmSource;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.IDataAdviceBean;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormJoinfieldDao;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionCheckDto;
import com.zalmevel.ebuilder.form.base.entity.permission.PermissionForDatasourceDto;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.entity.right.PermissionAnnotationValue;
import com.zalmevel.ebuilder.form.base.entity.right.SqlAndParam;
import com.zalmevel.ebuilder.form.base.entity.right.SqlWhereParam;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionForDatasourceRelatedService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.ReadStateHelper;
import com.zalmevel.ebuilder.form.base.utils.mointor.MonitorListUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.BeforeListDataAdviceDto;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.VirtualformJoinfield;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.ListDataAdviceDubboRpcService;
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

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 获取SQL权限工具类
 * 1、主要负责列表视图权限，图表权限，以及相关拼接SQL条件的生成
 */
@Component
public class RightSqlUtil {

    private static final Logger log = LoggerFactory.getLogger(RightSqlUtil.class);

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PermissionMergeService permissionMergeService;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private EmployeeUtil employeeUtil;

    @Autowired
    @Lazy
    private HrmCommonGroupService hrmCommonGroupService;

    @Autowired
    private HrmCommonExternalEmployeeService hrmCommonExternalEmployeeService;

    @Autowired
    private VirtualFormJoinfieldDao virtualFormJoinfieldDao;

    @Autowired
    private RightUtil rightUtil;

    @Autowired
    @Lazy
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    @Lazy
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private BaseRightUtil baseRightUtil;
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;
    @Autowired
    private HrmCommonDepartmentPlusService hrmCommonDepartmentPlusService;

    @Autowired
    private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

    @Autowired
    private PermissionHrmSource permissionHrmSource;

    @Autowired
    private AuthorityCacheService authorityCacheService;

    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * The qualifier selects the PermissionService bean registered as "PermissionServiceImpl"; this
     * class uses it for isBelongUniversalType and checkMonitorRight.
     */
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    /**
     * The qualifier selects the "permissSpecificService" bean, which supplies the dynamic
     * permission condition and the extension SQL used by the virtual-form path and
     * getEbPermissionExtendSql.
     */
    @Autowired
    @Qualifier("permissSpecificService")
    private PermissSpecificService permissSpecificService;
    @Autowired
    private ConditionUtil conditionUtil;

    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

    @Autowired
    private PermissionForDatasourceRelatedService permissionForDatasourceRelatedService;

    @Autowired
    private DataSqlUtil dataSqlUtil;
    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormRPCService;

    @Autowired
    private EbCache ebCache;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private ListDataAdviceDubboRpcService listDataAdviceDubboRpcService;

    @Autowired
    private MonitorListUtil monitorListUtil;

    /**
     * 获取列表sql查询条件
     *
     * @param objId
     * @param listId
     * @param user
     * @param searchType
     * @param advanceType
     * @param conditionId
     * @param conditionData
     * @param params
     * @param listGroupField
     * @param groupOptionId
     * @param objFieldsMap
     * @param paramsMap
     * @return
     */
    public String getSqlWhere(Long objId, Long listId, SimpleEmployee user, String searchType, String advanceType, Long conditionId,
                              String conditionData, Map<String, Object> params, Long listGroupField, String groupOptionId, Map<String, Field> objFieldsMap,
                              List<Map<String, Object>> paramsMap) {
        // Delegates with no virtual form and includeDetailField false, so search columns are
        // resolved against the queried object itself.
        return getSqlWhere(objId, listId, user, searchType, advanceType, conditionId, conditionData, params, listGroupField, groupOptionId, objFieldsMap, paramsMap, null, false);
    }

    /**
     * 获取列表sql查询条件
     *
     * @param objId
     * @param listId
     * @param user
     * @param searchType
     * @param advanceType
     * @param conditionId
     * @param conditionData
     * @param params
     * @param listGroupField
     * @param groupOptionId
     * @param objFieldsMap
     * @param paramsMap
     * @return
     */
    public String getSqlWhere(Long objId, Long listId, SimpleEmployee user, String searchType, String advanceType, Long conditionId,
                              String conditionData, Map<String, Object> params, Long listGroupField, String groupOptionId, Map<String, Field> objFieldsMap,
                              List<Map<String, Object>> paramsMap, Boolean includeDetailField) {
        // Delegates with no virtual form, passing the caller's includeDetailField flag through to
        // the search builders.
        return getSqlWhere(objId, listId, user, searchType, advanceType, conditionId, conditionData, params, listGroupField, groupOptionId, objFieldsMap, paramsMap, null, includeDetailField);
    }

    /**
     * 获取列表sql查询条件
     *
     * @param objId
     * @param listId
     * @param user
     * @param searchType
     * @param advanceType
     * @param conditionId
     * @param conditionData
     * @param params
     * @param listGroupField
     * @param groupOptionId
     * @param objFieldsMap
     * @param paramsMap
     * @return
     */
    public String getSqlWhere(Long objId, Long listId, SimpleEmployee user, String searchType, String advanceType, Long conditionId,
                              String conditionData, Map<String, Object> params, Long listGroupField, String groupOptionId, Map<String, Field> objFieldsMap,
                              List<Map<String, Object>> paramsMap, Virtualform virtualform) {
        // Delegates with includeDetailField false, for callers that query through a virtual form.
        return getSqlWhere(objId, listId, user, searchType, advanceType, conditionId, conditionData, params, listGroupField, groupOptionId, objFieldsMap, paramsMap, virtualform, false);
    }

    /**
     * 获取列表sql查询条件
     *
     * @param objId
     * @param listId
     * @param user
     * @param searchType
     * @param advanceType
     * @param conditionId
     * @param conditionData
     * @param params
     * @param listGroupField
     * @param groupOptionId
     * @param objFieldsMap      对象字段
     * @param paramsMap         查询sql参数
     * @param virtualform       虚拟表单信息，为空的时候表示取查询对象字段
     * @param includeDetailField
     * @return
     */
    public String getSqlWhere(Long objId, Long listId, SimpleEmployee user, String searchType, String advanceType, Long conditionId,
                              String conditionData, Map<String, Object> params, Long listGroupField, String groupOptionId, Map<String, Field> objFieldsMap,
                              List<Map<String, Object>> paramsMap, Virtualform virtualform, Boolean includeDetailField) {
        //获取sql查询条件
        String sqlWhere = "";
        String openSource = Util.null2String(params.get("openSource"));
        // Flags in params count as on only when their string value is exactly "1"; a missing key
        // or any other value means off. Monitor and permission-transfer modes change which
        // permission condition is appended below and also suppress the child-list clause.
        boolean isMonitor = Util.null2String(params.get("isMonitor")).equals("1");
        boolean isPermissionTransfer = Util.null2String(params.get("isPermissionTransfer")).equals("1");
        // All search-driven parts are built only when a search type is given. With an empty
        // searchType, the method skips straight to the child-list, condition, chart, group and
        // edit-mode clauses.
        if (Util.isNotEmpty(searchType)) {
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
            // The table name handed to the beforeWhere hook is "form_table_data" when the object
            // is stored in a physical table and "ebdf_data" otherwise.
            String dataTable = isPhysical ? "form_table_data" : "ebdf_data";
            // The advice hook runs before any search SQL is built. It can replace the whole
            // content of params, so every later read of params in this method sees the values
            // returned by the hook.
            String sqlAdvice = getBeforeWhereAdviceSql(obj, dataTable, params, user);
            // Search type "2" selects the advanced condition builder. Any other non-empty value
            // uses the normal filter builder, which takes the list id as a string and the scope
            // "list".
            if ("2".equals(searchType)) {

                //高级搜索
                sqlWhere += rightUtil.getAdvanceConditionSql(params, listId, user, advanceType, paramsMap, virtualform, includeDetailField);
            } else {
                //普通搜索
                sqlWhere += rightUtil.getFilterSql(Util.null2String(listId), params, user, "list", paramsMap, virtualform, includeDetailField);
            }

            // Quick conditions are built whatever the search type and are merged with the search
            // SQL below.
            String quickConditionSql = rightUtil.getQuickConditionSql(params, listId, user, paramsMap, virtualform, includeDetailField);
            if (Util.isNotEmpty(quickConditionSql)) {
                //快速查询
                String conditionType = "or".equalsIgnoreCase(advanceType) ? " or " : " and ";
                // The merged pair is wrapped in parentheses so an OR between them cannot spill
                // into the AND clauses appended later. When there is no search SQL, the quick SQL
                // is used unwrapped.
                sqlWhere = Util.isEmpty(sqlWhere) ? quickConditionSql : " (" + sqlWhere + conditionType + quickConditionSql + ")";
            }

            // Every later clause starts with " and ", so the whole result is meant to follow an
            // existing WHERE. Text such as "x=1" becomes " and x=1"; text already starting with
            // "and" in any case is left as is.
            if (Util.isNotEmpty(sqlWhere) && !sqlWhere.trim().toLowerCase().startsWith("and")) {
                sqlWhere = " and " + sqlWhere;
            }

            if (Util.isNotEmpty(sqlAdvice)) {
                // Advice SQL is ANDed as its own parenthesised group, so an OR inside it stays
                // local.
                sqlWhere += " and (" + sqlAdvice + ")";
            }

            // allSubDataResult holds several sets of search fields. Each set becomes one advanced
            // condition, and the sets are ORed together, so a row matches if it satisfies any one
            // set.
            if (Util.isNotEmpty(params.get("allSubDataResult"))) {
                // Serialising params to JSON and parsing it back gives a separate map. Removing
                // keys and putting commonSearchFields below therefore leaves the caller's params
                // untouched.
                String paramsJson = JSONObject.toJSONString(params);
                Map<String, Object> subDataParams = JSON.parseObject(paramsJson, Map.class);
                // Field and system-field keys are dropped so that only the per-set
                // commonSearchFields drive each sub-condition, not the main search values.
                subDataParams.entrySet().removeIf(e -> e.getKey().startsWith("field_") || ListComponentKeyUtil.checkSysFieldByName(e.getKey()));
                List<Map<String, Object>> allSubDataResult = (List<Map<String, Object>>) (subDataParams.get("allSubDataResult"));
                StringBuffer allSubDataSqlWhere = new StringBuffer();
                // The counter counts only non-empty pieces, so " or " is placed between pieces and
                // never before the first one.
                int i = 0;
                for (Map<String, Object> allSubData : allSubDataResult) {
                    subDataParams.put("commonSearchFields", allSubData);
                    String subDataSql = rightUtil.getAdvanceConditionSql(subDataParams, listId, user, advanceType, paramsMap, virtualform, includeDetailField);
                    if (Util.isNotEmpty(subDataSql)) {
                        if (i > 0) {
                            allSubDataSqlWhere.append(" or ");
                        }
                        allSubDataSqlWhere.append(" (").append(subDataSql).append(") ");
                        i++;
                    }
                }
                if (Util.isNotEmpty(sqlWhere) && Util.isNotEmpty(allSubDataSqlWhere.toString().trim())) {
                    // When both parts exist, the leading "and" is stripped with a case-insensitive
                    // regex and both are nested. For example, " and x=1" and one piece "y=2" give
                    // " and ( (x=1)  and ( (y=2) )) ".
                    sqlWhere = " (" + sqlWhere.trim().replaceFirst("(?i)^and", "") + ") ";
                    sqlWhere = " and (" + sqlWhere + " and (" + allSubDataSqlWhere.toString() + ")) ";
                } else if (Util.isNotEmpty(allSubDataSqlWhere.toString())) {
                    sqlWhere += " and (" + allSubDataSqlWhere.toString() + ") ";
                }
            }
        }

        // 监控或权限移交时不拼接子列表条件
        boolean openChildList = !isMonitor && !isPermissionTransfer ? rightUtil.isOpenChildList(listId, user.getTenantKey(), Util.null2String(params.get("isMobile"))) : false;
        // Requests whose source is "exp" skip the child-list clause even when it is enabled.
        if (openChildList && !"exp".equals(Util.null2String(params.get("source")))) {
            sqlWhere += rightUtil.getChildListSql(Util.null2String(listId), params, user.getTenantKey(), "list", paramsMap, virtualform);
        }
        // Only one of these clauses is added, in this order of precedence: monitor or transfer
        // rights first, then a saved condition id, then inline condition JSON.
        if (isMonitor || isPermissionTransfer) {
            sqlWhere += monitorListUtil.getMonitorRightCondition(params, objId, false, user);
        } else if (Util.getLongValue(conditionId, 0L) > 0) {
            sqlWhere += rightUtil.getConditionSql(conditionId, params, objFieldsMap, user);
        } else if (!Util.isEmpty(conditionData)) {
            Gson gson = new Gson();
            // The inline condition is a JSON object parsed with Gson into a map; its columns are
            // qualified with the "ebdf_data." prefix.
            Map<String, Object> conditionMap = gson.fromJson(conditionData, new TypeToken<Map<String, Object>>() {
            }.getType());
            sqlWhere += conditionUtil.getConditionSqlWithTempData(Util.null2String(objId), conditionMap, user.getTenantKey(), "ebdf_data.", params);
        }

        //图表sql
        Object filterCondition = params.get("filterCondition");
        if (filterCondition != null) {
            // A chart filter is appended whenever the key is present, whatever its type;
            // interpreting it is left to the condition builder.
            sqlWhere += rightUtil.getChartConditionSql(filterCondition, params, user);
        }

        //图表分组条件
        Map<String, List<String>> groupFields = (Map<String, List<String>>) params.getOrDefault("groupFields", Collections.emptyMap());
        // The map read from params is used directly, so the removal below also changes the map
        // held in params.
        if (Util.isNotEmpty(groupFields)) {
            // Removes any inner entry keyed "groupFields" before the map is turned into group
            // conditions.
            groupFields.remove("groupFields");
            sqlWhere += rightUtil.getGroupConditionSqlNew(objId, groupFields, listId, user, virtualform);
        }

        //列表分组条件
        if (Util.isNotEmpty(listGroupField) && Util.isNotEmpty(groupOptionId)) {
            // List grouping applies only when both the group field and a selected option id are
            // given.
            sqlWhere += rightUtil.getListGroupSql(listGroupField, groupOptionId, user, virtualform, objFieldsMap);
        } else {
            // When no list group applies, both static holders in RightUtil are cleared. Only the
            // branch above calls getListGroupSql.
            RightUtil.advanceFilterListForListGroup.remove();
            RightUtil.filterListForListGroup.remove();
        }

        // In edit mode the result is limited to the single row being edited.
        if (params.containsKey("editData") && Util.null2String(params.get("editData")).equals("true")) {
            Long editDataId = Util.getLongValue(Util.null2String(params.get("editDataId")));
            String vPreFix = "ebdf_data.";
            if (virtualform != null) {
                // For a virtual form the id column comes from t1 when the join type is "left" and
                // from t2 otherwise; without a virtual form it comes from "ebdf_data.".
                vPreFix = "left".equals(virtualform.getJoinType()) ? "t1" : "t2";
                vPreFix += ".";
            }
            //且为编辑状态是只查询当前数据
            sqlWhere += " and " + vPreFix + "id = " + editDataId;
        }
        return sqlWhere;
    }

    /**
     * 是否关联审批
     *
     * @return
     */
    public boolean associatedFlow(Obj obj, SimpleEmployee user) {
        // A missing or null "relateApproval" entry counts as no related approval.
        Map<String, Boolean> result = rightUtil.checkAllRelateApproval(user, obj);
        return result.get("relateApproval") != null ? result.get("relateApproval") : false;
    }

    /**
     * 是否关联审批
     *
     * @return
     */
    public boolean associatedFlow(Long objId, SimpleEmployee user) {
        // Loads the object within the user's tenant and delegates to the Obj overload.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        return associatedFlow(obj, user);
    }

    /**
     * 根据条件获取有效的工作流ID
     *
     * @param objId
     * @param user
     * @return
     */
    public List<Long> getValidWorkflowIdsByObjId(Long objId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // When the object's own form id is not positive, the form id is looked up by object id
        // instead, before the workflow service is asked.
        Long formId = Util.getLongValue(obj.getFormId());
        if (formId <= 0) {
            formId = objDao.getFormIdById(obj.getId(), user.getTenantKey());
        }
        List<Long> validWorkflowIdsByFormId = ebuilderFlowForFormRPCService.getValidWorkflowIdsByFormId(obj.getAppId(), formId, user);
        return validWorkflowIdsByFormId;
    }

    /**
     * 获取流程开关的映射
     *
     * @param objId
     * @param user
     * @return
     */
    public Map<Long, Boolean> getWorkflowSwitchMapping(Long objId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Long formId = Util.getLongValue(obj.getFormId());
        // Same form id fallback as getValidWorkflowIdsByObjId. The result maps workflow id to
        // whether it is switched on.
        if (formId <= 0) {
            formId = objDao.getFormIdById(obj.getId(), user.getTenantKey());
        }
        return ebuilderFlowForFormRPCService.getWorkflowSwitchMapping(obj.getAppId(), formId, user);
    }

    /**
     * 获取通用权限引用id
     *
     * @param workflowIds
     * @param objId
     * @param rightType
     * @param user
     * @return
     */
    public List<Long> allDataRightRefId(List<Long> workflowIds, Long objId, String rightType,
                                        SimpleEmployee user) {
        // Null or empty input is returned as is, without querying permissions.
        if (CollectionUtils.isEmpty(workflowIds)) {
            return workflowIds;
        }
        List<Permission> generalPermissions = permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), rightType, "workflow");
        // Only permissions with a ref id and of universal type are kept. The null filter also
        // matters because Collectors.groupingBy rejects null keys.
        generalPermissions = generalPermissions.stream().filter(permission -> permission.getRefId() != null && permissionService.isBelongUniversalType(permission)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(workflowIds)) {
            return Collections.emptyList();
        }
        Map<Long, List<Permission>> refIdMap = generalPermissions.stream().collect(Collectors.groupingBy(Permission::getRefId));
        List<Long> resultRefId = new java.util.ArrayList<>();
        // A ref id is added once for each of its permissions that matches the user, so a ref id
        // with two matching permissions appears twice in the result.
        refIdMap.forEach((refId, permissionList) -> {
            for (Permission permission : permissionList) {

                if (checkRightBase(user, permission)) {
                    resultRefId.add(refId);
                }
            }
        });
        return resultRefId;
    }

    /**
     * 工作流是否含有指定权限
     *
     * @param objId
     * @param dataId
     * @param user
     * @return
     */
    public boolean hasAllWFDataRight(Long objId, Long dataId, SimpleEmployee user, String rightType) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // An object not found for this tenant has no workflow data right.
        if (obj == null) {
            return false;
        }
        Map<Long, Boolean> workflowSwitchMapping = getWorkflowSwitchMapping(objId, user);
        Long workflowId = ebuilderFlowForFormRPCService.getWorkflowIdByDataId(obj.getAppId(), dataId, user);
        // The workflow that produced the data row must be present in the switch mapping and
        // switched on; a missing entry counts as off.
        if (workflowSwitchMapping.get(workflowId) == null || !workflowSwitchMapping.get(workflowId)) {
            return false;
        }
        List<Permission> generalPermissions = permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), rightType, "workflow");
        // Only general workflow permissions whose ref id equals the row's workflow id are
        // considered.
        generalPermissions = generalPermissions.stream().filter(permission1 -> Util.equals(workflowId, permission1.getRefId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(generalPermissions)) {
            return false;
        }
        // The first universal-type permission that matches the user, or one of the related
        // accounts checked in checkRightBase, grants the right.
        for (Permission permission : generalPermissions) {
            boolean belongUniversalType = permissionService.isBelongUniversalType(permission);
            if (belongUniversalType && checkRightBase(user, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有所有数据权限
     *
     * @param objId
     * @param user
     * @param rightType
     * @param belong
     * @return
     */
    public boolean hasAllDataRight(Long objId, SimpleEmployee user, String rightType, String belong) {
        // True as soon as any universal-type permission of this right type and belong scope
        // matches the user; an empty permission list gives false.
        List<Permission> generalPermissions = permissionMergeService.getGeneralPermissions(objId, user.getTenantKey(), rightType, belong);
        for (Permission permission : generalPermissions) {
            boolean belongUniversalType = permissionService.isBelongUniversalType(permission);
            if (belongUniversalType && checkRightBase(user, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按关联流程的查看权限判断每条数据是否有权限
     *
     * @param datas
     * @param user
     * @param belong
     * @return
     */
    public List<PermissionCheckDto> hasAllDataRight(List<PermissionCheckDto> datas, SimpleEmployee user, String belong) {
        // Items without an object id are ignored when collecting ids. If none remain, the list is
        // returned unchanged with no hasRight set.
        List<Long> objIds = datas.stream().map(PermissionCheckDto::getObjId).filter(Util::isNotEmpty).distinct().collect(Collectors.toList());
        if (Util.isEmpty(objIds)) {
            return datas;
        }
        // The app id is resolved from the first object id only, so every item is checked against
        // that one app.
        Long appId = objDao.getappIdById(user.getTenantKey(), objIds.get(0));
        datas.forEach(e -> {
            boolean flowCanView = false;
            // Each item costs one flow lookup by data id. A row with no flow record gets hasRight
            // false; otherwise the flow's view check decides, with isCreate "0".
            Map<String, String> requestIdMap = ebuilderFlowForFormService.getFlowIdAndFlowStatusByDataId(appId, user.getTenantKey(), e.getDataId());
            if (Objects.nonNull(requestIdMap)) {
                Map<String, Object> requestParam = new HashMap<>();
                requestParam.put("requestId", Util.null2String(requestIdMap.get("requestId")));
                requestParam.put("isCreate", "0");
                flowCanView = ebuilderFlowForFormService.verifyRequestViewAuthority(appId, user, requestParam);
            }
            e.setHasRight(flowCanView);
        });
        return datas;
    }

    /**
     * 获取工作流程权限范围
     *
     * @param objId
     * @param user
     * @param rightType
     * @return 0 表示没有配置流程权限
     * 1 表示权限是所有归档
     * 2 表示权限是所有
     */
    public int getWfRightFlag(Long objId, SimpleEmployee user, String rightType) {
        int flag = 0;
        List<Permission> workflowPermissions = permissionMergeService.getAllWFPermissions(objId, user.getTenantKey());
        // Object-level permissions are merged into the workflow list, and addAll changes the list
        // returned by the merge service.
        List<Permission> objEbuilderPermissions = permissionMergeService.getObjEbuilderPermissions(objId, user.getTenantKey());
        if (Util.isNotEmpty(objEbuilderPermissions)) {
            workflowPermissions.addAll(objEbuilderPermissions);
        }
        log.info("getWfRightFlag workflowPermissions.size:{}", workflowPermissions.size());
        if (workflowPermissions == null || workflowPermissions.size() == 0) {
            return flag;
        }
        // Returns 1 (all archived data) when a matching generate permission exists, 2 when
        // permissions exist but none of them is such a generate permission, and 0 above when there
        // are none.
        if (checkWFGeneratePermission(user, rightType, workflowPermissions)) return 1;
        return 2;
    }

    /**
     * 判断是否存在流程的生成权限（如果有则说明用户具备所有归档的权限）
     *
     * @param user
     * @param rightType
     * @param workflowPermissions
     * @return
     */
    @Nullable
    public boolean checkWFGeneratePermission(SimpleEmployee user, String rightType, List<Permission> workflowPermissions) {
        // The first matching permission returns true; an empty list, or an empty rightType, always
        // gives false.
        for (Permission permission : workflowPermissions) {
            CodeType codeType = permission.getCodeType();
            OrgType orgType = permission.getOrgType();
            // Right types are compared as comma-wrapped tokens. A permission with "1,3" becomes
            // ",1,3,", so "3" matches ",3," while "13" does not match; this avoids partial
            // matches.
            String permissionRightType = "," + Util.null2String(permission.getRightType()) + ",";

            boolean belongUniversalType = permissionService.isBelongUniversalType(permission);
            // First case: an obj_data_admin permission of universal type that lists the requested
            // right type.
            if (codeType != null && codeType == CodeType.obj_data_admin && belongUniversalType && !Util.isEmpty(rightType) && permissionRightType.contains("," + rightType + ",")) {
                if (checkRightBase(user, permission))
                    return true;
            } else if (Util.isNotEmpty(orgType) && orgType == OrgType.field_ebuilder && Util.isEmpty(permission.getConditionSql()) && Util.isEmpty(permission.getConditionData()) && !Util.isEmpty(rightType) && permissionRightType.contains("," + rightType + ",")) {
                log.info("getWfRightFlag orgType:{}", orgType);
                if (checkRightBase(user, permission))
                    return true;
            }
        }
        return false;
    }

    /**
     * 根据适用范围和适用范围对象判断是否匹配当前用户 是返回true 否返回 false
     *
     * @param user
     * @param permission
     * @return
     */
    public boolean checkRightBase(SimpleEmployee user, Permission permission) {
        // The list comes from baseRightUtil for the given user. With exactly one entry the
        // original user is checked; otherwise any entry that matches is enough. An empty list
        // returns false.
        List<SimpleEmployee> userList = baseRightUtil.getSubAndMainUsersV2(user);
        if (Util.equals(userList.size(), 1)) {
            return checkUserRightBase(user, permission);
        } else {
            for (SimpleEmployee subUser : userList) {
                boolean havePermission = checkUserRightBase(subUser, permission);
                if (havePermission) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the permission's scope (creator relation, org type and id, extra posts, show levels,
     * job level, virtual type, role level) into a SimpleBaseRight for the given user and lets
     * baseRightUtil decide the match; creatorRelated is converted with getIntValue.
     */
    public boolean checkUserRightBase(SimpleEmployee user, Permission permission) {
        //是否包含辅助岗位
        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(Util.getIntValue(permission.getCreatorRelated()), permission.getOrgType(), permission.getOrgId(),
                user, permission.getContainExtra(), null, permission.getMaxShowlevel(), permission.getMinShowlevel(),
                permission.getJobLevel(), permission.getJobLevelText(), permission.getOrgVirtualType(), "", permission.getRoleLevel());
        return baseRightUtil.checkUserSimpleBaseRight(simpleBaseRight);
    }

    /**
     * @param objId
     * @param backFields
     * @param tableName
     * @param rightTableName
     * @param params
     * @param user
     * @param orderBySql
     * @param groupBySql
     * @param sqlWhere
     * @param paramsMap
     * @return
     */
    public Map<String, Object> getRightSql(Long objId, String backFields, String tableName, String rightTableName, Map<String, Object> params,
                                           SimpleEmployee user, String orderBySql, String groupBySql, String sqlWhere, List<Map<String, Object>> paramsMap) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // An object not found for the tenant yields Collections.emptyMap(), which is immutable, so
        // callers cannot add entries to that result.
        if (Util.isEmpty(obj)) {
            return Collections.emptyMap();
        }
        // Delegates with simpleTableName null, so innerSql uses the same table text as sql.
        return getRightSql(obj, backFields, tableName, rightTableName, params, user, orderBySql, groupBySql, sqlWhere, paramsMap, null);
    }

    /**
     * 获取数据权限Sql：两部分除数据本身限制外需要单独处理
     * 1.工作流流程审批权限：指工作流未归档情况下，数据创建人或在工作流中数据所必需的审批权限。
     * 2.流程归档后的权限：来自于平台权限设置中的流程权限配置。
     *
     * @param obj                   obj对象
     * @param backFields            返回字段
     * @param tableName             表名称
     * @param rightTableName        右侧表名称
     * @param params                请求参数
     * @param user                  用户
     * @param orderBySql            order by sql 子句
     * @param groupBySql            group by sql 子句
     * @param sqlWhere              sql where 子句
     * @param paramsMap             sql where 子句的参数
     * @param simpleTableName
     * @return {
     * sql: realSql,
     * innerSql: innerSql,
     * realParams: realParams
     * }
     */
    public Map<String, Object> getRightSql(Obj obj, String backFields, String tableName, String rightTableName, Map<String,
            Object> params, SimpleEmployee user, String orderBySql, String groupBySql, String sqlWhere, List<Map<String, Object>> paramsMap,
                                           String simpleTableName) {
        // These placeholders are written into the SQL during assembly and replaced only at the
        // end. This lets tableName gain a read-log join and backFields gain an is_top column after
        // the SQL text is built.
        String tableKey = "$tableName$";
        String backFieldsKey = "$backFields$";
        // A leading "distinct" is found in any case and cut out of backFields, so it can be placed
        // before the placeholder. For example, "DISTINCT a,b" becomes " a,b" with " distinct "
        // after select.
        boolean hasDistinct = backFields.trim().toLowerCase().startsWith("distinct");
        if (hasDistinct) {
            backFields = backFields.substring(backFields.toLowerCase().indexOf("distinct") + "distinct".length());
        }
        // simpleTableName defaults to tableName as it is now, before the read-log join below is
        // added, so innerSql then gets the table without that join.
        simpleTableName = Util.emptyOr(simpleTableName, tableName);
        Long objId = obj.getId();
        Map<String, Object> result = new HashMap<>();
        String realSql = "";
        String realSqlWithTop = "";
        String negateSqlWhere = Util.null2String(params.get("negateConditionSql"));
        String topSqlWhere = Util.null2String(params.get("conditionSql"));
        String isRuleSetTop = Util.null2String(params.get("isRuleSetTop"));
        StringBuilder querySetTopSql = new StringBuilder();
        String classifications = null;
        String searchClassifications = null;
        // Classification filters are read only when their keys are present, and each is applied
        // below only when non-empty.
        if (params.containsKey("classifications")) {
            classifications = Util.null2String(params.get("classifications"));
        }
        if (params.containsKey("searchClassifications")) {
            searchClassifications = Util.null2String(params.get("searchClassifications"));
        }
        String readState = "";
        Object data_read_status = params.get("data_read_status");
        // A list value is scanned to its end, so the last element wins; map elements give their
        // "data_read_status" entry. readState is only read by the no-permission-list branch.
        if (data_read_status instanceof List) {
            List dataReadStatus = (List) data_read_status;
            for (int idx = 0; idx < dataReadStatus.size(); idx++) {
                if (dataReadStatus.get(idx) instanceof Map){
                    readState = Util.null2String((String) ((Map)dataReadStatus.get(idx)).get("data_read_status")) ;
                }else {
                    readState = Util.null2String(dataReadStatus.get(idx));
                }
            }
        } else if (data_read_status instanceof Map){
            readState = Util.null2String((String) ((Map)data_read_status).get("data_read_status")) ;
        } else {
            readState = Util.null2String(params.get("data_read_status"));
        }

        String fromSql = rightUtil.getReadLogSql(user, obj.getId(), ReadStateHelper.getReadState(params));
        // The read-log join text is appended to tableName only if tableName does not already
        // contain it, so a repeated call does not join twice.
        if (Util.isNotEmpty(fromSql) && !tableName.contains(fromSql)) {
            tableName = tableName + " " + fromSql;
        }
        //批量删除
        String batchDelete = Util.null2String(params.get("batchDelete"));
        //批量修改
        String execlEdit = Util.null2String(params.get("batchEditValue")).equals("1") ? "1" : Util.null2String(params.get("execlEdit"));
        boolean batchEditValue = "1".equals(execlEdit);

        // 自定义按钮接收勾选范围
        String customBatch = Util.null2String(params.get("customBatch")).equals("1") ? "1" : "0";

        // 是否批量共享接勾选范围
        boolean batchShare = "1".equals(Util.null2String(params.get("batchShare")));
        String batchMarkReadValue = Util.null2String(params.get("batchMarkReadValue"));
        // 是否共享给我的
        boolean isShareToMe = "1".equals(Util.null2String(params.get("isShareToMe")));
        //是否监控
        boolean isMonitor = "1".equals(Util.null2String(params.get("isMonitor")));
        //是否权限移交
        boolean isPermissionTransfer = "1".equals(Util.null2String(params.get("isPermissionTransfer")));

        boolean hasDraftData = dataUtil.checkObjHasDraftData(objId, user);

        // Right type "1" is view, "2" batch edit and "3" batch delete. Delete is assigned last, so
        // a request flagged for both edit and delete uses "3".
        String rightType = "1";
        if (batchEditValue) {
            rightType = "2";
        }
        if (batchDelete.equals("1")) {
            rightType = "3";
        }

        StringBuilder sql = new StringBuilder();
        // The base query always limits rows to this object, rows not deleted and the user's
        // tenant, which is embedded as a quoted literal. sqlWhere is expected to start with " and
        // ".
        sql.append(" select ").append(hasDistinct ? " distinct " : "").append(backFieldsKey).append(" from ").append(tableKey).append(" where ").append(rightTableName).append(".obj_id= ").append(objId).append(" and ").append(rightTableName).append(".delete_type = 0 and ").append(rightTableName).append(".tenant_key='").append(user.getTenantKey()).append("'");

        // 获取前置查询的sql
        String sqlAdvice = getBeforeQueryAdviceSql(obj, rightTableName, params, user);
        if (Util.isNotEmpty(sqlAdvice)) {
            sql.append(" and ").append("(").append(sqlAdvice).append(")");
        }

        // The set-top copy is started only when rule-based pinning is on and a top condition
        // exists; otherwise it stays empty while later clauses are still appended to it.
        if ("1".equals(isRuleSetTop) && StringUtils.isNotBlank(topSqlWhere)) {
            querySetTopSql.append(sql).append(sqlWhere);
        }

        sql.append(sqlWhere);
        boolean associatedFlow = associatedFlow(objId, user);
        // The approval flag is written back into params as "1" or "0", where callers can read it.
        params.put("associatedFlow", associatedFlow ? "1" : "0");
        //判断是否有所有数据权限
        boolean hasRight = hasAllDataRight(objId, user, rightType, "obj");
        String innerSql = "";

        // 是否不推送无权限的列表
        String isNoPermissionList = Util.null2String(params.get("isNoPermissionList"));

        // allUser holds the user id plus any extra org info ids, so drafts created under any of
        // them count as the user's own. For example, ids 10, 11 and 12 give "creator in
        // (10,11,12)".
        List<Long> allUser = new ArrayList<>();
        allUser.add(user.getId());

        List<QueryExtraBaseInfoResult> baseInfoResult = hrmCommonExtraOrganizationService.getAllExtraOrgInfos(user.getId(), user.getTenantKey());
        if (!CollectionUtils.isEmpty(baseInfoResult)) {
            allUser.addAll(baseInfoResult.stream().map(QueryExtraBaseInfoResult::getExtraInfoId).collect(Collectors.toList()));
        }

        if (!StringUtils.isEmpty(classifications)) {
            // Both builders get the same classification filters so the set-top query matches the
            // main one.
            appendClassificationLevel(sql, classifications);
            appendClassificationLevel(querySetTopSql, classifications);
        }

        if (!StringUtils.isEmpty(searchClassifications)) {
            appendSearchClassificationLevel(sql, searchClassifications);
            appendSearchClassificationLevel(querySetTopSql, searchClassifications);
        }

        String permissionId = obj.getPermissionId();

        //监控数据查询
        if (isMonitor) {
            String monitorRightType;
            if (batchDelete.equals("1")) {
                monitorRightType = DataPermissionTypeEnum.monitor_delete.getValue();
            } else if (batchEditValue) {
                monitorRightType = DataPermissionTypeEnum.monitor_update.getValue();
            } else {
                monitorRightType = DataPermissionTypeEnum.monitor_read.getValue();
            }
            boolean monitorRight = permissionService.checkMonitorRight(objId, monitorRightType, user);
            // In monitor mode a row must be archived flow data (flow_status 3 or 4) or not flow
            // data at all.
            sql.append(" and ((").append(rightTableName).append(".is_flow = 1 and ").append(rightTableName).append(".flow_status in (3,4)) or (").append(rightTableName).append(".is_flow = 0 or ").append(rightTableName).append(".is_flow is null))");
            List<Map<String, Object>> monitorSqlParams = new ArrayList<>();
            // With the monitor right no further access clause is added. Without it, the whole SQL
            // is replaced by the monitor SQL that dataSqlUtil derives from the current SQL text,
            // and its parameters are kept separately.
            if (monitorRight) {
                querySetTopSql.append(" and ((").append(rightTableName).append(".is_flow = 1 and ").append(rightTableName).append(".flow_status in (3,4)) or (").append(rightTableName).append(".is_flow = 0 or ").append(rightTableName).append(".is_flow is null))");
            } else {
                //自定义权限
                permissionId = permissionUtils.getPermissionKey(permissionId);

                SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, rightType, hasRight, "ebdf_data", user, allUser, sqlWhere, paramsMap, sql.toString());
                SqlAndParam monitorDataSql = dataSqlUtil.getMonitorDataSql(sqlWhereParam);
                sql = new StringBuilder(monitorDataSql.getDataSql());
                querySetTopSql = new StringBuilder(monitorDataSql.getDataSql());
                monitorSqlParams = monitorDataSql.getSqlPrams();
            }

            //是否规则设置置顶
            this.handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
            List<Object> realParams = new ArrayList<>();
            // Values are read by their own index: entry i of paramsMap must hold key "param_i".
            // The caller's values come first, then the monitor values, matching where each set of
            // placeholders sits.
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
            for (int i = 0; i < monitorSqlParams.size(); i++) {
                Object value = monitorSqlParams.get(i).get("param_" + i);
                realParams.add(value);
            }
            // When pinning is active, handleRuleSetTopSql puts the base query into the final SQL
            // twice, so the caller's values are appended a second time.
            if ("1".equals(isRuleSetTop) && StringUtils.isNotBlank(topSqlWhere)) {
                for (int i = 0; i < paramsMap.size(); i++) {
                    Object value = paramsMap.get(i).get("param_" + i);
                    realParams.add(value);
                }
            }

            // Placeholders are replaced only after handleRuleSetTopSql has written sql and
            // innerSql into result.
            replaceTableKey(tableName, simpleTableName, tableKey, result);
            replaceBackFieldsKey(backFields, backFieldsKey, result);
            result.put("realParams", realParams);
            return result;
        }

        //权限移交数据查询
        if (isPermissionTransfer) {
            // The transfer request is rebuilt from params by a JSON round trip, and its share-data
            // condition is appended to both builders.
            PermissionTransferSelectRequest request = JSONUtil.parse(JSONUtil.stringify(params.get("permissionTransferParam")), PermissionTransferSelectRequest.class);
            String transferShareDataSqlWhere = dataSqlUtil.transferShareDataSqlWhere(request, "ebdf_data", objId, user);
            sql.append(transferShareDataSqlWhere);
            querySetTopSql.append(transferShareDataSqlWhere);
            //是否规则设置置顶
            this.handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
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
            replaceTableKey(tableName, simpleTableName, tableKey, result);
            replaceBackFieldsKey(backFields, backFieldsKey, result);
            result.put("realParams", realParams);
            return result;
        }

        //共享给我的数据
        if (isShareToMe) {
            // Shared-to-me shows only normal rows (data_status=1) that pass the share workflow
            // condition and appear in the share subquery.
            sql.append(" and ").append(rightTableName).append(".data_status=1 ");
            //共享给我的数据工作流修改
            sql.append(dataSqlUtil.getShareWorkflowIdSqlCondition(obj, rightTableName, user));

            querySetTopSql.append(" and ").append(rightTableName).append(".data_status=1 ");

            querySetTopSql.append(dataSqlUtil.getShareWorkflowIdSqlCondition(obj, rightTableName, user));

            String shareSql = getShareSql(objId,user,DataPermissionTypeEnum.data_read.name());
            if (!Util.isEmpty(shareSql)){
                sql.append(" and "+rightTableName+".id in ("+shareSql+")");
                querySetTopSql.append(" and "+rightTableName+".id in ("+shareSql+")");
            } else {
                // With no applicable share rules the always-false "1=2" is added, so the result is
                // empty rather than unfiltered.
                sql.append(" and 1=2 ");
                querySetTopSql.append(" and 1=2 ");
            }
            //是否规则设置置顶
            this.handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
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
            replaceTableKey(tableName, simpleTableName, tableKey, result);
            replaceBackFieldsKey(backFields, backFieldsKey, result);
            result.put("realParams", realParams);
            return result;
        }

        //无权限群发 不需要进行权限筛选
        if ("1".equals(isNoPermissionList) && !batchShare) {
            String readStateSql = "";
            if (!"".equals(readState)) {
                // When a read state is requested, only the normal-row term also requires FLOW_ID
                // null, because AND binds tighter than OR. For example, "(FLOW_ID is null and
                // data_status=1 or (own draft))".
                readStateSql = rightTableName + ".FLOW_ID is null and ";
            }
            sql.append(" and (").append(readStateSql).append(rightTableName).append(".data_status=1 ");
            if (hasDraftData) {
                sql.append(" or (").append(rightTableName).append(".data_status =0  and ebdf_data.creator ");
                // A single creator is compared with "=", several with "in (...)".
                if (allUser.size() == 1) {
                    sql.append(" = ").append(allUser.get(0));
                } else {
                    sql.append(" in (").append(org.apache.commons.lang3.StringUtils.join(allUser, ",")).append(")");
                }
                sql.append(")");
            }
            sql.append(")");
            querySetTopSql.append(" and (").append(rightTableName).append(".data_status=1 ");
            if (hasDraftData) {
                querySetTopSql.append(" or (").append(rightTableName).append(".data_status =0  and ebdf_data.creator ");
                if (allUser.size() == 1) {
                    querySetTopSql.append(" = ").append(allUser.get(0));
                } else {
                    querySetTopSql.append(" in (").append(org.apache.commons.lang3.StringUtils.join(allUser, ",")).append(")");
                }
                querySetTopSql.append(")");
            }
            querySetTopSql.append(")");
            //是否规则设置置顶
            this.handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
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
            replaceTableKey(tableName, simpleTableName, tableKey, result);
            replaceBackFieldsKey(backFields, backFieldsKey, result);
            result.put("realParams", realParams);
            return result;
        }

        //批量分享和批量填值的数据只能包括正常的
        if (!associatedFlow && hasRight) {
            sql.append(" and (").append(rightTableName).append(".data_status=1 and is_flow=0 ");
            if (!batchShare && !batchEditValue && hasDraftData) {
                sql.append(" or (").append(rightTableName).append(".data_status =0  and ebdf_data.creator in (").append(org.apache.commons.lang3.StringUtils.join(allUser, ",")).append("))");
            }
            sql.append(")");
            querySetTopSql.append(" and (").append(rightTableName).append(".data_status=1 and is_flow=0");
            if (!batchShare && !batchEditValue && hasDraftData) {
                querySetTopSql.append(" or (").append(rightTableName).append(".data_status =0  and ebdf_data.creator in (").append(org.apache.commons.lang3.StringUtils.join(allUser, ",")).append("))");
            }
            querySetTopSql.append(")");
            //是否规则设置置顶
            this.handleRuleSetTopSql(isRuleSetTop, sql, topSqlWhere, negateSqlWhere, result, orderBySql);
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
            replaceTableKey(tableName, simpleTableName, tableKey, result);
            replaceBackFieldsKey(backFields, backFieldsKey, result);
            result.put("realParams", realParams);
            return result;
        }
        //常规流程权限配置
        String formDataRightSql = "";
        String wfSql = "";
        String stagingSqlWhere = "";

        //判断所有草稿数据和流程数据的拼接
        List<String> draftDatSqlAndFlowSql = new ArrayList<>();
        //1.拼接草稿数据
        if (hasDraftData) {
            StringBuilder draftDataSql = new StringBuilder();
            draftDataSql.append("(" + rightTableName + ".data_status =0 and is_flow=0 and " + rightTableName + ".creator");
            if (allUser.size() == 1) {
                draftDataSql.append(" = " + allUser.get(0));
            } else {
                draftDataSql.append(" in (" + org.apache.commons.lang3.StringUtils.join(allUser, ",") + ")");
            }
            draftDataSql.append(")");
            draftDatSqlAndFlowSql.add(draftDataSql.toString());
            //结束对象草稿的sql
        }

        //2.拼接流程数据
        Boolean hasFlow = ebuilderFlowForFormRPCService.getAssociatedApprovalIndEnable(user, Util.getLongValue(obj.getFormId()));
        if (hasFlow) {
            StringBuilder flowSql = new StringBuilder();
            // 处于保存状态下流程数据并且为创建者
            flowSql.append(" (flow_status =0 and is_flow=1 and ebdf_data.creator");
            if (allUser.size() == 1) {
                flowSql.append(" = " + allUser.get(0));
            } else {
                flowSql.append(" in (" + org.apache.commons.lang3.StringUtils.join(allUser, ",") + ")");
            }
            flowSql.append(")");
            draftDatSqlAndFlowSql.add(flowSql.toString());
        }

        //3.拼接草稿数据和流程的流程部分的sql
        if (Util.isNotEmpty(draftDatSqlAndFlowSql)) {
            // Draft and saved-flow terms are ORed into one group, for example " and ((draft) or
            // (flow))". The group stays empty when neither applies.
            stagingSqlWhere = " and (" + String.join(" or ", draftDatSqlAndFlowSql) + ")";
        }
        //查询格式化之后的参数
        List<Map<String, Object>> formDataParamsMap = new ArrayList<>(paramsMap);

        // Without a permission id, a batch share sees nothing. Otherwise only the staging group
        // limits the rows, and if that group is empty no access clause is added.
        if (permissionId == null) {
            if (batchShare) {
                formDataRightSql = sql.append(" and 1=2 ").toString();
            } else {
                formDataRightSql = sql.append(stagingSqlWhere).toString();
            }
            innerSql = formDataRightSql;
            formDataRightSql += orderBySql;

            result.put("sql", formDataRightSql);
            result.put("innerSql", innerSql);
            replaceTableKey(tableName, simpleTableName, tableKey, result);
            replaceBackFieldsKey(backFields, backFieldsKey, result);
            List<Object> realParams = new ArrayList<>();
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
            result.put("realParams", realParams);
            return result;
        }

        formDataRightSql = sql.toString();

        // The stored permission id is converted to the key form that the permission builders
        // expect.
        permissionId = permissionUtils.getPermissionKey(permissionId);

        //获取权限SQL模型
        SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, rightType, hasRight, "ebdf_data", user, allUser, sqlWhere, paramsMap);
        /**
         * 异步获取拼接权限SQL
         */
        CompletableFutureUtil<SqlAndParam> completableFutureUtil = new CompletableFutureUtil<>("getRightSql");
        completableFutureUtil.addSupplyFuture(() -> {
            return dataSqlUtil.getFormDataSqlWhere(sqlWhereParam);
        });

        completableFutureUtil.addSupplyFuture(() -> {
            return dataSqlUtil.getCeatorSelfSqlWhere(sqlWhereParam);
        });

        completableFutureUtil.addSupplyFuture(() -> {
            return dataSqlUtil.getDynamicPermissionSqlWhere(sqlWhereParam);
        });

        //如果是批量删除则不做共享
        if (!batchDelete.equals("1")) {
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.getShareSqlWhere(sqlWhereParam);
            });
        }

        //批量分享不可存在暂存数据
        if (!batchShare && hasDraftData) {
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.getStagingSqlWhere(sqlWhereParam);
            });
        }

        completableFutureUtil.addSupplyFuture(() -> {
            return dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam);
        });

        //关联审批时才拼接流程sql
        if (associatedFlow) {
            // Flow right types are "5" view, "6" edit and "7" delete, with delete taking
            // precedence.
            String wfRightType = "5";
            if (batchDelete.equals("1")) {
                wfRightType = "7";
            } else if (batchEditValue) {
                wfRightType = "6";
            }

            /**
             * 获取权限SQL模型
             */
            SqlWhereParam wfSqlWhereParam = new SqlWhereParam(obj, permissionId, wfRightType, hasRight, "ebdf_data", user, allUser, sqlWhere, paramsMap);
            completableFutureUtil.addSupplyFuture(() -> {
                return dataSqlUtil.archiveWFSqlWhere(wfSqlWhereParam);
            });

            wfSqlWhereParam.setBatchShare(batchShare);

            //查看时拼接工作流未归档的部分
            if (wfRightType.equals("5")) {
                completableFutureUtil.addSupplyFuture(() -> {
                    return dataSqlUtil.noArchiveWFSqlWhere(wfSqlWhereParam);
                });
            }
        }

        completableFutureUtil.doAll();
        StringBuilder realSqlBuilder = new StringBuilder();
        List<SqlAndParam> sqlAndParams = completableFutureUtil.get();

        List<Object> realParams = new ArrayList<>();
        for (int i = 0; i < formDataParamsMap.size(); i++) {
            Object value = formDataParamsMap.get(i).get("param_" + i);
            realParams.add(value);
        }

        // Non-empty pieces are ORed together. Each piece's values are read as param_0, param_1 and
        // so on from its own list and appended in the same loop, so values stay aligned with the
        // SQL order. For example, pieces with 1 and 2 values add 3 values after the caller's.
        for (SqlAndParam sqlAndParam : sqlAndParams) {
            if (!Util.isEmpty(sqlAndParam.getDataSql())) {
                if (Util.isNotEmpty(realSqlBuilder.toString())) {
                    realSqlBuilder.append(" or ");
                }
                realSqlBuilder.append(sqlAndParam.getDataSql());
                for (int i = 0; i < sqlAndParam.getSqlPrams().size(); i++) {
                    Object value = sqlAndParam.getSqlPrams().get(i).get("param_" + i);
                    realParams.add(value);
                }
            }
        }

        /**
         * 将权限拼接sql
         */
        sql.append(" and (").append(realSqlBuilder).append(") ");
        realSql = sql.toString();

        if ("1".equals(isRuleSetTop)) {
            // 加上topSql
            backFields = backFields + appendSetTopColunmsNew(topSqlWhere);
        }

        innerSql = realSql;
        realSql += orderBySql;
        if (StringUtils.isNotBlank(groupBySql)) {
            // A group-by wraps the ordered query. For example, "... order by x" with " group by a"
            // becomes "select * from (... order by x) t  group by a order by null ".
            realSql = "select * from (" + realSql + ") t " + groupBySql + " order by null ";
        }

        result.put("sql", realSql);
        result.put("innerSql", innerSql);
        replaceTableKey(tableName, simpleTableName, tableKey, result);
        replaceBackFieldsKey(backFields, backFieldsKey, result);
        result.put("realParams", realParams);
        return result;
    }

    /**
     * 获取前置查询的sql
     *
     * @param obj
     * @param rightTableName
     * @param params
     * @param user
     * @return
     */
    public String getBeforeQueryAdviceSql(Obj obj, String rightTableName, Map<String, Object> params, SimpleEmployee user) {
        // Runs the list advice hooks of type "beforeQuery"; the result is ANDed to the base query
        // in getRightSql.
        return getListDataAdviceSql(obj, rightTableName, params, user, "beforeQuery");
    }


    /**
     * Runs the list advice hooks of type "beforeWhere"; getSqlWhere ANDs the result after the
     * search conditions.
     */
    public String getBeforeWhereAdviceSql(Obj obj, String rightTableName, Map<String, Object> params, SimpleEmployee user) {
        return getListDataAdviceSql(obj, rightTableName, params, user, "beforeWhere");
    }

    /**
     * Takes the advice beans from the list configuration and matches them against the "listId"
     * value in params.
     */
    public String getListDataAdviceSql(
            Obj obj
            , String rightTableName
            , Map<String, Object> params
            , SimpleEmployee user
            , String adviceType) {

        List<EbuilderListConfig.ListDataAdviceBean> adviceBeans = ebuilderConfiguration.getListConfig().getListDataAdviceBeans();
        String listId = Util.null2String(params.get("listId"));
        return getListDataAdviceSql(obj, rightTableName, params, user, adviceType, adviceBeans, listId);
    }

    /**
     * Calls each matching advice bean in order and ANDs their SQL. Returns null when the bean list
     * is empty, and "" when beans exist but none match or none return SQL.
     */
    public String getListDataAdviceSql(
            Obj obj
            , String rightTableName
            , Map<String, Object> params
            , SimpleEmployee user
            , String adviceType
            , List<? extends IDataAdviceBean> adviceBeans
            , String businessId) {
        List<String> adviceSqls = new ArrayList<>();
        String sql = null;
        if (Util.isNotEmpty(adviceBeans)) {
            for (IDataAdviceBean prop : adviceBeans) {
                String bsIdProp = prop.getBusinessId();
                List<String> businessIds;
                // A bean's business id may list several ids separated by commas. For example,
                // "101,102" matches list 102, and "all_list" in any case matches every list.
                if (bsIdProp.contains(",")) {
                    businessIds = Arrays.asList(bsIdProp.split(","));
                } else {
                    businessIds = Collections.singletonList(bsIdProp);
                }
                if (!"all_list".equalsIgnoreCase(bsIdProp) && !businessIds.contains(StringUtils.toString(businessId))) {
                    continue;
                }

                BeforeListDataAdviceDto dto = new BeforeListDataAdviceDto();
                dto.setTenantKey(user.getTenantKey());
                dto.setEmployeeId(user.getEmployeeId());
                dto.setObjInfo(obj);
                dto.setListId(Util.getLongValue(params.get("listId")));
                dto.setTableName(rightTableName);
                dto.setAdviceBeanName(prop.getBeanName());
                dto.setAdviceGroup(prop.getGroup());

                Object customParams = params.get("customParams");
                // Custom params that are not already a string are serialised to JSON, then parsed
                // into a JSONObject for the hook.
                if (Util.isNotEmpty(customParams)) {
                    if (!(customParams instanceof String)) {
                        customParams = JSONObject.toJSONString(customParams);
                    }
                    dto.setCustomParams(JSONObject.parseObject((String) customParams));
                }
                // The hook receives a JSON copy of the current params. Because params may have
                // been replaced by an earlier bean, later beans see earlier beans' changes.
                dto.setParams(JSONObject.parseObject(JSONObject.toJSONString(params)));
                dto.setBackFields(StringUtils.toString(params.get("backFields")));

                // Only "beforeQuery" and "beforeWhere" call a hook; any other type keeps the
                // locally built dto.
                if ("beforeQuery".equals(adviceType)) {
                    dto = listDataAdviceDubboRpcService.beforeQueryMul(dto);
                } else if ("beforeWhere".equals(adviceType)) {
                    dto = listDataAdviceDubboRpcService.beforeWhere(dto);
                }
                if (Util.isNotEmpty(dto)) {
                    String sqlAdvice = dto.getSql();
                    JSONObject paramsAdvice = dto.getParams();
                    if (Util.isNotEmpty(sqlAdvice)) {
                        // Each returned SQL is parenthesised so the " and " join cannot be changed
                        // by an OR inside it.
                        adviceSqls.add("(" + sqlAdvice + ")");
                    }
                    if (Util.isNotEmpty(paramsAdvice)) {
                        // Params returned by a hook replace the caller's map in full, not merged,
                        // so keys the hook leaves out are lost.
                        params.clear();
                        params.putAll(paramsAdvice);
                    }
                    // A hook may also change the selected columns through the "backFields" entry.
                    if (Util.isNotEmpty(dto.getBackFields())) {
                        params.put("backFields", dto.getBackFields());
                    }
                }
            }
            sql = String.join(" and ", adviceSqls);
        }
        return sql;
    }

    /**
     * 替换表名
     *
     * @param tableName
     * @param simpleTableName
     * @param tableKey
     * @param result
     */
    private static void replaceTableKey(String tableName, String simpleTableName, String tableKey, Map<String, Object> result) {
        // Every occurrence of the placeholder is replaced. innerSql gets simpleTableName and sql
        // gets the full tableName, which may include a read-log join; an empty innerSql is not
        // written back.
        String sqlStr = StringUtils.toString(result.get("sql"));
        String innerSql = StringUtils.toString(result.get("innerSql"));
        if (Util.isNotEmpty(innerSql)) {
            innerSql = innerSql.replace(tableKey, simpleTableName);
            result.put("innerSql", innerSql);
        }
        sqlStr = sqlStr.replace(tableKey, tableName);
        result.put("sql", sqlStr);

    }

    /**
     * 替换返回字段
     *
     * @param backFields
     * @param backFieldsKey
     * @param result
     */
    private static void replaceBackFieldsKey(String backFields, String backFieldsKey, Map<String, Object> result) {
        // Swaps the column placeholder in both sql and innerSql, so both select the same columns,
        // including any is_top column.
        String sqlStr = StringUtils.toString(result.get("sql"));
        String innerSql = StringUtils.toString(result.get("innerSql"));
        if (Util.isNotEmpty(innerSql)) {
            innerSql = innerSql.replace(backFieldsKey, backFields);
            result.put("innerSql", innerSql);
        }
        sqlStr = sqlStr.replace(backFieldsKey, backFields);
        result.put("sql", sqlStr);
    }

    /**
     * Adds an IN filter on ebdf_data.classification for searched classifications; a null builder
     * or empty value adds nothing.
     */
    private void appendSearchClassificationLevel(StringBuilder sqlBuilder, String searchClassification) {
        if (Objects.nonNull(sqlBuilder) && !StringUtils.isEmpty(searchClassification)) {
            sqlBuilder.append(" and ebdf_data.classification IN ( ").append(toQuotedInList(searchClassification)).append(" )");
        }
    }

    /**
     * Same IN filter as the search variant, built from the list's classifications, so a request
     * can narrow by both.
     */
    private void appendClassificationLevel(StringBuilder sqlBuilder, String classification) {
        if (Objects.nonNull(sqlBuilder) && !StringUtils.isEmpty(classification)) {
            sqlBuilder.append(" and ebdf_data.classification in ( ").append(toQuotedInList(classification)).append(" ) ");
        }
    }

    /**
     * Turns a comma list into quoted SQL literals. Items are trimmed, empties dropped, one pair of
     * surrounding single quotes removed, backslashes and quotes doubled. For example, "a,
     * 'b',,c'd" becomes "'a','b','c''d'".
     */
    private static String toQuotedInList(String values) {
        return Arrays.stream(values.split(","))
                .map(String::trim)
                .filter(v -> !v.isEmpty())
                .map(v -> v.length() >= 2 && v.startsWith("'") && v.endsWith("'") ? v.substring(1, v.length() - 1) : v)
                .map(v -> "'" + v.replace("\\", "\\\\").replace("'", "''") + "'")
                .collect(Collectors.joining(","));
    }

    private void appendReadStateCondition(StringBuilder sqlBuilder) {
        if (Objects.nonNull(sqlBuilder)) {
            sqlBuilder.append(" and form_datalogs.id is null ");
        }
    }

    /**
     * Left-joins the base query narrowed by the top condition as "little" on id, so pinned rows
     * find a partner. A blank input gives "".
     */
    private String appendSetTopRule(String sql, String sqlWhere) {
        if (StringUtils.isBlank(sql) || StringUtils.isBlank(sqlWhere)) {
            return "";
        }
        StringBuilder setTopBuilder = new StringBuilder();
        setTopBuilder.append(" LEFT JOIN ( ");
        setTopBuilder.append(sql).append(" ").append(sqlWhere);
        setTopBuilder.append(" ) little ON ebdf_data.id = little.id");
        return setTopBuilder.toString();
    }

    /**
     * Builds an is_top column that is 1 when the top condition holds. A leading "and" is cut after
     * trimming, so " and s=1" gives ", CASE WHEN  s=1 THEN 1 ELSE 0 END AS is_top".
     */
    public String appendSetTopColunmsNew(String topSqlWhere) {
        if (StringUtils.isNotBlank(topSqlWhere)) {
            if (topSqlWhere.trim().startsWith("and")) {
                topSqlWhere = topSqlWhere.trim().substring(3);
            }

            StringBuilder columns = new StringBuilder();
            columns.append(", CASE WHEN ").append(topSqlWhere).append(" THEN 1 ELSE 0 END AS is_top");
            return columns.toString();
        }
        return "";
    }

    /**
     * Marks a row as pinned when the "little" join from appendSetTopRule found a partner for it.
     */
    private String appendSetTopColunms(String topSqlWhere) {
        if (StringUtils.isNotBlank(topSqlWhere)) {
            StringBuilder columns = new StringBuilder();
            columns.append(", CASE WHEN little.id is NULL THEN 0 ELSE 1 END AS is_top");
            return columns.toString();
        }
        return "";
    }

    private String parseSetTopSql(String sql, String oldStr, String newStr) {
        sql = replaceSqlWhere(new StringBuilder(sql), oldStr, newStr).toString();
        sql = replaceSqlWhere(new StringBuilder(sql), " '1' AS is_top", " '0' AS is_top").toString();
        return sql;
    }

    /**
     * With pinning and a top condition, sql becomes "select * from ( select ebdf_data.*, is_top
     * from (base) ebdf_data LEFT JOIN (base top) little ... ) ebdf_data order". innerSql is always
     * the plain base query without order.
     */
    private Map<String, Object> handleRuleSetTopSql(String isRuleSetTop, StringBuilder sql, String topSqlWhere, String negateSql, Map<String, Object> result, String orderBySql) {
        if ("1".equals(isRuleSetTop)) {
            if (!StringUtils.isEmpty(topSqlWhere)) {
                String finalSql = "select ebdf_data.* " + this.appendSetTopColunms(topSqlWhere) + " from (" + sql + ") ebdf_data " + this.appendSetTopRule(sql.toString(), topSqlWhere);
                result.put("sql", "select * from ( " + finalSql + ") ebdf_data " + orderBySql);
            } else {
                result.put("sql", sql.toString() + orderBySql);
            }
        } else {
            result.put("sql", sql.toString() + orderBySql);
        }
        result.put("innerSql", sql.toString());
        return result;
    }

    private StringBuilder replaceSqlWhere(StringBuilder sql, String sqlwhere, String newSql) {
        int index = sql.toString().indexOf(sqlwhere);
        if (index > 0) {
            return sql.replace(index, sqlwhere.length() + index, newSql);
        }
        return sql;
    }

    public Map<String, Object> getRightSql(Obj obj, String backFields, String tableName, String rightTableName, Map<String, Object> params, SimpleEmployee user, String orderBySql, String sqlWhere, List<Map<String, Object>> paramsMap) {
        // Delegates with an empty group-by and no simple table name.
        return getRightSql(obj, backFields, tableName, rightTableName, params, user, orderBySql, "", sqlWhere, paramsMap, null);
    }

    public Map<String, Object> getRightSql(Obj obj, String backFields, String tableName, String rightTableName, Map<String, Object> params, SimpleEmployee user, String orderBySql, String sqlWhere, List<Map<String, Object>> paramsMap, String simpleTableName) {
        // Delegates with an empty group-by, keeping the caller's simple table name for innerSql.
        return getRightSql(obj, backFields, tableName, rightTableName, params, user, orderBySql, "", sqlWhere, paramsMap, simpleTableName);
    }

    public Map<String, Object> getRightSql(Long objId, String backFields, String tableName, String rightTableName, Map<String, Object> params, SimpleEmployee user, String orderBySql, String sqlWhere, List<Map<String, Object>> paramsMap) {
        // Delegates with an empty group-by; the object is loaded by id in the next overload.
        return getRightSql(objId, backFields, tableName, rightTableName, params, user, orderBySql, "", sqlWhere, paramsMap);
    }

    public Map<String, Object> getRightSql(Long objId, String backFields, String tableName, Map<String, Object> params, SimpleEmployee user, String orderBySql, String sqlWhere, List<Map<String, Object>> paramsMap) {
        // Uses the same table text as both the FROM table and the column prefix of the access
        // clauses.
        return getRightSql(objId, backFields, tableName, tableName, params, user, orderBySql, sqlWhere, paramsMap);
    }

    public Map<String, Object> getVirtualFormRightSql(Long objId, String backFields, Virtualform virtualform, Map<String, Object> params, SimpleEmployee user, String orderBySql, String sqlWhere, List<Map<String, Object>> paramsMap) {
        // Delegates with nothing appended after the join.
        return getVirtualFormRightSql(objId, backFields, virtualform, "", params, user, orderBySql, sqlWhere, paramsMap);
    }

    public Map<String, Object> getVirtualFormRightSql(Long objId, String backFields, Virtualform virtualform, String tableAppend, Map<String, Object> params, SimpleEmployee user, String orderBySql, String sqlWhere, List<Map<String, Object>> paramsMap) {
        Map<String, Object> result = new HashMap<>();
        // A null or empty tableAppend becomes "", so no "null" text reaches the SQL.
        if (Util.isEmpty(tableAppend)) {
            tableAppend = "";
        }
        List<VirtualformJoinfield> virtualformJoinfields = virtualFormJoinfieldDao.getByVirtualformId(user.getTenantKey(), virtualform.getId());
        List<Field> fields = virtualFormJoinfieldDao.getFieldsByVirtualformId(virtualform.getId());
        Map<Long, Field> fieldsMap = new HashMap<>();
        for (Field field : fields) {
            fieldsMap.put(field.getId(), field);
        }
        String joinCondition = "";
        String andStr = " and ";
        if (Util.isNotEmpty(virtualformJoinfields)) {
            List<Long> joinFieldIds = new ArrayList<>();
            joinFieldIds.addAll(virtualformJoinfields.stream().map(VirtualformJoinfield::getFieldid1).collect(Collectors.toList()));
            joinFieldIds.addAll(virtualformJoinfields.stream().map(VirtualformJoinfield::getFieldid2).collect(Collectors.toList()));
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), joinFieldIds);
            // If any join field is encrypted, the caller's conditions are replaced by " and  1 = 2
            // ", so the query returns no rows.
            if (Util.isNotEmpty(encryptFieldIds)) {
                sqlWhere = " and  1 = 2 ";
            }
        }
        for (VirtualformJoinfield virtualformJoinfield : virtualformJoinfields) {
            Field field1 = fieldsMap.get(virtualformJoinfield.getFieldid1());
            Field field2 = fieldsMap.get(virtualformJoinfield.getFieldid2());
            // A field with number 0 is referenced by its name and cast to text with
            // concat(...,''); others use "field_<number>". For example, fields numbered 5 and 0
            // named id give "t1.field_5=concat(t2.id,'')".
            String fieldName1 = field1.getNumber() == 0 ? field1.getName() : "field_" + field1.getNumber();
            String fieldName2 = field2.getNumber() == 0 ? field2.getName() : "field_" + field2.getNumber();
            String leftStr = "t1." + fieldName1;
            String rightStr = "t2." + fieldName2;
            if (field1.getNumber() == 0) {
                leftStr = "concat(" + leftStr + ",'')";
            }
            if (field2.getNumber() == 0) {
                rightStr = "concat(" + rightStr + ",'')";
            }
            joinCondition += leftStr + "=" + rightStr + andStr;
        }
        // Removes the trailing " and " left by the loop. With no join fields the ON condition
        // stays empty.
        if (joinCondition.endsWith(andStr)) {
            joinCondition = joinCondition.substring(0, joinCondition.length() - andStr.length());
        }
        StringBuilder sql = new StringBuilder();
        String realSql = "";
        List<Object> realParams = new ArrayList<>();

        //已删除的数据将不被查询到
        sql.append(" select ").append(backFields).append(" from (select * from ebdf_data  where obj_id=" + virtualform.getObjid1() + " and ebdf_data.delete_type = 0) t1 " + virtualform.getJoinType() + " join (select * from ebdf_data where obj_id=" + virtualform.getObjid2() + " and ebdf_data.delete_type = 0) t2 on " + joinCondition + " ").append(tableAppend).append(" where 1=1 ");
        sql.append(sqlWhere);
        // Permissions apply only when an extend object is set and is not 0. They are checked on
        // its side, t1 if it is the first object and t2 otherwise.
        if (!StringUtils.isEmpty(virtualform.getExtendObjid()) && !virtualform.getExtendObjid().equals(Long.valueOf("0"))) {
            //批量删除
            String batchDelete = Util.null2String(params.get("batchDelete"));
            String rightType = "1";
            if (batchDelete.equals("1")) {
                rightType = "3";
            }
            Obj extendObj = objDao.selectByPrimaryKey(virtualform.getExtendObjid(), user.getTenantKey());
            String preFix = virtualform.getExtendObjid().equals(virtualform.getObjid1()) ? "t1" : "t2";

            String formDataRightSql = "";
            //只查询正常数据，或当前用户创建的草稿和未提交的流程数据
            sql.append(" and ((" + preFix + ".data_status=1 and " + preFix + ".is_flow='0') or (((" + preFix + ".data_status =0 and " + preFix + ".is_flow=0) or (" + preFix + ".flow_status in (0) and " + preFix + ".is_flow=1)) and " + preFix + ".creator=").append(user.getEmployeeId()).append("))");
            formDataRightSql = sql.toString();
            //自定义权限
            String permissionId = extendObj.getPermissionId();
            permissionId = permissionUtils.getPermissionKey(permissionId);

            //查询格式化之后的参数
            List<Map<String, Object>> formDataParamsMap = new ArrayList<>(paramsMap);
            List<Map<String, Object>> wfDataParamsMap = new ArrayList<>();

            boolean hasRight = hasAllDataRight(extendObj.getId(), user, rightType, "obj");
            // Without the all-data right, the permission engine rewrites the SQL from the
            // annotation values and returns a two-element array of new SQL and parameter list.
            if (!hasRight) {
                Map<String, String> annotationValueMap = new HashMap<>();
                annotationValueMap.put("permissionExtra", "1");
                annotationValueMap.put("mainDataTable", "ebdf_data");
                annotationValueMap.put("mainDataTableAlias", preFix);
                annotationValueMap.put("permissionId", permissionId);
                if (batchDelete.equals("1")) {
                    annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("3"));
                } else {
                    annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("1"));
                }
                annotationValueMap.put("permissionSubordinate", "0");
                annotationValueMap.put("primaryKey", "id");
                annotationValueMap.put("permissionTypeCompare", "in");
                annotationValueMap.put("tenantKey", user.getTenantKey());
                annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
                annotationValueMap.put("publicRightTable", "1");
                annotationValueMap.put("objId", Util.null2String(extendObj.getId()));
                BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();

                //补充ebf权限sql
                String key = "ebdf_data_ph_" + permissionId;
                // The cached entry for this permission key is removed from the shared static map
                // before the SQL is built.
                PermissionShareServiceImpl.targetTypeMap.remove(key);

                DataPermissionTypeEnum dataPermissionTypeEnum = DataPermissionTypeEnum.find(rightType);
                String formMatrixPermissionSql = permissSpecificService.getDynamicPermissionConditionSql(Long.valueOf(permissionId), dataPermissionTypeEnum, user, "");

                PermissionForDatasourceDto permissionForDatasourceDto = new PermissionForDatasourceDto(objId, null, null, user, dataPermissionTypeEnum, null);
                String ebFormPermissionSql = permissionForDatasourceRelatedService.buildAllEbFormPermissionSql(permissionForDatasourceDto);

                //封装外加的权限sql
                String permissionConditionSql = "";
                //分解公式，新增表单权限
                if (Util.isNotEmpty(formMatrixPermissionSql) && Util.isNotEmpty(ebFormPermissionSql)) {
                    // When both extra conditions exist they are ORed in parentheses; when only one
                    // exists, it is used alone.
                    permissionConditionSql = " (" + formMatrixPermissionSql + " or " + ebFormPermissionSql + ") ";
                } else if (Util.isNotEmpty(formMatrixPermissionSql) || Util.isNotEmpty(ebFormPermissionSql)) {
                    permissionConditionSql = " (" + formMatrixPermissionSql + ebFormPermissionSql + ") ";
                }
                Object[] rightSql = baseDataPermissionServicePerformance.getSqlStr(formDataRightSql, formDataParamsMap, annotationValueMap, permissionConditionSql,
                        getEbPermissionExtendSql(objId));
                formDataRightSql = Util.null2String(rightSql[0]);
                formDataParamsMap = (List<Map<String, Object>>) rightSql[1];
            }

            //获取关联流程的sql
            String wfSql = "";
            boolean associatedFlow = associatedFlow(virtualform.getExtendObjid(), user);
            // With related approval, rows of the extend object visible through its workflow are
            // added by id. The caller's conditions and values are reused inside that subquery.
            if (associatedFlow) {
                String wfFromSql = baseRightUtil.getWFSql(user, extendObj, preFix, permissionId, batchDelete, false, false, false, false);
                wfSql = " select id from " + wfFromSql;
                if (!Util.isEmpty(sqlWhere)) {
                    wfSql = wfSql + " where 1=1 " + sqlWhere;
                    wfDataParamsMap.addAll(paramsMap);
                }
            }
            realSql = formDataRightSql;
            if (!Util.isEmpty(wfSql)) {
                // The workflow subquery is ORed onto the permission SQL on the extend side's id.
                realSql = realSql + " or " + preFix + ".id in  (" + wfSql + ")";
            }
            realSql = realSql + orderBySql;
            // Values follow SQL order: permission values first, then the copies for the workflow
            // subquery.
            for (int i = 0; i < formDataParamsMap.size(); i++) {
                Object value = formDataParamsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
            for (int i = 0; i < wfDataParamsMap.size(); i++) {
                Object value = wfDataParamsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
        } else {
            // Without an extend object only the join and the caller's conditions apply, with the
            // caller's values in order.
            realSql = sql.toString() + orderBySql;
            for (int i = 0; i < paramsMap.size(); i++) {
                Object value = paramsMap.get(i).get("param_" + i);
                realParams.add(value);
            }
        }
        result.put("sql", realSql);
        result.put("realParams", realParams);
        return result;
    }

    /**
     * 已归档的流程sql
     *
     * @param tableName
     * @param permissionId
     * @param batchDelete
     * @param batchEditValue
     * @param user
     * @param obj
     * @param wfRightFlag    用户的流程归档权限，0 表示没有配置流程权限，1 表示权限是所有归档，2 表示权限是所有
     * @param isBrowser
     * @return
     */
    public String getArchiveWFSql(String tableName, String permissionId, String batchDelete, boolean batchEditValue,
                                  SimpleEmployee user, Obj obj, int wfRightFlag, boolean isBrowser) {
        String archiveWFSql = "";
        archiveWFSql = "select ebdf_data.* from ebdf_data where is_flow = 1 and data_status = 1   and flow_status in (3,4) and ebdf_data.delete_type=0 and ebdf_data.tenant_key=" + "'" + user.getTenantKey() + "' and obj_id =" + obj.getId();
        // Flag 0 gives "" (no flow rights), flag 1 gives every archived flow row of the object,
        // and any other value filters archived rows by flow permission type 7 delete, 6 edit or 5
        // view.
        if (wfRightFlag == 0) {
            return "";
        } else if (wfRightFlag == 1) {
            return archiveWFSql;
        } else {
            Map<String, String> annotationValueMap = new HashMap<>();
            annotationValueMap.put("mainDataTable", tableName);
            annotationValueMap.put("mainDataTableAlias", tableName);
            annotationValueMap.put("permissionId", permissionId);
            if (batchDelete.equals("1")) {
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
            archiveWFSql = permissionUtils.rightSql(obj, archiveWFSql, new ArrayList<>(), annotationValueMap, user);
        }
        return archiveWFSql;
    }

    public String getWfShareSql(SimpleEmployee user) {
        Map<String, String> annotationValueMap = new HashMap<>();
        annotationValueMap.put("mainDataTable", "wfc_requestbase");
        annotationValueMap.put("mainDataTableAlias", "t1");
        annotationValueMap.put("permissionId", "wfc_share");
        annotationValueMap.put("permissionType", "2,3");
        annotationValueMap.put("permissionSubordinate", "0");
        annotationValueMap.put("primaryKey", "requestid");
        annotationValueMap.put("permissionTypeCompare", "in");
        annotationValueMap.put("tenantKey", user.getTenantKey());
        annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
        String wfShareSql = "select requestid from wfc_requestbase t1 where 1=1 ";
        // First builds the share query for permission types "2,3" with an "in" comparison, then
        // reuses the map with type "2" only.
        wfShareSql = permissionUtils.baseDataRightSql(wfShareSql, new ArrayList<>(), annotationValueMap, user);
        annotationValueMap.put("permissionType", "2");
        String shareSql = "select requestid from wfc_requestbase t1 where 1=1 ";
        // If the first query is not blank, the second is added with UNION ALL only when it is
        // non-blank too; otherwise the second query alone is returned.
        if (StringUtils.isNotBlank(wfShareSql)) {
            shareSql = permissionUtils.rightSql(null, shareSql, new ArrayList<>(), annotationValueMap, user);
            if (StringUtils.isNotBlank(shareSql)) {
                wfShareSql = wfShareSql + " UNION ALL " + shareSql;
            }
        } else {
            wfShareSql = permissionUtils.rightSql(null, shareSql, new ArrayList<>(), annotationValueMap, user);
        }
        return wfShareSql;
    }

    /**
     * 获取权限SQL
     *
     * @param permissionAnnotationValue
     * @param user
     * @return
     */
    public String getPermissionSql(PermissionAnnotationValue permissionAnnotationValue, SimpleEmployee user) {
        Map<String, String> annotationValueMap = new HashMap<>();
        annotationValueMap.put("mainDataTable", permissionAnnotationValue.getMainDataTable());
        annotationValueMap.put("mainDataTableAlias", permissionAnnotationValue.getMainDataTableAlias());
        annotationValueMap.put("permissionId", permissionAnnotationValue.getPermissionId());
        annotationValueMap.put("permissionType", permissionAnnotationValue.getPermissionType());
        annotationValueMap.put("permissionSubordinate", permissionAnnotationValue.getPermissionSubordinate());
        annotationValueMap.put("primaryKey", permissionAnnotationValue.getPrimaryKey());
        annotationValueMap.put("permissionTypeCompare", permissionAnnotationValue.getPermissionTypeCompare());
        annotationValueMap.put("tenantKey", user.getTenantKey());
        annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
        // Passes the caller's base SQL, the annotation values and the user's tenant and employee
        // id to the base data permission builder.
        String baseDataRightSql = permissionUtils.baseDataRightSql(permissionAnnotationValue.getRightSql(), new ArrayList<>(), annotationValueMap, user);
        return baseDataRightSql;
    }

    /**
     * 获取时间权限筛选sql
     *
     * @return
     */
    public static String getTimeSqlWhere() {
        //如果当前时间既不早于起始时间也不晚于终止时间
        //说明满足权限范围，默认可以查询权限
        String currentDateTime = DateUtils.getCurrentDateString() + " " + DateUtils.getCurrentTimeString();
        // Four cases: no bounds always match; only an end needs now <= end; only a start needs now
        // >= start; both need start <= now <= end. Bounds are inclusive.
        return " and ( (start_time is null and end_time is null) or (start_time is null and end_time is not null and '" + currentDateTime + "' <= end_time) or (start_time is not null and end_time is null and '" + currentDateTime + "' >= start_time) or (start_time is not null and end_time is not null and '" + currentDateTime + "' >= start_time and '" + currentDateTime + "' <= end_time)) ";
    }

    public String getShareSql(Long objId,SimpleEmployee user,String rightType){
        String cacheKey = "getObjShareObj:" + objId;
        // Entries are grouped under a per-object key; the index combines object, user, tenant and
        // right type. The value is stored with a lifetime of 4*60*60 = 14400.
        String cacheIndex = "getShareSql:" + objId+ user.getId() + user.getTenantKey()+rightType;
        Object cacheValue = ebCache.get(cacheKey,cacheIndex);
        String shareSql = "";
        if(cacheValue == null){
            // An empty result is cached as "" too, so a user with no share rules is not recomputed
            // until the entry expires.
            shareSql = getUserShareSql(objId, user, rightType);
            ebCache.set(cacheKey,cacheIndex,shareSql,4*60*60);
        } else {
            shareSql = Util.null2String(cacheValue);
        }
        if (Util.isNotEmpty(shareSql)) {
            // The time window is added after the cache lookup, so each call uses the current time
            // instead of a cached one.
            shareSql = shareSql + getTimeSqlWhere();
        }
        return shareSql;
    }

    public String getUserShareSql(Long objId, SimpleEmployee user, String rightType) {
        String shareSqlWhere = getShareSqlWhere(objId, user, rightType);
        if (!Util.isEmpty(shareSqlWhere)) {
            // data_read maps to "1" and every other right type to "2". The LIKE matches any
            // right_type containing that digit, for example "1,2" for both.
            String rightTypeSql = DataPermissionTypeEnum.data_read.name().equals(rightType) ? "1" : "2";
            String shareSql = " select data_id from ebdf_share_data where obj_id = "+objId+" and tenant_key = '"+user.getTenantKey()+"' and (delete_type is null or delete_type = 0) and right_type like '%" + rightTypeSql + "%'" + shareSqlWhere;
            return shareSql;
        }
        return "";
    }

    /**
     * 获取分享数据 (EB新增数据)
     *
     * @param objId
     * @param tenantKey
     * @return
     */
    public List<ShareData> getObjShareObj(Long objId, String tenantKey, int virtualType) {
        String cacheKey = "getObjShareObj:" + objId;
        // Stored under the same per-object key as getShareSql, with an index per tenant and
        // virtual type.
        String cacheIndex = "getObjShareObj:" + objId+ tenantKey + virtualType;
        Object cacheValue = ebCache.get(cacheKey,cacheIndex);
        if(cacheValue==null){
            List<ShareData> objShareObj = objDao.getObjShareObj(objId, tenantKey, virtualType);
            ebCache.set(cacheKey,cacheIndex,objShareObj,4*60*60);
            return objShareObj;
        }
        return (List<ShareData>) cacheValue;
    }

    /**
     * 获取存在虚拟人力资源维度的分享类型
     *
     * @param objId
     * @param tenantKey
     * @return
     */
    public List<ShareData> getShareVirtualType(Long objId, String tenantKey) {
        String cacheKey = "getObjShareObj:" + objId;
        // Also grouped under the object's share key, with one entry per object and tenant.
        String cacheIndex = "getShareVirtualType:" + objId+ tenantKey ;
        Object cacheValue = ebCache.get(cacheKey,cacheIndex);
        if(cacheValue==null){
            List<ShareData> shareVirtualTypes = objDao.getShareVirtualType(objId, tenantKey);
            ebCache.set(cacheKey,cacheIndex,shareVirtualTypes,4*60*60);
            return shareVirtualTypes;
        }
        return (List<ShareData>) cacheValue;
    }

    /**
     * 获取分享部分
     *
     * @param objId
     * @param user
     * @param rightType
     * @return
     */
    public String getShareSqlWhere(Long objId, SimpleEmployee user, String rightType) {
        //外加分享
        StringBuilder shareSqlWhere = new StringBuilder();
        // Rules are read with virtual type 0 first. Each rule adds one clause, and the clauses are
        // ORed, so matching any single rule shares the row.
        List<ShareData> shareDatas = getObjShareObj(objId, user.getTenantKey(), 0);
        int secLevel = user.getSecLevel();
        // The security level window has four cases: no bounds; only a minimum, which must be <=
        // the user's level; only a maximum, which must be >= it; or both.
        String secLevelSql = " and ((min_sec_level is null and max_sec_level is null ) or (min_sec_level is not null and max_sec_level is null and min_sec_level<=" + secLevel + ") or (min_sec_level is  null and max_sec_level is not null and max_sec_level>=" + secLevel + ") or (min_sec_level is not null and max_sec_level is not null and min_sec_level <= " + secLevel + " and max_sec_level >=" + secLevel + "))";
        List<QueryExtraBaseInfoResult> queryExtraBaseInfoResultList = new ArrayList<>();
        List<Long> globalAllEmployee = new ArrayList<>();
        boolean queryExtra = true;
        for (ShareData shareData : shareDatas) {
            OrgType orgType = shareData.getOrgType();
            if (orgType == null) {
                continue;
            }
            int relation = shareData.getRelation();
            int containExtra = shareData.getContainExtra();
            //如果开启了就只查询一次
            if ((containExtra == 1 || orgType == OrgType.partTime) && queryExtra) {
                queryExtraBaseInfoResultList = Optional.ofNullable(permissionHrmSource.getAllExtraOrgInfos(user.getId(), user.getTenantKey())).orElse(new ArrayList<>());
                queryExtra = false;
            }
            List<Long> currentUserIdList = new ArrayList<>();
            currentUserIdList.add(user.getEmployeeId());
            // " OR " is added before every rule after the first. When a rule turns out to match
            // nothing, those 4 characters are cut again; if the first rule matches nothing, the
            // text is empty and nothing is cut.
            if (shareSqlWhere.length() > 0) {
                shareSqlWhere.append(" OR ");
            }
            if (orgType == OrgType.all) {
                // An "all" rule covers every internal user. External users get no clause, so the
                // pending " OR " is removed.
                if (permissionHrmSource.isExternal(user.getId(), user.getTenantKey())) {
                    if (shareSqlWhere.length() >= 4) {
                        shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                    }
                } else {
                    shareSqlWhere.append("( org_type = 'all' ").append(secLevelSql).append(")");
                }
            } else if (orgType == OrgType.employee) {
                // Employee rules are resolved by dealEmployeeSql with the default dimension and no
                // virtual org ids.
                shareSqlWhere = dealEmployeeSql(shareData.getRelation(), "", null, true, null, shareSqlWhere, secLevelSql, user);
            } else if (orgType == OrgType.department) {
                String tempSql = "org_type = 'department' and relation =" + relation + " and contain_extra=" + containExtra;
                // Department relations: 1 means own department and all parents, 3 parents only, 2
                // own department and all children, 4 children only, and any other value own
                // department only. With containExtra, the extra posts' departments contribute
                // their parents or children too.
                if (relation == 1 || relation == 3) {
                    Long depId = getTargetDepId(user.getId(), user.getTenantKey());
                    List<Long> allParent = hrmCommonDepartmentService.getAllParent(user.getTenantKey(), depId);
                    if (relation == 1) {
                        allParent.add(depId);
                    }
                    if (containExtra == 1) {
                        queryExtraBaseInfoResultList.forEach(queryExtraBaseInfoResult -> {
                            // A missing extra department id becomes -1, so its parent or child
                            // lookup works on -1.
                            Long extraDepId = Util.getLongValue(queryExtraBaseInfoResult.getDepartmentId(), -1L);
                            List<Long> extraParent = hrmCommonDepartmentService.getAllParent(user.getTenantKey(), extraDepId);
                            if (!CollectionUtils.isEmpty(extraParent)) {
                                allParent.addAll(extraParent);
                            }
                        });
                    }
                    if (CollectionUtils.isEmpty(allParent)) {
                        if (shareSqlWhere.length() >= 4) {
                            shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                        }
                    } else {
                        shareSqlWhere.append("(" + tempSql + " and share_org_id in (" +
                                String.join(",", allParent.stream().map(String::valueOf).collect(Collectors.toList())) + ") ").append(secLevelSql).append(")");
                    }
                } else if (relation == 2 || relation == 4) {
                    Long depId = getTargetDepId(user.getId(), user.getTenantKey());
                    List<Long> allChild = hrmCommonDepartmentService.getAllChild(user.getTenantKey(), depId);
                    if (relation == 2) {
                        allChild.add(depId);
                    }
                    if (containExtra == 1) {
                        queryExtraBaseInfoResultList.forEach(queryExtraBaseInfoResult -> {
                            Long extraDepId = Util.getLongValue(queryExtraBaseInfoResult.getDepartmentId(), -1L);
                            List<Long> extraChild = hrmCommonDepartmentService.getAllChild(user.getTenantKey(), extraDepId);
                            if (!CollectionUtils.isEmpty(extraChild)) {
                                allChild.addAll(extraChild);
                            }
                        });
                    }
                    if (CollectionUtils.isEmpty(allChild)) {
                        if (shareSqlWhere.length() >= 4) {
                            shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                        }
                    } else {
                        shareSqlWhere.append("(" + tempSql + " and share_org_id in (" +
                                String.join(",", allChild.stream().map(String::valueOf).collect(Collectors.toList())) + ") ").append(secLevelSql).append(")");

                    }
                } else {
                    List<Long> depIds = new ArrayList<>();
                    Long depId = getTargetDepId(user.getId(), user.getTenantKey());
                    depIds.add(depId);
                    if (containExtra == 1) {
                        queryExtraBaseInfoResultList.forEach(queryExtraBaseInfoResult -> {
                            Long extraDepId = Util.getLongValue(queryExtraBaseInfoResult.getDepartmentId(), -1L);
                            depIds.add(extraDepId);
                        });
                    }
                    shareSqlWhere.append("(" + tempSql + " and share_org_id in (" +
                            String.join(",", depIds.stream().map(String::valueOf).collect(Collectors.toList())) + ") ").append(secLevelSql).append(")");
                }
            } else if (orgType == OrgType.company) {
                String tempSql = "org_type = 'company' and relation =" + relation;
                // Company rules follow the same relation scheme using the user's subcompany and
                // its superior or child subcompanies; the true flag is passed on to
                // findChildsBySubcompanyId.
                Long companyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
                List<Long> companyIds = new ArrayList<>();
                //判断是上级or下级
                if (relation == 1 || relation == 3) {
                    List<HrmDepartment> superCom = hrmCommonDepartmentPlusService.findSupersBySubcompanyId(companyId, user.getTenantKey());
                    if (!CollectionUtils.isEmpty(superCom)) {
                        companyIds.addAll(superCom.stream().map(HrmDepartment::getId).collect(Collectors.toList()));
                    }
                    //判断是否包含本级
                    if (relation == 1) {
                        companyIds.add(companyId);
                    }
                } else if (relation == 2 || relation == 4) {
                    List<HrmDepartment> childCom = hrmCommonDepartmentPlusService.findChildsBySubcompanyId(companyId, true, user.getTenantKey());
                    if (!CollectionUtils.isEmpty(childCom)) {
                        companyIds.addAll(childCom.stream().map(HrmDepartment::getId).collect(Collectors.toList()));
                    }
                    if (relation == 2) {
                        companyIds.add(companyId);
                    }
                } else {
                    companyIds.add(companyId);
                }
                // Can only be empty for relations 3 and 4 when there are no superior or child
                // subcompanies.
                if (CollectionUtils.isEmpty(companyIds)) {
                    if (shareSqlWhere.length() >= 4) {
                        shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                    }
                } else {
                    shareSqlWhere.append("(" + tempSql + " and share_org_id in (" + String.join(",", companyIds.stream().map(String::valueOf).collect(Collectors.toList())) + ") ").append(secLevelSql).append(")");
                }

            } else if (orgType == OrgType.group) {
                // Group rules match any channel the user belongs to; a user in no channel matches
                // none.
                List<HrmChannel> hrmChannels = hrmCommonGroupService.getChannelByEmployeeId(user.getEmployeeId(), user.getTenantKey());
                List<Long> groupIds = new ArrayList<>();
                if (hrmChannels != null && hrmChannels.size() > 0) {
                    groupIds = hrmChannels.stream().map(hrmChannel -> hrmChannel.getId()).collect(Collectors.toList());
                }
                if (CollectionUtils.isEmpty(groupIds)) {
                    if (shareSqlWhere.length() >= 4) {
                        shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                    }
                } else {
                    shareSqlWhere.append("( org_type = 'group' " + " and share_org_id in (" + String.join(",", groupIds.stream().map(String::valueOf).collect(Collectors.toList())) + ") ").append(secLevelSql).append(")");
                }
            } else if (orgType == OrgType.post) {
                String tempSql = "org_type = 'post'  and contain_extra=" + containExtra;
                // Post rules match the user's own post and, with containExtra, the extra posts,
                // where a missing post id becomes -1.
                List<Long> postIds = new ArrayList<>();
                Long postId = getTargetPostId(user.getId());
                postIds.add(postId);
                if (containExtra == 1) {
                    queryExtraBaseInfoResultList.forEach(queryExtraBaseInfoResult -> {
                        Long extraPostId = Util.getLongValue(queryExtraBaseInfoResult.getPositionId(), -1L);
                        postIds.add(extraPostId);
                    });
                }

                if (CollectionUtils.isEmpty(postIds)) {
                    if (shareSqlWhere.length() >= 4) {
                        shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                    }
                } else {
                    shareSqlWhere.append("(" + tempSql + " and share_org_id in (" + String.join(",", postIds.stream().map(String::valueOf).collect(Collectors.toList())) + ")");
                    // Job level 0 or null matches any scope. Level 1 must name the user's
                    // subcompany and level 2 the user's department, both stored as text in
                    // job_level_text.
                    int[] jobLevels = new int[]{0, 1, 2};
                    StringBuilder jobLevelSqlWhere = new StringBuilder();
                    for (int i = 0; i < jobLevels.length; i++) {
                        int jobLevel = jobLevels[i];
                        if (i > 0) {
                            jobLevelSqlWhere.append(" or ");
                        }
                        if (jobLevel == 0) {
                            jobLevelSqlWhere.append(" (job_level is null or job_level = 0) ");
                        } else if (jobLevel == 1) {
                            Long companyId = getTargetSubComId(user.getId(), user.getTenantKey());
                            jobLevelSqlWhere.append(" (job_level = 1 and job_level_text = '" + companyId + "') ");
                        } else if (jobLevel == 2) {
                            Long depId = getTargetDepId(user.getId(), user.getTenantKey());
                            jobLevelSqlWhere.append(" (job_level = 2 and job_level_text = '" + depId + "') ");
                        }
                    }
                    shareSqlWhere.append("and (").append(jobLevelSqlWhere).append(")").append(secLevelSql).append(")");
                }
            } else if (orgType == OrgType.partTime) {
                //辅助岗位（多部门）
                List<Long> extraPostIds = new ArrayList<>();
                // partTime rules match only extra post ids; without extra org infos the rule adds
                // nothing.
                queryExtraBaseInfoResultList.forEach(queryExtraBaseInfoResult -> {
                    Long extraPostId = Util.getLongValue(queryExtraBaseInfoResult.getPositionId(), -1L);
                    extraPostIds.add(extraPostId);
                });
                if (CollectionUtils.isEmpty(extraPostIds)) {
                    if (shareSqlWhere.length() >= 4) {
                        shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                    }
                } else {
                    shareSqlWhere.append("( org_type = 'partTime' and share_org_id in (" + String.join(",", extraPostIds.stream().map(String::valueOf).collect(Collectors.toList())) + ")").append(secLevelSql).append(")");
                }

            } else if (orgType == OrgType.grade) {
                Long gradeId = getTargetGrade(user.getId());
                // Grade rules compare against the user's grade, which is 0 when the employee is
                // not cached.
                shareSqlWhere.append("( org_type = 'grade' and share_org_id = " + gradeId).append(secLevelSql).append(")");
            } else if (orgType == OrgType.external) {
                // External rules match only external users, and only rules that name that user's
                // own id.
                if (permissionHrmSource.isExternal(user.getId(), user.getTenantKey())) {
                    shareSqlWhere.append("( org_type = 'external' and share_org_id = " + user.getId() + ")");
                } else {
                    if (shareSqlWhere.length() >= 4) {
                        shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                    }
                }
            } else if (orgType == OrgType.externalAll) {
                // externalAll rules match any external user; internal users get no clause.
                if (permissionHrmSource.isExternal(user.getId(), user.getTenantKey())) {
                    shareSqlWhere.append("( org_type = 'externalAll' )");
                } else {
                    if (shareSqlWhere.length() >= 4) {
                        shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                    }
                }

            } else if (orgType == OrgType.role) {
                UserRoleCache userRoleCache = authorityCacheService.getUserRoleListCache(user.getTenantKey(), user.getId());
                if (userRoleCache == null || CollectionUtils.isEmpty(userRoleCache.getRoleList())) {
                    if (shareSqlWhere.length() >= 4) {
                        shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                    }
                } else {
                    List<AuthRole> roles = userRoleCache.getRoleList();
                    int[] roleLevels = new int[]{1, 2, 3};
                    StringBuilder roleSqlwhere = new StringBuilder();
                    for (int i = 0; i < roleLevels.length; i++) {
                        int roleLevel = roleLevels[i];
                        // Role level i covers roles where the user's member level is <= i. For
                        // example, role A at level 1 and role B at level 2 give role_level=1 in
                        // (A), role_level=2 in (A,B) and role_level=3 in (A,B).
                        List<AuthRole> tempRoles = roles.stream().filter(authRole -> authRole.getCurrentMemberLevel() <= roleLevel).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(tempRoles)) {
                            if (Util.isNotEmpty(roleSqlwhere)) {
                                roleSqlwhere.append(" or ");
                            }
                            roleSqlwhere.append("(role_level = ").append(roleLevel).append(" and share_org_id in (")
                                    .append(String.join(",", tempRoles.stream().map(AuthRole::getId).map(Util::null2String).collect(Collectors.toList()))).append("))");
                        }
                    }
                    if (Util.isEmpty(roleSqlwhere)) {
                        if (shareSqlWhere.length() >= 4) {
                            shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                        }
                    } else {
                        shareSqlWhere.append("( org_type = 'role' and (").append(roleSqlwhere).append(")").append(secLevelSql).append(")");
                    }
                }
            }
        }
        //查询存在虚拟人力资源的类型
        List<ShareData> virtualShareDatas = getShareVirtualType(objId, user.getTenantKey());
        virtualShareDatas = virtualShareDatas.stream().filter(shareData -> {
            //过滤掉无虚拟人力资源维度
            String orgVirtualType = Util.null2String(shareData.getOrgVirtualType());
            // Only rules with a virtual type set are kept, and a type of exactly "1" is dropped. A
            // type such as "1,3" is kept and still counts as containing the default dimension
            // below.
            return !orgVirtualType.equals("1") && !Util.isEmpty(orgVirtualType);
        }).collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(virtualShareDatas)) {
            for (ShareData shareData : virtualShareDatas) {
                if (shareSqlWhere.length() > 0) {
                    shareSqlWhere.append(" OR ");
                }
                String orgVirtualType = Util.null2String(shareData.getOrgVirtualType());
                boolean isContainsDefault = false;
                if (orgVirtualType.contains("1") || Util.isEmpty(orgVirtualType)) {
                    isContainsDefault = true;
                }
                // The rule's org id, defaulting to -1, is checked against the virtual dimension
                // when the default dimension is not included.
                Long orgId = Util.getLongValue(shareData.getOrgId(), -1L);
                List<Long> orgIds = new ArrayList<>();
                orgIds.add(orgId);
                shareSqlWhere = dealEmployeeSql(shareData.getRelation(), orgVirtualType, orgId, isContainsDefault, orgIds, shareSqlWhere, secLevelSql, user);
            }
        }
        String sqlWhere = shareSqlWhere.toString();
        if (!Util.isEmpty(sqlWhere)) {
            // A non-empty result is wrapped as " and (...)", so the OR clauses group together
            // after the base conditions.
            sqlWhere = " and (" + sqlWhere + ")";
        }
        return sqlWhere;
    }

    /**
     * Builds one employee-type share clause from the rule's relation and appends it to the builder
     * or cuts the pending " OR ". Relations 3 to 7 add the security-level window; relation 1,
     * relation 2 and the fallback case do not.
     */
    private StringBuilder dealEmployeeSql(int relation, String orgVirtualType, Long orgId, boolean isContainsDefault, List<Long> orgIds, StringBuilder shareSqlWhere, String secLevelSql, SimpleEmployee user) {
        String tempSql = "org_type = 'employee' and relation =" + relation;
        if (relation == 1) {
            // Relation 1 shares rows whose org id is one of the user's direct underlings. With a
            // virtual dimension, the rule's org ids are added when the dimension check passes.
            List<Long> unders = hrmCommonEmployeeService.getUnderling(user.getTenantKey(), user.getId());
            //不含默认维度时按虚拟维度补充
            if (!isContainsDefault) {
                boolean hasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualType(orgVirtualType, orgIds, user, HrmEmpVirtualLinkType.direct_superior);
                if (hasRight) {
                    unders.addAll(orgIds);
                }
            }
            if (CollectionUtils.isEmpty(unders)) {
                if (shareSqlWhere.length() >= 4) {
                    shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                }
            } else {
                shareSqlWhere.append("(" + tempSql + " and share_org_id in (" + String.join(",", unders.stream().map(String::valueOf).collect(Collectors.toList())) + "))");
            }
        } else if (relation == 2) {
            // Relation 2 compares share_org_id with the user's subcompany id.
            Long companyId = hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(), user.getTenantKey());
            shareSqlWhere.append("( " + tempSql + " and share_org_id = " + companyId + ")");
        } else if (relation == 3 || relation == 7) {
            // Relations 3 and 7 compare against department ids. Missing department lookups fall
            // back to -1.
            Long depId = Optional.ofNullable(getTargetDepId(user.getId(), user.getTenantKey())).orElse(-1L);
            List<Long> depIds = new ArrayList<>();
            Long orgDepId = Optional.ofNullable(getTargetDepId(orgId, user.getTenantKey())).orElse(-1L);
            if (relation == 3) {
                if (isContainsDefault) {
                    depIds.add(depId);
                } else {
                    // Relation 3 with a virtual dimension uses the rule's org department when the
                    // check passes.
                    boolean hasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualTypeForDepartMent(orgVirtualType, orgId, user, false);
                    if (hasRight) {
                        depIds.add(orgDepId);
                    }
                }
            } else {
                if (isContainsDefault) {
                    depIds.add(depId);
                } else {
                    // Relation 7 with a virtual dimension uses the parent of the user's department
                    // from the department cache, or 0 when it is not cached.
                    boolean hasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualTypeForDepartMent(orgVirtualType, orgId, user, true);
                    if (hasRight) {
                        HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, depId);
                        Long orgDepParentId = Objects.nonNull(hrmDepartmentComInfo) ? Util.getLongValue(hrmDepartmentComInfo.getParent(), 0L) : 0L;
                        depIds.add(orgDepParentId);
                    }
                }

            }
            if (Util.isNotEmpty(depIds)) {
                shareSqlWhere.append("(" + tempSql + " and share_org_id in (" +
                        String.join(",", depIds.stream().map(String::valueOf).collect(Collectors.toList())) + ")").append(secLevelSql).append(")");
            } else {
                // With no department id, an always-false term keeps the OR chain valid instead of
                // leaving a dangling " OR ".
                shareSqlWhere.append("( 1 = 2 )");
            }
        } else if (relation == 4) {
            // Relation 4 uses all underlings at every level, plus the rule's org ids when the
            // virtual check passes.
            List<Long> allUnders = hrmCommonEmployeeService.getAllUnderling(user.getTenantKey(), user.getId());
            if (!isContainsDefault) {
                boolean hasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualType(orgVirtualType, orgIds, user, HrmEmpVirtualLinkType.all_super);
                if (hasRight) {
                    allUnders.addAll(orgIds);
                }
            }
            if (CollectionUtils.isEmpty(allUnders)) {
                if (shareSqlWhere.length() >= 4) {
                    shareSqlWhere = new StringBuilder(shareSqlWhere.substring(0, shareSqlWhere.length() - 4));
                }
            } else {
                shareSqlWhere.append("(" + tempSql + " and share_org_id in (" + String.join(",", allUnders.stream().map(String::valueOf).collect(Collectors.toList())) + ")").append(secLevelSql).append(")");
            }
        } else if (relation == 5) {
            // Relation 5 matches the user's post, or -1 when none is found.
            Long postId = Optional.ofNullable(getTargetPostId(user.getId())).orElse(-1L);
            shareSqlWhere.append("(" + tempSql + " and share_org_id=" + postId).append(secLevelSql).append(")");
        } else if (relation == 6) {
            // Relation 6 matches the user's superior (-1 when missing) and, after a passing
            // virtual check, the rule's org ids.
            Long superior = Optional.ofNullable(permissionHrmSource.getSuperior(user.getId())).orElse(-1L);
            List<Long> superiors = new ArrayList<>();
            superiors.add(superior);
            if (!isContainsDefault) {
                boolean hasRight = ebuilderVirtualDimensionsUtils.checkGeneralRightByVitualType(orgVirtualType, orgIds, user, HrmEmpVirtualLinkType.direct_subordinates);
                if (hasRight) {
                    superiors.addAll(orgIds);
                }
            }
            shareSqlWhere.append("(" + tempSql + " and share_org_id in (" + String.join(",", superiors.stream().map(String::valueOf).collect(Collectors.toList())) + ")").append(secLevelSql).append(")");
        } else {
            // Any other relation matches rules that name the user's own id.
            shareSqlWhere.append("( " + tempSql + " and share_org_id = " + user.getId() + ")");
        }
        return shareSqlWhere;
    }

    /**
     * 查询对应部门
     *
     * @param targetUserId
     * @param tenantKey
     * @return
     */
    public Long getTargetDepId(Long targetUserId, String tenantKey) {
        // A null user id gives -1. The employee cache is tried first, and the employee service is
        // used only when the cache has no entry.
        if (targetUserId == null) {
            return -1L;
        }
        HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, targetUserId);
        if (hrmEmployeeComInfo != null) {
            return hrmEmployeeComInfo.getDepartment();
        } else {
            return hrmCommonEmployeeService.getDepartment(tenantKey, targetUserId);
        }
    }

    /**
     * 查询对应部门
     *
     * @param targetUserId
     * @param tenantKey
     * @return
     */
    public Long getTargetDepId(long targetUserId, String tenantKey) {
        // Boxes the primitive id and uses the Long overload, which is always called with a
        // non-null value.
        return getTargetDepId(new Long(targetUserId), tenantKey);
    }

    /**
     * 查询对应分部
     *
     * @param targetUserId
     * @param tenantKey
     * @return
     */
    public Long getTargetSubComId(long targetUserId, String tenantKey) {
        // Returns -1 when no subcompany is found.
        return Optional.ofNullable(hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(targetUserId, tenantKey)).orElse(-1L);
    }

    /**
     * 查询对应岗位id
     *
     * @param targetUserId
     * @return
     */
    public Long getTargetPostId(long targetUserId) {
        // Returns 0 when the employee is not cached; unlike getTargetDepId there is no service
        // fallback.
        HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, targetUserId);
        if (hrmEmployeeComInfo == null) {
            return 0L;
        } else {
            return hrmEmployeeComInfo.getPosition();
        }
    }

    /**
     * 查询对应岗位职级
     *
     * @param targetUserId
     * @return
     */
    public Long getTargetGrade(long targetUserId) {
        // Returns 0 when the employee is not cached.
        HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, targetUserId);
        if (hrmEmployeeComInfo == null) {
            return 0L;
        } else {
            return hrmEmployeeComInfo.getGrade();
        }
    }

    /**
     * 获取对应的角色
     *
     * @param tenantKey
     * @param targetUserId
     * @return
     */
    public List<AuthRole> getTargetRoles(String tenantKey, long targetUserId) {
        // Returns an empty list when the user has no role cache entry.
        UserRoleCache userRoleCache = authorityCacheService.getUserRoleListCache(tenantKey, targetUserId);
        if (userRoleCache == null) {
            return new ArrayList<>();
        } else {
            return userRoleCache.getRoleList();
        }
    }

    /**
     * 获取ebuilder权限扩展sql
     *
     * @return
     */
    public String getEbPermissionExtendSql(Long objId) {
        // Delegates to the specific permission service; the virtual-form path passes the result to
        // the permission engine as extension SQL.
        return permissSpecificService.getEbPermissionExtendSql(objId);
    }
}
