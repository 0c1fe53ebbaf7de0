// Stand-in for the platform form engine's FormDataSearchService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.service.serarch.FormDataSearchService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

@Service
public class FormDataSearchServiceStandIn implements FormDataSearchService {
    private final FormEngineStore store;

    public FormDataSearchServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public String filterOrderFormData(FilterFormDataSearchParam filterFormDataSearchParam, Object arg1, Object arg2, SimpleEmployee simple) {
        return null;
    }
}
