/*
 * Mutable bean holding an object id, a list id and two nullable flags. objId is written to JSON as
 * a string, while the other fields use Jackson's default serialization.
 */
package com.zalmevel.ebuilder.form.sdk.dto;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

public class ButtonListForEbListDto {

    /**
     * Writing the Long as a string keeps large ids exact for JSON readers that hold numbers as
     * doubles, which lose digits beyond 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * Boxed Boolean, so null is a third state distinct from false; unboxing it without a null
     * check throws.
     */
    private Boolean needSync;
    private Long listId;
    private Boolean detailTable;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Boolean getNeedSync() {
        return needSync;
    }

    public void setNeedSync(Boolean needSync) {
        this.needSync = needSync;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Boolean getDetailTable() {
        return detailTable;
    }

    public void setDetailTable(Boolean detailTable) {
        this.detailTable = detailTable;
    }


}
