// Stand-in for the platform form engine's FormLayoutMultipleService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service("formLayoutMultipleService")
public class FormLayoutMultipleServiceStandIn implements FormLayoutMultipleService {
    private final FormEngineStore store;

    public FormLayoutMultipleServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormLayoutMultiple getById(Long layoutId) {
        return store.get(FormLayoutMultiple.class, layoutId);
    }

    @Override
    public FormLayoutMultiple getDefaultByFormId(Long formId, TerminalType terminalType, Boolean mustReturn, SimpleEmployee employee) {
        return FormEngineQueries.defaultLayout(store.all(FormLayoutMultiple.class), formId, terminalType);
    }

    @Override
    public void update(FormLayoutMultiple formLayoutMultiple) {
        store.put(formLayoutMultiple);
    }

    @Override
    public List<FormLayoutMultiple> listFormLayoutMultipleByEntity(FormLayoutMultipleSearchEntity entity, SimpleEmployee employee) {
        return FormEngineQueries.layouts(store.all(FormLayoutMultiple.class), entity);
    }

    @Override
    public void batchUpdate(List<FormLayoutMultiple> formLayoutMultiples, SimpleEmployee employee) {
        store.putAll(formLayoutMultiples);
    }

    @Override
    public void updateIsDefault(FormLayoutMultiple layoutMultiple, SimpleEmployee employee) {
        store.put(layoutMultiple);
    }

    @Override
    public FormLayoutMultiple getByIdI18n(Long layoutId, SimpleEmployee employee) {
        return store.get(FormLayoutMultiple.class, layoutId);
    }

    @Override
    public FormLayoutMultiple getDefaultByFormId(Long id, SimpleEmployee employee) {
        return FormEngineQueries.defaultLayout(store.all(FormLayoutMultiple.class), id, null);
    }

    @Override
    public FormLayoutMultiple getByFormIdAndMultipleLayoutId(long markRelateId, Object arg1, SimpleEmployee user) {
        return store.get(FormLayoutMultiple.class, markRelateId);
    }
}
