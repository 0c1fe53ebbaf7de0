// Stand-in for the platform's data-permission library: the source types registered per permission (in memory).
package com.zalmevel.common.mybatis.permission.service;

import com.zalmevel.common.mybatis.permission.model.PermissionModuleSourceBean;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@Service
public class PermissionModuleSourceService {

    private final List<PermissionModuleSourceBean> sources = new CopyOnWriteArrayList<>();

    public boolean addBySql(PermissionModuleSourceBean bean) {
        return sources.add(bean);
    }

    public boolean addBySql(List<PermissionModuleSourceBean> beans) {
        return sources.addAll(beans);
    }

    public boolean add(List<PermissionModuleSourceBean> beans) {
        return addBySql(beans);
    }

    /** The registered source types like the example: its non-null permission, type, table and tenant must match. */
    public List<PermissionModuleSourceBean> find(PermissionModuleSourceBean example) {
        return sources.stream()
                .filter(b -> example.getPermissionId() == null || example.getPermissionId().equals(b.getPermissionId()))
                .filter(b -> example.getSourceType() == null || example.getSourceType().equals(b.getSourceType()))
                .filter(b -> example.getTableName() == null || example.getTableName().equals(b.getTableName()))
                .filter(b -> example.getTenantKey() == null || example.getTenantKey().equals(b.getTenantKey()))
                .collect(Collectors.toList());
    }
}
