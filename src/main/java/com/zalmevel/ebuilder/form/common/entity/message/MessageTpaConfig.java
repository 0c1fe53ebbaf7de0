package com.zalmevel.ebuilder.form.common.entity.message;

import lombok.Data;
import lombok.NoArgsConstructor;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

/**
 * Whether a message setting (belongId) is switched on (opened 1) or off (0) for a tenant.
 */
@Data
@NoArgsConstructor
public class MessageTpaConfig extends EBBaseEntity {
    private Integer opened;

    private String belongId;

    /**
     * belongId stays null, and the tenant key goes through the setter inherited from EBBaseEntity.
     */
    public MessageTpaConfig(Integer opened, String tenantKey) {
        this.opened = opened;
        setTenantKey(tenantKey);
    }
}
