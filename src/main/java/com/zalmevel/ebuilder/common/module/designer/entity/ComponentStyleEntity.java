package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ComponentStyleEntity extends BaseEntity {
}
