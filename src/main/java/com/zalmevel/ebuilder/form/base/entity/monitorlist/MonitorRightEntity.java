/*
 * Holds data permission flags for read, update and delete, each false until set, plus the IDs of
 * permitted buttons.
 */
package com.zalmevel.ebuilder.form.base.entity.monitorlist;

import lombok.Data;

import java.util.List;

@Data
public class MonitorRightEntity {

    /** 数据查看权限 */
    private boolean dataRead = false;
    /** 数据更新权限 */
    private boolean dataUpdate = false;
    /** 数据删除权限 */
    private boolean dataDelete = false;
    /** 按钮权限 */
    private List<Long> buttonIds;
}
