/*
 * Maps the installer's common column types to this database's type names and builds drop-column
 * DDL. It extends OracleSqlMapping and overrides three of its methods: the handled-type key,
 * column-type lookup and drop-column generation. It is registered as the Spring service "st". Type
 * names come from a static table filled once at class load and read by getColumnTypeAdapter.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.sub;

import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlColumnContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 神通数据库实现
 *
 */
@Service("st")
public class StSqlMapping extends OracleSqlMapping {

    /**
     * Mutable static table, filled only by the static block below. Any enum value not put here
     * makes getColumnTypeAdapter return null.
     */
    protected static Map<CommonColumnTypeEnum, String> ST_COLUMN_TYPE = new HashMap<>();

    static {
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.VARCHAR, "varchar");
        // TINYINT and BIGINT both map to "number", FLOAT and DOUBLE both map to "float", and the
        // three text sizes all map to "clob".
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.TINYINT, "number");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.INT, "int");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.BIGINT, "number");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.DECIMAL, "decimal");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.FLOAT, "float");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.DOUBLE, "float");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.TEXT, "clob");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.MEDIUM_TEXT, "clob");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.LONG_TEXT, "clob");
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.DATE, "date");
        // TIME is kept as fixed-width text, so a value such as "12:30:45" fills exactly 8
        // characters.
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.TIME, "char(8)");
        // DATETIME shares the "date" type with DATE.
        ST_COLUMN_TYPE.put(CommonColumnTypeEnum.DATETIME, "date");
    }

    @Override
    public String getHandelType() {
        // Returns one string holding two keys separated by a comma.
        return "st,oscar";
    }

    @Override
    public List<String> getDropColumnSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        // Builds one statement per column context, in the context's order. A table with no columns
        // yields an empty list.
        List<String> dropColumnSqlList = new ArrayList<>();
        String tableName = ddlTableContext.getTableName();
        // With specialConvert set, the table name and each column name pass through the inherited
        // converters. For table T with columns a and b, the result is "ALTER TABLE T DROP COLUMN
        // a" followed by the same statement for b.
        tableName = specialConvert ? getSpecialTableName(tableName) : tableName;
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            String columnName = columnContext.getColumnName();
            columnName = specialConvert ? getSpecialColumnName(columnName) : columnName;
            String dropColumnSql = "ALTER TABLE " + tableName + " DROP COLUMN " + columnName;
            dropColumnSqlList.add(dropColumnSql);
        }
        return dropColumnSqlList;
    }

    @Override
    protected String getColumnTypeAdapter(CommonColumnTypeEnum columnType) {
        // Returns null for a type missing from ST_COLUMN_TYPE.
        return ST_COLUMN_TYPE.get(columnType);
    }

}
