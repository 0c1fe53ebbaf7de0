/*
 * Options bundle of four ignore flags plus a layout id and a terminal type. Lombok's @Data adds
 * accessors, equals, hashCode and toString to it.
 */
package com.zalmevel.ebuilder.form.sdk.dto;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class GetButtonDto {


    /**
     * Sets all four flags to true and leaves layoutId and terminalType null.
     */
    public static final GetButtonDto ignoreAll = new GetButtonDto(true, true, true, true);

    /**
     * Sets all four flags to false; layoutId and terminalType stay null.
     */
    public static final GetButtonDto noIgnore = new GetButtonDto(false, false, false, false);

    ////忽略是否启用
    private boolean ignoreOpen;
    ////忽略权限
    private boolean ignorePermission;
    ////忽略位置
    private boolean ignorePosition;
    ////忽略条件
    private boolean ignoreCondition;

    private Long layoutId;

    private TerminalType terminalType;

    /**
     * Sets only the four flags, so layoutId and terminalType remain null.
     */
    public GetButtonDto(boolean ignoreOpen, boolean ignorePermission, boolean ignorePosition, boolean ignoreCondition) {
        this.ignoreOpen = ignoreOpen;
        this.ignorePermission = ignorePermission;
        this.ignorePosition = ignorePosition;
        this.ignoreCondition = ignoreCondition;
    }

}
