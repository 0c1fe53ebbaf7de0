// Stand-in for FormCompParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.param;

import lombok.Data;
import java.util.Map;

@Data
public class FormCompParam {
    private Map<String, Object> customParam;
}
