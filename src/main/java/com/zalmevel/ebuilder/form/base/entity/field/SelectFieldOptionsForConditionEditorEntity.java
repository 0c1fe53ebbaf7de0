package com.zalmevel.ebuilder.form.base.entity.field;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An option of a select field, as the condition editor lists it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SelectFieldOptionsForConditionEditorEntity {

    /**
     * Lombok's all-args constructor takes id, then name; reordering the fields changes it.
     */
    private String id;
    private String name;
}
