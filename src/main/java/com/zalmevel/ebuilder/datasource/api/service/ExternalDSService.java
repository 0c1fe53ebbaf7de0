/*
 * Declares the external data-source calls: listing and looking up connections, their database
 * types and versions, saving, deleting and testing them, and running SQL against them. A
 * connection is addressed in two ways, by a numeric Long id and by a string datasource id, and
 * getDBID and getDatasourceidByID map between the two.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import com.zalmevel.ebuilder.datasource.api.dto.DbType;
import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlResult;
import java.util.List;
import java.util.Map;

/**
 * External database connections (their list, versions, test and direct SQL); implemented by ExternalDataService.
 */
public interface ExternalDSService {

    ExternalDataSource getESBDBById(Long id);

    List<Map> getDBVersion();

    Long getDBID(String datasourceid);

    String getDatasourceidByID(Long id);

    List<ExternalDataSource> listDataSources(String name, String module);

    List<DbType> listDbTypes();

    List<DbType> listTypeVersions(String dbType);

    void saveOrUpdateDataSource(ExternalDataSource externalDataSource);

    void delDataSource(Long id);

    /**
     * Runs SQL on the connection named by its string id, with the format flag and bound params as
     * separate arguments; executeSqlByDS instead bundles its inputs in an ExecuteSqlEntity.
     */
    Map<String, Object> executeSql(String datasourceId, String sql, Boolean format, List<SqlParamEntity> params);

    void testConnect(ExternalDataSource datasource);

    List<Map<String, Object>> getFieldsByTable(String datasourceId, String tableName);

    List<Map<String, Object>> findGroupAddclounm(String key);

    List<ExternalDataSource> getDatasources(String dbType, String name, String module, String tenantKey);

    Map<String, Object> executeSqlByDS(ExecuteSqlEntity executeSqlEntity);

    List<SqlResult> executeSqlByDataSearch(ExecuteSqlEntity entity);
}
