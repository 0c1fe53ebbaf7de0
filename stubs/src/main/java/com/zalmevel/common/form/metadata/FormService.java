// Stand-in for FormService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata;

import com.zalmevel.common.form.formmanage.entity.FormCopyEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormService {
    Form getById(Long formId);
    Boolean checkNewForm(Long formId, SimpleEmployee user);
    Form getById(Long id, SimpleEmployee user);
    void deleteFormCache(Long businessId, SimpleEmployee user);
    void deleteFormItemPermissionCache(long formId, SimpleEmployee user);
    void completelyDeleteFormIgnoreDeleteType(long formId, SimpleEmployee user);
    void deleteForm(Form form, SimpleEmployee user);
    Form copyFormByEntity(FormCopyEntity param, SimpleEmployee user);
    List<Form> queryFormByIds(List<Long> formIds);
    Form queryFormByModuleAndTargetId(ModuleSource module, Long targetId, String tenantKey);
}
