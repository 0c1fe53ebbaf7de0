/*
 * Describes one mind-map node: its source field, the fields to show and sort by, and a parent
 * field. It has no accessors, so Jackson reads and writes the private fields directly through
 * field visibility ANY.
 */
package com.zalmevel.ebuilder.form.base.request.mindmap;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 脑图节点请求体
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class MindMapNodeRequest {

    /**
     * Long ids are written as JSON strings, for example 9007199254740993 becomes
     * "9007199254740993", so JavaScript numbers cannot round them.
     */
    @ApiModelProperty("节点id")
    @JsonSerialize(using = ToStringSerializer.class)
    private  Long nodeId;

    @ApiModelProperty("数据源字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long sourceField;

    @ApiModelProperty("显示字段")
    private List<MindMapShowFieldRequest>showField;

    @ApiModelProperty("排序字段")
    private List<MindMapOrderFieldRequest>orderField;

    @ApiModelProperty("上级字段")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long superField;

}
