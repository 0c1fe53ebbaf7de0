// Stand-in for the platform form engine's FreeFormAssistService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to. A module's free-form
// service is the engine's (FreeFormServiceStandIn), which keeps the records of every module.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.FreeFormAssistService;
import com.zalmevel.common.form.FreeFormService;
import org.springframework.stereotype.Service;

@Service
public class FreeFormAssistServiceStandIn implements FreeFormAssistService {
    private final FormEngineStore store;

    private final FreeFormServiceStandIn freeFormService;

    public FreeFormAssistServiceStandIn(FormEngineStore store, FreeFormServiceStandIn freeFormService) {
        this.store = store;
        this.freeFormService = freeFormService;
    }

    @Override
    public FreeFormService buildFreeFormService(String module) {
        return freeFormService;
    }
}
