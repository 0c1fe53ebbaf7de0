package com.zalmevel.ebuilder.form.core.dao.watermark.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_water_mark")
public class WaterMarkPO extends BaseEntity {
}
