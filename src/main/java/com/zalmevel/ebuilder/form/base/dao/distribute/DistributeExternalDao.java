/*
 * Declares MyBatis persistence for DistributeExternal rows: batch insert, update by distribute id,
 * and listing or counting by distribute id, where both reads also take a type string.
 */
package com.zalmevel.ebuilder.form.base.dao.distribute;

import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeExternal;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DistributeExternalDao {

    void insertBatch(List<DistributeExternal> externalList);

    void updateByDistributeId(DistributeExternal distributeExternal);

    List<DistributeExternal> getByDistributeId(Long distributeId, String type);

    Integer getCountByDistributeIdAndExternalId(Long distributeId, Long externalId, String type);

}
