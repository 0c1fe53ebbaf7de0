/*
 * Describes one entry in a batch permission operation by adding fields to BatchAuthObject. The
 * added fields are the permission config type, table type, owning object or view, display order,
 * field mapping and matrix settings. Jackson writes objId and fieldMapping as JSON strings, which
 * keeps 64-bit ids exact in clients that read numbers as doubles.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.client.service.permission.batchpermission.BatchAuthObject;
import com.zalmevel.ebuilder.form.common.entity.permission.PermissionConfigEnum;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Lombok's generated all-args constructor covers only this class's fields. With callSuper = false,
 * equals and hashCode ignore the inherited id and name, so two entries that differ only there
 * compare equal.
 */
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
public class BatchPermissionObject extends BatchAuthObject {
    /**
     * 添加权限配置类型
     */
    private PermissionConfigEnum type;

    /**
     * 表类型
     */
    private String tableType;

    /**
     * 所属对象id或视图id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 所属对象名称或视图名称
     */
    private String objName;

    /**
     * 显示顺序
     */
    private int showOrder;

    /**
     *  字段、控件映射ID；当类型是字段时：这个ID是明细ID；当类型是表单控件时：这个ID是明细ID；
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldMapping;

    /**
     * 矩阵字段，格式|字段ID_表单ID|字段ID1_表单ID1|
     */
    private String matrixFieldMapping;

    /**
     * 匹矩阵配中条件数据
     */
    private String matrixConditionData;

    /**
     * Passes id and name to the parent; showOrder stays 0 and fieldMapping and both matrix fields
     * stay null.
     */
    public BatchPermissionObject(Long id, String name, PermissionConfigEnum type,String tableType, Long objId, String objName) {
        super(id, name);
        this.type = type;
        this.tableType = tableType;
        this.objId = objId;
        this.objName = objName;
    }
}
