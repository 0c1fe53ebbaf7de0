/*
 * Reads table, view, column and schema listings from configured external databases through pooled
 * connections. On startup the Spring-created instance stores itself in a static field, so the
 * static methods can reach the injected ExternalDSService, which maps a data source id to its
 * ExternalDataSource record. Every method that uses the service therefore needs that startup step
 * to have run first. Each listing method calls convertSchema to get a connection, the lower-cased
 * database type, the configured database name and an effective schema. It then branches by
 * database family between JDBC DatabaseMetaData calls and hand-written catalog queries, and closes
 * the connection in a finally block.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.alibaba.csp.sentinel.util.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.datasource.api.conn.ConnectionPool;
import com.zalmevel.ebuilder.datasource.api.conn.DBConnectionPool;
import com.zalmevel.ebuilder.datasource.api.conn.RecordSetDataSource;
import com.zalmevel.ebuilder.datasource.api.conn.WeaverConnection;
import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.service.ExternalDSService;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 外部数据源工具类
 */
@Component
public class ExternalDSUtil {

    /**
     * Only getTableByConnection writes to this logger; it logs its whole result as JSON at info
     * level.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExternalDSUtil.class);


    /**
     * Resolves data source ids to ExternalDataSource records and numeric database ids; static code
     * reaches it only through externalDSUtil.
     */
    @Autowired
    private ExternalDSService externalDSService;

    /**
     * Static handle to the Spring-managed instance. It is null until init runs, so a static method
     * that dereferences it before then throws NullPointerException.
     */
    public static ExternalDSUtil externalDSUtil;

    /**
     * Runs once after injection and publishes this bean, so the static helpers can use its
     * injected service.
     */
    @PostConstruct
    public void init() {
        externalDSUtil = this;
        externalDSUtil.externalDSService = this.externalDSService;
    }

    /**
     * Borrows a connection from the shared ConnectionPool singleton, keyed by numeric database id;
     * the listing methods in this class close what they borrow in their finally blocks.
     */
    public static WeaverConnection getConection(Long id) {
        Long dbid = id.longValue();
        ConnectionPool connectionPool = ConnectionPool.getInstanse();
        WeaverConnection weaverConnection = connectionPool.getConnection(dbid);
        return weaverConnection;
    }


    /**
     * Returns the connection to the pool under the id reported by the service record for
     * datasourceId, the same key getConection(String) borrows with. A datasourceId that does not
     * parse as a long throws NumberFormatException.
     */
    public static void releaseConnection(Connection weaverConnection, String datasourceId) {
        ConnectionPool connectionPool = ConnectionPool.getInstanse();
        long id = Long.parseLong(externalDSUtil.externalDSService.getESBDBById(Long.valueOf(datasourceId)).getId());
        connectionPool.releaseConnection(id, weaverConnection);
    }


    /**
     * Asks the pool to open a connection from the given data source description; no service lookup
     * is made, so this works even before init has run.
     */
    public static WeaverConnection testConection(ExternalDataSource dataSource) {
        ConnectionPool connectionPool = ConnectionPool.getInstanse();
        WeaverConnection weaverConnection = connectionPool.testConnection(dataSource);
        return weaverConnection;
    }


    /**
     * Turns a string id into the pool key: looks up the record, parses its getId() string as a
     * long and delegates to getConection(Long).
     */
    public static WeaverConnection getConection(String datasourceid) {
        return getConection(Long.parseLong(externalDSUtil.externalDSService.getESBDBById(Long.valueOf(datasourceid)).getId()));
    }


    /**
     * Delegates teardown of the pool for this id to DBConnectionPool and passes its success flag
     * through unchanged.
     */
    public static boolean destoryPooled(String datasourceid) {
        boolean flag = DBConnectionPool.destoryPool(datasourceid);
        return flag;
    }


    /**
     * The public argument order (schema, dsName, tbName) differs from the private helper's
     * (schema, tbName, poolname); the arguments are reordered here.
     */
    public static List<Map<String, Object>> getFieldsByTable(String schema, String dsName, String tbName) {
        return getFieldsByTableAndSchema(schema, tbName, dsName);
    }


    /**
     * Passes a null schema, so convertSchema picks the default for the database type.
     */
    public static List<Map<String, Object>> getFieldsByTable(String dsName, String tbName) {
        return getFieldsByTableAndSchema(null, tbName, dsName);
    }

    /**
     * Lists the columns of one table, one map per distinct column name. SQL Server rows carry
     * column_name, type, decimal_digits, column_size, column_label and whether_bigdata; all other
     * databases yield only column_name and type. Type strings come from DBUtil's per-database
     * mappers, and a SQLException is wrapped in RuntimeException.
     */
    private static List<Map<String, Object>> getFieldsByTableAndSchema(String schema, String tbName, String poolname) {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        Connection conn = null;
        ExternalDSUtil externalDSUtil = ExternalDSUtil.externalDSUtil;
        ResultSet rs = null;
        try {
            // conn is still null here. convertSchema borrows the connection itself and returns it
            // in the map under "conn", and it must be read from there because Java cannot reassign
            // the caller's variable.
            Map<String, Object> map = convertSchema(conn, poolname, schema);
            String dbtype = (String) map.get("dbtype");
            // Replaces the argument with the effective schema. For example, null on SQL Server
            // becomes the login's default schema or "dbo", and null elsewhere becomes the
            // configured database username.
            schema = (String) map.get("schema");
            conn = (Connection) map.get("conn");
            DatabaseMetaData dbmd = conn.getMetaData();
            // dbtype comes from configuration, while this dbname is the product name reported by
            // the driver. Kingbase and PostgreSQL are recognised from the product name, and only
            // after the configured-type branches have failed to match.
            String dbname = dbmd.getDatabaseProductName();
            String[] types = {"TABLE", "VIEW"};
            // DB2 is searched by table name alone, across every schema.
            if (dbtype.contains("db2")) {
                rs = dbmd.getColumns(null, null, tbName, "%");
            } else if (dbtype.contains("mysql")) {
                // For MySQL the configured database name is passed as the JDBC catalog when one is
                // set; otherwise the catalog is left null.
                if ("".equals(Util.null2String(map.get("dbname")))) {
                    rs = dbmd.getColumns(null, schema, tbName, "%");
                } else {
                    rs = dbmd.getColumns(Util.null2String(map.get("dbname")), schema, tbName, "%");
                }
            } else if (dbtype.contains("sqlserver")) {
                // Joins SQL Server's sysobjects, syscolumns and systypes. It computes schemaname
                // per object so the outer query can filter on the effective schema, and it orders
                // by colid to keep definition order.
                String sql = "select * from ( select SCHEMA_NAME(o.[uid]) schemaname,c.colid, c.name as COLUMN_NAME, CASE WHEN t.name = 'text' THEN 'text' " +
                        " WHEN  t.name = 'ntext' THEN 'ntext' " +
                        " WHEN  c.length = '-1' THEN  t.name " +
                        "ELSE t.name END " +
                        " as DATA_TYPE, t.xtype as DATA_TYPE2, isnull(COLUMNPROPERTY(c.id,c.name,'Scale'),0) as DECIMAL_DIGITS, c.length as COLUMN_SIZE  from sysobjects o,syscolumns c,systypes t  where o.id=c.id  and  o.name=? and c.xtype=t.xtype and t.name <>'sysname'" +
                        " )t where schemaname=? order by colid ";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, tbName);
                ps.setString(2, schema);
                ResultSet rs2 = ps.executeQuery();
                List<String> list1 = new ArrayList<String>();
                while (rs2.next()) {
                    String name = rs2.getString("COLUMN_NAME");
                    // Keeps only the first row for each column name, so the result has one entry
                    // per column; list1 is searched linearly.
                    if (list1.contains(name)) {
                        continue;
                    }
                    Map<String, Object> m = new HashMap<String, Object>();
                    String data_type = rs2.getString("DATA_TYPE");
                    m.put("column_name", name);
                    m.put("type", DBUtil.switchSqlServerFieldType(rs2.getString("DATA_TYPE")));
                    m.put("decimal_digits", rs2.getInt("DECIMAL_DIGITS"));
                    m.put("column_size", rs2.getInt("COLUMN_SIZE"));
                    m.put("column_label", "");
                    m.put("whether_bigdata", false);
                    // whether_bigdata marks unbounded text types. This query returns the bare type
                    // name, so a text column yields "text" and is flagged, while an int column
                    // yields "int" and is not.
                    if ("varchar(max)".equals(data_type) || "nvarchar(max)".equals(data_type) || "text".equals(data_type) || "ntext".equals(data_type)) {
                        m.put("whether_bigdata", true);
                    }
                    list1.add(name);
                    resultList.add(m);
                }
                // Early return for SQL Server; the finally block still runs and closes conn.
                return resultList;
            } else if (dbtype.contains("hana")) {
                rs = dbmd.getColumns(null, schema, tbName, "%");
            } else if (dbname.contains("Kingbase")) {
                // Kingbase is searched in the fixed PUBLIC schema with the table name upper-cased;
                // the effective schema is ignored.
                rs = dbmd.getColumns(null, "PUBLIC", tbName.toUpperCase(), "%");
            } else if (dbname.toLowerCase().contains("postgresql")) {
                rs = dbmd.getColumns(null, schema, tbName, "%");
            } else {
                // All remaining databases, Oracle among them, are searched with upper-cased schema
                // and table. For example, schema "scott" and table "emp" are looked up as SCOTT
                // and EMP.
                rs = dbmd.getColumns(null, schema.toUpperCase(), tbName.toUpperCase(), "%");
            }
            List<String> list = new ArrayList<String>();
            while (rs.next()) {
                String name = rs.getString("COLUMN_NAME");
                // The first row per column name wins. Repeats can occur when the lookup spans
                // several schemas, as with DB2's null schema.
                if (list.contains(name)) {
                    continue;
                }
                int decimal_digits = rs.getInt("DECIMAL_DIGITS");
                int column_size = rs.getInt("COLUMN_SIZE");
                int num_prec_radix = rs.getInt("NUM_PREC_RADIX");
                Map<String, Object> m = new HashMap<String, Object>();
                int type = rs.getInt("DATA_TYPE");
                m.put("column_name", name);
                // Only Oracle uses the Oracle type mapper; every other database reaching this
                // loop, not just MySQL, goes through the MySQL mapper.
                if (dbtype.contains("oracle")) {
                    m.put("type", DBUtil.switchOracleFieldType(rs.getString("TYPE_NAME")));
                } else {
                    m.put("type", DBUtil.switchMysqlFieldType(rs.getString("TYPE_NAME")));
                }
                list.add(name);
                resultList.add(m);
            }
        } catch (SQLException e) {
            // Turns the checked SQLException into an unchecked one, so callers need not declare
            // it.
            throw new RuntimeException(e);
        } finally {
            // Runs on both normal and exceptional exit; when rs is still null, only the connection
            // is closed.
            close(rs, conn);
        }
        return resultList;
    }


    /**
     * Lists all tables and views of the data source in its default schema, with no name filter.
     */
    public static List<Map<String, Object>> getTablesByDS(String dsName) throws Exception {
        return getTablesByDS(null, dsName);
    }


    public static List<Map<String, Object>> getTablesByDS(String schema, String dsName) throws Exception {
        return getTableByConnection(schema, dsName, null);
    }


    /**
     * The name is matched as a substring. For example, "order" matches "sales_order".
     */
    public static List<Map<String, Object>> getTablesByDSAndName(String datasourceId, String tbName) throws Exception {
        return getTableByConnection(null, datasourceId, tbName);
    }

    /**
     * Lists tables and views as maps with table_name and table_type, optionally filtered by a
     * substring of the name. Any exception, including a failed service lookup, comes out as
     * WeaException with the original message appended.
     */
    private static List<Map<String, Object>> getTableByConnection(String schema, String poolname, String name) {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        Connection conn = null;
        ExternalDSUtil externalDSUtil = ExternalDSUtil.externalDSUtil;
        ResultSet rs = null;
        try {
            Map<String, Object> map = convertSchema(conn, poolname, schema);
            String dbtype = (String) map.get("dbtype");
            schema = (String) map.get("schema");
            conn = (Connection) map.get("conn");
            DatabaseMetaData dbmd = conn.getMetaData();
            String dbname = dbmd.getDatabaseProductName();
            String[] types = {"TABLE", "VIEW"};
            String tablePattern = "%";
            // For example, "cust" becomes "%cust%", which matches customer and t_cust_log; a null
            // or empty name leaves "%", which matches everything.
            if (StringUtil.isNotEmpty(name)) {
                tablePattern = "%" + name + "%";
            }
            // DB2 ignores both the schema and the name filter and lists every table and view the
            // driver returns.
            if (dbtype.toLowerCase().contains("db2")) {
                rs = dbmd.getTables(null, null, null, types);
            } else if (dbtype.contains("mysql")) {
                if ("".equals(Util.null2String(map.get("dbname")))) {
                    rs = dbmd.getTables(null, schema, tablePattern, types);
                } else {
                    rs = dbmd.getTables(Util.null2String(map.get("dbname")), schema, tablePattern, types);
                }
            } else if (dbtype.contains("sqlserver")) {
                String sql = null;
                // A null name becomes "", so the LIKE pattern is "%%" and every table and view
                // matches. This query has no schema condition, so same-named objects in different
                // schemas collapse to one entry.
                if (StringUtil.isEmpty(name)) {
                    name = "";
                }
                sql = " select name as TABLE_NAME," +
                        " " +
                        " CASE WHEN type = 'U' THEN 'TABLE' " +
                        "  ELSE 'VIEW' " +
                        "   END   " +
                        " as TABLE_TYPE " +
                        "  from sysobjects where name LIKE ? and (type='U'or type='V') order by name asc ";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, "%" + name + "%");
                ResultSet rs2 = ps.executeQuery();
                Map<String, String> tmpMap = new HashMap<String, String>();
                while (rs2.next()) {
                    String TABLE_NAME = rs2.getString("TABLE_NAME");
                    String TABLE_TYPE = rs2.getString("TABLE_TYPE");

                    Map<String, Object> m = new HashMap<String, Object>();
                    // tmpMap records the names already emitted, so the first row for each name
                    // wins.
                    if (tmpMap.get(TABLE_NAME) == null) {
                        m.put("table_name", TABLE_NAME);
                        m.put("table_type", TABLE_TYPE);

                        tmpMap.put(TABLE_NAME, "true");
                        resultList.add(m);
                    }

                }
                // Early return for SQL Server; the finally block still closes conn.
                return resultList;
            } else {
                // Kingbase is recognised from the product name and always searched in PUBLIC.
                if (dbname.contains("Kingbase")) {
                    rs = dbmd.getTables(null, "PUBLIC", tablePattern, types);
                } else if (dbtype.contains("postgresql")) {
                    rs = dbmd.getTables(null, schema, tablePattern, types);
                } else {
                    // The schema is upper-cased, but the name pattern keeps the case it was given.
                    rs = dbmd.getTables(null, schema.toUpperCase(), tablePattern, types);
                }
            }
            // Rows are not deduplicated in this loop, so a name found in several schemas (as with
            // DB2) appears once per schema.
            while (rs.next()) {
                String schemaname = rs.getString("TABLE_SCHEM");
                String tableName = rs.getString("TABLE_NAME");
                String tableType = rs.getString("TABLE_TYPE");
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("table_name", tableName);
                m.put("table_type", tableType);

                resultList.add(m);
            }
            // The guard skips JSON serialisation of the list when info logging is off.
            if (logger.isInfoEnabled()) {
                logger.info("DataSourceLog--external--resultList:{}", JSONObject.toJSONString(resultList));
            }

        } catch (Exception e) {
            // Every failure surfaces as WeaException with the original message appended.
            throw new WeaException("外部数据源获取表数据失败:" + e.getMessage());
        } finally {
            close(rs, conn);
        }
        return resultList;
    }


    /**
     * Passes a null schema, so convertSchema picks the default.
     */
    public static List<Map<String, Object>> getTablesList(String datasourceid) {
        return getTablesList(datasourceid, null);
    }


    /**
     * Same shape as getTableByConnection but without a name filter. SQL Server results are limited
     * to the effective schema. Apart from DB2, MySQL, SQL Server and Kingbase, every database uses
     * the upper-cased schema. A SQLException propagates undeclared through SneakyThrows.
     */
    @SneakyThrows
    public static List<Map<String, Object>> getTablesList(String datasourceid, String schema) {
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        Connection conn = null;
        ResultSet rs = null;
        try {
            Map<String, Object> map = convertSchema(conn, datasourceid, schema);
            String dbtype = (String) map.get("dbtype");
            schema = (String) map.get("schema");
            conn = (Connection) map.get("conn");
            DatabaseMetaData dbmd = conn.getMetaData();
            String dbname = dbmd.getDatabaseProductName();

            String[] types = {"TABLE", "VIEW"};
            if (dbtype.toLowerCase().contains("db2")) {
                rs = dbmd.getTables(null, null, null, types);
            } else if (dbtype.contains("mysql")) {
                if ("".equals(Util.null2String(map.get("dbname")))) {
                    rs = dbmd.getTables(null, schema, "%", types);
                } else {
                    rs = dbmd.getTables(Util.null2String(map.get("dbname")), schema, "%", types);
                }
            } else if (dbtype.indexOf("sqlserver") > -1) {
                // SCHEMA_NAME([uid]) gives each object's schema, so the outer WHERE can keep only
                // the effective schema.
                String sql = "select TABLE_NAME,TABLE_TYPE from ( select name as TABLE_NAME,SCHEMA_NAME([uid]) schemaname, " +
                        " " +
                        " CASE WHEN type = 'U' THEN 'TABLE' " +
                        "  ELSE 'VIEW' " +
                        "   END   " +
                        " as TABLE_TYPE " +
                        "  from sysobjects where type='U'or type='V' " +
                        "  )t " +
                        " where schemaname=?   order by TABLE_NAME asc "; // 如果出现表名称一样的表，则表名相同的不处理
                PreparedStatement ps = conn.prepareStatement(sql);
                // Binds the effective schema, for example "dbo" when none was given and the login
                // has no other default.
                ps.setString(1, schema);
                ResultSet rs2 = ps.executeQuery();
                Map<String, String> tmpMap = new HashMap<String, String>();
                while (rs2.next()) {
                    String TABLE_NAME = rs2.getString("TABLE_NAME");
                    String TABLE_TYPE = rs2.getString("TABLE_TYPE");

                    Map<String, Object> m = new HashMap<String, Object>();
                    if (tmpMap.get(TABLE_NAME) == null) {
                        m.put("table_name", TABLE_NAME);
                        m.put("table_type", TABLE_TYPE);

                        tmpMap.put(TABLE_NAME, "true");
                        resultList.add(m);
                    }

                }
                return resultList;
            } else {
                // Kingbase is matched by product name and searched in the fixed PUBLIC schema.
                if (dbname.contains("Kingbase")) {
                    rs = dbmd.getTables(null, "PUBLIC", "%", types);
                } else {
                    rs = dbmd.getTables(null, schema.toUpperCase(), "%", types);
                }
            }
            while (rs.next()) {
                String schemaname = rs.getString("TABLE_SCHEM");
                String tableName = rs.getString("TABLE_NAME");
                String tableType = rs.getString("TABLE_TYPE");
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("table_name", tableName);
                m.put("table_type", tableType);
                resultList.add(m);
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            close(rs, conn);
        }
        return resultList;
    }


    /**
     * Passes a null schema, so convertSchema picks the default.
     */
    public static ArrayList getAllColumns(String datasourceid, String tablename) {
        return getAllColumns(datasourceid, null, tablename);
    }


    /**
     * Returns a raw ArrayList of column-name strings, one per distinct name, in the order the
     * database reports them. A blank or null table name returns an empty list before any
     * connection is borrowed.
     */
    @SneakyThrows
    public static ArrayList getAllColumns(String datasourceid, String schema, String tablename) {
        ArrayList returnArr = new ArrayList();
        tablename = Util.null2String(tablename);
        if (tablename.equals("")) {
            //表名为空 不给于处理
            return returnArr;
        }
        //判断是不是跨跨库表   crm.t_customer 这种样式的 ，主要针对sqlserver 跨schema表  如果传过来的表名称有.，则重新赋值schema
        String targertSchema = "";
        // For example, "crm.t_customer" gives schema crm and table t_customer. With more dots only
        // the first two parts are used: "a.b.c" gives schema a and table b.
        if (tablename.contains(".")) {
            String[] tableinfo = tablename.split("\\.");
            targertSchema = tableinfo[0];
            tablename = tableinfo[1];
        }

        Connection conn = null;
        ResultSet rs = null;
        try {
            Map<String, Object> map = convertSchema(conn, datasourceid, schema);
            String dbtype = (String) map.get("dbtype");
            schema = (String) map.get("schema");
            // The schema from the table name is applied after convertSchema, so the default schema
            // (on SQL Server, a query) is still computed and then replaced.
            if (!"".equals(targertSchema)) {
                schema = targertSchema;

            }
            conn = (Connection) map.get("conn");
            DatabaseMetaData dbmd = conn.getMetaData();
            String dbname = dbmd.getDatabaseProductName();

            // DB2 is searched by table name across all schemas.
            if (dbtype.contains("db2")) {
                rs = dbmd.getColumns(null, null, tablename, "%");
            } else if (dbtype.contains("mysql")) {
                if ("".equals(Util.null2String(map.get("dbname")))) {
                    rs = dbmd.getColumns(null, schema, tablename, "%");
                } else {
                    rs = dbmd.getColumns(Util.null2String(map.get("dbname")), schema, tablename, "%");
                }
            } else if (dbtype.contains("postgresql")) {
                // Reads the PostgreSQL catalogs. relname is matched case-insensitively with no
                // schema condition, and attnum > 0 skips system columns. This branch does not
                // deduplicate names.
                String sql = "SELECT a.attname AS COLUMN_NAME,t.typname AS data_type FROM pg_class c, pg_attribute a LEFT OUTER JOIN pg_description b ON a.attrelid=b.objoid AND a.attnum = b.objsubid, pg_type t WHERE lower(c.relname) = lower(?) and a.attnum > 0 and a.attrelid = c.oid and a.atttypid = t.oid ORDER BY a.attnum";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, tablename);
                ResultSet rs2 = ps.executeQuery();
                while (rs2.next()) {
                    String columnname = Util.null2String(rs2.getString(1));
                    returnArr.add(columnname);
                }
                return returnArr;
            } else if (dbtype.contains("sqlserver")) {
                String sql = "select c.name as COLUMN_NAME,  CASE WHEN t.name = 'text' THEN 'text' " +
                        "  WHEN  t.name = 'ntext' THEN 'ntext' " +
                        "  WHEN  c.length = '-1' THEN  t.name+'(max)' " +
                        " ELSE t.name+'('+convert(varchar,c.length,120)+')' " +
                        " END  as data_type " +
                        " from sysobjects o,syscolumns c,systypes t " +
                        " where o.id=c.id and o.name=? " +
                        " and c.xtype=t.xtype and t.name <>'sysname' " +
                        " order by c.colid ";
                // Probes the server version, lower-cased with spaces removed. For example,
                // "Microsoft SQL Server 2000 - 8.00" becomes "microsoftsqlserver2000-8.00", which
                // contains "server2000".
                PreparedStatement ps = conn.prepareStatement("select lower(replace(@@version,' ','')) as version");
                ResultSet rs2 = ps.executeQuery();
                if (rs2.next()) {
                    String version = rs2.getString("version");
                    if (version.indexOf("server2000") > -1) {
                        sql = "select c.name as COLUMN_NAME,  CASE WHEN t.name = 'text' THEN 'text' " +
                                "  WHEN  t.name = 'ntext' THEN 'ntext' " +
                                "  WHEN  c.length = '-1' THEN  t.name+'(max)' " +
                                " ELSE t.name+'('+convert(varchar,c.length,120)+')' " +
                                " END  as data_type " +
                                " from sysobjects o,syscolumns c,systypes t " +
                                " where o.id=c.id and o.name=? " +
                                " and c.xtype=t.xtype and t.name <>'sysname' " +
                                " order by c.colid ";
                    }
                }
                // The chosen query has no schema condition, so columns of same-named tables in all
                // schemas merge, and tmpMap keeps the first occurrence of each name.
                ps = conn.prepareStatement(sql);
                ps.setString(1, tablename);
                rs2 = ps.executeQuery();
                Map<String, String> tmpMap = new HashMap<String, String>();
                while (rs2.next()) {
                    String columnname = Util.null2String(rs2.getString(1));
                    if (tmpMap.get(columnname) != null) {
                        continue;
                    }
                    tmpMap.put(columnname, "true");
                    returnArr.add(columnname);
                }
                return returnArr;
            } else if (dbtype.indexOf("sybase") > -1) {
                // The Sybase query joins systypes on c.type and returns an empty data_type; only
                // the name column is used.
                String sql = "select c.name as COLUMN_NAME,'' as data_type from sysobjects o,syscolumns c,systypes t where o.id=c.id and o.name=? and c.type=t.type order by c.colid";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, tablename);
                ResultSet rs2 = ps.executeQuery();
                Map<String, String> tmpMap = new HashMap<String, String>();
                while (rs2.next()) {
                    String columnname = Util.null2String(rs2.getString(1));
                    if (tmpMap.get(columnname) != null) {
                        continue;
                    }
                    tmpMap.put(columnname, "true");
                    returnArr.add(columnname);
                }
                return returnArr;
            } else if (dbtype.indexOf("hana") > -1) {
                // HANA is searched with the effective schema in the case it was given.
                rs = dbmd.getColumns(null, schema, tablename, "%");
            } else if (dbname.indexOf("Kingbase") > -1) {
                // Kingbase is searched in the fixed PUBLIC schema with the table name upper-cased.
                rs = dbmd.getColumns(null, "PUBLIC", tablename.toUpperCase(), "%");
            } else {
                rs = dbmd.getColumns(null, schema.toUpperCase(), tablename.toUpperCase(), "%");
            }
            // The first occurrence of each name wins; returnArr.contains scans the list for each
            // row.
            while (rs.next()) {
                String schemaname = rs.getString("TABLE_SCHEM");
                String columnName = rs.getString("COLUMN_NAME");
                if (returnArr.contains(columnName)) {
                    continue;
                }
                returnArr.add(columnName);
            }

        } catch (Exception e) {
            // Rethrows unchanged; SneakyThrows lets the checked exception out without a throws
            // clause.
            throw e;
        } finally {
            close(rs, conn);
        }
        return returnArr;
    }


    /**
     * Passes a null schema, so convertSchema picks the default.
     */
    public static Map getAllColumnWithTypes(String datasourceid, String tablename) {
        return getAllColumnWithTypes(datasourceid, null, tablename);
    }


    /**
     * Maps lower-cased column names to lower-cased type names in a TreeMap, so keys come back in
     * alphabetical order, not column order. A blank table name returns an empty map before any
     * connection is borrowed.
     */
    @SneakyThrows
    public static Map getAllColumnWithTypes(String datasourceid, String schema, String tablename) {
        Map returnArr = new TreeMap();
        tablename = Util.null2String(tablename);
        if (tablename.equals("")) {
            //表名为空 不给于处理
            return returnArr;
        }
        //判断是不是跨跨库表   crm.t_customer 这种样式的 ，主要针对sqlserver 跨schema表  如果传过来的表名称有.，则重新赋值schema
        String targertSchema = "";
        if (tablename.indexOf(".") > -1) {
            String[] tableinfo = tablename.split("\\.");
            targertSchema = tableinfo[0];
            tablename = tableinfo[1];
        }

        Connection conn = null;
        ResultSet rs = null;
        try {
            Map<String, Object> map = convertSchema(conn, datasourceid, schema);
            String dbtype = (String) map.get("dbtype");
            schema = (String) map.get("schema");
            if (!"".equals(targertSchema)) {
                schema = targertSchema;

            }
            conn = (Connection) map.get("conn");
            DatabaseMetaData dbmd = conn.getMetaData();
            String dbname = dbmd.getDatabaseProductName();

            if (dbtype.indexOf("db2") > -1) {
                rs = dbmd.getColumns(null, null, tablename, "%");
            } else if (dbtype.indexOf("mysql") > -1) {
                if ("".equals(Util.null2String(map.get("dbname")))) {
                    rs = dbmd.getColumns(null, schema, tablename, "%");
                } else {
                    rs = dbmd.getColumns(Util.null2String(map.get("dbname")), schema, tablename, "%");
                }
            } else if (dbtype.indexOf("postgresql") > -1) {
                // The PostgreSQL catalog query matches the table name case-insensitively across
                // all schemas. put has no existence check, so a later row with the same column
                // name overwrites an earlier one.
                String sql = "SELECT a.attname AS COLUMN_NAME,t.typname AS data_type FROM pg_class c, pg_attribute a " +
                        " LEFT OUTER JOIN pg_description b ON a.attrelid=b.objoid AND a.attnum = b.objsubid, pg_type t " +
                        " WHERE lower(c.relname) = lower(?) and a.attnum > 0 and a.attrelid = c.oid and a.atttypid = t.oid ORDER BY a.attnum";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, tablename);
                ResultSet rs2 = ps.executeQuery();
                while (rs2.next()) {
                    String columnname = Util.null2String(rs2.getString(1)).toLowerCase();
                    String data_type = Util.null2String(rs2.getString(2)).toLowerCase();
                    returnArr.put(columnname, data_type);
                }
                return returnArr;
            } else if (dbtype.indexOf("sqlserver") > -1) {
                // The schema is embedded as a literal with single quotes doubled, e.g. o'brien
                // becomes 'o''brien'. Types are rendered as name plus length: a varchar of length
                // 50 gives varchar(50), length -1 gives nvarchar(max), and text or ntext stay
                // bare.
                String sql = " select COLUMN_NAME,data_type,schemaname from ( select c.name as COLUMN_NAME, SCHEMA_NAME(o.uid) schemaname,c.colid, " +
                        " CASE WHEN t.name = 'text' THEN 'text' " +
                        "  WHEN  t.name = 'ntext' THEN 'ntext' " +
                        "  WHEN  c.length = '-1' THEN  t.name+'(max)' " +
                        " ELSE t.name+'('+convert(varchar,c.length,120)+')' " +
                        " END  as data_type " +
                        " from sysobjects o,syscolumns c,systypes t " +
                        " where o.id=c.id and o.name=? " +
                        " and c.xtype=t.xtype and t.name <>'sysname'  " +
                        " )t " +
                        " where schemaname ='" + schema.replace("'", "''") + "'" +
                        "  order by colid";
                PreparedStatement ps = conn.prepareStatement("select lower(replace(@@version,' ','')) as version");
                ResultSet rs2 = ps.executeQuery();
                if (rs2.next()) {
                    String version = rs2.getString("version");
                    // On a SQL Server 2000 match, the replacement query has no schema condition.
                    if (version.indexOf("server2000") > -1) {
                        sql = "select c.name as COLUMN_NAME,  CASE WHEN t.name = 'text' THEN 'text' " +
                                "  WHEN  t.name = 'ntext' THEN 'ntext' " +
                                "  WHEN  c.length = '-1' THEN  t.name+'(max)' " +
                                " ELSE t.name+'('+convert(varchar,c.length,120)+')' " +
                                " END  as data_type " +
                                " from sysobjects o,syscolumns c,systypes t " +
                                " where o.id=c.id and o.name=? " +
                                " and c.xtype=t.xtype and t.name <>'sysname' " +
                                " order by c.colid ";
                    }
                }
                ps = conn.prepareStatement(sql);
                ps.setString(1, tablename);
                rs2 = ps.executeQuery();
                Map<String, String> tmpMap = new HashMap<String, String>();
                while (rs2.next()) {
                    String columnName = rs2.getString("COLUMN_NAME").toLowerCase();
                    String dataTypeName = rs2.getString("data_type").toLowerCase();
                    // The first occurrence of each lower-cased name is kept.
                    if (returnArr.containsKey(columnName)) {
                        continue;
                    }
                    returnArr.put(columnName, dataTypeName);
                }
                return returnArr;
            } else if (dbtype.indexOf("sybase") > -1) {
                // Sybase values are always the empty string, because the query selects '' as
                // data_type.
                String sql = "select c.name as COLUMN_NAME,'' as data_type from sysobjects o,syscolumns c,systypes t where o.id=c.id and o.name=? and c.type=t.type order by c.colid";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setString(1, tablename);
                ResultSet rs2 = ps.executeQuery();
                Map<String, String> tmpMap = new HashMap<String, String>();
                while (rs2.next()) {
                    String columnName = rs2.getString("COLUMN_NAME").toLowerCase();
                    String dataTypeName = rs2.getString("data_type").toLowerCase();
                    if (returnArr.containsKey(columnName)) {
                        continue;
                    }
                    returnArr.put(columnName, dataTypeName);
                }
                return returnArr;
            } else if (dbtype.indexOf("hana") > -1) {
                rs = dbmd.getColumns(null, schema, tablename, "%");
            } else if (dbname.indexOf("Kingbase") > -1) {
                rs = dbmd.getColumns(null, "PUBLIC", tablename.toUpperCase(), "%");
            } else {
                rs = dbmd.getColumns(null, schema.toUpperCase(), tablename.toUpperCase(), "%");
            }
            // The driver's TYPE_NAME is lower-cased, e.g. VARCHAR2 becomes varchar2; the first
            // occurrence of each column name is kept.
            while (rs.next()) {
                String schemaname = rs.getString("TABLE_SCHEM");
                String columnName = rs.getString("COLUMN_NAME").toLowerCase();
                int dataType = rs.getInt("DATA_TYPE");
                String dataTypeName = rs.getString("TYPE_NAME").toLowerCase();
                if (returnArr.containsKey(columnName)) {
                    continue;
                }
                returnArr.put(columnName, dataTypeName);
            }

        } catch (Exception e) {
            throw e;
        } finally {
            close(rs, conn);
        }
        return returnArr;
    }


    /**
     * The service's database id is converted with String.valueOf and parsed as an int; a
     * non-numeric or out-of-range value throws NumberFormatException.
     */
    public static List<String> getSchemaList(String datasourcid) {
        Integer i = Integer.parseInt(String.valueOf(externalDSUtil.externalDSService.getDBID(datasourcid)));
        return getSchemaList(i);
    }

    /**
     * Lists every schema name the driver reports through getSchemas, unfiltered. The record lookup
     * happens before a connection is borrowed, so a failure there leaves the pool untouched.
     */
    @SneakyThrows
    public static List<String> getSchemaList(Integer id) {
        Long dbid = id.longValue();
        List<String> schemas = new ArrayList<String>();
        Connection conn = null;
        ExternalDataSource externalDataSource = externalDSUtil.externalDSService.getESBDBById(dbid);
        String externalDBType = externalDataSource.getExternalDBType().toLowerCase();
        try {
            // Uses the numeric id directly as the pool key, whereas getConection(String) first
            // resolves it through the service record.
            conn = ConnectionPool.getInstanse().getConnection(dbid);
            DatabaseMetaData dbmd = conn.getMetaData();
            ResultSet rst = dbmd.getSchemas();
            while (rst.next()) {
                schemas.add(rst.getString("TABLE_SCHEM"));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Closes only the connection; a SQLException from close is rethrown through
            // SneakyThrows.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    throw e;
                }
            }
        }
        return schemas;
    }


    /**
     * Asks SQL Server for the login's default schema with SELECT SCHEMA_NAME() via
     * RecordSetDataSource. It keeps the last row read, returns "" if there are no rows and returns
     * null if the query throws.
     */
    private static String getSchema(String datasourceid) {
        String schema = "";
        try {
            RecordSetDataSource recordSetDataSource = new RecordSetDataSource(datasourceid);
            recordSetDataSource.executeSqlQuery("SELECT SCHEMA_NAME()");
            while (recordSetDataSource.next()) {
                schema = recordSetDataSource.getString(1);
            }
        } catch (Exception e) {
            schema = null;
        }
        return schema;
    }

    /**
     * Prepares what every listing method needs. The conn parameter is just a local copy; the
     * borrowed connection is returned in the map under "conn", and the caller must close it.
     */
    private static Map<String, Object> convertSchema(Connection conn, String datasourceid, String schema) {
        Map<String, Object> map = new HashMap<String, Object>();
        String dbtype = "";
        String dbname = "";
        String username = null;
        ExternalDataSource externalDataSource = externalDSUtil.getDB(datasourceid);
        ExternalDSUtil externalDSUtil = ExternalDSUtil.externalDSUtil;
        // Borrows through getConection(String), which resolves the pool key from the service
        // record.
        conn = getConection(datasourceid).getConnection();
        dbtype = externalDataSource.getExternalDBType().toLowerCase();
        dbname = externalDataSource.getDbName();
        // Matches SQL Server only when the schema is null or exactly "". A whitespace-only schema
        // falls to the else branch, where trim makes it blank and it becomes the database
        // username.
        if (dbtype.indexOf("sqlserver") > -1 && (schema == null || "".equals(schema))) {
            //SQLServer先取默认SCHEMA,再取dbo
            if ((username = getSchema(datasourceid)) != null) {
                schema = username;
                if ("".equals(schema) || schema == null) {
                    schema = "dbo";
                }
            } else {
                schema = "dbo";
            }
        } else {
            //非SQLServer和未设置SCHEMA取外部数据源的账号
            if (schema == null || "".equals(schema.trim())) {
                // For example, a data source whose username is scott gets schema scott, which the
                // fallback lookups then upper-case to SCOTT.
                schema = externalDataSource.getDbUsername();
            }
        }
        // The callers read these four keys (dbname, dbtype, schema, conn) by name.
        map.put("dbname", dbname);
        map.put("dbtype", dbtype);
        map.put("schema", schema);
        map.put("conn", conn);
        return map;
    }

    /**
     * An instance method, reached from static convertSchema through the static handle.
     */
    private ExternalDataSource getDB(String datasourceid) {
        return externalDSUtil.externalDSService.getESBDBById(Long.valueOf(datasourceid));
    }

    /**
     * Closes the result set before the connection and skips either one when it is null, so callers
     * can call this even if nothing was opened.
     */
    @SneakyThrows
    private static void close(ResultSet rs, Connection conn) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                throw e;
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                throw e;
            }
        }
    }
}
