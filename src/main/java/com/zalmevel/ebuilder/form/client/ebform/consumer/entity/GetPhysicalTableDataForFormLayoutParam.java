/*
 * Serializable request holder for getPhysicalTableDataForFormLayout with two Long ids, both null
 * until their setters run.
 */
package com.zalmevel.ebuilder.form.client.ebform.consumer.entity;

import java.io.Serializable;

public class GetPhysicalTableDataForFormLayoutParam implements Serializable {


    /**
     * No validation here; an unset id stays null.
     */
    private Long dataId;
    //实体id
    private Long objId;

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }
}
