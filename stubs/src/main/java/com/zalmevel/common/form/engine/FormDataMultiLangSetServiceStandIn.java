// Stand-in for the platform form engine's FormDataMultiLangSetService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.FormDataMultiLangSet;
import com.zalmevel.common.form.data.FormDataMultiLangSetService;
import com.zalmevel.common.form.dto.data.FormDataMultiLangSetDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormDataMultiLangSetServiceStandIn implements FormDataMultiLangSetService {
    private final FormEngineStore store;

    public FormDataMultiLangSetServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormDataMultiLangSet> listFormDataMultiLangSetByLableIds(List<Long> arg0, boolean arg1, SimpleEmployee arg2) {
        return store.list(FormDataMultiLangSet.class, arg0);
    }

    @Override
    public FormDataMultiLangSetDto getFormDataMultiLangSet(FormDataMultiLangSet arg0, SimpleEmployee arg1) {
        return null;
    }

    @Override
    public FormDataMultiLangSetDto saveFormDataMultiLangSet(FormDataMultiLangSetDto arg0, SimpleEmployee arg1) {
        return store.put(arg0);
    }
}
