/*
 * Persistent entity mapped to table ebdf_data_association_group that declares no fields beyond
 * those inherited from EBBaseEntity.
 */
package com.zalmevel.ebuilder.form.data.dao.association.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

@Data
@TableName("ebdf_data_association_group")
public class AssociationGroupPO extends EBBaseEntity {
}
