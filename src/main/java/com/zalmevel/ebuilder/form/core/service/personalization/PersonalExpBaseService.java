package com.zalmevel.ebuilder.form.core.service.personalization;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.personalization.po.PersonalExpPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Per-user export settings of views, matched by view, user, tenant and delete_type 0.
 */
public interface PersonalExpBaseService extends EbBaseService<PersonalExpPO> {

    /** The user's export setting of the view; a new unsaved default one when there is none. */
    PersonalExpPO getOrCreateByListId(Long listId, SimpleEmployee user);

    /** Deletes the user's export setting of the view and returns the default one. */
    PersonalExpPO removeByListId(Long listId, SimpleEmployee user);
}
