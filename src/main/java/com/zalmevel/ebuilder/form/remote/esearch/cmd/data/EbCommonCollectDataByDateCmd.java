/*
 * Pages through a tenant's form data created inside a time window, restricted to objects with full
 * search enabled, newest first, and turns each row into a result map. The same wrapper and Page
 * are used for two DAO queries, ordinary form data and physical-table data, so one page number
 * returns rows from each source. Each source's rows are packaged, then enriched by
 * buildData2Result, with the physical flag false for ordinary rows and true for physical rows. The
 * physical results follow the ordinary ones in the returned list. Full-search settings are looked
 * up once from the ordinary rows' object ids and used by both enrichment passes.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.data;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.base.utils.fullsearch.FullSearchUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.common.EbCommonEB4ESCommonCmd;
import com.zalmevel.ebuilder.form.remote.esearch.dao.EbCommonESearchDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EbCommonCollectDataByDateCmd extends EbCommonEB4ESCommonCmd {

    private final EbCommonESearchDao ebCommoneSearchDao;

    @Autowired
    private FullSearchUtil fullSearchUtil;

    public EbCommonCollectDataByDateCmd(EbCommonESearchDao eSearchDao) {
        this.ebCommoneSearchDao = eSearchDao;
    }

    public List<Map<String, Object>> exec(String tenantKey, Date startTime, Date endTime, Integer pageNum,
                                          Integer pageSize, Object... obj) {
        // getCorrectPageNo adjusts the page number. The page size is resolved by getIntegerValue
        // with 1000 passed as both extra arguments.
        Integer finalPageNum = getCorrectPageNo(pageNum);
        Integer finalPageSize = getIntegerValue(pageSize, 1000, 1000);
        writeLog(() -> "ESreuqest=collectByDate=tenantKey:" + tenantKey + ",startTime:" + startTime + ",endTime:"
                + endTime + ",pageNum" + pageNum + ",finalPageNum:" + finalPageNum + ",pageSize:" + pageSize
                + ",finalPageSize:" + finalPageSize);
        Page<CaseInsensitiveMap<String, Object>> mapPage = new Page<>(finalPageNum, finalPageSize);
        // Turning on the count query fills getTotal on each returned Page.
        mapPage.setSearchCount(true);
        QueryWrapper<String> qw = getQueryWrapper(tenantKey, startTime, endTime);
        Page<CaseInsensitiveMap<String, Object>> datas = ebCommoneSearchDao.getSimpleDatasByqw("name", qw, mapPage);
        List<CaseInsensitiveMap<String, Object>> recordDataList = datas.getRecords();
        Page<CaseInsensitiveMap<String, Object>> physicalDatas =
                ebCommoneSearchDao.getSimplePhysicalDatasByqw(qw, mapPage);
        List<CaseInsensitiveMap<String, Object>> recordPhysicalDataList = physicalDatas.getRecords();
        // Only when both sources return no rows does the method return an empty list early. If
        // either source has rows, processing continues, and the other side contributes nothing.
        if (Util.isEmpty(recordDataList) && Util.isEmpty(recordPhysicalDataList)) {
            return new ArrayList<>(1);
        }
        long total = datas.getTotal() + physicalDatas.getTotal();
        List<Map<String, Object>> resultList = Lists.newArrayList();
        List<Map<String, Object>> physicalResultList = Lists.newArrayList();
        recordDataList.forEach(e -> resultList.add(packageSimpleResultMap(e, tenantKey, false)));
        // form_data_id is read from the raw rows, in the order in which they were packaged into
        // resultList.
        List<String> dataIdList =
                recordDataList.stream().map(e -> Util.null2String(e.get("form_data_id"))).collect(Collectors.toList());
        // objId comes from the packaged maps, so this relies on packageSimpleResultMap having
        // filled that key.
        List<String> objIds =
                resultList.stream().map(e -> Util.null2String(e.get("objId"))).collect(Collectors.toList());
        Map<String, FullSearchInfoEntity> entityMap = fullSearchUtil.getFullSearchInfosByObjIds(objIds, tenantKey);
        buildData2Result(resultList, dataIdList, tenantKey, false, entityMap);
        recordPhysicalDataList.forEach(e -> physicalResultList.add(packageSimpleResultMap(e, tenantKey, false)));
        List<String> physicalDataIdList = recordPhysicalDataList.stream()
                .map(e -> Util.null2String(e.get("form_data_id"))).collect(Collectors.toList());
        // Physical rows are enriched with isPhysical true but reuse the settings map built from
        // the ordinary rows' object ids.
        buildData2Result(physicalResultList, physicalDataIdList, tenantKey, true, entityMap);
        resultList.addAll(physicalResultList);
        writeLog(() -> "ESreturn=collectByDate=dataIdList:" + JSONUtil.stringify(dataIdList) + ",resultList:"
                + JSONUtil.stringify(resultList));
        return resultList;
    }

    /**
     * Adds the same tenant, delete_type 0 and enabled-object conditions as the unbounded variant,
     * plus a create_time window. Both bounds are strict: for example, a row created exactly at
     * startTime or exactly at endTime is excluded. When no object is enabled, "-1" is added so the
     * IN list is never empty, which requires a mutable list from getAllEnableFullSearchObj.
     */
    private QueryWrapper<String> getQueryWrapper(String tenantKey, Date startTime, Date endTime) {
        QueryWrapper<String> qw = new QueryWrapper<>();
        List<String> allEnableFullSearchObj = getAllEnableFullSearchObj(tenantKey);
        if (CollectionUtils.isEmpty(allEnableFullSearchObj)) {
            allEnableFullSearchObj.add("-1");
        }
        qw.eq("tenant_key", tenantKey);
        qw.eq("delete_type", 0);
        qw.in("obj_id", allEnableFullSearchObj);
        qw.lt("create_time", endTime);
        qw.gt("create_time", startTime);
        qw.orderByDesc("create_time");
        return qw;
    }
}
