/*
 * Declares rollback of an import task per service, a lock and unlock pair for it, and a per-task
 * cache of table-name lists.
 */
package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.ebuilder.common.installer.dto.RollBackContext;
import java.util.List;

public interface RollBackService {

    void buildContext(RollBackContext rollBackContext, String taskId);

    void rollBack(String serviceName, String taskId);

    void lockUpdata(String serviceName, String taskId);

    void unlockUpdata(String serviceName, String taskId);

    void setDDLCache(List<String> tableNames, String taskId);

    List<String> getDDLCache(String taskId);
}
