/*
 * Maps an ebdf_add_data_limit row with a current count, a limit count and an Integer needRemind.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_add_data_limit")
public class AddDataLimitPO extends EBBaseEntity {

    /**
     * Both counts are Longs written to JSON as strings, so a client compares them as text unless
     * it parses them first.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long currentCount;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long limitCount;
    private Integer needRemind;
}
