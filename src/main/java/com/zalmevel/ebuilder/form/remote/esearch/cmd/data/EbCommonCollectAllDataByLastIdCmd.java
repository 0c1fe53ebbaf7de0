/*
 * Pages through a tenant's form data for objects that have full search enabled, newest first, and
 * turns each row into a result map. One query wrapper and one Page are run against two DAO
 * queries: one for ordinary form data and one for physical-table data. A single page number
 * therefore yields rows from both sources. Each source's rows are packaged, then enriched by
 * buildData2Result, with the physical flag false for ordinary rows and true for physical rows. The
 * physical results are appended after the ordinary ones. Full-search settings are loaded once and
 * shared by both enrichment passes.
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EbCommonCollectAllDataByLastIdCmd extends EbCommonEB4ESCommonCmd {

    private final EbCommonESearchDao ebCommoneSearchDao;

    @Autowired
    private FullSearchUtil fullSearchUtil;

    public EbCommonCollectAllDataByLastIdCmd(EbCommonESearchDao eSearchDao){
        this.ebCommoneSearchDao = eSearchDao;
    }

    /**
     * The page number is corrected through getCorrectPageNo. The page size goes through
     * getIntegerValue with 1000 given as both extra arguments. Log lines record the raw and the
     * corrected values side by side.
     */
    public List<Map<String, Object>> exec(String tenantKey, Integer pageNum, Integer pageSize, Object... obj) {
        Integer finalPageNum = getCorrectPageNo(pageNum);
        Integer finalPageSize = getIntegerValue(pageSize, 1000, 1000);
        writeLog(() -> "ESreuqest=collectAllByLastId=tenantKey:" + tenantKey + ",pageNum:" + pageNum + ",finalPageNum:" + finalPageNum + ",pageSize:" + pageSize + ",finalPageSize:" + finalPageSize);
        Page<CaseInsensitiveMap<String,Object>> mapPage = new Page<>(finalPageNum, finalPageSize);
        // With search count on, MyBatis-Plus runs a count query as well, so getTotal is filled for
        // each source.
        mapPage.setSearchCount(true);
        QueryWrapper<String> qw = getQueryWrapper(tenantKey);
        Page<CaseInsensitiveMap<String,Object>> datas = ebCommoneSearchDao.getSimpleDatasByqw("name",qw, mapPage);
        List<CaseInsensitiveMap<String,Object>> recordDataList = datas.getRecords();
        Page<CaseInsensitiveMap<String,Object>> physicalDatas = ebCommoneSearchDao.getSimplePhysicalDatasByqw(qw, mapPage);
        List<CaseInsensitiveMap<String,Object>> recordPhysicalDataList = physicalDatas.getRecords();
        // An empty list is returned only when both sources come back empty. If just one side has
        // rows, the other side is handled as an empty list.
        if(Util.isEmpty(recordDataList) && Util.isEmpty(recordPhysicalDataList)){
            return new ArrayList<>(1);
        }
        long total = datas.getTotal()+physicalDatas.getTotal();
        List<Map<String,Object>> resultList = Lists.newArrayList();
        List<Map<String,Object>> physicalResultList = Lists.newArrayList();
        recordDataList.forEach(e -> resultList.add(packageSimpleResultMap(e,tenantKey, false)));
        // Data ids are read from form_data_id on the raw rows, in the same order as resultList was
        // filled.
        List<String> dataIdList = recordDataList.stream().map(e -> Util.null2String(e.get("form_data_id"))).collect(Collectors.toList());
        // Object ids are read from the packaged maps, so they depend on packageSimpleResultMap
        // having set "objId".
        List<String> objIds = resultList.stream().map(e -> Util.null2String(e.get("objId"))).collect(Collectors.toList());
        // The settings map is built from the ordinary rows' object ids only, and it is reused for
        // the physical pass below.
        Map<String,FullSearchInfoEntity> entityMap = fullSearchUtil.getFullSearchInfosByObjIds(objIds,tenantKey);
        buildData2Result(resultList, dataIdList,tenantKey,false,entityMap);
        recordPhysicalDataList.forEach(e -> physicalResultList.add(packageSimpleResultMap(e,tenantKey, false)));
        List<String> physicalDataIdList = recordPhysicalDataList.stream().map(e -> Util.null2String(e.get("form_data_id"))).collect(Collectors.toList());
        buildData2Result(physicalResultList, physicalDataIdList,tenantKey,true, entityMap);
        resultList.addAll(physicalResultList);
        writeLog(() -> "ESreturn=collectAllByLastId=dataIdList:" + JSONUtil.stringify(dataIdList) + ",resultList:" + JSONUtil.stringify(resultList));
        return resultList;
    }

    /**
     * Restricts rows to the tenant, delete_type 0 and the enabled objects, ordered by create_time
     * descending. If no object is enabled, the list gets a single "-1" entry so the IN clause
     * still has a value. This requires the list returned by getAllEnableFullSearchObj to be
     * mutable.
     */
    private QueryWrapper<String> getQueryWrapper(String tenantKey){
        QueryWrapper<String>  qw = new QueryWrapper<>();
        List<String> allEnableFullSearchObj = getAllEnableFullSearchObj(tenantKey);
        if(CollectionUtils.isEmpty(allEnableFullSearchObj)){
            allEnableFullSearchObj.add("-1");
        }
        qw.eq("tenant_key", tenantKey);
        qw.eq("delete_type", 0);
        qw.in("obj_id", allEnableFullSearchObj);
        qw.orderByDesc("create_time");
        return qw;
    }
}
