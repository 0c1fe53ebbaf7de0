// Stand-in for the platform's data-permission library: the target types registered per permission (in memory).
package com.zalmevel.common.mybatis.permission.service;

import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public class PermissionModuleTargetService {

    private final List<PermissionModuleTargetBean> targets = new CopyOnWriteArrayList<>();

    public boolean addBySql(PermissionModuleTargetBean bean) {
        return targets.add(bean);
    }
}
