/*
 * Groups layouts under the object id they belong to, for JSON exchange. objId is written as a
 * string, null properties are left out, and unknown properties are ignored on read. The
 * constructor and the setter keep the caller's list reference, so later changes to that list show
 * here. toString prints each element's own toString.
 */
package com.zalmevel.ebuilder.form.base.entity.viewlist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LayoutForView implements Serializable {
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    private List<LayoutDetail> detailList;

    /**
     * The getter repeats the field's serializer, so objId is still written as a string when
     * Jackson reads the property through this getter.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public List<LayoutDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<LayoutDetail> detailList) {
        this.detailList = detailList;
    }

    public LayoutForView() {
    }

    public LayoutForView(Long objId, List<LayoutDetail> detailList) {
        this.objId = objId;
        this.detailList = detailList;
    }

    @Override
    public String toString() {
        return "LayoutForView{" +
                "objId=" + objId +
                ", detailList=" + detailList +
                '}';
    }
}
