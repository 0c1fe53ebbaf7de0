// Stand-in for ElogInsertHandleService of the platform common library (common.elog) (not in this repository); members as the parts use them.
package com.zalmevel.common.elog.service;

import com.zalmevel.common.elog.dto.LoggerContext;

/**
 * Implemented by the e-builder module; the defaults answer nothing until the module overrides them.
 */
public interface ElogInsertHandleService {
    default boolean replaceTableName(LoggerContext loggerContext) {
        return false;
    }
}
