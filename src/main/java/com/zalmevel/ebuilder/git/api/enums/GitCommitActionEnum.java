package com.zalmevel.ebuilder.git.api.enums;

/**
 * actions[][action]
 * (以下值) 要执行的操作
 */
public enum GitCommitActionEnum {
    /**
     * 创建文件
     */
    create,
    /**
     * 删除文件
     */
    delete,
    /**
     * 移动文件
     */
    move,
    /**
     * 更新文件
     */
    update,
    /**
     * 变更文件可执行位
     */
    chmod;
}
