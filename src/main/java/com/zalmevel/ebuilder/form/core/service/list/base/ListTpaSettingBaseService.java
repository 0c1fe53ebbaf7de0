package com.zalmevel.ebuilder.form.core.service.list.base;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListTpaSettingPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Display settings of views (ebdf_list_tpa_setting rows).
 */
public interface ListTpaSettingBaseService extends EbBaseService<ListTpaSettingPO> {

    /** The setting of the view, or null. */
    ListTpaSettingPO getByListId(Long listId, SimpleEmployee user);
}
