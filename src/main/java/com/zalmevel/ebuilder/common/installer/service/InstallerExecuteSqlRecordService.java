package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;


public interface InstallerExecuteSqlRecordService {
    void invokeExecuteSqlData(EbuilderInstallerContext arg0, String arg1, String arg2, String arg3);
}
