/*
 * Declares lookup and soft-delete operations for view statistics rows, on top of the generic base
 * service.
 */
package com.zalmevel.ebuilder.form.core.service.list.statistics;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Statistics of views (ebdf_list_statistics rows).
 */
public interface ListStatisticsBaseService extends EbBaseService<ListStatisticsPO> {

    /**
     * Returns the view's statistics with delete_type 0, ordered by id.
     */
    List<ListStatisticsPO> getStatisticsList(Long listId, SimpleEmployee user);

    /** Sets delete_type of the given statistics. */
    boolean batchDelete(List<Long> ids, Integer deleteType, SimpleEmployee user);
}
