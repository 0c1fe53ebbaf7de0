/*
 * Handles a data-change message for a form object by finding that object's enabled ESB action
 * flows and keeping those the ESB RPC service reports with the flag "true". Each kept flow whose
 * triggering events match the change type is then fired. For each such flow it reloads the changed
 * rows with SQL built from the flow's filter condition, reading either the object's physical table
 * or the shared ebdf_data table. It then fetches their field values, turns them into JSON and
 * passes them to the ESB action-flow service. Each trigger call runs through RunEsbUtil.monitor
 * and is recorded in a trigger log. A failure in one flow is logged and the remaining flows still
 * run.
 */
package com.zalmevel.ebuilder.form.esb.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.esb.RunEsbUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperationInfo;
import com.zalmevel.ebuilder.form.client.entity.esb.EbuilderESBEventDto;
import com.zalmevel.ebuilder.form.client.entity.esb.enums.TriggeringEventEnum;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.esb.EsbDubboService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.esb.EsbFormFieldValueQueryDto;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.po.ActionFlowTriggerLogPO;
import com.zalmevel.ebuilder.form.core.service.ebuilderactionflowtrigger.ActionFlowTriggerLogBaseService;
import com.zalmevel.ebuilder.form.esb.service.EbCommonEbuilderESBEventService;
import com.zalmevel.ebuilder.form.esb.service.EbCommonEbuilderESBEventWorkingService;
import com.zalmevel.ebuilder.form.remote.util.EbCommonRemoteEBDataUtil;
import com.zalmevel.ebuilder.form.rpc.EsbApiRPCService;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.esb.api.entity.EsbResponseEntity;
import com.zalmevel.esb.api.entity.EventParams;
import com.zalmevel.esb.api.service.EsbActionFlow;
import com.zalmevel.esb.common.sdk.eb.EsbEbuilderUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonEbuilderESBEventWorkingServiceImpl")
public class EbCommonEbuilderESBEventWorkingServiceImpl implements EbCommonEbuilderESBEventWorkingService {

    /**
     * Supplies both the object's field definitions and the field values of the matched rows.
     */
    @Autowired
    @Qualifier("ebuilderform_EsbDubboService")
    private EsbDubboService esbDubboService;

    @Qualifier("ebuilderform_EbCommonEbuilderESBEventServiceImpl")
    @Autowired
    private EbCommonEbuilderESBEventService ebCommonebuilderESBEventService;

    @Autowired
    private EbCommonRemoteEBDataUtil ebCommonremoteEBDataUtil;

    @Autowired
    private ObjService objService;

    @Autowired
    private EsbActionFlow esbActionFlow;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private ActionFlowTriggerLogBaseService actionFlowTriggerLogBaseService;

    /**
     * Runs the assembled select against the form's data source.
     */
    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    /**
     * Reports, per action id, whether the action's application is usable.
     */
    @Autowired
    private EsbApiRPCService esbApiRPCService;

    private final static Logger logger = LoggerFactory.getLogger(EbCommonEbuilderESBEventWorkingServiceImpl.class);

    /**
     * Returns without doing anything if objId, user or type is missing, or no enabled action
     * exists, or the object is not found, or it has no fields, or no action passes the application
     * check. Otherwise it dispatches to the add, update or delete branch.
     */
    @Override
    public void triggerActionFlow(DataChangeEventBusMessage dataChangeEventBusMessage) {
        Long objId = dataChangeEventBusMessage.getObjId();
        User user = dataChangeEventBusMessage.getUser();
        EventBusMessageType type = dataChangeEventBusMessage.getType();
        // Logged before the validation below, so messages that are later ignored are still visible
        // in the log.
        logger.info("goto DataChangeListener=objId:{}, type:{}, addIds:{}, updateIds:{}, delIds:{}.", dataChangeEventBusMessage.getObjId(), dataChangeEventBusMessage.getType() == null ? null : dataChangeEventBusMessage.getType().name(), dataChangeEventBusMessage.getDataIdsAdd() == null ? null : JSONUtil.stringify(dataChangeEventBusMessage.getDataIdsAdd()), dataChangeEventBusMessage.getDataIdsUpdate() == null ? null : JSONUtil.stringify(dataChangeEventBusMessage.getDataIdsUpdate()), dataChangeEventBusMessage.getDataIdsDelete() == null ? null : JSONUtil.stringify(dataChangeEventBusMessage.getDataIdsDelete()));
        if (Util.isEmpty(objId) || Util.isEmpty(user) || Util.isEmpty(type)) {
            return;
        }
        // Falls back to an empty list so the enabled-flag stream below always has a list to work
        // on.
        List<EbuilderESBEventDto> objESBActions = Util.emptyOr(ebCommonebuilderESBEventService.getObjESBAction(objId, user), Collections.emptyList());
        //只保留已启用的动作
        objESBActions = objESBActions.stream().filter(EbuilderESBEventDto::getEnableFlag).collect(Collectors.toList());
        if (Util.isEmpty(objESBActions)) {
            return;
        }
        String tenantKey = user.getTenantKey();
        Obj obj = objService.selectByPrimaryKey(objId, tenantKey);
        if (Util.isEmpty(obj)) {
            return;
        }
        // Loaded once and shared by every branch, because the JSON conversion needs the same field
        // list for every action.
        List<Field> fieldInfos = getFieldInfo(obj.getId(), tenantKey);
        if (Util.isEmpty(fieldInfos)) {
            return;
        }
        // Keys are action ids as strings and values are flags. If the RPC call fails, the map is
        // empty, every action fails the check below and the method returns at the empty-result
        // check.
        Map<String, String> flagMap = new HashMap<>();
        //应用是否有效
        try {
            List<Long> esbIds = objESBActions.stream().map(e -> e.getId()).collect(Collectors.toList());
            flagMap = esbApiRPCService.applicationIsEmpty(esbIds, user.getEmployeeId(), tenantKey);
        } catch (Exception e) {
            flagMap = Collections.emptyMap();
            logger.error("triggerActionFlow application is empty= objId:{}, tenant:{}, e:", objId, tenantKey, e);
        }
        List<EbuilderESBEventDto> realObjESBActions = Lists.newArrayListWithExpectedSize(objESBActions.size());
        for (EbuilderESBEventDto objESBAction : objESBActions) {
            // The id is turned into a string so it can match the map keys. An action with no entry
            // in the map gets no "true" flag and is dropped.
            String esbActionId = Util.null2String(objESBAction.getId());
            String esbApplicationFlag = Util.null2String(flagMap.get(esbActionId));
            if ("true".equalsIgnoreCase(esbApplicationFlag)) {
                realObjESBActions.add(objESBAction);
            }
        }
        if (Util.isEmpty(realObjESBActions)) {
            logger.error("triggerActionFlow valid application empty= objId:{}, tenant:{}, e:", objId, tenantKey);
            return;
        }
        // A type of add, update or remove runs only its own branch. Any other type runs all three
        // in the order add, update, delete. Each branch filters the actions again by its own
        // triggering event, so an action fires once per event it lists.
        switch (type) {
            case add:
                this.triggerActionFlow4Add(obj, fieldInfos, realObjESBActions, dataChangeEventBusMessage, user);
                break;
            case update:
                this.triggerActionFlow4Update(obj, fieldInfos, realObjESBActions, dataChangeEventBusMessage, user);
                break;
            case remove:
                this.triggerActionFlow4Delete(obj, fieldInfos, realObjESBActions, dataChangeEventBusMessage, user);
                break;
            default:
                this.triggerActionFlow4Add(obj, fieldInfos, realObjESBActions, dataChangeEventBusMessage, user);
                this.triggerActionFlow4Update(obj, fieldInfos, realObjESBActions, dataChangeEventBusMessage, user);
                this.triggerActionFlow4Delete(obj, fieldInfos, realObjESBActions, dataChangeEventBusMessage, user);
                break;
        }

    }

    /**
     * Keeps the actions whose triggering events include afterAdd. For each one it loads the added
     * rows as not deleted, converts them to JSON and sends them. The JSON mode is "physical" when
     * the object uses its own table.
     */
    private void triggerActionFlow4Add(Obj obj, List<Field> fieldInfos, List<EbuilderESBEventDto> objESBActions, DataChangeEventBusMessage dataChangeEventBusMessage, User user) {
        List<EbuilderESBEventDto> dataAddEventDtos = objESBActions.stream().filter(e -> Util.isNotEmpty(e.getTriggeringEvent()) && e.getTriggeringEvent().contains(TriggeringEventEnum.afterAdd)).collect(Collectors.toList());
        //判断是不是物理表
        boolean physicalTable = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        for (EbuilderESBEventDto dataAddEventDto : dataAddEventDtos) {
            // The same id list from the message is used for every action. Each action applies its
            // own condition, so different actions can receive different subsets of the ids.
            List<String> dataIdsAdd = dataChangeEventBusMessage.getDataIdsAdd();
            try {
                Map<String, List<FieldValue>> triggerDatas = convert2TriggerDatas(obj, dataAddEventDto, dataIdsAdd, user, false);
                List<JSONObject> dataJSON = EsbEbuilderUtil.dealJsonData(fieldInfos, triggerDatas, physicalTable ? "physical" : "");
                triggerEsbFlow(obj, dataAddEventDto, dataJSON, user, TriggeringEventEnum.afterAdd, dataChangeEventBusMessage.getTraceId());
            } catch (Exception e) {
                logger.error("triggerActionFlow4Add ex=objId:{}, eventId:{}", obj.getId(), dataAddEventDto.getId());
                logger.error("triggerActionFlow4Add ex=err", e);
            }
        }
    }

    /**
     * Same flow as the add branch, but it selects actions for afterUpdate and uses the message's
     * updated ids, read as not deleted.
     */
    private void triggerActionFlow4Update(Obj obj, List<Field> fieldInfos, List<EbuilderESBEventDto> objESBActions, DataChangeEventBusMessage dataChangeEventBusMessage, User user) {
        List<EbuilderESBEventDto> dataUpdateEventDtos = objESBActions.stream().filter(e -> Util.isNotEmpty(e.getTriggeringEvent()) && e.getTriggeringEvent().contains(TriggeringEventEnum.afterUpdate)).collect(Collectors.toList());
        boolean physicalTable = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        for (EbuilderESBEventDto dataUpdateEventDto : dataUpdateEventDtos) {
            List<String> dataIdsUpdate = dataChangeEventBusMessage.getDataIdsUpdate();
            try {
                Map<String, List<FieldValue>> triggerDatas = convert2TriggerDatas(obj, dataUpdateEventDto, dataIdsUpdate, user, false);
                List<JSONObject> eventDatas = EsbEbuilderUtil.dealJsonData(fieldInfos, triggerDatas, physicalTable ? "physical" : "");
                triggerEsbFlow(obj, dataUpdateEventDto, eventDatas, user, TriggeringEventEnum.afterUpdate, dataChangeEventBusMessage.getTraceId());
            } catch (Exception e) {
                logger.error("triggerActionFlow4Update ex=objId:{}, eventId:{}", obj.getId(), dataUpdateEventDto.getId());
                logger.error("triggerActionFlow4Update ex=err", e);
            }

        }
    }

    /**
     * Selects afterDelete actions and passes isDelete=true. The rows are then matched with
     * delete_type 1, and field values are requested only for deleted data.
     */
    private void triggerActionFlow4Delete(Obj obj, List<Field> fieldInfos, List<EbuilderESBEventDto> objESBActions, DataChangeEventBusMessage dataChangeEventBusMessage, User user) {
        List<EbuilderESBEventDto> dataDeleteEventDtos = objESBActions.stream().filter(e -> Util.isNotEmpty(e.getTriggeringEvent()) && e.getTriggeringEvent().contains(TriggeringEventEnum.afterDelete)).collect(Collectors.toList());
        boolean physicalTable = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        for (EbuilderESBEventDto dataDeleteEventDto : dataDeleteEventDtos) {
            List<String> dataIdsDelete = dataChangeEventBusMessage.getDataIdsDelete();
            try {
                Map<String, List<FieldValue>> triggerDatas = convert2TriggerDatas(obj, dataDeleteEventDto, dataIdsDelete, user, true);
                List<JSONObject> eventDatas = EsbEbuilderUtil.dealJsonData(fieldInfos, triggerDatas, physicalTable ? "physical" : "");
                triggerEsbFlow(obj, dataDeleteEventDto, eventDatas, user, TriggeringEventEnum.afterDelete, dataChangeEventBusMessage.getTraceId());
            } catch (Exception e) {
                logger.error("triggerActionFlow4Delete ex=objId:{}, eventId:{}", obj.getId(), dataDeleteEventDto.getId());
                logger.error("triggerActionFlow4Delete ex=err", e);
            }
        }
    }

    /**
     * Builds the payload for one action and invokes the flow. It stops early when no row survived
     * the query, so in that case no flow runs and no log row is written.
     */
    private void triggerEsbFlow(Obj obj, EbuilderESBEventDto esbEventDto, List<JSONObject> dataJSON, User user,
                                TriggeringEventEnum triggeringEvent, String esbTraceId) {
        if (Util.isEmpty(dataJSON)) {
            return;
        }
        JSONObject eventDatas = new JSONObject();
        eventDatas.put("objId", Util.null2String(obj.getId()));
        eventDatas.put("appId", Util.null2String(obj.getAppId()));
        // Carries the event name, for example "afterAdd", not a timestamp.
        eventDatas.put("triggerTime", triggeringEvent.name());
        eventDatas.put("formDatas", dataJSON);
        String triggerType = esbEventDto.getTriggerType();
        eventDatas.put("triggerType", triggerType);
        eventDatas.put("tenantKey", user.getTenantKey());
        // An employee id of -1 is sent as null rather than "-1".
        String employeeId = (user == null || user.getEmployeeId() == -1) ? null : Util.null2String(user.getEmployeeId());
        // The whole event JSON is serialized into a string, together with the event type
        // "EventFormData", the action id and the employee.
        EventParams eventParams = new EventParams("EventFormData", esbEventDto.getId(),
                JSON.toJSONString(eventDatas), employeeId);
        eventParams.setTenantKey(user.getTenantKey());
        eventParams.setTraceId(esbTraceId);
        // Joins the value under key "5" of each form JSON with commas, so two rows holding 11 and
        // 12 give "11,12". This string is used only for the trigger log.
        String dataIds = dataJSON.stream().map(e -> Util.null2String(e.get("5"))).collect(Collectors.joining(","));

        // The log record starts from the user's details and is then filled with the object id, the
        // row ids, the serialized parameters and the action.
        ActionFlowTriggerLogPO actionFlowTriggerLogPO = RunEsbUtil.buildBaseParam(user);
        RunEsbUtil.appendParam(actionFlowTriggerLogPO, obj.getId(), dataIds, JSON.toJSONString(eventParams), esbEventDto);
        // The call is wrapped in a Callable so that monitor controls when it runs and can record
        // its outcome on the log record. The timeout comes from the remote configuration.
        Callable<EsbResponseEntity> task = () -> {
            return esbActionFlow.mainTriggerEsbFlow(eventParams, Util.null2String(user.getTenantKey()), ebuilderConfiguration.getRemote().getTriggerEsbFlowTimeOut());
        };
        RunEsbUtil.monitor(task, actionFlowTriggerLogPO);
        // Saved only after monitor returns. If monitor throws, the caller's catch logs the
        // exception and no log row is stored.
        actionFlowTriggerLogBaseService.save(actionFlowTriggerLogPO);
    }

    /**
     * Plain delegation, kept so the field lookup goes through one place.
     */
    private List<Field> getFieldInfo(Long objId, String tenantKey) {
        return esbDubboService.getFieldInfo(objId, tenantKey);
    }

    /**
     * Re-reads the given ids from the database, keeping only rows that match the deleted flag, the
     * tenant and the action's optional filter condition. It then returns the field values for the
     * surviving rows. If no row matches, it returns an empty map.
     */
    private Map<String, List<FieldValue>> convert2TriggerDatas(Obj obj, EbuilderESBEventDto dataEventDto, List<String> dataIds, User user, boolean isDelete) {
        String conditionStr = Util.null2String(dataEventDto.getConditionStr());
        Long objId = obj.getId();
        //是否支持物理表
        boolean isPhysicalTable = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
        StringBuilder dbSql = new StringBuilder();
        StringBuilder conditionSql = new StringBuilder();
        //如果填写了筛选条件，需要使用筛选条件生成sql
        if (Util.isNotEmpty(conditionStr) && Util.isNotEmpty(JSONObject.parseObject(conditionStr).getInnerMap())) {
            Map<String, Object> conditionMap = JSONObject.parseObject(conditionStr).getInnerMap();
            //构造租户信息
            UserUtils.buildTenantInfo(user);
            ConditionTreeDto conditionTreeDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(conditionMap);
            // The tree is used when it is non-empty and is either a parent node (a null flag
            // counts as parent) or carries a condition string or list. Otherwise no filter is
            // added and every listed id qualifies.
            if (!Util.isEmpty(conditionTreeDto) && (!Util.isNotEmpty(conditionTreeDto) || Util.emptyOr(conditionTreeDto.getIsParent(), true) || !Util.isEmpty(conditionTreeDto.getConditionStr()) || !Util.isEmpty(conditionTreeDto.getConditionList()))) {
                EBDataReqOperationInfo ebDataReqOperationInfo = new EBDataReqOperationInfo();
                ebDataReqOperationInfo.setConditionTreeDto(conditionTreeDto);
                // Requires the user to be a SimpleEmployee instance, or the cast fails. The
                // returned SQL fragment is placed after the id filter in the final statement.
                conditionSql.append(ebCommonremoteEBDataUtil.convertCondition(obj, ebDataReqOperationInfo, (SimpleEmployee) user));
            }
        }
        //物理表查询
        //obj加表名
        if (isPhysicalTable) {
            // The physical table is aliased as form_table_data so the converted condition and the
            // tenant clause can refer to its columns. This branch does not filter on data_status.
            String tableName = Util.null2String(obj.getTableName());
            dbSql.append("select form_table_data.id, form_table_data.form_data_id, form_table_data.data_status, form_table_data.creator, form_table_data.flow_id, form_table_data.flow_status, form_table_data.name,  form_table_data.is_flow ");
            dbSql.append(" from ").append(tableName);
            dbSql.append(" form_table_data ");
            dbSql.append(" where form_table_data.delete_type = ").append(isDelete ? 1 : 0);
            // 加个数据id
            dbSql.append(" and form_table_data.id in (").append(joinNumericIds(dataIds)).append(")");
            conditionSql.append(" and form_table_data.tenant_key=?");
        } else {
            // The shared table holds rows of many objects, so this branch also restricts by obj_id
            // and keeps only rows with data_status 1.
            dbSql.append("select id, form_data_id, data_status, creator, flow_id, flow_status, name, obj_id, is_flow ").append(" from ebdf_data where delete_type = ").append(isDelete ? 1 : 0);
            dbSql.append(" and ebdf_data.id in (").append(joinNumericIds(dataIds)).append(")");
            conditionSql.append(" and ebdf_data.data_status =1 ");
            conditionSql.append(" and obj_id=").append(objId);
            conditionSql.append(" and tenant_key=?");
        }
        // Exactly one bind value, the tenant key, to match the single "?" in either branch.
        List sqlParams = new ArrayList();
        sqlParams.add(user.getTenantKey());

        // The user is converted into the employee type that the select service expects.
        SimpleEmployee simpleEmployee = EBSimpleEmployee.convert2EBSimpleEmployee(user).convert2SimpleEmployee();
        List<Map<String, Object>> datas = Util.emptyOr(ebBaseSelectService.executeSelectSql(dbSql.toString() + conditionSql.toString(), sqlParams, obj, simpleEmployee), new ArrayList());
        //把dataIds加强一下

        if (Util.isNotEmpty(datas)) {
            //不区分大小写的Map
            datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
            // The key "id" is found whatever case the database returns. Replacing the list here
            // drops ids that the condition, tenant or status filter removed, so field values are
            // fetched only for matching rows.
            dataIds = datas.stream().map(e -> Util.null2String(e.get("id"))).collect(Collectors.toList());
            List<Long> dataIdsLong = dataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
            EsbFormFieldValueQueryDto esbFormFieldValueQueryDto = new EsbFormFieldValueQueryDto();
            esbFormFieldValueQueryDto.setDataIds(dataIdsLong);
            // The object id comes from the action, not from obj. Both normally point to the same
            // form.
            esbFormFieldValueQueryDto.setObjId(Util.getLongValue(dataEventDto.getObjId()));
            esbFormFieldValueQueryDto.setTenantKey(user.getTenantKey());
            esbFormFieldValueQueryDto.setEmployeeId(user.getEmployeeId());
            // Field values are read without a permission check. The deleted-only flag follows
            // isDelete so that removed rows can still be read.
            esbFormFieldValueQueryDto.setCheckRight(false);
            esbFormFieldValueQueryDto.setOnlyDeletedDatas(isDelete);
            return esbDubboService.getFormFieldValues(esbFormFieldValueQueryDto);
        }
        return Collections.emptyMap();
    }

    /**
     * Parses each id as a long and joins the canonical forms with commas. A null id or an
     * unparsable id throws, so the resulting text only ever contains digits, minus signs and
     * commas.
     */
    private static String joinNumericIds(List<String> dataIds) {
        return dataIds.stream()
                .map(id -> String.valueOf(Long.parseLong(id.trim())))
                .collect(Collectors.joining(","));
    }
}
