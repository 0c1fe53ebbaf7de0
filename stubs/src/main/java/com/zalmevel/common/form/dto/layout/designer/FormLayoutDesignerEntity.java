// Stand-in for FormLayoutDesignerEntity of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.layout.designer;

import lombok.Data;

@Data
public class FormLayoutDesignerEntity {
    private String url;
    private String content;
}
