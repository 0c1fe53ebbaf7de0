package com.zalmevel.ebuilder.common.packing.interaction.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckRequest;
import com.zalmevel.ebuilder.common.packing.common.bean.ModulePackingPreCheckResult;

/**
 * A module's own check before its data is packed (exported).
 */
public interface PackingModulePreCheckService {

    /**
     * Runs the module's own check for the request. Its outcome comes back inside the WeaResult.
     */
    WeaResult<ModulePackingPreCheckResult> packingPreModuleCustomCheck(ModulePackingPreCheckRequest request);
}
