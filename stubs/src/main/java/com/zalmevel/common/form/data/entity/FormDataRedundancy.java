// Stand-in for FormDataRedundancy of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.entity;

import com.zalmevel.common.form.metadata.field.FormField;
import lombok.Data;

@Data
public class FormDataRedundancy {
    private Long id;
    /** The field of the value. */
    private FormField field;
    /** The id of the data row (in the form's table) the value belongs to. */
    private Long formTableId;
    /** The id of the chosen option. */
    private String optionId;
    /** The shown text of the option. */
    private String content;
}
