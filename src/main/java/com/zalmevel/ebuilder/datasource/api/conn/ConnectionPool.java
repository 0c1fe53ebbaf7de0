/*
 * Keeps one connection pool per external data source. Each pool is created the first time it is
 * needed and kept in a static map keyed by the data source id string. Callers ask for a connection
 * by numeric record id, which the injected service resolves to that key. A missing pool is built
 * from the stored record, and one of its connections is returned. Release goes back through
 * Spring's DataSourceUtils when the pool is known; otherwise the connection is closed directly.
 * The instance methods reach the service through the static instance published in init(), so
 * Spring must have finished building this bean first. Static helpers assemble JDBC URLs from host,
 * port and database name and supply default ports per database type.
 */
package com.zalmevel.ebuilder.datasource.api.conn;

import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.service.ExternalDSService;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

/**
 * 连接池类 用来管理所有的连接
 */
@Component
public class ConnectionPool {
	private static final Logger logger = LoggerFactory.getLogger(ConnectionPool.class);

	/**
	 * Injected by Spring; the other methods read it through the static instance set in init(), not
	 * through the receiver.
	 */
	@Autowired
	private ExternalDSService externalDSService;

	/**
	 * Static handle that static methods such as createPool use to reach the service; it is null
	 * until init() or getInstanse() sets it.
	 */
	private static ConnectionPool connectionPool;

	/**
	 * 获取链接
	 */
	public WeaverConnection getConnection(Long id) {
		// The numeric id is mapped to the data source id string, which is the poolMap lookup key.
		String datasourceid = connectionPool.externalDSService.getDatasourceidByID(id);
		WeaverConnection conn = null;
		DBConnectionPool pool = poolMap.get(datasourceid);
		// No pool yet: createPool loads the record for this id, builds the pool and registers it
		// in poolMap, so later calls resolving to the same key reuse it.
		if (pool == null) {
			pool = createPool(null,id);
		}
		// createPool returns null for a database type it has no branch for; the caller then gets a
		// null connection rather than an exception.
		if (pool != null) {
			conn = pool.getConnection();
		}
		return conn;
	}

	public void releaseConnection(Long id, Connection conn) {
		String datasourceid = connectionPool.externalDSService.getDatasourceidByID(id);
		// Looks up the pool the same way getConnection does, but never creates one.
		DBConnectionPool pool = poolMap.get(datasourceid);
		if (pool != null) {
			// Spring's DataSourceUtils closes the connection unless it is bound to a running
			// Spring transaction on this data source, in which case it is left open.
			DataSourceUtils.releaseConnection(conn, pool.getPooled());

		} else {
			// With no pool, a null connection is ignored, and a close failure is logged, not
			// rethrown.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("DataSourceLog:connCloseException:{}", e);
				}
			}
		}
	}

	/**
	 * Builds a pool from a data source description passed in by the caller and returns one
	 * connection from it; the description's connection URL is rewritten in place, so the caller's
	 * object is changed.
	 */
	public WeaverConnection testConnection(ExternalDataSource externalDataSource) {
		WeaverConnection conn = null;
		DBConnectionPool pool = poolMap.get(externalDataSource.getId());
		// 将mysql连接地址参数
		if (externalDataSource.getConnectionUrl().contains("?")) {
			externalDataSource.setConnectionUrl(
					externalDataSource.getConnectionUrl().substring(0, externalDataSource.getConnectionUrl().indexOf("?")));
		}
		// Only for a non-empty URL and a type containing 'mysql': exactly 'mysql' gets
		// '?autoReconnect=false&serverTimezone=UTC&useSSL=false', while e.g. 'mysql8' gets only
		// '?autoReconnect=false'.
		if (StringUtils.isNotEmpty(externalDataSource.getConnectionUrl()) && externalDataSource.getDbType().contains("mysql")) {
			if (externalDataSource.getConnectionUrl().contains("?")) {
				externalDataSource.setConnectionUrl(externalDataSource.getConnectionUrl() + "&autoReconnect=false");
			} else {
				if ("mysql".equals(externalDataSource.getDbType())) {
					externalDataSource.setConnectionUrl(externalDataSource.getConnectionUrl() + "?autoReconnect=false&serverTimezone=UTC&useSSL=false");

				} else {
					externalDataSource.setConnectionUrl(externalDataSource.getConnectionUrl() + "?autoReconnect=false");
				}
			}
		}
		// createPool takes its URL from getConnUrl, which returns a non-blank connectionUrl
		// unchanged, so the URL rewritten above is the one the pool uses.
		if (pool == null) {
			pool = createPool(externalDataSource,null);
		}
		if (pool != null) {
			conn = pool.getConnection();
		}
		// 测试连接使用一次连接后需要释放
		poolMap.remove(externalDataSource.getId());
		return conn;
	}

	/**
	 * 创建链接池
	 */
	@SneakyThrows
	private static DBConnectionPool createPool(ExternalDataSource externalDataSource,Long id) {
		// 初始化
		if (externalDataSource == null){
			// getConnection passes only the id and testConnection only the description, so the
			// record is loaded by id just in the first case.
			externalDataSource = connectionPool.externalDSService.getESBDBById(id);
		}
		// A stored non-blank connectionUrl wins; otherwise getConnUrl assembles one from host,
		// port and database name.
		String url = getConnUrl(externalDataSource);
		String dbtype = externalDataSource.getExternalDBType();
		externalDataSource.getRemotePort();
		externalDataSource.getRemoteHost();
		externalDataSource.getDbName();
		String poolname = externalDataSource.getExternalDBName();
		String poolType = externalDataSource.getPoolType();
		String username = externalDataSource.getDbUsername();
		String password = externalDataSource.getDbPassword();
		externalDataSource.getIsCluster();
		// 驱动地址
		String classpath = externalDataSource.getClassPath();
		externalDataSource.getDriverUrl();
		// Missing settings fall back to usePool 1, 10 minimum and 100 maximum connections; only
		// null is replaced, so a stored 0 is kept.
		Integer usepool = Objects.isNull(externalDataSource.getUsePool()) ? 1 : externalDataSource.getUsePool();
		Integer minconn = Objects.isNull(externalDataSource.getMinConnection()) ? 10 : externalDataSource.getMinConnection();
		Integer maxconn = Objects.isNull(externalDataSource.getMaxConnection()) ? 100 : externalDataSource.getMaxConnection();
		externalDataSource.getConnectionMode();
		// 连接池编码
		String datasourceid = externalDataSource.getDataSourceId();
		DBConnectionPool pool = null;
		// The type is compared exactly after lower-casing, e.g. 'MySQL' takes the mysql branch but
		// 'mysql8' matches none. Every branch calls the constructor with the same arguments, so
		// the chain only decides which types are accepted. A null type throws
		// NullPointerException.
		if (dbtype.toLowerCase().equals("sqlserver")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					// Hashtable rejects a null key, so a record without a data source id throws
					// NullPointerException here.
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				// A constructor failure is rethrown as is, and nothing is registered.
				// @SneakyThrows lets checked exceptions leave without a throws clause.
				throw e1;
			}
		} else if (dbtype.toLowerCase().equals("oracle")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if (dbtype.toLowerCase().equals("mysql")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if (dbtype.toLowerCase().equals("db2")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if (dbtype.toLowerCase().equals("kingbase")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("dm")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("st")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("nt")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("js")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("gs")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if (dbtype.equalsIgnoreCase("postgresql")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		}else if (dbtype.equalsIgnoreCase("hana")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		}
		// 非内置数据源 不再支持sybase、informix 其他不支持的数据源类型需要自行实现
		return pool;
	}

	@SneakyThrows
	private static DBConnectionPool testCreatePool(Long id) {
		// 初始化
		ExternalDataSource externalDataSource = connectionPool.externalDSService.getESBDBById(id);
		String url = externalDataSource.getConnectionUrl();
		String dbtype = externalDataSource.getExternalDBType();
		externalDataSource.getRemotePort();
		externalDataSource.getRemoteHost();
		externalDataSource.getDbName();
		String poolname = externalDataSource.getExternalDBName();
		String poolType = externalDataSource.getPoolType();
		String username = externalDataSource.getDbUsername();
		String password = externalDataSource.getDbPassword();
		externalDataSource.getIsCluster();
		// 驱动地址
		String classpath = externalDataSource.getClassPath();
		externalDataSource.getDriverUrl();
		Integer usepool = externalDataSource.getUsePool();
		Integer minconn = externalDataSource.getMinConnection();
		Integer maxconn = externalDataSource.getMaxConnection();
		externalDataSource.getConnectionMode();
		// 连接池编码
		String datasourceid = externalDataSource.getDataSourceId();
		DBConnectionPool pool = null;
		if (dbtype.toLowerCase().equals("sqlserver")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if (dbtype.toLowerCase().equals("oracle")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if (dbtype.toLowerCase().equals("mysql")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if (dbtype.toLowerCase().equals("db2")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if (dbtype.toLowerCase().equals("kingbase")) {
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("dm")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("st")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("nt")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("js")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		} else if(dbtype.toLowerCase().equals("gs")){
			try {
				pool = new DBConnectionPool(poolname, classpath, url, username, password, dbtype,
						poolType, maxconn, minconn, 20, 3, usepool);
				if (pool != null) {
					getPoolMap().put(datasourceid, pool);
				}
			} catch (Exception e1) {
				throw e1;
			}
		}
		// 非内置数据源 不再支持sybase、informix 其他不支持的数据源类型需要自行实现
		return pool;
	}

	/**
	 * 获取拼接后的链接相关参数参数
	 *
	 * @param classpath 驱动类
	 * @param port      端口
	 * @param host      主机
	 * @param dbname    数据库名称
	 * @param iscluster 是否集群
	 * @param url       连接地址
	 * @param type      数据库类型
	 */
	public static Map<String, String> getConnectionParam(String classpath, String driverurl, String type, String port, String host, String dbname, Integer iscluster, String url) {
		Map<String, String> param = new HashMap<String, String>();
		String forname = classpath;
		String turl = driverurl;
		// A non-empty driver URL template has [host] and [port] filled first. A null template,
		// host or port throws here, even though a null port is handled further down.
		if (!"".equals(turl)) {
			turl = turl.replace("[host]", host).replace("[port]", port);
			// Templates with [servicename] take it from the dbname after '@$': 'sales@$srv1'
			// yields dbname 'sales' and service 'srv1'. Without '@$' the service stays 'myserver'.
			if (turl.indexOf("[servicename]") > -1) {
				String servicename = "myserver"; // 用于informix
				if (dbname.indexOf("@$") > -1) {
					String dbnametemp = dbname;
					dbname = dbnametemp.substring(0, dbnametemp.indexOf("@$"));
					servicename = dbnametemp.substring(dbnametemp.indexOf("@$") + 2);
				}
				turl = turl.replace("[dbname]", dbname).replace("[servicename]", servicename);
			} else {
				turl = turl.replace("[dbname]", dbname);
				// jtds地址使用jtds驱动
				if (turl.indexOf("jtds") > -1 && type.indexOf("sqlserver") > -1) {
					forname = "net.sourceforge.jtds.jdbc.Driver";
				}
			}
		}
		// A non-empty explicit url replaces whatever the template produced, and the jtds driver
		// switch is applied to it again.
		if (StringUtils.isNotEmpty(url)) {
			turl = url;
			// jtds地址使用jtds驱动
			if (turl.indexOf("jtds") > -1 && type.indexOf("sqlserver") > -1) {
				forname = "net.sourceforge.jtds.jdbc.Driver";
			}
		}
		// Only the returned 'port' entry is defaulted. A template already had [port] replaced with
		// the empty string, e.g. type 'oracle' with port '' gives port 1521 but a URL with an
		// empty port.
		if (port == null || "".equals(port)) {
			port = getDefaultPort(type);
		}
		param.put("port", port);
		param.put("url", turl);
		param.put("driverclasses", forname);
		return param;
	}

	/**
	 * Key is the data source id; the result is null when no pool has been created for it.
	 */
	public static DBConnectionPool getPool(String poolName) {
		return poolMap.get(poolName);
	}

	/**
	 * Matches by substring in a fixed order, and the first hit wins, so order matters. For
	 * example, 'mysql8' passes the sqlserver, oracle, dm, st and nt checks and gets 3306. An
	 * unmatched type returns the empty string, and a null type throws.
	 */
	public static String getDefaultPort(String type) {
		String port = "";
		if (type.toLowerCase().indexOf("sqlserver") > -1) {
			port = "1433";
		} else if (type.toLowerCase().indexOf("oracle") > -1) {
			port = "1521";
		}
		// 达梦数据库
		else if (type.toLowerCase().indexOf("dm") > -1) {
			port = "5236";
		}
		// 神通
		else if (type.toLowerCase().indexOf("st") > -1){
			port = "2003";
		}
		// 南通数据库
		else if (type.toLowerCase().indexOf("nt") > -1){
			port = "5258";
		} else if (type.toLowerCase().indexOf("mysql") > -1) {
			port = "3306";
		} else if (type.toLowerCase().indexOf("db2") > -1) {
			port = "6789";
		} else if (type.toLowerCase().indexOf("jc") > -1) {
			port = "54321";
		} else if (type.toLowerCase().indexOf("sybase") > -1) {
			port = "2638";
		} else if (type.toLowerCase().indexOf("informix") > -1) {
			// 非内置数据源 补充informix数据源类型
			port = "1533";
		}else if (type.toLowerCase().contains("gs")){
			port = "1888";
		}else if (type.toLowerCase().contains("ob")){
			port = "2881";
		}
		return port;
	}

	/**
	 *
	 * 获取单例
	 *
	 * @return
	 */
	public static ConnectionPool getInstanse() {
		// Lazy and unsynchronized. An instance made here is not built by Spring, so its service
		// field stays unset until init() replaces the static handle.
		if (connectionPool == null) {
			connectionPool = new ConnectionPool();
		}
		return connectionPool;
	}

	public static void setInstanse(ConnectionPool instanse) {
	}

	/**
	 * Returns the live shared map itself; changes made through it affect every later lookup.
	 */
	public static Hashtable<String, DBConnectionPool> getPoolMap() {
		return poolMap;
	}

	/**
	 * Replacing the map loses access to every pool already registered in the old one.
	 */
	public static void setPoolMap(Hashtable<String, DBConnectionPool> poolMap) {
		ConnectionPool.poolMap = poolMap;
	}

	public static HashMap<String, ExternalDataSource> getExternaoDBCache() {
		return externaoDBCache;
	}

	public static void setExternaoDBCache(HashMap<String, ExternalDataSource> externaoDBCache) {
		ConnectionPool.externaoDBCache = externaoDBCache;
	}

	public ConnectionPool() {
	}

	/**
	 * Shared by every instance and static method. Hashtable locks each call on its own and throws
	 * on null keys or values.
	 */
	public static Hashtable<String, DBConnectionPool> poolMap = new Hashtable<String, DBConnectionPool>();

	private static HashMap<String, ExternalDataSource> externaoDBCache = new HashMap<String, ExternalDataSource>();

	private String dbtype = "";

	private String orgindbtype = "";

	public String getDbtype() {
		return dbtype;
	}

	public void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	public String getOrgindbtype() {
		return orgindbtype;
	}

	public void setOrgindbtype(String orgindbtype) {
		this.orgindbtype = orgindbtype;
	}

	/**
	 * Runs after Spring has injected externalDSService and publishes this bean as the static
	 * instance. Until then, getConnection, releaseConnection and createPool dereference a null
	 * handle unless getInstanse() created one.
	 */
	@PostConstruct
	public void init() {
		ConnectionPool.connectionPool = this;
		ConnectionPool.connectionPool.externalDSService = this.externalDSService;
	}

	/**
	 * 获取连接地址
	 *
	 * @param dataSetConn
	 * @return
	 */
	public static String getConnUrl(ExternalDataSource dataSetConn) {
		// Read on every call, even when the stored URL is returned as is. It defaults to
		// Asia/Shanghai and is used only in the MySQL URL.
		String serverTimeZone = DataSourceSpringContext.getProperty("weaver.datasource.eteams.serverTimeZone", String.class, "Asia/Shanghai");
		String url = "";
		// A non-blank stored URL is returned unchanged, so the templates below apply only when the
		// record has no URL.
		if(StringUtils.isNotBlank(dataSetConn.getConnectionUrl())){
			return dataSetConn.getConnectionUrl();
		}
		// Switches on the lower-cased type version, e.g. 'MySQL8' hits the mysql case. A null
		// version throws, and an unknown one returns an empty url.
		switch (dataSetConn.getDbTypeVersion().toLowerCase()){
			case "mysql":
			case "mysql5":
			case "mysql8":
				// mysql连接 后跟参数  不加时区校验没有驱动8.0下会报错 [serverTimezoneVal] 指为配置后的时区
				// jdbc:mysql://[host]:[port]/[dbname]?characterEncoding=[encoding]
				// &useSSL=false&autoReconnect=true&failOverReadOnly=false
				url = "jdbc:mysql://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName() + "?characterEncoding=" + dataSetConn.getEncoding() +
						"&useSSL=false&autoReconnect=true&failOverReadOnly=false&serverTimezone=" + serverTimeZone + "&allowPublicKeyRetrieval=true&allowMultiQueries=true";
				break;
			case "oracle":
				// oracle连接
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=[host])(PORT=[port])(USEUNICODE=true)(CHARACTERENCODING=[encoding])))(LOAD_BALANCE=yes)(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=[dbname])))
				url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=" + dataSetConn.getRemoteHost() + ")(PORT=" + dataSetConn.getRemotePort() + ")" +
						"(USEUNICODE=true)(CHARACTERENCODING=" + dataSetConn.getEncoding() + ")))" +
						"(LOAD_BALANCE=yes)(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=" + dataSetConn.getDbName() + ")))";
				break;
			// Uses the jTDS scheme; like the other SQL Server versions, it appends
			// ';currentSchema=' only when a schema is set.
			case "sqlserver2000":
				// sqlserver2000连接
				url = "jdbc:jtds:sqlserver://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "; DatabaseName=" + dataSetConn.getDbName() +
						(StringUtils.isNotBlank(dataSetConn.getDbSchema())?";currentSchema=" +dataSetConn.getDbSchema():"");
				break;
			case "sqlserver":
			case "sqlserver2005":
			case "sqlserver2008":
			case "sqlserver2014":
				// sqlserver连接
				url = "jdbc:sqlserver://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "; DatabaseName=" + dataSetConn.getDbName() +
						(StringUtils.isNotBlank(dataSetConn.getDbSchema())?";currentSchema=" +dataSetConn.getDbSchema():"");
				break;
			// 人大金仓
			case "kingbase":
				url = "jdbc:kingbase8://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName() + "?nullCatalogMeansCurrent=true" +
						"&useUnicode=true" +
						"&characterEncoding=" + dataSetConn.getEncoding();
				break;
			case "dameng":
			case "dm":
				// 达梦
				url = "jdbc:dm://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName();
				break;
			case "shentong":
			case "st":
				// 神通
				url = "jdbc:oscar://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName() + "?rsDateWithHMS=true";

				break;
			// The schema goes in as the only query parameter, e.g. schema 'app' gives
			// '.../crm?currentSchema=app'; a blank schema adds nothing.
			case "postgresql":
				// postgresql
				url = "jdbc:postgresql://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName() + (StringUtils.isNotBlank(dataSetConn.getDbSchema())?"?currentSchema=" +dataSetConn.getDbSchema():"");
				break;
			case "db2":
				// db2
				// jdbc:db2://[host]:[port]/[dbname];
				url = "jdbc:db2://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName();
				break;
			case "sybase":
				// sybase
				// jdbc:sybase:Tds:[host]:[port]/[dbname]
				url = "jdbc:sybase:Tds:" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName();
				break;
			case "informix":
				// informix
				// jdbc:informix-sqli://[host]:[port]/[dbname]:INFORMIXSERVER=[servicename];NEWLOCALE=zh_cn,en_us;NEWCODESET=GBK,8859_1,819
				url = "jdbc:informix-sqli://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName() + ":INFORMIXSERVER=[servicename];NEWLOCALE=zh_cn,en_us;NEWCODESET=GBK,8859_1,819";
				break;
			// The label must match including the space, after lower-casing; 'SAP HANA' and 'hana'
			// both produce the same URL.
			case "sap hana":
			case "hana":
				url = "jdbc:sap://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName() + "?reconnect=true";
				break;
			// 南大通用数据库 gbase ，与GBase8s不冲突，数据库内部一个是gbase xx.jar一个是gbase8s xx.jar
			case "gbase":
				// jdbc:gbase://[host]:[port]/[dbname]
				url = "jdbc:gbase://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName();
				break;
			// 华为GaussDB
			case "gaussdb":
				url = "jdbc:zenith:@" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName();
				break;
			// 瀚高数据库 highgo db
			case "highgo db":
				url = "jdbc:highgo://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName();
				break;
			// 华为opengauss
			case "opengauss":
				url = "jdbc:gaussdb://" + dataSetConn.getRemoteHost() + ":" + dataSetConn.getRemotePort() + "/" +
						dataSetConn.getDbName();
				break;
		}
		// Empty when the version matched no case; createPool passes the value to the pool
		// unchanged.
		return url;
	}

}
