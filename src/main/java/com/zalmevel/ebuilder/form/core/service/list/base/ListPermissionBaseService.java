package com.zalmevel.ebuilder.form.core.service.list.base;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPermissionPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Who may see a view (ebdf_list_permission rows).
 */
public interface ListPermissionBaseService extends EbBaseService<ListPermissionPO> {

    /**
     * Saves all the given permission rows together. Returns whether the save succeeded.
     */
    boolean batchSave(List<ListPermissionPO> permissions, SimpleEmployee user);

    /** The ids among listIds of views that grant a permission to the given org. */
    List<Long> getDistinctListIdFilterByOrg(List<Long> listIds, OrgType orgType, Long orgId, SimpleEmployee user);
}
