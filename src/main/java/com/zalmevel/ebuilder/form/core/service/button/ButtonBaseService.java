package com.zalmevel.ebuilder.form.core.service.button;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.domain.button.ButtonListEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Buttons (ebdf_button rows) of form objects.
 */
public interface ButtonBaseService extends EbBaseService<ButtonPO> {

    /** Buttons of the object, in show order. */
    List<ButtonPO> getButtonListByObjId(Long objId, SimpleEmployee user);

    /**
     * Live buttons of all the given objects in the tenant, ordered by show order. A null or empty
     * id list gives an empty list.
     */
    List<ButtonPO> getButtonListByObjIdList(List<Long> objIds, String tenantKey);

    /** Buttons of the entity's object, in show order. */
    List<ButtonPO> getButtonListByPosition(ButtonListEntity buttonListEntity);
}
