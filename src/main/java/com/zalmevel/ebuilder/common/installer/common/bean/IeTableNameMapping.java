/*
 * Pairs a numeric id with two table names, ieTablename and tablename, in a serializable bean
 * marked deprecated.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import java.io.Serializable;

@Deprecated
public class IeTableNameMapping implements Serializable {
    private Long id;
    private String ieTablename;
    private String tablename;

    /**
     * The only constructor takes all three values, so the class has no no-argument constructor;
     * the setters can replace each value afterwards.
     */
    public IeTableNameMapping(Long id, String ieTablename, String tablename) {
        this.id = id;
        this.ieTablename = ieTablename;
        this.tablename = tablename;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIeTablename() {
        return ieTablename;
    }

    public void setIeTablename(String ieTablename) {
        this.ieTablename = ieTablename;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }
}
