// Stand-in for the platform form engine's FormTableDataService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.service.FormTableDataService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormTableDataServiceStandIn implements FormTableDataService {
    private final FormEngineStore store;

    public FormTableDataServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public void deleteDatasByRowIds(List<Long> canDelDtIds, long arg1, List<Long> canDelIds, SimpleEmployee user, boolean arg4) {
        // nothing is kept for this in memory
    }
}
