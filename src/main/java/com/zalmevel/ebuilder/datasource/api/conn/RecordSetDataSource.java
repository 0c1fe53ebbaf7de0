/*
 * Runs SQL against the one external data source named by datasourceId, taking a fresh connection
 * from ExternalDSUtil on each call and closing it through try-with-resources when the call ends.
 * Reading and writing go through the executeSqlQuery, executeSqlUpdate and parseResultSet of
 * RecordDataSource, which keeps the rows read. Each public method here only adds the connection
 * and the commit or rollback around them.
 */
package com.zalmevel.ebuilder.datasource.api.conn;

import com.zalmevel.ebuilder.datasource.api.entity.SqlParamEntity;
import com.zalmevel.ebuilder.datasource.api.util.ExternalDSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Runs SQL on one external data source, each call on its own pooled connection, and keeps the
 * rows read (see RecordDataSource).
 */
public class RecordSetDataSource extends RecordDataSource {

    private final String datasourceId;

    public RecordSetDataSource(String datasourceId) {
        super(datasourceId);
        this.datasourceId = datasourceId;
    }

    public boolean executeSqlQuery(String sql) throws Exception {
        try (Connection conn = ExternalDSUtil.getConection(datasourceId)) {
            boolean ok = executeSqlQuery(sql, conn);
            // Commits after the read; if the query throws, no rollback is issued and the
            // connection is just closed.
            conn.commit();
            return ok;
        }
    }

    public boolean executeSqlUpdate(String sql) throws SQLException {
        try (Connection conn = ExternalDSUtil.getConection(datasourceId)) {
            try {
                boolean ok = executeSqlUpdate(sql, conn);
                conn.commit();
                return ok;
            } catch (SQLException e) {
                // Only a SQLException triggers the rollback; it is rethrown afterwards so the
                // caller still sees the failure.
                conn.rollback();
                throw e;
            }
        }
    }

    /**
     * Runs the statement once per parameter row; "select" reads the rows of the last run.
     */
    public boolean executeBatchSqlWithParams(String sql, List<List<SqlParamEntity>> params, String type) throws Exception {
        try (Connection conn = ExternalDSUtil.getConection(datasourceId)) {
            // One transaction for all parameter rows: the whole batch commits together or is
            // rolled back in the catch below.
            conn.setAutoCommit(false);
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (List<SqlParamEntity> row : params) {
                    for (int i = 0; i < row.size(); i++) {
                        SqlParamEntity p = row.get(i);
                        // Placeholders are 1-based and a parameter's objValue wins over its value:
                        // a row [a, b] binds a to the first ? and b to the second.
                        ps.setObject(i + 1, p.getObjValue() != null ? p.getObjValue() : p.getValue());
                    }
                    if ("select".equalsIgnoreCase(type)) {
                        try (ResultSet rs = ps.executeQuery()) {
                            parseResultSet(rs);
                        }
                    } else {
                        ps.addBatch();
                    }
                }
                if (!"select".equalsIgnoreCase(type)) {
                    ps.executeBatch();
                }
                conn.commit();
            } catch (Exception e) {
                // Any exception, checked or not, undoes the work of every parameter row before it
                // is rethrown.
                conn.rollback();
                throw e;
            }
        }
        // True whenever no exception escapes; an empty params list binds nothing yet still
        // commits.
        return true;
    }
}
