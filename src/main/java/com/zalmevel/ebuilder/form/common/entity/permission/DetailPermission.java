package com.zalmevel.ebuilder.form.common.entity.permission;

import lombok.Data;
import java.util.List;

@Data
public class DetailPermission {
    private String type;

    private List<UnitePermissionEntity> permissions;
}
