/*
 * Carries the base entity's fields plus one Long total, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class TenantKeyEntity extends EBBaseEntity {
    private Long total;
}
