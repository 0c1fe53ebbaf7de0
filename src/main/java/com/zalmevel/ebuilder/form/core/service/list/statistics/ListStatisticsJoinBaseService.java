package com.zalmevel.ebuilder.form.core.service.list.statistics;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsJoinPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Join fields of view statistics (ebdf_list_statistics_join rows).
 */
public interface ListStatisticsJoinBaseService extends EbBaseService<ListStatisticsJoinPO> {

    /**
     * Undeleted join fields of the given statistics in the user's tenant. A null or empty id list
     * gives an empty result.
     */
    List<ListStatisticsJoinPO> getJoinFields(List<Long> statisticsIds, SimpleEmployee user);

    /** Sets delete_type of the join fields of the given statistics. */
    boolean deleteByStatisticsId(List<Long> statisticsIds, Integer deleteType, SimpleEmployee user);
}
