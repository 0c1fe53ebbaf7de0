/*
 * Hook context for a failed import: it adds no fields and sets subClassFlag to
 * fail_callback_handle in both constructors, the name under which the base class maps JSON back to
 * this type.
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook called when an import failed.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbFailCallbackInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    public EbFailCallbackInstallerServiceContext() {
        setSubClassFlag("fail_callback_handle");
    }

    public EbFailCallbackInstallerServiceContext(EbuilderInstallerContext installerContext) {
        super(installerContext);
        setSubClassFlag("fail_callback_handle");

    }
}
