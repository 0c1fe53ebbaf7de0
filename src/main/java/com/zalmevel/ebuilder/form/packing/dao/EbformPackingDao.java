/*
 * MyBatis mapper for the packing checks: four lookups take a batch of ids and a tenant key and
 * return id-to-app-id rows, and two return counts for a named table. The @Param names are the keys
 * the mapper SQL binds to, so renaming one breaks that binding.
 */
package com.zalmevel.ebuilder.form.packing.dao;

import com.zalmevel.ebuilder.form.packing.entity.EbPackingIdToAppIdPO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbformPackingDao {
    List<EbPackingIdToAppIdPO> getObjIdToAppId(
    		@Param("ids") List<Long> ids,
            @Param("tenantKey") String tenantKey
    );
    List<EbPackingIdToAppIdPO> getListIdToAppId(
    		@Param("ids") List<Long> ids,
            @Param("tenantKey") String tenantKey
    );
    List<EbPackingIdToAppIdPO> getFieldIdToAppId(
    		@Param("ids") List<Long> ids,
            @Param("tenantKey") String tenantKey
    );
    List<EbPackingIdToAppIdPO> getLayoutIdToAppId(
    		@Param("ids") List<Long> ids,
            @Param("tenantKey") String tenantKey
    );
    /**
     * The pre-check service passes a physical table name, the object id and the tenant key, and
     * treats any count above zero as dirty data that blocks export.
     */
    Integer getNoIntactDataCount(
    		@Param("tableName") String tableName,
    		@Param("objId") Long objId,
            @Param("tenantKey") String tenantKey
    );
    Integer getIdNotEqualFormDataIdCount(
    		@Param("tableName") String tableName
    );
}
