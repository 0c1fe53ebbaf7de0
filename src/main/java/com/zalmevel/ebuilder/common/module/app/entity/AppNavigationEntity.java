/*
 * Adds no fields of its own; every column comes from BaseEntity.
 */
package com.zalmevel.ebuilder.common.module.app.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;

@Data
public class AppNavigationEntity extends BaseEntity {
}
