/*
 * Keeps the list-level personalization settings for one page, component and user. Each row of
 * ebdd_list_personalization, mapped by MyBatis-Plus, carries a tab style, a tab group id, a module
 * key and a free-form configuration string. The page and user ids are written to JSON as strings.
 * The length limits on tabStyle, groupId, compId and moduleKey apply only when Bean Validation
 * runs.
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
 * @Description 列表个性化设置表实体
 */
@TableName("ebdd_list_personalization")
public class TablePersonalizationEntity extends BaseEntity implements Serializable {

    /**
     * 页面Id
     */
    @ApiModelProperty(value = "页面Id")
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
     * tab页样式
     */
    @Size(max = 10, message = "编码长度不能超过10")
    @Length(max = 10, message = "编码长度不能超过10")
    @ApiModelProperty(value = "tab页样式")
    private String tabStyle;
    /**
     * tab所属groupid
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "tab所属groupid")
    private String groupId;
    /**
     * 模块标识
     */
    @Size(max = 100, message = "编码长度不能超过100")
    @Length(max = 100, message = "编码长度不能超过100")
    @ApiModelProperty(value = "模块标识")
    private String moduleKey;
    /**
     * 其他配置
     */
    private String otherConfig;

    /**
     * This id is serialized as a JSON string, so an id like 9007199254740993 keeps its last digit
     * in a browser.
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

    public String getTabStyle() {
        return tabStyle;
    }

    /**
     * The tab style is limited to 10 characters, much shorter than the other strings. An
     * 11-character value fails validation, although the setter still accepts it.
     */
    public void setTabStyle(String tabStyle) {
        this.tabStyle = tabStyle;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * The group id is limited to 100 characters and, like the other strings, may be null.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    /**
     * Unlike the other strings, otherConfig has neither a size constraint nor a Swagger
     * description, so validation places no length limit on it.
     */
    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }
}
