// Stand-in for FormTrashServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash.impl;

import com.zalmevel.common.form.engine.FormEngineStore;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.formtrash.FormTrash;
import com.zalmevel.common.form.param.FormTrashParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base that the e-builder module extends (it overrides the members it needs). It does the form engine's part on the form
 * engine stand-in's store: the named forms in the trash (deleted ones) are made live again, or removed for good; each
 * answers the trash records of the forms it changed.
 */
public class FormTrashServiceImpl {
    @Autowired
    private FormEngineStore store;

    public List<FormTrash> batchRestoreForms(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return trash(formTrashParam, true);
    }

    public List<FormTrash> batchCompletelyDeleteForms(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return trash(formTrashParam, false);
    }

    private List<FormTrash> trash(FormTrashParam param, boolean restore) {
        List<FormTrash> result = new ArrayList<>();
        for (Long id : param == null || param.getIds() == null ? List.<Long>of() : param.getIds()) {
            Form form = store.takeRemoved(Form.class, id, restore);
            if (form != null) {
                FormTrash trash = new FormTrash();
                trash.setForm(form);
                result.add(trash);
            }
        }
        return result;
    }
}
