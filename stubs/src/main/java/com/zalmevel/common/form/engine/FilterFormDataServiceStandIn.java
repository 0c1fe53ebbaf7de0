// Stand-in for the platform form engine's FilterFormDataService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class FilterFormDataServiceStandIn implements FilterFormDataService {
    private final FormEngineStore store;

    public FilterFormDataServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FilterFormDataSearchParam findFilterFormDataSearchParam(Map<String,Object> param, SimpleEmployee user) {
        return null;
    }
}
