package com.zalmevel.ebuilder.form.core.service.association.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.association.AssociationDataInfoBaseDao;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;
import com.zalmevel.ebuilder.form.core.service.association.AssociationDataInfoService;
import org.springframework.stereotype.Service;

@Service
public class AssociationDataInfoServiceImpl extends EbBaseServiceImpl<AssociationDataInfoBaseDao, AssociationDataInfoPO> implements AssociationDataInfoService {
}
