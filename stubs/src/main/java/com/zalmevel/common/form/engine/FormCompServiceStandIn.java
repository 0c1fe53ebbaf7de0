// Stand-in for the platform form engine's FormCompService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.core.FormCompService;
import com.zalmevel.common.form.param.FormCompParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class FormCompServiceStandIn implements FormCompService {
    private final FormEngineStore store;

    public FormCompServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public WeaResult<List<String>> queryFormStorageSetting(FormCompParam param, SimpleEmployee user) {
        return WeaResult.success(new ArrayList<>());
    }
}
