// Stand-in for FormDataMultiLangSetService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.common.form.dto.data.FormDataMultiLangSetDto;
import java.util.List;

public interface FormDataMultiLangSetService {
    List<FormDataMultiLangSet> listFormDataMultiLangSetByLableIds(List<Long> labelIds, boolean arg1, SimpleEmployee user);
    FormDataMultiLangSetDto getFormDataMultiLangSet(FormDataMultiLangSet multiLangSet, SimpleEmployee user);
    FormDataMultiLangSetDto saveFormDataMultiLangSet(FormDataMultiLangSetDto multiLangSetDto, SimpleEmployee user);
}
