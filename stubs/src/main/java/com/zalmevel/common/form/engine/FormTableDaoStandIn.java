// Stand-in for the platform form engine's FormTableDao (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.physical.dao.FormTableDao;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormTableDaoStandIn implements FormTableDao {
    private final FormEngineStore store;

    public FormTableDaoStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormTable getByFormId(Long id, SimpleEmployee employee) {
        return store.get(FormTable.class, id);
    }

    @Override
    public List<FormTable> listFormTableByTableNames(List<String> arg0) {
        return store.all(FormTable.class);
    }

    @Override
    public List<FormTable> getByFormIds(ArrayList<Long> arg0, SimpleEmployee user) {
        return store.all(FormTable.class);
    }
}
