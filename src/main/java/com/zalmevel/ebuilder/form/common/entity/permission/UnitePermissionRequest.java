/*
 * Wraps a list of UnitePermission groups for JSON binding; the list is stored and returned by
 * reference with no null check.
 */
package com.zalmevel.ebuilder.form.common.entity.permission;

import java.util.List;

public class UnitePermissionRequest {

    private List<UnitePermission> unitePermissions;

    public List<UnitePermission> getUnitePermissions() {
        return unitePermissions;
    }

    public void setUnitePermissions(
            List<UnitePermission> unitePermissions) {
        this.unitePermissions = unitePermissions;
    }

}
