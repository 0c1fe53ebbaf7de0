// Stand-in for the platform's data-permission library: its start-up data. The shares live in memory here
// (PermissionShareService), so there is nothing to load.
package com.zalmevel.common.mybatis.permission.config;

import org.springframework.stereotype.Component;

@Component
public class PermissionConfig {

    public void initPermissionData() {
        // the in-memory share store needs no initial data
    }
}
