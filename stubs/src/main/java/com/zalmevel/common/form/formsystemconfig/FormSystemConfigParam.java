// Stand-in for FormSystemConfigParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formsystemconfig;

import lombok.Data;
import java.util.Map;

@Data
public class FormSystemConfigParam {
    private Map<String,Object> customParam;
    private Long formId;
}
