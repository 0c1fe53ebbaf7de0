/*
 * MyBatis mapper that loads one TenantEntity for a tenant key, with the schema passed as a second
 * named parameter.
 */
package com.zalmevel.ebuilder.common.function.tenant.dao;

import com.zalmevel.ebuilder.common.module.app.entity.TenantEntity;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface EBTenantDao {

    TenantEntity getTenant(@Param("tenantKey") String tenantKey, @Param("schema") String schema);
}
