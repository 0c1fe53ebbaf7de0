// Stand-in for FormLayoutMultipleService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.layout;

import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormLayoutMultipleService {
    FormLayoutMultiple getById(Long arg0);
    FormLayoutMultiple getDefaultByFormId(Long arg0, TerminalType arg1, Boolean arg2, SimpleEmployee arg3);
    void update(FormLayoutMultiple arg0);
    List<FormLayoutMultiple> listFormLayoutMultipleByEntity(FormLayoutMultipleSearchEntity arg0, SimpleEmployee arg1);
    void batchUpdate(List<FormLayoutMultiple> arg0, SimpleEmployee arg1);
    void updateIsDefault(FormLayoutMultiple arg0, SimpleEmployee arg1);
    FormLayoutMultiple getByIdI18n(Long arg0, SimpleEmployee arg1);
    FormLayoutMultiple getDefaultByFormId(Long arg0, SimpleEmployee arg1);
    FormLayoutMultiple getByFormIdAndMultipleLayoutId(long arg0, Object arg1, SimpleEmployee arg2);
}
