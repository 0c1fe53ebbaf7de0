/*
 * Exposes MyBatis select operations that run caller-built SQL. Every method passes a query string
 * and its positional parameter list to EbuilderSqlProvider, which receives them under the names
 * sql and params. The paging query uses the provider's executePageSelectSql and also passes a Page
 * as page; all others use executeSelectSql, so they differ only in how MyBatis maps rows into the
 * declared return type. Several methods add @Results that read identifier and author columns
 * through StringTypeHandler, so those values come back as strings.
 */
package com.zalmevel.ebuilder.form.base.dao;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.utils.provider.EbuilderSqlProvider;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.type.StringTypeHandler;

/**
 * No method carries SQL text, so the shape of any result comes from the query string the caller
 * passes.
 */
@Mapper
public interface EbBaseDao {

    /**
     * 分页查询
     * 默认查出数据 因为有些sql查询的字段不一样 有些二次查询 需要带出id
     */
    @Results(value = {
            @Result(column = "rowKey", property = "rowKey", typeHandler = StringTypeHandler.class),
            @Result(column = "id", property = "id", typeHandler = StringTypeHandler.class),
            @Result(column = "form_data_id", property = "form_data_id", typeHandler = StringTypeHandler.class),
            @Result(column = "form_table_id", property = "form_table_id", typeHandler = StringTypeHandler.class),
            @Result(column = "creator", property = "creator", typeHandler = StringTypeHandler.class),
            @Result(column = "updater", property = "updater", typeHandler = StringTypeHandler.class),
            @Result(column = "flowId", property = "flowId", typeHandler = StringTypeHandler.class),
            @Result(column = "flowStatus", property = "flowStatus", typeHandler = StringTypeHandler.class),
    })
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executePageSelectSql")
    Page<Map<String, Object>> executePageSelectSql(@Param("page") Page page, @Param("sql") String querySql, @Param("params") List<Object> params);

    /**
     * 查询总数 - 直接执行未使用对象处理
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    Integer executeCountSql(@Param("sql") String querySql, @Param("params") List<Object> params);

    /**
     * Rows map to a simple type, so MyBatis takes the first selected column of each row as a Long.
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Long> getCanDelDataIdsProvider(@Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * A single-map return means the query may produce at most one row: no row gives null, and more
     * than one makes MyBatis throw.
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    Map<String, Object> getStatisticalValue(@Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * Follows the same provider path as executeSql; rows come back as maps without the string
     * conversion that executeSelectSql applies.
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Map<String, Object>> executeCalendarSql(@Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * 查询sql返回数据 - 直接执行未使用对象处理
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Map<String, Object>> executeSql(@Param("sql") String querySql, @Param("params") List<Object> params);

    /**
     * Behaves like getStatisticalValue, with the same one-row limit, but reads rowKey, id,
     * form_data_id, form_table_id, creator and updater as strings. Unlike the paging query, it
     * does not map flowId or flowStatus.
     */
    @Results(value = {
            @Result(column = "rowKey", property = "rowKey", typeHandler = StringTypeHandler.class),
            @Result(column = "id", property = "id", typeHandler = StringTypeHandler.class),
            @Result(column = "form_data_id", property = "form_data_id", typeHandler = StringTypeHandler.class),
            @Result(column = "form_table_id", property = "form_table_id", typeHandler = StringTypeHandler.class),
            @Result(column = "creator", property = "creator", typeHandler = StringTypeHandler.class),
            @Result(column = "updater", property = "updater", typeHandler = StringTypeHandler.class),
    })
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    Map<String, Object> getStatisticalValueNoRight( @Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * Returns every grouped row as a map, with the same six columns read as strings.
     */
    @Results(value = {
            @Result(column = "rowKey", property = "rowKey", typeHandler = StringTypeHandler.class),
            @Result(column = "id", property = "id", typeHandler = StringTypeHandler.class),
            @Result(column = "form_data_id", property = "form_data_id", typeHandler = StringTypeHandler.class),
            @Result(column = "form_table_id", property = "form_table_id", typeHandler = StringTypeHandler.class),
            @Result(column = "creator", property = "creator", typeHandler = StringTypeHandler.class),
            @Result(column = "updater", property = "updater", typeHandler = StringTypeHandler.class),
    })
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Map<String, Object>> getGroupCounts(@Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * General row query with the six-column string mapping. executeSql runs the same provider
     * without it, so identifier values there keep whatever type the driver reports.
     */
    @Results(value = {
            @Result(column = "rowKey", property = "rowKey", typeHandler = StringTypeHandler.class),
            @Result(column = "id", property = "id", typeHandler = StringTypeHandler.class),
            @Result(column = "form_data_id", property = "form_data_id", typeHandler = StringTypeHandler.class),
            @Result(column = "form_table_id", property = "form_table_id", typeHandler = StringTypeHandler.class),
            @Result(column = "creator", property = "creator", typeHandler = StringTypeHandler.class),
            @Result(column = "updater", property = "updater", typeHandler = StringTypeHandler.class),
    })
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Map<String, Object>> executeSelectSql(@Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * Like getCanDelDataIdsProvider, this takes each row's first column as a Long.
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Long> selectIsParentByDataIds(@Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * Returns raw column maps with no string conversion.
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Map<String, Object>> getImpUpdateIds(@Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * Single-map return: at most one row is allowed, and no row gives null.
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    Map<String, Object> getEbuilderName(@Param("sql") String sql, @Param("params") List<Object> params);

    /**
     * Each row's first column is read as a Long.
     */
    @SelectProvider(type = EbuilderSqlProvider.class, method = "executeSelectSql")
    List<Long> getDataIds(@Param("sql") String sql, @Param("params") List<Object> params);
}
