/*
 * Maps an ebdf_right_sql_temp row that holds a named SQL text for an app.
 */
package com.zalmevel.ebuilder.form.core.dao.permission.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_right_sql_temp")
public class RightSqlTempPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;
    private String sqlContent;
    private String sqlName;
    /**
     * Has no ToStringSerializer, so unlike appId it goes to JSON as a number.
     */
    private Long sqlNameLabel;
}
