package com.zalmevel.ebuilder.common.packing.service.business.global;

import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;

import java.util.List;
import java.util.Map;

/**
 * Global (cross-service) id references of an export.
 */
public interface IPackingGlobalConfigService {

    /** Caches the referenced ids found in the exported data for the task. */
    void cacheRefIdData(EbuilderPackingContext packingContext, Map<String, List<Map<String, Object>>> dataMap,
                        List<IeLinkIdDTO> refIdDtoList);
}
