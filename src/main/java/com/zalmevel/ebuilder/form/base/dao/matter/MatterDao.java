/*
 * Mapper reading SimpleRelevance links of an object id; queryRelevances also passes a target
 * module, queryRelevancesV1 only the id.
 */
package com.zalmevel.ebuilder.form.base.dao.matter;

import com.zalmevel.teams.domain.relevance.SimpleRelevance;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MatterDao {

    List<SimpleRelevance> queryRelevances(@Param("targetModule") String targetModule, @Param("objectId") Long objectId);

    List<SimpleRelevance> queryRelevancesV1(@Param("objectId") Long objectId);
}
