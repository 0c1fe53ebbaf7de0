/*
 * Carries the outcome of running SQL: a numeric code and status text, result rows as a single list
 * or as a list of lists, the SQL text, runtime, message, count, SQL type and affected row count.
 * Most properties can be read through both a getX method and a bare method named after the
 * property, and both return the same field; sqlType and affectedRows have only getters. Static
 * factories build success results with code 200 and status OK, and failure results with code 500
 * and status FAIL.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import com.zalmevel.ebuilder.datasource.api.ex.DwRunSqlException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SqlResult implements Serializable {
    private int code;
    private String status;
    private List<Map<String, Object>> records;
    private List<List<Map<String, Object>>> recordsList;
    private String sql;
    private String runtime;
    private String msg;

    private Integer count;

    private String sqlType;
    private Integer affectedRows;

    public List<List<Map<String, Object>>> getRecordsList() {
        return recordsList;
    }

    /**
     * Alias of getRecordsList, as are the other bare-named readers below; both forms return the
     * stored reference.
     */
    public List<List<Map<String, Object>>> recordsList() {
        return recordsList;
    }

    public void setRecordsList(List<List<Map<String, Object>>> recordsList) {
        this.recordsList = recordsList;
    }

    public int getCode() {
        return code;
    }

    public int code() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public String status() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }

    public List<Map<String, Object>> records() {
        return records;
    }

    public void setRecords(List<Map<String, Object>> records) {
        this.records = records;
    }

    public String getSql() {
        return sql;
    }

    public String sql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getRuntime() {
        return runtime;
    }

    public String runtime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public String getMsg() {
        return msg;
    }

    public String msg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer count() {
        return count;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getSqlType() {
        return sqlType;
    }

    public void setSqlType(String sqlType) {
        this.sqlType = sqlType;
    }

    public Integer getAffectedRows() {
        return affectedRows;
    }

    public void setAffectedRows(Integer affectedRows) {
        this.affectedRows = affectedRows;
    }

    /**
     * Sets only code and status; records, sql, msg and the counts stay null until the caller sets
     * them.
     */
    public static SqlResult getSuccessResult() {
        SqlResult sqlResult = new SqlResult();
        sqlResult.setCode(200);
        sqlResult.setStatus("OK");
        return sqlResult;
    }

    /**
     * Same code and status as the exception variant, with the given message stored as is, null
     * included.
     */
    public static SqlResult getFailsResult(String msg) {
        SqlResult sqlResult = new SqlResult();
        sqlResult.setCode(500);
        sqlResult.setStatus("FAIL");
        sqlResult.setMsg(msg);
        return sqlResult;
    }

    /**
     * For a DwRunSqlException, the message and the failing SQL come from its getMsg and
     * getErrorSql. Any other exception contributes only getMessage and leaves sql null. Either way
     * the result has code 500 and status FAIL.
     */
    public static SqlResult getFailsResult(Exception e) {
        DwRunSqlException dwRunSqlException=null;
        if(e instanceof DwRunSqlException){
            dwRunSqlException = (DwRunSqlException) e;
        }
        if (!Objects.isNull(dwRunSqlException)) {
            SqlResult sqlResult = new SqlResult();
            sqlResult.setCode(500);
            sqlResult.setStatus("FAIL");
            sqlResult.setMsg(dwRunSqlException.getMsg());
            sqlResult.setSql(dwRunSqlException.getErrorSql());
            return sqlResult;
        }
        SqlResult sqlResult = new SqlResult();
        sqlResult.setCode(500);
        sqlResult.setStatus("FAIL");
        sqlResult.setMsg(e.getMessage());
        return sqlResult;
    }
}
