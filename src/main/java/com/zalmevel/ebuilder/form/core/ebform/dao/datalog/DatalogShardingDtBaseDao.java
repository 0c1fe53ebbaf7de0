/*
 * Maps DatalogShardingDtPO rows through MyBatis, and adds three statements bound by their @Param
 * names: the rows of an app, deleting a form's rows from a named log table, and a page of the log
 * rows of one target.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.datalog;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.entity.FormDataLogsEntity;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingDtPO;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * BaseMapper supplies the plain insert, select, update and delete on DatalogShardingDtPO.
 */
@Mapper
public interface DatalogShardingDtBaseDao extends BaseMapper<DatalogShardingDtPO> {

    List<DatalogShardingDtPO> getByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    int delDataLog(@Param("tableName") String tableName, @Param("formId") Long formId, @Param("tenantKey") String tenantKey);

    /**
     * The service checks tableName before this call and reads the total from page after it.
     */
    List<FormDataLogsEntity> getDataLogs(Page<FormDataLogsEntity> page, @Param("tableName") String tableName,
                                         @Param("targetid") Long targetid, @Param("tenantKey") String tenantKey);
}
