/*
 * Finds, across all data sources, each distinct table and tenant pair whose object is live
 * (delete_type 0) but has physical-data rows with delete_type 1, and runs updateDataStatus for
 * each pair. The count method puts the all-data-source route in a thread-local before counting.
 * The batch method then pages through the same query under that route and clears it in its finally
 * block. A second entry point handles a single object looked up by id, without touching the route.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * 历史数据status处理
 */
@Component
public class SyncHisDataStatusProcessor {

    @Autowired
    private UpdateLoaclDataDao updateLoaclDataDao;
    @Autowired
    private ObjService objService;

    private static final Logger logger = LoggerFactory.getLogger(SyncHisDataStatusProcessor.class);

    /**
     * 按表名和tenantKey处理所有需处理的本地表数据status
     *
     * @return 需处理的本地表总数
     */
    public String hisDataStatusHandle() {
        try {
        // Called first because it also installs the all-data-source route that the page reads
        // below depend on.
        Long allNeedHandleObjCount = getAllNeedHandleObjCount();
        // An empty or zero count returns early, but this return is inside the try, so the finally
        // block still clears the route.
        if (Util.isEmpty(allNeedHandleObjCount) || allNeedHandleObjCount == 0) {
            return "none data need handle";
        }

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        String querySql = "select distinct eo.table_name, eo.tenant_key from ebdf_obj eo " +
                "inner join ebdf_physical_data epd on eo.id = epd.obj_id " +
                "where eo.delete_type = 0 and epd.delete_type  = 1 ";

        int pageSize = 500;
        // One page more than count / 500. For example, 1200 pairs give 2 + 1 = 3 pages, and 1000
        // pairs also give 3 pages with the last one empty.
        long pageCount = (allNeedHandleObjCount / pageSize) + 1;

        StringJoiner tableSJ = new StringJoiner(",");
        StringJoiner exTableSJ = new StringJoiner(",");

        // 分页
        for (int i = 0; i < pageCount; i++) {
            // Page numbers start at 1, hence i + 1.
            Page<Map<String, Object>> page = new Page<>(i + 1, pageSize);
            Page<Map<String, Object>> mapPage = updateLoaclDataDao.executePageSelectSql(page, querySql, Collections.emptyList());
            List<Map<String, Object>> records = mapPage.getRecords();
            List<Map<String, Object>> objIdTenantKeyList = EbuilderDBUtil.getCaseInsensitiveMapList(records);
            for (Map<String, Object> objIdTenantKey : objIdTenantKeyList) {
                String tableName = Util.null2String(objIdTenantKey.get("table_name"));
                String tenantKey = Util.null2String(objIdTenantKey.get("tenant_key"));
                try {
                    // sql执行
                    if(Util.isNotEmpty(tableName) && Util.isNotEmpty(tenantKey)) {
                        updateLoaclDataDao.updateDataStatus(tableName, tenantKey);
                        // A table name can be added more than once, once for each tenant that owns
                        // it.
                        tableSJ.add(tableName);
                    }
                } catch (Exception e) {
                    // A failure on one pair is recorded and the loop carries on. Tables with an
                    // empty name are left out of both lists.
                    if(Util.isNotEmpty(tableName)) {
                        exTableSJ.add(tableName);
                    }
                }
            }
        }

        StringJoiner messageSJ = new StringJoiner(";");
        messageSJ.add("success:" + tableSJ.toString());
        messageSJ.add("exception:" + exTableSJ.toString());
        messageSJ.add("allTableSize:" + allNeedHandleObjCount);

        stopWatch.stop();
        messageSJ.add("cost:" + stopWatch.getLastTaskTimeMillis());

        logger.error("SyncHisDataStatusProcessor:{}", messageSJ.toString());

        // Returns the pair count, not the number of successful updates; the per-table outcome
        // appears only in the logged message.
        return Util.null2String(allNeedHandleObjCount);
        } finally {
            // Removes the route set in getAllNeedHandleObjCount so it does not carry over into
            // later work on this thread.
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }


    /**
     * A blank tenantKey falls back to the current user's tenant. Exceptions from updateDataStatus
     * reach the caller, unlike in the batch method.
     */
    public String hisDataStatusHandle(String objId, String tenantKey) {
        if (Util.isEmpty(objId)) {
            return "need param[objId]";
        }
        if (Util.isEmpty(tenantKey)) {
            tenantKey = UserUtils.getCurrentTenantKey();
        }

        Obj obj = objService.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
        if (Util.isEmpty(obj) || Util.isEmpty(obj.getTableName())) {
            return "objId:" + objId + ",tenantKey:" + tenantKey + " not found obj";
        }

        String tableName = obj.getTableName();
        updateLoaclDataDao.updateDataStatus(tableName, tenantKey);
        return "table:" + tableName +",tenant:" + tenantKey + " success.";
    }

    /**
     * 需处理的本地表总个数
     */
    public Long getAllNeedHandleObjCount() {
        String primaryKeyName = "id";

        // Wraps the same distinct query as a derived table aliased tt so getCount can count its
        // rows, with 1=1 as the condition.
        String querySql = "( select distinct eo.table_name, eo.tenant_key from ebdf_obj eo " +
                "inner join ebdf_physical_data epd on eo.id = epd.obj_id " +
                "where eo.delete_type = 0 and epd.delete_type = 1 ) tt";

        String condition = " 1=1 ";

        // Routes the count across all data sources. The route is kept in a thread-local, so it
        // also applies to the page reads of hisDataStatusHandle; the callers clear it.
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        // A null count from the DAO becomes 0.
        return Util.emptyOr(updateLoaclDataDao.getCount(querySql, condition), 0L);
    }

}
