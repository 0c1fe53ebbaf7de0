/*
 * Stores one user's personalization of a single tab in a list component. Each row of
 * ebdd_list_personal_tab, mapped by MyBatis-Plus, joins a page, component, user and module key to
 * a tab id and name, together with a display order and a visibility flag. The page and user ids
 * serialize to JSON strings. The string length limits are checked only when Bean Validation runs
 * on the entity.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Length;

/**
 * @Description 个性化设置标签页表实体
 */
@TableName("ebdd_list_personal_tab")
public class TablePersonalTabEntity extends BaseEntity implements Serializable {

    /**
     * 页面id
     */
    @ApiModelProperty(value = "页面id")
    @JsonSerialize(
            using = ToStringSerializer.class
    )
    private Long pageId;
    /**
     * 组件id
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "组件id")
    private String compId;
    /**
     * 人员id
     */
    @ApiModelProperty(value = "人员id")
    @JsonSerialize(
            using = ToStringSerializer.class
    )
    private Long userId;
    /**
     * tab页id
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "tab页id")
    private String tabId;
    /**
     * tab页名称
     */
    @Size(max = 200, message = "编码长度不能超过200")
    @Length(max = 200, message = "编码长度不能超过200")
    @ApiModelProperty(value = "tab页名称")
    private String tabName;
    /**
     * 顺序
     */
    @ApiModelProperty(value = "顺序")
    private Integer dspOrder;
    /**
     * 是否显示
     */
    @ApiModelProperty(value = "是否显示")
    private Integer isShow;
    /**
     * 模块标识
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "模块标识")
    private String moduleKey;

    /**
     * ToStringSerializer emits this id as a JSON string, so a client receives the exact digits
     * even past 2^53.
     */
    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    /**
     * Like pageId, the user id is written to JSON as a string.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getTabId() {
        return tabId;
    }

    /**
     * The setter stores any length, and the 100-character cap is enforced only by validation. Null
     * passes that check.
     */
    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabName() {
        return tabName;
    }

    /**
     * The tab name is capped at 200 characters. For example, a 201-character name fails
     * validation.
     */
    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public Integer getDspOrder() {
        return dspOrder;
    }

    /**
     * The order is nullable and unchecked, so duplicate or missing values are stored as given.
     */
    public void setDspOrder(Integer dspOrder) {
        this.dspOrder = dspOrder;
    }

    public Integer getIsShow() {
        return isShow;
    }

    /**
     * The visibility flag is an Integer, not a boolean, so null, 0 and any other number are all
     * kept unchanged.
     */
    public void setIsShow(Integer isShow) {
        this.isShow = isShow;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    /**
     * The module key shares the 100-character limit used by the compId and tabId fields.
     */
    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }
}
