package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * Lifecycle states of a rollback record, from UNDO through a terminal result.
 */
public enum RollBackStatusEnum {

    UNDO, // 未回滚
    ROLLING, // 正在执行回滚
    FAIL, // 回滚失败
    SUCCESS, // 回滚成功
    INCOMPLETE, // 不完整的
    SKIP, // 跳过
    NEEDLESS; // 无需执行回滚sql
}
