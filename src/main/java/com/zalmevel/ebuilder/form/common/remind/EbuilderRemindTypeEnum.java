package com.zalmevel.ebuilder.form.common.remind;

/**
 * Sources of a form remind.
 */
public enum EbuilderRemindTypeEnum {
    comment
}
