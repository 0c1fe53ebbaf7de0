/*
 * Turns tree component configuration and data set rows into the condition trees, flat node data,
 * permission flags and action parameter maps that a tree front end reads, as one Spring bean
 * shared by all requests. getNodeRightInfo first collects each node's used fields and create
 * rights. getDatas and getDataSetData fetch the rows, and getTreeDataList and handleTreeDatas
 * flatten them. parseTo then builds the WeaTreeNode hierarchy, filling per-row event parameters
 * through newSortActions, handleSearchParm and replaceOptionSet. Rows cached under
 * compId_nodeId_employeeId are read by doSortFirstNodeTree and getSelectFieldOption, then read and
 * deleted by sortIconAndAction, so those must run first; data-source event handling reads rows
 * from the threadNodeData ThreadLocal.
 */
package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.mybatis.permission.impl.BaseDataPermissionServicePerformance;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.rpc.OperatorInfoRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.lang.SerializationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import org.apache.commons.lang.math.NumberUtils;
import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.sdk.biz.QueryFilterBiz;
import com.zalmevel.ebuilder.datasource.api.entity.EmployeeHeaderEntity;
import com.zalmevel.ebuilder.datasource.api.query.DwQueryBuilder;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import java.util.HashSet;
import java.util.Set;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgEmpCondition;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.api.user.UserStatus;
import org.apache.commons.lang.NotImplementedException;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import java.util.Comparator;
import java.util.Arrays;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.ebuilder.form.base.contants.actionenum.ActionTypeEventEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionComponentEnum;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import java.util.Iterator;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

/**
 * A singleton bean, so the injected services and the constants are shared by every request, and
 * threadNodeData is the only state kept per thread. It implements MultilangSetService, whose
 * syncMultilangsetValue is called on label maps in handleShowNumber and handleSideTitleInfo.
 */
@Component
public class TreeDataSourceUtil implements MultilangSetService {

    private final static Logger log = LoggerFactory.getLogger(TreeDataSourceUtil.class);

    public static final String Separator = "_";
    /**
     * Group id of form data sets. checkTreeRight and getNodeRightInfo compare against the same
     * text written as a literal, so changing only this constant does not change those checks.
     */
    public static final String FORMGROUP = "weaver-ebuilder-form-service";
    /**
     * Group id of workflow report data sets. As with FORMGROUP, the same text also appears as a
     * literal in checkTreeRight and getNodeRightInfo, where it switches create info to the
     * workflowId and workflowName keys.
     */
    public static final String FLOWGROUP = "weaver-workflow-report-serviceworkflowreport";
    //每次获取的数据量
    public static final int currentPageSize = 200;

    //用来存临时数据
    public ThreadLocal<List<Map<String, Object>>> threadNodeData = new ThreadLocal<>();

    /**
     * Used only by checkNodes, which passes the node list through it before checking each node's
     * configuration.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Only getDataSetData calls it, so every row fetch in getDatas and getDataSetListDatas goes
     * through that one method.
     */
    @Autowired
    private DataSetService dataSetService;

    /**
     * Merges processed actions back into event groups through handleEventToAction2, and parses
     * root node values for CustomWeaByRootNodeValues.
     */
    @Autowired
    private TreeCommonUtils treeCommonUtils;

    /**
     * Looks up the current employee in HrmToMap and the employee named by a {manager} variable in
     * getSysParserData.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Runtime service for form rights, create permission checks and id-to-name lookups, called by
     * checkTreeRight, getNodeRightInfo and getFieldRightMap.
     */
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    /**
     * Turns the object's permission id into the key that the permission SQL generator expects, in
     * getFormTreeRight.
     */
    @Autowired
    private PermissionUtils permissionUtils;

    /**
     * Resolves data source fields: all main fields in getNodeRightInfo and a single URL field in
     * handleOldPageAction.
     */
    @Autowired
    private VformUtil vformUtil;

    /**
     * Builds the associated-field value objects that checkTreeRight and getFieldRightMap put into
     * create info.
     */
    @Autowired
    private FieldsUtil fieldsUtil;

    /**
     * Runs the unioned permission SQL built in getTreeRightSql.
     */
    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    /**
     * Loads the form object for form-type data sources in checkTreeRight; a missing row is
     * replaced by an empty Obj.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * Checks workflow create authority in getNodeRightInfo.
     */
    @Autowired
    private OperatorInfoRestRPCService operatorInfoRest;

    /**
     * Holds the per-node row lists and the non-paginated row counter under the EBUILDER_FORM
     * region; see getDatas, sortIconAndAction, doSortFirstNodeTree and getSelectFieldOption.
     */
    @Autowired
    private BaseCache baseCache;

    /**
     * Resolves department names for the {departmentid} and {subcompanyid} variables in
     * getSysParserData.
     */
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    /**
     * Answers whether the user holds a right over every row of an object, which lets
     * getFormTreeRight skip the per-row SQL.
     */
    @Autowired
    private RightSqlUtil rightSqlUtil;

    /**
     * Resolves the data set app id when QueryDto objects are built in getDatas and getQueryDto.
     */
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    /**
     * Builds the root search condition for one tree node's data query. Children are added in a
     * fixed order: the refresh-component filter, the node's own filter unless the refresh filter
     * overrides it, then IN constraints on the associated, primary or parent-pointer field. Which
     * field constraints apply depends on isSubCompany and on which id lists are non-empty.
     */
    public ConditionTreeDto getCondition(Map<String, Object> node, List<String> primaryIdList,
                                         VformField preField, List<String> preIdList,
                                         VformField associatedField, List<String> asscociateIdList,
                                         DataSource dataSource, VformField primaryField, boolean isSubCompany,
                                         Map<String, ConditionTreeDto> filterConditionInfo, RefreshTreeDTO filterDTO) {
        ConditionTreeDto condition = new ConditionTreeDto();
        condition.setConditionList(new ArrayList<>());
        // Every piece below becomes a child of this parent condition under relationship code "1",
        // the same code getConditionTree gives each leaf that has values.
        condition.setRelationship("1");
        condition.setIsParent(true);
        //数据表id
        String tableId = dataSource.getDsTableId();
        //过滤组件是否设置是否覆盖手动设置的过滤条件
        boolean isOverrideFilter = false;
        // A null filterDTO means no refresh filter was sent; isOverrideFilter then stays false and
        // the node's own filter is applied.
        if (filterDTO != null) {
            isOverrideFilter = filterDTO.getIsOverrideFilter();
            ConditionTreeDto filterCondition = filterDTO.getConditionTreeDto();
            if (filterCondition != null) {
                condition.getConditionList().add(filterCondition);
            }
        }
        // With override on, the refresh filter replaces the node filter, and neither
        // filterConditionInfo nor the node's "filter" entry is read.
        if (!isOverrideFilter) {
            //处理节点查询过滤条件
            if (Util.isNotEmpty(node) && Util.isNotEmpty(filterConditionInfo)) {
                // filterConditionInfo wins over the node's initial "filter" config. The entry for
                // the node id is serialized and parsed again, so the condition added is a separate
                // object from the one held in the map, and a parent with no children is dropped by
                // isNotEmptyCondition.
                String nodeId = Util.null2String(node.get("id"));
                String conditionJson = JSONObject.toJSONString(filterConditionInfo.get(nodeId));
                ConditionTreeDto conditionEditorForSearch = JSONObject.parseObject(conditionJson, ConditionTreeDto.class);
                if (isNotEmptyCondition(conditionEditorForSearch)) {
                    condition.getConditionList().add(conditionEditorForSearch);
                }
            } else if (Util.isNotEmpty(node) && Util.isNotEmpty(node.get("filter"))) {
                //处理初始化节点查询过滤条件
                Object filter = node.get("filter");
                // The initial filter is kept in the node config as map data; it is serialized and
                // turned into a ConditionTreeDto by getConditionEditorForSearchNew, which returns
                // null on a JSON error, and null is then skipped.
                String conditionData = JSONObject.toJSONString(filter);
                ConditionTreeDto conditionEditorForSearch = getConditionEditorForSearchNew(conditionData);
                if (isNotEmptyCondition(conditionEditorForSearch)) {
                    condition.getConditionList().add(conditionEditorForSearch);
                }
            }
        }
        //数据模型获取数据方式设置
        dataSource.getDsSourceType();
        // All field constraints compare with IN. getConditionTree joins the id list with commas
        // and falls back to an isNull condition when the list is empty.
        ConditionTypeEnum compareType = ConditionTypeEnum.IN;
        // For sub-company nodes only the associated field is constrained, and only when preIdList
        // has ids; the primary and parent-pointer fields are never constrained in this branch.
        if (isSubCompany) {
            if (Util.isNotEmpty(associatedField)) {
                if (Util.isNotEmpty(preIdList)) {
                    ConditionTreeDto preConditionTreeDto = getConditionTree(tableId, associatedField, preIdList, compareType);
                    condition.getConditionList().add(preConditionTreeDto);
                }
            }
        } else {
            // Outside the sub-company case the associated field is constrained even with an empty
            // asscociateIdList. getConditionTree turns that into isNull, so only rows with no
            // associated value match.
            if (Util.isNotEmpty(associatedField)) {
                ConditionTreeDto preConditionTreeDto = getConditionTree(tableId, associatedField, asscociateIdList, compareType);
                condition.getConditionList().add(preConditionTreeDto);
            }
            // A non-empty primaryIdList takes precedence over the parent pointer. Otherwise the
            // parent-pointer field is constrained by preIdList; an empty list becomes isNull,
            // which selects rows without a parent, for example the top level of a self-referencing
            // tree.
            if (Util.isNotEmpty(primaryIdList)) {
                ConditionTreeDto primaryConditionTreeDto = getConditionTree(tableId, primaryField, primaryIdList, compareType);
                condition.getConditionList().add(primaryConditionTreeDto);
            } else {
                if (Util.isNotEmpty(preField)) {
                    ConditionTreeDto preConditionTreeDto = getConditionTree(tableId, preField, preIdList, compareType);
                    condition.getConditionList().add(preConditionTreeDto);
                }
            }
        }


        return condition;
    }

    /**
     * 获取表单树各项权限
     *
     * @param currentNodeId 当前节点id
     * @param dataIdList    当前节点以下的数据ids
     */
    public Map<String, List<String>> getFormTreeRight(Obj obj, SimpleEmployee user, String currentNodeId,
                                                      List<String> dataIdList, Map<String, Object> nodeRightMap) {
        // The result holds four lists. updateRightFormDataIds and deleteRightFormDataIds are the
        // ids the user may edit or delete, left null when a general right exists. canEditAll and
        // canDeleteAll hold the text "true" once per general right found; checkTreeRight only
        // tests them for emptiness.
        Map<String, List<String>> result = new HashMap<>();
        String formDataRightSql = "";
        String.join(",", dataIdList);
        String tenantKey = Util.null2String(user.getTenantKey());
        //当前登录人
        String employeeId = Util.null2String(user.getEmployeeId());
        // Physical forms are queried from their own table, limited to active, undeleted rows of
        // the tenant; logical forms share the ebdf_data table, filtered by tenant and delete_type.
        if ("physical".equalsIgnoreCase(Util.null2String(obj.getTableType()))) {
            //物理表单
            formDataRightSql = "select form_table_data.id as id,form_table_data.form_data_id as formDataId from " + obj.getTableName() + " form_table_data ";
            formDataRightSql += " where form_table_data.data_status='1' and form_table_data.delete_type=0 and form_table_data.tenant_key='" + user.getTenantKey() + "' ";
        } else {
            //逻辑表单
            formDataRightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + user.getTenantKey() + "' and delete_type = 0 ";
        }
        // Wrapping the base query under the alias tcheckright lets the permission SQL generator
        // append its conditions against mainDataTableAlias, which is set to the same alias below.
        formDataRightSql = "select tcheckright.* from (" + formDataRightSql + ") tcheckright where 1=1 ";
        //sql参数
        List<Map<String, Object>> formDataParamsMap = new ArrayList<Map<String, Object>>();
        //权限判断sql生成，以下参数不可修改
        Map<String, String> annotationValueMap = new HashMap<String, String>();
        // These entries are the inputs read by BaseDataPermissionServicePerformance.getSql. The
        // same map serves both the edit and the delete check, and getTreeRightSql overwrites
        // permissionType and permissionTypeCompare in it, so the delete branch sets permissionType
        // again before its own call.
        annotationValueMap.put("permissionExtra", "1");
        annotationValueMap.put("mainDataTable", "ebdf_data");
        annotationValueMap.put("mainDataTableAlias", "tcheckright");
        String permissionId = permissionUtils.getPermissionKey(obj.getPermissionId());
        annotationValueMap.put("permissionId", permissionId);
        annotationValueMap.put("permissionSubordinate", "0");
        annotationValueMap.put("primaryKey", "id");
        annotationValueMap.put("permissionTypeCompare", "=");
        annotationValueMap.put("tenantKey", tenantKey);
        annotationValueMap.put("currentUserId", Util.null2String(UserUtils.getCurrentEmployeeId()));
        annotationValueMap.put("publicRightTable", "1");
        annotationValueMap.put("objId", Util.null2String(obj.getId()));
        //获取编辑通用权限
        boolean canEditEbData = rightSqlUtil.hasAllDataRight(obj.getId(), user, "2", "obj");
        // Edit is granted on all rows when either object right type "2" or "6" holds; in that case
        // the per-row SQL is never run and updateRightFormDataIds stays null.
        boolean canEditWfData = rightSqlUtil.hasAllDataRight(obj.getId(), user, "6", "obj");
        List<String> canEditAll = new ArrayList<>();
        if (canEditEbData) {
            canEditAll.add(Util.null2String(canEditEbData));
        }
        if (canEditWfData) {
            canEditAll.add(Util.null2String(canEditWfData));
        }
        List<String> updateRightFormDataIds = null;
        // Without a general right, the id list cached in nodeRightMap under nodeId_edit_employeeId
        // is reused; getTreeRightSql writes that key after each query. An empty cached list counts
        // as missing, so it is queried again.
        if (!canEditEbData && !canEditWfData) {
            //无通用权限，获取编辑权限范围
            if (Util.isNotEmpty(nodeRightMap.get(currentNodeId + "_edit_" + employeeId))) {
                updateRightFormDataIds = (List<String>) nodeRightMap.get(currentNodeId + "_edit_" + employeeId);
            }
            if (Util.isEmpty(updateRightFormDataIds)) {
                //编辑权限
                annotationValueMap.put("permissionType", "2");
                //获取树节点数据是否有编辑权限
                updateRightFormDataIds = getTreeRightSql(formDataRightSql, formDataParamsMap, annotationValueMap, true, currentNodeId, user, nodeRightMap, obj);
            }
        }

        //删除权限
        boolean canDeleteWFAll = rightSqlUtil.hasAllDataRight(obj.getId(), user, "7", "workflow");
        //获取删除通用权限
        boolean canDeleteAll = rightSqlUtil.hasAllDataRight(obj.getId(), user, "3", "obj");
        List<String> canDelAll = new ArrayList<>();
        if (canDeleteWFAll) {
            canDelAll.add(Util.null2String(canDeleteWFAll));
        }
        if (canDeleteAll) {
            canDelAll.add(Util.null2String(canDeleteAll));
        }
        List<String> deleteRightFormDataIds = null;
        // Delete mirrors the edit logic: type "7" is checked against the workflow kind and type
        // "3" against the object, and the cache key is nodeId_delete_employeeId.
        if (!canDeleteWFAll && !canDeleteAll) {
            if (Util.isNotEmpty(nodeRightMap.get(currentNodeId + "_delete_" + employeeId))) {
                deleteRightFormDataIds = (List<String>) nodeRightMap.get(currentNodeId + "_delete_" + employeeId);
            }
            if (Util.isEmpty(deleteRightFormDataIds)) {
                //删除权限
                annotationValueMap.put("permissionType", "3");
                //获取树节点数据是否有删除权限
                deleteRightFormDataIds = getTreeRightSql(formDataRightSql, formDataParamsMap, annotationValueMap, false, currentNodeId, user, nodeRightMap, obj);
            }
        }
        // Keys are fixed names that checkTreeRight reads through the runtime service.
        result.put("updateRightFormDataIds", updateRightFormDataIds);
        result.put("deleteRightFormDataIds", deleteRightFormDataIds);
        result.put("canEditAll", canEditAll);
        result.put("canDeleteAll", canDelAll);
        return result;
    }

    /**
     * 获取表单树对应的指定权限sql
     */
    private List<String> getTreeRightSql(String formDataRightSql, List<Map<String, Object>> formDataParamsMap, Map<String, String> annotationValueMap, boolean isEdit, String currentNodeId, SimpleEmployee user, Map<String, Object> nodeRightMap, Obj obj) {
        // Returns the ids of rows the user may edit (isEdit) or delete. Two permission queries are
        // generated over the same base SQL, one for the form type already in annotationValueMap
        // and one for the workflow type, "6" for edit and "7" for delete. They are joined with
        // union and run, and the ids are cached in nodeRightMap. Any exception is logged and the
        // empty list returned.
        List<String> formDataIds = new ArrayList<>();
        try {
            List<Map<String, Object>> paramsValMap = new ArrayList<Map<String, Object>>();
            Util.null2String(user.getTenantKey());
            //当前登录人信息
            String employeeId = Util.null2String(user.getEmployeeId());
            BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();
            // The single type set by the caller is expanded by DataSqlUtil.getCheckPermissionTypes
            // and the comparison switched to "in", so the generator matches the whole returned set
            // of types.
            String permissionTypeStr = Util.null2String(annotationValueMap.get("permissionType"));
            annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes(permissionTypeStr));
            annotationValueMap.put("permissionTypeCompare", "in");
            // getSql returns the rewritten SQL at index 0 and its parameter maps at index 1.
            Object[] rightSql = baseDataPermissionServicePerformance.getSql(formDataRightSql, paramsValMap, annotationValueMap);
            String newSql = Util.null2String(rightSql[0]);
            paramsValMap = (List<Map<String, Object>>) rightSql[1];

            //流程数据权限
            List<Map<String, Object>> flowParamsValMap = new ArrayList<Map<String, Object>>();
            String nodeStr = "";
            // The second query reuses the base SQL with the workflow type; nodeStr is the cache
            // key matching the one getFormTreeRight reads.
            if (isEdit) {
                annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("6"));
                nodeStr = currentNodeId + "_edit_" + employeeId;
                log.info("====获取编辑权限  nodeId:{},formDataRightSql:{},annotationValueMap:{}", currentNodeId, formDataRightSql, annotationValueMap);
            } else {
                annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("7"));
                nodeStr = currentNodeId + "_delete_" + employeeId;
                log.info("====获取删除权限  nodeId:{},formDataRightSql:{},annotationValueMap:{}", currentNodeId, formDataRightSql, annotationValueMap);
            }
            // The two generated queries are joined with union, which drops duplicate rows, so an
            // id granted through both paths appears once.
            Object[] flowRightSql = baseDataPermissionServicePerformance.getSql(formDataRightSql, flowParamsValMap, annotationValueMap);
            String newFlowSql = Util.null2String(flowRightSql[0]);
            flowParamsValMap = (List<Map<String, Object>>) flowRightSql[1];

            //新的sql
            newSql = newSql + " union " + newFlowSql;

            paramsValMap.addAll(flowParamsValMap);

            // Positional values are taken from the merged parameter list: the map at position i is
            // read under the key "param_" plus i, and null values are left out.
            List<Object> paramMapList = new ArrayList<>();
            for (int i = 0; i < paramsValMap.size(); i++) {
                Map<String, Object> paramMap = paramsValMap.get(i);
                Object val = paramMap.get("param_" + i);
                if (val != null) {
                    paramMapList.add(val);
                }
            }
            //执行sql
            List<Map<String, Object>> resultList = Optional.ofNullable(ebBaseSelectService.executeSelectSql(newSql, paramMapList, obj, user)).orElse(new ArrayList<>());
            // A null result was replaced by an empty list above, and the row keys are made
            // case-insensitive here so "id" is found whatever case the database returns.
            resultList = EbuilderDBUtil.getCaseInsensitiveMapList(resultList);
            formDataIds = resultList.stream().map(item -> Util.null2String(item.get("id"))).collect(Collectors.toList());
            // The list is cached even when empty; getFormTreeRight treats an empty cached list as
            // missing and queries again.
            nodeRightMap.put(nodeStr, formDataIds);
        } catch (Exception e) {
            log.error("getTreeRightSql Error:{}", e);
        }
        return formDataIds;
    }

    /**
     * 获取选择字段节点数据
     */
    public void executeSelectFieldData(List<WeaTreeNode> tlist, VformField selectField, String nodeId, Map<String, Object> actions, List<Map<String, Object>> fieldOptions,
                                       Map<String, List<WeaTreeNode>> optionToDataIdMap, String iconPath, Map<String, Object> pageInfo, boolean isShowMapEmpty, int defaultExpandedLevel,
                                       String compId, String pageId, Map<String, Object> iconStyle, SimpleEmployee current) {
        // Rebuilds tlist in place with one node per select option. The option id comes from
        // "value" or else "id", the name from "name" or else "optionName", and each node id is
        // nodeId_optionId_selectField.
        tlist.clear();
        fieldOptions = EbuilderDBUtil.getCaseInsensitiveMapList(fieldOptions);
        // One TreeActionDTO is shared by all options; setting its dataMap to the option just
        // before newSortActions makes each option's parameters resolve to that option.
        TreeActionDTO treeActionDTO = new TreeActionDTO(actions.get("actions"), null, pageId, compId, nodeId,
                TreeTypeEnum.SELECT, null, null, null, null, fieldOptions, false, current);
        for (Map<String, Object> optionMap : fieldOptions) {
            String optionId = Util.isNotEmpty(optionMap.get("value")) ? Util.null2String(optionMap.get("value")) : Util.null2String(optionMap.get("id"));
            String optionName = Util.isNotEmpty(optionMap.get("name")) ? Util.null2String(optionMap.get("name")) : Util.null2String(optionMap.get("optionName"));
            // The skip test reads as (no rows and empty options hidden) or (empty options shown
            // and option "-1"). With isShowMapEmpty false an option without rows is skipped; with
            // it true every option is kept except "-1", even when "-1" has rows.
            List<WeaTreeNode> childNodes = optionToDataIdMap.get(optionId);
            //无数据且不显示空选项，或显示空选项时跳过"-1"选项
            if (!Util.isNotEmpty(childNodes) && !isShowMapEmpty || isShowMapEmpty && "-1".equals(optionId)) {
                continue;
            }
            WeaTreeNode weaTreeNode = new WeaTreeNode();
            weaTreeNode.setId(nodeId + "_" + optionId + "_selectField");
            // Option icons are always built with iconPathFlag true.
            String iconStr = getIconJson(true, iconPath, iconStyle);
            weaTreeNode.setIcon(iconStr);
            weaTreeNode.setTitle(optionName);
            weaTreeNode.setContent(optionName);
            treeActionDTO.setDataMap(optionMap);
            Map<String, Object> customParameters = newSortActions(treeActionDTO);
            // newSortActions adds conditionFieldNames for event-group actions; it is removed so it
            // does not reach the option node.
            customParameters.remove("conditionFieldNames");
            if (Util.isNotEmpty(pageInfo)) {
                customParameters.put("childPageInfo", pageInfo);
            }
            weaTreeNode.setCustomParameters(customParameters);
            // Rows are attached only when defaultExpandedLevel is positive, but isLeaf is false
            // whenever the option has rows, so the front end can still expand it later.
            if (Util.isNotEmpty(childNodes)) {
                if (defaultExpandedLevel > 0) {
                    weaTreeNode.setChildren(childNodes);
                }
                weaTreeNode.setIsLeaf(false);
            } else {
                weaTreeNode.setIsLeaf(true);
            }
            tlist.add(weaTreeNode);
        }
    }

    /**
     * Overload without event-group arguments; it always returns null. newSortActions calls the
     * five-argument form.
     */
    public Map<String, Object> relaceSelectFieldParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data) {
        return null;
    }

    /**
     * 按选项值替换选择字段动作中的参数值
     */
    public Map<String, Object> relaceSelectFieldParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data,
                                                            Map<String, List<List<Map<String, Object>>>> selectEventGroup, List<String> selectClickActionIds) {
        // Resolves select-field actions for one clicked option. Each list-valued parameter holds
        // one single-entry map per option, keyed by option id, as sortSelectFieldActions builds
        // it; the entry for this option replaces the list. Values [{"1":"Red"},{"2":"Blue"}] with
        // option "2" give the value "Blue".
        String optionId = Util.null2String(data.get("value"));
        String selectCompId = Util.null2String(customParameters.get("selectCompId"));
        // selectCompId is set by newSortActions just before this call and removed so it is not
        // sent back among the parameters.
        customParameters.remove("selectCompId");
        if (Util.isNotEmpty(actions)) {
            //深拷贝动作，避免修改原数据
            List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
            // Actions are copied by Java serialization so the edits below leave the caller's
            // config unchanged; every nested value must therefore be Serializable, or
            // SerializationUtils.clone throws.
            for (Map<String, Object> map : actions) {
                newActions.add((Map<String, Object>) SerializationUtils.clone((Serializable) map));
            }
            for (Map<String, Object> action : newActions) {
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                // targetConditionId is tracked per action; the last parameter holding a value
                // decides it.
                String targetConditionId = "";
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> paramsMap = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map<String, Object>) record.get("page");
                    // A record is expected to carry a page map; page.get would fail if it were
                    // missing.
                    String pageType = Util.null2String(page.get("pageType"));
                    List<Map<String, Object>> newParamsMap = new ArrayList<>();
                    if (Util.isNotEmpty(paramsMap)) {
                        for (Map<String, Object> param : paramsMap) {
                            // Only parameters holding a "value" key go into the new list. Their
                            // targetConditionId is moved out of the parameter and re-added as a
                            // parameter of its own after the loop.
                            if (param.containsKey("value")) {
                                targetConditionId = Util.null2String(param.get("targetConditionId"));
                                param.remove("targetConditionId");
                                // On search pages the name gets the suffix _selectField_ plus page
                                // id and select component id, so names differ for each page and
                                // select component.
                                if ("SEARCH".equalsIgnoreCase(pageType)) {
                                    String name = Util.null2String(param.get("name")) + "_selectField_"
                                            + Util.null2String(page.get("pageId")) + "_" + selectCompId;
                                    param.put("name", name);
                                }
                                // If no entry has a non-empty value for the option, the list stays
                                // in place; non-list values pass through unchanged.
                                if (param.get("value") instanceof List) {
                                    List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                    for (Map<String, Object> value : values) {
                                        String val = Util.null2String(value.get(optionId));
                                        if (Util.isNotEmpty(val)) {
                                            param.put("value", val);
                                            break;
                                        }
                                    }
                                    newParamsMap.add(param);
                                    continue;
                                }
                                newParamsMap.add(param);
                            }
                        }
                    }
                    record.put("page", page);
                    Map<String, Object> targetConditionIdMap = new HashMap<>();
                    targetConditionIdMap.put("name", "targetConditionId");
                    targetConditionIdMap.put("value", targetConditionId);
                    newParamsMap.add(targetConditionIdMap);
                    record.put("params", newParamsMap);
                }
            }
            // With event groups, handleEventToAction2 merges the copied actions into them and the
            // groups become "actions"; otherwise the copied list is used. With no actions at all,
            // a non-empty group map is passed through as it is.
            if (Util.isNotEmpty(selectEventGroup)) {
                treeCommonUtils.handleEventToAction2(selectEventGroup, selectClickActionIds, newActions);
                customParameters.put("actions", selectEventGroup);
            } else {
                customParameters.put("actions", newActions);
            }
        } else if (Util.isNotEmpty(selectEventGroup)) {
            customParameters.put("actions", selectEventGroup);
        }
        return customParameters;
    }

    /**
     * Two-argument overload; it always returns null. The three-argument form does the work.
     */
    public List<Map<String, Object>> sortSelectFieldActions(List<Map<String, Object>> actions, List<Map<String, Object>> fieldOptions) {
        return null;
    }

    public List<Map<String, Object>> sortSelectFieldActions(List<Map<String, Object>> actions, List<Map<String, Object>> fieldOptions, String targetConditionId) {
        // Prepares select-field actions before any option is clicked, editing the list in place. A
        // parameter whose value is a map {id: optionId or optionName} becomes a list with one
        // single-entry map per option, keyed by option value. Options
        // [{value:"1",name:"Red"},{value:"2",name:"Blue"}] with id "optionName" give
        // [{"1":"Red"},{"2":"Blue"}]; any other id gives empty maps.
        if (Util.isNotEmpty(actions)) {
            for (Map<String, Object> action : actions) {
                String actionId = Util.null2String(action.get("id"));
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map<String, Object>) record.get("page");
                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            if (param.get("value") instanceof Map) {
                                String name = "";
                                // A field reference in the name is flattened to "field_" plus the
                                // field id.
                                if (param.get("name") instanceof Map) {
                                    Map<String, Object> nameMap = (Map<String, Object>) param.get("name");
                                    name = "field_" + Util.null2String(nameMap.get("id"));
                                    param.put("name", name);
                                }
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String fid = Util.null2String(value.get("id"));
                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                // fieldOptions must be non-null whenever a parameter value is a
                                // map. Each option adds exactly one entry, so list positions line
                                // up with option positions.
                                for (int i = 0; i < fieldOptions.size(); i++) {
                                    Map<String, Object> actionVal = new HashMap<>();
                                    String optionId = Util.null2String(fieldOptions.get(i).get("value"));
                                    String optionName = Util.null2String(fieldOptions.get(i).get("name"));
                                    if ("optionId".equalsIgnoreCase(fid)) {
                                        actionVal.put(optionId, optionId);
                                    } else if ("optionName".equalsIgnoreCase(fid)) {
                                        actionVal.put(optionId, optionName);
                                    }
                                    //每个选项都要加到动作中
                                    actionValues.add(actionVal);
                                }
                                param.put("value", actionValues);
                            }
                            // Every parameter, map-valued or not, loses "type" and gets nameType
                            // "fixed" and targetConditionId equal to the prefix plus the action
                            // id; newSortActions passes pageId_compId_nodeId_ as that prefix.
                            param.remove("type");
                            param.put("nameType", "fixed");
                            param.put("targetConditionId", targetConditionId + actionId);
                        }
                        record.put("params", params);
                    }
                }
                action.put("record", record);
            }
        }
        return actions;
    }

    /**
     * Computes editInfo, deleteInfo, create entries and the canCreate, canEdit and canDelete flags
     * for every row of the current node, keyed by row id. nodeRightMap comes from getNodeRightInfo
     * (node id to create info) and also caches per-node edit and delete id lists; preFieldVal
     * comes from getFieldRightMap; allNodesFields maps node id to its used fields.
     */
    public Map<String, Map<String, Object>> checkTreeRight(List<Map<String, Object>> nodeDatas, Map<String, Object> preFieldVal,
                                                           Map<String, Object> currentNode, List<Map<String, Object>> nextNodes,
                                                           DataSource dataSource, SimpleEmployee user, Map<String, Object> nodeRightMap,
                                                           Map<String, List<VformField>> allNodesFields,
                                                           Map<String, Object> nodeOperateSet) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        String employeeId = Util.null2String(user.getEmployeeId());
        String tenantKey = Util.null2String(user.getTenantKey());
        List<String> dataIdList = new ArrayList<>();
        Map<String, Object> formDataToDataId = new HashMap<>();
        Map<String, Object> optionInfo = new HashMap<>();
        // 1.获取当前节点ID
        String currentNodeId = Util.null2String(currentNode.get("id"));
        // currentNode must carry a dataset map; its "text" becomes the object name in the node's
        // own create entry.
        Map<String, Object> currentDataSet = (Map<String, Object>) currentNode.get("dataset");
        String tableText = Util.null2String(currentDataSet.get("text"));
        // 2.获取本节点的数据
        if (Util.isEmpty(nodeDatas)) {
            // With no rows no right lookups happen and the result is an empty map.
            return result;
        }
        // formDataToDataId maps each row id to itself and is used as the parent value when a child
        // node points at the system id field; optionInfo keeps row names by id.
        for (Map<String, Object> nodeData : nodeDatas) {
            String dataId = Util.null2String(nodeData.get("id"));
            String name = Util.null2String(nodeData.get("name"));
            dataIdList.add(dataId);
            formDataToDataId.put(dataId, dataId);
            optionInfo.put(dataId, name);
        }
        boolean canCreate = false;
        //当前节点有新建动作则当前节点可新建
        if (Util.isEmpty(nodeRightMap)) {
            // An empty nodeRightMap is replaced by a local map, so anything cached into it by the
            // form right lookup below is not seen by the caller.
            nodeRightMap = new HashMap<>();
        }
        // getNodeRightInfo puts an entry only for nodes where the user may create, so the presence
        // of one grants create on this node.
        if (Util.isNotEmpty(nodeRightMap.get(currentNodeId))) {
            //可新建
            canCreate = true;
        }
        // 3.获取下个节点创建所需信息:parentFieldValueMap(数据id,字段值),associatedField(字段id),objId,objName,type,value
        Map<String, List<Map<String, Object>>> nextNodeCreateInfo = new HashMap<>();
        // Field lists become name-keyed maps; Collectors.toMap throws IllegalStateException if two
        // fields share a name.
        List<VformField> currentNodeFieldList = Optional.ofNullable(allNodesFields.get(currentNodeId)).orElse(new ArrayList<>());
        Map<String, VformField> currentNodeFieldMap = currentNodeFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        if (Util.isNotEmpty(nextNodes)) {
            for (int i = 0; i < nextNodes.size(); i++) {
                Map<String, Object> nextNode = nextNodes.get(i);
                String nextNodeId = Util.null2String(nextNode.get("id"));
                // Only child nodes that have a create entry in nodeRightMap produce create info on
                // this node's rows.
                Map<String, Object> parentFieldValueMap = new HashMap<>();
                // 3.1 nextNodeMap(节点id,[objId,objName,type])  有新建数所权限的节点
                if (Util.isNotEmpty(nodeRightMap.get(nextNodeId))) {
                    // 3.2 objId,objName,type
                    Map<String, Object> nextNodeMap = (Map<String, Object>) Optional.ofNullable(nodeRightMap.get(nextNodeId)).orElse(new HashMap<>());
                    String nextNodeObjId = Util.null2String(nextNodeMap.get("objId"));
                    String nextNodeObjName = Util.null2String(nextNodeMap.get("objName"));
                    String openModeToNew = Util.null2String(nextNodeMap.get("openModeToNew"));
                    String parentFieldId = Util.null2String(nextNode.get("parentField"));
                    VformField parentField = currentNodeFieldMap.get(parentFieldId);
                    List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(nextNodeId)).orElse(new ArrayList<>());
                    Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
                    if (Util.isNotEmpty(vformFieldMap)) {
                        // The child's field map is made case-insensitive so the associated field
                        // id matches whatever case the config uses.
                        vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
                    }
                    // When the child points at the system id field, the parent value is the row id
                    // itself; otherwise it is the id form of the parent field read by getFieldVal,
                    // and optionInfo is refilled with names under the same keys.
                    Map<String, Object> optionIdToNameMap = new HashMap<>();
                    // 3.3 parentFieldValueMap
                    if (parentField != null && SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(parentField.getId()))) {
                        //id
                        parentFieldValueMap.putAll(formDataToDataId);
                    } else {
                        // 字段值
                        optionInfo.clear();
                        for (Map<String, Object> data : nodeDatas) {
                            String dataId = "";
                            if (Util.isNotEmpty(data.get("id"))) {
                                dataId = Util.null2String(data.get("id"));
                            } else {
                                // Rows without an id are keyed by their unique key, with
                                // underscores changed to hyphens by getUniqueKey.
                                dataId = this.getUniqueKey(data);
                            }
                            String name = Util.null2String(data.get("name"));
                            String val = this.getFieldVal(data, parentField, true);
                            parentFieldValueMap.put(dataId, val);
                            optionInfo.put(dataId, name);
                        }
                    }
                    String associatedFieldId = Util.null2String(nextNode.get("associatedField"));
                    Map<String, Object> dataSet = (Map<String, Object>) nextNode.get("dataset");
                    String nextNodeGroupId = Util.null2String(dataSet.get("groupId"));
                    String typeId = "";
                    String typeName = "";
                    String operType = "";
                    // The associated field must exist in the child's field map; its component key
                    // is read without a null check.
                    VformField associatedField = vformFieldMap.get(associatedFieldId);
                    String associatedComponentKey = Util.null2String(associatedField.getComponentKey());
                    // The child's data set group decides the keys. Form groups use objId and
                    // objName with the name from the create entry; workflow groups use workflowId
                    // and workflowName and read both from the same create entry.
                    if ("weaver-ebuilder-form-service".equals(nextNodeGroupId)) {
                        typeId = "objId";
                        typeName = "objName";
                        operType = "ebuilderform";
                    } else if ("weaver-workflow-report-serviceworkflowreport".equals(nextNodeGroupId)) {
                        typeId = "workflowId";
                        typeName = "workflowName";
                        operType = "workflow";
                        nextNodeObjId = Util.null2String(nextNodeMap.get(typeId));
                        nextNodeObjName = Util.null2String(nextNodeMap.get(typeName));
                    }
                    // For multi-select associated fields, option ids are later turned into names:
                    // the Ebuilder component uses the parent rows' names, other components the
                    // "options" array of the field's JSON config.
                    boolean isDoMultiFlag = false;
                    // 查询关联字段options,提取所有的optionName
                    if (ComponentKeyUtil.isDoMultiSelect(associatedComponentKey)) {
                        isDoMultiFlag = true;
                        if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(associatedComponentKey)) {
                            optionIdToNameMap.putAll(optionInfo);
                        } else {
                            String config = Util.null2String(associatedField.getConfig());
                            if (Util.isNotEmpty(config)) {
                                JSONObject fieldConfig = JSONObject.parseObject(config);
                                List<Map<String, Object>> optionList = (List<Map<String, Object>>) Optional.ofNullable(fieldConfig.get("options")).orElse(new ArrayList<>());
                                for (Map<String, Object> fieldContentInfo : optionList) {
                                    String optionId = Util.null2String(fieldContentInfo.get("value"));
                                    String content = Util.null2String(fieldContentInfo.get("name"));
                                    optionIdToNameMap.put(optionId, content);
                                }
                            }
                        }
                    }
                    // Each parent row gets one create entry per creatable child, appended under
                    // its row id. For multi-select fields the parent value is the option id and
                    // the name is looked up, so value "3" with options {"3":"Open"} gives id "3"
                    // and content "Open"; otherwise the parent value is the content and the option
                    // id stays empty.
                    for (Map<String, Object> nodeData : nodeDatas) {
                        String dataId = Util.null2String(nodeData.get("id"));
                        List<Map<String, Object>> createInfoList = nextNodeCreateInfo.get(dataId);
                        if (Util.isEmpty(createInfoList)) {
                            createInfoList = new ArrayList<>();
                        }
                        Map<String, Object> createInfo = new HashMap<>();
                        // fieldId,name,value,id
                        createInfo.put("fieldId", Util.null2String(associatedFieldId));
                        createInfo.put(typeName, nextNodeObjName);
                        createInfo.put(typeId, Util.null2String(nextNodeObjId));
                        createInfo.put("type", operType);
                        createInfo.put("isFlow", Util.null2String(nodeData.get("is_flow")));
                        createInfo.put("openModeToNew", openModeToNew);
                        String fieldOptionId = "";
                        String fieldContent = "";
                        if (isDoMultiFlag) {
                            fieldOptionId = Util.null2String(parentFieldValueMap.get(dataId));
                            fieldContent = Util.null2String(optionIdToNameMap.get(fieldOptionId));
                        } else {
                            fieldContent = Util.null2String(parentFieldValueMap.get(dataId));
                        }
                        Map value = fieldsUtil.getTreeAssoFieldData(fieldContent, fieldOptionId, user, associatedComponentKey, new HashMap<>());
                        createInfo.put("value", value);
                        createInfoList.add(createInfo);
                        nextNodeCreateInfo.put(dataId, createInfoList);
                    }
                }
            }
        }
        List<String> updateRightFormDataIds = null;
        List<String> deleteRightFormDataIds = null;
        boolean canEditAll = false;
        boolean canDeleteAll = false;
        String groupId = dataSource.getDsGroupId();
        String tableId = Util.null2String(dataSource.getDsTableId());
        String sourceType = Util.null2String(dataSource.getDsSourceType());
        //判断前端的操作权限及生成新建和编辑的信息,编辑:objId,objName,createInfo:type,value{},
        Obj obj = null;
        // 流程/表单类型
        String typeId = "";
        String typeName = "";
        String type = "";
        // Form sources load the object and ask the runtime service for edit and delete lists in
        // the shape getFormTreeRight returns. Other sources skip this, so their rows get no edit
        // or delete info, only create info.
        if ("weaver-ebuilder-form-service".equals(groupId) || "FORM".equalsIgnoreCase(sourceType)) {
            obj = Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(tableId), user.getTenantKey())).orElse(new Obj());
            Map<String, List<String>> formTreeRight = ebFormRuntimeService.getFormTreeRight(obj, user, currentNodeId, dataIdList, nodeRightMap);
            updateRightFormDataIds = formTreeRight.get("updateRightFormDataIds");
            deleteRightFormDataIds = formTreeRight.get("deleteRightFormDataIds");
            if (Util.isNotEmpty(formTreeRight.get("canEditAll"))) {
                canEditAll = true;
            }
            if (Util.isNotEmpty(formTreeRight.get("canDeleteAll"))) {
                canDeleteAll = true;
            }
            typeId = "objId";
            typeName = "objName";
            type = "ebuilderform";
        } else {
            typeId = "workflowId";
            typeName = "workflowName";
            type = "workflow";
        }
        // 语言包
        int languageId = I18nLanguageUtil.getLangId(Util.getLongValue(employeeId));
        // 4.返回每条数据的操作权限
        for (int j = 0; j < nodeDatas.size(); j++) {
            String dataId = Util.null2String(Util.null2String(nodeDatas.get(j).get("id")));
            boolean canEdit = false;
            boolean canDelete = false;
            String isFlow = Util.null2String(nodeDatas.get(j).get("is_flow"));
            // A row is editable when a general edit right exists, or when its id is in the edit
            // list and an object was loaded; the edit label is the localized edit text followed by
            // the object name. Delete follows the same rule with the delete list and its own
            // label.
            Map<String, Object> rightInfoMap = new HashMap<>();
            // 表单可编辑
            if (canEditAll || (Util.isNotEmpty(updateRightFormDataIds) && Util.isNotEmpty(obj) && updateRightFormDataIds.contains(dataId))) {
                canEdit = true;
                Map<String, Object> objInfo = new HashMap<>();
                objInfo.put("objId", Util.null2String(obj.getId()));
                // 标签 编辑
                String objName = SystemEnv.getHtmlLabelName(54009L, languageId, tenantKey, "编辑") + obj.getObjName();
                objInfo.put("objName", objName);
                objInfo.put("isFlow", isFlow);
                objInfo.put("openModeToEdit", Util.null2String(nodeOperateSet.get("openModeToEdit")));
                rightInfoMap.put("editInfo", objInfo);
            }
            // 表单可删除
            if (canDeleteAll || (Util.isNotEmpty(deleteRightFormDataIds) && Util.isNotEmpty(obj) && deleteRightFormDataIds.contains(dataId))) {
                canDelete = true;
                Map<String, Object> objInfo = new HashMap<>();
                objInfo.put("objId", Util.null2String(obj.getId()));
                // 标签 删除
                String objName = SystemEnv.getHtmlLabelName(53951L, languageId, tenantKey, "删除") + obj.getObjName();
                objInfo.put("objName", objName);
                objInfo.put("isFlow", isFlow);
                rightInfoMap.put("deleteInfo", objInfo);
            }
            // 获取此条数据下一层新建的信息
            List<Map<String, Object>> createList = new ArrayList<>();
            // 此条数据本节点下一节点所需要的新建信息
            if (Util.isNotEmpty(nextNodeCreateInfo.get(dataId))) {
                createList.addAll(nextNodeCreateInfo.get(dataId));
            }
            // 本身节点的下一层信息
            if (canCreate) {
                // The node's own create entry is added only when preFieldVal has info for this
                // row; without parent-field info the entry is left out even though canCreate is
                // true.
                Map<String, String> preFieldInfo = (Map<String, String>) preFieldVal.get(dataId);
                Map<String, Object> createInfo = new HashMap<>();
                createInfo.put(typeId, tableId);
                String objName = Util.null2String(tableText);
                // 标签：表单
                String name = SystemEnv.getHtmlLabelName(54107L, languageId, tenantKey, "表单");
                // A trailing localized form label is cut from the data set text before the
                // localized new label is prefixed. With text "OrdersForm" and label "Form" the
                // name becomes "Orders"; the length check turns a name equal to the label into "".
                if (objName.endsWith(name)) {
                    int nameLength = (objName.length() - name.length()) > 0 ? (objName.length() - name.length()) : 0;
                    objName = objName.substring(0, nameLength);
                }
                // 标签-新建
                objName = SystemEnv.getHtmlLabelName(54007L, languageId, tenantKey, "新建") + objName;
                createInfo.put(typeName, objName);
                createInfo.put("type", type);
                createInfo.put("openModeToNew", Util.null2String(nodeOperateSet.get("openModeToNew")));
                // 有新建权限 但是无过滤字段信息则不允许新建
                if (Util.isNotEmpty(preFieldInfo)) {
                    createInfo.putAll(preFieldInfo);
                    createList.add(createInfo);
                }
            }
            rightInfoMap.put("createList", createList);
            rightInfoMap.put("canCreate", canCreate);
            rightInfoMap.put("canEdit", canEdit);
            rightInfoMap.put("canDelete", canDelete);
            result.put(dataId, rightInfoMap);
        }
        return result;
    }

    /**
     * Builds, for each parent row, the prefill info for the parent-pointer field that
     * checkTreeRight merges into a create entry: isFlow, fieldId and a value object from
     * fieldsUtil.getTreeAssoFieldData. Keys and option ids are the row ids. An empty preField
     * gives an empty map.
     */
    public Map<String, Object> getFieldRightMap(DataSource dataSource, List<Map<String, Object>> TnodeDatas, VformField preField, SimpleEmployee user) {
        Map<String, Object> preFieldRight = new HashMap<>();
        if (Util.isEmpty(preField)) {
            return preFieldRight;
        }
        String preFieldId = Util.null2String(preField.getIdStr());
        String preComponentKey = Util.null2String(preField.getComponentKey());
        // 提取父字段选项id
        List<String> optionIdList = TnodeDatas.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
        // For the Ebuilder component the display names of all row ids are fetched in one call;
        // other components use the row id itself as content.
        Map<String, Object> ebuilderNameMap = null;
        // 查询 ebuilder所有id对应名称 [{id:name}]
        if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(preComponentKey)) {
            String objId = dataSource.getDsTableId();
            // The app id is passed only when it parses as a number, otherwise null.
            Long appId = NumberUtils.isNumber(dataSource.getEbAppId()) ? Util.getLongValue(dataSource.getEbAppId()) : null;
            ebuilderNameMap = Optional.ofNullable(ebFormRuntimeService.getEbuilderParams(optionIdList, Util.getLongValue(preFieldId), user, objId, objId, appId)).orElse(new HashMap<>());
        }
        for (Map<String, Object> item : TnodeDatas) {
            Map<String, Object> preFieldInfo = new HashMap<>();
            String fieldContent = Util.null2String(item.get("id"));
            String fieldOptionId = Util.null2String(item.get("id"));
            if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(preComponentKey)) {
                fieldContent = Util.null2String(ebuilderNameMap.get(fieldOptionId));
            }
            String isFlow = Util.null2String(item.get("is_flow"));
            Map value = fieldsUtil.getTreeAssoFieldData(fieldContent, fieldOptionId, user, preComponentKey, new HashMap<>());
            preFieldInfo.put("isFlow", isFlow);
            preFieldInfo.put("value", value);
            preFieldInfo.put("fieldId", preFieldId);
            preFieldRight.put(fieldOptionId, preFieldInfo);
        }
        return preFieldRight;
    }

    /**
     * Returns nodeDatas, the flattened rows from getTreeDataList with isRemovePre applied, and
     * dataIdToShowFieldMap, which maps each row's primary value to its show-field values keyed by
     * field id. Both keys are present even for empty input.
     */
    public Map<String, Object> handleTreeDatas(List<Map<String, Object>> datas, VformField primaryField, VformField preField, VformField selectField, VformField showField, VformField associatedField, List<VformField> showFieldInfoList, boolean isRemovePre, VformField iconField) {
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> nodeDatas = new ArrayList<>();
        Map<String, Map<String, Object>> dataIdToShowFieldMap = new HashMap<>();
        result.put("nodeDatas", nodeDatas);
        result.put("dataIdToShowFieldMap", dataIdToShowFieldMap);
        if (Util.isEmpty(datas)) {
            return result;
        }
        // Row keys are made case-insensitive before any field lookup, so field names match
        // whatever case the data service returns.
        datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
        List<Map<String, Object>> treeDataList = getTreeDataList(datas, primaryField, preField, selectField, showField, associatedField, showFieldInfoList, isRemovePre, iconField);
        // 展示字段信息
        for (Map<String, Object> data : datas) {
            String primaryId = this.getFieldVal(data, primaryField, true);
            if (Util.isNotEmpty(showFieldInfoList)) {
                Map<String, Object> showFieldMap = new HashMap<>();
                for (VformField vformField : showFieldInfoList) {
                    String fieldVal = this.getFieldVal(data, vformField, false);
                    if (Util.isNotEmpty(fieldVal)) {
                        // 名称为展示字段的fieldId
                        String name = Util.null2String(vformField.getIdStr());
                        showFieldMap.put(name, fieldVal);
                    }
                }
                // Entries are made only when show fields are configured; rows with the same
                // primary value overwrite each other.
                dataIdToShowFieldMap.put(primaryId, showFieldMap);
            }
        }
        nodeDatas.addAll(treeDataList);
        return result;
    }

    /**
     * Reads a field of a row as text. idOrName picks the "id" or "name" key inside map or list
     * values; position fields give the raw string or the map's "address"; other scalars are
     * converted directly. An empty field or empty value gives "".
     */
    public String getFieldVal(Map<String, Object> data, VformField field, boolean idOrName) {
        String value = "";
        if (Util.isEmpty(field)) {
            return value;
        }
        String componentKey = Util.null2String(field.getComponentKey());
        String fieldName = Util.null2String(field.getName());
        Object fieldVal = data.get(fieldName);
        if (Util.isEmpty(fieldVal)) {
            return value;
        }
        String val = "";
        if (idOrName) {
            val = "id";
        } else {
            val = "name";
        }
        if (ComponentKeyAndDesc.PositionComponent.getComponentKey().equals(componentKey)) {
            if (fieldVal instanceof String) {
                value = Util.null2String(fieldVal);
            } else {
                Map<String, Object> map = (Map<String, Object>) fieldVal;
                value = Util.null2String(map.get("address"));
            }
        } else {
            if (fieldVal instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) fieldVal;
                value = Util.null2String(map.get(val));
            } else if (fieldVal instanceof List) {
                // List values are joined with commas, skipping items without the key. For
                // [{id:1,name:"A"},{id:2,name:"B"}] the id form is "1,2" and the name form "A,B";
                // SimpleItem entries are read through their getters.
                List<Map<String, Object>> list = (List<Map<String, Object>>) fieldVal;
                List<String> itemList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    String optionData = "";
                    if (list.get(i) instanceof SimpleItem) {
                        SimpleItem simpleItem = (SimpleItem) list.get(i);
                        if ("id".equalsIgnoreCase(val)) {
                            optionData = Util.null2String(simpleItem.getId());
                        } else if ("name".equalsIgnoreCase(val)) {
                            optionData = Util.null2String(simpleItem.getName());
                        }
                    } else if (list.get(i) instanceof Map) {
                        Map<String, Object> map = list.get(i);
                        optionData = Util.null2String(map.get(val));
                    }
                    if (Util.isNotEmpty(optionData)) {
                        itemList.add(optionData);
                    }
                }
                value = String.join(",", itemList);
            } else {
                value = Util.null2String(fieldVal);
            }
        }
        return value;
    }

    /**
     * Overload without a user; it always returns null.
     */
    public Map<String, Object> getDatas(String sourceType, QueryDto queryDto, boolean pagination, Map<String, Object> pageInfoMap) {
        return null;
    }

    /**
     * 获取数据源数据
     *
     * @param sourceType 数据源类型
     * @param queryDto   查询服务传参
     * @param pagination 是否分页
     * @return 结果Map
     */
    public Map<String, Object> getDatas(String sourceType, QueryDto queryDto, boolean pagination, Map<String, Object> pageInfoMap, SimpleEmployee user) {
        // Fetches data set rows for a tree node in one of two modes. Paginated mode returns at
        // most currentPageSize rows per call and reports where the next call must resume;
        // non-paginated mode fetches in one request up to a per-node, per-user total kept in the
        // cache. Exceptions are logged and the partly filled result is returned, which may lack
        // "datas".
        Map<String, Object> result = new HashMap<>();
        try {
            // A missing pageInfoMap starts at the beginning, since current and childPageNum then
            // both read as 0.
            if (Util.isEmpty(pageInfoMap)) {
                pageInfoMap = new HashMap<>();
            }
            List<Map<String, Object>> datas = new ArrayList<>();
            // 每次接口获取的最大显示条数
            int pageSize = currentPageSize;
            // 异步加载的数据点
            int current = 0;
            // 是否有更多
            boolean hasMore = false;
            // 当前请求接口返回第几页的数据
            int childPageNum = 0;
            // 当前真实数据总共多少页
            int pages = 0;

            // The header entity is only written to the log; buildTenantInfo is called before any
            // data set request.
            String eteamsId = UserUtils.getEteamsId();
            EmployeeHeaderEntity employeeHeaderEntity = new EmployeeHeaderEntity();
            employeeHeaderEntity.setEmployeeId(Util.null2String(user.getEmployeeId()));
            employeeHeaderEntity.setTenantKey(user.getTenantKey());
            employeeHeaderEntity.setEteamsId(eteamsId);
            UserUtils.buildTenantInfo(user.getTenantKey(), user.getEmployeeId());

            // In paginated mode "current" is the number of rows already used from child page
            // childPageNum, where child pages are the data service's pages of currentPageSize
            // rows.
            if (pagination) {
                current = Util.getIntValue(Util.null2String(pageInfoMap.get("current")), 0);
                // 子页数
                childPageNum = Util.getIntValue(Util.null2String(pageInfoMap.get("childPageNum")), 0);
                queryDto.setPageNo(current);
                queryDto.setPageSize(pageSize);
                if (Util.isEmpty(queryDto.getAppId())) {
                    queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(""));
                }
                // 上一页的数据未取完,先取剩余部分
                if (childPageNum >= 1 && current != pageSize) {
                    // The previous child page is read again only when one was started and not
                    // fully used. If the last call took 150 rows of child page 1, current is 150,
                    // page 1 is fetched again and rows from 150 to the end are kept. When current
                    // equals the page size that page was used up and this step is skipped.
                    queryDto.setPageNo(childPageNum);
                    log.info("数据源接口查询入参1：employeeHeaderEntity:{}", JSONObject.toJSONString(employeeHeaderEntity));
                    Map<String, Object> originDatas = getDataSetData(sourceType, queryDto);
                    if (Util.isNotEmpty(originDatas.get("list"))) {
                        List<Map<String, Object>> lastDataList = (List<Map<String, Object>>) originDatas.get("list");
                        lastDataList = lastDataList.subList(current, lastDataList.size());
                        datas.addAll(lastDataList);
                    }
                    int count = Util.getIntValue(Util.null2String(originDatas.get("count")));
                    // pages is the number of child pages of pageSize rows in the whole data set.
                    // Example: count 450 gives 3 pages, count 400 gives 2.
                    pages = count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1;
                }
                // 不足200条时再查询下一页
                if (datas.size() < pageSize) {
                    // Tops up from the next child page. Continuing the example, the 50 remainder
                    // rows leave 150 to fill, so page 2 is read and cut to 150 rows, hasMore
                    // becomes true, and current becomes 150 for the following call.
                    childPageNum++;
                    queryDto.setPageNo(childPageNum);
                    log.info("数据源接口查询入参2：employeeHeaderEntity：{}", JSONObject.toJSONString(employeeHeaderEntity));
                    Map<String, Object> currentData = getDataSetData(sourceType, queryDto);
                    if (Util.isNotEmpty(currentData.get("list"))) {
                        List<Map<String, Object>> currentDataList = (List<Map<String, Object>>) currentData.get("list");
                        // currentCount is how many rows are still needed to fill this response to
                        // pageSize. Example: 50 rows came from the remainder, so at most 150 are taken
                        // from the next page.
                        int currentCount = pageSize - datas.size();
                        int count = Util.getIntValue(Util.null2String(currentData.get("count")), 0);
                        pages = count % pageSize == 0 ? count / pageSize : (count / pageSize) + 1;
                        // 如果请求回来的数据量依然大于查询条件,则进行分割操作
                        if (currentCount < currentDataList.size()) {
                            currentDataList = currentDataList.subList(0, currentCount);
                            hasMore = true;
                        }
                        // current becomes the number of rows taken from the page just read; an
                        // uncut page of 200 sets it to 200, so the next call skips the remainder
                        // step.
                        current = currentDataList.size();
                        datas.addAll(currentDataList);
                    }
                }
                // 如果当前页数小于最大页数,说明此次请求结束后仍有数据
                if (childPageNum >= pages && !hasMore) {
                    // hasMore ends true unless the last child page has been reached and nothing
                    // was cut off. With count 450, three pages, reading page 3 uncut gives false
                    // and reading page 2 gives true.
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // The pageInfoMap echoed back is reset to 0, while the resume point travels in the
                // top-level childPageNum and current entries.
                pageInfoMap.put("current", 0);
                pageInfoMap.put("childPageNum", 0);
                result.put("pageInfoMap", pageInfoMap);
                result.put("hasMore", hasMore);
                result.put("childPageNum", childPageNum);
                result.put("current", current);
                result.put("datas", datas);
            } else {
                // Non-paginated mode caps rows per node and employee at 1000, or 5000 for a tree
                // search; the running total lives in the cache under
                // treeTotalCount_nodeId_employeeId.
                String nodeId = Util.null2String(pageInfoMap.get("nodeId"));
                String cacheKey = "treeTotalCount_" + nodeId + "_" + user.getEmployeeId();
                int totalCount = Util.getIntValue(Util.null2String((Object) baseCache.get("EBUILDER_FORM", cacheKey)), 0);
                int total = 1000;

                if (Util.null2String(pageInfoMap.get("searchTree")).equals("1")) {
                    total = 5000;
                }
                // Only the remaining allowance is requested. With 800 already counted and a cap of
                // 1000, page 1 of size 200 is read; once the cap is reached nothing is fetched and
                // "datas" is an empty list.
                int nodeNums = total - totalCount;
                // 如果nodeNum大于0，则可以继续收集；
                if (nodeNums > 0) {
                    queryDto.setPageSize(nodeNums);
                    queryDto.setPageNo(1);
                    log.info("数据源接口查询入参3：sourceType:{}", JSONObject.toJSONString(employeeHeaderEntity));
                    Map<String, Object> currentData = getDataSetData(sourceType, queryDto);
                    datas = (List<Map<String, Object>>) Optional.ofNullable(currentData.get("list")).orElse(new ArrayList<>());
                    // The counter is stored only when pageInfoMap had entries, so a call without
                    // page info never adds to the running total.
                    if (Util.isNotEmpty(pageInfoMap)) {
                        baseCache.set("EBUILDER_FORM", cacheKey, totalCount + datas.size());
                    }
                }
                result.put("datas", datas);
            }
        } catch (Exception e) {
            log.error("树数据源查询异常：{}", e);
        }
        return result;
    }

    /**
     * 不再处理事件，始终返回null
     */
    public List<Map<String, Object>> sortActions(List<Map<String, Object>> actions, VformField primaryField, String pageId, String compId, String nodeId, String TreeNodeType, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, DataSource dataSource, SimpleEmployee user) {
        return null;
    }

    /**
     * 不再处理事件，始终返回null
     */
    public Map<String, Object> newSortActions(Object actions, VformField primaryField, String pageId, String compId, String nodeId, TreeTypeEnum typeEnum, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, Map<String, Object> dataMap, DataSource dataSource, List<Map<String, Object>> fieldOptions, SimpleEmployee user) {
        return null;
    }

    /**
     * 处理树节点配置的事件
     *
     * @param treeActionDTO 树操作封装参数
     * @return 操作参数
     */
    public Map<String, Object> newSortActions(TreeActionDTO treeActionDTO) {
        // Turns a node's configured actions into front-end parameters. Map actions are the
        // event-group format: each group's events go through handleEvents and the result carries
        // the processed map plus conditionFieldNames. List actions are the older format, handled
        // by tree type and by whether a clicked row (dataMap) is present. With no actions an empty
        // map is returned.
        Map<String, Object> result = new HashMap<>();
        Object actions = treeActionDTO.getActions();
        String pageId = treeActionDTO.getPageId();
        String compId = treeActionDTO.getCompId();
        String nodeId = treeActionDTO.getNodeId();
        VformField primaryField = treeActionDTO.getPrimaryField();
        TreeTypeEnum typeEnum = treeActionDTO.getTypeEnum();
        Map<String, Object> dataMap = treeActionDTO.getDataMap();
        List<HrmEmployee> hrmEmployeeList = null;
        List<HrmDepartment> hrmDepartmentList = null;
        // Employee and department lists are read only when no row was clicked; with a dataMap they
        // stay null and org members are not expanded again.
        if (Util.isEmpty(dataMap)) {
            hrmEmployeeList = treeActionDTO.getHrmEmployeeList();
            hrmDepartmentList = treeActionDTO.getHrmDepartmentList();
        }
        DataSource dataSource = treeActionDTO.getDataSource();
        List<Map<String, Object>> fieldOptions = treeActionDTO.getFieldOptions();
        SimpleEmployee user = treeActionDTO.getUser();
        if (Util.isNotEmpty(actions)) {
            if (actions instanceof Map) {
                // A JSON round trip yields a fresh map, so handleEvents can edit events in place
                // without touching the caller's config, such as the customParameters cloned in
                // parseTo.
                String actionStr = JSONObject.toJSONString(actions);
                Map<String, Object> actionEvent = JSONObject.parseObject(actionStr, Map.class);
                // The map must contain "eventGroup"; a missing list makes the loop throw, and
                // nothing in this method catches it.
                List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>) actionEvent.get("eventGroup");
                // Rows come from threadNodeData; when the caller has not set it the list is empty
                // and data-source parameters get empty value lists.
                List<Map<String, Object>> datas = Optional.ofNullable(this.threadNodeData.get()).orElse(new ArrayList<>());
                Set<String> fieldNames = new HashSet<>();
                for (List<Map<String, Object>> eventGroup : eventGroupList) {
                    for (Map<String, Object> group : eventGroup) {
                        List<Map<String, Object>> events = (List<Map<String, Object>>) group.get("events");
                        String eventGroupId = Util.null2String(group.get("id"));
                        // Each group gets the id pageId_compId_nodeId_groupId, which handleEvents
                        // extends with every event id.
                        String targetConditionId = pageId + "_" + compId + "_" + nodeId + "_" + eventGroupId;
                        this.handleEvents(events, targetConditionId, primaryField, typeEnum, datas, dataMap, hrmEmployeeList, hrmDepartmentList, fieldNames, fieldOptions, treeActionDTO.getSearchUsedFields(), user);
                    }
                }
                // 设置treeConfig配置的字段名称
                result.put("conditionFieldNames", fieldNames);
                result.put("actions", actionEvent);
            } else if (actions instanceof List) {
                String actionStr = JSONArray.toJSONString(actions);
                List<Map<String, Object>> actionList = (List<Map<String, Object>>) JSONObject.parseObject(actionStr, List.class);
                // Root trees only rewrite parameters from fixed values through sortRootActions;
                // typeEnum must not be null for list actions.
                if (Utils.equals("root", typeEnum.getType())) {
                    result.put("actions", this.sortRootActions(actionList, pageId, compId, nodeId));
                } else {
                    // With a clicked row the result carries customParameters instead of actions.
                    // Select trees, recognized by non-empty fieldOptions, resolve by option, and
                    // other trees by row key.
                    if (Util.isNotEmpty(dataMap)) {
                        Map<String, Object> customParameters = new HashMap<>();
                        if (Util.isNotEmpty(fieldOptions)) {
                            customParameters.put("selectCompId", compId);
                            relaceSelectFieldParamsValue(customParameters, actionList, dataMap, null, null);
                        } else {
                            this.relaceParamsValue(customParameters, actionList, dataMap);
                        }
                        result.put("customParameters", customParameters);
                    } else {
                        // Without a clicked row the actions are expanded in place for all rows or
                        // options, so a later click can pick its own entry.
                        if (Util.isNotEmpty(fieldOptions)) {
                            String ruleId = pageId + "_" + compId + "_" + nodeId + "_";
                            sortSelectFieldActions(actionList, fieldOptions, ruleId);
                        } else {
                            for (Map<String, Object> action : actionList) {
                                this.handleOldPageAction(action, primaryField, typeEnum, pageId, nodeId, compId, hrmEmployeeList, hrmDepartmentList, dataSource, user);
                            }
                        }
                        result.put("actions", actionList);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 封装查询条件
     *
     * @param objId       数据集所属表单id
     * @param field       查询字段id
     * @param values      查询字段值
     * @param compareType 查询字段关系
     * @return 封装后的条件树
     */
    public ConditionTreeDto getConditionTree(String objId, VformField field, List<String> values, ConditionTypeEnum compareType) {
        // Builds one leaf condition on a main field of the object. Non-empty values are joined
        // with commas under compareType, so ["5","9"] with IN gives "5,9"; an empty or null list
        // gives compareType "isNull" with no value. The field name is also the condition id, and
        // field must not be null.
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        String fieldType = Util.null2String(field.getType());
        String fieldName = Util.null2String(field.getName());
        if (Util.isNotEmpty(values)) {
            conditionTreeDto.setCompareType(compareType.value());
            String value = String.join(",", values);
            conditionTreeDto.setConditionValue(value);
            conditionTreeDto.setRelationship("1");
        } else {
            conditionTreeDto.setCompareType("isNull");
        }
        conditionTreeDto.setFieldName(fieldName);
        conditionTreeDto.setConditionType(fieldType);
        conditionTreeDto.setConditionId(fieldName);
        conditionTreeDto.setMainField(true);
        conditionTreeDto.setIsParent(false);
        conditionTreeDto.setObjId(objId);
        return conditionTreeDto;
    }

    /**
     * 对树的节点进行梳理，保证树结构正常展示
     *
     * @param treeConfig 树配置
     * @return 调整结构后的树
     */
    public Map<String, Object> sortTreeConfig(Map<String, Object> treeConfig) {
        // Turns the flat node list into a nested one in place and returns the same treeConfig.
        // showOrder records each node's position in the flat list. Every node with a parentNode is
        // appended to that parent's "nodes" list and only parentless nodes stay at the top, so [A,
        // B(parent A), C(parent B)] becomes [A{nodes:[B{nodes:[C]}]}].
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) treeConfig.get("nodes");
        int i = 0;
        for (Map<String, Object> node : nodes) {
            node.put("showOrder", i);
            i++;
            String parentNode = Util.null2String(node.get("parentNode"));
            // A node whose parentNode matches no id is placed nowhere and drops out of the result.
            // Children are appended to existing "nodes" lists, so running this twice on the same
            // config adds them twice.
            if (!"".equals(parentNode)) {
                for (Map<String, Object> node1 : nodes) {
                    String id = Util.null2String(node1.get("id"));
                    if (id.equals(parentNode)) {
                        if (node1.containsKey("nodes")) {
                            List<Map<String, Object>> _nodes = (List<Map<String, Object>>) node1.get("nodes");
                            _nodes.add(node);
                        } else {
                            List<Map<String, Object>> _nodes = new ArrayList<>();
                            _nodes.add(node);
                            node1.put("nodes", _nodes);
                        }
                    }
                }
            }
        }
        for (Map<String, Object> node : nodes) {
            String parentNode = Util.null2String(node.get("parentNode"));
            if ("".equals(parentNode)) {
                list.add(node);
            }
        }
        treeConfig.put("nodes", list);
        return treeConfig;
    }

    /**
     * 过滤配置不完整的树节点，并递归校验子节点
     *
     * @param nodes 树节点
     * @param user  当前登录用户
     * @return 过滤后的节点
     */
    public List<Map<String, Object>> checkNodes(List<Map<String, Object>> nodes, SimpleEmployee user) {
        // Drops nodes with incomplete configuration and checks children recursively, after the
        // list has passed through the encryption filter. A data-source node (TreeNodeType "1" or
        // empty) is kept only with a primaryKey, a dataset and at least one of a select-group
        // field, a show field or card mode; any other node type is kept.
        String tenantKey = Util.null2String(user.getTenantKey());
        nodes = encryptHelper.filterEncryptTreeNodes(tenantKey, nodes);
        for (int i = 0; i < nodes.size(); i++) {
            Map<String, Object> node = nodes.get(i);
            String primaryKey = Util.null2String(node.get("primaryKey"));
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));
            String showField = Util.null2String(node.get("showField"));
            String isCardMode = Util.null2String(node.get("isCardMode"));
            Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");
            String selectFieldId = "";
            boolean fieldFlag = true;
            String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
            if ("true".equalsIgnoreCase(enableSelectGroup) && Util.isNotEmpty(node.get("selectField"))) {
                Map<String, Object> selectField = (Map<String, Object>) node.get("selectField");
                selectFieldId = Util.null2String(selectField.get("fieldId"));
            }
            // fieldFlag is false only when nothing could give the node its display text: no
            // enabled select group, no show field and no card mode.
            if (Util.isEmpty(selectFieldId) && Util.isEmpty(showField) && !"true".equals(isCardMode)) {
                fieldFlag = false;
            }
            if (!Util.isEmpty(primaryKey) && fieldFlag && !Util.isEmpty(dataSet)
                    || !TreeNodeType.equals("1") && !TreeNodeType.equals("")) {
                // Both kept cases recurse into "nodes"; the branches only separate a valid
                // data-source node from other node types.
                if (!Util.isEmpty(primaryKey) && fieldFlag && !Util.isEmpty(dataSet)
                        && (TreeNodeType.equals("1") || TreeNodeType.equals(""))) {
                    List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");
                    if (!Util.isEmpty(nextNode)) {
                        this.checkNodes(nextNode, user);
                    }
                } else if (!TreeNodeType.equals("1")) {
                    List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");
                    if (!Util.isEmpty(nextNode)) {
                        this.checkNodes(nextNode, user);
                    }
                }
            } else {
                // Removing at i and stepping i back keeps the loop on the element that moved into
                // position i; the list must allow removal.
                nodes.remove(i);
                i--;
            }
        }
        return nodes;
    }

    /**
     * 同步事件配置关联条件字段的设置
     *
     * @param actions 事件信息
     * @param pageId  表单id
     * @param compId  树组件id
     * @param nodeId  节点id
     * @return 处理后的事件信息
     */
    public List<Map<String, Object>> sortRootActions(List<Map<String, Object>> actions, String pageId, String compId, String nodeId) {
        // Rewrites list-format actions of a root tree, which has no rows. Parameters with a "type"
        // and a field map as name become openSourceDatas entries holding the target field id, the
        // name type and the value with system variables parsed; typed parameters with a plain name
        // are kept; parameters without "type" are dropped. openSource "tree", openSourceId and
        // targetConditionId are appended.
        if (Util.isNotEmpty(actions)) {
            for (Map<String, Object> action : actions) {
                String actionId = Util.null2String(action.get("id"));
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                    List<Map<String, Object>> newParamsMap = new ArrayList<>();
                    List<Map<String, Object>> openSourceDatas = new ArrayList<>();
                    Map<String, Object> openSourceMap = new HashMap<>();
                    openSourceMap.put("openSourceDatas", openSourceDatas);
                    String openSourceId = "";
                    String targetConditionId = "";
                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            if (param.containsKey("type")) {
                                if (param.get("name") instanceof Map) {
                                    // Form-field values are parsed for system variables before
                                    // they are copied into openSourceId.
                                    if (Util.null2String(param.get("nameType")).equalsIgnoreCase("FORMFIELDS")) {
                                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                                    }
                                    Map<String, Object> leftFieldInfo = (Map<String, Object>) param.get("name");
                                    openSourceId = Util.null2String(param.get("value"));
                                    // targetConditionId and openSourceId come from the last
                                    // field-mapped parameter; with none they stay empty strings.
                                    targetConditionId = pageId + "_" + compId + "_" + nodeId + "_" + actionId;
                                    String rightVal = Util.null2String(param.get("value"));
                                    rightVal = SystemVariableParser.parse(rightVal);
                                    Map<String, Object> valMap = new HashMap<>();
                                    // 左侧字段
                                    String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
                                    valMap.put("targetFieldId", leftFieldId);
                                    valMap.put("nameType", Util.null2String(param.get("nameType")));
                                    valMap.put("fieldValue", rightVal);
                                    openSourceDatas.add(valMap);
                                } else {
                                    newParamsMap.add(param);
                                }
                                // 移除type属性
                                param.remove("type");
                            }
                        }
                        // The openSourceDatas holder is added only when at least one parameter
                        // mapped to a field; record params are replaced only when the record had
                        // params.
                        if (Util.isNotEmpty(openSourceDatas)) {
                            newParamsMap.add(openSourceMap);
                        }
                        Map<String, Object> openSource = new HashMap<>();
                        openSource.put("name", "openSource");
                        openSource.put("value", "tree");
                        Map<String, Object> openSourceIdMap = new HashMap<>();
                        openSourceIdMap.put("name", "openSourceId");
                        openSourceIdMap.put("value", openSourceId);
                        Map<String, Object> targetConditionIdMap = new HashMap<>();
                        targetConditionIdMap.put("name", "targetConditionId");
                        targetConditionIdMap.put("value", targetConditionId);
                        newParamsMap.add(openSource);
                        newParamsMap.add(openSourceIdMap);
                        newParamsMap.add(targetConditionIdMap);
                        record.put("params", newParamsMap);
                    }
                }
                action.put("record", record);
            }
        }
        return actions;
    }

    /**
     * 根据固定条件获取树查询条件
     *
     * @param conditionStr 固定条件
     * @return 封装后的查询条件
     */
    public ConditionTreeDto getConditionEditorForSearchNew(String conditionStr) {
        // Turns a stored filter into a ConditionTreeDto: the JSON is parsed to a map, its
        // filterIsNull flag is read, QueryFilterBiz.analysisConfigFilter builds the condition map
        // and DwQueryBuilder.conditions converts it. Empty input and JSON errors give null; other
        // exceptions are not caught here.
        if (Util.isEmpty(conditionStr)) {
            return null;
        }
        try {
            Map rootDataJson = JSONUtil.parse(conditionStr, Map.class);
            boolean filterIsNull = Boolean.parseBoolean(Util.null2String(rootDataJson.get("filterIsNull")));
            Map<String, Object> conditionMap = QueryFilterBiz.analysisConfigFilter(rootDataJson, null, filterIsNull);
            return DwQueryBuilder.conditions(new JSONObject(conditionMap), new ArrayList<>());
        } catch (JSONException e) {
            log.error("固定条件序列化失败", e);
            return null;
        }
    }

    /**
     * 用户判断当前查询条件数据是否非空
     *
     * @param conditionTreeDto 查询条件
     * @return true：非空，false:空
     */
    public static boolean isNotEmptyCondition(ConditionTreeDto conditionTreeDto) {
        return !isEmptyCondition(conditionTreeDto);
    }

    /**
     * 用户判断当前查询条件数据是否为空
     *
     * @param conditionTreeDto 查询条件
     * @return true：为空，false:非空
     */
    public static boolean isEmptyCondition(ConditionTreeDto conditionTreeDto) {
        // A condition is empty when it is null, when it is a parent (isParent checked through
        // Util.emptyOr with true as the second argument) without children, or when it is a leaf
        // without a conditionId. A leaf with conditionId "name" counts as non-empty even with no
        // value.
        return Util.isEmpty(conditionTreeDto) ||
                ((Util.isNotEmpty(conditionTreeDto) && Util.emptyOr(conditionTreeDto.getIsParent(), Boolean.valueOf(true))) && Util.isEmpty(conditionTreeDto.getConditionList())) ||
                (Util.isNotEmpty(conditionTreeDto) && !conditionTreeDto.getIsParent() && Util.isEmpty(conditionTreeDto.getConditionId()));
    }

    /**
     * 根据配置的固定值组件，获取配置的值内容
     *
     * @param valueId           值
     * @param type              标识符 fixed:固定值
     * @param componentKey      数据集类型，判断类型是否为多选类型，如果是则拼接成数组
     * @param rightParser       标识属性，比如部门名称/部门业务编码
     * @param user              当前登录用户
     * @param hrmDepartmentList 部门类型集合
     * @return 转换为数组后的数据map
     */
    public List<Map<String, Object>> DeptToMap(List<HrmDepartment> hrmDepartmentList, String valueId, String type, String componentKey, String rightParser, SimpleEmployee user) {
        // Maps each department to {id, value} through getDeptMap. For multi-select target fields a
        // non-empty value is wrapped in a list: the parsed system variable data when type is
        // fixed, otherwise a single {id, name} entry whose name is the department name for
        // department components and the value for others.
        List<Map<String, Object>> hrmDepartmentMapList = new ArrayList<>();
        List<Map<String, Object>> systemParseData = new ArrayList<>();
        // valueId is the already-resolved value and rightParser the raw variable text, which tells
        // getSysParserData which lookup applies. The resulting list object is shared by every
        // department.
        if ("fixed".equalsIgnoreCase(type)) {
            systemParseData = this.getSysParserData(valueId, rightParser, user);
        }
        for (HrmDepartment hrmDepartment : hrmDepartmentList) {
            Map<String, Object> hrmDepartmentMap = this.getDeptMap(hrmDepartment, valueId, type);
            String value = Util.null2String(hrmDepartmentMap.get("value"));
            // 如果是多选,那么需要对value进行渲染
            if (ComponentKeyUtil.isDoMultiSelect(componentKey) && Util.isNotEmpty(value)) {
                List<Map<String, Object>> mapList = new ArrayList<>();
                if (Util.isNotEmpty(systemParseData)) {
                    mapList = systemParseData;
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", value);
                    map.put("name", value);
                    if (ComponentKeyAndDesc.Department.getComponentKey().equalsIgnoreCase(componentKey)) {
                        map.put("name", Util.null2String(hrmDepartment.getName()));
                    }
                    mapList.add(map);
                }
                hrmDepartmentMap.put("value", mapList);
            }
            hrmDepartmentMapList.add(hrmDepartmentMap);
        }
        return hrmDepartmentMapList;
    }

    /**
     * 部门转Map
     *
     * @param hrmDepartment 部门实体类
     * @param valueId       后端写死的值
     */
    public Map<String, Object> getDeptMap(HrmDepartment hrmDepartment, String valueId, String type) {
        // 用来放部门的map
        Map<String, Object> hrmDepartmentMap = new HashMap<>();
        // 部门表要的字段
        hrmDepartmentMap.put("id", Util.null2String(hrmDepartment.getId()));
        // value starts as valueId. For non-fixed types a known attribute name (id, code, name,
        // description, disporder, parent, type) replaces it by that attribute of the department;
        // an unknown name leaves the literal valueId. valueId "code" gives the department code,
        // while a fixed type keeps "code" as text.
        hrmDepartmentMap.put("value", valueId);
        // 如果是datasource则都是取的字段值，否则是写死的值
        if (!"fixed".equalsIgnoreCase(type)) {
            if ("id".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getId()));
            }
            if ("code".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getCode()));
            }
            if ("name".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getName()));
            }
            if ("description".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getDescription()));
            }
            if ("disporder".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getDisporder()));
            }
            if ("parent".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getParent()));
            }
            if ("type".equals(valueId)) {
                hrmDepartmentMap.put("value", Util.null2String(hrmDepartment.getType()));
            }
        }
        return hrmDepartmentMap;
    }

    /**
     * Overload without rightParser; it always returns null.
     */
    public List<Map<String, Object>> HrmToMap(List<HrmEmployee> hrmEmployeeList, String valueId, Boolean isSelf, SimpleEmployee user, String type, String componentKey) {
        return null;
    }

    /**
     * HrmEmployee转Map
     *
     * @param hrmEmployeeList 员工的对象
     * @param valueId         值的id
     */
    public List<Map<String, Object>> HrmToMap(List<HrmEmployee> hrmEmployeeList, String valueId, Boolean isSelf, SimpleEmployee user, String type, String componentKey, String rightParser) {
        // Does for employees what DeptToMap does for departments. With isSelf the current
        // employee, limited to normal status, is queried and placed before the given list; every
        // call in this class passes true. The employee id comes from TenantRpcContext, not from
        // user.
        List<HrmEmployee> AllHrmEmployeeList = new ArrayList<>();
        String tenantKey = Util.null2String(user.getTenantKey());
        if (isSelf) {
            Long userId = TenantRpcContext.getEmployeeIdLong();
            List<Long> userIdList = new ArrayList<>();
            userIdList.add(userId);
            List<UserStatus> userStatusList = new ArrayList<>();
            userStatusList.add(UserStatus.normal);
            List<HrmEmployee> MyList = hrmCommonEmployeeService.queryEmpsByCondidtion(new HrmOrgEmpCondition().setIds(userIdList).setTenantKey(tenantKey).setUserStatusList(userStatusList), HrmConditionResultType.BEAN.name());
            AllHrmEmployeeList.addAll(MyList);
        }
        AllHrmEmployeeList.addAll(hrmEmployeeList);
        // 创建存员工的list
        List<Map<String, Object>> hrmEmployeeMapList = new ArrayList<>();
        List<Map<String, Object>> systemParseList = new ArrayList<>();
        if ("fixed".equalsIgnoreCase(type)) {
            systemParseList = getSysParserData(valueId, rightParser, user);
        }
        //循环把员工转成map
        for (HrmEmployee hrmEmployee : AllHrmEmployeeList) {
            //把员工转成map
            Map<String, Object> hrmEmployeeMap = getEmpMap(hrmEmployee, valueId, type);
            String value = Util.null2String(hrmEmployeeMap.get("value"));
            // Multi-select fields wrap the value as in DeptToMap, with the username as name for
            // employee components; an employee whose value is empty is left unwrapped.
            if (ComponentKeyUtil.isDoMultiSelect(componentKey) && Util.isNotEmpty(value)) {
                List<Map<String, Object>> mapList = new ArrayList<>();
                if (Util.isNotEmpty(systemParseList)) {
                    mapList = systemParseList;
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", value);
                    map.put("name", value);
                    if (ComponentKeyAndDesc.Employee.getComponentKey().equalsIgnoreCase(componentKey)) {
                        map.put("name", Util.null2String(hrmEmployee.getUsername()));
                    }
                    mapList.add(map);
                }
                hrmEmployeeMap.put("value", mapList);
            }
            //把转成功的map加到list
            hrmEmployeeMapList.add(hrmEmployeeMap);
        }
        return hrmEmployeeMapList;
    }

    /**
     * 根据员工实体类转map
     *
     * @param hrmEmployee 员工的对象
     * @param valueId     值的id
     */
    public Map<String, Object> getEmpMap(HrmEmployee hrmEmployee, String valueId, String type) {
        // 用来放员工的map
        Map<String, Object> hrmEmployeeMap = new HashMap<>();
        // 员工表要的字段
        hrmEmployeeMap.put("id", Util.null2String(hrmEmployee.getId()));
        // 如果是fixed则value是写死的
        if ("fixed".equalsIgnoreCase(type)) {
            // Fixed types use valueId as the literal value. Otherwise a known attribute name
            // selects that attribute, and the key "pingyin" reads the pinyin getter. Unlike
            // getDeptMap, an unknown name leaves no "value" key at all, so HrmToMap sees an empty
            // value and skips the multi-select wrap.
            hrmEmployeeMap.put("value", valueId);
        } else {
            // 否则取的是字段值
            if ("id".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getId()));
            }
            if ("username".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getUsername()));
            }
            if ("pingyin".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getPinyin()));
            }
            if ("email".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getEmail()));
            }
            if ("mobile".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getMobile()));
            }
            if ("telephone".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getTelephone()));
            }
            if ("sex".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getSex()));
            }
            if ("status".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getStatus()));
            }
            if ("department".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getDepartment()));
            }
            if ("superior".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getSuperior()));
            }
            if ("position".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getPosition()));
            }
            if ("grade".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getGrade()));
            }
            if ("job_num".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getJobNum()));
            }
            if ("avatar".equals(valueId)) {
                hrmEmployeeMap.put("value", Util.null2String(hrmEmployee.getAvatar()));
            }
        }
        return hrmEmployeeMap;
    }

    /**
     * Deprecated overload without an app id; it always throws NotImplementedException, so callers
     * use the five-argument form.
     */
    @Deprecated
    public QueryDto getQueryDto(String groupId, String tableId, SimpleEmployee user, String permissionType) {
        throw new NotImplementedException();
    }

    /**
     * Builds the data set query used for tree nodes: main table only, no total count, app id
     * resolved by ebRuntimeHelper. permissionType is written to the query, to
     * ebuilderDataConfig.dataSetup.dataPermission and, when non-empty, to the dynamic parameters
     * along with tenant, user and team ids.
     */
    public QueryDto getQueryDto(String appId, String groupId, String tableId, SimpleEmployee user, String permissionType) {
        QueryDto queryDto = new QueryDto();
        queryDto.setGroupId(groupId);
        queryDto.setTableId(tableId);
        queryDto.setContainDetailTable(false);
        queryDto.setQueryCount(false);
        queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(appId));
        DynamicParamDto dynamicParamDto = new DynamicParamDto();
        dynamicParamDto.setTenantKey(user.getTenantKey());
        dynamicParamDto.setUserId(user.getId());
        dynamicParamDto.setEteamsId(UserUtils.getEteamsId());
        if (Util.isNotEmpty(permissionType)) {
            dynamicParamDto.setPermissionType(permissionType);
        }
        Map<String, Object> ebuilderDataConfig = new HashMap<>();
        Map<String, Object> dataSetup = new HashMap<>();
        ebuilderDataConfig.put("dataSetup", dataSetup);
        ebuilderDataConfig.put("type", "");
        dataSetup.put("dataPermission", permissionType);
        queryDto.setPermissionType(permissionType);
        queryDto.setEbuilderDataConfig(ebuilderDataConfig);
        queryDto.setDynamicParams(dynamicParamDto);
        return queryDto;
    }

    /**
     * fieldId and fieldName both take the field name, since only main-table fields are queried.
     */
    public QueryFieldDto getQueryFieldDto(VformField field) {
        QueryFieldDto queryFieldDto = new QueryFieldDto();
        queryFieldDto.setMainField(true);
        queryFieldDto.setFieldId(field.getName());
        queryFieldDto.setObjId(Util.null2String(field.getObjId()));
        queryFieldDto.setFieldName(Util.null2String(field.getName()));
        return queryFieldDto;
    }

    /**
     * Builds a query field for every field and, as a side effect, appends to the caller's
     * showFieldList each field named in the card-mode field list; card mode needs a showFieldCard
     * map.
     */
    public List<QueryFieldDto> getAllFieldDtoList(List<VformField> vformFieldList, Map<String, Object> node, List<VformField> showFieldList) {
        List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
        List<String> fieldNameList = new ArrayList<>();
        String isCardMode = Util.null2String(node.get("isCardMode"));
        if ("true".equals(isCardMode)) {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                fieldNameList = fieldInfoList.stream().map(e -> {
                    return Util.null2String(e.get("name"));
                }).collect(Collectors.toList());
            }
        }
        for (VformField vformField : vformFieldList) {
            QueryFieldDto queryFieldDto = getQueryFieldDto(vformField);
            queryFieldDtoList.add(queryFieldDto);
            String fieldName = Util.null2String(vformField.getName());
            if (fieldNameList.contains(fieldName)) {
                showFieldList.add(vformField);
            }
        }
        return queryFieldDtoList;
    }

    /**
     * In card mode joins the values of the card fields, looked up by field id, each followed by a
     * space: ids a and b with values x and y give "x y ". Outside card mode the title is empty.
     */
    public String getTitle(Map<String, Object> node, Map<String, Object> showCardMap) {
        StringBuffer title = new StringBuffer();
        String isCardMode = Util.null2String(node.get("isCardMode"));
        if ("true".equals(isCardMode)) {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            for (Map<String, Object> field : fieldInfoList) {
                String fid = Util.null2String(field.get("id"));
                String val = Util.null2String(showCardMap.get(fid));
                title.append(val).append(" ");
            }
        }
        return title.toString();
    }

    /**
     * One main-field query field per field, with no side effects.
     */
    public List<QueryFieldDto> getSystemFieldDtoList(List<VformField> vformFieldList) {
        List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
        for (VformField vformField : vformFieldList) {
            QueryFieldDto queryFieldDto = getQueryFieldDto(vformField);
            queryFieldDtoList.add(queryFieldDto);
        }
        return queryFieldDtoList;
    }

    /**
     * Form with no event groups, so the processed actions are returned as a plain list under
     * "actions".
     */
    public Map<String, Object> relaceParamsValue(Map<String, Object> customParameters,
                                                 List<Map<String, Object>> actions,
                                                 Map<String, Object> data) {
        return relaceParamsValue(customParameters, actions, data, new HashMap<>(), new ArrayList<>());
    }

    /**
     * 主要是用来处理《打开页面》《刷新页面》事件,主要是处理事件中的参数值,受事件操作类型控制,前端绑定值时绑定了key值,value值通过后台替换
     *
     * @param customParameters 事件
     * @param actions          事件的详细信息
     * @param data             点击行的数据
     */
    public Map<String, Object> relaceParamsValue(Map<String, Object> customParameters,
                                                 List<Map<String, Object>> actions,
                                                 Map<String, Object> data,
                                                 Map<String, List<List<Map<String, Object>>>> eventGroupMap,
                                                 List<String> clickActionIdList) {
        // Resolves list-format actions for one clicked row, working on a serialized copy. Refresh
        // actions go to handleRefreshAction with the row id. Other actions take their link mode
        // from the record, or from the page when the record lacks urlLinkType or urlFieldId.
        // Routing mode resolves value lists for the row and builds openSourceDatas from
        // openSourceId lists; URL mode picks the page URL for the row. Fixed source parameters are
        // then appended.
        if (Util.isNotEmpty(actions)) {
            List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
            for (Map<String, Object> map : actions) {
                newActions.add((Map<String, Object>) SerializationUtils.clone((Serializable) map));
            }
            for (Map<String, Object> action : newActions) {
                String eventType = Util.null2String(action.get("type"));
                if (eventType.equalsIgnoreCase("RefreshComp")) {
                    String primary_id = Util.null2String(data.get("id"));
                    handleRefreshAction(action,
                            primary_id,
                            null,
                            new HashSet<>());
                } else {
                    // 将record中的params中的参数value是list类型的，那么将list中的primary_id与value同步
                    Map<String, Object> record = (Map<String, Object>) action.get("record");
                    Map<String, Object> fields = new HashMap<>();
                    if (Util.isNotEmpty(record)) {
                        List<Map<String, Object>> paramsMap = (List<Map<String, Object>>) record.get("params");
                        Map<String, Object> page = (Map<String, Object>) record.get("page");
                        List<Map<String, Object>> newParamsMap = new ArrayList<>();
                        //openSourceId，对应的是树的值
                        String openSourceId = "";
                        //targetConditionId，对应的是树的id
                        String targetConditionId = "";
                        List<Map<String, Object>> openSourceDatas = new ArrayList<>();
                        Map<String, Object> openSourceMap = new HashMap<>();
                        openSourceMap.put("openSourceDatas", openSourceDatas);
                        String urlType = Util.null2String(record.get("urlLinkType"));
                        String urlFieldId = Util.null2String(record.get("urlFieldId"));
                        if (Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)) {
                            urlType = Util.null2String(page.get("urlType"));
                            urlFieldId = Util.null2String(page.get("urlFieldId"));
                        }
                        if ("0".equals(urlType) || Util.isEmpty(urlType)) {
                            if (Util.isNotEmpty(paramsMap)) {
                                for (Map<String, Object> param : paramsMap) {
                                    if (param.containsKey("value")) {
                                        if (param.get("value") instanceof List) {
                                            List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                            for (Map<String, Object> value : values) {
                                                // The row key here is primaryKey, then primary_id
                                                // only when primaryKey is empty, then hrmId or
                                                // deptId when set. A value entry matches on either
                                                // its primaryKey or its id.
                                                String primary_id = Util.null2String(data.get("primaryKey"));
                                                if (Util.isEmpty(primary_id) && data.containsKey("primary_id")) {
                                                    primary_id = Util.null2String(data.get("primary_id"));
                                                }
                                                String hrmOrDept = "";
                                                if (!"".equals(Util.null2String(data.get("hrmId")))) {
                                                    primary_id = Util.null2String(data.get("hrmId"));
                                                    hrmOrDept = "hrm";
                                                } else if (!"".equals(Util.null2String(data.get("deptId")))) {
                                                    primary_id = Util.null2String(data.get("deptId"));
                                                    hrmOrDept = "dept";
                                                }
                                                String primaryKey = Util.null2String(value.get("primaryKey"));
                                                String valueId = Util.null2String(value.get("id"));
                                                // On a match, openSourceId is treeDataId for data
                                                // rows and the entry id for people or departments,
                                                // and the list is replaced by the single value; the
                                                // first match wins.
                                                if (primaryKey.equals(primary_id) || valueId.equals(primary_id)) {
                                                    if (Util.isEmpty(hrmOrDept)) {
                                                        openSourceId = Util.null2String(value.get("treeDataId"));
                                                    } else {
                                                        openSourceId = Util.null2String(value.get("id"));
                                                    }
                                                    param.put("value", value.get("value"));
                                                    break;
                                                }
                                            }
                                            newParamsMap.add(param);
                                        } else {
                                            newParamsMap.add(param);
                                        }
                                        // Every value-bearing parameter overwrites
                                        // targetConditionId, so the last one decides; the key is
                                        // then removed from the parameter itself.
                                        targetConditionId = Util.null2String(param.get("targetConditionId"));
                                        param.remove("targetConditionId");
                                    } else {
                                        // Parameters without a value carry the openSourceId lists
                                        // built by handleOldPageAction. Each match adds one
                                        // openSourceDatas entry and replaces the list with the
                                        // matched id.
                                        if (param.get("openSourceId") instanceof List) {
                                            // openSource和openSourceId
                                            List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("openSourceId");
                                            for (Map<String, Object> value : values) {
                                                String hrmOrDept = "";
                                                String primary_id = Util.null2String(data.get("primaryKey"));
                                                if (!"".equals(Util.null2String(data.get("hrmId")))) {
                                                    primary_id = Util.null2String(data.get("hrmId"));
                                                    hrmOrDept = "hrm";
                                                } else if (!"".equals(Util.null2String(data.get("deptId")))) {
                                                    primary_id = Util.null2String(data.get("deptId"));
                                                    hrmOrDept = "dept";
                                                }
                                                // Here primary_id, when present, overrides even
                                                // hrmId or deptId, unlike the value branch above; an
                                                // entry without primaryKey is matched by its id.
                                                if (data.containsKey("primary_id")) {
                                                    primary_id = Util.null2String(data.get("primary_id"));
                                                }
                                                String primaryKey = Util.null2String(value.get("primaryKey"));
                                                if (Util.isEmpty(primaryKey)) {
                                                    primaryKey = Util.null2String(value.get("id"));
                                                }
                                                if (primaryKey.equals(primary_id)) {
                                                    // 取刷新数据表格对应主键的值，刷新到openSourceId中
                                                    if (Util.isEmpty(hrmOrDept)) {
                                                        openSourceId = Util.null2String(value.get("treeDataId"));
                                                        param.put("openSourceId", openSourceId);
                                                    } else if ("hrm".equals(hrmOrDept)) {
                                                        openSourceId = Util.null2String(value.get("id"));
                                                        param.put("openSourceId", openSourceId);
                                                    } else if ("dept".equals(hrmOrDept)) {
                                                        openSourceId = Util.null2String(value.get("id"));
                                                        param.put("openSourceId", openSourceId);
                                                    }
                                                    Map<String, Object> valMap = new HashMap<>();
                                                    String leftFieldId = Util.null2String(param.get("leftFieldId"));
                                                    Object rightVal = Util.isNotEmpty(value.get("value")) ? value.get("value") : "";
                                                    valMap.put("targetFieldId", leftFieldId);
                                                    valMap.put("nameType", Util.null2String(param.get("nameType")));
                                                    valMap.put("fieldValue", rightVal);
                                                    openSourceDatas.add(valMap);
                                                }
                                            }
                                        }
                                        targetConditionId = Util.null2String(param.get("targetConditionId"));
                                    }
                                }
                            }
                        } else {
                            // URL mode needs urlFieldValues on the page, as stored by
                            // handleOldPageAction. The matching entry's URL becomes pageId and
                            // pageName with pageType LINK, and fields maps urlFieldId to it;
                            // people and departments read "value", data rows "urlField".
                            if (Util.isNotEmpty(urlFieldId)) {
                                List<Map<String, Object>> urlFieldValues = (List<Map<String, Object>>) page.get("urlFieldValues");
                                // 按点击行的主键替换page中的pageId和pageName，同步更新record中的参数值
                                String primary_id = Util.null2String(data.get("primaryKey"));
                                if (data.containsKey("primary_id")) {
                                    primary_id = Util.null2String(data.get("primary_id"));
                                }
                                String hrmOrDept = "";
                                if (!"".equals(Util.null2String(data.get("hrmId")))) {
                                    primary_id = Util.null2String(data.get("hrmId"));
                                    hrmOrDept = "hrm";
                                } else if (!"".equals(Util.null2String(data.get("deptId")))) {
                                    primary_id = Util.null2String(data.get("deptId"));
                                    hrmOrDept = "dept";
                                }
                                for (Map<String, Object> urlFieldValue : urlFieldValues) {
                                    String id = Util.null2String(urlFieldValue.get("id"));
                                    String urlField = "";
                                    if (Util.isNotEmpty(hrmOrDept)) {
                                        urlField = Util.null2String(urlFieldValue.get("value"));
                                    } else {
                                        urlField = Util.null2String(urlFieldValue.get("urlField"));
                                    }
                                    if (id.equals(primary_id)) {
                                        page.put("pageId", urlField);
                                        page.put("pageName", urlField);
                                        page.put("pageType", "LINK");
                                        fields.put(urlFieldId, urlField);
                                        break;
                                    }
                                }
                                //page中删除urlFieldValues
                                page.remove("urlFieldValues");
                                // urlFieldValues is gone from the page now, so the per-row list is
                                // not sent with the clicked action; list values are then resolved
                                // by id.
                                if (Util.isNotEmpty(paramsMap)) {
                                    for (Map<String, Object> param : paramsMap) {
                                        if (param.containsKey("value")) {
                                            if (param.get("value") instanceof List) {
                                                List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                                for (Map<String, Object> value : values) {
                                                    String id = Util.null2String(value.get("id"));
                                                    if (id.equals(primary_id)) {
                                                        // 替换一下
                                                        param.put("value", Util.null2String(value.get("value")));
                                                        break;
                                                    }
                                                }
                                                newParamsMap.add(param);
                                            } else {
                                                newParamsMap.add(param);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The three fixed parameters are always appended. In URL mode without a
                        // urlFieldId the original parameters are not copied, so only these remain.
                        Map<String, Object> openSource = new HashMap<>();
                        openSource.put("name", "openSource");
                        openSource.put("value", "tree");
                        newParamsMap.add(openSource);
                        Map<String, Object> openSourceIdMap = new HashMap<>();
                        openSourceIdMap.put("name", "openSourceId");
                        openSourceIdMap.put("value", openSourceId);
                        newParamsMap.add(openSourceIdMap);
                        Map<String, Object> targetConditionIdMap = new HashMap<>();
                        targetConditionIdMap.put("name", "targetConditionId");
                        targetConditionIdMap.put("value", targetConditionId);
                        newParamsMap.add(targetConditionIdMap);
                        record.put("page", page);
                        record.put("params", newParamsMap);
                        // openSourceDatas is added after record.put, which still takes effect
                        // because newParamsMap is the same list object; it ends up last.
                        if (Util.isNotEmpty(openSourceDatas)) {
                            newParamsMap.add(openSourceMap);
                        }
                    }
                    action.put("fields", fields);
                }
            }

            if (Util.isNotEmpty(eventGroupMap)) {
                // 进行事件的组装
                treeCommonUtils.handleEventToAction2(eventGroupMap, clickActionIdList, newActions);
                customParameters.put("actions", eventGroupMap);
            } else {
                customParameters.put("actions", newActions);
            }
        }
        return customParameters;
    }

    /**
     * 返回节点的新建权限信息及节点使用的字段
     * @param nodeList
     * @param user
     * @return
     */
    public Map<String, Object> getNodeRightInfo(List<Map<String, Object>> nodeList, SimpleEmployee user) {
        // Scans the flat node list once and returns nodeRightMap (node id to create info where the
        // user may create), createList (the same info, one per object id), allNodesFields
        // (data-source node id to the fields its config uses) and nodeIdList (data-source nodes
        // with a data set type). The list must hold every level, since parents and children are
        // matched by id across it.
        Map<String, Object> result = new HashMap<>();
        if (Util.isEmpty(nodeList)) {
            return result;
        }
        Map<String, String> parentNodeFieldMap = new HashMap<>();
        // Maps each parent node id to the system key of the field its child points at, so the
        // parent also loads that field. When several children share a parent, the last child's
        // field wins.
        for (Map<String, Object> node : nodeList) {
            String parentNode = Util.null2String(node.get("parentNode"));
            String parentField = Util.null2String(node.get("parentField"));
            if (Util.isNotEmpty(parentNode) && Util.isNotEmpty(parentField)) {
                parentField = FieldsUtil.getSystemKeyById(parentField);
                parentNodeFieldMap.put(parentNode, parentField);
            }
        }
        List<Map<String, Object>> createList = new ArrayList<>();
        Map<String, Object> nodeRightMap = new HashMap<>();
        List<String> objIdList = new ArrayList<>();
        String employeeId = Util.null2String(user.getEmployeeId());
        String tenantKey = Util.null2String(user.getTenantKey());
        int languageId = I18nLanguageUtil.getLangId(Util.getLongValue(employeeId));
        Map<String, List<VformField>> allNodesFields = new HashMap<>();
        List<String> nodeIdList = new ArrayList<>();
        for (int i = 0; i < nodeList.size(); i++) {
            Map<String, Object> currentNode = nodeList.get(i);
            // Every node needs a dataset map, even non data-source nodes, because it is read
            // before the type check.
            Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
            String objId = Util.null2String(dataSet.get("id"));
            String objName = Util.null2String(dataSet.get("text"));
            Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(currentNode);
            String treeNodeType = Util.null2String(currentNode.get("TreeNodeType"));
            if (treeNodeType.equals("1") || treeNodeType.equals("")) {
                // 数据源节点
                String sourceType = Util.null2String(dataSet.get("type"));
                if (Util.isEmpty(sourceType)) {
                    continue;
                }
                // 获取数据源
                String nodeId = Util.null2String(currentNode.get("id"));
                nodeIdList.add(nodeId);
                DataSource dataSource = getDataSource(currentNode);
                // 获取数据源关联的字段
                List<VformField> vformFieldList = vformUtil.getVformMainFields(dataSource, user, false);


                String prevPointer = Util.null2String(currentNode.get("prevPointer"));
                String primaryKey = Util.null2String(currentNode.get("primaryKey"));
                String showFieldId = Util.null2String(currentNode.get("showField"));
                String associatedField = Util.null2String(currentNode.get("associatedField"));

                // For form sources the configured field ids become system keys and are written
                // back into the node, so later readers such as sortIconAndAction and
                // getTreeDataList see the converted keys.
                if ("FORM".equalsIgnoreCase(sourceType)) {
                    prevPointer = FieldsUtil.getSystemKeyById(prevPointer);
                    currentNode.put("prevPointer", prevPointer);
                    primaryKey = FieldsUtil.getSystemKeyById(primaryKey);
                    currentNode.put("primaryKey", primaryKey);
                    showFieldId = FieldsUtil.getSystemKeyById(showFieldId);
                    currentNode.put("showField", showFieldId);
                    associatedField = FieldsUtil.getSystemKeyById(associatedField);
                    currentNode.put("associatedField", associatedField);
                }


                // getAllUsedFieldIds also removes "tableType" from the node while collecting
                // names.
                Set<String> usedFieldNames = getAllUsedFieldIds(currentNode);
                usedFieldNames.add(prevPointer);
                usedFieldNames.add(primaryKey);
                usedFieldNames.add(showFieldId);
                usedFieldNames.add(associatedField);
                if (Util.isNotEmpty(parentNodeFieldMap.get(nodeId))) {
                    usedFieldNames.add(parentNodeFieldMap.get(nodeId));
                }
                // Blank names are dropped; the data source's main primary key is then always kept,
                // whether or not the config names it.
                usedFieldNames = usedFieldNames.stream().filter(e -> Util.isNotEmpty(e.trim())).collect(Collectors.toSet());
                List<VformField> usedVormFields = new ArrayList<>();
                for (VformField vformField : vformFieldList) {
                    String fidName = vformField.getName();
                    boolean mainPrimaryKey = vformField.isMainPrimaryKey();
                    if (mainPrimaryKey) {
                        usedFieldNames.add(fidName);
                    }
                    if (usedFieldNames.contains(fidName)) {
                        usedVormFields.add(vformField);
                    }
                }
                allNodesFields.put(Util.null2String(currentNode.get("id")), usedVormFields);
            }
            // Create rights are checked for any node type whose nodeOperateSet enables right
            // settings. Form sources ask validateDataCreatePermission with the node's app id,
            // workflow groups ask verifyUserCreateAuthority, and other groups leave canCreate
            // false.
            if (Util.isNotEmpty(currentNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                String openModeToNew = Util.null2String(nodeOperateSet.get("openModeToNew"));
                String sourceType = Util.null2String(dataSet.get("type"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    String groupId = Util.null2String(dataSet.get("groupId"));
                    String operType = "";
                    String idType = "";
                    String nameType = "";
                    boolean canCreate = false;
                    if (groupId.equals("weaver-ebuilder-form-service") || "FORM".equalsIgnoreCase(sourceType)) {
                        canCreate = ebFormRuntimeService.validateDataCreatePermission(user, Util.getLongValue(objId), appId);
                        String name = SystemEnv.getHtmlLabelName(54107L, languageId, tenantKey, "表单");
                        if (objName.endsWith(name)) {
                            int nameLength = objName.length() - name.length() > 0 ? objName.length() - name.length() : 0;
                            objName = objName.substring(0, nameLength);
                        }
                        operType = "ebuilderform";
                        idType = "objId";
                        nameType = "objName";
                    } else if (groupId.equals("weaver-workflow-report-serviceworkflowreport")) {
                        canCreate = operatorInfoRest.verifyUserCreateAuthority(user.getEmployeeId(), Util.getLongValue(objId));
                        String name = SystemEnv.getHtmlLabelName(54107L, languageId, tenantKey, "表单");
                        if (objName.endsWith(name)) {
                            int nameLength = objName.length() - name.length() > 0 ? objName.length() - name.length() : 0;
                            objName = objName.substring(0, nameLength);
                        }
                        operType = "workflow";
                        idType = "workflowId";
                        nameType = "workflowName";
                    }
                    if (canCreate) {
                        objName = SystemEnv.getHtmlLabelName(54007L, languageId, tenantKey, "新建") + objName;
                        Map<String, Object> createObjInfo = new HashMap<>();
                        createObjInfo.put(idType, objId);
                        createObjInfo.put(nameType, objName);
                        createObjInfo.put("type", operType);
                        createObjInfo.put("openModeToNew", openModeToNew);
                        // createList holds one entry per object id even when several nodes use it,
                        // while nodeRightMap still gets an entry for every node.
                        if (!objIdList.contains(objId)) {
                            objIdList.add(objId);
                            createList.add(createObjInfo);
                        }
                        String nodeId = Util.null2String(currentNode.get("id"));
                        Map<String, Object> nodeMap = new HashMap<>();
                        nodeMap.putAll(createObjInfo);
                        nodeRightMap.put(nodeId, nodeMap);
                    }
                }
            }
        }
        result.put("nodeRightMap", nodeRightMap);
        result.put("createList", createList);
        result.put("allNodesFields", allNodesFields);
        result.put("nodeIdList", nodeIdList);
        return result;
    }

    public List<OrderFieldDto> getOrderFieldDtoList(Map<String, Object> node, String tableId) {
        // Builds sort fields from the node's "orderFields". Both fieldId and fieldName take the
        // configured name, since only main-table fields are sorted. ASC and DESC set the
        // direction; any other orderType leaves the OrderFieldDto default.
        List<OrderFieldDto> orderFieldDtoList = new ArrayList<>();
        List<Map<String, Object>> orderFieldList = (List<Map<String, Object>>) node.get("orderFields");
        if (Util.isNotEmpty(orderFieldList)) {
            for (Map<String, Object> orderField : orderFieldList) {
                String orderType = Util.null2String(orderField.get("orderType"));
                String fieldId = Util.null2String(orderField.get("id"));
                fieldId = FieldsUtil.getSystemKeyById(fieldId);
                String fieldName = Util.null2String(orderField.get("name"));
                // 组装OrderFieldDto对象
                OrderFieldDto orderFieldDto = new OrderFieldDto();
                orderFieldDto.setFieldId(fieldName); // 应为主表字段，则fieldId和fieldName的值相同
                orderFieldDto.setFieldName(fieldName);
                orderFieldDto.setObjId(tableId);
                orderFieldDto.setMainField(true);
                if ("ASC".equalsIgnoreCase(orderType)) {
                    orderFieldDto.setAsc(true);
                } else if ("DESC".equalsIgnoreCase(orderType)) {
                    orderFieldDto.setAsc(false);
                }
                orderFieldDtoList.add(orderFieldDto);
            }
        }
        return orderFieldDtoList;
    }

    public Boolean isOrganizationNodeByPid(List<Map<String, Object>> nodeList, String pid) {
        // Tells whether a pid points into a node of a type other than "1" or empty. The pid has
        // the form nodeId_dataId, and an empty pid or "0" means the top level and becomes "0_0".
        // For "n3_42" node n3 is checked; at the top level the answer is true when any root node,
        // one without parentNode, has such a type.
        boolean flag = false;
        if (pid.equals("") || pid.equals("0")) {
            pid = "0_0";
        }
        String[] pidArr = pid.split("_");
        String checkNodeId = pidArr[0];
        for (Map<String, Object> node : nodeList) {
            String nodeId = Util.null2String(node.get("id"));
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));
            String parentNode = Util.null2String(node.get("parentNode"));
            if (nodeId.equals(checkNodeId) && !TreeNodeType.equals("1") && !TreeNodeType.equals("")) {
                flag = true;
                break;
            } else if (checkNodeId.equals("0") && !TreeNodeType.equals("1") && parentNode.equals("") && !TreeNodeType.equals("")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获取数据源
     * @param node
     * @return
     */
    public DataSource getDataSource(Map<String, Object> node) {
        // Builds a ViewDataSource from the dataset's type, group id, table id and app id; a node
        // without a dataset yields null.
        DataSource dataSource = null;
        if (Util.isNotEmpty(node.get("dataset"))) {
            Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");
            String sourceType = Util.null2String(dataSet.get("type"));
            String groupId = Util.null2String(dataSet.get("groupId"));
            String tableId = Util.null2String(dataSet.get("id"));
            Long appId = EbRuntimeHelper.extractAppIdFromDataSet(dataSet);
            dataSource = new ViewDataSource(sourceType, groupId, tableId, Util.null2String(appId));
        }
        return dataSource;
    }

    /**
     * Orders tree entries by the position of their rows in the cached data of the given nodes.
     * Rows are collected node by node through doSortFirstNodeTree; each entry whose id contains a
     * row id gets that row's index as "order", and the list is sorted by it.
     */
    public List<Map<String, String>> sortFirstNodeTree(List<Map<String, String>> tree, List<Map<String, List<String>>> firstNodeData, List<Map<String, Object>> nodes, SimpleEmployee user, Map<String, List<VformField>> allNodesFields, String compId) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> node : nodes) {
            String nodeId = Util.null2String(node.get("id"));
            Map<String, VformField> nodeFieldMap = getNodeFieldList(allNodesFields, nodeId);
            data.addAll(doSortFirstNodeTree(node, firstNodeData, user, nodeFieldMap, compId));
        }
        for (int a = 0; a < data.size(); a++) {
            Map<String, Object> d = data.get(a);
            for (Map<String, String> t : tree) {
                // The match is a substring test, so row id "1" also matches entry "n_11", and a
                // later matching row overwrites an earlier order.
                if (Util.null2String(t.get("id")).contains(Util.null2String(d.get("id")))) {
                    // order is stored as a string but compared as a number below, so "2" sorts
                    // before "10", and rows never given an order ("") come first.
                    t.put("order", Util.null2String(a));
                }
            }
        }
        List<Map<String, String>> sortTree = tree.stream().sorted(Comparator.comparingInt(e -> Util.getIntValue(Util.null2String(e.get("order")), -1))).collect(Collectors.toList());
        return sortTree;
    }

    /**
     * 从缓存中获取节点的排序数据
     *
     * @param node
     * @param firstNodeData
     * @param user
     * @param nodeFieldMap
     * @param compId
     * @return
     */
    public List<Map<String, Object>> doSortFirstNodeTree(Map<String, Object> node, List<Map<String, List<String>>> firstNodeData, SimpleEmployee user, Map<String, VformField> nodeFieldMap, String compId) {
        // Returns the rows cached for this node when any firstNodeData map lists the node id,
        // otherwise an empty list. The key compId_nodeId_employeeId is the one sortIconAndAction
        // deletes after reading, so this must run before it.
        List<Map<String, Object>> dataList = new ArrayList<>();
        String nodeId = Util.null2String(node.get("id"));
        for (Map<String, List<String>> firstNodeDataMap : firstNodeData) {
            if (firstNodeDataMap.containsKey(nodeId)) {
                String cacheKey = compId + "_" + Util.null2String(node.get("id")) + "_" + Util.null2String(user.getEmployeeId());
                dataList = (List<Map<String, Object>>) baseCache.get("EBUILDER_FORM", cacheKey);
                break;
            }
        }
        return dataList;
    }

    /**
     * Five-argument overload; it always returns null.
     */
    public List<WeaTreeNode> parseTo(List<Map<String, String>> tree, String pid, Map<String, Map<String, Object>> IconAcmap, Map<String, Map<String, Object>> rightMap, Map<String, List<WeaTreeNode>> optionToDataIdMap) {
        return null;
    }

    /**
     * 根据传入的树的数据格式来处理树形层级结构
     *
     * @param tree
     * @param pid
     * @param IconAcmap
     * @param rightMap
     * @param optionToDataIdMap
     * @param nodeIdTopDataPidMap
     * @return
     */
    public List<WeaTreeNode> parseTo(List<Map<String, String>> tree, String pid, Map<String, Map<String, Object>> IconAcmap, Map<String, Map<String, Object>> rightMap, Map<String, List<WeaTreeNode>> optionToDataIdMap, Map<String, Object> nodeIdTopDataPidMap) {
        // Builds the WeaTreeNode hierarchy recursively from flat entries whose id is nodeId_dataId
        // and whose pid names the parent entry. Each node gets per-row action parameters, show
        // numbers, option sets and right info derived from the node config in IconAcmap, which
        // sortIconAndAction builds. Select-group rows are collected into optionToDataIdMap by
        // option.
        List<WeaTreeNode> treeList = new ArrayList<>();
        TreeActionDTO treeActionDTO = new TreeActionDTO();
        for (Map<String, String> t : tree) {
            String p_id = t.get("pid");
            // Entry ids must contain an underscore, and only the first two parts are read.
            // getUniqueKey turns underscores into hyphens, which keeps a unique key within the
            // second part.
            String nodeId = t.get("id").split("_")[0];
            String id = t.get("id").split("_")[1];
            boolean isChildren = false;
            // A node listed in nodeIdTopDataPidMap matches entries whose pid ends with _ plus the
            // mapped pid. Otherwise pid "null" matches entries ending in "_null", the top level,
            // and any other pid must equal the entry's pid exactly.
            if (Util.isNotEmpty(nodeIdTopDataPidMap) && Util.isNotEmpty(nodeIdTopDataPidMap.get(nodeId))) {
                pid = Util.null2String(nodeIdTopDataPidMap.get(nodeId));
                isChildren = p_id.endsWith("_" + pid);
            } else {
                isChildren = "null".equals(pid) ? p_id.endsWith("_" + pid) : p_id.equals(pid);
            }
            if (isChildren) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                weaTreeNode.setId(t.get("id"));
                weaTreeNode.setContent(t.get("name"));
                weaTreeNode.setTitle(t.get("title"));
                List<WeaTreeNode> children = new ArrayList<>();
                // Entries whose data part is "null" get no children. Nested calls pass null for
                // optionToDataIdMap and nodeIdTopDataPidMap, so select grouping happens only at
                // the level of the first call.
                if (!id.equals("null")) {
                    children = parseTo(tree, t.get("id"), IconAcmap, rightMap, null, null);
                }
                weaTreeNode.setChildren(children);

                // IconAcmap must hold this node id. Its customParameters are cloned by
                // serialization so per-row edits below do not leak into the shared config; every
                // stored value must be Serializable.
                Map<String, Object> map = IconAcmap.get(nodeId);
                Map<String, Object> customParameters = (Map<String, Object>) map.get("customParameters");
                Map<String, Object> newCustomParameters = (Map<String, Object>) SerializationUtils.clone((Serializable) customParameters);
                String pageId = Util.null2String(newCustomParameters.get("pageId"));
                String compId = Util.null2String(newCustomParameters.get("compId"));
                VformField primaryField = Optional.ofNullable((VformField) newCustomParameters.get("primaryField")).orElse(new VformField());
                DataSource dataSource = Optional.ofNullable((ViewDataSource) newCustomParameters.get("dataSource")).orElse(new ViewDataSource());
                SimpleEmployee user = Optional.ofNullable((SimpleEmployee) newCustomParameters.get("user")).orElse(new SimpleEmployee());
                Map<String, Map<String, Object>> dataListMap = Optional.ofNullable((Map<String, Map<String, Object>>) newCustomParameters.get("dataListMap")).orElse(new HashMap<>());
                Map<String, VformField> vformFieldMap = Optional.ofNullable((Map<String, VformField>) newCustomParameters.get("vformFieldMap")).orElse(new HashMap<>());
                // The helper objects stored by sortIconAndAction are removed here so they are not
                // sent to the front end.
                newCustomParameters.remove("pageId");
                newCustomParameters.remove("compId");
                newCustomParameters.remove("primaryField");
                newCustomParameters.remove("dataSource");
                newCustomParameters.remove("user");
                newCustomParameters.remove("dataListMap");
                newCustomParameters.remove("vformFieldMap");
                Map<String, Object> newActions = (Map<String, Object>) newCustomParameters.get("actions");
                // The data id serves as both primaryKey and id of the clicked row that
                // newSortActions resolves against.
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("primaryKey", id);
                dataMap.put("id", id);
                dataMap.put("uniqueKey", Util.null2String(t.get("uniqueKey")));
                String idVal = id;
                // Event-group actions are resolved through newSortActions and also get
                // conditionFieldValueMap, the row's values of the fields the conditions use;
                // list-format actions go through handleSearchParm.
                if (newActions.get("actions") instanceof Map) {
                    treeActionDTO.initActionDTO(newActions.get("actions"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(),
                            dataMap, dataSource, null, false, user);
                    Map<String, Object> actionParameter = newSortActions(treeActionDTO);
                    newCustomParameters.putAll(actionParameter);
                    newCustomParameters.remove("conditionFieldNames");

                    // 条件字段处理（获取各字段的映射值）
                    Map<String, Object> conditionFieldValueMap = getConditionFieldValueMap(newActions, dataListMap, idVal, vformFieldMap);
                    if (Util.isNotEmpty(conditionFieldValueMap)) {
                        newCustomParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    }
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                    handleSearchParm(actions, newCustomParameters, new ArrayList<>(), id);
                }
                // Show-number badges are looked up by row id, then by unique key, and each badge's
                // actions are resolved for this row in the same way.
                if (Util.isNotEmpty(map.get("currentNodeShowNumber"))) {
                    Map<String, List<Map<String, Object>>> currentNodeShowNumber = (Map<String, List<Map<String, Object>>>) Optional.ofNullable(map.get("currentNodeShowNumber")).orElse(new ArrayList<>());
                    List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(id)).orElse(new ArrayList<>());
                    if (Util.isEmpty(showNumList)) {
                        // 按数据id未取到时，再按uniqueKey获取
                        String uniqueKey = Util.null2String(t.get("uniqueKey"));
                        showNumList = Optional.ofNullable(currentNodeShowNumber.get(uniqueKey)).orElse(new ArrayList<>());
                    }
                    for (Map<String, Object> showNumMap : showNumList) {
                        Map<String, Object> numAction = (Map<String, Object>) showNumMap.get("actions");
                        treeActionDTO.initActionDTO(numAction.get("actions"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE,
                                new ArrayList<>(), new ArrayList<>(), dataMap, dataSource, null, false, user);
                        Map<String, Object> numParm = newSortActions(treeActionDTO);
                        numParm.remove("conditionFieldNames");
                        showNumMap.put("actions", numParm.get("actions"));
                        Map<String, Object> conditionFieldValueMap = getConditionFieldValueMap(numAction, dataListMap, idVal, vformFieldMap);
                        if (Util.isNotEmpty(conditionFieldValueMap)) {
                            showNumMap.put("conditionFieldValueMap", conditionFieldValueMap);
                        }
                    }
                    newCustomParameters.put("showNum", showNumList);
                }

                // Option-set actions are resolved per row by replaceOptionSet, using a DTO that
                // starts without actions.
                if (Util.isNotEmpty(map.get("optionSetList"))) {
                    List<Map<String, Object>> optionSetList = (List<Map<String, Object>>) map.get("optionSetList");
                    treeActionDTO.initActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(),
                            dataMap, dataSource, null, false, user);
                    newCustomParameters.put("optionSet", replaceOptionSet(optionSetList, treeActionDTO, idVal, dataListMap, vformFieldMap));
                }

                if (Util.isNotEmpty(rightMap.get(Util.null2String(t.get("id"))))) {
                    Map<String, Object> checkRightInfo = rightMap.get(Util.null2String(t.get("id")));
                    newCustomParameters.put("checkRightInfo", checkRightInfo);
                }

                // contentJson is normalized to "true" or "false".
                String contentJson = Util.null2String(t.get("contentJson"));
                if ("true".equals(contentJson)) {
                    newCustomParameters.put("contentJson", contentJson);
                } else {
                    newCustomParameters.put("contentJson", "false");
                }
                weaTreeNode.setIcon(Util.null2String(t.get("iconVal")));

                weaTreeNode.setCustomParameters(newCustomParameters);
                if (children.size() == 0) {
                    weaTreeNode.setIsLeaf(true);
                }
                String enableSelectGroup = Util.null2String(t.get("enableSelectGroup"));
                // With a select group, the row's node is registered under nodeId_option for each
                // comma-separated option id, or under nodeId_-1 when the row has none.
                if ("true".equals(enableSelectGroup) && optionToDataIdMap != null) {
                    String optionId = Util.null2String(t.get("optionId"));
                    if (Util.isEmpty(optionId)) {
                        optionId = "-1";
                    }
                    String[] selectOptions = optionId.split(",");
                    for (String option : selectOptions) {
                        List<WeaTreeNode> selectedDataIds = Optional.ofNullable(optionToDataIdMap.get(nodeId + "_" + option)).orElse(new ArrayList<>());
                        selectedDataIds.add(weaTreeNode);
                        optionToDataIdMap.put(nodeId + "_" + option, selectedDataIds);
                    }
                }
                treeList.add(weaTreeNode);
            }
        }
        return treeList;
    }

    /**
     * 增加 url字段链接方式和搜索参数
     *
     * @param actions
     * @param newCustomParameters
     * @param clickActionIdList
     * @param id
     */
    public void handleSearchParm(List<Map<String, Object>> actions, Map<String, Object> newCustomParameters, List<String> clickActionIdList, String id) {
        // List-format counterpart of relaceParamsValue for parseTo, matching the row by data id
        // only. Routing mode resolves value lists by primaryKey and builds openSourceDatas from
        // openSourceId lists; URL mode picks the page from urlFieldValues by id and resolves value
        // lists by id. Results go back into newCustomParameters, merged into event groups when
        // "actions" there is a map.
        String eventType;
        Map<String, Object> openSourceMap;
        List<Map<String, Object>> newParamsMap;
        //由于后面会对record进行处理,这里需要深克隆
        List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
        for (Map<String, Object> m : actions) {
            //这里透过对原始数据进行深拷贝
            newActions.add((Map<String, Object>) SerializationUtils.clone((Serializable) m));
        }
        for (Map<String, Object> action : newActions) {
            eventType = Util.null2String(action.get("type"));
            if (eventType.equalsIgnoreCase("RefreshComp")) {
                //刷新组件定义,这里不需要处理,直接由刷新action自行处理
                handleRefreshAction(action, id, null, new HashSet<>());
                continue;
            }
            //本分支处理的是搜索参数转移开发,核心是在树节点点击时, 会将该节点隐藏域的值覆盖到搜索区域的参数,作为下钻搜索参数.
            Map<String, Object> record = (Map<String, Object>) action.get("record");
            Map<String, Object> fields = new HashMap<>();
            if (Util.isNotEmpty(record)) {
                List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                Map<String, Object> page = (Map<String, Object>) record.get("page");
                openSourceMap = new HashMap<>();
                List<Map<String, Object>> openSourceDatas = new ArrayList<>();
                openSourceMap.put("openSourceDatas", openSourceDatas);
                String openSourceId = "", targetConditionId = "";
                newParamsMap = new ArrayList<>();
                String urlType = Util.null2String(record.get("urlLinkType"));
                String urlFieldId = Util.null2String(record.get("urlFieldId"));
                if (Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)) {
                    urlType = Util.null2String(page.get("urlType"));
                    urlFieldId = Util.null2String(page.get("urlFieldId"));
                }
                // In routing mode params must be non-null; unlike the URL branch there is no empty
                // check before the loop.
                if ("0".equals(urlType) || Util.isEmpty(urlType)) {
                    for (Map<String, Object> param : params) {
                        if (param.containsKey("value")) {
                            if (param.get("value") instanceof List) {
                                List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                for (Map<String, Object> value : values) {
                                    String dataId = Util.null2String(value.get("primaryKey"));
                                    if (dataId.equals(id)) {
                                        openSourceId = Util.null2String(value.get("treeDataId"));
                                        param.put("value", value.get("value"));
                                        break;
                                    }
                                }
                                // In this branch only list-valued parameters supply
                                // targetConditionId, read before the key is removed.
                                targetConditionId = Util.null2String(param.get("targetConditionId"));
                                newParamsMap.add(param);
                            } else {
                                newParamsMap.add(param);
                            }
                            param.remove("targetConditionId");
                        } else {
                            if (param.get("openSourceId") instanceof List) {
                                List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("openSourceId");
                                // One valMap is made per parameter and added only at the first
                                // match.
                                Map<String, Object> valMap = new HashMap<>();
                                for (Map<String, Object> value : values) {
                                    String dataId = Util.null2String(value.get("primaryKey"));
                                    if (dataId.equals(id)) {
                                        openSourceId = Util.null2String(value.get("treeDataId"));
                                        String leftFieldId = Util.null2String(param.get("leftFieldId"));
                                        Object rightVal = value.get("value");
                                        valMap.put("targetFieldId", leftFieldId);
                                        valMap.put("fieldValue", rightVal);
                                        valMap.put("nameType", Util.null2String(param.get("nameType")));
                                        openSourceDatas.add(valMap);
                                        break;
                                    }
                                }
                            }
                            targetConditionId = Util.null2String(param.get("targetConditionId"));
                        }
                    }
                } else if (Util.isNotEmpty(urlFieldId)) {
                    List<Map<String, Object>> urlFieldValues = (List<Map<String, Object>>) page.get("urlFieldValues");
                    for (Map<String, Object> urlFieldValue : urlFieldValues) {
                        String urlid = Util.null2String(urlFieldValue.get("id"));
                        // Data rows always read "urlField"; no people or department variant is
                        // handled here.
                        String urlField = Util.null2String(urlFieldValue.get("urlField"));
                        if (urlid.equals(id)) {
                            page.put("pageId", urlField);
                            page.put("pageName", urlField);
                            page.put("pageType", "LINK");
                            fields.put(urlFieldId, urlField);
                            break;
                        }
                    }
                    page.remove("urlFieldValues");
                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            if (param.containsKey("value")) {
                                if (param.get("value") instanceof List) {
                                    List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                    for (Map<String, Object> value : values) {
                                        String dataId = Util.null2String(value.get("id"));
                                        if (dataId.equals(id)) {
                                            param.put("value", Util.null2String(value.get("value")));
                                            break;
                                        }
                                    }
                                    newParamsMap.add(param);
                                } else {
                                    newParamsMap.add(param);
                                }
                            }
                        }
                    }

                }
                // The openSourceDatas holder is always added here, even when empty, before the
                // three fixed parameters.
                newParamsMap.add(openSourceMap);
                record.put("params", newParamsMap);
                Map<String, Object> openSource = new HashMap<>();
                openSource.put("name", "openSource");
                openSource.put("value", "tree");
                Map<String, Object> openSourceIdMap = new HashMap<>();
                openSourceIdMap.put("name", "openSourceId");
                openSourceIdMap.put("value", openSourceId);
                Map<String, Object> targetConditionIdMap = new HashMap<>();
                targetConditionIdMap.put("name", "targetConditionId");
                targetConditionIdMap.put("value", targetConditionId);
                newParamsMap.add(openSource);
                newParamsMap.add(openSourceIdMap);
                newParamsMap.add(targetConditionIdMap);
            }
            action.put("fields", fields);
        }
        //设置回customParameters里,这里客户端直接解析action
        if (newCustomParameters.get("actions") instanceof Map) {
            Map<String, List<List<Map<String, Object>>>> eventGroupMap = (Map<String, List<List<Map<String, Object>>>>) newCustomParameters.get("actions");
            actions = treeCommonUtils.handleEventToAction2(eventGroupMap, clickActionIdList, newActions);
            newCustomParameters.put("actions", eventGroupMap);
        } else {
            newCustomParameters.put("actions", newActions);
        }
    }

    /**
     * Applies root node values without a tree config.
     */
    public List<WeaTreeNode> CustomWeaByRootNodeValues(List<WeaTreeNode> CustomResult, List<Map<String, Object>> CustomNodes) {
        return CustomWeaByRootNodeValues(CustomResult, CustomNodes, null);
    }

    /**
     * 根据最上层节点值进行过滤处理
     *
     * @param CustomResult
     * @return
     */
    public List<WeaTreeNode> CustomWeaByRootNodeValues(List<WeaTreeNode> CustomResult, List<Map<String, Object>> CustomNodes, Map<String, Object> treeConfig) {
        // Keeps only the tree nodes that match configured root node values. For each config node
        // the values are parsed for system variables and split on commas; that node's tree nodes,
        // those whose id contains the node id, are kept when their id contains a value, otherwise
        // their descendants are searched. Without values all its tree nodes are kept. Child levels
        // are then narrowed by NextNodesByRootNodeValues.
        List<WeaTreeNode> result = new ArrayList<>();
        List<String> primaryIdList;
        List<WeaTreeNode> currentNodeDatas;
        for (Map<String, Object> node : CustomNodes) {
            String rootNodeValues = treeCommonUtils.rootNodePrimaryKeyAnalysis(node, treeConfig);
            primaryIdList = new ArrayList<>();
            if (!"".equals(rootNodeValues)) {
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                //获取最上层根节点值ID
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }
            //当前层级数据
            currentNodeDatas = getCurrentNodeDatass(CustomResult, node);
            if (Util.isNotEmpty(primaryIdList)) {
                List<String> idList = new ArrayList<>();
                for (String id : primaryIdList) {
                    /* 根据dataset配好的唯一键获取数据 */
                    for (WeaTreeNode weaTreeNode : currentNodeDatas) {
                        // Matching is by substring, so value "1" also keeps "n_15", and a node
                        // whose id contains two configured values is added twice.
                        if (weaTreeNode.getId().contains(id)) {
                            result.add(weaTreeNode);
                            idList.add(weaTreeNode.getId());
                        } else {
                            // idList only stops the descendant search under nodes that an earlier
                            // value already matched.
                            if (!idList.contains(weaTreeNode.getId())) {
                                List<WeaTreeNode> childWeaTreeNodeList = weaTreeNode.getChildren();
                                if (Util.isNotEmpty(childWeaTreeNodeList)) {
                                    //继续查子层级数据是否有配置的id
                                    result.addAll(localWeaTreeNodeListGetByRootNodeValues(childWeaTreeNodeList, id));
                                }
                            }
                        }
                    }
                }
            } else {
                result.addAll(currentNodeDatas);
            }
        }
        for (Map<String, Object> node : CustomNodes) {
            List<Map<String, Object>> nextNodeList = (List<Map<String, Object>>) node.get("nodes");
            if (Util.isNotEmpty(nextNodeList)) {
                for (Map<String, Object> nextNode : nextNodeList) {
                    result = NextNodesByRootNodeValues(result, nextNode);
                }
            }
        }
        return result;
    }

    /**
     * 根据查配置id rootNodeValues 判断是否需要根据展开特定子层级
     *
     * @param childWeaTreeNodeList
     * @param id
     * @return
     */
    public List<WeaTreeNode> localWeaTreeNodeListGetByRootNodeValues(List<WeaTreeNode> childWeaTreeNodeList, String id) {
        // Depth-first search that stops at the first matching node on each path; the match is
        // returned with its whole subtree.
        List<WeaTreeNode> result = new ArrayList<>();
        for (WeaTreeNode weaTreeNode : childWeaTreeNodeList) {
            if (weaTreeNode.getId().contains(id)) {
                result.add(weaTreeNode);
            } else {
                List<WeaTreeNode> childResult = weaTreeNode.getChildren();
                if (Util.isNotEmpty(childResult)) {
                    result.addAll(localWeaTreeNodeListGetByRootNodeValues(childResult, id));
                }
            }
        }
        return result;
    }

    /**
     * 根据子层节点配置值再次进行过滤
     *
     * @param result
     * @param nextNode
     * @return
     */
    public List<WeaTreeNode> NextNodesByRootNodeValues(List<WeaTreeNode> result, Map<String, Object> nextNode) {
        // Narrows the direct children of every node in result, in place, to those whose id
        // contains both a configured value and the next node's id; when no child matches, the
        // children are left as they were. With values "a" and "b" the second filter runs on what
        // the first kept.
        String rootNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
        List<String> primaryIdList = new ArrayList<>();
        if (!"".equals(rootNodeValues)) {
            rootNodeValues = SystemVariableParser.parse(rootNodeValues);
            //获取该层级配置的节点值ID
            primaryIdList = Arrays.asList(rootNodeValues.split(","));
        }
        if (Util.isNotEmpty(primaryIdList)) {
            for (WeaTreeNode weaTreeNode : result) {
                for (String id : primaryIdList) {
                    List<WeaTreeNode> childWeaList = weaTreeNode.getChildren();
                    List<WeaTreeNode> newChildWeaList = new ArrayList<>();
                    for (WeaTreeNode childWeaTreeNode : childWeaList) {
                        if (childWeaTreeNode.getId().contains(id) && childWeaTreeNode.getId().contains(Util.null2String(nextNode.get("id")))) {
                            newChildWeaList.add(childWeaTreeNode);
                        }
                    }
                    if (Util.isNotEmpty(newChildWeaList)) {
                        childWeaList.clear();
                        childWeaList.addAll(newChildWeaList);
                    }
                }
            }
        }
        // Deeper node configs are applied to the same result list, so they too act on the direct
        // children of its nodes.
        List<Map<String, Object>> nextNodeList = (List<Map<String, Object>>) nextNode.get("nodes");
        if (Util.isNotEmpty(nextNodeList)) {
            for (Map<String, Object> next : nextNodeList) {
                //继续循环
                NextNodesByRootNodeValues(result, next);
            }
        }
        return result;
    }

    /**
     * Overload without field info; it always returns null.
     */
    public Map<String, Map<String, Object>> sortIconAndAction(List<Map<String, Object>> nodes, String pageId, String compId, SimpleEmployee user) {
        return null;
    }

    /**
     * 处理图标和按钮
     *
     * @param nodes
     * @param pageId
     * @param compId
     * @param user
     * @return map  第一层是 nodeId 里面是 config 对象
     */
    public Map<String, Map<String, Object>> sortIconAndAction(List<Map<String, Object>> nodes, String pageId, String compId, SimpleEmployee user, Map<String, List<VformField>> allNodesFields) {
        // Builds, for every node and its descendants, the config that parseTo reads: node id to
        // customParameters (processed actions plus helper objects), and optional
        // currentNodeShowNumber and optionSetList. The node's cached rows are read once, made
        // case-insensitive, indexed by id or unique key, and exposed through threadNodeData while
        // its actions are processed.
        Map<String, Map<String, Object>> map = new HashMap<>();
        Map<String, Map<String, Object>> nextLevelMap = new HashMap<>();
        Map<String, Object> node;
        for (Map<String, Object> stringObjectMap : nodes) {
            node = stringObjectMap;
            String nodeId = Util.null2String(node.get("id"));
            DataSource dataSource = getDataSource(node);
            List<VformField> vformFieldList = allNodesFields.get(nodeId);
            // allNodesFields must hold every node id passed in; a missing list makes the stream
            // call throw.
            Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            if (Util.isNotEmpty(vformFieldMap)) {
                vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
            }
            String primaryKey = Util.null2String(node.get("primaryKey"));
            VformField primaryField = vformFieldMap.get(primaryKey);
            Map<String, Object> customParameters = new HashMap<>();

            String cacheKey = compId + "_" + Util.null2String(node.get("id")) + "_" + Util.null2String(user.getEmployeeId());

            List<Map<String, Object>> cacheDataList = (List<Map<String, Object>>) baseCache.get("EBUILDER_FORM", cacheKey);
            // The cache entry is deleted right after it is read, so doSortFirstNodeTree and
            // getSelectFieldOption must read it earlier in the request.
            baseCache.del("EBUILDER_FORM", cacheKey);
            Map<String, Object> dataListMap = new HashMap<>();
            if (Util.isNotEmpty(cacheDataList)) {
                cacheDataList = EbuilderDBUtil.getCaseInsensitiveMapList(cacheDataList);
                // Rows are keyed by id or, lacking one, by unique key; on duplicate keys the first
                // row wins.
                dataListMap = cacheDataList.stream().collect(Collectors.toMap(e -> {
                    String dataId = "";
                    if (Util.isNotEmpty(e.get("id"))) {
                        dataId = Util.null2String(e.get("id"));
                    } else {
                        dataId = getUniqueKey(e);
                    }
                    return dataId;
                }, e -> e, (v1, v2) -> v1));
            }
            // threadNodeData may be set to null when nothing was cached; readers then fall back to
            // an empty list.
            threadNodeData.set(cacheDataList);

            // The node's actions are processed for all its rows at once, with no clicked row.
            TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = newSortActions(treeActionDTO);
            customParameters.put("actions", newActions);
            customParameters.put("pageId", pageId);
            customParameters.put("compId", compId);
            customParameters.put("primaryField", primaryField);
            customParameters.put("dataSource", dataSource);
            customParameters.put("user", user);
            customParameters.put("dataListMap", dataListMap);
            customParameters.put("vformFieldMap", vformFieldMap);
            //处理显示值
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            List<Map<String, Object>> optionSetList = null;
            // handleShowNumber and handleOptionSet each set and remove threadNodeData themselves,
            // so the value set above is already cleared when they return; nothing after them reads
            // it.
            if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) node.get("nodeOperateSet");
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, cacheDataList, nodeId, primaryField, compId, pageId, vformFieldMap, dataSource, user);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = handleOptionSet(optionSet, cacheDataList, nodeId, primaryField, compId, pageId, dataSource, user);
                }
            }
            threadNodeData.remove();
            List<Map<String, Object>> nextLevelNodes = (List<Map<String, Object>>) node.get("nodes");
            if (!Util.isEmpty(nextLevelNodes)) {
                // Child nodes are processed recursively and their entries merged into the same
                // result map.
                nextLevelMap = sortIconAndAction(nextLevelNodes, pageId, compId, user, allNodesFields);
            }
            Map<String, Object> iconAndActionMap = new HashMap<>();
            iconAndActionMap.put("customParameters", customParameters);
            if (Util.isNotEmpty(currentNodeShowNumber)) {
                iconAndActionMap.put("currentNodeShowNumber", currentNodeShowNumber);
            }
            if (Util.isNotEmpty(optionSetList)) {
                iconAndActionMap.put("optionSetList", optionSetList);
            }
            map.put(nodeId, iconAndActionMap);
            map.putAll(nextLevelMap);
        }
        return map;
    }

    /**
     * Returns the system field id for a system field name; names of the form C_x or field_x give
     * their second segment instead, so "field_123" gives "123" and "C_45_a" gives "45".
     */
    public String getRealFieldId(String fid) {
        String realFid = FieldsUtil.getSystemFieldIdByName(fid);
        if (fid.startsWith("C_") || fid.startsWith("field_")) {
            String[] fidArr = fid.split("_");
            if (fidArr.length >= 2) {
                realFid = fidArr[1];
            }
        }
        return realFid;
    }

    /**
     * Name-to-field map with case-insensitive keys; an empty map when the node has no fields.
     * Duplicate names make toMap throw.
     */
    public Map<String, VformField> getNodeFieldList(Map<String, List<VformField>> allNodesFields, String nodeId) {
        Map<String, VformField> result = new HashMap<>();
        List<VformField> vformFieldList = allNodesFields.get(nodeId);
        if (Util.isNotEmpty(vformFieldList)) {
            result = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            result = EbuilderDBUtil.getCaseInsensitiveMap(result);
        }
        return result;
    }

    /**
     * Resolves the data permission for a node's query, defaulting to "ALL". With dataPermissions,
     * the first entry with a type decides: "all_permission" gives "", any other type leaves "ALL".
     * Otherwise a dataSetup.dataPermission other than ALL gives "HAVE_PERMISSION_DATA". The node
     * must have a dataset.
     */
    public String getPermisstionType(Map<String, Object> node) {
        String permissionType = "ALL";
        Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");
        String type;
        if (Util.isNotEmpty(dataSet.get("dataPermissions"))) {
            List<Map<String, Object>> dataPermissions = (List<Map<String, Object>>) dataSet.get("dataPermissions");
            for (Map<String, Object> dataPermission : dataPermissions) {
                type = Util.null2String(dataPermission.get("type"));
                if (Util.isNotEmpty(type)) {
                    if ("all_permission".equalsIgnoreCase(type)) {
                        permissionType = "";
                    }
                    break;
                }
            }
        } else if (Util.isNotEmpty(dataSet.get("ebuilderDataConfig"))) {
            Map<String, Object> ebuilderDataConfig = (Map<String, Object>) dataSet.get("ebuilderDataConfig");
            if (Util.isEmpty(ebuilderDataConfig)) {
                return permissionType;
            }
            Map<String, Object> dataSetup = (Map<String, Object>) ebuilderDataConfig.get("dataSetup");
            if (Util.isEmpty(dataSetup)) {
                return permissionType;
            }
            String dataPermission = Util.null2String(dataSetup.get("dataPermission"));
            if (Util.isNotEmpty(dataPermission)) {
                if (!"ALL".equalsIgnoreCase(dataPermission)) {
                    permissionType = "HAVE_PERMISSION_DATA";
                }
            }
        }
        return permissionType;
    }

    /**
     * 处理图标上展示的数字以及相关事件
     *
     * @param showNumber
     * @param nodeDatas
     * @param nodeId
     * @param primaryField
     * @param compId
     * @param pageId
     * @param fieldMap
     * @param dataSource
     * @param user
     * @return
     */
    public Map<String, List<Map<String, Object>>> handleShowNumber(List<Map<String, Object>> showNumber, List<Map<String, Object>> nodeDatas,
                                                                   String nodeId, VformField primaryField, String compId, String pageId, Map<String, VformField> fieldMap,
                                                                   DataSource dataSource, SimpleEmployee user) {
        // Builds the number badges of every row, keyed by row id, unique key or primary value in
        // that order. Each badge whose numField is in fieldMap gives the row's display value, the
        // show flags, a style (empty unless a map), a name and processed actions; badges with
        // unknown fields are skipped. Empty config or rows give an empty map.
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        if (Util.isEmpty(showNumber) || Util.isEmpty(nodeDatas)) {
            return result;
        }
        for (Map<String, Object> nodeData : nodeDatas) {
            //获取主键字段值
            String primaryId = getFieldVal(nodeData, primaryField, true);
            String dataId = "";
            if (Util.isNotEmpty(nodeData.get("id"))) {
                dataId = Util.null2String(nodeData.get("id"));
            } else {
                dataId = getUniqueKey(nodeData);
            }
            if (Util.isEmpty(dataId)) {
                dataId = primaryId;
            }
            List<Map<String, Object>> showNumList = new ArrayList<>();
            for (Map<String, Object> numberSet : showNumber) {
                String numField = Util.null2String(numberSet.get("numField"));
                VformField numVformField = fieldMap.get(numField);
                if (Util.isNotEmpty(numVformField)) {
                    String fieldValue = getFieldVal(nodeData, numVformField, false);
                    boolean defaultShow = Util.getBooleanValue(Util.null2String(numberSet.get("defaultShow")));
                    boolean floatShow = Util.getBooleanValue(Util.null2String(numberSet.get("floatShow")));
                    Map<String, Object> numStyle = null;
                    if (numberSet.get("numStyle") instanceof Map) {
                        numStyle = (Map<String, Object>) numberSet.get("numStyle");
                    } else {
                        numStyle = new HashMap<>();
                    }
                    String numName = "";
                    // A name map is resolved through its label id with nameAlias as the fallback
                    // text, and synced for multilingual settings.
                    if (Util.isNotEmpty(numberSet.get("numName")) && numberSet.get("numName") instanceof Map) {
                        Map<String, Object> numNameMap = (Map<String, Object>) numberSet.get("numName");
                        String nameAlias = Util.null2String(numNameMap.get("nameAlias"));
                        String nameAliasLabelId = Util.null2String(numNameMap.get("nameAliasLabelId"));
                        numName = SystemEnv.getHtmlLabelName(Util.getLongValue(nameAliasLabelId).longValue(), nameAlias);
                        syncMultilangsetValue(numNameMap);
                    } else {
                        numName = Util.null2String(numberSet.get("numName"));
                    }
                    // Actions are processed with all node rows in threadNodeData and the value
                    // removed afterwards, which also clears any value the caller had set.
                    threadNodeData.set(nodeDatas);
                    TreeActionDTO treeActionDTO = new TreeActionDTO(numberSet.get("numAction"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(),
                            null, dataSource, null, true, user);
                    Map<String, Object> newActions = newSortActions(treeActionDTO);
                    threadNodeData.remove();
                    Map<String, Object> map = new HashMap<>();
                    map.put("value", fieldValue);
                    map.put("defaultShow", defaultShow);
                    map.put("floatShow", floatShow);
                    map.put("actions", newActions);
                    map.put("numStyle", numStyle);
                    map.put("numName", numName);
                    showNumList.add(map);
                }
            }
            result.put(dataId, showNumList);
        }
        return result;
    }

    /**
     * 获取节点选择组 可选值
     * @param nodes
     * @param compId
     * @param allNodesFields
     * @return
     */
    public Map<String,List<String>> getSelectFieldOption (List<Map<String,Object>> nodes ,String compId,SimpleEmployee user,
                                                         Map<String, List<VformField>> allNodesFields) {
        // Lists the distinct select-group values per node from the cached rows, for nodes with
        // enableSelectGroup "true". Only rows with an empty parent-pointer value count, and an
        // empty select value counts as "-1", so rows with values a, empty and a give ["a","-1"].
        // It reads the cache entry sortIconAndAction deletes, so it must run first.
        Map<String,List<String>> nodeSelFidListMap = new HashMap<>();
        for(Map<String,Object> node : nodes) {
            String nodeId = Util.null2String(node.get("id"));
            String cacheKey = compId + "_" + Util.null2String(node.get("id")) + "_" + Util.null2String(user.getEmployeeId());
            List<Map<String,Object>> cacheDataList = (List<Map<String,Object>>)baseCache.get("EBUILDER_FORM",cacheKey);//缓存数据
            if (Util.isNotEmpty(cacheDataList)) {
                String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
                if ("true".equals(enableSelectGroup)) {//启用节点选择组
                    Map<String, VformField> nodeFieldMap = getNodeFieldList(allNodesFields, nodeId);//数据源字段
                    Map<String,Object> selectFieldInfo = (Map<String,Object>)node.get("selectField");
                    String selectFieldId = Util.null2String(selectFieldInfo.get("fieldId"));//选择组字段id
                    VformField selectField = nodeFieldMap.get(selectFieldId);//选择组字段
                    String prevPointer = Util.null2String(node.get("prevPointer"));//节点指向字段名
                    VformField preField = nodeFieldMap.get(prevPointer);//获取节点指向对象
                    if (Util.isNotEmpty(selectField)) {//存在选择组字段
                        List<String> optionIdList = Optional.ofNullable(nodeSelFidListMap.get(nodeId))
                                .orElse(new ArrayList<>());
                        for(Map<String,Object> cacheData :cacheDataList) {
                            if (Util.isNotEmpty(preField)) {//存在节点字段
                                String preValue = getFieldVal(cacheData, preField, true);
                                if (Util.isNotEmpty(preValue)) {//节点字段值不为空时跳过
                                    continue;
                                }
                            }
                            String selectValue = getFieldVal(cacheData, selectField, true);
                            if (Util.isEmpty(selectValue)) {
                                selectValue = "-1";
                            }
                            if (Util.isNotEmpty(selectValue) && !optionIdList.contains(selectValue)) {
                                optionIdList.add(selectValue);//添加去重
                            }
                        }
                        nodeSelFidListMap.put(nodeId, optionIdList);
                    }
                }
            }
        }
        return nodeSelFidListMap;
    }

    /**
     * 获取树型结构图标
     * @param componentKey
     * @return
     */
    public String getIconIdOrName(String componentKey)   {
        // For image and file components returns a preview path template that contains the
        // component key as a placeholder, which getTreeDataList replaces with the file id; other
        // components give "".
        String imgUrl = "";
        if( ComponentKeyAndDesc.ImageComponent.getComponentKey().equalsIgnoreCase(componentKey) ||
                ComponentKeyAndDesc.FileComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
            imgUrl = "/api/file/preview?fileId=" + componentKey + "&type=imgs";
        }
        return imgUrl;
    }

    /**
     * 获取树形图标配置项
     * @param iconPathFlag
     * @param iconVal
     * @param iconStyle
     * @return
     */
    public String getIconJson(boolean iconPathFlag, String iconVal, Map<String,Object> iconStyle) {
        // Serializes the icon value, its style and whether the value is a path into the JSON text
        // stored as a node icon.
        Map<String,Object> iconMap = new HashMap<>();
        iconMap.put("iconPathFlag",iconPathFlag);
        iconMap.put("value", iconVal);
        iconMap.put("style",iconStyle);
        String iconJson = JSONObject.toJSONString(iconMap);
        return iconJson;
    }

    /**
     * 处理侧边栏标题
     * @param treeConfig
     * @param pageId
     * @param compId
     * @param weaTreeNode
     * @param user
     */
    public void handleSideTitleInfo(Map<String, Object> treeConfig, String pageId, String compId, WeaTreeNode weaTreeNode, SimpleEmployee user) {
        // Fills the side title, side icon and side action parameters of the root node; when the
        // feature is off, empty values are still set. A title map is resolved by label id with its
        // alias as fallback and synced for multilingual settings, and the actions go through
        // newSortActions as a ROOT tree with an empty node id.
        boolean sideTitleEnabled = Util.getBooleanValue(Util.null2String(treeConfig.get("sideTitleEnabled")));
        String sideTitle = "";
        String sideIconPath = "";
        Map<String,Object> sideTitleParameters = new HashMap<>();
        if (sideTitleEnabled) {
            if (treeConfig.get("sideTitle") instanceof Map) {
                Map<String,Object> nameMap = (Map<String,Object>)treeConfig.get("sideTitle");
                String nameAliasLabelId = Util.null2String(nameMap.get("nameAliasLabelId"));//别名标签id
                String nameAlias = Util.null2String(nameMap.get("nameAlias"));//别名标签
                syncMultilangsetValue(nameMap);
                sideTitle = SystemEnv.getHtmlLabelName(Util.getLongValue(nameAliasLabelId), nameAlias);//侧边栏标题
            } else {
                sideTitle = Util.null2String(treeConfig.get("sideTitle"));
            }
            if (treeConfig.get("sideTitleIcon") instanceof Map) {
                //侧边栏图标
                Map<String,Object> sideTitleIconMap = (Map<String,Object>)treeConfig.get("sideTitleIcon");
                String path = Util.null2String(sideTitleIconMap.get("path"));
                Map<String,Object> iconMap = new HashMap<>();
                iconMap.put("iconPathFlag",true);
                iconMap.put("value", path);
                Map<String,Object> iconStyle = new HashMap<>();
                if (Util.isNotEmpty(sideTitleIconMap.get("style"))) {
                    iconStyle = (Map<String,Object>)sideTitleIconMap.get("style");
                }
                iconMap.put("style",iconStyle);
                sideIconPath = JSONObject.toJSONString(iconMap);
            }
            TreeActionDTO treeActionDTO = new TreeActionDTO(treeConfig.get("sideTitleAction"),
                    null,pageId, compId, "", TreeTypeEnum.ROOT,
                    null,null,
                    null,null,null,
                    false, user);
            Map<String, Object> customParameters = newSortActions(treeActionDTO);
            sideTitleParameters.putAll(customParameters);
        }
        weaTreeNode.setSideTitle(sideTitle);
        weaTreeNode.setSideTitleIcon(sideIconPath);
        weaTreeNode.setSideTitleParameters(sideTitleParameters);
    }

    /**
     * 系统变量解析
     * @param parserVal
     * @param systemParse
     * @param user
     * @return
     */
    public List<Map<String, Object>> getSysParserData(String parserVal, String systemParse, SimpleEmployee user) {
        // Resolves a system variable into a one-entry {id, name} list. parserVal is the resolved
        // value and systemParse the raw variable text: {userid} names the current user, {manager}
        // looks up the employee with that id, {departmentid} and {subcompanyid} take the first
        // matching department's name, and anything else uses the value as both id and name.
        // systemParse must not be null.
        List<Map<String,Object>> result = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        if (systemParse.equalsIgnoreCase("{userid}")) {
            //当前用户
            String userName = SystemVariableParser.parse("{username}");
            map.put("id", parserVal);
            map.put("name", userName);
        } else if (systemParse.equalsIgnoreCase("{manager}")) {
            //上级
            HrmEmployee subEmp = hrmCommonEmployeeService.getByCondition(Util.getLongValue(parserVal), false, user.getTenantKey());
            String subUserName = "";
            if (subEmp != null) {
                subUserName = Util.null2String(subEmp.getUsername());
            }
            map.put("id", parserVal);
            map.put("name", subUserName);
        } else if (systemParse.equalsIgnoreCase("{departmentid}") || systemParse.equalsIgnoreCase("{subcompanyid}")) {
            //部门维度|所属公司
            List<Long> idList = new ArrayList<>();
            idList.add(Util.getLongValue(parserVal));
            List<HrmDepartment> deptInfos = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(user.getTenantKey()).setIds(idList), HrmConditionResultType.BEAN.name());
            String deptName = "";
            for(HrmDepartment dept : deptInfos) {
                deptName = Util.null2String(dept.getName());
                break;
            }
            map.put("id", parserVal);
            map.put("name", deptName);
        } else {
            //其他类型变量
            String optionId = Util.null2String(parserVal);
            map.put("id",optionId);
            map.put("name",parserVal);
        }
        result.add(map);
        return result;
    }

    /**
     * 获取 所有用到的字段id，包括节点配置项中使用到的所有字段过滤后
     * @param node
     * @return
     */
    public Set<String> getAllUsedFieldIds(Map<String,Object> node) {
        // Collects the field names a node's config references: the show field for physical tables,
        // fields used by actions of either format, show-number fields and their actions,
        // option-set actions, the select-group field, card fields and the icon field. Most ids are
        // converted with getSystemKeyById.
        Set<String> fieldNames = new HashSet<>();
        if (Util.isNotEmpty(node.get("showField")) && Utils.equals("physical", Util.null2String(node.get("tableType")))) {
            fieldNames.add(Util.null2String(node.get("showField")));
        }
        // tableType is removed from the node here, so a second call on the same node no longer
        // adds the physical show field.
        node.remove("tableType");
        if (node.get("action") instanceof Map) {
            Map<String,Object> eventGroup = (Map<String,Object>)node.get("action");
            getNewActionFieldIds(eventGroup,fieldNames);
        } else {
            // When action is not a map it is read as the list format; a missing action adds
            // nothing.
            List<Map<String,Object>> actions = (List<Map<String,Object>>)node.get("action");
            fieldNames.addAll(getActionFieldIds(actions));
        }
        if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
            Map<String,Object> nodeOperateSet = (Map<String,Object>)node.get("nodeOperateSet");
            if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                List<Map<String,Object>> showNumber = (List<Map<String,Object>>)nodeOperateSet.get("showNumber");
                for(Map<String,Object> numberSet : showNumber) {
                    String numFieldId = Util.null2String(numberSet.get("numField"));
                    fieldNames.add(numFieldId);
                    if (numberSet.get("numAction") instanceof Map) {
                        Map<String,Object> eventGroup = (Map<String,Object>)numberSet.get("numAction");
                        getNewActionFieldIds(eventGroup,fieldNames);
                    } else if (numberSet.get("numAction") instanceof List) {
                        List<Map<String,Object>> numActions = (List<Map<String,Object>>)numberSet.get("numAction");
                        fieldNames.addAll(getActionFieldIds(numActions));
                    }
                }
            }
            if (Util.isNotEmpty(nodeOperateSet.get("optionSet")) && nodeOperateSet.get("optionSet") instanceof List) {
                //节点操作项
                List<Map<String,Object>> optionSet = (List<Map<String,Object>>)nodeOperateSet.get("optionSet");
                for(Map<String,Object> option : optionSet) {
                    if (Util.isNotEmpty(option.get("optAction"))) {
                        Map<String,Object> optAction = (Map<String,Object>)option.get("optAction");
                        getNewActionFieldIds(optAction, fieldNames);
                    }
                }
            }
        }
        //选择组字段
        boolean enableSelectGroup = Util.getBooleanValue(Util.null2String(node.get("enableSelectGroup")));
        if (enableSelectGroup && Util.isNotEmpty(node.get("selectField")) && node.get("selectField") instanceof Map) {
            Map<String,Object> selectFieldMap = (Map<String,Object>)node.get("selectField");
            String selectFieldName = Util.null2String(selectFieldMap.get("fieldId"));//选择组字段ID
            selectFieldName = FieldsUtil.getSystemKeyById(selectFieldName);//转换为systemKey
            fieldNames.add(selectFieldName);
        }
        //卡片模式布局字段
        boolean isCardMode = Util.getBooleanValue(Util.null2String(node.get("isCardMode")));
        if (isCardMode && Util.isNotEmpty(node.get("showFieldCard")) && node.get("showFieldCard") instanceof Map) {
            Map<String,Object> showFieldCard = (Map<String,Object>)node.get("showFieldCard");
            if (Util.isNotEmpty(showFieldCard.get("field")) && showFieldCard.get("field") instanceof List) {
                List<Map<String,Object>> showFieldList = (List<Map<String,Object>>)showFieldCard.get("field");
                for(Map<String,Object> fieldMap : showFieldList) {
                    String showFieldName = Util.null2String(fieldMap.get("name"));
                    showFieldName = FieldsUtil.getSystemKeyById(showFieldName);
                    fieldNames.add(showFieldName);
                }
            }
        }
        Map<String,Object> icon = (Map<String,Object>)node.get("icon");
        if (Util.isNotEmpty(icon)) {
            String iconFieldId = Util.null2String(icon.get("iconField"));
            iconFieldId = FieldsUtil.getSystemKeyById(iconFieldId);
            fieldNames.add(iconFieldId);
        }
        return fieldNames;
    }

    /**
     * 获取事件组配置中使用到的字段
     * @param action
     * @param fieldNames
     */
    public void getNewActionFieldIds(Map<String,Object> action,Set<String> fieldNames) {
        // Walks eventGroup, a list of lists of groups, and scans each group's events; a non-empty
        // action must contain eventGroup.
        if (Util.isNotEmpty(action)) {
            List<List<Map<String,Object>>> eventGroupList = (List<List<Map<String,Object>>>)action.get("eventGroup");
            for (List<Map<String,Object>> eventGroup : eventGroupList) {
                for(Map<String,Object> group : eventGroup) {
                    List<Map<String,Object>> events = (List<Map<String,Object>>)group.get("events");
                    getActionUsedFid(events,fieldNames);
                }
            }
        }
    }

    /**
     * 获取所有事件组中使用到的字段id
     * @param events
     * @param fieldNames 字段SystemKey集合
     */
    public void getActionUsedFid(List<Map<String,Object>> events, Set<String> fieldNames) {
        // NewPage events add the URL field and the fields named in map-valued parameters;
        // RefreshComp events add dynamic fields from their conditions; IF, ELSEIF and ELSE add
        // condition fields and recurse into nested events. Other types are ignored. Any exception
        // is logged and stops the scan of the remaining events.
        try {
            if (Util.isNotEmpty(events)) {
                for(Map<String,Object> event : events) {
                    String eventType = Util.null2String(event.get("type"));
                    ActionTypeEventEnum typeEventEnum = ActionTypeEventEnum.getActionTypeEnum(eventType);
                    switch (typeEventEnum) {
                        case NewPage:
                            Map<String,Object> linkInfo = (Map<String,Object>) event.get("linkInfo");
                            if (Util.isNotEmpty(linkInfo)) {
                                String urlFieldName = Util.isNotEmpty(linkInfo.get("urlFieldName")) ? Util.null2String(linkInfo.get("urlFieldName")) : Util.null2String(linkInfo.get("urlFieldId"));
                                if (Util.isNotEmpty(urlFieldName)) {
                                    //URL字段
                                    urlFieldName = FieldsUtil.getSystemKeyById(urlFieldName);//字段id 转 systemKey
                                    fieldNames.add(urlFieldName);
                                }
                                List<Map<String,Object>> params = Optional.ofNullable((List<Map<String,Object>>)linkInfo.get("params")).orElse(new ArrayList<>());
                                for (Map<String,Object> param :params) {
                                    if (param.get("value") instanceof Map) {
                                        Map<String,Object> valueMap = (Map<String,Object>)param.get("value");
                                        String rightFieldName = Util.null2String(valueMap.get("name"));
                                        rightFieldName = FieldsUtil.getSystemKeyById(rightFieldName);
                                        fieldNames.add(rightFieldName);
                                    }
                                }
                            }
                            break;
                        case RefreshComp:
                            Map<String,Object> refreshInfo = (Map<String,Object>) Optional.ofNullable(event.get("refreshInfo")).orElse(new HashMap<>());
                            TreeActionComponentEnum componentEnum = TreeActionComponentEnum.getComponentEnum(Util.null2String(refreshInfo.get("component")));
                            // A direct conditionSet is read first; tree node sets only for tree
                            // refreshes without one. exeRefreshCompActionParms also rewrites fixed
                            // string values with parsed system variables, so this scan edits the
                            // config.
                            if (Util.isNotEmpty(refreshInfo.get("conditionSet"))) {
                                Map<String,Object> conditionSet = (Map<String,Object>)refreshInfo.get("conditionSet");
                                if (Util.isNotEmpty(conditionSet)) {
                                    exeRefreshCompActionParms(conditionSet,null,null, fieldNames);
                                }
                            } else if (TreeActionComponentEnum.TREE.equals(componentEnum) && Util.isNotEmpty(refreshInfo.get("treeNodeSet"))) {
                                List<Map<String,Object>> treeNodeSetList = (List<Map<String,Object>>) refreshInfo.get("treeNodeSet");
                                for(Map<String,Object> treeNodeSet : treeNodeSetList) {
                                    Map<String,Object> conditionSet = (Map<String,Object> )treeNodeSet.get("conditionSet");
                                    exeRefreshCompActionParms(conditionSet,null,null, fieldNames);
                                }
                            }
                            break;
                        case IF:
                        case ELSEIF:
                        case ELSE:
                            if (Util.isNotEmpty(event.get("conditionData"))) {
                                Map<String,Object> conditionData = (Map<String,Object>)event.get("conditionData");
                                if (Util.isNotEmpty(conditionData.get("conditions"))) {
                                    Map<String,Object> conditions = (Map<String,Object>)conditionData.get("conditions");
                                    analysisConditionFields(conditions,fieldNames);
                                }
                            }
                            if (Util.isNotEmpty(event.get("events"))) {
                                List<Map<String,Object>> nextEvents = (List<Map<String,Object>>)event.get("events");
                                getActionUsedFid(nextEvents,fieldNames);
                            }
                            break;
                    }
                }
            }

        } catch (Exception e) {
            log.error("getActionUsedFid Error:{}",e);
        }

    }

    /**
     * 获取所有 事件中使用到的字段id
     * @param actions
     */
    public Set<String> getActionFieldIds(List<Map<String,Object>> actions) {
        // Field names used by list-format actions. Refresh actions are scanned through
        // handleRefreshAction; others add the URL field and, in routing mode, the name inside each
        // non-fixed map value of a typed parameter, or in URL mode the name inside every map
        // value. Unlike the event-group path, names are added as configured, without
        // getSystemKeyById.
        Set<String> fieldNames = new HashSet<>();
        if (Util.isNotEmpty(actions)) {
            for(Map<String, Object> action : actions) {
                String eventType = Util.null2String(action.get("type"));
                if (eventType.equalsIgnoreCase("RefreshComp")) {
                    handleRefreshAction(action, null, null, fieldNames);
                } else {
                    Map<String,Object> record = (Map<String,Object>)action.get("record");
                    if (Util.isNotEmpty(record)) {
                        List<Map<String,Object>> params = (List<Map<String,Object>>)record.get("params");
                        Map<String,Object> page = (Map<String,Object>)record.get("page");
                        String urlType = Util.null2String(record.get("urlLinkType"));//UrlType
                        String urlFieldId = Util.null2String(record.get("urlFieldId"));
                        if ( Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)) {
                            urlType = Util.null2String(page.get("urlType"));//UrlType
                            urlFieldId = Util.null2String(page.get("urlFieldId"));
                        }

                        if (Util.isNotEmpty(urlFieldId)) {
                            fieldNames.add(urlFieldId);
                        }
                        if ("0".equals(urlType) || Util.isEmpty(urlType)) {
                            if (Util.isNotEmpty(params)) {
                                for(Map<String,Object> param : params) {
                                    if (param.containsKey("type")) {//存在字段
                                        if (param.get("value") instanceof  Map) {
                                            String type = Util.null2String(param.get("type"));
                                            if (!type.equalsIgnoreCase("fixed")) {//排除固定值
                                                Map<String,Object> rightFieldInfo = (Map<String,Object>)param.get("value");
                                                String rightFieldId = Util.null2String(rightFieldInfo.get("name"));//字段id
                                                fieldNames.add(rightFieldId);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            for(Map<String,Object> param : params) {
                                if (param.get("value") instanceof  Map) {
                                    Map<String,Object> valueMap = (Map<String,Object>)param.get("value");
                                    String rightFieldId = Util.null2String(valueMap.get("name"));//字段id
                                    fieldNames.add(rightFieldId);
                                }
                            }
                        }
                    }
                }
            }
        }
        return fieldNames;
    }

    /**
     * 执行刷新组件事件的 条件赋值
     */
    public void exeRefreshCompActionParms(Map<String,Object> conditionData,List<Map<String,Object>> dataList,String dataId, Set<String> fieldNames) {
        // Recursive over a condition tree: parents descend into "datas"; leaves add the system key
        // of a dynamic field, or replace a fixed string value with its system-variable parse in
        // place. Errors are logged and end processing of that subtree.
        try {
            boolean isParent = Util.null2String(conditionData.get("isParent")).equalsIgnoreCase("true");
            if (isParent) {
                List<Map<String,Object>> childrenCondtions = (List<Map<String,Object>>)conditionData.get("datas");
                for(Map<String,Object> condition : childrenCondtions) {
                    exeRefreshCompActionParms(condition, dataList,dataId, fieldNames);
                }
            } else {
                Map<String,Object> conditions = (Map<String,Object>)conditionData.get("conditions");
                // Leaf values may be maps or plain strings. Plain string values go through the
                // variable parsing below.
                if (conditions.get("value") instanceof Map) {
                    Map<String,Object> value = (Map<String,Object>)conditions.get("value");
                    if (value.get("dynamicField") instanceof Map) {
                        //动态字段
                        Map<String,Object> dynamicField = (Map<String,Object>)value.get("dynamicField");
                        Map<String,Object> field = (Map<String,Object>)dynamicField.get("field");
                        String fieldName = Util.null2String(field.get("name"));
                        fieldName = FieldsUtil.getSystemKeyById(fieldName);
                        fieldNames.add(fieldName);
                    }
                } else if (conditions.get("value") instanceof String) {
                    //固定值，判断是否存在系统变量
                    String val = Util.null2String(conditions.get("value"));
                    conditions.put("value", SystemVariableParser.parse(val));
                }
            }
        } catch (Exception e) {
            log.error("exeRefreshCompActionParms Error:{}",e);
        }
    }

    /**
     * 获取唯一标识
     * @param dataMap
     * @return
     */
    public String getUniqueKey(Map<String, Object> dataMap) {
        // Prefers "unique_key" over "uniqueKey" and replaces underscores with hyphens, so "a_b"
        // becomes "a-b" and ids of the form nodeId_key still split at their first underscore.
        String uniqueKey = Util.isNotEmpty(dataMap.get("unique_key")) ? Util.null2String(dataMap.get("unique_key")) : Util.null2String(dataMap.get("uniqueKey"));
        uniqueKey = uniqueKey.replace("_", "-");
        return uniqueKey;
    }

    /**
     * 将旧的动作集合进行数据赋值，整合进树自身
     * @param action 动作集合
     * @param primaryField 主键字段
     * @param typeEnum 节点类型
     * @param pageId 页面id
     * @param nodeId 节点id
     * @param compId 组件id
     * @param hrmEmployeeList 人员列表
     * @param hrmDepartmentList 部门列表
     * @param dataSource 数据源
     * @param user 当前用户
     */
    public void handleOldPageAction(
            Map<String, Object> action,
            VformField primaryField,
            TreeTypeEnum typeEnum,
            String pageId,
            String nodeId,
            String compId,
            List<HrmEmployee> hrmEmployeeList,
            List<HrmDepartment> hrmDepartmentList,
            DataSource dataSource,
            SimpleEmployee user){
        // Expands one list-format action for all rows or org members before any click, editing it
        // in place. Routing mode gives every typed parameter a targetConditionId and a value list
        // per row or member (openSourceId for field-mapped names, value otherwise); URL mode
        // stores per-row URLs in page.urlFieldValues and expands the parameters. relaceParamsValue
        // and handleSearchParm later pick the clicked row's entry.
        String actionId = Util.null2String(action.get("id"));
        Map<String, Object> record = (Map<String, Object>) action.get("record");
        if (Util.isNotEmpty(record)){
            List<Map<String, Object>> params = (List<Map<String, Object>>)record.get("params");
            Map<String, Object> page = (Map<String, Object>)record.get("page");
            String urlType = Util.null2String(record.get("urlLinkType"));
            String urlFieldId = Util.null2String(record.get("urlFieldId"));

            if(Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)){
                urlType = Util.null2String(page.get("urlType"));
                urlFieldId = Util.null2String(page.get("urlFieldId"));
            }

            if("0".equals(urlType) || Util.isEmpty(urlType)){
                // 以固定页面显示
                if(Util.isNotEmpty(params)){
                    // Data-source rows come from threadNodeData, which the caller sets before
                    // newSortActions.
                    List<Map<String, Object>> datas = Optional.ofNullable(threadNodeData.get()).orElse(new ArrayList<>());
                    for(Map<String, Object> param:params){
                        if(!param.containsKey("type")){
                            continue;
                        }

                        param.put("targetConditionId", pageId + "_" + compId + "_" + nodeId + "_" + actionId);
                        Object nameObj = param.get("name");

                        if(nameObj instanceof Map) {
                            // 左边字段信息
                            Map<String, Object> leftFieldInfo = (Map<String, Object>) param.get("name");
                            String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
                            // 左边字段组件类型
                            String leftFieldCompKey = Util.null2String(leftFieldInfo.get("compType"));
                            // System fields other than ids 11 and 12 take their component type
                            // from the system field table instead of the config.
                            if (FieldsUtil.isSystemField(Util.getLongValue(leftFieldId))&& !leftFieldId.equals("11")&& !leftFieldId.equals("12")) {
                                leftFieldCompKey = ListComponentKeyUtil.getSysFieldComponentKeyByFieldId(leftFieldId);
                            }
                            param.put("leftFieldId",leftFieldId);
                            // 值类型
                            String type = Util.null2String(param.get("type"));
                            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)){
                                // 数据源
                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                for(Map<String, Object> data:datas){
                                    Map<String, Object> actionVal = new HashMap<>();
                                    actionVal.put("primaryKey", getFieldVal(data, primaryField, true));
                                    String dataId = "";
                                    if (Util.isNotEmpty(data.get("id"))) {
                                        dataId = Util.null2String(data.get("id"));
                                    } else {
                                        dataId = getUniqueKey(data);
                                    }
                                    actionVal.put("treeDataId", dataId);
                                    // Fixed values are parsed for system variables; multi-select
                                    // targets get the {id, name} list from getSysParserData and
                                    // others the plain text, the same for every row.
                                    if(type.equalsIgnoreCase("fixed")){
                                        String rightParser = Util.null2String(param.get("value"));
                                        String rightVal = SystemVariableParser.parse(rightParser);
                                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                                            List<Map<String, Object>> rightValList = getSysParserData(rightVal,rightParser, user);
                                            actionVal.put("value", rightValList);
                                        } else {
                                            actionVal.put("value", rightVal);
                                        }

                                    } else {
                                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                                        String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                                        String rightFieldName = Util.null2String(rightFieldInfo.get("name"));

                                        VformField rightField = new VformField();
                                        rightField.setId(Util.getLongValue(rightFieldId));
                                        rightField.setName(rightFieldName);

                                        // Multi-select targets get {id, name} pairs: one per item
                                        // of a list-valued field, or one pair from a scalar field.
                                        // A scalar with no value leaves the entry without "value".
                                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                                            List<Map<String, Object>> values = new ArrayList<>();
                                            if (data.get(rightFieldName) instanceof List) {
                                                List list = (List) data.get(rightFieldName);
                                                for (Object objData : list) {
                                                    String id = "";
                                                    String name = "";
                                                    if (objData instanceof SimpleItem) {
                                                        SimpleItem simpleItem = (SimpleItem) objData;
                                                        id = Util.null2String(simpleItem.getId());
                                                        name = Util.null2String(simpleItem.getName());
                                                    } else if (objData instanceof Map) {
                                                        Map<String, Object> map = (Map<String, Object>) objData;
                                                        id = Util.null2String(map.get("id"));
                                                        name = Util.null2String(map.get("name"));
                                                    }
                                                    Map<String, Object> value = new HashMap<>();
                                                    value.put("id", id);
                                                    value.put("name", name);
                                                    values.add(value);
                                                }
                                                actionVal.put("value", values);
                                            } else {
                                                Map<String, Object> value = new HashMap<>();
                                                String val = getFieldVal(data, rightField, true);
                                                if(Util.isNotEmpty(val)) {
                                                    value.put("id",Util.null2String(val));
                                                    value.put("name",getFieldVal(data, rightField, false));
                                                    values.add(value);
                                                    actionVal.put("value", values);
                                                }
                                            }
                                        } else {
                                            String val = getFieldVal(data, rightField, true);
                                            actionVal.put("value", val);
                                        }
                                    }

                                    actionValues.add(actionVal);
                                }
                                param.put("openSourceId", actionValues);
                            } else {
                                //部门、人员
                                String valueId = "id";
                                // For org trees the attribute defaults to "id"; a fixed type uses
                                // the parsed variable as a literal, and a form-field map names the
                                // attribute by its id.
                                String rightParser = "";
                                if(type.equalsIgnoreCase("fixed")){
                                    rightParser = Util.null2String(param.get("value"));
                                    // 右边系统变量值
                                    valueId = SystemVariableParser.parse(rightParser);
                                } else if(type.equalsIgnoreCase("FORMFIELDS") && (param.get("value") instanceof Map)){
                                    Map<String, Object> name = (Map<String, Object>) param.get("value");
                                    // 右边字段值
                                    valueId = Util.null2String(name.get("id"));
                                }

                                // DEPT_HRM lists departments first, then employees with the
                                // current employee at their head.
                                if(Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)){
                                    // 部门和人员
                                    List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,valueId, type,leftFieldCompKey, rightParser, user);
                                    List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,valueId, true, user, type, leftFieldCompKey, rightParser);
                                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                    param.put("openSourceId", hrmDepartmentMapList);
                                } else if(Utils.equals(TreeTypeEnum.DEPT, typeEnum)){
                                    // 部门
                                    List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,valueId, type,leftFieldCompKey, rightParser, user);
                                    param.put("openSourceId", hrmDepartmentMapList);
                                } else if(Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)){
                                    // 人员
                                    List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,valueId, true, user, type, leftFieldCompKey, rightParser);
                                    param.put("openSourceId", hrmEmployeeMapList);
                                }
                            }
                            // name and value are removed; the front end reads leftFieldId and
                            // openSourceId instead.
                            param.remove("name");
                            param.remove("value");
                        } else {
                            // 值类型
                            String type = Util.null2String(param.get("type"));
                            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                                // 数据源
                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                for(Map<String, Object> data:datas){
                                    Map<String, Object> actionVal = new HashMap<>();
                                    String dataId = "";
                                    if (Util.isNotEmpty(data.get("id"))) {
                                        dataId = Util.null2String(data.get("id"));
                                    } else {
                                        dataId = getUniqueKey(data);
                                    }
                                    actionVal.put("treeDataId", dataId);
                                    actionVal.put("primaryKey", getFieldVal(data, primaryField, true));
                                    if (param.get("value") instanceof Map){
                                        Map<String, Object> rightFieldInfo = (Map<String, Object>)param.get("value");

                                        // Form fields give the row's id value, DataList passes the
                                        // configured map itself, and a plain value is the parsed
                                        // variable, the same for every row.
                                        if ("FORMFIELDS".equalsIgnoreCase(type)) {
                                            String rightFieldId =  Util.null2String(rightFieldInfo.get("id"));
                                            String rightFieldName = Util.null2String(rightFieldInfo.get("name"));

                                            VformField rightField = new VformField();
                                            rightField.setId(Util.getLongValue(rightFieldId));
                                            rightField.setName(rightFieldName);

                                            actionVal.put("value",  getFieldVal(data, rightField, true));
                                        } else if ("DataList".equalsIgnoreCase(type)) {
                                            actionVal.put("value",rightFieldInfo);
                                        }
                                    } else {
                                        String rightVal = Util.null2String(param.get("value"));
                                        rightVal = SystemVariableParser.parse(rightVal);

                                        actionVal.put("value",rightVal);
                                    }
                                    actionValues.add(actionVal);
                                }
                                param.put("value",actionValues);
                            } else if (param.get("value") instanceof Map && Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                                // 部门和人员
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                // Org trees expand only map values here, using the map's id as the
                                // attribute name.
                                String valueId = Util.null2String(value.get("id"));
                                List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,valueId, type,"","", user);
                                List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,valueId, true, user, type, "", "");
                                hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                param.put("value",hrmDepartmentMapList);
                            } else if (param.get("value") instanceof Map && Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                                // 部门
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String valueId = Util.null2String(value.get("id"));
                                List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,valueId, type,"","", user);
                                param.put("value", hrmDepartmentMapList);
                            } else if (param.get("value") instanceof Map && (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum))) {
                                // 人员
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String valueId = Util.null2String(value.get("id"));
                                List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,valueId, true, user, type, "", "");
                                param.put("value", hrmEmployeeMapList);
                            }
                        }
                        // type is removed from every typed parameter once it has been processed.
                        param.remove("type");
                    }

                    record.put("params", params);
                }
            } else if(Util.isNotEmpty(urlFieldId)) {
                // 以url地址显示
                List<Map<String, Object>> actionValues = new ArrayList<>();
                if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                    // 数据源树
                    VformField urlField = vformUtil.getVformFieldById(urlFieldId, false, dataSource, user);
                    // The URL field is resolved from the data source, and each row contributes
                    // {id, urlField}, keyed by id or unique key.
                    List<Map<String, Object>> datas = Optional.ofNullable(threadNodeData.get()).orElse(new ArrayList<>());
                    for(Map<String, Object> data:datas){
                        Map<String, Object> actionVal = new HashMap<>();
                        String dataId = "";
                        if (Util.isNotEmpty(data.get("id"))) {
                            dataId = Util.null2String(data.get("id"));
                        } else {
                            dataId = getUniqueKey(data);
                        }

                        actionVal.put("id", dataId);
                        actionVal.put("urlField", getFieldVal(data, urlField, true));
                        actionValues.add(actionVal);
                    }
                } else if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                    // 部门和人员
                    List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,urlFieldId, "","", "", user);
                    List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,urlFieldId, true, user, "", "", "");
                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                    actionValues.addAll(hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                    // 部门
                    List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,urlFieldId, "","", "", user);
                    actionValues.addAll(hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)) {
                    // 人员
                    List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,urlFieldId, true, user, "", "", "");
                    actionValues.addAll(hrmEmployeeMapList);
                }

                // 针对按钮配置了url参数的，进行获取url值
                if (Util.isNotEmpty(params)) {
                    for(Map<String, Object> param:params){
                        String type = Util.null2String(param.get("type"));
                        if(param.get("value") instanceof Map){
                            Map<String, Object> valueMap = (Map<String, Object>)param.get("value");
                            String rightFieldId = Util.null2String(valueMap.get("id"));
                            String rightFieldName = Util.null2String(valueMap.get("name"));

                            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                                // 数据源
                                VformField vformField = new VformField();
                                vformField.setId(Util.getLongValue(rightFieldId));
                                vformField.setName(rightFieldName);

                                List<Map<String, Object>> paramValueList = new ArrayList<>();
                                List<Map<String, Object>> datas = Optional.ofNullable(threadNodeData.get()).orElse(new ArrayList<>());
                                for(Map<String, Object> data:datas){
                                    Map<String, Object> actionVal = new HashMap<>();

                                    actionVal.put("id", Util.null2String(data.get("id")));
                                    actionVal.put("value", getFieldVal(data, vformField, true));
                                    paramValueList.add(actionVal);
                                }

                                param.put("value", paramValueList);
                            } else if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                                // 部门和人员
                                List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,rightFieldId, type,"", "", user);
                                List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,rightFieldId, true, user, type, "", "");
                                hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                                param.put("value", hrmDepartmentMapList);
                            } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                                // 部门
                                List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList,rightFieldId, type,"", "", user);
                                param.put("value", hrmDepartmentMapList);
                            } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)) {
                                // 人员
                                List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList,rightFieldId, true, user, type, "", "");
                                param.put("value", hrmEmployeeMapList);
                            }
                        } else {
                            param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                        }
                        // Processed URL-mode parameters are marked as fixed names.
                        param.put("nameType", "fixed");
                        param.remove("type");
                    }
                }

                // relaceParamsValue and handleSearchParm pick the clicked row's URL from this list
                // and then remove it.
                page.put("urlFieldValues", actionValues);
            }
        }

        action.put("record", record);
    }

    /**
     * 设置前端弹窗类型才能用的参数对象
     * @param event 按钮事件
     * @param primaryField 树形标题字段
     * @param typeEnum 树形类型 枚举
     * @param dataList 数据源数据列表
     * @param dataMap 父表单数据
     * @param hrmEmployeeList 人力数据
     * @param hrmDepartmentList 机构数据
     * @param targetConditionId 当前树形组件id
     * @param fieldOptions 父表单下拉框所有选项的值
     * @param user 用户
     */
    public void handleNewPageAction(Map<String, Object> event, VformField primaryField, TreeTypeEnum typeEnum, List<Map<String, Object>> dataList, Map<String, Object> dataMap, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, String targetConditionId, List<Map<String, Object>> fieldOptions, SimpleEmployee user){
        // Handles one NewPage event of the event-group format. Routing mode (urlLinkType 0 or
        // empty) and URL mode each branch on what is available: a select tree with a clicked
        // option or with all options, rows or org members to expand, a clicked row to resolve, or,
        // in routing mode, a root tree. Only when a current data id is found are the link params
        // replaced by the collected ones plus source parameters.
        Map<String, Object> linkInfo = (Map<String, Object>) event.get("linkInfo");
        if(Util.isEmpty(linkInfo)){
            return;
        }
        List<Map<String, Object>> params = (List<Map<String, Object>>)linkInfo.get("params");
        // 当前选中数据id
        String currentDataId = "";
        // 被依赖数据
        List<Map<String, Object>> openSourceDatas = new ArrayList<>();
        List<Map<String, Object>> newParams = new ArrayList<>();

        // 打开链接类型 0或空为路由
        String urlType = Util.null2String(linkInfo.get("urlLinkType"));
        // 参数替换字段名称
        String urlFieldName = Util.null2String(linkInfo.get("urlFieldName"));
        // urlFieldName falls back to urlFieldId.
        if(Util.isEmpty(urlFieldName)){
            // 为空时取 urlFieldId
            urlFieldName = Util.null2String(linkInfo.get("urlFieldId"));
        }
        if("0".equals(urlType) || Util.isEmpty(urlType)){
            // 路由
            for(Map<String, Object> param : params) {
                // Select trees are checked first; rows or org members then take precedence over a
                // clicked row, so the clicked-row branch runs only when no such list is available.
                if (Utils.equals(TreeTypeEnum.SELECT, typeEnum)) {
                    // 下拉框
                    if (Util.isNotEmpty(dataMap)) {
                        // 单纯点击了某条数据
                        String name = Util.null2String(param.get("name"));
                        Map<String, Object> page = Optional.ofNullable((Map<String, Object>) linkInfo.get("page")).orElse(new HashMap<>());
                        String pageType = Util.null2String(page.get("pageType"));
                        // On search pages the name gets _selectField_ plus the condition id,
                        // keeping names of different select components apart.
                        if("SEARCH".equalsIgnoreCase(pageType)){
                            // 如果是搜索页面,需追加选项所属下拉框组件id
                            name = Util.null2String(param.get("name")) + "_selectField_" + targetConditionId;
                            param.put("name", name);
                        }
                        if (param.get("value") instanceof List) {
                            // List values were built per option by analysisSelectActionParm; the
                            // entry keyed by this option id supplies the value and the current
                            // data id.
                            String optionId = Util.isNotEmpty(dataMap.get("value")) ? Util.null2String(dataMap.get("value")) : Util.null2String(dataMap.get("id"));
                            List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                            for (Map<String, Object> value : values) {
                                String val = Util.null2String(value.get(optionId));
                                if (Util.isNotEmpty(val)) {
                                    // 可能会有多个 取第一个值
                                    param.put("value", val);
                                    currentDataId = optionId;
                                    break;
                                }
                            }
                        }
                        newParams.add(param);
                    }else if(Util.isNotEmpty(fieldOptions)){
                        //点击浏览按钮、代表要整个下拉框选项的值
                        analysisSelectActionParm(param, fieldOptions);
                    }
                }else if (Util.isNotEmpty(dataList) || Util.isNotEmpty(hrmEmployeeList) || Util.isNotEmpty(hrmDepartmentList)) {
                    analysisActionParm(param, primaryField, typeEnum, dataList, hrmEmployeeList, hrmDepartmentList, user);
                }else if (Util.isNotEmpty(dataMap)) {
                    // 点击了某条数据
                    String primaryKeyValue = Util.null2String(dataMap.get("primaryKey"));
                    // The row key is primaryKey, replaced by primary_id when that key exists, and
                    // inside the loop by hrmId or deptId when set.
                    if(dataMap.containsKey("primary_id")){
                        primaryKeyValue = Util.null2String(dataMap.get("primary_id"));
                    }
                    if (param.get("openSourceId") instanceof List) {
                        List<Map<String, Object>> openSourceIdList = (List<Map<String, Object>>) param.get("openSourceId");
                        for (Map<String, Object> openSource : openSourceIdList) {
                            String hrmOrDept = "";
                            if(!"".equals(Util.null2String(dataMap.get("hrmId")))){
                                primaryKeyValue = Util.null2String(dataMap.get("hrmId"));
                                hrmOrDept = "hrm";
                            }else if(!"".equals(Util.null2String(dataMap.get("deptId")))){
                                primaryKeyValue = Util.null2String(dataMap.get("deptId"));
                                hrmOrDept = "dept";
                            }
                            String dataId = Util.null2String(openSource.get("primaryKey"));
                            if (Util.isEmpty(dataId)) {
                                dataId = Util.null2String(openSource.get("id"));
                            }
                            // The first entry whose primaryKey, or id when primaryKey is empty,
                            // equals the row key wins: openSourceId becomes that id and one
                            // openSourceDatas entry is added.
                            if (Utils.equals(primaryKeyValue, dataId)) {
                                currentDataId = dataId;
                                param.put("openSourceId", currentDataId);
                                String leftFieldId = Util.null2String(param.get("leftFieldId"));
                                String nameType = Util.null2String(param.get("nameType"));
                                Object rightVal = Util.isNotEmpty(openSource.get("value")) ? openSource.get("value") : "";
                                Map<String, Object> valMap = new HashMap<>();
                                valMap.put("targetFieldId", leftFieldId);
                                valMap.put("nameType", nameType);
                                valMap.put("fieldValue", rightVal);
                                openSourceDatas.add(valMap);
                                break;
                            }
                        }
                    }else if (param.get("value") instanceof List) {
                        List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                        for (Map<String, Object> value : values) {
                            if (Util.isNotEmpty(dataMap.get("hrmId"))) {
                                primaryKeyValue = Util.null2String(dataMap.get("hrmId"));
                            } else if (Util.isNotEmpty(dataMap.get("deptId"))) {
                                primaryKeyValue = Util.null2String(dataMap.get("deptId"));
                            }
                            String dataId = Util.null2String(value.get("primaryKey"));
                            if (Util.isEmpty(dataId)) {
                                dataId = Util.null2String(value.get("id"));
                            }
                            if (Utils.equals(primaryKeyValue, dataId)) {
                                currentDataId = dataId;
                                String name = Util.null2String(param.get("name"));
                                String nameType = Util.null2String(param.get("nameType"));
                                String val = Util.null2String(value.get("value"));
                                Map<String, Object> fixedValueMap = new HashMap<>();
                                fixedValueMap.put("name", name);
                                fixedValueMap.put("nameType", nameType);
                                fixedValueMap.put("value", val);
                                newParams.add(fixedValueMap);
                                break;
                            }
                        }
                    }
                }else if (Utils.equals(TreeTypeEnum.ROOT, typeEnum)){
                    // 单根树 主要通过被依赖字段传数据
                    if (param.get("name") instanceof Map) {
                        // Root trees have no rows: field-mapped parameters become openSourceDatas
                        // entries with parsed values, wrapped as one {id, name} item for
                        // multi-select fields, and the current data id is the target field id.
                        Map<String, Object> nameMap = (Map<String, Object>) param.get("name");

                        Map<String, Object> valMap = new HashMap<>();
                        valMap.put("targetFieldId", Util.null2String(nameMap.get("id")));
                        valMap.put("nameType", Util.null2String(param.get("nameType")));

                        String value = Util.null2String(param.get("value"));
                        value = SystemVariableParser.parse(value);

                        String componentKey = Util.null2String(nameMap.get("compType"));
                        currentDataId = Util.null2String(nameMap.get("id"));

                        if(ComponentKeyUtil.isDoMultiSelect(componentKey)){
                            List<Map<String, Object>> valueList = new ArrayList<>();
                            Map<String, Object> valueMap = new HashMap<>();
                            valueMap.put("id", value);
                            valueMap.put("name", value);
                            valueList.add(valueMap);
                            valMap.put("fieldValue", valueList);
                        }else{
                            valMap.put("fieldValue", value);
                        }
                        openSourceDatas.add(valMap);
                    }else {
                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                        newParams.add(param);
                    }
                    param.remove("type");
                }
            }
        }else {
            if (Utils.equals(TreeTypeEnum.SELECT, typeEnum)) {
                // 下拉框
                if (Util.isNotEmpty(dataMap)) {
                    String optionId = Util.isNotEmpty(dataMap.get("value")) ? Util.null2String(dataMap.get("value")) : Util.null2String(dataMap.get("id"));
                    Map<String, Object> page = (Map<String, Object>)linkInfo.get("page");
                    // With link type "1" the matching option's URL becomes the page;
                    // urlFieldValues is removed either way, so page must exist.
                    if(Utils.equals("1", urlType) && Util.isNotEmpty(urlFieldName)){
                        List<Map<String,Object>> urlFieldValues = (List<Map<String,Object>>)page.get("urlFieldValues");
                        for(Map<String,Object> urlFieldValue : urlFieldValues){
                            String id = Util.null2String(urlFieldValue.get("id"));
                            String urlFieldVal = Util.null2String(urlFieldValue.get("value"));
                            if(id.equals(optionId)){
                                page.put("pageId", urlFieldVal);
                                page.put("pageName", urlFieldVal);
                                page.put("pageType", "LINK");
                                currentDataId = optionId;
                                break;
                            }
                        }
                    }
                    // 移除这个参数
                    page.remove("urlFieldValues");

                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            if (param.containsKey("value")) {
                                if (param.get("value") instanceof List) {
                                    List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                    for (Map<String, Object> value : values) {
                                        String val = Util.null2String(value.get(optionId));
                                        if (Util.isNotEmpty(val)) {
                                            param.put("value", val);
                                            break;
                                        }
                                    }
                                }
                                newParams.add(param);
                            }
                        }
                    }
                }else if(Util.isNotEmpty(fieldOptions)){
                    // Before a click, each option contributes {id, value}, where value is its id
                    // or its name as urlFieldName says.
                    if(Utils.equals("1", urlType) && Util.isNotEmpty(urlFieldName)) {
                        List<Map<String,Object>> actionValues = new ArrayList<>();
                        for (Map<String, Object> data : fieldOptions) {
                            String optionId = Util.isNotEmpty(data.get("value")) ? Util.null2String(data.get("value")) : Util.null2String(data.get("id"));
                            String optionName = Util.isNotEmpty(data.get("name")) ? Util.null2String(data.get("name")) : Util.null2String(data.get("optionName"));
                            Map<String,Object> actionVal = new HashMap<>();
                            if("optionId".equalsIgnoreCase(urlFieldName)){
                                actionVal.put("value", optionId);
                            }else if("optionName".equalsIgnoreCase(urlFieldName)){
                                actionVal.put("value", optionName);
                            }
                            actionVal.put("id", optionId);
                            actionValues.add(actionVal);
                        }
                        Map<String, Object> page = (Map<String, Object>)linkInfo.get("page");
                        page.put("urlFieldValues", actionValues);
                    }
                    for (Map<String, Object> param : params) {
                        analysisSelectActionParm(param, fieldOptions);
                    }
                }
            }else if (Util.isNotEmpty(dataList) || Util.isNotEmpty(hrmEmployeeList) || Util.isNotEmpty(hrmDepartmentList)) {
                // 选择数据源或部门/人力作为打开链接的来源时 追加参数替换的字段名称
                if(Utils.equals("1", urlType) && Util.isNotEmpty(urlFieldName)) {
                    // Rows contribute {id, urlField}, read from the field named urlFieldName;
                    // dataList is iterated here, so it must be non-null when the link type is "1".
                    VformField urlField = new VformField();
                    urlField.setName(urlFieldName);
                    List<Map<String,Object>> actionValues = new ArrayList<>();
                    for(Map<String, Object> data : dataList){
                        Map<String,Object> actionVal = new HashMap<>();
                        String dataId = "";
                        if(Util.isNotEmpty(data.get("id"))){
                            dataId = Util.null2String(data.get("id"));
                        }else{
                            dataId = getUniqueKey(data);
                        }
                        actionVal.put("id", dataId);
                        actionVal.put("urlField", getFieldVal(data, urlField, true));
                        actionValues.add(actionVal);
                    }
                    Map<String, Object> page = (Map<String, Object>)linkInfo.get("page");
                    page.put("urlFieldValues", actionValues);
                }

                for (Map<String, Object> param : params) {
                    String type = Util.null2String(param.get("type"));
                    if (param.get("value") instanceof Map) {
                        Map<String, Object> valueMap = (Map<String, Object>) param.get("value");
                        String rightFieldId = Util.null2String(valueMap.get("id"));
                        String rightFieldName = Util.null2String(valueMap.get("name"));
                        // 数据源
                        if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                            VformField vformField = new VformField();
                            vformField.setId(Util.getLongValue(rightFieldId));
                            vformField.setName(rightFieldName);
                            List<Map<String, Object>> paramValueList = new ArrayList<>();
                            // 获取已选中节点的值
                            List<Map<String, Object>> datas = Optional.ofNullable(threadNodeData.get()).orElse(new ArrayList<>());
                            // Parameter value lists are filled from threadNodeData rather than
                            // from dataList.
                            for(Map<String, Object> data : datas){
                                Map<String, Object> actionVal = new HashMap<>();
                                actionVal.put("id", Util.null2String(data.get("id")));
                                actionVal.put("value", getFieldVal(data, vformField, true));
                                paramValueList.add(actionVal);
                            }
                            param.put("value", paramValueList);
                        } else if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                            // 部门人员树
                            List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList, rightFieldId, type, "", "", user);
                            List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList, rightFieldId, true, user, type, "", "");
                            hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                            param.put("value", hrmDepartmentMapList);
                        } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                            // 机构树
                            List<Map<String, Object>> hrmDepartmentMapList = DeptToMap(hrmDepartmentList, rightFieldId, type, "", "", user);
                            param.put("value", hrmDepartmentMapList);
                        } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum) ) {
                            // 下级/关注树
                            List<Map<String, Object>> hrmEmployeeMapList = HrmToMap(hrmEmployeeList, rightFieldId, true, user, type, "", "");
                            param.put("value", hrmEmployeeMapList);
                        }
                    } else {
                        // 静态数据
                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                    }
                    param.put("nameType", "fixed");
                    param.remove("type");
                }
            }else if(Util.isNotEmpty(dataMap)){
                // 点击了某条数据
                Map<String, Object> page = (Map<String, Object>)linkInfo.get("page");
                // Clicked row in URL mode: the same key rules as relaceParamsValue, with hrmId or
                // deptId overriding primary_id.
                List<Map<String,Object>> urlFieldValues = (List<Map<String,Object>>)page.get("urlFieldValues");
                String primary_id = Util.null2String(dataMap.get("primaryKey"));
                // 单独判断 primary_id
                if(dataMap.containsKey("primary_id")){
                    primary_id = Util.null2String(dataMap.get("primary_id"));
                }
                String hrmOrDept = "";
                if(!"".equals(Util.null2String(dataMap.get("hrmId")))){
                    primary_id = Util.null2String(dataMap.get("hrmId"));
                    hrmOrDept = "hrm";
                }else if(!"".equals(Util.null2String(dataMap.get("deptId")))){
                    primary_id = Util.null2String(dataMap.get("deptId"));
                    hrmOrDept = "dept";
                }
                if(Utils.equals("1", urlType) && Util.isNotEmpty(urlFieldName)){
                    for(Map<String,Object> urlFieldValue : urlFieldValues){
                        String id = Util.null2String(urlFieldValue.get("id"));
                        String urlFieldVal = "";
                        if(Util.isNotEmpty(hrmOrDept)){
                            urlFieldVal = Util.null2String(urlFieldValue.get("value"));
                        }else{
                            urlFieldVal = Util.null2String(urlFieldValue.get("urlField"));
                        }
                        if(id.equals(primary_id)){
                            page.put("pageId", urlFieldVal);
                            page.put("pageName", urlFieldVal);
                            page.put("pageType", "LINK");
                            currentDataId = primary_id;
                            break;
                        }
                    }
                    // 移除这个参数
                    page.remove("urlFieldValues");
                }

                if (Util.isNotEmpty(params)) {
                    for(Map<String, Object> param : params) {
                        if (param.containsKey("value")) {
                            if (param.get("value") instanceof List) {
                                List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                for (Map<String, Object> value : values) {
                                    String id = Util.null2String(value.get("id"));
                                    if (id.equals(primary_id)) {
                                        param.put("value", Util.null2String(value.get("value")));
                                        break;
                                    }
                                }
                            }
                            newParams.add(param);
                        }
                    }
                }
            }
        }

        // Select trees get openSource "treeSelect" without an openSourceId; others get "tree" and
        // the matched id. targetConditionId and the openSourceDatas holder follow.
        if(Util.isNotEmpty(currentDataId)){
            if(Utils.equals(TreeTypeEnum.SELECT, typeEnum)){
                Map<String, Object> openSource = new HashMap<>();
                openSource.put("name", "openSource");
                openSource.put("value", "treeSelect");
                newParams.add(openSource);
            }else{
                // 来源：树
                Map<String, Object> openSource = new HashMap<>();
                openSource.put("name", "openSource");
                openSource.put("value", "tree");
                newParams.add(openSource);

                Map<String, Object> openSourceIdMap = new HashMap<>();
                openSourceIdMap.put("name", "openSourceId");
                openSourceIdMap.put("value", currentDataId);
                newParams.add(openSourceIdMap);
            }

            // 来源组件ID： 树的id
            Map<String, Object> targetConditionIdMap = new HashMap<>();
            targetConditionIdMap.put("name", "targetConditionId");
            targetConditionIdMap.put("value", targetConditionId);
            newParams.add(targetConditionIdMap);

            //打开来源数据
            Map<String, Object> openSourceDatasMap = new HashMap<>();
            openSourceDatasMap.put("openSourceDatas", openSourceDatas);
            newParams.add(openSourceDatasMap);

            linkInfo.put("params", newParams);
        }
    }

    /**
     * Options [{id:"1",optionName:"Red"}] with value id "optionName" become [{"1":"Red"}]. The
     * option id falls back from value to id and the name from name to optionName; type is removed
     * and nameType set to fixed only for map-valued parameters.
     */
    public void analysisSelectActionParm(Map<String, Object> param, List<Map<String, Object>> fieldOptions) {
        // 参数值为 {id, name} 形式时按下拉框选项展开
        if (param.get("value") instanceof Map) {
            String name = "";

            if(param.get("name") instanceof Map){
                Map<String, Object> nameMap = (Map<String, Object>)param.get("name");
                name = "field_" + Util.null2String(nameMap.get("id"));
                param.put("name", name);
            }

            Map<String, Object> value = (Map<String, Object>)param.get("value");
            String fid = Util.null2String(value.get("id"));
            List<Map<String,Object>> actionValues = new ArrayList<>();

            for (Map<String, Object> option : fieldOptions) {
                Map<String,Object> actionVal = new HashMap<>();
                String optionId = "";
                if(Util.isNotEmpty(option.get("value"))){
                    optionId = Util.null2String(option.get("value"));
                }else{
                    optionId = Util.null2String(option.get("id"));
                }
                String optionName = "";
                if (Util.isNotEmpty(option.get("name"))) {
                    optionName = Util.null2String(option.get("name"));
                } else {
                    optionName = Util.null2String(option.get("optionName"));
                }
                if("optionId".equalsIgnoreCase(fid)){
                    actionVal.put(optionId, optionId);
                }else if("optionName".equalsIgnoreCase(fid)){
                    actionVal.put(optionId, optionName);
                }
                actionValues.add(actionVal);
            }
            param.put("value", actionValues);
            param.remove("type");
            param.put("nameType", "fixed");
        }
    }

    /**
     * 解析事件参数
     */
    public void analysisActionParm(Map<String, Object> param, VformField primaryField, TreeTypeEnum typeEnum, List<Map<String, Object>> dataList, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, SimpleEmployee user) {
        // Expands one parameter over dataList or the org lists, matching the typed-parameter step
        // of handleOldPageAction but with rows passed in. Field-mapped names produce openSourceId
        // lists and lose name and value; other parameters get their value replaced by the list.
        if (param.get("name") instanceof Map) {
            Map<String, Object> leftFieldInfo = (Map<String, Object>) param.get("name");
            String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
            String leftFieldCompKey = Util.null2String(leftFieldInfo.get("compType"));
            if (FieldsUtil.isSystemField(Util.getLongValue(leftFieldId)) && !leftFieldId.equals("11") && !leftFieldId.equals("12")) {
                leftFieldCompKey = ListComponentKeyUtil.getSysFieldComponentKeyByFieldId(leftFieldId);
            }
            param.put("leftFieldId", leftFieldId);
            String type = Util.null2String(param.get("type"));
            //事件参数为DataSource的情况
            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                List<Map<String, Object>> actionValues = new ArrayList<>();
                for (Map<String, Object> data : dataList) {
                    Map<String, Object> actionVal = new HashMap<>();
                    actionVal.put("primaryKey", getFieldVal(data, primaryField, true));

                    String dataId = "";
                    if (Util.isNotEmpty(data.get("id"))) {
                        dataId = Util.null2String(data.get("id"));
                    } else {
                        dataId = getUniqueKey(data);
                    }
                    actionVal.put("treeDataId", dataId);

                    if (type.equalsIgnoreCase("fixed")) {
                        String rightParser = Util.null2String(param.get("value"));
                        String rightVal = SystemVariableParser.parse(rightParser);
                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                            List<Map<String, Object>> rightValList = this.getSysParserData(rightVal, rightParser, user);
                            actionVal.put("value", rightValList);
                        } else {
                            actionVal.put("value", rightVal);
                        }
                    } else {
                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                        String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                        String rightFieldName = Util.null2String(rightFieldInfo.get("name"));
                        VformField rightField = new VformField();
                        rightField.setId(Util.getLongValue(rightFieldId));
                        rightField.setName(rightFieldName);
                        if (ComponentKeyUtil.isDoMultiSelect(leftFieldCompKey)) {
                            List<Map<String, Object>> values = new ArrayList<>();
                            if (data.get(rightFieldName) instanceof List) {
                                List<Object> list = (List<Object>) data.get(rightFieldName);
                                for (Object objData : list) {
                                    String id = "";
                                    String name = "";
                                    if (objData instanceof SimpleItem) {
                                        SimpleItem simpleItem = (SimpleItem) objData;
                                        id = Util.null2String(simpleItem.getId());
                                        name = Util.null2String(simpleItem.getName());
                                    } else if (objData instanceof Map) {
                                        Map<String, Object> map = (Map<String, Object>) objData;
                                        id = Util.null2String(map.get("id"));
                                        name = Util.null2String(map.get("name"));
                                    }
                                    Map<String, Object> value = new HashMap<>();
                                    value.put("id", id);
                                    value.put("name", name);
                                    values.add(value);
                                }
                                actionVal.put("value", values);
                            } else {
                                Map<String, Object> value = new HashMap<>();
                                String val = getFieldVal(data, rightField, true);
                                if (Util.isNotEmpty(val)) {
                                    value.put("id", Util.null2String(val));
                                    value.put("name", getFieldVal(data, rightField, false));
                                    values.add(value);
                                    actionVal.put("value", values);
                                }
                            }
                        } else {
                            String val = getFieldVal(data, rightField, true);
                            actionVal.put("value", val);
                        }
                    }
                    actionValues.add(actionVal);
                }
                param.put("openSourceId", actionValues);
            } else {
                String valueId = "id";
                String rightParser = "";
                if (type.equalsIgnoreCase("fixed")) {
                    rightParser = Util.null2String(param.get("value"));
                    valueId = SystemVariableParser.parse(rightParser);
                } else if (type.equalsIgnoreCase("FORMFIELDS") && param.get("value") instanceof Map) {//事件参数为表单字段的情况
                    Map<String, Object> name = (Map<String, Object>) param.get("value");
                    valueId = Util.null2String(name.get("id"));
                }

                //事件参数为部门人员组件的情况
                if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                    List<Map<String, Object>> hrmDepartmentMapList = this.DeptToMap(hrmDepartmentList, valueId, type, leftFieldCompKey, rightParser, user);
                    List<Map<String, Object>> hrmEmployeeMapList = this.HrmToMap(hrmEmployeeList, valueId, true, user, type, leftFieldCompKey, rightParser);
                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                    param.put("openSourceId", hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {//事件参数为部门组件的情况
                    List<Map<String, Object>> hrmDepartmentMapList = this.DeptToMap(hrmDepartmentList, valueId, type, leftFieldCompKey, rightParser, user);
                    param.put("openSourceId", hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)) {//事件参数为显示对象（我的下属/我的关注）的情况
                    List<Map<String, Object>> hrmEmployeeMapList = this.HrmToMap(hrmEmployeeList, valueId, true, user, type, leftFieldCompKey, rightParser);
                    param.put("openSourceId", hrmEmployeeMapList);
                }
            }
            param.remove("name");
            param.remove("value");
        } else {
            String type = Util.null2String(param.get("type"));
            if (Utils.equals(TreeTypeEnum.DATASOURCE, typeEnum)) {
                List<Map<String, Object>> actionValues = new ArrayList<>();
                for (Map<String, Object> data : dataList) {
                    Map<String, Object> actionVal = new HashMap<>();
                    String dataId = "";
                    if (Util.isNotEmpty(data.get("id"))) {
                        dataId = Util.null2String(data.get("id"));
                    } else {
                        dataId = getUniqueKey(data);
                    }
                    actionVal.put("treeDataId", dataId);
                    actionVal.put("primaryKey", getFieldVal(data, primaryField, true));
                    if (param.get("value") instanceof Map) {
                        Map<String, Object> rightFieldInfo = (Map<String, Object>) param.get("value");
                        if ("FORMFIELDS".equalsIgnoreCase(type)) {
                            String rightFieldId = Util.null2String(rightFieldInfo.get("id"));
                            String rightFieldName = Util.null2String(rightFieldInfo.get("name"));
                            VformField rightField = new VformField();
                            rightField.setId(Util.getLongValue(rightFieldId));
                            rightField.setName(rightFieldName);
                            actionVal.put("value", getFieldVal(data, rightField, true));
                        } else if ("DataList".equalsIgnoreCase(type)) {
                            actionVal.put("value", rightFieldInfo);
                        }
                    } else {
                        String rightVal = Util.null2String(param.get("value"));
                        rightVal = SystemVariableParser.parse(rightVal);
                        actionVal.put("value", rightVal);
                    }
                    actionValues.add(actionVal);
                }
                param.put("value", actionValues);
            } else {
                // For org trees a plain value is parsed for system variables and used as the
                // attribute name, while a map value gives its id.
                String valueId = "";
                if (param.get("value") instanceof Map) {
                    Map<String, Object> value = (Map<String, Object>) param.get("value");
                    valueId = Util.null2String(value.get("id"));
                } else {
                    valueId = Util.null2String(param.get("value"));
                    valueId = SystemVariableParser.parse(valueId);
                }
                if (Utils.equals(TreeTypeEnum.DEPT_HRM, typeEnum)) {
                    List<Map<String, Object>> hrmDepartmentMapList = this.DeptToMap(hrmDepartmentList, valueId, type, "", "", user);
                    List<Map<String, Object>> hrmEmployeeMapList = this.HrmToMap(hrmEmployeeList, valueId, true, user, type, "", "");
                    hrmDepartmentMapList.addAll(hrmEmployeeMapList);
                    param.put("value", hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.DEPT, typeEnum)) {
                    List<Map<String, Object>> hrmDepartmentMapList = this.DeptToMap(hrmDepartmentList, valueId, type, "", "", user);
                    param.put("value", hrmDepartmentMapList);
                } else if (Utils.equals(TreeTypeEnum.MY_UNDERLING, typeEnum) || Utils.equals(TreeTypeEnum.MY_FOLLOW, typeEnum)) {
                    List<Map<String, Object>> hrmEmployeeMapList = this.HrmToMap(hrmEmployeeList, valueId, true, user, type, "", "");
                    param.put("value", hrmEmployeeMapList);
                }
            }
        }
    }

    /**
     * 递归解析筛选条件,分析出条件数据包含的表单字段
     *
     * @param conditions 拼装的筛选条件内容
     */
    public void analysisConditionFields(Map<String, Object> conditions, Set<String> fieldNames) {
        // Collects the fields a condition tree uses: parents recurse into "datas"; leaves add
        // compareFormField.showName when the value compares with a form field, plus their own
        // fieldName, so a leaf on "amount" compared with "price" adds both.
        boolean isParent = Util.null2String(conditions.get("isParent")).equalsIgnoreCase("true");
        if (isParent) {
            List<Map<String, Object>> childrenCondtions = (List<Map<String, Object>>) conditions.get("datas");
            for (Map<String, Object> condition : childrenCondtions) {
                this.analysisConditionFields(condition, fieldNames);
            }
        } else {
            if (Util.isNotEmpty(conditions.get("conditions"))) {
                Map<String, Object> conditionData = (Map<String, Object>) conditions.get("conditions");
                if (conditionData.get("value") instanceof Map) {
                    Map<String, Object> value = (Map<String, Object>) conditionData.get("value");
                    if (value.get("compareFormField") instanceof Map) {
                        Map<String, Object> compareFormField = (Map<String, Object>) value.get("compareFormField");
                        String fieldName = Util.null2String(compareFormField.get("showName"));
                        if (Util.isNotEmpty(fieldName)) {
                            fieldNames.add(fieldName);
                        }
                    }
                }
            }
            String fieldName = Util.null2String(conditions.get("fieldName"));
            if (Util.isNotEmpty(fieldName)) {
                fieldNames.add(fieldName);
            }
        }
    }

    /**
     * 递归解析事件，分析出条件数据包含的表单字段
     *
     * @param events 事件列表
     */
    public Map<String, Object> handleEvents(List<Map<String, Object>> events, String targetConditionId, VformField primaryField, TreeTypeEnum typeEnum, List<Map<String, Object>> datas, Map<String, Object> dataMap, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList, Set<String> fieldNames, List<Map<String, Object>> fieldOptions, boolean searchUsedField, SimpleEmployee user) {
        //条件下标，每一条参数对应的事件key为 targetConditionId + "_" + eventId
        Map<String, Object> result = new HashMap<>();
        // Processes events in place, depth-first. NewPage events go to handleNewPageAction;
        // refresh events and IF, ELSEIF and ELSE conditions are scanned for fields only when
        // searchUsedField is set, but nested events are always processed with the extended id. An
        // exception is logged and skips the remaining events of this list.
        String baseConditionId = targetConditionId;
        try {
            if (Util.isEmpty(events)) {
                return result;
            }
            for (Map<String, Object> event : events) {
                String eventType = Util.null2String(event.get("type"));
                String eventId = Util.null2String(event.get("id"));
                // Every event in this loop receives the base id plus its own id, and nested
                // branches extend that id. For example, a start of "c1" with events "a" then "b"
                // gives "c1_a" for the first and "c1_b" for the second.
                targetConditionId = baseConditionId + "_" + eventId;
                ActionTypeEventEnum typeEventEnum = ActionTypeEventEnum.getActionTypeEnum(eventType);
                switch (typeEventEnum) {
                    case NewPage:
                        this.handleNewPageAction(event, primaryField, typeEnum, datas, dataMap, hrmEmployeeList, hrmDepartmentList, targetConditionId, fieldOptions, user);
                        break;
                    case RefreshComp:
                        if (searchUsedField) {//只分析刷新事件中所用的表单字段
                            // The clicked row's id, or "" when no row was clicked.
                            String primaryKeyValue = "";
                            if (Util.isNotEmpty(dataMap)) {
                                primaryKeyValue = Util.null2String(dataMap.get("id"));
                            }
                            this.handleRefreshAction(event, primaryKeyValue, datas, fieldNames);
                        }
                        break;
                    case IF:
                    case ELSEIF:
                    case ELSE:
                        if (Util.isNotEmpty(event.get("conditionData")) && searchUsedField) {//只分析刷新事件中所用的表单字段
                            Map<String, Object> conditionData = (Map<String, Object>) event.get("conditionData");
                            if (Util.isNotEmpty(conditionData.get("conditions"))) {
                                Map<String, Object> conditions = (Map<String, Object>) conditionData.get("conditions");
                                this.analysisConditionFields(conditions, fieldNames);
                            }
                        }

                        if (Util.isNotEmpty(event.get("events"))) {
                            List<Map<String, Object>> nextEvents = (List<Map<String, Object>>) event.get("events");
                            this.handleEvents(nextEvents, targetConditionId, primaryField, typeEnum, datas, dataMap, hrmEmployeeList, hrmDepartmentList, fieldNames, fieldOptions, searchUsedField, user);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            log.error("handleEvents Error:{}", e);
        }
        return result;
    }

    /**
     * 获取条件中的表单字段的值
     *
     * @param newActions   事件区域入参
     * @param dataListMap  当前当前拼装的所有数据
     * @param dataId       当前数据id
     * @param vformFieldMap 表单字段对象
     * @return 条件中字段值组成的map 根据事件区域入参中conditionFieldNames获取每个字段的值，并set到conditionFieldValueMap中。
     */
    public Map<String, Object> getConditionFieldValueMap(Map<String, Object> newActions, Map<String, Map<String, Object>> dataListMap, String dataId, Map<String, VformField> vformFieldMap) {
        // Maps each field name in conditionFieldNames to the clicked row's value, keyed by the
        // field's id string, or by the system field id for names not in vformFieldMap; empty
        // values become "". Field "amount" with id 77 and value 5 gives {"77":5}. Nothing is added
        // when the row or the names are missing.
        Map<String, Object> conditionFieldValueMap = new HashMap<>();
        try {
            if (Util.isNotEmpty(newActions.get("conditionFieldNames")) && Util.isNotEmpty(dataListMap.get(dataId))) {
                Map<String, Object> dataMap = dataListMap.get(dataId);
                Set<String> fieldNames = (Set<String>) newActions.get("conditionFieldNames");
                for (String fieldName : fieldNames) {
                    String dataKey = fieldName;
                    if (Util.isNotEmpty(vformFieldMap) && Util.isNotEmpty(vformFieldMap.get(fieldName))) {
                        VformField field = vformFieldMap.get(fieldName);
                        dataKey = Util.null2String(field.getIdStr());
                    } else {//系统字段
                        //获取系统字段ID
                        dataKey = FieldsUtil.getSystemFieldIdByName(dataKey);
                    }
                    conditionFieldValueMap.put(dataKey, Util.isNotEmpty(dataMap.get(fieldName)) ? dataMap.get(fieldName) : "");
                }
            }
        } catch (Exception e) {
            log.error("getConditionFieldValueMap Error:{}", e);
        }
        return conditionFieldValueMap;
    }

    /**
     * 处理刷新动作，获取刷新的筛选条件中所用的表单字段
     *
     * @param action 动作
     */
    public void handleRefreshAction(Map<String, Object> action, String dataId, List<Map<String, Object>> datas, Set<String> fieldNames) {
        // Tree refreshes process the conditionSet of each tree node set; every other component
        // processes refreshInfo.conditionSet.
        if (Util.isNotEmpty(action.get("refreshInfo")) && action.get("refreshInfo") instanceof Map) {
            Map<String, Object> refreshInfo = (Map<String, Object>) action.get("refreshInfo");
            TreeActionComponentEnum componentEnum = TreeActionComponentEnum.getComponentEnum(Util.null2String(refreshInfo.get("component")));
            switch (componentEnum) {
                case TREE:
                    if (Util.isNotEmpty(refreshInfo.get("treeNodeSet"))) {
                        List<Map<String, Object>> treeNodeSetList = (List<Map<String, Object>>) refreshInfo.get("treeNodeSet");
                        for (Map<String, Object> treeNodeSet : treeNodeSetList) {
                            this.transferRefreshFieldValue(treeNodeSet,dataId,datas,fieldNames);
                        }
                    }
                    break;
                default:
                    Map<String, Object> conditionSet = (Map<String, Object>) refreshInfo.get("conditionSet");
                    this.exeRefreshCompActionParms(conditionSet, datas,dataId,fieldNames);
                    break;
            }
        }
    }

    /**
     * 刷新树组件筛选条件的自定义参数值转换
     */
    public void transferRefreshFieldValue(Map<String, Object> refreshInfo, String dataId, List<Map<String, Object>> datas, Set<String> fieldIds){
        // Runs exeRefreshCompActionParms on the node set's conditionSet when it has one.
        if (Util.isNotEmpty(refreshInfo.get("conditionSet"))) {
            Map<String, Object> conditionSet = (Map<String, Object>) refreshInfo.get("conditionSet");
            if (Util.isNotEmpty(conditionSet)) {
                this.exeRefreshCompActionParms(conditionSet, datas,dataId, fieldIds);
            }
        }
    }

    /**
     * 解析拖拽树配置中的筛选条件，获取筛选条件对象
     * @return 节点ID：筛选条件对象
     */
    public Map<String, RefreshTreeDTO> getNodeRefreshFilters(Map<String, Object> treeConfig) {
        // Reads refresh filters from the tree config into node id to RefreshTreeDTO, the filterDTO
        // that getCondition receives. Each tree node set gives its override flag, a
        // ConditionTreeDto built from its conditionSet and the raw map; a later set for the same
        // node id replaces an earlier one. Errors are logged and the filters built so far
        // returned.
        Map<String, RefreshTreeDTO> result = new HashMap<>();
        String nodeId;
        try {
            if (Util.isNotEmpty(treeConfig.get("refreshFilter")) && treeConfig.get("refreshFilter") instanceof List) {
                List<Map<String, Object>> refreshFilterList = (List<Map<String, Object>>) treeConfig.get("refreshFilter");
                // 只处理第一条刷新筛选配置
                for (Map<String, Object> filter : refreshFilterList) {
                    if (Util.isNotEmpty(filter.get("treeNodeSet"))) {
                        List<Map<String, Object>> treeNodeSet = (List<Map<String, Object>>) filter.get("treeNodeSet");
                        for (Map<String, Object> nodeSet : treeNodeSet) {
                            nodeId = Util.null2String(nodeSet.get("nodeId"));
                            RefreshTreeDTO refreshFilterDTO = new RefreshTreeDTO();
                            boolean isOverrideFilter = Util.getBooleanValue(Util.null2String(nodeSet.get("isOverrideFilter")));
                            refreshFilterDTO.setIsOverrideFilter(isOverrideFilter);
                            Map<String, Object> conditionSet = (Map<String, Object>) nodeSet.get("conditionSet");
                            if (Util.isNotEmpty(conditionSet)) {
                                String conditionStr = JSONObject.toJSONString(conditionSet);
                                ConditionTreeDto conditionDto = EbuilderConditionUtil.getConditionTreeDto(conditionStr);
                                refreshFilterDTO.setConditionTreeDto(conditionDto);
                                refreshFilterDTO.setConditionMap(conditionSet);
                            }
                            result.put(nodeId, refreshFilterDTO);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            log.error("getNodeRefreshFilters Error:{}", e);
        }
        return result;
    }

    /**
     * 处理节点区域快捷操作
     * @param optionSet 快捷操作
     * @param nodeDatas 节点对应的数据
     * @param nodeId 节点id
     * @return 快捷操作
     */
    public List<Map<String, Object>> handleOptionSet(List<Map<String, Object>> optionSet, List<Map<String, Object>> nodeDatas, String nodeId,VformField primaryField, String compId, String pageId, DataSource dataSource, SimpleEmployee user) {
        // Copies each option set entry and replaces optAction with its processed parameters,
        // computed with the node rows in threadNodeData. The copy is shallow, so nested maps stay
        // shared with the config, and one DTO is reused with only its actions swapped.
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            if (Util.isNotEmpty(optionSet)) {
                TreeActionDTO treeActionDTO = new TreeActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
                for (Map<String, Object> option : optionSet){
                    Map<String, Object> optionMap = new HashMap<>();
                    optionMap.putAll(option);
                    if (Util.isNotEmpty(option.get("optAction"))){
                        //排序事件，把节点数据存入ThreadLocal中用于处理
                        threadNodeData.set(nodeDatas);
                        //处理事件
                        treeActionDTO.setActions(option.get("optAction"));
                        Map<String, Object> optAction = this.newSortActions(treeActionDTO);
                        //清理ThreadLocal
                        threadNodeData.remove();
                        optionMap.put("optAction", optAction);
                    }
                    result.add(optionMap);
                }
            }
        } catch (Exception e) {
            log.error("handleOptionSet Error:{}", e);
        }
        return result;
    }

    /**
     * 完善动作区域信息
     */
    public List<Map<String, Object>> replaceOptionSet(List<Map<String, Object>> optionSetList, TreeActionDTO treeActionDTO, String idVal, Map<String, Map<String, Object>> dataListMap, Map<String, VformField> vformFieldMap){
        // Per-row counterpart for parseTo: each entry is copied without optAction; when the entry
        // has one, its inner actions are resolved for the row through the DTO the caller prepared
        // and written under "actions". An empty list gives null.
        List<Map<String, Object>> result = null;
        try {
            if (Util.isNotEmpty(optionSetList)){
                result = new ArrayList<>();
                for (Map<String, Object> optionSet : optionSetList){
                    //不改变原内容，重新set新的optionSet
                    Map<String, Object> newOptionSet = new HashMap<>();
                    newOptionSet.putAll(optionSet);
                    newOptionSet.remove("optAction");
                    if (Util.isNotEmpty(optionSet.get("optAction"))){
                        Map<String, Object> optAction = (Map<String, Object>) optionSet.get("optAction");
                        treeActionDTO.setActions(optAction.get("actions"));
                        Map<String, Object> optActionParam = this.newSortActions(treeActionDTO);
                        //移除conditionFieldNames字段数据
                        optActionParam.remove("conditionFieldNames");
                        // The stored optAction still carries conditionFieldNames from
                        // handleOptionSet, so the row values are taken from it rather than from
                        // the fresh result, where the key was removed.
                        this.exchangeConditionFieldVal(optAction, newOptionSet, dataListMap, idVal, vformFieldMap);
                        newOptionSet.put("actions", optActionParam.get("actions"));
                    }
                    result.add(newOptionSet);
                }
            }
        }catch (Exception e){
            log.error("replaceOptionSet Error:{}", e);
        }
        return result;
    }

    /**
     * 设置查询数据源的自定义参数，数据源触发字段的赋值
     *
     * @param action 当前行为
     * @param customParam 当前行为的自定义参数
     * @param dataListMap 所有数据，k：fieldId, v:[{dataId:dataVal},]
     * @param idVal 所选id
     * @param vformFieldMap {k：fieldName,vformField}
     */
    public void exchangeConditionFieldVal(Map<String, Object> action, Map<String, Object> customParam, Map<String, Map<String, Object>> dataListMap, String idVal, Map<String, VformField> vformFieldMap){
        // conditionFieldValueMap is set only when the row had values for the condition fields.
        Map<String, Object> conditionFieldValueMap = getConditionFieldValueMap(action, dataListMap, idVal, vformFieldMap);
        if (Util.isNotEmpty(conditionFieldValueMap)){
            customParam.put("conditionFieldValueMap", conditionFieldValueMap);
        }
    }

    /** 数据中心接口返回数据
     *
     * @param sourceType {@link SourceType}
     * @param queryDto
     * @return
     */
    public Map<String, Object> getDataSetData(String sourceType, QueryDto queryDto) {
        // sourceType must name a SourceType constant, or SourceType.valueOf throws. A null
        // response becomes an empty map, in which "list" and "count" are absent.
        log.info("数据源接口查询入参：sourceType:{},queryDto:{}", SourceType.valueOf(sourceType), JSONObject.toJSONString(queryDto));
        Map<String, Object> currentData = dataSetService.getListDatas(SourceType.valueOf(sourceType), queryDto);
        if (currentData == null) {
            currentData = new HashMap<>();
        }
        return currentData;
    }

    /**
     * 获取数据中心接口返回数据
     * @param sourceType
     * @param queryDto
     * @return
     */
    public List<Map<String, Object>> getDataSetListDatas(String sourceType, QueryDto queryDto){
        // Returns null when the response has no list; otherwise the row keys are made
        // case-insensitive.
        Map<String, Object> currentData = getDataSetData(sourceType, queryDto);
        List<Map<String, Object>> currentDataList = (List<Map<String, Object>>) currentData.get("list");
        if (Util.isNotEmpty(currentDataList)){
            currentDataList = EbuilderDBUtil.getCaseInsensitiveMapList(currentDataList);
        }
        return currentDataList;
    }

    /**
     * 主要用于表带过来的数据源
     * @param datas
     * @param primaryField
     * @param showField
     * @return
     */
    public List<Map<String, Object>> getTreeDataList(List<Map<String, Object>> datas, VformField primaryField, VformField preField, VformField selectField, VformField showField,
                                                     VformField associatedField, List<VformField> showFieldInfoList, boolean isRemovePre, VformField iconField) {
        // Flattens rows into node data: pre_id, select_field, associated_id and icon_field when
        // that field is given, then primary_id, unique_key, content (the show field's display
        // value), id, rawData, nodeId and, with show fields, content_card text and
        // content_card_json.
        List<Map<String, Object>> treeDataList = new ArrayList<>();
        for (Map<String, Object> data : datas) {
            Map<String, Object> treeData = new HashMap<>();
            if (Util.isNotEmpty(preField)) {
                treeData.put("pre_id", getFieldVal(data, preField, true));
            }
            if (Util.isNotEmpty(selectField)) {
                treeData.put("select_field", getFieldVal(data, selectField, true));
            }
            if (Util.isNotEmpty(associatedField)) {
                treeData.put("associated_id", getFieldVal(data, associatedField, true));
            }
            if (Util.isNotEmpty(iconField)) {
                String imgUrl = getIconIdOrName(iconField.getComponentKey());
                // Image and file icons read the id form and put it into the preview template;
                // other components use the display form.
                String iconFidVal = getFieldVal(data, iconField, Util.isNotEmpty(imgUrl));
                if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                    iconFidVal = imgUrl.replace(iconField.getComponentKey(), iconFidVal);
                }
                treeData.put("icon_field", iconFidVal);
            }

            String primaryId = getFieldVal(data, primaryField, true);

            treeData.put("primary_id", primaryId);
            String dataId = "";
            if (Util.isNotEmpty(data.get("id"))) {
                //优先使用数据自带的id，否则取uniqueKey，都为空时取主键值
                dataId = Util.null2String(data.get("id"));
            } else {
                dataId = getUniqueKey(data);
            }
            // id falls back from the row id to the unique key, then to the primary value.
            if (Util.isEmpty(dataId)) {
                dataId = primaryId;
            }
            treeData.put("unique_key", getUniqueKey(data));
            treeData.put("content", Util.null2String(getFieldVal(data, showField, false)));
            treeData.put("id", dataId);
            treeData.put("rawData", data);
            String nodeId = Util.null2String(data.get("nodeId"));
            if (Util.isNotEmpty(nodeId)) {
                treeData.put("nodeId", nodeId);
            }

            if (Util.isNotEmpty(showFieldInfoList)) {
                StringBuffer title = new StringBuffer();
                Map<String, Object> showFieldMap = new HashMap<>();
                for (VformField vformField : showFieldInfoList) {
                    String fieldVal = getFieldVal(data, vformField, false);
                    if (Util.isNotEmpty(fieldVal)) {
                        String name = Util.null2String(vformField.getIdStr());
                        showFieldMap.put(name, fieldVal);
                        title.append(fieldVal).append(" ");
                    }
                }
                treeData.put("content_card", title.toString());
                treeData.put("content_card_json", JSONObject.toJSONString(showFieldMap));
            }
            treeDataList.add(treeData);
        }

        List<Map<String, Object>> nodeDatas = new ArrayList<>();
        nodeDatas.addAll(treeDataList);
        // isRemovePre drops every row whose pre_id equals some row's primary_id, keeping only rows
        // whose parent is not in the same batch; with A (primary 1) and B (pre_id 1), B is
        // removed.
        if (Util.isNotEmpty(treeDataList) && isRemovePre) {
            for (Map<String, Object> nodeData : treeDataList) {
                String primary_id = Util.null2String(nodeData.get("primary_id"));
                for (Map<String, Object> nodeData1 : treeDataList) {
                    String pre_id = Util.null2String(nodeData1.get("pre_id"));
                    if (pre_id.equals(primary_id)) {
                        nodeDatas.remove(nodeData1);
                    }
                }

            }

        }

        return nodeDatas;
    }

    /**
     * 根据节点配置的字段生成树数据
     *
     * @param datas
     * @param node
     */
    public List<Map<String, Object>> getTreeDataList(List<Map<String, Object>> datas, Map<String, Object> node, Map<String, List<VformField>> allNodesFields) {
        // Resolves the node's fields from its config and flattens the rows without removing
        // children; returns null when the node has no fields.
        String nodeId = Util.null2String(node.get("id"));
        List<VformField> vformFieldList = allNodesFields.get(nodeId);
        if (Util.isEmpty(vformFieldList)) {
            return null;
        }
        Map<String, VformField> vformFieldMap = getNodeFieldMap(node, allNodesFields);
        VformField preField = getPrevPointerField(node, vformFieldMap);
        VformField primaryField = getPrimaryKeyField(node, vformFieldMap);
        VformField showField = getShowField(node, vformFieldMap);
        VformField associatedField = getAssociatedField(node, vformFieldMap);
        getParentField(node, vformFieldMap);
        VformField selectField = getEnableSelectGroupField(node, vformFieldMap);
        VformField iconField = getIconField(node, vformFieldMap);
        List<VformField> showFieldList = getShowFieldList(vformFieldList, node);
        List<Map<String, Object>> treeDataList = getTreeDataList(datas, primaryField, preField, selectField, showField, associatedField, showFieldList, false, iconField);
        return treeDataList;
    }

    /**
     * 获取节点字段map,k:fieldname
     * @param node
     * @param allNodesFields
     * @return
     */
    public Map<String, VformField> getNodeFieldMap(Map<String, Object> node, Map<String, List<VformField>> allNodesFields) {
        // Unlike getNodeFieldList this returns null, not an empty map, when the node has no
        // fields.
        String nodeId = Util.null2String(node.get("id"));
        List<VformField> vformFieldList = allNodesFields.get(nodeId);
        if (Util.isEmpty(vformFieldList)) {
            return null;
        }
        Map<String, VformField> vformFieldMap  = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        if (Util.isNotEmpty(vformFieldMap)){
            vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
        }
        return vformFieldMap;
    }

    /**
     * 获取节点上级指针字段
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getPrevPointerField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        // The prev-pointer, primary, show, associated and parent getters convert the configured id
        // to a system key before the lookup; a field not in the map gives null.
        String prevPointer = Util.null2String(node.get("prevPointer"));
        prevPointer = FieldsUtil.getSystemKeyById(prevPointer);
        VformField field = vformFieldMap.get(prevPointer);
        return field;
    }

    /**
     * 获取节点主键字段
     * @param node
     * @return
     */
    public VformField getPrimaryKeyField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String primaryKey = Util.null2String(node.get("primaryKey"));
        primaryKey = FieldsUtil.getSystemKeyById(primaryKey);
        VformField field = vformFieldMap.get(primaryKey);
        return field;
    }

    /**
     * 获取节点显示字段
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getShowField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String showField = Util.null2String(node.get("showField"));
        showField = FieldsUtil.getSystemKeyById(showField);
        VformField field = vformFieldMap.get(showField);
        return field;
    }

    /**
     * 获取节点关联字段
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getAssociatedField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String associatedField = Util.null2String(node.get("associatedField"));
        associatedField = FieldsUtil.getSystemKeyById(associatedField);
        VformField field = vformFieldMap.get(associatedField);
        return field;
    }

    /**
     * 获取节点父节点字段
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getParentField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        String parentField = Util.null2String(node.get("parentField"));
        parentField = FieldsUtil.getSystemKeyById(parentField);
        VformField field = vformFieldMap.get(parentField);
        return field;
    }

    /**
     * 启用多选字段，非多选返回null
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getEnableSelectGroupField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        // The select-group and icon getters look fields up by the raw configured id, without
        // system key conversion; a disabled select group or missing icon gives null.
        String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
        VformField field = null;
        if ("true".equals(enableSelectGroup)) {
            Map<String, Object> selectFieldInfo = (Map<String, Object>) node.get("selectField");
            String selectFieldId = Util.null2String(selectFieldInfo.get("fieldId"));
            field = vformFieldMap.get(selectFieldId);
        }
        return field;
    }

    /**
     * 获取图标字段，不启用图标返回null
     * @param node
     * @param vformFieldMap
     * @return
     */
    public VformField getIconField(Map<String, Object> node, Map<String, VformField> vformFieldMap) {
        Map<String, Object> icon = (Map<String, Object>) node.get("icon");
        VformField field = null;
        if (!Util.isEmpty(icon)) {
            String iconFieldId = Util.null2String(icon.get("iconField"));
            if (Util.isNotEmpty(iconFieldId)){
                field = vformFieldMap.get(iconFieldId);
            }
        }
        return field;
    }

    /**
     * 节点显示字段列表,单个字段显示/卡片模式。
     * @param vformFieldList
     * @param node
     * @return
     */
    public List<VformField> getShowFieldList(List<VformField> vformFieldList, Map<String, Object> node) {
        // Card mode keeps the fields named in showFieldCard, in vformFieldList order. Otherwise
        // the list holds the single show field, which is null when not found; getFieldVal returns
        // "" for a null field, so such a list yields no display values.
        List<VformField> showFieldList = new ArrayList<>();
        List<String> fieldNameList = new ArrayList<>();

        String isCardMode = Util.null2String(node.get("isCardMode"));
        boolean isCardShowField = Util.isNotEmpty(node.get("showFieldCard")) && "true".equals(isCardMode);
        if (isCardShowField) {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                fieldNameList = fieldInfoList.stream().map(e -> Util.null2String(e.get("name"))).collect(Collectors.toList());
            }
            for (VformField vformField : vformFieldList) {
                String fieldName = Util.null2String(vformField.getName());
                if (fieldNameList.contains(fieldName)) {
                    showFieldList.add(vformField);
                }
            }
        } else {
            Map<String, VformField> vformFieldMap  = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            String showFieldId = FieldsUtil.getSystemKeyById(Util.null2String(node.get("showField")));
            VformField showField = vformFieldMap.get(showFieldId);
            showFieldList.add(showField);
        }
        return showFieldList;
    }

    /**
     * 获取所有字段封装的queryDto
     * @param vformFieldList
     * @return
     */
    public List<QueryFieldDto> getAllFieldDtoList(List<VformField> vformFieldList){
        // One main-field query field per field, with no side effects, unlike the three-argument
        // form.
        List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
        for (VformField vformField : vformFieldList) {
            QueryFieldDto queryFieldDto = getQueryFieldDto(vformField);
            queryFieldDtoList.add(queryFieldDto);
        }
        return queryFieldDtoList;
    }

    /**
     * 获取当前节点数据
     *
     * @param customResult
     * @param node
     * @return
     */
    private List<WeaTreeNode> getCurrentNodeDatass(List<WeaTreeNode> customResult, Map<String, Object> node) {
        // Tree nodes belong to a config node when their id contains the node id, a substring test.
        String nodeId = Util.null2String(node.get("id"));
        List<WeaTreeNode> currentNodeDatas = new ArrayList<>();
        for (WeaTreeNode weaTreeNode : customResult) {
            String nodeDataId = weaTreeNode.getId();
            if (nodeDataId.contains(nodeId)) {
                currentNodeDatas.add(weaTreeNode);
            }
        }
        return currentNodeDatas;

    }
}
