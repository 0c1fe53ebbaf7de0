// Stand-in for FormDataService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data;

import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Set;

public interface FormDataService {
    List<FormData> getFullFormDatasByIds(List<Long> formDataIds, List<Long> fieldIds, SimpleEmployee user);
    /** The full form datas of the ids that belong to the form. */
    List<FormData> getFullFormDatasByIds(List<Long> formDataIds, Long formId, SimpleEmployee user);
    List<FormData> listSourceCountry(long formId, List<Long> formDataIdList, SimpleEmployee user);
    List<FormData> listBySearchEntity(FormDataSearchEntity formDataSearchEntity, SimpleEmployee employee);
    FormData createFormData(FormLayoutVersion formLayoutVersion, SimpleEmployee employee, boolean arg2);
    FormData getFullFormData(Long formDataId, SimpleEmployee user);
    Long getFormDataCount(Long formId, Object arg1, Object arg2, List<Integer> deleteTypes, SimpleEmployee user);
    void deleteFormData(Set<Long> ids, SimpleEmployee employee);
    FormData processFormData(FormData formData, SimpleEmployee user);
    void batchUpdateDeleteTypeByDataIds(List<Long> formDataIds, int deleteType, SimpleEmployee user);
    FormData getById(Long formDataId, SimpleEmployee employee);
    FormData findAllFormDataFields(Long formDataId, List<Long> fieldIds, SimpleEmployee user);
}
