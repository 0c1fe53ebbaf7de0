package com.zalmevel.ebuilder.datasource.api.dao;

import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Stored external database connections (table ds_external_datasource).
 */
@Mapper
public interface ExternalDataSourceMapper {

    /**
     * The connection of the id, also when it is marked deleted.
     */
    ExternalDataSource getDataByIdWithDelete(@Param("id") long id);

    /**
     * Stores a new connection row from the fields of the object.
     */
    void saveData(ExternalDataSource externalDataSource);

    /**
     * Overwrites the stored row of the same connection.
     */
    void updateData(ExternalDataSource externalDataSource);
}
