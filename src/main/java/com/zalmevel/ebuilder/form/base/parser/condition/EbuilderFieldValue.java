/*
 * A field id with its value id in Long and string form, the value's text and a new value id.
 */
package com.zalmevel.ebuilder.form.base.parser.condition;

import lombok.Data;

@Data
public class EbuilderFieldValue {

    private Long fieldId;
    private String newValueId;
    private Long valueId;
    private String valueIdStr;
    private String valueText;
}
