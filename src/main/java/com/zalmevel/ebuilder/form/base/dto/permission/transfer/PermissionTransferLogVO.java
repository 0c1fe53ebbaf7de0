package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 权限交接日志信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PermissionTransferLogVO {
    /**
     * 主键id
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;
    /**
     * 操作时间
     */
    private String operateTime;
    /**
     * 操作人id（交接发起人）
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long operator;
    /**
     * 操作人名称（交接发起人）
     */
    private String operatorName;

    /**
     * 操作类型
     */
    private TransferOperateType operateType;
    /**
     * 操作状态
     */
    private Integer operateStatus;
    /**
     * 重置进度
     */
    private Integer resetRate;
    /**
     * 操作内容
     */
    private String operateContent;

}
