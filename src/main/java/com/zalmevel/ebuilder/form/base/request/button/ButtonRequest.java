/*
 * Request for removing permissions from a button, as its Swagger label says. It pairs one button
 * id with the permission ids to drop, and its plain getters and setters let Jackson bind both
 * fields from JSON.
 */
package com.zalmevel.ebuilder.form.base.request.button;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "按钮权限刪除", description = "按钮权限刪除")
public class ButtonRequest {

    @ApiModelProperty(name = "buttonId", value = "按钮id")
    private Long buttonId;
    @ApiModelProperty(name = "permissionDatas", value = "权限id集合")
    private List<Long> permissionDatas;

    public Long getButtonId() {
        return buttonId;
    }

    public void setButtonId(Long buttonId) {
        this.buttonId = buttonId;
    }

    public List<Long> getPermissionDatas() {
        return permissionDatas;
    }

    public void setPermissionDatas(List<Long> permissionDatas) {
        this.permissionDatas = permissionDatas;
    }
}
