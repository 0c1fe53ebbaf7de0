package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {
    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);
    private Map<String, Object> treeConfig;
    private List<Map<String, Object>> nodes;
    private String tenantKey;
    private Long employeeId;

    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    @Autowired
    private TreeCommonUtils treeCommonUtils;
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;

    /**
     * 替换动作参数变量的值
     */
    public  Map<String,Object> relaceParamsValue(Map<String,Object> customParameters,
                                                 List<Map<String, Object>> actions,
                                                 Map<String, Object> data,
                                                 Map<String, List<List<Map<String, Object>>>> eventGroupMap,
                                                 List<String> clickActionIdList
                                                 ){
        if(Util.isNotEmpty(actions)){
            // Each action is deep-copied through a JSON round trip so replacing params does not
            // alter the caller's action list.
            List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
            for (Map<String, Object> map : actions) {
                String json = JSONObject.toJSONString(map);
                JSONObject jsonObject = JSONObject.parseObject(json);
                newActions.add(jsonObject);
            }
            for (Map<String, Object> action : newActions) {
                String eventType = Util.null2String(action.get("type"));
                // Refresh actions take only the row id and skip all param replacement, so they get
                // no "fields" entry.
                if(eventType.equalsIgnoreCase("RefreshComp")){//刷新组件
                    String primary_id = Util.null2String(data.get("id"));
                    treeDataSourceUtil.handleRefreshAction(action,primary_id,null,new HashSet<>());
                    continue;
                }
                Map<String, Object> record = (Map) action.get("record");
                Map<String, Object> fields = new HashMap<>();
                if(Util.isNotEmpty(record)){
                    List<Map<String, Object>> paramsMap = (List<Map<String, Object>>) record.get("params");
                    Map<String, Object> page = (Map) record.get("page");
                    List<Map<String, Object>> newParamsMap = new ArrayList<>();
                    String openSourceId = "";
                    String targetConditionId = "";
                    List<Map<String, Object>> openSourceDatas =  new ArrayList<>();
                    Map<String,Object> openSourceMap =  new HashMap<>();
                    openSourceMap.put("openSourceDatas",openSourceDatas);
                    String urlType = Util.null2String(record.get("urlLinkType"));
                    String urlFieldId = Util.null2String(record.get("urlFieldId"));
                    // The record-level link type and field id win only when both are set;
                    // otherwise both are taken from the page, which must then be non-null.
                    if(Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)){
                        urlType = Util.null2String(page.get("urlType"));
                        urlFieldId = Util.null2String(page.get("urlFieldId"));
                    }
                    // Type "0" or empty means a normal page open, whose params are resolved per
                    // row; any other type opens a URL taken from a field.
                    if("0".equals(urlType) || Util.isEmpty(urlType)){
                        if(Util.isNotEmpty(paramsMap)){
                            for (Map<String,Object> param:paramsMap) {
                                if(param.containsKey("value")){
                                    if(param.get("value") instanceof List){
                                        List<Map<String,Object>> values = (List<Map<String,Object>>) param.get("value");
                                        for (Map<String,Object> value:values) {
                                            // Row id precedence: primaryKey, overridden by
                                            // primary_id, then by hrmId or deptId when present, so
                                            // person and department nodes match by their own ids.
                                            String primary_id = Util.null2String(data.get("primaryKey"));
                                            if(data.containsKey("primary_id")){
                                                primary_id = Util.null2String(data.get("primary_id"));
                                            }
                                            String hrmOrDept = "";
                                            if(!"".equals(Util.null2String(data.get("hrmId")))){
                                                primary_id = Util.null2String(data.get("hrmId"));
                                                hrmOrDept = "hrm";
                                            }else if(!"".equals(Util.null2String(data.get("deptId")))){
                                                primary_id = Util.null2String(data.get("deptId"));
                                                hrmOrDept = "dept";
                                            }
                                            String primaryKey = Util.null2String(value.get("primaryKey"));
                                            String valueId = Util.null2String(value.get("id"));
                                            // Within a value list only the first entry matching
                                            // this row is used; with no match the param keeps the
                                            // whole list as its value.
                                            if(primaryKey.equals(primary_id) || valueId.equals(primary_id)){
                                                if(Util.isEmpty(hrmOrDept)){
                                                    // Custom nodes expose treeDataId as the open source
                                                    // id, while person and department nodes use the
                                                    // entry id itself.
                                                    openSourceId = Util.null2String(value.get("treeDataId"));
                                                }else{
                                                    openSourceId = Util.null2String(value.get("id"));
                                                }
                                                param.put("value",value.get("value"));
                                                break;
                                            }
                                        }
                                        newParamsMap.add(param);
                                        // The last list-valued param processed decides
                                        // targetConditionId for the whole action.
                                        targetConditionId = Util.null2String(param.get("targetConditionId"));
                                        param.remove("targetConditionId");
                                    }
                                }else{
                                    if(param.get("openSourceId") instanceof List){
                                        List<Map<String,Object>> values = (List<Map<String,Object>>) param.get("openSourceId");
                                        for (Map<String,Object> value:values) {
                                            String hrmOrDept = "";
                                            // Precedence differs from the "value" branch:
                                            // primary_id here overrides hrmId and deptId, since it
                                            // is applied last.
                                            String primary_id = Util.null2String(data.get("primaryKey"));
                                            if(!"".equals(Util.null2String(data.get("hrmId")))){
                                                primary_id = Util.null2String(data.get("hrmId"));
                                                hrmOrDept = "hrm";
                                            }else if(!"".equals(Util.null2String(data.get("deptId")))){
                                                primary_id = Util.null2String(data.get("deptId"));
                                                hrmOrDept = "dept";
                                            }
                                            if(data.containsKey("primary_id")){
                                                primary_id = Util.null2String(data.get("primary_id"));
                                            }
                                            String primaryKey = Util.null2String(value.get("primaryKey"));
                                            if(Util.isEmpty(primaryKey)){
                                                primaryKey = Util.null2String(value.get("id"));
                                            }
                                            // Unlike the "value" branch, every matching entry is
                                            // collected, so one row can add several form data
                                            // mappings.
                                            if(primaryKey.equals(primary_id)){
                                                if(Util.isEmpty(hrmOrDept)){
                                                    openSourceId = Util.null2String(value.get("treeDataId"));
                                                    param.put("openSourceId",openSourceId);
                                                }else if("hrm".equals(hrmOrDept)){
                                                    openSourceId = Util.null2String(value.get("id"));
                                                    param.put("openSourceId",openSourceId);
                                                }else if("dept".equals(hrmOrDept)){
                                                    openSourceId = Util.null2String(value.get("id"));
                                                    param.put("openSourceId",openSourceId);
                                                }
                                                //输入映射表单数据集值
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
                                    // Non-value params are not copied into newParamsMap; they
                                    // contribute only openSourceId, openSourceDatas and
                                    // targetConditionId.
                                    targetConditionId = Util.null2String(param.get("targetConditionId"));
                                }
                            }
                        }
                    }else{
                        if(Util.isNotEmpty(urlFieldId)){
                            List<Map<String,Object>> urlFieldValues = (List<Map<String, Object>>) page.get("urlFieldValues");
                            String primary_id = Util.null2String(data.get("primaryKey"));
                            if(data.containsKey("primary_id")){
                                primary_id = Util.null2String(data.get("primary_id"));
                            }
                            String hrmOrDept = "";
                            if(!"".equals(Util.null2String(data.get("hrmId")))){
                                primary_id = Util.null2String(data.get("hrmId"));
                                hrmOrDept = "hrm";
                            }else if(!"".equals(Util.null2String(data.get("deptId")))){
                                primary_id = Util.null2String(data.get("deptId"));
                                hrmOrDept = "dept";
                            }
                            // urlFieldValues must be present when urlFieldId is set, or iteration
                            // throws; the first entry whose id equals the row id sets the link
                            // page.
                            for (Map<String,Object> urlFieldValue:urlFieldValues) {
                                String id = Util.null2String(urlFieldValue.get("id"));
                                String urlField = "";
                                if(Util.isNotEmpty(hrmOrDept)){
                                    urlField = Util.null2String(urlFieldValue.get("value"));
                                }else{
                                    urlField = Util.null2String(urlFieldValue.get("urlField"));
                                }
                                if(id.equals(primary_id)){
                                    page.put("pageId",urlField);
                                    page.put("pageName",urlField);
                                    page.put("pageType","LINK");
                                    fields.put(urlFieldId,urlField);
                                    break;
                                }
                            }
                            // The per-row URL table is removed so the full value list is not sent
                            // along with the resolved link.
                            page.remove("urlFieldValues");
                            if(Util.isNotEmpty(paramsMap)){
                                for (Map<String,Object> param:paramsMap) {
                                    // In URL mode, params without a "value" key are dropped
                                    // entirely.
                                    if(param.containsKey("value")){
                                        if(param.get("value") instanceof List){
                                            List<Map<String,Object>> values = (List<Map<String,Object>>) param.get("value");
                                            for (Map<String,Object> value:values) {
                                                String id = Util.null2String(value.get("id"));
                                                if(id.equals(primary_id)){
                                                    param.put("value",Util.null2String(value.get("value")));
                                                    break;
                                                }
                                            }
                                            newParamsMap.add(param);
                                        }else{
                                            newParamsMap.add(param);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Three marker params are always appended: openSource "tree", plus
                    // openSourceId and targetConditionId, which may be empty strings.
                    Map<String,Object> openSource = new HashMap<>();
                    openSource.put("name","openSource");
                    openSource.put("value","tree");
                    newParamsMap.add(openSource);
                    Map<String,Object> openSourceIdMap = new HashMap<>();
                    openSourceIdMap.put("name","openSourceId");
                    openSourceIdMap.put("value",openSourceId);
                    newParamsMap.add(openSourceIdMap);
                    Map<String,Object> targetConditionIdMap = new HashMap<>();
                    targetConditionIdMap.put("name","targetConditionId");
                    targetConditionIdMap.put("value",targetConditionId);
                    newParamsMap.add(targetConditionIdMap);
                    record.put("page",page);
                    record.put("params",newParamsMap);

                    // The mapping list is added after record.put, still visible because the same
                    // list object was stored.
                    if(Util.isNotEmpty(openSourceDatas)){
                        newParamsMap.add(openSourceMap);
                    }
                }
                action.put("fields",fields);
            }
            // With event groups present, the copied actions are merged into the group structure
            // and the groups replace the plain list in customParameters.
            if(Util.isNotEmpty(eventGroupMap)){
                //替换eventGroup
                //处理event to action
                treeCommonUtils.handleEventToAction2(eventGroupMap, clickActionIdList, newActions);
                customParameters.put("actions",eventGroupMap);
            }else{
                customParameters.put("actions",newActions);
            }
        } else if(Util.isNotEmpty(eventGroupMap)){
            customParameters.put("actions",eventGroupMap);
        }
        return customParameters;
    }

    /**
     * 对根节点动作结构处理
     */
    public List<Map<String,Object>> sortRootActions(List<Map<String,Object>> actions,String pageId,String compId,String nodeId){
        if(Util.isNotEmpty(actions)){
            for (Map<String, Object> action : actions) {
                String actionId = Util.null2String(action.get("id"));
                Map<String,Object> record = (Map<String, Object>) action.get("record");
                if(Util.isNotEmpty(record)){
                    List<Map<String,Object>> params = (List<Map<String, Object>>) record.get("params");
                    List<Map<String,Object>> newParamsMap = new ArrayList<>();
                    List<Map<String,Object>> openSourceDatas =  new ArrayList<>();
                    Map<String,Object> openSourceMap =  new HashMap<>();
                    openSourceMap.put("openSourceDatas",openSourceDatas);
                    String openSourceId = "";
                    String targetConditionId = "";
                    if(Util.isNotEmpty(params)){
                        for (Map<String, Object> param : params) {
                            // Only params carrying "type" are rewritten; others are dropped from
                            // the new list, and "type" is removed after handling.
                            if(param.containsKey("type")){
                                // A map-valued name marks a form-field mapping, which goes into
                                // openSourceDatas rather than staying as a param.
                                if(param.get("name") instanceof Map){
                                    if(Util.null2String(param.get("nameType")).equalsIgnoreCase("FORMFIELDS")){//系统变量处理
                                        param.put("value", SystemVariableParser.parse(Util.null2String(param.get("value"))));
                                    }
                                    Map<String,Object> leftFieldInfo = (Map<String, Object>) param.get("name");
                                    openSourceId = Util.null2String(param.get("value"));
                                    // Builds the id later split by getTreeActionConfig, e.g.
                                    // "p1_c2_0_a4" for page p1, component c2, root node 0, action
                                    // a4.
                                    targetConditionId = pageId + "_" + compId + "_" + nodeId + "_" + actionId;
                                    String rightVal = Util.null2String(param.get("value"));
                                    // For FORMFIELDS the value was already parsed above, so it is
                                    // parsed a second time here.
                                    rightVal = SystemVariableParser.parse(rightVal);
                                    //输入映射表单数据集值
                                    Map<String, Object> valMap = new HashMap<>();
                                    String leftFieldId = Util.null2String(leftFieldInfo.get("id"));
                                    valMap.put("targetFieldId", leftFieldId);
                                    valMap.put("nameType", Util.null2String(param.get("nameType")));
                                    valMap.put("fieldValue", rightVal);

                                    openSourceDatas.add(valMap);
                                }else{
                                    newParamsMap.add(param);
                                }
                                param.remove("type");
                            }
                        }
                        if(Util.isNotEmpty(openSourceDatas)){
                            newParamsMap.add(openSourceMap);
                        }
                        Map<String,Object> openSource = new HashMap<>();
                        openSource.put("name","openSource");
                        openSource.put("value","tree");
                        Map<String,Object> openSourceIdMap = new HashMap<>();
                        openSourceIdMap.put("name","openSourceId");
                        openSourceIdMap.put("value",openSourceId);
                        Map<String,Object> targetConditionIdMap = new HashMap<>();
                        targetConditionIdMap.put("name","targetConditionId");
                        targetConditionIdMap.put("value",targetConditionId);
                        newParamsMap.add(openSource);
                        newParamsMap.add(openSourceIdMap);
                        newParamsMap.add(targetConditionIdMap);
                        // params is replaced only when the original list is non-empty; an empty or
                        // missing list is left as is.
                        record.put("params",newParamsMap);
                    }
                }
                action.put("record",record);
            }
        }
        return actions;
    }

    /**
     * 获取高级系统字段的key
     */
    public String getSystemKey(String id) {
        String res = "";
        // id must be non-null; unknown ids, including 7 and 11 to 15, return an empty string.
        if ("1".equals(id.trim())) {
            res = "name";
        } else if ("2".equals(id.trim())) {
            res = "creator";
        } else if ("3".equals(id.trim())) {
            res = "create_time";
        } else if ("4".equals(id.trim())) {
            res = "update_time";
        } else if ("5".equals(id.trim())) {
            res = "id";
        } else if ("6".equals(id.trim())) {
            res = "updater";
        } else if ("8".equals(id.trim())) {
            res = "data_status";
        } else if ("9".equals(id.trim())) {
            res = "flow_status";
        } else if ("10".equals(id.trim())) {
            res = "current_step";
        } else if ("16".equals(id.trim())) {
            res = "flow_system_number";
        }

        return res;
    }

    /**
     * 获取树组件动作详细配置
     */
    public Map<String,Object> getTreeActionConfig(String openSourceId){
        Map<String,Object> map = new HashMap<>();
        // The id is pageId_compId_nodeId_actionId..., the same shape sortRootActions builds for
        // targetConditionId; with fewer than three segments all parts stay empty and the page id
        // parses from "".
        String[] params = openSourceId.split("_");
        String pageId = "";
        String compId = "";
        String nodeId = "";
        String actionId = "";
        List<String> eventIdList = new ArrayList<>(Arrays.asList(params));
        String eventIdStr = "";
        // Guard checks length > 2 but reads params[3], so an id with exactly three segments such
        // as "p_c_n" throws ArrayIndexOutOfBoundsException here; at least four segments are
        // expected, e.g. "p1_c2_n3_a4_e5".
        if(params.length > 2){
            pageId = params[0];
            compId = params[1];
            nodeId = params[2];
            actionId = params[3];
            //移除最前面的pageId、compId、nodeId
            eventIdList.remove(pageId);
            eventIdList.remove(compId);
            eventIdList.remove(nodeId);
            eventIdStr = String.join("_", eventIdList);
        }
        WeaResult<LayoutComponentEntity> component = null;
        try {
            component =
                    formPageLayoutRestRPCService.getComponentById(Util.getLongValue(pageId), compId);
        } catch (Exception e) {
            log.error("getComponentById==compId:" + compId + "<<<" +
                    e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
        }

        // A failed RPC leaves component null and falls back to an empty entity; its config is then
        // null, and parsing null yields null, so the next get on treeConfig would fail. A non-null
        // result with null data fails one line later.
        LayoutComponentEntity layoutComponentEntity = Objects.isNull(component) ? new LayoutComponentEntity() : component.getData();
        String config = layoutComponentEntity.getConfig();
        Map<String, Object> treeConfig = JSONObject.parseObject(config);
        // Node id "0" marks the root; its actions sit at the top-level "action" key instead of
        // inside "nodes".
        if("0".equals(nodeId)){//根节点
            // Stored configs may hold actions either as a raw list or already converted to an
            // event-group map; a list is converted first so analysisEventGroup always receives the
            // map form.
            if(treeConfig.get("action") instanceof List){
                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) treeConfig.get("action");
                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                        Util.getLongValue(employeeId), tenantKey);
                treeConfig.put("action",nodeActionToEvent);
            }
            Map<String,Object> action = (Map<String, Object>) treeConfig.get("action");
            List<Map<String, Object>> paramList = analysisEventGroup(action , eventIdStr);
            map.put("paramList",paramList);
        }else{
            List<Map<String, Object>> nodes = (List<Map<String, Object>>) treeConfig.get("nodes");
            for (Map<String, Object> node : nodes) {
                String id = Util.null2String(node.get("id"));
                String TreeNodeType =  Util.null2String(node.get("TreeNodeType"));
                // Every node is adapted while scanning, not only the matching one, so
                // adapterShowField must tolerate any node shape.
                adapterShowField(node);
                if (nodeId.equals(id)) {
                    // TreeNodeType "2" nodes carry separate person and department actions,
                    // reported under hrmParamList and depParamList instead of paramList.
                    if ("2".equals(TreeNodeType)) {
                        if (Util.isNotEmpty(node.get("hrmAction"))) {
                            if(node.get("hrmAction") instanceof List){
                                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) node.get("hrmAction");
                                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                                        Util.getLongValue(employeeId), tenantKey);
                                node.put("hrmAction",nodeActionToEvent);
                            }
                            Map<String,Object> action = (Map<String, Object>) node.get("hrmAction");
                            List<Map<String, Object>> paramList =  analysisEventGroup(action ,eventIdStr);
                            map.put("hrmParamList", paramList);
                        }
                        if (Util.isNotEmpty(node.get("depAction"))) {
                            if( node.get("depAction") instanceof List){
                                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) node.get("depAction");
                                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                                        Util.getLongValue(employeeId), tenantKey);
                                node.put("depAction",nodeActionToEvent);
                            }
                            Map<String,Object> action = (Map<String, Object>) node.get("depAction");
                            List<Map<String, Object>> paramList =  analysisEventGroup(action ,eventIdStr);
                            map.put("depParamList", paramList);
                        }
                    } else {
                        if (Util.isNotEmpty(node.get("action"))) {
                            if(node.get("action") instanceof List){
                                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) node.get("action");
                                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                                        Util.getLongValue(employeeId), tenantKey);
                                node.put("action",nodeActionToEvent);
                            }
                            Map<String,Object> action = (Map<String, Object>) node.get("action");
                            List<Map<String, Object>> paramList =  analysisEventGroup(action ,eventIdStr);
                            map.put("paramList", paramList);
                        }
                    }

                    if (Util.isNotEmpty(node.get("dataset"))) {
                        Map<String,Object> dataSet = (Map<String, Object>) node.get("dataset");
                        String groupId = Util.null2String(dataSet.get("groupId"));
                        String dataSourceType = Util.null2String(dataSet.get("type"));
                        map.put("groupId",groupId);
                        map.put("dataSourceType",dataSourceType);
                        map.put("tableId", Util.null2String(dataSet.get("id")));
                        map.put("appId", Util.null2String(dataSet.get("appId")));
                        String primaryId = Util.null2String(node.get("primaryKey"));
                        // FORM datasets store the primary key as a system field name, so it is
                        // mapped to its field id; other source types pass the key through
                        // unchanged.
                        if("FORM".equalsIgnoreCase(dataSourceType)){
                            map.put("primaryId",FieldsUtil.getSystemFieldIdByName(primaryId));
                        }else{
                            map.put("primaryId",primaryId);
                        }
                    }
                    //判断是否包含子节点配置,需自己查询
                    String depIncludeSub = Util.null2String(node.get("depIncludeSub"));//部门是否展示人员
                    String hrmIncludeSub = Util.null2String(node.get("hrmIncludeSub"));//部门人员下的人员是否展示
                    String includeSub = Util.null2String(node.get("includeSub"));//自定义节点下的子节点是否展示
                        // Any one of the three include flags set to "true" causes the whole node
                        // config to be returned so the caller can query children itself.
                        if ("true".equalsIgnoreCase(includeSub) || "true".equalsIgnoreCase(hrmIncludeSub) || "true".equalsIgnoreCase(depIncludeSub)) {
                            map.put("includeSubNode",node);
                        }
                    map.put("TreeNodeType",Util.null2String(node.get("TreeNodeType")));

                    String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
                    // Select-field actions are resolved only when grouping is enabled and a
                    // selectField exists; the key is spelled "selectParmList".
                    if("true".equalsIgnoreCase(enableSelectGroup) && Util.isNotEmpty(node.get("selectField"))){
                        Map<String,Object> selectFieldInfo = (Map<String, Object>) node.get("selectField");
                        List<Map<String,Object>> actionList = new ArrayList<>();
                        String selectFieldId = Util.null2String(selectFieldInfo.get("fieldId"));
                        map.put("selectFieldId",selectFieldId);
                        if(Util.isNotEmpty(selectFieldInfo.get("actions"))){
                            if(selectFieldInfo.get("actions") instanceof List){
                                List<Map<String,Object>> nodeActions = (List<Map<String, Object>>) selectFieldInfo.get("actions");
                                Map<String, List<List<Map<String, Object>>>> nodeActionToEvent = treeCommonUtils.handleActionToEvent(nodeActions,
                                        Util.getLongValue(employeeId), tenantKey);
                                selectFieldInfo.put("actions",nodeActionToEvent);
                            }
                            Map<String,Object> action = (Map<String, Object>) selectFieldInfo.get("actions");
                            List<Map<String, Object>> paramList =  analysisEventGroup(action ,eventIdStr);
                            map.put("selectParmList",paramList);
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 在事件组中查找id与actionEventId首段相同的分组,并解析其事件参数
     */
    public List<Map<String, Object>> analysisEventGroup(Object action , String actionEventId){
        List<Map<String, Object>> paramList = new ArrayList<>();
        try {
            // Only the converted map form is handled; a raw list or null action yields an empty
            // list.
            if(action instanceof Map){
                Map<String, Object> actionMap = (Map<String, Object>) action;
                List<List<Map<String, Object>>> eventGroupList = (List<List<Map<String, Object>>>) actionMap.get("eventGroup");
                for(List<Map<String, Object>> eventGroup : eventGroupList){
                    for(Map<String, Object> group : eventGroup){
                        String eventGroupId = Util.null2String(group.get("id"));
                        // The first segment of actionEventId is the event group id; the rest, e.g.
                        // "e5_x" from "g1_e5_x", is passed on to match an event inside that group.
                        String[] eventIdArr = actionEventId.split("_");
                        List<String> eventIdList = new ArrayList<>(Arrays.asList(eventIdArr));
                        if (Utils.equals(eventGroupId, eventIdList.get(0))) {
                            // remove(Object) deletes the first matching segment, which is the head
                            // here since it equalled eventGroupId.
                            eventIdList.remove(eventGroupId);
                            String eventIdStr = String.join("_", eventIdList);
                            List<Map<String, Object>> events = (List<Map<String, Object>>) group.get("events");
                            // Groups are not short-circuited: if several share the id, the last
                            // match wins.
                            paramList = getParamList(events, eventIdStr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("analysisEventGroup Error:{}", e);
        }
        return paramList;
    }

}
