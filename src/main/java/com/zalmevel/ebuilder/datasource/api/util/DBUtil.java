/*
 * Runs SQL against a JDBC connection and turns results and column metadata into plain Java values
 * for a data source layer. Connections come either from a field set through the constructor or
 * setConnection, or from the MyBatis session of the Spring "sqlSessionTemplate" bean; the query,
 * update, batch and procedure methods close whatever connection they use. parseResultSet loads
 * query results into row arrays and column arrays held on the instance, so each call replaces the
 * previous results and callers read them back through the getters. Column type lookups are cached
 * per SQL text, and static helpers map database type names or java.sql.Types codes to coarse
 * Number, Date and String kinds.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import com.zalmevel.ebuilder.datasource.api.enums.SqlParamType;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.exceptions.SqlCountLimitException;
import org.apache.ibatis.executor.resultset.DefaultResultSetHandlerThreadLocal;
import org.apache.ibatis.session.SqlSession;
import org.apache.shardingsphere.shardingjdbc.jdbc.core.datasource.ShardingDataSource;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.SqlSessionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class DBUtil {

  private static final Logger logger = LoggerFactory.getLogger(DBUtil.class);

  @Autowired
  private DataSourceBeanUtil dataSourceBeanUtil;

  @Autowired
  private LogicBaseCache logicBaseCache;

  /**
   * When non-null, getConnection hands this out instead of opening a session connection.
   */
  private Connection connection;

  /**
   * Comma-separated name/value pairs read from database.placeholder, empty when the property is
   * absent; parsed by getPublicdb.
   */
  @Value("${database.placeholder:}")
  private String placeholder;

  /**
   * Per-column metadata from the last parseResultSet call, indexed from zero in result column
   * order; columnIndex holds the matching one-based JDBC index.
   */
  private String[] columnName;
  private int[] columnDisplaySize;

  private int[] columnIndex;

  private int[] columnType;

  private String[] columnTypeName;

  /**
   * Update counts from the final executeBatch call in executeBatchSqlWithParamsLogic.
   */
  private int[] batchCounts;

  public DBUtil() {
  }

  public DBUtil(Connection connection) {
    this.connection = connection;
  }


  /**
   * Once set, getConnection returns this connection instead of opening a session one.
   */
  public void setConnection(Connection connection) {
    this.connection = connection;
  }


  /**
   * 获取公共库
   *
   * @return
   */
  public Map<String, String> getPublicdb() {
    // Each comma-separated entry must split on "/" into exactly two parts, so "a/b,c/d" gives
    // {a=b, c=d}, while "a" or "a/b/c" are skipped; keys and values are trimmed.
    Map<String, String> placeholders = new HashMap<>();
    if (placeholder != null && !"".equals(placeholder)) {
      String[] strs = placeholder.split(",");
      for (int i = 0; i < strs.length; i++) {
        String[] databaseMatch = strs[i].split("/");
        if (databaseMatch.length == 2) {
          placeholders.put(databaseMatch[0].trim(), databaseMatch[1].trim());
        }
      }
    }
    // The default applies whenever no entry survived parsing, so a non-empty but malformed setting
    // also falls back; SQL Server gets the dbo-qualified name.
    if (placeholders.isEmpty()) {
      if ("sqlserver".equals(DatabaseUtil.getDatabaseId())) {
        placeholders.put("publicdb", "eteams.dbo");
      } else {
        placeholders.put("publicdb", "eteams");
      }
    }
    return placeholders;
  }

  /**
   * 转换ORACLE的字段类型为weaver系统的字段类型
   *
   * @param fieldType
   * @return
   */
  public static String switchOracleFieldType(String fieldType) {
    // Matching is on the exact upper-cased name, so a type carrying precision such as
    // "TIMESTAMP(6)" or "NUMBER(10)" misses its case and falls to the default "String". A null
    // argument throws NullPointerException here.
    fieldType = fieldType.toUpperCase();
    switch (fieldType) {
      case "DATE":
      case "TIMESTAMP":
        return "Date";
      case "NUMBER":
      case "BINARY_FLOAT":
      case "BINARY_DOUBLE":
      case "INTEGER":
      case "FLOAT":
      case "DOUBLE":
        return "Number";
      // Listed string types return the same value as the default, so any unlisted name is also
      // treated as String.
      case "CHAR":
      case "VARCHAR":
      case "NCHAR":
      case "NVARCHAR2":
      case "VARCHAR2":
      case "CLOB":
      case "LONG":
      case "NCLOB":
      case "BLOG":
      case "RAW":
      case "LONG RAW":
      case "BFILE":
      case "ROWID":
        return "String";
      default:
        return "String";
    }
  }


  /**
   * 转换mysql字段类型为weaver系统的字段类型
   *
   * @param fieldType
   * @return
   */

  public static String switchMysqlFieldType(String fieldType) {
    //转换成大写不区分大小写
    fieldType = fieldType.toUpperCase();
    // Because the name is upper-cased first, "datetime" and "DateTime" both map to Date; a name
    // with length or flags such as "INT(11)" or "BIGINT UNSIGNED" matches no case and becomes
    // String.
    switch (fieldType) {
      case "DATE":
      case "TIME":
      case "YEAR":
      case "DATETIME":
      case "TIMESTAMP":
        return "Date";
      case "TINYINT":
      case "SMALLINT":
      case "INT":
      case "INTEGER":
      case "BIGINT":
      case "FLOAT":
      case "DOUBLE":
      case "DECIMAL":
        return "Number";
      case "CHAR":
      case "VARCHAR":
      case "TINYBLOB":
      case "TINYTEXT":
      case "BLOB":
      case "TEXT":
      case "MEDIUMBLOB":
      case "MEDIUMTEXT":
      case "LONGBLOB":
      case "LONGTEXT":
        return "String";
      default:
        return "String";
    }
  }


  /**
   * 转换sqlserver字段为weaver系统字段
   *
   * @param fieldType
   * @return
   */

  public static String switchSqlServerFieldType(String fieldType) {
    // SQL Server names are compared lower-cased; "bit" and the binary types are reported as
    // String, not Number.
    fieldType = fieldType.toLowerCase();
    switch (fieldType) {
      case "datetime":
      case "datetime2":
      case "smalldatetime":
      case "date":
      case "time":
      case "datetimeoffset":
      case "timestamp":
        return "Date";
      case "tinyint":
      case "smallint":
      case "int":
      case "bigint":
      case "decimal":
      case "numeric":
      case "smallmoney":
      case "money":
      case "float":
      case "real":
        return "Number";
      case "char":
      case "varchar":
      case "text":
      case "nchar":
      case "nvarchar":
      case "ntext":
      case "bit":
      case "binary":
      case "varbinary":
      case "image":
        return "String";
      default:
        return "String";

    }
  }

  /**
   * 将字段类型转换为统一的类型，便于前端处理
   *
   * @param columnTypeMap
   * @return
   */
  public Map<String, String> parseTypes(Map<String, Object> columnTypeMap) {
    // Values are expected to be java.sql.Types codes whose text parses as an int, as stored by
    // getColumnNameType; text that does not parse throws NumberFormatException out of the forEach
    // and no map is returned.
    HashMap<String, String> parseTypeMap = new HashMap<>();
    if (MapUtils.isEmpty(columnTypeMap)) {
      return parseTypeMap;
    }
    columnTypeMap.forEach((k, v) -> {
      String value = "";
      switch (Integer.parseInt(Util.null2String(v))) {
        case Types.ROWID:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.BOOLEAN:
          value = "Number";
          break;
        // DECIMAL alone gets its own "Decimal" kind here, whereas NUMERIC, BOOLEAN and ROWID count
        // as "Number"; isNumber accepts both names.
        case Types.DECIMAL:
          value = "Decimal";
          break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
        case Types.TIME_WITH_TIMEZONE:
        case Types.DATALINK:
          value = "Date";
          break;
        default:
          value = "String";
      }
      parseTypeMap.put(k, value);
    });
    return parseTypeMap;
  }


  /**
   * 将字段类型转换为统一的类型，便于前端处理
   *
   * @param columnTypeMap
   * @return
   */
  public Map<String, FieldType> parseFieldTypes(Map<String, Object> columnTypeMap) {
    // Same code-to-kind mapping as parseTypes, except that DECIMAL becomes NUMBER and BLOB, CLOB
    // and NCLOB become TEXT instead of STRING.
    HashMap<String, FieldType> parseTypeMap = new HashMap<>();
    if (MapUtils.isEmpty(columnTypeMap)) {
      return parseTypeMap;
    }
    columnTypeMap.forEach((k, v) -> {
      FieldType value = FieldType.STRING;
      switch (Integer.parseInt(Util.null2String(v))) {
        case Types.ROWID:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.BOOLEAN:
          value = FieldType.NUMBER;
          break;
        case Types.DECIMAL:
          value = FieldType.NUMBER;
          break;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
        case Types.TIME_WITH_TIMEZONE:
        case Types.DATALINK:
          value = FieldType.DATE;
          break;
        case Types.BLOB:
        case Types.CLOB:
        case Types.NCLOB:
          value = FieldType.TEXT;
          break;
        default:
          value = FieldType.STRING;
      }
      parseTypeMap.put(k, value);
    });
    return parseTypeMap;
  }

  public static boolean isNumber(String type) {
    // Case-insensitive check against six type names, covering both the "Number" and "Decimal"
    // results of parseTypes; a null type returns false.
    return StringUtils.equalsIgnoreCase("Number", type)
        || StringUtils.equalsIgnoreCase("Decimal", type)
        || StringUtils.equalsIgnoreCase("Double", type)
        || StringUtils.equalsIgnoreCase("Float", type)
        || StringUtils.equalsIgnoreCase("Numeric", type)
        || StringUtils.equalsIgnoreCase("Integer", type);
  }


  /**
   * 获取字段类型
   *
   * @param sql
   * @return
   */
  public Map<String, Object> getColumnNameType(Connection connection, String sql) {
    // Returns column names and labels, each mapped to its java.sql.Types code, looked up first in
    // the "DATASOURCE" cache under the decimal hash code of the SQL text, so different SQL strings
    // with the same hash share one cache entry.
    PreparedStatement psm = null;
    // Only a connection obtained inside this method is closed in the finally block; a connection
    // passed in by the caller is left open for the caller.
    boolean closeConnection = Objects.isNull(connection) ? true : false;
    try {
      //先从缓存中获取
      String sqlHashKey = String.valueOf(sql.hashCode());
      String columnType = Util.null2String(logicBaseCache.getBaseCache("DATASOURCE", sqlHashKey));
      if (StringUtils.isNotEmpty(columnType)) {
        logger.info("DataSourceLog--getColumnNameTypeFromCache:{}", columnType);
        // The cached JSON is parsed back into a Map, so the codes come back as numbers that
        // parseTypes and parseFieldTypes can read.
        return JSONObject.parseObject(columnType, Map.class);
      }
      if (Objects.isNull(connection)) {
        DataSource dataSource = dataSourceBeanUtil.getJdbcTemplate().getDataSource();
        // With sharding, metadata is read through the shard registered as "ds0" rather than
        // through the sharding wrapper.
        if (dataSource instanceof ShardingDataSource) {
          ShardingDataSource shardingDataSource = (ShardingDataSource) dataSource;
          connection = shardingDataSource.getDataSourceMap().get("ds0").getConnection();
        } else {
          connection = Objects.requireNonNull(dataSource).getConnection();
        }
      }
      Map<String, Object> columnTypeMap = new HashMap<>();
      ResultSetMetaData metaData;
      // Statements starting with "with" are executed so the metadata comes from their ResultSet;
      // other statements are only prepared, and the driver's prepared-statement metadata is used
      // without running them.
      if (StringUtils.startsWithIgnoreCase(sql, "with")) {
        psm = connection.prepareStatement(DatabaseUtil.sqlRepalce(sql));
        ResultSet resultSet = psm.executeQuery();
        metaData = resultSet.getMetaData();
      } else {
        psm = connection.prepareStatement(DatabaseUtil.sqlRepalce(sql));
        metaData = psm.getMetaData();
      }
      int columnCount = metaData.getColumnCount();
      for (int i = 1; i <= columnCount; i++) {
        //字段名称，有时候如果默认使用getColumnName方法获取字段名，可能会报错类似：列名或所提供值的数目与表定义不匹配
        //getColumnLabel 可以处理这样的问题。
        columnTypeMap.put(metaData.getColumnName(i), metaData.getColumnType(i));
        //使用getColumnName 和 getColumnLabel 都放进去 可以方便查找 几种情况防止出现意外
        columnTypeMap.put(metaData.getColumnLabel(i), metaData.getColumnType(i));
      }
      // The map is stored as JSON under the same hash key with a lifetime argument of 1 * 24 *
      // 3600 = 86400.
      logicBaseCache.setBaseCache("DATASOURCE", sqlHashKey, JSONObject.toJSONString(columnTypeMap), 1 * 24 * 3600);
      if (logger.isInfoEnabled()) {
        logger.info("DataSourceLog--getColumnNameTypeFromPrepare:{}", JSONObject.toJSONString(columnTypeMap));
      }
      return columnTypeMap;
    } catch (Exception e) {
      logger.error("DataSourceLoggetColumnNameType--Exception:{}", e);
      return new HashMap<>();
    } finally {
      try {
        if (closeConnection) {
          if (psm != null) {
            psm.close();
          }
          if (connection != null) {
            connection.close();
          }
        }
      } catch (SQLException e) {
        logger.error("DataSourceLoggetColumnNameType--SQLException:{}", e);
      }
    }
  }


  /**
   * 执行sql语句，执行查询操作
   *
   * @param sql
   * @return
   */

  public boolean executeSqlQuery(String sql) throws Exception {
    // Any statement runs through a fresh PreparedStatement; if it produces a ResultSet,
    // parseResultSet loads the rows into the instance fields, otherwise those fields keep the
    // previous results. Errors are logged and rethrown, so true comes back only when nothing was
    // thrown.
    Connection connection = null;
    PreparedStatement psm = null;
    ResultSet rs1 = null;
    try {
      connection = getConnection();
      psm = connection.prepareStatement(sql);
      psm.execute();
      rs1 = psm.getResultSet();
      if (rs1 != null) {
        parseResultSet(rs1);
      }
    } catch (Exception e) {
      logger.info("DataSourceLog => Exception:{}", e);
      throw e;
    } finally {
      try {
        if (rs1 != null) {
          rs1.close();
        }
        if (psm != null) {
          psm.close();
        }
        // The connection from getConnection is closed here, including one supplied through the
        // constructor or setConnection.
        if (connection != null) {
          connection.close();
        }
      } catch (SQLException e) {
        logger.info("DataSourceLog => Exception:{}", e);
      }
    }
    return true;
  }

  /**
   * 解析查询结果
   *
   * @param resultset
   */

  public void parseResultSet(ResultSet resultset) {
    // Errors while reading, including the row-limit exception below, are caught and logged at the
    // end of the method, so callers see no exception and array keeps the rows read so far.
    try {
      // Resets curpos, flag, msg, array and resultSize before new rows are added.
      perseResultSetinit();

      ResultSetMetaData resultsetmetadata = resultset.getMetaData();

      int columnCount = resultsetmetadata.getColumnCount();

      columnName = new String[columnCount];
      columnType = new int[columnCount];

      columnIndex = new int[columnCount];
      columnDisplaySize = new int[columnCount];
      columnTypeName = new String[columnCount];

      for (int i = 0; i < columnCount; i++) {
        // Labels are used rather than raw column names, so aliases given in the SQL become the
        // reported names.
        columnName[i] = resultsetmetadata.getColumnLabel(i + 1);
        columnType[i] = resultsetmetadata.getColumnType(i + 1);
        columnTypeName[i] = resultsetmetadata.getColumnTypeName(i + 1);
        columnIndex[i] = i + 1;
        columnDisplaySize[i] = resultsetmetadata.getColumnDisplaySize(i + 1);
      }
      int rowCount = 0;
      Object[] row;
      while (resultset.next()) {
        row = new Object[columnCount];
        for (int col = 1; col <= columnCount; col++) {
          Object tempobj = resultset.getObject(col);
          // Null cells become empty strings, so callers cannot tell SQL NULL from an empty string
          // in array.
          if (tempobj == null) {
            row[col - 1] = ""; // 判断是否为空值，为空的字段放置""
          } else if (columnType[col - 1] == Types.CLOB ||
              columnType[col - 1] == Types.NCLOB) {
            try {
              String tempobjStr = Util.ClobToString(tempobj);
              row[col - 1] = tempobjStr;
              // resultSize adds the byte length of each cell's text in the platform default
              // charset.
              resultSize += tempobjStr.getBytes().length;
            } catch (Exception se) {
              row[col - 1] = "";
            }
          } else if (columnType[col - 1] == Types.BLOB) {
            row[col - 1] = tempobj;
            resultSize += (tempobj + "").getBytes().length;
          } else if (columnType[col - 1] == Types.DECIMAL) {
            String tmp = String.valueOf(tempobj);

            // Plain decimal text goes through formatDecimal; text in exponent notation is parsed
            // as a double and expanded by formatDouble, so "1.23456E10" becomes "12345600000".
            if (tmp != null && tmp.indexOf("e") < 0 && tmp.indexOf("E") < 0) {
              row[col - 1] = formatDecimal(tmp);
            } else {
              row[col - 1] = formatDouble(Double.valueOf(tmp));
            }
            // For DECIMAL the size counts the raw text, while NUMERIC below counts the formatted
            // text.
            resultSize += tmp.getBytes().length;
          } else if (columnType[col - 1] == Types.NUMERIC) {
            String tmp = String.valueOf(tempobj);
            if (tmp != null && tmp.indexOf("e") < 0 && tmp.indexOf("E") < 0) {
              row[col - 1] = formatDecimal(tmp);
            } else {
              row[col - 1] = formatDouble(Double.valueOf(tmp));
            }
            resultSize += (row[col - 1] + "").getBytes().length;
          } else if (columnType[col - 1] == Types.TIMESTAMP) {
            // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, and cutting to 19 characters
            // drops everything after the seconds, including the dot.
            String tempobjStr = resultset.getTimestamp(col).toString();
            if (!Objects.isNull(tempobjStr) && tempobjStr.length() > 19) {
              tempobjStr = tempobjStr.substring(0, 19);
            }
            row[col - 1] = tempobjStr;
            resultSize += tempobjStr.getBytes().length;
          } else {
            row[col - 1] = tempobj;
            resultSize += (tempobj + "").getBytes().length;
          }

        }

        array.add(row);
        // The check runs after the row is added and before rowCount is incremented, so with a
        // limit of 10 it fires while reading the twelfth row, when rowCount is 11, and array then
        // holds 12 rows.
        if (DefaultResultSetHandlerThreadLocal.mybatisExternalBigSqlLimitFlag && rowCount > DefaultResultSetHandlerThreadLocal.mybatisExternalBigSqlLimitSize) {
          throw new SqlCountLimitException("ExternalDataSourceError: the sql result too large , please use paging for query");
        }
        rowCount++;
      }
    } catch (Exception e) {
      logger.error("DataSourceLog =>  Exception{}", e);
    }
  }

  /**
   * Called at the start of each parse; it clears the existing array instead of replacing it, so a
   * list obtained earlier through getArray is emptied too.
   */
  public void perseResultSetinit() {
    this.curpos = -1;
    this.flag = 1;
    this.msg = "";
    this.array.clear();
    this.resultSize = 0L;
  }


  /**
   * Running total of the byte lengths counted by parseResultSet, set back to zero by
   * perseResultSetinit.
   */
  private long resultSize = 0L; // jdbc query size
  private boolean autoCommit = true;
  private int flag;
  private String msg;
  /**
   * Holds one Object[] per row, each sized to the column count, in the order the ResultSet
   * returned them.
   */
  private List<Object> array = new ArrayList();
  private int curpos;

  private String databaseType;

  public String[] getColumnName() {
    return this.columnName;
  }

  public void setColumnName(String[] columnName) {
    this.columnName = columnName;
  }

  public int[] getColumnDisplaySize() {
    return this.columnDisplaySize;
  }

  public void setColumnDisplaySize(int[] columnDisplaySize) {
    this.columnDisplaySize = columnDisplaySize;
  }

  public int[] getColumnIndex() {
    return this.columnIndex;
  }

  public void setColumnIndex(int[] columnIndex) {
    this.columnIndex = columnIndex;
  }

  public int[] getColumnType() {
    return this.columnType;
  }

  public void setColumnType(int[] columnType) {
    this.columnType = columnType;
  }

  public String[] getColumnTypeName() {
    return this.columnTypeName;
  }

  public void setColumnTypeName(String[] columnTypeName) {
    this.columnTypeName = columnTypeName;
  }

  public int[] getBatchCounts() {
    return batchCounts;
  }

  public void setBatchCounts(int[] batchCounts) {
    this.batchCounts = batchCounts;
  }

  public long getResultSize() {
    return this.resultSize;
  }

  public void setResultSize(long resultSize) {
    this.resultSize = resultSize;
  }

  public boolean isAutoCommit() {
    return this.autoCommit;
  }

  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  public int getFlag() {
    return this.flag;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }

  public String getMsg() {
    return this.msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  /**
   * Returns the live list held by the instance, so its contents change on the next parse.
   */
  public List<Object> getArray() {
    return this.array;
  }

  public int getCurpos() {
    return this.curpos;
  }

  public void setCurpos(int curpos) {
    this.curpos = curpos;
  }

  public String getDatabaseType() {
    return this.databaseType;
  }

  public void setDatabaseType(String databaseType) {
    this.databaseType = databaseType;
  }

  /**
   * Renderings shorter than eight characters are returned as String.valueOf gives them, so 1.0E10
   * stays "1.0E10"; longer ones are rewritten with the default-locale NumberFormat, up to 20
   * fraction digits and no grouping separators.
   */
  private static String formatDouble(double d) {
    String data = String.valueOf(d);
    if (data.length() < 8) {
      return data;
    }
    NumberFormat nf = java.text.NumberFormat.getInstance();
    nf.setMaximumFractionDigits(20);
    nf.setGroupingUsed(false);
    return nf.format(d);
  }

  /**
   * Strings shorter than eight characters are returned untouched, so "1.500" keeps its zeros.
   * Longer values lose trailing fraction zeros but keep at least two fraction digits, and a
   * fraction reduced to "00" is dropped: "12345.6700" gives "12345.67", "1234567.500" gives
   * "1234567.50", "1234567.000" gives "1234567".
   */
  private static String formatDecimal(String decimal) {
    if (decimal == null) {
      return "null";
    }

    if (decimal.length() < 8) {
      return decimal;
    }

    decimal = decimal.trim();

    if ("".equals(decimal)) {
      return "";
    }

    if (!decimal.contains(".")) {
      return decimal;
    }

    // A trailing dot would make split return a single element, so strs[1] below would fail; such
    // values are returned as they are.
    if (decimal.endsWith(".")) {
      return decimal;
    }

    String[] strs = decimal.split("\\.");
    String i = strs[0];
    String d = strs[1];
    // A single fraction digit is kept unless it is 0, so "1234567.0" becomes "1234567" and
    // "1234567.5" is unchanged.
    if (d.length() == 1) {
      if ("0".equals(d)) {
        return i;
      } else {
        return decimal;
      }

    } else {
      int j = d.length() - 1;
      // The loop stops at index 1, so the first two fraction digits are never removed here.
      while (j > 1 && d.charAt(j) == '0') {
        d = d.substring(0, j);
        j--;
      }
      if ("00".equals(d)) {
        return i;
      } else {
        return i + "." + d;
      }
    }
  }

  /**
   * 执行SQL写操作，不允许查询的数据
   *
   * @param sql
   * @return
   */
  public boolean executeSqlUpdate(String sql)
      throws SQLException {
    // Runs one statement through executeUpdate on the connection from getConnection and closes the
    // statement and connection on both paths. On failure the original error is rethrown after
    // closing, but if closing itself throws, that SQLException is thrown instead.
    Connection con = null;
    PreparedStatement ps = null;

    try {
      try {
        con = getConnection();
        ps = con.prepareStatement(sql);
        ps.executeUpdate();
      } catch (Exception e) {
        throw e;
      }
    } catch (Throwable ex) {
      try {
        if (ps != null) {
          ps.close();
        }

        if (con != null) {
          con.close();
        }
      } catch (SQLException sqlex) {
        throw sqlex;
      }
      throw ex;
    }
    try {
      if (ps != null) {
        ps.close();
      }

      if (con != null) {
        con.close();
      }

      return true;
    } catch (SQLException e) {
      throw e;
    }
  }

  /**
   * 获取连接数据的Connection连接
   *
   * @return
   */
  public Connection getConnection() {

    // Without a stored connection, the SqlSession comes from SqlSessionUtils, which hands back the
    // session bound to an active Spring transaction when there is one; callers in this class close
    // the returned connection when done.
    logger.info("DBUtil.getConnection begin --dev");
    if (this.connection == null) {
      SqlSessionTemplate sqlSessionTemplate = DataSourceSpringContext.getApplicationContext().getBean("sqlSessionTemplate", SqlSessionTemplate.class);
      SqlSession sqlSession = SqlSessionUtils.getSqlSession(sqlSessionTemplate.getSqlSessionFactory());
      Connection connection = sqlSession.getConnection();
      logger.info("DBUtil.getConnection success ----dev");
      return connection;
    } else {
      return this.connection;
    }
  }

  /**
   * Each inner list binds one row of positional parameters, element j at index j + 1. For any type
   * other than "select" (case-insensitive) rows are added to a JDBC batch with auto-commit off;
   * for "select" the same statement is rebound per row and run once after the loop, so only the
   * last list's values reach the query, whose rows go to parseResultSet. Returns false for null or
   * empty params, otherwise true.
   */
  public boolean executeBatchSqlWithParamsLogic(String sql, List<List<SqlParamEntity>> params, String type) {
    Connection connection = getConnection();

    if (params == null || params.size() == 0) {
      return false;
    }
    PreparedStatement pstmt = null;
    int[] counts;
    try {
      connection.setAutoCommit(false);
      pstmt = connection.prepareStatement(sql);
      int k = 0;
      boolean hasMoreBatch = false;
      for (List<SqlParamEntity> sqlParamEntities : params) {
        k++;
        List<SqlParamEntity> paramList = sqlParamEntities;
        for (int j = 0; j < paramList.size(); j++) {
          SqlParamEntity param = paramList.get(j);
          int parameterIndex = j + 1;
          // A non-null objValue is passed straight to setObject and paramType is ignored; only
          // when it is null do value and paramType pick the setter.
          Object objValue = param.getObjValue();
          if (!Objects.isNull(objValue)) {
            pstmt.setObject(parameterIndex, objValue);
          } else {
            Object pValue = param.getValue();
            SqlParamType paramType = param.getParamType();
            if (Objects.isNull(pValue)) {//处理脚本传递过来的null值
              //使用Types.NULL，兼容各数据库
              pstmt.setNull(parameterIndex, Types.NULL);
            } else if (paramType == SqlParamType.INTEGER || paramType == SqlParamType.TINYINT || paramType == SqlParamType.SMALLINT) {
              // Numeric types parse the value's text, so a non-numeric value throws
              // NumberFormatException, which is not a SQLException and propagates past the catch
              // below unwrapped.
              pstmt.setInt(parameterIndex, Integer.parseInt(String.valueOf(pValue)));
            } else if (paramType == SqlParamType.DOUBLE) {
              pstmt.setDouble(parameterIndex, Double.parseDouble(String.valueOf(pValue)));
            } else if (paramType == SqlParamType.FLOAT) {
              pstmt.setFloat(parameterIndex, Float.parseFloat(String.valueOf(pValue)));
            } else if (paramType == SqlParamType.LONG || paramType == SqlParamType.BIGINT) {
              pstmt.setLong(parameterIndex, Long.parseLong(String.valueOf(pValue)));
            } else if (paramType == SqlParamType.BYTE) {
              // BYTE values arrive as Base64 text and are decoded to raw bytes before binding.
              byte[] value = Base64.decode(String.valueOf(pValue));
              pstmt.setBytes(parameterIndex, value);
            } else if (paramType == SqlParamType.BIGDECIMAL) {
              pstmt.setObject(parameterIndex, new BigDecimal(String.valueOf(pValue)));
            } else if (paramType == SqlParamType.DATE || paramType == SqlParamType.TIMESTAMP || paramType == SqlParamType.TIME) {
              String value = Util.null2String(pValue);
              // Numeric text is taken as epoch milliseconds and bound as a Timestamp; other text
              // has spaces, dashes and colons removed, so "yyyy-MM-dd HH:mm:ss" becomes
              // "yyyyMMddHHmmss" before hutool DateUtil parses it, and the result is bound as a
              // java.sql.Date.
              if (NumberUtil.isNumber(value)) {
                pstmt.setTimestamp(parameterIndex, new Timestamp(Long.parseLong(value)));
              } else {
                String finalDate = value.replace(" ", "")
                    .replace("-", "")
                    .replace(":", "");
                DateTime dateTime = DateUtil.parse(finalDate);
                pstmt.setDate(parameterIndex, new Date(dateTime.getTime()));
              }
            } else if (paramType == SqlParamType.BOOLEAN) {
              pstmt.setBoolean(parameterIndex, Boolean.parseBoolean(String.valueOf(pValue)));
            } else {
              // Any other or missing paramType binds the value's String form.
              pstmt.setString(parameterIndex, String.valueOf(pValue));
            }
          }
        }
        // hasMoreBatch marks rows bound since the last flush and tells the code after the loop
        // whether work is pending.
        hasMoreBatch = true;
        //查询不做批处理执行
        if (!"select".equalsIgnoreCase(type)) {
          pstmt.addBatch();
          // Every 5000 rows the batch is executed, committed and cleared, so 12000 rows run as
          // 5000, 5000 and a final 2000 after the loop, and batchCounts receives only the final
          // batch's counts. When the row count is an exact multiple of 5000, nothing is pending
          // after the loop and batchCounts is not set.
          if (k >= 5000) {
            pstmt.executeBatch();
            connection.commit();
            pstmt.clearBatch();
            hasMoreBatch = false;
            k = 0;
          }
        }
      }
      if (hasMoreBatch) {
        if ("select".equalsIgnoreCase(type)) {
          ResultSet resultSet = pstmt.executeQuery();
          parseResultSet(resultSet);
        } else {
          counts = pstmt.executeBatch();
          setBatchCounts(counts);
        }
        connection.commit();
      }
    } catch (SQLException e) {
      throw new WeaException(e.getMessage());
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
      } catch (SQLException e) {
        logger.error("executeBatchSqlWithParamsLogicError:", e);
        throw new WeaException(e.getMessage());
      }
      try {
        // The connection is closed even when it was supplied through setConnection; a failure to
        // close surfaces as RuntimeException.
        connection.close();
      } catch (SQLException throwables) {
        throw new RuntimeException(throwables);
      }
    }
    return true;
  }

  /**
   * Only a null or empty value produces an entry, keyed by the given type; any non-empty value
   * yields an empty map.
   */
  public Map<SqlParamType, Object> getLargeFieldValue(String value, SqlParamType sqlParamType) {
    Map<SqlParamType, Object> result = new HashMap<>();
    if (StringUtils.isEmpty(value)) {
      result.put(sqlParamType, value);
    }
    return result;
  }

  /**
   * 模拟 ibatis 的获取返回值的方式
   *
   * @param connection (getConnection可能被覆盖，用此参数传递数据库连接的方案)
   * @param sql
   * @return
   */
  public List<List<Map<String, Object>>> getRunnerProcedureResultSet(Connection connection, String sql) throws SQLException {
    // Runs a callable statement with auto-commit off and commits right after execute, before the
    // result sets are read. Each ResultSet becomes a list of row maps via toListMap, in the order
    // the driver returns them. A blank sql returns an empty list.
    CallableStatement callStatement = null;
    List<List<Map<String, Object>>> returnList = new ArrayList<>();
    try {
      if (connection == null) {
        throw new WeaException("connection is null!");
      }
      if (StringUtils.isNotBlank(sql)) {
        connection.setAutoCommit(false);
        callStatement = connection.prepareCall(sql);
        // 调用execute执行
        callStatement.execute();
        connection.commit();
        ResultSet resultSet = callStatement.getResultSet();
        if (resultSet != null) {
          returnList.add(toListMap(resultSet));
        }
        // getMoreResults returns false both when results are exhausted and when the next result is
        // an update count, so the loop stops at the first update count.
        while (callStatement.getMoreResults()) {
          ResultSet rs2 = callStatement.getResultSet();
          if (rs2 != null) {
            returnList.add(toListMap(rs2));
          }
        }
      }
    } finally {
      try {
        if (callStatement != null) {
          callStatement.close();
        }
      } catch (SQLException e) {
        logger.error("callStatament close error :", e);
      }
      try {
        if (connection != null) {
          // The caller's connection is closed here in every case, so it cannot be reused after
          // this call.
          connection.close();
        }
      } catch (SQLException e) {
        logger.error("connection close error:", e);
      }
    }
    return returnList;
  }

  /**
   * Each row becomes a map keyed by column label. A label already present in the row, compared
   * ignoring case, is stored under a "(repeatN)" name, so labels id, ID, Id become "id",
   * "ID(repeat1)" and "Id(repeat2)".
   */
  public static List<Map<String, Object>> toListMap(ResultSet ret) throws SQLException {
    List<Map<String, Object>> list = new ArrayList<>();
    ResultSetMetaData meta = ret.getMetaData();
    int cot = meta.getColumnCount();
    Set<String> erNames = new HashSet<>();
    while (ret.next()) {
      Map<String, Object> map = new HashMap<>();
      for (int i = 0; i < cot; i++) {
        String columnName = meta.getColumnLabel(i + 1);
        checkAllowCn(columnName, erNames);
        if (contains(map.keySet(), columnName)) {
          map.put(renameColumnName(map.keySet(), columnName), ret.getObject(i + 1));
        } else {
          map.put(meta.getColumnLabel(i + 1), ret.getObject(i + 1));
        }
      }
      list.add(map);
    }
    // Labels failing the security check are collected across all rows and reported together after
    // reading; with no rows, no label is checked and nothing is thrown.
    checkAllowCnAndException(erNames);
    return list;
  }

  /**
   * Any exception from sqlCheckAllowCn marks the name as rejected instead of propagating; the set
   * keeps each name once across rows.
   */
  public static void checkAllowCn(String columnName, Set<String> name) {
    try {
      com.zalmevel.common.security.util.SecurityUtil.sqlCheckAllowCn(columnName);
    } catch (Exception e) {
      name.add(columnName);
    }
  }

  /**
   * Case-insensitive membership test that compares the name against every key in the collection.
   */
  public static boolean contains(Collection<String> collection, String name) {
    return collection.stream().anyMatch(s -> s.equalsIgnoreCase(name));
  }

  /**
   * A non-empty set always ends in a WeaException. If a rejected name looks like a lowercase
   * function call such as "count(*)", the message asks for an alias for that one name; otherwise,
   * including "COUNT(*)", which the lowercase pattern misses, the message lists every rejected
   * name. Which matching name is reported depends on HashSet iteration order.
   */
  public static void checkAllowCnAndException(Set<String> name) {
    if (isNotEmpty(name)) {
      name.forEach(d -> {
        boolean matches = isFunction.matcher(d).matches();
        if (matches) {
          throw new WeaException(d + "校验失败，请取别名！");
        }
      });
      throw new WeaException("以下字段名校验失败，请不要使用殊字符以及空格或取别名：" + StringUtils.join(name, ","));
    }
  }

  /**
   * Strings are judged by Druid's StringUtils.isEmpty and collections by Spring's
   * CollectionUtils.isEmpty; any other object counts as non-empty when it is non-null.
   */
  public static boolean isNotEmpty(Object obj) {
    if (obj instanceof String) {
      return !com.alibaba.druid.util.StringUtils.isEmpty((String) obj);
    } else if (obj instanceof Collection) {
      return !CollectionUtils.isEmpty((Collection) obj);
    } else {
      return obj != null;
    }
  }

  /**
   * Must match the whole name: lowercase letters, an opening parenthesis, anything, and a closing
   * parenthesis at the very end, so "sum(a)" matches but "sum(a) x" does not.
   */
  public static Pattern isFunction = Pattern.compile("[a-z]+\\(.*\\)");

  /**
   * 字段重命名原则
   * 比如说存在field 返回field(repeat1)
   * 存在field，field(repeat1) 返回field(repeat2)
   */
  private static String renameColumnName(Collection<String> list, String columnName) {
    // Counts up from 1 until the candidate "(repeatN)" name is absent from the keys, compared
    // ignoring case.
    int b = 1;
    String newColumnName = columnName + "(repeat" + b + ")";
    while (contains(list, newColumnName)) {
      b++;
      newColumnName = columnName + "(repeat" + b + ")";
    }
    return newColumnName;
  }
}
