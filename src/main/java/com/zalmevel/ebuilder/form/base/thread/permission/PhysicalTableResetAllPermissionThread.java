/*
 * Resets data permissions for every row of one tenant's physical form table, either for one
 * permission config or for all data and monitor permissions of an object. resetPermission hands
 * the job to a pool thread, which either forwards it over RPC or runs
 * resetPermissionWithOutThread. That coordinator records the request in the RESET_RIGHT cache and
 * reset log, reads the table in id-ordered pages of 1000, and splits each page among up to eight
 * new instances of this class run as workers. Each worker's run() passes its slice to
 * PermissionResetService and adds its row count to a counter shared with the coordinator;
 * whichever side sees the run complete closes the log, sets the status key to 1 and calls
 * dealWithTargetType, while a failure sets it to 2. Instances must be configured through the
 * setters before any method runs.
 */
package com.zalmevel.ebuilder.form.base.thread.permission;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.PermissionDao;
import com.zalmevel.ebuilder.form.base.dao.permission.ResetLogDao;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.specific.PermissionResetService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderPermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.permission.PermissionContext;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.ResetLog;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.rpc.EBDataPermissionDubboRPCService;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.util.RuntimeHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.util.CollectionUtils;

/**
 * One class plays both roles: the coordinator instance holds the request settings, and the worker
 * instances it creates get copies of those settings, one slice of rows and the coordinator's row
 * counter.
 */
public class PhysicalTableResetAllPermissionThread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(PhysicalTableResetAllPermissionThread.class);
    /**
     * When false, writeLog and updateLog return at once, so neither the RESET_RIGHT cache lists
     * nor the reset log table are touched; workers keep the default TRUE because the coordinator
     * does not pass its value on.
     */
    private Boolean isUseLog  = Boolean.TRUE;
    /**
     * Upper bound on workers per page; with 1000 rows, seven slices get 126 rows each and the last
     * gets 118.
     */
    private int threadCount = 8;
    /**
     * Rows fetched per page; a total of 2500 gives ((2500 - 1) / 1000) + 1 = 3 pages.
     */
    private final static int PAGESIZE = 1000;
    /**
     * Cache key of the list of open reset requests across all tenants, kept beside each tenant's
     * own lowercased "<tenant>_reset" list.
     */
    private final static String ALLCacheKey = "ALL_RESET";
    private Long objId;
    private String permissionId;
    /**
     * Passed unchanged into every PermissionContext and on to each worker.
     */
    private String rebulidFlag;
    /**
     * Identifies one reset request: it is the key stored in the cache lists and the reset log, and
     * with the suffix _status it names the cache entry that ends as 1 on success or 2 on failure.
     */
    private String resetKey;
    /**
     * Rows this worker handles, a subList view of one page's records; empty on the coordinator.
     */
    private List<Map<String, Object>> datasList = new ArrayList<>();
    /**
     * Values computed per page from ebuilder-type permissions; left as the previous page's map, or
     * empty, when the object has no such permission.
     */
    private Map<String, Map<String, String>> ebuilderFieldValues = new HashMap<>();
    /**
     * Row count taken before paging; run() compares the shared processed count against it.
     */
    private int dataCount = 0;
    private List<Permission> resetPermissions = new ArrayList<>();
    private SimpleEmployee user;
    /**
     * Filled by getBackFields, keyed by column name, each entry being the permission field map it
     * came from.
     */
    private Map<String, Map<String, Object>> allPermissionFields = new HashMap<>();
    private List<String> fieldNames = new ArrayList<>();
    /**
     * On workers, the ids of permission detail fields as set by the coordinator; the coordinator
     * builds a local list of the same name and leaves this field empty.
     */
    private List<Long> permissionDetailFieldIds = new ArrayList<>();
    private BaseCache baseCache;
    /**
     * Zeroed when a coordinator run starts; in this class it is only read for the log line in
     * run().
     */
    public volatile static Integer processrow = 0;
    /**
     * Replaced with a new counter at each coordinator run and handed by reference to that run's
     * workers, so it sums rows across all pages of one run.
     */
    private AtomicInteger runProcessRow = new AtomicInteger();
    private String tableName;
    /**
     * Maps a field id, as a string, to its column name in the physical table.
     */
    private Map<String, String> physicalTableFieldsDbNameMap;
    private Boolean isTransfer = Boolean.FALSE;

    @Override
    public void run() {
        String tenantCacheKey = user.getTenantKey().toLowerCase()+"_reset";
        String resetStatusKey = resetKey + "_status";
        // The context mirrors this worker's settings so the RPC variant of updateLog acts on the
        // same reset.
        PermissionContext permissionContext = new PermissionContext(objId, user, rebulidFlag, resetKey, isUseLog, true, tableName, physicalTableFieldsDbNameMap);
        // An empty slice, such as the single worker made for a page that returned no rows, skips
        // the reset call but still takes part in the counting below.
        if (datasList.size() > 0) {
            // Tenant info is built on this worker thread before the service call, as the
            // coordinator does before its own service calls.
            UserUtils.buildTenantInfo(user);
            permissionResetService.resetAllPermission(user.getTenantKey(),objId, datasList,ebuilderFieldValues, resetPermissions, permissionId, tableName, physicalTableFieldsDbNameMap, permissionDetailFieldIds);
        }
        //日志修改
        synchronized (PhysicalTableResetAllPermissionThread.class) {
            // processrow is static and shared by all workers of every run; runProcessRow is shared
            // by the workers of one run only. The class lock keeps the increments from being lost.
            // The worker that brings this run's total up to dataCount (the table row count) is the
            // one that marks the whole reset finished.
            processrow += datasList.size();
            int runProcessed = runProcessRow.addAndGet(datasList.size());
            log.info("synchronized>>processrow=" + processrow + "    dataList.size()=" + datasList.size());
            // Completion depends on the rows processed reaching the count taken before paging
            // began. If fewer rows come back than were counted, this branch is not reached and the
            // coordinator closes the reset after the last page.
            if (runProcessed >= dataCount) {
                // Runtime services close the request through the RPC service; otherwise the local
                // updateLog clears it from both cache lists and updates the log row.
                if (runtimeHelper.isRuntimeService()) {
                    ebDataPermissionDubboRPCService.updateLog(permissionContext, user.getTenantKey().toLowerCase()+"_reset", resetKey, 1, "");
                } else {
                    this.updateLog(user.getTenantKey().toLowerCase()+"_reset", resetKey, 1, "");
                }
                // The _status entry reports the outcome: 1 here, 2 from the coordinator's failure
                // path.
                baseCache.set("EBUILDER_FORM", "RESET_RIGHT", resetStatusKey, "1", 60 * 60 * 2);
                // 设置targetType
                permissSpecificService.dealWithTargetType(permissionId, user.getTenantKey(), Collections.emptyList());
            }
        }
    }

    /**
     * Registers a new reset request in two places: appended to the tenant's list and to the
     * ALL_RESET list in the RESET_RIGHT cache, and inserted as a reset log row with request and
     * reset status 0; updateLog later removes the cache entries and updates the row by the same
     * key.
     */
    public void writeLog(String tenantCacheKey, boolean isSingle, Long permissionConfigId, String key) {
        if(!isUseLog){
            return;
        }

        // The cached value is round-tripped through JSON text so it can be read as a JSONObject
        // whatever type the cache returned; a missing entry yields null and is replaced with an
        // empty object.
        JSONObject tenantCache = JSONObject.parseObject(JSON.toJSONString(baseCache.get("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey)));
        if (tenantCache == null) {
            tenantCache = new JSONObject();
        }
        JSONObject allCache = JSONObject.parseObject(JSON.toJSONString(baseCache.get("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey)));
        if (allCache == null) {
            allCache = new JSONObject();
        }
        // Each cache value wraps its array under a property named like the cache key itself, e.g.
        // entry t1_reset holds {"t1_reset": [...]}.
        JSONArray resetRequests = tenantCache.getJSONArray(tenantCacheKey) == null ? new JSONArray() : tenantCache.getJSONArray(tenantCacheKey);
        JSONArray allResetRequests = allCache.getJSONArray(ALLCacheKey) == null ? new JSONArray() : allCache.getJSONArray(ALLCacheKey);
        JSONObject resetRequest = new JSONObject();
        resetRequest.put("key", key);
        resetRequest.put("user", user.getEmployeeId());
        resetRequest.put("isSingle", isSingle);
        resetRequest.put("permissionConfigId", permissionConfigId);
        resetRequest.put("resetTime", DateUtils.getCurrentTimestamp());
        // The same request object goes into both lists, so the tenant list and ALL_RESET stay in
        // step.
        resetRequests.add(resetRequest);
        allResetRequests.add(resetRequest);
        tenantCache.put(tenantCacheKey, resetRequests);
        allCache.put(ALLCacheKey, allResetRequests);
        // Both entries are rewritten whole, with the 7200 expiry that every RESET_RIGHT write in
        // this class uses.
        baseCache.set("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey, tenantCache, 60 * 60 * 2);
        baseCache.set("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey, allCache, 60 * 60 * 2);
        ResetLog resetLog = new ResetLog();
        Timestamp nowTime = DateUtils.getCurrentTimestamp();
        resetLog.setObjId(objId);
        // Each log row gets a fresh generated id; the reset key, not this id, is what updateLog
        // matches on.
        resetLog.setId(IdGenerator.generate());
        resetLog.setIsSingle(isSingle ? 1 : 0);
        // A null config id leaves the permission id unset on the row.
        if (null != permissionConfigId) {
            resetLog.setPermissionId(permissionConfigId);
        }
        resetLog.setCreator(user.getEmployeeId());
        resetLog.setTenantKey(user.getTenantKey());
        resetLog.setCreateTime(nowTime);
        resetLog.setResetTime(nowTime);
        resetLog.setResetKey(key);
        resetLog.setRequestStatus(0);
        resetLog.setResetStatus(0);
        resetLogDao.insertLog(resetLog);
    }

    /**
     * Closes a request opened by writeLog: every entry whose key equals the given key is removed
     * from the tenant list and the ALL_RESET list, then the log row with that key is updated with
     * the current time, the fixed value 1, the status and errMessage. Callers pass status 1 on
     * success and 2 with the stack trace on failure.
     */
    public void updateLog(String tenantCacheKey, String key, int status, String errMessage) {

        if(!isUseLog){
            return;
        }

        JSONObject tenantCache = JSONObject.parseObject(JSON.toJSONString(baseCache.get("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey)));
        if (tenantCache == null) {
            tenantCache = new JSONObject();
        }
        JSONObject allCache = JSONObject.parseObject(JSON.toJSONString(baseCache.get("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey)));
        if (allCache == null) {
            allCache = new JSONObject();
        }
        JSONArray resetRequests = tenantCache.getJSONArray(tenantCacheKey) == null ? new JSONArray() : tenantCache.getJSONArray(tenantCacheKey);
        JSONArray allResetRequests = allCache.getJSONArray(ALLCacheKey) == null ? new JSONArray() : allCache.getJSONArray(ALLCacheKey);
        // Every entry with a matching key is removed, so duplicates of the same key go at once.
        resetRequests.removeIf(tempRequest -> Util.equals(key, ((JSONObject) tempRequest).get("key")));
        allResetRequests.removeIf(tempRequest -> Util.equals(key, ((JSONObject) tempRequest).get("key")));
        tenantCache.put(tenantCacheKey, resetRequests);
        allCache.put(ALLCacheKey, allResetRequests);
        baseCache.set("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey, tenantCache, 60 * 60 * 2);
        baseCache.set("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey, allCache, 60 * 60 * 2);

        resetLogDao.updateLogByKey(DateUtils.getCurrentTimestamp(), key, 1, status, errMessage);
    }

    /**
     * Coordinator for one reset request, run on the calling thread: it opens the log, returns
     * early with status 1 when the table has no rows or no permission applies, then pages through
     * the table and fans each page out to workers. Any exception sets the status key to 2 and
     * closes the log with status 2 and the stack trace.
     */
    public void resetPermissionWithOutThread(boolean isSingle, Long permissionConfigId){
        String tenantCacheKey = user.getTenantKey().toLowerCase()+"_reset";
        String resetStatusKey = resetKey + "_status";
        // Each run gets its own counter, so the completion check in run() counts only this run's
        // rows.
        processrow = 0;
        runProcessRow = new AtomicInteger();

        try {
            log.info("开始时间戳:{}", System.currentTimeMillis());
            PermissionContext permissionContext = new PermissionContext(objId, user, rebulidFlag, resetKey, isUseLog, true, tableName, physicalTableFieldsDbNameMap);
            // The log is opened before the row count so that every exit below, including the early
            // ones, has a request to close.
            if (runtimeHelper.isRuntimeService()) {
                ebDataPermissionDubboRPCService.writeLog(permissionContext, tenantCacheKey, isSingle, permissionConfigId, resetKey);
            } else {
                this.writeLog(tenantCacheKey, isSingle, permissionConfigId, resetKey);
            }
            int totalPage = 1;
            // Called before paging so the selected columns stay fixed for the whole run; it also
            // fills fieldNames and allPermissionFields.
            List<String> backFields = this.getBackFields();
            // Count of the tenant's rows in the physical table; it sizes the pages and is the
            // target of each worker's completion check.
            int total = permissionDao.getPhysicalDataCount(tableName, user.getTenantKey());
            // With no rows there is nothing to reset, so the request is closed at once as
            // finished.
            if(total <= 0){
                baseCache.set("EBUILDER_FORM", "RESET_RIGHT", resetStatusKey, "1", 60 * 60 * 2);
                if (runtimeHelper.isRuntimeService()) {
                    ebDataPermissionDubboRPCService.updateLog(permissionContext, tenantCacheKey, resetKey, 1, "");
                } else {
                    this.updateLog(tenantCacheKey, resetKey, 1, "");
                }
                return;
            }
            List<Permission> dataPermissions = new ArrayList<>();
            // A single reset uses only the given config, fetched with OpenEnum.OPEN; if it is not
            // found the list stays empty and the run ends below.
            if (isSingle) {
                Permission resetPermission = permissionMergeService.getPermissionById(permissionConfigId, user.getTenantKey(), OpenEnum.OPEN);
                if(resetPermission != null){
                    dataPermissions.add(resetPermission);
                }
            } else {
                dataPermissions = permissionMergeService.getDataPermissions(user.getTenantKey(), objId, false);
                // Monitor permissions count only when they carry condition data; the rest are
                // dropped before merging.
                List<Permission> monitorPermissions = permissionMergeService.getObjMonitorPermissions(objId, null, user.getTenantKey());
                monitorPermissions = monitorPermissions.stream().filter(p -> Util.isNotEmpty(p.getConditionData())).collect(Collectors.toList());
                if(!CollectionUtils.isEmpty(monitorPermissions)){
                    dataPermissions.addAll(monitorPermissions);
                }
            }
            // No applicable permission ends the run as finished without touching any row.
            if(dataPermissions.size() == 0){
                baseCache.set("EBUILDER_FORM", "RESET_RIGHT", resetStatusKey, "1", 60 * 60 * 2);
                if (runtimeHelper.isRuntimeService()) {
                    ebDataPermissionDubboRPCService.updateLog(permissionContext, tenantCacheKey, resetKey, 1, "");
                } else {
                    this.updateLog(tenantCacheKey, resetKey, 1, "");
                }
                return;
            }
            UserUtils.buildTenantInfo(user);
            // The result becomes permissionId, which each worker passes to the reset service and
            // the finishing step passes to dealWithTargetType.
            permissionId = permissSpecificService.checkPermissionTable(objId, user.getTenantKey());
            // Only ebuilder-type permissions need field values computed per page below.
            List<Permission> ebuilderPermission = dataPermissions.stream()
                    .filter(permission -> permission.getOrgType() == OrgType.field_ebuilder).collect(Collectors.toList());
            List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
            // This local list shadows the field of the same name and is what the workers receive.
            List<Long> permissionDetailFieldIds = permissionDetailFields.stream().map(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))).collect(Collectors.toList());
            // Rounds up: a total of 1000 gives 1 page, 1001 gives 2.
            totalPage = ((total - 1) / PAGESIZE) + 1;
            // Keyset paging: each query asks for page 1 of the rows with id greater than startId,
            // so the position comes from the last id seen rather than an offset.
            Long startId = 0L;
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            for(int i = 1; i <= totalPage; i++){
                Page<Map<String, Object>> page = new Page(1, PAGESIZE);
                page = this.getPhysicalDatas(page, backFields, obj, user, tableName, startId);
                // A null record list is treated as empty.
                List<Map<String, Object>> datas = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());
                // startId moves to the last id of this page; on an empty page it stays, and the
                // next query starts from the same point.
                if(!CollectionUtils.isEmpty(datas)){
                    Map<String, Object> lastData = datas.get(datas.size() -1);
                    startId = Util.getLongValue(Util.null2String(lastData.get("id")));
                }
                // With detail fields the values also cover them; either way the map is replaced
                // per page and shared by all workers of that page.
                if (Util.isNotEmpty(ebuilderPermission)) {
                    if (Util.isNotEmpty(permissionDetailFieldIds)) {
                        ebuilderFieldValues = ebuilderPermissionUtils.getEbuilderDataListWithDetailField(permissionDetailFields, permissionDetailFieldIds,ebuilderPermission, datas, backFields, totalPage, user);
                    } else {
                        ebuilderFieldValues = ebuilderPermissionUtils.getEbuilderDataList(datas, backFields, user, totalPage);
                    }
                }
                CompletableFutureUtil<Void> completableFutureUtil = new CompletableFutureUtil("physicalResetPermission");
                // Slice size is floor(size / threadCount) + 1, so at most eight slices cover the
                // page: 1000 rows give 126 per slice, 5 rows give 1 each and stop after five
                // workers.
                int trdNum = (datas.size() - datas.size() % threadCount) / threadCount + 1;
                for (int j = 0; j < threadCount; j++) {
                    int start = j * trdNum;
                    int end = (j + 1) * trdNum;
                    // The last slice is clipped to the page end, e.g. 882..1008 becomes 882..1000.
                    if (end > datas.size() || trdNum == 0) {
                        end = datas.size();
                    }
                    // subList returns a view backed by the page list, so all workers of a page
                    // read from the same backing list.
                    List<Map<String, Object>> dataList = datas.subList(start, end);
                    // Each worker is a fresh instance, so every setting must be copied over;
                    // fields not copied keep their defaults, such as isUseLog TRUE.
                    PhysicalTableResetAllPermissionThread resetAllPermissionThread = new PhysicalTableResetAllPermissionThread();
                    resetAllPermissionThread.setObjId(objId);
                    resetAllPermissionThread.setPermissionId(permissionId);
                    resetAllPermissionThread.setUser(user);
                    resetAllPermissionThread.setResetPermissions(dataPermissions);
                    resetAllPermissionThread.setRebulidFlag(rebulidFlag);
                    resetAllPermissionThread.setResetKey(resetKey);
                    resetAllPermissionThread.setTableName(tableName);
                    resetAllPermissionThread.setPhysicalTableFieldsDbNameMap(physicalTableFieldsDbNameMap);
                    resetAllPermissionThread.setBaseCache(baseCache);
                    resetAllPermissionThread.setDatasList(dataList);
                    // Workers get the whole table's count, not the page's, so only the running
                    // total over all pages can finish the run.
                    resetAllPermissionThread.setDataCount(total);
                    resetAllPermissionThread.setEbuilderFieldValues(ebuilderFieldValues);
                    resetAllPermissionThread.setPermissionDetailFieldIds(permissionDetailFieldIds);
                    resetAllPermissionThread.setTransfer(isTransfer);
                    // The shared counter is assigned directly, having no setter; all workers of
                    // every page add into this one instance.
                    resetAllPermissionThread.runProcessRow = runProcessRow;
                    completableFutureUtil.addRunnableFuture(resetAllPermissionThread);
                    // Once a slice reaches the page end no more workers are made; an empty page
                    // still gets one worker with an empty slice.
                    if (trdNum == 0 || end == datas.size()) {
                        break;
                    }
                }
                // Called once per page after its workers are queued, before the next page is read.
                completableFutureUtil.doAll();
            }
            // Taken under the same class lock as the workers' completion step, so this read does
            // not interleave with a worker's increment and check.
            synchronized (PhysicalTableResetAllPermissionThread.class) {
                // The branches split on the count the workers use: at or above total a worker has
                // closed the request, below it the coordinator closes it here.
                if (runProcessRow.get() < total) {
                    if (runtimeHelper.isRuntimeService()) {
                        ebDataPermissionDubboRPCService.updateLog(permissionContext, tenantCacheKey, resetKey, 1, "");
                    } else {
                        this.updateLog(tenantCacheKey, resetKey, 1, "");
                    }
                    baseCache.set("EBUILDER_FORM", "RESET_RIGHT", resetStatusKey, "1", 60 * 60 * 2);
                    permissSpecificService.dealWithTargetType(permissionId, user.getTenantKey(), Collections.emptyList());
                }
            }
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e), e);
            baseCache.set("EBUILDER_FORM", "RESET_RIGHT", resetStatusKey, "2", 60 * 60 * 2);
            // A new context is built because the one declared in the try block is out of scope
            // here.
            PermissionContext permissionContext = new PermissionContext(objId, user, rebulidFlag, resetKey, isUseLog, true, tableName, physicalTableFieldsDbNameMap);
            if (runtimeHelper.isRuntimeService()) {
                ebDataPermissionDubboRPCService.updateLog(permissionContext, tenantCacheKey, resetKey, 2, ExceptionUtils.getStackTrace(e));
            } else {
                this.updateLog(tenantCacheKey, resetKey, 2, ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * Returns at once: the work runs on the shared pool resetAllPermissionThreadPool, where the
     * object's app decides whether the reset runs remotely through the RPC service, with the app
     * id, or locally through resetPermissionWithOutThread.
     */
    public void resetPermission(boolean isSingle, Long permissionConfigId) {
        // 获取线程池并异步执行
        ExecutorService executorService = ThreadPoolUtil.getPool("resetAllPermissionThreadPool", 20, 30, 30, RunModeConstant.LBQUEUE);
        executorService.submit(() -> {
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            // A missing object gives a null app id, which is passed through Util.null2String
            // before the lookup in the publish runtime app id list.
            Long appId = obj == null ? null : obj.getAppId();
            if(publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(Util.null2String(appId))){
                PermissionContext permissionContext = new PermissionContext(objId, user, rebulidFlag, resetKey, isUseLog, true, tableName, physicalTableFieldsDbNameMap);
                ebDataPermissionDubboRPCService.resetPermissionWithOutThread(appId, permissionContext, isSingle, permissionConfigId);
            }else{
                this.resetPermissionWithOutThread(isSingle, permissionConfigId);
            }
        });
    }

    /**
     * These beans are looked up through I18nContextUtil when each instance is constructed, so
     * every worker made by the coordinator fetches its own references.
     */
    private PermissionResetService permissionResetService = I18nContextUtil.getBean(PermissionResetService.class);
    private PermissionDao permissionDao = I18nContextUtil.getBean(PermissionDao.class);
    private PermissionMergeService permissionMergeService = I18nContextUtil.getBean(PermissionMergeService.class);
    private ResetLogDao resetLogDao = I18nContextUtil.getBean(ResetLogDao.class);
    private BaseTransMethod baseTransMethod = I18nContextUtil.getBean(BaseTransMethod.class);
    @Qualifier("permissSpecificService")
    private PermissSpecificService permissSpecificService = I18nContextUtil.getBean(PermissSpecificService.class);
    private EbuilderPermissionUtils ebuilderPermissionUtils = I18nContextUtil.getBean(EbuilderPermissionUtils.class);
    private DataUtil dataUtil = I18nContextUtil.getBean(DataUtil.class);
    private EbBaseSelectService ebBaseSelectService = I18nContextUtil.getBean(EbBaseSelectService.class);
    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private EBDataPermissionDubboRPCService ebDataPermissionDubboRPCService = I18nContextUtil.getBean(EBDataPermissionDubboRPCService.class);
    private PublishkitBaseConfigService publishkitBaseConfigService = I18nContextUtil.getBean(PublishkitBaseConfigService.class);
    private RuntimeHelper runtimeHelper = I18nContextUtil.getBean(RuntimeHelper.class);


    /**
     * 为每个form_data_id构建字段取值参数(JSON字符串)
     */
    private List<String> buildMultiParam(Map<String, Object> field, List<String> form_data_ids){
        // One JSON string per id in input order, each with the tenant key, the field's isMult
        // value as multiSelect, its fieldId, onlyValue true and the id; two ids give two strings
        // differing only in form_data_id.
        List<String> list = new ArrayList<>();
        for(String form_data_id : form_data_ids){
            JSONObject obj = new JSONObject();
            obj.put("tenantKey", user.getTenantKey());
            obj.put("multiSelect", field.get("isMult"));
            obj.put("fieldId", field.get("fieldId"));
            obj.put("onlyValue", true);
            obj.put("form_data_id", form_data_id);
            list.add(obj.toString());
        }
        return list;
    }


    /**
     * 取字段值，同时收集每条数据的form_data_id
     */
    private List<String> getFieldValues(String fieldName, List<Map<String, Object>> datas, List<String> form_data_ids) {
        // Both lists grow in step, so the i-th value and the i-th id come from the same row;
        // form_data_ids is the caller's list and is appended to, not replaced.
        List<String> fieldValues = new ArrayList<>();
        for(Map<String, Object> data : datas){
            fieldValues.add(Util.null2String(data.get(fieldName)));
            form_data_ids.add(Util.null2String(data.get("form_data_id")));
        }
        return fieldValues;
    }

    /**
     * Returns the column names of the object's permission fields, in the order the merge service
     * gives them, by mapping each fieldId through physicalTableFieldsDbNameMap. The same names are
     * appended to fieldNames and put into allPermissionFields, so a second call would append them
     * again.
     */
    private List<String> getBackFields() {
        List<Map<String, Object>> permissionFields = permissionMergeService.getPermissionField(objId, user.getTenantKey());
        List<String> backFields = new ArrayList<>();
        for (Map<String, Object> permissionField : permissionFields) {
            String fieldName = physicalTableFieldsDbNameMap.get(Util.null2String(permissionField.get("fieldId")));
            this.fieldNames.add(fieldName);
            this.allPermissionFields.put(fieldName, permissionField);
            backFields.add(fieldName);
        }
        return backFields;
    }

    public List<Map<String, Object>> getDatasList() {
        return datasList;
    }

    public void setDatasList(List<Map<String, Object>> datasList) {
        this.datasList = datasList;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public List<Permission> getResetPermissions() {
        return resetPermissions;
    }

    public void setResetPermissions(List<Permission> resetPermissions) {
        this.resetPermissions = resetPermissions;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getRebulidFlag() {
        return rebulidFlag;
    }

    public void setRebulidFlag(String rebulidFlag) {
        this.rebulidFlag = rebulidFlag;
    }

    /**
     * Static, so it reads the total shared by every instance, not one run's own count.
     */
    public static Integer getProcessrow() {
        return processrow;
    }

    public static void setProcessrow(Integer processrow) {
        PhysicalTableResetAllPermissionThread.processrow = processrow;
    }

    public BaseCache getBaseCache() {
        return baseCache;
    }

    public void setBaseCache(BaseCache baseCache) {
        this.baseCache = baseCache;
    }

    public String getResetKey() {
        return resetKey;
    }

    public void setResetKey(String resetKey) {
        this.resetKey = resetKey;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Map<String, String> getPhysicalTableFieldsDbNameMap() {
        return physicalTableFieldsDbNameMap;
    }

    public void setPhysicalTableFieldsDbNameMap(Map<String, String> physicalTableFieldsDbNameMap) {
        this.physicalTableFieldsDbNameMap = physicalTableFieldsDbNameMap;
    }

    public Map<String, Map<String, String>> getEbuilderFieldValues() {
        return ebuilderFieldValues;
    }

    public void setEbuilderFieldValues(Map<String, Map<String, String>> ebuilderFieldValues) {
        this.ebuilderFieldValues = ebuilderFieldValues;
    }

    public Boolean getUseLog() {
        return isUseLog;
    }

    public void setUseLog(Boolean useLog) {
        isUseLog = useLog;
    }

    public int getDataCount() {
        return dataCount;
    }

    /**
     * Set on workers to the table's row count; run() treats the run as finished once the shared
     * counter reaches it.
     */
    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public List<Long> getPermissionDetailFieldIds() {
        return permissionDetailFieldIds;
    }

    public void setPermissionDetailFieldIds(List<Long> permissionDetailFieldIds) {
        this.permissionDetailFieldIds = permissionDetailFieldIds;
    }

    public Boolean getTransfer() {
        return isTransfer;
    }

    public void setTransfer(Boolean transfer) {
        isTransfer = transfer;
    }

    /**
     * 按id升序分页查询物理表中id大于startId的数据
     */
    private Page<Map<String, Object>> getPhysicalDatas(Page page, List<String> backFields, Obj obj, SimpleEmployee user, String tableName, Long startId) {
        // Fixed columns come first, with flow_id and flow_status aliased to flowId and flowStatus,
        // then each back field in order, all under the table alias form_table_data.
        StringBuilder sql = new StringBuilder("select form_table_data.id,form_table_data.creator,form_table_data.form_data_id,form_table_data.flow_id as flowId,form_table_data.flow_status as flowStatus");
        for (int i = 0; i < backFields.size(); i++) {
            String backField = backFields.get(i);
            sql.append(",form_table_data.").append(backField);
        }
        // Only undeleted rows (delete_type=0) of the user's tenant with id above startId, in
        // ascending id order, so the last record of a page supplies the next startId.
        sql.append(" from ").append(tableName).append(" form_table_data ")
                .append(" where form_table_data.delete_type=0  and form_table_data.tenant_key='")
                .append(user.getTenantKey()).append("' and form_table_data.id >")
                .append(startId).append(" order by form_table_data.id asc");
        // The page object limits the result; the coordinator passes page 1 of size 1000 and no
        // bind parameters.
        return ebBaseSelectService.executePageSelectSql(page, sql.toString(), Collections.emptyList(), obj, user);
    }
}
