package com.zalmevel.ebuilder.common.installer.service.impl;

import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerGlobalIdReplaceService;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Global id replacement of an import: ids of this app that other apps' data hold (links). The link configs come from
 * the export-import centre, which this program does not have, so an import finds no links to replace; what it leaves
 * unreplaced and the id map of the task are kept in the installer cache under the task.
 */
@Service
public class InstallerGlobalIdReplaceServiceImpl implements InstallerGlobalIdReplaceService {

    private static final String MODULE = "ebuilder-installer";

    /**
     * Always a new, empty, mutable map: with no link configs known, no table has link ids to
     * cache.
     */
    @Override
    public Map<String, List<IeLinkIdDTO>> getCacheLinkIdList(EbuilderInstallerStatus installerStatus, Map<String, Map<Object, Object>> idMap) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Map<Object, Object>> queryLinkIdReplaceIdMap(Map<String, List<IeLinkIdDTO>> linkIdMap, EbuilderInstallerStatus installerStatus) {
        // With no link ids to look up, there is never a replacement id map; callers get an empty
        // map they may fill.
        return new HashMap<>();
    }

    @Override
    public List<IeLinkIdDTO> queryFuzzyNotReplaceLinkConfig(EbuilderInstallerStatus installerStatus) {
        // Empty on every call, so there is never a fuzzy link config to leave unreplaced.
        return new ArrayList<>();
    }

    /** No link has a replacement here: all come back as not replaced. */
    @Override
    public List<IeLinkIdDTO> replaceGlobalId(List<IeLinkIdDTO> links, Map<String, Map<Object, Object>> linkReplaceIdMap,
                                             List<Map<String, Object>> recordList, EbuilderInstallerStatus installerStatus) {
        // A copy, so a caller may change the result without touching the list passed in; null
        // gives an empty list.
        return links == null ? new ArrayList<>() : new ArrayList<>(links);
    }

    @Override
    public List<Map<String, Object>> replaceHistoryGlobalId(Map<String, Map<Object, Object>> idMap, EbuilderInstallerStatus installerStatus) {
        return new ArrayList<>();
    }

    @Override
    public void cacheGlobalIdReplaceConfig(List<IeLinkIdDTO> notReplaceLinkList, List<Map<String, Object>> replaceLinkList,
                                           Map<String, Map<Object, Object>> idMap, EbuilderInstallerStatus installerStatus) {
        // Each key carries the task id so that the entries of concurrent tasks stay apart.
        String taskId = installerStatus.getTaskId();
        EiBaseCacheUtils.installerCacheAndManage(MODULE, "installer_not_replace_link:" + taskId, notReplaceLinkList, taskId);
        EiBaseCacheUtils.installerCacheAndManage(MODULE, "installer_replace_link:" + taskId, replaceLinkList, taskId);
        // The service name in the id map key keeps the maps of the services of one task apart.
        EiBaseCacheUtils.installerCacheAndManage(MODULE, "installer_global_id_map:" + taskId + ":" + installerStatus.getServiceName(), idMap, taskId);
    }

    @Override
    public void cacheMultiGlobalIdReplaceConfig(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> allServerIdMap) {
        // String.valueOf turns a missing task id into "null", which then becomes part of the key.
        String taskId = String.valueOf(installerContext.getTaskId());
        // Without a service name this key differs from the per-service keys of the same task.
        EiBaseCacheUtils.installerCacheAndManage(MODULE, "installer_global_id_map:" + taskId, allServerIdMap, taskId);
    }
}
