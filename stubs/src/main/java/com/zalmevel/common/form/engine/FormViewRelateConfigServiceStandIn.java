// Stand-in for the platform form engine's FormViewRelateConfigService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.dto.relate.FormViewRelateConfigDto;
import com.zalmevel.common.form.relate.view.FormViewRelateConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormViewRelateConfigServiceStandIn implements FormViewRelateConfigService {
    private final FormEngineStore store;

    public FormViewRelateConfigServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormViewRelateConfigDto> resetFormViewRelateConfigByPermission(List<FormViewRelateConfigDto> viewRelateConfig, Long formId, List<Long> permissionIds, SimpleEmployee user) {
        return store.list(FormViewRelateConfigDto.class, permissionIds);
    }
}
