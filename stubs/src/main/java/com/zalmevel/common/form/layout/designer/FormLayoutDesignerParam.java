// Stand-in for FormLayoutDesignerParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout.designer;

import lombok.Data;

@Data
public class FormLayoutDesignerParam {
    private Long formId;
    private Long layoutId;
    private String layoutName;
}
