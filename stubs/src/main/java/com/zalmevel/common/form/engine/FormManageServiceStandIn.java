// Stand-in for the platform form engine's FormManageService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.formmanage.service.FormManageService;
import org.springframework.stereotype.Service;

@Service("formManageService")
public class FormManageServiceStandIn implements FormManageService {
    private final FormEngineStore store;

    public FormManageServiceStandIn(FormEngineStore store) {
        this.store = store;
    }
}
