package com.zalmevel.ebuilder.form.common.customjavacode;

import lombok.Data;

@Data
public class CustomJavaCodeRun {
    // AUTOFILLED

}
