// Stand-in for FormTrashServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash.impl;

import com.zalmevel.common.form.metadata.formtrash.FormTrash;
import com.zalmevel.common.form.param.FormTrashParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public class FormTrashServiceImpl {
    public List<FormTrash> batchRestoreForms(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return null;
    }
    public List<FormTrash> batchCompletelyDeleteForms(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return null;
    }
}
