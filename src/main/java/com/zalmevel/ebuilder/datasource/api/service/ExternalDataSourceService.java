/*
 * Declares SQL execution and connection updates for external sources, together with bookkeeping
 * for table permissions.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import java.util.List;
import java.util.Map;

/**
 * External data source SQL execution; implemented by ExternalDataSourceServiceImpl.
 */
public interface ExternalDataSourceService {

    Map<String, Object> executeSql(ExecuteSqlEntity entity);

    ExternalDataSource getConnById(String id);

    Boolean updateConnectionInfo(ExternalDataSource externalDataSource);

    /**
     * Takes table ids grouped under string keys and answers one overall success flag.
     */
    boolean updateTablePermissionInfo(Map<String, List<String>> tableIdMap);

    /**
     * Answers one Boolean for each permission id given, keyed by that id.
     */
    Map<Long, Boolean> checkTablePermission(List<Long> permissionIdsList);

    Map<String, Object> getTablePermissionRelation(String groupId, List<String> tableIds);

    void saveData(ExternalDataSource externalDataSource);

    void upDateData(ExternalDataSource externalDataSource);
}
