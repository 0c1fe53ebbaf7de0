/*
 * Adapts the installer's generic SQL mapping to SQL Server. It quotes identifiers with square
 * brackets, renders string and number values as T-SQL literals, builds DDL (sp_rename for table
 * drops and renames, ALTER TABLE for columns, defaults and indexes) and maps common column types
 * to SQL Server type names. When an install statement fails, SqlErrorHandler reads the error text.
 * A truncation error makes it restore column lengths from the table-structure file in the package
 * whose file id is cached per task. Otherwise it widens a named varchar/nvarchar column to 3000
 * after checking INFORMATION_SCHEMA. Every repair statement goes through DataSetService as
 * Base64-encoded SQL.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.sub;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.common.installer.common.consts.EbuilderInstallerConst;
import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.sql.AbstractSqlMapping;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlColumnContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;
import com.zalmevel.ebuilder.common.installer.utils.InstallerFileUtil;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * Sqlserver sql 映射
 *
 */
@Service("sqlserver")
public class SqlserverSqlMapping extends AbstractSqlMapping {

    private static final Logger logger = LoggerFactory.getLogger(SqlserverSqlMapping.class);

    /**
     * Maps each common column type to its SQL Server type name. The static block fills it once and
     * getColumnTypeAdapter reads it; enum values without an entry resolve to null.
     */
    protected static Map<CommonColumnTypeEnum, String> SQLSERVER_COLUMN_TYPE = new HashMap<>();

    /**
     * Runs the error-recovery queries and ALTER statements against the failing service's logical
     * data source.
     */
    @Resource
    private DataSetService dataSetService;

    /**
     * Supplies the temp directory and the download and unzip steps that extracted needs to reach
     * the package's table-structure file.
     */
    @Resource
    private InstallerFileUtil installerFileUtil;

    /**
     * Holds the uploaded package's file id per task, read from region "ebuilder-installer" under
     * key "fileid" + taskId.
     */
    @Resource
    private BaseCache baseCache;


    static {
        // VARCHAR becomes the Unicode nvarchar, and TEXT, MEDIUM_TEXT and LONG_TEXT below all
        // collapse to nvarchar(max).
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.VARCHAR, "nvarchar");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.TINYINT, "tinyint");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.INT, "int");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.BIGINT, "bigint");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.DECIMAL, "decimal");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.FLOAT, "float");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.DOUBLE, "double");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.TEXT, "nvarchar(max)");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.MEDIUM_TEXT, "nvarchar(max)");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.LONG_TEXT, "nvarchar(max)");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.DATE, "date");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.TIME, "time");
        SQLSERVER_COLUMN_TYPE.put(CommonColumnTypeEnum.DATETIME, "datetime");
    }

    @Override
    public String getHandelType() {
        return "sqlserver";
    }

    @Override
    public String getSpecialSymbolLeft() {
        // SQL Server delimits identifiers with square brackets, so a reserved name such as order
        // is written [order].
        return "[";
    }

    @Override
    public String getSpecialSymbolRight() {
        return "]";
    }

    @Override
    public String handleStringValue(String value, String columnType) {
        String handleValue;
        // A blank value for a numeric or date type becomes NULL, because an empty quoted string
        // cannot convert to those types. Other types keep the blank text inside quotes, for
        // example '' for nvarchar.
        if (StringUtils.isBlank(value)) {
            if (StringUtils.equalsAnyIgnoreCase(columnType, "int", "bigint", "tinyint", "float", "double",
                    "decimal", "datetime", "date", "smallint", "number","numeric")) {
                handleValue = "NULL";
            } else {
                handleValue = "'" + value + "'";
            }
        } else {
            /* 对带 T 的日期类型值做下适配, 转成 yyyy-MM-dd HH:mm:ss */
            if (StringUtils.equalsAnyIgnoreCase(columnType, "timestamp", "date", "datetime", "datetime2")) {
                // The form yyyy-MM-ddTHH:mm:ss is exactly 19 characters, so a 19-character value
                // containing T is parsed without fraction or offset and rewritten with a space in
                // place of the T.
                if (value.length() == 19 && value.contains("T")) {
                    String pattern = "yyyy-MM-dd'T'HH:mm:ss";
                    try {
                        LocalDateTime localDateTime = LocalDateTime.parse(value, DateTimeFormatter.ofPattern(pattern));
                        value = localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    } catch (Exception e) {
                        // If parsing fails, the value stays as it was and is still wrapped in
                        // quotes below.
                        logger.info("日期转换适配, pattern:{}, value:{}, 错误信息 :{}", pattern, value, e.getMessage(), e);
                    }
                } else if (value.length() > 19 && value.contains("T")) {
                    String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
                    try {
                        LocalDateTime localDateTime = LocalDateTime.parse(value, DateTimeFormatter.ofPattern(pattern));
                        value = localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    } catch (Exception e) {
                        logger.info("日期转换适配, pattern:{}, value:{}, 错误信息 :{}", pattern, value, e.getMessage(), e);
                    }
                }
                handleValue = "'" + value + "'";
            }else if(StringUtils.equalsIgnoreCase("bigint",columnType)){
                if (StringUtils.isEmpty(value)){
                    return "NULL";
                }
                // A non-blank bigint value is written unquoted inside CAST(... AS BIGINT), so the
                // text goes into the statement as it stands.
                handleValue = " CAST("+value+" AS BIGINT)";
            } else {
                handleValue = "'" + value + "'";
            }
        }
        return handleValue;
    }

    @Override
    public String handleNumberValue(Object value, String columnType) {
        String handleValue;
        // The column type is compared as an exact, case-insensitive string, so only these
        // spellings take the date path.
        if (StringUtils.equalsAnyIgnoreCase(columnType, "datetime2", " timestamp", "date", "datetime")) {
            // Integer and Long values are treated as epoch milliseconds. They are rendered with
            // the inherited formatter in the JVM's default zone and quoted, so 0L becomes the
            // epoch instant as seen in the server's zone.
            if (value instanceof Integer) {
                Instant instant = Instant.ofEpochMilli(((Integer) value).longValue());
                String formattedDate = formatter.format(instant.atZone(ZoneId.systemDefault()));
                handleValue = "'" + formattedDate + "'";
            } else if (value instanceof Long) {
                Instant instant = Instant.ofEpochMilli((Long) value);
                String formattedDate = formatter.format(instant.atZone(ZoneId.systemDefault()));
                handleValue = "'" + formattedDate + "'";
            } else {
                handleValue = "'" + value.toString() + "'";
            }
        } else if (StringUtils.containsIgnoreCase(columnType, "char")) {
            handleValue = "'" + value.toString() + "'";
        } else {
            handleValue = value.toString();
        }
        return handleValue;
    }

    @Override
    public String preHandleString(String value) {
        //  处理字符串中携带 ' 号
        if (StringUtils.contains(value, "'")) {
            // T-SQL escapes a quote by doubling it, so O'Neil becomes O''Neil.
            value = value.replace("'", "''");
            if (StringUtils.contains(value, "\\'")) {
                // A backslash-escaped quote turned into \'' by the doubling above, and this step
                // collapses it to ''. So a\'b ends as a''b.
                value = value.replace("\\'", "'");
            }
        }
        //表达式 #{ 问题特殊处理下
        value = value.replaceAll("#\\{","\\\\#{");

        return super.preHandleString(value);
    }

    @Override
    public String getDropTableSql(DdlTableContext ddlTableContext, boolean specialConvert, Long taskId) {
        String tableName = ddlTableContext.getTableName();
        tableName = specialConvert ? getSpecialTableName(tableName) : tableName;
        // Nothing is dropped: the table is renamed to its raw name plus "_" and the task id, so
        // orders with task 7 becomes orders_7. Only the source name is bracketed when
        // specialConvert is set.
        return "EXEC sp_rename " + tableName + ", " + ddlTableContext.getTableName() + "_" + taskId + ", 'OBJECT'";
    }

    @Override
    public String getAddColumnSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        // 表名按需用 [] 包裹
        String tableName = ddlTableContext.getTableName();
        StringBuilder addColumnSql = new StringBuilder("ALTER TABLE ");
        tableName = specialConvert ? getSpecialTableName(tableName) : tableName;
        // All columns go into one ALTER TABLE ... ADD, each definition built by the inherited
        // getAddColumnPart and followed by a comma.
        addColumnSql.append(tableName).append(" ADD ");
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            String addColumnPart = getAddColumnPart(columnContext, specialConvert);
            addColumnSql.append(addColumnPart).append(",");
        }
        // Removes the trailing comma. This expects at least one column context, since otherwise
        // the last character of " ADD " is removed.
        addColumnSql.deleteCharAt(addColumnSql.length() - 1);
        return addColumnSql.toString();
    }

    @Override
    public List<String> getDropColumnSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        // 表名、字段名按需用 [] 包裹
        String tableName = ddlTableContext.getTableName();
        StringBuilder dropColumnSql = new StringBuilder("ALTER TABLE ");
        tableName = specialConvert ? getSpecialTableName(tableName) : tableName;
        // SQL Server accepts several comma-separated columns in one DROP COLUMN, so the list
        // always holds a single statement.
        dropColumnSql.append(tableName).append(" DROP COLUMN ");
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            String columnName = columnContext.getColumnName();
            columnName = specialConvert ? getSpecialColumnName(columnName) : columnName;
            dropColumnSql.append(columnName).append(",");
        }
        dropColumnSql.deleteCharAt(dropColumnSql.length() - 1);
        List<String> dropColumnSqlList = new ArrayList<>(1);
        dropColumnSqlList.add(dropColumnSql.toString());
        return dropColumnSqlList;
    }

    @Override
    public List<String> getDropIndexSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        String tableName = ddlTableContext.getTableName();

        return ddlTableContext.getIndexContexts().stream().map(x -> {
            // One DROP INDEX ... ON statement is produced per index context. The index name is
            // used as given, and only the table name is optionally bracketed.
            return "DROP INDEX " + x.getIndexName() + " ON " + (specialConvert ? getSpecialTableName(tableName) : tableName);
        }).collect(Collectors.toList());
    }

    @Override
    public String getModifyTableNameSql(DdlTableContext ddlTableContext, boolean specialConvert, boolean reverse) {
        String tableName;
        String modifyTableName;
        // reverse swaps the source and target names, so the same method yields the rollback
        // rename.
        if (reverse) {
            tableName = ddlTableContext.getModifyTableName();
            modifyTableName = ddlTableContext.getTableName();
        } else {
            tableName = ddlTableContext.getTableName();
            modifyTableName = ddlTableContext.getModifyTableName();
        }
        // sp_rename takes both names as quoted string arguments, giving EXEC sp_rename 'old',
        // 'new'.
        return "EXEC sp_rename " + "'" + tableName + "', '" + modifyTableName + "'";
    }

    @Override
    public List<String> getModifyColumnNameSql(DdlTableContext ddlTableContext, boolean specialConvert, boolean reverse) {
        List<String> modifyColumnSqlList = new ArrayList<>();
        String tableName = ddlTableContext.getTableName();
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            String columnName;
            String modifyColumnName;
            if (reverse) {
                // Each column context must carry a modify context, since it is dereferenced in
                // both directions.
                columnName = columnContext.getModifyColumnContext().getColumnName();
                modifyColumnName = columnContext.getColumnName();
            } else {
                columnName = columnContext.getColumnName();
                modifyColumnName = columnContext.getModifyColumnContext().getColumnName();
            }
            // Names that differ only by case are skipped, so only real renames produce a
            // statement.
            if (StringUtils.equalsIgnoreCase(columnName, modifyColumnName)) {
                continue;
            }
            String modifyColumnSql = "EXEC sp_rename ";
            // For table t and column a renamed to b, this builds EXEC sp_rename 't.a', 'b',
            // 'COLUMN'.
            modifyColumnSql += "'" + tableName + "." + columnName + "'" + ", '" + modifyColumnName + "', 'COLUMN'";
            modifyColumnSqlList.add(modifyColumnSql);
        }
        return modifyColumnSqlList;
    }

    @Override
    public List<String> getModifyColumnTypeSql(DdlTableContext ddlTableContext, boolean specialConvert, boolean reverse) {
        List<String> modifyColumnSqlList = new ArrayList<>();
        String tableName = ddlTableContext.getTableName();

        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            DdlColumnContext modifyColumnContext;
            if (reverse) {
                // In reverse the original column definition is the target, so the column is
                // restored to its previous type.
                modifyColumnContext = columnContext;
            } else {
                modifyColumnContext = columnContext.getModifyColumnContext();
            }

            // The inherited getAddColumnPart renders the target definition with two extra true
            // flags for the ALTER COLUMN form. NOT NULL is appended only when the target is
            // flagged.
            String modifyColumnTypeSql = "ALTER TABLE " + (specialConvert ? getSpecialTableName(tableName) : tableName) + " ALTER COLUMN " + getAddColumnPart(modifyColumnContext, specialConvert, true, true);
            if (modifyColumnContext.getNotNull()) {
                modifyColumnTypeSql += " NOT NULL";
            }
            modifyColumnSqlList.add(modifyColumnTypeSql);

            String defaultValue = modifyColumnContext.getDefaultValue();
            // A default is only added as a separate named constraint, because ALTER COLUMN in SQL
            // Server cannot carry a DEFAULT.
            if (Objects.nonNull(defaultValue)) {
                modifyColumnSqlList.add(getModifyColumnSetDefaultSql(tableName, modifyColumnContext.getColumnName(), defaultValue, modifyColumnContext.getColumnType(), specialConvert));
            }
        }
        List<String> modifyColumnNameSqlList = getModifyColumnNameSql(ddlTableContext, specialConvert, reverse);
        if (CollectionUtils.isNotEmpty(modifyColumnNameSqlList)) {
            // Rename statements are placed after all type and default statements in the returned
            // list.
            modifyColumnSqlList.addAll(getModifyColumnNameSql(ddlTableContext, specialConvert, reverse));
        }
        return modifyColumnSqlList;
    }

    private void addModifyColumnNameSql(boolean specialConvert, String columnName, String modifyColumnName, String tableName, List<String> modifyColumnNameSqlList) {
    }

    private String getModifyColumnSetDefaultSql(String tableName, String columnName, String defaultValue, CommonColumnTypeEnum columnType, boolean specialConvert) {
        // Builds ALTER TABLE t ADD CONSTRAINT <name> DEFAULT <value> FOR col. The value is quoted
        // by the inherited quoteDefaultValue for the column type, and the constraint name is left
        // unbracketed.
        return "ALTER TABLE " + (specialConvert ? getSpecialTableName(tableName) : tableName) + " ADD CONSTRAINT " + addRandomSuffix(columnName) + " DEFAULT " + quoteDefaultValue(defaultValue, columnType) + " FOR " + (specialConvert ? getSpecialColumnName(columnName) : columnName);
    }

    private String addRandomSuffix(String name) {
        // Appends the first five characters of a random UUID, which are hex digits, so status
        // becomes something like status3f2a1. Repeated defaults on one column get distinct names
        // with high likelihood.
        return name + UUID.randomUUID().toString().substring(0, 5);
    }

    @Override
    protected String getColumnTypeAdapter(CommonColumnTypeEnum columnType) {
        return SQLSERVER_COLUMN_TYPE.get(columnType);
    }
    @Override
    public void SqlErrorHandler(String serviceName, String errorMessage, String taskId) {
        // The parent's handling runs first, then this class tries its own repair based on the
        // error text.
        super.SqlErrorHandler(serviceName, errorMessage, taskId);


        // 定义正则表达式
        Pattern columnPattern = Pattern.compile("column '([a-zA-Z0-9_]+)'",Pattern.CASE_INSENSITIVE);
        Matcher columnMatcher = columnPattern.matcher(errorMessage);
        String columnName = columnMatcher.find() ? columnMatcher.group(1) : null;

        Pattern tablePattern = Pattern.compile("data would be truncated in table '([a-zA-Z0-9_]+)'",Pattern.CASE_INSENSITIVE);
        Matcher tableMatcher = tablePattern.matcher(errorMessage);
        String tableName = tableMatcher.find() ? tableMatcher.group(1) : null;

        // 检查是否匹配到错误类型
        Pattern truncatePattern = Pattern.compile("将截断字符串或二进制数据|will be truncated",Pattern.CASE_INSENSITIVE);
        Matcher truncateMatcher = truncatePattern.matcher(errorMessage);
        boolean checkError = truncateMatcher.find();

       if(checkError){
            // 按安装包中的表结构恢复字段长度
           extracted(serviceName, errorMessage, taskId);
           return;
       }
       // The INFORMATION_SCHEMA lookup needs both names, so the handler stops when either is
       // missing.
       if (StringUtils.isEmpty(columnName) || StringUtils.isEmpty(tableName)){
            return;
       }

        // 查询当前字段类型和长度
       String sql = "SELECT DATA_TYPE, CHARACTER_MAXIMUM_LENGTH FROM INFORMATION_SCHEMA.COLUMNS " +
               "WHERE TABLE_NAME = '"+tableName+"' AND COLUMN_NAME = '" + columnName + "'";
       Map<String, Object> resultMap =  getExecuteSqlResultMap(serviceName, sql);
       String status = String.valueOf(resultMap.get("status"));
       List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("records");
       // A failed query is only logged. An empty or missing record list then ends the handler.
       if ("fail".equals(status.toLowerCase())) {
           logger.error("数据源执行查询字段长度sql异常" + resultMap.get("message"), new Exception());
       }
       if(CollectionUtils.isEmpty(dataList)){
           return;
       }
       // Wraps the first row case-insensitively so DATA_TYPE is found whatever case the data
       // source returns for column labels.
       CaseInsensitiveMap map = new CaseInsensitiveMap(dataList.get(0));

           String columnType = Util.null2String(map.get("DATA_TYPE"));
           String characterMaximumLength = Util.null2String(map.get("CHARACTER_MAXIMUM_LENGTH"));

            logger.error("SqlErrorHandler 表名:{}, 字段名:{}, 当前字段类型:{}, 当前字段长度:{}", tableName, columnName, columnType, characterMaximumLength, new Exception());

            String updateSql = "";
                // Only varchar and nvarchar with a positive length are widened, and each keeps its
                // own family. SQL Server reports -1 for (max) columns, so those are skipped. The
                // type check runs before parseInt, so non-character types never parse the empty
                // length.
                if (columnType.toLowerCase().startsWith("varchar") && Integer.parseInt(characterMaximumLength) > 0) {
                    // 如果是 VARCHAR 类型，修改为 VARCHAR(3000)
                    updateSql = String.format("ALTER TABLE [%s] ALTER COLUMN [%s] VARCHAR(3000)", tableName, columnName);
                }else if(columnType.toLowerCase().startsWith("nvarchar") && Integer.parseInt(characterMaximumLength) > 0){
                    updateSql = String.format("ALTER TABLE [%s] ALTER COLUMN [%s] NVARCHAR(3000)", tableName, columnName);
                }
            if (StringUtils.isEmpty(updateSql)){
                return;
            }

           // A failed ALTER is only logged, and the error is not rethrown to the caller.
           Map<String, Object> updateResultMap =  getExecuteSqlResultMap(serviceName, updateSql);
           String updateStatus = String.valueOf(updateResultMap.get("status"));
           if ("fail".equals(updateStatus.toLowerCase())) {
               logger.error("数据源执行增加字段长度sql异常" + updateResultMap.get("message"), new Exception());
           }
           return;

    }

    private Map<String, Object> getExecuteSqlResultMap(String serviceName, String updateSql) {
    // Wraps SQL for DataSetService: Base64-encoded text, the service name as group id, LOGIC
    // source type, no tenant key needed and group key "0". Callers read "status", "message" and
    // "records" from the returned map.
    ExecuteSqlEntity updateEntity = new ExecuteSqlEntity();
        updateEntity.setGroupId(serviceName);
        updateEntity.setSql(Base64.encode(updateSql));
        updateEntity.setSourceType(SourceType.LOGIC);
        updateEntity.setUnnecessaryTenantKey(true);
        updateEntity.setGroupKey("0");
        Map<String, Object> updateResultMap =  dataSetService.executeSql(updateEntity);
        return updateResultMap;
    }

    private void extracted(String serviceName, String errorMessage, String taskId) {
        // 定义正则表达式
        Pattern tablePattern = Pattern.compile("(?i)(?:INSERT INTO|UPDATE)\\s+[`\"]?([a-zA-Z0-9_]+)[`\"]?",Pattern.CASE_INSENSITIVE);
        Matcher tableMatcher = tablePattern.matcher(errorMessage);
        // 检查是否找到匹配项并提取表名
        String tableName = tableMatcher.find() ? tableMatcher.group(1) : null;
        String fileId = Util.null2String(baseCache.get("ebuilder-installer", "fileid" + taskId ));
        // Without a cached file id the package cannot be located, so the repair is abandoned after
        // logging.
        if(StringUtils.isEmpty(fileId)){
            logger.error("SqlErrorHandler 文件id是空",new Exception("文件id是空"));
            return;
        }
        File tempFile = installerFileUtil.getTempDir();
        try {
            // Downloads the package into the temp dir and unzips it. The first nested .zip is then
            // unzipped into the system temp dir to reach service_table_structure.sts.
            List<File> files = processImportFileId(Long.valueOf(fileId), tempFile);
            String finalTableName = tableName;
            files.stream().filter(x -> x.getName().endsWith(".zip")).findFirst().ifPresent(
                    zipFile -> {
                        String tempDir = EbuilderInstallerConst.SYS_TMP_DIR;
                        installerFileUtil.unzipFile(tempDir, zipFile).stream().filter(x -> "service_table_structure.sts".equals(x.getName())).findFirst().ifPresent(
                                tableStructureFile -> {
                                    String serviceTableStructureStr = FileUtil.readString(tableStructureFile, StandardCharsets.UTF_8);
                                    // The file is JSON keyed by service name. Each service holds a
                                    // list of maps from table name to a map of column name to
                                    // declared type, such as name -> varchar(50).
                                    Map<String, List<Map<String, Map<String, String>>>> serviceTableStructureMap = JSONObject.parseObject(serviceTableStructureStr, new TypeReference<Map<String, List<Map<String, Map<String, String>>>>>(){});
                                    List<Map<String, Map<String, String>>> serviceNameList = serviceTableStructureMap.get(serviceName);
                                    for (Map<String, Map<String, String>> mapMap : serviceNameList) {
                                        // If an entry has a "tableName" key, the table is looked
                                        // up by the name as extracted; otherwise by its upper-case
                                        // form. So orders is looked up as ORDERS.
                                        Map<String, String> map =  Objects.nonNull(mapMap.get("tableName")) ? mapMap.get(finalTableName) : mapMap.get(finalTableName.toUpperCase());
                                        if(Objects.isNull(map) || map.isEmpty()) continue;
                                        for (String key : map.keySet()) {
                                            String fieldType = map.get(key);
                                            if(fieldType.toLowerCase().startsWith("varchar") || fieldType.toLowerCase().startsWith("nvarchar")){
                                                // Only types with an explicit numeric length match,
                                                // so nvarchar(max) has no digits and is left
                                                // unchanged.
                                                Pattern compile = Pattern.compile("\\((\\d+)\\)");
                                                Matcher matcher = compile.matcher(fieldType);
                                                if (matcher.find()) {
                                                    String length = matcher.group(1);
                                                    // Every matching column is reset to NVARCHAR of its
                                                    // packaged length, even when declared varchar, so
                                                    // varchar(50) becomes NVARCHAR(50). Names are
                                                    // bracket-escaped.
                                                    String executSql = String.format("ALTER TABLE [%s] ALTER COLUMN [%s] NVARCHAR(%d)", escapeBracketIdentifier(finalTableName), escapeBracketIdentifier(key), Integer.parseInt(length));
                                                    Map<String, Object> updateResultMap = getExecuteSqlResultMap(serviceName, executSql);
                                                    String updateStatus = String.valueOf(updateResultMap.get("status"));
                                                    if ("fail".equals(updateStatus.toLowerCase())) {
                                                        logger.error("数据源执行增加字段长度sql异常" + updateResultMap.get("message"), new Exception());
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                        );
                    }
            );
        } catch (NumberFormatException e) {
            try {
                // The temp directory is force-deleted in this branch, reached when the cached file
                // id is not numeric or a matched length overflows int.
                FileUtils.forceDelete(tempFile);
            } catch (Exception exxx) {
                logger.error("TaskId:{}, EbuilderInstallerSpceialServiceImpl--->forceDelete template file fail: ", taskId, exxx);
            }
        }


    }

    private String escapeBracketIdentifier(String name) {
        // Doubles each closing bracket so the name stays one identifier inside [...], turning a]b
        // into [a]]b].
        return name.replace("]", "]]");
    }

    private List<File> processImportFileId(Long fileId, File tempParentFile) {
        // The StopWatch records the download and unzip as two named timing phases.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("解析文件，获取zip文件");
        // Fetches the package zip by file id into the given parent directory; the unzipped
        // first-level files are then returned to extracted.
        File zipFile = installerFileUtil.getZipFile(tempParentFile.getAbsolutePath(), fileId);
        stopWatch.stop();
        stopWatch.start("解压文件，获取第一层文件");
        List<File> files = installerFileUtil.unzipFile(tempParentFile.getAbsolutePath(), zipFile);
        stopWatch.stop();
        return files;
    }


}
