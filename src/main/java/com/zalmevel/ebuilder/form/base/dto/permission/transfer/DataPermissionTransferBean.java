/*
 * Holds a data-permission object's id and name, a default list id and the chosen data ids as one
 * string; both Long ids serialize to JSON as strings.
 */
package com.zalmevel.ebuilder.form.base.dto.permission.transfer;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

@Data
public class DataPermissionTransferBean {
    /**
     * 数据权限对象id
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long objId;
    /**
     * 数据权限对象名称
     */
    private String objName;
    /**
     * 默认列表id
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long defaultListId;
    /**
     * 选择的数据
     */
    private String dataIds;
}
