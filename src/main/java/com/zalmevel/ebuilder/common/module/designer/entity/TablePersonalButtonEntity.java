/*
 * Describes one user's saved placement of a single list button. Each row of the
 * ebdd_list_personal_button table, mapped by MyBatis-Plus, ties a page, component, user and module
 * key to a button id, name and key, along with a display order and a quick-show value. The length
 * limits on the string fields are declared for Bean Validation and apply only when a validator
 * runs, not in the setters. The page and user ids are written to JSON as strings, so long ids keep
 * every digit in JavaScript clients.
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
 * @Description 个性化设置按钮位置表实体
 */
@TableName("ebdd_list_personal_button")
public class TablePersonalButtonEntity extends BaseEntity implements Serializable {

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
     * 按钮id
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "按钮id")
    private String buttonId;
    /**
     * 按钮名称
     */
    @Size(max = 200, message = "编码长度不能超过200")
    @Length(max = 200, message = "编码长度不能超过200")
    @ApiModelProperty(value = "按钮名称")
    private String buttonName;
    /**
     * 顺序
     */
    @ApiModelProperty(value = "顺序")
    private Integer dspOrder;
    /**
     * 快捷显示
     */
    @ApiModelProperty(value = "快捷显示")
    private Integer quickShow;
    /**
     * 按钮key值
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "按钮key值")
    private String buttonKey;
    /**
     * 模块标识
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "模块标识")
    private String moduleKey;

    /**
     * ToStringSerializer writes this id as a JSON string. For example, 9007199254740993 reaches a
     * browser as "9007199254740993" instead of being rounded to the nearest double,
     * 9007199254740992.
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

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getButtonId() {
        return buttonId;
    }

    /**
     * The setter accepts any length. The 100-character limit on buttonId is reported only during
     * validation, and a null value passes that check.
     */
    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public String getButtonName() {
        return buttonName;
    }

    /**
     * The button name allows 200 characters, twice the limit of the id and key fields. For
     * example, a 150-character name is valid while a 150-character buttonId is not.
     */
    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public Integer getDspOrder() {
        return dspOrder;
    }

    /**
     * The order is a nullable Integer with no range check, so code that sorts these rows must
     * handle null and repeated values.
     */
    public void setDspOrder(Integer dspOrder) {
        this.dspOrder = dspOrder;
    }

    public Integer getQuickShow() {
        return quickShow;
    }

    /**
     * No set of allowed values is enforced here, so any Integer, or null, is kept exactly as
     * given.
     */
    public void setQuickShow(Integer quickShow) {
        this.quickShow = quickShow;
    }

    public String getButtonKey() {
        return buttonKey;
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }
}
