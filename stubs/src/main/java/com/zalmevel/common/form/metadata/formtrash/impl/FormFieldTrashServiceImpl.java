// Stand-in for FormFieldTrashServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.formtrash.impl;

import com.zalmevel.common.form.engine.FormEngineStore;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.formtrash.FormFieldTrash;
import com.zalmevel.common.form.param.FormTrashParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base that the e-builder module extends (it overrides the members it needs). It does the form engine's part on the form
 * engine stand-in's store: the named fields in the trash (deleted ones) are made live again, or removed for good; each
 * answers the trash records of the fields it changed, with their form.
 */
public class FormFieldTrashServiceImpl {
    @Autowired
    private FormEngineStore store;

    public List<FormFieldTrash> batchRestoreFormFields(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return trash(formTrashParam, true);
    }

    public List<FormFieldTrash> batchCompletelyDeleteFormFields(FormTrashParam formTrashParam, SimpleEmployee employee) {
        return trash(formTrashParam, false);
    }

    private List<FormFieldTrash> trash(FormTrashParam param, boolean restore) {
        List<FormFieldTrash> result = new ArrayList<>();
        for (FormField field : store.list(FormField.class, param == null ? null : param.getIds())) {
            if (field.getDeleteType() == 0) {
                continue;
            }
            field.setDeleteType(restore ? 0 : 3);
            if (restore) {
                store.put(field);
            } else {
                store.remove(FormField.class, field.getId());
                store.takeRemoved(FormField.class, field.getId(), false);
            }
            Form form = store.get(Form.class, field.getFormId());
            FormFieldTrash trash = new FormFieldTrash();
            trash.setField(field);
            trash.setForm(form != null ? form : new Form(field.getFormId()));
            result.add(trash);
        }
        return result;
    }
}
