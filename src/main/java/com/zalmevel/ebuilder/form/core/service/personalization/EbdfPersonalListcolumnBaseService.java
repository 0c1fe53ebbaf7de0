package com.zalmevel.ebuilder.form.core.service.personalization;

import com.zalmevel.ebuilder.form.common.entity.list.personalization.ListPersonalListColumn;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * A user's personal column settings of a view (ebdf_personal_listcolumn).
 */
public interface EbdfPersonalListcolumnBaseService {

    /** The user's settings of the given kind ("column", ...) for the view, in display order. */
    List<ListPersonalListColumn> getListPersonalListColumns(Long listId, String type, SimpleEmployee user);
}
