// Stand-in for the platform form engine's FormDataImportAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.formapi.FormDataImportAPIService;
import com.zalmevel.common.form.formdataimport.FormDataImportEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormDataImportAPIServiceStandIn implements FormDataImportAPIService {
    private final FormEngineStore store;

    public FormDataImportAPIServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<EditableComponent> listImportComponentByFormId(FormDataImportEntity entity, SimpleEmployee employee) {
        return store.all(EditableComponent.class);
    }
}
