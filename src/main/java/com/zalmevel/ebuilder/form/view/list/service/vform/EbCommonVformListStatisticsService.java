/*
 * Declares three statistics operations for a list: reading them by list id and code, saving or
 * updating them with a boolean result, and fetching options for adding one.
 */
package com.zalmevel.ebuilder.form.view.list.service.vform;

import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntityMul;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsListEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsOptionsForAddEntity;

public interface EbCommonVformListStatisticsService {

    ListStatisticsListEntity getStatisticsList(final Long listId, final String listCode);

    boolean saveOrUpdateStatistics(ListStatisticsInfoEntityMul eb);

    ListStatisticsOptionsForAddEntity getOptionsForAdd(String listCode);
}
