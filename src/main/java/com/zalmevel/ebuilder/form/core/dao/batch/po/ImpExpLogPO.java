package com.zalmevel.ebuilder.form.core.dao.batch.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BatchJobStatusEnum;
import java.util.Date;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_imp_exp_log")
public class ImpExpLogPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long bizId;
    private Date doneTime;
    private String errorMsg;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fileId;
    private String fileName;
    private String importFailFile;
    private Integer importType;
    private String jobFailTotal;
    private BatchJobStatusEnum jobStatus;
    private String jobSuccessTotal;
    private String jobTotal;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private Integer operationType;
    private String requestParam;
}
