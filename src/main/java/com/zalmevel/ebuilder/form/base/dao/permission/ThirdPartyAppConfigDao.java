/*
 * Mapper for third-party app configuration records, split by the table name passed in with each
 * call.
 */
package com.zalmevel.ebuilder.form.base.dao.permission;

import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfig;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * @program: ThirdPartyAppConfigDao
 * @description: 规则篇对接
 **/
@Mapper
@Repository
public interface ThirdPartyAppConfigDao {

    void add(ThirdPartyAppConfig thirdPartyAppConfig, @Param("tableName") String tableName);

    void deleteByBelongIds(List<Long> belongIds,String belongType,@Param("tableName") String tableName);

    void update(ThirdPartyAppConfig thirdPartyAppConfig, @Param("tableName") String tableName);

    /**
     * Filters by several belong ids plus belong type and type; getByBelongId below does the same
     * for one id and returns one record.
     */
    List<ThirdPartyAppConfig> getByBelongIds(List<Long> belongIds,String belongType,String type,@Param("tableName") String tableName);

    ThirdPartyAppConfig getByBelongId(Long belongId,String belongType,String type,@Param("tableName") String tableName);
}
