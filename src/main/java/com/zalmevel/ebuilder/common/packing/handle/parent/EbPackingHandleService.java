package com.zalmevel.ebuilder.common.packing.handle.parent;

import com.zalmevel.ebuilder.common.packing.dto.PackingFinalResultContext;
import com.zalmevel.ebuilder.common.packing.handle.context.*;

/**
 * Hooks a module implements to take part in packing (export); the defaults do nothing, and a boolean hook answers
 * whether it handled (replaced) the step.
 */
public interface EbPackingHandleService {

    default boolean preHandle(EbPrePackingServiceContext context) {
        return false;
    }

    default boolean preTableHandle(EbPreTablePackingServiceContext context) {
        return false;
    }

    /**
     * Answering true means the hook queried the table itself and set dataMap in the context.
     */
    default boolean tableCustomQueryHandle(EbTableCustomPackingServiceContext context) {
        return false;
    }

    default boolean postTableHandle(EbPostTablePackingServiceContext context) {
        return false;
    }

    default boolean postCacheTableHandle(EbPostCacheTablePackingContext context) {
        return false;
    }

    default boolean crossServiceWhereRelationHandle(EbCrossServiceWhereRelationContext context) {
        return false;
    }

    default boolean postHandle(EbPostPackingServiceContext context) {
        return false;
    }

    /**
     * Unlike the other hooks it answers nothing, so it cannot replace a step.
     */
    default void packingFinalResultCallback(PackingFinalResultContext context) {
    }
}
