// Stand-in for FormLayoutMultipleAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormLayoutMultipleAPIService {
    List<FormLayoutMultiple> listFormLayoutMultipleByEntity(FormLayoutMultipleSearchEntity arg0, SimpleEmployee arg1);
    FormLayoutMultiple getDefaultByFormId(Long arg0, SimpleEmployee arg1);
    FormLayoutMultiple getById(Long arg0);
    List<LayoutComponentEntity> initComponent(List<Component> arg0, LayoutType arg1, SimpleEmployee arg2);
    FormLayoutMultiple getDefaultByFormId(Long arg0, TerminalType arg1, boolean arg2, SimpleEmployee arg3);
    FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple arg0, Form arg1, SimpleEmployee arg2);
    void update(FormLayoutMultiple arg0);
    void updateIsDelete(Long arg0, int arg1, SimpleEmployee arg2);
    FormLayoutMultiple copyFormLayoutMultipleById(Long arg0, FormLayoutMultiple arg1, SimpleEmployee arg2);
}
