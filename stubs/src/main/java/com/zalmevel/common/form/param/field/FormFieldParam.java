// Stand-in for FormFieldParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.param.field;

import lombok.Data;
import java.util.List;

@Data
public class FormFieldParam {
    private List<String> fieldJsons;
}
