package com.zalmevel.ebuilder.form.base.parser.condition;

import lombok.Data;

@Data
public class EbuilderFieldValue {

    private Long fieldId;
    private Long newValueId;
    private Long valueId;
    private String valueIdStr;
    private String valueText;
}
