package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.util.List;
import java.util.Map;

/**
 * Global id replacement of an update import: ids of other services' data that the imported records refer to
 * (links) are replaced by the ids those data have in the target environment.
 */
public interface InstallerGlobalIdReplaceService {

    /** The links of the task, by table. */
    Map<String, List<IeLinkIdDTO>> getCacheLinkIdList(EbuilderInstallerStatus installerStatus, Map<String, Map<Object, Object>> idMap);

    /** For the links: table -> (old id -> id in the target environment). */
    Map<String, Map<Object, Object>> queryLinkIdReplaceIdMap(Map<String, List<IeLinkIdDTO>> linkIdMap, EbuilderInstallerStatus installerStatus);

    /** The links configured as fuzzy, which are not replaced. */
    List<IeLinkIdDTO> queryFuzzyNotReplaceLinkConfig(EbuilderInstallerStatus installerStatus);

    /** Replaces the linked ids in the records; returns the links that found no replacement. */
    List<IeLinkIdDTO> replaceGlobalId(List<IeLinkIdDTO> links, Map<String, Map<Object, Object>> linkReplaceIdMap,
                                      List<Map<String, Object>> recordList, EbuilderInstallerStatus installerStatus);

    /** Replaces ids recorded by earlier imports; returns the replaced link records. */
    List<Map<String, Object>> replaceHistoryGlobalId(Map<String, Map<Object, Object>> idMap, EbuilderInstallerStatus installerStatus);

    /**
     * Stores the outcome of a replace: the links that found no replacement, the link records that
     * were replaced, and the id map.
     */
    void cacheGlobalIdReplaceConfig(List<IeLinkIdDTO> notReplaceLinkList, List<Map<String, Object>> replaceLinkList,
                                    Map<String, Map<Object, Object>> idMap, EbuilderInstallerStatus installerStatus);

    /**
     * The multi-server form of the call above; allServerIdMap has the same type as idMap.
     */
    void cacheMultiGlobalIdReplaceConfig(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> allServerIdMap);
}
