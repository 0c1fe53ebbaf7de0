// Stand-in for FormFieldTrashServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash.impl;

import com.zalmevel.common.form.metadata.formtrash.FormFieldTrash;
import com.zalmevel.common.form.param.FormTrashParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormFieldTrashServiceImpl {
    public List<FormFieldTrash> batchRestoreFormFields(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return null;
    }
    public List<FormFieldTrash> batchCompletelyDeleteFormFields(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return null;
    }
}
