/*
 * Records how one user has personalized a single column of a list. Each row of
 * ebdd_list_personal_column links a page, component, user and module key to a column id and name,
 * and adds a display order, a visibility flag, the owning sub-form, and fixed-column and freeze
 * settings. MyBatis-Plus maps the class to that table, and Jackson writes the page and user ids as
 * strings. The 100- and 200-character limits on the strings are declarative and take effect only
 * when Bean Validation is applied. The Integer flags and orders are nullable and unchecked, so
 * readers get back exactly what was stored.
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
 * @Description 个性化设置字段表实体
 */
@TableName("ebdd_list_personal_column")
public class TablePersonalColumnEntity extends BaseEntity implements Serializable {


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
     * 显示列id
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "显示列id")
    private String listColumnId;
    /**
     * 显示列名称
     */
    @Size(max = 200, message = "编码长度不能超过200")
    @Length(max = 200, message = "编码长度不能超过200")
    @ApiModelProperty(value = "显示列名称")
    private String listColumnName;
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
     * 所属明细表名
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "所属明细表名")
    private String subFormName;
    /**
     * 所属明细表id
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "所属明细表id")
    private String subFormId;
    /**
     * 锁定列
     */
    @ApiModelProperty(value = "锁定列")
    private Integer columnFixed;
    /**
     * 个性化设置锁定列
     */
    @ApiModelProperty(value = "个性化设置锁定列")
    private Integer freezeChecked;
    /**
     * 个性化设置锁定列排序
     */
    @ApiModelProperty(value = "个性化设置锁定列排序")
    private Integer freezeOrder;

    /**
     * 模块标识
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "模块标识")
    private String moduleKey;

    /**
     * This id is serialized as a JSON string, so values above 2^53 survive a round trip through
     * JavaScript unchanged.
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
     * Like pageId, this id is written to JSON as a string rather than as a number.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getListColumnId() {
        return listColumnId;
    }

    /**
     * A null value passes the 100-character constraint, so a row can carry no column id unless
     * other code rejects it.
     */
    public void setListColumnId(String listColumnId) {
        this.listColumnId = listColumnId;
    }

    public String getListColumnName() {
        return listColumnName;
    }

    /**
     * The column name may hold 200 characters, while the column id is limited to 100.
     */
    public void setListColumnName(String listColumnName) {
        this.listColumnName = listColumnName;
    }

    public Integer getDspOrder() {
        return dspOrder;
    }

    public void setDspOrder(Integer dspOrder) {
        this.dspOrder = dspOrder;
    }

    public Integer getIsShow() {
        return isShow;
    }

    /**
     * Visibility is kept as an Integer rather than a boolean, so null, 0 and any other number are
     * all stored unchanged.
     */
    public void setIsShow(Integer isShow) {
        this.isShow = isShow;
    }

    public String getSubFormName() {
        return subFormName;
    }

    /**
     * The sub-form name and the sub-form id are independent strings, each limited to 100
     * characters. Nothing in this class keeps the two consistent with each other.
     */
    public void setSubFormName(String subFormName) {
        this.subFormName = subFormName;
    }

    public String getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(String subFormId) {
        this.subFormId = subFormId;
    }

    public Integer getColumnFixed() {
        return columnFixed;
    }

    /**
     * columnFixed is separate from freezeChecked and freezeOrder, and setting one of them never
     * changes the others.
     */
    public void setColumnFixed(Integer columnFixed) {
        this.columnFixed = columnFixed;
    }

    public Integer getFreezeChecked() {
        return freezeChecked;
    }

    public void setFreezeChecked(Integer freezeChecked) {
        this.freezeChecked = freezeChecked;
    }

    public Integer getFreezeOrder() {
        return freezeOrder;
    }

    /**
     * The freeze order is a nullable Integer with no range check, and it is kept apart from
     * dspOrder, so a column can hold different values in the two orderings.
     */
    public void setFreezeOrder(Integer freezeOrder) {
        this.freezeOrder = freezeOrder;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }
}
