/*
 * Module-level row of ebdf_obj_tpa_config holding an allow flag per module and menu type, without
 * the scheme id of the detail row. It follows the same Jackson rules as the other entities.
 */
package com.zalmevel.ebuilder.form.apprun.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

/**
 * 允许设置
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("ebdf_obj_tpa_config")
public class EbuilderTpaMenuSetPO extends EBBaseEntity {


    /**
     * 模块id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 允许设置菜单类型 1、列表 2、列表按钮 3、关联推送
     */
    private String menuType;

    /**
     * 状态 0否 1是
     */
    private Integer allowSet;

    /**
     * The Long is written as a JSON string, keeping large ids exact for JavaScript clients.
     */
    public Long getObjId() {
        return this.objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * Stored as a String code, while EbuilderTpaMenuSetRequest carries a MenuType enum.
     */
    public String getMenuType() {
        return this.menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    /**
     * Boxed Integer; a null value means not set and is left out of JSON.
     */
    public Integer getAllowSet() {
        return this.allowSet;
    }

    public void setAllowSet(Integer allowSet) {
        this.allowSet = allowSet;
    }
}
