/*
 * Overrides the form storage setting query. When the caller's custom parameters mark the view as
 * editable and the base result offers more than one storage option, only the "physical" option is
 * returned. Otherwise the base result passes through unchanged.
 */
package com.zalmevel.ebuilder.form.base.ebform.overwrite;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.core.impl.FormCompServiceImpl;
import com.zalmevel.common.form.param.FormCompParam;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 组件覆盖
 */
@Service("ebuilderform_FormCompService")
public class EbuilderFormFormCompServiceImpl extends FormCompServiceImpl {

    @Override
    public WeaResult<List<String>> queryFormStorageSetting(FormCompParam formCompParam, SimpleEmployee simpleEmployee) {
        WeaResult<List<String>> result = super.queryFormStorageSetting(formCompParam, simpleEmployee);
        if (formCompParam.getCustomParam() != null) {
            // null2String turns a missing "editableView" key into a string before conversion, so
            // getBooleanValue never receives null from the map.
            Boolean editableView = Util.getBooleanValue(Util.null2String(formCompParam.getCustomParam().get("editableView")));
            Boolean defaultNlsit = Util.getBooleanValue(Util.null2String(formCompParam.getCustomParam().get("defaultNlsit")));
            if ((editableView || editableView) && (result != null && result.getData() != null && result.getData().size() > 1)) {
                // The filter keeps list order; if no entry equals "physical", the data becomes an
                // empty list.
                result.setData(result.getData().stream().filter(e -> "physical".equals(e)).collect(Collectors.toList()));
            }

        }
        return result;
    }
}
