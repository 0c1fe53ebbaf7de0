package com.zalmevel.ebuilder.datasource.api.dao;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.zalmevel.common.component.table.page.Page;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Runs the SQL that the logic-table SQL generators build (the statement text is theirs; its
 * values were bound into it by the generator) and reads column metadata.
 */
@Mapper
public interface DatasourceDaoMapper {

    String dbVersion();

    /**
     * Null when the statement yields no row, since the result is a boxed Integer.
     */
    Integer getCountData(@Param("sql") String sql);

    /**
     * One row as column name to value. It is null when there is no row, and more than one row
     * fails.
     */
    Map<String, Object> getStatData(@Param("sql") String sql);

    List<Map<String, Object>> getListDataWithoutPage(@Param("sql") String sql);

    Page<Map<String, Object>> getListData(IPage<?> page, @Param("sql") String sql);

    Page<Map<String, Object>> getChartData(IPage<?> page, @Param("sql") String sql);

    /**
     * Column name ("fieldName") and data type ("fieldType") of a table.
     */
    List<Map<String, String>> getFieldsByTableNameByDataType(@Param("tableName") String tableName, @Param("schema") String schema);
}
