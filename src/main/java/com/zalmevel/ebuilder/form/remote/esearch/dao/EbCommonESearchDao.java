/*
 * MyBatis mapper for full-text search: it lists objects that have full-text search enabled for a
 * tenant, narrows lists of data ids to the indexable ones, and returns form or table rows and row
 * counts for index sync. This interface declares no SQL, so MyBatis must bind each method to a
 * mapped statement with the same name. The calls share no state and need no order.
 */
package com.zalmevel.ebuilder.form.remote.esearch.dao;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.remote.esearch.entity.EbCommonObjAppDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonESearchDao {

    public List<String> getAllEnableFullSearchObj(@Param("tenantKey") String tenantKey);

    public Page<String> getEnableFullSearchObj(@Param("ew") QueryWrapper<String> ew, Page<String> page);
    public List<EbCommonObjAppDto> queryEnableFullSearchObjApp(@Param("tenantKey") String tenantKey, @Param("ew") QueryWrapper<String> ew);
    public List<String> filterEnableFullSearchDataIds(@Param("dataIds") List<String> dataIds,@Param("tenantKey")
            String tenantKey);
    public List<String> filterPhyEnableFullSearchDataIds(@Param("dataIds") List<String> dataIds,@Param("tenantKey") String tenantKey);
    /**
     * Rows come back as case-insensitive maps, so callers can read a column whatever case the
     * database gives its name.
     */
    public Page<CaseInsensitiveMap<String, Object>> getSimpleDatasByqw(@Param("dataName") String dataName, @Param("ew") QueryWrapper<String> ew, Page<CaseInsensitiveMap<String, Object>> page);
    public Page<CaseInsensitiveMap<String, Object>> getSimplePhysicalDatasByqw(@Param("ew") QueryWrapper<String> ew, Page<CaseInsensitiveMap<String, Object>> page);
    public Page<CaseInsensitiveMap<String, Object>> getPhysicalDatasByqw(@Param("dataName") String dataName, @Param("tableName") String tableName, @Param("ew") QueryWrapper<String> ew, Page<CaseInsensitiveMap<String, Object>> page);
/**
 * @description 根据索引ids、租户id获取数据列表
 */
    List<Map<String, Object>> getSimpleDatasByDataIds(@Param("dataIds") List<Long> dataIds, @Param("tenantKey")
            String tenantKey);

/**
 * @description 根据表单数据id列表、租户id获取数据列表
 */
    List<Map<String, Object>> getSimpleDatasByFormDataIds(@Param("formDataIds") List<Long> formDataIds, @Param("tenantKey") String tenantKey);

    public String getFullSearchFieldByObjId(@Param("objId") String objId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getSynsPhysicalDatas(@Param("tableName") String tableName, @Param("ew") QueryWrapper<String> ew);

    List<Map<String, Object>> getSynsDatas(@Param("ew") QueryWrapper<String> ew);

    /**
     * Takes the same kind of wrapper as getSynsDatas, so one wrapper can be built once and passed
     * to both, first to count and then to fetch.
     */
    Integer countSynsDatas(@Param("ew") QueryWrapper<String> qw);

    Integer countSynsPhysicalDatas(@Param("tableName") String tableName, @Param("ew") QueryWrapper<String> ew);

    List<Map<String, Object>> getSynsObjDatas(@Param("ew") QueryWrapper<String> qw);

    Integer countSynsObjDatas(@Param("ew") QueryWrapper<String> qw);
}
