/*
 * Links an item id to a relation given by a type and a string id, and carries two lists of data
 * rights, one for visibility and one for disabling. Accessors store and return the given
 * references without copying or checking them.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.PermissionRelationType;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class PermissionRelationEntity extends BaseEntity {

    /**
     * 关联权限类型
     */
    @ApiModelProperty(name = "relationType", dataType = "PermissionRelationType", value = "关联权限类型")
    private PermissionRelationType relationType;

    /**
     * 关联id
     */
    @ApiModelProperty(name = "relationId", dataType = "String", value = "关联id")
    private String relationId;

    /**
     * 元素id
     */
    @ApiModelProperty(name = "itemId", dataType = "String", value = "元素id")
    private String itemId;

    /**
     * 可见权限列表
     */
    @JsonIgnore
    @ApiModelProperty(name = "rights", dataType = "List", value = "可见权限")
    private List<DataRightVO> rights;

    /**
     * 禁用权限列表
     */
    @JsonIgnore
    @ApiModelProperty(name = "disableRights", dataType = "List", value = "禁用权限")
    private List<DataRightVO> disableRights;

    public PermissionRelationType getRelationType() {
        return relationType;
    }

    public void setRelationType(PermissionRelationType relationType) {
        this.relationType = relationType;
    }

    /**
     * The relation id is a String, not a Long, so it needs no ToStringSerializer and is written to
     * JSON as given.
     */
    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * rights and disableRights are both JsonIgnore, so Jackson neither writes nor reads either
     * list; they are filled only in code through these setters.
     */
    public List<DataRightVO> getRights() {
        return rights;
    }

    public void setRights(List<DataRightVO> rights) {
        this.rights = rights;
    }

    public List<DataRightVO> getDisableRights() {
        return disableRights;
    }

    public void setDisableRights(List<DataRightVO> disableRights) {
        this.disableRights = disableRights;
    }
}
