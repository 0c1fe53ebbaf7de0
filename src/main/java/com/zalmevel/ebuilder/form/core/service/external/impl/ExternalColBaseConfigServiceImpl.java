package com.zalmevel.ebuilder.form.core.service.external.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.external.ExternalColBaseConfigBaseDao;
import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;
import com.zalmevel.ebuilder.form.core.service.external.ExternalColBaseConfigService;
import org.springframework.stereotype.Service;

@Service
public class ExternalColBaseConfigServiceImpl extends EbBaseServiceImpl<ExternalColBaseConfigBaseDao, ExternalColBaseConfigPO> implements ExternalColBaseConfigService {
}
