// Stand-in for AbstractFormEngineExtendService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form;

import com.zalmevel.common.form.param.FormCopyParam;
import com.zalmevel.common.form.param.FormViewAttrParam;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public abstract class AbstractFormEngineExtendService {
    public void resetCopyForm(FormCopyParam params, SimpleEmployee currentUser) {
        
    }
    public PageLayoutEntity resetPageLayout(FormViewAttrParam params, SimpleEmployee currentUser) {
        return null;
    }
}
