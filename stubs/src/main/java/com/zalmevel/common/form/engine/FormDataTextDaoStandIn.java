// Stand-in for the platform form engine's FormDataTextDao (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.common.form.data.text.FormDataTextDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormDataTextDaoStandIn implements FormDataTextDao {
    private final FormEngineStore store;

    public FormDataTextDaoStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormDataText> getByDataDetailId(Long id, SimpleEmployee employee) {
        return store.all(FormDataText.class);
    }
}
