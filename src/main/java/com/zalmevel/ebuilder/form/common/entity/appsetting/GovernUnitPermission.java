package com.zalmevel.ebuilder.form.common.entity.appsetting;

import lombok.Data;

/**
 * The governance unit a permission is tied to: which kind of object decides the unit (objectType)
 * and its value (a field id, an org id ...).
 */
@Data
public class GovernUnitPermission {
    /**
     * objectValue is only meaningful when read together with this type.
     */
    private String objectType;

    private String objectValue;
}
