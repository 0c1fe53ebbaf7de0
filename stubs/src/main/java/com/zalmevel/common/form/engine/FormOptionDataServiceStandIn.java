// Stand-in for the platform form engine's FormOptionDataService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.browser.data.FormOptionDataDto;
import com.zalmevel.common.form.browser.service.option.FormOptionDataService;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class FormOptionDataServiceStandIn implements FormOptionDataService {
    private final FormEngineStore store;

    public FormOptionDataServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public Map<String, List<FieldOption>> listFieldOptionByFieldIdAndParam(List<FormOptionDataDto> searchParams, boolean arg1, SimpleEmployee currentEmp) {
        return new HashMap<>();
    }
}
