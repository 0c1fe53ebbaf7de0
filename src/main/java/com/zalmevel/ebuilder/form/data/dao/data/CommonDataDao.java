/*
 * MyBatis lookups returning a Data record or object id for a tenant key and a data or form data
 * id.
 */
package com.zalmevel.ebuilder.form.data.dao.data;

import com.zalmevel.ebuilder.form.client.entity.data.Data;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 通用Data Dao
 */
@Mapper
public interface CommonDataDao {

    Data getDataByDataId(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("dataId") Long dataId);

    Data getDeleteDataByDataId(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("dataId") Long dataId);

    Data getDataByFormDataId(@Param("tenantKey") String tenantKey, @Param("objId") Long objId, @Param("formDataId") Long formDataId);

    Long getObjIdByDataId(@Param("dataId") Long dataId, @Param("tenantKey") String tenantKey);
}
