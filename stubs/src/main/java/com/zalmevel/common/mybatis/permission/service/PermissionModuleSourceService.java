// Stand-in for the platform's data-permission library: the source types registered per permission (in memory).
package com.zalmevel.common.mybatis.permission.service;

import com.zalmevel.common.mybatis.permission.model.PermissionModuleSourceBean;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public class PermissionModuleSourceService {

    private final List<PermissionModuleSourceBean> sources = new CopyOnWriteArrayList<>();

    public boolean addBySql(PermissionModuleSourceBean bean) {
        return sources.add(bean);
    }
}
