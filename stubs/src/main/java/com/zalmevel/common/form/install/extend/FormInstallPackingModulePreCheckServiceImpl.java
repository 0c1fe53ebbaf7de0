// Stand-in for FormInstallPackingModulePreCheckServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckRequest;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckResult;

public class FormInstallPackingModulePreCheckServiceImpl {
    public WeaResult<ModulePackingPreCheckResult> packingPreModuleCustomCheck(ModulePackingPreCheckRequest request) {
        return null;
    }
}
