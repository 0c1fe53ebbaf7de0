/*
 * Component style record with only the fields inherited from BaseEntity.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;

@Data
public class ComponentStyleEntity extends BaseEntity {
}
