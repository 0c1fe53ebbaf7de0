// Stand-in for the platform form engine's FieldLayoutService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.layout.FieldLayout;
import com.zalmevel.common.form.layout.FieldLayoutService;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FieldLayoutServiceStandIn implements FieldLayoutService {
    private final FormEngineStore store;

    public FieldLayoutServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FieldLayout> getFieldLayoutListByFormId(Long formId) {
        return store.where(FieldLayout.class, "formId", formId);
    }

    @Override
    public FieldLayout getByFieldIdAndLayoutId(Long fieldId, Object arg1) {
        return store.get(FieldLayout.class, fieldId);
    }

    @Override
    public FieldLayout getNewByFieldId(Long fieldId) {
        return store.get(FieldLayout.class, fieldId);
    }
}
