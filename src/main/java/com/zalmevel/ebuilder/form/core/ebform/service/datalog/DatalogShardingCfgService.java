package com.zalmevel.ebuilder.form.core.ebform.service.datalog;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingCfgPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Log table of an app (ebdf_datalog_sharding_cfg).
 */
public interface DatalogShardingCfgService extends EbBaseService<DatalogShardingCfgPO> {

    /**
     * Newest undeleted setting of the app in the user's tenant, or null.
     */
    DatalogShardingCfgPO getByAppId(Long appId, SimpleEmployee user);

    /**
     * Fills tenant, creator and times itself.
     */
    boolean add(DatalogShardingCfgPO cfg, SimpleEmployee user);

    /** Saves the changed setting (by id, in the user's tenant). */
    boolean update(DatalogShardingCfgPO cfg, SimpleEmployee user);
}
