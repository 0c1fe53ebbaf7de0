package com.zalmevel.ebuilder.form.client.entity.data;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.util.Map;

/**
 * A form data row: its form data id, object, name, state, flow and batches; id, tenant, creator,
 * times and delete type as every entity.
 */
@lombok.Data
@lombok.EqualsAndHashCode(callSuper = true)
public class Data extends BaseEntity {

    /**
     * The annotations are written as lombok.Data because this class is itself named Data. Since
     * callSuper is true, equals also compares the inherited BaseEntity fields.
     */
    private Long addBatchId;
    private Integer classification;
    private String classificationExpire;
    private String currentStep;
    private String dataStatus;
    private Map<String, Object> extendParam;
    private Long flowId;
    private String flowStatus;
    private Long formDataId;
    private String name;
    private Long objId;
    private Long updateBatchId;
}
