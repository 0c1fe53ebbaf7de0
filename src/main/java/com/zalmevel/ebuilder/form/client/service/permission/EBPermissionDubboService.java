package com.zalmevel.ebuilder.form.client.service.permission;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Permissions that another module adds when a form table of the app is created.
 */
public interface EBPermissionDubboService {

    List<EBPermissionDTO> createTableAddOtherPermissions(Long appId, SimpleEmployee user);
}
