/*
 * Serves physical-table form data, mostly by forwarding each call unchanged to a command bean for
 * add, detail, name lookup, form creation, right checks, update, delete and storage. A few methods
 * do their own work. One builds a permission-filtered SQL query for editable ids. One loads rows
 * by form data id, in chunks on some databases. One maps detail rows to main data ids. The
 * periodic repair finds rows that need repair and re-submits them through this class's own
 * batchAdd. The two repair variants each take a distributed lock, keyed by this class name and the
 * table name, and release it in a finally block; the whole-table variant runs as a task on a named
 * thread pool.
 */
package com.zalmevel.ebuilder.form.data.service.impl.physicaltable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.obj.ObjForm;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableAddDataCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableCheckRightCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableDeleteCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableDeleteListDatasCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableDoStorageDataCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableGetDataNameCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableGetDetailCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableGetOrCreateFormCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableUpdateDataCmd;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 物理表数据
 */
@Service
@AopClass
public class PhysicalTableDataServiceImpl implements PhysicalTableDataService {

    @Autowired
    private PhysicalTableAddDataCmd physicalTableAddDataCmd;

    @Autowired
    private PhysicalTableGetDetailCmd physicalTableGetDetailCmd;

    @Autowired
    private PhysicalTableGetDataNameCmd physicalTableGetDataNameCmd;

    @Autowired
    private PhysicalTableGetOrCreateFormCmd physicalTableGetOrCreateFormCmd;

    @Autowired
    private PhysicalTableCheckRightCmd physicalTableCheckRightCmd;

    @Autowired
    private PhysicalTableUpdateDataCmd physicalTableUpdateDataCmd;

    @Autowired
    private PhysicalTableDeleteListDatasCmd physicalTableDeleteListDatasCmd;

    @Autowired
    private PhysicalTableDeleteCmd physicalTableDeleteCmd;

    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private PhysicalTableDoStorageDataCmd physicalTableDoStorageDataCmd;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    private static final Logger logger = LoggerFactory.getLogger(PhysicalTableDataServiceImpl.class);
    /**
     * Used only by the repair methods. The id-scoped and whole-table variants build different keys
     * for the same table, so they never contend on the same lock.
     */
    @Autowired
    private DistributionLockInterface distributionLock;

    @Autowired
    private EbFormMultiPhysicalDataComponent multiPhysicalDataComponent;

    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private FormDataAPIService formDataAPIService;
    /**
     * Like most methods here, this hands its arguments to a command bean, which does the
     * validation and persistence.
     */
    @Override
    public Map<String, Object> addData(SimpleEmployee user, Map<String, Object> data, String from) {
        return physicalTableAddDataCmd.add(user, data, from);
    }

    @Override
    public List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from) {
        return physicalTableAddDataCmd.batchAdd(user, objId, datas, from);
    }

    /**
     * The batchAdd overloads differ only in the optional batch id and operation type they forward.
     * The DTO overload returns a result object instead of the row list.
     */
    @Override
    public List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from, Long batchId) {
        return physicalTableAddDataCmd.batchAdd(user, objId, datas, from, batchId);
    }

    @Override
    public List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from, Long batchId, DataOperateType dataOperateType) {
        return physicalTableAddDataCmd.batchAdd(user, objId, datas, from, batchId, dataOperateType);
    }

    @Override
    public FormTableDataRes batchAdd(FormTableDatasDto formTableDatasDto) {
        return physicalTableAddDataCmd.batchAdd(formTableDatasDto);
    }

    @Override
    public Map<String, Object> getDetail(Map<String, Object> params) {
        return physicalTableGetDetailCmd.get(params);
    }


    /**
     * Supplies a null otherOperator to the six-argument overload.
     */
    @Override
    public Map<String, Object> getDataName(Long objId, Long dataId, Long formDataId, SimpleEmployee user, Boolean isFlowEnd) {
        return getDataName(objId, dataId, formDataId, user, isFlowEnd, null);
    }

    @Override
    public Map<String, Object> getDataName(Long objId, Long dataId, Long formDataId, SimpleEmployee user, Boolean isFlowEnd, Long otherOperator) {
        return physicalTableGetDataNameCmd.get(objId, dataId, formDataId, user, isFlowEnd, otherOperator);
    }

    @Deprecated
    @Override
    public ObjForm getOrCreateForm(SimpleEmployee employee, @ElogPrimaryKey Long objId, String formDataId, String dataId, String type) {
        // Supplies a null layoutid and isMonitor false, then reaches the terminal-type overload
        // through the seven-argument one.
        return getOrCreateForm(employee, objId, formDataId, dataId, type, null, false);
    }

    @Deprecated
    @Override
    public ObjForm getOrCreateForm(SimpleEmployee employee, Long objId, String formDataId, String dataId, String type, Long layoutid, boolean isMonitor) {
        // The layoutid and isMonitor arguments are passed on. The call always uses
        // TerminalType.PC.
        return getOrCreateForm(employee, objId, formDataId, dataId, type, layoutid, isMonitor, TerminalType.PC);
    }

    @Override
    public ObjForm getOrCreateForm(SimpleEmployee employee, Long objId, String formDataId, String dataId, String type, Long layoutid, boolean isMonitor, TerminalType terminalType) {
        return physicalTableGetOrCreateFormCmd.getOrCreate(employee, objId, formDataId, dataId, type, layoutid, isMonitor, terminalType);
    }

    @Override
    public boolean checkRight(String rightType, Long objId, Long dataId, SimpleEmployee user) {
        return physicalTableCheckRightCmd.check(rightType, objId, dataId, user);
    }

    @Override
    public void updateData(SimpleEmployee user, Map<String, Object> data) {
        physicalTableUpdateDataCmd.update(user, data);
    }

    @Override
    public void batchUpdate(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from) {
        physicalTableUpdateDataCmd.batchUpdate(user, objId, datas, from);
    }

    @Override
    public void batchUpdate(SimpleEmployee user, Long objId, List<Map<String, Object>> datas, String from, Long batchId) {
        physicalTableUpdateDataCmd.batchUpdate(user, objId, datas, from, batchId);
    }

    @Override
    public FormTableDataRes batchUpdate(FormTableDatasDto formTableDatasDto) {
        return physicalTableUpdateDataCmd.batchUpdate(formTableDatasDto);
    }

    /**
     * The transaction rolls back on any Exception, checked ones included. This overload passes
     * isMobile false and a null subFormId.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Map<String, Object> deleteListDatas(User user, Long listId, String ids, boolean isMonitor) {
        return physicalTableDeleteListDatasCmd.delete(user, listId, ids, isMonitor, false, null);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Map<String, Object> deleteListDatas(User user, Long listId, String ids, boolean isMonitor, boolean isMobile, String subFormId) {
        return physicalTableDeleteListDatasCmd.delete(user, listId, ids, isMonitor, isMobile, subFormId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Map<String, Object> deleteListDatas(User user, Long listId, String ids, boolean isMonitor, String subFormId) {
        // Same as above but keeps the given subFormId; isMobile is still false.
        return physicalTableDeleteListDatasCmd.delete(user, listId, ids, isMonitor, false, subFormId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Map<String, Object> deleteListDatasByObjId(Long objId, User user, String ids, boolean isMonitor) {
        return physicalTableDeleteListDatasCmd.deleteByObjId(objId, user, ids, isMonitor);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Map<String, Object> deleteListDatasByObjId(Long objId, User user, String ids, boolean checkRight, boolean isMonitor) {
        // Unlike the four-argument form, this lets the caller pass checkRight to the command.
        return physicalTableDeleteListDatasCmd.deleteByObjId(objId, user, ids, checkRight, isMonitor);
    }

    @Override
    public List<Long> getCanDelIds(Long listId, String ids, boolean isMonitor, User user) {
        return physicalTableDeleteListDatasCmd.getCanDelIds(listId, ids, isMonitor, user);
    }

    /**
     * Null or empty ids give an empty list without a query. Otherwise "12,34" is split and parsed
     * to [12, 34], the physical rows for those form data ids are loaded, and the command filters
     * them by object, right type and monitor mode.
     */
    @Override
    public List<Long> getCanDelIds(Long objId, String ids,boolean isMonitor, String rightType, User user) {
        if(Util.isEmpty(ids)) {
            return new ArrayList<>();
        }
        List<Long> formDataIds = Arrays.stream(ids.split(",")).map(Util::getLongValue).collect(Collectors.toList());
        List<PhysicalData> listPhysicalData = physicalTableDataDao.getPhysicalDataByFormTableIds(formDataIds);
        return physicalTableDeleteListDatasCmd.getCanDelIds(listPhysicalData, objId, isMonitor, formDataIds, rightType, user);
    }

    @Override
    public List<Long> getCanDelIds(Long listId, String ids, boolean isMonitor, User user, String subFormId) {
        return physicalTableDeleteListDatasCmd.getCanDelIds(listId, ids, isMonitor, user, subFormId);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public boolean delete(User user, Long objId, Long id, int module, boolean isMonitor) {
        return physicalTableDeleteCmd.delete(user, objId, id, module, isMonitor);
    }

    /**
     * Returns those of the given ids that the user may edit. The base query selects rows of the
     * object's own table that are in the user's tenant, have no flow_id and have delete_type 0. It
     * is narrowed by a permission filter only when the user lacks all-data right on the object,
     * and the final SQL is run by getCanDelDataIdsProvider.
     */
    public List<Long> getCanEditDataIds(List<Long> ids, String permissionId, Obj obj, SimpleEmployee user){
        String tenantKey = user.getTenantKey();
        List<Long> resultIds = new ArrayList<>();
        // Empty or null ids end here, before any SQL is built or run.
        if (CollectionUtils.isEmpty(ids)) {
            return resultIds;
        }
        List<String> dataIdsStrList = ids.stream().map(id -> Util.null2String(id)).collect(Collectors.toList());
        // The ids are joined into a literal IN list, e.g. [5, 7] becomes "5,7" inside the SQL
        // text.
        String idString = String.join(",", dataIdsStrList);
        String hasContextSql = "select form_table_data.id from " + obj.getTableName() + " form_table_data where form_table_data.tenant_key = '" + tenantKey +
                "' and form_table_data.flow_id is null and form_table_data.delete_type = 0 and form_table_data.id in (" + idString + ")";
        // With all-data right, the base SQL is used as is.
        boolean hasAllPermission = rightSqlUtil.hasAllDataRight(obj.getId(), user, "2", "obj");
        if(!hasAllPermission){
            // The alias and primary key given here must match the base SQL above (form_table_data
            // and its id column), because the filter is applied to that statement.
            Map<String, String> map = new HashMap<>();
            map.put("permissionExtra", "1");
            map.put("mainDataTable", "ebdf_data");
            map.put("mainDataTableAlias", "form_table_data");
            map.put("permissionId", permissionId);
            map.put("permissionSubordinate", "0");
            map.put("primaryKey", "id");
            map.put("permissionTypeCompare", "=");
            map.put("tenantKey", user.getTenantKey());
            map.put("currentUserId", Util.null2String(user.getEmployeeId()));
            map.put("permissionType", "2");
            map.put("containCreatorSelf", "1");
            map.put("rightType", "2");
            // rightSql returns a new statement that replaces the base one.
            hasContextSql = permissionUtils.rightSql(obj,hasContextSql,new ArrayList<>(),map,user);
        }
        resultIds = ebBaseSelectService.getCanDelDataIdsProvider(hasContextSql,new ArrayList<>(),obj,user);
        return resultIds;
    }

    /**
     * Returns an empty list for a null object, an object that is not a physical table, or null or
     * empty ids. On Oracle, DM and Oscar, 1200 ids give three queries (500, 500 and 200) whose
     * results are concatenated. Other databases get one query with all ids.
     */
    @Override
    public List<Map<String, Object>> getDatasByFormDataIds(Obj obj, List<Long> formDataIds, String tenantKey) {
        if (Util.isEmpty(obj) || !PhysicalTableUtil.checkIsPhysicalTableByObj(obj) || Util.isEmpty(formDataIds)) {
            return Collections.emptyList();
        }
        String tableName = Util.null2String(obj.getTableName());
        List<Map<String, Object>> dataMaps = new ArrayList<>(formDataIds.size());
        if (ebuilderDBUtil.isOracle() || ebuilderDBUtil.isDM() || ebuilderDBUtil.isOscar()) {
            List<List<Long>> lists = Lists.partition(formDataIds, 500);
            // 按每批 500 个分批查询
            for (List<Long> list : lists) {
                List<String> dataIds = list.stream().map(String::valueOf).collect(Collectors.toList());
                List<Map<String, Object>> datasByFormDataIds = multiPhysicalDataComponent.getPhysicalTableDatasByIds(tableName, dataIds, obj, tenantKey);
                // A null or empty chunk result is skipped, so addAll never receives it.
                if (Util.isNotEmpty(datasByFormDataIds)) {
                    dataMaps.addAll(datasByFormDataIds);
                }
            }
        } else {
            List<String> dataIds = formDataIds.stream().map(String::valueOf).collect(Collectors.toList());
            // This branch returns the component's list itself instead of the presized one.
            dataMaps = multiPhysicalDataComponent.getPhysicalTableDatasByIds(tableName, dataIds, obj, tenantKey);
        }
        return dataMaps;
    }

    @Override
    public boolean doStorageData(Long objId, SimpleEmployee user) {
        // Returns the boolean from the command's deleteStorageData.
        return physicalTableDoStorageDataCmd.deleteStorageData(objId, user);
    }

    @Override
    public void periodicDataFix(Long objId, SimpleEmployee employee) {
        // Loads the object within the employee's tenant, then queues a whole-table repair for it.
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        periodicDataFix(obj, employee);
    }

    @Override
    public void periodicDataFix(Obj obj, SimpleEmployee employee) {
        // Supplies 8 as the hour argument.
        periodicDataFix(obj, employee, 8);
    }

    /**
     * Repairs only the given ids, then queues a whole-table repair. The method returns with no
     * whole-table run when the ids are empty, the object is missing or not physical, the table
     * name is empty, or the count shows nothing to repair.
     */
    @Override
    public void periodicDataFix(Obj obj, Collection<Long> dataIds, SimpleEmployee employee) {
        if (Util.isEmpty(dataIds) || Util.isEmpty(obj) || !PhysicalTableUtil.checkIsPhysicalTableByObj(obj) || Util.isEmpty(obj.getTableName())) {
            return;
        }
        // Copying into a set drops duplicate ids before they reach the queries.
        Set<Long> ids = new HashSet<>(dataIds);
        String tableName = Util.null2String(obj.getTableName());
        String tenantKey = employee.getTenantKey();
        Long count = physicalTableDataDao.getRepairNeededDataCountByIds(tableName, ids, tenantKey);
        // A null or zero count ends the call before any lock is taken.
        if (Util.isEmpty(count) || count < 1) {
            return;
        }
        final String separate = ":";
        String lockKey = "weaver" + separate + "EBUILDER_FORM" + separate + this.getClass().getName() + separate + tableName;
        try {
            // tryLock sits outside the inner try. If it throws, unLock is not called and the outer
            // catch only logs the error; the whole-table repair below still runs.
            distributionLock.tryLock(lockKey);
            try {
                // Only the first page is read, so one call re-submits at most 1000 of the given
                // rows.
                Page<PhysicalData> page = new Page<>(1L, 1000L);
                Page<PhysicalData> physicalDataPage = physicalTableDataDao.getRepairNeededDataByIds(page,obj, ids,tenantKey);
                if (Util.isEmpty(physicalDataPage) || Util.isEmpty(physicalDataPage.getRecords())) {
                    // Returning here leaves the method after finally releases the lock, so the
                    // whole-table repair below is skipped.
                    return;
                }
                List<PhysicalData> physicalDataList = physicalDataPage.getRecords();
                List<Map<String, Object>> listParam = physical2BatchAddParam(physicalDataList, obj);
                // Rows are repaired by sending them back through batchAdd with an empty from; each
                // map carries the row's existing id and form_data_id.
                this.batchAdd(employee, obj.getId(), listParam, "");
            } catch (Exception e) {
                // Failures are logged, not rethrown, so the method continues to the whole-table
                // repair.
                logger.error("periodicDataFix table:{}, dataIds:{}, err:", tableName, ids, e);
            } finally {
                distributionLock.unLock(lockKey);
            }
        } catch (Exception e) {
            logger.error("periodicDataFix getLock table:{}, ex:", tableName, e);
        }
        // 再触发一次整表的定时修复
        periodicDataFix(obj, employee);
    }

    @Override
    public void periodicDataFix(Obj obj, SimpleEmployee employee, int hour) {
        try{
            // Only an exception raised while getting the pool or submitting the task reaches the
            // outer catch. Exceptions inside the task are caught within it.
            EbuilderFormThreadPoolConfig.getThreadPool("periodicDataFix").execute(() -> {
                if (Util.isEmpty(obj)) {
                    return;
                }
                // Physical-ness is checked here by comparing tableType with "physical" directly,
                // not through PhysicalTableUtil as the id variant does.
                if(!"physical".equals(obj.getTableType()) || Util.isEmpty(obj.getTableName())){
                    return;
                }
                String tableName = Util.null2String(obj.getTableName());
                final String separate = ":";
                // The "thread" suffix keeps this key apart from the id-scoped key for the same
                // table.
                String lockKey = "weaver" + separate + "EBUILDER_FORM" + separate + this.getClass().getName() + separate + tableName + "thread";
                String tenantKey = Util.null2String(employee.getTenantKey());
                try {
                    distributionLock.tryLock(lockKey);
                    try {
                        //可能有多个线程在执行，确认有再需求再执行
                        Long count = physicalTableDataDao.getRepairNeededDataCount(tableName, tenantKey);
                        if (Util.isEmpty(count) || count < 1) {
                            return;
                        }
                        long pageTotal = 1;
                        int pageSize = 1000;
                        // Ceiling division. A count of 2500 with pageSize 1000 gives (2499 / 1000)
                        // + 1 = 3 pages.
                        pageTotal = (count - 1) / pageSize + 1;
                        // At most 10 passes, so one run re-submits at most 10000 rows. Each pass
                        // asks for page 1, not page i, so what later passes return depends on
                        // earlier batchAdd calls changing what getRepairNeededData selects.
                        for (int i = 1; i <= pageTotal && i <= 10; i++) {
                            Page<PhysicalData> page = new Page<PhysicalData>(1L, pageSize);
                            Page<PhysicalData> physicalDataPage = physicalTableDataDao.getRepairNeededData(page, obj, tenantKey);
                            // An empty page skips the batch, but the loop still runs to its limit.
                            if (!Util.isEmpty(physicalDataPage) && !Util.isEmpty(physicalDataPage.getRecords())) {
                                List<PhysicalData> physicalDataList = physicalDataPage.getRecords();
                                List<Map<String, Object>> listParam = physical2BatchAddParam(physicalDataList, obj);
                                this.batchAdd(employee, obj.getId(), listParam, "");
                            }
                        }
                    } catch (Exception e) {
                        logger.error("periodicDataFix dataRepair:{}, ex:", tableName, e);
                    } finally {
                        distributionLock.unLock(lockKey);
                    }
                } catch (Exception e) {
                    logger.error("periodicDataFix getLock table:{}, ex:", tableName, e);
                }
            });
        }catch (Exception e){
            logger.error("定时数据修复失败",e);
        }
    }

    /**
     * 根据明细行id获取对应的主表数据id
     * @return
     */
    @Override
    public Map<Long,Long> getMaidByDetailId(Long formId, Long subFormId, List<Long> dataIds, SimpleEmployee user){
        // With a known subFormId, the lookup goes straight to that sub-form.
        if(Util.isNotEmpty(subFormId)){
            return formDataAPIService.listDataIdByRowIdAndFormId(dataIds,formId, subFormId, user);
        }
            // Otherwise each sub-form of the form is tried in order, a null list is treated as
            // empty, and the first non-empty mapping is returned.
            List<SubForm> subFormList = Optional.ofNullable(formAPIService.listSubFormByFormId(formId, 0, user))
                    .orElse(Collections.emptyList());
            for (SubForm form : subFormList) {
                subFormId = form.getId();
                Map<Long, Long> m = formDataAPIService.listDataIdByRowIdAndFormId(dataIds,formId, subFormId, user);
                if (Util.isNotEmpty(m)) {
                    return m;
                }
            }
        // Reached when no sub-form yields a mapping, including a form with no sub-forms, so
        // callers get null rather than an empty map.
        return null;
    }

    /**
     * Turns each repair-needed row into a batchAdd input map; null or empty input gives an empty
     * list.
     */
    private List<Map<String, Object>> physical2BatchAddParam(List<PhysicalData> physicalDataList, Obj obj) {
        if (Util.isEmpty(physicalDataList)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> listParam = Lists.newArrayListWithExpectedSize(physicalDataList.size());

        for (PhysicalData physicalData : physicalDataList) {
            String dataId = Util.null2String(physicalData.getId());
            String formDataId = Util.null2String(physicalData.getFormDataId());
            Map<String, Object> data = getBaseBatchAddParam(dataId, formDataId, obj);
            listParam.add(data);
        }
        return listParam;
    }

    @NotNull
    private Map<String, Object> getBaseBatchAddParam(String dataId, String formDataId, Obj obj) {
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(10);
        data.put("data_status", "1");
        data.put("form_data_id", formDataId);
        data.put("obj_id", StringUtils.toString(obj.getId()));
        data.put("formId", StringUtils.toString(obj.getFormId()));
        data.put("flowId", -1);
        data.put("name", null);
        data.put("flowStatus", "");
        data.put("currentStep", "");
        data.put("from", "");
        data.put("id", dataId);
        return data;
    }
}
