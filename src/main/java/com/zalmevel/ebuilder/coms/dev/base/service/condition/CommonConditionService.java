package com.zalmevel.ebuilder.coms.dev.base.service.condition;

/** Shared parts of the condition (filter form) services. */
public interface CommonConditionService {
}
