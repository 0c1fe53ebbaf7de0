// Stand-in for the platform form engine's FormDataDao (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import java.util.Set;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormDataDaoStandIn implements FormDataDao {
    private final FormEngineStore store;

    public FormDataDaoStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public void insert(FormData formData, SimpleEmployee user) {
        store.put(formData);
    }

    @Override
    public void batchInsert(List<FormData> formDataList, SimpleEmployee user) {
        store.putAll(formDataList);
    }

    @Override
    public List<FormData> getFormDatasByIds(Set<Long> ids, SimpleEmployee user) {
        return store.list(FormData.class, ids);
    }
}
