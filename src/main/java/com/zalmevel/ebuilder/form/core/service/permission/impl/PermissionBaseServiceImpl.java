/*
 * Queries and updates the rights rows of form objects within the caller's tenant. The private
 * query helper seeds reads with the tenant and delete_type 0, so reads built on it return only
 * live rights. Writes build their own UpdateWrapper keyed by id and tenant. batchUpdatePermission
 * reuses updatePermission row by row, while the delete, unlink and transfer writes change only
 * their named column plus the update time.
 */
package com.zalmevel.ebuilder.form.core.service.permission.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.core.dao.permission.PermissionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class PermissionBaseServiceImpl extends EbBaseServiceImpl<PermissionBaseDao, PermissionPO> implements PermissionBaseService {

    /**
     * Makes a new wrapper on each call, since callers add their own conditions to it.
     */
    private QueryWrapper<PermissionPO> query(SimpleEmployee user) {
        QueryWrapper<PermissionPO> qw = new QueryWrapper<>();
        qw.lambda().eq(PermissionPO::getTenantKey, user.getTenantKey()).eq(PermissionPO::getDeleteType, 0);
        return qw;
    }

    @Override
    public List<Permission> getPermissionBeanByObjId(Long objId, Integer permissionType, Integer opened, SimpleEmployee user) {
        QueryWrapper<PermissionPO> qw = query(user);
        // Each optional filter applies only when its value is not null, and it then also keeps
        // rows where the column is null. For example, permissionType 2 matches rows with type 2 or
        // no type. The and(...) brackets each OR so it cannot loosen the other conditions.
        qw.lambda().eq(PermissionPO::getBelongId, objId)
                .and(permissionType != null, w -> w.eq(PermissionPO::getPermissionType, permissionType).or().isNull(PermissionPO::getPermissionType))
                .and(opened != null, w -> w.eq(PermissionPO::getOpened, opened).or().isNull(PermissionPO::getOpened))
                .orderByAsc(PermissionPO::getId);
        return EBBaseEntity.convert(list(qw), Permission.class);
    }

    @Override
    public List<PermissionPO> getPermissionByObjId(Long objId, SimpleEmployee user) {
        QueryWrapper<PermissionPO> qw = query(user);
        qw.lambda().eq(PermissionPO::getBelongId, objId).orderByAsc(PermissionPO::getId);
        return list(qw);
    }

    @Override
    public List<PermissionPO> getListBySqlId(Long sqlId, SimpleEmployee user) {
        QueryWrapper<PermissionPO> qw = query(user);
        qw.lambda().eq(PermissionPO::getRightSqlTempId, sqlId);
        return list(qw);
    }

    @Override
    public List<Permission> getPermissionBeanByIds(List<Long> ids, SimpleEmployee user) {
        // Empty input returns an empty list without a query.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<PermissionPO> qw = query(user);
        qw.lambda().in(PermissionPO::getId, ids);
        return EBBaseEntity.convert(list(qw), Permission.class);
    }

    @Override
    public PermissionPO getPermission(Long id, SimpleEmployee user) {
        // The lookup goes through the base getById variant that takes the tenant key.
        return getById(id, user.getTenantKey());
    }

    @Override
    public boolean updatePermission(PermissionPO permission, SimpleEmployee user) {
        // The entity's fields are written to the row matched by id and tenant; the tenant key is
        // copied onto the entity so the written value equals the matched one.
        permission.setUpdateTime(new Date());
        UpdateWrapper<PermissionPO> uw = new UpdateWrapper<>();
        uw.lambda().eq(PermissionPO::getId, permission.getId()).eq(PermissionPO::getTenantKey, user.getTenantKey());
        permission.setTenantKey(user.getTenantKey());
        return update(permission, uw);
    }

    @Override
    public boolean batchUpdatePermission(List<Permission> permissions, SimpleEmployee user) {
        boolean ok = true;
        // A failed row does not stop the loop, because &= keeps ok false once any update returns
        // false and later rows are still written; permissions must not be null.
        for (Permission permission : permissions) {
            ok &= updatePermission(EBBaseEntity.convert(permission, PermissionPO.class), user);
        }
        return ok;
    }

    @Override
    public boolean deleteByIds(List<Long> ids, SimpleEmployee user) {
        if (ids == null || ids.isEmpty()) {
            return true;
        }
        UpdateWrapper<PermissionPO> uw = new UpdateWrapper<>();
        // Soft delete: delete_type becomes 1 and the update time is refreshed for the given ids in
        // the caller's tenant.
        uw.lambda().set(PermissionPO::getDeleteType, 1).set(PermissionPO::getUpdateTime, new Date())
                .in(PermissionPO::getId, ids).eq(PermissionPO::getTenantKey, user.getTenantKey());
        return update(uw);
    }

    @Override
    public boolean clearSyncRelationByTargetIds(List<Long> targetIds, SimpleEmployee user) {
        if (targetIds == null || targetIds.isEmpty()) {
            return true;
        }
        UpdateWrapper<PermissionPO> uw = new UpdateWrapper<>();
        // Setting sourcePermissionId to null detaches the copies; the rights rows themselves stay.
        uw.lambda().set(PermissionPO::getSourcePermissionId, null).set(PermissionPO::getUpdateTime, new Date())
                .in(PermissionPO::getId, targetIds).eq(PermissionPO::getTenantKey, user.getTenantKey());
        return update(uw);
    }

    @Override
    public boolean transferUpdateOrgId(PermissionPO permission, SimpleEmployee user) {
        UpdateWrapper<PermissionPO> uw = new UpdateWrapper<>();
        // Only orgId and the update time change; other fields of the passed entity are ignored.
        uw.lambda().set(PermissionPO::getOrgId, permission.getOrgId()).set(PermissionPO::getUpdateTime, new Date())
                .eq(PermissionPO::getId, permission.getId()).eq(PermissionPO::getTenantKey, user.getTenantKey());
        return update(uw);
    }
}
