/*
 * Row of ebdf_datalog_sharding_cfg, tying an app to a log table name and a primary object; id,
 * tenant, creator, times and delete type are inherited from EBBaseEntity.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_datalog_sharding_cfg")
public class DatalogShardingCfgPO extends EBBaseEntity {

    /**
     * Written to JSON as a string, so JavaScript clients keep every digit of a long id.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;
    private String logtableName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long primaryObjId;
}
