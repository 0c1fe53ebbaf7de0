// Stand-in for the platform form engine's FormTableDao (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by the form or the table name they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.dao.FormTableDao;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.springframework.stereotype.Service;

@Service
public class FormTableDaoStandIn implements FormTableDao {
    private final FormEngineStore store;

    public FormTableDaoStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormTable getByFormId(Long id, SimpleEmployee employee) {
        return store.where(FormTable.class, "form.id", id).stream().findFirst().orElse(null);
    }

    @Override
    public List<FormTable> listFormTableByTableNames(List<String> tableNames) {
        return tableNames == null ? new ArrayList<>() : store.all(FormTable.class).stream().filter(t -> tableNames.contains(t.getTableName()))
                .collect(Collectors.toList());
    }

    @Override
    public List<FormTable> getByFormIds(ArrayList<Long> formIds, SimpleEmployee user) {
        return formIds == null ? new ArrayList<>() : formIds.stream().flatMap(formId -> store.where(FormTable.class, "form.id", formId).stream())
                .collect(Collectors.toList());
    }
}
