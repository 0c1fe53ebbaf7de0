/*
 * At application startup, ensures the view permission has a module-target row for every supported
 * right type and at least one module-source row, then clears the component index runner's cache
 * entries. When sharded connections exist, the initialization runs once per data source: the
 * data-source name is put in a thread-local before each pass and removed after it. Otherwise it
 * runs once on the default source. A failing pass is logged and does not stop later passes or the
 * cache clear.
 */
package com.zalmevel.ebuilder.designer.sdk.runner;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleSourceBean;
import com.zalmevel.common.mybatis.permission.model.PermissionModuleTargetBean;
import com.zalmevel.ebuilder.common.config.DataRightConfig;
import com.zalmevel.ebuilder.common.function.right.enums.DataRightType;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.designer.sdk.dao.PermissionInitDao;
import com.zalmevel.ebuilder.designer.sdk.runner.impl.EbuilderComponentIndexDataRunner;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.shardingsphere.api.util.ShardingEnvironmentConstant;
import org.apache.shardingsphere.shardingjdbc.jdbc.core.statement.AppointDSThreadLocalTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 启动时初始化查看权限的模块类型，并清理组件索引执行器缓存
 */
@Component
public class DesignerSDKRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(DesignerSDKRunner.class);

    @Autowired
    private PermissionInitDao permissionInitDao;


    @Autowired
    private EbuilderComponentIndexDataRunner componentIndexDataRunner;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // With connSize 2 the passes run on "ds0" and then "ds1"; zero or less falls through to a
        // single unrouted pass.
        if (ShardingEnvironmentConstant.connSize > 0) {
            for (int i = 0; i < ShardingEnvironmentConstant.connSize; i++) {
                String dsName = "ds" + i;
                AppointDSThreadLocalTool.getStringThreadLocal().set(dsName);
                initPermissionWithNoException();
                // Removing the name keeps later work on this startup thread from staying routed to
                // the last data source; initPermissionWithNoException never throws, so this line
                // is always reached.
                AppointDSThreadLocalTool.getStringThreadLocal().remove();
            }
        } else {
            initPermissionWithNoException();
        }
        // Runs once after every pass. It removes the runner's lock, interrupt flag and page
        // counters, so an entry left in the cache does not make the next execute report RUNNING or
        // stop at once.
        clearCache();
    }

    /**
     * Catches any Exception so that one data source failing still lets the remaining sources and
     * the cache clear run.
     */
    private void initPermissionWithNoException() {
        try {
            initPermission();
        }
        catch (Exception e) {
            log.error("初始化权限类型异常", e);
        }
    }

    /**
     * Inserts only the missing rows, so repeated startups add nothing new. For example, with
     * supported rights {1, 2, 3} and an existing target type {2}, only 1 and 3 are inserted. The
     * config set is copied into a HashSet so that removeIf changes the copy and not the shared
     * constant.
     */
    private void initPermission() {
        String permissionId = DataRightType.VIEW.getPermissionId();
        Set<Integer> targetTypeSet = new HashSet<>(DataRightConfig.SUPPORT_RIGHTS);
        List<PermissionModuleTargetBean> targets = permissionInitDao.selectModuleTargetByPermissionId(permissionId);
        Set<Integer> exists = targets.stream().map(PermissionModuleTargetBean::getTargetType).collect(Collectors.toSet());
        targetTypeSet.removeIf(exists::contains);
        if (targetTypeSet.isEmpty() == false) {
            List<PermissionModuleTargetBean> allUnInsertTargetType = targetTypeSet.stream().map(targetType -> {
                PermissionModuleTargetBean module = new PermissionModuleTargetBean();
                module.setId(IdGenerator.generate());
                module.setCreator(-1L);
                // One timestamp is taken per row, so createTime and updateTime are equal on each
                // inserted row.
                Timestamp timestamp = DateUtil.getTimestamp();
                module.setCreateTime(timestamp);
                module.setUpdateTime(timestamp);
                module.setDeleteType(0);
                module.setPermissionId(permissionId);
                module.setTargetType(targetType);
                return module;
            }).collect(Collectors.toList());
            permissionInitDao.batchInsertModuleTarget(allUnInsertTargetType);
        }
        // A source row is added only when the permission has none at all; existing rows of any
        // source type are left as they are.
        List<PermissionModuleSourceBean> sources = permissionInitDao.selectModuleSourceByPermissionId(permissionId);
        if (sources.isEmpty()) {
            PermissionModuleSourceBean sourceBean = new PermissionModuleSourceBean();
            sourceBean.setId(IdGenerator.generate());
            sourceBean.setCreator(-1L);
            Timestamp timestamp = DateUtil.getTimestamp();
            sourceBean.setCreateTime(timestamp);
            sourceBean.setUpdateTime(timestamp);
            sourceBean.setDeleteType(0);
            sourceBean.setPermissionId(permissionId);
            sourceBean.setSourceType(DataRightType.VIEW.getCode());
            permissionInitDao.insertModuleSource(sourceBean);
        }
    }

    private void clearCache() {
        componentIndexDataRunner.clearCache();
    }
}
