/*
 * Pairs one SQL string with a list of parameter maps, held as a plain mutable bean.
 */
package com.zalmevel.ebuilder.form.base.entity.right;

import java.util.List;
import java.util.Map;

public class SqlAndParam {
    private String dataSql;
    /**
     * Stored and returned as the same list object, and null until setSqlPrams is called.
     */
    private List<Map<String, Object>> sqlPrams;

    public String getDataSql() {
        return dataSql;
    }

    public void setDataSql(String dataSql) {
        this.dataSql = dataSql;
    }

    public List<Map<String, Object>> getSqlPrams() {
        return sqlPrams;
    }

    public void setSqlPrams(List<Map<String, Object>> sqlPrams) {
        this.sqlPrams = sqlPrams;
    }
}
