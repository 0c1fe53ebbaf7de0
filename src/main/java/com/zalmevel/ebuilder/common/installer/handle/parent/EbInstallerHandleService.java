/*
 * Lets a module join the stages of an import, each stage passing its own context type. The stages
 * run from preHandle through the per-table and per-row hooks to postHandle and postFinalHandle.
 * Because every method has a default, an implementer overrides only the stages it needs.
 */
package com.zalmevel.ebuilder.common.installer.handle.parent;

import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.*;

import java.util.List;
import java.util.Map;

/**
 * Hooks a module implements to take part in an import (beans marked with @HandleInstallerBean). Every hook has a
 * default that does nothing; a boolean hook answers whether it handled (replaced) the step.
 */
public interface EbInstallerHandleService {

    /**
     * A bean that overrides nothing answers false at every boolean hook, so adding one changes no
     * step until a method is overridden.
     */
    default boolean preHandle(EbPreInstallerServiceContext context) {
        return false;
    }

    default boolean preMainHandle(EbPreMainInstallerServiceContext context) {
        return false;
    }

    default boolean preTableHandle(EbPreTableInstallerServiceContext context) {
        return false;
    }

    default boolean prePrimaryKeyHandle(EbPrePrimaryKeyInstallerServiceContext context) {
        return false;
    }

    default boolean preRowHandle(EbPreRowInstallerServiceContext context) {
        return false;
    }

    default boolean preRecordUpdateIdMapHandle(EbRecordUpdateIdMapServiceContext context) {
        return false;
    }

    default boolean updateBeforeFkHandle(EbUpdateBeforeKfInstallerServiceContext context) {
        return false;
    }

    default boolean foreignKeyHandle(EbForeignKeyInstallerServiceContext context) {
        return false;
    }

    default boolean postRowHandle(EbPostRowInstallerServiceContext context) {
        return false;
    }

    default boolean logRowHandle(EbLogRowInstallerServiceContext context) {
        return false;
    }

    default boolean postTableHandle(EbPostTableInstallerServiceContext context) {
        return false;
    }

    default boolean postHandle(EbPostInstallerServiceContext context) {
        return false;
    }

    /**
     * The only boolean hook whose context comes from the dto package instead of the handle
     * contexts.
     */
    default boolean postFinalHandle(PostProcessContext context) {
        return false;
    }

    /**
     * Receives the same context type as postHandle but returns nothing, so it cannot report that
     * it handled the step.
     */
    default void thirdPartyAppInit(EbPostInstallerServiceContext context) {
    }

    default void failCallBack(EbFailCallbackInstallerServiceContext context) {
    }

    default void installerFinalResultCallback(InstallerFinalResultContext context) {
    }

    /**
     * Unlike the other hooks, it takes the row map and a ModuleSource rather than a context
     * object. Rows changed in the map are changed for the caller.
     */
    default void processPrintModuleField(Map<String, List<Map<String, Object>>> dataMap, ModuleSource moduleSource) {
    }
}
