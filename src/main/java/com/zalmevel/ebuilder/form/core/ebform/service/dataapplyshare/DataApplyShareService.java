package com.zalmevel.ebuilder.form.core.ebform.service.dataapplyshare;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.po.DataApplySharePO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Requests to share a data row (ebdf_data_apply_share).
 */
public interface DataApplyShareService extends EbBaseService<DataApplySharePO> {

    /** Requests on the data row; applyFrom/applyTo filter when not null, statuses when not empty. */
    List<DataApplySharePO> getApplyInfo(Long objId, Long dataId, Long applyFrom, Long applyTo, List<Integer> statuses, SimpleEmployee user);
}
