package com.zalmevel.ebuilder.datasource.api.dao;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Metadata of the program's own database, for the logic tables.
 */
@Mapper
public interface DataLogicMapper {

    /**
     * Name of the current database of the program's own connection.
     */
    String currentDatabase();

    /**
     * The real name of a table of the schema, matched without regard to case; null when missing.
     */
    String getLogicTable(@Param("schema") String schema, @Param("tableName") String tableName);
}
