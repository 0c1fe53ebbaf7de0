/*
 * Declares the MyBatis statements for importing data: writing and updating rows in a named table,
 * reading import configuration, looking up a route or module flag for a service, running SQL text,
 * and rolling back or undoing imported rows. The SQL lives in the mapped statements, which receive
 * each argument under its @Param name. Many arguments are SQL fragments or whole statements passed
 * as plain strings, so the mapped statement decides how they are placed into the query. The
 * default methods wrap real statements: the short lookups pass null for the missing schema or
 * ietype, and the service lookups cut a list result down to its first element or null.
 */
package com.zalmevel.ebuilder.common.installer.dao;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.common.bean.ContrastExportConfig;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;

@Repository
@Mapper
public interface ImportDatasMapper {


    /**
     * name:saveData(将数据导入到目标表中)
     */
    void saveData(@Param("tableName") String tableName, @Param("fieldContent") String fieldContent, @Param("valueContent") String valueContent);


    /**
     * name:getFieldsByTablename(根据表名获取所有字段)
     */
    public default List<Map<String, String>> getFieldsByTablename(@Param("tableName") String tableName) {
        // Delegates with a null schema, so the mapped statement must itself handle a missing
        // schema, for example by falling back to the current one.
        return this.getFieldsByTablename(null, tableName);
    }

    /**
     * Each map in the result is one row returned by the statement, keyed by column label.
     */
    public List<Map<String, String>> getFieldsByTablename(@Param("schema") String schema,
                                                          @Param("tableName") String tableName);



    /**
     * name:getExportConfigList(获取数据库中导入配置的数据)
     */
    public default List<ExportConfig> getExportConfigList(@Param("module") String module) {
        // Same pattern as the field lookup: a null ietype is passed on, and the mapped statement
        // decides whether null means no filter on ietype.
        return this.getExportConfigList(module, null);
    }

    public List<ExportConfig> getExportConfigList(@Param("module") String module, @Param("ietype") String ietype);


    /**
     * Takes no arguments, so any filtering is fixed inside the mapped statement.
     */
    List<ExportConfig> queryAllExportConfig();

    List<ContrastExportConfig> getContrastExportConfigList(@Param("module") String module, @Param("ietype") String ietype);

    /**
     * Declared to return a single raw Map, so MyBatis returns null when no row matches and throws
     * TooManyResultsException if more than one row comes back.
     */
    Map queryByNameAndTenantKey(@Param("name") String name, @Param("tenantKey") String tenantKey);

    /**
     * name:updateData(更新数据)
     */
    void updateData(@Param("tableName") String tableName, @Param("updatePart") String updatePart,
                    @Param("wherePart") String wherePart);


    /**
     * name:saveRecordDetail(保存日志记录)
     */
    void saveRecordDetail(EbuilderInstallerRecordDetail detail);


    /**
     * Single-row lookup like queryByNameAndTenantKey: null on no match, and an exception from
     * MyBatis on several matches.
     */
    Map queryById(@Param("id") String id);

    /**
     * executeSql(回调执行语句)
     */

    int executeSql(@Param("sqlParam") String sqlParam);


    /**
     * The whole list is bound under one name, sqlParam. The int is whatever count the mapped
     * statement reports for the batch.
     */
    int executeBatchUpdateSql(@Param("sqlParam") List<String> sqlParam);


    /**
     * The set is bound as ieTypeSet for the statement to iterate over. What an empty set yields is
     * up to that statement.
     */
    List<ExportConfig> queryAllConfigByIeType(@Param("ieTypeSet") Set<String> ieTypeSet);



    /**
     * 回滚目标数据
     */
    int rollBackUpdate(@Param("tableName") String tableName,
                       @Param("primaryKey") String primaryKey,
                       @Param("deleteList") List<String> deleteList);


    /**
     * 回滚单条数据
     */
    int rollBackUpdateOne(@Param("tableName") String tablename,
                          @Param("primaryKey") String primaryKey,
                          @Param("id") String id);



    int executeCountSql(@Param("sql") String sqlParam);


    /**
     * name:getRouteByService(根据服务名获取路由)
     * param: serviceName(服务名)
     * return: 相应的路由，没有时返回null
     */
    public default String getRouteByService(String serviceName) {
        // The list statement is the source of truth. This wrapper only picks one value from it.
        List<String> tempList = this.getRouteByServiceDao(serviceName);
        // CollectionUtils.isEmpty is true for both null and an empty list, so either case returns
        // null rather than throwing.
        if (CollectionUtils.isEmpty(tempList)) {
            return null;
        }
        // Only the first row counts: a result of ["r1", "r2"] returns "r1", and the order is
        // whatever the statement returns.
        return tempList.get(0);
    }

    /**
     * Exposed separately so the default method above can wrap it. Callers wanting all matches use
     * it directly.
     */
    public List<String> getRouteByServiceDao(@Param("serviceName") String serviceName);


    /**
     * name:getModuleFlagByService(根据服务名获取模块标识)
     * param: serviceName(服务名)
     * return: 相应的模块标识，没有时返回null
     */
    public default String getModuleFlagByService(String serviceName) {
        // Same first-or-null rule as getRouteByService, applied to the module-flag statement.
        List<String> tempList = this.getModuleFlagByServiceDao(serviceName);
        if (CollectionUtils.isEmpty(tempList)) {
            return null;
        }

        return tempList.get(0);
    }


    /**
     * Raw list behind getModuleFlagByService. It may hold zero, one or several flags.
     */
    List<String> getModuleFlagByServiceDao(@Param("serviceName") String serviceName);

    /**
     * Takes a list of ietypes bound as ietypes, unlike the single-ietype getExportConfigList.
     */
    public List<ExportConfig> getMutiExportConfigList(@Param("ietypes") List<String> ietypes);

    /**
     * 根据表名查询导入配置id
     */
    public List<Long> queryExportConfigIdByTbName(@Param("tableName") String tableName);

    /**
     * Takes no arguments and returns one string per row.
     */
    List<String> selectDataModelEbappIdTable();

    /**
     * 获取流程配置
     */
    public List<ContrastExportConfig> getWorkFlowCompareList();

    /**
     * 获取表单配置
     */
    public List<ContrastExportConfig> getEbFormCompareList();

    /**
     * 根据main_index_id批量查询国际化id
     */
    List<Map<String,Object>> batchQueryI18nIdByIndexId(@Param("set")List<Long> mainIndex, @Param("tenantKey") String tenantKey);


    /** Deletes the rows of a table that meet the condition (the undo of an old import). */
    void undoDatas(@Param("tableName") String tableName, @Param("primaryKey") String primaryKey, @Param("condition") String condition);
}
