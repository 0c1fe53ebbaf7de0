/*
 * Wraps a list of DataSourceTableServiceRelation in one object; the list starts null and is stored
 * and returned as given, not copied.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import java.util.List;

public class DataSourceTableServiceRelationList {

    private List<DataSourceTableServiceRelation> relationList;

    public List<DataSourceTableServiceRelation> getRelationList() {
        return relationList;
    }

    public void setRelationList(List<DataSourceTableServiceRelation> relationList) {
        this.relationList = relationList;
    }
}
