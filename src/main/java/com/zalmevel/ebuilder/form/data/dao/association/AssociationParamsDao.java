/*
 * MyBatis mapper for association parameters; it does not extend BaseMapper, so every read, insert,
 * update and delete it offers is a statement declared here, mostly scoped by association id and
 * tenant key.
 */
package com.zalmevel.ebuilder.form.data.dao.association;

import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AssociationParamsDao {

    AssociationParams getAssParamsById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    List<AssociationParams> getAssParamsByAssId(@Param("associationId") Long assId, @Param("tenantKey") String tenantKey);
    
    int insert(AssociationParams params);

    void batchInsert(@Param("associationParamsList") List<AssociationParams> params);

    int update(AssociationParams params);

    int deleteParamsById(@Param("id") Long id);

    /**
     * Takes ids as strings, unlike the Long id lists elsewhere.
     */
    void deleteByIdsAndAssId(@Param("ids") List<String> ids, @Param("associationId") Long associationId);
    
    int deleteParamsByAssId(@Param("associationId") Long assoicationId, @Param("tenantKey") String tenantKey);
}
