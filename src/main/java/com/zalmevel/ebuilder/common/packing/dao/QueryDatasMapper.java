/*
 * MyBatis mapper behind the packing module's reads and status writes: raw and fragment-built
 * queries, export configuration lookups, table existence checks, service route and module flag
 * lookups, and saving or loading a packing status by id. The default methods wrap list lookups so
 * callers get the first value or null.
 */
package com.zalmevel.ebuilder.common.packing.dao;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.packing.common.bean.ContrastExportConfig;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Mapper
@Repository
public interface QueryDatasMapper {

    List<Map> queryDatas(@Param("tableName") String tableName,@Param("appId") Long appId);

    /**
     * Each clause comes in as its own string under the named parameter; how the mapped statement
     * joins them decides what SQL runs.
     */
    List<Map<String, Object>> dynamicQuery(@Param("selectContent") String selectContent, @Param("fromContent") String fromContent,
                                           @Param("whereContent") String whereContent, @Param("orderBy") String order);

    /**
     * 获取迁移模块配置信息
     *
     * @param module
     * @return
     */
    default List<ExportConfig> getExportConfigList(@Param("module") String module) {
        // Delegates with a null ietype; what a null ietype filters is decided by the two-argument
        // mapped statement.
        return getExportConfigList(module, null);
    }

    /**
     * 获取迁移模块配置信息
     *
     * @param module
     * @return
     */
    List<ExportConfig> getExportConfigList(@Param("module") String module, @Param("ietype") String ietype);

    /**
     * 根据表名获取导出项ID
     *
     * @param tableName
     * @return
     */
    List<Long> getExportConfigIdByTableName(@Param("tableName") String tableName);

    /**
     * 校验表是否存在
     *
     * @param schema
     * @param tableName
     * @return
     */
    Integer checkTableExist(@Param("schema") String schema, @Param("tableName") String tableName);

    String currentDatabase();

    /**
     * Takes the same four fragments as dynamicQuery, including orderBy, but returns a row count.
     */
    Integer dynamicQueryCount(@Param("selectContent") String selectContent, @Param("fromContent") String fromContent,
                              @Param("whereContent") String whereContent, @Param("orderBy") String order);

    List<Map<String, Object>> dynamicQueryBySql(@Param("sql") String sql);


    default String getRouteByService(String serviceName) {
        List<String> routeByService = getRouteByServiceDao(serviceName);
        // CollectionUtils.isEmpty is true for both null and empty lists, so no match yields null
        // rather than an exception.
        if (CollectionUtils.isEmpty(routeByService)) {
            return null;
        }
        // When several rows match only the first is used, e.g. a result of r1 and r2 returns r1.
        return routeByService.get(0);
    }

    List<String> getRouteByServiceDao(@Param("serviceName") String serviceName);

    /**
     * 根据服务名获取moduleFlag(表前缀)
     *
     * @param serviceName
     * @return
     */
    default String getModuleFlagByService(String serviceName) {
        // Same first-or-null rule as getRouteByService, applied to the module flag lookup.
        List<String> moduleFlagByService = getModuleFlagByServiceDao(serviceName);
        if (CollectionUtils.isEmpty(moduleFlagByService)) {
            return null;
        }
        return moduleFlagByService.get(0);
    }

    /**
     * 根据服务名获取moduleFlag(表前缀)
     *
     * @param serviceName
     * @return
     */
    List<String> getModuleFlagByServiceDao(@Param("serviceName") String serviceName);

    List<ContrastExportConfig> getContrastExportConfigList(@Param("module") String module, @Param("ietype") String ietype);

    List<String> checkAllTableExist(@Param("configs") List<ExportConfig> configList);

    List<String> checkAllTableExistForSqlTablePrefix(@Param("configs") List<ExportConfig> configList);

    void savePackingStatus(EbuilderPackingStatus status);

    /**
     * Reads back a status by id, the counterpart of savePackingStatus.
     */
    EbuilderPackingStatus getPackingStatus(@Param("id") Long id);
}
