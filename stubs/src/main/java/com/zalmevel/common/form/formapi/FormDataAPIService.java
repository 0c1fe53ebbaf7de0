// Stand-in for FormDataAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FormDataAPIService {
    FormDataDto createFormData(FormDataDto formDataDto, SimpleEmployee employee);
    FormDataDto saveFormData(FormDataDto formDataDto, SimpleEmployee employee);
    FormDataDto saveFieldData(FormDataDto formDataDto, SimpleEmployee employee);
    FormDataDto saveSubFormData(FormDataDto formDataDto, Long subFormId, SimpleEmployee employee);
    List<FormDataDto> saveFormDatas(FormDataDtoParam formDataDtoParam, SimpleEmployee employee);
    List<FormDataDto> saveFieldDatas(FormDataDtoParam formDataDtoParam, SimpleEmployee employee);
    List<FormDataDto> saveFormDatasByCondition(FormDataDtoParam formDataDtoParam, SimpleEmployee employee);
    void convertPhysicalDataId(Long formId, Map<Long,Long> dataIdMap, SimpleEmployee user);
    Map<Long,Long> listDataIdByRowIdAndFormId(List<Long> dataIds, Long formId, Long subFormId, SimpleEmployee user);
}
