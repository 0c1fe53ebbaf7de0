/*
 * Gives each list returned by getOldListIds one ListPermission built with OrgType.all. Each
 * permission keeps the list's tenant key, has creator 1 and gets a freshly generated id. All
 * permissions are built first, then inserted through batchAddListPermission in chunks of at most
 * 100.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListPermissionDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListPermissionService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;

/**
 * @description: 为存量列表添加所有人可见的列表权限
 */
public class Run202203030001 implements UpgradeRun {
    @Qualifier("ebuilderform_EbCommonListPermissionServiceImpl")
    private final EbCommonListPermissionService ebCommonlistPermissionService;
    private final EbCommonListPermissionDao ebCommonlistPermissionDao;

    public Run202203030001() {
        ebCommonlistPermissionService = I18nContextUtil.getBean(EbCommonListPermissionService.class);
        ebCommonlistPermissionDao = I18nContextUtil.getBean(EbCommonListPermissionDao.class);
    }


    @Override
    public void run() {
        List<com.zalmevel.ebuilder.form.common.entity.list.List> oldLists = ebCommonlistPermissionDao.getOldListIds();
        // Sized to the number of old lists, since exactly one permission is made per list.
        List<ListPermission> listPermissions = new ArrayList<>(oldLists.size());
        oldLists.forEach(list -> {
            ListPermission listPermission = new ListPermission(list.getId(), OrgType.all, 0L, 0, 0);
            listPermission.setId(IdGenerator.generate());
            listPermission.setTenantKey(list.getTenantKey());
            listPermission.setCreator(1L);
            // The timestamp is taken per permission, so create times within one run may differ
            // slightly.
            listPermission.setCreateTime(DateUtils.getCurrentTimestamp());
            listPermissions.add(listPermission);
        });
        // 每100条批量写入一次
        List<ListPermission> tempListPermissions = new ArrayList<>();
        // time is one more than the number of chunks flushed so far, and a flush happens when the
        // index reaches the next multiple of 100. With 250 permissions, items 0–99 are written at
        // i=100, items 100–199 at i=200, and the last 50 after the loop.
        int time = 1;
        for (int i = 0; i < listPermissions.size(); i++) {
            if (i == 100 * time) {
                time++;
                ebCommonlistPermissionDao.batchAddListPermission(tempListPermissions);
                tempListPermissions = new ArrayList<>();
            }
            tempListPermissions.add(listPermissions.get(i));
        }
        // Writes the last chunk, partial or full. With exactly 100 items the loop never flushes
        // and this call writes all 100; with none, nothing is written.
        if (!tempListPermissions.isEmpty()) {
            ebCommonlistPermissionDao.batchAddListPermission(tempListPermissions);
        }
    }
}
