/*
 * Maps one ebdf_list_statistics_join row, which ties a statisticsId to two Long values, field1 and
 * field2. All three Longs carry ToStringSerializer, so JSON output gives them as strings. Equals
 * and hashCode also compare the inherited EBBaseEntity fields.
 */
package com.zalmevel.ebuilder.form.core.dao.list.statistics.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list_statistics_join")
public class ListStatisticsJoinPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long field1;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long field2;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long statisticsId;
}
