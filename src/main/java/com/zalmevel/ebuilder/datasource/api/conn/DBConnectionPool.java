/*
 * Builds the JDBC DataSource behind one external data source and hands out its connections wrapped
 * in WeaverConnection. The constructor fixes the source once: a DriverManagerDataSource opening a
 * new connection per call when usePool is 0, otherwise a HikariDataSource sized from maxConn and
 * minConn. getConnection draws from that source, destroy closes a Hikari pool, and the static
 * destoryPool first removes the pool from ConnectionPool.poolMap by id and then destroys it.
 */
package com.zalmevel.ebuilder.datasource.api.conn;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import java.sql.Connection;
import java.sql.SQLException;
import javax.sql.DataSource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Connection pool of one external data source. usepool 0 opens a plain connection per call.
 */
public class DBConnectionPool {

    private final String poolName;
    private final String dbType;
    private final DataSource pooled;

    public DBConnectionPool(String poolName, String classpath, String url, String username, String password, String dbType,
                            String poolType, Integer maxConn, Integer minConn, int timeoutSeconds, int retries, Integer usePool) {
        this.poolName = poolName;
        this.dbType = dbType;
        // usePool exactly 0 picks the unpooled source; null or any other value falls through to
        // the Hikari pool, so the sizing arguments only matter there.
        if (usePool != null && usePool == 0) {
            DriverManagerDataSource ds = new DriverManagerDataSource(url, username, password);
            if (classpath != null && !classpath.isEmpty()) {
                ds.setDriverClassName(classpath);
            }
            this.pooled = ds;
            return;
        }
        HikariConfig config = new HikariConfig();
        config.setPoolName("ds-" + poolName);
        if (classpath != null && !classpath.isEmpty()) {
            config.setDriverClassName(classpath);
        }
        config.setJdbcUrl(url);
        config.setUsername(username);
        config.setPassword(password);
        // Null, zero or negative maxConn falls back to 10 connections.
        config.setMaximumPoolSize(maxConn == null || maxConn <= 0 ? 10 : maxConn);
        // Minimum idle is clamped into 0..maximum: minConn 20 with maxConn 10 gives 10, and null
        // or -3 gives 0.
        config.setMinimumIdle(Math.max(0, Math.min(minConn == null ? 0 : minConn, config.getMaximumPoolSize())));
        // Seconds become milliseconds with a floor of one second: 0 or -5 gives 1000 ms.
        config.setConnectionTimeout(Math.max(timeoutSeconds, 1) * 1000L);
        // A negative value lets the pool start without first reaching the database, so an
        // unreachable server fails at getConnection instead of in this constructor.
        config.setInitializationFailTimeout(-1);
        this.pooled = new HikariDataSource(config);
    }

    public WeaverConnection getConnection() {
        try {
            return new WeaverConnection(pooled.getConnection());
        } catch (SQLException e) {
            // JDBC failures surface unchecked, carrying the pool name and the original exception
            // as cause.
            throw new IllegalStateException("cannot connect to data source " + poolName + ": " + e.getMessage(), e);
        }
    }

    public DataSource getPooled() {
        return pooled;
    }

    public String getPoolName() {
        return poolName;
    }

    public String getDbType() {
        return dbType;
    }

    public void destroy() {
        // Only a Hikari pool holds connections to release; the unpooled source has nothing to
        // close.
        if (pooled instanceof HikariDataSource) {
            ((HikariDataSource) pooled).close();
        }
    }

    /**
     * Closes and forgets the pool registered under the data source id.
     */
    public static boolean destoryPool(String datasourceId) {
        DBConnectionPool pool = ConnectionPool.poolMap.remove(datasourceId);
        if (pool == null) {
            return false;
        }
        pool.destroy();
        return true;
    }
}
