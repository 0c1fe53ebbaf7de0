/*
 * Declares read-only MyBatis queries used around import: fixed lookups by table and app, dynamic
 * selects assembled from caller-supplied select, from, where and order-by strings, checks for
 * table existence and the current database, and several statements that run a whole SQL string
 * passed in by the caller. Results come back as raw maps, as scalars, or as ImportTarget rows
 * mapped by the statement. The one-argument getExportConfigList forwards to the two-argument form
 * with a null ietype.
 */
package com.zalmevel.ebuilder.common.installer.dao;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportTarget;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
@Mapper
public interface QueryImportDatasMapper {

    /**
     * The parameter is named TableName in Java but is bound as tableName, and that bound name is
     * what the statement uses.
     */
    public List<Map> queryDatas(@Param("tableName") String TableName, @Param("appId") Long appId);

    /**
     * name:dynamicQuery(动态查询)
     */
    public List<Map> dynamicQuery(@Param("selectContent") String selectContent,
                                  @Param("fromContent") String fromContent,
                                  @Param("whereContent") String whereContent,
                                  @Param("orderBy") String orderBy);

    /**
     * 动态查询所有字段
     */
    public List<Map<String, Object>> dynamicAllQuery(@Param("fromContent") String fromContent,
                                                     @Param("whereContent") String whereContent,
                                                     @Param("orderBy") String orderBy);


    /**
     * name:getExportConfigList(获取数据库中导入配置的数据)
     */
    public default List<ExportConfig> getExportConfigList(@Param("module") String module) {
        // Passes ietype as null, so the statement must treat a null ietype as its own case.
        return this.getExportConfigList(module, null);
    }

    public List<ExportConfig> getExportConfigList(@Param("module") String module, @Param("ietype") String ietype);

    /**
     * 检查表是否存在
     */
    Integer checkTableExist(@Param("schema") String schema, @Param("tableName") String tableName);

    /**
     * 获取当前连接的数据库
     */
    String currentDatabase();


    /**
     * 统计记录数
     */
    Integer countBaseRecord(@Param("sql") String sql);

    /**
     * 查询基础信息名称
     */
    String queryBaseDisplayName(@Param("sql") String sql);

    /**
     * 查询目标的名称列表
     */
    List<ImportTarget> queryNameList(@Param("sql") String sql);

    /**
     * Runs the given SQL text and returns each row as a map from column label to value.
     */
    List<Map<String, Object>> executeQuerySql(@Param("sql") String sql);
}
