/*
 * Row of ebdf_datalog_sharding for one shared log table; DatalogShardingServiceImpl filters on
 * usedCount and reads the highest logtableNumber.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_datalog_sharding")
public class DatalogShardingPO extends EBBaseEntity {

    private String logtableName;
    private Integer logtableNumber;
    private Integer usedCount;
}
