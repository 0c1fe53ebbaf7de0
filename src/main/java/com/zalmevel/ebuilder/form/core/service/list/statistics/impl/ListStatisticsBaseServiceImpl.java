package com.zalmevel.ebuilder.form.core.service.list.statistics.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.ListStatisticsBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.statistics.po.ListStatisticsPO;
import com.zalmevel.ebuilder.form.core.service.list.statistics.ListStatisticsBaseService;
import org.springframework.stereotype.Service;

@Service
public class ListStatisticsBaseServiceImpl extends EbBaseServiceImpl<ListStatisticsBaseDao, ListStatisticsPO> implements ListStatisticsBaseService {
}
