// Stand-in for the platform form engine's FormFieldManageService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class FormFieldManageServiceStandIn implements FormFieldManageService {
    private final FormEngineStore store;

    public FormFieldManageServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    /** The form's tables: those kept, else its main table (under the form's id, the id its fields' form has) as the form is kept. */
    @Override
    public List<FormTableDto> getFormList(Long formId, SimpleEmployee user) {
        List<FormTableDto> tables = new ArrayList<>(store.where(FormTableDto.class, "formId", formId));
        Form form = store.get(Form.class, formId);
        if (tables.isEmpty() && form != null) {
            FormTableDto main = new FormTableDto();
            main.setFormId(formId);
            main.setId(formId);
            main.setName(form.getName());
            main.setTableName(form.getTableName());
            main.setPhysicalTable(form.isPhysicalTable());
            tables.add(main);
        }
        return tables;
    }
}
