// Stand-in for FormLayoutDesignerServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout.designer;

import lombok.Data;

@Data
public class FormLayoutDesignerServiceImpl {
}
