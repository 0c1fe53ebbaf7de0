/*
 * Declares the MyBatis statements that read, add, re-status and delete code execution records,
 * each scoped by tenant. The @Param names are the names the mapped statements use.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.zalmevel.ebuilder.common.module.designer.entity.CodeExecLogEntity;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Execution records of one-off code runners (ebdd_code_exec_log). */
@Mapper
public interface CodeExecLogDao {

    List<CodeExecLogEntity> listByClassPath(@Param("classPath") String classPath, @Param("tenantKey") String tenantKey);

    void create(@Param("log") CodeExecLogEntity log);

    /**
     * Changes only the status of one record, found by id.
     */
    void updateStatus(@Param("id") Long id, @Param("exeStatus") Integer exeStatus);

    /**
     * Takes the execution status alongside class path and tenant to narrow which records are
     * removed.
     */
    void delete(@Param("classPath") String classPath, @Param("exeStatus") Integer exeStatus, @Param("tenantKey") String tenantKey);
}
