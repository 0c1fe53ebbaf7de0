/*
 * Request body bound for DataRightController.save: the source id and right type identify what is
 * being secured, rights carries the DataRightVO entries to store, and retainIds is a list of ids
 * passed along with them. It is a plain mutable bean, so all fields stay null unless present in
 * the JSON.
 */
package com.zalmevel.ebuilder.common.function.right;

import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;

import java.util.List;

public class DataRightRequest {

    private Long sourceId;

    private DataRightType rightType;

    private List<DataRightVO> rights;

    private List<Long> retainIds;

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public DataRightType getRightType() {
        return rightType;
    }

    public void setRightType(DataRightType rightType) {
        this.rightType = rightType;
    }

    public List<DataRightVO> getRights() {
        return rights;
    }

    public void setRights(List<DataRightVO> rights) {
        this.rights = rights;
    }

    public List<Long> getRetainIds() {
        return retainIds;
    }

    public void setRetainIds(List<Long> retainIds) {
        this.retainIds = retainIds;
    }

}
