// Stand-in for FormLayoutDesignerServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout.designer;

import com.zalmevel.common.form.dto.layout.designer.FormLayoutDesignerEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: the engine's own designer entries are none here, so it answers an empty list the module adds to.
 */
public class FormLayoutDesignerServiceImpl {
    public List<FormLayoutDesignerEntity> listFormLayoutDesignerUrl(FormLayoutDesignerParam params) {
        return new ArrayList<>();
    }
}
