/*
 * Builds the display view of an import or export job from an ImpExpLogPO, copying its id, file
 * name, creator, counts and status. Each downloadable file gets a DownLoadFileDto with existence,
 * expiry and download flags. Lombok @Data supplies the accessors, equals, hashCode and toString.
 * Expiry depends on createTime, so the constructor must set it before computing any flag.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BatchJobStatusEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BtachOperationTypeEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.ImportTypeEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImpExpLogPO;
import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 导入导出任务日志展示信息
 */

@Data
public class BaseBatchLogDto implements Serializable {

    /**
     * Files count as expired once createTime plus this many days is no longer after now: a job
     * created 31 days ago gives a limit one day in the past, so it is expired.
     */
    private static final int DEFAULT_FILE_EXPIRE_DAYS = 30;

    @Data
    public static class DownLoadFileDto implements Serializable{
        @JsonSerialize(using = ToStringSerializer.class)
        private Long fileId;
        private boolean canDownload;
        private boolean expired;
        private boolean exists;
    }

    /**
     * 任务id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 文件名称
     */
    private SimpleItem fileName;

    /**
     * 创建时间
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTime;

    /**
     * 创建人
     */
    private SimpleItem creator;

    /**
     * 导入类型【0:表单导入、1:脚本导入】
     */
    private ImportTypeEnum importType;

    /**
     * 任务结果【0:进行中、1:成功、2:失败】
     */
    private BatchJobStatusEnum jobStatus;

    /**
     * 总数
     */
    private Integer jobTotal;

    /**
     * 成功数
     */
    private Integer jobSuccessTotal;

    /**
     * 失败数
     */
    private Integer jobFailTotal;

    /**
     * 下载文件
     */
    private DownLoadFileDto downLoadFile;


    /**
     * 源文件
     */
    private DownLoadFileDto sourceFile;





    public BaseBatchLogDto() {}

    public BaseBatchLogDto(ImpExpLogPO record) {
        this.id = record.getId();
        this.fileName = new SimpleItem(StringUtils.toString(record.getFileId()),record.getFileName());
        // Must come before the flag checks below, which read this.createTime; the record needs a
        // create time, since calling toLocalDateTime on null throws.
        this.createTime = record.getCreateTime().toLocalDateTime();
        // Only the creator id is known here, so the name stays null.
        this.creator = new SimpleItem(StringUtils.toString(record.getCreator()),null);
        this.importType = record.getImportType();
        this.jobStatus = record.getJobStatus();
        this.jobTotal = record.getJobTotal();
        this.jobSuccessTotal = record.getJobSuccessTotal();
        this.jobFailTotal = record.getJobFailTotal();

        // Both objects are always created, so for exports sourceFile stays non-null with a null
        // fileId and all flags false.
        this.downLoadFile = new DownLoadFileDto();
        this.sourceFile = new DownLoadFileDto();

        if(record.getOperationType()==BtachOperationTypeEnum.op_import){
            // Imports offer the failure report as the download and the uploaded file as the
            // source; other operations offer the job file itself.
            this.downLoadFile.setFileId(record.getImportFailFile());
            this.downLoadFile.setCanDownload(checkCanDownload(record.getImportFailFile()));
            this.downLoadFile.setExpired(checkExpired());
            this.downLoadFile.setExists(checkFileExists(record.getImportFailFile()));

            this.sourceFile.setFileId(record.getFileId());
            this.sourceFile.setCanDownload(checkCanDownload(record.getFileId()));
            this.sourceFile.setExpired(checkExpired());
            this.sourceFile.setExists(checkFileExists(record.getFileId()));
        }else {
            this.downLoadFile.setFileId(record.getFileId());
            this.downLoadFile.setCanDownload(checkCanDownload(record.getFileId()));
            this.downLoadFile.setExpired(checkExpired());
            this.downLoadFile.setExists(checkFileExists(record.getFileId()));
        }
    }

    private boolean checkCanDownload(Long fileId){

        return checkFileExists(fileId)&&!checkExpired();
    }

    /**
     * True when Util.isNotEmpty rejects createTime or when createTime plus 30 days is not after
     * now; a job exactly 30 days old already counts as expired, because isAfter is false for equal
     * times.
     */
    private boolean checkExpired(){

        return !Util.isNotEmpty(this.createTime)||!this.createTime.plusDays(DEFAULT_FILE_EXPIRE_DAYS).isAfter(LocalDateTime.now());
    }

    /**
     * Tests only the id, not storage: it must pass Util.isNotEmpty and be positive, so an id of 0
     * counts as absent and canDownload becomes false.
     */
    private boolean checkFileExists(Long fileId){
        return Util.isNotEmpty(fileId)&&fileId>0L;
    }
}
