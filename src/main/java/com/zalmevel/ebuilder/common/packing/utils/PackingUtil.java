/*
 * Provides static helpers that turn driver-specific CLOB values from query results into strings,
 * and build SQL text for the current database, chosen by DatabaseUtil.getDatabaseId():
 * table-existence queries, quoted table names, paged selects and chunked TO_CLOB literals. It also
 * writes JSON through one shared Jackson mapper and walks in-memory table data, a map from table
 * name to row maps, to resolve reverse foreign key values and target group names. File and
 * temp-directory creation go through newFile, which runs a suffix check before building the File.
 * The only shared state is the static mapper and logger.
 */
package com.zalmevel.ebuilder.common.packing.utils;

import cn.hutool.core.map.CaseInsensitiveMap;
import cn.hutool.core.util.StrUtil;

import com.alibaba.druid.proxy.jdbc.ClobProxyImpl;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.oscar.jdbc.OscarClob;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.packing.common.consts.EbuilderPackingConst;
import com.zalmevel.ebuilder.common.packing.common.enums.EbPackingErrorEnum;
import com.zalmevel.ebuilder.common.packing.common.exception.EbPackingException;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.publishkit.api.util.PublishKitUtil;

import dm.jdbc.driver.DmdbNClob;

import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackingUtil {
  private static final Logger logger = LoggerFactory.getLogger(PackingUtil.class);

  /**
   * Shared by every JSON method here; unknown properties are ignored on read and JavaTimeModule is
   * registered so java.time values serialize. The cast is needed because registerModule returns
   * the ObjectMapper supertype.
   */
  public static final JsonMapper jsonMapper =
      (JsonMapper)
          JsonMapper.builder()
              .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
              .build()
              .registerModule(new JavaTimeModule());

  /**
   * Unwraps CLOBs through getObjetValue first, so a CLOB column yields its text rather than the
   * driver object.
   */
  public static String getStringValue(Object obj) {
    return Util.null2String(getObjetValue(obj));
  }

  /**
   * Druid-proxied CLOBs are unwrapped to the driver's raw Clob, and DM and Oscar CLOBs are read as
   * they are. If reading fails, the error is logged and fastjson's serialization of the original
   * object is returned. Any other value, including a Clob of some other driver type, is returned
   * unchanged.
   */
  public static Object getObjetValue(Object obj) {
    if (Objects.isNull(obj)) {
      return null;
    }
    Object o = null;
    if (obj instanceof ClobProxyImpl) {
      ClobProxyImpl clobProxy = (ClobProxyImpl) obj;
      o = clobProxy.getRawClob();
    } else if (obj instanceof DmdbNClob) {
      o = (DmdbNClob) obj;
    } else if (obj instanceof OscarClob) {
      o = (OscarClob) obj;
    }
    // o is non-null only when one of the three CLOB branches matched.
    if (Objects.nonNull(o)) {
      try {
        String strValue = clobToString((Clob) o);
        return strValue;
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        return JSON.toJSONString(obj);
      }
    }
    return obj;
  }

  /**
   * Reads the character stream line by line and concatenates the lines. readLine strips line
   * terminators, so "a\nb" comes back as "ab". Both readers are closed in finally, even when
   * reading throws.
   */
  public static String clobToString(Clob clob) throws Exception {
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
      if (Objects.nonNull(is)) {
        is.close();
      }
      if (Objects.nonNull(br)) {
        br.close();
      }
    }
  }

  /**
   * Builds a count query that returns 1 when tableName exists in the current schema or catalog,
   * using each database's own metadata view. Any database id other than the four listed yields an
   * empty string. The id must not be null, because a switch on a null String throws
   * NullPointerException.
   */
  public static String jointSql(String schema, String tableName) {
    String databaseId = DatabaseUtil.getDatabaseId();
    // Quotes inside the name are doubled before it is pasted into the literal, for example O'T
    // becomes O''T.
    tableName = escapeSqlLiteral(tableName, databaseId);
    String sql = new String();
    switch (databaseId) {
      case "mysql":
        sql =
            "select count(1) from INFORMATION_SCHEMA.TABLES where table_schema=(select database()) and TABLE_NAME= '"
                + tableName
                + "'";
        break;
      case "postgresql":
        sql =
            "select count(1) from INFORMATION_SCHEMA.TABLES where TABLE_NAME= '"
                + tableName
                + "' and table_schema = current_schema()";
        break;
      case "oracle":
        // Oracle stores unquoted names in upper case, so the name is compared through UPPER.
        sql =
            "select count(1) from all_tables where owner=(select SYS_CONTEXT('USERENV','CURRENT_SCHEMA') CURRENT_SCHEMA from dual) and TABLE_NAME=UPPER('"
                + tableName
                + "')";
        break;
      case "sqlserver":
        sql =
            "select count(1) from INFORMATION_SCHEMA.TABLES where TABLE_NAME='"
                + tableName
                + "' and TABLE_CATALOG = (select DB_NAME())";
        break;
      default:
        break;
    }
    return sql;
  }

  /** 拼接sql。用于查询schemaExportConfigs中的表在当前库中是否存在 */
  public static String jointAllSql(List<ExportConfig> schemaExportConfigs) {
    // The list must not be empty: the last element is read at size()-1, so an empty list throws
    // IndexOutOfBoundsException. For tables a and b the loop writes ('a', and the tail writes
    // 'b'), giving ('a','b').
    String databaseId = DatabaseUtil.getDatabaseId();
    String sql = new String();
    StringBuilder sb = new StringBuilder("(");
    for (int i = 0; i < schemaExportConfigs.size() - 1; i++) {
      sb.append("'")
          .append(escapeSqlLiteral(schemaExportConfigs.get(i).getTableName(), databaseId))
          .append("',");
    }
    sb.append("'")
        .append(
            escapeSqlLiteral(
                schemaExportConfigs.get(schemaExportConfigs.size() - 1).getTableName(),
                databaseId))
        .append("')");
    switch (databaseId) {
      case "mysql":
        sql =
            "select TABLE_NAME as table_name from INFORMATION_SCHEMA.TABLES where table_schema=(select database()) and TABLE_NAME in "
                + sb;
        break;
      case "postgresql":
        sql =
            "select tablename as table_name from pg_tables where tablename in "
                + sb
                + " and schemaname = current_schema()";
        break;
      case "oracle":
        // The whole IN list is upper-cased to match Oracle's stored names, so ('a','b') becomes
        // ('A','B').
        String upperStr = sb.toString().toUpperCase();
        sql =
            "select TABLE_NAME as table_name from all_tables where owner=(select SYS_CONTEXT('USERENV','CURRENT_SCHEMA') CURRENT_SCHEMA from dual) and TABLE_NAME in "
                + upperStr;
        break;
      case "sqlserver":
        sql =
            "select TABLE_NAME as table_name from INFORMATION_SCHEMA.TABLES where TABLE_NAME in "
                + sb
                + " and TABLE_CATALOG = (select DB_NAME())";
        break;
      default:
        break;
    }
    return sql;
  }

  /**
   * Makes a value usable inside a single-quoted SQL literal by doubling each quote. MySQL also
   * treats backslash as an escape inside literals, so there each backslash is doubled first; a\b
   * becomes a\\b there and stays a\b elsewhere.
   */
  private static String escapeSqlLiteral(String value, String databaseId) {
    if (value == null) {
      return null;
    }
    String escaped = value;
    if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
      escaped = escaped.replace("\\", "\\\\");
    }
    return escaped.replace("'", "''");
  }

  /**
   * On a Jackson failure the error is logged and fastjson's serialization of an empty string is
   * returned, so callers get a string instead of an exception.
   */
  public static String toCustomTableJson(List<Map<String, Object>> dataMap) {
    try {
      return jsonMapper.writeValueAsString(dataMap);
    } catch (JsonProcessingException e) {
      logger.error(e.toString(), e);
      return JSON.toJSONString("");
    }
  }

  /**
   * Same fallback as toCustomTableJson, for any object.
   */
  public static String toBuilderJson(Object object) {
    try {
      return jsonMapper.writeValueAsString(object);
    } catch (JsonProcessingException e) {
      logger.error(e.toString(), e);
      return JSON.toJSONString("");
    }
  }

  /** 基于jacksonMapper */
  public static boolean writeJsonFile(Object outData, File fileName) {
    try {
      jsonMapper.writeValue(fileName, outData);
      return true;
    } catch (Exception e) {
      logger.error("packingUtil write object as json to file error", e);
    }
    return false;
  }

  /** 过滤掉exportConfig.getDeleteTypeColumn为"1"的数据 */
  public static List<Map<String, Object>> filterDeleteData(
      List<Map<String, Object>> caseIgnoreMaps, ExportConfig exportConfig) {
    // A null or empty list, or a null config, returns the input list itself; otherwise a new list
    // is built.
    if (CollectionUtils.isEmpty(caseIgnoreMaps) || exportConfig == null) return caseIgnoreMaps;
    String deleteTypeColumn = exportConfig.getDeleteTypeColumn();
    return caseIgnoreMaps.stream()
        .filter(
            map ->
                !StringUtils.equalsIgnoreCase(Util.null2String(map.get(deleteTypeColumn)), "1"))
        .collect(Collectors.toList());
  }

  @Deprecated
  private String toCustomJson(Map<String, List<Map<String, Object>>> dataMap) {
    return JsonUtil.toJsonString(
        dataMap,
        SerializerFeature.WriteMapNullValue,
        SerializerFeature.WriteDateUseDateFormat);
  }

  /** 拼接按orderBy升序的分页查询sql，start为从1开始的页码 */
  public static String convertSql(
      String filedContent, String fromContent, String whereContent, String orderBy, Integer start, Integer size) {
    // All fragments are appended verbatim, with no escaping. The offset is (start-1)*size, so
    // start=3 and size=20 gives LIMIT 40,20. The LIMIT offset,count form is MySQL syntax.
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT ").append(filedContent).append(" FROM ").append(fromContent).append(" WHERE ").append(whereContent);
    sql.append(" ORDER BY ").append(orderBy).append(" ASC ");
    sql.append(" LIMIT ").append((start - 1) * size).append(",").append(size);
    return sql.toString();
  }

  /**
   * Round-trips through fastjson JSON text to retype raw maps as String-keyed maps. The result
   * holds new map objects, not the inputs.
   */
  public static List<Map<String, Object>> convert2MapKV(List<Map> maps) {
      return JSON.parseObject(
              JSON.toJSONString(maps), new TypeReference<List<Map<String, Object>>>() {});
  }

  /**
   * Same fastjson round trip in the other direction, returning raw Map elements.
   */
  public static <K, V> List<Map> convert2Map(List<Map<K, V>> maps) {
      return JSON.parseObject(JSON.toJSONString(maps), new TypeReference<List<Map>>() {});
  }

    /**
     * Copies each map into a hutool CaseInsensitiveMap so later lookups such as get("ID") and
     * get("id") find the same entry. Null or empty maps are skipped, so the result can be shorter
     * than the input; a null list gives an empty list.
     */
    public static <K, V> List<Map<K, V>> buildCaseIgnoreMap(List<Map<K, V>> maps) {
    List<Map<K, V>> caseIgnoreMap = new ArrayList<>();
    if (CollectionUtils.isNotEmpty(maps)) {
      for (Map<K, V> map : maps) {
        if (MapUtils.isEmpty(map)) {
          continue;
        }
        CaseInsensitiveMap<K, V> _tempMap = new CaseInsensitiveMap<>();
        _tempMap.putAll(map);
        caseIgnoreMap.add(_tempMap);
      }
    }
    return caseIgnoreMap;
  }

  /**
   * Quotes the table name for the current database: backticks for MySQL, double quotes with upper
   * case for Oracle, brackets for SQL Server, double quotes for PostgreSQL. Any other database
   * gets an empty string.
   */
  public static String getFinalName(ExportConfig bean) {
    String tableName = "";
    String databaseId = DatabaseUtil.getDatabaseId();
    if (StringUtils.equalsIgnoreCase(databaseId, "mysql")) {
      tableName = "`" + bean.getTableName() + "`";
    } else if (StringUtils.equalsIgnoreCase(databaseId, "oracle")) {
      tableName = "\"" + bean.getTableName().toUpperCase() + "\"";
    } else if (StringUtils.equalsIgnoreCase(databaseId, "sqlserver")) {
      tableName = "[" + bean.getTableName() + "]";
    } else if (StringUtils.equalsIgnoreCase(databaseId, "postgresql")) {
      tableName = "\"" + bean.getTableName() + "\"";
    }
    return tableName;
  }

  /**
   * 判断应用是否路由到PublishKit服务
   *
   * @param serverName 应用名称
   * @return true表示路由到PublishKit
   */
  public static Boolean judgePublishKitServer(String serverName) {
    // Delegates to the PublishKitUtil singleton.
    return PublishKitUtil.instance.shouldRoute(serverName);
  }

  /**
   * 将Clob对象转换为Json对象.
   *
   * <p>如果为java类型直接返回对象，clob类型，转成Json对象
   */
  @Deprecated
  public static Object getObjValue(Object obj) {
    if (Objects.isNull(obj)) {
      return obj;
    }
    // Only java.sql.Clob values are passed to fastjson's JSON.toJSON; every other value, and null,
    // comes back as given.
    if (obj instanceof Clob) {
      return JSON.toJSON(obj);
    }
    return obj;
  }

    /**
     * Rewrites every value of every row in place through getObjetValue and returns the same list.
     * Replacing a value under an existing key is not a structural change, so iterating the key set
     * while calling put does not fail. A null or empty list returns an immutable empty list.
     */
    public static List<Map<String, Object>> delWithClob(List<Map<String, Object>> dataList) {
    if (CollectionUtils.isEmpty(dataList)) return Collections.emptyList();
    for (Map<String, Object> dataMap : dataList) {
      Set<String> keySet = dataMap.keySet();
      for (String key : keySet) {
        dataMap.put(key, PackingUtil.getObjetValue(dataMap.get(key)));
      }
    }
    return dataList;
  }

  /**
   * Blank input gives an empty string, and values of up to 1000 characters come back unchanged.
   * Longer values are cut into 1000-character pieces, each wrapped as TO_CLOB('...') and joined
   * with ||, so a 2500-character value becomes three pieces of 1000, 1000 and 500. For a long
   * value on a database outside the four listed, the result is an empty string.
   */
  public static String handleClobColumn(String value) {
    if (StringUtils.isBlank(value)) {
      return "";
    }

    if (value.length() <= 1000) {
      return value;
    }

    StringBuilder formatValue = new StringBuilder();
    String databaseId = DatabaseUtil.getDatabaseId();
    List<String> supportDatabases = Arrays.asList("oracle", "dm", "st", "oscar");

    if (StringUtils.equalsAnyIgnoreCase(databaseId, supportDatabases.stream().toArray(String[]::new))) {
        String[] split = StrUtil.split(value, 1000);
        for (int i = 0; i < split.length; i++) {
            formatValue.append("TO_CLOB('").append(split[i]).append("')");
            if (i != split.length - 1) {
                formatValue.append("||");
            }
        }
    }

    return formatValue.toString();
  }

  /**
   * Case-insensitive membership test; a null value matches a null item, and a null or empty
   * collection gives false.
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

    /**
     * The primary key column defaults to "id" when the config has none, and is lower-cased before
     * rows are looked up by it.
     */
    public static String reverseForeignKey(
            ExportConfig config,
            Map<String, List<Map<String, Object>>> dataMap,
            Map<String, Object> curData) {
        String reverseForeignKeyConfig = config.getReverseForeignKey();
        String primaryKey =
                StringUtils.isBlank(config.getPrimaryKey()) ? "id" : config.getPrimaryKey().toLowerCase();
        return PackingUtil.getReverseForeignValue(reverseForeignKeyConfig, curData, primaryKey, dataMap);
    }

  /**
   * The config holds alternatives separated by ";". In each alternative, "~" separates a start
   * field read from curData and then steps of the form table.key. The first alternative that
   * yields a non-null value wins, and null is returned when none does. For "deptId~dept.name", the
   * link starts at curData.deptId; the first dept row whose primary key or name matches it is
   * taken, and that row's name becomes the value.
   */
  public static String getReverseForeignValue(
      String reverseForeignKeyConfig,
      Map<String, Object> curData,
      String primaryKey,
      Map<String, List<Map<String, Object>>> dataMap) {
    String[] reverseForginKeys = reverseForeignKeyConfig.split(";");
    for (String reverseForginKey : reverseForginKeys) {
      String[] multiKey = reverseForginKey.split("~");
      AtomicReference<Object> linkId = new AtomicReference<>(curData.get(multiKey[0]));
      int index = multiKey.length - 1;
      Map<String, Object> map = new HashMap<>();
      // An alternative with no steps takes its value directly from curData's own field.
      if (index == 0) {
        map.put(primaryKey, curData.get(primaryKey));
        map.put("value", curData.get(multiKey[0]));
      } else {
        for (int i = 1; i < multiKey.length; i++) {
          // Each step must contain a dot, because split[1] is read; a step such as "dept" would
          // throw ArrayIndexOutOfBoundsException.
          String[] split = multiKey[i].split("\\.");
          String tableName = split[0];
          String nextLinkKey = split[1];

          Map<String, Object> tempMap = new HashMap<>();
          List<Map<String, Object>> list =
              Optional.ofNullable(dataMap.get(tableName))
                  .orElse(new ArrayList<Map<String, Object>>());
          // A key such as "code|name" matches a row when any of the listed fields equals the
          // current link. Every matching row is merged in turn, so on duplicates the later row's
          // values overwrite earlier ones. The link then moves on to the row's last listed field.
          if (nextLinkKey.contains("|")) {
            List<String> compareKey =
                Arrays.stream(nextLinkKey.split("\\|")).collect(Collectors.toList());
            // 容错处理 tip:如果出现多条数据的情况记录最后一条数据
            Map<String, Object> finalTempMap = tempMap;
            list.forEach(
                x -> {
                  List<String> keySet = new ArrayList<>();
                  compareKey.forEach(
                      key -> {
                        keySet.add(com.zalmevel.common.elog.util.Util.null2String(x.get(key)));
                      });
                  if (keySet.contains(com.zalmevel.common.elog.util.Util.null2String(linkId.get()))) {
                    finalTempMap.putAll(x);
                    linkId.set(x.get(compareKey.get(compareKey.size() - 1))); // 容错处理，记录最后一条数据
                  }
                });
            if (MapUtils.isNotEmpty(finalTempMap)) {
              tempMap.putAll(finalTempMap);
              if (i + 1 == multiKey.length) {
                map.put(primaryKey, tempMap.get(primaryKey));
                map.put(
                    "value",
                    tempMap.get(
                        compareKey.get(
                            compareKey.size() - 1))); // 获取标签的另外一个字段(nextLinkKey) 提取最后一个key作为取值字段
              }
            }
          } else {
            // The first row whose primary key or step key equals the current link, ignoring case,
            // is taken. With no match an empty map is used, so the link becomes null and later
            // steps find nothing.
            tempMap.putAll(
                list.stream()
                    .filter(
                        x ->
                            StringUtils.equalsAnyIgnoreCase(com.zalmevel.common.elog.util.Util.null2String(linkId),
                                    com.zalmevel.common.elog.util.Util.null2String(x.get(primaryKey)),
                                    com.zalmevel.common.elog.util.Util.null2String(x.get(nextLinkKey))))
                    .findFirst()
                    .orElseGet(HashMap::new));
            // The matched row's step key becomes the link that the next step looks up.
            linkId.set(tempMap.get(nextLinkKey));
            if (i + 1 == multiKey.length) {
              map.put(primaryKey, tempMap.get(primaryKey));
              map.put("value", tempMap.get(nextLinkKey));
            }
          }
        }
      }
      if (Objects.nonNull(map.get("value"))) {
        String name = com.zalmevel.common.elog.util.Util.null2String(map.get("value"));
        // The two marker sequences are stripped from the found value before it is returned.
        String formatName = name.replace("~`~`", "").replace("`~`~", "");
        return formatName;
      }
    }
    return null;
  }

  /**
   * Walks the group config to produce a map with targetGroupName and targetGroupLabel. With no
   * enumList, the group name is read directly from the config. Otherwise a type value is worked
   * out for the record and matched against each enumItem's enumValue. A matching item either
   * points to a child table, in which case the method recurses with that row and the item's nested
   * config, or supplies the name itself. When nothing matches, an empty map is returned.
   */
  public static Map<String, Object> getTargetGroupName(
      Map<String, Object> record,
      Map<String, List<Map<String, Object>>> dataMap,
      Map<String, Object> targetGroupConfig) {
    Map<String, Object> targetGroupMap = new HashMap<>();
    String sourceField =
        com.zalmevel.common.elog.util.Util.null2String(targetGroupConfig.get("sourceField"));
    String targetTable =
        com.zalmevel.common.elog.util.Util.null2String(targetGroupConfig.get("targetTable"));
    String targetRelateField =
        com.zalmevel.common.elog.util.Util.null2String(targetGroupConfig.get("targetRelateField"));
    String targetEnumField =
        com.zalmevel.common.elog.util.Util.null2String(targetGroupConfig.get("targetEnumField"));
    List<Map<String, Object>> enumList =
        Optional.ofNullable((List<Map<String, Object>>) targetGroupConfig.get("enumList"))
            .orElse(new ArrayList<Map<String, Object>>());

    List<Map<String, Object>> targetTableRecords =
        Optional.ofNullable(dataMap.get(targetTable))
            .orElse(
                new ArrayList<
                    Map<String,
                        Object>>()); // 父级的字段 targetRelateField和sourceField有关,enumList->targetTable(子层)中的targetRelateField也和sourceField有关
    String enumTypeField = com.zalmevel.common.elog.util.Util.null2String(record.get(sourceField));
    String targetType = null;
    if (CollectionUtils.isEmpty(enumList)) {
      return parseSimpleGroupName(record, targetGroupConfig);
    }
    // When any target-table setting is missing, the type comes from the record itself. A
    // sourceField of "type&sub" with type=1 and sub=2 gives "1&2", and a missing field contributes
    // "".
    if (StringUtils.isEmpty(targetTable)
        || StringUtils.isEmpty(targetRelateField)
        || StringUtils.isEmpty(targetEnumField)) {
      // 多条件定位
      if (sourceField.contains("&")) {
        String[] sourceFieldTypes = sourceField.split("&");
        StringBuilder typeValues = new StringBuilder();
        for (int i = 0; i < sourceFieldTypes.length; i++) {
          String sourceFieldType = sourceFieldTypes[i];
          String sourceFieldTypeValue = record.getOrDefault(sourceFieldType, "").toString();
          typeValues.append(sourceFieldTypeValue);
          if (i != sourceFieldTypes.length - 1) {
            typeValues.append("&");
          }
        }
        targetType = typeValues.toString();
      } else {
        // 默认sourceField和enumValue匹配
        targetType = record.getOrDefault(sourceField, "").toString();
      }
    } else {
      // Every target row whose relate field equals the record's sourceField value is checked, so
      // when several rows match, the last one's enum field decides the type.
      for (Map<String, Object> targetTableRecord : targetTableRecords) {
        String targetFieldValue =
            com.zalmevel.common.ei.utils.Util.null2String(targetTableRecord.get(targetRelateField));
        if (StringUtils.equals(targetFieldValue, enumTypeField)) {
          targetType =
              com.zalmevel.common.ei.utils.Util.null2String(targetTableRecord.get(targetEnumField));
        }
      }
    }

    if (StringUtils.isNotEmpty(targetType)) {
      // 只要有配的enumList目标项根据targetType不匹配则返回空数据
      for (Map<String, Object> enumItem : enumList) {
        String enumValue = com.zalmevel.common.elog.util.Util.null2String(enumItem.get("enumValue"));
        if (StringUtils.equals(enumValue, targetType)) {
          String currentSourceField =
              com.zalmevel.common.elog.util.Util.null2String(enumItem.get("sourceField"));
          String childTargetTable =
              com.zalmevel.common.elog.util.Util.null2String(enumItem.get("targetTable"));
          String childTargetRelateField =
              com.zalmevel.common.elog.util.Util.null2String(enumItem.get("targetRelateField"));
          Map<String, Object> relatTargetGroupConfig =
              (Map<String, Object>) enumItem.get("relatTargetGroupConfig");
          // When the enum item has both a sourceField and a child table, but the child table has
          // no rows or the record's field is empty, nothing is returned here and the loop goes on
          // to the remaining enum items.
          if (StringUtils.isNotEmpty(currentSourceField)
              && StringUtils.isNotEmpty(childTargetTable)) {
            List<Map<String, Object>> targetChildRecords =
                Optional.ofNullable(dataMap.get(childTargetTable))
                    .orElse(new ArrayList<Map<String, Object>>());
            String currentSourceFieldValue =
                com.zalmevel.common.ei.utils.Util.null2String(record.get(currentSourceField));
            if (!CollectionUtils.isEmpty(targetChildRecords)
                && !StringUtils.isEmpty(currentSourceFieldValue)) {
              // 存在子层判断，递归查找
              Map<String, Object> targetRecord =
                  targetChildRecords.stream()
                      .filter(
                          targetRelateRecord ->
                              StringUtils.equals(
                                  currentSourceFieldValue,
                                  com.zalmevel.common.ei.utils.Util.null2String(
                                      targetRelateRecord.get(childTargetRelateField))))
                      .findFirst()
                      .get(); // 取到唯一的一条记录
              return getTargetGroupName(targetRecord, dataMap, relatTargetGroupConfig);
            }
          } else {
            return parseSimpleGroupName(record, enumItem);
          }
        }
      }
    } else {
      return targetGroupMap;
    }
    return targetGroupMap;
  }

  /**
   * The name and label id come from the config, unless groupNameRule has the form
   * nameField#labelIdField with exactly two parts. In that case both are read from the record
   * under those field names, and SystemEnv.getHtmlLabelName turns them into the displayed name.
   */
  private static Map<String, Object> parseSimpleGroupName(
      Map<String, Object> record, Map<String, Object> targetGroupConfig) {
    Map<String, Object> targetGroupMap = new HashMap<>();
    String groupNameRule =
        com.zalmevel.common.ei.utils.Util.null2String(targetGroupConfig.get("groupNameRule"));
    String groupName =
        com.zalmevel.common.ei.utils.Util.null2String(targetGroupConfig.get("groupName"));
    Long labelId =
        com.zalmevel.common.ei.utils.Util.getLongValue(
            com.zalmevel.common.ei.utils.Util.null2String(targetGroupConfig.get("labelId")));
    if (StringUtils.isNotEmpty(groupNameRule)) {
      String[] groupSplit = groupNameRule.split("#");
      if (groupSplit.length == 2) {
        String groupNameField = groupSplit[0];
        String groupNameLabelIdField = groupSplit[1];
        groupName = com.zalmevel.common.ei.utils.Util.null2String(record.get(groupNameField));
        labelId = com.zalmevel.common.ei.utils.Util.getLongValue(record.get(groupNameLabelIdField));
      }
    }
    String groupNameValue = SystemEnv.getHtmlLabelName(labelId, groupName);
    targetGroupMap.put("targetGroupName", groupNameValue);
    targetGroupMap.put("targetGroupLabel", labelId);
    return targetGroupMap;
  }

  /**
   * Same result as containsCacheRule, but the non-matching case is logged as well.
   */
  public static boolean isContains(String column, String rule) {
    if (containsCacheRule(column, rule)) {
      return true;
    } else {
      logger.info(
          "cacheColumnConvertRule is contains:{},column:{}, cacheColumnConvertRule:{}",
          false,
          column,
          rule);
      return false;
    }
  }

  /**
   * The rule must contain ":", because with none indexOf is -1 and substring(0, -1) throws
   * StringIndexOutOfBoundsException. Only the text before the first ":" is used: its first
   * "~"-separated piece is compared to the column, ignoring case. For rule "name~1:abc", column
   * NAME matches.
   */
  public static boolean containsCacheRule(String column, String rule) {
      int indexOf = rule.indexOf(":");
      String part1 = rule.substring(0, indexOf);
      String part2 = rule.substring(indexOf + 1, rule.length());
      String[] columnAndRule = {part1, part2};
    String[] parse = columnAndRule[0].split("~");

    if (StringUtils.equalsIgnoreCase(parse[0], column)) {
      logger.info(
          "cacheColumnConvertRule is contains:{},column:{}, cacheColumnConvertRule:{}",
          true,
          column,
          rule);
      return true;
    }
    return false;
  }

  /** 是否包含匹配的缓存转换组合规则 */
  public static boolean isContainsColumnMulti(String column, String cacheColumnConvertRule) {
    // The combined rule string is split by Util.getCacheColumnConvertRuleList, and true is
    // returned at the first rule that matches the column.
    List<String> columnConvertRuleList = Util.getCacheColumnConvertRuleList(cacheColumnConvertRule);
    for (String rule : columnConvertRuleList) {
      if (containsCacheRule(column, rule)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates a directory named by a generated id under {@link EbuilderPackingConst#TEMP_DIR}.
   *
   * @return tempDir
   */
  public static File getTempDir() {
    // Each call asks IdGenerator for a new id and uses it as the directory name. An existing
    // directory with that name is reused; otherwise mkdirs creates it, and failure raises
    // EbPackingException with SERVICE_ERROR.
    String dir = EbuilderPackingConst.TEMP_DIR;

    File tempDirPath = newFile(dir, Long.toString(IdGenerator.generate()));
    if (tempDirPath.exists()) {
      return tempDirPath;
    }
    if (tempDirPath.mkdirs()) {
      return tempDirPath;
    }
    throw new EbPackingException(
        EbPackingErrorEnum.SERVICE_ERROR, ", create template file fail: " + tempDirPath.getPath());
  }

  /**
   * Same as {@link File#File(String, String)} but with entity check using {@link
   * PackingUtil#checkFileType(String, String)}}.
   */
  public static File newFile(String path, String fileName) {
    checkFileType(path, fileName);
    return new File(path, fileName);
  }

  /**
   * Same as {@link File#File(File, String)} but with entity check using {@link
   * PackingUtil#checkFileType(String, String)}}.
   */
  public static File newFile(File file, String fileName) {
    checkFileType(file.getAbsolutePath(), fileName);
    return new File(file, fileName);
  }

  /**
   * Same as {@link File#File(String)}} but with entity check using {@link PackingUtil#checkFileType(String)}}
   * @param  absoluteFilePath File abstract path
   * @return File
   */
    public static File newFile(String absoluteFilePath) {
    checkFileType(absoluteFilePath);
    return new File(absoluteFilePath);
  }

  /**
   * check the file type of path joined with fileName by `File.separator`
   *
   * @param path parent path
   * @param fileName checked only when it has a file suffix
   */
    public static void checkFileType(String path, String fileName) {
        // StringUtils.split drops empty tokens, so a name with no dot, or only a leading dot such
        // as ".cfg", splits into one piece and is not passed to SecurityUtil.fileCheck.
        String[] split = StringUtils.split(fileName, ".");
        logger.info("dl_test:::::path:{},fileName:{}", path, fileName);
        if (Objects.nonNull(split) && split.length > 1) {
            SecurityUtil.fileCheck(path + File.separator + fileName, EbuilderPackingConst.checkFileTypeSuffix);
        }
    }

    /**
     * Only "/" is treated as a path separator. "/tmp/a.zip" splits into tmp and a.zip and is
     * checked, while a bare "a.zip" is a single segment and is not checked.
     */
    public static void checkFileType(String absoluteFilePath) {
        logger.info("dl_test::::::absoluteFilePath:{}", absoluteFilePath);
        String[] split = StringUtils.split(absoluteFilePath, "/");
        if (Objects.nonNull(split) && split.length > 1) {
            String fileName = split[split.length - 1];
            String[] splitFileName = StringUtils.split(fileName, ".");
            if (Objects.nonNull(splitFileName) && splitFileName.length > 1) {
                SecurityUtil.fileCheck(absoluteFilePath, EbuilderPackingConst.checkFileTypeSuffix);
            }
        }
    }

}
