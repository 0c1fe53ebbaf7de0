// Stand-in for FieldOptionService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.option;

import com.zalmevel.common.form.dto.field.option.FieldOptionDto;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FieldOptionService {
    List<FieldOption> getByFieldId(Long fieldId, SimpleEmployee user);
    List<FieldOption> listByFieldIdAndValueKeys(Long fieldId, List<String> values, int arg2, SimpleEmployee employee);
    List<FieldOptionDto> listFieldOptionDto(Long fieldId, SimpleEmployee employee);
    FieldOption getByFieldIdAndOptionId(Long fieldId, String valueKey, SimpleEmployee employee);
    List<FieldOption> getByFieldIdByState(Long fieldId, Integer state, SimpleEmployee employee);
    List<FieldOption> listByIds(List<Long> ids, SimpleEmployee user);
    Map<Long, List<FieldOption>> listFieldOptionByFieldIdAndParam(List<FieldOptionSearchParam> params, boolean arg1, SimpleEmployee employee);
    List<FieldOption> listFieldOptionByFieldId(Long fieldId, Integer state, boolean arg2, SimpleEmployee employee);
    FieldOption getByFieldIdAndValueKey(Long fieldId, String fieldOptionId, SimpleEmployee employee);
    List<FieldOption> getByFieldId(Long fieldId, Object arg1, SimpleEmployee user);
}
