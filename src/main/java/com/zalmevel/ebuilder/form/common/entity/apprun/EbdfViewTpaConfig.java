/*
 * Links a view, identified by viewId and viewType, to an object through objId, together with an
 * allowSet flag. It is a plain data holder for Jackson: null fields are left out of the output,
 * unknown input fields are ignored, and both IDs are written as strings.
 */
package com.zalmevel.ebuilder.form.common.entity.apprun;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * (VIEW_TPA_CONFIG-视图TPA配置表)实体类
 **/
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbdfViewTpaConfig extends BaseEntity {


    /**
     * viewId and objId both go out as JSON strings so that 64-bit values stay exact in JavaScript
     * clients.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long viewId;
    private String viewType;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;
    /**
     * Boxed, so an unset flag stays null and is left out of the JSON instead of being sent as 0.
     */
    private Integer allowSet;

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public void setAllowSet(Integer allowSet) {
        this.allowSet = allowSet;
    }

    public Long getViewId() {
        return viewId;
    }

    public String getViewType() {
        return viewType;
    }

    public Long getObjId() {
        return objId;
    }

    public Integer getAllowSet() {
        return allowSet;
    }
}
