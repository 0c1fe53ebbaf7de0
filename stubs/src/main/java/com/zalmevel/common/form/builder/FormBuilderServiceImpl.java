// Stand-in for FormBuilderServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.builder.dto.FormBuilderDto;
import com.zalmevel.common.form.builder.entity.FormFieldExistComps;
import com.zalmevel.common.form.param.FormBuilderParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

public class FormBuilderServiceImpl {
    public WeaResult<FormBuilderDto> saveFormAndLayout(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
    public WeaResult<FormBuilderDto> queryRelateConfigField(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
    public WeaResult<FormBuilderDto> queryFormFieldByFormId(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
    public WeaResult<FormBuilderDto> findAllSearchField(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
    public WeaResult<List<FormFieldExistComps>> getFormFieldExist(FormBuilderParam params, SimpleEmployee employee) {
        return null;
    }
}
