// Stand-in for the platform form engine's FormDataOptionDao (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.option.FormDataOptionDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormDataOptionDaoStandIn implements FormDataOptionDao {
    private final FormEngineStore store;

    public FormDataOptionDaoStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormDataOption> getByDataDetailId(Long id, SimpleEmployee employee) {
        return store.where(FormDataOption.class, "dataDetailId", id);
    }
}
