/*
 * Provides a shared base for extra-module import handlers. It implements the handler interface and
 * adds one helper that starts a result context from the incoming message context.
 */
package com.zalmevel.ebuilder.common.installer.service.business.extra;

import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleImportResultContext;
import com.zalmevel.ebuilder.common.installer.common.bean.ExtraModuleMessageContext;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class InstallerExtraModuleDataAbstractHandle implements  InstallerExtraModuleDataHandle{

    /**
     * Copies the eleven identifying fields (export ids, task ids, tenant, employee, service,
     * language list, plugin flag, import type and ieType) from the message into a new result
     * context. Subclasses then start from the same task identity and only set status, handle count
     * or an overridden ieType themselves.
     */
    public ExtraModuleImportResultContext builderExtraModuleResultContext(ExtraModuleMessageContext context){
        ExtraModuleImportResultContext extraModuleImportResultContext = new ExtraModuleImportResultContext();
        extraModuleImportResultContext.setExportId(context.getExportId());
        extraModuleImportResultContext.setIeType(context.getIeType());
        extraModuleImportResultContext.setOldExportId(context.getOldExportId());
        extraModuleImportResultContext.setTaskId(context.getTaskId());
        extraModuleImportResultContext.setEmployeeId(context.getEmployeeId());
        extraModuleImportResultContext.setServiceName(context.getServiceName());
        extraModuleImportResultContext.setTenantKey(context.getTenantKey());
        extraModuleImportResultContext.setMainTaskId(context.getMainTaskId());
        extraModuleImportResultContext.setImportLanguagesSet(context.getImportLanguagesSet());
        extraModuleImportResultContext.setHasI18nPlugin(context.getHasI18nPlugin());
        extraModuleImportResultContext.setImportType(context.getImportType());
        return extraModuleImportResultContext;
    }
}
