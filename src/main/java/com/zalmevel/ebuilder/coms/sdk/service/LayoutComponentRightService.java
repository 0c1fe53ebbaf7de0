package com.zalmevel.ebuilder.coms.sdk.service;

/** Rights on layout components. */
public interface LayoutComponentRightService {
}
