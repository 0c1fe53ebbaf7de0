// Stand-in for FormFieldDao of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.field;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormFieldDao {
    List<FormField> getByForm(Long arg0, String arg1);
    List<FormField> getFieldByFormIdsAndStatus(List<Long> arg0, Object arg1);
    List<FormField> getByIds(List<Long> arg0, SimpleEmployee arg1);
    void batchUpdate(List<FormField> arg0, SimpleEmployee arg1);
}
