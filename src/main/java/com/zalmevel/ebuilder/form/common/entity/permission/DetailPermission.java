package com.zalmevel.ebuilder.form.common.entity.permission;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * One item of a unified permission tree: a form, button, view or relation (id and name) of the
 * given type, with the permissions set on it.
 */
@Data
@NoArgsConstructor
public class DetailPermission {
    private String id;

    private String name;

    private String type;

    private List<UnitePermissionEntity> permissions;

    /**
     * Leaves permissions null, not an empty list.
     */
    public DetailPermission(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
