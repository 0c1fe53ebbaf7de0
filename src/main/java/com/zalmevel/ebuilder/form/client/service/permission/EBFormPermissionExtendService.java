package com.zalmevel.ebuilder.form.client.service.permission;

public interface EBFormPermissionExtendService {
}
