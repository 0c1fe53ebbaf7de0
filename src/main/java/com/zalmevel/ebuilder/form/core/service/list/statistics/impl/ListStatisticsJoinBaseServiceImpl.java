/*
 * Reads the join fields of statistics and sets their delete_type, keyed by statistics id and
 * limited to the caller's tenant. Both methods skip the database for a null or empty id list.
 */
package com.zalmevel.ebuilder.form.core.service.list.statistics.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.ListStatisticsJoinBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsJoinPO;
import com.zalmevel.ebuilder.form.core.service.list.statistics.ListStatisticsJoinBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ListStatisticsJoinBaseServiceImpl extends EbBaseServiceImpl<ListStatisticsJoinBaseDao, ListStatisticsJoinPO> implements ListStatisticsJoinBaseService {

    @Override
    public List<ListStatisticsJoinPO> getJoinFields(List<Long> statisticsIds, SimpleEmployee user) {
        // An empty list avoids a query and gives a new empty list.
        if (statisticsIds == null || statisticsIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<ListStatisticsJoinPO> qw = new QueryWrapper<>();
        // Returns the live join rows of all given statistics together, with no order set.
        qw.lambda().in(ListStatisticsJoinPO::getStatisticsId, statisticsIds).eq(ListStatisticsJoinPO::getTenantKey, user.getTenantKey())
                .eq(ListStatisticsJoinPO::getDeleteType, 0);
        return list(qw);
    }

    @Override
    public boolean deleteByStatisticsId(List<Long> statisticsIds, Integer deleteType, SimpleEmployee user) {
        // Empty input returns true with no update.
        if (statisticsIds == null || statisticsIds.isEmpty()) {
            return true;
        }
        UpdateWrapper<ListStatisticsJoinPO> uw = new UpdateWrapper<>();
        // No update time is set here, and rows match whatever their current delete type is.
        uw.lambda().set(ListStatisticsJoinPO::getDeleteType, deleteType).in(ListStatisticsJoinPO::getStatisticsId, statisticsIds)
                .eq(ListStatisticsJoinPO::getTenantKey, user.getTenantKey());
        return update(uw);
    }
}
