/*
 * Reads and updates tenants' yearly add-data limits. Tenant lookups take the newest undeleted row.
 * The year's row count comes from a mapper statement. The remind flag is set per row, and
 * needRemindQuery is the one filter shared by the count and the page, across all tenants.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.datalimit.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.AddDataLimitBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitBaseService;
import java.util.Date;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class AddDataLimitBaseServiceImpl extends EbBaseServiceImpl<AddDataLimitBaseDao, AddDataLimitPO> implements AddDataLimitBaseService {

    @Override
    public AddDataLimitPO getByTenantKey(String tenantKey) {
        QueryWrapper<AddDataLimitPO> qw = new QueryWrapper<>();
        // getOne with false takes the first match without throwing when several match. Ordering by
        // id desc makes that the newest undeleted row; none gives null.
        qw.lambda().eq(AddDataLimitPO::getTenantKey, tenantKey).eq(AddDataLimitPO::getDeleteType, 0).orderByDesc(AddDataLimitPO::getId);
        return getOne(qw, false);
    }

    @Override
    public Long getCurrentYearDataCountByTenantKey(String tenantKey, List<String> appIds) {
        // An empty appIds list is passed as null, so the mapper gets one form for "no filter"; a
        // null count becomes 0.
        Long count = getBaseMapper().countCurrentYearData(tenantKey, appIds == null || appIds.isEmpty() ? null : appIds);
        return count == null ? 0L : count;
    }

    @Override
    public boolean setNeedRemind(Long id, Integer needRemind, String tenantKey) {
        UpdateWrapper<AddDataLimitPO> uw = new UpdateWrapper<>();
        // The flag is stored as text: 1 is written as "1", the value needRemindQuery looks for.
        // The WHERE also matches the tenant, so another tenant's id updates nothing and false
        // comes back.
        uw.lambda().set(AddDataLimitPO::getNeedRemind, String.valueOf(needRemind)).set(AddDataLimitPO::getUpdateTime, new Date())
                .eq(AddDataLimitPO::getId, id).eq(AddDataLimitPO::getTenantKey, tenantKey);
        return update(uw);
    }

    /**
     * No tenant clause: limits of all tenants are matched, oldest id first, so the pages follow
     * one stable order.
     */
    private QueryWrapper<AddDataLimitPO> needRemindQuery() {
        QueryWrapper<AddDataLimitPO> qw = new QueryWrapper<>();
        qw.lambda().eq(AddDataLimitPO::getNeedRemind, "1").eq(AddDataLimitPO::getDeleteType, 0).orderByAsc(AddDataLimitPO::getId);
        return qw;
    }

    @Override
    public Integer getNeedRemindCount() {
        // count returns a long, which is cast to int here.
        return (int) count(needRemindQuery());
    }

    @Override
    public List<AddDataLimitPO> getNeedRemind(Page<?> page) {
        // A new Page is built from the caller's current and size, with false as the third
        // argument. Only its records come back, and the caller's page is not given a total.
        return page(new Page<AddDataLimitPO>(page.getCurrent(), page.getSize(), false), needRemindQuery()).getRecords();
    }
}
