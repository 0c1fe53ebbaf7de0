package com.zalmevel.ebuilder.form.core.service.association.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.association.AssociationBaseConfigBaseDao;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import com.zalmevel.ebuilder.form.core.service.association.AssociationBaseConfigService;
import org.springframework.stereotype.Service;

@Service
public class AssociationBaseConfigServiceImpl extends EbBaseServiceImpl<AssociationBaseConfigBaseDao, AssociationBaseConfigPO> implements AssociationBaseConfigService {
}
