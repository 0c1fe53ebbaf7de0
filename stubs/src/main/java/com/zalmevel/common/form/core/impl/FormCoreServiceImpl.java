// Stand-in for FormCoreServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.core.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.core.dto.FormViewDto;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.layout.FormLayoutVersionDto;
import com.zalmevel.common.form.dto.relate.FormViewRelateConfigDto;
import com.zalmevel.common.form.engine.FormAPIServiceStandIn;
import com.zalmevel.common.form.engine.FreeFormServiceStandIn;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: its members do the engine's part on the form engine stand-in (FreeFormServiceStandIn).
 */
public class FormCoreServiceImpl {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private FreeFormServiceStandIn formEngine;

    @Autowired
    private FormAPIServiceStandIn formAPI;

    /** The form's current layout, a view config of each of its fields and no initial values. */
    private WeaResult<FormViewDto> view(FormParam params, SimpleEmployee user) {
        FormViewDto view = new FormViewDto();
        FormLayoutVersion layout = formEngine.getFormLayoutByParams(params, user);
        if (layout != null) {
            view.setFormLayout(new FormLayoutVersionDto());
            view.getFormLayout().setPageLayouts(layout.getPageLayouts());
        }
        view.setViewRelateConfig(formAPI.listAllFormFieldByFormId(params.getFormId(), 0, user).stream().filter(f -> !f.isDelete()).map(f -> {
            FormViewRelateConfigDto config = new FormViewRelateConfigDto();
            config.setFieldId(f.getId());
            config.setValueKey(f.getDataKey());
            config.setDisplay(true);
            config.setReadOnly(false);
            return config;
        }).collect(Collectors.toList()));
        view.setInitDetails(new ArrayList<>());
        return WeaResult.success(view);
    }

    public WeaResult<FormViewDto> getFormLayout(FormParam params, SimpleEmployee user) {
        return view(params, user);
    }
    public WeaResult<FormViewDto> getFormDataAndLayout(FormParam params, SimpleEmployee user) {
        WeaResult<FormViewDto> view = view(params, user);
        view.getData().setFormData(formEngine.getFormDataByParams(params, user));
        return view;
    }
    public WeaResult<FormData> saveFormData(FormDataParam params, SimpleEmployee user) {
        return WeaResult.success(formEngine.saveFormData(params, user));
    }
    public WeaResult<FormData> saveFieldData(FormDataParam params, SimpleEmployee user) {
        return WeaResult.success(formEngine.saveFieldData(params, user));
    }
}
