package com.zalmevel.ebuilder.form.client.service.physicaltable;

import java.util.List;
import java.util.Map;

import org.springframework.util.StopWatch;

/**
 * Physical tables of forms when an application is installed; an RPC service of the form server.
 */
public interface PhysicalTableInstallerService {

    /**
     * Creates the physical table of the form (or of its sub form) from the packed table and
     * answers the name it got.
     */
    String getAndCreatePhysicalTableName(String formId, String subFormId, String tableName, List<Map<String, Object>> tableFields,
                                         Map<String, Map<String, Object>> fieldMap);

    /**
     * A table name like the old one that no table has yet and that is not among the names already
     * given out in this install; "" when none is found.
     */
    String getNewTableName(String oldTableName, List<String> addedTableNames, Boolean failMultiTimes, StopWatch stopWatch) throws Exception;
}
