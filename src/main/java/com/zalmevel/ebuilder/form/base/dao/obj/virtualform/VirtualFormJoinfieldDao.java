/*
 * A MyBatis mapper for the join-field rows that belong to a virtual form: reads by form id, name
 * lookups, single and batch inserts, update, and deletes.
 */
package com.zalmevel.ebuilder.form.base.dao.obj.virtualform;

import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.VirtualformJoinfield;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface VirtualFormJoinfieldDao {
    List<VirtualformJoinfield> getByVirtualformId(@Param("tenantKey") String tenantKey, @Param("virtualformId") Long virtualformId);

    /**
     * The declared element type is Map<Long, String>, but the actual keys and values are set by
     * the mapper's result mapping, not by this signature.
     */
    List<Map<Long, String>> getFieldNameByVirtualformId(@Param("virtualformId") Long virtualformId);

    List<Field> getFieldsByVirtualformId(@Param("virtualformId") Long virtualformId);

    List<Map<Long, String>> getObjNameByIds(@Param("list") List<Long> ids);

    void update(VirtualformJoinfield joinfield);

    void add(VirtualformJoinfield joinfield);

    void addList(@Param("list") List<VirtualformJoinfield> joinfields);

    void delete(@Param("id") Long id);

    /**
     * Deletes within one virtual form and tenant, using the id list named "list". An empty or null
     * list reaches the mapper unchanged.
     */
    void batchDeleteNotIn(@Param("list") List<Long> ids, @Param("virtualformId") Long virtualformId, @Param("tenantKey") String tenantKey);
}
