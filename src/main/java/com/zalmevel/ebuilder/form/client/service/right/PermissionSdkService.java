package com.zalmevel.ebuilder.form.client.service.right;

public interface PermissionSdkService {
}
