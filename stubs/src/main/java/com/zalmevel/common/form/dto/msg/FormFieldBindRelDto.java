// Stand-in for FormFieldBindRelDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.msg;

import lombok.Data;

@Data
public class FormFieldBindRelDto {
    private Object fieldId;
    private Object fieldConfig;
    private Object formId;

    public static Object getModule() {
        return null;
    }
}
