/*
 * Stores and filters view permission rows. batchSave stamps each row with the caller's tenant,
 * creator, times and an undeleted state before a batch save. getDistinctListIdFilterByOrg asks for
 * the distinct list ids of live rows that match one org.
 */
package com.zalmevel.ebuilder.form.core.service.list.base.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.dao.list.base.ListPermissionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPermissionPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListPermissionBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ListPermissionBaseServiceImpl extends EbBaseServiceImpl<ListPermissionBaseDao, ListPermissionPO> implements ListPermissionBaseService {

    @Override
    public boolean batchSave(List<ListPermissionPO> permissions, SimpleEmployee user) {
        // Nothing to save counts as success.
        if (permissions == null || permissions.isEmpty()) {
            return true;
        }
        for (ListPermissionPO p : permissions) {
            // Existing ids are kept; only missing ones are generated.
            if (p.getId() == null) {
                p.setId(IdGenerator.generate());
            }
            // Tenant, creator, times and delete type are overwritten, whatever the caller set.
            p.setTenantKey(user.getTenantKey());
            p.setCreator(user.getEmployeeId());
            p.setCreateTime(new Date());
            p.setUpdateTime(new Date());
            p.setDeleteType(0);
        }
        return saveBatch(permissions);
    }

    @Override
    public List<Long> getDistinctListIdFilterByOrg(List<Long> listIds, OrgType orgType, Long orgId, SimpleEmployee user) {
        if (listIds == null || listIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<ListPermissionPO> qw = new QueryWrapper<>();
        // select names the raw column list_id; the lambda conditions then narrow the rows to the
        // given views, the org type, the org id, the tenant and undeleted rows.
        qw.select("distinct list_id").lambda().in(ListPermissionPO::getListId, listIds).eq(ListPermissionPO::getOrgType, orgType)
                .eq(ListPermissionPO::getOrgId, orgId).eq(ListPermissionPO::getTenantKey, user.getTenantKey())
                .eq(ListPermissionPO::getDeleteType, 0);
        List<Long> ids = new ArrayList<>();
        for (Object id : listObjs(qw)) {
            // Each selected value is parsed through its string form, so any numeric type the
            // driver returns becomes a Long.
            ids.add(Long.valueOf(String.valueOf(id)));
        }
        return ids;
    }
}
