// Stand-in for FormLayoutVersionDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.layout;

import lombok.Data;

@Data
public class FormLayoutVersionDto {
    private Object pageLayouts;
}
