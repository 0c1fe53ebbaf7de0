/*
 * Stand-in for the platform UI component library (table, browser, search, permission): PermissionDataFrontServiceImpl, written from its callers in this repository.
 */
package com.zalmevel.common.component.permission.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.permission.service.PermissionDataFrontService;
import com.zalmevel.common.component.permission.table.model.ShowColumn;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.common.mybatis.permission.service.PermissionShareService;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The permission share screens over the share store ({@link PermissionShareService}). Rows are the shares as
 * maps, plus objType (target type), obj_id (target id) and level (the security level range, "max~min").
 */
@Service
public class PermissionDataFrontServiceImpl implements PermissionDataFrontService {

    private final PermissionShareService shareService;

    public PermissionDataFrontServiceImpl(PermissionShareService shareService) {
        this.shareService = shareService;
    }

    private List<PermissionShareBean> shares(String permissionId) {
        PermissionShareBean example = new PermissionShareBean();
        example.setPermissionId(permissionId);
        return shareService.findPermission(example);
    }

    @Override
    public Map<String, String> addList(List<PermissionShareBean> beans) {
        shareService.add(beans);
        Map<String, String> result = new LinkedHashMap<>();
        beans.forEach(b -> result.put(String.valueOf(b.getId()), StringUtils.defaultString(b.getShareKey(), String.valueOf(b.getId()))));
        return result;
    }

    @Override
    public Boolean add(List<PermissionShareBean> beans) {
        return shareService.add(beans);
    }

    @Override
    public Boolean update(PermissionShareBean bean) {
        return shareService.update(bean);
    }

    /** Deletes the shares of the permission whose id or share key is one of ids (comma separated). */
    @Override
    public boolean delete(String permissionId, String ids) {
        Set<String> keys = Arrays.stream(StringUtils.defaultString(ids).split(",")).map(String::trim).collect(Collectors.toSet());
        boolean removed = false;
        for (PermissionShareBean bean : shares(permissionId)) {
            if (keys.contains(String.valueOf(bean.getId())) || keys.contains(bean.getShareKey())) {
                removed |= shareService.delete(bean);
            }
        }
        return removed;
    }

    @Override
    public void deletePermission(PermissionShareBean bean) {
        shareService.delete(bean);
    }

    /** The store keeps no order; the share is saved as given. */
    @Override
    public Boolean sort(PermissionShareBean bean) {
        return shareService.update(bean);
    }

    private List<Map<String, Object>> rows(Map<String, Object> params) {
        String permissionId = Objects.toString(params.get("permissionId"), null);
        Object id = params.get("id");
        Object type = params.get("permissionType");
        String keywords = Objects.toString(params.get("keywords"), "");
        String tableName = Objects.toString(params.get("tableName"), null);
        Object sourceIds = params.get("sourceIds");
        Set<String> sourceIdSet = sourceIds == null ? null : Arrays.stream(String.valueOf(sourceIds).split(",")).map(String::trim).collect(Collectors.toSet());
        return shares(permissionId).stream()
                .filter(s -> id == null || "0".equals(String.valueOf(id)) || String.valueOf(id).equals(String.valueOf(s.getSourceId())))
                .filter(s -> sourceIdSet == null || sourceIdSet.contains(String.valueOf(s.getSourceId())))
                .filter(s -> tableName == null || tableName.equals(s.getTableName()))
                .filter(s -> type == null || String.valueOf(type).equals(String.valueOf(s.getPermissionType())))
                .map(s -> {
                    Map<String, Object> row = new LinkedHashMap<>(JSONObject.parseObject(JSON.toJSONString(s)));
                    row.put("objType", s.getTargetType());
                    row.put("obj_id", s.getTargetId());
                    row.put("level", Objects.toString(s.getTargetMaxSecLevel(), "") + "~" + Objects.toString(s.getTargetMinSecLevel(), ""));
                    return row;
                })
                .filter(r -> keywords.isEmpty() || r.values().stream().anyMatch(v -> v != null && String.valueOf(v).contains(keywords)))
                .collect(Collectors.toList());
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Page<?> page) {
        long size = page == null || page.getSize() <= 0 ? rows.size() : page.getSize();
        long current = page == null ? 1 : Math.max(page.getCurrent(), 1);
        return rows.stream().skip((current - 1) * size).limit(size).collect(Collectors.toList());
    }

    @Override
    public Map<String, Object> queryApplet(Page<PermissionShareBean> page, Map<String, Object> params) {
        List<Map<String, Object>> rows = rows(params);
        Map<String, Object> result = new HashMap<>();
        result.put("data", page(rows, page));
        result.put("total", rows.size());
        result.put("showColumns", params.get("showColumns"));
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public WeaTable queryByShareBrowser(Page<PermissionShareBean> page, Map<String, Object> params) {
        List<Map<String, Object>> rows = rows(params);
        WeaTable table = new WeaTable();
        Object columns = params.get("showColumns");
        if (columns instanceof List) {
            for (Object c : (List<Object>) columns) {
                if (c instanceof ShowColumn) {
                    table.getColumns().add(new WeaTableColumn(((ShowColumn) c).getShowColumnName(), ((ShowColumn) c).getDataIndex(), false));
                }
            }
        }
        table.setData(page(rows, page));
        table.setTotal(rows.size());
        table.setCurrent(page == null ? 1 : page.getCurrent());
        table.setPageSize(page == null ? rows.size() : page.getSize());
        return table;
    }

    @Override
    public WeaForm queryById(String permissionId, String id) {
        WeaForm form = new WeaForm();
        shares(permissionId).stream().filter(s -> String.valueOf(s.getId()).equals(id)).findFirst()
                .ifPresent(s -> form.getData().putAll(JSONObject.parseObject(JSON.toJSONString(s))));
        return form;
    }
}
