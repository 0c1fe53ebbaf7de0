package com.zalmevel.ebuilder.common.packing.service;

import com.zalmevel.ebuilder.common.packing.common.enums.PackingProcessI18nEnum;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;

/**
 * Common steps of packing (export).
 */
public interface IPackingCommonService {

    /** Records the progress (e.g. "40.00%", null to keep it) and the step of the packing task. */
    void updateProcessCache(EbuilderPackingContext packingContext, String progress, PackingProcessI18nEnum step);

    /**
     * Like updateProcessCache, but the step is free text instead of an enum constant.
     */
    void updateProcessCacheByString(EbuilderPackingContext packingContext, String progress, String step);

    /** The recorded progress of the task: progress and step. */
    java.util.Map<String, String> getProcessCache(EbuilderPackingContext packingContext);
}
