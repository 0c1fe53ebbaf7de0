package com.zalmevel.ebuilder.form.common.dao;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Questions to the database about its physical tables.
 */
@Mapper
public interface PhysicalTableDbMapper {

    /**
     * Names of the tables of the current schema that start with the prefix.
     */
    List<String> queryTableNamesStartWith(@Param("prefix") String prefix);
}
