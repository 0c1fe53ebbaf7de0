// Stand-in for the platform form engine's FormLayoutMultipleAPIService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class FormLayoutMultipleAPIServiceStandIn implements FormLayoutMultipleAPIService {
    private final FormEngineStore store;

    public FormLayoutMultipleAPIServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public List<FormLayoutMultiple> listFormLayoutMultipleByEntity(FormLayoutMultipleSearchEntity entity, SimpleEmployee user) {
        return FormEngineQueries.layouts(store.all(FormLayoutMultiple.class), entity);
    }

    @Override
    public Page<FormLayoutMultiple> getFormLayoutMultiplePageByEntity(FormLayoutMultipleSearchEntity entity, Page<FormLayoutMultiple> page, SimpleEmployee user) {
        List<FormLayoutMultiple> all = listFormLayoutMultipleByEntity(entity, user);
        Page<FormLayoutMultiple> result = page == null ? new Page<>() : page;
        boolean paged = entity == null || entity.isEnablePage();
        int from = paged ? Math.min(result.getOffset(), all.size()) : 0;
        int to = paged ? Math.min(from + Math.max(result.getPageSize(), 0), all.size()) : all.size();
        result.setTotal(all.size());
        result.setResult(new java.util.ArrayList<>(all.subList(from, to)));
        return result;
    }

    @Override
    public FormLayoutMultiple getDefaultByFormId(Long formId, SimpleEmployee user) {
        return FormEngineQueries.defaultLayout(store.all(FormLayoutMultiple.class), formId, null);
    }

    @Override
    public FormLayoutMultiple getById(Long layoutId) {
        return store.get(FormLayoutMultiple.class, layoutId);
    }

    @Override
    public List<LayoutComponentEntity> initComponent(List<Component> components, LayoutType layoutType, SimpleEmployee employee) {
        return store.all(LayoutComponentEntity.class);
    }

    @Override
    public FormLayoutMultiple getDefaultByFormId(Long formId, TerminalType clientType, boolean mustReturn, SimpleEmployee user) {
        return FormEngineQueries.defaultLayout(store.all(FormLayoutMultiple.class), formId, clientType);
    }

    @Override
    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, SimpleEmployee user) {
        return store.put(formLayoutMultiple);
    }

    @Override
    public void update(FormLayoutMultiple formLayoutMultiple) {
        store.put(formLayoutMultiple);
    }

    @Override
    public void updateIsDelete(Long id, int isDelete, SimpleEmployee user) {
        // nothing is kept for this in memory
    }

    @Override
    public FormLayoutMultiple copyFormLayoutMultipleById(Long id, FormLayoutMultiple newFormLayoutMultiple, SimpleEmployee user) {
        return store.put(newFormLayoutMultiple);
    }
}
