/*
 * Names the kinds of batch setting (base, permission, button, comment, import/export) as plain
 * constants carrying no extra data.
 */
package com.zalmevel.ebuilder.form.base.enums;

public enum BatchSettingEnum {

    /**
     * 基本设置
     */
    batchBase,
    /**
     * 权限设置
     */
    batchAuth,
    /**
     * 按钮设置
     */
    batchButton,
    /**
     * 评论设置
     */
    batchComment,
    /**
     * 导入导出
     */
    batchImpExp,
}
