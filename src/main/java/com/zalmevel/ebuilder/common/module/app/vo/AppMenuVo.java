/*
 * Describes one menu entry of an app as sent by the client: its link target, open mode, optional
 * parent and visibility rules. buildEntity copies the menu's own fields onto an AppMenuEntity,
 * renaming params to pageParam and dataRightVOS to rights. appId and terminalType are validated
 * here, but buildEntity leaves them unset on the entity.
 */
package com.zalmevel.ebuilder.common.module.app.vo;

import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.app.entity.AppMenuEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.page.enums.PageType;
import com.zalmevel.ebuilder.common.vo.BaseVO;
import com.zalmevel.ebuilder.common.vo.validation.NotNullGroup;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@ApiModel("菜单VO")
public class AppMenuVo extends BaseVO {

    /**
     * Required only when NotNullGroup is validated; unlike the folder VO, no group forbids an id.
     */
    @NotNull(groups = {NotNullGroup.class},message = "菜单id不能为空")
    @ApiModelProperty(value = "菜单id")
    private Long id;

    /**
     * Carries no group, so this check belongs to the default validation group, like the remaining
     * constraints here.
     */
    @NotNull(message = "应用id不能为空")
    @ApiModelProperty(value = "应用id")
    private Long appId;

    @NotNull(message = "应用导航类型不能为空")
    @ApiModelProperty(value = "应用导航类型", required = true)
    private TerminalType terminalType;

    @NotBlank(message = "菜单名称不能为空")
    @ApiModelProperty(value = "菜单名称", required = true)
    private String name;

    /**
     * Passed to setPageId as text, with no check of its format.
     */
    @NotBlank(message = "链接地址不能为空")
    @ApiModelProperty(value = "链接地址", required = true)
    private String pageId;

    @NotNull(message = "链接类型不能为空")
    @ApiModelProperty(value = "链接类型", required = true)
    private PageType pageType;

    @NotBlank(message = "打开方式不能为空")
    @ApiModelProperty(value = "打开方式", required = true)
    private String openMode;

    /**
     * Optional and not validated; a null list reaches setRights as null.
     */
    @ApiModelProperty(value = "可见范围")
    private List<DataRightVO> dataRightVOS;

    /**
     * Free-form text with no validation, stored on the entity as pageParam.
     */
    @ApiModelProperty(value = "参数配置")
    private String params;

    /**
     * Optional; copied to the entity as given, null included.
     */
    @ApiModelProperty(value = "父级菜单id")
    private Long pid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public TerminalType getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(TerminalType terminalType) {
        this.terminalType = terminalType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public PageType getPageType() {
        return pageType;
    }

    public void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public String getOpenMode() {
        return openMode;
    }

    public void setOpenMode(String openMode) {
        this.openMode = openMode;
    }

    public List<DataRightVO> getDataRightVOS() {
        return dataRightVOS;
    }

    public void setDataRightVOS(List<DataRightVO> dataRightVOS) {
        this.dataRightVOS = dataRightVOS;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    @Override
    public AppMenuEntity buildEntity() {
        AppMenuEntity appMenuEntity = new AppMenuEntity();
        // id may be null here when the request was not validated against NotNullGroup.
        appMenuEntity.setId(this.id);
        appMenuEntity.setName(this.name);
        appMenuEntity.setPageId(this.pageId);
        appMenuEntity.setPageType(this.pageType);
        appMenuEntity.setOpenMode(this.openMode);
        appMenuEntity.setPid(this.pid);
        appMenuEntity.setPageParam(this.params);
        appMenuEntity.setRights(this.dataRightVOS);
        return appMenuEntity;
    }
}
