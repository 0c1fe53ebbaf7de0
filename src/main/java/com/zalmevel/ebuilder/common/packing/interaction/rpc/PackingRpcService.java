package com.zalmevel.ebuilder.common.packing.interaction.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;
import com.zalmevel.ebuilder.common.packing.common.param.CheckMoveIdMappingParam;
import com.zalmevel.ebuilder.common.packing.common.param.MoveImdParam;
import com.zalmevel.ebuilder.common.packing.common.param.PackingParam;
import com.zalmevel.ebuilder.common.packing.dto.CheckMoveIdMappingResult;

/**
 * RPC of the packing (export) server.
 */
public interface PackingRpcService {

    /** Starts a packing task; answers its task id. */
    WeaResult<String> packing(PackingParam param);

    /** Stores the status a service reports for its part of a packing task. */
    void savePackingStatus(EbuilderPackingStatus status);

    /** Checks whether the id mappings of an app can be moved to another app. */
    WeaResult<CheckMoveIdMappingResult> checkMoveIdMapping(CheckMoveIdMappingParam param);

    /** Moves the id mappings of an app to another app. */
    WeaResult<Boolean> moveIdMapping(MoveImdParam param);
}
