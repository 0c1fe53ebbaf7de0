// Stand-in for the platform form engine's ComplexFieldService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.complex.ComplexFieldService;
import org.springframework.stereotype.Service;

@Service
public class ComplexFieldServiceStandIn implements ComplexFieldService {
    private final FormEngineStore store;

    public ComplexFieldServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public ComplexField getById(Long complexId) {
        return store.get(ComplexField.class, complexId);
    }
}
