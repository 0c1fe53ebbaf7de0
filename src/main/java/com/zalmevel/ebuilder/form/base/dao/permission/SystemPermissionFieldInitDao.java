/*
 * Mapper that runs a statement passed in as text and returns lists of strings, one getter for each
 * database family.
 */
package com.zalmevel.ebuilder.form.base.dao.permission;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 自定义字段主键 初始化索引dao
 * @className: SystemPermissionFieldInitDao
 */
@Mapper
public interface SystemPermissionFieldInitDao {

    /**
     * The whole statement arrives as the single string parameter named sql.
     */
    void executeFieldSql(@Param("sql") String sql);

    List<String> getMysql();

    List<String> getOracle();

    List<String> getSqlserver();

    List<String> getDmOrSt();

    List<String> getPg();
}
