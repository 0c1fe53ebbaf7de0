package com.zalmevel.ebuilder.coms.sdk.service;

import com.zalmevel.ebuilder.common.module.designer.entity.ComponentConditionEntity;

/** Stored SQL conditions of components (older configs keep only the condition's id). */
public interface ComponentConditionService {

    /** The condition with this id; null when there is none. */
    ComponentConditionEntity get(Long id);
}
