// Stand-in for FormFieldDao of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.field;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormFieldDao {
    List<FormField> getByForm(Long formId, String tenantKey);
    List<FormField> getFieldByFormIdsAndStatus(List<Long> formIds, Object arg1);
    List<FormField> getByIds(List<Long> fieldIds, SimpleEmployee user);
    void batchUpdate(List<FormField> updateFormFields, SimpleEmployee user);
}
