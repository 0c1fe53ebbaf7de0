package com.zalmevel.ebuilder.form.sdk.field.utils;

import lombok.Data;

@Data
public class FieldStaticUtils {
    // AUTOFILLED

}
