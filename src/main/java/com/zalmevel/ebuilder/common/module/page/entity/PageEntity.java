/*
 * Holds one page's record: names and label id, owning app and group, layout, type and order,
 * terminal scope, status flags, access-control lists, and display data about its creator and last
 * editor. Only two methods do more than get or set: setTerminalScope parses comma-separated
 * terminal names into terminalScopes and rebuilds the string from that list, and getMatrixRight
 * reports null as 0. Jackson annotations shape its JSON: several Long ids become strings, groupId
 * and the raw scope string are left out, the scope list appears under the key terminalScope, and
 * refId is dropped when null.
 */
package com.zalmevel.ebuilder.common.module.page.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.vo.ThumbnailVO;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.common.module.page.enums.PageType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PageEntity extends BaseEntity {
    private String name;
    private String defaultName;
    /**
     * 页面名称国际化标签
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;
    /**
     * 所属应用
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appid = -1L;
    /**
     * 展示方式
     */
    @Deprecated
    private String displayType;
    /**
     * 布局类型
     */
    private LayoutType layoutType;
    /**
     * Boxed, so it may be null, whereas PageGroupEntity's showOrder is a primitive int.
     */
    private Integer showOrder;
    // 页面类型
    private PageType type;
    /**
     * 关联id
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String refId;
    /**
     * 所属分组
     */
    @JsonIgnore
    private Long groupId;
    /**
     * 分组信息
     */
    private PageGroupEntity group;
    /**
     * 缩略图
     */
    private List<ThumbnailVO> thumbnails;
    private boolean myCreate;
    /**
     * 最后修改人头像
     */
    private String lastOperatorAvatar;
    /**
     * Comma-joined enum names that only setTerminalScope writes, rebuilding them from
     * terminalScopes. The field is hidden from JSON, where the list takes the key terminalScope
     * instead.
     */
    @JsonIgnore
    private String terminalScope;

    /**
     * 终端范围
     */
    @JsonProperty("terminalScope")
    private List<TerminalType> terminalScopes = new ArrayList<>();

    /**
     * Written to JSON as a string, as are nameLabelId and appid. This keeps values above 2^53
     * exact for readers that parse JSON numbers as doubles, such as JavaScript.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long modifier;

    /**
     * Primitive ints, so each reads 0 until it is set.
     */
    private int isSys;
    private int isEnabled;
    private int rightCount;
    /**
     * 所属模块
     */
    private BelongModule belongModule;
    /**
     * Uses the same enum as belongModule but is set separately.
     */
    private BelongModule refModule;
    /**
     * Null until set; unlike terminalScopes, these lists get no empty default.
     */
    private List<DataRightVO> viewRight;
    private List<DataRightVO> disableRight;
    /**
     * 仅管理员可见
     */
    private Integer onlyVisibleToAdmin;
    /**
     * 关联公共样式id
     */
    private Long refThemeId;
    /**
     * 所有人可见
     */
    private Integer allViewRight;
    /**
     * 外部用户可见
     */
    private Integer allExternalViewRight;
    /**
     * 用户基于分类的自定义权限数据
     */
    private String customRightGroup;


    /**
     * 创建人
     */
    private String creatorName;
    /**
     * 矩阵权限
     */
    private Integer matrixRight;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    /**
     * Gives -1, not null, when setAppid was never called, because the field starts at -1L.
     */
    public Long getAppid() {
        return appid;
    }

    public void setAppid(Long appid) {
        this.appid = appid;
    }

    @Deprecated
    public String getDisplayType() {
        return displayType;
    }

    @Deprecated
    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public PageType getType() {
        return type;
    }

    public void setType(PageType type) {
        this.type = type;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public PageGroupEntity getGroup() {
        return group;
    }

    public void setGroup(PageGroupEntity group) {
        this.group = group;
    }

    public List<ThumbnailVO> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<ThumbnailVO> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isMyCreate() {
        return myCreate;
    }

    public void setMyCreate(boolean myCreate) {
        this.myCreate = myCreate;
    }

    public String getLastOperatorAvatar() {
        return lastOperatorAvatar;
    }

    public void setLastOperatorAvatar(String lastOperatorAvatar) {
        this.lastOperatorAvatar = lastOperatorAvatar;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public String getTerminalScope() {
        return terminalScope;
    }

    /**
     * Parses a comma-separated list of TerminalType names into terminalScopes, then rebuilds
     * terminalScope from the whole list. Entries already present stay, and the list keeps
     * insertion order. For example, with the list at [PC], the input "MOBILE,PC" gives [PC,
     * MOBILE] and the string "PC,MOBILE".
     */
    public void setTerminalScope(String terminalScope) {
        // Null and empty input are treated alike and do not clear the list; they go through the
        // same parse as any other input.
        if (terminalScope == null || "".equals(terminalScope)) {
            terminalScope = "PC,MOBILE";
        }
        String[] scopes = terminalScope.split(",");
        for (String scope : scopes) {
            // Enum.valueOf is exact and case-sensitive. A name with spaces, such as " MOBILE" from
            // "PC, MOBILE", or an unknown name throws IllegalArgumentException, and any names
            // already added in this call stay in the list.
            TerminalType terminalType = TerminalType.valueOf(scope);
            // Skips duplicates, so "PC,PC" adds PC once.
            if (!terminalScopes.contains(terminalType)) {
                terminalScopes.add(terminalType);
            }
        }
        // Joins from the list rather than the input, so the string also covers scopes added
        // earlier or through setTerminalScopes.
        this.terminalScope = terminalScopes.stream().map(Enum::name).collect(Collectors.joining(","));
    }

    /**
     * Returns the stored list itself, so a caller's edits change this entity but leave
     * terminalScope as it was.
     */
    public List<TerminalType> getTerminalScopes() {
        return terminalScopes;
    }

    /**
     * Replaces the list without updating terminalScope. A later setTerminalScope merges into the
     * list given here, and fails with NullPointerException if that list was null.
     */
    public void setTerminalScopes(List<TerminalType> terminalScopes) {
        this.terminalScopes = terminalScopes;
    }

    public int getIsSys() {
        return isSys;
    }

    public void setIsSys(int isSys) {
        this.isSys = isSys;
    }

    public int getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(int isEnabled) {
        this.isEnabled = isEnabled;
    }

    public BelongModule getBelongModule() {
        return belongModule;
    }

    public void setBelongModule(BelongModule belongModule) {
        this.belongModule = belongModule;
    }
    public BelongModule getRefModule() {
        return refModule;
    }

    public void setRefModule(BelongModule refModule) {
        this.refModule = refModule;
    }

    public List<DataRightVO> getViewRight() {
        return viewRight;
    }

    public void setViewRight(List<DataRightVO> viewRight) {
        this.viewRight = viewRight;
    }

    public List<DataRightVO> getDisableRight() {
        return disableRight;
    }

    public void setDisableRight(List<DataRightVO> disableRight) {
        this.disableRight = disableRight;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public Integer getOnlyVisibleToAdmin() {
        return onlyVisibleToAdmin;
    }

    public void setOnlyVisibleToAdmin(Integer onlyVisibleToAdmin) {
        this.onlyVisibleToAdmin = onlyVisibleToAdmin;
    }

    public Long getRefThemeId() {
        return refThemeId;
    }

    public void setRefThemeId(Long refThemeId) {
        this.refThemeId = refThemeId;
    }

    public Integer getAllViewRight() {
        return allViewRight;
    }

    public void setAllViewRight(Integer allViewRight) {
        this.allViewRight = allViewRight;
    }

    public Integer getAllExternalViewRight() {
        return allExternalViewRight;
    }

    public void setAllExternalViewRight(Integer allExternalViewRight) {
        this.allExternalViewRight = allExternalViewRight;
    }

    public String getCustomRightGroup() {
        return customRightGroup;
    }

    public void setCustomRightGroup(String customRightGroup) {
        this.customRightGroup = customRightGroup;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * Reports a null field as 0, so callers can unbox to int without a null check, and
     * setMatrixRight(null) reads back as 0.
     */
    public Integer getMatrixRight() {
        if(matrixRight==null){
            return 0;
        }
        return matrixRight;
    }

    public void setMatrixRight(Integer matrixRight) {
        this.matrixRight = matrixRight;
    }

}
