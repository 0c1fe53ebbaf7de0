/*
 * OceanBase SQL generation, registered as the Spring bean "ob". It inherits all MySQL statement
 * building, value formatting, string escaping and error handling. It overrides only the handle
 * type and the column-type map, and that map's entries match the MySQL map entry for entry.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.sub;

import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @Description: oceanbase库sql类
 */
@Service("ob")
public class ObSqlMapping extends MysqlSqlMapping {

    /**
     * oceanbase库类型映射
     */
    protected static Map<CommonColumnTypeEnum, String> OB_COLUMN_TYPE;

    static {
        // Every common type maps to the MySQL name of the same type.
        OB_COLUMN_TYPE = new HashMap<>();
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.VARCHAR, "varchar");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.TINYINT, "tinyint");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.INT, "int");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.BIGINT, "bigint");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.DECIMAL, "decimal");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.FLOAT, "float");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.DOUBLE, "double");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.TEXT, "text");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.MEDIUM_TEXT, "mediumtext");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.LONG_TEXT, "longtext");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.DATE, "date");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.TIME, "time");
        OB_COLUMN_TYPE.put(CommonColumnTypeEnum.DATETIME, "datetime");
    }

    @Override
    public String getHandelType() {
        // Returns the same key as the @Service name, so a lookup by either one selects this
        // mapping.
        return "ob";
    }

    @Override
    protected String getColumnTypeAdapter(CommonColumnTypeEnum columnType) {
        // Reads its own map instead of the parent's; any enum value that is missing yields null.
        return OB_COLUMN_TYPE.get(columnType);
    }
}
