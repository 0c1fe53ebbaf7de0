package com.zalmevel.ebuilder.form.core.ebform.service.datalog;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingPO;
import java.util.List;

/**
 * Shared data-log tables (ebdf_datalog_sharding): each one serves several forms.
 */
public interface DatalogShardingService extends EbBaseService<DatalogShardingPO> {

    /** Log tables used by fewer than count forms. */
    List<DatalogShardingPO> getByUsedCountLessThan(Integer count);

    /**
     * Replaces the count with usedCount; no tenant condition.
     */
    boolean updateUseCount(Long id, Integer usedCount);

    /** The highest log table number so far (0 when there is none). */
    Integer getMaxNumber();

    /**
     * Undeleted row with this name, or null.
     */
    DatalogShardingPO getByLogTableName(String logTableName);
}
