// Stand-in for the platform form engine's FormLayoutVersionService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.dto.layout.dynamic.FormDynamicLayoutDto;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class FormLayoutVersionServiceStandIn implements FormLayoutVersionService {
    private final FormEngineStore store;

    public FormLayoutVersionServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public Map<String, String> buildNewFieldConfigMapByPageLayouts(Long id, boolean arg1, SimpleEmployee user) {
        return new HashMap<>();
    }

    @Override
    public FormLayoutVersion getByFormId(Long formId) {
        return latestOfForm(formId);
    }

    @Override
    public Map<String,Component> buildComponentMap(FormLayoutVersion formLayout) {
        return new HashMap<>();
    }

    @Override
    public FormLayoutVersion getEBFormLayoutByFormId(Long formId) {
        return latestOfForm(formId);
    }

    @Override
    public FormLayoutVersion getEBFormLayoutById(Long layoutId) {
        return store.get(FormLayoutVersion.class, layoutId);
    }

    @Override
    public FormLayoutVersion getByLayoutIdAndTypeEdit(Long layoutId, LayoutType layoutType, SimpleEmployee employee) {
        return store.get(FormLayoutVersion.class, layoutId);
    }

    @Override
    public List<PageLayoutEntity> buildPageLayouts(FormDynamicLayoutDto formDynamicLayoutDto, SimpleEmployee user) {
        return store.all(PageLayoutEntity.class);
    }

    @Override
    public FormLayoutVersion getNewestLayoutByFormId(long formId, LayoutType layoutType) {
        return latestOfForm(formId);
    }

    @Override
    public FormLayoutVersion getEBFormLayoutByFormIdAndType(Long formId, LayoutType layoutType, SimpleEmployee employee) {
        return latestOfForm(formId);
    }

    @Override
    public FormLayoutVersion getByLayoutIdAndTypeNotCache(Long id, LayoutType layoutType, SimpleEmployee employee) {
        return store.get(FormLayoutVersion.class, id);
    }

    @Override
    public FormLayoutVersion getByFormIdAndTypeNotCache(Long targetId, LayoutType layoutType, SimpleEmployee employee) {
        return latestOfForm(targetId);
    }

    @Override
    public FormLayoutVersion getById(Long id) {
        return store.get(FormLayoutVersion.class, id);
    }

    @Override
    public FormLayoutVersion update(FormLayoutVersion layout) {
        return store.put(layout);
    }

    /** The newest kept layout version of the form. */
    private FormLayoutVersion latestOfForm(Object formId) {
        return store.where(FormLayoutVersion.class, "form.id", formId).stream()
                .max(java.util.Comparator.comparing(v -> v.getId() == null ? 0L : v.getId())).orElse(null);
    }
}
