/*
 * Produces MySQL-specific SQL text for the installer. It turns column values into SQL literals,
 * escapes strings and builds ALTER TABLE statements that add or drop indexes and rename or retype
 * columns. It also widens a column after MySQL reports a too-long or out-of-range value. The
 * getSpecialSymbol and getColumnTypeAdapter overrides supply the base class with MySQL's backtick
 * quote and type keywords. Each DDL builder appends comma-terminated clauses to one ALTER TABLE
 * statement and trims the final comma. The error handler reads the column's current definition
 * through DataSetService and then sends one ALTER statement through the same service.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.sub;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.sql.AbstractSqlMapping;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlColumnContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlIndexContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Description: mysql库sql类
 */
@Service("mysql")
public class MysqlSqlMapping extends AbstractSqlMapping {

    /**
     * mysql库类型映射
     */
    protected static Map<CommonColumnTypeEnum, String> MYSQL_COLUMN_TYPE;
    static {
        // Maps the installer's portable column types to MySQL type keywords. It is filled once at
        // class load and read only through getColumnTypeAdapter.
        MYSQL_COLUMN_TYPE = new HashMap<>();
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.VARCHAR, "varchar");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.TINYINT, "tinyint");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.INT, "int");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.BIGINT, "bigint");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.DECIMAL, "decimal");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.FLOAT, "float");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.DOUBLE, "double");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.TEXT, "text");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.MEDIUM_TEXT, "mediumtext");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.LONG_TEXT, "longtext");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.DATE, "date");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.TIME, "time");
        MYSQL_COLUMN_TYPE.put(CommonColumnTypeEnum.DATETIME, "datetime");
    }

    private static final Logger logger = LoggerFactory.getLogger(MysqlSqlMapping.class);

    @Override
    public String getHandelType() {
        // Same string as the @Service bean name.
        return "mysql";
    }

    @Override
    public String getSpecialSymbolLeft() {
        // MySQL quotes identifiers with backticks.
        return "`";
    }

    @Override
    public String getSpecialSymbolRight() {
        // Delegates so that both sides always use the same character.
        return getSpecialSymbolLeft();
    }

    /**
     * Spring-injected service that runs both the metadata query and the ALTER statement in
     * SqlErrorHandler.
     */
    @Resource
    private DataSetService dataSetService;

    /**
     * 处理文本类型字段值
     * @param value
     * @param columnType
     * @return
     */
    @Override
    public String handleStringValue(String value, String columnType) {
        String handleValue;
        if (StringUtils.isBlank(value)) {
            // Blank input for a numeric or date type becomes an unquoted NULL, because '' is not a
            // valid value there. Other types keep the blank text quoted, e.g. "" for varchar gives
            // ''.
            if (StringUtils.equalsAnyIgnoreCase(columnType,
                    "int", "bigint", "tinyint", "float", "double", "decimal", "datetime", "date",
                    "smallint", "number", "numeric")) {
                // 空值
                handleValue = "NULL";
            } else {
                handleValue = "'" + value + "'";
            }
        } else {
            if (StringUtils.equalsAnyIgnoreCase(columnType, "datetime", "timestamp", "time")) {
                // A digits-only value for a time column is taken as epoch milliseconds, e.g. "0"
                // becomes the date-time at epoch in the JVM time zone; eight digits are a date
                // (yyyyMMdd) and stay as written.
                if (NumberUtil.isLong(value) && value.length() != 8) {
                    // 时间戳转日期
                    handleValue = "'" + DateUtil.date(Long.parseLong(value)) + "'";
                } else {
                    handleValue = "'" + value + "'";
                }
            } else if (StringUtils.equalsIgnoreCase("bit", columnType)) {
                // bit values are emitted unquoted, so the caller must pass a literal MySQL
                // accepts, such as 1.
                handleValue = value;
            } else if (StringUtils.equalsAnyIgnoreCase(columnType, "int", "bigint")) {
                // 判断是否以日期格式
                try {
                    // 判断值是否为日期格式，转为时间支持
                    handleValue = String.valueOf(DateUtil.parse(value).toTimestamp().getTime() / 1000);
                } catch (Exception e) {
                    // The try block stores a date-like string as epoch seconds: "2020-01-01",
                    // parsed at midnight in a UTC JVM, gives 1577836800000 ms / 1000 = 1577836800.
                    // When parsing throws, the text is quoted unchanged, e.g. "abc" becomes 'abc'.
                    handleValue = "'" + value + "'";
                }
            } else {
                // No escaping is done here; quotes inside the value pass through as given.
                handleValue = "'" + value + "'";
            }
        }
        return handleValue;
    }

    /**
     * 处理数字类型的字段值
     * @param value
     * @param columnType
     * @return
     */
    @Override
    public String handleNumberValue(Object value, String columnType) {
        // For time and date types the number is read as epoch milliseconds, and these branches
        // cast it to Integer or Long. In a UTC JVM, 0 gives '1970-01-01 00:00:00' for datetime and
        // '1970-01-01' for date.
        String handleValue;
        if (StringUtils.equalsAnyIgnoreCase(columnType, "datetime", "timestamp", "time")) {
            // 如果是日期类型，将其以字符串形式拼接
            handleValue = "'" +
                    DateUtil.date(value instanceof Integer ? Long.valueOf((Integer) value) : (Long) value).toString()
                    + "'";
        } else if (StringUtils.equalsAnyIgnoreCase(columnType, "date")) {
            handleValue = "'" +
                    DateUtil.date(value instanceof Integer ? Long.valueOf((Integer) value) : (Long) value).toDateStr()
                    + "'";
        } else {
            // Any other type is written unquoted via toString, e.g. a BigDecimal 12.50 becomes
            // 12.50.
            handleValue = value.toString();
        }
        return handleValue;
    }

    /**
     * 字符串预处理
     * <p>转义反斜杠、单引号及#{xxx}表达式</p>
     * @param value
     * @return
     */
    @Override
    public String preHandleString(String value) {
        // Backslashes are doubled first so that the backslashes added next, for quotes and #{, are
        // not doubled again. For example a'b\c becomes a\'b\\c.
        value = value.replace("\\", "\\\\");
        if (StringUtils.contains(value, "'")) {
            // mysql单引号转移
            value = value.replace("'", "\\'");
        }
        // The regex replacement yields two literal backslashes, so #{id} becomes \\#{id}. The base
        // class's own processing then runs on the result.
        value = value.replaceAll("#\\{", "\\\\\\\\#{");
        return super.preHandleString(value);
    }


    /**
     * 获取添加表索引sql
     * @param ddlTableContext
     * @return
     */
    @Override
    public List<String> getAddIndexSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        // Combines every index into one statement, e.g. a unique idx_a on (a,b) and idx_c on (c)
        // give ALTER TABLE t ADD UNIQUE KEY idx_a(a,b), ADD INDEX idx_c(c). Only table and column
        // names go through the special-name helpers; index names never do.
        String tableName = ddlTableContext.getTableName();
        StringBuilder addIndexSql = new StringBuilder("ALTER TABLE ");
        addIndexSql.append(specialConvert ? getSpecialTableName(tableName) : tableName);
        for (DdlIndexContext indexContext : ddlTableContext.getIndexContexts()) {
            addIndexSql.append(" ADD ")
                    .append(indexContext.getUnique() ? "UNIQUE KEY " : "INDEX ")
                    .append(indexContext.getIndexName())
                    .append("(");
            for (String column : indexContext.getColumns()) {
                addIndexSql.append(specialConvert ? getSpecialColumnName(column) : column).append(",");
            }
            // Swaps the comma after the last column for "),", which closes the column list and
            // separates this clause from the next.
            addIndexSql.replace(
                    addIndexSql.length() - 1,
                    addIndexSql.length(),
                    "),");
        }
        // Drops the comma after the final clause. The context needs at least one index, each with
        // at least one column.
        addIndexSql.deleteCharAt(addIndexSql.length() - 1);
        return Collections.singletonList(addIndexSql.toString());
    }

    /**
     * 获取删除表索引sql
     * @param ddlTableContext
     * @return
     */
    @Override
    public List<String> getDropIndexSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        // Builds one statement dropping each index by name, e.g. ALTER TABLE t DROP INDEX a, DROP
        // INDEX b. Needs at least one index context.
        String tableName = ddlTableContext.getTableName();
        StringBuilder dropIndexSql = new StringBuilder("ALTER TABLE ");
        dropIndexSql.append(specialConvert ? getSpecialTableName(tableName) : tableName);
        for (DdlIndexContext indexContext : ddlTableContext.getIndexContexts()) {
            dropIndexSql.append(" DROP INDEX ").append(indexContext.getIndexName()).append(",");
        }
        dropIndexSql.deleteCharAt(dropIndexSql.length() - 1);
        return Collections.singletonList(dropIndexSql.toString());
    }

    @Override
    public List<String> getModifyColumnNameSql(DdlTableContext ddlTableContext, boolean specialConvert, boolean reverse) {
        // Renames each column via CHANGE old-name followed by the target context's definition from
        // getAddColumnPart. With reverse the roles swap: the modified context becomes the old
        // side, giving the statement that undoes the rename.
        String tableName = ddlTableContext.getTableName();
        StringBuilder modifyColumnSql = new StringBuilder("ALTER TABLE ")
                .append(specialConvert ? getSpecialTableName(tableName) : tableName);
        boolean modifyed = false;
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            DdlColumnContext modifyColumnContext;
            if (reverse) {
                modifyColumnContext = columnContext;
                columnContext = columnContext.getModifyColumnContext();
            } else {
                modifyColumnContext = columnContext.getModifyColumnContext();
            }
            String columnName = columnContext.getColumnName();
            String modifyColumnName = modifyColumnContext.getColumnName();
            // Names that are equal ignoring case count as unchanged and add no clause, so a
            // case-only rename such as id to ID is not emitted.
            if (StringUtils.equalsIgnoreCase(columnName, modifyColumnName)) {
                continue;
            }
            modifyed = true;
            modifyColumnSql.append(" CHANGE ")
                    .append(specialConvert ? getSpecialColumnName(columnName) : columnName)
                    .append(" ")
                    .append(getAddColumnPart(modifyColumnContext, specialConvert, true))
                    .append(",");
        }
        // An ALTER TABLE with no clauses would be invalid, so an empty list tells the caller there
        // is nothing to run.
        if (!modifyed) {
            // 无修改字段，不执行sql
            return new ArrayList<>();
        }
        modifyColumnSql.deleteCharAt(modifyColumnSql.length() - 1);
        return Collections.singletonList(modifyColumnSql.toString());
    }

    /**
     * 修改表字段类型sql
     * @param ddlTableContext
     * @return
     */
    @Override
    public List<String> getModifyColumnTypeSql(DdlTableContext ddlTableContext, boolean specialConvert, boolean reverse) {
        // Unlike the rename builder, every column context adds a clause here, so the context must
        // hold at least one.
        String tableName = ddlTableContext.getTableName();
        StringBuilder modifyColumnSql = new StringBuilder("ALTER TABLE ")
                .append(specialConvert ? getSpecialTableName(tableName) : tableName);
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            DdlColumnContext modifyColumnContext;
            if (reverse) {
                modifyColumnContext = columnContext;
                columnContext = columnContext.getModifyColumnContext();
            } else {
                modifyColumnContext = columnContext.getModifyColumnContext();
            }
            String columnName = columnContext.getColumnName();
            String modifyColumnName = modifyColumnContext.getColumnName();
            // A same-name column (ignoring case) uses MODIFY with the new definition. A different
            // name uses CHANGE old-name plus the new definition, so the type change and the rename
            // happen in one clause.
            if (StringUtils.equalsIgnoreCase(columnName, modifyColumnName)) {
                // 修改表字段类型改为 modify
                modifyColumnSql.append(" MODIFY ");
            } else {
                modifyColumnSql.append(" CHANGE ")
                        .append(specialConvert ? getSpecialColumnName(columnName) : columnName)
                        .append(" ");
            }
            modifyColumnSql.append(getAddColumnPart(modifyColumnContext, specialConvert, true))
                    .append(",");
        }
        modifyColumnSql.deleteCharAt(modifyColumnSql.length() - 1);
        return Collections.singletonList(modifyColumnSql.toString());
    }

    @Override
    protected String getColumnTypeAdapter(CommonColumnTypeEnum columnType) {
        // Returns null for any enum constant not put into MYSQL_COLUMN_TYPE.
        return MYSQL_COLUMN_TYPE.get(columnType);
    }

    @Override
    public void SqlErrorHandler(String serviceName, String errorMessage,String taskId) {
        // Both the error text and the service name are required; serviceName is used as the data
        // source group id for both statements below.
        if (StringUtils.isEmpty(errorMessage)||StringUtils.isEmpty(serviceName)) {
            return;
        }

        // 正则表达式匹配字段名
        Pattern columnPattern =
                Pattern.compile("(?i)(?:Data too long for column|Out of range value for column|数据过长|超出范围的值)\\s*'([a-zA-Z0-9_]+)'",
                                Pattern.CASE_INSENSITIVE);
        Matcher columnMatcher = columnPattern.matcher(errorMessage);
        // Only the first match is used: the quoted identifier after a "Data too long" or "Out of
        // range" phrase, English or Chinese. For example, Data too long for column 'title' at row
        // 1 gives title.
        String columnName = columnMatcher.find() ? columnMatcher.group(1) : null;

        // 正则表达式匹配表名
        Pattern tablePattern =
                Pattern.compile("(?i)(?:INSERT INTO|UPDATE)\\s+[`\"]?([a-zA-Z0-9_]+)[`\"]?", Pattern.CASE_INSENSITIVE);
        Matcher tableMatcher = tablePattern.matcher(errorMessage);
        // The table name comes from statement text inside the error message, after INSERT INTO or
        // UPDATE, with an optional backtick or double quote; INSERT INTO `doc` gives doc. Matching
        // stops at the first character outside letters, digits and underscore.
        String tableName = tableMatcher.find() ? tableMatcher.group(1) : null;

        // Without both names there is nothing to look up, so no column is altered.
        if (StringUtils.isEmpty(columnName)||StringUtils.isEmpty(tableName)) {
            return;
        }
        String sql =
                "SELECT COLUMN_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '"
                        + tableName + "' AND COLUMN_NAME = '" + columnName + "'";

        // The query travels Base64-encoded inside the entity, and the update below is sent with
        // identical settings.
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        // 数据源名
        entity.setGroupId(serviceName);
        // 执行的sql
        entity.setSql(Base64.encode(sql));
        // 数据源类型：逻辑
        entity.setSourceType(SourceType.LOGIC);
        // 不自动添加租户
        entity.setUnnecessaryTenantKey(true);

        // 租户
        entity.setGroupKey("0");
        // 查询字段类型字段长度等信息
        Map<String, Object>resultMap=dataSetService.executeSql(entity);
        String status = String.valueOf(resultMap.get("status"));
        List<Map<String, Object>> dataList = (List<Map<String, Object>>)resultMap.get("records");

        // A failed query is only logged, with new Exception() supplying a stack trace. Execution
        // continues and returns at the next check when no records came back.
        if("fail".equals(status.toLowerCase())){
            // 查询执行失败
            logger.error("数据源执行查询字段长度sql异常"+resultMap.get("message"), new Exception());
        }

        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }

        // Only the first row is read. Wrapping it case-insensitively lets the upper-case keys
        // below match whatever key case the result uses.
        CaseInsensitiveMap map = new CaseInsensitiveMap(dataList.get(0));
        String columnType = Util.null2String(map.get("COLUMN_TYPE"));
        String characterMaximumLength = Util.null2String(map.get("CHARACTER_MAXIMUM_LENGTH"));
        String numericPrecision = Util.null2String(map.get("NUMERIC_PRECISION"));
        String numericScale = Util.null2String(map.get("NUMERIC_SCALE"));
        String updateSql = "";
        // The widening rule is chosen by the prefix of COLUMN_TYPE. int... becomes BIGINT; tinyint
        // and bigint do not start with "int" and are not matched. decimal(p,s) becomes DECIMAL(2p,
        // max(s,2)), e.g. decimal(10,2) gives DECIMAL(20,2) and decimal(8,0) gives DECIMAL(16,2).
        // A varchar with a positive maximum length becomes VARCHAR(3000).
        if (columnType.toLowerCase().startsWith("int")) {
            updateSql = String.format("ALTER TABLE `%s` MODIFY COLUMN `%s` BIGINT;", tableName, columnName);
        } else if (columnType.toLowerCase().startsWith("decimal")) {
            int newPrecision = Integer.parseInt(numericPrecision) * 2;
            int newScale = Math.max(Integer.parseInt(numericScale), 2);
            updateSql = String.format("ALTER TABLE `%s` MODIFY COLUMN `%s` DECIMAL(%d, %d);", tableName, columnName,
                                      newPrecision, newScale);
        } else if (columnType.toLowerCase().startsWith("varchar")) {

            if(Integer.parseInt(characterMaximumLength)>0){

                updateSql = String.format("ALTER TABLE `%s` MODIFY COLUMN `%s` VARCHAR(3000);", tableName, columnName);
            }

        }

        // Runs the ALTER on the same data source and group key as the lookup.
        ExecuteSqlEntity updateEntity = new ExecuteSqlEntity();
        // 数据源名
        updateEntity.setGroupId(serviceName);
        // 执行的sql
        updateEntity.setSql(Base64.encode(updateSql));
        // 数据源类型：逻辑
        updateEntity.setSourceType(SourceType.LOGIC);
        // 不自动添加租户
        updateEntity.setUnnecessaryTenantKey(true);

        // 租户
        updateEntity.setGroupKey("0");
        // 执行修改字段长度sql
        Map<String, Object>updateResultMap=dataSetService.executeSql(updateEntity);
        String updateStatus = String.valueOf(updateResultMap.get("status"));
        // A failure is only logged; nothing is retried or thrown to the caller.
        if("fail".equals(updateStatus.toLowerCase())){
            // 修改执行失败
            logger.error("数据源执行增加字段长度sql异常"+updateResultMap.get("message"), new Exception());
        }
    }

}
