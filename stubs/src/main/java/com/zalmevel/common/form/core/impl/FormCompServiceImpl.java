// Stand-in for FormCompServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.core.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.core.FormCompService;
import com.zalmevel.common.form.param.FormCompParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: it answers the storage kinds the engine offers, a shared table or a physical one. (The form engine
 * stand-in, FormCompServiceStandIn, is the service that other callers get.)
 */
public class FormCompServiceImpl implements FormCompService {
    public WeaResult<List<String>> queryFormStorageSetting(FormCompParam formCompParam, SimpleEmployee simpleEmployee) {
        return WeaResult.success(new ArrayList<>(List.of("shared", "physical")));
    }
}
