// Stand-in for the platform form engine's FormTableService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class FormTableServiceStandIn implements FormTableService {
    private final FormEngineStore store;

    public FormTableServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormTable getByFormId(Long formId, SimpleEmployee user) {
        return store.where(FormTable.class, "form.id", formId).stream().findFirst().orElse(null);
    }

    @Override
    public List<FormTable> findTableNameByFormIds(List<Long> formIds, SimpleEmployee employee) {
        return formIds == null ? new ArrayList<>() : formIds.stream().flatMap(id -> store.where(FormTable.class, "form.id", id).stream())
                .collect(Collectors.toList());
    }
}
