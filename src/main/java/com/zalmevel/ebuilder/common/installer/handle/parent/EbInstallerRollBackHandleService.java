package com.zalmevel.ebuilder.common.installer.handle.parent;

import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;

/**
 * Hooks a module implements to take part in rolling an import back; the defaults do nothing.
 */
public interface EbInstallerRollBackHandleService {

    /**
     * All three roll-back hooks share one InstallerRollBackContext type and return nothing, so
     * none of them can report a step as handled.
     */
    default void preHandle(InstallerRollBackContext context) {
    }

    default void rollBackCallback(InstallerRollBackContext context) {
    }

    default void postHandle(InstallerRollBackContext context) {
    }
}
