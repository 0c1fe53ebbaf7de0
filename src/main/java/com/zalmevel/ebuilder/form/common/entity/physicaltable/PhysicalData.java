package com.zalmevel.ebuilder.form.common.entity.physicaltable;

import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

import java.util.Map;

/**
 * One row of a form's physical table: the system columns every form data row carries (id, name,
 * status, flow state, classification ...) plus, when loaded whole, all its field values in fullData.
 */
@Data
public class PhysicalData extends EBBaseEntity {

    private String name;

    private Long updater;

    /**
     * These are Integer codes, not enums. dataStatus, isFlow, isTop and classification are all
     * boxed and may be null.
     */
    private Integer dataStatus;

    private String currentStep;

    private String flowStatus;

    private String flowSystemNumber;

    private Long flowId;

    private Long formDataId;

    private Long formTableId;

    private Long objId;

    private Integer isFlow;

    private Integer isTop;

    private Integer classification;

    /**
     * Text, not a date, like currentStep and flowStatus.
     */
    private String classificationExpire;

    private Integer dnFirst;

    private String sourceFrom;

    private Long addBatchId;

    private Long updateBatchId;

    private Map<String, Object> fullData;
}
