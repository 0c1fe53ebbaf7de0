package com.zalmevel.ebuilder.common.dao;

import com.zalmevel.ebuilder.common.module.common.entity.BusinessLog;
import org.apache.ibatis.annotations.Mapper;

/**
 * Persisted business (exception) logs, table ebdcomm_common_logs.
 */
@Mapper
public interface LogPersistDao {

    /**
     * Returns the count of rows the insert reports, 1 per stored log.
     */
    int create(BusinessLog businessLog);

    /** Fails where the table does not exist. */
    Integer existsTable();
}
