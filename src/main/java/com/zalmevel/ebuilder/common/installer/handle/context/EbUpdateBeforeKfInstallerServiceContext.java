/*
 * Holds what updateBeforeFkHandle receives: the rows split into insert, update and delete maps
 * under string keys, and the id maps. The constructor sets all of them together with the flag
 * "update_before_fk_handle".
 */
package com.zalmevel.ebuilder.common.installer.handle.context;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.*;

/**
 * Context of the hook of an update import before foreign keys are replaced.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class EbUpdateBeforeKfInstallerServiceContext extends EbInstallerBaseContext implements Serializable {

    /**
     * Leaves all four maps null until they are set.
     */
    public EbUpdateBeforeKfInstallerServiceContext() {
        setSubClassFlag("update_before_fk_handle");
    }

    private Map<String, List<Map<String, Object>>> insertMap;

    private Map<String, List<Map<String, Object>>> updateMap;

    private Map<String, List<Map<String, Object>>> deleteMap;

    /**
     * Each string key maps to its own object-to-object pairs. This is the same type as idMap in
     * the pre-row, pre-table and pre-main contexts.
     */
    private Map<String, Map<Object, Object>> idMap;

    public EbUpdateBeforeKfInstallerServiceContext(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> insertMap, Map<String, List<Map<String, Object>>> updateMap, Map<String, List<Map<String, Object>>> deleteMap, Map<String, Map<Object, Object>> idMap) {
        super(installerContext);
        setSubClassFlag("update_before_fk_handle");
        this.insertMap = insertMap;
        this.updateMap = updateMap;
        this.deleteMap = deleteMap;
        this.idMap = idMap;
    }
}
