package com.zalmevel.ebuilder.form.core.service.association;

import java.util.Map;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Association display setting of a form object (ebdf_association_base_config).
 */
public interface AssociationBaseConfigService extends EbBaseService<AssociationBaseConfigPO> {

    /**
     * Newest undeleted setting of the object in the user's tenant, or null.
     */
    AssociationBaseConfigPO getConfigByObjId(Long objId, SimpleEmployee user);

    /** The display style for the data row: its own setting when there is one, else the object's. */
    Map<String, Object> getSettingStyle(Long objId, Long dataId, SimpleEmployee user);

    /** Saves the setting over the object's one. */
    AssociationBaseConfigPO saveOrUpdateAssociationBaseConfig(AssociationBaseConfigPO config, SimpleEmployee user);
}
