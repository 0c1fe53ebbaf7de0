package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.mybatis.permission.impl.BaseDataPermissionServicePerformance;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderCommonUtil;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.SerializationUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class TreeUtil implements MultilangSetService {

    private String tenantKey;
    private String compId;
    private String pageId;
    private Long employeeId;
    private static int currentPageSize = 200;
    private Map<String, Object> pageInfoMap;
    private int pageNum;
    private Map<String, Object> nodeRightMap;

    @Autowired
    private FormUtil formUtil;
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;
    @Autowired
    private FilterFormDataService filterFormDataService;
    @Autowired
    private EbuilderCommonUtil ebuilderCommonUtil;
    @Autowired
    ObjDao objDao;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private TreeCommonUtils treeCommonUtils;

    /**
     * Builds the read permission query and the edit (permission type "6") or delete (type "7")
     * permission query for the employee, runs both as one UNION, and returns the matching form
     * data ids. annotationValueMap is modified in place, so its permissionType entry differs after
     * the call.
     */
    private List<String> getTreeRightSql(String formDataRightSql, List<Map<String, Object>> formDataParamsMap, Map<String, String> annotationValueMap, boolean isEdit,
                                         String currentNodeId, Obj obj) {
        List<String> formDataIds = new ArrayList<>();

        try {
            //获取权限sql及参数
            List<Map<String, Object>> paramsValMap = new ArrayList<>();
            TenantRpcContext.setTargetEmployeeId(Util.null2String(employeeId));
            String permissionTypeStr = com.zalmevel.ebuilder.form.common.utils.Util.null2String(annotationValueMap.get("permissionType"));
            annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes(permissionTypeStr));
            annotationValueMap.put("permissionTypeCompare", "in");

            BaseDataPermissionServicePerformance baseDataPermissionServicePerformance = new BaseDataPermissionServicePerformance();

            // The permission service fills paramsValMap with one map per placeholder, keyed
            // "param_<index>"; the loop further down relies on that key scheme to rebuild the
            // positional parameter list.
            Object[] rightSql = baseDataPermissionServicePerformance.getSql(formDataRightSql, paramsValMap, annotationValueMap);
            String newSql = Util.null2String(rightSql[0]);
            paramsValMap = (List<Map<String,Object>>) rightSql[1];

            // 获取有编辑权限、删除权限的sql
            List<Map<String, Object>> flowParamsValMap = new ArrayList<>();
            String nodeStr = "";
            if (isEdit) {
                annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("6"));
                nodeStr = currentNodeId + "_edit_" + employeeId;
            } else {
                annotationValueMap.put("permissionType", DataSqlUtil.getCheckPermissionTypes("7"));
                nodeStr = currentNodeId + "_delete_" + employeeId;
            }

            // The edit or delete permission query gets its own parameter list, so its placeholders
            // can be appended after the read query's parameters in the same order as the two SQL
            // parts are joined.
            Object[] flowRightSql = baseDataPermissionServicePerformance.getSql(formDataRightSql, flowParamsValMap, annotationValueMap);
            String newFlowSql = Util.null2String(flowRightSql[0]);
            flowParamsValMap = (List<Map<String,Object>>) flowRightSql[1];
            // UNION also removes duplicate rows, so a record visible through both the read and the
            // edit/delete permission appears once in formDataIds.
            newSql = newSql + " union " + newFlowSql;
            paramsValMap.addAll(flowParamsValMap);
            List<Object> paramMapList = new ArrayList<>();
            // Map i is read only under key "param_i"; a map with a differently numbered key or a
            // null value is skipped, which would leave the positional parameters shorter than the
            // placeholders in newSql.
            for (int i = 0; i < paramsValMap.size(); i++) {
                Map<String, Object> paramMap = paramsValMap.get(i);
                Object val = paramMap.get("param_" + i);
                if (val != null) {
                    paramMapList.add(val);
                }
            }
            log.info("isEdit:{},newsql:{},paramMapList:{}",isEdit,newSql,JSONObject.toJSONString(paramMapList));
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            List<Map<String, Object>> resultList = Optional.ofNullable(ebBaseSelectService.executeSelectSql(newSql, paramMapList, obj, user)).orElse(new ArrayList<>());
            resultList = EbuilderDBUtil.getCaseInsensitiveMapList(resultList);
            formDataIds = resultList.stream().map(item -> Util.null2String(item.get("formDataId"))).collect(Collectors.toList());
            // Results are cached per node, per action and per employee, e.g. node "n1" in edit
            // mode for employee 5 is stored under "n1_edit_5". nodeRightMap must already exist,
            // which getNodeRightMap ensures.
            nodeRightMap.put(nodeStr, formDataIds);
        } catch (Exception e) {
            log.error("getTreeRightSql Error:{}", e.getMessage(), e);
        }
        return formDataIds;
    }

    /**
     * 获取字段权限
     */

    private Map<String, Object> getFieldRightMap(Obj obj,List<Map<String, Object>> TnodeDatas, Map<String, Object> preMap){
        Map<String, Object> preFieldRight = new HashMap<>();
        String preFieldId = Util.null2String(preMap.get("fieldId"));
        String preComponentKey = Util.null2String(preMap.get("componentKey"));

        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        user.setId(employeeId);
        List<String> optionIdList = TnodeDatas.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
        Map<String, Object> ebuilderNameMap = null;
        // For Ebuilder association fields, the option ids are resolved to display names in a
        // single batch call. The loop below then looks each name up by id instead of using the raw
        // id.
        if(ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(preComponentKey)){
            String objId = Util.null2String(obj.getId());
            Long appId = obj.getAppId();
            ebuilderNameMap = Optional.ofNullable(ebFormRuntimeService.getEbuilderParams(optionIdList, Util.getLongValue(preFieldId), user, objId, objId,appId)).orElse(new HashMap<>());
        }
        for (Map<String, Object> item : TnodeDatas) {
            String formDataId =Util.null2String(item.get("formDataId"));
            Map<String,Object> preFieldInfo = new HashMap<>();
            String fieldContent = Util.null2String(item.get("id"));
            String fieldOptionId = Util.null2String(item.get("id"));
            if(ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(preComponentKey)){
                // ebuilderNameMap is non-null here because the same component key check above
                // assigned it; a missing id yields an empty string.
                fieldContent =Util.null2String(ebuilderNameMap.get(fieldOptionId));
            }
            String isFlow = Util.null2String(item.get("is_flow"));
            Map<String,Object> value = fieldsUtil.getTreeAssoFieldData(fieldContent,fieldOptionId,user,preComponentKey,formDataId);


            preFieldInfo.put("formDataId",formDataId);
            preFieldInfo.put("isFlow",isFlow);
            preFieldInfo.put("value",value);
            preFieldInfo.put("fieldId",preFieldId);
            preFieldRight.put(formDataId,preFieldInfo);
        }

        return preFieldRight;
    }

    /**
     * Resets nodeRightMap on every call, so this must run before getTreeRightSql, which writes
     * into it. For each node with rights enabled and create permission granted, it adds one
     * "create" entry per distinct form to the result. It records the entry under the node id in
     * nodeRightMap even when the form was already listed.
     */
    public List<Map<String, Object>> getNodeRightMap(List<Map<String, Object>> nodeList) {
        List<Map<String, Object>> result = new ArrayList<>();
        this.nodeRightMap = new HashMap<>();
        if (Util.isEmpty(nodeList))
            return result;

        List<Long> fieldIds = new ArrayList<>();
        List<String> objIdList = new ArrayList<>();
        // fieldIds is gathered, but nothing below reads it.
        nodeList.stream().forEach(e -> {
            Long associatedField = Util.getLongValue(Util.null2String(e.get("associatedField")));
            Long parentField = Util.getLongValue(Util.null2String(e.get("parentField")));
            fieldIds.add(parentField);
            fieldIds.add(associatedField);
        });
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        // employeeId must be set before this call; a null value fails on longValue().
        int languageId = I18nLanguageUtil.getLangId(employeeId.longValue());
        for (int i = 0; i < nodeList.size(); i++) {
            Map<String, Object> currentNode = nodeList.get(i);
            Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
            String objId = Util.null2String(dataSet.get("id"));
            String objName = Util.null2String(dataSet.get("text"));
            Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(currentNode);
            if(Util.isNotEmpty(currentNode.get("nodeOperateSet"))){
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                String openModeToNew = Util.null2String(nodeOperateSet.get("openModeToNew"));
                if(enableRightSet.equalsIgnoreCase("true")){
                    // 获取新建权限  添加表单信息
                    boolean canCreate = ebFormRuntimeService.validateDataCreatePermission(user, Util.getLongValue(objId), appId);
                    if (canCreate) {
                        String name = SystemEnv.getHtmlLabelName(54107L, languageId, tenantKey,"表单");
                        // Strips the trailing localized "form" label before adding the "new"
                        // prefix, so a form named "Order Form" is shown as "New Order" rather than
                        // "New Order Form". The length check keeps the substring index from going
                        // negative.
                        if (objName.endsWith(name)) {
                            int nameLength = objName.length() - name.length() > 0 ? objName.length() - name.length() : 0;
                            objName = objName.substring(0, nameLength);
                        }
                        objName = SystemEnv.getHtmlLabelName(54007L, languageId, tenantKey,"新建") + objName;
                        Map<String, Object> createObjInfo = new HashMap<>();
                        createObjInfo.put("objId", objId);
                        createObjInfo.put("objName", objName);
                        createObjInfo.put("openModeToNew",openModeToNew);
                        // Only the first node for a given form adds a create entry to the result
                        // list, which keeps duplicate "create" buttons out of the list when
                        // several nodes share a form.
                        if(!objIdList.contains(objId)){
                            objIdList.add(objId);
                            result.add(createObjInfo);
                        }
                        String nodeId =Util.null2String(currentNode.get("id"));
                        Map<String, Object> nodeMap = new HashMap<>();
                        nodeMap.putAll(createObjInfo);
                        String associatedField = Util.null2String(currentNode.get("associatedField"));
                        String parentNode = Util.null2String(currentNode.get("parentNode"));
                        String parentField = Util.null2String(currentNode.get("parentField"));
                        // Field metadata is attached only when the node has an associated field, a
                        // parent node and a parent field. Root nodes therefore carry only the
                        // create info.
                        if(Util.isNotEmpty(associatedField) && Util.isNotEmpty(parentNode) && Util.isNotEmpty(parentField)){
                            Long associateAppId = EbRuntimeHelper.extractAppIdFromNodeConfig(currentNode);
                            Map<String,Object> associatedFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(associatedField), associateAppId, user.getTenantKey());
                            Map<String,Object> parentFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(parentField), associateAppId, user.getTenantKey());

                            nodeMap.put("associatedFieldMap",associatedFieldMap);
                            nodeMap.put("parentFieldMap",parentFieldMap);
                        }
                        nodeRightMap.put(nodeId,nodeMap);
                    }
                }
            }
        }
        return result;
    }

    public Map<String, Object> relaceSelectFieldParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data) {

        return null;
    }

    /**
     * 替换下单选字段点击事件中的参数值
     *
     * @param customParameters 自定义参数
     * @param actions       要执行的action
     * @param data          点击的单选选项
     */
    public Map<String, Object> relaceSelectFieldParamsValue(Map<String, Object> customParameters, List<Map<String, Object>> actions, Map<String, Object> data,Map<String, List<List<Map<String, Object>>>> selectEventGroup,List<String> selectClickActionIds) {
        String optionId = Util.null2String(data.get("id"));
        Util.null2String(data.get("optionName"));
        String selectCompId = Util.null2String(customParameters.get("selectCompId"));
        customParameters.remove("selectCompId");
        if (Util.isNotEmpty(actions)) {
            //深克隆
            List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
            for (Map<String, Object> map : actions) {
                newActions.add((Map) SerializationUtils.clone((Serializable) map));
            }
            for (Map<String, Object> action : newActions) {
                Map<String, Object> record = (Map<String, Object>) action.get("record");
                String targetConditionId = "";
                if (Util.isNotEmpty(record)) {
                    List<Map<String, Object>> paramsMap = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map<String, Object>) record.get("page");
                    // A record without a "page" entry fails here with a null pointer.
                    String pageType = Util.null2String(page.get("pageType"));
                    List<Map<String, Object>> newParamsMap = new ArrayList<>();
                    if (Util.isNotEmpty(paramsMap)) {
                        for (Map<String, Object> param : paramsMap) {
                            // Only parameters that have a "value" key are kept; all others are
                            // dropped from the rebuilt list.
                            if (param.containsKey("value")) {
                                // Each kept parameter overwrites targetConditionId, so the record
                                // ends up carrying the id from its last valued parameter.
                                targetConditionId = Util.null2String(param.get("targetConditionId"));
                                param.remove("targetConditionId");
                                /**
                                 * 如果是筛选  则修改参数名称
                                 */
                                if ("SEARCH".equalsIgnoreCase(pageType)) {
                                    // Search pages get a unique parameter name, e.g.
                                    // "f1_selectField_p9_c3". Search parameters from different
                                    // select components or pages therefore do not collide.
                                    String name = Util.null2String(param.get("name")) + "_selectField_" + Util.null2String(page.get("pageId")) + "_" + selectCompId;
                                    param.put("name", name);
                                }
                                // The value list was built by sortSelectFieldActions as one map
                                // per option, keyed by option id. The first non-empty entry for
                                // the clicked option replaces the whole list. If no entry matches,
                                // the list stays as it was.
                                if (param.get("value") instanceof List) {
                                    List<Map<String, Object>> values = (List) param.get("value");
                                    for (Map<String, Object> value : values) {
                                        String val = Util.null2String(value.get(optionId));
                                        if (Util.isNotEmpty(val)) {
                                            param.put("value", val);
                                            break;
                                        }
                                    }
                                    newParamsMap.add(param);
                                }else {
                                    newParamsMap.add(param);
                                }
                            }
                        }
                    }
                    record.put("page", page);
                    Map<String, Object> targetConditionIdMap = new HashMap<>();
                    targetConditionIdMap.put("name", "targetConditionId");
                    targetConditionIdMap.put("value", targetConditionId);
                    // targetConditionId is passed as a separate parameter. It is an empty string
                    // when the record had no valued parameter.
                    newParamsMap.add(targetConditionIdMap);
                    record.put("params", newParamsMap);
                }
            }
            //处理二次事件
            if(Util.isNotEmpty(selectEventGroup)){
                treeCommonUtils.handleEventToAction2(selectEventGroup,selectClickActionIds,newActions);
                customParameters.put("actions", selectEventGroup);
            }else{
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

    /**
     * 排序下单选字段点击事件中的参数值
     *
     * @param actions        要执行的action
     * @param fieldOptions   所有下拉框的选项
     */
    public List<Map<String, Object>> sortSelectFieldActions(List<Map<String, Object>> actions, List<Map<String, Object>> fieldOptions,String nodeId) {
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
                                //修改 参数名称类型
                                String name = "";
                                if (param.get("name") instanceof Map) {
                                    Map<String, Object> nameMap = (Map<String, Object>) param.get("name");
                                    name = "field_" + Util.null2String(nameMap.get("id"));
                                    param.put("name", name);
                                }
                                Map<String, Object> value = (Map<String, Object>) param.get("value");
                                String fid = Util.null2String(value.get("id"));
                                List<Map<String, Object>> actionValues = new ArrayList<>();
                                for (int i = 0; i < fieldOptions.size(); i++) {
                                    Map<String, Object> actionVal = new HashMap<>();
                                    String optionId = Util.null2String(fieldOptions.get(i).get("id"));
                                    String optionName = Util.null2String(fieldOptions.get(i).get("optionName"));
                                    if ("optionId".equalsIgnoreCase(fid)) {
                                        actionVal.put(optionId, optionId);
                                    } else if ("optionName".equalsIgnoreCase(fid)) {
                                        actionVal.put(optionId, optionName);
                                    }
                                    actionValues.add(actionVal);
                                }
                                param.put("value", actionValues);
                            }
                            // The condition id is pageId_compId_nodeId_actionId, so each node and
                            // action pair maps to its own target condition.
                            param.put("targetConditionId",pageId+"_"+compId+"_"+nodeId+"_"+actionId);
                            param.remove("type");
                            param.put("nameType", "fixed");
                        }
                        record.put("params", params);
                    }
                }
                action.put("record", record);
            }
        }
        return actions;
    }

    // 分页获取节点数据，返回是否还有更多数据及分页位置
    private  Map<String,Object> getPageDatas(int childPageNum,String currentNodeSql, List<Map<String, Object>> TnodeDatas,List<Object> paramsList,Obj obj ){
        Map<String,Object> result = new HashMap<>();
        int pageSize = currentPageSize;
        int current = 0;
        boolean hasMore =false;
        if(Util.isNotEmpty(pageInfoMap)){
            current =Util.getIntValue( Util.null2String(pageInfoMap.get("current")), 0);
            childPageNum =Util.getIntValue( Util.null2String(pageInfoMap.get("childPageNum")), 0);
        }
        Page<Map<String, Object>> page = new Page(pageNum,pageSize);
        // Resumes the partly consumed page by skipping the first `current` rows, e.g. current 30
        // on a page of 50 adds rows 30 to 49. When current equals the page size, the page was
        // fully used and is skipped.
        if(childPageNum >= 1 && current != pageSize){
            page.setCurrent(childPageNum);
            ebBaseSelectService.executePageSelectSql(page, currentNodeSql, paramsList, obj, employeeId, tenantKey);
            List<Map<String, Object>> lastDataList = page.getRecords();
            if(Util.isNotEmpty(lastDataList)){
                lastDataList=lastDataList.subList(current, lastDataList.size());
                TnodeDatas.addAll(lastDataList);
            }
        }
        // Reads only one further page. If that page is shorter than the remaining room, TnodeDatas
        // can still end below 200 rows.
        if(TnodeDatas.size()<currentPageSize){
            childPageNum++;
            page.setCurrent(childPageNum);
            page.setSearchCount(true);
            ebBaseSelectService.executePageSelectSql(page, currentNodeSql, paramsList, obj, employeeId, tenantKey);
            List<Map<String, Object>> currentDataList = page.getRecords();
            // Only the room left is taken, e.g. 150 rows held and 80 fetched keeps 50. The
            // remaining 30 are reported as pending through hasMore, with current = 50 as the
            // offset to resume from.
            int currentCount = currentPageSize - TnodeDatas.size();
            if(currentCount < currentDataList.size()){
                currentDataList = currentDataList.subList(0, currentCount);
                hasMore = true;
            }
            current =currentDataList.size();
            TnodeDatas.addAll(currentDataList);
        }
        // More data exists if rows were cut from the last page read or if pages beyond
        // childPageNum remain.
        if(childPageNum >= page.getPages() && !hasMore){
            hasMore = false;
        }else{
            hasMore = true;
        }
        pageInfoMap.put("current",0);
        pageInfoMap.put("childPageNum",0);
        result.put("hasMore",hasMore);
        result.put("childPageNum",childPageNum);
        result.put("current",current);

        return result;
    }

    @Deprecated
    public Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String ebuilderObjId) {
       throw new NotImplementedException();
    }

    /**
     * <p><strong>[方法概述]</strong> getEbuilderParams 获取ebuilder的参数 </p><br/>
     *
     * @param values          ebuilder的传参
     * @param fieldId         节点字段的id
     */
    public Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String ebuilderObjId,Long appId) {
        Map<String, Object> result = new HashMap<>();
        if (Util.isEmpty(values))
            return result;
        // A missing object falls back to an empty Obj, so nextNodeObj.getId() is passed on as null
        // rather than failing here.
        Obj nextNodeObj = Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(nextNodeObjId), user.getTenantKey())).orElse(new Obj());
        //构造ebuilder字段的表单参数
        JSONObject formParam = new JSONObject();
        Map<String, Object> otherParams = formUtil.getOtherParams(fieldId + "", nextNodeObj.getId());
        formParam.put("layoutId", Util.null2String(otherParams.get("layoutId")));
        formParam.put("formId", Util.null2String(otherParams.get("formId")));
        formParam.put("module", "ebuilderform");
        formParam.put("fieldId", fieldId + "");
        formParam.put("filterItems", new ArrayList<>());
        formParam.put("dataDetails", new ArrayList<>());

        Map<String, Object> params = new HashMap<>();
        params.put("formParam", formParam.toJSONString());
        JSONObject otherPropertiesJson = ebuilderCommonUtil.getEbuilderBrowserConfig(JSON.toJSONString(formParam), user);
        String dataTitle = otherPropertiesJson.getString("dataTitle");
        FilterFormDataSearchParam filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(params, user);
        if (null == filterFormDataSearchParam)
            return result;

        List<FieldColumn> fieldIds = new ArrayList<>();
        FieldColumn nameColumn = new FieldColumn();
        if (Util.isNotEmpty(dataTitle)) {
            String showName = "";
            nameColumn.setDataIndex(dataTitle);
            nameColumn.setTenantKey(tenantKey);
            nameColumn.setTitle(showName);
        }else{
            nameColumn.setDataIndex("name");
            nameColumn.setTenantKey(tenantKey);
            nameColumn.setTitle(SystemEnv.getHtmlLabelName(189990L, "标题"));
        }
        fieldIds.add(nameColumn);
        result = ebFormRuntimeService.getEbuilderNames(values, ebuilderObjId,appId, user, fieldIds);
        return result;
    }


}
