/*
 * Gives existing data associations a default association action and records each row's progress in
 * the history_migrate column. The handleHistoryData entry points read pending
 * ebdf_data_association rows in batches. They always ask for the first page, because processed
 * rows stop matching the filter. handle wraps each batch in its own transaction, and
 * stepHandleHistoryData runs createAssociationActionByHistoryData for each row, then marks the
 * rows FINISH or ERROR. Queries are routed to all data sources by setting a ShardingSphere
 * thread-local before they run.
 */
package com.zalmevel.ebuilder.form.history;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationHistoryHandle;
import com.zalmevel.ebuilder.form.data.service.association.AssociationParamsService;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateLoaclDataDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Holds no state beyond the injected collaborators; the SimpleEmployee used during a batch is
 * created per call in stepHandleHistoryData.
 */
@Component
@Service("ebuilderform_EbCommonAssociationHistoryHandleImpl")
public class EbCommonAssociationHistoryHandleImpl implements AssociationHistoryHandle {

    private final static Logger log = LoggerFactory.getLogger(EbCommonAssociationHistoryHandleImpl.class);

    @Autowired
    private DataAssociationDao dataAssociationDao;

    @Autowired
    private AssociationParamsService associationParamsService;

    @Autowired
    private DataAssociationService dataAssociationService;

    @Autowired
    private AssociationActionService associationActionService;

    @Autowired
    private UpdateLoaclDataDao updateLoaclDataDao;

    @Autowired
    private DataSource dataSource;

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Override
    public void createAssociationActionByHistoryData(SimpleEmployee simpleEmployee, Long assoId, String tenantKey) {
        // The method returns early when the association already has an action with default_action
        // = 1, so a row processed again does not save another action once a default one is
        // present.
        QueryWrapper<AssociationActionPO> selectWrapper = associationActionService.initQueryWrapper(tenantKey);
        selectWrapper.eq("association_id", assoId);
        selectWrapper.eq("default_action",1);
        List<AssociationActionPO> defaultActionList = associationActionService.list(selectWrapper);

        if(Util.isNotEmpty(defaultActionList)){
            return;
        }
        DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(assoId, tenantKey);
        // This mutates the caller's employee object, so a shared instance always carries the
        // tenant of the row currently being processed.
        simpleEmployee.setTenantKey(tenantKey);
        List<AssociationParams> associationParamsList = associationParamsService.getAssParamsByAssId(assoId, simpleEmployee);
        // 没有关联参数就不需要生成默认动作
        if (Util.isEmpty(associationParamsList)) {
            return;
        }
        dataAssociation.setAssociationParamsList(associationParamsList);
        // The association, now holding its parameters, is turned into the map that
        // getAssociationActionPO consumes.
        Map<String, Object> datasource = dataAssociationService.handerDataSource2Reauest(dataAssociation,simpleEmployee);
        //如果page的pageName不存在就赋值，存在就不变
        Object pageObject = datasource.get("page");
        // Only a Map-valued page of type SEARCH whose pageName is null is touched: for example,
        // {pageType=SEARCH, pageId=12} gets the name of list 12, or an empty string when that list
        // is not found.
        if(Util.isNotEmpty(pageObject) && pageObject instanceof Map){
            Map<String,Object> pageMap =(Map)pageObject;
            if(Util.null2String(pageMap.get("pageType")).equals("SEARCH") && pageMap.get("pageName") == null){
                com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(Util.getLongValue(pageMap.get("pageId")));
                if(list != null){
                    pageMap.put("pageName",Util.null2String(list.getName()));
                }else{
                    pageMap.put("pageName","");
                }
            }
        }
        // Any exception here or above propagates to stepHandleHistoryData, which records the row
        // as ERROR.
        AssociationActionPO associationActionPO = associationActionService.getAssociationActionPO(assoId, tenantKey, datasource);
        associationActionService.save(associationActionPO);
    }

    /**
     * 迁移状态枚举
     */
    public enum MigrateStatus {
        /**
         * These values are written to history_migrate. The queries treat null and IMPDATA (4) as
         * pending, and handleHistoryData() also picks ERROR (3).
         */
        DEFAULT(1),
        /**
         * 成功
         */
        FINISH(2),
        /**
         * 失败
         */
        ERROR(3),
        IMPDATA(4);

        private Integer status;

        public Integer getStatus() {
            return status;
        }

        MigrateStatus(Integer status) {
            this.status = status;
        }
    }

    @Override
    public void handleHistoryData() {
        // The routing hint covers the whole run and is removed in finally so it does not stay on
        // the thread after an exception.
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
        List<String> tenantKeyList = updateLoaclDataDao.getAllTenantKeyByTable("ebdf_data_association", false);
        for (String tenantKey : tenantKeyList) {
            // The count covers every row of the tenant, migrated or not, so it only bounds the
            // number of passes: 2500 rows give (2500 + 999) / 1000 = 3 passes, and a pass whose
            // page is empty does nothing in handle.
            Long count = updateLoaclDataDao.getCount("ebdf_data_association", " tenant_key = '" + tenantKey + "'");
            long pageSize = 1000;
            long pageCount = ((count + pageSize) - 1) / pageSize;
            boolean fin = true;
            for (long i = 0; i < pageCount; i++) {
                // Every pass asks for page 1. Only rows whose history_migrate is null, 3 or 4
                // match, so the rows the previous batch moved to FINISH drop out. Rows marked ERROR
                // (3) are retried, but sort after the unprocessed rows, so they cannot crowd them
                // out of the page.
                Page<Map<String, Object>> page = new Page<>(1, pageSize);
                Page<Map<String, Object>> mapPage = updateLoaclDataDao.executePageSelectSql(page, "select id,tenant_key from ebdf_data_association where (history_migrate is null or history_migrate=3 or history_migrate=4) and tenant_key = '" + tenantKey + "' order by case when history_migrate=3 then 1 else 0 end", new ArrayList<>());
                List<Map<String, Object>> records = mapPage.getRecords();
                // Each batch commits or rolls back on its own, so a failing batch does not stop
                // later passes or tenants.
                handle(fin, records);
            }
        }
        } finally {
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }


    /**
     * The body is empty, so calls through this overload have no effect.
     */
    @Override
    public void handleHistoryData(Long id) {
    }

    @Override
    public void handleHistoryData(Long id, boolean needAllDB) {
        log.info("关联历史数据迁移开始：appid："+id);
        // When needAllDB is false, the current routing is left as it is.
        if (needAllDB) {
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        }
        long count = 0l;
        String selectSql;
        // A null id selects every non-deleted pending association across tenants; otherwise the
        // join on ebdf_obj limits rows to objects of the given app. ERROR rows are not pending
        // here, so this method does not retry them.
        if (id == null) {
            count = updateLoaclDataDao.getCount("ebdf_data_association", " (delete_type =0 or delete_type is null ) and (history_migrate is null  or history_migrate="+MigrateStatus.IMPDATA.getStatus()+") ");
            selectSql = String.format("select %s,tenant_key from %s where %s", "id", "ebdf_data_association", " (delete_type =0 or delete_type is null ) and (history_migrate is null or history_migrate="+MigrateStatus.IMPDATA.getStatus()+")  ");
        } else {
            count = dataAssociationDao.getNeedUpdateIdByAppId(id);
            selectSql = String.format("select eda.id as id,eda.tenant_key as tenant_key from ebdf_data_association eda left join ebdf_obj eo on eo.id = eda.obj_Id where eo.app_id = %s and (eda.history_migrate is null or history_migrate="+MigrateStatus.IMPDATA.getStatus()+") and (eda.delete_type is null or eda.delete_type = 0)",id);
        }
        if (Objects.equals(count, 0l)) {
            return;
        }
        int pageSize = 500;
        // The loop runs count / 500 + 1 times: 1200 rows give three passes of 500, 500 and 200,
        // and 500 rows give two passes, the second one empty.
        long pageCount = (count / pageSize);
        boolean fin = true;
        for (int j = 0; j <= pageCount; j++) {
            // Page 1 each time, because rows from the previous pass are now FINISH or ERROR and
            // leave the result set, unless that batch was rolled back, in which case they are read
            // again.
            Page<Map<String, Object>> page = new Page<>(1, pageSize);
            if (needAllDB) {
                RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
            }
            Page<Map<String, Object>> mapPage = updateLoaclDataDao.executePageSelectSql(page, selectSql, new ArrayList<>());
            List<Map<String, Object>> records = mapPage.getRecords();
            // fin only ever goes from true to false, so one failed row or batch anywhere makes the
            // run fail.
            fin = handle(fin, records);
        }
        // The exception is thrown after every batch has been committed or rolled back, so
        // committed statuses are kept.
        if (!fin) {
            throw new RuntimeException("关联数据同步过程中出现问题，需重跑此脚本");
        }
    }

    /**
     * Each batch runs in its own transaction on the injected DataSource. A failed row leaves fin
     * false but the batch is still committed; an exception from the status updates or the commit
     * rolls the batch back, is logged, and sets fin to false.
     */
    private boolean handle(boolean fin, List<Map<String, Object>> records) {
        // An empty page opens no transaction and returns fin unchanged.
        if (records.size() > 0) {
            // A new transaction manager is built on each call, which gives each batch its own
            // transaction boundary.
            PlatformTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
            TransactionDefinition transactionDefinition = new DefaultTransactionDefinition();
            TransactionStatus transactionStatus = transactionManager.getTransaction(transactionDefinition);
            try {
                // A false result means some rows were marked ERROR; the batch is still committed
                // so those marks are kept.
                if(!stepHandleHistoryData(records)){
                    fin=false;
                }
                transactionManager.commit(transactionStatus);
                String commitId = records.stream().map(s -> Util.null2String(s.get("id"))).collect(Collectors.joining(","));
                log.info("关联历史数据迁移批量提交:"+commitId);
            } catch (Exception e) {
                transactionManager.rollback(transactionStatus);
                log.error("关联历史数据迁移批量提交失败，数据回滚：",e);
                fin = false;
            }
        }
        return fin;
    }

    /**
     * Processes rows one by one and catches each row's exception so one bad association cannot
     * stop the rest, then writes the statuses for the whole batch.
     */
    public boolean stepHandleHistoryData(List<Map<String, Object>> caseInsensitiveMaps) {
        // One employee object serves the whole batch; createAssociationActionByHistoryData resets
        // its tenant key for every row.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        ArrayList<Long> finIds = new ArrayList<>();
        ArrayList<Long> errorIds = new ArrayList<>();
        boolean fin = true;
        for (Map<String, Object> caseInsensitiveMap : caseInsensitiveMaps) {
            Long assoId = Util.getLongValue(Util.null2String(caseInsensitiveMap.get("id")));
            String tenantKey = Util.null2String(caseInsensitiveMap.get("tenant_key"));
            try {
                createAssociationActionByHistoryData(simpleEmployee, assoId, tenantKey);
                // Rows that return early, because a default action already exists or there are no
                // parameters, also end up here and are marked FINISH.
                finIds.add(assoId);
            } catch (Exception e) {
                log.error("关联历史数据同步出现异常",e);
                errorIds.add(assoId);
                fin = false;
            }
        }
        // update(null, wrapper) changes only history_migrate. Each update is skipped when its id
        // list is empty, and exceptions from either one propagate to handle, which rolls the batch
        // back.
        UpdateWrapper<DataAssociationPO> finishWrapper = new UpdateWrapper<>();
        finishWrapper.set("history_migrate",MigrateStatus.FINISH.getStatus());
        finishWrapper.in("id",finIds);
        if (Util.isNotEmpty(finIds)) {
            dataAssociationDao.update(null, finishWrapper);
        }
        UpdateWrapper<DataAssociationPO> errorWrapper = new UpdateWrapper<>();
        errorWrapper.set("history_migrate",MigrateStatus.ERROR.getStatus());
        errorWrapper.in("id",errorIds);
        if (Util.isNotEmpty(errorIds)) {
            dataAssociationDao.update(null, errorWrapper);
        }
        // Returns false if at least one row in the batch failed.
        return fin;
    }

}
