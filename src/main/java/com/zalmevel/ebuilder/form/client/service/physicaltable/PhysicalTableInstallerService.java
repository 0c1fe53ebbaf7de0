package com.zalmevel.ebuilder.form.client.service.physicaltable;

import java.util.List;
import java.util.Map;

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
}
