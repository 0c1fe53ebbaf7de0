/*
 * Three display positions for a button list, each with a lowercase desc string; the OBJECT shape
 * makes Jackson write a constant as an object exposing desc.
 */
package com.zalmevel.ebuilder.form.common.entity.button.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ButtonListShowType {
    /**
     * 普通
     */
    Normal("normal"),
    /**
     * 第三方后
     */
    ThirdBack("thirdback"),
    /**
     * 第三方前
     */
    ThirdBefore("thirdbefore"),
    ;

    private String desc;

    ButtonListShowType(String desc){
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
