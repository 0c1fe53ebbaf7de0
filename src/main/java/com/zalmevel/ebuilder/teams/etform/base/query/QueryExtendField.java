/*
 * Holds two switches that ask a query for extra output: follow records and object names.
 */
package com.zalmevel.ebuilder.teams.etform.base.query;

public class QueryExtendField {

    /**
     * 是否需要关注记录
     */
    private boolean queryWatch;

    /**
     * 是否需要对象名称
     */
    private boolean queryObjName;

    /**
     * Both switches start false, so a bare instance requests neither extra.
     */
    public QueryExtendField() {

    }

    public QueryExtendField(boolean queryWatch, boolean queryObjName) {
        this.queryWatch = queryWatch;
        this.queryObjName = queryObjName;
    }

    public boolean isQueryWatch() {
        return queryWatch;
    }

    public void setQueryWatch(boolean queryWatch) {
        this.queryWatch = queryWatch;
    }

    public boolean isQueryObjName() {
        return queryObjName;
    }

    public void setQueryObjName(boolean queryObjName) {
        this.queryObjName = queryObjName;
    }
}
