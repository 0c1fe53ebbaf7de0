/*
 * Declares the read and save of an object's external collection setting. The implementation
 * returns an empty setting rather than null when none is found, and the save updates the object's
 * existing row when one exists.
 */
package com.zalmevel.ebuilder.form.core.service.external;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * External collection setting of a form object (ebdf_external_col_base_config).
 */
public interface ExternalColBaseConfigService extends EbBaseService<ExternalColBaseConfigPO> {

    ExternalColBaseConfigPO getConfigByObjId(Long objId, SimpleEmployee user);

    ExternalColBaseConfigPO saveOrUpdateExternalColBaseConfig(ExternalColBaseConfigPO config, SimpleEmployee user);
}
