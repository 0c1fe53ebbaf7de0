/*
 * After an import, rewrites ids stored in action-flow rows so that they point at the ids assigned
 * during the import rather than the ones brought along from the source data. postHandle takes the
 * form, esb and page id maps from the PostProcessContext and passes each through
 * ImportUtils.format. It then runs a fixed sequence: business-object values, application-event
 * bindings, and then the resolve helpers. Each step fetches the imported rows by the values of one
 * table's id map, looks each stored reference up among a map's keys, and writes the mapped value
 * back through ActionFlowDataMapper, either row by row or in one batch. All steps share the
 * formatted maps, and resolveFormulaDetailComp removes two entries from the form map, so every
 * step after it sees that map without them.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.installer.dao.ActionFlowDataMapper;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.service.PostHandleService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.Util;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.mc.api.entity.CreateRuleEntity;
import com.zalmevel.mc.api.entity.MessageEvent;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.mc.api.entity.UserEntity;
import com.zalmevel.mc.api.rest.RuleRest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Spring service registered as actionFlowPostHandleService under the PostHandleService contract.
 * Its only fields are the logger and two injected collaborators, so each postHandle call works on
 * the maps in the context it receives and on nothing carried over from earlier calls.
 */
@Deprecated
@Service(value = "actionFlowPostHandleService")
public class ActionFlowPostHandleServiceImpl implements PostHandleService{
    /**
     * Logs progress messages and caught exceptions. Most steps also log the fetched rows and the
     * planned updates as JSON, so one run can be followed step by step in the log.
     */
    private Logger logger = LoggerFactory.getLogger(ActionFlowPostHandleServiceImpl.class);

    /**
     * Data access for every read and write in this class: each step queries rows by id, then
     * issues a single-row update or a batch update through this mapper.
     */
    @Autowired
    protected ActionFlowDataMapper actionFlowDataMapper;

    /**
     * Remote rule service. Only resolveMcMessage calls it, once per message action, before that
     * action's new business id is stored.
     */
    @RpcReference
    RuleRest ruleRest;

    /**
     * Entry point of the post-import step. It returns nothing, and all of its effects are database
     * updates through the mapper plus rule creation through ruleRest. The order of the calls
     * matters: resolveFormulaDetailComp changes formIdMap, which resolveEnquiryField and
     * resolveDataFilterAndMergeComp receive after it.
     */
    @Override
    public void postHandle( PostProcessContext context) {
        // These raw maps are only read here to be formatted. Every lookup below uses the formatted
        // results.
        Map<String, Map<Object, Object>> originFormIdMap = context.getFormIdMap();
        Map<String, Map<Object, Object>> originEsbIdMap = context.getEsbIdMap();
        Map<String, Map<Object, Object>> originPageIdMap = context.getPageIdMap();
        // Each formatted map is keyed by table name. Its inner map is looked up with an id read
        // from a stored row and gives the id to write in its place, while its values double as the
        // ids of the rows to fetch.
        Map<String, Map<Object, Object>> formIdMap = ImportUtils.format(originFormIdMap);
        Map<String, Map<Object, Object>> esbIdMap = ImportUtils.format(originEsbIdMap);
        Map<String, Map<Object, Object>> pageIdMap = ImportUtils.format(originPageIdMap);
        // Per-table maps for the two inline steps below. Each goes through Util.null2Map, and the
        // code that follows calls get on them directly, with no null check of its own.
        Map<Object, Object> buttonEsbIdMap = Util.null2Map(formIdMap.get("ebdf_button_esb"));
        Map<Object, Object> eventIdMap = Util.null2Map(esbIdMap.get("esb_application_event"));
        Map<Object, Object> applicationIdMap = Util.null2Map(esbIdMap.get("esb_application"));
        // Its values are the ids of the imported action-flow field rows. The first step queries by
        // these values only and never reads the keys.
        Map<Object, Object> actionFlowFieldIdMap = Util.null2Map(esbIdMap.get("esb_actionflow_field"));
        Map<Object, Object> ebdaAppIdMap = Util.null2Map(pageIdMap.get("ebda_app"));

        // Outer guard for the business-object step. If the fetch or anything outside the per-row
        // try fails, the error is logged and postHandle still continues with the event step.
        try {
            //业务对象值是application_id 等替换业务对象值
            logger.info("开始同步模块数据和业务对象值");
            if(MapUtils.isNotEmpty(actionFlowFieldIdMap)){
                Collection<Object> values = actionFlowFieldIdMap.values();
                // The mapper receives a List, so the map's values are copied into an ArrayList
                // first. The same pattern repeats in every step below.
                List<Object> actionFlowFieldIdList = new ArrayList<>(values);
                List<Map> actionFlowFields = actionFlowDataMapper.getActionFlowFieldByIds(actionFlowFieldIdList);
                logger.info("InstallerLog => actionFlowFields:{}", JSONObject.toJSONString(actionFlowFields));
                if(CollectionUtils.isNotEmpty(actionFlowFields)){
                    for (Map actionFlowField : actionFlowFields) {
                        try {
                            // Each field row is handled on its own: its id selects the row to
                            // update, and business_object decides whether its value is remapped.
                            Long id = Util.getLongValue(actionFlowField.get("id"));
                            String businessObject = String.valueOf(actionFlowField.get("business_object"));
                            String businessObjectValue = String.valueOf(actionFlowField.get("business_object_value"));
                            if(businessObjectValue == null) continue;
                            Object newBusinessObjectValue = null;
                            // Only rows whose business_object is AppType are remapped, through the
                            // ebda_app page map. For any other type newBusinessObjectValue stays
                            // null and the row is not touched. Example: business_object_value
                            // "101" with ebda_app mapping 101L to 901 updates the row to 901.
                            if("AppType".equals(businessObject)){
                                // The stored value is parsed with Long.valueOf because the map is
                                // looked up with Long keys. A value that cannot be parsed throws,
                                // and the per-row catch logs it and goes on to the next row.
                                newBusinessObjectValue = ebdaAppIdMap.get(Long.valueOf(businessObjectValue));
                            }

                            // A missing mapping leaves the row as it is rather than writing null
                            // into it.
                            if(newBusinessObjectValue != null){
                                actionFlowDataMapper.updateActionFlowField(id, newBusinessObjectValue);
                            }
                        }catch (Exception e){
                            // Per-row failure: it is logged, and the loop continues with the next
                            // field row.
                            logger.info("同步模块数据和业务对象值异常");
                            logger.error("Exception",e);
                        }
                    }
                }
            }
            // Logged only when the whole step completed without leaving through the outer catch.
            logger.info("同步模块数据和业务对象值结束");
        } catch (Exception e) {
            // Failure outside the per-row handling, such as the fetch itself. It is logged, and
            // postHandle goes on to the event step.
            logger.info("同步模块数据和业务对象值异常");
            logger.error("Exception",e);
        }

        //Application事件绑定定点button等数据
        if(MapUtils.isNotEmpty(eventIdMap)){
            // Events are fetched by the values of esb_application_event. This block has no outer
            // try, so an exception from the fetch leaves postHandle before any resolve step runs.
            // Only per-row errors are caught.
            Collection<Object> values = eventIdMap.values();
            List<Object> eventIdList = new ArrayList<>(values);
            List<Map> applicationEvents = actionFlowDataMapper.getApplicationEventsByIds(eventIdList);
            logger.info("InstallerLog => applicationEvents:{},applicationIdMap:{}", JSONObject.toJSONString(applicationEvents),JSONObject.toJSONString(applicationIdMap));
            if(CollectionUtils.isNotEmpty(applicationEvents)){
                for (Map applicationEvent : applicationEvents) {
                    try {
                        // The event's own id picks the row to update. Its data_id is the reference
                        // that gets remapped.
                        Long id = Util.getLongValue(applicationEvent.get("id"));
                        Object dataId = applicationEvent.get("data_id");
                        // Events without a data_id have nothing to remap and are skipped.
                        if(dataId == null)continue;
                        Long oldDataId = Util.getLongValue(dataId);
                        Object newDataId = null;
                        // The ebdf_button_esb form map is tried first, and esb_application is
                        // tried only when the button map gave nothing, so an id present in both
                        // takes the button mapping. Example: data_id 55 with button mapping 55 to
                        // 77 updates the event to 77, whatever esb_application holds for 55.
                        if(MapUtils.isNotEmpty(buttonEsbIdMap) && buttonEsbIdMap.containsKey(oldDataId)){
                            newDataId = buttonEsbIdMap.get(oldDataId);
                        }
                        // The fallback lookup runs only when the button map had no usable value,
                        // so each event is updated at most once.
                        if(newDataId == null && MapUtils.isNotEmpty(applicationIdMap) && applicationIdMap.containsKey(oldDataId)){
                            newDataId = applicationIdMap.get(oldDataId);
                        }
                        // Events whose data_id is in neither map keep their current value.
                        if(newDataId != null){
                            actionFlowDataMapper.updateApplicationEvent(id,newDataId);
                        }
                    } catch (Exception e) {
                        // A failing event is logged and skipped, and the remaining events are
                        // still processed.
                        logger.error("Exception",e);
                    }
                }
            }
        }

        // Runs while formIdMap is still complete. It reads only the ebdf_obj, ebdf_data,
        // ebdf_field, ebdf_child_form_field and sub_form entries, plus ebda_app from the page map.
        resolveEbFormComp(pageIdMap,formIdMap,esbIdMap);
        // Taken straight from formIdMap without Util.null2Map, so it can be null.
        // resolveApproveComp guards it with MapUtils.isNotEmpty, which is false for null.
        Map<Object, Object> wfpBaseIdMap = formIdMap.get("wfp_base");
        resolveApproveComp(wfpBaseIdMap,esbIdMap);
        // This call removes ebdf_option and field_option_id_to_name from formIdMap itself, so
        // every call after it works on the reduced map.
        resolveFormulaDetailComp(pageIdMap,formIdMap,esbIdMap);
        resolveEnquiryField(pageIdMap,formIdMap,esbIdMap);
        // Reads only esbIdMap, so the formIdMap change above does not affect it. It creates one
        // message rule per message action and then stores the generated business ids.
        resolveMcMessage(esbIdMap);
        // Runs last and builds its lookup from all three maps as they stand at this point, without
        // the two form entries removed above.
        resolveDataFilterAndMergeComp(pageIdMap,formIdMap,esbIdMap);
    }

    /**
     * Combines several id maps into one new HashMap in list order. A key present in more than one
     * map keeps the value from the later map, and null or empty maps are skipped. A null or empty
     * list yields an empty map, never null. Example: [{1:10}, {1:20, 2:30}] gives {1:20, 2:30}.
     */
    Map<Object,Object> mergeMap(List<Map<Object,Object>> maps){
        Map<Object, Object> newMap = new HashMap<>();
        if(CollectionUtils.isEmpty(maps)) return newMap;
        for (Map<Object, Object> map : maps) {
            // Null or empty entries in the list are passed over rather than handed to putAll.
            if(MapUtils.isNotEmpty(map)) {
                newMap.putAll(map);
            }
        }
        return newMap;
    }

    /**
     * 公式参数
     */
    private void resolveFormulaDetailComp(Map<String, Map<Object, Object>> pageIdMap, Map<String, Map<Object, Object>> formIdMap, Map<String, Map<Object, Object>> esbIdMap){
        //构造 mergedMap
        Map<Object, Object> mergedMap = new HashMap<>();

        // Builds one lookup from every table map in the order page, then form, then esb. Each
        // putAll overwrites earlier entries, so for a key present in several tables the esb value
        // wins, and the form value beats the page value. Example: page {5:50} and esb {5:70} leave
        // 5 mapped to 70. Each inner map is passed to putAll as is, so it must not be null.
        Iterator<Map.Entry<String, Map<Object, Object>>> itPage = pageIdMap.entrySet().iterator();
        while (itPage.hasNext()) {
            Map.Entry<String, Map<Object, Object>> pageEntry = itPage.next();
            mergedMap.putAll(pageEntry.getValue());
        }

        // The two entries are removed from formIdMap itself, not only kept out of mergedMap.
        // resolveEnquiryField and resolveDataFilterAndMergeComp receive the same formIdMap later
        // and no longer see them.
        if (formIdMap.containsKey("ebdf_option")){
            formIdMap.remove("ebdf_option");
        }
        if (formIdMap.containsKey("field_option_id_to_name")){
            formIdMap.remove("field_option_id_to_name");
        }
        // Form maps are merged after the removal, so the ids in the two removed tables are not in
        // this lookup.
        Iterator<Map.Entry<String, Map<Object, Object>>> itForm = formIdMap.entrySet().iterator();
        while (itForm.hasNext()) {
            Map.Entry<String, Map<Object, Object>> formEntry = itForm.next();
            mergedMap.putAll(formEntry.getValue());
        }

        // Esb maps come last, so they override page and form entries that share a key.
        Iterator<Map.Entry<String, Map<Object, Object>>> itEsb = esbIdMap.entrySet().iterator();
        while (itEsb.hasNext()) {
            Map.Entry<String, Map<Object, Object>> esbEntry = itEsb.next();
            mergedMap.putAll(esbEntry.getValue());
        }
        logger.info("InstallerLog => resolveFormulaDetailComp.mergedMap:{}", JSONObject.toJSONString(mergedMap));

        // The rows to rewrite are the imported formula details, fetched by the values of
        // esb_formula_detail. When this map or the merged lookup is empty, nothing is read or
        // written.
        Map<Object, Object> formulaDetailIdMap = esbIdMap.get("esb_formula_detail");
        logger.info("InstallerLog => formulaDetailIdMap:{}", JSONObject.toJSONString(formulaDetailIdMap));
        if(MapUtils.isNotEmpty(formulaDetailIdMap)){
            if(MapUtils.isNotEmpty(mergedMap)){
                Collection<Object> values = formulaDetailIdMap.values();
                List<Object> ids = new ArrayList<>(values);
                // Returns the formula detail rows whose front_id, data_value and config columns
                // are rewritten below.
                List<Map> formulaDetails = actionFlowDataMapper.getFormulaDetailIds(ids);
                logger.info("InstallerLog => formulaDetails:{}", JSONObject.toJSONString(formulaDetails));
                if(CollectionUtils.isNotEmpty(formulaDetails)){
                    // Collects one update record per processed row. They are all written together
                    // after the loop.
                    List<Map<String, Object>> formulas = new ArrayList<>();
                    // Raw key set of the lookup. It is iterated once for every formula row, and
                    // each key is compared through its Util.null2String form.
                    Set mergedMapKey = mergedMap.keySet();

                    for (Map formulaDetail : formulaDetails) {
                        try {
                            // The row id travels into the update record unchanged.
                            Long id = Util.getLongValue(formulaDetail.get("id"));

                            Object frontId = formulaDetail.get("front_id");
                            Object dataValue = formulaDetail.get("data_value");
                            Object config = formulaDetail.get("config");
                            // A row with none of the three columns set has nothing to rewrite and
                            // is left out of the batch.
                            if(frontId == null && dataValue == null && config == null) continue;

                            // The three columns are turned into strings here. An empty result is
                            // left alone by the checks in the key loop.
                            String oldFrontId = Util.null2String(frontId);
                            String oldDataValue = Util.null2String(dataValue);
                            String oldConfig = Util.null2String(config);
                            logger.info("InstallerLog => resolveFormulaDetailComp:dataValue:{},oldDataValue:{}",dataValue,oldDataValue);

                            // Every row that reaches formulas.add carries id, frontId, dataValue
                            // and config, even when none of them changed.
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id);

                            for (Object key: mergedMapKey) {
                                // Key 0 is skipped because its string form would match every 0
                                // digit inside dataValue or config and rewrite unrelated numbers.
                                if("0".equals(Util.null2String(key))) continue;

                                // front_id is replaced only when it equals a key as a whole
                                // string. Example: front_id "101" with lookup 101 to 901 becomes
                                // "901", while "1011" does not match key 101.
                                if(!"".equals(oldFrontId) && oldFrontId.equals(Util.null2String(key))){
                                    oldFrontId = Util.null2String(mergedMap.get(key));
                                }
                                // dataValue and config have every occurrence of the key's string
                                // form replaced anywhere in the text, so ids embedded in
                                // expressions or JSON are rewritten as well. Example:
                                // "${101}+${102}" with 101 to 901 and 102 to 902 ends as
                                // "${901}+${902}".
                                if(!"".equals(oldDataValue) && oldDataValue.indexOf(Util.null2String(key))>-1){
                                    oldDataValue = oldDataValue.replace(Util.null2String(key),Util.null2String(mergedMap.get(key)));
                                }

                                // config goes through the same substring replacement as dataValue,
                                // in the same pass over the keys.
                                if(!"".equals(oldConfig) && oldConfig.indexOf(Util.null2String(key))>-1){
                                    oldConfig = oldConfig.replace(Util.null2String(key),Util.null2String(mergedMap.get(key)));
                                }
                            }

                            // The rewritten strings are stored even when unchanged, so the batch
                            // writes all three columns for every collected row.
                            map.put("frontId", oldFrontId);
                            map.put("dataValue", oldDataValue);
                            map.put("config", oldConfig);

                            formulas.add(map);
                        } catch (Exception e) {
                            // A failing row is logged and left out of the batch, and the other
                            // rows are still written.
                            logger.error("Exception",e);
                        }
                    }

                    // All collected rows go to the database in one batch call. An exception from
                    // that call is not caught here, so it leaves postHandle and the steps after
                    // this one do not run.
                    if (CollectionUtils.isNotEmpty(formulas)){
                        logger.info("InstallerLog => resolveFormulaDetailComp:formulas:{}", JSONObject.toJSONString(formulas));
                        actionFlowDataMapper.updateFormulaDataValueBatch(formulas);
                    }
                }
            }
        }
    }

    /**
     * message 消息模板
     */
    private void resolveMcMessage(Map<String, Map<Object, Object>> esbIdMap){
        // Runs only when esbIdMap has an esb_mcmessage_action entry. The message-action rows are
        // then fetched by that map's values.
        if(MapUtils.isNotEmpty(esbIdMap) && esbIdMap.containsKey("esb_mcmessage_action")){
            Map<Object, Object> esbMcmessageActionMap = esbIdMap.get("esb_mcmessage_action");
            logger.info("InstallerLog => esbMcmessageActionMap:{}", JSONObject.toJSONString(esbMcmessageActionMap));
            if(MapUtils.isNotEmpty(esbMcmessageActionMap)){
                Collection<Object> values = esbMcmessageActionMap.values();
                List<Object> ids = new ArrayList<>(values);

                // Returns the message-action rows, each carrying an id, tenant_key and
                // business_config.
                List<Map> mcMessageActions = actionFlowDataMapper.getMcMessageByIds(ids);
                logger.info("InstallerLog => mcMessageActions:{}", JSONObject.toJSONString(mcMessageActions));
                // ObjectUtils.isEmpty treats a null list and an empty list alike, so nothing
                // happens in either case.
                if(!ObjectUtils.isEmpty(mcMessageActions)) {
                    // Holds the id and new business id of each row whose rule was created.
                    List<Map<String, Object>> mcMessageActionList = new ArrayList<>();

                    for (Map mcMessageAction : mcMessageActions) {
                        // Both the row id and the employee id for the rule's user are read from
                        // the row through Util.getLongValue.
                        Long id = Util.getLongValue(mcMessageAction.get("id"));
                        Long employeeId = Util.getLongValue(mcMessageAction.get("id"));
                        String tenantKey = (String) mcMessageAction.get("tenant_key");
                        String businessConfig = (String) mcMessageAction.get("business_config");
                        // Rows without a business_config get no rule and no update.
                        if(!ObjectUtils.isEmpty(businessConfig)) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id);

                            // A fresh id from IdGenerator becomes the row's business id. It is
                            // sent to the rule service and stored on the row only if that call
                            // returns normally.
                            String businessId = String.valueOf(IdGenerator.generate());

                            try {
                                // The user given to createRule carries the employee id and tenant
                                // key taken from the row.
                                UserEntity user = new UserEntity();
                                user.setEmployeeId(employeeId);
                                user.setTenantKey(tenantKey);
                                CreateRuleEntity rule = new CreateRuleEntity();
                                rule.setBusinessId(businessId);
                                rule.setConfig(businessConfig);
                                rule.setModule(MessageModule.ESB);
                                rule.setEvent(MessageEvent.NOTIFY);
                                rule.setUser(user);
                                // Registers the rule for the ESB module and NOTIFY event, passing
                                // the new business id and the row's business_config as they are.
                                ruleRest.createRule(user, MessageModule.ESB, MessageEvent.NOTIFY, businessId, businessConfig);
                            } catch (Exception e) {
                                logger.error("Exception", e);
                                // When rule creation throws, the row is skipped, so its stored
                                // business id stays unchanged rather than naming a rule that was
                                // never made.
                                continue;
                            }

                            map.put("businessId", businessId);
                            mcMessageActionList.add(map);
                        }
                    }

                    // The business ids of all rows whose rule was created are written in one batch
                    // call.
                    if (CollectionUtils.isNotEmpty(mcMessageActionList)){
                        logger.info("InstallerLog => resolveEbFormComp:mcMessageActionList:{}", JSONObject.toJSONString(mcMessageActionList));
                        actionFlowDataMapper.updateMcMessages(mcMessageActionList);
                    }
                }
            }
        }
    }

    /**
     * 表单填报字段
     */
    private void resolveEnquiryField(Map<String, Map<Object, Object>> pageIdMap,Map<String, Map<Object, Object>> formIdMap,Map<String, Map<Object, Object>> esbIdMap){
        // Gathers the app, object, data, field and child-form-field maps. mergeMap combines them,
        // but here the result only acts as a gate: when it is empty the step does nothing, and the
        // field lookup below uses ebdf_field alone.
        Map<Object, Object> ebdaAppIdMap = Util.null2Map(pageIdMap.get("ebda_app"));
        Map<Object, Object> ebdfObjIdMap = Util.null2Map(formIdMap.get("ebdf_obj"));
        Map<Object, Object> ebdfDataIdMap = Util.null2Map(formIdMap.get("ebdf_data"));
        Map<Object, Object> ebdfFieldIdMap = Util.null2Map(formIdMap.get("ebdf_field"));
        Map<Object, Object> ebdfChildFormFieldIdMap = Util.null2Map(formIdMap.get("ebdf_child_form_field"));

        List<Map<Object, Object>> list = new ArrayList<>();
        list.add(ebdaAppIdMap);
        list.add(ebdfObjIdMap);
        list.add(ebdfDataIdMap);
        list.add(ebdfFieldIdMap);
        list.add(ebdfChildFormFieldIdMap);
        // Combined only to test for emptiness, so its duplicate-key order does not matter in this
        // method.
        Map<Object, Object> mergedMap = mergeMap(list);

        if(MapUtils.isNotEmpty(mergedMap)){
            // Enquiry-form fields are fetched by the values of esb_enquiryform_field.
            Map<Object, Object> enquiryformFieldIdMap = esbIdMap.get("esb_enquiryform_field");
            logger.info("InstallerLog => enquiryformFieldIdMap:{},ebdaAppIdMap:{},ebdfObjIdMap:{}", JSONObject.toJSONString(enquiryformFieldIdMap),JSONObject.toJSONString(ebdaAppIdMap),JSONObject.toJSONString(ebdfObjIdMap));
            if(MapUtils.isNotEmpty(enquiryformFieldIdMap)){
                Collection<Object> values = enquiryformFieldIdMap.values();
                List<Object> enquiryFieldsIds = new ArrayList<>(values);
                List<Map> enquiryFields = actionFlowDataMapper.getEnquiryFieldsIds(enquiryFieldsIds);
                logger.info("InstallerLog => enquiryFields:{}", JSONObject.toJSONString(enquiryFields));
                if(CollectionUtils.isNotEmpty(enquiryFields)) {
                    List<Map<String, Object>> enquiryFieldsList = new ArrayList<>();

                    for (Map enquiryForm : enquiryFields) {
                        try {
                            // The row id goes into the update record as is.
                            Long id = Util.getLongValue(enquiryForm.get("id"));
                            Object fieldId = enquiryForm.get("field_id");
                            // Rows without a field_id are skipped and not written.
                            if (fieldId == null) continue;

                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id);

                            Object oldFieldId = fieldId;
                            Object newFieldId = null;
                            // The field id is looked up first as a Long and then as a String, so a
                            // map keyed either way matches. Example: field_id "301" with
                            // ebdf_field mapping 301L to 801 writes fieldId 801.
                            if(ebdfFieldIdMap.containsKey(Util.getLongValue(fieldId))){
                                logger.info("InstallerLog => resolveEnquiryField:enquiryFields:long.fieldId:{}", fieldId);
                                newFieldId = ebdfFieldIdMap.get(Util.getLongValue(fieldId));
                            }else if(ebdfFieldIdMap.containsKey(Util.null2String(fieldId))){
                                logger.info("InstallerLog => resolveEnquiryField:enquiryFields:string.fieldId:{}", fieldId);
                                newFieldId = ebdfFieldIdMap.get(Util.null2String(fieldId));
                            }

                            if(newFieldId != null){
                                // 替换新字段id
                                map.put("fieldId", newFieldId);
                            }else{
                                // Rows with no mapping are still added with their existing field
                                // id, so the batch writes back the same value for them.
                                map.put("fieldId", oldFieldId);
                            }

                            enquiryFieldsList.add(map);
                        } catch (Exception e) {
                            // A failing row is logged and left out of the batch. Rows collected
                            // before and after it are unaffected.
                            logger.error("Exception",e);
                        }
                    }

                    if (CollectionUtils.isNotEmpty(enquiryFieldsList)){
                        logger.info("InstallerLog => resolveEbFormComp:enquiryFieldsList:{}", JSONObject.toJSONString(enquiryFieldsList));
                        // One batch call writes every collected field row.
                        actionFlowDataMapper.updateEnquiryFieldsBatch(enquiryFieldsList);
                    }
                }
            }
        }
    }

    /**
     * 表单填报 表单交互
     */
    private void resolveEbFormComp(Map<String, Map<Object, Object>> pageIdMap,Map<String, Map<Object, Object>> formIdMap,Map<String, Map<Object, Object>> esbIdMap){
        // Uses the same five maps as resolveEnquiryField plus sub_form.
        Map<Object, Object> ebdaAppIdMap = Util.null2Map(pageIdMap.get("ebda_app"));
        Map<Object, Object> ebdfObjIdMap = Util.null2Map(formIdMap.get("ebdf_obj"));
        Map<Object, Object> ebdfDataIdMap = Util.null2Map(formIdMap.get("ebdf_data"));
        Map<Object, Object> ebdfFieldIdMap = Util.null2Map(formIdMap.get("ebdf_field"));
        Map<Object, Object> ebdfChildFormFieldIdMap = Util.null2Map(formIdMap.get("ebdf_child_form_field"));
        // sub_form stays out of mergeMap and is used only to remap sub-form ids in the action
        // details and handles below.
        Map<Object, Object> subFormIdMap = Util.null2Map(formIdMap.get("sub_form"));

        List<Map<Object, Object>> list = new ArrayList<>();
        list.add(ebdaAppIdMap);
        list.add(ebdfObjIdMap);
        list.add(ebdfDataIdMap);
        list.add(ebdfFieldIdMap);
        list.add(ebdfChildFormFieldIdMap);
        // Lookup for the free-text rewrite of op_text and filter_text. On duplicate keys the later
        // map in the list wins, so ebdf_child_form_field overrides ebdf_field, which overrides
        // ebdf_data, and so on back to ebda_app.
        Map<Object, Object> mergedMap = mergeMap(list);

        logger.info("InstallerLog => resolveEbFormComp.mergedMap:{}", JSONObject.toJSONString(mergedMap));
        // Both the enquiry-form part and the ebuilder-action part run only when this combined
        // lookup has entries.
        if(MapUtils.isNotEmpty(mergedMap)){
            // Enquiry forms are fetched by the values of esb_enquiryform.
            Map<Object, Object> enquiryformIdMap = esbIdMap.get("esb_enquiryform");
            logger.info("InstallerLog => enquiryformIdMap:{},ebdaAppIdMap:{},ebdfObjIdMap:{}", JSONObject.toJSONString(enquiryformIdMap),JSONObject.toJSONString(ebdaAppIdMap),JSONObject.toJSONString(ebdfObjIdMap));
            if(MapUtils.isNotEmpty(enquiryformIdMap)){
                Collection<Object> values = enquiryformIdMap.values();
                List<Object> enquiryformIds = new ArrayList<>(values);
                List<Map> enquiryforms = actionFlowDataMapper.getEnquiryformIds(enquiryformIds);
                logger.info("InstallerLog => enquiryforms:{}", JSONObject.toJSONString(enquiryforms));
                if(CollectionUtils.isNotEmpty(enquiryforms)) {
                    List<Map<String, Object>> enquiryformList = new ArrayList<>();
                    // Key set shared by every row's op_text rewrite.
                    Set mergedMapKey = mergedMap.keySet();

                    for (Map enquiryform : enquiryforms) {
                        try {
                            Long id = Util.getLongValue(enquiryform.get("id"));

                            Object sourceId = enquiryform.get("source_id");
                            Object groupId = enquiryform.get("group_id");
                            Object opText = enquiryform.get("op_text");
                            // A row with no source, group or op text is left out of the batch.
                            if (sourceId == null && groupId == null && opText == null) continue;

                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id);

                            // group_id is remapped through ebda_app only. When there is no
                            // mapping, the Long form of the old id is written back. Example:
                            // group_id 10 with ebda_app 10 to 20 is written as 20.
                            Long oldGroupId = Util.getLongValue(groupId);
                            Object newGroupId = ebdaAppIdMap.get(oldGroupId);
                            if (newGroupId != null) map.put("groupId", newGroupId);
                            else map.put("groupId", oldGroupId);

                            Long oldSourceId = Util.getLongValue(sourceId);
                            // source_id is remapped through ebdf_obj only, with the same fallback
                            // to the old Long value.
                            Object newSourceId = ebdfObjIdMap.get(oldSourceId);
                            if (newSourceId != null) {
                                map.put("sourceId", newSourceId);
                            } else {
                                map.put("sourceId", oldSourceId);
                            }

                            String oldOpText = Util.null2String(opText);
                            // op_text has every occurrence of each key's string form replaced. Key
                            // 0 is skipped because its string form would match any 0 digit. An
                            // empty op_text is written as null.
                            if (!"".equals(oldOpText)) {
                                for (Object key: mergedMapKey) {
                                    if("0".equals(Util.null2String(key))) continue;

                                    if(oldOpText.indexOf(Util.null2String(key))>-1){
                                        // Replacements build on one another within one row, since
                                        // each later key is searched in the already rewritten
                                        // text.
                                        oldOpText = oldOpText.replace(Util.null2String(key),Util.null2String(mergedMap.get(key)));
                                    }
                                }
                                logger.info("InstallerLog => enquiryforms.opText:{}", oldOpText);
                                map.put("opText", oldOpText);
                            } else {
                                map.put("opText", null);
                            }

                            // The row is added with groupId, sourceId and opText all set, changed
                            // or not.
                            enquiryformList.add(map);
                        } catch (Exception e) {
                            // A failing enquiry form is logged and omitted, and the remaining
                            // forms are still written.
                            logger.error("Exception",e);
                        }
                    }

                    // Written in one batch before the ebuilder-action part starts.
                    if (CollectionUtils.isNotEmpty(enquiryformList)){
                        logger.info("InstallerLog => resolveEbFormComp:enquiryformList:{}", JSONObject.toJSONString(enquiryformList));
                        actionFlowDataMapper.updateEnquiryformBatch(enquiryformList);
                    }
                }
            }

            // Ebuilder actions get the same group, source and text rewrite, with filter_text in
            // place of op_text. Their ids, the values of esb_ebuilder_action, are reused below to
            // find details and handles.
            Map<Object, Object> ebuilderActionIdMap = esbIdMap.get("esb_ebuilder_action");
            logger.info("InstallerLog => ebuilderActionIdMap:{},ebdaAppIdMap:{},ebdfObjIdMap:{}", JSONObject.toJSONString(ebuilderActionIdMap),JSONObject.toJSONString(ebdaAppIdMap),JSONObject.toJSONString(ebdfObjIdMap));
            if(MapUtils.isNotEmpty(ebuilderActionIdMap)){
                Collection<Object> values = ebuilderActionIdMap.values();
                List<Object> ids = new ArrayList<>(values);
                List<Map> ebuilderActions = actionFlowDataMapper.getEbuilderActionIds(ids);
                logger.info("InstallerLog => ebuilderActions:{}", JSONObject.toJSONString(ebuilderActions));
                if(CollectionUtils.isNotEmpty(ebuilderActions)) {
                    List<Map<String, Object>> ebuilderActionList = new ArrayList<>();
                    // A separate key-set reference over the same lookup used for op_text.
                    Set mergedMapKey = mergedMap.keySet();

                    for (Map ebuilderAction : ebuilderActions) {
                        try {
                            Long id = Util.getLongValue(ebuilderAction.get("id"));

                            Object sourceId = ebuilderAction.get("source_id");
                            Object groupId = ebuilderAction.get("group_id");
                            Object filterText = ebuilderAction.get("filter_text");
                            // A row with no source, group or filter text is skipped.
                            if (sourceId == null && groupId == null && filterText == null) continue;

                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id);

                            // Same fallbacks as for enquiry forms: an unmapped group or source is
                            // written back as its old Long value.
                            Long oldGroupId = Util.getLongValue(groupId);
                            Object newGroupId = ebdaAppIdMap.get(oldGroupId);
                            if (newGroupId != null) map.put("groupId", newGroupId);
                            else map.put("groupId", oldGroupId);

                            Long oldSourceId = Util.getLongValue(sourceId);
                            Object newSourceId = ebdfObjIdMap.get(oldSourceId);
                            if (newSourceId != null) {
                                map.put("sourceId", newSourceId);
                            } else {
                                map.put("sourceId", oldSourceId);
                            }

                            // filter_text is rewritten exactly like op_text, and an empty text is
                            // written as null.
                            String oldFilterText = Util.null2String(filterText);
                            if (!"".equals(oldFilterText)) {
                                for (Object key: mergedMapKey) {
                                    if("0".equals(Util.null2String(key))) continue;

                                    if(oldFilterText.indexOf(Util.null2String(key))>-1){
                                        oldFilterText = oldFilterText.replace(Util.null2String(key),Util.null2String(mergedMap.get(key)));
                                    }
                                }
                                logger.info("InstallerLog => ebuilderActions.oldFilterText:{}", oldFilterText);
                                map.put("filterText", oldFilterText);
                            } else {
                                map.put("filterText", null);
                            }

                            // Every row that got this far is written, even when nothing changed.
                            ebuilderActionList.add(map);
                        } catch (Exception e) {
                            logger.error("Exception",e);
                        }
                    }

                    // Details and handles are revisited only when at least one action row was
                    // collected. They are fetched by the same action ids after the action batch
                    // has been written.
                    if (CollectionUtils.isNotEmpty(ebuilderActionList)){
                        logger.info("InstallerLog => resolveEbFormComp:updateEbuilderActionBatch:{}", JSONObject.toJSONString(ebuilderActionList));
                        // Exceptions from this call and from the detail and handle calls after it
                        // are not caught and leave postHandle.
                        actionFlowDataMapper.updateEbuilderActionBatch(ebuilderActionList);

                        //更新ebuilder_action_detail 中字段ID
                        List<Map> ebuilderActionDetails = actionFlowDataMapper.getEbuilderActionDetailByActionIds(ids);
                        logger.info("InstallerLog =>resolveEbFormComp:ebuilderActionDetails:{}", JSONObject.toJSONString(ebuilderActionDetails));
                        if(CollectionUtils.isNotEmpty(ebuilderActionDetails)){
                            List<Map<String, Object>> ebuilderActionDetailList = new ArrayList<>();

                            for(Map actionDetail :ebuilderActionDetails){
                                Object subFormId = actionDetail.get("sub_form_id");
                                Object fieldId = actionDetail.get("field_id");
                                // Details without a field_id are skipped.
                                if(fieldId == null) continue;

                                Map temp = new HashMap<>();

                                // A field id of -1 is skipped and not remapped or written.
                                Long oldFieldId = Util.getLongValue(fieldId);
                                if(oldFieldId.equals(-1L)) continue;

                                // When sub_form_id reads as "-1" and the field id is in
                                // ebdf_child_form_field, that map is used; otherwise ebdf_field is
                                // tried. A field id found in neither keeps its value. Example:
                                // sub_form_id -1, field_id 401, child map 401 to 901 gives fieldId
                                // 901.
                                if("-1".equals(Util.null2String(subFormId)) && ebdfChildFormFieldIdMap.containsKey(oldFieldId)){
                                    oldFieldId = Util.getLongValue(ebdfChildFormFieldIdMap.get(oldFieldId));
                                }else if(ebdfFieldIdMap.containsKey(oldFieldId)){
                                    oldFieldId = Util.getLongValue(ebdfFieldIdMap.get(oldFieldId));
                                }

                                Object oldSubFormId = subFormId;
                                Object newSubFormId = null;
                                // sub_form_id is looked up as a Long, then as a String, and kept
                                // unchanged when neither matches.
                                if (subFormIdMap.containsKey(Util.getLongValue(oldSubFormId))) {
                                    newSubFormId = subFormIdMap.get(Util.getLongValue(oldSubFormId));
                                    logger.info("InstallerLog=>>detail:oldSubFormId:{},newSubFormId:{}", oldSubFormId, newSubFormId);
                                }else if(subFormIdMap.containsKey(Util.null2String(oldSubFormId))) {
                                    newSubFormId = subFormIdMap.get(Util.null2String(oldSubFormId));
                                    logger.info("InstallerLog=>>detail:oldSubFormId:{},newSubFormId:{}", oldSubFormId, newSubFormId);
                                } else {
                                    newSubFormId = oldSubFormId;
                                }

                                // Every remaining detail is written with its id, field id and
                                // sub-form id, changed or not. There is no per-row try, so one
                                // failing detail stops the rest of this method.
                                temp.put("id", actionDetail.get("id"));
                                temp.put("fieldId", oldFieldId);
                                temp.put("subFormId", newSubFormId);

                                ebuilderActionDetailList.add(temp);
                            }
                            if (CollectionUtils.isNotEmpty(ebuilderActionDetailList)){
                                logger.info("InstallerLog =>resolveEbFormComp:getEbuilderActionDetailBatch:{}", JSONObject.toJSONString(ebuilderActionDetailList));
                                actionFlowDataMapper.updateEbuilderActionDetailBatch(ebuilderActionDetailList);
                            }
                        }

                        // Handles carry only a sub-form id. Rows without one are skipped, and the
                        // rest are remapped through sub_form in the same Long-then-String way.
                        List<Map> ebuilderActionHandles = actionFlowDataMapper.getEbuilderActionHandleByActionIds(ids);
                        logger.info("InstallerLog =>resolveEbFormComp:ebuilderActionHandles:{}", JSONObject.toJSONString(ebuilderActionHandles));
                        if(CollectionUtils.isNotEmpty(ebuilderActionHandles)){
                            List<Map<String, Object>> ebuilderActionHandleList = new ArrayList<>();

                            for(Map actionHandle :ebuilderActionHandles){
                                Object subFormId = actionHandle.get("sub_form_id");
                                if(subFormId == null) continue;

                                Object oldSubFormId = subFormId;
                                Object newSubFormId = null;
                                // Logs the whole text lookup once per handle, although only
                                // sub_form is used for the remap.
                                logger.info("InstallerLog=>>ebuilderActionHandles:mergedMap:{}", mergedMap);
                                if (subFormIdMap.containsKey(Util.getLongValue(oldSubFormId))) {
                                    newSubFormId = subFormIdMap.get(Util.getLongValue(oldSubFormId));
                                    logger.info("InstallerLog=>>handle:Long:oldSubFormId:{},newSubFormId:{}", oldSubFormId, newSubFormId);
                                }else if(subFormIdMap.containsKey(Util.null2String(oldSubFormId))) {
                                    newSubFormId = subFormIdMap.get(Util.null2String(oldSubFormId));
                                    logger.info("InstallerLog=>>handle:String:oldSubFormId:{},newSubFormId:{}",oldSubFormId, newSubFormId);
                                } else {
                                    // An unmatched sub-form id is written back unchanged.
                                    newSubFormId = oldSubFormId;
                                }
                                Map handle = new HashMap<>();
                                handle.put("id", actionHandle.get("id"));
                                handle.put("subFormId", newSubFormId);
                                ebuilderActionHandleList.add(handle);
                            }
                            if (CollectionUtils.isNotEmpty(ebuilderActionHandleList)){
                                logger.info("InstallerLog =>resolveEbFormComp:getEbuilderActionHandleBatch:{}", JSONObject.toJSONString(ebuilderActionHandleList));
                                // One batch call writes every collected handle.
                                actionFlowDataMapper.updateEbuilderActionHandleBatch(ebuilderActionHandleList);
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     *  流程合集
     */
    private void resolveApproveComp(Map<Object, Object> wfpBaseIdMap,Map<String, Map<Object, Object>> esbIdMap){
        // Six esb tables hold workflow references, and each is handled the same way. Its rows are
        // fetched by the map's values, workflow_id is mapped through wfp_base, and that single row
        // is updated when a new id exists.
        Map<Object, Object> approveCreateIdMap = Util.null2Map(esbIdMap.get("esb_approve_create"));
        Map<Object, Object> approveSaveIdMap = Util.null2Map(esbIdMap.get("esb_approve_save"));
        Map<Object, Object> approveCommitIdMap = Util.null2Map(esbIdMap.get("esb_approve_commit"));
        Map<Object, Object> approveSendbackIdMap = Util.null2Map(esbIdMap.get("esb_approve_sendback"));
        Map<Object, Object> approveInterventionIdMap = Util.null2Map(esbIdMap.get("esb_approve_intervention"));
        Map<Object, Object> eventWfSettingDtIdMap = Util.null2Map(esbIdMap.get("esb_event_wf_setting_dt"));

        // When wfp_base is null or empty, none of the six tables is touched.
        if(MapUtils.isNotEmpty(wfpBaseIdMap)){
            if(MapUtils.isNotEmpty(approveCreateIdMap)){
                Collection<Object> values = approveCreateIdMap.values();
                List<Object> approveIds = new ArrayList<>(values);
                // Fetches the approve-create rows that carry workflow_id.
                List<Map> approveCreates = actionFlowDataMapper.getApproveCreateIds(approveIds);
                logger.info("InstallerLog => resolveApproveComp:approveCreates:{}", JSONObject.toJSONString(approveCreates));
                if(CollectionUtils.isNotEmpty(approveCreates)){
                    for (Map approveCreate : approveCreates) {
                        try {
                            Long id = Util.getLongValue(approveCreate.get("id"));
                            Object workflowId = approveCreate.get("workflow_id");
                            // Rows without a workflow_id are skipped.
                            if(workflowId == null)continue;
                            Long oldWorkflowId = Util.getLongValue(workflowId);
                            logger.info("InstallerLog => resolveApproveComp:updateApproveCreate:id:{},oldWorkflowId:{}", id, oldWorkflowId);
                            // Example: workflow_id 300 with wfp_base mapping 300 to 700 calls
                            // updateApproveCreate with the row id and 700. A workflow id not in
                            // wfp_base causes no update.
                            Object newWorkflowId = wfpBaseIdMap.get(oldWorkflowId);
                            if(newWorkflowId != null){
                                logger.info("InstallerLog => resolveApproveComp:updateApproveCreate:id:{},newWorkflowId:{}", id, newWorkflowId);
                                actionFlowDataMapper.updateApproveCreate(id,newWorkflowId);
                            }
                        } catch (Exception e) {
                            // Per-row errors are logged and the loop continues. An exception from
                            // a fetch is not caught here and ends postHandle.
                            logger.error("Exception",e);
                        }
                    }
                }
            }

            // Save rows follow the same pattern and are written through updateApproveSave.
            if(MapUtils.isNotEmpty(approveSaveIdMap)){
                Collection<Object> values = approveSaveIdMap.values();
                List<Object> approveIds = new ArrayList<>(values);
                List<Map> approveSaves = actionFlowDataMapper.getApproveSaveIds(approveIds);
                logger.info("InstallerLog => resolveApproveComp:approveSaves:{}", JSONObject.toJSONString(approveSaves));
                if(CollectionUtils.isNotEmpty(approveSaves)){
                    for (Map approveSave : approveSaves) {
                        try {
                            Long id = Util.getLongValue(approveSave.get("id"));
                            Object workflowId = approveSave.get("workflow_id");
                            if(workflowId == null)continue;
                            Long oldWorkflowId = Util.getLongValue(workflowId);
                            logger.info("InstallerLog => resolveApproveComp:updateApproveSave:id:{},oldWorkflowId:{}", id, oldWorkflowId);
                            Object newWorkflowId = wfpBaseIdMap.get(oldWorkflowId);
                            if(newWorkflowId != null){
                                logger.info("InstallerLog => resolveApproveComp:updateApproveSave:id:{},newWorkflowId:{}", id, newWorkflowId);
                                actionFlowDataMapper.updateApproveSave(id, newWorkflowId);
                            }
                        } catch (Exception e) {
                            logger.error("Exception",e);
                        }
                    }
                }
            }

            // Commit rows follow the same pattern and are written through updateApproveCommit.
            if(MapUtils.isNotEmpty(approveCommitIdMap)){
                Collection<Object> values = approveCommitIdMap.values();
                List<Object> approveIds = new ArrayList<>(values);
                List<Map> approveSaves = actionFlowDataMapper.getApproveCommitIds(approveIds);
                logger.info("InstallerLog => resolveApproveComp:approveSaves:{}", JSONObject.toJSONString(approveSaves));
                if(CollectionUtils.isNotEmpty(approveSaves)){
                    for (Map approveSave : approveSaves) {
                        try {
                            Long id = Util.getLongValue(approveSave.get("id"));
                            Object workflowId = approveSave.get("workflow_id");
                            if(workflowId == null)continue;
                            Long oldWorkflowId = Util.getLongValue(workflowId);
                            logger.info("InstallerLog => resolveApproveComp:updateApproveCommit:id:{},oldWorkflowId:{}", id, oldWorkflowId);
                            Object newWorkflowId = wfpBaseIdMap.get(oldWorkflowId);
                            if(newWorkflowId != null){
                                logger.info("InstallerLog => resolveApproveComp:updateApproveCommit:id:{},newWorkflowId:{}", id, newWorkflowId);
                                actionFlowDataMapper.updateApproveCommit(id,newWorkflowId);
                            }
                        } catch (Exception e) {
                            logger.error("Exception",e);
                        }
                    }
                }

            }

            // Sendback rows follow the same pattern and are written through updateApproveSendback.
            if(MapUtils.isNotEmpty(approveSendbackIdMap)){
                Collection<Object> values = approveSendbackIdMap.values();
                List<Object> approveIds = new ArrayList<>(values);
                List<Map> approveSaves = actionFlowDataMapper.getApproveSendbackIds(approveIds);
                logger.info("InstallerLog => resolveApproveComp:approveSaves:{}", JSONObject.toJSONString(approveSaves));
                if(CollectionUtils.isNotEmpty(approveSaves)){
                    for (Map approveSave : approveSaves) {
                        try {
                            Long id = Util.getLongValue(approveSave.get("id"));
                            Object workflowId = approveSave.get("workflow_id");
                            if(workflowId == null)continue;
                            Long oldWorkflowId = Util.getLongValue(workflowId);
                            logger.info("InstallerLog => resolveApproveComp:updateApproveSendback:id:{},oldWorkflowId:{}", id, oldWorkflowId);
                            Object newWorkflowId = wfpBaseIdMap.get(oldWorkflowId);
                            if(newWorkflowId != null){
                                logger.info("InstallerLog => resolveApproveComp:updateApproveSendback:id:{},newWorkflowId:{}", id, newWorkflowId);
                                actionFlowDataMapper.updateApproveSendback(id, newWorkflowId);
                            }
                        } catch (Exception e) {
                            logger.error("Exception",e);
                        }
                    }
                }
            }

            // Intervention rows follow the same pattern and are written through
            // updateApproveIntervention.
            if(MapUtils.isNotEmpty(approveInterventionIdMap)){
                Collection<Object> values = approveInterventionIdMap.values();
                List<Object> approveIds = new ArrayList<>(values);
                List<Map> approveSaves = actionFlowDataMapper.getApproveInterventionIds(approveIds);
                logger.info("InstallerLog => resolveApproveComp:approveSaves:{}", JSONObject.toJSONString(approveSaves));
                if(CollectionUtils.isNotEmpty(approveSaves)){
                    for (Map approveSave : approveSaves) {
                        try {
                            Long id = Util.getLongValue(approveSave.get("id"));
                            Object workflowId = approveSave.get("workflow_id");
                            if(workflowId == null)continue;
                            Long oldWorkflowId = Util.getLongValue(workflowId);
                            logger.info("InstallerLog => resolveApproveComp:updateApproveIntervention:id:{},oldWorkflowId:{}", id, oldWorkflowId);
                            Object newWorkflowId = wfpBaseIdMap.get(oldWorkflowId);
                            if(newWorkflowId != null){
                                logger.info("InstallerLog => resolveApproveComp:updateApproveIntervention:id:{},newWorkflowId:{}", id, newWorkflowId);
                                actionFlowDataMapper.updateApproveIntervention(id,newWorkflowId);
                            }
                        } catch (Exception e) {
                            logger.error("Exception",e);
                        }
                    }
                }
            }

            // Event workflow setting detail rows follow the same pattern and are written through
            // updateEventWfSettingDt.
            if(MapUtils.isNotEmpty(eventWfSettingDtIdMap)){
                Collection<Object> values = eventWfSettingDtIdMap.values();
                List<Object> approveIds = new ArrayList<>(values);
                List<Map> approveSaves = actionFlowDataMapper.getEventWfSettingDtIds(approveIds);
                logger.info("InstallerLog => resolveApproveComp:approveSaves:{}", JSONObject.toJSONString(approveSaves));
                if(CollectionUtils.isNotEmpty(approveSaves)){
                    for (Map approveSave : approveSaves) {
                        try {
                            Long id = Util.getLongValue(approveSave.get("id"));
                            Object workflowId = approveSave.get("workflow_id");
                            if(workflowId == null)continue;
                            Long oldWorkflowId = Util.getLongValue(workflowId);
                            logger.info("InstallerLog => resolveApproveComp:updateEventWfSettingDt:id:{},oldWorkflowId:{}", id, oldWorkflowId);
                            Object newWorkflowId = wfpBaseIdMap.get(oldWorkflowId);
                            if(newWorkflowId != null){
                                logger.info("InstallerLog => resolveApproveComp:updateEventWfSettingDt:id:{},newWorkflowId:{}", id, newWorkflowId);
                                actionFlowDataMapper.updateEventWfSettingDt(id,newWorkflowId);
                            }
                        } catch (Exception e) {
                            logger.error("Exception",e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 数据过滤和数据合并
     */
    private void resolveDataFilterAndMergeComp(Map<String, Map<Object, Object>> pageIdMap,Map<String, Map<Object, Object>> formIdMap,Map<String, Map<Object, Object>> esbIdMap){
        //构造 mergedMap
        Map<Object, Object> mergedMap = new HashMap<>();

        // Builds the lookup from all three map groups in the same page, form, esb order as
        // resolveFormulaDetailComp, so later tables overwrite earlier ones. Because that method
        // already ran, formIdMap no longer has ebdf_option or field_option_id_to_name.
        Iterator<Map.Entry<String, Map<Object, Object>>> itPage = pageIdMap.entrySet().iterator();
        while (itPage.hasNext()) {
            Map.Entry<String, Map<Object, Object>> pageEntry = itPage.next();
            mergedMap.putAll(pageEntry.getValue());
        }

        Iterator<Map.Entry<String, Map<Object, Object>>> itForm = formIdMap.entrySet().iterator();
        while (itForm.hasNext()) {
            Map.Entry<String, Map<Object, Object>> formEntry = itForm.next();
            mergedMap.putAll(formEntry.getValue());
        }

        Iterator<Map.Entry<String, Map<Object, Object>>> itEsb = esbIdMap.entrySet().iterator();
        while (itEsb.hasNext()) {
            Map.Entry<String, Map<Object, Object>> esbEntry = itEsb.next();
            mergedMap.putAll(esbEntry.getValue());
        }
        // Removes the Long key 0, so a zero id read from the JSON finds no match under that key.
        mergedMap.remove(0L);
        logger.info("InstallerLog => resolveDataFilterAndMergeComp.mergedMap:{}", JSONObject.toJSONString(mergedMap));

        // Both the data-merge and the data-filter parts run only when the lookup is non-empty.
        if(MapUtils.isNotEmpty(mergedMap)) {

            // Data-merge rows are fetched by the values of esb_action_data_merge.
            Map<Object, Object> dataMergeMap = esbIdMap.get("esb_action_data_merge");
            logger.info("InstallerLog => resolveDataFilterAndMergeComp:{}", JSONObject.toJSONString(dataMergeMap));
            if (MapUtils.isNotEmpty(dataMergeMap)) {
                Collection<Object> values = dataMergeMap.values();
                List<Object> dataMergeIds = new ArrayList<>(values);
                List<Map> dataMerges = actionFlowDataMapper.getDataMergeIds(dataMergeIds);
                logger.info("InstallerLog => dataMerges:{}", JSONObject.toJSONString(dataMerges));
                if (CollectionUtils.isNotEmpty(dataMerges)) {
                    List<Map<String, Object>> dataMergeList = new ArrayList<>();

                    for (Map mergedMage : dataMerges) {
                        try {
                            Long id = Util.getLongValue(mergedMage.get("id"));

                            Object contactCondition = mergedMage.get("contact_condition");
                            Object appendContent = mergedMage.get("append_content");
                            // Rows with neither contact_condition nor append_content are skipped.
                            if (contactCondition == null && appendContent == null) continue;

                            String contactConditionText = Util.null2String(contactCondition);
                            String appendContentText = Util.null2String(appendContent);

                            Map<String, Object> map = new HashMap<>();
                            // The record always gets both text columns later, so a row with only
                            // one of them also writes the other.
                            map.put("id", id);

                            if (!"".equals(contactConditionText)) {
                                // The array is parsed once from the original text and only read
                                // for ids. Replacements go into the string, so every element's ids
                                // are the ones from before any replacement. Text that is not a
                                // JSON array throws, and the catch below drops the row.
                                JSONArray jsonArray = JSONArray.parseArray(contactConditionText);
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    Object valueOne = jo.get("valueOne");

                                    // Each id is tried first as a Long key, then as a String key.
                                    // On a match, every occurrence of its string form in the whole
                                    // text is replaced, not only the valueOne field. Example:
                                    // valueOne 101 with 101 to 901 turns each "101" in
                                    // contact_condition into "901".
                                    if(mergedMap.containsKey(Util.getLongValue(valueOne))){
                                        logger.info("InstallerLog => resolveDataFilterAndMergeComp:contactConditionText:long.valueOne:{}", valueOne);
                                        Object newId = mergedMap.get(Util.getLongValue(valueOne));
                                        contactConditionText = contactConditionText.replace(Util.null2String(valueOne),Util.null2String(newId));
                                    }else if(mergedMap.containsKey(Util.null2String(valueOne))){
                                        logger.info("InstallerLog => resolveDataFilterAndMergeComp:contactConditionText:string.valueOne:{}", valueOne);
                                        Object newId = mergedMap.get(Util.null2String(valueOne));
                                        contactConditionText = contactConditionText.replace(Util.null2String(valueOne),Util.null2String(newId));
                                    }

                                    // valueTwo is handled exactly like valueOne, in the same text.
                                    Object valueTwo = jo.get("valueTwo");
                                    if(mergedMap.containsKey(Util.getLongValue(valueTwo))){
                                        Object newId = mergedMap.get(Util.getLongValue(valueTwo));
                                        contactConditionText = contactConditionText.replace(Util.null2String(valueTwo),Util.null2String(newId));
                                    }else if(mergedMap.containsKey(Util.null2String(valueTwo))){
                                        Object newId = mergedMap.get(Util.null2String(valueTwo));
                                        contactConditionText = contactConditionText.replace(Util.null2String(valueTwo),Util.null2String(newId));
                                    }
                                }
                            }

                            if (!"".equals(appendContentText)) {
                                // append_content is parsed and rewritten separately, and only when
                                // it is non-empty.
                                JSONArray jsonArray1 = JSONArray.parseArray(appendContentText);
                                for (int i = 0; i < jsonArray1.size(); i++) {
                                    JSONObject jo = jsonArray1.getJSONObject(i);
                                    // Here the ids come from paramContentId and paramName, each
                                    // rewritten in the same Long-then-String, whole-text way.
                                    Object paramContentId = jo.get("paramContentId");

                                    if(mergedMap.containsKey(Util.getLongValue(paramContentId))){
                                        logger.info("InstallerLog => resolveDataFilterAndMergeComp:appendContentText:long.paramContentId:{}", paramContentId);
                                        Object newId = mergedMap.get(Util.getLongValue(paramContentId));
                                        appendContentText = appendContentText.replace(Util.null2String(paramContentId),Util.null2String(newId));
                                    }else if(mergedMap.containsKey(Util.null2String(paramContentId))){
                                        logger.info("InstallerLog => resolveDataFilterAndMergeComp:appendContentText:string.paramContentId:{}", paramContentId);
                                        Object newId = mergedMap.get(Util.null2String(paramContentId));
                                        appendContentText = appendContentText.replace(Util.null2String(paramContentId),Util.null2String(newId));
                                    }

                                    Object paramName = jo.get("paramName");
                                    if(mergedMap.containsKey(Util.getLongValue(paramName))){
                                        Object newId = mergedMap.get(Util.getLongValue(paramName));
                                        appendContentText = appendContentText.replace(Util.null2String(paramName),Util.null2String(newId));
                                    }else if(mergedMap.containsKey(Util.null2String(paramName))){
                                        Object newId = mergedMap.get(Util.null2String(paramName));
                                        appendContentText = appendContentText.replace(Util.null2String(paramName),Util.null2String(newId));
                                    }
                                }
                            }

                            // Both texts are written even if unchanged. A column that was null
                            // goes out as the value Util.null2String returned for it.
                            map.put("contactCondition", contactConditionText);
                            map.put("appendContent", appendContentText);

                            dataMergeList.add(map);
                        } catch (Exception e) {
                            // A row whose JSON fails to parse or rewrite is logged and left out of
                            // the batch.
                            logger.error("Exception",e);
                        }
                    }

                    // One batch call for all collected data-merge rows. It happens before the
                    // data-filter part starts.
                    if (CollectionUtils.isNotEmpty(dataMergeList)) {
                        logger.info("InstallerLog => resolveDataFilterAndMergeComp:dataMergeList:{}", JSONObject.toJSONString(dataMergeList));
                        actionFlowDataMapper.updateDataMergeBatch(dataMergeList);
                    }
                }
            }
            // Data filters are fetched by the values of esb_action_data_filter and get the same
            // treatment on filter_input, using the valueOne and valueTwoId fields.
            Map<Object, Object> dataFilterMap = esbIdMap.get("esb_action_data_filter");
            logger.info("InstallerLog => resolveDataFilterAndMergeComp:{}", JSONObject.toJSONString(dataFilterMap));
            if (MapUtils.isNotEmpty(dataFilterMap)) {
                Collection<Object> values = dataFilterMap.values();
                List<Object> dataFilterIds = new ArrayList<>(values);
                List<Map> dataFilters = actionFlowDataMapper.getDataFilterIds(dataFilterIds);
                logger.info("InstallerLog => dataFilters:{}", JSONObject.toJSONString(dataFilters));
                if (CollectionUtils.isNotEmpty(dataFilters)) {
                    List<Map<String, Object>> dataFilterList = new ArrayList<>();

                    for (Map filterMage : dataFilters) {
                        try {
                            Long id = Util.getLongValue(filterMage.get("id"));
                            //filter_input
                            Object filterInput = filterMage.get("filter_input");
                            // Rows without filter_input are skipped. There is no empty-text check
                            // here, so the text goes straight to parsing, and any exception while
                            // parsing or reading the array drops the row through the catch below.
                            if (filterInput == null) continue;

                            String filterInputText = Util.null2String(filterInput);

                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id);

                            JSONArray jsonArray = JSONArray.parseArray(filterInputText);
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                Object valueOne = jo.get("valueOne");

                                // Same Long-then-String lookup and whole-text replacement as for
                                // data merges. Example: valueOne "205" with 205L mapped to 605
                                // turns every "205" in filter_input into "605".
                                if(mergedMap.containsKey(Util.getLongValue(valueOne))){
                                    logger.info("InstallerLog => resolveDataFilterAndMergeComp:long.valueOne:{}", valueOne);
                                    Object newId = mergedMap.get(Util.getLongValue(valueOne));
                                    filterInputText = filterInputText.replace(Util.null2String(valueOne),Util.null2String(newId));
                                }else if(mergedMap.containsKey(Util.null2String(valueOne))){
                                    logger.info("InstallerLog => resolveDataFilterAndMergeComp:string.valueOne:{}", valueOne);
                                    Object newId = mergedMap.get(Util.null2String(valueOne));
                                    filterInputText = filterInputText.replace(Util.null2String(valueOne),Util.null2String(newId));
                                }

                                // valueTwoId gets the same rewrite as valueOne, applied to the
                                // already updated text.
                                Object valueTwoId = jo.get("valueTwoId");
                                if(mergedMap.containsKey(Util.getLongValue(valueTwoId))){
                                    Object newId = mergedMap.get(Util.getLongValue(valueTwoId));
                                    filterInputText = filterInputText.replace(Util.null2String(valueTwoId),Util.null2String(newId));
                                }else if(mergedMap.containsKey(Util.null2String(valueTwoId))){
                                    Object newId = mergedMap.get(Util.null2String(valueTwoId));
                                    filterInputText = filterInputText.replace(Util.null2String(valueTwoId),Util.null2String(newId));
                                }
                            }

                            // Only the id and the rewritten filter_input go into the batch record.
                            map.put("filterInput", filterInputText);

                            dataFilterList.add(map);
                        } catch (Exception e) {
                            logger.error("Exception",e);
                        }
                    }

                    if (CollectionUtils.isNotEmpty(dataFilterList)) {
                        logger.info("InstallerLog => resolveDataFilterAndMergeComp:dataFilterList:{}", JSONObject.toJSONString(dataFilterList));
                        // One batch call writes every collected filter row. This is the last write
                        // of postHandle.
                        actionFlowDataMapper.updateDataFilterBatch(dataFilterList);
                    }
                }
            }
        }
    }
}
