// Stand-in for FormUpdateInstallerServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install;

import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbFailCallbackInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbUpdateBeforeKfInstallerServiceContext;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormUpdateInstallerServiceImpl {
    public boolean prePrimaryKeyHandle(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext) {
        return false;
    }
    public boolean preHandle(EbPreInstallerServiceContext ebPreInstallerContext) {
        return false;
    }
    public boolean updateBeforeFkHandle(EbUpdateBeforeKfInstallerServiceContext ebUpdateBeforeKfInstallerServiceContext) {
        return false;
    }
    public boolean preMainHandle(EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext) {
        return false;
    }
    public boolean postTableHandle(EbPostTableInstallerServiceContext ebPostTableInstallerServiceContext) {
        return false;
    }
    public boolean postHandle(EbPostInstallerServiceContext ebPostInstallerServiceContext) {
        return false;
    }
    public void failCallBack(EbFailCallbackInstallerServiceContext ebFailCallbackInstallerServiceContext) {
        
    }
    public boolean postFinalHandle(PostProcessContext postProcessContext) {
        return false;
    }
    public void installerFinalResultCallback(InstallerFinalResultContext finalResultContext) {
        
    }
}
