/*
 * Lombok generates accessors, equals, hashCode and toString over the two flags, and both are
 * Boolean, so either may be null.
 */
package com.zalmevel.ebuilder.form.sdk.vo;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ButtonHideVo implements Serializable {
    /**
     * 是否有查看权限
     */
    private Boolean hasRight;
    /**
     * 是否要隐藏按钮,true代表隐藏
     */
    private Boolean needHide;
}
