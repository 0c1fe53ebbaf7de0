/*
 * Groups LayoutDetailMul entries under one object id, the same way LayoutForView groups
 * LayoutDetail. It omits null properties and ignores unknown ones on read. Unlike LayoutForView,
 * it does not implement Serializable, so Java serialization of it throws NotSerializableException.
 * The list is kept by reference, not copied.
 */
package com.zalmevel.ebuilder.form.base.entity.viewlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LayoutForViewMul {
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    private List<LayoutDetailMul> detailList;

    @JsonSerialize(using = ToStringSerializer.class)
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public List<LayoutDetailMul> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<LayoutDetailMul> detailList) {
        this.detailList = detailList;
    }

    public LayoutForViewMul() {
    }

    /**
     * Stores both arguments as given; a null list stays null and is then left out of JSON by the
     * NON_NULL rule.
     */
    public LayoutForViewMul(Long objId, List<LayoutDetailMul> detailList) {
        this.objId = objId;
        this.detailList = detailList;
    }

    @Override
    public String toString() {
        return "LayoutForViewMul{" +
                "objId=" + objId +
                ", detailList=" + detailList +
                '}';
    }
}
