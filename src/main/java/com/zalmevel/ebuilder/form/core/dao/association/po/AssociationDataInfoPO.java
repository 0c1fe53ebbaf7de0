package com.zalmevel.ebuilder.form.core.dao.association.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_association_data_info")
public class AssociationDataInfoPO extends BaseEntity {
}
