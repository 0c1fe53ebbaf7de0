/*
 * Pairs an sql string with an sqlText string and an optional hasDetailField flag, filled through
 * constructors or setters, with no logic.
 */
package com.zalmevel.ebuilder.form.base.entity;

public class SqlAndText {
    private String sql;
    private String sqlText;
    // 可选字段 用于标记 sql模板里面是确实包含 明细字段
    private Boolean hasDetailField;

    public SqlAndText(String sql, String sqlText) {
        this.sql = sql;
        this.sqlText = sqlText;
    }

    public SqlAndText() {
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getSqlText() {
        return sqlText;
    }

    public void setSqlText(String sqlText) {
        this.sqlText = sqlText;
    }

    public Boolean getHasDetailField() {
        return hasDetailField;
    }

    public void setHasDetailField(Boolean hasDetailField) {
        this.hasDetailField = hasDetailField;
    }

    /**
     * Only this constructor sets hasDetailField; otherwise the flag stays null, which callers must
     * tell apart from false.
     */
    public SqlAndText(String sql, String sqlText, Boolean hasDetailField) {
        this.sql = sql;
        this.sqlText = sqlText;
        this.hasDetailField = hasDetailField;
    }
}
