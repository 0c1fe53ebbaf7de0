// Stand-in for FormDataOptionDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.data;

import lombok.Data;
import com.zalmevel.common.form.metadata.ModuleSource;
import java.util.Map;

@Data
public class FormDataOptionDto {
    private ModuleSource type;
    private String content;
    private String optionId;
    private Map<String,Object> optionObj;
}
