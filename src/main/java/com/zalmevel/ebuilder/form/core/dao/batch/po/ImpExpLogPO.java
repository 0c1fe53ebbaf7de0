/*
 * Row model of one import or export run. It records the object and view the run touched, its mode
 * and status, the counts of total, succeeded and failed records, the source and failure files, and
 * the error and request text. MyBatis-Plus maps it to the table, and Lombok supplies accessors for
 * the fields declared here.
 */
package com.zalmevel.ebuilder.form.core.dao.batch.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BatchJobStatusEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BtachOperationTypeEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.ImportTypeEnum;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * One import or export job of a form object (ebdf_imp_exp_log).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_imp_exp_log")
public class ImpExpLogPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long bizId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    private BtachOperationTypeEnum operationType;
    private ImportTypeEnum importType;
    private BatchJobStatusEnum jobStatus;
    private Integer jobTotal;
    private Integer jobSuccessTotal;
    private Integer jobFailTotal;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fileId;
    private String fileName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long importFailFile;
    private String errorMsg;
    private String requestParam;
    private LocalDateTime doneTime;

    /** The creation time, as a timestamp. */
    @Override
    public Timestamp getCreateTime() {
        // Narrows the inherited creation time to java.sql.Timestamp. Null and an existing
        // Timestamp are returned as they are, and any other Date becomes a new Timestamp of the
        // same millisecond; for example, a Date at 1000 ms yields Timestamp(1000).
        Date time = super.getCreateTime();
        return time == null || time instanceof Timestamp ? (Timestamp) time : new Timestamp(time.getTime());
    }
}
