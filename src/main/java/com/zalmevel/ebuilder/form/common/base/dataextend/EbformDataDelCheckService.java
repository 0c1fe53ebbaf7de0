package com.zalmevel.ebuilder.form.common.base.dataextend;

import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Tells whether data of a form object may be deleted.
 */
public interface EbformDataDelCheckService {

    /**
     * Checks the given data ids of the object for the given employee before deletion.
     */
    StatusMsg checkDataDel(Long objId, List<Long> dataIds, SimpleEmployee employee);
}
