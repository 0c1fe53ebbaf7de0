package com.zalmevel.ebuilder.form.core.dao.data.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_data_monitor")
public class DataMonitorPO extends BaseEntity {
}
