/*
 * Lists each data source in a tenant that has full-text search enabled and whose full-search
 * target is either an existing field or "name". The command queries with a stricter filter that
 * also excludes empty targets. It resolves every stored value through fieldDao, keeps only the
 * rows whose value matched, and sets each remaining DTO's app name from the app RPC. Finally it
 * converts the DTOs to maps. Unlike the usage-status command, rows whose target does not resolve
 * are removed rather than marked false.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.init;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.esearch.dao.EbCommonESearchDao;
import com.zalmevel.ebuilder.form.remote.esearch.entity.EbCommonObjAppDto;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 通过租户获取开启全文检索的数据源
 *
 */
@Component
public class EbCommonInitFullSearchObjCmd {

    @Autowired
    private EbCommonESearchDao ebCommoneSearchDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private AppRestRPCService appRest;


    public List<Map<String, Object>> exec(String tenantKey) {
        QueryWrapper<String> qw = getQueryWrapper(tenantKey);
        List<EbCommonObjAppDto> objAppDtos = ebCommoneSearchDao.queryEnableFullSearchObjApp(tenantKey, qw);

        // 获取所有字段信息
        List<String> fullSearchFields = Optional.ofNullable(objAppDtos.stream()
                .map(EbCommonObjAppDto::getFullSearch).collect(Collectors.toList()))
                .orElse(new ArrayList<>());
        // Every stored value is converted and passed to the field lookup; no -1 values are
        // filtered out here.
        List<Long> fullSearchLongFields = Optional.ofNullable(fullSearchFields.stream().map(Util::getLongValue)
                .collect(Collectors.toList())).orElse(new ArrayList<>());
        List<String> fullSearchFieldList = Optional.ofNullable(fieldDao.getFieldInfoByIds(fullSearchLongFields, tenantKey))
                .orElse(new ArrayList<>()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        // Adding "name" keeps data sources that search on the name column even though "name" is
        // not a field id.
        fullSearchFieldList.add("name");
        // Example: with rows whose full_search values are "5", "9" and "name", and only field 5
        // existing, the rows for "5" and "name" survive.
        objAppDtos = objAppDtos.stream().filter(e -> fullSearchFieldList.contains(e.getFullSearch())).collect(Collectors.toList());

        // 获取应用Id与应用名称
        List<Long> appIdList = Optional.ofNullable(objAppDtos.stream().map(e -> Util.getLongValue(e.getAppId()))
                .collect(Collectors.toList())).orElse(new ArrayList<>());
        // App names are fetched only for the rows that survived the filter.
        Map<String, String> appIdNameMap = Optional.ofNullable(appRest.listByIds(appIdList).getData()).orElse(new ArrayList<>())
                .stream().collect(Collectors.toMap(e -> StringUtils.toString(e.getId()), AppEntity::getName));
        // Mutates the DTOs in place so that appName appears in the converted maps; an app the RPC
        // did not return leaves appName null.
        objAppDtos.forEach(e -> e.setAppName(appIdNameMap.get(e.getAppId())));
        return objAppDtos.stream().map(JSONUtil::convertBeanToMap).collect(Collectors.toList());
    }

    private QueryWrapper<String> getQueryWrapper(String tenantKey) {
        QueryWrapper<String> qw = new QueryWrapper<>();
        qw.eq("tenant_key", tenantKey);
        qw.eq("delete_type", "0");
        qw.eq("enable_fullsearch", "1");
        // Values of "0" and NULL are excluded in SQL, so those rows never reach the Java-side
        // field check.
        qw.ne("full_search", "0");
        qw.isNotNull("full_search");
        qw.orderByDesc("create_time");
        return qw;
    }

}
