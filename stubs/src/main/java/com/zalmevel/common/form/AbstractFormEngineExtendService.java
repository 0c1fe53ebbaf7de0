// Stand-in for AbstractFormEngineExtendService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form;

import com.zalmevel.common.form.param.FormCopyParam;
import com.zalmevel.common.form.param.FormViewAttrParam;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public abstract class AbstractFormEngineExtendService {
    public void resetCopyForm(FormCopyParam params, SimpleEmployee currentUser) {
        
    }
    public PageLayoutEntity resetPageLayout(FormViewAttrParam params, SimpleEmployee currentUser) {
        return null;
    }
}
