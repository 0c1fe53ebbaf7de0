// Stand-in for FormLayoutVersionService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout;

import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.dto.layout.dynamic.FormDynamicLayoutDto;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FormLayoutVersionService {
    Map<String, String> buildNewFieldConfigMapByPageLayouts(Long id, boolean arg1, SimpleEmployee user);
    FormLayoutVersion getByFormId(Long formId);
    Map<String,Component> buildComponentMap(FormLayoutVersion formLayout);
    FormLayoutVersion getEBFormLayoutByFormId(Long formId);
    FormLayoutVersion getEBFormLayoutById(Long layoutId);
    FormLayoutVersion getByLayoutIdAndTypeEdit(Long layoutId, LayoutType layoutType, SimpleEmployee employee);
    List<PageLayoutEntity> buildPageLayouts(FormDynamicLayoutDto formDynamicLayoutDto, SimpleEmployee user);
    FormLayoutVersion getNewestLayoutByFormId(long formId, LayoutType layoutType);
    FormLayoutVersion getEBFormLayoutByFormIdAndType(Long formId, LayoutType layoutType, SimpleEmployee employee);
    FormLayoutVersion getByLayoutIdAndTypeNotCache(Long id, LayoutType layoutType, SimpleEmployee employee);
    FormLayoutVersion getByFormIdAndTypeNotCache(Long targetId, LayoutType layoutType, SimpleEmployee employee);
    FormLayoutVersion getById(Long id);
    /** Saves a changed layout version (its layout detail). */
    FormLayoutVersion update(FormLayoutVersion layout);
}
