// Stand-in for FormDataService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data;

import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Set;

public interface FormDataService {
    List<FormData> getFullFormDatasByIds(List<Long> arg0, List<Long> arg1, SimpleEmployee arg2);
    List<FormData> listSourceCountry(long arg0, List<Long> arg1, SimpleEmployee arg2);
    List<FormData> listBySearchEntity(FormDataSearchEntity arg0, SimpleEmployee arg1);
    FormData createFormData(FormLayoutVersion arg0, SimpleEmployee arg1, boolean arg2);
    FormData getFullFormData(Long arg0, SimpleEmployee arg1);
    Long getFormDataCount(Long arg0, Object arg1, Object arg2, List<Integer> arg3, SimpleEmployee arg4);
    void deleteFormData(Set<Long> arg0, SimpleEmployee arg1);
    FormData processFormData(FormData arg0, SimpleEmployee arg1);
    void batchUpdateDeleteTypeByDataIds(List<Long> arg0, int arg1, SimpleEmployee arg2);
    FormData getById(Long arg0, SimpleEmployee arg1);
}
