// Stand-in for FormDataImportAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.formdataimport.FormDataImportEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormDataImportAPIService {
    List<EditableComponent> listImportComponentByFormId(FormDataImportEntity entity, SimpleEmployee employee);
}
