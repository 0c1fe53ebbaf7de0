// Stand-in for FormOptionDataDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.browser.data;

import lombok.Data;
import java.util.Map;

@Data
public class FormOptionDataDto {
    private String fieldId;
    private String templateId;
    private Map<String,Object> customParam;
}
