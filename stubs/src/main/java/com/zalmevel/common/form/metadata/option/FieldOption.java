/*
 * Stand-in for the form server (form metadata and data DTOs): FieldOption, written from its callers in this repository.
 */
package com.zalmevel.common.form.metadata.option;

import com.zalmevel.teams.core.entity.IdEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * An option of a select field.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FieldOption extends IdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long fieldId;
    /** The shown name of the option. */
    private String name;
    /** The value the option is stored as. */
    private String valueKey;
    /** The option this one is under (for a cascading select); null at the top. */
    private FieldOption parent;
    /** Whether the option is archived (kept for old data, not offered any more). */
    private Boolean archive;
    /** Extra settings of the option, a JSON text. */
    private String extra;
    /** The option's style, a JSON text. */
    private String styleConfig;
    /** Whether the option was deleted. */
    private boolean delete;
}
