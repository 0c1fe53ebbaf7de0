/*
 * Defines the contract for handling one extra module's import message. The default implementation
 * returns null, so each handler overrides it.
 */
package com.zalmevel.ebuilder.common.installer.service.business.extra;

import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleImportResultContext;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleMessageContext;

public interface InstallerExtraModuleDataHandle {

    default ExtraModuleImportResultContext extraModuleHandle(ExtraModuleMessageContext extraModuleMessageContext){
        return null;
    }

}
