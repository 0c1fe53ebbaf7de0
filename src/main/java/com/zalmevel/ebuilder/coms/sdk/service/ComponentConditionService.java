package com.zalmevel.ebuilder.coms.sdk.service;

/** Conditions (filters) of components. */
public interface ComponentConditionService {
}
