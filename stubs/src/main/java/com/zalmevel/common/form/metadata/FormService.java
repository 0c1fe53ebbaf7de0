// Stand-in for FormService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata;

import com.zalmevel.common.form.formmanage.entity.FormCopyEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormService {
    Form getById(Long arg0);
    Boolean checkNewForm(Long arg0, SimpleEmployee arg1);
    Form getById(Long arg0, SimpleEmployee arg1);
    void deleteFormCache(Long arg0, SimpleEmployee arg1);
    void deleteFormItemPermissionCache(long arg0, SimpleEmployee arg1);
    void completelyDeleteFormIgnoreDeleteType(long arg0, SimpleEmployee arg1);
    void deleteForm(Form arg0, SimpleEmployee arg1);
    Form copyFormByEntity(FormCopyEntity arg0, SimpleEmployee arg1);
    List<Form> queryFormByIds(List<Long> arg0);
}
