/*
 * Rebuilds the stored data-permission results for every data row of one object within the current
 * user's tenant. resetPermission hands the work to a named thread pool. Depending on the object's
 * app id, it then either asks a remote permission service to run the reset or calls
 * resetPermissionWithOutThread locally. The local path registers the reset in the cache and the
 * reset log, then reads the rows a page at a time. It translates field values and splits each page
 * into slices, each run by a fresh instance of this class as a Runnable. The worker whose rows
 * finish the last page marks the log as done and calls dealWithTargetType. Callers must set user,
 * objId, resetKey and baseCache before starting, because every path reads them.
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
 * The class has two roles. The instance a caller configures drives paging and slicing. The
 * instances created per slice only carry a row slice plus copies of the coordinator's settings,
 * and do their work in run.
 */
public class ResetAllPermissionThread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(ResetAllPermissionThread.class);

    /**
     * When false, writeLog and updateLog return at once, so neither the cache entries nor the
     * reset-log row are touched.
     */
    private Boolean isUseLog = true;

    /**
     * Upper bound on how many worker slices one page is split into.
     */
    private int threadCount = 8;

    /**
     * Rows requested per query. It also sets the page count computed from the row total.
     */
    private static final int PAGESIZE = 1000;

    /**
     * Cache key of the cross-tenant list of reset requests, kept next to each tenant's own list.
     */
    private static final String ALLCacheKey = "ALL_RESET";

    private Long objId;

    private String permissionId;

    /**
     * Passed unchanged into every PermissionContext this class builds.
     */
    private String rebulidFlag;

    /**
     * Identifies this reset in the cached request lists and in the reset-log row. updateLog
     * removes entries and updates the row by this key.
     */
    private String resetKey;

    /**
     * For a worker, the slice of page rows it resets. It stays empty on the coordinating instance.
     */
    private List<Map<String, Object>> datasList = new ArrayList<>();

    /**
     * Values computed per page by EbuilderPermissionUtils. The coordinator replaces the map for
     * each page and hands the same reference to that page's workers.
     */
    private Map<String, Map<String, String>> ebuilderFieldValues = new HashMap<>();

    /**
     * Row total a worker compares the shared counter against. It is set to the rows read so far on
     * the last page and to Integer.MAX_VALUE on earlier pages, so only last-page workers can reach
     * it.
     */
    private int dataCount = 0;

    /**
     * Permissions a worker applies to its slice. All workers of one reset receive the same list.
     */
    private List<Permission> resetPermissions = new ArrayList<>();

    private SimpleEmployee user;

    /**
     * Permission field definitions keyed by "field_" plus the field's number, filled by
     * getBackFields and read by tranData when building the translation parameters.
     */
    private Map<String, Map<String, Object>> allPermissionFields = new HashMap<String, Map<String, Object>>();

    /**
     * Field names filled by getBackFields, in query order. tranData translates exactly these
     * columns, so getBackFields must run first.
     */
    private List<String> fieldNames = new ArrayList<String>();

    /**
     * Ids of permission detail fields, handed to workers and forwarded to resetAllPermission.
     */
    private List<Long> permissionDetailFieldIds = new ArrayList<>();

    // Row counter shared only by the workers of one reset (resetPermissionWithOutThread hands it on).
    private AtomicInteger resetRowCounter = new AtomicInteger();

    /**
     * Cache used by writeLog and updateLog. It has no default, so it must be injected through
     * setBaseCache before either method runs.
     */
    private BaseCache baseCache;

    public static volatile Integer processrow = 0;

    /**
     * Expiry passed to every cache write of the request lists. Each write renews it for the whole
     * list.
     */
    public static final int cacheTime = 7200;

    /**
     * Collaborators are looked up from the application context when the object is constructed.
     * Every worker instance created per slice therefore resolves them again.
     */
    private PermissionDao permissionDao = I18nContextUtil.getBean(PermissionDao.class);

    private PermissionMergeService permissionMergeService = I18nContextUtil.getBean(PermissionMergeService.class);

    private ResetLogDao resetLogDao = I18nContextUtil.getBean(ResetLogDao.class);

    private BaseTransMethod baseTransMethod = I18nContextUtil.getBean(BaseTransMethod.class);

    @Qualifier(value = "permissSpecificService")
    private PermissSpecificService permissSpecificService = I18nContextUtil.getBean(PermissSpecificService.class);

    private EbuilderPermissionUtils ebuilderPermissionUtils = I18nContextUtil.getBean(EbuilderPermissionUtils.class);

    private DataUtil dataUtil = I18nContextUtil.getBean(DataUtil.class);

    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    private EBDataPermissionDubboRPCService ebDataPermissionDubboRPCService = I18nContextUtil.getBean(EBDataPermissionDubboRPCService.class);

    private PublishkitBaseConfigService publishkitBaseConfigService = I18nContextUtil.getBean(PublishkitBaseConfigService.class);

    private RuntimeHelper runtimeHelper = I18nContextUtil.getBean(RuntimeHelper.class);
    
    private PermissionResetService permissionResetService = I18nContextUtil.getBean(PermissionResetService.class);

    /**
     * Worker entry point, called by CompletableFutureUtil for one slice. An empty slice skips the
     * reset call but still takes part in the completion check below.
     */
    @Override
    public void run() {

        String tenantCacheKey = user.getTenantKey().toLowerCase() + "_reset";

        // Built only for the remote updateLog call made when this process is the runtime service.
        PermissionContext permissionContext = new PermissionContext(this.objId, this.user, this.rebulidFlag, this.resetKey
            , this.isUseLog, false, null, new HashMap<>());

        if (datasList.size() > 0) {
            // Sets up tenant information for the user on this pool thread before the reset service
            // is called.
            UserUtils.buildTenantInfo(user);
            permissionResetService.resetAllPermission(user.getTenantKey() ,objId,datasList,ebuilderFieldValues,
                    resetPermissions,permissionId,"ebdf_data",new HashMap<>(),permissionDetailFieldIds);
        }

        // processrow is reassigned inside, so lock on the class rather than on the counter itself
        synchronized (ResetAllPermissionThread.class) {
            processrow += datasList.size();
            int doneRows = resetRowCounter.addAndGet(datasList.size());
            log.info("synchronized>>processrow=" + processrow + "    dataList.size()=" + datasList.size());
            // doneRows counts only this reset's rows, and dataCount is the rows read in total, set
            // on the last page only, so the completion step runs once, after the last worker.
            if (doneRows >= dataCount) {
                // The completion status goes either to the remote permission service or to this
                // instance's own cache and log table, following the same runtime-service switch
                // used when the reset was registered.
                if (runtimeHelper.isRuntimeService()) {
                    ebDataPermissionDubboRPCService.updateLog(permissionContext, user.getTenantKey().toLowerCase() + "_reset", resetKey, 1, "");
                } else {
                    updateLog(user.getTenantKey().toLowerCase() + "_reset", resetKey, 1, "");
                }
                // Follow-up step run once the last page's rows are done, with the permission table
                // id found by checkPermissionTable and an empty list.
                permissSpecificService.dealWithTargetType(permissionId, user.getTenantKey(), Collections.emptyList());
            }
        }

    }

    /**
     * Registers a reset request in two places. A record with key, employee id, isSingle, config id
     * and time is appended to the tenant's cached list and to the cross-tenant list. Then a
     * reset-log row is inserted with request and reset status 0. updateLog undoes the cache part
     * by key.
     */
    public void writeLog(String tenantCacheKey, boolean isSingle, Long permissionConfigId, String key) {
        if (!isUseLog) {
            return;
        }
        // The cached value is serialised and parsed back, so a JSONObject is always produced
        // whatever type the cache returns, or null when nothing is stored.
        JSONObject tenantCache
            = JSONObject.parseObject(JSON.toJSONString(baseCache.get("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey)));
        if (tenantCache == null) {
            tenantCache = new JSONObject();
        }
        JSONObject allCache
            = JSONObject.parseObject(JSON.toJSONString(baseCache.get("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey)));
        if (allCache == null) {
            allCache = new JSONObject();
        }
        // Each cached object holds its array under a property named after its own cache key. A
        // missing array starts empty.
        JSONArray resetRequests = tenantCache.getJSONArray(tenantCacheKey) == null
            ? new JSONArray() : tenantCache.getJSONArray(tenantCacheKey);
        JSONArray allResetRequests = allCache.getJSONArray(ALLCacheKey) == null
            ? new JSONArray() : allCache.getJSONArray(ALLCacheKey);
        JSONObject resetRequest = new JSONObject();
        resetRequest.put("key", key);
        resetRequest.put("user", user.getEmployeeId());
        resetRequest.put("isSingle", isSingle);
        resetRequest.put("permissionConfigId", permissionConfigId);
        resetRequest.put("resetTime", DateUtils.getCurrentTimestamp());
        resetRequests.add(resetRequest);
        allResetRequests.add(resetRequest);
        // Both lists are written back whole with a fresh expiry, replacing what was read above.
        tenantCache.put(tenantCacheKey, resetRequests);
        allCache.put(ALLCacheKey, allResetRequests);
        baseCache.set("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey, tenantCache, cacheTime);
        baseCache.set("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey, allCache, cacheTime);

        // The log row gets a newly generated id, and create time and reset time share one
        // timestamp. The permission id is set only for a single-permission reset.
        ResetLog resetLog = new ResetLog();
        Timestamp nowTime = DateUtils.getCurrentTimestamp();
        resetLog.setObjId(objId);
        resetLog.setId(IdGenerator.generate());
        resetLog.setIsSingle(isSingle ? 1 : 0);
        if (permissionConfigId != null) {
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
     * Closes a reset request. All cached records whose key matches are removed from the tenant
     * list and from the cross-tenant list, then the log row with that key is updated. Within this
     * class, status 1 means finished or nothing to do, and 2 means failed with the stack trace as
     * errMessage.
     */
    public void updateLog(String tenantCacheKey, String key, int status, String errMessage) {
        if (!isUseLog) {
            return;
        }
        JSONObject tenantCache
            = JSONObject.parseObject(JSON.toJSONString(baseCache.get("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey)));
        if (tenantCache == null) {
            tenantCache = new JSONObject();
        }
        JSONObject allCache
            = JSONObject.parseObject(JSON.toJSONString(baseCache.get("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey)));
        if (allCache == null) {
            allCache = new JSONObject();
        }
        JSONArray resetRequests = tenantCache.getJSONArray(tenantCacheKey) == null
            ? new JSONArray() : tenantCache.getJSONArray(tenantCacheKey);
        JSONArray allResetRequests = allCache.getJSONArray(ALLCacheKey) == null
            ? new JSONArray() : allCache.getJSONArray(ALLCacheKey);
        // Matching uses Util.equals on the stored "key" value. Duplicate entries with the same key
        // are all removed.
        resetRequests.removeIf(tempRequest -> Util.equals(key, ((JSONObject) tempRequest).get("key")));
        allResetRequests.removeIf(tempRequest -> Util.equals(key, ((JSONObject) tempRequest).get("key")));
        tenantCache.put(tenantCacheKey, resetRequests);
        allCache.put(ALLCacheKey, allResetRequests);
        baseCache.set("EBUILDER_FORM", "RESET_RIGHT", tenantCacheKey, tenantCache, cacheTime);
        baseCache.set("EBUILDER_FORM", "RESET_RIGHT", ALLCacheKey, allCache, cacheTime);
        // The log row is found by reset key, not by id, so writeLog must have inserted it under
        // the same key.
        resetLogDao.updateLogByKey(DateUtils.getCurrentTimestamp(), key, 1, status, errMessage);
    }

    /**
     * Runs a whole reset on the calling thread, blocking until every page has been handled. The
     * request is recorded first, so each exit path below closes it again: no rows, no permissions,
     * normal completion in the last worker, or status 2 from the catch block.
     */
    public void resetPermissionWithOutThread(boolean isSingle, Long permissionConfigId) {

        String tenantCacheKey = user.getTenantKey().toLowerCase() + "_reset";
        // processrow is static and shared by all objects and tenants in this JVM; it only feeds
        // the log line. Completion is counted per reset by the workers' resetRowCounter.
        processrow = 0;

        PermissionContext permissionContext = new PermissionContext(objId, user, rebulidFlag, resetKey
            , isUseLog, false, null, new HashMap<>());
        try {
            if (runtimeHelper.isRuntimeService()) {
                ebDataPermissionDubboRPCService
                    .writeLog(permissionContext, tenantCacheKey, isSingle, permissionConfigId, resetKey);
            } else {
                writeLog(tenantCacheKey, isSingle, permissionConfigId, resetKey);
            }
            int totalPage = 1;
            // Must run before any tranData call, because it fills fieldNames and
            // allPermissionFields on this instance.
            List<String> backFields = getBackFields();
            int total = permissionDao.getObjDataCount(objId, user.getTenantKey());
            // An object with no rows is marked finished straight away, and no permission lookup
            // takes place.
            if (total <= 0) {
                if (runtimeHelper.isRuntimeService()) {
                    ebDataPermissionDubboRPCService.updateLog(permissionContext, tenantCacheKey, resetKey, 1, "");
                } else {
                    updateLog(tenantCacheKey, resetKey, 1, "");
                }
                return;
            }

            List<Permission> dataPermissions = new ArrayList<>();
            // A single reset loads just the configured permission with OpenEnum.OPEN. If none is
            // found the list stays empty and the reset ends at the check below.
            if (isSingle) {
                Permission resetPermission =
                    permissionMergeService.getPermissionById(permissionConfigId, user.getTenantKey(), OpenEnum.OPEN);
                if (resetPermission != null) {
                    dataPermissions.add(resetPermission);
                }
            } else {
                // 查询所有的数据权限
                dataPermissions = permissionMergeService.getDataPermissions(user.getTenantKey(), objId, false);
                // 查询所有的监控权限
                List<Permission> monitorPermissions = permissionMergeService
                    .getObjMonitorPermissions(objId, null, user.getTenantKey());
                // Monitor permissions without condition data are dropped. Only those with
                // conditions are merged after the data permissions.
                monitorPermissions = monitorPermissions.stream().filter(p -> Util.isNotEmpty(p.getConditionData()))
                    .collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(monitorPermissions)) {
                    dataPermissions.addAll(monitorPermissions);
                }
            }
            // This check comes before permissions with opened equal to 0 are removed. A list
            // holding only such permissions therefore continues into paging with an empty
            // permission list.
            if (dataPermissions.size() == 0) {
                if (runtimeHelper.isRuntimeService()) {
                    ebDataPermissionDubboRPCService.updateLog(permissionContext, tenantCacheKey, resetKey, 1, "");
                } else {
                    updateLog(tenantCacheKey, resetKey, 1, "");
                }
                return;
            }
            // 检查并获取权限表
            permissionId = permissSpecificService.checkPermissionTable(objId, user.getTenantKey());
            // 去除未开启的权限
            dataPermissions = dataPermissions.stream().filter(p -> !Util.equals(p.getOpened(), 0)).collect(Collectors.toList());
            // Permissions whose org type is field_ebuilder decide whether per-page ebuilder field
            // values are computed.
            List<Permission> ebuilderPermission = dataPermissions.stream()
                .filter(permission -> permission.getOrgType() == OrgType.field_ebuilder)
                .collect(Collectors.toList());

            List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
            // Each detail field's "fieldId" is turned into a string and then a long, in the same
            // order as permissionDetailFields.
            List<Long> permissionDetailFieldIds = permissionDetailFields.stream()
                .map(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))).collect(Collectors.toList());

            // Ceiling division. With 2500 rows, (2499 / 1000) + 1 gives 3 pages; with 1000 rows,
            // 999 / 1000 + 1 gives 1.
            totalPage = (total - 1) / PAGESIZE + 1;
            // 依次循环每一页
            Long startId = 0L;
            // One counter is shared by every worker of this reset across all pages. The comparison
            // in run needs the running total, not a per-page count.
            AtomicInteger rowsDone = new AtomicInteger();
            // Counts rows actually returned, which may differ from total if rows change during the
            // reset. The last page's workers compare against this value.
            int readRows = 0;
            for (int i = 1; i <= totalPage; i++) {
                // The page number stays 1 on every pass. The query advances by the startId passed
                // with it, taken from the last row of the previous page.
                Page<Map<String, Object>> page = new Page<>(1L, (long) PAGESIZE);
                page = permissionDao.getDatas(page, backFields, objId, user.getTenantKey(), startId);
                List<Map<String, Object>> datas = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());
                readRows += datas.size();

                // 更新startId
                if (!CollectionUtils.isEmpty(datas)){
                    // If a page comes back empty, startId keeps its previous value.
                    Map<String, Object> lastData = datas.get(datas.size()-1);
                    startId = Util.getLongValue(Util.null2String(lastData.get("id")));
                }

                // Replaces the permission field values in these row maps in place, before any
                // worker receives a slice of them.
                tranData(datas);
                // ebuilder数据处理
                if (Util.isNotEmpty(ebuilderPermission)) {
                    if (Util.isNotEmpty(permissionDetailFieldIds)) {
                        // When the ebuilder condition is false, ebuilderFieldValues keeps whatever
                        // map it last held and is handed to workers unchanged.
                        ebuilderFieldValues = ebuilderPermissionUtils.getEbuilderDataListWithDetailField(permissionDetailFields,
                            permissionDetailFieldIds, ebuilderPermission, datas, backFields, totalPage, user);
                    } else {
                        ebuilderFieldValues = ebuilderPermissionUtils.getEbuilderDataList(datas, backFields, user, totalPage);
                    }
                }
                // 开启多线程处理
                int trdNum = (datas.size() - datas.size() % threadCount) / threadCount + 1;
                CompletableFutureUtil<Void> completableFutureUtil
                        = new CompletableFutureUtil<>("shareResetPermission");
                // Slice size is floor(rows / threadCount) + 1. For 1000 rows and 8 threads that is
                // 126, giving seven slices of 126 and a last one of 118, clipped at 1000. For 5
                // rows it is 1, giving five one-row slices before the break. For 0 rows one worker
                // gets an empty slice.
                for (int j = 0; j < threadCount; j++) {
                    int start = j * trdNum;
                    int end = (j + 1) * trdNum;
                    if (end > datas.size() || trdNum == 0) {
                        end = datas.size();
                    }
                    // subList is a view of the page list, so every worker reads the same row maps
                    // that tranData has already changed.
                    List<Map<String, Object>> dataList = datas.subList(start, end);
                    // A fresh instance per slice carries copies of this instance's settings,
                    // including the permissionId just obtained from checkPermissionTable.
                    ResetAllPermissionThread resetAllPermissionThread = new ResetAllPermissionThread();
                    resetAllPermissionThread.setObjId(this.objId);
                    resetAllPermissionThread.setPermissionId(this.permissionId);
                    resetAllPermissionThread.setUser(this.user);
                    resetAllPermissionThread.setResetPermissions(dataPermissions);
                    resetAllPermissionThread.setRebulidFlag(this.rebulidFlag);
                    resetAllPermissionThread.setResetKey(this.resetKey);
                    resetAllPermissionThread.setBaseCache(this.baseCache);
                    resetAllPermissionThread.setDatasList(dataList);
                    // Each worker compares this reset's counter against the rows actually read. Only
                    // on the last page is that reachable, by the worker whose rows complete it.
                    resetAllPermissionThread.resetRowCounter = rowsDone;
                    resetAllPermissionThread.setDataCount(i == totalPage ? readRows : Integer.MAX_VALUE);
                    resetAllPermissionThread.setEbuilderFieldValues(ebuilderFieldValues);
                    resetAllPermissionThread.setPermissionDetailFieldIds(permissionDetailFieldIds);
                    completableFutureUtil.addRunnableFuture(resetAllPermissionThread);
                    // Stops once a slice reaches the end of the page, so no worker is created for
                    // an empty range past the rows.
                    if (trdNum == 0 || end == datas.size()) {
                        break;
                    }
                }
                // 等待所有线程完成
                completableFutureUtil.doAll();
            }
        } catch (Exception e) {
            // Any exception in the steps above ends the reset. The request is closed with status 2
            // and the full stack trace as the message.
            log.error(ExceptionUtils.getStackTrace(e), e);
            if (runtimeHelper.isRuntimeService()) {
                ebDataPermissionDubboRPCService
                    .updateLog(permissionContext, tenantCacheKey, resetKey, 2, ExceptionUtils.getStackTrace(e));
            } else {
                updateLog(tenantCacheKey, resetKey, 2, ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * Returns at once. The reset runs on the named pool, and its outcome is visible only through
     * the cache entries and the reset-log row.
     */
    public void resetPermission(boolean isSingle, Long permissionConfigId) {
        ExecutorService executorService = ThreadPoolUtil
            .getPool("resetAllPermissionThreadPool", 20, 30, 30, RunModeConstant.LBQUEUE);
        executorService.submit(() -> {
            // A missing object gives a null app id, which is looked up in the runtime app list
            // through Util.null2String.
            Obj obj = objDao.selectByPrimaryKey(this.objId, user.getTenantKey());
            Long appId = obj == null ? null : obj.getAppId();
            // Apps listed in the publish configuration's runtime app ids have the whole reset run
            // by the remote permission service. Other apps run it on this pool thread.
            if (this.publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds()
                .contains(Util.null2String(appId))) { // runtimeService
                PermissionContext permissionContext = new PermissionContext(this.objId, this.user, this.rebulidFlag
                    , this.resetKey, this.isUseLog, false, null, new HashMap<>());
                ebDataPermissionDubboRPCService
                    .resetPermissionWithOutThread(appId, permissionContext, isSingle, permissionConfigId);
            } else { // ebService
                resetPermissionWithOutThread(isSingle, permissionConfigId);
            }

        });
    }

    /**
     * Builds one JSON request string per row, in row order, so index i of the result matches row i
     * of the values passed alongside it. Each string carries the tenant, the field's isMult flag
     * as multiSelect, its fieldId, onlyValue true and the row's form_data_id.
     */
    private List<String> buildMultiParam(Map<String, Object> field, List<String> form_data_ids) {
        List<String> list = new ArrayList<>();
        for (String form_data_id : form_data_ids) {
            JSONObject obj = new JSONObject();
            obj.put("tenantKey", this.user.getTenantKey());
            obj.put("multiSelect", field.get("isMult"));
            obj.put("fieldId", field.get("fieldId"));
            obj.put("onlyValue", true);
            obj.put("form_data_id", form_data_id);
            list.add(obj.toString());
        }
        return list;
    }

    /**
     * For each permission field, collects the column values and form_data_ids in row order. It
     * then asks BaseTransMethod for translated values and writes each one back into the row at the
     * same index.
     */
    private void tranData(List<Map<String, Object>> datas) {
        for (String fieldName : fieldNames) {
            List<String> form_data_ids = new ArrayList<>();
            List<String> fieldValues = getFieldValues(fieldName, datas, form_data_ids);

            // form_data_ids is filled by getFieldValues during the call on the line above, so it
            // matches the value list one for one.
            List<String> fieldTranValues
                = baseTransMethod.getBrowserLinkField(fieldValues, buildMultiParam(allPermissionFields.get(fieldName), form_data_ids));
            for (int i = 0; i < datas.size(); i++) {
                if (fieldValues.size() > i) {
                    datas.get(i).put(fieldName, fieldTranValues.get(i));
                }
            }
        }
    }

    /**
     * Adds one entry per row to both lists. Missing values are passed through Util.null2String, so
     * neither list skips a row.
     */
    private List<String> getFieldValues(String fieldName, List<Map<String, Object>> datas, List<String> form_data_ids) {
        List<String> fieldValues = new ArrayList<>();
        for (Map<String, Object> data : datas) {
            fieldValues.add(Util.null2String(data.get(fieldName)));
            form_data_ids.add(Util.null2String(data.get("form_data_id")));
        }
        return fieldValues;
    }

    /**
     * Each permission field's "number" becomes a column named "field_" plus that number. The
     * column is added to the returned query list, to fieldNames and to allPermissionFields.
     */
    private List<String> getBackFields() {
        List<Map<String, Object>> permissionFields = permissionMergeService.getPermissionField(objId, user.getTenantKey());
        List<String> backFields = new ArrayList<>();
        for (Map<String, Object> permissionField : permissionFields) {
            String fieldName = "field_" + Util.null2String(permissionField.get("number"));
            this.fieldNames.add(fieldName);
            this.allPermissionFields.put(fieldName, permissionField);
            backFields.add(fieldName);
        }
        return backFields;
    }

    public List<Map<String, Object>> getDatasList() {
        return datasList;
    }

    /**
     * Sets the rows a worker handles in run. Their size is added to the shared counter whether or
     * not the list is empty.
     */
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

    public static Integer getProcessrow() {
        return processrow;
    }

    /**
     * Replaces the JVM-wide row total that run adds to and that resetPermissionWithOutThread sets
     * to 0.
     */
    public static void setProcessrow(Integer processrow) {
        ResetAllPermissionThread.processrow = processrow;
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

    public Map<String, Map<String, String>> getEbuilderFieldValues() {
        return ebuilderFieldValues;
    }

    public void setEbuilderFieldValues(Map<String, Map<String, String>> ebuilderFieldValues) {
        this.ebuilderFieldValues = ebuilderFieldValues;
    }

    public Boolean getUseLog() {
        return isUseLog;
    }

    /**
     * Turns logging off or on for this instance only. Worker instances are not given this value
     * and keep the default of true.
     */
    public void setUseLog(Boolean useLog) {
        isUseLog = useLog;
    }

    public int getDataCount() {
        return dataCount;
    }

    /**
     * Only the coordinator sets this, per page. A worker left at 0 would pass the completion check
     * on its first run.
     */
    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public List<Long> getPermissionDetailFieldIds() {
        return permissionDetailFieldIds;
    }

    /**
     * The given list is kept by reference. All workers of one reset share the list built in
     * resetPermissionWithOutThread.
     */
    public void setPermissionDetailFieldIds(List<Long> permissionDetailFieldIds) {
        this.permissionDetailFieldIds = permissionDetailFieldIds;
    }
}
