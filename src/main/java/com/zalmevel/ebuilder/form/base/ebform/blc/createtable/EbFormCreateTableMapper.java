/*
 * MyBatis mapper whose only method runs the CREATE TABLE text built by
 * EbFormCreateTableSqlProvider.createTable.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.createtable;

import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableColumnCreateDto;

import java.util.List;

import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Mapper;

/**
 * @name EbFormCreateTableMapper
 * @Description 建表
 */
@Mapper
public interface EbFormCreateTableMapper {

    /**
     * Both arguments go to the provider method; the int is the row count MyBatis reports for the
     * DDL statement.
     */
    @InsertProvider(type = EbFormCreateTableSqlProvider.class, method = "createTable")
    int createTable(String tableName,
            List<FormTableColumnCreateDto> columns);

}
