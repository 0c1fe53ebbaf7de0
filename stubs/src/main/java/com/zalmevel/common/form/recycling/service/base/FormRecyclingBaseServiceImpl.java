// Stand-in for FormRecyclingBaseServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.recycling.service.base;

import com.zalmevel.common.form.recycling.param.FormRecyclingNotifyParam;
import com.zalmevel.common.form.recycling.result.FormRecyclingNotifyResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormRecyclingBaseServiceImpl {
    public FormRecyclingNotifyResult notifyBeforeTableReclamation(FormRecyclingNotifyParam param, SimpleEmployee simpleEmployee) {
        return null;
    }
    public FormRecyclingNotifyResult notifyAfterTableReclamation(FormRecyclingNotifyParam param, SimpleEmployee simpleEmployee) {
        return null;
    }
}
