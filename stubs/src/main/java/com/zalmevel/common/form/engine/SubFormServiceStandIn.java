// Stand-in for the platform form engine's SubFormService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class SubFormServiceStandIn implements SubFormService {
    private final FormEngineStore store;

    public SubFormServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<SubForm> getSubFormListbyFormId(long formId, int arg1) {
        return store.where(SubForm.class, "formId", formId);
    }

    @Override
    public List<SubForm> getSubFormListbyFormId(Long formId, int arg1, SimpleEmployee employee) {
        return store.where(SubForm.class, "formId", formId);
    }

    @Override
    public SubForm getById(long subFormId, SimpleEmployee user) {
        return store.get(SubForm.class, subFormId);
    }

    @Override
    public SubForm getById(Long subFormId) {
        return store.get(SubForm.class, subFormId);
    }
}
