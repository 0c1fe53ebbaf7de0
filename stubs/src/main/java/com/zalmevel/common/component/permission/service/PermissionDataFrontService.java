/*
 * Stand-in for the platform UI component library (table, browser, search, permission): PermissionDataFrontService, written from its callers in this repository.
 */
package com.zalmevel.common.component.permission.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;

import java.util.List;
import java.util.Map;

/**
 * Front end of the permission-share engine: list, read, add, change, sort and delete the shares of a permission id.
 */
public interface PermissionDataFrontService {

    Map<String, String> addList(List<PermissionShareBean> beans);

    Boolean add(List<PermissionShareBean> beans);

    Boolean update(PermissionShareBean bean);

    boolean delete(String permissionId, String ids);

    void deletePermission(PermissionShareBean bean);

    Boolean sort(PermissionShareBean bean);

    Map<String, Object> queryApplet(Page<PermissionShareBean> page, Map<String, Object> params);

    WeaTable queryByShareBrowser(Page<PermissionShareBean> page, Map<String, Object> params);

    WeaForm queryById(String permissionId, String id);
}
