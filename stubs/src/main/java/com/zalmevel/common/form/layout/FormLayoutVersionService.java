// Stand-in for FormLayoutVersionService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout;

import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.dto.layout.dynamic.FormDynamicLayoutDto;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FormLayoutVersionService {
    Map<String, String> buildNewFieldConfigMapByPageLayouts(Long arg0, boolean arg1, SimpleEmployee arg2);
    FormLayoutVersion getByFormId(Long arg0);
    Map<String,Component> buildComponentMap(FormLayoutVersion arg0);
    FormLayoutVersion getEBFormLayoutByFormId(Long arg0);
    FormLayoutVersion getEBFormLayoutById(Long arg0);
    FormLayoutVersion getByLayoutIdAndTypeEdit(Long arg0, LayoutType arg1, SimpleEmployee arg2);
    List<PageLayoutEntity> buildPageLayouts(FormDynamicLayoutDto arg0, SimpleEmployee arg1);
    FormLayoutVersion getNewestLayoutByFormId(long arg0, LayoutType arg1);
    FormLayoutVersion getEBFormLayoutByFormIdAndType(Long arg0, LayoutType arg1, SimpleEmployee arg2);
    FormLayoutVersion getByLayoutIdAndTypeNotCache(Long arg0, LayoutType arg1, SimpleEmployee arg2);
    FormLayoutVersion getByFormIdAndTypeNotCache(Long arg0, LayoutType arg1, SimpleEmployee arg2);
    FormLayoutVersion getById(Long arg0);
}
