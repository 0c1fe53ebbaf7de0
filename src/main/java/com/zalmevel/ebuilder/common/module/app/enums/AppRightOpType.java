/*
 * Names the two kinds of change applied to an app right.
 */
package com.zalmevel.ebuilder.common.module.app.enums;

public enum AppRightOpType {
    ADD,//新增
    DEL//删除
}
