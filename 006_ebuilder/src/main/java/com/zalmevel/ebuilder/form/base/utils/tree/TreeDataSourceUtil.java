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

@Component
public class TreeDataSourceUtil implements MultilangSetService {

    private final static Logger log = LoggerFactory.getLogger(TreeDataSourceUtil.class);

    public static final String Separator = "_";
    public static final String FORMGROUP = "weaver-ebuilder-form-service";
    public static final String FLOWGROUP = "weaver-workflow-report-serviceworkflowreport";
    //每次获取的数据量
    public static final int currentPageSize = 200;

    //用来存临时数据
    public ThreadLocal<List<Map<String, Object>>> threadNodeData = new ThreadLocal<>();

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private DataSetService dataSetService;

    @Autowired
    private TreeCommonUtils treeCommonUtils;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private OperatorInfoRestRPCService operatorInfoRest;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    @Autowired
    private RightSqlUtil rightSqlUtil;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    public ConditionTreeDto getCondition(Map<String, Object> node, List<String> primaryIdList,
                                         VformField preField, List<String> preIdList,
                                         VformField associatedField, List<String> asscociateIdList,
                                         DataSource dataSource, VformField primaryField, boolean isSubCompany,
                                         Map<String, ConditionTreeDto> filterConditionInfo, RefreshTreeDTO filterDTO) {
        ConditionTreeDto condition = new ConditionTreeDto();
        condition.setConditionList(new ArrayList<>());
        // Relationship "1" is set on the outer condition that combines every condition added
        // below.
        condition.setRelationship("1");
        condition.setIsParent(true);
        //数据表id
        String tableId = dataSource.getDsTableId();
        //过滤组件是否设置是否覆盖手动设置的过滤条件
        boolean isOverrideFilter = false;
        // The filter component's condition is always added when present; isOverrideFilter only
        // decides whether the node's own filter is added as well.
        if (filterDTO != null) {
            isOverrideFilter = filterDTO.getIsOverrideFilter();
            ConditionTreeDto filterCondition = filterDTO.getConditionTreeDto();
            if (filterCondition != null) {
                condition.getConditionList().add(filterCondition);
            }
        }
        if (!isOverrideFilter) {
            //处理节点查询过滤条件
            if (Util.isNotEmpty(node) && Util.isNotEmpty(filterConditionInfo)) {
                String nodeId = Util.null2String(node.get("id"));
                // Converting to JSON and back turns whatever is stored for the node into a
                // ConditionTreeDto, and yields null when the node has no entry.
                String conditionJson = JSONObject.toJSONString(filterConditionInfo.get(nodeId));
                ConditionTreeDto conditionEditorForSearch = JSONObject.parseObject(conditionJson, ConditionTreeDto.class);
                if (isNotEmptyCondition(conditionEditorForSearch)) {
                    condition.getConditionList().add(conditionEditorForSearch);
                }
            } else if (Util.isNotEmpty(node) && Util.isNotEmpty(node.get("filter"))) {
                //处理初始化节点查询过滤条件
                Object filter = node.get("filter");
                String conditionData = JSONObject.toJSONString(filter);
                ConditionTreeDto conditionEditorForSearch = getConditionEditorForSearchNew(conditionData);
                if (isNotEmptyCondition(conditionEditorForSearch)) {
                    condition.getConditionList().add(conditionEditorForSearch);
                }
            }
        }
        //数据模型获取数据方式设置
        dataSource.getDsSourceType();
        ConditionTypeEnum compareType = ConditionTypeEnum.IN;
        // In sub-company mode only the associated field is filtered, on preIdList, and only when
        // that list is not empty; primary and parent-field filters are skipped.
        if (isSubCompany) {
            if (Util.isNotEmpty(associatedField)) {
                if (Util.isNotEmpty(preIdList)) {
                    ConditionTreeDto preConditionTreeDto = getConditionTree(tableId, associatedField, preIdList, compareType);
                    condition.getConditionList().add(preConditionTreeDto);
                }
            }
        } else {
            if (Util.isNotEmpty(associatedField)) {
                // Outside sub-company mode the associated field is filtered on asscociateIdList
                // even when that list is empty.
                ConditionTreeDto preConditionTreeDto = getConditionTree(tableId, associatedField, asscociateIdList, compareType);
                condition.getConditionList().add(preConditionTreeDto);
            }
            // Filtering by primary ids replaces the parent-field filter; the parent ids are used
            // only when no primary ids are given.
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
        Map<String, List<String>> result = new HashMap<>();
        String formDataRightSql = "";
        String.join(",", dataIdList);
        String tenantKey = Util.null2String(user.getTenantKey());
        //当前登录人
        String employeeId = Util.null2String(user.getEmployeeId());
        if ("physical".equalsIgnoreCase(Util.null2String(obj.getTableType()))) {
            //物理表单
            formDataRightSql = "select form_table_data.id as id,form_table_data.form_data_id as formDataId from " + obj.getTableName() + " form_table_data ";
            // The tenant key is joined into the SQL text directly, not bound as a parameter.
            formDataRightSql += " where form_table_data.data_status='1' and form_table_data.delete_type=0 and form_table_data.tenant_key='" + user.getTenantKey() + "' ";
        } else {
            //逻辑表单
            formDataRightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + user.getTenantKey() + "' and delete_type = 0 ";
        }
        // The inner query is wrapped with the alias tcheckright, which must match
        // mainDataTableAlias below so the permission SQL added by getSql can refer to its columns.
        formDataRightSql = "select tcheckright.* from (" + formDataRightSql + ") tcheckright where 1=1 ";
        //sql参数
        List<Map<String, Object>> formDataParamsMap = new ArrayList<Map<String, Object>>();
        //权限判断sql生成，以下参数不可修改
        Map<String, String> annotationValueMap = new HashMap<String, String>();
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
        boolean canEditWfData = rightSqlUtil.hasAllDataRight(obj.getId(), user, "6", "obj");
        List<String> canEditAll = new ArrayList<>();
        // canEditAll and canDelAll hold the string form of true, one entry per general right
        // granted, so an empty list means no general right.
        if (canEditEbData) {
            canEditAll.add(Util.null2String(canEditEbData));
        }
        if (canEditWfData) {
            canEditAll.add(Util.null2String(canEditWfData));
        }
        // A null list here means either that general edit rights were granted or that no
        // node-level lookup ran; callers should look at canEditAll to tell these apart.
        List<String> updateRightFormDataIds = null;
        // The per-record lookup runs only when neither the form-data edit right (type 2) nor the
        // workflow edit right (type 6) is granted for all data.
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
        // Delete follows the same pattern as edit: type 7 checked against workflow and type 3
        // against obj, and a per-record lookup only when neither is granted.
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
        List<String> formDataIds = new ArrayList<>();
        try {
            List<Map<String, Object>> paramsValMap = new ArrayList<Map<String, Object>>();
            Util.null2String(user.getTenantKey());
            //当前登录人信息
            String employeeId = Util.null2String(user.getEmployeeId());
            BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();
            String permissionTypeStr = Util.null2String(annotationValueMap.get("permissionType"));
            // The single permission type put in by the caller is widened here into the set used
            // with "in", which is why the compare operator is switched from "=" to "in" on the
            // next line; both writes change the caller's map.
            annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes(permissionTypeStr));
            annotationValueMap.put("permissionTypeCompare", "in");
            Object[] rightSql = baseDataPermissionServicePerformance.getSql(formDataRightSql, paramsValMap, annotationValueMap);
            String newSql = Util.null2String(rightSql[0]);
            paramsValMap = (List<Map<String, Object>>) rightSql[1];

            //流程数据权限
            List<Map<String, Object>> flowParamsValMap = new ArrayList<Map<String, Object>>();
            String nodeStr = "";
            if (isEdit) {
                // The same annotation map is reused for the workflow query, with type 6 for edit
                // and 7 for delete, matching the workflow checks made in getFormTreeRight.
                annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("6"));
                nodeStr = currentNodeId + "_edit_" + employeeId;
                log.info("====获取编辑权限  nodeId:{},formDataRightSql:{},annotationValueMap:{}", currentNodeId, formDataRightSql, annotationValueMap);
            } else {
                annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("7"));
                nodeStr = currentNodeId + "_delete_" + employeeId;
                log.info("====获取删除权限  nodeId:{},formDataRightSql:{},annotationValueMap:{}", currentNodeId, formDataRightSql, annotationValueMap);
            }
            Object[] flowRightSql = baseDataPermissionServicePerformance.getSql(formDataRightSql, flowParamsValMap, annotationValueMap);
            String newFlowSql = Util.null2String(flowRightSql[0]);
            flowParamsValMap = (List<Map<String, Object>>) flowRightSql[1];

            //新的sql
            newSql = newSql + " union " + newFlowSql;

            // Workflow parameters are appended after the object parameters to follow the order of
            // the placeholders in the joined SQL; reversing this order would bind values to the
            // wrong placeholders.
            paramsValMap.addAll(flowParamsValMap);

            List<Object> paramMapList = new ArrayList<>();
            for (int i = 0; i < paramsValMap.size(); i++) {
                Map<String, Object> paramMap = paramsValMap.get(i);
                // paramsValMap holds one map per bound value, and entry i is read only under the
                // key "param_" + i; an entry without that key is dropped rather than bound as
                // null, so the placeholder count must match the non-null values collected here.
                Object val = paramMap.get("param_" + i);
                if (val != null) {
                    paramMapList.add(val);
                }
            }
            //执行sql
            List<Map<String, Object>> resultList = Optional.ofNullable(ebBaseSelectService.executeSelectSql(newSql, paramMapList, obj, user)).orElse(new ArrayList<>());
            // Rows are made case-insensitive so that "id" is found whatever case the database
            // returns for column names.
            resultList = EbuilderDBUtil.getCaseInsensitiveMapList(resultList);
            formDataIds = resultList.stream().map(item -> Util.null2String(item.get("id"))).collect(Collectors.toList());
            // The result is cached under nodeId_edit_employeeId or nodeId_delete_employeeId, the
            // same keys getFormTreeRight reads first, so later calls for that node and user skip
            // the query.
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
        // The output list is cleared first, so its previous contents are replaced and never
        // appended to.
        tlist.clear();
        fieldOptions = EbuilderDBUtil.getCaseInsensitiveMapList(fieldOptions);
        TreeActionDTO treeActionDTO = new TreeActionDTO(actions.get("actions"), null, pageId, compId, nodeId,
                TreeTypeEnum.SELECT, null, null, null, null, fieldOptions, false, current);
        for (Map<String, Object> optionMap : fieldOptions) {
            String optionId = Util.isNotEmpty(optionMap.get("value")) ? Util.null2String(optionMap.get("value")) : Util.null2String(optionMap.get("id"));
            String optionName = Util.isNotEmpty(optionMap.get("name")) ? Util.null2String(optionMap.get("name")) : Util.null2String(optionMap.get("optionName"));
            List<WeaTreeNode> childNodes = optionToDataIdMap.get(optionId);
            //无数据且不显示空选项，或显示空选项时跳过"-1"选项
            if (!Util.isNotEmpty(childNodes) && !isShowMapEmpty || isShowMapEmpty && "-1".equals(optionId)) {
                continue;
            }
            WeaTreeNode weaTreeNode = new WeaTreeNode();
            // For example, node "12" and option "3" give the id "12_3_selectField".
            weaTreeNode.setId(nodeId + "_" + optionId + "_selectField");
            String iconStr = getIconJson(true, iconPath, iconStyle);
            weaTreeNode.setIcon(iconStr);
            weaTreeNode.setTitle(optionName);
            weaTreeNode.setContent(optionName);
            treeActionDTO.setDataMap(optionMap);
            Map<String, Object> customParameters = newSortActions(treeActionDTO);
            customParameters.remove("conditionFieldNames");
            if (Util.isNotEmpty(pageInfo)) {
                customParameters.put("childPageInfo", pageInfo);
            }
            weaTreeNode.setCustomParameters(customParameters);
            if (Util.isNotEmpty(childNodes)) {
                // Children are attached only when defaultExpandedLevel is above zero, but the node
                // is still marked as not a leaf so it can be expanded later.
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

    public Map<String, Object> relaceSelectFieldParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data) {
        return null;
    }

    /**
     * 按选项值替换选择字段动作中的参数值
     */
    public Map<String, Object> relaceSelectFieldParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data,
                                                            Map<String, List<List<Map<String, Object>>>> selectEventGroup, List<String> selectClickActionIds) {
        String optionId = Util.null2String(data.get("value"));
        String selectCompId = Util.null2String(customParameters.get("selectCompId"));
        // selectCompId is taken out of customParameters, so it is not passed on in the returned
        // map.
        customParameters.remove("selectCompId");
        if (Util.isNotEmpty(actions)) {
            //深拷贝动作，避免修改原数据
            List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
            for (Map<String, Object> map : actions) {
                newActions.add((Map<String, Object>) SerializationUtils.clone((Serializable) map));
            }
            for (Map<String, Object> action : newActions) {
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                String targetConditionId = "";
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> paramsMap = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map<String, Object>) record.get("page");
                    // Every record is expected to carry a page map; a record without one fails
                    // here.
                    String pageType = Util.null2String(page.get("pageType"));
                    List<Map<String, Object>> newParamsMap = new ArrayList<>();
                    if (Util.isNotEmpty(paramsMap)) {
                        for (Map<String, Object> param : paramsMap) {
                            // Only params that contain a "value" key are kept; any others are
                            // dropped from the rebuilt list.
                            if (param.containsKey("value")) {
                                targetConditionId = Util.null2String(param.get("targetConditionId"));
                                param.remove("targetConditionId");
                                // For SEARCH pages the param name is given a suffix so it is
                                // unique per page and component; for example, name "a", page "p1"
                                // and component "c2" become "a_selectField_p1_c2".
                                if ("SEARCH".equalsIgnoreCase(pageType)) {
                                    String name = Util.null2String(param.get("name")) + "_selectField_"
                                            + Util.null2String(page.get("pageId")) + "_" + selectCompId;
                                    param.put("name", name);
                                }
                                // A list value is replaced by the first non-empty entry found
                                // under the current option id; if none matches, the list is left
                                // in place as it was.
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
                    // A single targetConditionId param is always appended, holding the value from
                    // the last param that had one, or an empty string.
                    newParamsMap.add(targetConditionIdMap);
                    record.put("params", newParamsMap);
                }
            }
            // When event groups exist they are what gets stored as actions; the cloned actions are
            // passed in only to update those groups.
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

    public List<Map<String, Object>> sortSelectFieldActions(List<Map<String, Object>> actions, List<Map<String, Object>> fieldOptions) {
        return null;
    }
}
