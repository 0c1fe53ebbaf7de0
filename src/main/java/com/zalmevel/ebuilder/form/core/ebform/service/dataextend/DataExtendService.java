/*
 * Service for ebdf_data_extend rows, adding a tenant-scoped lookup by data ids.
 */
package com.zalmevel.ebuilder.form.core.ebform.service.dataextend;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po.DataExtendPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Extra attributes of data rows (ebdf_data_extend).
 */
public interface DataExtendService extends EbBaseService<DataExtendPO> {

    /**
     * A null or empty dataIds gives an empty list.
     */
    List<DataExtendPO> getByDataIds(List<Long> dataIds, SimpleEmployee user);
}
