/*
 * Translates the installer's database-neutral DDL and data operations into Oracle SQL text,
 * registered as the Spring service named "oracle". Value rendering runs through handleStringValue
 * and handleNumberValue, which pick a literal form (to_date, to_clob, TO_BLOB, quoted or bare)
 * from the target column type. getBatchInsertValue and getBatchInsertValuePrepared turn each
 * record into a "SELECT ... FROM DUAL" row shaped to be joined by the " UNION ALL " separator this
 * class returns. The DDL builders emit ALTER TABLE statements, renaming a table instead of
 * dropping it and splitting column type changes by whether clob is involved. SqlErrorHandler
 * reacts to ORA-12899 errors by looking up the column through DataSetService and widening varchar
 * columns to 3000.
 */
package com.zalmevel.ebuilder.common.installer.common.sql.sub;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.common.installer.common.enmus.CommonColumnTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.sql.AbstractSqlMapping;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlColumnContext;
import com.zalmevel.ebuilder.common.installer.common.sql.ddl.DdlTableContext;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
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
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 将DDL语句转换为oracle
 */
@Service("oracle")
public class OracleSqlMapping extends AbstractSqlMapping {

    /**
     * Maps each neutral column type to an Oracle type name; an enum value absent here makes
     * getColumnTypeAdapter return null. TIME becomes char(8) so an hh24:mi:ss text fits exactly,
     * and both DATE and DATETIME map to date.
     */
    protected static Map<CommonColumnTypeEnum, String> ORACLE_COLUMN_TYPE = new HashMap<>();

    static {
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.VARCHAR, "varchar2");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.TINYINT, "number");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.INT, "int");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.BIGINT, "number");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.DECIMAL, "decimal");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.FLOAT, "float");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.DOUBLE, "float");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.TEXT, "clob");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.MEDIUM_TEXT, "clob");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.LONG_TEXT, "clob");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.DATE, "date");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.TIME, "char(8)");
        ORACLE_COLUMN_TYPE.put(CommonColumnTypeEnum.DATETIME, "date");
    }

    /**
     * Reports the handler type, the same string as the Spring bean name.
     */
    @Override
    public String getHandelType() {
        return "oracle";
    }

    @Override
    public String getBatchValuePre() {
        // A single space as the batch prefix, since each row built below already starts with its
        // own SELECT keyword.
        return " ";
    }

    @Override
    public String getBatchValueUnion() {
        return " UNION ALL ";
    }

    @Override
    public List<String> getBatchInsertValue(List<String> fieldList, Map<String, String> fieldMap, List<Map<String, Object>> recordList) {
        List<String> batchValues = new ArrayList<>();
        for (Map<String, Object> record : recordList) {
            StringBuilder valueContent = new StringBuilder("SELECT ");
            for (String field : fieldList) {
                String fieldType = fieldMap.get(field.toLowerCase());
                Object value = record.get(field.toLowerCase());
                valueContent.append(handleValue(value, fieldType)).append(",");
            }
            // Overwrites the trailing comma with a space so FROM DUAL follows; with no fields it
            // overwrites the space after SELECT instead.
            valueContent.setCharAt(valueContent.length() - 1, ' ');
            valueContent.append("FROM DUAL");
            batchValues.add(valueContent.toString());
        }
        return batchValues;
    }

    @Override
    public String getSpecialSymbolLeft() {
        // Oracle quotes identifiers with double quotes on both sides, so the right symbol reuses
        // the left one.
        return "\"";
    }

    @Override
    public String getSpecialSymbolRight() {
        return getSpecialSymbolLeft();
    }

    private static final Logger logger = LoggerFactory.getLogger(OracleSqlMapping.class);

    /**
     * Renders a string as an Oracle SQL literal for the given column type. Branch order matters:
     * blank values are handled first, so the date, blob, number and string branches below only
     * ever see text with non-whitespace content.
     */
    @Override
    public String handleStringValue(String value, String columnType) {
        StringBuilder handleValue = new StringBuilder();
        // Blank input: numeric and date-like types get NULL, clob gets EMPTY_CLOB() for an empty
        // string but to_clob('   ') for whitespace only, and any other type keeps the blank text
        // quoted.
        if (StringUtils.isBlank(value)) {
            if (StringUtils.equalsAnyIgnoreCase(columnType,
                    "int", "bigint", "tinyint", "float", "double", "decimal", "datetime", "date", "smallint", "number")) {
                handleValue.append("NULL");
            } else if (StringUtils.equalsAnyIgnoreCase(columnType, "clob")) {
                if (StringUtils.isNotEmpty(value)) {
                    handleValue.append("to_clob('").append(value).append("')");
                } else {
                    handleValue.append("EMPTY_CLOB()");
                }
            } else {
                handleValue.append("'").append(value).append("'");
            }
        } else if (StringUtils.startsWithIgnoreCase(columnType, "timestamp") || StringUtils.startsWithIgnoreCase(columnType, "date")) {
            if (value.length() == 19 && value.contains("T")) {
                String pattern = "yyyy-MM-dd'T'HH:mm:ss";
                try {
                    LocalDateTime localDateTime = LocalDateTime.parse(value, DateTimeFormatter.ofPattern(pattern));
                    value = localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                } catch (Exception e) {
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
            } else if (NumberUtil.isLong(value) && value.length() != 4 && value.length() != 8) {
                DateTime date = DateUtil.date(Long.parseLong(value));
                value = date.toString("yyyy-MM-dd HH:mm:ss");
            }

            handleValue.append("to_date('").append(value).append("','");
            // The Oracle mask is chosen by the final text length: 4 gives yyyy, 5 hh24:mi, 7
            // yyyy-mm, 10 yyyy-mm-dd, any other length the full date-time mask. Length 8 is
            // ambiguous, so an all-digit value takes yyyymmdd and a value with colons takes
            // hh24:mi:ss.
            switch (value.length()) {
                case 4:
                    handleValue.append("yyyy");
                    break;
                case 5:
                    handleValue.append("hh24:mi");
                    break;
                case 7:
                    handleValue.append("yyyy-mm");
                    break;
                case 8:
                    handleValue.append(NumberUtil.isLong(value) ? "yyyymmdd" : "hh24:mi:ss");
                    break;
                case 10:
                    handleValue.append("yyyy-mm-dd");
                    break;
                default:
                    handleValue.append("yyyy-mm-dd hh24:mi:ss");
                    break;
            }
            handleValue.append("')");
        } else if (StringUtils.equalsIgnoreCase("blob", columnType)) {
            // The text is cast to raw bytes and then wrapped as a BLOB.
            handleValue.append("TO_BLOB(UTL_RAW.CAST_TO_RAW('").append(value).append("'))");
        } else if (StringUtils.equalsAnyIgnoreCase(columnType,
                "number", "numeric")) {
            // Text that BigDecimal accepts, such as 12.5 or 1E3, is emitted bare; anything else,
            // such as abc, is quoted instead.
            if (isNumericLiteral(value)) {
                handleValue.append(value);
            } else {
                handleValue.append("'").append(value).append("'");
            }
        } else {

            // All remaining types become quoted strings; clob columns additionally wrap their text
            // in to_clob.
            boolean isClob = CharSequenceUtil.equalsIgnoreCase("clob", columnType);

            // Values over 1000 characters are cut into chunks, each quoted separately and
            // concatenated with ||.
            if (value.length() > 1000) {
                StringBuilder formatValue = new StringBuilder();
                // The chunk length comes from ImportUtils.recursionHandleToClobStr, and
                // StrUtil.split cuts the value into pieces of that many characters.
                int realSplit = ImportUtils.recursionHandleToClobStr(value, 1000, 10);
                String[] split = StrUtil.split(value, realSplit);
                // Pieces are adjusted before quoting so a closing parenthesis at a chunk start
                // moves back to the chunk it belongs with.
                handleBracketContent(split);
                for (int i = 0; i < split.length; i++) {
                    String tempStr = split[i];

                    // A backslash-escaped quote gets an extra backslash in each chunk, the same
                    // rewrite the short path applies.
                    if (StringUtils.contains(tempStr, "\\'")) {
                        tempStr = tempStr.replace("\\'", "\\\\'");
                    }

                    if (isClob) {
                        formatValue.append("to_clob(").append("'").append(tempStr).append("'").append(")");
                    } else {
                        formatValue.append("'").append(tempStr).append("'");
                    }
                    if (i != (split.length - 1)) {
                        formatValue.append("||");
                    }
                }
                // For clob the concatenation of to_clob pieces is wrapped once more, e.g.
                // to_clob(to_clob('a')||to_clob('b')).
                if (isClob) {
                    formatValue.insert(0, "to_clob(").append(")");
                }
                value = formatValue.toString();
                handleValue.append(value);
            } else {
                if (StringUtils.contains(value, "\\'")) {
                    value = value.replace("\\'", "\\\\'");
                }
                if (isClob) {
                    if (StringUtils.isNotBlank(value)) {
                        handleValue.append("to_clob(").append("'").append(value).append("'").append(")");
                    } else {
                        handleValue.append("EMPTY_CLOB()");
                    }
                } else {
                    handleValue.append("'").append(value).append("'");
                }
            }
        }
        return String.valueOf(handleValue);
    }

    /**
     * Reports whether BigDecimal can parse the whole text; only non-blank text reaches it, because
     * handleStringValue handles blank input first.
     */
    private static boolean isNumericLiteral(String value) {
        try {
            new BigDecimal(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Walks chunks from the second on; when a chunk contains ')' with no '(' before it, the text
     * up to and including that first ')' is appended to the previous chunk. For example "ab(c" and
     * "d)ef" become "ab(cd)" and "ef". Chunks therefore change length, and a chunk emptied this
     * way stays as an empty string.
     */
    private static void handleBracketContent(String[] split) {
//      从第二段开始遍历
        for (int i = 1; i < split.length; i++) {
            String tempStr = split[i];
            if (StringUtils.contains(tempStr, ")")) {
                int firstLeft = tempStr.indexOf("(");
                int firstRight = tempStr.indexOf(")");
                if (firstLeft == -1 || firstRight < firstLeft) {
//                  从开头移动到第一个右括号(含)的内容并入前一段
                    String moveStr = tempStr.substring(0, firstRight + 1);
                    split[i - 1] += moveStr;
                    split[i] = split[i].substring(firstRight + 1);
                }
            }
        }
    }


    @Override
    public String handleNumberValue(Object value, String columnType) {
        String handleValue;
        if (StringUtils.startsWithIgnoreCase(columnType, "timestamp") || StringUtils.startsWithIgnoreCase(columnType, "date")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeText = format.format(value);
            handleValue = "TO_DATE('" + timeText + "','YYYY-MM-DD HH24:MI:SS')";
        } else if (StringUtils.containsIgnoreCase(columnType, "char")) {
            handleValue = "'" + value.toString() + "'";
        } else {
            handleValue = value.toString();
        }
        return handleValue;
    }

    @Override
    public String getSpecialTableName(String table) {
        // Oracle folds unquoted names to upper case, so the name is uppercased before the parent
        // applies its handling, keeping a quoted name equal to the stored one.
        return super.getSpecialTableName(table.toUpperCase());
    }

    @Override
    public String getSpecialColumnName(String columnName) {
        return super.getSpecialColumnName(columnName);
    }

    @Override
    public String preHandleString(String value) {

        if (StringUtils.contains(value, "'")) {
//                单引号变成两个单引号, 然后oracle解析的时候就会转成'
            value = value.replace("'", "''");

            if (StringUtils.contains(value, "\\'")) {
                value = value.replace("\\'", "'");
            }
        }

//              替换关键字
        value = value.replaceAll("#\\{", "\\\\\\#{");
        return super.preHandleString(value);
    }

    @Override
    public List<String> getBatchInsertValuePrepared(List<String> fieldList, List<Map<String, Object>> recordList) {
        List<String> batchValues = new ArrayList<>();
//        批量数据 SELECT XXX,XXX,xx FROM DUAL UNION ALL SELECT XXX,XXX,xx1 FROM DUAL
        for (int i = 0; i < recordList.size(); i++) {
            StringBuilder valueContent = new StringBuilder("SELECT ");
            for (int j = 0; j < fieldList.size(); j++) {
                valueContent.append("?,");
            }
            valueContent.setCharAt(valueContent.length() - 1, ' ');
            valueContent.append("FROM DUAL");
            batchValues.add(valueContent.toString());
        }
        return batchValues;
    }

    @Override
    public String getDropTableSql(DdlTableContext ddlTableContext, boolean specialConvert, Long taskId) {
        String tableName = ddlTableContext.getTableName();
        String specialTableName = specialConvert ? getSpecialTableName(tableName) : tableName;
        tableName += ("_" + taskId);

        // 处理名称长度
        if(StringUtils.length(tableName) > 30){
            // A name over 30 characters is replaced by nine random letters from the given
            // code-point range plus "_" and the task id; e.g. task 12345 gives a 15-character
            // name.
            tableName = RandomStringUtils.random(9, 65, 90, true, false) + "_" + taskId;
        }
//        以重命名表代替删除表

        return "ALTER TABLE " + specialTableName + " RENAME TO " + tableName;
    }

    @Override
    public String getAddColumnSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        String tableName = ddlTableContext.getTableName();
        StringBuilder addColumnSql = new StringBuilder("ALTER TABLE ");
        addColumnSql.append(specialConvert ? getSpecialTableName(tableName) : tableName).append(" ADD (");
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            addColumnSql.append(getAddColumnPart(columnContext, specialConvert)).append(",");
        }
        // The last comma becomes the closing parenthesis.
        addColumnSql.setCharAt(addColumnSql.length() - 1, ')');
        return addColumnSql.toString();
    }

    @Override
    public List<String> getDropColumnSql(DdlTableContext ddlTableContext, boolean specialConvert) {
        String tableName = ddlTableContext.getTableName();
        StringBuilder dropColumnSql = new StringBuilder("ALTER TABLE ");
        dropColumnSql.append(specialConvert ? getSpecialTableName(tableName) : tableName).append(" DROP (");
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            String columnName = columnContext.getColumnName();
            dropColumnSql.append(specialConvert ? getSpecialColumnName(columnName) : columnName).append(",");
        }
        dropColumnSql.setCharAt(dropColumnSql.length() - 1, ')');
        return Collections.singletonList(dropColumnSql.toString());
    }

    @Override
    public List<String> getModifyColumnTypeSql(DdlTableContext ddlTableContext, boolean specialConvert, boolean reverse) {
        String tableName = ddlTableContext.getTableName();
        tableName = specialConvert ? getSpecialTableName(tableName) : tableName;
        StringBuilder modifyColumnTypeSql = new StringBuilder("ALTER TABLE ").append(tableName).append(" MODIFY (");
        List<String> modifyColumnTypeSqlList = new ArrayList<>();
        List<String> modifyColumnNameSqlList = new ArrayList<>();
        // Stays true while every column met is clob, in which case the shared MODIFY statement is
        // left out.
        boolean onlyClob = true;
        for (DdlColumnContext columnContext : ddlTableContext.getColumnContexts()) {
            // 数据字典修改内容
            DdlColumnContext modifyColumnContext;
            if (reverse) {
                modifyColumnContext = columnContext;
                columnContext = columnContext.getModifyColumnContext();
            } else {
                modifyColumnContext = columnContext.getModifyColumnContext();
            }

            CommonColumnTypeEnum columnType = columnContext.getColumnType();
            CommonColumnTypeEnum modifyColumnType = modifyColumnContext.getColumnType();
            String columnName = columnContext.getColumnName();
            String modifyColumnName = modifyColumnContext.getColumnName();

            // oracle类型适配是对象 所以只能 比较 clob 类型字符串
            if (StringUtils.equalsIgnoreCase("clob", getColumnTypeAdapter(columnType))) {
                // Both sides clob: the type stays and only the name may change.
                if (StringUtils.equalsIgnoreCase("clob", getColumnTypeAdapter(modifyColumnType))) {
                    // clob > clob 无需修改类型
                    addModifyColumnNameSql(specialConvert, columnName, modifyColumnName, tableName, modifyColumnNameSqlList);
                } else {
                    // clob > 其他类型: 添加新的字段并删除原字段
                    String addColumnSql = "ALTER TABLE " + tableName + " ADD " + getAddColumnPart(modifyColumnContext, specialConvert);
                    // The drop uses the raw column name without special conversion and is queued
                    // after the add.
                    String dropColumnSql = "ALTER TABLE " + tableName + " DROP " + columnName;
                    modifyColumnTypeSqlList.add(addColumnSql);
                    modifyColumnTypeSqlList.add(dropColumnSql);
                }
            } else {
                onlyClob = false;
                modifyColumnTypeSql.append(getAddColumnPart(modifyColumnContext, specialConvert)).append(",");
                addModifyColumnNameSql(specialConvert, columnName, modifyColumnName, tableName, modifyColumnNameSqlList);
            }
        }
        // Emitted only when at least one non-clob column contributed a definition.
        if (!onlyClob) {
            modifyColumnTypeSql.setCharAt(modifyColumnTypeSql.length() - 1, ')');
            modifyColumnTypeSqlList.add(modifyColumnTypeSql.toString());
        }
        // Renames are appended after all type changes.
        modifyColumnTypeSqlList.addAll(modifyColumnNameSqlList);
        return modifyColumnTypeSqlList;
    }

    /**
     * Adds a RENAME COLUMN statement only when the names differ ignoring case, so a change of
     * letter case alone produces nothing.
     */
    protected void addModifyColumnNameSql(boolean specialConvert, String columnName, String modifyColumnName, String tableName, List<String> modifyColumnNameSqlList) {
        if (StringUtils.equalsIgnoreCase(columnName, modifyColumnName)) {
            return;
        }
        String modifyColumnNameSql = "ALTER TABLE " + (specialConvert ? getSpecialTableName(tableName) : tableName) +
                " RENAME COLUMN " + (specialConvert ? getSpecialColumnName(columnName) : columnName) +
                " TO " + (specialConvert ? getSpecialColumnName(modifyColumnName) : modifyColumnName);
        modifyColumnNameSqlList.add(modifyColumnNameSql);
    }

    @Override
    protected String getColumnTypeAdapter(CommonColumnTypeEnum columnType) {
        // Returns null for a type with no Oracle mapping.
        return ORACLE_COLUMN_TYPE.get(columnType);
    }

    /**
     * Injected by Spring; runs the metadata query and the widening ALTER for SqlErrorHandler.
     */
    @Resource
    private DataSetService dataSetService;

    @Override
    public void SqlErrorHandler(String serviceName, String errorMessage, String taskId) {
        super.SqlErrorHandler(serviceName, errorMessage, taskId);
        String columnName="";
        String tableName="";
        // The localized message names three quoted identifiers; groups 2 and 3 are taken as table
        // and column, skipping the first.
        Matcher matcher = Pattern.compile("ORA-12899: 列 \"([a-zA-Z0-9_]+)\"\\.\"([a-zA-Z0-9_]+)\"\\.\"([a-zA-Z0-9_]+)\" 的值太大",
                Pattern.CASE_INSENSITIVE).matcher(errorMessage);

        if (matcher.find()) {
            tableName=matcher.group(2);
            columnName=matcher.group(3);
        } else {
            // Fallback for the English message form; the first quoted name in the pair is used as
            // the column.
            Pattern columnPattern = Pattern.compile("ORA-12899: value too large for column '([a-zA-Z0-9_]+)'.'([a-zA-Z0-9_]+)'", Pattern.CASE_INSENSITIVE);
            Matcher columnMatcher = columnPattern.matcher(errorMessage);
            //获取列:
            columnName = columnMatcher.find() ? columnMatcher.group(1) : null;
            //获取表名:
            Pattern tablePattern = Pattern.compile("table '([a-zA-Z0-9_]+)'", Pattern.CASE_INSENSITIVE);
            Matcher tableMatcher = tablePattern.matcher(errorMessage);
            tableName = tableMatcher.find() ? tableMatcher.group(1) : null;
            // When only the column was found, the table name is taken from the first INSERT INTO
            // or UPDATE target in the message, with an optional backquote or double quote around
            // it.
            if (StringUtils.isNotEmpty(columnName) && StringUtils.isEmpty(tableName)) {
                tablePattern = Pattern.compile("(?i)(?:INSERT INTO|UPDATE)\\s+[`\"]?([a-zA-Z0-9_]+)[`\"]?", Pattern.CASE_INSENSITIVE);
                tableMatcher = tablePattern.matcher(errorMessage);
                tableName = tableMatcher.find() ? tableMatcher.group(1) : null;
            }
        }

        if (StringUtils.isEmpty(columnName) || StringUtils.isEmpty(tableName)){
            return;
        }
        // Both names go into the query exactly as matched, so they must match the case stored in
        // the dictionary.
        String sql = "SELECT DATA_TYPE, DATA_LENGTH FROM USER_TAB_COLUMNS WHERE TABLE_NAME = '" + tableName + "' AND COLUMN_NAME = '" + columnName + "'";
        ExecuteSqlEntity entity = new ExecuteSqlEntity();
        entity.setGroupId(serviceName);
        // The SQL text is sent Base64-encoded to the data set service, against the logic source
        // with group key "0" and no tenant key.
        entity.setSql(Base64.encode(sql));
        entity.setSourceType(SourceType.LOGIC);
        entity.setUnnecessaryTenantKey(true);
        entity.setGroupKey("0");
        Map<String, Object> resultMap = dataSetService.executeSql(entity);
        String status = String.valueOf(resultMap.get("status"));
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultMap.get("records");
        // A failed query is only logged; the code then relies on the records list being empty to
        // stop.
        if ("fail".equals(status.toLowerCase())) {
            logger.error("数据源执行查询字段长度sql异常" + resultMap.get("message"), new Exception());
        }
        if (CollectionUtils.isEmpty(dataList)) {
            return ;
        }
        // Only the first row is read, with case-insensitive keys so DATA_TYPE and DATA_LENGTH
        // resolve in whatever case the result returns them.
        CaseInsensitiveMap map = new CaseInsensitiveMap(dataList.get(0));
        String columnType = Util.null2String(map.get("DATA_TYPE"));
        String characterMaximumLength = Util.null2String(map.get("DATA_LENGTH"));
        logger.error("SqlErrorHandler 表名:{}, 字段名:{}, 当前字段类型:{}, 当前字段长度:{}", tableName, columnName,columnType, characterMaximumLength, new Exception());
        String updateSql = "";
        // Widening applies only to types starting with varchar and a positive length; for instance
        // a VARCHAR2 column of length 50 matches here and is modified to VARCHAR(3000).
        if(columnType.toLowerCase().startsWith("varchar") &&  Integer.parseInt(characterMaximumLength)>0){
            updateSql = String.format("ALTER TABLE \\\"%s\\\" MODIFY \\\"%s\\\" VARCHAR(3000)", tableName, columnName);

        }else if(columnType.toLowerCase().startsWith("varchar2") && Integer.parseInt(characterMaximumLength)>0){
            updateSql = String.format("ALTER TABLE \\\"%s\\\" MODIFY \\\"%s\\\" VARCHAR2(3000)", tableName, columnName);

        }
        // Any other type leaves updateSql empty and nothing is changed.
        if (StringUtils.isEmpty(updateSql)){
            return ;
        }
        ExecuteSqlEntity updateEntity = new ExecuteSqlEntity();
        updateEntity.setGroupId(serviceName);
        updateEntity.setSql(Base64.encode(updateSql));
        updateEntity.setSourceType(SourceType.LOGIC);
        updateEntity.setUnnecessaryTenantKey(true);
        updateEntity.setGroupKey("0");
        // The ALTER is sent the same way as the lookup; a failure is logged and not rethrown.
        Map<String, Object> updateResultMap = dataSetService.executeSql(updateEntity);
        String updateStatus = String.valueOf(updateResultMap.get("status"));
        if ("fail".equals(updateStatus.toLowerCase())) {
            logger.error("数据源执行增加字段长度sql异常" + updateResultMap.get("message"), new Exception());
        }


    }
}
