package com.zalmevel.ebuilder.form.core.domain.batch;

import com.zalmevel.ebuilder.form.core.dao.batch.enums.BatchJobStatusEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.BtachOperationTypeEnum;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class ImpExpLogEntity {

    private Long bizId;
    private LocalDateTime doneTime;
    private String errorMsg;
    private Long fileId;
    private String fileName;
    private Long id;
    private String importType;
    private String jobFailTotal;
    private BatchJobStatusEnum jobStatus;
    private String jobSuccessTotal;
    private Integer jobTotal;
    private Long listId;
    private Long objId;
    private BtachOperationTypeEnum operationType;
    private String requestParam;
    private Boolean saved;
}
