// Stand-in for FormInstallPackingModulePreCheckServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckRequest;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckResult;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormInstallPackingModulePreCheckServiceImpl {
    public WeaResult<ModulePackingPreCheckResult> packingPreModuleCustomCheck(ModulePackingPreCheckRequest request) {
        return null;
    }
}
