/*
 * Static helpers for BaseEntity records. They fill in id, audit, tenant and deletion fields on a
 * new entity, copy properties into fresh instances of a target class, convert lists between maps
 * and beans through JSONUtil, and build MyBatis-Plus query wrappers. The wrappers limit rows to
 * the user's tenant and to deleteType 0, the same value initBaseAttr writes.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 初始化baseEntity,创建BaseQueryWrapper
 */
@Deprecated
public class BaseEntityUtil {
    private static Logger logger = LoggerFactory.getLogger(BaseEntityUtil.class);

    /**
     * Overwrites any existing id with a new one from IdGenerator. createTime and updateTime come
     * from two separate now() calls, so they may differ slightly.
     */
    public static void initBaseAttr(BaseEntity entity, User user){
        entity.setId(IdGenerator.generate());
        entity.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
        entity.setCreator(user.getEmployeeId());
        entity.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
        entity.setTenantKey(user.getTenantKey());
        entity.setDeleteType(0);
    }

    /**
     * Uses Spring's BeanUtils.copyProperties to copy matching readable and writable properties.
     * The target class needs an accessible no-arg constructor. If instantiation fails, the error
     * is logged and null is returned, just as for a null source.
     */
    public static <T> T copyBean(Object source, Class<T> targetClass) {
        if(source == null){
            return null;
        }
        try {
            T target = targetClass.newInstance();
            BeanUtils.copyProperties(source, target);
            return target;
        } catch (InstantiationException | IllegalAccessException e) {
            logger.error("copy bean error", e);
        }
        return null;
    }

    /**
     * With keepErrAsNull true, failed copies stay in the list as null entries, so the output has
     * the same size as the input.
     */
    public static <T> List<T> copyBean(List<?> sources, Class<T> targetClass) {
        return copyBean(sources,targetClass,true);
    }

    /**
     * keepErrAsNull is unboxed, so it must be non-null for any non-empty input. When it is false,
     * failed copies are dropped, but null sources still produce null entries.
     */
    public static <T> List<T> copyBean(List<?> sources, Class<T> targetClass,Boolean keepErrAsNull) {
        List<T> targetList = new ArrayList<>();
        if(Util.isEmpty(sources)){
            return targetList;
        }
        for (Object source : sources) {
            T target = copyBean(source, targetClass);
            if(!keepErrAsNull && source != null && target == null){
                continue;
            }
            targetList.add(target);
        }
        return targetList;
    }

    /**
     * Output order matches input order. maps must be non-null.
     */
    public static <T> List<T> batchConvertMapToBean(List<Map<String,Object>> maps,Class<T> clazz){
        List<T> result=new ArrayList<>(maps.size());
        for (Map<String, Object> map : maps) {
            result.add(JSONUtil.convertMapToBean(map, clazz));
        }
        return result;
    }

    public static <T> List<Map<String,Object>> batchConvertBeanToMap(List<T> beans){
        List<Map<String,Object>> result=new ArrayList<>(beans.size());
        for (T bean:beans) {
            result.add(JSONUtil.convertBeanToMap(bean));
        }
        return result;
    }


    /**
     * Adds the tenant condition and deleteType = 0 to the wrapper passed in. The type parameter T
     * is not used.
     */
    public static <T> void initBaseQueryWrapper(QueryWrapper<? extends BaseEntity> queryWrapper, User user){
        queryWrapper.lambda()
                .eq(BaseEntity::getTenantKey, user.getTenantKey())
                .eq(BaseEntity::getDeleteType, 0);
    }

    /**
     * tClass only fixes the wrapper's type. With hasAllTeams true, the tenant condition becomes IN
     * (user's tenant key, "all_teams") instead of an equality.
     */
    public static <T extends BaseEntity> QueryWrapper<T> initBaseQueryWrapper(Class<T> tClass, User user,boolean hasAllTeams){
        QueryWrapper<T> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda()
                .eq(T::getDeleteType, 0);
        if (hasAllTeams) {
            queryWrapper.lambda().in(T::getTenantKey,user.getTenantKey(), "all_teams");
        } else {
            queryWrapper.lambda().eq(T::getTenantKey, user.getTenantKey());
        }
        return queryWrapper;
    }

    public static <T extends BaseEntity> QueryWrapper<T> initBaseQueryWrapper(Class<T> tClass, User user){
        return initBaseQueryWrapper(tClass,user,false);
    }
}
