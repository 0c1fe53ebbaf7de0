package com.zalmevel.ebuilder.form.core.service.adviceconfig.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.adviceconfig.AdviceConfigBaseDao;
import com.zalmevel.ebuilder.form.core.dao.adviceconfig.po.AdviceConfigPO;
import com.zalmevel.ebuilder.form.core.service.adviceconfig.AdviceConfigBaseService;
import org.springframework.stereotype.Service;

@Service
public class AdviceConfigBaseServiceImpl extends EbBaseServiceImpl<AdviceConfigBaseDao, AdviceConfigPO> implements AdviceConfigBaseService {
}
