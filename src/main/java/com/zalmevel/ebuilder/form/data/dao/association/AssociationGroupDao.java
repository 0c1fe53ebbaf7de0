/*
 * MyBatis mapper for association groups: generic CRUD comes from BaseMapper over
 * AssociationGroupPO, while the declared statements read and write the AssociationGroup entity
 * singly, by id list or in batches.
 */
package com.zalmevel.ebuilder.form.data.dao.association;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationGroup;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationGroupPO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AssociationGroupDao extends BaseMapper<AssociationGroupPO> {

    /**
     * As the sole argument, the group's own properties are visible to the statement; the int is
     * the affected-row count MyBatis returns.
     */
    int insertGroup(AssociationGroup group);

    void updateGroupById(AssociationGroup group);

    AssociationGroup selectGroupInfoById(Long id);

    List<AssociationGroup> selectGroupInfosByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    List<AssociationGroup> selectGroupsByIdList(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    void batchInsert(@Param("groups") List<AssociationGroup> pageList);

    void batchDelete(@Param("groups") List<AssociationGroup> deleteList);
}
