// Stand-in for the platform form engine's FormBuilderService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.builder.FormBuilderService;
import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class FormBuilderServiceStandIn implements FormBuilderService {
    private final FormEngineStore store;

    public FormBuilderServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormLayoutVersion createFormByInitDto(FormInitDto formInitDto, SimpleEmployee employee) {
        return null;
    }

    @Override
    public FormLayoutVersion createFormLayout(Form form, FormLayoutVersion formLayout, String oldMultipleLayoutId, Long oldLayoutId, SimpleEmployee employee) {
        return store.put(formLayout);
    }
}
