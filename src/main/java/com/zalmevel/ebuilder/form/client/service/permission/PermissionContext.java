package com.zalmevel.ebuilder.form.client.service.permission;

import lombok.Data;

@Data
public class PermissionContext {
}
