/*
 * Dameng SQL generation, registered as the Spring bean "dm", built on the Oracle mapping it
 * extends. It replaces only three things: the handle type, the lookup from common column types to
 * Dameng type names, and the drop-column SQL. Every other statement and value-formatting method
 * comes unchanged from OracleSqlMapping.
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
 * @Description: 达梦sql类
 */
@Service("dm")
public class DmSqlMapping extends OracleSqlMapping {

    /**
     * 达梦库类型映射
     */
    protected static Map<CommonColumnTypeEnum, String> DM_COLUMN_TYPE;
    static {
        // Several common types share one Dameng type: TINYINT and BIGINT both become number, FLOAT
        // and DOUBLE both become float, and all three text sizes become clob. TIME is stored as
        // char(8), and DATETIME is stored as date.
        DM_COLUMN_TYPE = new HashMap<>();
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.VARCHAR, "varchar");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.TINYINT, "number");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.INT, "int");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.BIGINT, "number");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.DECIMAL, "decimal");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.FLOAT, "float");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.DOUBLE, "float");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.TEXT, "clob");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.MEDIUM_TEXT, "clob");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.LONG_TEXT, "clob");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.DATE, "date");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.TIME, "char(8)");
        DM_COLUMN_TYPE.put(CommonColumnTypeEnum.DATETIME, "date");
    }

    @Override
    public String getHandelType() {
        // Returns the same key as the @Service name, so a lookup by either one selects this
        // mapping.
        return "dm";
    }



    /**
     * 获取表删除字段sql
     * @param ddlTableContext
     * @return
     */
    @Override
    public List<String> getDropColumnSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        // Builds one ALTER TABLE statement per column instead of one combined statement. For
        // example, table t with columns a and b gives "ALTER TABLE t DROP COLUMN a" and "ALTER
        // TABLE t DROP COLUMN b". An empty column list gives an empty result.
        List<String> dropColumnSqlList = new ArrayList<>();
        String tableName = ddlTableContext.getTableName();
        // When specialConvert is true, the table name and each column name pass through the
        // inherited getSpecial* helpers before they are concatenated.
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
        // Any enum value that is missing from the map yields null.
        return DM_COLUMN_TYPE.get(columnType);
    }
}
