package com.zalmevel.ebuilder.form.core.service.association;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;

public interface AssociationDataInfoService extends EbBaseService<AssociationDataInfoPO> {
}
