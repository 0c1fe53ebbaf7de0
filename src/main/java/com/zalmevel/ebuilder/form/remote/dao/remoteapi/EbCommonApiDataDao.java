/*
 * MyBatis mapper for interface data: a paged select over a caller-supplied SQL string and a lookup
 * of field options.
 */
package com.zalmevel.ebuilder.form.remote.dao.remoteapi;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleOption;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>Description: 接口数据Dao层</p>
 *
 */
@Mapper
public interface EbCommonApiDataDao {

    /**
     * Runs the given SQL paged by page and returns each row as a column-to-value map.
     */
    @Deprecated
    Page<Map<String, Object>> executePageSelectSql(Page page, @Param("sql") String sql);

    /**
     * Filters options by tenant, object ids passed as one string, a list of field ids, a name and
     * an order type.
     */
    List<SimpleOption> getFieldOptions(@Param("tenantKey") String tenantKey, @Param("objIds") String objIds, @Param("fieldIds") List<String> fieldIds, @Param("name") String name, @Param("orderType") String orderType);
}
