// Stand-in for FieldOptionService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.option;

import com.zalmevel.common.form.dto.field.option.FieldOptionDto;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FieldOptionService {
    List<FieldOption> getByFieldId(Long arg0, SimpleEmployee arg1);
    List<FieldOption> listByFieldIdAndValueKeys(Long arg0, List<String> arg1, int arg2, SimpleEmployee arg3);
    List<FieldOptionDto> listFieldOptionDto(Long arg0, SimpleEmployee arg1);
    FieldOption getByFieldIdAndOptionId(Long arg0, String arg1, SimpleEmployee arg2);
    List<FieldOption> getByFieldIdByState(Long arg0, Integer arg1, SimpleEmployee arg2);
    List<FieldOption> listByIds(List<Long> arg0, SimpleEmployee arg1);
    Map<Long, List<FieldOption>> listFieldOptionByFieldIdAndParam(List<FieldOptionSearchParam> arg0, boolean arg1, SimpleEmployee arg2);
    List<FieldOption> listFieldOptionByFieldId(Long arg0, Integer arg1, boolean arg2, SimpleEmployee arg3);
    FieldOption getByFieldIdAndValueKey(Long arg0, String arg1, SimpleEmployee arg2);
    List<FieldOption> getByFieldId(Long arg0, Object arg1, SimpleEmployee arg2);
}
