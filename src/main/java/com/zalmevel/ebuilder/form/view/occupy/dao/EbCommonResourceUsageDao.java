/*
 * MyBatis mapper for ResourceUsage records, with each keyed lookup scoped by a tenant key. It
 * covers insert, fetch by id, rename, delete, and listing by object or by several ids. It also has
 * generic methods that run caller-built SQL with positional parameters through
 * EbuilderSqlProvider.
 */
package com.zalmevel.ebuilder.form.view.occupy.dao;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewRequestDto;
import com.zalmevel.ebuilder.form.base.utils.provider.EbuilderSqlProvider;
import com.zalmevel.ebuilder.form.common.entity.advancedview.occupy.ResourceUsage;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.type.StringTypeHandler;

@Mapper
public interface EbCommonResourceUsageDao {
    public int insert(ResourceUsage resourceUsage);

    public ResourceUsage getById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    void updateNameVersion2(ViewRequestDto viewRequestDto);

    /**
     * Besides id and tenant, the caller must supply the update time the statement receives.
     */
    public void deleteById(@Param("id") Long id, @Param("updateTime") Timestamp updateTime,
            @Param("tenantKey") String tenantKey);

    /**
     * thirdPartyFlag is passed to the query along with the object id, so callers must supply it
     * even for ordinary objects.
     */
    public List<ResourceUsage> getListByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey,
            @Param("thirdPartyFlag")Integer thirdPartyFlag);
    
    @SelectProvider(type = EbuilderSqlProvider.class,method = "executePageSelectSql")
    @Results({
        // These six columns are read as strings through StringTypeHandler. Any other column keeps
        // the type the JDBC driver returns.
        @Result(property = "rowKey", column = "rowKey",typeHandler = StringTypeHandler.class),
        @Result(property = "id", column = "id",typeHandler = StringTypeHandler.class),
        @Result(property = "form_data_id", column = "form_data_id",typeHandler = StringTypeHandler.class),
        @Result(property = "form_table_id", column = "form_table_id",typeHandler = StringTypeHandler.class),
        @Result(property = "creator", column = "creator",typeHandler = StringTypeHandler.class),
        @Result(property = "updater", column = "updater",typeHandler = StringTypeHandler.class)
    })
    @Deprecated
    Page<Map<String, Object>> executePageSelectSql(@Param("page")Page page, @Param("sql")String sql, @Param("params")List<Object> params);

    /**
     * Uses the same provider method as executeSelectSql. The single result is mapped to an
     * Integer, so the SQL should return exactly one count value.
     */
    @SelectProvider(type = EbuilderSqlProvider.class,method = "executeSelectSql")
    @Deprecated
    Integer executeCountSql(@Param("sql")String sql, @Param("params")List<Object> params);
    @SelectProvider(type = EbuilderSqlProvider.class,method = "executeSelectSql")
    @Deprecated
    public List<Map<String, Object>> executeSelectSql(@Param("sql")String sql, @Param("params")List<Object> params);
    
    /**
     * Returns one row as a map. Under MyBatis, a query yielding more than one row fails here
     * instead of being truncated.
     */
    @SelectProvider(type = EbuilderSqlProvider.class,method = "executeSelectSql")
    @Deprecated
    Map<String,Object> getStatisticalValue(@Param("sql")String sql, @Param("params")List<Object> params);

	/**
	 * Batch counterpart of getById, taking a list of ids for one tenant.
	 */
	List<ResourceUsage> getListByIds(@Param("ids")List<Long> ids,@Param("tenantKey")String tenantKey);

}
