/*
 * Builds the JSON definition of a small action flow for a form's query, submit or delete step,
 * saves it through the injected action-flow RPC service, and returns the definition with id and
 * name blanked when saving fails. Each flow has a CustomTrigger event whose customData lists the
 * input parameters, then an actions array: one form-data action (get by id, update or delete)
 * followed by an Output action. Generated ids chain the steps. The event id is the sourceId of the
 * first action's values, and that action's id is the sourceId of the Output values. The table and
 * setting builders turn form fields, optionally filtered through a parameter mapping, into those
 * inputs, outputs and update settings, and they change the passed objects as they go.
 */
package com.zalmevel.ebuilder.form.base.utils.esb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.form.base.cmd.pagelayout.PageLayoutBuilder;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.client.entity.esb.PageActionFlowMappingDto;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.esb.AFCustomDataTableListDto;
import com.zalmevel.ebuilder.form.common.entity.esb.AFCustomDataTableListFieldsDto;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EsbActionFlowRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only fields are the logger and the injected RPC client, so every builder call
 * makes a fresh JSON tree with freshly generated ids and shares no state between calls.
 */
@Component
public class EsbActionFlowUtil {
    
    /**
     * Records the save response message and any save exception; save failures are logged and
     * reported through blanked fields instead of being thrown.
     */
    private static final Logger logger = LoggerFactory.getLogger(EsbActionFlowUtil.class);

    /**
     * Used only at the end of each designer builder to persist the assembled flow; the returned
     * WeaResult code decides whether the flow counts as saved.
     */
    @Autowired
    private EsbActionFlowRestRPCService esbActionFlowRest;
    

    /**
     * 查询-智能设计自定义动作节点 查询企业表单
     * @param obj
     * @param vformFields 
     * @param viewName
     * @return
     */
    public JSONObject getActionFlowForDesignerSearch(Obj obj, List<VformField> vformFields, String viewName,SimpleEmployee user) {
        // A plain enterprise form reads by its own obj id. A vform backed by a source form reads
        // from that source form, the same table that submit writes to.
        return getActionFlowForDesignerSearch(obj.getAppId(), obj.getId(), viewName, sourceFormId(obj), vformFields, false, null, user);
    }

    /**
     * 查询-智能设计自定义动作节点 查询自定义表单
     */
    public JSONObject getActionFlowForDesignerSearch(Long appId, Long objId, String actionName, List<VformField> vformFields, boolean isForUpgrade, List<PageActionFlowMappingDto> mappingList, SimpleEmployee user) {
        // The custom-form overload passes objId as the source id too, so the query action reads
        // the same form the flow is registered for.
        return getActionFlowForDesignerSearch(appId, objId, actionName, objId, vformFields, isForUpgrade, mappingList, user);
    }
    
    /**
     * 查询-智能设计自定义动作节点
     */
    public JSONObject getActionFlowForDesignerSearch(Long appId, Long objId, String actionName, Long vformSourceId, List<VformField> vformFields, boolean isForUpgrade, List<PageActionFlowMappingDto> mappingList, SimpleEmployee user) {
        // Query flow: the trigger takes one data id, EbGetDataById reads that row from the
        // vformSourceId form, and Output maps the row's fields back out as parameters. Nothing is
        // cached, so each call saves a new, separate flow.
        JSONObject actionFlowData = new JSONObject();

        // 1、汇总-组装action相关信息
        Long applicationId = IdGenerator.generate();
        // A new generated id on every call; when the save fails, this id is overwritten with an
        // empty string before returning.
        actionFlowData.put("id", applicationId);
        // The flow name is the caller's action name followed by a localized suffix, so the same
        // action name yields distinct names for its query, submit and delete flows.
        actionFlowData.put("name", actionName + SystemEnv.getHtmlLabelName(190003, "查询"));
        // Operator and tenant come from the user, so a null user fails here before anything is
        // saved.
        actionFlowData.put("operator", user.getEmployeeId());
        actionFlowData.put("tenantKey", user.getTenantKey());
        actionFlowData.put("moduleKey", "ebuilder");
        actionFlowData.put("businessObject", "AppType");
        // The app id is the business value that pairs with the AppType business object.
        actionFlowData.put("businessValue", appId);
        boolean startUsing = true;
        actionFlowData.put("startUsing", startUsing); // 是否启用该动作

        // 2、组装事件trigger
        List<AFCustomDataTableListDto> tableList = new ArrayList<>();
        // The query trigger needs nothing but the row id, so its input is one main table, orderNum
        // 0, holding a single string parameter named id.
        AFCustomDataTableListDto table = new AFCustomDataTableListDto();
        table.setId(IdGenerator.generate());
        table.setIsMain(true);
        table.setOrderNum(0);
        table.setShowName(SystemEnv.getHtmlLabelName(190365, "主表"));
        List<AFCustomDataTableListFieldsDto> fields = new ArrayList<>();
        AFCustomDataTableListFieldsDto field = new AFCustomDataTableListFieldsDto();
        field.setId(IdGenerator.generate());
        field.setIsRequired(false);
        field.setParamName("id");
        field.setParamType("string");
        field.setShowName(SystemEnv.getHtmlLabelName(189923, "数据") + "id");
        field.setFieldComments("");
        fields.add(field);
        table.setFields(fields);
        tableList.add(table);
        // customData wraps the input tables with formType input; the event built from it gets its
        // own id, which the first action's id parameter then references.
        JSONObject customData = getCustomData(tableList);
        JSONObject customTriggerEvent = getCustomTriggerEvent(customData);
        actionFlowData.put("event", customTriggerEvent);

        // 3、组装action
        JSONArray actions = new JSONArray();

        // 构造第一个动作的入参数据
        JSONObject dataId = getFieldValue(SystemEnv.getHtmlLabelName(189923, "数据") + "id", "3", "string", customTriggerEvent.getString("id"), "ParamName.SelectParams.id", new JSONArray(), new JSONObject());
        // Reads from vformSourceId rather than objId, so a vform backed by a source form fetches
        // the source form's row.
        JSONObject ebGetDataByIdAction = getEbGetDataByIdAction(appId, vformSourceId, dataId);
        actions.add(ebGetDataByIdAction);

        // 构造第二个动作的入参数据
        List<AFCustomDataTableListDto> tableListForOutput = new ArrayList<AFCustomDataTableListDto>();
        // With isForUpgrade, only fields that appear in the mapping are emitted, under their
        // mapped param keys; otherwise every non-system main field and every detail field is
        // emitted. Both paths pass isOutput true, so each field gets a FormData formula read from
        // the get-by-id action.
        if(isForUpgrade) {
            // 升级时根据映射关系构造
            tableListForOutput = getTableListByMapping(mappingList, vformFields, ebGetDataByIdAction.getString("id"), true);
        } else {
            // 所有数据均映射时根据表单字段构造
            tableListForOutput = getTableListByFields(vformFields, ebGetDataByIdAction.getString("id"), true);
        }
        // Output's sourceId is the get-by-id action's id, the same id already used as sourceId
        // inside the output tables' formula values.
        JSONObject outputAction = getOutputAction(tableListForOutput, ebGetDataByIdAction.getString("id"));
        // Action order matters: the get-by-id action is added first, and the Output action that
        // reads its result is added second.
        actions.add(outputAction);

        actionFlowData.put("actions", actions);
        // 4、保存智能设计小流程模板
        Boolean isSuccess = true;
        // The save counts as a success only when no exception is thrown and the result code is
        // exactly 200.
        try {
            WeaResult result = esbActionFlowRest.saveActionFlowByJson(actionFlowData);
            logger.info(result.getMsg());
            // Example: a result code of 500 sets isSuccess to false, and the check below then
            // blanks id and name.
            if(result.getCode() != 200) {
                isSuccess = false;
            }
        } catch (Exception e) {
            logger.error("getActionFlowForDesignerSearch>>>>>>>>>", e);
            // Blanking id and name instead of rethrowing lets callers detect failure from an empty
            // id, while they still receive the built event and actions.
            actionFlowData.put("id", "");
            actionFlowData.put("name", "");
        }

        // This covers the non-200 case; the exception case has already blanked the same two keys
        // in the catch block.
        if(!isSuccess) {
            actionFlowData.put("id", "");
            actionFlowData.put("name", "");
        }

        // The definition is returned whether or not it was saved; only id and name show the
        // outcome.
        return actionFlowData;
    }

    /**
     * 提交-智能设计自定义动作节点 查询企业表单
     * @param obj
     * @param vformFields 
     * @param viewName
     * @return
     */
    public JSONObject getActionFlowForDesignerSubmit(Obj obj, List<VformField> vformFields, String viewName,SimpleEmployee user) {
        // Same routing as the query overload: the enterprise-form object is resolved through
        // sourceFormId, so a source-backed vform submits into its source form.
        return getActionFlowForDesignerSubmit(obj.getAppId(), obj.getId(), viewName, sourceFormId(obj), vformFields, false, null, user);
    }

    /** The id of the form whose data an object's action flow reads and writes. */
    private static Long sourceFormId(Obj obj) {
        // The result defaults to the object's own id, which for a plain enterprise form is also
        // the id of its form data.
        String tableType = obj.getTableType();
        // 查询企业表单obj的id既是formData的id所以直接使用obj id
        
        Long vformSourceId = obj.getId();
        // The id switches only for a vform whose source type is FORM, or LOGIC together with one
        // specific group id; the source id string is converted by Util.getLongValue. Example:
        // tableType vform with source type FORM and source id 123 gives 123, while any other
        // tableType keeps getId(). For a vform, getVformSourceType() must be non-null, since
        // equals is called on it.
        if ("vform".equals(tableType) && (obj.getVformSourceType().equals(SourceType.FORM.toString()) || (obj.getVformSourceType().equals(SourceType.LOGIC.toString()) && obj.getVformGroupId().equals("weaver-ebuilder-form-service")))) {
            // 自定义表单需要vformSourceId
            vformSourceId = Util.getLongValue(obj.getVformSourceId());
        }
        // The same id feeds both the query and the submit builders, so both read and write one
        // table.
        return vformSourceId;
    }
    
    /**
     * 提交-智能设计自定义动作节点 查询自定义表单
     */
    public JSONObject getActionFlowForDesignerSubmit(Long appId, Long objId, String actionName, List<VformField> vformFields, boolean isForUpgrade, List<PageActionFlowMappingDto> mappingList, SimpleEmployee user) {
        // Passes objId again as the source id, mirroring the query overload for custom forms.
        return getActionFlowForDesignerSubmit(appId, objId, actionName, objId, vformFields, isForUpgrade, mappingList, user);
    }

    /**
     * 提交-智能设计自定义动作节点
     */
    public JSONObject getActionFlowForDesignerSubmit(Long appId, Long objId, String actionName, Long vformSourceId, List<VformField> vformFields, boolean isForUpgrade, List<PageActionFlowMappingDto> mappingList, SimpleEmployee user) {
        // Submit flow: the trigger inputs are the form's fields plus a trailing id parameter;
        // EbUpdate writes them into the vformSourceId form, adding a row when none has that id,
        // and Output returns the row id the update reports.
        JSONObject actionFlowData = new JSONObject();
        
        // 1、汇总-组装action相关信息
        Long applicationId = IdGenerator.generate();
        actionFlowData.put("id", applicationId);
        actionFlowData.put("name", actionName + SystemEnv.getHtmlLabelName(190366, "提交"));
        actionFlowData.put("operator", user.getEmployeeId());
        actionFlowData.put("tenantKey", user.getTenantKey());
        actionFlowData.put("moduleKey", "ebuilder");
        actionFlowData.put("businessObject", "AppType");
        actionFlowData.put("businessValue", appId);
        boolean startUsing = true;
        actionFlowData.put("startUsing", startUsing); // 是否启用该动作

        // 2、组装事件trigger
        List<AFCustomDataTableListDto> tableList = new ArrayList<>();
        // The table list must be built before the setting. getTableListByFields renames each
        // non-system field to its generated param key, and getFormdataSetting reads those names to
        // build ParamName.SelectParams paths, so reversing the order would make the setting
        // reference names that no trigger parameter carries.
        if(isForUpgrade) {
            // 根据映射关系构造
            tableList = getTableListByMapping(mappingList, vformFields, "", false);
        } else {
            // 所有数据均映射时根据表单字段构造
            tableList = getTableListByFields(vformFields, "", false);
        }
        
        // The event id generated here is the sourceId every setting value below refers to.
        JSONObject customData = getCustomData(tableList);
        JSONObject customTriggerEvent = getCustomTriggerEvent(customData);
        actionFlowData.put("event", customTriggerEvent); 

        // 3、组装action
        JSONArray actions = new JSONArray();
        
        // 构造第一个动作的入参数据
        JSONObject updateId = getFieldValue(SystemEnv.getHtmlLabelName(189923, "数据") + "id", "3", "string", customTriggerEvent.getString("id"), "ParamName.SelectParams.id", new JSONArray(), new JSONObject());
        // The setting maps form field ids to values taken from the trigger parameters, with a main
        // object and a detail array.
        JSONObject setting = new JSONObject();
        
        // The mapping path reads param keys straight from the mapping entries, which are the same
        // keys getTableListByMapping used for the trigger parameters.
        if(isForUpgrade) {
            // 升级时根据映射关系构造
            setting = getFormdataSettingByMapping(mappingList, vformFields, customTriggerEvent.getString("id"));
        } else {
            setting = getFormdataSetting(vformFields, customTriggerEvent.getString("id"));
        }
        
        // Writes into vformSourceId, which is the same form the query flow reads from.
        JSONObject ebUpdateAction = getEbUpdateAction(appId, vformSourceId, updateId, setting);
        actions.add(ebUpdateAction);

        // 构造第二个动作的入参数据
        List<AFCustomDataTableListDto> tableListForOutput = new ArrayList<AFCustomDataTableListDto>();
        // The submit output is a single main table with one id parameter, so callers get back only
        // the id of the written row.
        AFCustomDataTableListDto table = new AFCustomDataTableListDto();
        table.setId(IdGenerator.generate());
        table.setIsMain(true);
        table.setOrderNum(0);
        table.setShowName(SystemEnv.getHtmlLabelName(190365, "主表"));
        List<AFCustomDataTableListFieldsDto> fields = new ArrayList<>();
        AFCustomDataTableListFieldsDto field = new AFCustomDataTableListFieldsDto();
        field.setId(IdGenerator.generate());
        field.setIsRequired(false);
        field.setParamName("id");
        field.setParamType("string");
        field.setShowName(SystemEnv.getHtmlLabelName(189923, "数据") + "id");
        field.setFieldComments("");

        JSONObject config = new JSONObject();
        // With switchType assign, the Output action assigns the value it references instead of
        // converting it.
        config.put("switchType", "assign");
        // The path ParamName.id reads the id produced by the update action, with that action's id
        // as sourceId, unlike the trigger-side ParamName.SelectParams paths.
        JSONObject formulaValue = getFieldValue(SystemEnv.getHtmlLabelName(189923, "数据") + "ID", "3", "string", ebUpdateAction.getString("id"), "ParamName.id", new JSONArray(), config);
        field.setFormulaValue(formulaValue);
        fields.add(field);
        table.setFields(fields);
        tableListForOutput.add(table);
        // Output's sourceId is the update action's id, matching the sourceId inside the formula
        // above.
        JSONObject outputAction = getOutputAction(tableListForOutput, ebUpdateAction.getString("id"));
        actions.add(outputAction);
        
        // The actions stay in order: the update runs first, then the Output that reports its id.
        actionFlowData.put("actions", actions);

        // 4、保存智能设计小流程模板
        Boolean isSuccess = true;
        // Same save contract as the query flow: only no exception and code 200 count as saved.
        try {
            WeaResult result = esbActionFlowRest.saveActionFlowByJson(actionFlowData);
            logger.info(result.getMsg());
            if(result.getCode() != 200) {
                isSuccess = false;
            }
        } catch (Exception e) {
            // On an exception, id and name are blanked and the method still returns the unsaved
            // definition.
            logger.error("getActionFlowForDesignerSubmit>>>>>>>>>", e);
            actionFlowData.put("id", "");
            actionFlowData.put("name", "");
        }

        // A non-200 code blanks the same two keys, so callers check a single condition for both
        // kinds of failure.
        if(!isSuccess) {
            actionFlowData.put("id", "");
            actionFlowData.put("name", "");
        }

        return actionFlowData;
    }
    

    /**
     * 删除-智能设计自定义动作节点
     */
    public JSONObject getActionFlowForDesignerDelete(Long appId, Long objId, String actionName, SimpleEmployee user) {
        // Delete flow: the trigger takes one id parameter; EbDelete removes rows of the objId form
        // that match a filter whose only condition is id equals that parameter; the Output
        // declares no table. This method uses objId directly and does no source-form redirection.
        JSONObject actionFlowData = new JSONObject();
        
        // 1、汇总-组装action相关信息
        Long applicationId = IdGenerator.generate();
        actionFlowData.put("id", applicationId);
        actionFlowData.put("name", actionName + SystemEnv.getHtmlLabelName(190036, "删除"));
        actionFlowData.put("operator", user.getEmployeeId());
        actionFlowData.put("tenantKey", user.getTenantKey());
        actionFlowData.put("moduleKey", "ebuilder");
        actionFlowData.put("businessObject", "AppType");
        actionFlowData.put("businessValue", appId);
        boolean startUsing = true;
        actionFlowData.put("startUsing", startUsing); // 是否启用该动作

        // 2、组装事件trigger
        List<AFCustomDataTableListDto> tableList = new ArrayList<>();
        // The trigger table is identical to the query flow's: a main table holding only the string
        // parameter id.
        AFCustomDataTableListDto table = new AFCustomDataTableListDto();
        table.setId(IdGenerator.generate());
        table.setIsMain(true);
        table.setOrderNum(0);
        table.setShowName(SystemEnv.getHtmlLabelName(190365, "主表"));
        List<AFCustomDataTableListFieldsDto> fields = new ArrayList<>();
        AFCustomDataTableListFieldsDto field = new AFCustomDataTableListFieldsDto();
        field.setId(IdGenerator.generate());
        field.setIsRequired(false);
        field.setParamName("id");
        field.setParamType("string");
        field.setShowName(SystemEnv.getHtmlLabelName(189923, "数据") + "id");
        field.setFieldComments("");
        fields.add(field);
        table.setFields(fields);
        tableList.add(table);
        JSONObject customData = getCustomData(tableList);
        JSONObject customTriggerEvent = getCustomTriggerEvent(customData);
        // The event id generated above becomes the sourceId of the filter condition's value.
        actionFlowData.put("event", customTriggerEvent); 

        // 3、组装action
        JSONArray actions = new JSONArray();

        // 构造第一个动作的入参数据
        String filterKey = Util.null2String(Long.valueOf(IdGenerator.generate()));
        // Same value shape as the query flow's dataId: it reads ParamName.SelectParams.id from the
        // trigger event.
        JSONObject conditionValue = getFieldValue(SystemEnv.getHtmlLabelName(189923, "数据") + "id", "3", "string", customTriggerEvent.getString("id"), "ParamName.SelectParams.id", new JSONArray(), new JSONObject());
        // The filter tree is written as a JSON string: a root keyed by filterKey with relationship
        // 1 and one condition datum on the field id using func eq. Its value is conditionValue,
        // serialized inline by JSON.toJSONString, and its objId is the target form. Localized
        // labels are inserted unescaped, so they must not contain a double quote or the parse on
        // the next line fails.
        String filterStr = "{    \"key\": \"" + filterKey + "\",    \"relationship\": \"1\",    \"isParent\": true,    \"isNewFilter\": true,    \"parentNode\": \"\",    \"datas\": [        {            \"isParent\": false,            \"parentNode\": \"" + IdGenerator.generate() + "\",            \"id\": \"5\",            \"fieldName\": \"id\",            \"fieldType\": \"String\",            \"text\": \"" + SystemEnv.getHtmlLabelName(189923, "数据") + "ID\",            \"objId\": \"" + objId + "\",            \"optionType\": \"\",            \"compType\": \"Text\",            \"formatType\": \"\",            \"opts\": [],            \"type\": \"condition\",            \"conditions\": {                \"func\": \"eq\",                \"value\": " + JSON.toJSONString(conditionValue) + ",                \"text\": \"" + SystemEnv.getHtmlLabelName(189923, "数据") + "id\",                \"isEsb\": true,                \"esbAssign\": {                    \"wId\": \"1613471411622514783\",                    \"textarea\": false                }            },            \"multiSelect\": \"false\",            \"formInfo\": {                \"fieldId\": \"5\"            },            \"module\": \"\",            \"mainField\": true,            \"subTableId\": \"\",            \"key\": \"" + filterKey + "\"        }    ]}";
        // The parse runs before the try block, so malformed JSON throws out of this method and
        // nothing is saved.
        JSONObject filterInput = JSON.parseObject(filterStr);
        // The parsed filter becomes the filterInput parameter of the delete action, which targets
        // objId in appId.
        JSONObject ebDeleteAction = getEbDeleteAction(appId, objId, filterInput);
        actions.add(ebDeleteAction);

        // A null table list means Output declares no parameters; its sourceId is still the delete
        // action's id.
        JSONObject outputAction = getOutputAction(null, ebDeleteAction.getString("id"));
        actions.add(outputAction);
        
        // The action order is delete first, then Output.
        actionFlowData.put("actions", actions);

        // 4、保存智能设计小流程模板
        Boolean isSuccess = true;
        // Same save contract as the other flows: only no exception and code 200 count as saved.
        try {
            WeaResult result = esbActionFlowRest.saveActionFlowByJson(actionFlowData);
            logger.info(result.getMsg());
            if(result.getCode() != 200) {
                isSuccess = false;
            }
        } catch (Exception e) {
            logger.error("getActionFlowForDesignerDelete>>>>>>>>>", e);
            actionFlowData.put("id", "");
            actionFlowData.put("name", "");
        }

        // A non-200 code blanks id and name, the same as the exception path.
        if(!isSuccess) {
            actionFlowData.put("id", "");
            actionFlowData.put("name", "");
        }

        return actionFlowData;
    }
    
    /**
     * 提交动作中的数据配置参数格式
     */
    @SuppressWarnings("unlikely-arg-type")
    public JSONObject getFormdataSetting(List<VformField> vformFields, String sourceId) {
        // Returns an empty object when there are no fields. Otherwise it returns main, keyed by
        // field id, and detail, one entry per sub-form, each value pointing into the trigger
        // parameters through sourceId.
        JSONObject setting = new JSONObject();
        // Both lists below unbox getMainField, so every field must carry a non-null main flag.
        // Detail fields are sorted by subFormIndex before they are grouped.
        if(Util.isNotEmpty(vformFields)) {
            // 主表字段
            List<VformField> mainFieldList = vformFields.stream().filter(VformField::getMainField).collect(Collectors.toList());
            // 明细表字段
            List<VformField> detailFieldList = vformFields.stream().filter(e -> !e.getMainField()).sorted(Comparator.comparingLong(VformField::getSubFormIndex)).collect(Collectors.toList());
            
            // 组装主表字段赋值信息
            JSONObject main = new JSONObject();
            for (VformField mainField : mainFieldList) {
                // System fields are skipped with the same check used in getTableListByFields, so
                // only fields that received a trigger parameter get a setting.
                if(SystemFieldEnum.checkSystemField(Util.null2String(mainField.getId()))) continue;
                String name = mainField.getShowName();
                String componentKey = mainField.getComponentKey();
                Boolean multiSelect = mainField.getMultiSelect();
                // This is only a starting value: choice fields and single-value fields overwrite
                // it below, so it survives only for multi-select non-choice fields.
                String returnType = getReturnType(componentKey);
                JSONObject fieldValue = new JSONObject();
                // Choice components are matched case-insensitively and use switchType optionId. A
                // single choice gives assignType 3 with returnType string. Example: a CheckBox
                // with multiSelect true gives assignType multiple, returnType json, and one string
                // child on the same path.
                if("RadioBox".equalsIgnoreCase(componentKey) || "CheckBox".equalsIgnoreCase(componentKey) || "Select".equalsIgnoreCase(componentKey)) {
                    // 对于单选、多选、下拉内容进行特殊处理
                    JSONObject config = new JSONObject();
                    config.put("switchType", "optionId");
                    JSONArray children = new JSONArray();
                    String assignType = "3";
                    returnType = "string";
                    // multiSelect is unboxed, so it must be non-null for every non-system main
                    // field.
                    if(multiSelect) {
                        JSONObject child = getFieldValue(name, "3", "string", sourceId, "ParamName.SelectParams." + mainField.getName(), new JSONArray(), config);
                        children.add(child);
                        assignType = "multiple";
                        returnType = "json";
                    }
                    fieldValue = getFieldValue(name, assignType, returnType, sourceId, "ParamName.SelectParams." + mainField.getName(), children, config);
                } else {
                    // Non-choice field: a multi-value field becomes multiple with paramType string
                    // and one child that has no config, while a single-value field is forced to
                    // string.
                    String assignType = "3";
                    JSONArray children = new JSONArray();
                    JSONObject config = new JSONObject();
                    if(multiSelect) {
                        config.put("paramType", "string");
                        assignType = "multiple";
                        JSONObject child = getFieldValue(name, "3", "string", sourceId, "ParamName.SelectParams." + mainField.getName(), new JSONArray(), null);
                        children.add(child);
                    } else {
                        returnType = "string";
                    }
                    // The path uses the field's current name, which getTableListByFields has
                    // already replaced with the generated param key.
                    fieldValue = getFieldValue(name, assignType, returnType, sourceId, "ParamName.SelectParams." + mainField.getName(), children, config);
                }
                // Keys are field ids as strings, which is how the update action finds the column
                // to write.
                main.put(Util.null2String(mainField.getId()), fieldValue);
            }
            // main is always present once fields exist, even if every main field was a system
            // field and it is empty.
            setting.put("main", main);
            
            // 组装明细表字段赋值信息
            JSONArray detail = new JSONArray();
            // Detail fields are grouped by subFormId string; the 1-based number i follows the
            // grouping map's iteration order and names the basis path
            // ParamName.SelectParams.detail plus i.
            if(Util.isNotEmpty(detailFieldList)) {
                Map<String, List<VformField>> detailFieldsMap = detailFieldList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getSubFormId())));
                int i = 1;
                for (Map.Entry<String, List<VformField>> detailF : detailFieldsMap.entrySet()) {
                    JSONObject detailValue = new JSONObject();
                    // operateType cover applies to the whole sub-form group, and basisValue with
                    // returnType json names the trigger parameter that holds the detail rows.
                    detailValue.put("operateType", "cover");
                    String subFormId = detailF.getKey();
                    detailValue.put("detailTableId", subFormId);
                    JSONObject basisValue = getFieldValue(SystemEnv.getHtmlLabelName(189976, SystemEnv.getHtmlLabelName(190367, "明细") + "表") + i, "3", "json", sourceId, "ParamName.SelectParams.detail" + i, new JSONArray(), null);
                    detailValue.put("basisValue", basisValue);
                    List<VformField> detailField = detailF.getValue();
                    JSONObject data = new JSONObject();
                    JSONArray updateCondition = new JSONArray();
                    if(Util.isNotEmpty(detailField)) {
                        // 可根据明细表任意字段关联明细行
                        VformField vformField = detailField.get(0);
                        updateCondition.add(Util.null2String(vformField.getId()));
                        for (VformField dField : detailField) {
                            String name = dField.getShowName();
                            JSONObject config = new JSONObject();
                            config.put("switchType", "sub");
                            config.put("originValue", dField.getName());
                            // Detail cells use assignType 10 with switchType sub; originValue and
                            // the path both use the field's renamed name, so each row maps one
                            // column of the incoming detail data.
                            JSONObject fieldValue = getFieldValue(name, "10", "string", sourceId, "ParamName.SelectParams." + dField.getName(), new JSONArray(), config);
                            // Each detail value is keyed by field id, mirroring the main object.
                            data.put(Util.null2String(dField.getId()), fieldValue);
                        }
                    }
                    detailValue.put("data", data);
                    detail.add(detailValue);
                    i++;
                }
            }
            // detail is set even when empty, so the setting always has both keys once fields
            // exist.
            setting.put("detail", detail);
        }
        return setting; 
    }
    
    
    /**
     * 提交动作中的数据配置参数格式 根据分析接口映射
     */
    public JSONObject getFormdataSettingByMapping(List<PageActionFlowMappingDto> mappingList, List<VformField> vformFields, String sourceId) {
        // Driven by the mapping entries instead of by the fields. A main entry is used only if its
        // fieldDataKey, lower-cased, names a main field; its value path uses the entry's paramKey,
        // matching getTableListByMapping.
        JSONObject setting = new JSONObject();
        // mappingList is read only inside this block, so a null mapping fails only when fields are
        // present.
        if(Util.isNotEmpty(vformFields)) {
            // 主表字段
            List<VformField> mainFieldList = vformFields.stream().filter(VformField::getMainField).collect(Collectors.toList());
            // 明细表字段
            List<VformField> detailFieldList = vformFields.stream().filter(e -> !e.getMainField()).sorted(Comparator.comparingLong(VformField::getSubFormIndex)).collect(Collectors.toList());
            // Collectors.toMap throws IllegalStateException when two main fields share a name.
            Map<String, VformField> vformMainFieldMap = mainFieldList.stream().collect(Collectors.toMap(VformField::getName, e -> e));
            // getIsSubform is unboxed in both filters, so every mapping entry needs a non-null
            // flag.
            List<PageActionFlowMappingDto> mainFieldMapping = mappingList.stream().filter(e -> !e.getIsSubform()).collect(Collectors.toList());
            List<PageActionFlowMappingDto> detailFieldMapping = mappingList.stream().filter(PageActionFlowMappingDto::getIsSubform).collect(Collectors.toList());
            
            // 组装主表字段赋值信息
            JSONObject main = new JSONObject();
            for (PageActionFlowMappingDto mainFieldM : mainFieldMapping) {
                // The key is lower-cased before lookup, so it matches only main field names stored
                // in lower case; a key with no match is skipped.
                VformField vformField = vformMainFieldMap.get(mainFieldM.getFieldDataKey().toLowerCase());
                if(Util.isEmpty(vformField)) continue;
                String name = mainFieldM.getParamShowName();
                String componentKey = vformField.getComponentKey();
                Boolean multiSelect = vformField.getMultiSelect();
                String returnType = getReturnType(componentKey);
                JSONObject fieldValue = new JSONObject();
                if("RadioBox".equalsIgnoreCase(componentKey) || "CheckBox".equalsIgnoreCase(componentKey) || "Select".equalsIgnoreCase(componentKey)) {
                    // 对于单选、多选、下拉内容进行特殊处理
                    JSONObject config = new JSONObject();
                    config.put("switchType", "optionId");
                    JSONArray children = new JSONArray();
                    String assignType = "3";
                    returnType = "string";
                    if(multiSelect) {
                        // The choice-field shape is the same as in getFormdataSetting, but the
                        // path comes from the mapped paramKey instead of the field name.
                        JSONObject child = getFieldValue(name, "3", "string", sourceId, "ParamName.SelectParams." + mainFieldM.getParamKey(), new JSONArray(), config);
                        children.add(child);
                        assignType = "multiple";
                        returnType = "json";
                    }
                    fieldValue = getFieldValue(name, assignType, returnType, sourceId, "ParamName.SelectParams." + mainFieldM.getParamKey(), children, config);
                } else {
                    String assignType = "3";
                    JSONArray children = new JSONArray();
                    JSONObject config = new JSONObject();
                    if(multiSelect) {
                        config.put("paramType", "string");
                        assignType = "multiple";
                        JSONObject child = getFieldValue(name, "3", "string", sourceId, "ParamName.SelectParams." + mainFieldM.getParamKey(), new JSONArray(), null);
                        children.add(child);
                    } else {
                        returnType = "string";
                    }
                    // Non-choice fields follow the same rules as getFormdataSetting: multi-value
                    // fields get multiple with one child, and single-value fields are forced to
                    // string.
                    fieldValue = getFieldValue(name, assignType, returnType, sourceId, "ParamName.SelectParams." + mainFieldM.getParamKey(), children, config);
                }
                // The key is still the form field id, so the update action writes the matched
                // column.
                main.put(Util.null2String(vformField.getId()), fieldValue);
            }
            setting.put("main", main);
            
            // 组装明细表字段赋值信息
            JSONArray detail = new JSONArray();
            if(Util.isNotEmpty(detailFieldList)) {
                // 按照明细表分组
                Map<String, List<VformField>> detailFieldsMap = detailFieldList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getSubFormId())));
                int i = 1;
                for (Map.Entry<String, List<VformField>> detailF : detailFieldsMap.entrySet()) {
                    JSONObject detailValue = new JSONObject();
                    detailValue.put("operateType", "cover");
                    String subFormId = detailF.getKey();
                    detailValue.put("detailTableId", subFormId);
                    // The basis path numbers detail groups by i, which counts only groups that
                    // produce an entry.
                    JSONObject basisValue = getFieldValue(SystemEnv.getHtmlLabelName(189976, SystemEnv.getHtmlLabelName(190367, "明细") + "表") + i, "3", "json", sourceId, "ParamName.SelectParams.detail" + i, new JSONArray(), null);
                    detailValue.put("basisValue", basisValue);
                    List<VformField> detailField = detailF.getValue();
                    // Duplicate field names within one sub-form make toMap throw.
                    Map<String, VformField> vformDetailFieldMap = detailField.stream().collect(Collectors.toMap(VformField::getName, e -> e));
                    List<String> dfieldNames = detailField.stream().map(VformField::getName).collect(Collectors.toList());
                    // Entries are taken from the whole mapping list by exact fieldDataKey, with no
                    // lower-casing here, unlike the main lookup.
                    List<PageActionFlowMappingDto> dfieldMapping = mappingList.stream().filter(e -> dfieldNames.contains(e.getFieldDataKey())).collect(Collectors.toList());
                    // Groups with no mapped field are skipped before i is incremented. Example: if
                    // group A has no mapping and group B does, B becomes detail1.
                    if(Util.isEmpty(dfieldMapping)) continue;
                    JSONObject data = new JSONObject();
                    JSONArray updateCondition = new JSONArray();
                    if(Util.isNotEmpty(detailField)) {
                        VformField vformField = detailField.get(0);
                        updateCondition.add(Util.null2String(vformField.getId()));
                        for (PageActionFlowMappingDto dFieldM : dfieldMapping) {
                            // vfField cannot be null here, because the entries were filtered by
                            // the names of this same group.
                            VformField vfField = vformDetailFieldMap.get(dFieldM.getFieldDataKey());
                            String name = dFieldM.getParamShowName();
                            JSONObject config = new JSONObject();
                            config.put("switchType", "sub");
                            config.put("originValue", dFieldM.getParamKey());
                            JSONObject fieldValue = getFieldValue(name, "10", "string", sourceId, "ParamName.SelectParams." + dFieldM.getParamKey(), new JSONArray(), config);
                            data.put(Util.null2String(vfField.getId()), fieldValue);
                        }
                    }
                    detailValue.put("data", data);
                    // The update condition is the first field id of the group, used to match
                    // existing detail rows.
                    detailValue.put("updateCondition", updateCondition);
                    detail.add(detailValue);
                    i++;
                }
            }
            // detail is always written, even as an empty array, once fields exist.
            setting.put("detail", detail);
        }
        return setting; 
    }
    
    /**
     * 触发事件和出参分析结果数据的参数格式
     * @param vformFields
     * @param sourceId
     * @param isOutput
     * @return
     */
    @SuppressWarnings("unlikely-arg-type")
    public List<AFCustomDataTableListDto> getTableListByFields(List<VformField> vformFields, String sourceId, boolean isOutput) {
        // 组装tableList，包括主表和明细表信息，并根据formula生成field
        List<AFCustomDataTableListDto> tableList = new ArrayList<>();
        // Empty or null fields give an empty list. Otherwise a main table is always emitted first,
        // at orderNum 0, followed by one table per sub-form, at orderNum 1 and up.
        if(Util.isNotEmpty(vformFields)) {
            // 主表字段
            List<VformField> mainFieldList = vformFields.stream().filter(VformField::getMainField).collect(Collectors.toList());
            // 明细表字段
            List<VformField> detailFieldList = vformFields.stream().filter(e -> !e.getMainField()).sorted(Comparator.comparingLong(VformField::getSubFormIndex)).collect(Collectors.toList());

            // 组装主表字段信息
            AFCustomDataTableListDto mainTable = new AFCustomDataTableListDto();
            mainTable.setId(IdGenerator.generate());
            mainTable.setIsMain(true);
            mainTable.setOrderNum(0);
            mainTable.setShowName(SystemEnv.getHtmlLabelName(190365, "主表"));
            List<AFCustomDataTableListFieldsDto> mainFields = new ArrayList<>();
            for (VformField mainField : mainFieldList) {
                if(SystemFieldEnum.checkSystemField(Util.null2String(mainField.getId()))) continue;
                AFCustomDataTableListFieldsDto mfield = new AFCustomDataTableListFieldsDto();
                mfield.setId(IdGenerator.generate());
                mfield.setIsRequired(false);
                // The parameter name is derived from the show name by
                // PageLayoutBuilder.getDataKey, so two fields with the same show name get the same
                // derivation input.
                mfield.setParamName(PageLayoutBuilder.getDataKey(mainField.getShowName(), 4));
                mfield.setParamType("string");
                mfield.setShowName(mainField.getShowName());
                mfield.setFieldComments("");
                // The parameter is an array exactly when the field is multi-select.
                mfield.setIsArray(mainField.getMultiSelect());
                // Output fields read FormData plus the field id from sourceId, which is the
                // get-by-id action in the query flow.
                if(isOutput) {
                    JSONObject config = new JSONObject();
                    config.put("switchType", "assign");
                    JSONObject fieldValue = getFieldValue(mainField.getShowName(), "3", "string", sourceId, "FormData." + Util.null2String(mainField.getId()), new JSONArray(), config);
                    mfield.setFormulaValue(fieldValue);
                }
                // This changes the caller's VformField objects; the submit flow depends on it
                // because getFormdataSetting builds its paths from these names.
                mainField.setName(mfield.getParamName()); // 自定义数据参数返回时使用对应的paramKey做存储和显示，因此对一下vformField的字段名重新赋值
                mainFields.add(mfield);
            }
            // Trigger tables end with an extra id parameter so the update and query actions can
            // locate the row; output tables omit it.
            if(!isOutput) {
                // 触发需要传入数据id
                AFCustomDataTableListFieldsDto field = new AFCustomDataTableListFieldsDto();
                field.setId(IdGenerator.generate());
                field.setIsRequired(false);
                field.setParamName("id");
                field.setParamType("string");
                field.setShowName(SystemEnv.getHtmlLabelName(189923, "数据") + "id");
                field.setFieldComments("");
                mainFields.add(field);
            }
            mainTable.setFields(mainFields);
            tableList.add(mainTable);

            // 组装明细表字段信息
            if(Util.isNotEmpty(detailFieldList)) {
                // 按照明细表分组
                Map<String, List<VformField>> detailFieldsMap = detailFieldList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getSubFormId())));
                // Detail tables are numbered in the grouping map's iteration order, and the same
                // order drives the detail indexes in getFormdataSetting.
                int i = 1;
                for (Map.Entry<String, List<VformField>> detail : detailFieldsMap.entrySet()) {
                    AFCustomDataTableListDto detailTable = new AFCustomDataTableListDto();
                    detailTable.setId(IdGenerator.generate());
                    detailTable.setIsMain(false);
                    detailTable.setOrderNum(i);
                    detailTable.setShowName(SystemEnv.getHtmlLabelName(190367, "明细") + i);
                    List<AFCustomDataTableListFieldsDto> detailFields = new ArrayList<>();
                    List<VformField> dfields = detail.getValue(); // 明细表字段
                    String subFormId = "";
                    String subFormName = "";
                    // Unlike the main loop, detail fields are not checked against system fields,
                    // so every detail field becomes a parameter.
                    for (VformField dField : dfields) {
                        AFCustomDataTableListFieldsDto detailfield = new AFCustomDataTableListFieldsDto();
                        detailfield.setId(IdGenerator.generate());
                        detailfield.setIsRequired(false);
                        detailfield.setParamName(PageLayoutBuilder.getDataKey(dField.getShowName(), 4));
                        detailfield.setParamType("string");
                        detailfield.setShowName(dField.getShowName());
                        detailfield.setFieldComments("");
                        detailfield.setIsArray(dField.getMultiSelect());
                        if(isOutput) {
                            JSONObject config = new JSONObject();
                            config.put("switchType", "sub");
                            config.put("originValue", Util.null2String(dField.getId()));
                            // Detail output cells use the bare field id as value with assignType
                            // 10 and switchType sub, reading one column from each row that
                            // basisValue supplies.
                            JSONObject fieldValue = getFieldValue(dField.getShowName(), "10", "string", sourceId, Util.null2String(dField.getId()), new JSONArray(), config);
                            detailfield.setFormulaValue(fieldValue);
                        }
                        detailFields.add(detailfield);
                        // Every field in the group shares the grouping key, so subFormId is the
                        // same for each; subFormName is taken from the last field.
                        subFormId = Util.null2String(dField.getSubFormId());
                        subFormName = Util.null2String(dField.getSubFormName());
                        dField.setName(detailfield.getParamName()); // 自定义数据参数返回时使用对应的paramKey做存储和显示，因此对一下vformField的字段名重新赋值
                    }
                    detailTable.setFields(detailFields);

                    // 明细表赋值
                    if(isOutput) {
                        // basisValue points at FormData plus the sub-form id, as json, giving the
                        // Output the row collection to iterate.
                        JSONObject basisValue = getFieldValue(subFormName, "3", "json", sourceId, "FormData." + subFormId, new JSONArray(), null);
                        detailTable.setBasisValue(basisValue);
                    }

                    tableList.add(detailTable);
                    i++;
                }
            }
        }
        return tableList;
    }

    /**
     * 触发事件和出参分析映射结果数据的参数格式
     */
    public List<AFCustomDataTableListDto> getTableListByMapping(List<PageActionFlowMappingDto> mappingList, List<VformField> vformFields, String sourceId, boolean isOutput) {
        // 获取表单字段和分析接口映射字段获取tableList
        List<AFCustomDataTableListDto> tableList = new ArrayList<>();
        // Like getTableListByFields, but only mapped fields appear: parameter names and labels
        // come from the mapping entries. The VformField objects are not renamed here; instead,
        // sub-form ids are written back into the detail mapping entries.
        if(Util.isNotEmpty(vformFields)) {
            // 主表字段
            List<VformField> mainFieldList = vformFields.stream().filter(VformField::getMainField).collect(Collectors.toList());
            // 明细表字段
            List<VformField> detailFieldList = vformFields.stream().filter(e -> !e.getMainField()).sorted(Comparator.comparingLong(VformField::getSubFormIndex)).collect(Collectors.toList());
            // Duplicate main field names make toMap throw IllegalStateException.
            Map<String, VformField> vformMainFieldMap = mainFieldList.stream().collect(Collectors.toMap(VformField::getName, e -> e));
            List<PageActionFlowMappingDto> mainFieldMapping = mappingList.stream().filter(e -> !e.getIsSubform()).collect(Collectors.toList());
            List<PageActionFlowMappingDto> detailFieldMapping = mappingList.stream().filter(PageActionFlowMappingDto::getIsSubform).collect(Collectors.toList());
            
            // 组装主表字段信息
            AFCustomDataTableListDto mainTable = new AFCustomDataTableListDto();
            mainTable.setId(IdGenerator.generate());
            mainTable.setIsMain(true);
            mainTable.setOrderNum(0);
            mainTable.setShowName(SystemEnv.getHtmlLabelName(190365, "主表"));
            List<AFCustomDataTableListFieldsDto> mainFields = new ArrayList<>();
            for (PageActionFlowMappingDto mainFieldM : mainFieldMapping) {
                // The lookup is lower-cased, matching getFormdataSettingByMapping, so both
                // builders accept the same main entries.
                VformField vformField = vformMainFieldMap.get(mainFieldM.getFieldDataKey().toLowerCase());
                if(Util.isEmpty(vformField)) {
                    continue;
                }
                AFCustomDataTableListFieldsDto mfield = new AFCustomDataTableListFieldsDto();
                mfield.setId(IdGenerator.generate());
                mfield.setIsRequired(false);
                // Using the mapped paramKey keeps the trigger parameters aligned with the
                // ParamName.SelectParams paths in the mapping-based setting.
                mfield.setParamName(mainFieldM.getParamKey()); // 使用映射的paramkey做数据接口分析paramkey
                mfield.setParamType("string");
                mfield.setShowName(mainFieldM.getParamShowName());
                mfield.setFieldComments("");
                mfield.setIsArray(vformField.getMultiSelect());
                if(isOutput) {
                    JSONObject config = new JSONObject();
                    config.put("switchType", "assign");
                    // The output formula still uses the form field's own show name and id, and
                    // only the parameter side comes from the mapping.
                    JSONObject fieldValue = getFieldValue(vformField.getShowName(), "3", "string", sourceId, "FormData." + Util.null2String(vformField.getId()), new JSONArray(), config);
                    mfield.setFormulaValue(fieldValue);
                }
                mainFields.add(mfield);
            }
            // The trailing id parameter is added for triggers, the same as in
            // getTableListByFields.
            if(!isOutput) {
                // 触发需要传入数据id
                AFCustomDataTableListFieldsDto field = new AFCustomDataTableListFieldsDto();
                field.setId(IdGenerator.generate());
                field.setIsRequired(false);
                field.setParamName("id");
                field.setParamType("string");
                field.setShowName(SystemEnv.getHtmlLabelName(189923, "数据") + "id");
                field.setFieldComments("");
                mainFields.add(field);
            }

            mainTable.setFields(mainFields);
            tableList.add(mainTable);

            // 组装明细表字段信息
            if(Util.isNotEmpty(detailFieldList)) {
                // 按照明细表分组
                Map<String, List<VformField>> detailFieldsMap = detailFieldList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getSubFormId())));
                int i = 1;
                for (Map.Entry<String, List<VformField>> detail : detailFieldsMap.entrySet()) {
                    AFCustomDataTableListDto detailTable = new AFCustomDataTableListDto();
                    detailTable.setId(IdGenerator.generate());
                    detailTable.setIsMain(false);
                    detailTable.setOrderNum(i);
                    detailTable.setShowName(SystemEnv.getHtmlLabelName(190367, "明细") + i);
                    List<AFCustomDataTableListFieldsDto> detailFields = new ArrayList<>();
                    List<VformField> dfields = detail.getValue(); // 明细表字段
                    // Duplicate field names within one sub-form make toMap throw.
                    Map<String, VformField> vformDetailFieldMap = dfields.stream().collect(Collectors.toMap(VformField::getName, e -> e));
                    List<String> dfieldNames = dfields.stream().map(VformField::getName).collect(Collectors.toList());
                    // Entries are matched against the whole mapping list by exact fieldDataKey.
                    List<PageActionFlowMappingDto> dfieldMapping = mappingList.stream().filter(e -> dfieldNames.contains(e.getFieldDataKey())).collect(Collectors.toList());
                    // Skipping happens before i++, so detail numbering counts only groups with
                    // mapped fields, the same as in getFormdataSettingByMapping.
                    if(Util.isEmpty(dfieldMapping)) continue;
                    String subFormId = "";
                    String subFormName = "";
                    for (PageActionFlowMappingDto dFieldM : dfieldMapping) {
                        VformField vformField = vformDetailFieldMap.get(dFieldM.getFieldDataKey());
                        if(Util.isEmpty(vformField)) {
                            continue;
                        }
                        AFCustomDataTableListFieldsDto detailfield = new AFCustomDataTableListFieldsDto();
                        detailfield.setId(IdGenerator.generate());
                        detailfield.setIsRequired(false);
                        detailfield.setParamName(dFieldM.getParamKey());
                        detailfield.setParamType("string");
                        detailfield.setShowName(dFieldM.getParamShowName());
                        detailfield.setFieldComments("");
                        detailfield.setIsArray(vformField.getMultiSelect());
                        if(isOutput) {
                            JSONObject config = new JSONObject();
                            config.put("switchType", "sub");
                            config.put("originValue", Util.null2String(vformField.getId()));
                            JSONObject fieldValue = getFieldValue(vformField.getShowName(), "10", "string", sourceId, Util.null2String(vformField.getId()), new JSONArray(), config);
                            detailfield.setFormulaValue(fieldValue);
                        }
                        detailFields.add(detailfield);
                        // subFormId and subFormName end up as those of the last matched field; all
                        // fields in the group share the id.
                        subFormId = Util.null2String(vformField.getSubFormId());
                        subFormName = Util.null2String(vformField.getSubFormName());
                        // This changes the caller's mapping entries, so after this call the detail
                        // entries carry their sub-form id.
                        dFieldM.setSubFormId(Util.null2String(vformField.getSubFormId())); // 将subformId更新至明细映射参数中
                    }
                    detailTable.setFields(detailFields);
                    if(isOutput) {
                        // 明细表出参需要设置明细表取数开关
                        JSONObject basisValue = getFieldValue(subFormName, "3", "json", sourceId, "FormData." + subFormId, new JSONArray(), null);
                        detailTable.setBasisValue(basisValue);
                    }
                    tableList.add(detailTable);
                    i++;
                }
            }
        }
        // Detail groups without mapped fields are absent from the list, so their count can be
        // smaller than the number of sub-forms.
        return tableList;
    }

    /**
     * 生成自定义事件
     * @param customData
     * @return
     */
    public JSONObject getCustomTriggerEvent(JSONObject customData) {
        // The event gets a new id each call; the builders read that id back as the sourceId for
        // parameter references.
        JSONObject event = new JSONObject();
        Long eventId = IdGenerator.generate();
        event.put("id", eventId);
        event.put("type", "CustomTrigger");
        JSONArray data = new JSONArray();
        // The data array holds name/value pairs from getDataParam; the type is repeated there next
        // to the top-level type.
        data.add(getDataParam("type", "CustomTrigger"));
        logger.info("getCustomTriggerEvent>>>>>>>customData:{}", customData);
        data.add(getDataParam("customData", customData));
        event.put("data", data);
        return event;
    }
    
    /**
     * 根据filterInput生成ebDelete-删除动作
     */
    public JSONObject getEbDeleteAction(Long appId, Long objId, JSONObject filterInput) {
        // The delete action's data is an ordered list of fieldName/fieldValue pairs: action id -1,
        // the app and table lists, the acting person, opType id, a FORM data source and the
        // filter.
        JSONObject ebDeleteAction = new JSONObject();
        Long ebDeleteActionId = IdGenerator.generate();
        ebDeleteAction.put("id", ebDeleteActionId);
        ebDeleteAction.put("type", "ActionEbDelete");
        JSONArray data = new JSONArray();
        data.add(getDataParam("ebActionId", -1));
        JSONArray appType = new JSONArray();
        JSONObject app = new JSONObject();
        // Ids are converted to strings with Util.null2String before they go into the JSON.
        app.put("id", Util.null2String(appId));
        appType.add(app);
        data.add(getDataParam("appType", appType));
        JSONArray tableType = new JSONArray();
        JSONObject table = new JSONObject();
        table.put("id", Util.null2String(objId));
        tableType.add(table);
        data.add(getDataParam("tableType", tableType));
        // The person value uses assignType 9 with the {userid} placeholder and an empty sourceId;
        // the update and get-by-id actions build the same value.
        JSONObject person = getFieldValue("{userid}", "9", "string", "", "{userid}", new JSONArray(), new JSONObject());
        data.add(getDataParam("person", person));
        data.add(getDataParam("opType", "id"));
        // 企业表单：{groupId: appId, id: objId, type: 'FORM'}
        JSONObject dataSource = new JSONObject();
        dataSource.put("groupId", Util.null2String(appId));
        dataSource.put("id", Util.null2String(objId));
        dataSource.put("type", "FORM");
        data.add(getDataParam("dataSource", dataSource));
        data.add(getDataParam("filterInput", filterInput));
        
        ebDeleteAction.put("data", data);
        return ebDeleteAction;
    }
    
    
    /**
     * 根据updateId和setting生成ebUpdate-提交动作
     */
    public JSONObject getEbUpdateAction(Long appId, Long objId, JSONObject updateId, JSONObject setting) {
        // Same header pairs as the delete action, followed by updateId, needAdd and the field
        // setting; objId here is the source id chosen by the caller.
        JSONObject ebUpdateAction = new JSONObject();
        Long ebUpdateActionId = IdGenerator.generate();
        ebUpdateAction.put("id", ebUpdateActionId);
        ebUpdateAction.put("type", "ActionEbUpdate");
        JSONArray data = new JSONArray();
        data.add(getDataParam("ebActionId", -1));
        JSONArray appType = new JSONArray();
        JSONObject app = new JSONObject();
        app.put("id", Util.null2String(appId));
        appType.add(app);
        data.add(getDataParam("appType", appType));
        JSONArray tableType = new JSONArray();
        JSONObject table = new JSONObject();
        table.put("id", Util.null2String(objId));
        tableType.add(table);
        data.add(getDataParam("tableType", tableType));
        JSONObject person = getFieldValue("{userid}", "9", "string", "", "{userid}", new JSONArray(), new JSONObject());
        data.add(getDataParam("person", person));
        data.add(getDataParam("opType", "id"));
        // 企业表单：{groupId: appId, id: objId, type: 'FORM'}
        JSONObject dataSource = new JSONObject();
        dataSource.put("groupId", Util.null2String(appId));
        dataSource.put("id", Util.null2String(objId));
        dataSource.put("type", "FORM");
        data.add(getDataParam("dataSource", dataSource));
        data.add(getDataParam("updateId", updateId));
        // needAdd true turns the update into an upsert: a missing row is inserted.
        data.add(getDataParam("needAdd", true)); // 不存在数据时需要新增
        data.add(getDataParam("setting", setting));

        ebUpdateAction.put("data", data);
        return ebUpdateAction;
    }
    

    /**
     * 根据dataId生成ebGetDataById-查询动作
     */
    public JSONObject getEbGetDataByIdAction(Long appId, Long objId, JSONObject dataId) {
        // The get-by-id action carries its type in the data list too, then the app list, the form
        // list, the data id value and the operator placeholder.
        JSONObject ebGetDataByIdAction = new JSONObject();
        Long ebGetDataByIdActionId = IdGenerator.generate();
        ebGetDataByIdAction.put("id", ebGetDataByIdActionId);
        ebGetDataByIdAction.put("type", "EbGetDataById");
        JSONArray data = new JSONArray();
        data.add(getDataParam("type", "EbGetDataById"));
        JSONArray apps = new JSONArray();
        JSONObject appInfo = new JSONObject();
        appInfo.put("id", Util.null2String(appId));
        apps.add(appInfo);
        data.add(getDataParam("appId", apps));
        JSONArray objs = new JSONArray();
        JSONObject objInfo = new JSONObject();
        objInfo.put("id", Util.null2String(objId));
        objs.add(objInfo);
        // formId receives the source id passed by the query builder, so the data is read from the
        // source form.
        data.add(getDataParam("formId", objs));
        data.add(getDataParam("dataId", dataId));
        JSONObject operator = getFieldValue("{userid}", "9", "string", "", "{userid}", new JSONArray(), new JSONObject());
        data.add(getDataParam("operatorId", operator));

        ebGetDataByIdAction.put("data", data);
        return ebGetDataByIdAction;
    }
    
    
    /**
     * 生成智能设计-输出动作
     * @param tableList
     * @param sourceId
     * @return
     */
    public JSONObject getOutputAction(List<AFCustomDataTableListDto> tableList, String sourceId) {
        // Output action: a new id, the optional link to the preceding action, and a
        // customParamSetting with formType output holding the tables.
        JSONObject outputAction = new JSONObject();
        Long outputActionId = IdGenerator.generate();
        outputAction.put("id", outputActionId);
        outputAction.put("type", "Output");
        // sourceId is written only when non-empty; every caller in this class passes the preceding
        // action's id.
        if(Util.isNotEmpty(sourceId)) {
            outputAction.put("sourceId", sourceId);
        }

        JSONArray data = new JSONArray();
        // outputStatus and pageAction are fixed strings for every flow built here.
        data.add(getDataParam("outputStatus", "1"));
        data.add(getDataParam("pageAction", "0"));
        JSONObject customParamSetting = new JSONObject();
        customParamSetting.put("formType", "output");
        // A null table list is stored as is, which the delete flow uses for an Output without
        // parameters.
        customParamSetting.put("tableList", tableList);
        data.add(getDataParam("customParamSetting", customParamSetting));
        outputAction.put("data", data);
        return outputAction;
    }
    

    /**
     * 生成自定义数据
     * @param tableList
     * @return
     */
    public JSONObject getCustomData(List<AFCustomDataTableListDto> tableList) {  
        // Input counterpart of the Output's customParamSetting: the same tableList wrapped with
        // formType input, used as the trigger's customData.
        JSONObject customData= new JSONObject();
        customData.put("formType", "input");
        customData.put("tableList", tableList);
        return customData;
    }
    

    /**
     * 生成data参数格式
     * @param name
     * @param value
     * @return
     */
    public JSONObject getDataParam(String name, Object value) {
        // Every entry in the event and action data arrays has this two-key shape, with the value
        // left untyped.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fieldName", name);
        jsonObject.put("fieldValue", value);
        return jsonObject;
    }
    

    /**
     * 生成fieldValue参数格式
     * @param name
     * @param assignType
     * @param returnType
     * @param sourceId
     * @param value
     * @param childrenValue
     * @param config
     * @return
     */
    public JSONObject getFieldValue(String name, String assignType, String returnType, String sourceId, Object value, JSONArray childrenValue, JSONObject config) {
        // All seven keys are always written, including null config or childrenValue. Example:
        // getFieldValue("x", "3", "string", "42", "ParamName.SelectParams.x", [], {}) yields a
        // value that reads parameter x from the step whose id is 42.
        JSONObject fieldValue = new JSONObject();
        fieldValue.put("name", name);
        fieldValue.put("assignType", assignType);
        fieldValue.put("returnType", returnType);
        fieldValue.put("sourceId", sourceId);
        fieldValue.put("value", value);
        fieldValue.put("childrenValue", childrenValue);
        fieldValue.put("config", config);
        return fieldValue;
    }
    
    /**
     * Multi-select components are checked first, so they return json even if a later check would
     * also match. Number, Money and Monitor return double, Date and Time components return
     * datetime, and any other key, null included, returns string.
     */
    public String getReturnType(String componentKey) {
        String returnType = "string";
        if(ComponentKeyUtil.isDoMultiSelect(componentKey)) {
            returnType = "json";
        } else if("NumberComponent".equalsIgnoreCase(componentKey) || "Money".equalsIgnoreCase(componentKey) || "Monitor".equalsIgnoreCase(componentKey)) {
            returnType = "double";
        } else if("DateComponent".equalsIgnoreCase(componentKey)) {
            returnType = "datetime";
        } else if("TimeComponent".equalsIgnoreCase(componentKey)){
            returnType = "datetime";
        }
        return returnType;
    }
}
