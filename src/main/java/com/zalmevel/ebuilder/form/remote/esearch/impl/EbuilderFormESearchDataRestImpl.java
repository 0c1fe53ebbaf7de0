/*
 * Spring service that serves full-text search data calls from remote callers by handing each one
 * to an injected command bean. The commands collect index data by last id, by date range or by
 * ids, build per-document rights, initialise searchable objects, report usage status and sync
 * data. Most methods pass their arguments on unchanged. The two sync methods pick their command by
 * module key instead.
 */
package com.zalmevel.ebuilder.form.remote.esearch.impl;

import com.zalmevel.ebuilder.form.client.service.esearch.RemoteEBFormESearchDataRest;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.data.EbCommonBuildDataRightCmd;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.data.EbCommonCollectAllDataByLastIdCmd;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.data.EbCommonCollectDataByDateCmd;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.data.EbCommonCollectDataByIdsCmd;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.data.EbCommonGetSynsDataCmd;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.data.EbCommonGetSynsObjDataCmd;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.init.EbCommonGetFullSearchUsageStatus;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.init.EbCommonInitFullSearchObjCmd;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description 全文检索获取数据
 */
@Service("ebuilderform_RemoteEBFormESearchDataRest")
public class EbuilderFormESearchDataRestImpl implements RemoteEBFormESearchDataRest {
    @Autowired
    private EbCommonCollectAllDataByLastIdCmd ebCommoncollectAllDataByLastIdCmd;
    @Autowired
    private EbCommonCollectDataByDateCmd ebCommoncollectDataByDateCmd;
    @Autowired
    private EbCommonCollectDataByIdsCmd ebCommoncollectDataByIdsCmd;
    @Autowired
    private EbCommonBuildDataRightCmd ebCommonbuildDataRightCmd;
    @Autowired
    private EbCommonInitFullSearchObjCmd ebCommoninitFullSearchObjCmd;
    @Autowired
    private EbCommonGetFullSearchUsageStatus ebCommongetFullSearchUsageStatus;

    /**
     * These two commands both back the pair of sync methods below. moduleKey decides which one
     * runs.
     */
    @Autowired
    private EbCommonGetSynsDataCmd ebCommonsynsDataCmd;
    @Autowired
    private EbCommonGetSynsObjDataCmd ebCommonsynsObjDataCmd;
    /**
     * 构建支持多业务扩展的索引数据
     */
    @Override
    public List<Map<String, Object>> collectAllByLastId(String tenantKey, Integer pageNum, Integer pageSize, Object... obj) {

        // The varargs obj goes on as one array, so the command gets the caller's extra arguments
        // as they were given.
        return ebCommoncollectAllDataByLastIdCmd.exec(tenantKey, pageNum, pageSize, obj);

    }

    @Override
    public List<Map<String, Object>> collectByDate(String tenantKey, Date startTime, Date endTime, Integer pageNum,
                                                   Integer pageSize, Object... obj) {
        return ebCommoncollectDataByDateCmd.exec(tenantKey, startTime, endTime, pageNum,
                pageSize, obj);

    }

    @Override
    public List<Map<String, Object>> collectByIds(String tenantKey, Collection<String> dataIds, Object... obj) {
        return ebCommoncollectDataByIdsCmd.exec( tenantKey,  dataIds, obj);

    }

    @Override
    public Map<String, Map<String, List<String>>> buildRight(String tenantKey, Long userId, Collection<String> docids, Object... obj) {
        return ebCommonbuildDataRightCmd.exec(tenantKey, userId, docids, obj);

    }

    @Override
    public List<Map<String, Object>> initFullSearchObj(String tenantKey) {
        return ebCommoninitFullSearchObjCmd.exec(tenantKey);
    }

    @Override
    public List<Map<String, Object>> getFullSearchStatusByAppId(String tenantKey, String appId) {
        // One status command serves both lookups. It is keyed by app id here and by object id
        // below.
        return ebCommongetFullSearchUsageStatus.execByAppId(tenantKey, appId);
    }

    @Override
    public List<Map<String, Object>> getFullSearchStatusByObjId(String tenantKey, String objId) {
        return ebCommongetFullSearchUsageStatus.execByObjId(tenantKey, objId);
    }

    @Override
    public Integer getSynsDataTotal(String moduleKey, String tenantKey, String objId, String startTime, String endTime, String fieldName, String sqlWhere) {
        // Starting at 0 means that a moduleKey matching neither branch, such as "other", returns 0
        // rather than null.
        Integer count = 0;
        // equalsIgnoreCase on the literal matches any case, such as "EBRIGHT". A null moduleKey
        // matches neither branch and falls through to the default of 0.
        if ("ebright".equalsIgnoreCase(moduleKey)) {
            // 数据权限的获取条数接口
            count = ebCommonsynsObjDataCmd.getSynsDataTotal(tenantKey, objId, startTime, endTime, fieldName, sqlWhere);
        } else if ("ebdata".equalsIgnoreCase(moduleKey)) {
            // 数据共享的获取条数接口
            count = ebCommonsynsDataCmd.getSynsDataTotal(tenantKey, objId, startTime, endTime, fieldName, sqlWhere);
        }
        return count;
    }

    @Override
    public Map<String, Object> getSynsData(String moduleKey, String tenantKey, String objId, String startTime, String endTime, String fieldName, Integer dsIdx, Long maxId, String sqlWhere) {
        // A fresh empty map is returned when moduleKey is neither ebright nor ebdata. For example,
        // "ebother" yields an empty map.
        Map<String, Object> result = new HashMap<>();
        // dsIdx and maxId go to the chosen command untouched. This class keeps nothing between
        // calls, so any progress from one call to the next is tracked by the caller or by the
        // command.
        if ("ebright".equalsIgnoreCase(moduleKey)) {
            // 数据权限的获取数据接口
            result = ebCommonsynsObjDataCmd.getSynsObjData(tenantKey, objId, startTime, endTime, fieldName, dsIdx, maxId, sqlWhere);
        } else if ("ebdata".equalsIgnoreCase(moduleKey)) {
            // 数据共享的获取数据接口
            result = ebCommonsynsDataCmd.getSynsData(tenantKey, objId, startTime, endTime, fieldName, dsIdx, maxId, sqlWhere);
        }
        return result;
    }
}
