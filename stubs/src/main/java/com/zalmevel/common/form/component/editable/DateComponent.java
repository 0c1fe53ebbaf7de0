// Stand-in for DateComponent of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.editable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import com.zalmevel.common.form.component.base.EditableComponent;

@Data
@EqualsAndHashCode(callSuper = true)
public class DateComponent extends EditableComponent {
    private String format;
}
