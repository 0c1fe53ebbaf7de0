/*
 * Caches per-tenant mind map metadata in BaseCache under the EBUILDER_FORM region: object info
 * maps, module fields, complex fields, a user's SQL from-clause and the Obj row. Each getter reads
 * the cache first, and on a miss it loads the value and stores it. Every getter also records its
 * cache key and group name in the thread's EbCommonMindMapThreadLocal map. removeAllCache walks
 * that map, deletes those entries and clears the thread-local, so it belongs at the end of the
 * work that called the getters; without it the recorded keys stay bound to the thread.
 */
package com.zalmevel.ebuilder.form.view.mindmap.utils;

import com.google.common.collect.Maps;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.RemoteQueryForTreeUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.view.kanban.utils.physicaltable.EbCommonPhysicalTableKanbanQueryUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonMindMapDataCache {
    @Autowired
    private ObjDao objDao;

    @Autowired
    private ObjUtil objUtil;

    @Autowired
    private RemoteQueryForTreeUtil remoteQueryUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private EbCommonPhysicalTableKanbanQueryUtil ebCommonphysicalTableKanbanQueryUtil;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    private static final Logger logger = LoggerFactory.getLogger(EbCommonMindMapDataCache.class);

    /**
     * Returns the field-lookup maps for an object, cached per object and tenant; for example,
     * objId 12 and tenant t1 give the key objinfo_12_t1. isPhysical is unboxed, so it must not be
     * null: true loads through the physical-table path, false through the remote tree query over
     * obj_data.
     */
    public Map<String,Object> getObjInfosMap(Long objId , SimpleEmployee user , Boolean isPhysical){
        String cacheKey = "objinfo_" +objId + "_" + user.getTenantKey();

        // Reuses this thread's key map when one exists, or else starts one. The recorded key is
        // what lets removeAllCache delete this entry later.
        Map<String, String> curCacheMap = Optional.ofNullable(
                        EbCommonMindMapThreadLocal.get()).orElse(new HashMap<>(3));
        //向MINDMAP_THREAD_LOCAL中放缓存key和对应的项目组名
        curCacheMap.put(cacheKey, "MINDMAP_OBJ_INFOS");
        // 放ThreadLocal
        EbCommonMindMapThreadLocal.set(curCacheMap);
        //从缓存中读数据
        Object objInfos = baseCache.get("EBUILDER_FORM", "MINDMAP_OBJ_INFOS" ,cacheKey );
        // On a hit, both objIdFieldColumnFieldMap and objIdFieldIdFieldMap must be present because
        // their sizes are read; no other entry of the cached map is carried over.
        if (Objects.nonNull(objInfos) && objInfos instanceof Map ) {
            Map<String, Object> objIdFieldColumnFieldMap = (Map<String, Object>) ((Map<String, Object>) objInfos).get("objIdFieldColumnFieldMap");
            Map<String, Object> objIdFieldIdFieldMap = (Map<String, Object>) ((Map<String, Object>) objInfos).get("objIdFieldIdFieldMap");
            Map<String, Object> newObjInfosMap = Maps.newHashMapWithExpectedSize(((Map<String, Object>) objInfos).size());
            Map<Long, Object> newObjIdFieldColumnFieldMap = Maps.newHashMapWithExpectedSize(objIdFieldColumnFieldMap.size());
            Map<Long, Object> newObjIdFieldIdFieldMap = Maps.newHashMapWithExpectedSize(objIdFieldIdFieldMap.size());
            // Rebuilds each inner map with its keys converted through Util.getLongValue, so the
            // returned maps are keyed by Long rather than by the keys read back from the cache.
            objIdFieldColumnFieldMap.forEach((key, value) -> newObjIdFieldColumnFieldMap.put(Util.getLongValue(key), value));
            objIdFieldIdFieldMap.forEach((key, value) -> newObjIdFieldIdFieldMap.put(Util.getLongValue(key), value));
            newObjInfosMap.put("objIdFieldColumnFieldMap",newObjIdFieldColumnFieldMap);
            newObjInfosMap.put("objIdFieldIdFieldMap",newObjIdFieldIdFieldMap);
            return newObjInfosMap;
        }

        Map<String, Object> objInfosMap = new HashMap<>();
        if (isPhysical) {
            // The object's form id selects its field id-to-name map, which is copied into a
            // ConcurrentHashMap before it is handed to the kanban query util.
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            ConcurrentHashMap<String, String> fieldDbNameMap = new ConcurrentHashMap<>();
            fieldDbNameMap.putAll(physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user));
            objInfosMap = ebCommonphysicalTableKanbanQueryUtil.getObjInfosMap(user, obj, fieldDbNameMap);
        } else {
            objInfosMap = remoteQueryUtil.getObjInfosMap(user.getTenantKey(),"obj_data", objId);
        }

        // Stores the loaded map with form_field as its table name; a later hit returns a rebuilt
        // copy, not this instance.
        baseCache.setWithTableNames("EBUILDER_FORM","MINDMAP_OBJ_INFOS",cacheKey,objInfosMap,"form_field");
        return objInfosMap;
    }

    public List<ModuleField> getModuleFields(String tenantKey ,Long objId ){
        String cacheKey = "modulefield_" +objId+ "_" + tenantKey;

        Map<String, String> curCacheMap = Optional.ofNullable(
                        EbCommonMindMapThreadLocal.get())
                .orElse(new HashMap<>(3));
        curCacheMap.put(cacheKey, "MINDMAP_MODULE_FIELD");
        // 放ThreadLocal
        EbCommonMindMapThreadLocal.set(curCacheMap);
        //从缓存中读数据
        Object moduleFields = baseCache.get("EBUILDER_FORM", "MINDMAP_MODULE_FIELD" ,cacheKey );

        // A cached value that is null or not a List counts as a miss, and the fields are reloaded
        // from FieldPublicDao and stored again.
        if (Objects.nonNull(moduleFields) && moduleFields instanceof List ) {
            return (List<ModuleField>) moduleFields;
        }

        List<ModuleField> moduleFieldList = fieldPublicDao.getFields(objId, tenantKey);
        baseCache.setWithTableNames("EBUILDER_FORM","MINDMAP_MODULE_FIELD",cacheKey,moduleFieldList,"form_field");

        return moduleFieldList;
    }

    /**
     * Same read-through pattern as getModuleFields, for all fields from ComplexFieldHelper, keyed
     * complexfield_<objId>_<tenantKey> and tied to form_field.
     */
    public List<Field> getAllComplexFields(String tenantKey ,Long objId ){
        String cacheKey = "complexfield_" +objId+ "_" + tenantKey;

        Map<String, String> curCacheMap = Optional.ofNullable(
                        EbCommonMindMapThreadLocal.get())
                .orElse(new HashMap<>(3));
        curCacheMap.put(cacheKey, "MINDMAP_COMPLEX_FIELD");
        // 放ThreadLocal
        EbCommonMindMapThreadLocal.set(curCacheMap);
        //从缓存中读数据
        Object complexfields = baseCache.get("EBUILDER_FORM", "MINDMAP_COMPLEX_FIELD" ,cacheKey );

        if (Objects.nonNull(complexfields) && complexfields instanceof List ) {
            return (List<Field>) complexfields;
        }

        List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(objId, tenantKey);
        baseCache.setWithTableNames("EBUILDER_FORM","MINDMAP_COMPLEX_FIELD",cacheKey,allFields,"form_field");

        return allFields;
    }

    /**
     * The key includes userId because the from-clause is computed per user; for example, user 7,
     * object 12 and tenant t1 give sqlfrom_7_12_t1. The entry is tied to ebdf_data rather than
     * form_field.
     */
    public String getUserSqlFrom(Long objId, String tenantKey , Long userId ){
        String cacheKey = "sqlfrom_" + userId + "_" + objId + "_" + tenantKey;

        Map<String, String> curCacheMap = Optional.ofNullable(
                        EbCommonMindMapThreadLocal.get())
                .orElse(new HashMap<>(3));
        curCacheMap.put(cacheKey, "MINDMAP_OBJ_PERMISSION_FORM");
        // 放ThreadLocal
        EbCommonMindMapThreadLocal.set(curCacheMap);
        //从缓存中读数据
        Object userSqlFrom = baseCache.get("EBUILDER_FORM", "MINDMAP_OBJ_PERMISSION_FORM" ,cacheKey );

        if (Objects.nonNull(userSqlFrom) && userSqlFrom instanceof String ) {
            return  StringUtils.toString(userSqlFrom);
        }

        String sqlFrom = objUtil.getSqlFrom(objId, tenantKey , userId ,"ebdf_data");
        baseCache.setWithTableNames("EBUILDER_FORM","MINDMAP_OBJ_PERMISSION_FORM",cacheKey,sqlFrom,"ebdf_data");

        return sqlFrom;
    }

    public Obj getObjById(Long objId, String tenantKey ){
        String cacheKey = "obj_" + objId + "_" + tenantKey;

        Map<String, String> curCacheMap = Optional.ofNullable(
                        EbCommonMindMapThreadLocal.get())
                .orElse(new HashMap<>(3));
        curCacheMap.put(cacheKey, "MINDMAP_OBJ");
        // 放ThreadLocal
        EbCommonMindMapThreadLocal.set(curCacheMap);
        //从缓存中读数据
        Object cachedObj = baseCache.get("EBUILDER_FORM", "MINDMAP_OBJ" ,cacheKey );

        // Only a cached value that is an Obj counts as a hit; the row from ObjDao is stored with
        // ebdf_obj as its table name.
        if (Objects.nonNull(cachedObj) && cachedObj instanceof Obj ) {
            return (Obj) cachedObj;
        }

        Obj objFromDb = objDao.selectByPrimaryKey(objId,tenantKey);
        baseCache.setWithTableNames("EBUILDER_FORM","MINDMAP_OBJ",cacheKey,objFromDb,"ebdf_obj");

        return objFromDb;
    }

    /**
     * 功能描述: 删除当前线程记录的所有缓存，并清理ThreadLocal
     */
    public void removeAllCache() {
        try {
            Map<String, String> curCacheMap = Optional.ofNullable(EbCommonMindMapThreadLocal.get()).orElse(new HashMap<>(3));

            // Deletes each key this thread recorded, using the group name stored beside it; a
            // thread with no recorded map deletes nothing.
            curCacheMap.forEach((key, value) -> {
                baseCache.del("EBUILDER_FORM",value,key);
            });
        } catch (Exception e){
            // A failure partway stops the remaining deletions but is only logged.
            logger.error("removeAllCache err:{}",e);
        } finally {
            // Clears the thread-local in every case, so a pooled thread does not carry these keys
            // into its next task.
            EbCommonMindMapThreadLocal.remove();
        }

    }

}
