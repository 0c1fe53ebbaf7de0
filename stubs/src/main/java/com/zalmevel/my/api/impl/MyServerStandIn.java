// Stand-in for the "my" personal-center server (not in this repository): tags on entities, to-do items and watched
// entities. Tags and the entities they are on are the rows of the tables tag and tag_link (schema.sql), which the form
// service's own SQL reads too; a query's type 1 is the asking employee's own tags (privacy 1, creator), 0 the public
// ones (privacy 0), any other both. To-dos and watches are kept in this program's memory.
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
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@Service
public class MyServerStandIn implements TagRest, WaitRest, WatchRest, MyWatchService, SyncWatchEntityService {
    private static final String TAG = "select t.id tag_id, t.name, t.color, t.privacy type, t.tenant_key";
    private static final String OF_TYPE = " and (t.privacy = 0 and :type <> 1 or t.privacy = 1 and :type <> 0 and t.creator = :employeeId)";
    private static final String LINKS = " from tag_link l join tag t on t.id = l.tag where l.module = :module and l.delete_type = 0"
            + " and l.tenant_key = :tenantKey" + OF_TYPE;
    private static final BeanPropertyRowMapper<TagDTO> ROW = new BeanPropertyRowMapper<>(TagDTO.class);
    private final NamedParameterJdbcTemplate jdbc;
    private final List<BaseWaitProcessDTO> waits = new CopyOnWriteArrayList<>();
    private final Map<String, WaitModuleDTO> waitModules = new ConcurrentHashMap<>();
    /** key module:tenant:entity -> watching employees. */
    private final Map<String, Set<Long>> watchers = new ConcurrentHashMap<>();
    /** key module:tenant:entity -> the entity as last synchronised. */
    private final Map<String, EntityDTO> watchedEntities = new ConcurrentHashMap<>();

    public MyServerStandIn(JdbcTemplate jdbcTemplate) {
        this.jdbc = new NamedParameterJdbcTemplate(jdbcTemplate);
    }

    /** The tenant's tags of the query's type; of the given ids, if any. */
    @Override
    public WeaResult<List<TagDTO>> queryTags(QueryTagDTO query) {
        String ids = query.getTagIds() == null || query.getTagIds().isEmpty() ? "" : " and t.id in (:tagIds)";
        return WeaResult.success(jdbc.query(TAG + " from tag t where t.tenant_key = :tenantKey" + OF_TYPE + ids,
                new BeanPropertySqlParameterSource(query), ROW));
    }

    @Override
    public WeaResult<Boolean> batchSaveEntityTag(List<EntityTagDTO> list) {
        if (list == null) {
            return WeaResult.success(Boolean.FALSE);
        }
        String link = " from tag_link where tag = :tagId and target_id = :entityId and module = :module and tenant_key = :tenantKey";
        SqlParameterSource[] links = SqlParameterSourceUtils.createBatch(list.toArray());
        jdbc.batchUpdate("delete" + link, links);
        jdbc.batchUpdate("insert into tag_link (tag, target_id, module, delete_type, tenant_key) values (:tagId, :entityId, :module, 0,"
                + " :tenantKey)", links);
        return WeaResult.success(Boolean.TRUE);
    }

    /** The tags of the query's type on the given entities, each with its entity's id. */
    @Override
    public WeaResult<List<TagDTO>> getEntityTags(EntityTagQueryDTO query) {
        if (query.getEntityIds() == null || query.getEntityIds().isEmpty()) {
            return WeaResult.success(Collections.emptyList());
        }
        return WeaResult.success(jdbc.query(TAG + ", l.target_id entity_id" + LINKS + " and l.target_id in (:entityIds)",
                new BeanPropertySqlParameterSource(query), ROW));
    }

    /** The entities that carry one of the given tags of the query's type. */
    @Override
    public WeaResult<List<Long>> queryEntityIdByTag(QueryTagDTO query) {
        if (query.getTagIds() == null || query.getTagIds().isEmpty()) {
            return WeaResult.success(Collections.emptyList());
        }
        return WeaResult.success(jdbc.queryForList("select distinct l.target_id" + LINKS + " and l.tag in (:tagIds)",
                new BeanPropertySqlParameterSource(query), Long.class));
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
