// Stand-in for the platform form engine's FormTableAdvanceService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.service.FormTableAdvanceService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

@Service
public class FormTableAdvanceServiceStandIn implements FormTableAdvanceService {
    private final FormEngineStore store;

    public FormTableAdvanceServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public void saveDataToPhysical(Long formId, String tableName, SimpleEmployee user, boolean arg3) {
        // nothing is kept for this in memory
    }

    @Override
    public void saveDataToPhysical(Long formId, SimpleEmployee user, boolean arg2) {
        // nothing is kept for this in memory
    }

    @Override
    public void hasDataByFormId(Long formId, SimpleEmployee simpleEmployee) {
        // nothing is kept for this in memory
    }
}
