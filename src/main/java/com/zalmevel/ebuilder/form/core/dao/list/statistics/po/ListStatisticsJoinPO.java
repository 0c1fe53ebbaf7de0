package com.zalmevel.ebuilder.form.core.dao.list.statistics.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list_statistics_join")
public class ListStatisticsJoinPO extends BaseEntity {
}
