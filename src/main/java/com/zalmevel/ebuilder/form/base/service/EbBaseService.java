package com.zalmevel.ebuilder.form.base.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.utils.EbuilderSqlUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every default method here filters on tenant key, and most also filter on deleteType, so rows
 * from another tenant are never read or changed through these helpers.
 */
@Deprecated
public interface EbBaseService<T extends BaseEntity> extends IService<T> {

    /**
     * 查询（根据ID 查询）
     *
     * @param id       主键ID
     * @param tenantKey 租户key
     * @return 实体
     */
    default T getById(Serializable id, String tenantKey) {
        // deleteType 0 selects rows that are not deleted; pass another value to read soft-deleted
        // rows.
        return getById(id, tenantKey, 0);
    }

    /**
     * 查询（根据ID 查询）
     *
     * @param id         主键ID
     * @param tenantKey  租户key
     * @param deleteType 删除状态
     * @return 实体
     */
    default T getById(Serializable id, String tenantKey, Integer deleteType) {
        QueryWrapper<T> qw = new QueryWrapper<>();
        qw.lambda().eq(BaseEntity::getId, id)
                .eq(BaseEntity::getTenantKey, tenantKey)
                .eq(BaseEntity::getDeleteType, deleteType);
        // selectOne expects at most one row per id and tenant; several matches make MyBatis-Plus
        // throw.
        return getBaseMapper().selectOne(qw);
    }

    /**
     * 查询（根据ID 批量查询）
     *
     * @param idList     主键ID列表
     * @param tenantKey  租户key
     * @return 实体
     */
    default List<T> listByIds(Collection<? extends Serializable> idList, String tenantKey) {
        return this.listByIds(idList, tenantKey, 0);
    }

    /**
     * 查询（根据ID 批量查询）
     *
     * @param idList  主键ID列表
     * @param tenantKey  租户key
     * @param deleteType 删除状态
     * @return 实体
     */
    default List<T> listByIds(Collection<? extends Serializable> idList, String tenantKey, Integer deleteType) {
        // An empty IN list would produce invalid SQL, so null or empty input returns an empty list
        // without querying.
        if (idList == null || idList.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<T> qw = new QueryWrapper<>();
        qw.lambda().in(BaseEntity::getId, idList)
                .eq(BaseEntity::getTenantKey, tenantKey)
                .eq(BaseEntity::getDeleteType, deleteType);
        return getBaseMapper().selectList(qw);
    }

    /**
     * 根据 ID 删除（默认逻辑删除）
     *
     * @param id         主键ID
     * @param tombstone  是否删除，true表示物理删除，false表示逻辑删除
     * @param tenantKey  租户key
     * @return 是否删除成功
     */
    default boolean removeById(Serializable id, boolean tombstone, String tenantKey) {
        // An empty id returns false at once, so the update never runs without an id condition and
        // cannot hit every row of the tenant.
        if (Util.isEmpty(id)) {
            return false;
        }
        // The delete is issued as an update built by getSoftDeleteWrapper, whether tombstone is
        // true or false.
        UpdateWrapper<T> wrapper = EbuilderSqlUtil.getSoftDeleteWrapper(tombstone, tenantKey);
        wrapper.lambda().eq(BaseEntity::getId, id);
        return update(wrapper);
    }

    /**
     * 根据 ID 删除（逻辑删除）
     *
     * @param id        主键ID
     * @param tenantKey 租户ID
     * @return 是否删除成功
     */
    default boolean removeById(Serializable id, String tenantKey) {
        return removeById(id, false,tenantKey);
    }

    /**
     * 根据条件删除
     * @param wrapper  updateWrapper
     * @param tenantKey 租户ID
     * @return 是否删除成功
     */
    default boolean remove(UpdateWrapper<T> wrapper, String tenantKey) {
        return remove(wrapper, false, tenantKey);
    }

    /**
     * 根据条件删除
     * @param wrapper  updateWrapper
     * @param tenantKey 租户ID
     * @return 是否删除成功
     */
    default boolean remove(UpdateWrapper<T> wrapper, boolean tombstone, String tenantKey) {
        // The caller's wrapper conditions are kept, and the tenant and soft-delete settings are
        // merged into the wrapper that is returned.
        wrapper = EbuilderSqlUtil.getSoftDeleteWrapper(tombstone, wrapper, tenantKey);
        return update(wrapper);
    }

    /**
     * 根据id删除
     * @param idList     主键id
     * @param tombstone  true：物理删除，false：逻辑删除
     * @param tenantKey  租户ID
     * @return 是否删除成功
     */
    default boolean removeByIds(Collection<? extends Serializable> idList, boolean tombstone, String tenantKey) {
        // As with removeById, an empty collection returns false so no tenant-wide update is
        // issued.
        if (Util.isEmpty(idList)) {
            return false;
        }
        UpdateWrapper<T> wrapper = EbuilderSqlUtil.getSoftDeleteWrapper(tombstone, tenantKey);
        wrapper.lambda().in(BaseEntity::getId, idList);
        return update(wrapper);
    }

    /**
     * 根据id删除
     * @param idList     主键id
     * @param tenantKey  租户ID
     * @return 是否删除成功
     */
    default boolean removeByIds(Collection<? extends Serializable> idList, String tenantKey) {
        return removeByIds(idList, false, tenantKey);
    }

    /**
     * 初始化 queryWrapper（不包含公共租户）
     *
     * @param tenantKey 租户key
     * @return queryWrapper
     */
    default QueryWrapper<T> initQueryWrapper(String tenantKey) {
        return initQueryWrapper(tenantKey, false);
    }

    /**
     * 初始化 queryWrapper
     *
     * @param tenantKey   租户key
     * @param hasAllTeams 是否同时包含 all_teams 租户
     * @return queryWrapper
     */
    default QueryWrapper<T> initQueryWrapper(String tenantKey, boolean hasAllTeams) {
        QueryWrapper<T> queryWrapper = new QueryWrapper<>();
        // Only rows with deleteType 0 are included.
        queryWrapper.lambda().eq(BaseEntity::getDeleteType, 0);
        if(hasAllTeams){
            // The shared "all_teams" tenant is added to the IN list, so rows from the given tenant
            // and from the shared tenant both match.
            queryWrapper.lambda().in(BaseEntity::getTenantKey, tenantKey, "all_teams");
        } else {
            queryWrapper.lambda().eq(BaseEntity::getTenantKey, tenantKey);
        }
        return queryWrapper;
    }

    /**
     * 初始化 updateWrapper
     *
     * @param tenantKey 租户key
     * @return updateWrapper
     */
    default UpdateWrapper<T> initUpdateWrapper(String tenantKey) {
        UpdateWrapper<T> updateWrapper = new UpdateWrapper<>();
        // Updates built from this wrapper touch only non-deleted rows of the given tenant.
        updateWrapper.lambda().eq(BaseEntity::getTenantKey, tenantKey).eq(BaseEntity::getDeleteType, 0);
        return updateWrapper;
    }

}
