package com.zalmevel.ebuilder.form.common.entity.data;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.Date;

@Data
@TableName("ebdf_data")
public class EbdfData extends EBBaseEntity {
    private Long multiPathId;

    private Long multiTaskId;

    private String name;

    private Long updater;

    private Integer dataStatus;

    private String currentStep;

    private String flowStatus;

    private String flowSystemNumber;

    private Long flowId;

    private Long formDataId;

    private Long objId;

    private Integer isFlow;

    private Integer classification;

    private Long formTableId;

    private String classificationExpire;

    private Long addBatchId;

    private Long updateBatchId;
}
