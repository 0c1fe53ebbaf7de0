/*
 * Records and queries batch import and export job logs. It covers looking up a log entity by
 * business id, paging through log records for a user, and saving the outcome of an import or
 * export job together with counts, an optional error and a status. The two import overloads and
 * the two export overloads differ by argument set. getBaseService hands out the underlying
 * base-layer service.
 */
package com.zalmevel.ebuilder.form.base.service.impExp;

import com.zalmevel.common.batch.entity.BatchCallbackMessage;
import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.ebuilder.form.base.entity.impExp.BaseBatchLogDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpExpLogRequest;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BatchJobStatusEnum;
import com.zalmevel.ebuilder.form.core.domain.batch.ImpExpLogEntity;
import com.zalmevel.ebuilder.form.core.service.batch.ImpExpLogBaseService;
import com.zalmevel.ebuilder.form.entity.base.PageResponse;
import com.zalmevel.ebuilder.form.view.list.entity.BaseBatchExportRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.jetbrains.annotations.Nullable;

public interface ImpExpLogService {

    ImpExpLogEntity getOrCreateByBizId(Long id, SimpleEmployee loginUser);

    /**
     * Returns one page of BaseBatchLogDto records selected by the request for the operating user.
     */
    PageResponse<BaseBatchLogDto> queryPageLog(ImpExpLogRequest param, SimpleEmployee currentOperateUser);

    /**
     * 批量导入记录日志
     * @param taskDto
     * @param currentOperateUser
     * @param successCount
     * @param errorCount
     * @param error
     * @param success
     */
    void saveImportLog(BatchDocumentMessage taskDto, SimpleEmployee currentOperateUser, int successCount, int errorCount, Throwable error, boolean success);


    /**
     * Import-log overload that adds the total and skipped row counts to the success and error
     * counts.
     */
    void saveImportLog(BatchDocumentMessage taskDto, SimpleEmployee currentOperateUser, int successCount, int errorCount, Throwable error, boolean success, int totalCount, int skipCount);
    /**
     * 批量导出记录日志
     * @param taskDto
     * @param req
     * @param currentOperateUser
     * @param error
     * @param statusEnum
     */
    void saveExportLog(BatchCallbackMessage taskDto, BaseBatchExportRequest req, SimpleEmployee currentOperateUser, Throwable error, BatchJobStatusEnum statusEnum);

    /**
     * Export-log overload driven by a BatchDocumentMessage instead of a BatchCallbackMessage; its
     * annotations let the request and the error be null.
     */
    void saveExportLog(BatchDocumentMessage taskDto, @Nullable BaseBatchExportRequest taskReq, SimpleEmployee currentOperateUser, @Nullable Throwable error, BatchJobStatusEnum statusEnum);

    /**
     * 获取基础层实现
     * @return
     */
    ImpExpLogBaseService getBaseService();
}
