/*
 * Records asynchronous import and export jobs as log rows and pages them back for display. Both
 * save paths go through buildCommonLog, which loads an existing row by id through
 * getOrCreateByBizId or builds a new unsaved entity. It then applies object, list, operation type,
 * status and error text before saveOrUpdate writes the row. An import split into batches writes
 * one row per batch, with ids derived from the bizId plus the batch index. queryPageLog folds rows
 * that share a bizId into one summed entry and marks jobs still running after a day as failed.
 */
package com.zalmevel.ebuilder.form.base.service.impl.impExp;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.batch.entity.BatchCallbackMessage;
import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.common.batch.entity.BatchFile;
import com.zalmevel.common.batch.entity.UploadSet;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.base.entity.impExp.BaseBatchLogDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpExpLogRequest;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImportUploadSetParam;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpLogService;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BatchJobStatusEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BtachOperationTypeEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.ImportTypeEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImpExpLogPO;
import com.zalmevel.ebuilder.form.core.domain.batch.ImpExpLogEntity;
import com.zalmevel.ebuilder.form.core.service.batch.ImpExpLogBaseService;
import com.zalmevel.ebuilder.form.entity.base.PageResponse;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.ebuilder.form.view.list.entity.BaseBatchExportRequest;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 异步导入/导出页面的数据操作服务类
 */
@Service
public class ImpExpLogServiceImpl implements ImpExpLogService {

    /**
     * 日志信息最长存储长度20000，超过长度则截取
     */
    private final static int LOG_MSG_LIMIT = 20000;

    @Autowired
    private ImpExpLogBaseService baseService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private FileClientRPCService fileClientRPCService;

    /**
     * Matches the given value against the primary key, not the bizId column, within the user's
     * tenant. A found row is copied into a new entity flagged as saved. Otherwise the method
     * returns an unsaved entity with base attributes from the user and both id and bizId set to
     * the given value.
     */
    @Override
    public ImpExpLogEntity getOrCreateByBizId(Long bizId, SimpleEmployee user) {
        QueryWrapper<ImpExpLogPO> qw = baseService.initQueryWrapper(user.getTenantKey());
        // Newest first, so list.get(0) is the most recent match if several rows share the key.
        qw.lambda().eq(BaseEntity::getId, bizId).orderByDesc(BaseEntity::getCreateTime);
        List<ImpExpLogPO> list = baseService.list(qw);
        ImpExpLogEntity entity = new ImpExpLogEntity();
        if (Util.isNotEmpty(list)) {
            BeanUtils.copyProperties(list.get(0), entity);
            entity.setSaved(true);
            return entity;
        }
        BaseEntityUtil.initBaseAttr(entity, user);
        entity.setId(bizId);
        entity.setBizId(bizId);
        return entity;
    }

    @Override
    public PageResponse<BaseBatchLogDto> queryPageLog(ImpExpLogRequest impExpLogRequest, SimpleEmployee operator) {
        SimpleEmployee user = impExpLogRequest.getUser();
        // Replaces any creators given in the request, so only the operator's own jobs are listed.
        if (Util.isNotEmpty(operator)) {
            impExpLogRequest.setCreators(Collections.singletonList(operator.getEmployeeId()));
        }
        QueryWrapper<ImpExpLogPO> qw = baseService.initQueryWrapper(user.getTenantKey());
        qw.lambda()
                .eq(ImpExpLogPO::getObjId, impExpLogRequest.getObjId())
                // listId为空则不加此条件
                .eq(Util.isNotEmpty(impExpLogRequest.getListId()), ImpExpLogPO::getListId, impExpLogRequest.getListId())
                .eq(ImpExpLogPO::getOperationType, impExpLogRequest.getOperationType())
                .ge(Util.isNotEmpty(impExpLogRequest.getStartTime()), BaseEntity::getCreateTime, impExpLogRequest.getStartTime())
                .le(Util.isNotEmpty(impExpLogRequest.getEndTime()), BaseEntity::getCreateTime, impExpLogRequest.getEndTime())
                .in(Util.isNotEmpty(impExpLogRequest.getCreators()), BaseEntity::getCreator, impExpLogRequest.getCreators())
                .eq(Util.isNotEmpty(impExpLogRequest.getImportType()), ImpExpLogPO::getImportType, impExpLogRequest.getImportType())
                .eq(Util.isNotEmpty(impExpLogRequest.getJobStatus()), ImpExpLogPO::getJobStatus, impExpLogRequest.getJobStatus())
                .groupBy(ImpExpLogPO::getBizId);
        // Collapses each bizId group into one row and sums the counts. Status is running if any
        // batch is running, otherwise success if any batch succeeded, otherwise fail. For example,
        // batches with running and success give running, success and fail give success, and fail
        // and fail give fail.
        qw.select("max(id) id",
                "max(create_time) create_time", "max(update_time) update_time", "max(creator) creator","max(tenant_key) tenant_key","max(delete_type) delete_type",
                "max(obj_id) obj_id","max(list_id) list_id","max(operation_type) operation_type",
                "max(file_id) file_id","max(file_name) file_name","max(done_time) done_time","max(import_type) import_type","max(import_fail_file) import_fail_file",
                "biz_id",
                "CASE        " +
                        " WHEN MAX(CASE WHEN job_status = 'running' THEN 1 ELSE 0 END) = 1 THEN 'running'       " +
                        " WHEN MAX(CASE WHEN job_status = 'success' THEN 1 ELSE 0 END) = 1 THEN 'success'       " +
                        " ELSE 'fail'    END AS job_status",
                "SUM(job_total) AS job_total",
                "SUM(job_success_total) AS job_success_total",
                "SUM(job_fail_total) AS job_fail_total"
                )
                .orderByDesc("create_time");
        // Each record on the page is one bizId group, carrying the maximum id and create_time of
        // its batch rows.
        Page<ImpExpLogPO> page = baseService.page(impExpLogRequest.getPage(), qw);
        PageResponse<BaseBatchLogDto> result = new PageResponse<>(page);
        for (ImpExpLogPO record : page.getRecords()) {
            BaseBatchLogDto dto = new BaseBatchLogDto(record);
            // Looks up the creator's display name once for each record on the page.
            dto.getCreator().setName(hrmCommonEmployeeService.getEmployeeById(record.getCreator(), record.getTenantKey()).getName());
            // A group still running more than a day after its latest create_time counts as stale.
            // For example, one created 25 hours ago is switched to fail here.
            if (record.getJobStatus() == BatchJobStatusEnum.running && record.getCreateTime().toLocalDateTime().plusDays(1).isBefore(LocalDateTime.now())) {
                UpdateWrapper<ImpExpLogPO> uw = baseService.initUpdateWrapper(record.getTenantKey());
                // Only rows of this bizId that are still running are changed, so finished batches
                // keep their own status.
                uw.lambda()
                        .eq(ImpExpLogPO::getBizId, record.getBizId())
                        .eq(ImpExpLogPO::getJobStatus, BatchJobStatusEnum.running)
                        .set(ImpExpLogPO::getJobStatus, BatchJobStatusEnum.fail);
                baseService.update(uw);
                // Both the dto and the record are updated, so the returned page shows fail without
                // a second query.
                dto.setJobStatus(BatchJobStatusEnum.fail);
                record.setJobStatus(BatchJobStatusEnum.fail);
            }
            result.getRecords().add(dto);
        }
        return result;
    }


    /**
     * Takes the batch total and index from the message, and each defaults to 0 when missing.
     */
    @Override
    public void saveImportLog(BatchDocumentMessage message, SimpleEmployee user, int jobSuccessTotal, int jobFailTotal, Throwable e, boolean done) {
        saveImportLog(message, user, jobSuccessTotal, jobFailTotal, e, done, Util.getIntValue(message.getTotal(), 0), Util.getIntValue(message.getIndex(), 0));
    }

    /**
     * Writes or accumulates the log row for one import batch, leaving status running until done is
     * true.
     */
    @Override
    public void saveImportLog(BatchDocumentMessage message, SimpleEmployee user, int jobSuccessTotal, int jobFailTotal, Throwable e, boolean done, int batchTotal, int batchIndex) {
        BatchJobStatusEnum status = BatchJobStatusEnum.running;
        UploadSet uploadSet = message.getUploadSet();
        String customData = Util.null2String(uploadSet.getCustomData());
        JSONObject json = JSONObject.parseObject(customData);
        // Copies the lowercase objid key into objId so that toJavaObject fills the parameter's
        // objId.
        json.put("objId", json.get("objid"));
        ImportUploadSetParam uploadSetParam = json.toJavaObject(ImportUploadSetParam.class);

        // The row id is the bizId offset by the batch index. For example, bizId 1000 with index 3
        // gives row 1002, and index 1 reuses 1000, while the shared bizId column keeps 1000 for
        // grouping.
        Long id = Util.getLongValue(message.getBizId()) + batchIndex - 1;
        ImpExpLogEntity impExpLog = buildCommonLog(Util.null2String(id), user, e, BtachOperationTypeEnum.op_import, uploadSetParam.getObjId(), uploadSetParam.getListId(), status);
        impExpLog.setBizId(Util.getLongValue(message.getBizId()));

        BatchFile batchFile = message.getBatchFile();
        // The serialized message is stored only when the row is first created, and is cut to
        // LOG_MSG_LIMIT characters.
        if (!impExpLog.isSaved()) {
            String messageStr = JSONObject.toJSONString(message);
            if (messageStr.length() >= LOG_MSG_LIMIT) {
                impExpLog.setRequestParam(messageStr.substring(0, LOG_MSG_LIMIT));
            } else {
                impExpLog.setRequestParam(messageStr);
            }
        }
        // Counts are added to the stored values, so repeated calls for one batch accumulate. For
        // example, a stored 40 success and 2 fail plus a call with 10 and 1 gives 50, 3 and a
        // total of 53.
        impExpLog.setJobSuccessTotal(Util.emptyOr(impExpLog.getJobSuccessTotal(),0) + jobSuccessTotal);
        impExpLog.setJobFailTotal(Util.emptyOr(impExpLog.getJobFailTotal(),0) + jobFailTotal);
        impExpLog.setJobTotal(impExpLog.getJobSuccessTotal()+impExpLog.getJobFailTotal());
        // A case-insensitive "update" selects update mode, and any other value, including null,
        // selects add.
        impExpLog.setImportType("update".equalsIgnoreCase(uploadSetParam.getImportType()) ? ImportTypeEnum.import_update : ImportTypeEnum.import_add);

        if (done) {
            // 全部失败才是失败
            if (impExpLog.getJobFailTotal() < impExpLog.getJobTotal()) {
                status = BatchJobStatusEnum.success;
            } else {
                status = BatchJobStatusEnum.fail;
            }
            impExpLog.setDoneTime(LocalDateTime.now());
            impExpLog.setJobStatus(status);
        }
        // File id and name are set only on a new row while the job is still running, which is the
        // first non-final save.
        if (batchFile != null && status == BatchJobStatusEnum.running && !impExpLog.isSaved()) {
            impExpLog.setFileId(Util.getLongValue(message.getFileId()));
            impExpLog.setFileName(batchFile.getName());
        }
        baseService.saveOrUpdate(impExpLog);
    }

    /**
     * Shared by the import and export paths. objId and listId overwrite stored values only when
     * non-empty, so later calls that lack them keep the earlier values.
     */
    private ImpExpLogEntity buildCommonLog(String bizId, SimpleEmployee user, @Nullable Throwable e, BtachOperationTypeEnum operationType, Long objId, Long listId, BatchJobStatusEnum status) {
        ImpExpLogEntity impExpLog = getOrCreateByBizId(Util.getLongValue(bizId), user);
        if (Util.isNotEmpty(objId)) {
            impExpLog.setObjId(objId);
        }
        if (Util.isNotEmpty(listId)) {
            impExpLog.setListId(listId);
        }
        impExpLog.setOperationType(operationType);
        // 已保存的记录不会被重新置为运行中
        if (!impExpLog.isSaved() || status != BatchJobStatusEnum.running) {
            impExpLog.setJobStatus(status);
        }

        if (e != null) {
            // The stack trace text is limited to LOG_MSG_LIMIT characters.
            impExpLog.setErrorMsg(ExceptionUtil.stacktraceToString(e, LOG_MSG_LIMIT));
        }
        return impExpLog;
    }

    /**
     * 保存异步导出日志
     */
    @Override
    public void saveExportLog(BatchCallbackMessage message, @Nullable BaseBatchExportRequest request, SimpleEmployee user, @Nullable Throwable e, BatchJobStatusEnum status) {
        // Pulls the bizId, file id and custom parameters from the callback message.
        saveExportLog(message.getBizId(), message.getFileId(), message, request, user, e, status, message.getCustomParams());
    }

    /**
     * 保存异步导出日志
     */
    @Override
    public void saveExportLog(BatchDocumentMessage message, @Nullable BaseBatchExportRequest request, SimpleEmployee user, @Nullable Throwable e, BatchJobStatusEnum status) {
        // Same as the callback variant, but reads the fields from a document message.
        saveExportLog(message.getBizId(), message.getFileId(), message, request, user, e, status, message.getCustomParams());
    }

    @Override
    public ImpExpLogBaseService getBaseService() {
        return this.baseService;
    }

    /**
     * Unlike the import path, this path overwrites the job total on each call instead of adding to
     * it.
     */
    public void saveExportLog(String bizId, String fileId, Object message, @Nullable BaseBatchExportRequest request, SimpleEmployee user, @Nullable Throwable e, BatchJobStatusEnum status, Map<String, Object> customParams) {
        Long objId = null;
        Long listId = null;
        // Without a request, objId and listId stay null, so buildCommonLog leaves the stored
        // values untouched.
        if (request != null) {
            objId = request.getObj().getId();
            listId = request.getListId();
        }
        ImpExpLogEntity impExpLog = buildCommonLog(bizId, user, e, BtachOperationTypeEnum.op_export, objId, listId, status);
        // A file id takes priority, and its name comes from the file service, with the request's
        // export filename used only when no file id is given.
        if (Util.isNotEmpty(fileId)) {
            FileObj batchFile = fileClientRPCService.getFileObjById(Util.getLongValue(fileId), user.getEmployeeId());
            impExpLog.setFileId(Util.getLongValue(fileId));
            impExpLog.setFileName(batchFile.getName());
        } else if (request != null && Util.isNotEmpty(request.getExpFilename())) {
            impExpLog.setFileName(request.getExpFilename());
        }
        if (!impExpLog.isSaved()) {
            String messageStr = JSONObject.toJSONString(message);
            if (messageStr.length() >= LOG_MSG_LIMIT) {
                impExpLog.setRequestParam(messageStr.substring(0, LOG_MSG_LIMIT));
            } else {
                impExpLog.setRequestParam(messageStr);
            }
        }
        // Defaults to 1, and the request's export count is preferred over the dataNum custom
        // parameter. For example, with no request and a dataNum of 250, the total is 250.
        int jobTotal = 1;
        if (request != null && request.getExportExcelInfo() != null && request.getExportExcelInfo().getExportCount() != null) {
            jobTotal = request.getExportExcelInfo().getExportCount().intValue();
        } else if (Util.isNotEmpty(customParams) && customParams.containsKey("dataNum")) {
            jobTotal = Util.getIntValue(customParams.get("dataNum"));
        }
        impExpLog.setJobTotal(jobTotal);
        // Only a final status stamps the done time, so running saves leave it unset.
        if (status == BatchJobStatusEnum.success || status == BatchJobStatusEnum.fail) {
            impExpLog.setDoneTime(LocalDateTime.now());
        }

        baseService.saveOrUpdate(impExpLog);
    }
}
