// Stand-in for the platform form engine's FormFieldManageService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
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

    @Override
    public List<FormTableDto> getFormList(Long formId, SimpleEmployee user) {
        return store.where(FormTableDto.class, "formId", formId);
    }
}
