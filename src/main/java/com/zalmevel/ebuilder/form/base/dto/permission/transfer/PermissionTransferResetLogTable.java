package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import com.zalmevel.ebuilder.form.common.entity.permission.ResetLog;
import lombok.Data;

import java.util.List;

/**
 * 移交运行日志
 * 表格数据
 */
@Data
public class PermissionTransferResetLogTable {
    /**
     * 表格总数量
     */
    private Long resetLogCount;
    /**
     * 表格数据
     */
    private List<ResetLog> resetLogList;

}
