/*
 * Reads the live statistics of a view and sets delete_type on a batch of them; both are limited to
 * the caller's tenant.
 */
package com.zalmevel.ebuilder.form.core.service.list.statistics.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.ListStatisticsBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsPO;
import com.zalmevel.ebuilder.form.core.service.list.statistics.ListStatisticsBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ListStatisticsBaseServiceImpl extends EbBaseServiceImpl<ListStatisticsBaseDao, ListStatisticsPO> implements ListStatisticsBaseService {

    @Override
    public List<ListStatisticsPO> getStatisticsList(Long listId, SimpleEmployee user) {
        QueryWrapper<ListStatisticsPO> qw = new QueryWrapper<>();
        // Only rows with delete_type 0 come back, in ascending id order.
        qw.lambda().eq(ListStatisticsPO::getListId, listId).eq(ListStatisticsPO::getTenantKey, user.getTenantKey())
                .eq(ListStatisticsPO::getDeleteType, 0).orderByAsc(ListStatisticsPO::getId);
        return list(qw);
    }

    @Override
    public boolean batchDelete(List<Long> ids, Integer deleteType, SimpleEmployee user) {
        // No ids means nothing to change, reported as success without an update.
        if (ids == null || ids.isEmpty()) {
            return true;
        }
        UpdateWrapper<ListStatisticsPO> uw = new UpdateWrapper<>();
        // Any deleteType value is written along with a fresh update time, so passing 0 puts rows
        // back; ids in another tenant are not touched.
        uw.lambda().set(ListStatisticsPO::getDeleteType, deleteType).set(ListStatisticsPO::getUpdateTime, new Date())
                .in(ListStatisticsPO::getId, ids).eq(ListStatisticsPO::getTenantKey, user.getTenantKey());
        return update(uw);
    }
}
