// Stand-in for FormFieldExistComps of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder.entity;

import lombok.Data;

@Data
public class FormFieldExistComps {
    private Object id;
    private Object comps;
}
