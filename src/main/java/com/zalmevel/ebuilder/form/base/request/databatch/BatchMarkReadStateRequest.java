/*
 * Carries a request to mark data as read: a list of data ids, the form id they belong to and the
 * employee the change is made for, each behind a plain getter and setter.
 */
package com.zalmevel.ebuilder.form.base.request.databatch;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class BatchMarkReadStateRequest {
    /**
     * 需修改为已读的数据id
     */
    private List<Long> dataIds;

    /**
     * 表单id
     */
    private Long objId;

    /**
     * 员工信息
     */
    private SimpleEmployee simpleEmployee;

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this request.
     */
    public List<Long> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<Long> dataIds) {
        this.dataIds = dataIds;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public SimpleEmployee getSimpleEmployee() {
        return simpleEmployee;
    }

    public void setSimpleEmployee(SimpleEmployee simpleEmployee) {
        this.simpleEmployee = simpleEmployee;
    }
}
