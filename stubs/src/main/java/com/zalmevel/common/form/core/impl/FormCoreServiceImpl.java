// Stand-in for FormCoreServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.core.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.core.dto.FormViewDto;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormCoreServiceImpl {
    /** The log of the service, under the class that extends this one. */
    protected final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(getClass());

    public WeaResult<FormViewDto> getFormLayout(FormParam params, SimpleEmployee user) {
        return null;
    }
    public WeaResult<FormViewDto> getFormDataAndLayout(FormParam params, SimpleEmployee user) {
        return null;
    }
    public WeaResult<FormData> saveFormData(FormDataParam params, SimpleEmployee user) {
        return null;
    }
    public WeaResult<FormData> saveFieldData(FormDataParam params, SimpleEmployee user) {
        return null;
    }
}
