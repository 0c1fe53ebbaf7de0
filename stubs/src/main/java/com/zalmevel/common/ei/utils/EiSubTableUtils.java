/*
 * Stand-in for the platform export-import (ei) library: EiSubTableUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

import cn.hutool.core.map.CaseInsensitiveLinkedMap;
import com.zalmevel.common.ei.bean.submodule.EiTableGroup;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.bean.submodule.SubModuleDetail;
import com.zalmevel.common.ei.config.EiSubModuleConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sub-modules of an export: a table whose detail lists sub-module configs is the main table of a group (key:
 * the sub tag) made of it and the sub tables. Tags of the data are "exportId \u0006 groupKey".
 */
public final class EiSubTableUtils {

    private static final char SEP = '\u0006';

    private EiSubTableUtils() {
    }

    private static Map<String, ExportConfigDetail> details(ParseSubExportParam param) {
        Map<String, ExportConfigDetail> details = new CaseInsensitiveLinkedMap<>();
        if (param.getEiConfigMap() != null) {
            param.getEiConfigMap().forEach((eid, config) -> details.put(eid, config.getConfigDetailBean()));
        }
        if (param.getEiConfigDetailMap() != null) {
            details.putAll(param.getEiConfigDetailMap());
        }
        return details;
    }

    /** groupKey -> the group of tables. */
    public static Map<String, EiTableGroup> parseModuleTableGroup(ParseSubExportParam param) {
        Map<String, EiTableGroup> groups = new CaseInsensitiveLinkedMap<>();
        details(param).forEach((eid, detail) -> {
            if (detail == null || detail.getSubModuleConfigList() == null) {
                return;
            }
            for (EiSubModuleConfig sub : detail.getSubModuleConfigList()) {
                if (StringUtils.isBlank(sub.getSubTag())) {
                    continue;
                }
                EiTableGroup group = groups.computeIfAbsent(sub.getSubTag(), k -> new EiTableGroup());
                group.setGroupKey(sub.getSubTag());
                group.setMainEid(eid);
                if (!group.getEids().contains(eid)) {
                    group.getEids().add(eid);
                }
                for (String table : Util.null2String(sub.getSubTable()).split(",")) {
                    if (StringUtils.isNotBlank(table) && !group.getEids().contains(table.trim())) {
                        group.getEids().add(table.trim());
                    }
                }
            }
        });
        return groups;
    }

    private static String pkColumn(ParseSubExportParam param, String eid) {
        ExportConfig config = param.getEiConfigMap() == null ? null : param.getEiConfigMap().get(eid);
        return config == null ? "id" : EiPrimaryKeyUtils.getPkMap(config.getPrimaryKey()).keySet().iterator().next();
    }

    /**
     * "exportId \u0006 groupKey" -> eid -> key values of that table's rows in the data. Also fills the
     * sub-module details of param.
     */
    public static Map<String, Map<String, List<Object>>> parseModuleDataPkValue(ParseSubExportParam param) {
        Map<String, Map<String, List<Object>>> result = new LinkedHashMap<>();
        if (!param.isUseSubModule() || param.getDataMap() == null) {
            return result;
        }
        Map<String, List<Map<String, Object>>> data = new CaseInsensitiveLinkedMap<>(param.getDataMap());
        parseModuleTableGroup(param).forEach((groupKey, group) -> {
            Map<String, List<Object>> pkValues = new LinkedHashMap<>();
            for (String eid : group.getEids()) {
                String pk = pkColumn(param, eid);
                List<Object> values = new ArrayList<>();
                for (Map<String, Object> row : data.getOrDefault(eid, new ArrayList<>())) {
                    if (row.get(pk) != null) {
                        values.add(row.get(pk));
                    }
                }
                pkValues.put(eid, values);
            }
            SubModuleDetail detail = new SubModuleDetail();
            detail.setGroupKey(groupKey);
            detail.setMainEid(group.getMainEid());
            detail.setBelongIeType(param.getMainIeType());
            detail.setMainPkValues(pkValues.getOrDefault(group.getMainEid(), new ArrayList<>()));
            if (detail.getMainPkValues().isEmpty()) {
                return;
            }
            result.put(param.getMainExportId() + SEP + groupKey, pkValues);
            param.getSubModuleDetailMap().put(groupKey, detail);
            param.getSubModuleTagDetailMap().computeIfAbsent(Util.null2String(param.getMainExportId()), k -> new HashMap<>())
                    .put(groupKey, detail);
        });
        return result;
    }

    /**
     * The rows to delete without those of sub-module tables whose group is not in the package (packSubTagList):
     * those sub-modules were not exported, so their rows stay.
     */
    public static Map<String, List<Map<String, Object>>> filterSubSubTypeNoDelete(ParseSubExportParam param) {
        Map<String, List<Map<String, Object>>> data = param.getDataMap() == null
                ? new CaseInsensitiveLinkedMap<>() : new CaseInsensitiveLinkedMap<>(param.getDataMap());
        if (!param.isUseSubModule()) {
            return data;
        }
        List<String> packed = param.getPackSubTagList() == null ? new ArrayList<>() : param.getPackSubTagList();
        parseModuleTableGroup(param).forEach((groupKey, group) -> {
            if (packed.stream().noneMatch(groupKey::equalsIgnoreCase)) {
                group.getEids().stream().filter(eid -> !eid.equalsIgnoreCase(group.getMainEid())).forEach(data::remove);
            }
        });
        return data;
    }
}
