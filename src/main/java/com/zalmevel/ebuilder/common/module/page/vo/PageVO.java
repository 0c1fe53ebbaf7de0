/*
 * Holds the page fields a client submits, with bean-validation rules, and turns them into a
 * PageEntity through buildEntity. The id must be null under NullGroup and non-null under
 * NotNullGroup, so the group being validated decides whether an id may be supplied. Permission
 * fields are kept here as raw JSON strings and are parsed into DataRightVO lists only inside
 * buildEntity.
 */
package com.zalmevel.ebuilder.common.module.page.vo;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.common.module.page.enums.PageType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.vo.BaseVO;
import com.zalmevel.ebuilder.common.vo.validation.NotNullGroup;
import com.zalmevel.ebuilder.common.vo.validation.NullGroup;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Null;

public class PageVO extends BaseVO {

    /**
     * 页面id
     */
    @Null(groups = NullGroup.class)
    @NotNull(groups = NotNullGroup.class, message = "页面id不能为空")
    @ApiModelProperty("页面id")
    private Long id;

    /**
     * Carries no groups attribute, so it belongs to the Default group and is checked only when
     * validation includes Default.
     */
    @NotBlank(message = "页面名称不能为空")
    @ApiModelProperty(value = "页面名称", required = true)
    private String name;

    @ApiModelProperty("页面名称多语言标签")
    private Long nameLabelId;

    @ApiModelProperty("分组id")
    private Long groupId = -1L;

    @ApiModelProperty("应用id")
    private Long appid;

    /**
     * 终端类型
     */
    @NotBlank(message = "适用端类型不能为空")
    @ApiModelProperty(value = "适用端类型", required = true)
    private String scope;

    /**
     * 布局类型
     */
    @ApiModelProperty(value = "布局类型", required = true)
    private LayoutType layoutType;

    /**
     * Primitive flags default to 0, so a request that omits them builds an entity with isEnabled
     * and isSys both 0.
     */
    @ApiModelProperty("是否启用")
    private int isEnabled = 0;

    @ApiModelProperty("是否系统页")
    private int isSys = 0;

    /**
     * Starts as EB_PAGE and is copied to the entity's belongModule. refModule below has no default
     * and stays null unless set.
     */
    @ApiModelProperty(value = "所属模块", required = true)
    private BelongModule module = BelongModule.EB_PAGE;

    /**
     * 查看权限
     */
    @ApiModelProperty("页面权限")
    private String viewRight;
    /**
     * 使用的禁用数据权限
     */
    @ApiModelProperty("在使用范围中禁用")
    private String disableRight;

    @ApiModelProperty("关联id")
    private String refId;

    @ApiModelProperty(value = "关联模块")
    private BelongModule refModule;

    /**
     * Copied to the entity as refThemeId; the dataType hint only affects the generated API docs.
     */
    @ApiModelProperty(value = "关联页面主题id", dataType = "Long")
    private Long refPageThemeId;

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

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getAppid() {
        return appid;
    }

    public void setAppid(Long appid) {
        this.appid = appid;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public int getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(int isEnabled) {
        this.isEnabled = isEnabled;
    }

    public int getIsSys() {
        return isSys;
    }

    public void setIsSys(int isSys) {
        this.isSys = isSys;
    }

    public BelongModule getModule() {
        return module;
    }

    public void setModule(BelongModule module) {
        this.module = module;
    }

    public String getViewRight() {
        return viewRight;
    }

    public void setViewRight(String viewRight) {
        this.viewRight = viewRight;
    }

    public String getDisableRight() {
        return disableRight;
    }

    public void setDisableRight(String disableRight) {
        this.disableRight = disableRight;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public BelongModule getRefModule() {
        return refModule;
    }

    public void setRefModule(BelongModule refModule) {
        this.refModule = refModule;
    }

    public Long getRefPageThemeId() {
        return refPageThemeId;
    }

    public void setRefPageThemeId(Long refPageThemeId) {
        this.refPageThemeId = refPageThemeId;
    }

    /**
     * Creates a fresh PageEntity and sets its type to PageType.PAGE whatever the caller sent. The
     * id is not copied, and scope is stored as terminalScope.
     */
    @Override
    public PageEntity buildEntity() {
        PageEntity page = new PageEntity();
        page.setName(name);
        page.setNameLabelId(nameLabelId);
        page.setAppid(appid);
        page.setType(PageType.PAGE);
        // A null groupId, possible through setGroupId(null), is replaced by -1, the same value the
        // field starts with. A groupId of 7 passes through as 7.
        page.setGroupId(groupId == null ? -1 : groupId);
        page.setTerminalScope(scope);
        page.setLayoutType(layoutType);
        page.setIsEnabled(isEnabled);
        page.setIsSys(isSys);
        page.setBelongModule(module);
        page.setRefModule(refModule);
        page.setRefId(refId);
        page.setRefThemeId(refPageThemeId);

        // A null viewRight leaves the entity's viewRight unset; a non-null string is parsed by
        // JSONUtil.parseToList as a list of DataRightVO.
        if (viewRight != null) {
            page.setViewRight(JSONUtil.parseToList(viewRight, DataRightVO.class));
        }
        // disableRight is handled the same way and independently of viewRight, so either can be
        // set without the other.
        if (disableRight != null) {
            page.setDisableRight(JSONUtil.parseToList(disableRight, DataRightVO.class));
        }
        return page;
    }
}
