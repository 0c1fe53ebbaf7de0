// Stand-in for SubFormService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.subform;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface SubFormService {
    List<SubForm> getSubFormListbyFormId(long formId, int arg1);
    List<SubForm> getSubFormListbyFormId(Long formId, int arg1, SimpleEmployee employee);
    SubForm getById(long subFormId, SimpleEmployee user);
    SubForm getById(Long subFormId);
}
