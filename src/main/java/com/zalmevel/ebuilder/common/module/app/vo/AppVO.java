/*
 * Holds an application's data as it moves between the API and the entity layer. Validation groups
 * control the id: under NullGroup it must be null, and under NotNullGroup it must be present. The
 * other constraints declare no group, so they run only when validation uses the Default group.
 * Jackson writes ids marked with ToStringSerializer as JSON strings. buildEntity turns the object
 * into an AppEntity, changes coverType into a lower-case string, fills in a default app type and
 * passes parentId on only for one app type.
 */
package com.zalmevel.ebuilder.common.module.app.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.module.app.enums.AppType;
import com.zalmevel.ebuilder.common.module.app.enums.CoverType;
import com.zalmevel.ebuilder.common.module.app.enums.Scope;
import com.zalmevel.ebuilder.common.vo.BaseVO;
import com.zalmevel.ebuilder.common.vo.validation.NotNullGroup;
import com.zalmevel.ebuilder.common.vo.validation.NullGroup;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Null;

/**
 * Extends BaseVO and overrides its buildEntity, so callers that hold a BaseVO get an AppEntity.
 */
@ApiModel("应用信息VO")
public class AppVO extends BaseVO {

    /**
     * 应用id
     */
    @Null(groups = NullGroup.class)
    @NotNull(groups = NotNullGroup.class, message = "应用id不能为空")
    @ApiModelProperty(value = "应用id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    /**
     * 应用名称
     */
    @NotBlank(message = "应用名称不能为空")
    @ApiModelProperty(value = "应用名称", required = true)
    private String name;
    /**
     * 应用名称多语言标签
     */
    @ApiModelProperty(value = "应用名称多语言标签")
    private Long nameLabelId;
    /**
     * 应用简称
     */
    @ApiModelProperty(value = "应用简称")
    private String shortName;

    /**
     * Optional, with no constraint; copied to the entity unchanged.
     */
    @ApiModelProperty(value = "应用描述")
    private String description;

    /**
     * Required under the Default group, where null, empty or whitespace-only values fail NotBlank.
     */
    @NotBlank(message = "应用图标不能为空")
    @ApiModelProperty(value = "图标路径", required = true)
    private String iconPath;

    /**
     * 封面类型
     */
    @NotNull(message = "封面类型不能为空")
    @ApiModelProperty(value = "封面类型", required = true)
    private CoverType coverType;

    /**
     * 封面路径
     */
    @ApiModelProperty(value = "封面路径")
    private String coverPath;

    /**
     * 所属分组
     */
    @ApiModelProperty(value = "所属分组")
    private Long folder;

    /**
     * 适用终端类型
     */
    @ApiModelProperty(value = "适用终端类型", required = true)
    private Scope scope;

    /**
     * Optional; buildEntity copies it to the entity as it is.
     */
    @ApiModelProperty(value = "所属机构", required = false)
    private Long orgId;

    /**
     * ToStringSerializer writes this value as a JSON string rather than a number.
     */
    @ApiModelProperty(value = "文档目录id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long docDirId;

    /**
     * May be null; buildEntity then stores type code 1 in the entity.
     */
    @ApiModelProperty(value = "应用类型")
    private AppType appType;

    /**
     * Reaches the entity only when appType's code is 2; for any other type, or a null type, it is
     * dropped.
     */
    @ApiModelProperty(value = "父应用id")
    private Long parentId;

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

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CoverType getCoverType() {
        return coverType;
    }

    public void setCoverType(CoverType coverType) {
        this.coverType = coverType;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public Long getFolder() {
        return folder;
    }

    public void setFolder(Long folder) {
        this.folder = folder;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getDocDirId() {
        return docDirId;
    }

    public void setDocDirId(Long docDirId) {
        this.docDirId = docDirId;
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Copies fields one by one into a new AppEntity, with no null checks except on appType. A null
     * coverType makes coverType.name() throw, so validation must run first.
     */
    @Override
    public AppEntity buildEntity() {
        AppEntity app = new AppEntity();
        app.setId(id);
        app.setName(name);
        app.setNameLabelId(nameLabelId);
        app.setShortName(shortName);
        app.setDescription(description);
        app.setIconPath(iconPath);
        // The folder id is copied without any lookup or check.
        app.setFolder(folder);
        // scope passes through as the enum itself, unlike coverType, which is turned into a
        // string.
        app.setScope(scope);
        // coverType is required by validation, so it is not null-checked here; the entity
        // stores the enum name in lower case.
        app.setCoverType(coverType.name().toLowerCase());
        // coverPath is copied whatever the coverType, including when it is null.
        app.setCoverPath(coverPath);
        app.setOrgId(orgId);
        // Example: with no appType the entity gets 1; with an appType whose getType() returns 2,
        // it gets 2.
        app.setAppType(appType == null ? 1 : appType.getType());

        // Example: appType code 2 copies parentId; code 1, or a null appType, leaves the entity's
        // parentId unset.
        if (appType != null && appType.getType() == 2) {
            app.setParentId(parentId);
        }
        return app;
    }


}
