/*
 * Declares the MyBatis mapper for third-party app configs and association configs. MyBatis
 * supplies the implementation at runtime, binding each method to the mapped statement with the
 * same name. The service uses the association methods and passes the tenant key to every read.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfig;
import com.zalmevel.ebuilder.form.thirdparty.entity.TPAAssociationConfig;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface ThirdPartyAppConfigDao {

    /**
     * The target table is chosen by the caller through tableName, so one statement can serve
     * several physical tables.
     */
    void add(@Param("config") ThirdPartyAppConfig config, @Param("tableName") String tableName);
    void deleteByBelongIds(List<Long> belongIds, String belongType, @Param("tableName") String tableName);

    void update(ThirdPartyAppConfig configInDB, @Param("tableName") String tableName, String tenantKey);

    List<Map<String, Object>> getByBelongIds(List<Long> belongIds, String belongType, String tenantKey, @Param("tableName") String tableName);

    ThirdPartyAppConfig getByBelongId(Long belongId, String belongType, String tenantKey, @Param("tableName") String tableName);

    List<ThirdPartyAppConfig> getByObjId(Long objId, String tenantKey, String belongType, @Param("tableName") String tableName);

    void enableMultiPhysicalTable(Long deptId, String tenantKey, Integer enable);

    List<ThirdPartyAppConfig> getListSearchConfig(@Param("belongIds") List<Long> belongIds,
                                                  @Param("tenantKey") String tenantKey);

    void batchInsertListSearchConfig(@Param("addList") List<ThirdPartyAppConfig> addList);

    List<TPAAssociationConfig> getAssociationConfigByBelongIds(List<Long> belongIds, String belongType, String tenantKey);

    /**
     * getAll set to true means objId is used; the service passes false together with a null objId
     * for the narrower lookup.
     */
    List<TPAAssociationConfig> getAssociationConfigByDataId(Long objId, Long dataId, boolean getAll, String belongType,
                                                            Long belongId, String tenantKey);

    TPAAssociationConfig getFrontAssociationConfig(String belongType, Long belongId, String tenantKey);

    TPAAssociationConfig getUserCustomAssociationConfig(Long dataId, String belongType, Long belongId, String tenantKey);

    /**
     * The list is bound as addList, and the mapping iterates it to insert every row in one
     * statement.
     */
    void batchInsertAssociationConfig(@Param("addList") List<TPAAssociationConfig> addList);

    void updateAssociationConfig(@Param("config") TPAAssociationConfig config);
}
