// Stand-in for FormLayoutMultipleService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout;

import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormLayoutMultipleService {
    FormLayoutMultiple getById(Long layoutId);
    FormLayoutMultiple getDefaultByFormId(Long formId, TerminalType terminalType, Boolean mustReturn, SimpleEmployee employee);
    void update(FormLayoutMultiple formLayoutMultiple);
    List<FormLayoutMultiple> listFormLayoutMultipleByEntity(FormLayoutMultipleSearchEntity entity, SimpleEmployee employee);
    void batchUpdate(List<FormLayoutMultiple> formLayoutMultiples, SimpleEmployee employee);
    void updateIsDefault(FormLayoutMultiple layoutMultiple, SimpleEmployee employee);
    FormLayoutMultiple getByIdI18n(Long layoutId, SimpleEmployee employee);
    FormLayoutMultiple getDefaultByFormId(Long id, SimpleEmployee employee);
    FormLayoutMultiple getByFormIdAndMultipleLayoutId(long markRelateId, Object arg1, SimpleEmployee user);
}
