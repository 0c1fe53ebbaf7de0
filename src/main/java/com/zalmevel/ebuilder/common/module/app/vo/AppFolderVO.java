/*
 * Carries a folder request from the API and converts it into an AppFolderEntity through
 * buildEntity. Validation groups decide how the id is checked, while the name and mark checks
 * carry no group.
 */
package com.zalmevel.ebuilder.common.module.app.vo;

import com.zalmevel.ebuilder.common.module.app.entity.AppFolderEntity;
import com.zalmevel.ebuilder.common.module.app.enums.AppType;
import com.zalmevel.ebuilder.common.vo.BaseVO;
import com.zalmevel.ebuilder.common.vo.validation.NotNullGroup;
import com.zalmevel.ebuilder.common.vo.validation.NullGroup;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Null;

@ApiModel("应用文件夹VO")
public class AppFolderVO extends BaseVO {

    /**
     * The id must be absent when NullGroup is validated and present when NotNullGroup is, so the
     * same class serves both kinds of request.
     */
    @Null(groups = NullGroup.class)
    @NotNull(groups = NotNullGroup.class, message = "文件夹id不能为空")
    @ApiModelProperty(value = "文件夹id")
    private Long id;

    @NotBlank(message = "文件夹名称不能为空")
    @ApiModelProperty(value = "文件夹名称", required = true)
    private String name;

    @ApiModelProperty(value = "文件夹名称标签")
    private Long nameLabelId;

    @NotBlank(message = "文件夹标记不能为空")
    @ApiModelProperty(value = "文件夹标记", required = true)
    private String mark;

    @ApiModelProperty(value = "关联应用类型")
    private AppType appType;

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

    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    @Override
    public AppFolderEntity buildEntity() {
        AppFolderEntity folder = new AppFolderEntity();
        // id is copied as is, so it stays null for a request validated under NullGroup.
        folder.setId(this.id);
        folder.setName(this.name);
        folder.setNameLabelId(nameLabelId);
        folder.setMark(this.mark);
        // A missing appType falls back to 1; otherwise the enum's getType() is stored, so the
        // entity always gets a reference type even when the client sends none.
        folder.setRefAppType(this.appType == null ? 1 : this.appType.getType());
        return folder;
    }
}
