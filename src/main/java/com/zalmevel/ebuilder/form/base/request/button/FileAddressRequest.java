/*
 * Describes one custom action bound to a button: an id, a display name, the endpoint path the
 * action calls and its position in the action sequence. The hand-written getters and setters let
 * Jackson read and write all four fields.
 */
package com.zalmevel.ebuilder.form.base.request.button;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "按钮自定义接口", description = "按钮自定义接口")
public class FileAddressRequest {
    @ApiModelProperty(name = "按钮动作id", value = "按钮动作id")
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;
    @ApiModelProperty(name = "按钮动作名称", value = "按钮动作名称")
    private String name;
    @ApiModelProperty(name = "按钮接口路径", value = "按钮接口路径")
    private String interfacePath;
    @ApiModelProperty(name = "动作顺序", value = "动作顺序")
    private int index;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInterfacePath() {
        return interfacePath;
    }

    public void setInterfacePath(String interfacePath) {
        this.interfacePath = interfacePath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
