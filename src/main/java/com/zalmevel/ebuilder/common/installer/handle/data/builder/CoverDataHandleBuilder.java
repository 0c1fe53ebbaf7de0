/*
 * Concrete builder that names itself as the type parameter, so the inherited fluent setters return
 * CoverDataHandleBuilder and chain straight into build().
 */
package com.zalmevel.ebuilder.common.installer.handle.data.builder;

import com.zalmevel.ebuilder.common.installer.handle.data.EbInstallDataCoverHandle;

/**
 * Builds the handler of cover (overwrite) imports.
 */
public class CoverDataHandleBuilder extends DataHandleBuilder<CoverDataHandleBuilder> {

    public EbInstallDataCoverHandle build() throws IllegalAccessException {
        return new EbInstallDataCoverHandle(this);
    }
}
