package com.zalmevel.ebuilder.coms.sdk.service;

/** Rights on layout components. */
public interface LayoutComponentRightService {

    /** True when the current user may read the component. */
    boolean checkComponentPermission(String compId);
}
