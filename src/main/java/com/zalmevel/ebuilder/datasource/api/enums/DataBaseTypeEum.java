/*
 * Tags database kinds with integer codes, mysql as 1 and mongoDB as 2, kept in a public field that
 * the getter and setter also reach.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

public enum DataBaseTypeEum {
        mysql(1),mongoDB(2);
        public Integer databaseType;

     DataBaseTypeEum(int databaseType){
        this.databaseType=databaseType;
    }

    public Integer getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(Integer databaseType) {
        this.databaseType = databaseType;
    }
}
