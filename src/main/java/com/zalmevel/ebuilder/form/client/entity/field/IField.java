package com.zalmevel.ebuilder.form.client.entity.field;

import java.util.List;

/**
 * What the form service reads of a field of any kind (form field, virtual-form field, ...).
 */
public interface IField {

    /**
     * Field gets this from BaseEntity, not from a field of its own.
     */
    Long getId();

    String getName();

    String getShowName();

    String getComponentKey();

    /**
     * The only setter, so callers may change the component key of any field kind.
     */
    void setComponentKey(String componentKey);

    /** The field's settings as JSON text. */
    String getConfig();

    /** The number of the data column (field_&lt;number&gt;). */
    Integer getNumber();

    Long getObjId();

    Long getSubFormId();

    Long getParentId();

    /** Further properties as JSON text. */
    String getOtherProperties();

    /**
     * Boxed; Field leaves it null after its no-arg constructor.
     */
    Boolean getMultiSelect();

    String getType();

    /** The condition kinds the field can be filtered with; null when not set. */
    List<FieldConditionTypeDto> getConditionType();
}
