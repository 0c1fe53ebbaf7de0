/*
 * Describes one detail entry of a permission handover log: the object acted on with its type, id
 * and name, an operate status of 0, 1 or 2, and the data-permission fields. Lombok generates
 * accessors, equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import lombok.Data;

/**
 * 权限交接日志信息
 */
@Data
public class PermissionTransferLogDetailVO {
    /**
     * Long ids are written as JSON strings so that values above 2^53 stay exact for JavaScript
     * clients.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long id;
    @JsonSerialize(using= ToStringSerializer.class)
    private Long logId;
    /**
     * 操作对象类型
     */
    private TransferObjectType objectType;
    /**
     * 操作内容id
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long objectId;
    /**
     * 操作内容名称
     */
    private String objectName;
    /**
     * 操作状态
     * 0表示操作成功
     * 1表示操作失败
     * 2表示部分失败
     */
    private Integer operateStatus;

    /*数据权限交接operateType会使用到下列关系存在不同的传值，其它情况均为0*/
    /**
     * 数据权限对象id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    /**
     * 数据权限对象名称
     */
    private String objName;

    /**
     * 操作的数据
     */
    private String dataIds;

    private String errLog;
    private String permission;

    /**
     * 操作内容
     */
    private String operateContent;

}
