// Stand-in for FormLayoutDesignerServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout.designer;

import com.zalmevel.common.form.dto.layout.designer.FormLayoutDesignerEntity;
import java.util.List;

public class FormLayoutDesignerServiceImpl {
    public List<FormLayoutDesignerEntity> listFormLayoutDesignerUrl(FormLayoutDesignerParam params) {
        return null;
    }
}
