/*
 * Wraps the form API's three batch save calls (create, field update, save by condition) with
 * permission and add-limit checks, "before"/"after" data-change events, timing, monitor logging
 * and optional post-processing. Each public save method generates one monitorId and reuses it for
 * both events, the post-processing dto and the monitor log. Post-processing runs through
 * dataPostProcess, which calls dataTrans to pair form data ids with physical-table row ids. It
 * then triggers flows for creates, rebuilds data rights, runs custom actions, and calls a data fix
 * when the physical table holds fewer rows than the batch. In async mode dataTrans runs on the
 * caller's thread and the rest on a shared pool. Static helpers build a FormDataDtoParam with
 * match policies, fill default sub-form policies and check update permission.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.common.form.dto.data.SubFormMatchDto;
import com.zalmevel.common.form.dto.enums.DataUpdatePolicy;
import com.zalmevel.common.form.exception.FormException;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.entity.list.CostWatch;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaParam;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.base.data.datalimit.AddDataLimitUtil;
import com.zalmevel.ebuilder.form.common.base.dataextend.EbformDataUpdateUtil;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.EbStopWatch;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dto.FormDataBatchDealDto;
import com.zalmevel.ebuilder.form.data.dto.FormDataBatchDto;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 批量操作数据
 *
 */
@Component
@AopClass
public class FormDataBatchUtil extends FormDataCommonUtil {
    /**
     * Performs the actual create/update calls; every other step in the save methods surrounds one
     * call to this service.
     */
    @Autowired
    private FormDataAPIService formDataAPIService;
    /**
     * Used only through getSimpleDataMap, to look up the physical-table rows that correspond to
     * form data ids.
     */
    @Autowired
    private DataService dataService;
    /**
     * Loads object metadata by id and tenant key; both dataPostProcess and dataTrans load it
     * separately.
     */
    @Autowired
    private ObjService objService;
    /**
     * Receives the deal dto, saved dtos, serialized param and API cost after each successful save.
     */
    @Autowired
    private DataMonitorUtil dataMonitorUtil;

    /**
     * Static, so one named pool is shared by every instance; only the async branch of
     * dataPostProcess submits work to it.
     */
    private static final Executor EXECUTOR = EbuilderFormThreadPoolConfig.
            getThreadPool("ebuilderDataPostProcessPoolExecutor", 50, 100, 100);

    public static final Logger logger = LoggerFactory.getLogger(FormDataBatchUtil.class);

    /**
     * @descripttion 保存表单列数据
     * @params [formDataBatchDealDto, formDataDtoParam, employee]
     */
    public List<FormDataDto> saveFormDatas(FormDataBatchDealDto formDataBatchDealDto,
                                           FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        // Runs before the empty-param check, so the tenant add limit is enforced even when there
        // is nothing to save; saveFieldDatas and saveFormDatasByCondition do not make this check.
        AddDataLimitUtil.checkThrowExp(employee.getTenantKey());
        // An empty param returns an empty list before any event is published or any monitorId is
        // generated.
        if (Util.isEmpty(formDataDtoParam)) {
            return Collections.emptyList();
        }

        // Each start below is paired with a stop; the phase names only label timings.
        EbStopWatch stopWatch = CostWatch.getStopWatch();
        stopWatch.start("saveFormDatas - generateBaseParam");

        Long objId = formDataBatchDealDto.getObjId();
        // Stays empty until the save returns, because new rows have no ids before the API call.
        List<String> dataIdsAdd = new ArrayList<>();
        // 数据变更相关参数生成
        long monitorId = IdGenerator.generate();
        // The "before" add event carries an empty id list, since nothing has been created yet;
        // monitorId ties it to the "after" event and the monitor log.
        DataChangeEventUtil.publish4AddV2(objId, new ArrayList<>(), employee, "before", formDataBatchDealDto.getSource(), monitorId);
        DataChangeEventBusMessage dataChangeEventBusMessageBefore = DataChangeEventBusMessage.DataChangeEventBusMessageBuilder.builder()
                .buildObjId(objId)
                .buildType(EventBusMessageType.add)
                .buildUser(employee)
                .buildExclocation("before")
                .buildAddBatchId(monitorId)
                .build();
        // The CustomJavaParam returned for the "before" message is handed to the "after" message,
        // so both calls to monitorData4Third share it.
        CustomJavaParam customJavaParam = DataChangeEventUtil.monitorData4Third(dataChangeEventBusMessageBefore);

        // Called after the "before" events and before serialization, so formParam, the log line
        // and the monitor record reflect whatever this inherited step changes in the param.
        generateBaseParam(objId, formDataDtoParam, employee);

        stopWatch.stop();
        String formParam = JSONUtil.stringify(formDataDtoParam);
        logger.info("saveFormDatas==objId:{}, formdataDto:{}, emp:{}, needPost:{}, asyncPost:{}",
                objId, formParam, Util.isEmpty(employee) ? null : employee.getEmployeeId(),
                formDataBatchDealDto.getNeedPostProcess(), formDataBatchDealDto.getAsyncPostProcess());

        List<FormDataDto> formDataDtos = Lists.newArrayList();
        try {
            stopWatch.start("saveFormDatas - formSave");

            // 设置租户信息和用户信息
            UserUtils.buildTenantInfo(employee.getTenantKey(), employee.getEmployeeId());

            // Timing brackets only the API call, so costTome in milliseconds excludes
            // post-processing and monitor logging.
            LocalDateTime startTime = LocalDateTime.now();

            formDataDtos = formDataAPIService.saveFormDatas(formDataDtoParam, employee);

            long costTome = Duration.between(startTime, LocalDateTime.now()).toMillis();
            stopWatch.stop();

            // Stored on the deal dto so writeMonitorLogAsync sees the same id as the events and
            // the post-processing dto.
            formDataBatchDealDto.setMonitorId(monitorId);

            // 添加数据后处理 异步/同步
            if (formDataBatchDealDto.getNeedPostProcess()) {
                stopWatch.start("saveFormDatas - postProcess");

                // The third argument (createData) is true only on this path; dataPostProcess uses
                // it to choose the id mapping in dataTrans, flow triggering, and the "save" action
                // name.
                FormDataBatchDto formDataBatchDto = new FormDataBatchDto(
                        objId,
                        formDataDtos,
                        true,
                        formDataBatchDealDto.getAsyncPostProcess(),
                        formDataBatchDealDto.getDoAction()
                );
                formDataBatchDto.setFormDataAsyncSwitches(formDataBatchDealDto.getFormDataAsyncSwitches());
                formDataBatchDto.setMonitorId(monitorId);
                formDataBatchDto.setEsbTraceId(formDataBatchDealDto.getEsbTraceId());
                // dataPostProcess catches and logs its own exceptions, so a post-processing
                // failure never fails the save; in async mode it returns after handing off to
                // EXECUTOR.
                dataPostProcess(formDataBatchDto, employee);
                stopWatch.stop();
            }

            // 记录监控日志
            dataMonitorUtil.writeMonitorLogAsync(formDataBatchDealDto, formDataDtos, formParam, costTome, employee);
        } catch (Exception e) {
            // Any exception from the API call, post-processing setup or monitor logging ends up
            // here; the uuid is logged so the generic message shown to the caller can be matched
            // to the log.
            String uuid = Util.getUUID();
            logger.error("saveFormDatas uuid:{}, exception=objId:{}", uuid, objId);
            logger.error("saveFormDatas exception=ex:", e);

            // A FormException's message is passed through unchanged; every other exception is
            // replaced by the generic message with the uuid.
            if (e instanceof FormException) {
                throw new AppException(e.getMessage());
            }

            throw new AppException("表单接口内部异常,请查看日志! uuid:" + uuid);
        }
        // 数据变更消息发布，同步/异步通知
        if (Util.isNotEmpty(formDataDtos)) {
            // Ids come from the returned dtos, not the input, because only the API result carries
            // the ids of the created rows.
            dataIdsAdd = formDataDtos.stream().map(e -> Util.null2String(e.getDataId())).collect(Collectors.toList());
            DataChangeEventUtil.publish4AddV2(objId, dataIdsAdd, employee, "after", formDataBatchDealDto.getSource(), monitorId);
            DataChangeEventBusMessage dataChangeEventBusMessageAfter = DataChangeEventBusMessage.DataChangeEventBusMessageBuilder.builder()
                    .buildObjId(objId)
                    .buildType(EventBusMessageType.add)
                    .buildUser(employee)
                    .buildExclocation("after")
                    .buildCustomJavaParam(customJavaParam)
                    .buildDataIdsAdd(dataIdsAdd)
                    .buildAddBatchId(monitorId)
                    .build();
            DataChangeEventUtil.monitorData4Third(dataChangeEventBusMessageAfter);
        }
        return formDataDtos;
    }


    /**
     * 更新表单列数据
     */
    public List<FormDataDto> saveFieldDatas(FormDataBatchDealDto formDataBatchDealDto,
                                            FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        // Unlike saveFormDatas, an empty param is checked first and no tenant add limit applies.
        if (Util.isEmpty(formDataDtoParam)) {
            return Collections.emptyList();
        }
        EbStopWatch stopWatch = CostWatch.getStopWatch();
        stopWatch.start("saveFieldDatas - generateBaseParam");

        Long objId = formDataBatchDealDto.getObjId();
        List<String> dataIdsUpdate = new ArrayList<>();
        List<FormDataDto> formDatas = formDataDtoParam.getFormDataDtos();
        // 更新权限检查
        if (Util.isNotEmpty(formDatas)) {
            // Throws AppException when the update check fails, before any event is published or
            // anything is saved.
            checkDataUpdate(objId, formDatas, employee);
            // Only dtos carrying a dataId are listed; rows without an id do not appear in either
            // the "before" or the "after" event.
            dataIdsUpdate = formDatas.stream()
                    .filter(e -> Util.isNotEmpty(e.getDataId()))
                    .map(e -> Util.null2String(e.getDataId())).collect(Collectors.toList());
        }
        long monitorId = IdGenerator.generate();
        CustomJavaParam customJavaParam = null;
        // 数据变更发布消息，给第三方
        if (Util.isNotEmpty(dataIdsUpdate)) {
            DataChangeEventUtil.publish4UpdateV2(objId, dataIdsUpdate, employee, "before", formDataBatchDealDto.getSource(), monitorId);
            DataChangeEventBusMessage dataChangeEventBusMessageBefore = DataChangeEventBusMessage.DataChangeEventBusMessageBuilder.builder()
                    .buildObjId(objId)
                    .buildType(EventBusMessageType.update)
                    .buildUser(employee)
                    .buildExclocation("before")
                    .buildDataIdsUpdate(dataIdsUpdate)
                    .buildUpdateBatchId(monitorId)
                    .build();
            customJavaParam = DataChangeEventUtil.monitorData4Third(dataChangeEventBusMessageBefore);
        }
        generateBaseParam(objId, formDataDtoParam, employee);

        stopWatch.stop();
        String formParam = JSONUtil.stringify(formDataDtoParam);
        logger.info("saveFieldDatas==objId:{}, formdataDto:{}, emp:{}, needPost:{}, asyncPost:{}",
                objId, formParam, Util.isEmpty(employee) ? null : employee.getEmployeeId(),
                formDataBatchDealDto.getNeedPostProcess(), formDataBatchDealDto.getAsyncPostProcess());

        List<FormDataDto> formDataDtos = Lists.newArrayList();
        try {
            // 设置租户信息和用户信息
            UserUtils.buildTenantInfo(employee.getTenantKey(), employee.getEmployeeId());

            stopWatch.start("saveFieldDatas - formSave");
            // 用于计算耗时的数据
            LocalDateTime startTime = LocalDateTime.now();

            formDataDtos = formDataAPIService.saveFieldDatas(formDataDtoParam, employee);
            long costTome = Duration.between(startTime, LocalDateTime.now()).toMillis();
            stopWatch.stop();

            formDataBatchDealDto.setMonitorId(monitorId);
            if (formDataBatchDealDto.getNeedPostProcess()) {
                stopWatch.start("saveFieldDatas - postProcess");
                // createData is false here, so dataTrans maps form ids to existing physical-table
                // rows instead of just recording them.
                FormDataBatchDto formDataBatchDto = new FormDataBatchDto(
                        objId,
                        formDataDtos,
                        false,
                        formDataBatchDealDto.getAsyncPostProcess(),
                        formDataBatchDealDto.getDoAction()
                );
                formDataBatchDto.setFormDataAsyncSwitches(formDataBatchDealDto.getFormDataAsyncSwitches());
                formDataBatchDto.setMonitorId(monitorId);
                formDataBatchDto.setEsbTraceId(formDataBatchDealDto.getEsbTraceId());
                dataPostProcess(formDataBatchDto, employee);
                stopWatch.stop();
            }
            // 记录监控日志
            dataMonitorUtil.writeMonitorLogAsync(formDataBatchDealDto, formDataDtos, formParam, costTome, employee);
        } catch (Exception e) {
            String uuid = Util.getUUID();
            logger.error("saveFieldDatas uuid:{}, exception=objId:{}", uuid, objId);
            logger.error("saveFieldDatas exception=ex:", e);

            if (e instanceof FormException) {
                throw new AppException(e.getMessage());
            }
            throw new AppException("表单接口内部异常,请查看日志! uuid:" + uuid);
        }

        // 数据变更消息发布，同步/异步通知
        DataChangeEventUtil.publish4UpdateV2(objId, dataIdsUpdate, employee, "after", formDataBatchDealDto.getSource(), monitorId);
        DataChangeEventBusMessage dataChangeEventBusMessageAfter = DataChangeEventBusMessage.DataChangeEventBusMessageBuilder.builder()
                .buildObjId(objId)
                .buildType(EventBusMessageType.update)
                .buildUser(employee)
                .buildExclocation("after")
                .buildCustomJavaParam(customJavaParam)
                .buildDataIdsUpdate(dataIdsUpdate)
                .buildUpdateBatchId(monitorId)
                .build();
        DataChangeEventUtil.monitorData4Third(dataChangeEventBusMessageAfter);

        return formDataDtos;
    }

    /**
     * 根据条件保存表单列数据
     */
    public List<FormDataDto> saveFormDatasByCondition(FormDataBatchDealDto formDataBatchDealDto,
                                                      FormDataDtoParam formDataDtoParam, SimpleEmployee employee) {
        if (Util.isEmpty(formDataDtoParam)) {
            return Collections.emptyList();
        }
        Long objId = formDataBatchDealDto.getObjId();
        EbStopWatch stopWatch = CostWatch.getStopWatch();
        stopWatch.start("saveFormDatasByCondition - generateBaseParam");

        // Generated before the permission check, but still shared by both events, the
        // post-processing dto and the monitor log.
        long monitorId = IdGenerator.generate();
        //权限检查
        List<String> dataIdsUpdate = new ArrayList<>();
        List<FormDataDto> formDatas = formDataDtoParam.getFormDataDtos();
        if (Util.isNotEmpty(formDatas)) {
            // 更新权限检查
            checkDataUpdate(objId, formDatas, employee);
            dataIdsUpdate = formDatas.stream()
                    .filter(e -> Util.isNotEmpty(e.getDataId()))
                    .map(e -> Util.null2String(e.getDataId())).collect(Collectors.toList());
        }
        CustomJavaParam customJavaParam = null;
        if (Util.isNotEmpty(dataIdsUpdate)) {
            // This overload takes no source argument, unlike the calls in saveFieldDatas.
            DataChangeEventUtil.publish4UpdateV2(objId, dataIdsUpdate, employee, "before", monitorId);
            DataChangeEventBusMessage dataChangeEventBusMessageBefore = DataChangeEventBusMessage.DataChangeEventBusMessageBuilder.builder()
                    .buildObjId(objId)
                    .buildType(EventBusMessageType.update)
                    .buildUser(employee)
                    .buildExclocation("before")
                    .buildDataIdsUpdate(dataIdsUpdate)
                    .buildUpdateBatchId(monitorId)
                    .build();
            customJavaParam = DataChangeEventUtil.monitorData4Third(dataChangeEventBusMessageBefore);
        }
        generateBaseParam(objId, formDataDtoParam, employee);

        stopWatch.stop();
        String formParam = JSONUtil.stringify(formDataDtoParam);
        logger.info("saveFormDatasByCondition==objId:{}, formdataDto:{}, emp:{}, needPost:{}, asyncPost:{}",
                objId, formParam, Util.isEmpty(employee) ? null : employee.getEmployeeId(),
                formDataBatchDealDto.getNeedPostProcess(), formDataBatchDealDto.getAsyncPostProcess());

        List<FormDataDto> formDataDtos = Lists.newArrayList();
        try {
            // 设置租户信息和用户信息
            UserUtils.buildTenantInfo(employee.getTenantKey(), employee.getEmployeeId());

            stopWatch.start("saveFormDatasByCondition - formSave");

            // 用于计算耗时的数据
            LocalDateTime startTime = LocalDateTime.now();

            // 调用云表单API，保存表单数据
            formDataDtos = formDataAPIService.saveFormDatasByCondition(formDataDtoParam, employee);

            long costTome = Duration.between(startTime, LocalDateTime.now()).toMillis();
            // This method also logs the API cost directly, in addition to passing it to the
            // monitor log.
            logger.info("saveFormDatasByCondition==objId:{}.end form handle, cost:{} ", objId, costTome);
            stopWatch.stop();

            formDataBatchDealDto.setMonitorId(monitorId);
            // 添加之后处理
            if (formDataBatchDealDto.getNeedPostProcess()) {
                stopWatch.start("saveFormDatasByCondition - postProcess");
                FormDataBatchDto formDataBatchDto = new FormDataBatchDto(
                        objId,
                        formDataDtos,
                        false,
                        formDataBatchDealDto.getAsyncPostProcess(),
                        formDataBatchDealDto.getDoAction()
                );
                formDataBatchDto.setFormDataAsyncSwitches(formDataBatchDealDto.getFormDataAsyncSwitches());
                // needAdd is true only when the unmatched-row policy is ADD; dataPostProcess then
                // skips the physical-table row-count comparison, as it does for creates.
                formDataBatchDto.setNeedAdd(Util.isNotEmpty(formDataDtoParam.getNoMatch())
                        && formDataDtoParam.getNoMatch() == DataUpdatePolicy.ADD);
                formDataBatchDto.setMonitorId(monitorId);
                formDataBatchDto.setEsbTraceId(formDataBatchDealDto.getEsbTraceId());
                dataPostProcess(formDataBatchDto, employee);

                stopWatch.stop();
            }

            // 记录监控日志
            dataMonitorUtil.writeMonitorLogAsync(formDataBatchDealDto, formDataDtos, formParam, costTome, employee);
        } catch (Exception e) {
            String uuid = Util.getUUID();
            logger.error("saveFormDatasByCondition uuid:{}, exception=objId:{}", uuid, objId);
            logger.error("saveFormDatasByCondition exception=ex:", e);

            if (e instanceof FormException) {
                throw new AppException(e.getMessage());
            }
            throw new AppException("表单接口内部异常,请查看日志! uuid:" + uuid);
        }
        // 数据变更消息发布，同步/异步通知
        if (Util.isNotEmpty(dataIdsUpdate)) {
            DataChangeEventUtil.publish4UpdateV2(objId, dataIdsUpdate, employee, "after", monitorId);
            DataChangeEventBusMessage dataChangeEventBusMessageAfter = DataChangeEventBusMessage.DataChangeEventBusMessageBuilder.builder()
                    .buildObjId(objId)
                    .buildType(EventBusMessageType.update)
                    .buildUser(employee)
                    .buildExclocation("after")
                    .buildCustomJavaParam(customJavaParam)
                    .buildDataIdsUpdate(dataIdsUpdate)
                    .buildUpdateBatchId(monitorId)
                    .build();
            DataChangeEventUtil.monitorData4Third(dataChangeEventBusMessageAfter);
        }
        return formDataDtos;
    }

    /**
     * 数据保存后的处理，异步处理时先转换数据，再提交到EXECUTOR线程池中执行
     */
    private void dataPostProcess(FormDataBatchDto formDataBatchDto, SimpleEmployee employee) {
        // The whole body is guarded, so errors are logged with objId and createData and never
        // reach the save method or the pooled task.
        try {
            logger.info("dataPostProcess==objId:{}, dataDto:{}.", formDataBatchDto.getObjId(), JSONUtil.stringify(formDataBatchDto));
            //添加异步处理
            if (formDataBatchDto.getAsyncPostProcess()) {
                formDataBatchDto.setAsyncPostProcess(false);
                formDataBatchDto.setPreparedData(true);
                //表单数据转换
                dataTrans(formDataBatchDto, employee);
                //异步执行该方法
                CompletableFutureUtil.runAsync(() -> dataPostProcess(formDataBatchDto, employee), EXECUTOR, employee);
                return;
            }

            // A direct synchronous call arrives with preparedData false, so the id mapping happens
            // here instead.
            if (!formDataBatchDto.getPreparedData()) {
                //表单数据转换
                dataTrans(formDataBatchDto, employee);
            }

            // 对象元数据
            Obj obj = objService.selectByPrimaryKey(formDataBatchDto.getObjId(), employee.getTenantKey());
            //非新增场景：物化表中的数据条数少于表单数据条数时补录数据，以防漏数据
            boolean needRepairDatas = false;
            // The row-count comparison applies only to plain updates: creates and condition saves
            // with ADD are excluded.
            if (!formDataBatchDto.getCreateData() && !formDataBatchDto.getNeedAdd()) {
                //物化表
                boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
                if (isPhysical) {
                    List<FormDataDto> formDataDtos = Util.emptyOr(formDataBatchDto.getFormDataDtos(), Collections.emptyList());
                    // After dataTrans the dataId may hold a physical-table id, so the original
                    // form data id is read back from the custom param dataTrans wrote; dataTrans
                    // sets customParams on every dto, so the map is present here.
                    List<String> formDataIds = Util.emptyOr(formDataDtos.stream().map(e -> Util.null2String((Long) e.getCustomParams().get("eb_transmit_form_data_id"))).collect(Collectors.toList()), Collections.emptyList());
                    if (Util.isNotEmpty(formDataIds)) {
                        //查询物化表中已有的数据
                        List<PhysicalData> simpleDataList = Util.emptyOr(dataService.getSimpleDataMap(obj, formDataIds, employee), Collections.emptyList());

                        // Example: three form data ids but only two physical rows found gives 3 >
                        // 2, so a data fix is scheduled after the actions.
                        if (formDataIds.size() > simpleDataList.size()) {
                            needRepairDatas = true;

                        }
                    }
                }
            }
            // 触发流程
            if (formDataBatchDto.getCreateData()) {
                // Flows are triggered only for created rows.
                triggerFlow(formDataBatchDto, employee);
            }
            logger.info("dataPostProcess==dataTrans==objId:{}, dataDto:{}", formDataBatchDto.getObjId(), JSONUtil.stringify(formDataBatchDto));
            //添加数据权限处理
            rebuildDataRight(formDataBatchDto, employee);
            // 动作处理
            if (formDataBatchDto.getDoAction()) {
                // The action name is "save" for creates and "editSave" otherwise; the comma-joined
                // ids are the dataIds after dataTrans, that is, physical-table ids where a row was
                // found.
                runCusAction(formDataBatchDto.getObjId(), formDataBatchDto.getCreateData() ? "save" : "editSave",
                        formDataBatchDto.getFormDataDtos().stream().map(e -> Util.null2String(e.getDataId()))
                                .collect(Collectors.joining(",")), employee);
            }
            //数据条数不一致时补录数据
            if (needRepairDatas) {
                // Runs last, after flows, rights and actions have used the current rows.
                periodicDataFix(obj, employee);
            }
        } catch (Exception e) {
            logger.error("dataPostProcessEx= objId:{}, createData:{}", formDataBatchDto.getObjId(), formDataBatchDto.getCreateData());
            logger.error("dataPostProcessEx:", e);
        }
    }

    /**
     * 数据转换
     */
    private void dataTrans(FormDataBatchDto formDataBatchDto, SimpleEmployee employee) {
        // Only the update branch uses obj, for the physical-table lookup.
        Obj obj = objService.selectByPrimaryKey(formDataBatchDto.getObjId(), employee.getTenantKey());

        if (formDataBatchDto.getCreateData()) {
            // For creates the form data id is only copied into custom params; an existing
            // non-empty custom map is written into in place rather than copied.
            List<FormDataDto> formDataDtos = Util.emptyOr(formDataBatchDto.getFormDataDtos(), Collections.emptyList());
            for (FormDataDto formDataDto : formDataDtos) {
                Long formDataId = formDataDto.getDataId();

                Map<String, Object> customParams = Util.emptyOr(formDataDto.getCustomParams(),
                        Maps.newHashMapWithExpectedSize(1));
                customParams.put("eb_transmit_form_data_id", formDataId);
                formDataDto.setCustomParams(customParams);
                formDataDto.setDataId(formDataId);
            }
        } else {
            List<FormDataDto> formDataDtos = Util.emptyOr(formDataBatchDto.getFormDataDtos(), Collections.emptyList());
            // Looks up physical rows by the string form of each form data id; a null result is
            // treated as no rows.
            List<PhysicalData> simpleDataList = Util.emptyOr(dataService.getSimpleDataMap(obj,
                    formDataDtos.stream().map(e -> Util.null2String(e.getDataId())).collect(Collectors.toList()), employee), Collections.emptyList());
            // Collectors.toMap throws IllegalStateException if two rows share a formDataId; that
            // exception is caught and logged by dataPostProcess.
            Map<Long, Long> formDataIdDataIdMap = simpleDataList.stream().collect(Collectors.toMap(PhysicalData::getFormDataId, PhysicalData::getFormTableId));

            for (FormDataDto formDataDto : formDataDtos) {
                Long formDataId = formDataDto.getDataId();
                Long dataId = formDataIdDataIdMap.get(formDataId);

                // No physical row for this form id means the row is treated as new: it keeps its
                // form id and gets the new-data sign.
                boolean newData = Util.isEmpty(dataId);

                // Example: form id 10 mapped to table id 55 becomes dataId 55 with
                // eb_transmit_form_data_id 10; form id 11 with no row keeps dataId 11 and is
                // marked new.
                formDataDto.setDataId(newData ? formDataId : dataId);

                Map<String, Object> customParams = formDataDto.getCustomParams();
                if (Util.isEmpty(customParams)) {
                    customParams = Maps.newHashMapWithExpectedSize(1);
                } else {
                    // The update branch copies the existing map before writing, so the caller's
                    // original map is not changed.
                    customParams = Maps.newHashMap(customParams);
                }
                customParams.put("eb_transmit_form_data_id", formDataId);
                if (newData) {
                    customParams.put("eb_transmit_new_data_sign", true);
                }
                formDataDto.setCustomParams(customParams);
            }
        }
    }

    public static FormDataDtoParam buildFormDataDtoParam(List<FormDataDto> formDataDtoList) {
        // Defaults: unmatched rows are not added, and all three exec flags are on.
        return buildFormDataDtoParam(formDataDtoList, false, true);
    }

    public static FormDataDtoParam buildFormDataDtoParam(List<FormDataDto> formDataDtoList, boolean execMonitor) {
        // Same as the full overload with addData false; execMonitor controls all three exec flags.
        return buildFormDataDtoParam(formDataDtoList, false, execMonitor);
    }

    public static FormDataDtoParam buildFormDataDtoParam(List<FormDataDto> formDataDtoList,
                                                         boolean addData, boolean execMonitor) {
        FormDataDtoParam formDataDtoParam = new FormDataDtoParam();

        // Multiple matches always use ALL; only the unmatched-row policy differs, ADD versus ZERO.
        if (addData) {// 未匹配到数据时新增
            formDataDtoParam.setMatchMore(DataUpdatePolicy.ALL);
            formDataDtoParam.setNoMatch(DataUpdatePolicy.ADD);
        } else {
            formDataDtoParam.setMatchMore(DataUpdatePolicy.ALL);
            formDataDtoParam.setNoMatch(DataUpdatePolicy.ZERO);
        }

        // One flag drives ignore-param, monitor and relate execution together; they cannot be set
        // separately here.
        formDataDtoParam.setExecIgnoreParam(execMonitor);
        formDataDtoParam.setExecMonitor(execMonitor);
        formDataDtoParam.setExecRelate(execMonitor);

        formDataDtoParam.setFormDataDtos(formDataDtoList);

        return formDataDtoParam;
    }

    /**
     * 为未配置匹配策略的子表填充默认的子表数据处理策略
     */
    public static void populateFormDataDtoSubFormPolicy(FormDataDtoParam formDataDtoParam) {
        // Does nothing when there are no form data dtos, leaving subFormMatchFields untouched.
        if (Util.isEmpty(formDataDtoParam) || Util.isEmpty(formDataDtoParam.getFormDataDtos())) {
            return;
        }
        List<FormDataDto> formDataDtos = formDataDtoParam.getFormDataDtos();
        for (FormDataDto formDataDto : formDataDtos) {
            List<FormDataDetailDto> dataDetails = Util.emptyOr(formDataDto.getDataDetails(), Collections.emptyList());
            // Details without a sub-form id are grouped under -1 and skipped below, so only real
            // sub-forms get a policy.
            Map<Long, List<FormDataDetailDto>> formIdFormDatasMap = Util.toGroup(
                    dataDetails, e -> Util.emptyOr(e.getSubFormId(), -1L), false
            );
            for (Map.Entry<Long, List<FormDataDetailDto>> entry : formIdFormDatasMap.entrySet()) {
                Long subFormId = entry.getKey();
                if (Util.isEmpty(subFormId) || Util.equals(subFormId, -1L)) {
                    continue;
                }
                // When the param has no map yet, a fresh one is used and attached to the param
                // only once a default is put into it; existing entries are never overwritten.
                Map<Long, SubFormMatchDto> subFormMatchFields = Util.emptyOr(
                        formDataDtoParam.getSubFormMatchFields(), Maps.newHashMap()
                );
                SubFormMatchDto subFormMatchDto = subFormMatchFields.get(subFormId);
                if (Util.isEmpty(subFormMatchDto)) {
                    // Default policy: no cover, ZERO on multiple matches, ADD when nothing
                    // matches. Example: details for sub-forms 7, 7 and 8 with a policy already set
                    // for 8 add one default, for 7.
                    subFormMatchDto = new SubFormMatchDto();
                    subFormMatchDto.setCover(false);
                    subFormMatchDto.setSubFormMatchMore(DataUpdatePolicy.ZERO);
                    subFormMatchDto.setSubFormNoMatch(DataUpdatePolicy.ADD);

                    subFormMatchFields.put(subFormId, subFormMatchDto);
                    formDataDtoParam.setSubFormMatchFields(subFormMatchFields);
                }
            }
        }
    }

    /**
     * 校验批量更新数据的更新权限
     */
    public static void checkDataUpdate(Long objId, List<FormDataDto> formDatas, SimpleEmployee employee) {
        // Any empty argument skips the check entirely rather than failing.
        if (Util.isEmpty(objId) || Util.isEmpty(formDatas) || Util.isEmpty(employee)) {
            return;
        }
        List<Long> dataIdsUpdateLongList = Lists.newArrayListWithExpectedSize(formDatas.size());

        for (FormDataDto formData : formDatas) {
            Long dataId = formData.getDataId();

            // Dtos without a dataId are skipped; if none has one, the delegated check receives an
            // empty list and returns without checking.
            if (Util.isEmpty(dataId)) {
                continue;
            }

            dataIdsUpdateLongList.add(dataId);
        }
        checkDataUpdate(objId, dataIdsUpdateLongList, employee);
    }

    /**
     * 校验批量更新数据的更新权限
     */
    public static void checkDataUpdate(Long objId, Collection<Long> dataIds, SimpleEmployee employee) {
        // Also the entry point for callers that already hold ids; the Collection is copied into a
        // new list for EbformDataUpdateUtil.
        if (Util.isEmpty(objId) || Util.isEmpty(dataIds) || Util.isEmpty(employee)) {
            return;
        }
        // 更新权限检查
        StatusMsg statusMsg = EbformDataUpdateUtil.checkUpdate(objId, new ArrayList<>(dataIds), employee);
        // Throws only when a status is returned and it is false; a missing StatusMsg lets the
        // update proceed.
        if (Util.isNotEmpty(statusMsg) && !statusMsg.getStatus()) {
            throw new AppException(statusMsg.getMsg());
        }
    }
}
