package com.zalmevel.ebuilder.form.core.service.list.statistics.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.ListStatisticsJoinBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsJoinPO;
import com.zalmevel.ebuilder.form.core.service.list.statistics.ListStatisticsJoinBaseService;
import org.springframework.stereotype.Service;

@Service
public class ListStatisticsJoinBaseServiceImpl extends EbBaseServiceImpl<ListStatisticsJoinBaseDao, ListStatisticsJoinPO> implements ListStatisticsJoinBaseService {
}
