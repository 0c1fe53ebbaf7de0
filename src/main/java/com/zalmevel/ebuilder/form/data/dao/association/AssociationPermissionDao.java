/*
 * MyBatis mapper for association permission rows, which pair an association id with an
 * organisation type and id. It inherits BaseMapper CRUD over AssociationPermissionPO, but its
 * declared statements use the AssociationPermission entity. They look rows up or delete them by
 * permission id, association id, id list or template id, and filter association ids by
 * organisation.
 */
package com.zalmevel.ebuilder.form.data.dao.association;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationPermissionPO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AssociationPermissionDao extends BaseMapper<AssociationPermissionPO> {
    public AssociationPermission getAssPermissionById(@Param("pId") Long id, @Param("tenantKey") String tenantKey);
    
    public List<AssociationPermission> getAssPermissionByAssId(@Param("associationId") Long associationId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);
    
    public int insert(AssociationPermission association);
    
    public int update(AssociationPermission association);
    
    public int deletePermissionById(@Param("id") Long id);
    
    /**
     * Takes ids as strings and is scoped only by association id, while deleteByIds takes Long ids
     * plus a tenant key.
     */
    public void deleteByIdsAndAssId(@Param("ids") List<String> ids, @Param("associationId") Long associationId);
    
    public int deletePermissionByAssId(@Param("associationId") Long assoicationId, @Param("tenantKey") String tenantKey);
    
    /**
     * The single unannotated argument can be named freely in the statement; the table type comes
     * back as a raw string.
     */
    public String getTableTypeById(Long objId);
    
    public int deleteByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);
    
    public List<AssociationPermission> getPermissionListByTempId(@Param("tempId") Long tempId, @Param("tenantKey") String tenantKey);

    /**
     * Unlike the other deletes it also receives the caller's update timestamp, and it reports the
     * outcome as a boolean rather than a row count.
     */
    public boolean deletePermissionByTempId(@Param("tempId") Long tempId, @Param("tenantKey") String tenantKey, @Param("updateTime")Timestamp updateTime);
    /**
     * 找到按照使用权限过滤过的列表的ids
     * @Title: distinctAssIdFilterByOrg 
     * @param assIds
     * @param orgType
     * @param orgId
     * @param tenantKey
     * @return
     */
    public List<Long> distinctAssIdFilterByOrg(@Param("assIds") List<Long> assIds, @Param("orgType") OrgType orgType, @Param("orgId") Long orgId, @Param("tenantKey") String tenantKey);
}
