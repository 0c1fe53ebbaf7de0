package com.zalmevel.ebuilder.common.installer.handle.parent;


public interface EbInstallerRollBackHandleService {
}
