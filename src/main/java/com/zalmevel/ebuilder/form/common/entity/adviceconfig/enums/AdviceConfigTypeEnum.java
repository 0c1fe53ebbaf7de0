/*
 * The two advice kinds, which Jackson writes as their constant names.
 */
package com.zalmevel.ebuilder.form.common.entity.adviceconfig.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.STRING)
public enum AdviceConfigTypeEnum {
    EBUILDERBROWSER, LIST
}
