/*
 * Follows the same pattern as the cover builder: the self type lets the inherited setters chain
 * into build(), which passes the whole builder to EbInstallerDataUpdateHandle.
 */
package com.zalmevel.ebuilder.common.installer.handle.data.builder;

import com.zalmevel.ebuilder.common.installer.handle.data.EbInstallerDataUpdateHandle;

/**
 * Builds the handler of update imports.
 */
public class UpdateDataHandleBuilder extends DataHandleBuilder<UpdateDataHandleBuilder> {

    public EbInstallerDataUpdateHandle build() throws IllegalAccessException {
        return new EbInstallerDataUpdateHandle(this);
    }
}
