// Stand-in for the platform form engine's FormDataTextService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.data.text.FormDataTextService;
import org.springframework.stereotype.Service;

@Service
public class FormDataTextServiceStandIn implements FormDataTextService {
    private final FormEngineStore store;

    public FormDataTextServiceStandIn(FormEngineStore store) {
        this.store = store;
    }
}
