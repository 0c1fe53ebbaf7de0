/*
 * Reports, for one app, each data source with full-text search enabled and whether its configured
 * full-search target still resolves. Both public entry points start from the same tenant,
 * not-deleted and enabled filter built by getQueryWrapper, narrow it to a single app, and hand it
 * to processDataAndPackageResult. That method queries the search DAO, resolves the stored
 * full-search values against existing fields through fieldDao, and fetches app names over RPC. It
 * then emits one map per row with appId, appName, objId, objName and a boolean status, newest rows
 * first.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.init;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.esearch.dao.EbCommonESearchDao;
import com.zalmevel.ebuilder.form.remote.esearch.entity.EbCommonObjAppDto;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 获取全文检索使用状态
 *
 */
@Component
public class EbCommonGetFullSearchUsageStatus {

    @Autowired
    private EbCommonESearchDao ebCommoneSearchDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private AppRestRPCService appRest;

    /**
     * 在提供的应用内, 哪些数据源使用了全文索引
     *
     * @param tenantKey 租户key
     * @param appId     应用id
     */
    public List<Map<String, Object>> execByAppId(String tenantKey, String appId) {
        // Adds an exact app_id match on top of the shared base filter.
        QueryWrapper<String> qw = getQueryWrapper(tenantKey);
        qw.eq("app_id", appId);
        return processDataAndPackageResult(tenantKey, qw);
    }

    /**
     * 在对象所在的应用内, 哪些数据源使用了全文索引
     *
     * @param tenantKey 租户key
     * @param objId     对象id
     */
    public List<Map<String, Object>> execByObjId(String tenantKey, String objId) {
        QueryWrapper<String> qw = getQueryWrapper(tenantKey);
        // The {0} placeholder binds objId as a query parameter, and the subquery resolves the
        // object's app. An unknown object id makes the subquery yield NULL, which matches no rows,
        // so the result is an empty list.
        qw.apply(" app_id = (select app_id from ebdf_obj where id = {0})", objId);
        return processDataAndPackageResult(tenantKey, qw);
    }

    /**
     * 数据处理并封装返回结果
     *
     */
    private List<Map<String, Object>> processDataAndPackageResult(String tenantKey, QueryWrapper<String> qw) {
        // The DAO receives the tenant key separately, even though the wrapper already filters on
        // tenant_key.
        List<EbCommonObjAppDto> objAppDtos = ebCommoneSearchDao.queryEnableFullSearchObjApp(tenantKey, qw);
        if (CollectionUtils.isEmpty(objAppDtos)) {
            // Returns early, so fieldDao and the app RPC are never called when no data source
            // matches.
            return new ArrayList<>(1);
        }

        // Stored full-search values are converted to Long, and any that convert to -1 are dropped
        // before the field lookup.
        List<Long> fullSearchFields = Optional.ofNullable(objAppDtos.stream().map(e -> Util.getLongValue(e.getFullSearch()))
                .filter(e -> -1L != e).collect(Collectors.toList())).orElse(new ArrayList<>());
        // The extra slot in the capacity leaves room for the "name" entry appended below.
        List<String> fullSearchFieldList = Lists.newArrayListWithExpectedSize(fullSearchFields.size() + 1);

        // When no ids remain, the field lookup is skipped and the list holds only "name", so
        // status can be true only for rows whose full_search is "name".
        if (Util.isNotEmpty(fullSearchFields)) {
            // 获取所有字段信息
            fullSearchFieldList = Optional.ofNullable(fieldDao.getFieldInfoByIds(fullSearchFields, tenantKey)).orElse(new ArrayList<>())
                    .stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        }
        // "name" is treated as a valid full-search target next to real field ids.
        fullSearchFieldList.add("name");


        // 获取应用Id与应用名称
        List<Long> appIdList = Optional.ofNullable(objAppDtos.stream().map(e -> Util.getLongValue(e.getAppId()))
                .collect(Collectors.toList())).orElse(new ArrayList<>());
        // Keys are stringified app ids that are matched against getAppId() below; a missing app
        // simply gives a null appName. Collectors.toMap throws if the RPC returns two entries with
        // the same id.
        Map<String, String> appIdNameMap = Optional.ofNullable(appRest.listByIds(appIdList).getData()).orElse(new ArrayList<>())
                .stream().collect(Collectors.toMap(e -> StringUtils.toString(e.getId()), AppEntity::getName));

        // 取出是否使用了全文检索
        List<String> finalFullSearchFieldList = fullSearchFieldList;
        // One result map is produced per DTO, in the DAO's create_time descending order.
        List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(objAppDtos.size());
        objAppDtos.forEach(e -> {
            Map<String, Object> objAppMap = new HashMap<>(4);
            objAppMap.put("appId", e.getAppId());
            objAppMap.put("appName", appIdNameMap.get(e.getAppId()));
            objAppMap.put("objId", e.getObjId());
            objAppMap.put("objName", e.getObjName());
            // Example: full_search "123" gives true if field 123 still exists and false if it is
            // gone, while "name" always gives true.
            objAppMap.put("status", finalFullSearchFieldList.contains(e.getFullSearch()));
            resultList.add(objAppMap);
        });
        return resultList;
    }

    /**
     * Shared base filter for both entry points, covering tenant, delete_type 0, enable_fullsearch
     * 1, and newest create_time first.
     */
    private QueryWrapper<String> getQueryWrapper(String tenantKey) {
        QueryWrapper<String> qw = new QueryWrapper<>();
        qw.eq("tenant_key", tenantKey);
        qw.eq("delete_type", "0");
        qw.eq("enable_fullsearch", "1");
        qw.orderByDesc("create_time");
        return qw;
    }

}
