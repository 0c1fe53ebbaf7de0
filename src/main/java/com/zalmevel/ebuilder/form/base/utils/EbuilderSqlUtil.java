package com.zalmevel.ebuilder.form.base.utils;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.utils.Util;

/**
 * Builds MyBatis-Plus update wrappers that soft-delete rows by setting deleteType, scoped to one
 * tenant.
 */
@Deprecated
public class EbuilderSqlUtil {
    /***
     * 获取软删除wrapper
     *
     * @param tombstone 为 true 时删除类型设为 1, 否则设为 3
     * @param tenantKey 租户
     */
    public static <T extends BaseEntity> UpdateWrapper<T> getSoftDeleteWrapper(boolean tombstone,  String tenantKey) {
        return getSoftDeleteWrapper(tombstone, null, tenantKey);
    }

    /***
     * 获取软删除wrapper
     *
     * @param tombstone 为 true 时删除类型设为 1, 否则设为 3
     * @param updateWrapper 为空时新建
     * @param tenantKey 租户
     */
    public static <T extends BaseEntity> UpdateWrapper<T> getSoftDeleteWrapper(boolean tombstone, UpdateWrapper<T> updateWrapper, String tenantKey) {
        // A missing wrapper is replaced by a new one; a given wrapper gets the conditions added
        // and is returned, not copied.
        if(Util.isEmpty(updateWrapper)){
            updateWrapper = new UpdateWrapper<>();
        }

        int deleteType = 3;
        if(tombstone){
            deleteType = 1;
        }


        // The tenant filter is always added, so the update never touches other tenants' rows.
        updateWrapper.lambda()
                .eq(T::getTenantKey, tenantKey)
                .set(T::getDeleteType, deleteType);
        return updateWrapper;
    }

}
