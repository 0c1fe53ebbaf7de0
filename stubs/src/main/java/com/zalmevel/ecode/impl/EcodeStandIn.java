// Stand-in for the ecode (front-end code) server (not in this repository): code folders kept in this program's memory.
package com.zalmevel.ecode.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ecode.api.dto.AppMergeRpcDto;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;
import com.zalmevel.ecode.api.dto.ImportEcodeDto;
import com.zalmevel.ecode.api.rpc.EcodeService;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class EcodeStandIn implements EcodeService {
    private final Map<Long, FolderDto> folders = new ConcurrentHashMap<>();

    @Override
    public Long create(FolderDto folder) {
        long id = IdGenerator.generate();
        folder.setId(id);
        folders.put(id, folder);
        return id;
    }

    @Override
    public Boolean update(FolderDto folder) {
        if (folder.getId() == null || !folders.containsKey(folder.getId())) {
            return Boolean.FALSE;
        }
        folders.put(folder.getId(), folder);
        return Boolean.TRUE;
    }

    @Override
    public Boolean updateSimpleReactApp(FolderDto folder) {
        return update(folder);
    }

    /** The folder with the given id, else the tenant's folder of that name. */
    @Override
    public FolderDto queryByApp(FolderDto query) {
        if (query.getId() != null) {
            return folders.get(query.getId());
        }
        return folders.values().stream().filter(f -> Objects.equals(f.getName(), query.getName())
                && Objects.equals(f.getTenantKey(), query.getTenantKey())).findFirst().orElse(null);
    }

    /** A new folder for the target holding the merged code maps. */
    @Override
    public FolderDto mergeWithName(AppMergeRpcDto merge) {
        FolderDto folder = new FolderDto();
        folder.setName("merge-" + merge.getTargetId());
        folder.setTenantKey(merge.getTenantKey());
        folder.setCreator(merge.getEmployeeId());
        folder.setCodeJson(JSON.toJSONString(merge.getMergeMaps() == null ? Collections.emptyList() : merge.getMergeMaps()));
        create(folder);
        return folder;
    }

    @Override
    public List<FolderDto> mergeAppWithNameNonTransaction(AppMergeRpcDto merge) {
        List<FolderDto> list = new ArrayList<>();
        list.add(mergeWithName(merge));
        return list;
    }

    /** Imports a folder given as JSON for the employee. */
    @Override
    public FolderDto importEcodeRpc(String folderJson, Long employeeId, Long targetId) {
        FolderDto folder = JSON.parseObject(folderJson, FolderDto.class);
        if (folder == null) {
            return null;
        }
        folder.setCreator(employeeId);
        create(folder);
        return folder;
    }

    @Override
    public FolderDto importEcodeRpc(ImportEcodeDto dto) {
        FolderDto folder = JSON.parseObject(JSON.toJSONString(dto), FolderDto.class);
        create(folder);
        return folder;
    }

    /** Removes the code of that name (and module) from every folder; true when one was found. */
    @Override
    public Boolean deleteCode(CodeDto code) {
        boolean removed = false;
        for (FolderDto f : folders.values()) {
            if (f.getChildCodes() != null) {
                removed |= f.getChildCodes().removeIf(c -> Objects.equals(c.getName(), code.getName())
                        && Objects.equals(c.getModuleName(), code.getModuleName()));
            }
        }
        return removed;
    }
}
