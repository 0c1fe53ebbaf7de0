// Stand-in for the platform form engine's FormTableService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormTableServiceStandIn implements FormTableService {
    private final FormEngineStore store;

    public FormTableServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormTable getByFormId(Long formId, SimpleEmployee user) {
        return store.get(FormTable.class, formId);
    }

    @Override
    public List<FormTable> findTableNameByFormIds(List<Long> formIds, SimpleEmployee employee) {
        return store.list(FormTable.class, formIds);
    }
}
