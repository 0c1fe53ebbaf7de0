/*
 * Passes resource packing and id-mapping calls through to the injected PackingRpcService and
 * returns each WeaResult unchanged. packing builds a package from PackingParam. checkMoveIdMapping
 * inspects an id mapping and moveIdMapping applies one.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.packing.common.param.CheckMoveIdMappingParam;
import com.zalmevel.ebuilder.common.packing.common.param.MoveImdParam;
import com.zalmevel.ebuilder.common.packing.common.param.PackingParam;
import com.zalmevel.ebuilder.common.packing.dto.CheckMoveIdMappingResult;
import com.zalmevel.ebuilder.common.packing.interaction.rpc.PackingRpcService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 资源导入导出
 */
@Service
public class EbCommonPackingRPCService {

    private static final Logger log = LoggerFactory.getLogger(EbCommonPackingRPCService.class);

    /**
     * Every public method delegates to this single reference and adds no logic of its own.
     */
    @RpcReference
    private PackingRpcService packingRpcService;

    public WeaResult<String> packing(PackingParam param) {
        return packingRpcService.packing(param);
    }

    /**
     * Returns a structured CheckMoveIdMappingResult rather than a flag, so the caller reads the
     * details of the check.
     */
    public WeaResult<CheckMoveIdMappingResult> checkMoveIdMapping(CheckMoveIdMappingParam param) {
        return packingRpcService.checkMoveIdMapping(param);
    }

    public WeaResult<Boolean> moveIdMapping(MoveImdParam param) {
        return packingRpcService.moveIdMapping(param);
    }
}
