package com.zalmevel.ebuilder.form.core.ebform.service.datalog;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.entity.FormDataLogsEntity;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingDtPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Log table of each form object (ebdf_datalog_sharding_dt) and the log rows in it.
 */
public interface DatalogShardingDtService extends EbBaseService<DatalogShardingDtPO> {

    /**
     * Newest undeleted row of the object in the user's tenant, or null.
     */
    DatalogShardingDtPO getByObjId(Long objId, SimpleEmployee user);

    /** Of the app's objects, the row of the log table that most of them use. */
    DatalogShardingDtPO getMaxUseLogTableNameWithAppId(Long appId, SimpleEmployee user);

    /**
     * Rows of the app's objects in the user's tenant.
     */
    List<DatalogShardingDtPO> getByAppId(Long appId, SimpleEmployee user);

    /**
     * Removes by id within the user's tenant.
     */
    boolean delById(Long id, SimpleEmployee user);

    /** Deletes the form's rows from the log table. */
    int delDataLog(String logTableName, Long formId, Long objId, SimpleEmployee user);

    /** A page of the log rows of paramEntity's target data, newest first. */
    List<FormDataLogsEntity> getDataLogsWithPage(Page<?> page, String logTableName, FormDataLogsEntity paramEntity, SimpleEmployee user);
}
