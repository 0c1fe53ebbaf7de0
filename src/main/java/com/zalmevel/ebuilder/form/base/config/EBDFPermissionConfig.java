/*
 * Prepares permission data when this configuration bean starts, then loads the shared permission
 * types on a pool thread.
 */
package com.zalmevel.ebuilder.form.base.config;

import com.zalmevel.common.mybatis.permission.config.PermissionConfig;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import com.zalmevel.ebuilder.form.base.utils.permission.EbWfcShareUtil;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EBDFPermissionConfig {

    @Autowired
    private PermissionConfig permissionConfig;

    @Autowired
    private EbWfcShareUtil wfcShareUtil;


    @PostConstruct
    public void init() {
        // Runs synchronously first. The share type load below is only submitted, so init returns
        // without waiting for it and startup is not blocked by it.
        permissionConfig.initPermissionData();
        //异步初始化共享权限类型
        ThreadPoolUtil.execute(new LocalRunnable() {
            @Override
            public void execute() {
                wfcShareUtil.initEBWfcSharePermissionType();
            }
        });
    }
}
