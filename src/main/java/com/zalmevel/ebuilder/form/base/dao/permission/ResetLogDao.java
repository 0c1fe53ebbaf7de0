/*
 * A MyBatis mapper for the permission reset log. It inserts a log entry, updates it by its key
 * string, pages through entries by object, and reads or resets their statuses. The paging and
 * count methods take the same filter, so a caller can fetch one page and the total with matching
 * criteria.
 */
package com.zalmevel.ebuilder.form.base.dao.permission;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.common.entity.permission.ResetLog;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ResetLogDao {
    void insertLog(ResetLog resetLog);

    /**
     * Finds the entry by key and sets its request status, reset status, error message and update
     * time in one statement.
     */
    void updateLogByKey(@Param("updateTime") Timestamp updateTime, @Param("key") String key, @Param("requestStatus") int requestStatus, @Param("resetStatus") int resetStatus, @Param("errMessage") String errMessage);

    /**
     * The Page here is the MyBatis-Plus type, annotated as "page", and the returned Page carries
     * the rows. getResetLogCountObjId takes the same remaining filters.
     */
    Page<ResetLog> getResetLogByObjId(@Param("page") Page page, @Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto, @Param("sqlWhere") String sqlWhere);

    int getResetLogCountObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto, @Param("sqlWhere") String sqlWhere);

    /**
     * This query and the two parameterless ones below it take no tenantKey, so they run across all
     * tenants.
     */
    List<ResetLog> getAbnormalResetLog();

    List<String> getResetLogTenantKey();

    /**
     * Sets one resetStatus on every listed id within one tenant.
     */
    void updateResetStatusByIds(@Param("ids") List<Long> ids, @Param("resetStatus") int resetStatus, @Param("tenantKey") String tenantKey);

    void updateResetStatus();

    /**
     * Counts the reset entries for one config id and object within a tenant.
     */
    int resetIngCount(@Param("configId") Long configId, @Param("objId") Long objId, @Param("tenantKey") String tenantKey);
}
