package com.zalmevel.ebuilder.datasource.api.conn;

import java.sql.Connection;
import lombok.experimental.Delegate;

/**
 * A connection taken from an external data source pool; it acts as the JDBC connection it wraps.
 */
public class WeaverConnection implements Connection {

    @Delegate(types = Connection.class)
    private final Connection connection;

    public WeaverConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
