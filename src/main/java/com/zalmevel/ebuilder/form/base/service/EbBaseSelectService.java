/*
 * Runs read queries for form data against a target Obj. Each public method first resolves an Obj,
 * either by object id, by form id, or as given, along with a user. It passes the SQL, that Obj and
 * the user through multiPhysicalTableService.multiPhysicalTableSqlTransfer. It then hands the
 * returned SQL and the unchanged parameter list to the ebBaseDao method of the same name. The
 * overloads differ only in how the Obj and user are obtained, and for some, in a main table alias
 * passed to the transfer. Nothing is kept between calls apart from the injected beans.
 */
package com.zalmevel.ebuilder.form.base.service;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.dao.EbBaseDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.tips.dao.CustomTipsDao;
import com.zalmevel.ebuilder.form.view.occupy.dao.EbCommonResourceUsageDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbBaseSelectService {
    /**
     * Runs the rewritten SQL; every query method in this class ends in one call to it.
     */
    @Autowired
    protected EbBaseDao ebBaseDao;
    /**
     * Rewrites each incoming SQL for the resolved Obj and user before ebBaseDao runs it.
     */
    @Autowired
    protected MultiPhysicalTableService multiPhysicalTableService;
    /**
     * Resolves the Obj by primary key or by form id, always scoped by tenant key.
     */
    @Autowired
    protected ObjDao objDao;
    @Autowired
    protected PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    protected DataDao dataDao;
    @Autowired
    protected CustomTipsDao customTipsDao;
    @Autowired
    protected EbCommonResourceUsageDao ebCommonResourceUsageDao;

    /**
     * Treats -1 like an absent id, so callers may pass -1 for an id they do not have; for example,
     * objId -1 fails this test and getObj falls back to formId.
     */
    private boolean isNotEmptyLong(Long value) {
        return Util.isNotEmpty(value) && !Util.equals(-1L, value);
    }

    /**
     * Object id wins over form id: objId 12 with formId 5 looks up primary key 12, while objId -1
     * with formId 5 looks up by form id 5. With neither set, a new empty Obj is returned rather
     * than null, so the SQL transfer still receives an Obj.
     */
    public Obj getObj(Long formId, Long objId, String tenantKey) {
        if (isNotEmptyLong(objId)) {
            return objDao.selectByPrimaryKey(objId, tenantKey);
        } else if (isNotEmptyLong(formId)) {
            return objDao.getObjByFormId(formId, tenantKey);
        }
        return new Obj();
    }

    /**
     * Builds a minimal user carrying only the id and the tenant key, which is what the
     * tenant-scoped lookups and the transfer here read; other fields keep their defaults.
     */
    private SimpleEmployee getUser(Long employeeId, String tenantKey) {
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        return user;
    }

    /**
     * For callers holding only ids: it builds the user, resolves the Obj through getObj and then
     * delegates to the Obj/user overload.
     */
    public Page<Map<String, Object>> executePageSelectSql(Page page, String sql, List<Object> params, Long formId, Long objId, Long employeeId, String tenantKey) {
        SimpleEmployee user = getUser(employeeId, tenantKey);
        Obj obj = getObj(formId, objId, user.getTenantKey());
        return executePageSelectSql(page, sql, params, obj, user);
    }

    public Page<Map<String, Object>> executePageSelectSql(Page page, String sql, List<Object> params, Obj obj, Long employeeId, String tenantKey) {
        SimpleEmployee user = getUser(employeeId, tenantKey);
        return executePageSelectSql(page, sql, params, obj, user);
    }

    public Page<Map<String, Object>> executePageSelectSql(Page page, String sql, List<Object> params, Long formId, Long objId, SimpleEmployee user) {
        Obj obj = getObj(formId, objId, user.getTenantKey());
        return executePageSelectSql(page, sql, params, obj, user);
    }

    /**
     * Looks the Obj up by objId alone, without the -1 check or the form id fallback that getObj
     * applies.
     */
    public Page<Map<String, Object>> executePageSelectSql(Page page, String sql, List<Object> params, Long objId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        return executePageSelectSql(page, sql, params, obj, user);
    }

    /**
     * Core paging path: transfer first, then page through ebBaseDao; page and params are passed on
     * as given.
     */
    public Page<Map<String, Object>> executePageSelectSql(Page page, String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.executePageSelectSql(page, newSearchSql, params);
    }

    /**
     * Same as the overload above, except that the main table alias is also handed to the transfer.
     */
    public Page<Map<String, Object>> executePageSelectSql(Page page, String sql, List<Object> params, String mainTableAlas, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, mainTableAlas, obj, user);
        return ebBaseDao.executePageSelectSql(page, newSearchSql, params);
    }

    /**
     * Count counterpart of the paging path, using the same Obj resolution as getObj.
     */
    public Integer executeCountSql(String sql, List<Object> params, Long formId, Long objId, SimpleEmployee user) {
        Obj obj = getObj(formId, objId, user.getTenantKey());
        return executeCountSql(sql, params, obj, user);
    }

    public Integer executeCountSql(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.executeCountSql(newSearchSql, params);
    }

    public List<Long> getCanDelDataIdsProvider(String sql, List<Object> params, Long formId, Long objId, SimpleEmployee user) {
        Obj obj = getObj(formId, objId, user.getTenantKey());
        return getCanDelDataIdsProvider(sql, params, obj, user);
    }

    public List<Long> getCanDelDataIdsProvider(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.getCanDelDataIdsProvider(newSearchSql, params);
    }

    /**
     * Resolves and transfers inline instead of delegating, which gives the same result as the Obj
     * overload below.
     */
    public List<Map<String, Object>> executeSelectSql(String sql, List<Object> params, Long formId, Long objId, SimpleEmployee user) {
        Obj obj = getObj(formId, objId, user.getTenantKey());
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.executeSelectSql(newSearchSql, params);
    }

    public List<Map<String, Object>> executeSelectSql(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.executeSelectSql(newSearchSql, params);
    }

    public List<Map<String, Object>> executeSelectSql(String sql, List<Object> params, String mainTableAlas, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, mainTableAlas, obj, user);
        return ebBaseDao.executeSelectSql(newSearchSql, params);
    }

    /**
     * These and the remaining methods repeat the transfer-then-run pattern, each ending in the
     * ebBaseDao method of the same name.
     */
    public Map<String, Object> getStatisticalValue(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.getStatisticalValue(newSearchSql, params);
    }

    public Map<String, Object> getStatisticalValue(String sql, List<Object> params, String mainTableAlas, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, mainTableAlas, obj, user);
        return ebBaseDao.getStatisticalValue(newSearchSql, params);
    }

    public List<Map<String, Object>> getGroupCounts(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.getGroupCounts(newSearchSql, params);
    }

    public List<Map<String, Object>> executeCalendarSql(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.executeCalendarSql(newSearchSql, params);
    }

    public List<Long> selectIsParentByDataIds(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.selectIsParentByDataIds(newSearchSql, params);
    }

    public List<Map<String, Object>> getImpUpdateIds(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.getImpUpdateIds(newSearchSql, params);
    }

    public Map<String, Object> getEbuilderName(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.getEbuilderName(newSearchSql, params);
    }

    public Map<String, Object> getStatisticalValueNoRight(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.getStatisticalValueNoRight(newSearchSql, params);
    }

    public List<Long> getDataIds(String sql, List<Object> params, Obj obj, SimpleEmployee user) {
        String newSearchSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(sql, obj, user);
        return ebBaseDao.getDataIds(newSearchSql, params);
    }
}
