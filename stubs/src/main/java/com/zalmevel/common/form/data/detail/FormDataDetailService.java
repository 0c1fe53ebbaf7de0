// Stand-in for FormDataDetailService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.detail;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public interface FormDataDetailService {
    void deleteDataDetail(long formDataId, long subFormId, long rowId, Object arg3, SimpleEmployee simpleEmployee);
    List<FormDataDetail> getDataDetailsAndFieldByFormData(Long formDataId, Object arg1, SimpleEmployee employee);
}
