/*
 * Persistent row of ebdf_obj_tpa_dt_config pairing a module and a scheme with a menu type and an
 * allow flag. EBBaseEntity supplies the common columns. JSON output skips null fields, and input
 * ignores unknown properties.
 */
package com.zalmevel.ebuilder.form.apprun.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

/**
 * 明细方案 允许设置
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("ebdf_obj_tpa_dt_config")
public class EbuilderTpaMenuAllowSetDetailPO extends EBBaseEntity {


    /**
     * 模块id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 方案id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long funcId;

    /**
     * 允许设置菜单类型 1、列表 2、列表按钮 3、关联推送
     */
    private String menuType;

    /**
     * 状态 0否 1是
     */
    private Integer allowSet;

    /**
     * Both id fields use ToStringSerializer. For example, 9007199254740993 is written as
     * "9007199254740993", so JavaScript clients don't round it.
     */
    public Long getObjId() {
        return this.objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    /**
     * Scheme id, the field that the module-level EbuilderTpaMenuSetPO does not have.
     */
    public Long getFuncId() {
        return this.funcId;
    }

    public void setFuncId(Long funcId) {
        this.funcId = funcId;
    }

    public String getMenuType() {
        return this.menuType;
    }

    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    /**
     * Null when unset; with NON_NULL the property is then omitted from JSON rather than written as
     * null.
     */
    public Integer getAllowSet() {
        return this.allowSet;
    }

    public void setAllowSet(Integer allowSet) {
        this.allowSet = allowSet;
    }
}
