/*
 * Reads the extra-attribute rows of several data rows in one IN query, scoped to the user's
 * tenant.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.dataextend.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.DataExtendBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po.DataExtendPO;
import com.zalmevel.ebuilder.form.core.ebform.service.dataextend.DataExtendService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class DataExtendServiceImpl extends EbBaseServiceImpl<DataExtendBaseDao, DataExtendPO> implements DataExtendService {

    @Override
    public List<DataExtendPO> getByDataIds(List<Long> dataIds, SimpleEmployee user) {
        // Returns a new empty list before any query, so the IN clause always gets at least one
        // value.
        if (dataIds == null || dataIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<DataExtendPO> qw = new QueryWrapper<>();
        // A data id may match several rows or none; no order is set, and deleted rows (deleteType
        // not 0) are left out.
        qw.lambda().in(DataExtendPO::getDataId, dataIds).eq(DataExtendPO::getTenantKey, user.getTenantKey())
                .eq(DataExtendPO::getDeleteType, 0);
        return list(qw);
    }
}
