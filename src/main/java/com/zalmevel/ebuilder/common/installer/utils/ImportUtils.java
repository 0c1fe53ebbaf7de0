/*
 * Helpers that an installer import uses to turn exported table data into rows in the target
 * database. Exported files are merged into a map from table name to rows, and table keys are
 * normalised to bare names. Rows are then rewritten: primary and foreign keys are remapped through
 * per-table old-to-new id maps or given new ids by a rule, and audit and tenant columns are
 * overwritten. Values are rendered as dialect-specific SQL literals for INSERT and UPDATE text,
 * and key lists become where-clause chunks of at most thirty values. Apart from shared serializers
 * and the database type read at load, no state is kept between calls. Callers own the maps they
 * pass in, and several methods change the records or maps they receive.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.druid.proxy.jdbc.ClobProxyImpl;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oscar.jdbc.OscarClob;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.map.bridge.EiSpringBeanBridge;
import com.zalmevel.common.ei.strategy.WhereContextService;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecord;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerUpdateRecordDt;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportParam;
import com.zalmevel.ebuilder.common.installer.common.consts.EbuilderInstallerConst;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.EncryptTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.dto.IeUpdateDTO;
import com.zalmevel.ebuilder.common.installer.dto.IeUpdateInfoDTO;
import com.zalmevel.publishkit.api.util.PublishKitUtil;

import dm.jdbc.driver.DmdbNClob;

import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class ImportUtils {
    private static Logger logger = LoggerFactory.getLogger(ImportUtils.class);

    private static Gson gson = new GsonBuilder().create();

    /**
     * One shared Jackson mapper backs toJsonString and toBuilderJson. ObjectMapper is thread-safe
     * once configured, so a single static instance serves every caller.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Read once when the class is initialised and used only by getDatePart, which compares it with
     * case-sensitive equals. The other dialect switches call DatabaseUtil.getDatabaseId() on every
     * call and compare ignoring case.
     */
    private static final String DATABASE_TYPE = DatabaseUtil.getDatabaseId();

    /**
     * A null argument throws NullPointerException at getClass, so callers must pass a value.
     */
    public static String getColumnPart(Object columnValue) {

        Class<?> aClass = columnValue.getClass();
        if (aClass.isAssignableFrom(CharSequence.class)) {
            return "'" + columnValue + "'";
        } else {
            return String.valueOf(columnValue);
        }
    }

    public static Boolean isHrm(String ieType) {
        // The six type names are lower-cased into a set and the argument is lower-cased too, so
        // the match ignores case: "org_employee" and "ORG_Employee" both give TRUE. A blank
        // argument gives FALSE without building the set.
        return StringUtils.isNotBlank(ieType) ? Arrays.stream("ORG_EMPLOYEE,ORG_POSITION,ORG_DEPARTMENT,ORG_SUBCOMPANY,ORG_GRADE,AUTH_ROLE".split(",")).map(String::toLowerCase).collect(Collectors.toSet()).contains(ieType.toLowerCase()) : Boolean.FALSE;
    }

    /**
     * The chunks are subList views backed by objList, so changing objList afterwards affects the
     * returned chunks. A list no longer than size comes back as the only element, as the same
     * instance.
     */
    public static List<List> splitList(List objList, int size) {
        List<List> resultList = new ArrayList<>();
        int listSize = objList.size();
        if (listSize <= size) {
            resultList.add(objList);
            return resultList;
        } else {
            // Ceiling division gives the chunk count. With 7 items and size 3 it is 2 with
            // remainder 1, so 3 chunks: [0,3), [3,6), and a last chunk [6,7) that takes whatever
            // is left.
            int divisor = objList.size() / size;
            int remainder = objList.size() % size;
            if (remainder > 0) {
                divisor = divisor + 1;
            }
            for (int i = 0; i < divisor; i++) {
                if (i == divisor - 1) {
                    resultList.add(objList.subList(i * size, objList.size()));
                } else {
                    resultList.add(objList.subList(i * size, (i + 1) * size));
                }
            }
            return resultList;
        }
    }

    /**
     * Builds one conflict detail for a whole record. The key value comes from getPkValueMatchKey,
     * so a composite key is stored as comma-joined values, and the full record is kept as fastjson
     * text for later inspection.
     */
    public static List<EbuilderInstallerUpdateRecordDt> generateColumnDetail(String conflict, long updateRecordId, String pk, List<String> pkList, Map<String, Object> record) {
        EbuilderInstallerUpdateRecordDt dt = new EbuilderInstallerUpdateRecordDt();
        dt.setId(IdGenerator.generate());
        dt.setColumnKey(pk);
        dt.setColumnOriginalValue(String.valueOf(getPkValueMatchKey(pkList, record)));
        dt.setRid(updateRecordId);
        dt.setConflictType(conflict);
        dt.setRecord(JSONObject.toJSONString(record));
        return Collections.singletonList(dt);
    }

    /**
     * Produces one "更新冲突" detail per column whose incoming value differs from the target row. Key
     * columns and foreign-key columns are left out, so only ordinary data changes are reported.
     */
    public static List<EbuilderInstallerUpdateRecordDt> generateUpdateColumnDetail(long updateRecordId, Map<String, Object> record,
                                                                                   Map<String, Object> targetRecord, List<String> pkList, String fk) {

        // A null fk becomes "" so the contains check in the filter below never meets a null
        // string.
        fk = Optional.ofNullable(fk).orElseGet(() -> "");

        List<EbuilderInstallerUpdateRecordDt> dtList = new ArrayList<>();

        String finalFk = fk;
        Map<String, Object> collect = record.entrySet()
                .stream().filter(item -> {
                    // finalFk is a plain string and contains is a substring test. With fk
                    // "parent_id;form_id", for example, a column named "id" or "form" is also
                    // excluded. Columns missing from targetRecord are compared with null, so a
                    // non-null incoming value there counts as a difference.
                    return !pkList.contains(item.getKey()) && !finalFk.contains(item.getKey()) && !Objects.equals(item.getValue(), targetRecord.getOrDefault(item.getKey(), null));
                }).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        collect.forEach((k, v) -> {
            Object targetValue = targetRecord.get(k);
            EbuilderInstallerUpdateRecordDt dt = new EbuilderInstallerUpdateRecordDt();
            dt.setId(IdGenerator.generate());
            dt.setRid(updateRecordId);
            dt.setColumnKey(k);
            dt.setColumnOriginalValue(String.valueOf(v));
            dt.setColumnTargetValue(String.valueOf(targetValue));
            // The runtime class of the incoming value is stored with the strings so a reader of
            // the detail can tell, say, 5 as Long from "5" as String.
            dt.setClassType(v.getClass().getName());
            dt.setConflictType("更新冲突");
            dtList.add(dt);
        });
        return dtList;
    }

    public static String getSetSqlPart(String fieldName, Object value, String databaseId) {
        // Renders one "column=value," fragment with a trailing comma for an UPDATE SET list; the
        // caller must trim the last comma. Identifiers are quoted per dialect ("mysql" backticks,
        // "oracle" upper-cased double quotes, "sqlserver" brackets, "pg" double quotes). Any other
        // databaseId yields an empty string.
        StringBuilder updatePart = new StringBuilder("");

        // A null value becomes an explicit NULL assignment instead of being skipped, so the column
        // is cleared in the target row.
        if (value == null) {
            if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
                updatePart.append("`").append(fieldName).append("`").append("=NULL").append(",");
            } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
                updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=NULL").append(",");
            } else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
                updatePart.append("[").append(fieldName).append("]").append("=NULL").append(",");
            } else if (StringUtils.equalsIgnoreCase(databaseId, "pg")) {
                updatePart.append("\"").append(fieldName).append("\"").append("=NULL").append(",");
            }
        } else {

            Class<?> clazz = value.getClass();
            if (clazz == String.class || clazz == JSONObject.class || clazz == JSONArray.class) {

                String strValue = value.toString();
                // parseString escapes quotes, and on mysql backslashes, before the value is
                // wrapped in single quotes below.
                strValue = ImportUtils.parseString(strValue);
                if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
                    updatePart.append("`").append(fieldName).append("`=").append("'" + strValue + "'").append(",");
                } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
                    try {
                        // The parse is only a test. If the text fits "yyyy-MM-dd HH:mm:ss" it is
                        // sent through TO_DATE, and a ParseException moves it to the plain or CLOB
                        // path in the catch block.
                        DateUtils.parseDate(strValue, "yyyy-MM-dd HH:mm:ss");
                        strValue = "TO_DATE('" + strValue + "' , 'yyyy-mm-dd hh24:mi:ss')";
                        updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=").append(strValue).append(",");
                    } catch (ParseException e) {
//                        oracle无法直接插clob,无法直接插长json
                        if (strValue.length() >= 3000) {
                            StringBuilder formatValue = new StringBuilder();
                            // Long Oracle text is cut into 3000-character pieces, each wrapped in
                            // TO_CLOB and joined with ||. A 7000-character value, for example,
                            // becomes three pieces of 3000, 3000 and 1000 characters.
                            String[] split = StrUtil.split(strValue, 3000);
                            for (int i = 0; i < split.length; i++) {
                                formatValue.append("TO_CLOB").append("(")
                                        .append("'")
                                        .append(split[i])
                                        .append("'").append(")");
                                if (i != split.length - 1) {
                                    formatValue.append("||");
                                }
                            }
                            strValue = formatValue.toString();
                            updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=").append(strValue).append(",");
                        } else {
                            updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=").append("'" + strValue + "'").append(",");
                        }
                    }

                } else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
                    if (StringUtils.contains(strValue, "\\'")) {
                        strValue = strValue.replace("\\'", "''");
                    }
                    updatePart.append("[").append(fieldName).append("]=").append("'" + strValue + "'").append(",");
                } else if (StringUtils.equalsIgnoreCase(databaseId, "pg")) {
                    try {
                        DateUtils.parseDate(strValue, "yyyy-MM-dd HH:mm:ss");
                        strValue = new StringBuilder().append("to_timestamp('")
                                .append(strValue).append("','")
                                .append("YYYY-MM-DD HH24:MI:SS").append("')").toString();
                        updatePart.append("\"").append(fieldName).append("\"").append("=").append(strValue).append(",");
                    } catch (ParseException e) {
                        updatePart.append("\"").append(fieldName).append("\"").append("=").append("'").append(strValue).append("',");
                    }
                }

            } else if (clazz == Boolean.class) {
                // Oracle and SQL Server receive 1 or 0 for a Boolean; mysql and pg receive the
                // Boolean's own text, true or false.
                if (StringUtils.equalsIgnoreCase(databaseId, "oracle") || StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
//                oracle没有boolean类型，需要手动转1/0
//                sqlserver要用1/0
                    if ((boolean) value) {
                        value = 1;
                    } else {
                        value = 0;
                    }
                }
                if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
                    updatePart.append("`").append(fieldName).append("`=").append(value + "").append(",");
                } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
                    updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=").append(value + "").append(",");
                } else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
                    updatePart.append("[").append(fieldName).append("]=").append(value + "").append(",");
                } else if (StringUtils.equalsIgnoreCase(databaseId, "pg")) {
                    updatePart.append("\"").append(fieldName).append("\"").append("=").append(value + "").append(",");
                }

            } else {
                // Numbers and any other type are written unquoted through string concatenation, so
                // their toString must already be valid SQL for the column.
                if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
                    updatePart.append("`").append(fieldName).append("`=").append(value + "").append(",");
                } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
                    updatePart.append("\"").append(fieldName.toUpperCase()).append("\"").append("=").append(value + "").append(",");
                } else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
                    updatePart.append("[").append(fieldName).append("]=").append(value + "").append(",");
                } else if (StringUtils.equalsIgnoreCase(databaseId, "pg")) {
                    updatePart.append("\"").append(fieldName).append("\"").append("=").append(value + "").append(",");
                }
            }
        }
        return updatePart.toString();
    }

    /*
     * @Description 生成批处理sql中的 (...) and (...)
     *
     * @Param recordList
     *
     * @Param fieldMap
     *
     * @Return java.lang.String[]
     **/
    public static String[] generateBatchInsertSql(List<Map<String, Object>> recordList, Map<String, String> fieldMap) {

        // Returns two strings: the parenthesised column list and the comma-joined value tuples,
        // for example "(`id`,`name`)" and "(1,'a'),(2,'b')". fieldMap maps column name to its
        // database data type, and that type drives the conversions below. The dialect is taken
        // from DatabaseUtil on each call and here matches "postgresql" for PostgreSQL.
        StringBuilder fieldContent = new StringBuilder("(");
        List<String> batchValuesContent = new ArrayList<>();
        // Column order comes from fieldMap's key iteration. Every value tuple below walks the same
        // list, so columns and values line up as long as fieldMap is not changed during the call.
        List<String> fieldList = fieldMap.keySet().stream().collect(Collectors.toList());
        String databaseId = DatabaseUtil.getDatabaseId();
//        特殊处理字段
        for (String fieldName : fieldList) {
//            特殊处理字段名
            if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
                fieldContent.append("`").append(fieldName).append("`,");
            } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
                fieldContent.append("\"").append(fieldName.toUpperCase()).append("\",");
            } else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
                fieldContent.append("[").append(fieldName).append("],");
            } else if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
                fieldContent.append("\"").append(fieldName).append("\",");
            } else {
                fieldContent.append(fieldName).append(",");
            }
        }
        // The trailing comma is overwritten with the closing parenthesis. An empty fieldMap would
        // overwrite the opening "(" itself, so at least one column is expected.
        fieldContent.setCharAt(fieldContent.length() - 1, ')');
        for (Map<String, Object> record : recordList) {
//            特殊处理值
            StringBuilder valueContent = new StringBuilder("(");
            for (String fieldName : fieldList) {
                // A field missing from the record is treated the same as one holding null.
                Object value = record.getOrDefault(fieldName, null);
                String dataType = fieldMap.get(fieldName);
                if (Objects.isNull(value)) {
                    if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
                        valueContent.append("`").append(fieldName).append("`").append("=NULL").append(",");
                    } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
                        valueContent.append("\"").append(fieldName.toUpperCase()).append("\"").append("=NULL").append(",");
                    } else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
                        valueContent.append("[").append(fieldName).append("]").append("=NULL").append(",");
                    }
                    continue;
                }
                Class<?> clazz = value.getClass();
                if (clazz == String.class || clazz == JSONObject.class || clazz == JSONArray.class) {

                    String strValue = value.toString();
                    strValue = ImportUtils.parseString(strValue);
                    if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
                        valueContent.append("'").append(strValue).append("',");
                    } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
                        try {
                            // On Oracle a string that parses as "yyyy-MM-dd HH:mm:ss" is inserted
                            // through to_date. Any other string goes to the escaping and CLOB
                            // handling in the catch block.
                            DateUtils.parseDate(strValue, "yyyy-MM-dd HH:mm:ss");
                            strValue = new StringBuilder().append("to_date('")
                                    .append(strValue).append("','")
                                    .append("yyyy-mm-dd hh24:mi:ss").append("')").toString();
                            valueContent.append(strValue).append(",");
                        } catch (ParseException e) {
                            // parseString has already turned backslash-quote into two quotes, so
                            // this replace only acts on a backslash-quote pair that survives that
                            // step.
                            if (StringUtils.contains(strValue, "\\'")) {
                                strValue = strValue.replace("\\'", "''");
                            }
//                        oracle无法直接插clob
                            if (strValue.length() >= 3000) {
                                StringBuilder formatValue = new StringBuilder();
                                // As in getSetSqlPart, values of 3000 or more characters are split
                                // into TO_CLOB('...') pieces joined with || so the literal can go
                                // into a CLOB column.
                                String[] split = StrUtil.split(strValue, 3000);
                                for (int i = 0; i < split.length; i++) {
                                    formatValue.append("TO_CLOB('")
                                            .append(split[i])
                                            .append("')");
                                    if (i != split.length - 1) {
                                        formatValue.append("||");
                                    }
                                }
                                strValue = formatValue.toString();
                                valueContent.append(strValue).append(",");
                            } else {
                                valueContent.append("'").append(strValue).append("',");
                            }
                        }
                    } else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
                        if (StringUtils.contains(strValue, "\\'")) {
                            strValue = strValue.replace("\\'", "''");
                        }
                        // On SQL Server the target column type picks the literal form: datetime
                        // goes through CONVERT style 120, bigint through CAST, and everything else
                        // is a quoted string.
                        if (StringUtils.equalsIgnoreCase("datetime", fieldMap.get(fieldName))) {
//                            sqlserver时间默认格式用这个
                            valueContent.append("CONVERT(datetime ,'").append(strValue).append("',120),");
                        } else if (StringUtils.equalsIgnoreCase("bigint", fieldMap.get(fieldName))) {
//                            sqlserver 大数字默认是科学计数 需要转换
                            valueContent.append(" CAST(").append(strValue).append(" AS BIGINT),");
                        } else {
                            valueContent.append("'").append(strValue).append("',");
                        }
                    } else if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
                        try {
                            DateUtils.parseDate(strValue, "yyyy-MM-dd HH:mm:ss");
                            strValue = new StringBuilder().append("to_timestamp('")
                                    .append(strValue).append("','")
                                    .append("YYYY-MM-DD HH24:MI:SS").append("')").toString();
                            valueContent.append(strValue).append(",");
                        } catch (ParseException e) {
                            // For a PostgreSQL boolean column, string "0" and "1" map to false and
                            // true. Any other text, including "", becomes a Java null, which
                            // StringBuilder appends as the word null, so the column receives SQL
                            // NULL.
                            if ("boolean".equalsIgnoreCase(fieldMap.get(fieldName))) {
//                            pg的boolean格式是true/false
//                            也可以传1/0
//                            这里防止传空字符串，所以要进行一些特殊处理
                                switch (strValue) {
                                    case "0":
                                        strValue = "false";
                                        break;
                                    case "1":
                                        strValue = "true";
                                        break;
                                    default:
                                        strValue = null;
                                        break;
                                }
                                valueContent.append(strValue).append(",");
                            } else {
                                if (StringUtils.contains(strValue, "\\'")) {
                                    strValue = strValue.replace("\\'", "''");
                                }
                                valueContent.append("'").append(strValue).append("',");
                            }
                        }
                    } else {
                        valueContent.append("'").append(strValue).append("',");
                    }

                } else if (clazz == Boolean.class) {
                    if (StringUtils.equalsIgnoreCase(databaseId, "oracle") || StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
//                oracle没有boolean类型，需要手动转1/0
//                sqlserver也是1/0
                        if ((boolean) value) {
                            value = 1;
                        } else {
                            value = 0;
                        }
                    } else if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
//                        pg需要根据字段类型设置转换，总不能把jsonb类型的字段转化掉了
                        if (StringUtils.equalsIgnoreCase(dataType, "character varying") || StringUtils.equalsIgnoreCase(dataType, "varchar") || StringUtils.equalsIgnoreCase(dataType, "character") || StringUtils.equalsIgnoreCase(dataType, "char") || StringUtils.equalsIgnoreCase(dataType, "text") || StringUtils.equalsIgnoreCase(dataType, "smallint") || StringUtils.equalsIgnoreCase(dataType, "integer")) {
                            if ((boolean) value) {
                                value = 1;
                            } else {
                                value = 0;
                            }
                        } else if (StringUtils.equalsIgnoreCase(dataType, "bit")) {
                            if ((boolean) value) {
                                value = "'1'";
                            } else {
                                value = "'0'";
                            }
                        }
//                        boolean可以直接放，不用处理

                    }
                    valueContent.append(value).append(",");
                } else if (clazz == Integer.class || clazz == Long.class) {
                    if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
//                    pg需要根据字段类型设置转换
//                    基础数字类，直接插
//                    到boolean，转true/false
//                    到bit，只能转字符判断，例如'1'
                        if ("boolean".equalsIgnoreCase(dataType)) {
                            if (value.equals(0)) {
                                value = "false";
                            } else if (value.equals(1)) {
                                value = "true";
                            } else {
                                value = null;
                            }
                        } else if ("bit".equalsIgnoreCase(dataType)) {
                            value = "'" + value + "'";
                        }
                        valueContent.append(value + "").append(",");
                    } else if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
//                        mysql bigint不丢失精度
                        if ("datetime".equalsIgnoreCase(dataType)) {
                            // On mysql a numeric value for a datetime column is read as epoch
                            // milliseconds and written as a quoted date string built by hutool
                            // DateUtil.
                            value = "'" + DateUtil.date((long) value) + "'";
                        }
                        valueContent.append(value + "").append(",");
                    } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
//                        时间类型字段由时间戳换算为时间字符串
                        if ("timestamp".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType)) {
                            // On Oracle a numeric value for a timestamp or date column is turned
                            // into an expression. The expression divides the milliseconds into
                            // days, adds them to a fixed base date and formats the result with
                            // TO_CHAR.
                            value = "TO_CHAR(" +
                                    value +
                                    "/(1000 * 60 * 60 * 24) +" +
                                    "TO_DATE('1970-01-01 08:00:00', 'YYYY-MM-DD HH:MI:SS'), 'YYYY-MM-DD HH:MI:SS')";
                        }
                        valueContent.append(value + "").append(",");
                    } else {
                        valueContent.append(value + "").append(",");
                    }
                } else {
                    valueContent.append(value + "").append(",");
                }
            }
            // Each tuple closes the same way as the column list; the trailing comma becomes ")".
            valueContent.setCharAt(valueContent.length() - 1, ')');
            batchValuesContent.add(valueContent.toString());
        }
        // The tuples are joined with commas, so the caller can append the second element after
        // VALUES for a multi-row insert.
        return new String[]{fieldContent.toString(), StringUtils.join(batchValuesContent, ",")};
    }

    /*
     * @Method 处理插入语句的特殊化字段（creator/modifier/createTime...）
     * @Description 处理插入语句的特殊化字段（creator/modifier/createTime...）
     * @Param [emoloyeeId, tenantKeyColumn, tenantKey, fieldMap, recordList]
     * @Return java.util.Map<java.lang.String,java.lang.Object>
     **/
    public static Map<String, Object> specialTreatmentInsertColumn(Long emoloyeeId, String tenantKeyColumn, String tenantKey, Map<String, String> fieldMap, Map<String, Object> recordList) {

        // The result is case-insensitive, so later lookups such as "ID" and "id" hit the same
        // entry.
        Map<String, Object> newRecord = new CaseInsensitiveMap<>();

        for (Map.Entry<String, Object> recordItem : recordList.entrySet()) {

            String key = recordItem.getKey();

            Object value = recordItem.getValue();
//            空和已经被删除的字段不处理
            if (value == null || Objects.isNull(fieldMap.get(key))) {
                // Null values and columns that fieldMap does not list are dropped entirely, so the
                // INSERT only names columns known to exist on the target table.
                continue;
            }
            // The checks run in order and the first match wins. The creator and modifier columns
            // get the installing employee, the tenant column gets tenantKey, and both time columns
            // get the current time formatted by hutool.
            if (StringUtils.equalsIgnoreCase(key, "creator") || StringUtils.equalsIgnoreCase(key, "creater")) {
//                设置当前节点的安装用户
                value = emoloyeeId;
            } else if (StringUtils.equalsIgnoreCase(key, "modifier") || StringUtils.equalsIgnoreCase(key, "updater")) {
//                设置当前节点的安装用户
                value = emoloyeeId;
            } else if (StringUtils.equalsIgnoreCase(key, "tenant_key") || StringUtils.equalsIgnoreCase(key, tenantKeyColumn)) {
//                设置当前节点的租户
                value = tenantKey;
            } else if (StringUtils.equalsIgnoreCase(key, "create_time")) {
//                设置当前节点的创建时间
                value = DateUtil.formatDateTime(new Date());
            } else if (StringUtils.equalsIgnoreCase(key, "update_time")) {
//                设置当前节点的更新时间
                value = DateUtil.formatDateTime(new Date());
            } else if (StringUtils.equalsIgnoreCase("datetime", fieldMap.get(key))) {
                // A datetime column holding epoch milliseconds as a Long is reformatted as a date
                // string. Any other value type makes the cast fail, and the empty catch keeps the
                // original value.
                try {
                    value = DateUtil.formatDateTime(new Date((long) value));
                } catch (Exception e) {

                }
            }
            newRecord.put(key, value);
        }

        return newRecord;
    }

    /*
     * @Method 处理update 所需要的部分字段
     * @Description 处理update 所需要的部分字段
     * @Param [installerContext, exportConfig, fieldMap, fieldList, record]
     * @Return java.util.Map<java.lang.String,java.lang.Object>
     **/
    public static Map<String, Object> specialTreatmentUpdateColumn(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Map<String, String> fieldMap, List<String> fieldList, Map<String, Object> record) {

        // Builds the column map for an UPDATE. Compared with the insert variant it keeps the
        // existing creator and, unless createTimeOld is set, the existing create time.
        Map<String, Object> newRecord = new CaseInsensitiveMap<>();
        // updateExcludeColumn is a comma list such as "remark,sort"; blanks are dropped and names
        // are lower-cased so the test on each key ignores case.
        Set<String> updateExcludeColumns = Arrays.stream(Optional.ofNullable(exportConfig.getUpdateExcludeColumn()).orElse("").split(",")).filter(StringUtils::isNotBlank).map(String::toLowerCase).collect(Collectors.toSet());

        for (Map.Entry<String, Object> recordItem : record.entrySet()) {

            String key = recordItem.getKey();
            // Columns absent from the target table's fieldList are skipped, matched ignoring case.
            if (!ImportUtils.containField(fieldList, key)) {
                continue;
            }
            // The permission_id column of the ebdf_obj table is never written by an update,
            // whatever the other settings are.
            if (StringUtils.equalsIgnoreCase(exportConfig.getTableName(), "ebdf_obj") && StringUtils.equalsIgnoreCase(key, "permission_id")) {
                continue;
            }
            if (updateExcludeColumns.contains(key.toLowerCase())) {
                continue;
            }
            Object value = recordItem.getValue();

            if (StringUtils.equalsIgnoreCase(key, "modifier") || StringUtils.equalsIgnoreCase(key, "updater")) {
//                设置当前节点的安装用户
                value = installerContext.getEmployeeId();
            } else if (StringUtils.equalsIgnoreCase(key, "tenant_key") || StringUtils.equalsIgnoreCase(key, exportConfig.getTenantKeyColumn())) {
//                设置当前节点的租户
                value = installerContext.getTenantKey();
            } else if (StringUtils.equalsIgnoreCase(key, "create_time") && Objects.isNull(exportConfig.getCreateTimeOld())) {
//                不修改的话，掠过创建时间
                continue;
            } else if (StringUtils.equalsIgnoreCase(key, "update_time")) {
                // update_time is always set to the current time on update, replacing the exported
                // value.
                value = DateUtil.formatDateTime(new Date());
            } else if (StringUtils.equalsIgnoreCase("datetime", fieldMap.get(key))) {
                try {
                    value = DateUtil.formatDateTime(new Date((long) value));
                } catch (Exception e) {

                }
            }
            newRecord.put(key, value);
        }

        return newRecord;
    }

    /**
     * 构建更新记录
     *
     * @param updateRecordId 更新id
     * @param taskId         任务id
     * @param exportConfig   配置
     * @param sqlType        sql类型
     * @param varNewExportId 导出id
     * @param sql            sql
     * @return 返回更新记录
     */
    public static EbuilderInstallerUpdateRecord buildUpdateRecord(Long updateRecordId, Long taskId, ExportConfig exportConfig, String sqlType, String varNewExportId, String sql) {
        EbuilderInstallerUpdateRecord record = new EbuilderInstallerUpdateRecord();
        // A null updateRecordId is replaced by a freshly generated id, so the caller can either
        // choose the id up front or let this method assign one.
        record.setId(Optional.ofNullable(updateRecordId).orElseGet(() -> IdGenerator.generate()));
        record.setMoudleName(exportConfig.getModule());
        record.setServerName(exportConfig.getServiceName());
        record.setTableName(exportConfig.getTableName());
        record.setDatabaseId(DatabaseUtil.getDatabaseId());
        record.setSqlType(sqlType);
        record.setTaskId(taskId);
        record.setExportId(varNewExportId);
        record.setSourceSql(sql);
        return record;
    }

    /**
     * 将tablename这种给删除掉 只筛选中间变量 即将$tablename$:{123:456} -> {tablename:{123:456}
     *
     * @param idMap
     * @return
     */
    public static Map<String, Map<Object, Object>> format(Map<String, Map<Object, Object>> idMap) {
        // Rebuilds an id map under bare table names and keeps only usable old keys. For example,
        // {"`schema`.`orders`": {"12": 34L, "x": "y", "ab": 5L}} becomes {orders: {12L: 34L, "x":
        // "y"}}, and "ab" is logged and dropped. Values must be non-null because getClass is
        // called on each.
        Map<String, Map<Object, Object>> newIdMap = new CaseInsensitiveMap<>();
        if (MapUtils.isNotEmpty(idMap)) {
            Iterator<Map.Entry<String, Map<Object, Object>>> tableIterator = idMap.entrySet().iterator();
            while (tableIterator.hasNext()) {
                Map.Entry<String, Map<Object, Object>> tableMap = tableIterator.next();
//                $table$||[table1,table2]
                String finalName = tableMap.getKey();
//                $table$
                String tableName = getOriginTableName(finalName);

                // A table whose mapping is null is treated as empty and still appears in the
                // result with an empty map.
                Map<Object, Object> changeMaps = Optional.ofNullable(tableMap.getValue()).orElse(new HashMap<>());
                Iterator<Map.Entry<Object, Object>> changeIterator = changeMaps.entrySet().iterator();
                HashMap<Object, Object> newchangeMap = new HashMap<>();
                while (changeIterator.hasNext()) {
                    Map.Entry<Object, Object> changeEntry = changeIterator.next();
                    Object oldvalue = changeEntry.getKey();
                    Object newvalue = changeEntry.getValue();
//                这里有脏数据,只要string，id是long
                    if (newvalue.getClass() == String.class) {
                        // String new values are kept with their old key unchanged, whatever the
                        // key's type.
                        newchangeMap.put(oldvalue, newvalue);
                        continue;
                    }
                    // Blank old keys and the literal text "null" are logged and dropped, so no
                    // mapping is stored under a meaningless key.
                    if (StrUtil.isBlank(oldvalue + "") || StringUtils.equalsIgnoreCase("null", Util.null2String(oldvalue))) {
                        logger.error("ImportUtils.format old value is null,new value is {}", newvalue);
                        continue;
                    }
                    if (Objects.nonNull(oldvalue) && NumberUtil.isNumber(Util.null2String(oldvalue))) {

                        // Numeric old keys are stored as Long so that later lookups with Long keys
                        // from convertKey find them.
                        newchangeMap.put(Long.valueOf(String.valueOf(oldvalue)), newvalue);

                    } else {
                        logger.error("ImportUtils.format old value is error type,please check,old value is:{},new value is:{}", oldvalue, newvalue);
                    }

                }
                // Keys that reduce to the same bare name overwrite each other, and the last one
                // iterated wins.
                newIdMap.put(tableName, newchangeMap);
            }
        }
        return newIdMap;
    }

    /*
     * @Method formatIdMapToString
     * @Description 把tablename这种给删除掉 只筛选中间变量 即将$tablename$:{123:456} -> {tablename:{123:456}
     * @Param [idMap]
     * @Return java.util.Map<java.lang.String,java.util.Map<java.lang.String,java.lang.String>>
     **/
    public static Map<String, Map<String, String>> formatIdMapToString(Map<String, Map<Object, Object>> idMap) {
        // Same table-name normalisation as format, but every old and new value is turned into a
        // String through Util.null2String, so callers can compare ids as text.
        Map<String, Map<String, String>> newIdMap = new CaseInsensitiveMap<>();
        if (MapUtils.isNotEmpty(idMap)) {
            Iterator<Map.Entry<String, Map<Object, Object>>> tableIterator = idMap.entrySet().iterator();
            while (tableIterator.hasNext()) {
                Map.Entry<String, Map<Object, Object>> tableMap = tableIterator.next();
                String finalName = tableMap.getKey();
                String tableName = getOriginTableName(finalName);

                Map<Object, Object> changeMaps = Optional.ofNullable(tableMap.getValue()).orElse(new HashMap<>());
                Iterator<Map.Entry<Object, Object>> changeIterator = changeMaps.entrySet().iterator();
                HashMap<String, String> newchangeMap = new HashMap<>();
                while (changeIterator.hasNext()) {
                    Map.Entry<Object, Object> changeEntry = changeIterator.next();
                    Object oldvalue = changeEntry.getKey();
                    Object newvalue = changeEntry.getValue();
                    newchangeMap.put(Util.null2String(oldvalue), Util.null2String(newvalue));

                }
                newIdMap.put(tableName, newchangeMap);
            }
        }
        return newIdMap;
    }

    /**
     * 对map进行反向构造，key-value对调
     *
     * @param map
     * @return
     */
    public static Map<Object, Object> reverseKeyValue(Map<Object, Object> map) {
        // A null or empty map is returned as the same instance, not a new one.
        if (MapUtils.isEmpty(map)) {
            return map;
        }
        Map<Object, Object> reverseMap = new HashMap<>(map.size());
        // If two keys share a value, the key iterated last becomes that value's entry; with {1:9,
        // 2:9}, for example, the result holds only one entry for 9.
        map.forEach((k, v) -> reverseMap.put(v, k));
        return reverseMap;
    }

    /*
     * @Method 获取当前插入新参pk节点值
     * @Description 获取当前插入新参pk节点值
     * @Param [rule, tenantKey, pkMap, record, tableIdMap, idMap]
     * @Return java.lang.Object
     **/
    public static Object getInsertNewPkValue(String rule, String tenantKey, Map<String, String> pkMap, Map<String, Object> record, Map<Object, Object> tableIdMap, Map<String, Map<Object, Object>> idMap) {
        // With a single key column the rule produces the new key, which is also written back into
        // record. A composite key ignores rule and is remapped column by column through
        // getComplexNewPkValue.
        if (pkMap.size() == 1) {
            String pk = String.valueOf(pkMap.keySet().toArray()[0]);

            Object oldPk = convertKey(record.get(pk));
            Object pkNewValue = generateIdByRule(rule, oldPk, idMap, tenantKey);

            // The record is updated in place, so the caller's row already carries the new key when
            // it is rendered as SQL.
            record.put(pk, pkNewValue);
            return pkNewValue;
        }
        return getComplexNewPkValue(pkMap, record, tableIdMap, idMap);


    }

    /*
     * @Method 获取当前刷新参pk节点值
     * @Description 获取当前刷新参pk节点值
     * @Param [pkMap, record, tableIdMap, idMap]
     * @Return java.lang.Object
     **/
    public static Object getUpdateNewPkValue(Map<String, String> pkMap, Map<String, Object> record, Map<Object, Object> tableIdMap, Map<String, Map<Object, Object>> idMap) {
        // With a single key column the new key is looked up in tableIdMap by the converted old
        // key. If there is no mapping, null is both returned and written into record.
        if (pkMap.size() == 1) {
            String pk = String.valueOf(pkMap.keySet().toArray()[0]);
            Object oldPk = convertKey(record.get(pk));
            Object newPk = tableIdMap.get(oldPk);
            record.put(pk, newPk);
            return newPk;
        }
        return getComplexNewPkValue(pkMap, record, tableIdMap, idMap);


    }

    /*
     * @Method 比对用的新参主键值获取
     * @Description 比对用的新参主键值获取，多个字段以##拼接
     * @Param [pkMap, record, idMap]
     * @Return java.lang.Object
     **/

    public static Object getCompareNewPk(Map<String, String> pkMap, Map<String, Object> record, Map<String, Map<Object, Object>> idMap) {

        // Builds the key used to compare incoming rows with target rows. pkMap entries are
        // "column" to "referenced table" as produced by getPkMap. Columns that point at a table
        // are remapped through idMap, and other columns are kept with sentinels for null and "".
        // For pk "id=t1,code", a record {id:5, code:""} and idMap {t1:{5:9}}, the result is
        // "9##@empty@" and record.id becomes 9.
        Object[] result = new Object[pkMap.size()];
        int rank = 0;
        for (String key : pkMap.keySet()) {
            Object oldColumn = convertKey(record.get(key));
            String targetTable = pkMap.get(key);
            if (StringUtils.isNotBlank(targetTable)) {

                // An unmapped old value passes through unchanged, so a referenced row that was not
                // remapped still compares by its original id.
                result[rank] = Optional.ofNullable(idMap.get(targetTable))
                        .orElse(new CaseInsensitiveMap<>()).getOrDefault(oldColumn, oldColumn);
            } else {

                // "@null@" and "@empty@" keep null and "" apart in the joined key, because both
                // would otherwise print differently only by accident of String.valueOf.
                if (Objects.isNull(oldColumn)) {
                    result[rank] = "@null@";
                } else {
                    Class<?> clazz = oldColumn.getClass();
                    if (clazz == String.class) {
                        if (StringUtils.isEmpty(oldColumn.toString())) {
                            result[rank] = "@empty@";
                        } else {
                            result[rank] = oldColumn;
                        }
                    } else {
                        result[rank] = oldColumn;
                    }
                }
            }
            // Sentinels are never written back, so the record keeps its real null or empty value.
            if (!"@null@".equals(result[rank]) && !"@empty@".equals(result[rank])) {
                record.put(key, result[rank]);
            }
            rank++;
        }
        // A single column returns the value itself with its type kept; composite keys are joined
        // with "##" as text.
        if (result.length == 1) {
            return result[0];
        } else {
            return StringUtils.join(Arrays.stream(result).map(String::valueOf).toArray(), "##");
        }
    }

    private static String getComplexNewPkValue(Map<String, String> pkMap, Map<String, Object> record, Map<Object, Object> tableIdMap, Map<String, Map<Object, Object>> idMap) {
        // Joins the new values of a composite key with ",". A column whose table map is missing or
        // empty keeps its old value and the record is left untouched for it. For {a:"t", b:""}, a
        // record {a:1, b:2} and idMap {t:{1:7}}, the result is "7,2".
        StringBuilder builder = new StringBuilder();
        pkMap.forEach((k, v) -> {
            Object newColumn = null;
            // getPkMap stores "" rather than null for plain columns, so such entries go to the
            // else branch and look up idMap with "".
            if (Objects.isNull(v)) {
                newColumn = record.get(k);
            } else {
                Object oldColumn = record.get(k);
                Map<Object, Object> targetFkTableMap = idMap.get(v);
                if (MapUtils.isEmpty(targetFkTableMap)) {
                    newColumn = oldColumn;
                } else {
                    newColumn = targetFkTableMap.getOrDefault(oldColumn, oldColumn);
                    record.put(k, newColumn);
                }
            }
            builder.append(newColumn).append(",");
        });
        // Drops the trailing comma. An empty pkMap leaves the builder empty and substring(0,-1)
        // throws, so at least one key column is required.
        return builder.substring(0, (builder.toString().length() - 1));
    }


    /**
     * 规划根节点whereContext
     *
     * @param rootColumnConfig   根节点where条件
     * @param exportConfig       导出配置
     * @param installerContext   上下文
     * @return
     */
    public static String buildRootWhereContext(String rootColumnConfig, ExportConfig exportConfig, EbuilderInstallerContext installerContext) {

        // rootColumnConfig is a comma list of field:value pairs. "NULL" yields "is null", text
        // between $ signs is copied as an operator expression, and anything else yields "=". For
        // "a:1,b:NULL,c:$> 5$" the start is "a=1 and b is null and c > 5", followed by the tenant
        // and delete filters. Each pair must contain ':'.
        String tenantKeyColumn = exportConfig.getTenantKeyColumn();
        String deleteTypeColumn = exportConfig.getDeleteTypeColumn();

        StringBuilder whereContext = new StringBuilder();
        String[] rootColumns = rootColumnConfig.split(",");

        for (int i = 0; i < rootColumns.length; i++) {
            String rootColumn = rootColumns[i];
            String[] split = rootColumn.split(":");
            String field = split[0];
            String value = split[1];
            if (i != 0) {
                whereContext.append(" and ");
            }
            // The literal NULL is matched ignoring case, so "null" and "Null" also produce "is
            // null".
            if (StringUtils.equalsIgnoreCase(value, "NULL")) {
                whereContext.append(field + " is null");
            } else if (StringUtils.contains(value, "$")) {
                // substringBetween takes the text between the first two $ signs, so "$>= 3$" gives
                // ">= 3" appended after the field.
                String valueExpress = StringUtils.substringBetween(value, "$");
                whereContext.append(field + " " + valueExpress);
            } else {
                whereContext.append(field + "=" + value + "");
            }
        }
        // A tenant column configured as "no" turns off tenant filtering. tenantKeyColumn must be
        // non-null, since equalsIgnoreCase is called on it.
        if (!tenantKeyColumn.equalsIgnoreCase("no")) {
            whereContext.append(" and " + tenantKeyColumn + " = '" + installerContext.getTenantKey() + "'");
        }
        // Only rows whose delete-type column is '0' are selected when that column is configured.
        if (StringUtils.isNotBlank(deleteTypeColumn)) {
            whereContext.append(" and " + deleteTypeColumn + " ='0'");
        }
        return whereContext.toString();
    }

    /**
     * 对主键配置进行处理
     *
     * @param pk
     * @return pk:后缀
     */
    public static Map<String, String> getPkMap(String pk) {
        // Parses a key config such as "id,code=t1" into an ordered map {id:"", code:"t1"},
        // stripping any "$before$;" marker first. Order matters because getCompareNewPk and
        // getComplexNewPkValue join the values in this order. pk must be non-null.
        if (StringUtils.isNotBlank(pk) && pk.contains("$before$;")) {
            pk = pk.replace("$before$;", "");
        }
        String[] split = pk.split(",");
        Map<String, String> pkMap = new LinkedHashMap<>();
        for (String pkExpression : split) {
            // Only the part after the first '=' is kept as the table; for "a=b=c" that is "b".
            String[] pkItem = pkExpression.split("=");
            if (pkItem.length == 1) {
                pkMap.put(pkItem[0], "");
            } else {
                pkMap.put(pkItem[0], Util.null2String(pkItem[1]));
            }
        }
        return pkMap;
    }

    /*
     * @Method 输出当前主键值
     * @Description 输出当前主键值
     * @Param [pkList, record]
     * @Return java.lang.Object
     **/
    public static Object getPkValueMatchKey(List<String> pkList, Map<String, Object> record) {
        // A single key column gives its converted value; composite keys are joined with "," and
        // null parts print as the word null through StringBuilder.
        if (pkList.size() == 1) {
            Object oldKey = record.get(pkList.get(0));
            return convertKey(oldKey);
        }
        return getComplexPkValue(pkList, record);
    }

    public static Object getCompareColumnValueMatchKey(List<String> compareColumnList, Map<String, Object> record) {

        // A single column keeps the value's type, through convertKey. Composite columns are joined
        // with "##" using the null and empty sentinels and lower-cased, so "A##b" and "a##B"
        // match.
        if (compareColumnList.size() == 1) {
            Object oldKey = record.get(compareColumnList.get(0));
            return convertKey(oldKey);
        }
        return getComplexCompareColumnValue(compareColumnList, record).toLowerCase();
    }

    private static String getComplexCompareColumnValue(List<String> compareColumnList, Map<String, Object> targetTableMap) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < compareColumnList.size(); i++) {
            String pk = compareColumnList.get(i);
            // Null becomes "@null@" and text that is empty after Util.null2String becomes
            // "@empty@", matching the sentinels getCompareNewPk produces.
            String value = Objects.isNull(targetTableMap.get(pk)) ? "@null@" : StringUtils.isEmpty(Util.null2String(targetTableMap.get(pk))) ? "@empty@" : Util.null2String(targetTableMap.get(pk));
            builder.append(value);
            if (i < compareColumnList.size() - 1) {
                builder.append("##");
            }
        }
        return builder.toString();
    }

    /**
     * 根据不同主键string不同，重新构造主键的key
     *
     * @param pkList         主键配置
     * @param targetTableMap 目标表设置
     * @return
     */
    private static String getComplexPkValue(List<String> pkList, Map<String, Object> targetTableMap) {
        // Joins the values in pkList order with ","; with pkList [a,b] and {a:1,b:null} the key is
        // "1,null".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pkList.size(); i++) {
            String pk = pkList.get(i);
            builder.append(targetTableMap.get(pk));
            if (i < pkList.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * 转换key
     *
     * @param oldKey
     * @return
     */
    public static Object convertKey(Object oldKey) {
        // A null key stays null; otherwise the value's runtime class selects the conversion in the
        // overload below.
        if (Objects.isNull(oldKey)) {
            return null;
        }
        return convertKey(oldKey, oldKey.getClass());
    }

    /**
     * 转换key
     *
     * @param oldKey
     * @param clazz
     * @return
     */
    public static Object convertKey(Object oldKey, Class clazz) {
        // Text becomes String and any Number becomes Long, so Integer 7 and BigDecimal 7 both map
        // to 7L and match the Long keys stored by format. A fractional number such as 1.5 makes
        // Long.valueOf throw NumberFormatException.
        if (CharSequence.class.isAssignableFrom(clazz)) {
            return String.valueOf(oldKey);
        } else if (Number.class.isAssignableFrom(clazz)) {
            return Long.valueOf(String.valueOf(oldKey));
        } else {
            return oldKey;
        }
    }


    /**
     * 用oldvalue在map里面查找对应的newvalue
     *
     * @param map
     * @return
     */
    public static Object getNewValue(Map<Object, Object> map, Object oldvalue, String fieldname) {
        // Looks up oldvalue directly and then retries with a Long key, so an id map keyed by Long
        // still answers a String "12" or an Integer 12. String and Integer retries return the new
        // id as a String, while a BigDecimal retry returns the Long itself. A null or empty map,
        // or a null oldvalue, gives null.
        if (!MapUtils.isEmpty(map) && !Objects.isNull(oldvalue)) {


            Object newValue = map.get(oldvalue);
            if (Objects.nonNull(newValue)) {
                return newValue;
            }

            // A non-numeric string cannot be retried as a Long, so it returns null instead of
            // falling through to the toString lookup.
            if (oldvalue instanceof String) {
                try {
                    Long longOldValue = Long.parseLong((String) oldvalue);
                    Long longNewValue = (Long) map.get(longOldValue);
                    if (longNewValue == null) {
                        return null;
                    }
                    return longNewValue.toString();
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if (oldvalue instanceof Integer) {
                try {
                    Long longOldValue = ((Integer) oldvalue).longValue();
                    Long longNewValue = (Long) map.get(longOldValue);
                    if (longNewValue == null) {
                        return null;
                    }
                    return longNewValue.toString();
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            // BigDecimal ids come from some JDBC drivers; they are reduced to a Long through
            // Util.getLongValue before the retry.
            if (oldvalue instanceof BigDecimal) {
                try {
                    Long longValue = Util.getLongValue(oldvalue);
                    Long longNewValue = (Long) map.get(longValue);
                    if (longNewValue == null) {
                        return null;
                    }
                    return longNewValue;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            // Other types are tried once more by their text form.
            return map.get(oldvalue.toString());
        }
        return null;
    }

    /**
     * 提取tablename$的部分
     *
     * @param schema
     * @param param
     * @return
     */
    public static String parseTableName(String schema, String param) {

        // Takes the text between the first two $ signs, if both exist, and keeps the part of each
        // |-separated item before its first dot. For "$orders.id|items.oid$" the result is
        // "orders|items". The schema argument does not take part.
        int idx1 = param.indexOf("$");
        int idx2 = param.indexOf("$", idx1 + 1);
        if (idx1 >= 0 && idx2 >= 0) {
            param = param.substring(idx1 + 1, idx2);
        }
//        需要兼容单个和多个
        StringBuffer sb = new StringBuffer();

        // A lone entry without | goes through the same before-dot cut, so "orders.id" gives
        // "orders".
        if (param.contains("|")) {
            String[] split = param.split("\\|");
            for (int i = 0; i < split.length; i++) {
                sb.append(StringUtils.substringBefore(split[i], "."));
                if (i != split.length - 1) {
                    sb.append("|");
                }

            }
        } else {
            sb.append(StringUtils.substringBefore(param, "."));
        }
        return sb.toString();
    }


    public static Map<String, List<String>> buildDeleteKey2(List<Object> deleteRecord, List<String> pkList) throws Exception {
        // Builds delete conditions as "pk in (...)" chunks keyed by column name, using the first
        // column of pkList as the single-key column. Composite keys are expected as comma-joined
        // values, the form getPkValueMatchKey produces.
        Map<String, List<String>> deleteMap = new LinkedHashMap();
        buildCacheField3(pkList, pkList.get(0), deleteRecord, deleteMap, null);
        return deleteMap;
    }

    /**
     * 删除的构造
     *
     * @param priKeys
     * @param column
     * @return
     * @throws Exception
     */
    public static List<String> buildDeleteKey(List<Object> priKeys, String column) throws Exception {
        // Groups keys into parenthesised lists of up to thirty, for example "(1,2,'a')". String
        // keys are quoted and escaped for the current dialect. Elements must be non-null because
        // getClass is called on each.
        List<String> deleteConditionList = new ArrayList<>();
        StringBuilder deleteCondition = new StringBuilder();

        for (int i = 0; i < priKeys.size(); i++) {
            Object priKey = priKeys.get(i);
            // Every thirtieth element resets the shared builder, so each chunk starts fresh
            // without allocating a new builder.
            if (i % 30 == 0) {
                deleteCondition.replace(0, deleteCondition.length(), "(");
            }
            Class<?> clazz = priKey.getClass();
            if (clazz == String.class) {
                deleteCondition.append("'" + escapeLiteral(String.valueOf(priKey)) + "'").append(",");
            } else {
                deleteCondition.append(priKey + "").append(",");
            }
            // A chunk closes after its thirtieth element or after the last element. The final
            // comma becomes ")" and the chunk is stored.
            if (i % 30 == 29 || i == priKeys.size() - 1) {
                deleteCondition.replace(deleteCondition.lastIndexOf(","), deleteCondition.length(), ")");
                deleteConditionList.add(deleteCondition.toString());
            }
        }

        return deleteConditionList;
    }

    /**
     * 解析表单字段，有占位符的进行递归解析
     *
     * @param param
     * @return
     */
    public static List<String> convertCacheToValue(String param, Map<String, List<String>> cacheColumn) {
        // Expands a template whose $key$ placeholders name entries in cacheColumn into one
        // condition per combination of values. With "a=$t$ and b=$u$", t=[x,y] and u=[z], the
        // result is "a=x and b=z" and "a=y and b=z". A placeholder with no cache entry, at any
        // depth, drops that branch, so the result can be empty.
        List<String> whereList = new ArrayList<>();
        int idx1 = param.indexOf("$");
        int idx2 = param.indexOf("$", idx1 + 1);
        if (idx1 >= 0 && idx2 >= 0) {
            String key = param.substring(idx1 + 1, idx2);
//            匹配cache的关联表字段或者基础表字段
            if (cacheColumn.containsKey(key)) {
                List<String> cacheList = cacheColumn.get(key);
                for (int i = 0; i < cacheList.size(); i++) {
                    String cacheValue = cacheList.get(i);
                    // replaceAll treats the key as a regex and the cache value as a replacement
                    // string, so every occurrence of the same placeholder gets the same value.
                    String whereCondition = param.replaceAll("\\$" + key + "\\$", cacheValue);

                    // A remaining $ means another placeholder is left, and the recursion
                    // substitutes it.
                    if (whereCondition.indexOf("$") >= 0) {
                        List<String> subCache = convertCacheToValue(whereCondition, cacheColumn);
                        whereList.addAll(subCache);
                    } else {
                        whereList.add(whereCondition);
                    }
                }
            }
        }
        return whereList;
    }


    /**
     * 构建当前的缓存字段完整whereContext Map
     *
     * @param pkList
     * @param primaryKey
     * @param lastTimeAllNewIdList 上次遍历的新参主键
     * @param whereContextMap
     */

    public static void buildCacheField3(List<String> pkList, String primaryKey, List<Object> lastTimeAllNewIdList, Map<String, List<String>> whereContextMap) {
        // Delegates without an ExportConfig, so the column name is used as given, with no strategy
        // rewrite.
        buildCacheField3(pkList, primaryKey, lastTimeAllNewIdList, whereContextMap, null);
    }

    public static void buildCacheField3(List<String> pkList, String primaryKey, List<Object> lastTimeAllNewIdList, Map<String, List<String>> whereContextMap, ExportConfig config) {
        // Fills whereContextMap with "column in (...)" chunks for each key column from the
        // previous round's new keys. Composite keys arrive as comma-joined strings and are split
        // by position. Columns with no values get no entry.
        if (lastTimeAllNewIdList.size() == 0) {
            return;
        }
        boolean isComplexPk = pkList.size() != 1;
        Map<String, List<Object>> complexNewPk = new LinkedHashMap<>();
        pkList.forEach(item -> {
            List<Object> put = complexNewPk.put(item, new ArrayList<Object>());
        });
//        共同字段
        if (isComplexPk) {
            for (int i = 0; i < lastTimeAllNewIdList.size(); i++) {
                // A value with fewer parts than pkList only fills the first columns, and extra
                // parts beyond pkList are ignored.
                String newPkItem = Util.null2String(lastTimeAllNewIdList.get(i));
                String[] split = newPkItem.split(",");
                for (int j = 0; j < pkList.size(); j++) {
                    if (j < split.length) {
                        complexNewPk.get(pkList.get(j)).add(split[j]);
                    }
                }
            }
        } else {
            // With a single key column, the values only land in the map when primaryKey is one of
            // pkList's entries; otherwise they are added to a temporary list and discarded.
            Optional.ofNullable(complexNewPk.get(primaryKey)).orElse(new ArrayList<>()).addAll(lastTimeAllNewIdList);
        }

        for (Map.Entry<String, List<Object>> item : complexNewPk.entrySet()) {
            String key = item.getKey();
            List<Object> value = item.getValue();
            // containOr is false here, so null markers in the values produce an "or column is
            // null" clause.
            List<String> itemWhereContext = buildCacheField2(key, value, config, false);
            if (CollectionUtils.isNotEmpty(itemWhereContext)) {
                whereContextMap.put(key, itemWhereContext);
            }
        }
    }

    /**
     * 根据基础table的上次遍历的id，构建下次遍历的前置过滤条件缓存，包括基于单字段或联合主键的缓存
     *
     * @param compareColumnList
     * @param compareColumn
     * @param packageColumnConcatList 上次遍历的前置更新关联字段或主键, 联合主键已组装为String
     * @param whereContextMap         key=单字段, value=过滤条件之一, 后续会构造成 key in (whereContextMap.values)
     * @param config
     * @param containOr               单字段在缓存不中包含or后半段 key is null的拼接
     */

    public static void buildWhereContext(List<String> compareColumnList, String compareColumn, List<Object> packageColumnConcatList, Map<String, List<String>> whereContextMap) {
        buildWhereContext(compareColumnList, compareColumn, packageColumnConcatList, whereContextMap, null, false);
    }

    public static void buildWhereContext(List<String> compareColumnList, String compareColumn, List<Object> packageColumnConcatList, Map<String, List<String>> whereContextMap, ExportConfig config, Boolean containOr) {
        // Same as buildCacheField3, except that composite values are split on "##", the separator
        // getCompareNewPk and getCompareColumnValueMatchKey produce, and containOr is passed
        // through to buildCacheField2.
        if (packageColumnConcatList.size() == 0) {
            return;
        }
        boolean isComplexColumn = compareColumnList.size() != 1;
        Map<String, List<Object>> complexColumn = new LinkedHashMap<>();
        compareColumnList.forEach(item -> {
            List<Object> put = complexColumn.put(item, new ArrayList<Object>());
        });
//        共同字段
        if (isComplexColumn) {
            for (int i = 0; i < packageColumnConcatList.size(); i++) {
                String packageColumnConcat = Util.null2String(packageColumnConcatList.get(i));
                // Because "@null@" and "@empty@" survive the join, a part like "@null@" reaches
                // buildCacheField2 and becomes an is-null clause there.
                String[] split = packageColumnConcat.split("##");
                for (int j = 0; j < compareColumnList.size(); j++) {
                    if (j < split.length) {
                        complexColumn.get(compareColumnList.get(j)).add(split[j]);
                    }
                }
            }
        } else {
            Optional.ofNullable(complexColumn.get(compareColumn)).orElse(new ArrayList<>()).addAll(packageColumnConcatList);
        }

        for (Map.Entry<String, List<Object>> item : complexColumn.entrySet()) {
            String key = item.getKey();
            List<Object> value = item.getValue();
            // Columns that produce no clause are left out of whereContextMap, so a later "key in
            // (...)" build only sees columns that have values.
            List<String> itemWhereContext = buildCacheField2(key, value, config, containOr);
            if (CollectionUtils.isNotEmpty(itemWhereContext)) {
                whereContextMap.put(key, itemWhereContext);
            }
        }
    }

    public static List<String> buildCacheField2(String primaryKey, List<Object> records) {
        // Delegates without a config and with containOr false, so nulls produce an is-null clause.
        return buildCacheField2(primaryKey, records, null, false);
    }

    public static List<String> buildCacheField2(String primaryKey, List<Object> records, ExportConfig config, Boolean containOr) {
        // Turns values into " column in ( ... )" clauses of up to thirty values. "@null@" adds "or
        // column is null", and "@empty@" adds one '' per chunk. With containOr true both sentinels
        // are left out. For [5, "@null@"] the clause is "( id in ( 5 ) or id is null )". For
        // ["@null@"] alone it is "( id is null )".
        List<String> cacheStringList = new ArrayList<>();
        if (CollectionUtils.isEmpty(records)) {
            return cacheStringList;
        }
        Object value = null;

        // When a WhereContextService bean exists and a config is given, the strategy may rewrite
        // the column name before any clause is built.
        WhereContextService whereContextService = com.zalmevel.common.ei.utils.SpringUtil.getBeanByFactory(WhereContextService.class);
        if (ObjectUtil.isNotNull(whereContextService) && ObjectUtil.isNotNull(config)) {
            primaryKey = whereContextService.chooseStrategyExecuteGenField(config.getConfigDetailBean(), primaryKey);
        }
        Boolean isHasNull = false;
        Boolean isHasEmpty = false;
        StringBuilder cacheField = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            value = records.get(i);
            // The null and empty flags reset with each chunk, so an is-null clause only attaches
            // to the chunk where a null marker occurred.
            if (i % 30 == 0) {
                isHasNull = false;
                isHasEmpty = false;
                cacheField.replace(0, cacheField.length(), " " + primaryKey + " in ( ");
            }
            if (!Objects.isNull(value)) {
                if (!value.equals("@null@")) {
                    Class<?> clazz = value.getClass();
                    if (clazz == String.class) {
                        value = escapeLiteral(Util.null2String(value));
                        if (StringUtils.equals("@empty@", Util.null2String(value))) {
                            // Only the first "@empty@" in a chunk is emitted, and only as an empty
                            // literal '', so repeated empties do not repeat in the list.
                            if (!containOr && !isHasEmpty) {
                                isHasEmpty = true;
                                value = "";
                                cacheField.append("'" + value + "'").append(",");
                            }
                        } else {
                            cacheField.append("'" + value + "'").append(",");
                        }
                    } else {
                        cacheField.append(value + "").append(",");
                    }
                }
                // After escaping, the value is no longer "@null@" for string sentinels, but null
                // markers never reach the escape step, so this test still sees them.
                if (!containOr && value.equals("@null@")) {
                    isHasNull = true;
                }
            }
            if (i % 30 == 29 || i == records.size() - 1) {
                // A chunk that collected no values adds no in-list; it only produces a stand-alone
                // is-null clause when a null marker was seen.
                if (cacheField.indexOf(",") == -1) {
                    cacheField.append(" )");
                    if (isHasNull && !containOr) {
//                        这里没处理是因为构造whereContext的时候会删除最先加入的None part
                        cacheStringList.add("( " + primaryKey + " is null )");
                    }
                } else {
                    cacheField.replace(cacheField.lastIndexOf(","), cacheField.length(), " )");
                    // Wrapping in parentheses keeps the or from binding to neighbouring conditions
                    // when the caller joins clauses with and.
                    if (isHasNull) {
                        cacheField = new StringBuilder("(" + cacheField);
                        cacheField.append(" or " + primaryKey + " is null )");
                    }
                    cacheStringList.add(cacheField.toString());
                }
            }
        }
        return cacheStringList;
    }


    /*
     * @Method 构建本次需要使用的sql中的字段(insert使用)
     * @Description 构建本次需要使用的sql中的字段(insert使用)
     * @Param [records, column]
     * @Return java.util.List<java.lang.String>
     **/
    public static List<String> buildCacheField(List<Map> records, String column) {
        // Builds parenthesised in-lists of up to thirty values of one column from a list of
        // records. Null records and null column values are skipped, and a chunk with no values is
        // not added.
        List<String> cacheStringList = new ArrayList<>();
        if (records.size() == 0) {
            return cacheStringList;
        }
        Map map = new HashMap<>();
        StringBuilder cacheField = new StringBuilder();
        for (int i = 0; i < records.size(); i++) {
            map = records.get(i);
            if (i % 30 == 0) {
                cacheField.replace(0, cacheField.length(), "(");
            }
            // The null checks let partial records pass without breaking the chunk count, which
            // still advances by one per record.
            if (map != null && map.get(column) != null) {

                Object value = map.get(column);
                Class<?> clazz = value.getClass();
                if (clazz == String.class) {
                    cacheField.append("'" + escapeLiteral(String.valueOf(value)) + "'").append(",");
                } else {
                    cacheField.append(value + "").append(",");
                }
            }
            if (i % 30 == 29 || i == records.size() - 1) {
                // An all-null chunk is closed but not stored, so the result may be shorter than
                // the chunk count.
                if (cacheField.indexOf(",") == -1) {
                    cacheField.append(")");
                } else {
                    cacheField.replace(cacheField.lastIndexOf(","), cacheField.length(), ")");
                    cacheStringList.add(cacheField.toString());
                }
            }

        }
        return cacheStringList;
    }


    /*
     * @Method 按dataMap的表合并更新和插入数据
     * @Description 按dataMap的表合并更新和插入数据
     * @Param [dataMap, updateMap, insertMap]
     * @Return java.util.Map<java.lang.String,java.util.List<java.util.Map<java.lang.String,java.lang.Object>>>
     **/
    public static Map<String, List<Map<String, Object>>> getNewDataMap(Map<String, List<Map<String, Object>>> dataMap, Map<String, List<Map<String, Object>>> updateMap, Map<String, List<Map<String, Object>>> insertMap) {

        // Builds, for each table in dataMap, that table's update rows followed by its insert rows.
        // The original dataMap rows are not included, and tables found only in updateMap or
        // insertMap are left out.
        HashMap<String, List<Map<String, Object>>> newDataMap = new HashMap<>();
        Iterator<Map.Entry<String, List<Map<String, Object>>>> dataMapIt = dataMap.entrySet().iterator();
        while (dataMapIt.hasNext()) {
            Map.Entry<String, List<Map<String, Object>>> singleTableDataMap = dataMapIt.next();
            String finalName = singleTableDataMap.getKey();
            List<Map<String, Object>> newRecordList = new ArrayList<>();
            List<Map<String, Object>> updateRecordList = updateMap.get(finalName);
            List<Map<String, Object>> insertRecordList = insertMap.get(finalName);
            // Update rows come first, which gives the combined list a fixed order per table.
            if (CollectionUtils.isNotEmpty(updateRecordList)) {
                newRecordList.addAll(updateRecordList);
            }
            if (CollectionUtils.isNotEmpty(insertRecordList)) {
                newRecordList.addAll(insertRecordList);
            }
            newDataMap.put(finalName, newRecordList);
        }
        return newDataMap;
    }


    /**
     * 转义字符串中的反斜杠、单引号和#{
     *
     * @param strValue
     * @return
     */
    public static String parseString(String strValue) {
        // Escapes text for a single-quoted SQL literal. On mysql, backslashes are doubled first;
        // then each quote is first escaped with a backslash and finally turned into two quotes.
        // "it's" becomes "it''s", and "#{x}" becomes "\\#{x}" with two backslashes.
        String databaseId = DatabaseUtil.getDatabaseId();
        if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
            strValue = strValue.replace("\\", "\\\\");
        }
//                    单引号
        strValue = strValue.replaceAll("'", "\\\\'");
//                    #{}
        strValue = strValue.replaceAll("\\#\\{", "\\\\\\\\#{");

        // This step undoes the backslash form added above, so the output uses the doubled-quote
        // form for every dialect.
        if (StringUtils.contains(strValue, "\\'")) {
            strValue = strValue.replace("\\'", "''");
        }
        return strValue;
    }


    /**
     * 重建dataMap 将$table$||[table1,table2]$options$这种字段统一为$table$
     *
     * @param dataMap
     * @return
     */
    public static Map<String, List<Map<String, Object>>> rebuildDatas(Map<String, List<Map<String, Object>>> dataMap) {
        // Returns the data under bare table names, as produced by getOriginTableName, in a
        // case-insensitive map. Each row list is copied into case-insensitive maps with empty rows
        // removed. Keys that reduce to the same name overwrite each other.
        Map<String, List<Map<String, Object>>> handledDataMap = new CaseInsensitiveMap();
        for (Map.Entry<String, List<Map<String, Object>>> entry : dataMap.entrySet()) {
//            $table$||[table1,table2]
            String finalName = entry.getKey();
            List<Map<String, Object>> list = entry.getValue();
//            $table$
            String tableName = getOriginTableName(finalName);
            List<Map<String, Object>> caseIgnoreMapList = buildCaseIgnoreMap(list);
            handledDataMap.put(tableName, caseIgnoreMapList);
        }
        return handledDataMap;
    }

    /**
     * 重构id缓存的tableName为无$$格式
     *
     * @param dataMap
     * @return
     */
    public static Map<String, List<String>> rebuildMaps(Map<String, List<String>> dataMap) {
        // Same key normalisation as rebuildDatas; the value lists are kept as the same instances.
        Map<String, List<String>> handledDataMap = new CaseInsensitiveMap();
        for (Map.Entry<String, List<String>> entry : dataMap.entrySet()) {
//            $table$||[table1,table2]
            String finalName = entry.getKey();
//            $table$
            String tableName = getOriginTableName(finalName);
            handledDataMap.put(tableName, entry.getValue());
        }
        return handledDataMap;
    }

    /**
     * 将`$table$||[table1,table2]`或者$table$这种字段统一为$table$
     *
     * @param finalName
     * @return
     */
    private static String getOriginTableName(String finalName) {
        // Strips dialect quoting from a table key. "`db`.`orders`", "\"db\".\"orders\"" and
        // "[db].[orders]" all become "orders", keeping the part after the first dot. Keys with no
        // backtick, double quote or bracket, such as "$orders$", are returned unchanged.
        String tableName = finalName;
        if (StringUtils.contains(tableName, "`")) {
            // Only the text after the first dot is kept, so a schema prefix is removed before the
            // quotes are stripped.
            if (StringUtils.contains(tableName, ".")) {
                tableName = StringUtils.substringAfter(tableName, ".");
            }
            tableName = StringUtils.substringBetween(tableName, "`");
            return tableName;
        } else if (StringUtils.contains(tableName, "\"")) {
            if (StringUtils.contains(tableName, ".")) {
                tableName = StringUtils.substringAfter(tableName, ".");
            }
            tableName = StringUtils.substringBetween(tableName, "\"");
            return tableName;
        } else if (StringUtils.contains(tableName, "[") || StringUtils.contains(tableName, "]")) {
            if (StringUtils.contains(tableName, ".")) {
                tableName = StringUtils.substringAfter(tableName, ".");
            }
            // substringBetween returns null when the closing bracket is missing, so such a key
            // maps to null.
            tableName = StringUtils.substringBetween(tableName, "[", "]");
            return tableName;
        }

        return tableName;
    }

    public static List<Map<String, Object>> buildCaseIgnoreMap(List<Map<String, Object>> maps) {
        // Copies each non-empty row into a case-insensitive map; null and empty rows are dropped,
        // so the result may be shorter than the input.
        List<Map<String, Object>> caseIgnoreMaps = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(maps)) {
            for (Map<String, Object> map : maps) {
                if (MapUtils.isEmpty(map)) {
                    continue;
                }
                CaseInsensitiveMap<String, Object> caseInsensitiveMap = new CaseInsensitiveMap<>();
                caseInsensitiveMap.putAll(map);
                caseIgnoreMaps.add(caseInsensitiveMap);
            }
        }
        return caseIgnoreMaps;
    }

    public static Map<String, Object> buildCaseIgnoreMap(Map<String, Object> map) {
        // The map must be non-null, since putAll is called on it.
        CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap<>();
        caseInsensitiveMap.putAll(map);
        return caseInsensitiveMap;
    }

    /**
     * 大小写不敏感的包含判断
     *
     * @param fields    字段list
     * @param fieldName 字段名
     * @return
     */
    public static boolean containField(List<String> fields, String fieldName) {

        // A null or empty field list gives false.
        if (CollectionUtils.isNotEmpty(fields)) {
            for (String field : fields) {
                if (StringUtils.equalsIgnoreCase(fieldName, field)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The Collection and List overloads behave the same; Java picks the List one for List
     * arguments because it is more specific.
     */
    public static boolean containIgnoreCase(Collection<String> collection, String value) {
        if (CollectionUtils.isNotEmpty(collection)) {
            for (String item : collection) {
                if (StringUtils.equalsIgnoreCase(value, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containIgnoreCase(List<String> list, String value) {
        if (CollectionUtils.isNotEmpty(list)) {
            for (String item : list) {
                if (StringUtils.equalsIgnoreCase(value, item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getStringValue(Object obj) {
        // Clob values are read out as text first, and other values pass through Util.null2String.
        return Util.null2String(getObjetValue(obj));

    }


    /**
     * 特殊处理驱动字段
     *
     * @param obj
     * @return
     */
    public static Object getObjetValue(Object obj) {

        // Reads text out of large-object values returned by the pool proxy or by two driver Clob
        // classes. For the proxy, the wrapped raw Clob is read instead of the proxy. Any other
        // value is returned unchanged.
        Object o = null;
        if (obj instanceof ClobProxyImpl) {
            ClobProxyImpl clobProxy = (ClobProxyImpl) obj;
            // The proxy's raw Clob is what clobToString reads, so the character stream comes from
            // the driver object itself.
            o = clobProxy.getRawClob();
        } else if (obj instanceof DmdbNClob) {
            o = (DmdbNClob) obj;
        } else if (obj instanceof OscarClob) {
            o = (OscarClob) obj;
        }
        if (Objects.nonNull(o)) {
            try {
                String strValue = clobToString((Clob) o);
                return strValue;
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                // If reading fails, the original object's fastjson serialization is returned, so
                // the caller still gets some text.
                return JSON.toJSONString(obj);
            }
        }

        return obj;
    }

    /**
     * Clob转string
     *
     * @param clob
     * @return
     * @throws Exception
     */
    public static String clobToString(Clob clob) throws Exception {
        // Reads the whole Clob through a BufferedReader. readLine strips line terminators, so the
        // lines are joined with no separator between them.
        Reader is = null;
        BufferedReader br = null;
        try {
            String reString = "";
            is = clob.getCharacterStream();
            br = new BufferedReader(is);
            String s = br.readLine();
            StringBuffer sb = new StringBuffer();
            while (s != null) {
                sb.append(s);
                s = br.readLine();
            }
            reString = sb.toString();
            return reString;
        } catch (Exception e) {
            throw e;
        } finally {
            // Both the reader and its buffered wrapper are closed in finally, even when reading
            // throws.
            if (Objects.nonNull(is)) {
                is.close();
            }
            if (Objects.nonNull(br)) {
                br.close();
            }
        }
    }


    /*
     * @Method 保证列表内的Map都为大小写不敏感的
     * @Description 保证列表内的Map都为大小写不敏感的
     * @Param [list]
     * @Return java.util.List<java.util.Map<java.lang.String,V>>
     **/
    public static <V> List<Map<String, V>> getCaseInsensitiveMapList(List<Map<String, V>> list) {

        // Each map is copied, so later changes to the input maps do not show in the result.
        List<Map<String, V>> resultList = new ArrayList<>();
        list.forEach(e -> {
            resultList.add(getCaseInsensitiveMap(e));
        });
        return resultList;
    }

    /*
     * @Method 保证Map 大小写不敏感
     * @Description 保证Map 大小写不敏感
     * @Param [map]
     * @Return java.util.Map<java.lang.String,V>
     **/
    public static <V> Map<String, V> getCaseInsensitiveMap(Map<String, V> map) {

        // A TreeMap with CASE_INSENSITIVE_ORDER merges keys that differ only in case; the first
        // key inserted is kept with the last value. Entries are sorted by key, and a null key
        // throws NullPointerException.
        TreeMap<String, V> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        result.putAll(map);
        return result;
    }

    /*
     * @Method 根据主键规则生成新主键
     * @Description 根据主键规则生成新主键
     * @Param [rule, oldPrimaryKey, idMap, tenantKey]
     * @Return java.lang.Object
     **/
    public static Object generateIdByRule(String rule, Object oldPrimaryKey, Map<String, Map<Object, Object>> idMap, String tenantKey) {

        // A blank rule defaults to the IDGENERATOR rule. The checks run in order and the first one
        // that matches decides how the new key is made.
        if (StringUtils.isBlank(rule)) {
            rule = EbInstallerIdRuleEnum.IDGENERATOR.getRule();
        }

        // The UUID rule ignores the old key entirely.
        if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.EBUILDER_UUID.getRule())) {
            return com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter();
        } else if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.IDGENERATOR.getRule())) {
            // Generated ids follow the old key's type: a String old key gets a String id, and
            // anything else gets the numeric id.
            if (oldPrimaryKey instanceof String) {
                return IdGenerator.generate() + "";
            }
            return IdGenerator.generate();
        } else if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.NEGATIVE_IDGENERATOR.getRule())) {
            if (oldPrimaryKey instanceof String) {
                return (-IdGenerator.generate()) + "";
            }
            return -IdGenerator.generate();
        } else if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.TENANT_KEY.getRule())) {
            return tenantKey;
        } else if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.NO_HANDLE.getRule())) {
            return oldPrimaryKey;
        } else if (rule.contains("$") && !StrUtil.containsAnyIgnoreCase(rule, EbInstallerIdRuleEnum.MULTIPROCESS_ONLY.getRule())) {

            // A rule such as "$a$|$b$" becomes "a|b", and the id maps for a and then b are
            // searched with the old key. The first hit wins; with no hit a new numeric id is
            // generated whatever the old key's type.
            String tableNames = rule.replace("$", "");
            String[] split = tableNames.split("\\|");
            for (String tableName : split) {
                Map<Object, Object> tableIdMap = Optional.ofNullable(idMap.get(tableName)).orElse(new HashMap<>());
                Object primaryKey = tableIdMap.get(oldPrimaryKey);
                logger.info("get rule is:{},and tableIdMap is:{}, oldPrimaryKey:{}, primaryKey:{}", rule, tableIdMap, oldPrimaryKey, primaryKey);
                if (primaryKey != null) {
                    return primaryKey;
                }
            }
            return IdGenerator.generate();
        } else if (StringUtils.containsIgnoreCase(Util.null2String(rule), EbInstallerIdRuleEnum.MULTIPROCESS_ONLY.name())) {
            // Rules containing the MULTIPROCESS_ONLY name go to getMultiprocessOnlyId, unless the
            // $ branch above already took them.
            return getMultiprocessOnlyId(rule, oldPrimaryKey, idMap);
        } else if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.EBUILDER_UUID_43.getRule())) {
            // Two UUIDs are concatenated and cut to 43 characters to reach that exact length.
            String uuid = com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter() + com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter();
            return uuid.substring(0, 43);
        } else if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.POSITIVE_OR_NEGATIVE.getRule())) {

            // A numeric old key keeps its sign, with a new negative id for a negative key and a
            // positive id otherwise. A null key gets a positive id, and a non-numeric key is kept
            // unchanged.
            if (Objects.isNull(oldPrimaryKey)) {
                return IdGenerator.generate();
            } else if (NumberUtil.isLong(oldPrimaryKey.toString())) {
                long parseLong = Long.parseLong(oldPrimaryKey.toString());
                return parseLong < 0 ? -IdGenerator.generate() : IdGenerator.generate();
            } else {
                return oldPrimaryKey;
            }
        } else {
            return IdGenerator.generate();
        }
    }

    public static Object generateIdByRule(String rule, Object oldPrimaryKey) {

        // A shorter version with no id maps or tenant. It handles the UUID and negative rules, and
        // every other rule gives a positive id whose type follows the old key.
        if (StringUtils.isBlank(rule)) {
            rule = EbInstallerIdRuleEnum.IDGENERATOR.getRule();
        }

        if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.EBUILDER_UUID.getRule())) {
            return com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter();
        } else if (StringUtils.equalsIgnoreCase(rule, EbInstallerIdRuleEnum.NEGATIVE_IDGENERATOR.getRule())) {
            if (oldPrimaryKey instanceof String) {
                return String.valueOf(-IdGenerator.generate());
            }
            return (-IdGenerator.generate());

        } else {
            if (oldPrimaryKey instanceof String) {
                return String.valueOf(IdGenerator.generate());
            }
            return IdGenerator.generate();
        }
    }

    private static Object getMultiprocessOnlyId(String rule, Object oldPrimaryKey, Map<String, Map<Object, Object>> idMap) {
        // Handles rules like "MULTIPROCESS_ONLY:<part>". A part containing '#' gets a new id. A
        // part containing $ is looked up in that one table and gives null when missing. Otherwise
        // the part is a |-list of tables searched in order, with a new id as fallback. A rule
        // without ':' also gets a new id.
        if (Util.null2String(rule).contains(":")) {
            String[] unit = rule.split(":");
//                      #其它环境统一分配
            if (unit[1].contains("#")) {
                // '#' means the key is assigned fresh in every environment, so no table lookup is
                // made.
                return IdGenerator.generate();
            }
//                        expamle:MULTIPROCESS_ONLY:$undo_tc_mapping$
            if (unit[1].contains("$")) {
                String tableName = unit[1].replace("$", "");
                Map<Object, Object> tableIdMap = idMap.get(tableName);
                logger.info("rule:" + rule);
                // Unlike the list branch, a missing mapping here returns null instead of a new id.
                return MapUtils.isEmpty(tableIdMap) ? null : tableIdMap.get(oldPrimaryKey);
            } else {
                String[] split = unit[1].split("\\|");
                Object newPrimaryKey = null;
                for (String table : split) {
                    // Table names are lower-cased before lookup, so idMap must be keyed in lower
                    // case, or be case-insensitive, for this branch to hit.
                    Map<Object, Object> tableIdMap = idMap.get(table.toLowerCase());
                    if (Objects.nonNull(tableIdMap)) {
                        if (tableIdMap.get(oldPrimaryKey) != null) {
                            newPrimaryKey = tableIdMap.get(oldPrimaryKey);
                            break;
                        }
                    }
                }
                // The fallback id follows the old key's type, String or numeric.
                if (Objects.isNull(newPrimaryKey)) {
                    if (oldPrimaryKey instanceof String) {
                        newPrimaryKey = String.valueOf(IdGenerator.generate());
                    } else {
                        newPrimaryKey = IdGenerator.generate();
                    }
                }
                return newPrimaryKey;
            }
        }
        return IdGenerator.generate();
    }

    /**
     * 判断id后置规则是否与其他表关联
     *
     * @param rule
     * @return
     */
    public static boolean idRuleWithOtherTable(String rule) {
        // Tells whether the rule makes the new key depend on another table's id map. That is true
        // for $ rules outside MULTIPROCESS_ONLY, and for MULTIPROCESS_ONLY rules with ':' whose
        // part has no '#'. rule must be non-null.
        boolean result = false;
        if (rule.contains("$") && !StrUtil.containsAnyIgnoreCase(rule, EbInstallerIdRuleEnum.MULTIPROCESS_ONLY.getRule())) {
            result = true;
        } else if (StringUtils.containsIgnoreCase(Util.null2String(rule), EbInstallerIdRuleEnum.MULTIPROCESS_ONLY.name()) && Util.null2String(rule).contains(":")) {
            String[] unit = rule.split(":");
            if (unit[1].contains("#")) {
                result = false;
            } else if (unit[1].contains("$")) {
                result = true;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 处理历史字段转换
     *
     * @param configList
     * @param dataMap
     */
    public static void handleHistoryFieldConvert(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap) {

        // Renames columns for tables whose config sets hisFieldMap, such as
        // "old_name=new_name,a=b". Rows are found in dataMap by the config's eId and changed in
        // place.
        if (CollectionUtils.isEmpty(configList) || MapUtils.isEmpty(dataMap)) {
            return;
        }
        List<ExportConfig> convertConfigList = configList.stream().filter(x -> StringUtils.isNotBlank(x.getHisFieldMap())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(convertConfigList)) {
            return;
        }
        convertConfigList.forEach(x -> {
            Map<String, String> hisFieldMap = new HashMap<>();
            // Pairs without '=' are ignored, and both sides are trimmed before use.
            for (String fieldMapStr : x.getHisFieldMap().split(",")) {
                if (fieldMapStr.contains("=")) {
                    String[] split = fieldMapStr.split("=");
                    hisFieldMap.put(split[0].trim(), split[1].trim());
                }
            }
            if (MapUtils.isNotEmpty(hisFieldMap)) {
                List<Map<String, Object>> recordList = dataMap.get(x.getEId());
                if (CollectionUtils.isNotEmpty(recordList)) {
                    for (Map.Entry<String, String> entry : hisFieldMap.entrySet()) {
                        String oldFiledName = entry.getKey();
                        String newFiledName = entry.getValue();
                        for (Map<String, Object> record : recordList) {
                            if (record.containsKey(oldFiledName)) {
                                // The value moves to the new key and the old key is removed; with
                                // case-insensitive rows the old name matches ignoring case.
                                record.put(newFiledName, record.remove(oldFiledName));
                                logger.info(x.getTableName() + "历史字段转换," + oldFiledName + "==>" + newFiledName);
                            }
                        }
                    }
                    // The list is already changed in place; re-putting it only happens when the
                    // map-all-key option is on.
                    if (EiSpringBeanBridge.getBridge().getEiMapSysConfig().getEnableEiMapAllKey()) {
                        dataMap.put(x.getEId(), recordList);
                    }
                }
            }
        });
    }

    /**
     * 判断服务是否基于发布包
     *
     * @param serverName
     * @return
     */
    public static Boolean judgePublishKitServer(String serverName) {
        // Delegates to the publish-kit router, which decides per service name.
        return PublishKitUtil.instance.shouldRoute(serverName);
    }

    /**
     * 处理特殊tenantKey
     *
     * @param tenantKey
     * @return
     */
    public static String specialTenantKey(String tenantKey) {
        // Upper-cases the first five characters and lower-cases the rest, so "abcdeFGH" gives
        // "ABCDEfgh". A non-blank key shorter than five characters throws
        // StringIndexOutOfBoundsException.
        if (StringUtils.isBlank(tenantKey)) {
            return tenantKey;
        }
        return tenantKey.substring(0, 5).toUpperCase() + tenantKey.substring(5).toLowerCase();
    }

    /**
     * 复制对象生成新对象
     */
    public static <T> T copyNewObj(T obj) {
        if (Objects.isNull(obj)) {
            return null;
        }
        // A deep copy made by a fastjson round trip. With circular-reference detection off, shared
        // references are written out in full and become separate copies; only properties fastjson
        // serializes survive.
        return JSON.parseObject(JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect), (Class<T>) obj.getClass());
    }


    /**
     * 判断是否存在更新
     *
     * @param record          记录
     * @param exportConfig    配置
     * @param commonRecordIdMap 公共存储表数据
     * @return boolean
     */
    public static boolean judgeExistUpdate(Map<String, Object> record, ExportConfig exportConfig,Map<String, List<Object>> commonRecordIdMap) {
        // When the row matches the config's existUpdate condition and has an id column, its id is
        // recorded under the config's eId. Later rows whose condition names that table through
        // "$table$" can then match against it.
        String tableName = exportConfig.getEId();
        boolean isCommon= judgeExistUpdate(record, exportConfig.getExistUpdate(), commonRecordIdMap);
        if (isCommon && Objects.nonNull(commonRecordIdMap) && record.keySet().stream().anyMatch(item -> item.equalsIgnoreCase("id"))) {
            List<Object> nowTableIds = Optional.ofNullable(commonRecordIdMap.get(tableName)).orElse(new ArrayList<>());
            // A BigDecimal id is reduced to long first. If "id" gives nothing, "ID" is tried,
            // which matters only for maps that are not case-insensitive.
            Object id = convertObject(record.get("id"));
            if (Objects.isNull(id)) {
                id = record.get("ID");
            }
            if (Objects.nonNull(id)) {
                nowTableIds.add(id);
                commonRecordIdMap.put(tableName, nowTableIds);
            }
        }
        return isCommon;
    }

    /**
     * 是否只插入一次
     *
     * @param config
     * @return true or false
     */
    public static boolean judgeOnceCommon(ExportConfig config) {
        // A config counts as insert-once when its key rule contains the MULTIPROCESS_ONLY name,
        // ignoring case.
        return StringUtils.containsIgnoreCase(Util.null2String(config.getPrimaryKeyRule()), EbInstallerIdRuleEnum.MULTIPROCESS_ONLY.name());
    }

    public static void judgeCommonOnly(ExportConfig config,boolean tkCommon,boolean supplementCommon,boolean onceCommon) {
        // At most one of the three modes may be on for a config; two or more throw
        // IllegalArgumentException naming the eId and the flags.
        int commonCount = 0;
        if (tkCommon) {
            commonCount ++;
        }
        if (supplementCommon) {
            commonCount ++;
        }
        if (onceCommon) {
            commonCount ++;
        }
        if (commonCount > 1) {
            throw new IllegalArgumentException("eid:{"+config.getEId() +"} with one more common config "
                    +"tkCommon:{"+tkCommon+"} supplementCommon:{"+supplementCommon+ "} onceCommon:{"+onceCommon +"}");
        }
    }
    /**
     * 是否单独为其他服务处理
     *
     * @param config
     * @return true or false
     */
    public static boolean judgeOtherServerPkRule(ExportConfig config) {
        // True when the MULTIPROCESS_ONLY rule carries '#', the form getMultiprocessOnlyId answers
        // with a fresh id.
        return StringUtils.containsIgnoreCase(Util.null2String(config.getPrimaryKeyRule()), EbInstallerIdRuleEnum.MULTIPROCESS_ONLY.name())
                && Util.null2String(config.getPrimaryKeyRule()).contains("#");
    }

    /**
     * 判断是否存在更新(需要维护公共存储表id)
     *
     * @param record          记录
     * @param existUpdate     现有更新
     * @param commonRecordIdMap 公共存储表id
     * @return boolean
     */

    public static boolean judgeExistUpdate(Map<String, Object> record, String existUpdate,Map<String, List<Object>> commonRecordIdMap) {
        // Evaluates the existUpdate condition on one record. "1" matches every record.
        // "field=NULL" and "field=NONNULL" test presence, "field=$t$" matches when the value is
        // among the ids stored in commonRecordIdMap for table t, and "field=v" compares text
        // ignoring case. "field in a,b" accepts a list of those same forms. A blank condition or
        // empty record gives false.
        boolean isCommon = false;
        if (!StringUtils.isNotBlank(existUpdate) || !MapUtils.isNotEmpty(record)) {
            return isCommon;
        }
        // The '=' form is tested before the in form, so a condition containing both is parsed as
        // '='.
        if ("1".equals(existUpdate)) {
            isCommon = true;
        } else if (existUpdate.contains("=")) {
            String[] split = existUpdate.split("=");
            String filed = split[0].trim();
            String conditionValue = split[1].trim();
            String[] otherTable = {};
            // parseTableName reduces "$t1|t2$" to "t1|t2", so a record matches if its value is
            // among the stored ids of either table.
            if (conditionValue.contains("$")) {
                otherTable = Util.null2String(ImportUtils.parseTableName("", conditionValue)).split("\\|");
            }
            // NULL and NONNULL are keywords compared ignoring case, and they take priority over a
            // literal comparison.
            if ("NULL".equalsIgnoreCase(conditionValue)) {
                if (Objects.isNull(record.get(filed))) {
                    isCommon = true;
                }
            } else if ("NONNULL".equalsIgnoreCase(conditionValue)) {
                if (Objects.nonNull(record.get(filed))) {
                    isCommon = true;
                }
            } else if (otherTable.length > 0) {
                // The comparison is done as text ignoring case, so id 12 matches a stored "12" or
                // 12L alike.
                String actualValue = Util.null2String(record.get(filed));
                isCommon = Arrays.stream(otherTable).anyMatch(item ->
                        Optional.ofNullable(commonRecordIdMap.get(item)).orElse(new ArrayList<>()).stream().anyMatch(sub -> Util.null2String(sub).equalsIgnoreCase(actualValue)));
            } else {
                String actualValue = Util.null2String(record.get(filed));
                if (conditionValue.equalsIgnoreCase(actualValue)) {
                    isCommon = true;
                }
            }
        } else if (existUpdate.contains("in")) {
            // split("in") divides at every "in" in the text; the first part is the field and the
            // second the list, e.g. "status in 1,2" gives field "status" and list "1,2".
            String[] split = existUpdate.split("in");
            String filed = split[0].trim();
            String conditionValue = split[1].trim();
            ArrayList<String> otherTable = new ArrayList<>();
            // Blank list items are dropped. Any item containing $ adds the tables named in the
            // whole list text to otherTable.
            List<String> list = Arrays.stream(conditionValue.split(",")).filter(item -> {
                boolean notBlank = StringUtils.isNotBlank(item);

                if (notBlank && item.contains("$")) {
                    otherTable.addAll(Arrays.asList(Util.null2String(ImportUtils.parseTableName("", conditionValue)).split("\\|")));
                }
                return notBlank;
            }).collect(Collectors.toList());

            // A missing value only matches a NULL entry in the list, and a present one matches
            // NONNULL before any literal comparison.
            Object recordValue = record.get(filed);
            if (Objects.isNull(recordValue)) {
                if (list.stream().anyMatch(given -> "NULL".equalsIgnoreCase(given))) {
                    isCommon = true;
                }
            } else {
                if (list.stream().anyMatch(given -> "NONNULL".equalsIgnoreCase(given))) {
                    isCommon = true;
                } else {
                    String actualValue = Util.null2String(recordValue);
                    if (list.contains(actualValue)) {
                        isCommon = true;
                    }
                    // When any table reference was given, the table check sets the result and
                    // replaces the literal list match.
                    if (!otherTable.isEmpty()) {
                        isCommon = otherTable.stream().anyMatch(item ->
                                Optional.ofNullable(commonRecordIdMap.get(item)).orElse(new ArrayList<>()).stream().anyMatch(sub -> Util.null2String(sub).equalsIgnoreCase(actualValue)));
                    }
                }
            }
        }
        return isCommon;
    }

    /**
     * 判断是否存在更新
     *
     * @param record      记录
     * @param existUpdate 现有更新
     * @return boolean
     */
    @Deprecated
    public static boolean judgeExistUpdate(Map<String, Object> record, String existUpdate) {
        // Uses an empty id map, so $table$ conditions cannot match through this overload.
        return judgeExistUpdate(record, existUpdate, new HashMap<>());
    }

    /**
     * 获取基础sql
     *
     * @return {@link String}
     */
    public static String getBaseSql() {
        // Oracle needs FROM DUAL for a constant select; every other id gets the plain form. The
        // database id must be non-null.
        String databaseId = DatabaseUtil.getDatabaseId();
        switch (databaseId.toLowerCase()) {
            case "oracle":
                return "SELECT 1 FROM DUAL";
            case "mysql":
            case "sqlserver":
            case "postgresql":
            default:
                return "SELECT 1";
        }
    }




    /**
     * 转换为json字符串
     *
     * @param jsonMap
     * @return
     */
    public static String toJsonString(Map<String, List<Map<String, Object>>> jsonMap) {
        try {
            // On a serialization error the exception is logged and a fallback string from fastjson
            // is returned instead of throwing.
            return objectMapper.writeValueAsString(jsonMap);
        } catch (JsonProcessingException e) {
            logger.error(e.toString(), e);
        }
        return JSON.toJSONString("");
    }

    /**
     * 合并压缩包内各表json文件为一个json字符串
     *
     * @param source
     * @param unZipFile
     * @return
     */
    @Deprecated
    public static String toMergeJsonFile(File source, File unZipFile) {
        // Reads an export package. A .zip is unpacked into unZipFile and every file in it is
        // parsed as a JSON row array under the table name taken from its file name; a .json file
        // is returned as raw text. Files of the same table are appended. Other file types give "".
        // unZipFile is deleted in every case.
        Map<String, List<Map<String, Object>>> jsonMap = new HashMap<>();
        try {
            String fileName = source.getName();
            if (fileName.endsWith(".zip")) {
                // The mkdir result is not checked; unpacking proceeds even when the directory
                // already exists.
                unZipFile.mkdir();
                File unzip = ZipUtil.unzip(source, unZipFile);
                List<File> tableJson = FileUtil.loopFiles(unzip);
                for (File file : tableJson) {
                    String dataJson = FileUtil.readString(file, StandardCharsets.UTF_8);
                    if (StringUtils.isEmpty(dataJson)) {
                        continue;
                    }
                    String tableName;
                    // File names carry the table before the first '-'. "orders-1.json" gives
                    // "orders", and "orders-2&x.json" is first cut at the first dot and at '&',
                    // giving "orders-2", then at '-', giving "orders".
                    if (StringUtils.contains(file.getName(), "&")) {
                        String[] split = StringUtils.substring(file.getName(), 0, file.getName().indexOf(".")).split("&");
                        tableName = split[0].split("-")[0];
                    } else {
                        tableName = file.getName().split("-")[0];
                    }
//                    tableName直接解析，分卷合并问题
                    List<Map<String, Object>> dataList = JSON.parseObject(dataJson, new TypeReference<List<Map<String, Object>>>() {
                    });
                    if (CollectionUtils.isNotEmpty(dataList)) {
                        dataList = dataList.stream().filter(MapUtils::isNotEmpty).collect(Collectors.toList());
                    }
                    if (CollectionUtils.isNotEmpty(dataList)) {
                        // Split volumes of one table are appended to the first list, which keeps
                        // rows in file order.
                        if (jsonMap.containsKey(tableName)) {
                            jsonMap.get(tableName).addAll(dataList);
                        } else {
                            jsonMap.put(tableName, dataList);
                        }
                    }
                }
            } else if (fileName.endsWith(".json")) {
                // A plain .json source is returned as read, without the table merge.
                return FileUtil.readString(source, StandardCharsets.UTF_8);
            } else {
                return "";
            }
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return "";
        } finally {
            // The unpack directory is removed even after a failure, so repeated runs do not leave
            // temporary folders behind.
            FileUtil.del(unZipFile);
        }

        return toJsonString(jsonMap);
    }


    /**
     * 合并压缩包内各表json文件为dataMap
     *
     * @param source
     * @param unZipFile
     * @param deleteSourceFile 是否删除源文件
     * @return
     */
    public static Map<String, List<Map<String, Object>>> toMergeJsonFileV2(File source, File unZipFile,boolean deleteSourceFile) {
        // Same merge as toMergeJsonFile but returns the map and wraps each row in a
        // case-insensitive map. A .json source is parsed directly as table-to-rows. Errors are
        // logged and yield the map built so far. The unpack directory is always deleted, and the
        // source as well when deleteSourceFile is true.
        Map<String, List<Map<String, Object>>> jsonMap = new HashMap<>();
        try {
            String fileName = source.getName();
            if (fileName.endsWith(".zip")) {
                // mkdir fails when the directory already exists or cannot be created. The
                // exception is caught below, so the call returns an empty map rather than
                // throwing.
                if (!unZipFile.mkdir()) {
                    throw new RuntimeException("合并服务下所有表单数据 - 生成临时目录文件失败");
                }
                File unzip = ZipUtil.unzip(source, unZipFile);
                List<File> tableJsonFiles = FileUtil.loopFiles(unzip);
                for (File file : tableJsonFiles) {
                    String tableName;
                    if (StringUtils.contains(file.getName(), "&")) {
                        String[] split = StringUtils.substring(file.getName(), 0, file.getName().indexOf(".")).split("&");
                        tableName = split[0].split("-")[0];
                    } else {
                        tableName = file.getName().split("-")[0];
                    }
                    String dataStr = FileUtil.readString(file, StandardCharsets.UTF_8);
                    List<Map<String, Object>> dataList = JSON.parseObject(dataStr, new TypeReference<List<Map<String, Object>>>() {
                    });
                    if (CollectionUtils.isNotEmpty(dataList)) {
                        // CaseInsensitiveMap copies each row, so later column lookups ignore case.
                        dataList = dataList.stream().filter(MapUtils::isNotEmpty)
                                .map(CaseInsensitiveMap::new)
                                .collect(Collectors.toList());
                    }
                    if (CollectionUtils.isNotEmpty(dataList)) {
                        if (jsonMap.containsKey(tableName)) {
                            jsonMap.get(tableName).addAll(dataList);
                        } else {
                            jsonMap.put(tableName, dataList);
                        }
                    }
                }
                return jsonMap;
            } else if (fileName.endsWith(".json")) {
                // A .json source must hold the whole table-to-rows object, not a single table's
                // array.
                return JSON.parseObject(FileUtil.readString(source, StandardCharsets.UTF_8), new TypeReference<Map<String, List<Map<String, Object>>>>() {
                });
            } else {
                return jsonMap;
            }
        } catch (Exception e) {
            logger.error("合并业务服务所有表单json文件生成dataMap异常: ", e);
        } finally {
            // Deleting the source after use is opt-in.
            if (deleteSourceFile){
              FileUtil.del(source);
            }
            FileUtil.del(unZipFile);
        }
        return jsonMap;
    }



    /**
     * 多线程
     *
     * @param source
     * @param unZipFile
     * @return
     */
    public static String toMergeJsonFileByMultiThread(File source, File unZipFile) {
        // Parallel version of toMergeJsonFile. Each .json entry is parsed on a pool task, and the
        // call blocks until every task ends. A file that fails is logged and skipped, so the
        // result can miss tables without the call failing.
        Map<String, List<Map<String, Object>>> jsonMap = new ConcurrentHashMap<>();
        String fileName = source.getName();
        try {
            if (fileName.endsWith(".zip")) {
                unZipFile.mkdir();
                File unzip = ZipUtil.unzip(source, unZipFile);
                List<File> tableJson = FileUtil.loopFiles(unzip);

                // Only .json entries are read. With CallerRunsPolicy, a full pool makes the
                // submitting thread run the task itself instead of rejecting it.
                List<CompletableFuture<Void>> futures = tableJson.stream().filter(x -> x.getName().endsWith(".json")).map(file -> CompletableFuture.runAsync(
                        () -> {
                            try {
                                String dataJson = FileUtil.readString(file, StandardCharsets.UTF_8);
                                if (StringUtils.isEmpty(dataJson)) {
                                    return;
                                }
                                String tableName;
                                if (StringUtils.contains(file.getName(), "&")) {
                                    String[] split = StringUtils.substring(file.getName(), 0, file.getName().indexOf(".")).split("&");
                                    tableName = split[0].split("-")[0];
                                } else {
                                    tableName = file.getName().split("-")[0];
                                }
                                List<Map<String, Object>> dataList = JSON.parseObject(dataJson, new TypeReference<List<Map<String, Object>>>() {
                                });
                                // ConcurrentHashMap.merge is atomic per key and ListUtils.union
                                // returns a new list, so volumes of the same table finishing at
                                // the same time are combined without losing rows. The order
                                // between volumes is not fixed.
                                dataList = dataList.stream().filter(MapUtils::isNotEmpty).collect(Collectors.toList());
//                                同表分卷文件并发合并
                                jsonMap.merge(tableName, dataList, ListUtils::union);
                            } catch (Exception e) {
                                logger.error(e.toString(), e);
                            }
                        }
                        , ThreadPoolUtil.getPool("HandleFileMergeDataPoolExecute", EbuilderInstallerConst.CPU_SIZE, EbuilderInstallerConst.MAX_THREAD_SIZE, 60, 300, RunModeConstant.ABQUEUE, new ThreadPoolExecutor.CallerRunsPolicy())).exceptionally(e -> {
                    // exceptionally turns a failed task into a normal completion, so allOf below
                    // still finishes when a task throws.
                    logger.error("toMergeJsonFileByMultiThread:{},detail:{}", e.getMessage(), e);
                    return null;
                })).collect(Collectors.toList());

                CompletableFuture<Void> allOf = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
                // join waits for all parse tasks before the map is serialized.
                allOf.join();
            } else if (fileName.endsWith(".json")) {
                return FileUtil.readString(source, StandardCharsets.UTF_8);
            } else {
                return "";
            }
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return "";
        } finally {
            FileUtil.del(unZipFile);
        }
//        转换成json
        return toJsonString(jsonMap);
    }

    /**
     * @param source
     * @param unZipFile
     * @param tablenames 需要合并的表名，为空则全部合并
     * @return
     */
    public static String toMergeJsonFileByMultiThread(File source, File unZipFile, List<String> tablenames) {
        // Same as the overload above, but only files whose parsed table name is in tablenames,
        // compared ignoring case, are read. A null or empty tablenames reads them all.
        Map<String, List<Map<String, Object>>> jsonMap = new ConcurrentHashMap<>();
        String fileName = source.getName();
        try {
            if (fileName.endsWith(".zip")) {
                unZipFile.mkdir();
                File unzip = ZipUtil.unzip(source, unZipFile);
                List<File> tableJson = FileUtil.loopFiles(unzip);

//                过滤json
                List<CompletableFuture<Void>> futures = tableJson.stream().filter(x -> x.getName().endsWith(".json") && filterTableName(tablenames, x.getName())).map(file -> CompletableFuture.runAsync(
                        () -> {
                            try {
                                // The table name is parsed the same way as in filterTableName, so
                                // the filtered files and the merge keys agree.
                                String tableName;
                                if (StringUtils.contains(file.getName(), "&")) {
                                    String[] split = StringUtils.substring(file.getName(), 0, file.getName().indexOf(".")).split("&");
                                    tableName = split[0].split("-")[0];
                                } else {
                                    tableName = file.getName().split("-")[0];
                                }

                                String dataJson = FileUtil.readString(file, StandardCharsets.UTF_8);
                                if (StringUtils.isEmpty(dataJson)) {
                                    return;
                                }
                                List<Map<String, Object>> dataList = JSON.parseObject(dataJson, new TypeReference<List<Map<String, Object>>>() {
                                });
                                dataList = dataList.stream().filter(MapUtils::isNotEmpty).collect(Collectors.toList());
//                                同表分卷文件并发合并
                                jsonMap.merge(tableName, dataList, ListUtils::union);
                            } catch (Exception e) {
                                logger.error(e.toString(), e);
                            }
                        }
                        , ThreadPoolUtil.getPool("HandleFileMergeDataPoolExecute", EbuilderInstallerConst.CPU_SIZE, EbuilderInstallerConst.MAX_THREAD_SIZE, 60, 300, RunModeConstant.ABQUEUE, new ThreadPoolExecutor.CallerRunsPolicy())).exceptionally(e -> {
                    logger.error("toMergeJsonFileByMultiThread:{},detail:{}", e.getMessage(), e);
                    return null;
                })).collect(Collectors.toList());

                CompletableFuture<Void> allOf = CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
                allOf.join();
            } else if (fileName.endsWith(".json")) {
                return FileUtil.readString(source, StandardCharsets.UTF_8);
            } else {
                return "";
            }
        } catch (Exception e) {
            logger.error(e.toString(), e);
            return "";
        } finally {
            FileUtil.del(unZipFile);
        }
//        转换成json
        return toJsonString(jsonMap);
    }

    /**
     * 过滤表名
     *
     * @param tableNames
     * @param fileName
     * @return
     */
    private static boolean filterTableName(List<String> tableNames, String fileName) {
        // An empty filter accepts every file. The name is parsed as in the merge methods, so
        // "orders-2&x.json" is tested as "orders".
        if (CollectionUtils.isEmpty(tableNames)) {
            return true;
        }
        String filename = "";
        if (StringUtils.contains(fileName, "&")) {
            String[] split = StringUtils.substring(fileName, 0, fileName.indexOf(".")).split("&");
            filename = split[0].split("-")[0];
        } else if (StringUtils.isNotEmpty(fileName)) {
            filename = fileName.split("-")[0];
        }
        for (String tableName : tableNames) {
            if (filename.equalsIgnoreCase(tableName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 替换内容
     */
    public static String replaceContent(String targetStr, List<String> searchList, List<String> replacementList) {

        // Applies literal replacements in list order, and later searches also see earlier results.
        // With search ["a","b"] and replacement ["b","c"], "a" ends as "c". Mismatched or empty
        // lists return the input unchanged.
        if (Objects.isNull(targetStr) || CollectionUtils.isEmpty(searchList) || CollectionUtils.isEmpty(replacementList) || searchList.size() != replacementList.size()) {
            return targetStr;
        }
        for (int index = 0; index < searchList.size(); index++) {
            targetStr = StringUtils.replace(targetStr, searchList.get(index), replacementList.get(index));
        }
        return targetStr;
    }

    // 转换为builderJson jackson
    public static String toBuilderJson(Object object) {
        try {
            // Serializes with Jackson, logging the error and returning a fastjson fallback string
            // when that fails.
            return objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            logger.error(e.toString(), e);
        }
        return JSON.toJSONString("");
    }


    public static String toBuilderGJson(Object object) {
        // Gson output, for callers that need Gson's field-based serialization rather than
        // Jackson's.
        return gson.toJson(object);
    }

    /**
     * 获取标准化id map
     *
     * @param idMap id map
     * @return {@link Map}<{@link String}, {@link Map}<{@link Object}, {@link Object}>>
     */
    public static Map<String, Map<Object, Object>> formatIdMap(Map<String, Map<Object, Object>> idMap) {
        // Normalises table keys like format does. A pair whose key and value are both numeric is
        // stored as Long to Long, and any other pair as String to String. For {"12": "34", "a":
        // 5}, for example, the result is {12L: 34L, "a": "5"}. A null input gives an empty map.
        Map<String, Map<Object, Object>> newIdMap = new HashMap<>();
        Optional.ofNullable(idMap).orElse(new HashMap<>()).forEach((k, v) -> {
            String originTableName = getOriginTableName(k);
            Map<Object, Object> map = new HashMap<>();
            Optional.ofNullable(v).orElse(new HashMap<>()).forEach((k1, v2) -> {
                if (NumberUtil.isNumber(String.valueOf(k1)) && NumberUtil.isNumber(String.valueOf(v2))) {
                    map.put(Long.parseLong(String.valueOf(k1)), Long.parseLong(String.valueOf(v2)));
                } else {
                    map.put(Util.null2String(k1), Util.null2String(v2));
                }
            });
            newIdMap.put(originTableName, map);
        });
        return newIdMap;
    }

    // LocalDateTime转字符串
    public static String localToStr(LocalDateTime local) {
        // Null gives "" rather than throwing; other values use "yyyy-MM-dd HH:mm:ss".
        if (Objects.isNull(local)) {
            return "";
        }
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(local);
    }

    /**
     * 复制installer上下文 不拷贝dataMap、dataFile等数据字段
     *
     * @param installerContext
     * @return
     */
    public static EbuilderInstallerContext copyInstallerContext(EbuilderInstallerContext installerContext) {
        // Shallow copy of the context for reuse. The listed data-carrying properties are not
        // copied and keep their defaults in the copy, so the copy shares every other referenced
        // object with the original.
        if (Objects.isNull(installerContext)) {
            return null;
        }
        EbuilderInstallerContext copyInstallerContext = new EbuilderInstallerContext();
        BeanUtils.copyProperties(installerContext, copyInstallerContext, new String[]{"dataMap", "idMaps","dataFile","byteData","rollBackMap","fileIdMap","queryTargetMap","config","sqlList"});
        return copyInstallerContext;

    }

    /**
     * 获得当前ip
     *
     * @return {@link String}
     */
    public static String getCurrentIp() {

        // On lookup failure the error is logged and "" is returned.
        String hostAddress = "";
        try {
            hostAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            logger.error(" 获取 本地ip失败：{}", e.getMessage(), e);
        }
        return hostAddress;
    }

    /**
     * 根据表单级别更新排除配置，对表单map排除字段
     */
    public static void handleUpdateExclude(List<ExportConfig> configList, Map<String, List<Map<String, Object>>> dataMap) {
        // Removes excluded columns from the rows of each config that sets updateExcludeColumn. The
        // rows are found by table name and changed in place. Column names are used as split,
        // without trimming, and removal matches ignoring case only when the row maps are
        // case-insensitive.
        List<ExportConfig> fieldIgnoreConfigList = configList.stream().filter(x -> StringUtils.isNotBlank(x.getUpdateExcludeColumn())).collect(Collectors.toList());
        for (ExportConfig exportConfig : fieldIgnoreConfigList) {
            String updateExcludeColumns = exportConfig.getUpdateExcludeColumn();
            String[] updateExcludeColumnArray = updateExcludeColumns.split(",");
            String tableName = exportConfig.getTableName();
            List<Map<String, Object>> records =  Optional.ofNullable(dataMap.get(tableName)).orElse(new ArrayList<>());
            records.forEach(item -> {
                handleExcludeField(item, updateExcludeColumnArray);
            });

            // The records are already changed in place; putting the list back only happens with
            // the map-all-key option on and only for a non-empty list.
            if (EiSpringBeanBridge.getBridge().getEiMapSysConfig().getEnableEiMapAllKey()) {
                if (records.size() > 0 && updateExcludeColumnArray.length > 0) {
                    dataMap.put(tableName, records);
                }
            }
        }
    }

    private static void handleExcludeField(Map<String, Object> record, String[] updateExcludeColumnArray) {
        // Removing a column that the row does not have leaves the row unchanged.
        for (String updateExcludeColumn : updateExcludeColumnArray) {
            record.remove(updateExcludeColumn);
        }
    }

    /**
     * 转换id映射列表
     *
     * @param ieRecordMap ie记录映射
     * @return {@link List}<{@link IdMappingRecordDTO}>
     */
    public static List<IdMappingRecordDTO> convertIdMappingList(Map<String, List<IeUpdateDTO>> ieRecordMap) {
        // Flattens update records into id mapping rows. Each IeUpdateDTO holds its per-row ids as
        // a JSON array in allKeys, and each array entry becomes one mapping. The task, table,
        // type, marker and creator are copied from the DTO onto every mapping taken from it.
        List<IdMappingRecordDTO> idMappingList = new ArrayList<>();

        ieRecordMap.forEach((tableName, ieRecordList) -> {
            if (Objects.nonNull(ieRecordList)){
                ieRecordList.forEach(item -> {
                    // A null result from the JSON parse, such as for empty allKeys, is treated as
                    // an empty list, so that DTO adds no rows.
                    List<IeUpdateInfoDTO> tableIeRecordList = Optional.ofNullable(JSON.parseObject(item.getAllKeys(), new TypeReference<List<IeUpdateInfoDTO>>() {})).orElse(new ArrayList<>());
                    tableIeRecordList.forEach(ieRecord -> {
                        IdMappingRecordDTO idMapping = new IdMappingRecordDTO();
                        idMapping.setSourceId(Util.null2String(ieRecord.getSourceId()));
                        idMapping.setExportId(Util.null2String(ieRecord.getExportId()));
                        idMapping.setImportId(Util.null2String(ieRecord.getImportId()));
                        idMapping.setProcessMode(ieRecord.getProcessMode());
                        idMapping.setVersionInfo(ieRecord.getVersionInfo());
                        idMapping.setTaskId(item.getTaskId());
                        idMapping.setTableName(item.getTableNames());
                        idMapping.setIeType(item.getIeType());
                        idMapping.setSourceTargetId(Util.null2String(item.getHomologyMarkerField()));
                        idMapping.setCreator(Util.null2String(item.getCreator()));
                        idMappingList.add(idMapping);
                    });

                });
            }
        });

        return idMappingList;
    }

    /**
     * 解密字符串
     *
     * @param encryptType 加密类型
     * @param target      目标
     * @return {@link String}
     */
    public static String decryptString(String encryptType, String target) {
        // Reverses encryptString: hutool Base64 decoding or URL decoding, picked by the type name
        // ignoring case. A blank or unknown type returns the target unchanged.
        if (StringUtils.isNotBlank(encryptType)) {
            if (StringUtils.equalsIgnoreCase(encryptType, EncryptTypeEnum.HU_TOOL_BASE64.name())) {
                return Base64.decodeStr(target);
            } else if (StringUtils.equalsIgnoreCase(encryptType, EncryptTypeEnum.HU_TOOL_URL.name())) {
                return URLUtil.decode(target);
            }
        }
        return target;
    }

    /**
     * 加密字符串
     *
     * @param encryptType 加密类型
     * @param target      目标
     * @return {@link String}
     */
    public static String encryptString(String encryptType, String target) {
        // Encodes with hutool Base64 or URL encoding, picked by the type name ignoring case. A
        // blank or unknown type returns the target unchanged.
        if (StringUtils.isNotBlank(encryptType)) {
            if (StringUtils.equalsIgnoreCase(encryptType, EncryptTypeEnum.HU_TOOL_BASE64.name())) {
                return Base64.encode(target);
            } else if (StringUtils.equalsIgnoreCase(encryptType, EncryptTypeEnum.HU_TOOL_URL.name())) {
                return URLUtil.encode(target);
            }
        }
        return target;
    }

    /**
     * 替换目标字符串
     *
     * @param originalString  原始字符串
     * @param target          目标
     * @param replacement     替换
     * @return {@link String}
     */
    public static String replaceTargetString(String originalString, String target, String replacement) {
        // Replaces whole-word, case-insensitive matches of target; "id" in "ID, pid" changes "ID"
        // but not "pid". Matcher.replaceAll treats $ and backslash in the replacement as special
        // characters.
        Pattern pattern = Pattern.compile("\\b" + Pattern.quote(target) + "\\b", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(originalString);
        return matcher.replaceAll(replacement);
    }

    /**
     * 替换字符串
     *
     * @param targetStr       目标 str
     * @param searchList      搜索列表
     * @param replacementList 替换列表
     * @return {@link String}
     */
    public static String replaceString(String targetStr, List<String> searchList, List<String> replacementList) {
        // Applies replaceTargetString for each pair in list order, so the replacements are
        // whole-word and case-insensitive, unlike replaceContent. Empty or mismatched lists return
        // the input unchanged.
        if (Objects.isNull(targetStr) || CollectionUtils.isEmpty(searchList) || CollectionUtils.isEmpty(replacementList) || searchList.size() != replacementList.size()) {
            return targetStr;
        }
        String[] searchArray = new String[searchList.size()];
        for (int i = 0; i < searchList.size(); i++) {
            searchArray[i] = searchList.get(i);
        }
        String[] replacementArray = new String[replacementList.size()];
        for (int i = 0; i < replacementList.size(); i++) {
            replacementArray[i] = replacementList.get(i);
        }
        for (int i = 0; i < searchArray.length; i++) {
            targetStr = replaceTargetString(targetStr, searchArray[i], replacementArray[i]);
        }
        return targetStr;

    }

    /**
     * 将长字符串拆分为TO_CLOB('...')||TO_CLOB('...')的拼接
     * @param value
     * @return
     */
    public static String handleClobColumn(String value) {
        // A blank value gives "" with no TO_CLOB wrapper.
        if (StringUtils.isBlank(value)) {
            return "";
        }
        StringBuilder formatValue = new StringBuilder();
        // Pieces of 1000 characters; 2500 characters becomes
        // TO_CLOB('…')||TO_CLOB('…')||TO_CLOB('…'), with 1000, 1000 and 500 characters.
        String[] split = StrUtil.split(value, 1000);
        for (int i = 0; i < split.length; i++) {
            formatValue.append("TO_CLOB('")
                    .append(split[i])
                    .append("')");
            if (i != split.length - 1) {
                formatValue.append("||");
            }
        }
        return formatValue.toString();
    }

    /**
     * 处理特定字符串
     *
     * @param value 值
     * @return {@link String}
     */
    public static String replaceSpecialString(String value) {
        // Only backticks are removed, and only from non-blank text.
        if (StringUtils.isNotBlank(value)) {
            value = value.replace("`", "");
        }
        return value;
    }

    /**
     * 生成更新clob字段的PL/SQL语句
     *
     * @param value       值
     * @param tableName   表名
     * @param columnName  列名
     * @param whereCondition     pks
     * @return {@link String}
     */
    public static String updateClobColumn(String value, String tableName, String columnName, String whereCondition) {
        // Builds an anonymous PL/SQL block that assigns the value to a CLOB variable, updates the
        // column with it and commits. The value is placed inside quotes as given, so it must
        // already be escaped for a single-quoted literal.
        return "DECLARE varclob CLOB;BEGIN "
                + "varclob := '" + value + "';"
                + "UPDATE " + tableName + " SET " + columnName + " = varclob WHERE " + whereCondition + ";COMMIT;END;";
    }

    public static boolean isJsonString(String jsonString) {
        // matches needs the whole text to be one {...} or [...] group. '.' does not cross line
        // breaks, so multi-line JSON and text with leading spaces give false.
        String pattern = "\\{.*\\}|\\[.*\\]";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(jsonString);
        return m.matches();
    }

    public static void fillDefaultConfig(ExportConfig config) {
        // Blank settings get defaults: key id, tenant column tenant_key, delete column delete_type
        // and the IDGENERATOR rule. Column-name settings are trimmed.
        if (StringUtils.isBlank(config.getPrimaryKey())) {
            config.setPrimaryKey("id");
        }
        if (StringUtils.isBlank(config.getTenantKeyColumn())) {
            config.setTenantKeyColumn("tenant_key");
        }
        if (StringUtils.isBlank(config.getDeleteTypeColumn())) {
            config.setDeleteTypeColumn("delete_type");
        }
        if (StringUtils.isBlank(config.getPrimaryKeyRule())) {
            config.setPrimaryKeyRule(EbInstallerIdRuleEnum.IDGENERATOR.name());
        }
        if (StringUtils.isNotEmpty(config.getForeignKey())){
            // The foreign key config is trimmed and then has ';' stripped from both ends, so
            // "a=t;b=u;" becomes "a=t;b=u".
            config.setForeignKey(StringUtils.strip(config.getForeignKey().trim(),";"));
        }
        if (StringUtils.isNotEmpty(config.getCreateTimeColumn())){
            config.setCreateTimeColumn(config.getCreateTimeColumn().trim());
        }
        if (StringUtils.isNotEmpty(config.getCreatorColumn())){
            config.setCreatorColumn(config.getCreatorColumn().trim());
        }
        if (StringUtils.isNotEmpty(config.getUpdateTimeColumn())){
            config.setUpdateTimeColumn(config.getUpdateTimeColumn().trim());
        }
        if (StringUtils.isNotEmpty(config.getUpdaterColumn())){
            config.setUpdaterColumn(config.getUpdaterColumn().trim());
        }
    }
    /**
     * Accepts the older config type and does nothing with it.
     */
    @Deprecated
    public static void fillDefaultConfig(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig config) {
    }

    /**
     * 合并各服务的idmap到一个map
     *
     * @param map 各服务的idmap
     * @return {@link Map}<{@link String}, {@link Map}<{@link Object}, {@link Object}>>
     */
    public static Map<String, Map<Object, Object>> toMergeAllServerIdMap(Map<String, Map<String, Map<Object, Object>>> map) {
        // Merges per-service id maps into one map per table. The first service's inner map object
        // for a table is reused and changed, and a later service's value overwrites it for the
        // same old key.
        Map<String, Map<Object, Object>> allIdMap = new HashMap<>();
        for (Map.Entry<String, Map<String, Map<Object, Object>>> entry : map.entrySet()) {
            Map<String, Map<Object, Object>> value = entry.getValue();
            if (MapUtils.isNotEmpty(value)) {
                for (Map.Entry<String, Map<Object, Object>> mapEntry : value.entrySet()) {
                    String tableName = mapEntry.getKey();
                    Map<Object, Object> idMap = mapEntry.getValue();
                    // The merge function changes existing in place, so that inner map is altered
                    // in the caller's input too.
                    allIdMap.merge(tableName, idMap, (existing, incoming) -> {
                        existing.putAll(incoming);
                        return existing;
                    });
                }
            }
        }
        return allIdMap;
    }


    /**
     * 将 BigDecimal 转换为 Long，其余类型原样返回。
     *
     * @param obj 要转换的对象
     * @return 转换后的对象
     */
    public static Object convertObject(Object obj) {
        // BigDecimal is truncated to long, so 12.9 becomes 12; every other value is returned
        // unchanged.
        if (Objects.nonNull(obj) && obj instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) obj).longValue();
        }
        return obj;
    }

    // 判断 idChangeConfig 是否含有设置idchange
    public static boolean pkChangeConfig(ExportConfig exportConfig) {

        // True only when the config's detail bean has a pk change setting whose changeField is
        // "1"; any missing link in the chain gives false.
        if (Objects.nonNull(exportConfig) && Objects.nonNull(exportConfig.getConfigDetailBean())
                && Objects.nonNull(exportConfig.getConfigDetailBean().getPkChangeConfig())
                && Objects.nonNull(exportConfig.getConfigDetailBean().getPkChangeConfig().getChangeField())) {
            String changeField = exportConfig.getConfigDetailBean().getPkChangeConfig().getChangeField();
            logger.info("pkChangeConfig tableName:{}  changeField:{}", exportConfig.getTableName(), changeField);
            if ("1".equals(changeField)) {
                return true;
            }
        }

        return false;

    }
    @Deprecated
    // 兼容老方法
    public static boolean pkChangeConfig(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig) {
        // Passes "", so this overload always returns false.
        return pkChangeConfig(exportConfig,"");
    }
    @Deprecated
    public static boolean pkChangeConfig(ExportConfig exportConfig,String idchange) {
        // Only the idchange flag decides; the config is not consulted.
        if ("1".equals(idchange)) {
            return true;
        }
        return false;
    }

    public static boolean pkChangeConfig(String idchange) {
        // StringUtils.equals handles null, which gives false.
        return StringUtils.equals(idchange,"1");
    }
    @Deprecated
    public static boolean pkChangeConfig(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig,String idchange) {
        if ("1".equals(idchange)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否含有idchange的配置
     * @param exportConfig
     * @param importParam
     * @return
     */
    public static boolean pkChangeConfig(ExportConfig exportConfig,ImportParam importParam) {
        // The import parameter's idChange "1" takes priority. Otherwise the per-table changeField
        // setting decides, as in the single-argument overload.
        if (importParam != null && "1".equals(Util.null2String(importParam.getIdChange()))) {
            return true;
        }
        if (Objects.nonNull(exportConfig) && Objects.nonNull(exportConfig.getConfigDetailBean())
                && Objects.nonNull(exportConfig.getConfigDetailBean().getPkChangeConfig())
                && Objects.nonNull(exportConfig.getConfigDetailBean().getPkChangeConfig().getChangeField())) {
            String changeField = exportConfig.getConfigDetailBean().getPkChangeConfig().getChangeField();
            logger.info("pkChangeConfig tableName:{}  changeField:{}", exportConfig.getTableName(), changeField);
            if ("1".equals(changeField)) {
                return true;
            }
        }

        return false;

    }


    /**
     * 判断where条件是否包含某个条件
     *
     * @param where      要检查的字符串
     * @param condition  要检查的字符串
     * @return           如果要检查的字符串包含字符串，则返回true，否则返回false
     */
    public static boolean containsCondition(String where,String condition) {
        // Checks whether condition appears in a where clause at the start or after a space, both
        // sides lower-cased and trimmed. For "a=1 and status=0", condition "status" gives true
        // while "xstatus=0" does not match it. Blank inputs give false.
        if (StringUtils.isBlank(where) || StringUtils.isBlank(condition)) {
            return false;
        }
        where = where.toLowerCase().trim();
        condition = condition.toLowerCase().trim();
       if (where.equalsIgnoreCase(condition)) {
           return true;
       }else {
           // The start and after-space checks are prefix tests, so "stat" also matches "status=0".
           if (where.startsWith(condition)) {
               return true;
           }
           if (where.contains(" " + condition)) {
               return true;
           }
       }
        return false;
    }
    @Deprecated
    public static boolean pkChangeConfig(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig, ImportParam importParam) {
        // Always false for the older config type.
        return false;
    }

//     将idMap合并为1个（旧id:新id）
    public static Map<Object, Object> mergeIdMapToOne(Map<String, Map<Object, Object>> idMap) {
//      合并后形如 {1:2,3:5}
        Map<Object, Object> mergedMap = new HashMap<>();

        // Flattens all tables' id maps into one old-id to new-id map, leaving out the ignored
        // tables, matched ignoring case. An old id is kept only if it is not null or "-1", has at
        // least 16 characters and parses as a long, and its new id parses as a long.
        Set<String> ignoreTable = Arrays.asList(EbuilderInstallerConst.IGNORE_TABLE).stream().map(String::toLowerCase).collect(Collectors.toSet());
        if (MapUtils.isNotEmpty(idMap)) {
            for (Map.Entry<String, Map<Object, Object>> mapEntry : idMap.entrySet()) {
//            mapEntry :   $table$||[table1,table2]:  {1:2,3:5} {4:6,7:8}
                String tableName = mapEntry.getKey();
//                处理忽略表
                if (ignoreTable.contains(tableName.toLowerCase())) {
                    continue;
                }
                Map<Object, Object> value = mapEntry.getValue();
                if (MapUtils.isNotEmpty(value)) {
                    for (Map.Entry<Object, Object> entry : value.entrySet()) {
                        Object oldId = entry.getKey();
                        Object newId = entry.getValue();
                        // "-1" is matched as text, so both the number -1 and the string "-1" are
                        // skipped.
                        if (oldId == null || (oldId != null &&"-1".equalsIgnoreCase(Util.null2String(oldId)))){
                            continue;
                        }
                        // The length test keeps only long generated ids. A short id such as 42 is
                        // dropped even when numeric.
                        if (Util.null2String(oldId).length()<16 || !NumberUtil.isLong(Util.null2String(oldId))){
                            continue;
                        }
                        if (!NumberUtil.isLong(Util.null2String(newId))){
                            continue;
                        }

//                      需要将oldid放入
                        Object mergeNewId = mergedMap.get(oldId);
                        // The first table to map an old id wins, and a later different value is
                        // only logged. Keys keep their original types, so Long 12 and String "12"
                        // stay distinct entries.
                        if (mergedMap.containsKey(oldId)) {
                            if (Objects.nonNull(mergeNewId) && ! StringUtils.equalsIgnoreCase(Util.null2String(newId), Util.null2String(mergeNewId))) {
                                logger.error("Conflict value for tableName {}. Old value: {}, new value: {},mergedMap value:{}", tableName, oldId, newId,mergeNewId);
                            }
                        } else {
                            mergedMap.put(oldId, newId);
                        }
                    }
                }
            }

        }
        return mergedMap;
    }


    /**
     * 合并多个 Map<String, Map<Object, Object>> 对象
     *
     * @param allModuleIdMap 整体idmap
     * @param source         源头
     */
    public static void mergeMaps(
            Map<String, Map<Object, Object>> allModuleIdMap,
            Map<String, Map<Object, Object>> source) {

        // Folds source into allModuleIdMap table by table. A new table takes source's inner map
        // object itself, and an existing table only gains the old ids it does not have yet. Empty
        // source tables are skipped.
        for (Map.Entry<String, Map<Object, Object>> entry : source.entrySet()) {
            String tableName = entry.getKey();
            Map<Object, Object> sourceIdMapping = entry.getValue();
            if (MapUtils.isEmpty(sourceIdMapping)) {
                continue;
            }
            Map<Object, Object> targetIdMapping = allModuleIdMap.get(tableName);
//            不存在则放入
            if (targetIdMapping == null) {
                // Both the String and Integer forms of -1 are removed, because the key types in
                // these maps vary.
                sourceIdMapping.remove("-1");
                sourceIdMapping.remove(-1);
                allModuleIdMap.put(tableName, sourceIdMapping);
                continue;
            }
            // 存在则分割对比放入
            targetIdMapping.remove("-1");
            // The target is cleaned of -1 keys too, so an earlier placeholder mapping does not
            // stay.
            targetIdMapping.remove(-1);
            // Conflicting values keep the target's mapping; computeSaveMap only logs them.
            Map<Object, Object> saveMap = computeSaveMap(targetIdMapping, sourceIdMapping);
//            又可能为空，需要再check
            if (MapUtils.isNotEmpty(saveMap)) {
                targetIdMapping.putAll(saveMap);
            }

            allModuleIdMap.put(tableName, targetIdMapping);
        }
    }

    /**
     * 计算需要新增保存的映射，已存在但值不同的只记录日志
     *
     * @param targetIdMapping target id 映射
     * @param sourceIdMapping 源 id 映射
     * @return {@link Map}<{@link Object}, {@link Object}>
     */
    private static Map<Object, Object> computeSaveMap(Map<Object, Object> targetIdMapping, Map<Object, Object> sourceIdMapping) {
        // Returns the source entries whose key is absent from the target, or maps to null there.
        // Differences are compared as text ignoring case and only logged.
        Map<Object, Object> saveMap = new HashMap<>();
        for (Map.Entry<Object, Object> entry : sourceIdMapping.entrySet()) {
            Object key = entry.getKey();
            Object sourceValue = entry.getValue();
            Object targetValue = targetIdMapping.get(key);
            // A key whose target value is null counts as absent, so the source value fills it.
            if (targetValue == null) {
                saveMap.put(key, sourceValue);
            } else if (!StringUtils.equalsIgnoreCase(Util.null2String(targetValue), Util.null2String(sourceValue))) {
                logger.error("mergeMaps-->targetValue equalsIgnoreCase is false,key is:{},targetValue is :{},sourceValue is :{}", key, targetValue, sourceValue);
            }
        }
        return saveMap;
    }

    /*
     * @Description 流式解析id映射json文件
     * @Param [importFile]
     * @Return java.util.List<com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO>
     **/
    public static List<IdMappingRecordDTO> parseFileJsonToList(File importFile) {

        // Streams an id-mapping file with Jackson so the whole array never has to be held as one
        // tree. A file not starting with an array gives an empty list. Any error is logged and
        // rethrown as RuntimeException, and the parser is closed in finally.
        JsonParser parser = null;
        List<IdMappingRecordDTO> list = new ArrayList<>();
        try {
            JsonFactory f = new MappingJsonFactory();
            parser = f.createParser(importFile);
            JsonToken current = parser.nextToken();
            // Closing here as well as in finally is harmless; closing a Jackson parser twice has
            // no further effect.
            if (current != JsonToken.START_ARRAY) {
                parser.close();
                return list;
            }

            while (parser.nextToken() != JsonToken.END_ARRAY) {
                // Each array element is read as a tree, and its fields are matched by name
                // ignoring case, so "ID" and "id" fill the same property.
                JsonNode node = parser.readValueAsTree();
                IdMappingRecordDTO idMappingRecordDTO = new IdMappingRecordDTO();
                Iterator<Map.Entry<String, JsonNode>> jsonNodes = node.fields();
                jsonNodes.forEachRemaining(n -> {
                    // 为null值,直接不处理
                    if (n.getValue() != null && !"NULL".equalsIgnoreCase(n.getValue().asText())) {
                        // A JSON null node gives the text "null", so the "NULL" check above also
                        // skips explicit nulls. An id that is not a number makes Long.valueOf
                        // throw and ends the whole parse.
                        if ("id".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setId(Long.valueOf(n.getValue().asText()));
                        } else if ("versionInfo".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setVersionInfo(n.getValue().asInt());
                        } else if ("processMode".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setProcessMode(n.getValue().asInt());
                        } else if ("creator".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setCreator(n.getValue().asText());
                        } else if ("tenantKey".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setTenantKey(n.getValue().asText());
                        } else if ("sourceId".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setSourceId(n.getValue().asText());
                        } else if ("exportId".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setExportId(n.getValue().asText());
                        } else if ("importId".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setImportId(n.getValue().asText());
                        } else if ("sourceTargetId".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setSourceTargetId(n.getValue().asText());
                        } else if ("exportTargetId".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setExportTargetId(n.getValue().asText());
                        } else if ("importTargetId".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setImportTargetId(n.getValue().asText());
                        } else if ("ietype".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setIeType(n.getValue().asText());
                        } else if ("tableName".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setTableName(n.getValue().asText());
                        } else if ("taskId".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setTaskId(n.getValue().asText());
                        } else if ("serviceName".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setServiceName(n.getValue().asText());
                        } else if ("relationLinkSet".equalsIgnoreCase(n.getKey())) {
                            idMappingRecordDTO.setRelationLinkSet(n.getValue().asText());
                        }
                    }
                });
                list.add(idMappingRecordDTO);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The parse is all or nothing: any error discards the rows read so far.
            throw new RuntimeException(e);
        } finally {
            try {
                if (parser != null) {
                    parser.close();
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
        return list;
    }


    public static Map<String, String> parseProfile(List<File> files) {
        if (CollectionUtils.isEmpty(files)) {
            // Returns the key-value pairs of profile.json from the file list. An empty list, an
            // unparseable profile and a missing or empty profile each throw a different
            // EbInstallerException.
            throw new EbInstallerException(EbInstallerErrorEnum.DOWNLOAD_FILE_IS_BLACK);
        }
        AtomicReference<Map<String, String>> profileMap = new AtomicReference<>(new HashMap<>());
        try {
            // Only the first file named exactly profile.json is read; other files in the list are
            // not opened.
            files.stream().filter(x -> "profile.json".equals(x.getName())).findFirst().ifPresent(x -> {
                String profileStr = FileUtil.readString(x, StandardCharsets.UTF_8);
                profileMap.set(JSON.parseObject(profileStr, new TypeReference<Map<String, String>>() {
                }));
            });
        } catch (Exception e) {
            files.stream().filter(x -> "profile.json".equals(x.getName())).findFirst().ifPresent(x -> {
                String profileStr = FileUtil.readString(x, StandardCharsets.UTF_8);
                logger.error("解析到的profile.json有问题{}", profileStr);
            });
            throw new EbInstallerException(EbInstallerErrorEnum.PARSE_PROFILE_JSON_ERROR);
        }

        // A missing file leaves the initial empty map. Empty content makes fastjson return null.
        // Both reach the MISS_PROFILE_FILE check.
        Map<String, String> proFileJsonMap = profileMap.get();
        if (MapUtils.isEmpty(proFileJsonMap)) {
            throw new EbInstallerException(EbInstallerErrorEnum.MISS_PROFILE_FILE);
        }

        return profileMap.get();

    }


    /**
     * 解析配置文件
     *
     * @param file 文件
     * @return {@link Map}<{@link String}, {@link String}>
     */
    public static Map<String, String> parseProfile(File file) {
        // Single-file version of parseProfile with the same three failures. On a parse error the
        // raw text is read again only for logging.
        if (Objects.isNull(file)) {
            throw new EbInstallerException(EbInstallerErrorEnum.DOWNLOAD_FILE_IS_BLACK);
        }
        AtomicReference<Map<String, String>> profileMap = new AtomicReference<>(new HashMap<>());
        try {
            String profileStr = FileUtil.readString(file, StandardCharsets.UTF_8);
            Map<String, String> parseMap = JSON.parseObject(profileStr, new TypeReference<Map<String, String>>() {
            });
            profileMap.set(parseMap);
        } catch (Exception e) {
            String profileStr = FileUtil.readString(file, StandardCharsets.UTF_8);
            logger.error("解析到的profile.json有问题{}", profileStr);
            throw new EbInstallerException(EbInstallerErrorEnum.PARSE_PROFILE_JSON_ERROR);
        }

        Map<String, String> proFileJsonMap = profileMap.get();
        if (MapUtils.isEmpty(proFileJsonMap)) {
            throw new EbInstallerException(EbInstallerErrorEnum.MISS_PROFILE_FILE);
        }

        return proFileJsonMap;

    }

    /**
     * 解析业务数据分析
     *
     * @param files 文件
     * @return {@link List}<{@link Map}<{@link String}, {@link List}<{@link Map}<{@link String}, {@link Object}>>>>
     */
    public static List<Map<String, List<Map<String, Object>>>> parseServiceBizDataAnalysis(List<File> files) {
        // Reads the first file named service_biz_data_analysis.json as a list of table-to-rows
        // maps. When that file is absent an empty list is returned, and empty content can give
        // null.
        AtomicReference<List<Map<String, List<Map<String, Object>>>>> serviceBizDataAnalysisList = new AtomicReference<>(new ArrayList<>());
        files.stream().filter(x -> "service_biz_data_analysis.json".equals(x.getName())).findFirst().ifPresent(x -> {
            String serviceBizDataAnalysisStr = FileUtil.readString(x, StandardCharsets.UTF_8);
            serviceBizDataAnalysisList.set(JSON.parseObject(serviceBizDataAnalysisStr, new TypeReference<List<Map<String, List<Map<String, Object>>>>>() {
            }));
        });
        return serviceBizDataAnalysisList.get();
    }


    /**
     * <p>因为Clob类型字段数值拼接时超过1000字符长度，返回值为拼接TO_CLOB('value')||TO_CLOB('value')</p>
     *
     * <p>需递归调用直至找到匹配到合适的长度</p>
     *
     * @param value
     * @param splitLength
     * @param maxDepth
     * @return
     */
    public static int recursionHandleToClobStr(String value, int splitLength, int maxDepth) {
        // Finds a piece length that leaves no piece ending in a quote character, so each
        // TO_CLOB('...') piece keeps its literal intact. The length shrinks by one per step for up
        // to maxDepth steps. For "ab'cd" with length 3, "ab'" ends in a quote, and length 2 gives
        // "ab","'c","d", so 2 is returned.
        if (value == null || splitLength <= 0 || (splitLength - maxDepth) < 0) {
            throw new IllegalArgumentException("Invalid arguments!");
        }
        String[] split = StrUtil.split(value, splitLength);
        // An empty split result returns the default of 1000.
        if (ArrayUtil.isEmpty(split)) {
            return 1000;
        }

        for (int i = 0; i < split.length; i++) {
            // The first piece ending in a quote triggers a retry one character shorter. When depth
            // or length runs out, splitLength minus maxDepth is returned without further checking.
            if (split[i].charAt(split[i].length() - 1) == '\'') {
                if (maxDepth - 1 != 0 && splitLength - 1 > 0) {
                    return recursionHandleToClobStr(value, splitLength - 1, maxDepth - 1);
                }
                return (splitLength - maxDepth);
            }
            // Reaching the last piece without a quote ending accepts the current length.
            if (i + 1 >= split.length) {
                return splitLength;
            }
        }
        return 1000;
    }

    /*
     * @Method  匹配eid集合
     * @Description 匹配eid集合
     * @Param [oldValueStr, set, extractRule, group]
     * @Return void
     **/
    public static void matcherTableId(String oldValueStr, Set<Object> set, String extractRule, int group) {

        // Adds every regex match, or the chosen group for group 2 and above, to set; groups 0 and
        // 1 both take the whole match. Digits with a leading zero stay Strings so the zero is not
        // lost. Other matches become Long, and those too large for a long are kept as Strings.
        Pattern pattern = Pattern.compile(extractRule);
        Matcher matcher = pattern.matcher(oldValueStr);
        while (matcher.find()) {
//                匹配到的数据
            String target = group < 2 ? matcher.group() : matcher.group(group);
            if (target.startsWith("0")) {
                set.add(target);
            } else {
                try {
                    // "0123" stays a String, while "123" becomes 123L; a 19-digit value above the
                    // long range is logged and added as text.
                    set.add(Long.parseLong(target));
                } catch (java.lang.NumberFormatException e) {
//                            当作string丢进去
                    logger.info("根据{}提取到的数字串{}超过Long最大长度，无需处理", extractRule, target);
                    set.add(target);
                }
            }
        }
    }

    public static Set<Object> matcherJsonId(String oldValueStr) {
        Set<Object> set = new HashSet<>();
        // Collects 18- and 19-digit runs. The 19-digit alternative is tried first, so a 19-digit
        // id is not cut to 18. A longer run yields its first 19 digits and no match for the rest
        // when fewer than 18 remain.
        matcherTableId(oldValueStr, set, "[0-9]{19}|[0-9]{18}", 0);
        return set;
    }


    public static String getDatePart() {
        // Renders the current time for SQL. PostgreSQL uses to_timestamp and Oracle uses to_date,
        // and any other database gets a quoted string. DATABASE_TYPE is compared case-sensitively
        // here.
        if (StringUtils.equals(DATABASE_TYPE, "postgresql")) {
            return new StringBuilder().append("to_timestamp('")
                    .append(com.zalmevel.common.elog.util.DateUtils.getCurDateTime()).append("','")
                    .append("YYYY-MM-DD HH24:MI:SS").append("')").toString();
        } else if (StringUtils.equals(DATABASE_TYPE, "oracle")) {
            return new StringBuilder().append("to_date('")
                    .append(com.zalmevel.common.elog.util.DateUtils.getCurDateTime()).append("','")
                    .append("yyyy-mm-dd hh24:mi:ss").append("')").toString();
        }
        return "'" + com.zalmevel.common.elog.util.DateUtils.getCurDateTime() + "'";
    }

    public static StringBuilder getRealValue(Object value) {
        StringBuilder sb = new StringBuilder();
        // Strings are quoted and escaped for the current dialect. Other values are appended as
        // they are, and null appears as the word null.
        if (value instanceof String) {
            sb.append("'").append(escapeLiteral((String) value)).append("'");
        } else {
            sb.append(value);
        }
        return sb;
    }

    /**
     * 转义字符串字面量中的单引号（mysql同时转义反斜杠）
     *
     * @param value
     * @return
     */
    private static String escapeLiteral(String value) {
        // mysql also doubles backslashes; every dialect doubles single quotes, so "it's" becomes
        // "it''s".
        String result = value;
        if (StringUtils.equalsIgnoreCase(DatabaseUtil.getDatabaseId(), "mysql")) {
            result = result.replace("\\", "\\\\");
        }
        return result.replace("'", "''");
    }

    public static Map<Object, Map<String, Object>> buildCompareDataMap(ExportConfig config, List<Map<String, Object>> recordList, List<String> compareColumnList, String type, boolean useStrict) {
        // Indexes rows by the match key from getPkValueMatchKey, comma-joined for composite
        // columns. Without strict mode a repeated key keeps the last row. With useStrict a
        // repeated key throws IllegalArgumentException naming the table, key and type.
        Map<Object, Map<String, Object>> result = new HashMap<>();
        for (Map<String, Object> record : recordList) {
            Object matchKey = ImportUtils.getPkValueMatchKey(compareColumnList, record);
            // A key mapped to a null row is not seen as a duplicate, but rows are never null in
            // practice since each record is put here.
            if (useStrict && Objects.nonNull(result.get(matchKey))) {
                String eId = config.getEId();
                throw new IllegalArgumentException("table:{" + eId + "} update compare with same matchKey:{" + matchKey + "} in {" + type + "} compareColumnList:" + JSON.toJSONString(compareColumnList));
            }
            result.put(matchKey, record);
        }
        return result;
    }

}
