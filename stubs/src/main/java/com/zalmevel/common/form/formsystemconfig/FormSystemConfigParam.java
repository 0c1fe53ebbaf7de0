// Stand-in for FormSystemConfigParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formsystemconfig;

import lombok.Data;

@Data
public class FormSystemConfigParam {
    private Object customParam;
    private Long formId;
}
