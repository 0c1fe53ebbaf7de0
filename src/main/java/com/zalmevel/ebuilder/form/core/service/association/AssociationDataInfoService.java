/*
 * Service for the association display setting of one data row, with a lookup by data id.
 */
package com.zalmevel.ebuilder.form.core.service.association;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Association display setting of one data row (ebdf_association_data_info).
 */
public interface AssociationDataInfoService extends EbBaseService<AssociationDataInfoPO> {

    AssociationDataInfoPO getInfoByDataId(Long dataId, SimpleEmployee user);
}
