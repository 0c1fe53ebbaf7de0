// Stand-in for FormLayoutMultipleAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormLayoutMultipleAPIService {
    List<FormLayoutMultiple> listFormLayoutMultipleByEntity(FormLayoutMultipleSearchEntity entity, SimpleEmployee user);
    /** One page of the layouts that match the entity. */
    Page<FormLayoutMultiple> getFormLayoutMultiplePageByEntity(FormLayoutMultipleSearchEntity entity, Page<FormLayoutMultiple> page, SimpleEmployee user);
    FormLayoutMultiple getDefaultByFormId(Long formId, SimpleEmployee user);
    FormLayoutMultiple getById(Long layoutId);
    List<LayoutComponentEntity> initComponent(List<Component> components, LayoutType layoutType, SimpleEmployee employee);
    FormLayoutMultiple getDefaultByFormId(Long formId, TerminalType clientType, boolean mustReturn, SimpleEmployee user);
    FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, SimpleEmployee user);
    void update(FormLayoutMultiple formLayoutMultiple);
    void updateIsDelete(Long id, int isDelete, SimpleEmployee user);
    FormLayoutMultiple copyFormLayoutMultipleById(Long id, FormLayoutMultiple newFormLayoutMultiple, SimpleEmployee user);
}
