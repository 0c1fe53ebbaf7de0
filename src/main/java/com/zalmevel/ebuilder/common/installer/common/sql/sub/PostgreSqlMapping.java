/*
 * Turns generic installer values and column definitions into PostgreSQL SQL text, and widens
 * varchar columns when an import fails on length. The value handlers build SQL literals from
 * strings, numbers and booleans according to the column type. preHandleString escapes quotes and
 * #{ markers before the base class handles the text. getModifyColumnTypeSql expands each column
 * change into several ALTER TABLE statements. After the base error handling, SqlErrorHandler reads
 * the task's cached import file id, unpacks the package, reads the declared varchar lengths from
 * service_table_structure.sts and runs ALTER statements through the data set service.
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
import com.zalmevel.ebuilder.datasource.api.enums.SqlParamType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service("postgresql")
public class PostgreSqlMapping extends AbstractSqlMapping {

    /**
     * Maps each generic column type to a PostgreSQL type name. TEXT, MEDIUM_TEXT and LONG_TEXT all
     * become text, and TINYINT becomes smallint because PostgreSQL has no tinyint. The map is
     * static, so every instance shares it.
     */
    protected static Map<CommonColumnTypeEnum, String> PG_COLUMN_TYPE = new HashMap<>();


    /**
     * Matches #{...} placeholders non-greedily, so in "a #{x} b #{y}" the first match is "#{x}"
     * and not the whole span.
     */
    private static final Pattern pattern = Pattern.compile("#\\{.*?\\}");

    private static final Logger logger = LoggerFactory.getLogger(PostgreSqlMapping.class);

    static {
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.VARCHAR, "varchar");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.TINYINT, "smallint");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.INT, "int");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.BIGINT, "bigint");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.DECIMAL, "decimal");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.FLOAT, "float4");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.DOUBLE, "float8");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.TEXT, "text");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.MEDIUM_TEXT, "text");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.LONG_TEXT, "text");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.DATE, "date");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.TIME, "time");
        PG_COLUMN_TYPE.put(CommonColumnTypeEnum.DATETIME, "timestamp");
    }

    @Resource
    private DataSetService dataSetService;

    @Resource
    private InstallerFileUtil installerFileUtil;

    @Resource
    private BaseCache baseCache;
    @Override
    public String getHandelType() {
        return "postgresql";
    }

    @Override
    public String getSpecialSymbolLeft() {
        // PostgreSQL quotes identifiers with a double quote on both sides, so the right symbol
        // reuses the left one.
        return "\"";
    }

    @Override
    public String getSpecialSymbolRight() {
        return getSpecialSymbolLeft();
    }

    @Override
    public String handleStringValue(String vlaue, String columnType) {
        String handleValue;
        // A blank value for a numeric or date-like type becomes NULL, because an empty quoted
        // literal is not valid for those types. For other types the value is still quoted, so ""
        // for a varchar becomes ''.
        if (StringUtils.isBlank(vlaue)) {
            if (StringUtils.equalsAnyIgnoreCase(columnType, "int", "bigint", "tinyint", "float", "double", "decimal", "datetime", "date", "smallint", "number", "int2", "int4", "int8", "numeric")) {
                handleValue = "NULL";
            } else {
                handleValue = "'" + vlaue + "'";
            }
        } else {
            // The parse only checks the format and its result is discarded. A value shaped like
            // yyyy-MM-dd HH:mm:ss is wrapped in to_timestamp(..., 'YYYY-MM-DD HH24:MI:SS'). A
            // date-only value fails the parse and is emitted as a plain quoted literal.
            if (StringUtils.startsWithIgnoreCase(columnType, "timestamp") || StringUtils.startsWithIgnoreCase(columnType, "date")) {
                try {
                    DateUtils.parseDate(vlaue, "yyyy-MM-dd HH:mm:ss");
                    handleValue = "to_timestamp('" + vlaue + "','YYYY-MM-DD HH24:MI:SS')";
                } catch (ParseException e) {
                    handleValue = "'" + vlaue + "'";
                }
            } else if (StringUtils.equalsAnyIgnoreCase(columnType, "boolean", "bool")) {
                // true/1 and false/0 become the quoted '1' and '0', which PostgreSQL accepts as
                // boolean input. Any other text passes through unquoted.
                if (StringUtils.equalsAnyIgnoreCase(vlaue, "true", "1")) {
                    handleValue = "'1'";
                } else if (StringUtils.equalsAnyIgnoreCase(vlaue, "false", "0")) {
                    handleValue = "'0'";
                } else {
                    handleValue = vlaue;
                }
            } else {
                handleValue = "'" + vlaue + "'";
            }
        }
        return handleValue;
    }

    @Override
    public String handleNumberValue(Object value, String columnType) {
        String handleValue;
        if (StringUtils.equalsAnyIgnoreCase(columnType, "boolean", "bool")) {
            // equals(0) compares against an Integer zero, so a Long or Short zero goes to the last
            // branch and is emitted as a bare 0.
            if (value.equals(0)) {
                handleValue = "'0'";
            } else if (value.equals(1)) {
                handleValue = "'1'";
            } else {
                handleValue = value.toString();
            }
        } else if (StringUtils.equalsAnyIgnoreCase(columnType, "bit")) {
            // Bit values are quoted, so the number 1 becomes '1'.
            handleValue = "'" + value + "'";
        } else if (StringUtils.startsWithIgnoreCase(columnType, "timestamp") || StringUtils.equalsAnyIgnoreCase(columnType, "date")) {
            if (value instanceof Integer) {
                Instant instant = Instant.ofEpochMilli(Long.valueOf(((Integer)value).longValue()));
                String formattedDate = formatter.format(instant.atZone(ZoneId.systemDefault()));
                handleValue = "'" + formattedDate + "'";
            } else if (value instanceof Long) {
                Instant instant = Instant.ofEpochMilli((Long)value);
                String formattedDate = formatter.format(instant.atZone(ZoneId.systemDefault()));
                handleValue = "'" + formattedDate + "'";
            } else {
                handleValue = "'" + value.toString() + "'";
            }
        } else if (StringUtils.equalsAnyIgnoreCase(columnType,"numeric")) {
            if (Objects.isNull(value)) {
                handleValue = "NULL";
            } else {
                handleValue = value.toString();
            }
        } else {
            handleValue = value.toString();
        }

        return handleValue;
    }

    @Override
    public String handleBooleanValue(Object value, String columnType) {
        // The value must be a Boolean, because the cast is unchecked. It yields the same quoted
        // '1'/'0' literals as the string form.
        return ((Boolean) value) ? "'1'" : "'0'";
    }

    @Override
    public String preHandleString(String value) {
        // Quotes are doubled first, then any backslash-quote pair left by the doubling collapses
        // to a single quote. Trace: it\'s becomes it\''s after doubling and then it''s, so a value
        // already escaped with a backslash still ends up as one doubled quote.
        if (StringUtils.contains(value, "'")) {
            value = value.replace("'", "''");
            if (StringUtils.contains(value, "\\'")) {
                value = value.replace("\\'", "'");
            }
        }
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            String matchedStr = matcher.group();
            value.replace(matchedStr, "E'" + matchedStr + "'");
        }
        // Every #{ gets a leading backslash, so "#{id}" becomes "\#{id}" before the base class
        // sees it.
        value = value.replaceAll("#\\{", "\\\\\\#{");
        return super.preHandleString(value);
    }

    @Override
    public SqlParamType getValueType(Object value, String dbType){
        // A non-null value for a bit column is sent as a string parameter. A null value or any
        // other column type is left to the base class.
        if("bit".equalsIgnoreCase(dbType) && Objects.nonNull(value)){
            return SqlParamType.STRING;
        }else{
            return super.getValueType(value, dbType);
        }
    }

    @Override
    public List<String> getModifyColumnTypeSql(DdlTableContext ddlTableContext, boolean specialConvert, boolean reverse) {
        // Each column produces three statements in order: a type change, a NOT NULL set or drop,
        // and a default set or drop. Two columns therefore give six statements, with any rename
        // statements appended afterwards. When reverse is true the column context itself is used;
        // otherwise its modify context is used.
        List<String> modifyColumnSqlList = new ArrayList<>();
        String tableName = ddlTableContext.getTableName();
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            DdlColumnContext modifyColumnContext;
            if (reverse) {
                modifyColumnContext = columnContext;
            } else {
                modifyColumnContext = columnContext.getModifyColumnContext();
            }
            String columnName = modifyColumnContext.getColumnName();
            // When specialConvert is true, the table and column names pass through the inherited
            // getSpecial* helpers. The type text comes from the inherited getAddColumnPart.
            String modifyColumnTypeSql =
                    "ALTER TABLE " + (specialConvert ? getSpecialTableName(tableName) : tableName) + " ALTER COLUMN " + (specialConvert ? getSpecialColumnName(columnName) : columnName) + " TYPE " + getAddColumnPart(modifyColumnContext, specialConvert, false, true);
            modifyColumnSqlList.add(modifyColumnTypeSql);
            // The nullability is always stated explicitly, so a column that is now nullable has
            // any earlier NOT NULL removed.
            if (modifyColumnContext.getNotNull()) {
                modifyColumnSqlList.add(this.getModifyColumnNotNullSql(tableName, columnName, specialConvert));
            } else {
                modifyColumnSqlList.add(this.getModifyColumnNullSql(tableName, columnName, specialConvert));
            }
            String defaultValue = modifyColumnContext.getDefaultValue();
            // A null default drops any existing default. A non-null default is set after
            // quoteDefaultValue formats it for the column's generic type.
            if (Objects.isNull(defaultValue)) {
                modifyColumnSqlList.add(this.getModifyColumnDropDefaultSql(tableName, columnName, specialConvert));
            } else {
                modifyColumnSqlList.add(this.getModifyColumnSetDefaultSql(tableName, columnName, defaultValue, modifyColumnContext.getColumnType(), specialConvert));
            }

        }
        // Rename statements come after all type, constraint and default statements.
        List<String> modifyColumnNameSqlList = getModifyColumnNameSql(ddlTableContext, specialConvert, reverse);
        if (CollectionUtils.isNotEmpty(modifyColumnNameSqlList)) {
            modifyColumnSqlList.addAll(getModifyColumnNameSql(ddlTableContext, specialConvert, reverse));
        }
        return modifyColumnSqlList;
    }

    /**
     * Builds ALTER TABLE ... ALTER COLUMN ... SET NOT NULL, quoting the names only when
     * specialConvert is true.
     */
    private String getModifyColumnNotNullSql(String tableName, String columnName, boolean specialConvert) {
        return "ALTER TABLE " + (specialConvert ? getSpecialTableName(tableName) : tableName) + " ALTER COLUMN " + (specialConvert ? getSpecialColumnName(columnName) : columnName) + " SET NOT NULL";
    }

    private String getModifyColumnNullSql(String tableName, String columnName, boolean specialConvert) {
        return "ALTER TABLE " + (specialConvert ? getSpecialTableName(tableName) : tableName) + " ALTER COLUMN " + (specialConvert ? getSpecialColumnName(columnName) : columnName) + " DROP NOT NULL";
    }

    /**
     * The default value is formatted by the inherited quoteDefaultValue according to the generic
     * column type.
     */
    private String getModifyColumnSetDefaultSql(String tableName, String columnName, String defaultValue, CommonColumnTypeEnum columnTypeEnum, boolean specialConvert) {
        return "ALTER TABLE " + (specialConvert ? getSpecialTableName(tableName) : tableName) + " ALTER COLUMN " + (specialConvert ? getSpecialColumnName(columnName) : columnName) + " SET DEFAULT " + quoteDefaultValue(defaultValue, columnTypeEnum);
    }

    private String getModifyColumnDropDefaultSql(String tableName, String columnName, boolean specialConvert) {
        return "ALTER TABLE " + (specialConvert ? getSpecialTableName(tableName) : tableName) + " ALTER COLUMN " + (specialConvert ? getSpecialColumnName(columnName) : columnName) + " DROP DEFAULT ";
    }


    @Override
    protected String getColumnTypeAdapter(CommonColumnTypeEnum columnType) {
        // Returns null for any generic type that has no entry in PG_COLUMN_TYPE.
        return PG_COLUMN_TYPE.get(columnType);
    }

    @Override
    public void SqlErrorHandler(String serviceName, String errorMessage,String taskId) {
        // The base error handling always runs first. The PostgreSQL-specific repair below runs
        // only for varchar overflow errors.
        super.SqlErrorHandler(serviceName, errorMessage,taskId);
        // Takes the first table name after INSERT INTO or UPDATE, with an optional backtick or
        // double quote around it. For example, a message containing INSERT INTO "orders" yields
        // orders. Only letters, digits and underscores are captured, and the result is null when
        // nothing matches.
        String tableNamePatterns = "(?i)(?:INSERT INTO|UPDATE)\\s+[`\"]?([a-zA-Z0-9_]+)[`\"]?";
        Pattern tablePattern = Pattern.compile(tableNamePatterns, Pattern.CASE_INSENSITIVE);
        Matcher tableMatcher = tablePattern.matcher(errorMessage);
        String tableName = tableMatcher.find() ? tableMatcher.group(1) : null;
        // Only PostgreSQL's varchar overflow message starts the repair; any other error ends after
        // the base handling.
        String pattern = "value too long for type character varying";
        Pattern truncatePattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        boolean checkError = truncatePattern.matcher(errorMessage).find();
        if (checkError) {
            // The import file id is cached per task under the key "fileid" plus taskId in the
            // ebuilder-installer region. If it is empty, the error is logged and nothing else
            // happens.
            String fileId = Util.null2String(baseCache.get("ebuilder-installer", "fileid" + taskId));
            if(StringUtils.isEmpty(fileId)) {
                logger.error("SqlErrorHandler 文件id是空", new Exception("文件id是空"));
                return;
            }
            File tempFile = installerFileUtil.getTempDir();
            try {
                // Long.valueOf throws NumberFormatException for a non-numeric id. That is the only
                // exception caught here: the temp directory is force-deleted, and a failed delete
                // is logged.
                List<File> files = processImportFileId(Long.valueOf(fileId), tempFile);
                // The first .zip among the top-level entries is unpacked again into SYS_TMP_DIR,
                // and only service_table_structure.sts is read from it.
                files.stream().filter(x -> x.getName().endsWith(".zip")).findFirst().ifPresent(zipFile -> {
                    String tempDir = EbuilderInstallerConst.SYS_TMP_DIR;
                    installerFileUtil.unzipFile(tempDir, zipFile).stream().filter(x -> "service_table_structure.sts".equals(x.getName())).findFirst().ifPresent(tableStructureFile -> {
                        String serviceTableStructureStr = FileUtil.readString(tableStructureFile, StandardCharsets.UTF_8);
                        // The expected JSON shape is service name, then a list of maps from table
                        // name to a map of column name to declared type.
                        Map<String, List<Map<String, Map<String, String>>>> serviceTableStructureMap = JSONObject.parseObject(serviceTableStructureStr, new TypeReference<Map<String, List<Map<String, Map<String, String>>>>>() {
                        });
                        List<Map<String, Map<String, String>>> serviceNameList = serviceTableStructureMap.get(serviceName);
                        for (Map<String, Map<String, String>> mapMap : serviceNameList) {
                            Map<String, String> map = Objects.nonNull(mapMap.get("tableName")) ? mapMap.get(tableName) : mapMap.get(tableName.toUpperCase());
                            // List entries that do not describe this table are skipped.
                            if (Objects.isNull(map) || map.isEmpty()) {
                                continue;
                            }

                            for (String key : map.keySet()) {
                                String fieldType = map.get(key);

                                // Only varchar and nvarchar types with a parenthesised length are
                                // handled. For example, "varchar(255)" yields 255 and the
                                // statement ALTER ... TYPE VARCHAR(255). Types with no length are
                                // skipped.
                                if (fieldType.toLowerCase().startsWith("varchar") || fieldType.toLowerCase().startsWith("nvarchar")) {
                                    Pattern compile = Pattern.compile("\\((\\d+)\\)");
                                    Matcher matcher = compile.matcher(fieldType);
                                    if (matcher.find()) {
                                        String length = matcher.group(1);
                                        String executSql = String.format("ALTER TABLE \\\"%s\\\" ALTER COLUMN \\\"%s\\\" TYPE VARCHAR(%d)", quoteIdentifierPart(tableName), quoteIdentifierPart(key), Integer.parseInt(length));
                                        // A failed ALTER is logged with the returned message, and
                                        // the loop goes on to the next column.
                                        Map<String, Object> updateResultMap = getExecuteSqlResultMap(serviceName, executSql);
                                        String updateStatus = String.valueOf(updateResultMap.get("status"));
                                        if ("fail".equals(updateStatus.toLowerCase())) {
                                            logger.error("数据源执行增加字段长度sql异常" + updateResultMap.get("message"),new Exception());
                                        }
                                    }
                                }
                            }
                        }
                    });
                });
            } catch (NumberFormatException e) {
                try {
                    FileUtils.forceDelete(tempFile);
                } catch (Exception exxx) {
                    logger.error("TaskId:{}, EbuilderInstallerSpceialServiceImpl--->forceDelete template file fail: ",
                            taskId, exxx);
                }
            }
        }




    }
    private static String quoteIdentifierPart(String identifier) {
        // Doubles backslashes and double quotes, so a"b becomes a""b, keeping the name inside the
        // quoted identifier.
        return identifier.replace("\\", "\\\\").replace("\"", "\"\"");
    }

    /**
     * Downloads the zip for the file id into the given directory, unpacks it there and returns the
     * first-level entries. The stopwatch only times the two steps.
     */
    private List<File> processImportFileId(Long fileId, File tempParentFile) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("解析文件，获取zip文件");
        File zipFile = installerFileUtil.getZipFile(tempParentFile.getAbsolutePath(), fileId);
        stopWatch.stop();

        stopWatch.start("解压文件，获取第一层文件");
        List<File> files = installerFileUtil.unzipFile(tempParentFile.getAbsolutePath(), zipFile);
        stopWatch.stop();
        return files;
    }
    /**
     * The SQL is Base64-encoded before it is sent. It runs against the service's logic data source
     * with group key "0" and no tenant key. The caller reads "status" and "message" from the
     * returned map.
     */
    private Map<String, Object> getExecuteSqlResultMap(String serviceName, String updateSql) {
        ExecuteSqlEntity updateEntity = new ExecuteSqlEntity();
        updateEntity.setGroupId(serviceName);
        updateEntity.setSql(Base64.encode(updateSql));
        updateEntity.setSourceType(SourceType.LOGIC);
        updateEntity.setUnnecessaryTenantKey(true);
        updateEntity.setGroupKey("0");
        Map<String, Object> updateResultMap = dataSetService.executeSql(updateEntity);
        return updateResultMap;
    }

}
