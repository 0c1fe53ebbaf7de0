package com.zalmevel.ebuilder.coms.ei.context;

import com.zalmevel.ebuilder.coms.ei.enums.InstallerEntrance;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * State of one import (installation): where it was started and the maps from the ids in the package
 * to the ids created in this system, per kind ("old id -> new id" per service or table).
 */
@Data
public class EbInstallerContext {

    private InstallerEntrance installerEntrance;

    private String tenantKey;

    private Long employeeId;

    private String eteamsId;

    /**
     * Keyed by service or table, then old id to new id. All maps start empty.
     */
    private Map<String, Map<Object, Object>> appIdMap = new HashMap<>();

    private Map<String, Map<Object, Object>> formIdMap = new HashMap<>();

    private Map<String, Map<Object, Object>> reportIdMap = new HashMap<>();

    /**
     * File ids use one flat map from old id to new id, not one per table.
     */
    private Map<Object, Object> fileIdMap = new HashMap<>();

    /** Tables of each dataset group that the package brings. */
    private Map<String, Set<String>> groupTables = new HashMap<>();
}
