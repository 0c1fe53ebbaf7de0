/*
 * Looks up a tenant's runtime data limit, using the inherited EbBaseServiceImpl operations for the
 * rest.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.datalimit.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.AddDataLimitRuntimeBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitRuntimePO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitRuntimeBaseService;
import org.springframework.stereotype.Service;

@Service
public class AddDataLimitRuntimeBaseServiceImpl extends EbBaseServiceImpl<AddDataLimitRuntimeBaseDao, AddDataLimitRuntimePO> implements AddDataLimitRuntimeBaseService {

    @Override
    public AddDataLimitRuntimePO getByTenantKey(String tenantKey) {
        QueryWrapper<AddDataLimitRuntimePO> qw = new QueryWrapper<>();
        // Undeleted rows of the tenant, newest id first; getOne with false takes that first row
        // without throwing when several match, and returns null when none do.
        qw.lambda().eq(AddDataLimitRuntimePO::getTenantKey, tenantKey).eq(AddDataLimitRuntimePO::getDeleteType, 0)
                .orderByDesc(AddDataLimitRuntimePO::getId);
        return getOne(qw, false);
    }
}
