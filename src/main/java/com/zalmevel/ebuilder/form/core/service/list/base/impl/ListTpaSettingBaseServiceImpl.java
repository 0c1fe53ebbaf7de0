/*
 * Finds the live display setting of a view within the caller's tenant.
 */
package com.zalmevel.ebuilder.form.core.service.list.base.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.base.ListTpaSettingBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListTpaSettingPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListTpaSettingBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

@Service
public class ListTpaSettingBaseServiceImpl extends EbBaseServiceImpl<ListTpaSettingBaseDao, ListTpaSettingPO> implements ListTpaSettingBaseService {

    @Override
    public ListTpaSettingPO getByListId(Long listId, SimpleEmployee user) {
        QueryWrapper<ListTpaSettingPO> qw = new QueryWrapper<>();
        // Sorts newest id first, so when several live rows exist the highest id is taken.
        qw.lambda().eq(ListTpaSettingPO::getListId, listId).eq(ListTpaSettingPO::getTenantKey, user.getTenantKey())
                .eq(ListTpaSettingPO::getDeleteType, 0).orderByDesc(ListTpaSettingPO::getId);
        // The false argument makes getOne return the first row instead of throwing when more than
        // one row matches; no match gives null.
        return getOne(qw, false);
    }
}
