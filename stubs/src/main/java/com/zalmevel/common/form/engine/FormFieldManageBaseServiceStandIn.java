// Stand-in for the platform form engine's FormFieldManageBaseService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.fieldmanage.service.FormFieldManageBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class FormFieldManageBaseServiceStandIn implements FormFieldManageBaseService {
    private final FormEngineStore store;

    public FormFieldManageBaseServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public String buildDefaultDataKey(String title, String componentKey, SimpleEmployee employee) {
        return null;
    }
}
