/*
 * Holds whether access to a view is granted, plus that view's id, name, type and object id, with
 * Lombok-generated accessors.
 */
package com.zalmevel.ebuilder.form.view.viewlist.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import lombok.Data;

@Data
public class CheckRightVO {
    private boolean hasRight;
    /**
     * The Long id is written to JSON as a string instead of a number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewId;
    private String viewName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String viewType;


}
