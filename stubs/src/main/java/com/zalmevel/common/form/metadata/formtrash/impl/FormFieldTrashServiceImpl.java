// Stand-in for FormFieldTrashServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash.impl;

import com.zalmevel.common.form.metadata.formtrash.FormFieldTrash;
import com.zalmevel.common.form.param.FormTrashParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public class FormFieldTrashServiceImpl {
    public List<FormFieldTrash> batchRestoreFormFields(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return null;
    }
    public List<FormFieldTrash> batchCompletelyDeleteFormFields(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return null;
    }
}
