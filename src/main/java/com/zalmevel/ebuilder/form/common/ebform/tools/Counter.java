package com.zalmevel.ebuilder.form.common.ebform.tools;

import lombok.Data;

@Data
public class Counter {
    // AUTOFILLED
    private String count;
}
