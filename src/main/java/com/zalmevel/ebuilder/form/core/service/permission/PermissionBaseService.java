package com.zalmevel.ebuilder.form.core.service.permission;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Rights on form objects (ebdf_permission rows; belong_id is the object id).
 */
public interface PermissionBaseService extends EbBaseService<PermissionPO> {

    /** Rights of the object; permissionType and opened filter when not null. */
    List<Permission> getPermissionBeanByObjId(Long objId, Integer permissionType, Integer opened, SimpleEmployee user);

    /**
     * All undeleted rights of the object in id order, with no type or opened filter.
     */
    List<PermissionPO> getPermissionByObjId(Long objId, SimpleEmployee user);

    /** Rights that use the SQL template. */
    List<PermissionPO> getListBySqlId(Long sqlId, SimpleEmployee user);

    /**
     * Rights with the given ids as Permission beans. Null or empty ids give an empty list.
     */
    List<Permission> getPermissionBeanByIds(List<Long> ids, SimpleEmployee user);

    /**
     * The right with this id, looked up only within the user's tenant.
     */
    PermissionPO getPermission(Long id, SimpleEmployee user);

    /**
     * Writes the right's fields to the row with its id in the user's tenant.
     */
    boolean updatePermission(PermissionPO permission, SimpleEmployee user);

    /**
     * Updates each right in turn. Every update is tried, and the result is false if any one fails.
     */
    boolean batchUpdatePermission(List<Permission> permissions, SimpleEmployee user);

    /** Soft-deletes the rights. */
    boolean deleteByIds(List<Long> ids, SimpleEmployee user);

    /** Unlinks the given synced copies from their source right. */
    boolean clearSyncRelationByTargetIds(List<Long> targetIds, SimpleEmployee user);

    /** Saves the new org of the right (rights transfer). */
    boolean transferUpdateOrgId(PermissionPO permission, SimpleEmployee user);
}
