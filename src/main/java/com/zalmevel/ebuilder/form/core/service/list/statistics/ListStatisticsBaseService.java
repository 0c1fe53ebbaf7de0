package com.zalmevel.ebuilder.form.core.service.list.statistics;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsPO;

public interface ListStatisticsBaseService extends EbBaseService<ListStatisticsPO> {
}
