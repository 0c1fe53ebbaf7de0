package com.zalmevel.ebuilder.form.core.service.list.statistics;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsJoinPO;

public interface ListStatisticsJoinBaseService extends EbBaseService<ListStatisticsJoinPO> {
}
