/*
 * Runs SQL on a caller-supplied JDBC connection and buffers a query result in memory as a list of
 * Object[] rows with parallel column metadata arrays, which callers then walk with next() and
 * getString(). executeSqlQuery executes the statement and hands any result set to parseResultSet,
 * which normalises each cell and tallies an approximate byte size; the row count reaches
 * RecordSetMonitor through a per-thread ThreadLocal. A second group of methods manages
 * transactions that outlive one call, keyed by a transaction id in LogicBaseCache: preCheckWork
 * opens or reuses and times them, and commitTransaction and rollbackTransaction end them and drop
 * their cache entries.
 */
package com.zalmevel.ebuilder.datasource.api.conn;

import com.zalmevel.common.component.exception.WeaException;
import com.zalmevel.data.sync.shardingSpare.ShardingDetailUtil;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.datasource.api.util.DBUtil;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceBeanUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.sql.DataSource;

import org.apache.ibatis.exceptions.SqlCountLimitException;
import org.apache.ibatis.executor.resultset.DefaultResultSetHandlerThreadLocal;
import org.apache.shardingsphere.api.util.ShardingEnvironmentConstant;
import org.apache.shardingsphere.shardingjdbc.jdbc.core.datasource.ShardingDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description recordDataSource接收查询结果
 */
public class RecordDataSource {
    private static final Logger logger = LoggerFactory.getLogger(RecordDataSource.class);

    public RecordDataSource(String datasourceid) {
        this.array = new ArrayList();
        this.datasourceId = datasourceid;
    }

    public RecordDataSource() {
        this.array = new ArrayList();
    }

    /**
     * Per-thread count of rows read by the last parseResultSet on this thread; executeSqlQuery
     * passes it to the SQL log and then removes it, so the next query on a pooled thread starts
     * from 0.
     */
    private static ThreadLocal<Integer> NUM_LOCAL = ThreadLocal.withInitial(() -> 0);
    /**
     * Each element is one Object[] row, in result set order, with one slot per column.
     */
    private List array;
    /**
     * columnName, columnDisplaySize, columnIndex, columnType and columnTypeName are parallel
     * arrays indexed from 0 by column and rebuilt on every parse; columnIndex holds the matching
     * 1-based JDBC position.
     */
    private String[] columnName;
    private int[] columnDisplaySize;
    private int[] columnIndex;
    private int[] columnType;
    private String[] columnTypeName;
    /**
     * Running total of the byte length of every cell's string form in the default charset, reset
     * to 0 by perseResultSetinit.
     */
    private long resultSize = 0l;
    // 数据库是否自动提交
    private boolean autoCommit = true;
    public int[] getBatchCounts() {
        return batchCounts;
    }

    public void setBatchCounts(int[] batchCounts) {
        this.batchCounts = batchCounts;
    }

    private int[] batchCounts;
    private String databaseType;

    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    private WeaverConnection conn;

    public List getArray() {
        return array;
    }

    public void setArray(List array) {
        this.array = array;
    }

    public String[] getColumnName() {
        return columnName;
    }

    public void setColumnName(String[] columnName) {
        this.columnName = columnName;
    }

    public int[] getColumnDisplaySize() {
        return columnDisplaySize;
    }

    public void setColumnDisplaySize(int[] columnDisplaySize) {
        this.columnDisplaySize = columnDisplaySize;
    }

    public int[] getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int[] columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int[] getColumnType() {
        return columnType;
    }

    public void setColumnType(int[] columnType) {
        this.columnType = columnType;
    }

    public String[] getColumnTypeName() {
        return columnTypeName;
    }

    public void setColumnTypeName(String[] columnTypeName) {
        this.columnTypeName = columnTypeName;
    }

    public long getResultSize() {
        return resultSize;
    }

    public void setResultSize(long resultSize) {
        this.resultSize = resultSize;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    private int flag;
    private String msg;
    /**
     * Index into array of the current row; perseResultSetinit sets it to -1 so the first next()
     * lands on row 0.
     */
    private int curpos;
    /**
     * Obtained from ConnectionPool.getInstanse() when each instance is created.
     */
    private ConnectionPool connectionPool = ConnectionPool.getInstanse();
    private String datasourceId;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCurpos() {
        return curpos;
    }

    public void setCurpos(int curpos) {
        this.curpos = curpos;
    }

    public WeaverConnection getConn() {
        return conn;
    }

    public void setConn(WeaverConnection conn) {
        this.conn = conn;
    }


    /**
     * 执行查询语句并解析结果集
     *
     * @param sql        sql语句
     * @param connection 数据库连接
     * @return boolean 执行完成返回true
     * @throws Exception Exception
     */
    public boolean executeSqlQuery(String sql, Connection connection) throws Exception {
        // connectionTime is taken right after start with no connection work between, so it records
        // only the gap between the two clock reads.
        long start = System.currentTimeMillis();
        long connectionTime = 0;
        long handleResultSetsTime = 0;
        long sqlTime = 0;
        PreparedStatement psm = null;
        ResultSet rs1 = null;
        try {
            connectionTime = System.currentTimeMillis() - start;
            // Turning off auto-commit leaves the statement in an open transaction on this
            // connection that the caller must commit or roll back.
            connection.setAutoCommit(false);
            psm = connection.prepareStatement(sql);
            psm.execute();
            long startParse = System.currentTimeMillis();
            rs1 = psm.getResultSet();

            // getResultSet is null when the statement produced an update count rather than rows,
            // in which case array keeps its earlier contents.
            if (rs1 != null) {
                parseResultSet(rs1);
            }
            long end = System.currentTimeMillis();
            handleResultSetsTime = end - startParse;
            sqlTime = end - start;
        } catch (Exception e) {
            logger.error("DataSourceLog => Exception:", e);
            // The exception is logged and rethrown unchanged; the finally block still closes
            // resources and writes the log entry with whatever timings were set, 0 if the failure
            // came before them.
            throw e;
        } finally {
            try {
                if (rs1 != null) {
                    rs1.close();
                }
                if (psm != null) {
                    psm.close();
                }

                // The log reads the row count left in NUM_LOCAL by parseResultSet and then clears
                // it; a SQLException while closing is only logged, so it does not replace the
                // query's outcome.
                RecordSetMonitor.writeSqlLog("","com.zalmevel.ebuilder.datasource.api.conn.RecordSetDataSource.executeSqlQuery",
                        sqlTime,NUM_LOCAL.get(),connectionTime,handleResultSetsTime,start,sql,"",false);
                NUM_LOCAL.remove();
            } catch (SQLException e) {
                logger.error("DataSourceLog => Exception:{}", e);
            }
        }
        return true;
    }

    /**
     * 执行更新语句的方法
     *
     * @param sql        sql语句
     * @param connection 数据库连接
     * @return boolean 执行完成返回true，失败时抛出异常
     * @throws SQLException SQLException
     */
    public boolean executeSqlUpdate(String sql, Connection connection) throws SQLException {
        // Same timing and logging flow as executeSqlQuery, but sqlCount and handleResultSetsTime
        // stay 0 and the entry is marked as DML.
        long start = System.currentTimeMillis();
        long connectionTime = 0;
        long handleResultSetsTime = 0;
        long sqlTime = 0;
        long sqlCount = 0;
        PreparedStatement psm = null;
        try {
            connectionTime = System.currentTimeMillis() - start;
            connection.setAutoCommit(false);
            psm = connection.prepareStatement(sql);
            psm.executeUpdate();
            long end = System.currentTimeMillis();
            sqlTime = end - start;
            return true;
        } catch (Exception e) {
            // Rethrows so the caller sees the failure, after the finally block has closed the
            // statement and logged it with sqlTime still 0.
            throw e;
        } finally {
            try {
                if (psm != null) {
                    psm.close();
                }
                RecordSetMonitor.writeSqlLog("","com.zalmevel.ebuilder.datasource.api.conn.RecordSetDataSource.executeSqlUpdate",
                        sqlTime,sqlCount,connectionTime,handleResultSetsTime,start,sql,"",true);
            } catch (SQLException e) {
                throw e;
            }
        }
    }


    /**
     * 将结果集逐行解析到array中
     *
     * @param resultSet resultSet
     * @throws Exception Exception
     */
    public void parseResultSet(ResultSet resultSet) throws Exception {
        try {
            // Clears rows, cursor, status and byte total first, so a RecordDataSource reused for
            // several queries only ever holds the latest result.
            perseResultSetinit();
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            columnName = new String[columnCount];
            columnType = new int[columnCount];
            columnIndex = new int[columnCount];
            columnDisplaySize = new int[columnCount];
            columnTypeName = new String[columnCount];
            for (int i = 0; i < columnCount; i++) {
                // getColumnLabel returns any SQL alias, so getString(String) matches the AS name
                // rather than the underlying column name.
                columnName[i] = metaData.getColumnLabel(i + 1);
                columnType[i] = metaData.getColumnType(i + 1);
                columnTypeName[i] = metaData.getColumnTypeName(i + 1);
                columnIndex[i] = i + 1;
                columnDisplaySize[i] = metaData.getColumnDisplaySize(i + 1);
            }
            int num = 0;
            int rowCount = 0;
            while (resultSet.next()) {
                num++;
                Object[] row = new Object[columnCount];
                for (int col = 1; col <= columnCount; col++) {
                    Object tempobj = resultSet.getObject(col);
                    if (tempobj == null) {
                        // SQL NULL is stored as an empty string so getString can call toString on
                        // every cell without a null check.
                        row[col - 1] = "";
                    } else if (columnType[col - 1] == 2005 || columnType[col - 1] == 2011) {
                        /** java.sql.Types.CLOB、java.sql.Types.NCLOB */
                        Clob clob = null;
                        try {
                            // Codes 2005 and 2011 are java.sql.Types.CLOB and NCLOB; the text is
                            // read out eagerly here so the row no longer depends on the open
                            // result set, and any read failure degrades to an empty cell.
                            String tempobjStr = Util.ClobToString(tempobj);
                            row[col - 1] = tempobjStr;
                            resultSize += tempobjStr.getBytes().length;
                        } catch (Exception se) {
                            row[col - 1] = "";
                        }
                    } else if (columnType[col - 1] == 2004) {
                        // Code 2004 is java.sql.Types.BLOB; the driver's object is kept as is and
                        // only its toString length counts towards resultSize.
                        row[col - 1] = tempobj;
                        resultSize = resultSize + (tempobj + "").getBytes().length;
                    } else if (columnType[col - 1] == 3) {
                        // Code 3 is java.sql.Types.DECIMAL: values printed in exponent form go
                        // through formatDouble, others through formatDecimal to trim trailing
                        // zeros, while resultSize counts the unformatted text.
                        String tmp = String.valueOf(tempobj);
                        if (tmp == null || tmp.indexOf("e") >= 0 || tmp.indexOf("E") >= 0) {
                            row[col - 1] = formatDouble(Double.valueOf(tmp));
                        } else {
                            row[col - 1] = formatDecimal(tmp);
                        }
                        resultSize = resultSize + tmp.getBytes().length;
                    } else if (columnType[col - 1] == 2) {
                        // Code 2 is java.sql.Types.NUMERIC, formatted exactly as DECIMAL, but here
                        // resultSize counts the formatted result.
                        String tmp = String.valueOf(tempobj);
                        if (tmp == null || tmp.indexOf("e") >= 0 || tmp.indexOf("E") >= 0) {
                            row[col - 1] = formatDouble(Double.valueOf(tmp));
                        } else {
                            row[col - 1] = formatDecimal(tmp);
                        }
                        resultSize = resultSize + (row[col - 1] + "").getBytes().length;
                    } else if (columnType[col - 1] == Types.TIMESTAMP) {
                        // Timestamps are stored as their Timestamp.toString text, for example
                        // 2020-01-02 03:04:05.0 style output, instead of the driver object.
                        String tempobjStr = resultSet.getTimestamp(col).toString();
                        row[col - 1] = tempobjStr;
                        resultSize = resultSize + tempobjStr.getBytes().length;
                    } else {
                        row[col - 1] = tempobj;
                        resultSize = resultSize + (tempobj + "").getBytes().length;
                    }
                }
                array.add(row);
                // rowCount is checked before it is incremented, so it equals the number of rows
                // already added minus one; with a limit of 1000 the exception fires when the
                // 1002nd row has just been added.
                if (DefaultResultSetHandlerThreadLocal.mybatisExternalBigSqlLimitFlag && rowCount > DefaultResultSetHandlerThreadLocal.mybatisExternalBigSqlLimitSize ) {
                    throw new SqlCountLimitException("ExternalDataSourceError: " + "the sql result too large , please use paging for query");
                }
                rowCount++;
            }
            // Hands the row count to executeSqlQuery's finally block via the thread-local, since
            // this method returns nothing.
            NUM_LOCAL.set(num);
        } catch (Exception e) {
            logger.error("DataSourceLog =>  Exception{}", e);
            throw e;
        }
    }

    /**
     * Short renderings are returned untouched; longer ones are reprinted with NumberFormat in the
     * default locale, without grouping and with up to 20 fraction digits, which spells out
     * exponent form, for example 1.2345E-7 (9 characters) becomes 0.00000012345 while 1.0E-5 (6
     * characters) is returned as is.
     */
    private static String formatDouble(double d) {
        String data = String.valueOf(d);
        if (data.length() < 8) {
            //字符串长度小于8,不用处理直接返回
            return data;
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(20);
        nf.setGroupingUsed(false);
        return nf.format(d);
    }

    /**
     * Trims trailing zeros from a plain decimal string but never below two fraction digits unless
     * both are zero: 12345.5000 becomes 12345.50, 12345.000 becomes 12345, and 12345.0 becomes
     * 12345.
     */
    private static String formatDecimal(String decimal) {
        if (decimal == null) {
            return "null";
        }
        // Strings shorter than 8 characters are returned before trimming, so 1.50000 keeps its
        // zeros.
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
        if (decimal.endsWith(".")) {
            return decimal;
        }
        // After the checks above there is exactly one dot with digits after it, so strs has an
        // integer part and a fraction part.
        String[] strs = decimal.split("\\.");
        String integerPart = strs[0];
        String decimalPart = strs[1];
        if (decimalPart.length() == 1) {
            if ("0".equals(decimalPart)) {
                return integerPart;
            }
            return decimal;
        }
        int j = decimalPart.length() - 1;
        // The loop stops at j == 1, leaving at least two fraction digits, which is why the "00"
        // case is handled separately below.
        while (j > 1) {
            if (decimalPart.charAt(j) == '0') {
                decimalPart = decimalPart.substring(0, j);
                j--;
            } else {
                break;
            }
        }
        if ("00".equals(decimalPart)) {
            return integerPart;
        }
        return integerPart + "." + decimalPart;
    }

    /**
     * Advances the cursor and reports whether a row is now current; it never wraps, so once the
     * last row is reached it keeps returning false until perseResultSetinit resets curpos.
     */
    public boolean next() {
        if (array.isEmpty()) {
            return false;
        }
        boolean flag = true;
        if (curpos < array.size() - 1) {
            curpos++;
            return true;
        } else {
            return false;
        }
    }

    public void perseResultSetinit() {
        curpos = -1;
        flag = 1;
        msg = "";
        array.clear();
        resultSize = 0l;
    }

    /**
     * 从返回的结果里面取信息,
     */
    public String getString(int i) {
        // Takes a 1-based column number like JDBC and converts it to the array slot; out-of-range
        // numbers, no current row or a failing toString all yield an empty string, and results are
        // trimmed.
        i--;
        String s = "";
        if (!array.isEmpty() && curpos >= 0 && curpos < array.size()) {
            Object[] as = (Object[]) array.get(curpos);
            if (i >= 0 && i < as.length) {
                try {
                    s = as[i].toString();
                    s = s.trim();
                } catch (Exception e) {
                    s = "";
                }
            }
        }
        return s;
    }

    public String getString(String s) {
        // Matches the column label case-insensitively and takes the first hit; needs a prior parse
        // so columnName is set. An unknown name gives -1, which getString(int) turns into an empty
        // string.
        int index = getColumnIndex(s);
        return getString(index);
    }

    private int getColumnIndex(String columnname) {
        for (int i = 0; i < columnName.length; i++) {
            if (columnName[i].equalsIgnoreCase(columnname)) {
                return i + 1;
            }
        }
        return -1;
    }

    public void commitTransaction(Connection connection, String transactionId) {
        try {
            // Drops every cache entry for the id and calls remove on CommonRestService.GROUP_KEY
            // before committing, so the id is forgotten even if the commit then fails.
            LogicBaseCache.TRANSACTION_MAP.remove(transactionId);
            LogicBaseCache.TRANSACTION_DATE.remove(transactionId);
            LogicBaseCache.FAIL_TRANSACTION_IDS.remove(transactionId);
            CommonRestService.GROUP_KEY.remove();

            // The commit and close happen on the connection passed in, not the one stored in
            // TRANSACTION_MAP; a SQLException is only logged, so callers are not told the commit
            // failed.
            connection.commit();
            connection.close();
            logger.info("transaction has rollback for the transactionId:" + transactionId);
        } catch (SQLException e) {
            logger.error("commit transaction exception:", e);
        }
    }

    public void rollbackTransaction(boolean rollback, String transactionId) {
        try {
            // The connection is fetched before the cache entries are removed so it can still be
            // rolled back and closed.
            Connection connection = LogicBaseCache.TRANSACTION_MAP.get(transactionId);

            // With rollback false the cache entries are kept even though the connection below is
            // rolled back and closed.
            if (rollback) {
                LogicBaseCache.TRANSACTION_MAP.remove(transactionId);
                LogicBaseCache.TRANSACTION_DATE.remove(transactionId);
                LogicBaseCache.FAIL_TRANSACTION_IDS.remove(transactionId);
                CommonRestService.GROUP_KEY.remove();
            }

            if (Objects.nonNull(connection)) {
                connection.rollback();
                connection.close();
            }
            logger.info("transaction has rollback for the transactionId:" + transactionId);
        } catch (SQLException e) {
            logger.error("rollback transaction exception:", e);
        }

    }

    public Connection preCheckWork(DataSourceBeanUtil dataSourceBeanUtil, String transactionId, Long transactionTimeOut, Boolean start, String schemaName, ShardingDetailUtil shardingDetailUtil) throws SQLException {
        // A transaction id marked as failed is rejected before any connection work.
        if (LogicBaseCache.FAIL_TRANSACTION_IDS.contains(transactionId)) {
            throw new WeaException("the transactionId:" + transactionId + " has failed or transactionId is null!");
        }

        // When start is true an existing connection for the id is reused, otherwise a new one is
        // opened; either way its start time is overwritten, so every start call restarts the
        // timeout clock.
        if (Objects.nonNull(start) && start) {

            Connection connection = LogicBaseCache.TRANSACTION_MAP.get(transactionId);
            if (Objects.isNull(connection)) {
                connection = getConnection(schemaName, dataSourceBeanUtil, shardingDetailUtil);
            }
            //设置隔离级别
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
            //手动提交事务
            connection.setAutoCommit(false);
            LogicBaseCache.TRANSACTION_MAP.put(transactionId, connection);
            LogicBaseCache.TRANSACTION_DATE.put(transactionId, System.currentTimeMillis());
        }

        //判断事务是否过期
        Long now = System.currentTimeMillis();
        // Requires that the id was started earlier, since TRANSACTION_DATE must hold a start time
        // to unbox; for example started at 1000 ms, now 6000 ms and a timeout of 3000 gives 5000 >
        // 3000 and throws.
        if ((now - LogicBaseCache.TRANSACTION_DATE.get(transactionId)) > transactionTimeOut) {
            throw new WeaException("the transaction has timeout:" + transactionTimeOut);
        }

        return LogicBaseCache.TRANSACTION_MAP.get(transactionId);
    }

    /**
     * 获取连接
     */
    private Connection getConnection(String schemaName, DataSourceBeanUtil dataSourceBeanUtil, ShardingDetailUtil shardingDetailUtil) {
        // A positive ShardingEnvironmentConstant.connSize selects sharded mode, where the schema
        // and current tenant key are mapped to one physical database inside the
        // ShardingDataSource; otherwise a connection comes from DBUtil.
        if (ShardingEnvironmentConstant.connSize > 0) {
            //分库下从分片数据源中取连接
            //租户key
            String tenantKey = TenantRpcContext.getCurrentTenantKey();
            try {
                // The schema name is lower-cased before lookup, so a null schemaName fails here
                // and is reported as a WeaException.
                String dataBaseName = shardingDetailUtil.checkDS(schemaName.toLowerCase(), tenantKey);
                DataSource dataSource = dataSourceBeanUtil.getJdbcTemplate().getDataSource();
                // The cast assumes the JdbcTemplate is backed by a ShardingDataSource in sharded
                // mode; a failed cast or unknown database name is wrapped in a WeaException
                // carrying the cause's message.
                ShardingDataSource shardingDataSource = (ShardingDataSource) dataSource;
                return shardingDataSource.getDataSourceMap().get(dataBaseName).getConnection();
            } catch (Exception e) {
                logger.error("get connection error:", e);
                throw new WeaException("get connection error!" + e.getMessage());
            }

        } else {
            DBUtil dbUtil = new DBUtil();
            return dbUtil.getConnection();
        }
    }



}
