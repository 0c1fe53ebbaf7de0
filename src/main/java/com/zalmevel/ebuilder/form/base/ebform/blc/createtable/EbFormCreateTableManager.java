/*
 * Spring component that hands a table name and column definitions straight to the MyBatis mapper,
 * which builds and runs the CREATE TABLE statement; it adds no checks of its own.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.createtable;

import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableColumnCreateDto;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @name EbFormCreateTableManager
 * @Description 建表
 */
@Component
public class EbFormCreateTableManager {

    @Autowired
    private EbFormCreateTableMapper ebFormCreateTableMapper;

    public void createTable(String tableName, List<FormTableColumnCreateDto> columns) {
        ebFormCreateTableMapper.createTable(tableName, columns);
    }
}
