/*
 * MyBatis mapper for association action rows: it inherits generic MyBatis-Plus CRUD for
 * AssociationActionPO and adds four tenant-scoped lookups whose SQL lives in mapped statements.
 */
package com.zalmevel.ebuilder.form.data.dao.association;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AssociationActionDao extends BaseMapper<AssociationActionPO> {

    Obj getObjByAssociationActionId(Long actionId, String tenantKey);

    List<AssociationActionPO> queryAssociationActions(@Param("objIds") List<Long> objIds, @Param("tenantKey") String tenantKey);

    List<AssociationActionPO> queryAssociationActionsByAppId(@Param("appId")Long appId,@Param("tenantKey") String tenantKey);
    
    List<AssociationActionPO> queryAllUrlAssociationActions(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);
}
