package com.zalmevel.ebuilder.common.installer.service;


public interface InstallerGlobalIdReplaceService {
}
