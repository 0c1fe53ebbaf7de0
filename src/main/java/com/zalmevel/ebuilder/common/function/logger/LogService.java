/*
 * Declares one operation: saving a batch of log entries for one module.
 */
package com.zalmevel.ebuilder.common.function.logger;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import java.util.List;

public interface LogService {
    void saveLog(BelongModule moduleType, List<LogEntity> logEntities);
}
