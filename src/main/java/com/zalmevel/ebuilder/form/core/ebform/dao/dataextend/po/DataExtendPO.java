package com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_data_extend")
public class DataExtendPO extends BaseEntity {
}
