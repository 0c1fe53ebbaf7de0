// Stand-in for MarkRecordDao of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.dao;

import com.zalmevel.workflow.mark.entity.MarkRecordEntity;

public interface MarkRecordDao {
    MarkRecordEntity getMarkRecordFirstByRequestIdAndMarkDefId(Long requestId, Long markDefId, String tenantKey);
}
