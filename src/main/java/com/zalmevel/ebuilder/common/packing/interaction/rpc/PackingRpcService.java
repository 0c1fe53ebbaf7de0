package com.zalmevel.ebuilder.common.packing.interaction.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;
import com.zalmevel.ebuilder.common.packing.common.param.PackingParam;

/**
 * RPC of the packing (export) server.
 */
public interface PackingRpcService {

    /** Starts a packing task; answers its task id. */
    WeaResult<String> packing(PackingParam param);

    /** Stores the status a service reports for its part of a packing task. */
    void savePackingStatus(EbuilderPackingStatus status);
}
