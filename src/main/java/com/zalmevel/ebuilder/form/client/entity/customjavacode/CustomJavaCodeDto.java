package com.zalmevel.ebuilder.form.client.entity.customjavacode;

import com.zalmevel.ebuilder.form.client.entity.customjavacode.enums.DataChangeTriggerMomentEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * What a custom Java action of a form is handed when form data changes: the object and form, the
 * batches and ids of the added and updated data, who did it, the operation and its moment.
 */
@Data
public class CustomJavaCodeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long objId;

    private Long formId;

    /**
     * The add and update batches are kept apart, as are the id lists below.
     */
    private Long addBatchId;

    private Long updateBatchId;

    /** The ids of the updated form data. */
    private List<Long> formDataIdList;

    /** The ids of the added form data. */
    private List<Long> addFormDataIdList;

    private Map<String, Object> formData;

    private String tenantKey;

    private Long employeeId;

    /** add or update. */
    private String operateType;

    /**
     * Lets one handler tell whether it runs before or after the change is saved.
     */
    private DataChangeTriggerMomentEnum dataChangeTriggerMomentEnum;

    /**
     * CustomJavaParam declares no fields here.
     */
    private CustomJavaParam customJavaParam;
}
