package com.zalmevel.ebuilder.form.common.entity.data;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

/**
 * Mapped by MyBatis-Plus to table ebdf_data. equals and hashCode compare only the fields declared
 * here, not those inherited from EBBaseEntity.
 */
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

    /** The values of the form's fields in the row's columns field_1 ... field_10 (a field's number), which the data sync
     *  sets by name ("field" + number: DataUtil.innerBatchSyncData, DataServiceImpl.buildObject). */
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;
    private String field7;
    private String field8;
    private String field9;
    /**
     * This is the last column, so a field number above 10 finds no property named for it and is
     * not set.
     */
    private String field10;
}
