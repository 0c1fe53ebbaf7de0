// Stand-in for the "my" personal-center server (not in this repository): tags on entities, to-do items and watched
// entities, kept in this program's memory.
package com.zalmevel.my.api.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.my.api.common.entity.EntityDTO;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.my.api.tag.entity.EntityTagDTO;
import com.zalmevel.my.api.tag.entity.EntityTagQueryDTO;
import com.zalmevel.my.api.tag.entity.QueryTagDTO;
import com.zalmevel.my.api.tag.entity.TagDTO;
import com.zalmevel.my.api.tag.rest.TagRest;
import com.zalmevel.my.api.wait.entity.BaseWaitProcessDTO;
import com.zalmevel.my.api.wait.entity.BatchWaitEntityDTO;
import com.zalmevel.my.api.wait.entity.QueryWaitDTO;
import com.zalmevel.my.api.wait.entity.WaitModuleDTO;
import com.zalmevel.my.api.wait.rest.WaitRest;
import com.zalmevel.my.api.watch.entity.BatchWatchDTO;
import com.zalmevel.my.api.watch.rest.WatchRest;
import com.zalmevel.my.api.watch.sdk.MyWatchService;
import com.zalmevel.my.api.watch.sync.service.SyncWatchEntityService;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@Service
public class MyServerStandIn implements TagRest, WaitRest, WatchRest, MyWatchService, SyncWatchEntityService {
    private final Map<Long, TagDTO> tags = new ConcurrentHashMap<>();
    private final List<EntityTagDTO> entityTags = new CopyOnWriteArrayList<>();
    private final List<BaseWaitProcessDTO> waits = new CopyOnWriteArrayList<>();
    private final Map<String, WaitModuleDTO> waitModules = new ConcurrentHashMap<>();
    /** key module:tenant:entity -> watching employees. */
    private final Map<String, Set<Long>> watchers = new ConcurrentHashMap<>();
    /** key module:tenant:entity -> the entity as last synchronised. */
    private final Map<String, EntityDTO> watchedEntities = new ConcurrentHashMap<>();

    @Override
    public WeaResult<List<TagDTO>> queryTags(QueryTagDTO query) {
        return WeaResult.success(tags.values().stream()
                .filter(t -> query.getTagIds() == null || query.getTagIds().isEmpty() || query.getTagIds().contains(t.getTagId()))
                .filter(t -> query.getTenantKey() == null || Objects.equals(query.getTenantKey(), t.getTenantKey()))
                .filter(t -> query.getType() == null || Objects.equals(query.getType(), t.getType()))
                .collect(Collectors.toList()));
    }

    @Override
    public WeaResult<Boolean> batchSaveEntityTag(List<EntityTagDTO> list) {
        if (list == null) {
            return WeaResult.success(Boolean.FALSE);
        }
        for (EntityTagDTO t : list) {
            entityTags.removeIf(e -> Objects.equals(e.getEntityId(), t.getEntityId()) && Objects.equals(e.getTagId(), t.getTagId())
                    && Objects.equals(e.getTenantKey(), t.getTenantKey()));
            entityTags.add(t);
        }
        return WeaResult.success(Boolean.TRUE);
    }

    @Override
    public WeaResult<List<TagDTO>> getEntityTags(EntityTagQueryDTO query) {
        Set<Long> tagIds = entityTags.stream()
                .filter(e -> query.getEntityIds() == null || query.getEntityIds().contains(e.getEntityId()))
                .filter(e -> query.getTenantKey() == null || Objects.equals(query.getTenantKey(), e.getTenantKey()))
                .map(EntityTagDTO::getTagId).collect(Collectors.toSet());
        return WeaResult.success(tags.values().stream().filter(t -> tagIds.contains(t.getTagId())).collect(Collectors.toList()));
    }

    @Override
    public WeaResult<List<Long>> queryEntityIdByTag(QueryTagDTO query) {
        return WeaResult.success(entityTags.stream()
                .filter(e -> query.getTagIds() == null || query.getTagIds().contains(e.getTagId()))
                .filter(e -> query.getModule() == null || Objects.equals(query.getModule(), e.getModule()))
                .filter(e -> query.getTenantKey() == null || Objects.equals(query.getTenantKey(), e.getTenantKey()))
                .map(EntityTagDTO::getEntityId).distinct().collect(Collectors.toList()));
    }

    private List<BaseWaitProcessDTO> waitsOf(BatchWaitEntityDTO dto) {
        return waits.stream()
                .filter(w -> dto.getEntityIds() == null || dto.getEntityIds().contains(w.getEntityId()))
                .filter(w -> dto.getModule() == null || Objects.equals(dto.getModule(), w.getModule()))
                .filter(w -> dto.getEmployeeId() == null || Objects.equals(dto.getEmployeeId(), w.getEmployeeId()))
                .filter(w -> dto.getTenantKey() == null || Objects.equals(dto.getTenantKey(), w.getTenantKey()))
                .collect(Collectors.toList());
    }

    @Override
    public WeaResult<List<Long>> isWaitEntity(BatchWaitEntityDTO dto) {
        return WeaResult.success(waitsOf(dto).stream().map(BaseWaitProcessDTO::getEntityId).distinct().collect(Collectors.toList()));
    }

    @Override
    public WeaResult<List<BaseWaitProcessDTO>> getWaitDetails(BatchWaitEntityDTO dto) {
        return WeaResult.success(waitsOf(dto));
    }

    @Override
    public WeaResult<List<BaseWaitProcessDTO>> getWaitList(QueryWaitDTO query) {
        return WeaResult.success(waits.stream()
                .filter(w -> query.getModule() == null || Objects.equals(query.getModule(), w.getModule()))
                .filter(w -> query.getEmployeeId() == null || Objects.equals(query.getEmployeeId(), w.getEmployeeId()))
                .filter(w -> query.getTenantKey() == null || Objects.equals(query.getTenantKey(), w.getTenantKey()))
                .collect(Collectors.toList()));
    }

    @Override
    public WeaResult<Boolean> createOrUpdateWaitModule(WaitModuleDTO module) {
        if (module == null || module.getModule() == null) {
            return WeaResult.success(Boolean.FALSE);
        }
        waitModules.put(module.getTenantKey() + ":" + module.getModule(), module);
        return WeaResult.success(Boolean.TRUE);
    }

    private static String key(String module, String tenantKey, Object entityId) {
        return module + ":" + tenantKey + ":" + entityId;
    }

    @Override
    public WeaResult<Boolean> batchWatch(BatchWatchDTO dto) {
        if (dto == null || dto.getEntityIds() == null || dto.getEmployeeId() == null) {
            return WeaResult.success(Boolean.FALSE);
        }
        for (Long id : dto.getEntityIds()) {
            watchers.computeIfAbsent(key(dto.getModule(), dto.getTenantKey(), id), k -> ConcurrentHashMap.newKeySet()).add(dto.getEmployeeId());
        }
        return WeaResult.success(Boolean.TRUE);
    }

    @Override
    public WeaResult<Boolean> batchCancleWatch(BatchWatchDTO dto) {
        if (dto == null || dto.getEntityIds() == null || dto.getEmployeeId() == null) {
            return WeaResult.success(Boolean.FALSE);
        }
        for (Long id : dto.getEntityIds()) {
            Set<Long> set = watchers.get(key(dto.getModule(), dto.getTenantKey(), id));
            if (set != null) {
                set.remove(dto.getEmployeeId());
            }
        }
        return WeaResult.success(Boolean.TRUE);
    }

    /** Every employee of a tenant may watch entities of a module. */
    @Override
    public boolean isHaveWatchAuthority(Long employeeId, String tenantKey, String module) {
        return employeeId != null && tenantKey != null && module != null;
    }

    /** Keeps the watched entity's name in step with its record; a deleted entity is no longer watched. */
    @Override
    public void SyncData(EntityDTO entity, SyncType type) {
        if (entity == null) {
            return;
        }
        String key = key(entity.getModule(), entity.getTenantKey(), entity.getId());
        if (type == SyncType.DELETE) {
            watchedEntities.remove(key);
            watchers.remove(key);
        } else {
            watchedEntities.put(key, entity);
        }
    }
}
