/*
 * Records, for one object, whether the settings menu of the given menuType may be set, through
 * allowSet. It holds values only. Jackson omits nulls, ignores unknown fields and writes objId as
 * a string.
 */
package com.zalmevel.ebuilder.form.common.entity.apprun;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * (EBUILDER_TPA_MENU_SET-菜单分配表)实体类
 **/
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EbuilderTpaMenuSet extends BaseEntity {

    /**
     * The string form keeps the 64-bit ID exact for JavaScript clients.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;

    /*
    * 菜单设置：
    * form(表单设置)/field(字段设置)/file(附件设置)/auth(权限设置)
    * code(状态码设置)/flow(流程设置)/association(关联设置)
    * button(新建按钮管理)/message(消息通知配置)/impexp(导入导出设置)
    *
    * */
    private String menuType;

    //允许设置
    private Integer allowSet;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getMenuType() {
        return menuType;
    }

    /**
     * Stored without checks. The names listed in the field comment match MenuType constant names,
     * so MenuType.valueOf on this value works only for those names and throws
     * IllegalArgumentException for any other value.
     */
    public void setMenuType(String menuType) {
        this.menuType = menuType;
    }

    public Integer getAllowSet() {
        return allowSet;
    }

    public void setAllowSet(Integer allowSet) {
        this.allowSet = allowSet;
    }
}
