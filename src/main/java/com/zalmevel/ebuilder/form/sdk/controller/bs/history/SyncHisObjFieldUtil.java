/*
 * Brings the physical tables of historical form objects up to date by adding the fixed system
 * columns, optionally syncing their data, and adding missing indexes, including tenant-key and
 * delete-flag indexes. Object rows are read through ObjService or ObjDao and split into batches of
 * 1000. Each batch runs as a CompletableFuture on a named thread pool, and the caller blocks until
 * every batch finishes. syncHisObjSystemFields returns a table-name to system-field map that
 * syncHisObjSystemFieldIndex uses to create indexes, and getHisObjSystemFields builds a map of the
 * same shape without altering any table. Batches share an AtomicInteger counter and the static
 * progress object of SyncHistoryController, and the per-object and per-table sync loops check the
 * static goOn flag so a running sync can be stopped.
 */
package com.zalmevel.ebuilder.form.sdk.controller.bs.history;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.mybatis.baseConfig.WeaDatabaseIdProvider;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.EbFormTableIndexManager;
import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.TableIndexEntity;
import com.zalmevel.ebuilder.form.base.entity.ColumnIndexEntity;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjSystemFieldInitUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 先执行syncHisObjFieldUtil.syncHisObjSystemFields()方法执行全量历史对象的物理表操作
 * 主要是字段对齐还有自己的索引
 */
@Component
public class SyncHisObjFieldUtil {

    private static final Logger logger = LoggerFactory.getLogger(SyncHisObjFieldUtil.class);

    /**
     * Shared by all instances and threads. Each sync loop reads it before handling the next object
     * or table; when it is false, the loop throws AppException, which ends that batch or the whole
     * index pass.
     */
    public static boolean goOn = true;

    @Autowired
    private ObjService objService;

    @Autowired
    private ObjSystemFieldInitDao objSystemFieldInitDao;

    @Autowired
    private ObjSystemFieldInitUtil objSystemFieldInitUtil;

    @Autowired
    private ObjDao objDao;
    /**
     * Derives index names from a key and a field name. The same derivation is used both to check
     * for existing indexes and to create new ones, so the two steps agree on what already exists.
     */
    @Autowired
    private EbFormTableIndexManager ebFormTableIndexManager;

    public List<String> createSystemFieldAndIndex(Obj item) {
        List<String> addFields = null;
        try {
            if (PhysicalTableUtil.checkIsPhysicalTableByObj(item)) {
            }
        } catch (Exception e) {
            // The Util.isEmpty guard lets a null item still log a line before the stack trace.
            logger.error("createSystemFieldAndIndex[objid][{}]err", Util.isEmpty(item) ? null : item.getId());
            logger.error("createSystemFieldAndIndex err:", e);
        }
        return addFields;
    }

    /**
     * 同步状态--物理表历史数据固定字段补齐
     */
    public Map<String, List<String>> syncHisObjSystemFields() {
        // Delegates with syncSysData set to true, so the data in the system fields is synced as
        // well as the columns.
        return syncHisObjSystemFields(true);
    }

    /**
     * 同步状态--物理表历史数据固定字段补齐
     * @param syncSysData 是否同步系统字段中的人员、附件等数据
     */
    public Map<String, List<String>> syncHisObjSystemFields(boolean syncSysData) {
        // Starts at 0 so that, if the count query throws, the sync still runs, with an empty size
        // hint, instead of aborting.
        Integer notSyncHisObjCount = 0;
        try {
            notSyncHisObjCount = queryNotSyncHisObjCount(true);
            // Returns an empty map without touching any table when nothing qualifies; passing that
            // map to syncHisObjSystemFieldIndex then does no index work.
            if (notSyncHisObjCount == 0) {
                return Collections.emptyMap();
            }
        } catch (Exception e) {
            logger.error("queryNotSyncHisObjCount err", e);
        }
        // 每批处理的对象数
        int pageSize = 1000;
        // Used only in log lines. For example, 2500 pending objects give 2500 / 1000 + 2 = 4.
        int pageNum = (notSyncHisObjCount / pageSize) + 2;
        AtomicInteger processed = new AtomicInteger();
        Map<String, List<String>> tableName2SystemFields = Maps.newHashMapWithExpectedSize(notSyncHisObjCount);
        // 一次查询全部对象
        List<Obj> allObj = queryObjList(1, pageSize, true);
        // The whole list is loaded in one call, and partition cuts it into views of at most 1000.
        // For example, 2500 objects give parts of 1000, 1000 and 500.
        List<List<Obj>> objParts = Lists.partition(allObj, pageSize);

        // The total comes from the loaded list, while the count recorded next comes from the count
        // query, so the two may differ.
        SyncHistoryController.progress.setTotal(allObj.size());
        SyncHistoryController.progress.setNotSyncHisObjCount(notSyncHisObjCount);
        try {
            // Only the host address is recorded for the progress view; a lookup failure is logged
            // and the sync continues.
            InetAddress inetAddress = InetAddress.getLocalHost();
            SyncHistoryController.progress.setIp(inetAddress.getHostAddress());
        } catch (Exception e) {
            logger.error("获取本机ip异常", e);
        }

        // Each part becomes one task on this named pool, so parts run in parallel while the
        // objects inside a part run in order.
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool("syncHisObjSystemFields");
        List<CompletableFuture<Map<String, List<String>>>> fs = new ArrayList<>();
        // 进行分页遍历
        for (int i = 0; i < objParts.size(); i++) {
            // Effectively final copies are needed for capture by the lambda, because
            // notSyncHisObjCount is reassigned above.
            int finalI = i;
            Integer finalNotSyncHisObjCount = notSyncHisObjCount;
            CompletableFuture<Map<String, List<String>>> future = CompletableFuture.supplyAsync(() -> {
                List<Obj> objs = objParts.get(finalI);
                int current = (finalI + 1);

                // Each task fills its own map, so no shared map is written concurrently. The maps
                // are merged only after all tasks finish.
                Map<String, List<String>> tableNameMap = Maps.newHashMapWithExpectedSize(objs.size());

                for (Obj obj : objs) {
                    // Throwing completes this task's future exceptionally. The allOf join below
                    // then throws CompletionException, and the method ends without returning a
                    // result.
                    if (!goOn) {
                        throw new AppException("syncHisObjSystemFields任务被终止。");
                    }
                    try {
                        // A failure for one object is logged and skipped. That table is left out
                        // of the result but is still counted as processed.
                        List<String> systemFields = objSystemFieldInitUtil.createSystemFields(obj, syncSysData);
                        // A table name seen twice within a part keeps the later field list.
                        tableNameMap.put(obj.getTableName(), systemFields);
                    } catch (Exception e) {
                        logger.error("【物理表字段同步异常】syncHisObjSystemFields:objId={},tableName={},current:{},pageNum:{}", obj.getId(), obj.getTableName(), current, pageNum);
                        logger.error("【物理表字段同步异常】", e);
                    }
                    // The counter is shared by all tasks, so the progress value rises across parts
                    // in completion order, not in part order.
                    SyncHistoryController.progress.setProcessed(processed.incrementAndGet());
                    logger.info("syncHisObjSystemFields:共{}张表，已处理{}张表,current:{},pageNum:{}", finalNotSyncHisObjCount, processed, current, pageNum);
                }
                return tableNameMap;
            }, executor);
            fs.add(future);
        }
        // Blocks the caller until every part is done; no timeout is applied.
        CompletableFuture.allOf(fs.toArray(new CompletableFuture[0])).join();

        for (int i = 0; i < fs.size(); i++) {
            CompletableFuture<Map<String, List<String>>> future = fs.get(i);
            try {
                Map<String, List<String>> tableParts = future.get();
                if (Util.isNotEmpty(tableParts)) {
                    // Parts are merged in index order, so for a table present in two parts the
                    // later part's list wins.
                    tableName2SystemFields.putAll(tableParts);
                }
            }catch (Exception e){
                logger.error("【物理表字段同步异常】syncHisObjSystemFields:current:{}", i + 1);
            }
        }
        return tableName2SystemFields;
    }

    /**
     * Builds the same shape as syncHisObjSystemFields without altering any table: every
     * non-deleted physical object, newest first, maps to the full list of system field names.
     * Unlike the sync path, this query does not exclude objects marked syncPhysical.
     */
    public Map<String, List<String>> getHisObjSystemFields() {
        QueryWrapper<ObjPO> qw = new QueryWrapper<>();
        buildNotSyncHisObjQW(qw);
        qw.lambda().select(BaseEntity::getId, ObjPO::getTableName, BaseEntity::getCreateTime).orderByDesc(BaseEntity::getCreateTime);

        List<Obj> allObj = ObjPO.convert(objService.list(qw), Obj.class);

        Map<String, List<String>> tableName2SystemFields = Maps.newHashMapWithExpectedSize(allObj.size());
        // One list instance is shared by all map entries. syncHisObjSystemFieldIndex copies it
        // before removing items, so removals for one table do not affect another.
        List<String> systemFields = Arrays.stream(SystemFieldInitializeEnum.values()).map(SystemFieldInitializeEnum::getFieldName).collect(Collectors.toList());
        for (Obj obj : allObj) {
            tableName2SystemFields.put(obj.getTableName(), systemFields);
        }
        return tableName2SystemFields;
    }

    /**
     * 同步历史对象表数据
     */
    public void syncHisObjSystemFieldDatas(Long objId, String tableName) {
        // The object is read under the current tenant. Its own table name and tenant key then
        // drive the data sync over every system field.
        Obj obj = objDao.selectByPrimaryKey(objId, UserUtils.getCurrentTenantKey());
        objSystemFieldInitDao.syncSystemFieldDatas2Table(obj.getTableName(), obj.getTenantKey(), Arrays.stream(SystemFieldInitializeEnum.values()).collect(Collectors.toList()));
    }

    /**
     * Maps each table name to itself, so index names are keyed by the table name rather than by an
     * object id.
     */
    public void syncHisObjSystemFieldIndex(Map<String, List<String>> tableName2SystemFields) {
        Map<String, String> tableName2ObjIdMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : tableName2SystemFields.entrySet()) {
            String tableName = entry.getKey();
            tableName2ObjIdMap.put(tableName, tableName);
        }
        syncHisObjSystemFieldIndex(tableName2SystemFields, tableName2ObjIdMap);
    }

    /**
     * 同步状态--历史表索引补齐
     */
    public void syncHisObjSystemFieldIndex(Map<String, List<String>> tableName2SystemFields, Map<String, String> tableName2ObjIdMap) {
        // Counts tables for the log only; a table that failed still counts.
        AtomicInteger processed = new AtomicInteger();

        for (Map.Entry<String, List<String>> entry : tableName2SystemFields.entrySet()) {
            if (!goOn) {
                throw new AppException("syncHisObjSystemFieldIndex任务被终止。");
            }

            String tableName = entry.getKey();
            // Existing indexes are read outside the try, so a failure here is not caught per table
            // and ends the whole pass.
            List<ColumnIndexEntity> existIndexes = objSystemFieldInitDao.getTableIndexForFilter(tableName);
            List<String> existIndexNames = existIndexes.stream().map(ColumnIndexEntity::getIndexName).collect(Collectors.toList());

            try {
                // DM, Oracle and Oscar get one addIndex call per field, with no check against
                // existing names. Other databases drop the fields whose index already exists and
                // add the rest in one batch.
                if (!(DbType.DM.getDb().equalsIgnoreCase(WeaDatabaseIdProvider.databaseId) || DbType.ORACLE.getDb().equalsIgnoreCase(WeaDatabaseIdProvider.databaseId)
                        || DbType.OSCAR.getDb().equalsIgnoreCase(WeaDatabaseIdProvider.databaseId))) {
                    // Copied so that removals below do not change the caller's list, which may be
                    // shared across tables.
                    List<String> fields = new ArrayList<>(entry.getValue());

                    for (Iterator<String> fieldIterator = fields.iterator(); fieldIterator.hasNext();) {
                        String field = fieldIterator.next();

                        // For example, fields [a, b, c] where the name for b already exists leave
                        // [a, c], and only those two indexes are created.
                        String indexName = ebFormTableIndexManager.indexName(tableName2ObjIdMap.get(tableName), field);
                        if (existIndexNames.contains(indexName)) {
                            fieldIterator.remove();
                        }
                    }

                    // 只为尚无索引的字段创建索引
                    if (Util.isNotEmpty(tableName) && Util.isNotEmpty(fields)) {
                        objSystemFieldInitDao.addIndexsWithEntity(tableName, ebFormTableIndexManager.generateIndexNames(tableName2ObjIdMap.get(tableName), fields));
                    }
                } else {
                    for (String field : entry.getValue()) {
                        // Names are generated one field at a time, so each index is added by a
                        // separate call.
                        TableIndexEntity entity = ebFormTableIndexManager.generateIndexNames(tableName2ObjIdMap.get(tableName), Collections.singletonList(field)).get(0);
                        objSystemFieldInitDao.addIndex(entity.getTableIndexName(), tableName, entity.getFieldColumnName());
                    }
                }
            } catch (Exception e) {
                // Errors are logged per table and the loop moves on to the next table.
                logger.error("【物理表添加索引异常】syncHisObjSystemFieldDatas:tableName={}", tableName);
                logger.error("【物理表添加索引异常】", e);
            }
            processed.getAndIncrement();
            logger.info("syncHisObjSystemFieldIndex:共{}张表，已处理{}张表", tableName2SystemFields.size(), processed);
        }
    }

    /**
     * Counts non-deleted physical objects, excluding only those whose source type and source id
     * both equal syncPhysical; a null or different value in either keeps the object. A null count
     * becomes 0.
     */
    private Integer queryNotSyncHisObjCount(boolean queryObj) {
        QueryWrapper<ObjPO> qw = new QueryWrapper<>();
        buildNotSyncHisObjQW(qw);
        qw.lambda().and(orQw -> {
            orQw.ne(ObjPO::getVformSourceType, "syncPhysical").or().isNull(ObjPO::getVformSourceType).or().ne(ObjPO::getVformSourceId, "syncPhysical")
                    .or().isNull(ObjPO::getVformSourceId);
        });

        return ((Number) Util.emptyOr(objService.count(qw), 0)).intValue();
    }

    private List<Obj> queryObjList(int current, int pageSize, boolean queryObj) {
        QueryWrapper<ObjPO> qw = new QueryWrapper<>();
        buildNotSyncHisObjQW(qw);
        qw.lambda().and(orQw -> {
            orQw.ne(ObjPO::getVformSourceType, "syncPhysical").or().isNull(ObjPO::getVformSourceType).or().ne(ObjPO::getVformSourceId, "syncPhysical")
                    .or().isNull(ObjPO::getVformSourceId);
        }).orderByDesc(BaseEntity::getCreateTime);
        // Sets the ShardingSphere route thread-local to allDS on the calling thread before the DAO
        // call, so the lookup is routed under that key. A null result becomes an empty list.
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        List<Obj> records = objDao.getAllHisPhysicalObj();
        return (List<Obj>) Util.emptyOr(records, Collections.emptyList());
    }

    private void buildNotSyncHisObjQW(QueryWrapper<ObjPO> qw) {
        // Shared base filter for every query here: delete type 0 and table type physical.
        qw.lambda().eq(BaseEntity::getDeleteType, 0).eq(ObjPO::getTableType, "physical");
    }

    /**
     * 同步状态--历史物理表租户及删除标记索引补齐
     */
    public void syncHisObjTenantAndIsDeleteIndex() {
        // 每批处理的对象数
        int pageSize = 1000;

        AtomicInteger processed = new AtomicInteger();

        // Reads every non-deleted physical object, newest first, with no syncPhysical exclusion.
        // It then runs the same batched parallel pattern as syncHisObjSystemFields.
        QueryWrapper<ObjPO> qw = new QueryWrapper<>();
        buildNotSyncHisObjQW(qw);
        qw.lambda().orderByDesc(BaseEntity::getCreateTime);

        List<Obj> allObj = ObjPO.convert(objService.list(qw), Obj.class);
        int allSize = allObj.size();

        // 进行分页遍历
        List<List<Obj>> objParts = Lists.partition(allObj, pageSize);
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool("syncHisObjTenantAndIsDeleteIndex");

        // The number of parts, used only in logs; for example, 2500 objects give 3.
        int pageNum = objParts.size();
        List<CompletableFuture<Void>> fs = new ArrayList<>();
        for (int i = 0; i < objParts.size(); i++) {
            int finalI = i;
            CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {
                List<Obj> objs = objParts.get(finalI);
                int current = (finalI + 1);
                for (Obj obj : objs) {
                    // Stopping throws in this task, and the join below rethrows it to the caller
                    // as CompletionException.
                    if (!goOn) {
                        throw new AppException("syncHisObjTenantAndIsDeleteIndex任务被终止。");
                    }
                    try {
                        String tableName = obj.getTableName();

                        objSystemFieldInitUtil.createTenantKeyAndIsDeleteIndex(tableName);
                    } catch (Exception e) {
                        // A failure on one table is logged and the batch continues with the next
                        // object.
                        logger.error("【物理表创建索引异常】syncHisObjTenantAndIsDeleteIndex:objId={},tableName={},current:{},pageNum:{}", obj.getId(), obj.getTableName(), current, pageNum);
                        logger.error("【物理表创建索引异常】", e);
                    }

                    processed.getAndIncrement();
                    logger.info("syncHisObjTenantAndIsDeleteIndex:共{}张表，已处理{}张表,current:{},pageNum:{}", allSize, processed, current, pageNum);
                }
            }, executor);
            fs.add(future);
        }

        // Waits for every part. Nothing is returned, so per-table outcomes are visible only in the
        // logs.
        CompletableFuture.allOf(fs.toArray(new CompletableFuture[0])).join();
    }
}
