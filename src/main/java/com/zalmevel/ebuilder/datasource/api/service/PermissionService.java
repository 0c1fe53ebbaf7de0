package com.zalmevel.ebuilder.datasource.api.service;

public interface PermissionService {
}
