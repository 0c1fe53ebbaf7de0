// Stand-in for the platform's data-permission library: the target types registered per permission (in memory).
package com.zalmevel.common.mybatis.permission.service;

import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

@Service
public class PermissionModuleTargetService {

    private final List<PermissionModuleTargetBean> targets = new CopyOnWriteArrayList<>();

    public boolean addBySql(PermissionModuleTargetBean bean) {
        return targets.add(bean);
    }

    public boolean addBySql(List<PermissionModuleTargetBean> beans) {
        return targets.addAll(beans);
    }

    public boolean add(List<PermissionModuleTargetBean> beans) {
        return addBySql(beans);
    }

    /** The registered target types like the example: its non-null permission, type, table and tenant must match. */
    public List<PermissionModuleTargetBean> find(PermissionModuleTargetBean example) {
        return targets.stream()
                .filter(b -> example.getPermissionId() == null || example.getPermissionId().equals(b.getPermissionId()))
                .filter(b -> example.getTargetType() == null || example.getTargetType().equals(b.getTargetType()))
                .filter(b -> example.getTableName() == null || example.getTableName().equals(b.getTableName()))
                .filter(b -> example.getTenantKey() == null || example.getTenantKey().equals(b.getTenantKey()))
                .collect(Collectors.toList());
    }
}
