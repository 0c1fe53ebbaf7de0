// Stand-in for the platform form engine's FormBaseSettingService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.base.FormUser;
import com.zalmevel.common.form.dto.setting.FormBaseSettingDto;
import com.zalmevel.common.form.formmanage.basesetting.FormBaseSettingService;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class FormBaseSettingServiceStandIn implements FormBaseSettingService {
    private final FormEngineStore store;

    public FormBaseSettingServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormBaseSettingDto getBaseSettingSimple(Long formId, String module, FormUser formUser, Map<String,Object> params) {
        return store.get(FormBaseSettingDto.class, formId);
    }
}
