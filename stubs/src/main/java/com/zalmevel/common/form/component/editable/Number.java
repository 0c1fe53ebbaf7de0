// Stand-in for Number of the platform common library (common.form: the number field component) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.editable;

import com.zalmevel.common.form.component.base.EditableComponent;
import lombok.Data;
import lombok.EqualsAndHashCode;

/** The number field component: its number type and its decimal places. */
@Data
@EqualsAndHashCode(callSuper = true)
public class Number extends EditableComponent {
    private String numberType;
    private Integer pointSize;
}
