// Stand-in for the platform form engine's FormSecLevelService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.seclevel.FormSecLevelService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

@Service
public class FormSecLevelServiceStandIn implements FormSecLevelService {
    private final FormEngineStore store;

    public FormSecLevelServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormData filterData(FormData formData, Integer secretLevel, SimpleEmployee user) {
        return formData;
    }

    @Override
    public FormData appendDataOptionObj(FormData formData, SimpleEmployee user) {
        return formData;
    }
}
