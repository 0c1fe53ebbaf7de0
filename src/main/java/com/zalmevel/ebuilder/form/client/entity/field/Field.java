package com.zalmevel.ebuilder.form.client.entity.field;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * A field of a form object (a row of ebdf_field, or one built from a form table field): its id,
 * name, shown name, kind, data column number and settings; id, tenant and delete type as every
 * entity.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class Field extends BaseEntity implements IField, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Since callSuper is true, equals and hashCode also compare the inherited BaseEntity fields.
     */
    private String name;

    private String showName;

    /** The value kind: String, Employee, Date, ... */
    private String type;

    /** The type as the client shows it (of a virtual-form field). */
    private String typec;

    private String componentKey;

    /** The field's settings as JSON text. */
    private String config;

    /** Further properties as JSON text. */
    private String otherProperties;

    /** The number of the data column (field_&lt;number&gt;). */
    private Integer number;

    private Long objId;

    private Long formId;

    private Long subFormId;

    /** The name of the sub form the field is in. */
    private String subName;

    private Long parentId;

    /** The complex field the field belongs to. */
    private Long complexId;

    /**
     * Boxed, so the no-arg constructor leaves it null.
     */
    private Boolean multiSelect;

    private String dataKey;

    /** The column of a physical table. */
    private String columnName;

    private String columnType;

    private Integer showOrder;

    /** The condition kinds the field can be filtered with. */
    private List<FieldConditionTypeDto> conditionType;

    /** A field built by its kind (the system fields): not a multi-select, as its readers take it. */
    public Field(Long id, String name, String showName, String type) {
        // id is inherited, so it is set through the setter.
        setId(id);
        this.name = name;
        this.showName = showName;
        this.type = type;
        // Only these five values are set; objId, number, config and the rest stay null.
        // multiSelect is set so it is never null for these fields.
        this.multiSelect = false;
    }
}
