package com.zalmevel.ebuilder.form.common.entity.message.bean;

import lombok.Data;

/**
 * What a message trigger is fired for: the form, the data (bill) id, the kind of change (add,
 * update, delete ...) and whether the data lives in a physical table.
 */
@Data
public class TriggerBean {
    private String formId;

    private String billid;

    private String triggertype;

    /**
     * Starts false, not null, when the bean is built or read from JSON without it.
     */
    private Boolean physicalTable = false;
}
