// Stand-in for FormDataAPIService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formapi;

import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FormDataAPIService {
    FormDataDto createFormData(FormDataDto arg0, SimpleEmployee arg1);
    FormDataDto saveFormData(FormDataDto arg0, SimpleEmployee arg1);
    FormDataDto saveFieldData(FormDataDto arg0, SimpleEmployee arg1);
    FormDataDto saveSubFormData(FormDataDto arg0, Long arg1, SimpleEmployee arg2);
    List<FormDataDto> saveFormDatas(FormDataDtoParam arg0, SimpleEmployee arg1);
    List<FormDataDto> saveFieldDatas(FormDataDtoParam arg0, SimpleEmployee arg1);
    List<FormDataDto> saveFormDatasByCondition(FormDataDtoParam arg0, SimpleEmployee arg1);
    void convertPhysicalDataId(Long arg0, Map<Long,Long> arg1, SimpleEmployee arg2);
    Map<Long,Long> listDataIdByRowIdAndFormId(List<Long> arg0, Long arg1, Long arg2, SimpleEmployee arg3);
}
