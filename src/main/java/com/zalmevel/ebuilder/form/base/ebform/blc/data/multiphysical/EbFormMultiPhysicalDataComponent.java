/*
 * Reads form data rows from a main physical table and, when the form's data is split across
 * several physical tables, merges each extra table's columns into the main row. The table list
 * comes from MultiPhysicalTableService. The rows themselves come from PhysicalTableDataDao. Rows
 * are matched by their form_data_id column, looked up without regard to case. Each extra table is
 * read with the same ids as the main table, and its row is merged into the main row's map with
 * putAll. A merged row therefore holds the columns of every table, and the last table read wins on
 * any shared column name.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical;

import com.google.common.collect.Lists;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormMultiPhysicalDataComponent {

    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    /**
     * 根据表单数据的id，获取某条数据
     */
    public Map<String, Object> getDataByFormDataId(String tableName, Long formDataId, Obj obj) {
        // The user only drives the multi-table check and the table lookup; the DAO reads below
        // take no user or tenant.
        SimpleEmployee user = UserContext.getCurrentUser();

        Boolean isMultiPhysicalTable = multiPhysicalTableService.isMultiPhysicalTable(obj, user);
        List<FormTable> detailtables = new ArrayList<>();
        if(isMultiPhysicalTable){
            // Each table returned here is read with the same formDataId as the main table, and its
            // row is merged into the main row.
            detailtables = multiPhysicalTableService.findAllTable(Util.getLongValue(obj.getFormId()), true, user);
        }

        // A missing main row becomes an empty map, so extra-table columns can still be merged and
        // the caller never gets null.
        Map<String, Object> result = Optional.ofNullable(physicalTableDataDao.getDataByFormDataId(tableName, formDataId)).orElse(new HashMap<>());
        if(detailtables!=null && detailtables.size()>0){
            for (FormTable formTable : detailtables) {
                Map<String, Object> result_d = physicalTableDataDao.getDataByFormDataId(formTable.getTableName(), formDataId);
                if(result_d!=null){
                    // putAll overwrites on shared keys: if the main row and an extra table both
                    // hold a "name" column, the extra table's value is kept.
                    result.putAll(result_d);
                }
            }
        }
        return result;
    }

    /**
     * 根据formdataid获取多个数据，每次处理，最多一千个
     */
    public List<Map<String, Object>> getPhysicalTableDatasByIds(String tableName, List<String> ids, Obj obj) {
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // Resolves the tenant from the current employee and delegates to the tenant-aware
        // overload.
        return getPhysicalTableDatasByIds(tableName, ids, obj, user.getTenantKey());
    }

    public List<Map<String, Object>> getPhysicalTableDatasByIds(String tableName, List<String> ids, Obj obj, String tenantKey) {

        SimpleEmployee user = UserUtils.getCurrentEmp();
        // With no current employee, a bare SimpleEmployee is built from tenantKey. Otherwise the
        // employee's tenant key is set to tenantKey when they differ, with null and an empty
        // string counting as equal.
        if(user ==null){
            user = new SimpleEmployee(tenantKey);
        }else if(!Util.null2String(user.getTenantKey()).equals(Util.null2String(tenantKey))){
            user.setTenantKey(tenantKey);
        }
        Boolean isMultiPhysicalTable = multiPhysicalTableService.isMultiPhysicalTable(obj, user);
        List<FormTable> detailtables = new ArrayList<>();
        if(isMultiPhysicalTable){
            detailtables = multiPhysicalTableService.findAllTable(Util.getLongValue(obj.getFormId()), true, user);
        }
        List<Map<String, Object>> result = getPhysicalTableDatasByIds(tableName, ids, user.getTenantKey());
        // The map values are the same map objects held in result, so merging into them below
        // changes the returned list. Two main rows with one form_data_id keep the later row in the
        // index.
        Map<Long, Map<String, Object>> resultMap = result.stream().collect(Collectors.toMap(
                e->Util.getLongValue(MapUtil.getObjectIgnoreCase(e, "form_data_id")), e->e, (k1,k2)->k2));


        if(detailtables!=null && detailtables.size()>0){

            for (FormTable formTable : detailtables) {
                // 从明细表获取数据
                List<Map<String, Object>> result_d = getPhysicalTableDatasByIds(formTable.getTableName(), ids, user.getTenantKey());
                for (Map<String, Object> m : result_d) {
                    // Each extra-table row is merged into the main row with the same form_data_id;
                    // the lookup must find a main row for every such id.
                    resultMap.get(Util.getLongValue(MapUtil.getObjectIgnoreCase(m, "form_data_id"))).putAll(m);
                }
            }
        }

        return result;
    }

    public List<Map<String, Object>> getPhysicalTableDatasByIds(String tableName, List<String> ids, String tenantKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        // A null or empty id list returns an empty list without any DAO call.
        if(ids == null || ids.size()<=0){
            return result;
        }

        // Splits the ids into chunks of at most 1000, one DAO query per chunk. For example, 2500
        // ids give chunks of 1000, 1000 and 500, and their results are appended in chunk order.
        List<List<String>> idsList = Lists.partition(ids, 1000);
        for (List<String> newids : idsList) {
            // String ids are converted with Util.getLongValue before querying.
            List<Long> newids1= newids.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
            result.addAll(physicalTableDataDao.getPhysicalTableDatasByIds(tableName, newids1, tenantKey));
        }
        return result;
    }


    /**
     * 根据表单数据id，以及FormTable数据id获取整条数据（即mainid和detail）
     */
    public List<Map<String, Object>> getDatasWithAllColumnByFormTableIds(String tableName, List<Long> dataIds, Obj obj, String tenantKey) {
        // The current user only selects the tables. The DAO reads use the tenantKey argument and
        // obj.getId().
        SimpleEmployee user = UserContext.getCurrentUser();

        Boolean isMultiPhysicalTable = multiPhysicalTableService.isMultiPhysicalTable(obj, user);
        List<FormTable> detailtables = new ArrayList<>();
        if(isMultiPhysicalTable){
            detailtables = multiPhysicalTableService.findAllTable(Util.getLongValue(obj.getFormId()), true, user);
        }

        // A null DAO result becomes an empty list, so the indexing below never sees null.
        List<Map<String, Object>> result = Optional.ofNullable(physicalTableDataDao.getDatasWithAllColumnByFormTableIds(tableName, dataIds, obj.getId(), tenantKey)).orElse(new ArrayList<>());


        // With no merge function, two main rows that share a form_data_id make toMap throw
        // IllegalStateException.
        Map<Long, Map<String, Object>> resultMap = result.stream().collect(Collectors.toMap(
                e->Util.getLongValue(MapUtil.getObjectIgnoreCase(e, "form_data_id")), e->e));

        if(detailtables!=null && detailtables.size()>0){

            for (FormTable formTable : detailtables) {
                // 从明细表获取数据
                List<Map<String, Object>> result_d = physicalTableDataDao.getDatasWithAllColumnByFormTableIds(formTable.getTableName(), dataIds, obj.getId(), tenantKey);
                for (Map<String, Object> m : result_d) {
                    resultMap.get(Util.getLongValue(MapUtil.getObjectIgnoreCase(m, "form_data_id"))).putAll(m);
                }
            }
        }
        return result;
    }

    /**
     * 同上，包含已删除的数据
     */
    public List<Map<String, Object>> getDatasWithAllColumnByFormTableIdsIncludingDel(String tableName, List<Long> dataIds, Obj obj, String tenantKey) {
        SimpleEmployee user = UserContext.getCurrentUser();

        Boolean isMultiPhysicalTable = multiPhysicalTableService.isMultiPhysicalTable(obj, user);
        List<FormTable> detailtables = new ArrayList<>();
        if(isMultiPhysicalTable){
            detailtables = multiPhysicalTableService.findAllTable(Util.getLongValue(obj.getFormId()), true, user);
        }

        // Same steps as getDatasWithAllColumnByFormTableIds; only the DAO method called for the
        // main table and each extra table differs.
        List<Map<String, Object>> result = Optional.ofNullable(physicalTableDataDao.getDatasWithAllColumnByFormTableIdsIncludingDel(tableName, dataIds, obj.getId(), tenantKey)).orElse(new ArrayList<>());

        Map<Long, Map<String, Object>> resultMap = result.stream().collect(Collectors.toMap(
                e->Util.getLongValue(MapUtil.getObjectIgnoreCase(e, "form_data_id")), e->e));

        if(detailtables!=null && detailtables.size()>0){

            for (FormTable formTable : detailtables) {
                // 从明细表获取数据
                List<Map<String, Object>> result_d = physicalTableDataDao.getDatasWithAllColumnByFormTableIdsIncludingDel(formTable.getTableName(), dataIds, obj.getId(), tenantKey);
                for (Map<String, Object> m : result_d) {
                    resultMap.get(Util.getLongValue(MapUtil.getObjectIgnoreCase(m, "form_data_id"))).putAll(m);
                }
            }
        }
        return result;
    }

}
