/*
 * Collects DBIdEntity rows from every tenant through a paged query supplied by the caller. The
 * all-tenant getDBIdEntity sets the ShardingSphere route to "allDS" to list tenants. It then calls
 * the per-tenant overload, which points the route at the tenant key before each page query. The
 * routes are removed in finally, and the merged results are deduplicated using DBIdEntity's
 * equals.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.springframework.stereotype.Component;

@Component
public class DBIdEntityUtil {

    /**
     * 从DBIdEntity中获取id列表
     *
     */
    public List<Long> getIds(List<DBIdEntity> idEntities) {
        // Null or empty input gives a new empty list; otherwise the list holds one businessId per
        // entity, in order, with nulls kept.
        if (Util.isNotEmpty(idEntities)) {
            return idEntities.stream().map(DBIdEntity::getBusinessId).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    /**
     * 获取整个系统中的DBIdEntity
     *
     * @return 去重后的DBIdEntity列表
     */
    public List<DBIdEntity> getDBIdEntity(DBIdEntityFunction function, UpdateLoaclDataDao updateLoaclDataDao) {
        ErrorLogUtil.printTipLog("getDBIdEntity", "start", getClass());
        try {
            // "allDS" applies to getAllTenantKey; each per-tenant call then overwrites the route
            // with its own tenant key.
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
            List<TenantKeyEntity> allTenantKey = updateLoaclDataDao.getAllTenantKey();
            List<DBIdEntity> result = new ArrayList<>();
            for (TenantKeyEntity tenantKeyEntity : allTenantKey) {
                List<DBIdEntity> dbIdEntity = this.getDBIdEntity(function, tenantKeyEntity);
                result.addAll(dbIdEntity);
            }
            ErrorLogUtil.printTipLog("getDBIdEntity", "end", getClass());
            // distinct uses the equals generated by @Data, so rows equal in all five fields
            // collapse into one.
            return result.stream().distinct().collect(Collectors.toList());
        } finally {
            // Removing the route in finally clears it even when a query throws, so the route does
            // not carry over to later work on the same thread.
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }

    /**
     * 获取指定租户的DBIdEntity
     *
     * @return 该租户的DBIdEntity列表
     */
    public List<DBIdEntity> getDBIdEntity(DBIdEntityFunction function, TenantKeyEntity tenantKeyEntity) {
        List<DBIdEntity> result = new ArrayList<>();
        String tenantKey = tenantKeyEntity.getTenantKey();
        Long total = tenantKeyEntity.getTotal();
        // A tenant with an empty key is skipped and contributes an empty list.
        if (Util.isNotEmpty(tenantKey)) {
            //未提供总数时先查询总数
            if (Util.isEmpty(total)) {
                // When no total is supplied, a one-row page with count search is run only to read
                // getTotal.
                Page<DBIdEntity> page = new Page<>(0, 1);
                page.setSearchCount(true);
                RouteDSThreadLocal.getRouteThreadLocal().set(tenantKey);
                function.apply(page, tenantKey);
                total = page.getTotal();
            }
            //得到页数 每页10000条
            int currentPageSize = 10000;
            // Pages are numbered from 1 here, while the count query used 0. For example, a total
            // of 25000 gives 3 pages of 10000; a page that comes back with no records is skipped
            // by the isNotEmpty check.
            int totalPage = (int) (total / currentPageSize) + 1;
            if (total > 0) {
                // 主体逻辑
                for (int current = 1; current <= totalPage; current++) {
                    Page<DBIdEntity> page = new Page<>(current, currentPageSize);
                    RouteDSThreadLocal.getRouteThreadLocal().set(tenantKey);
                    function.apply(page, tenantKey);
                    if (Util.isNotEmpty(page.getRecords())) {
                        result.addAll(page.getRecords());
                    }
                }
            }
        }
        return result;
    }

    /**
     * The function fills the page it is given in place instead of returning rows, which is why
     * callers read page.getRecords and page.getTotal afterwards.
     */
    @FunctionalInterface
    public interface DBIdEntityFunction {

        /**
         * 为page中的records赋值
         */
        void apply(Page<DBIdEntity> page, String tenantKey);
    }
}
