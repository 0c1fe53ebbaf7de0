/*
 * Contract of one data-source kind: groups, tables, fields and options, chart, list and stat data,
 * tree, calendar, kanban and mind-map views, permission checks, and SQL or API execution. Many
 * operations come in overloads taking a loose JSONObject or Map, a dw QueryDto, or a typed query
 * object. Only the mind-map Dto methods have bodies: they cast the Dto to a Map, call the abstract
 * map overload and wrap each returned node map in a MindMapVo. No method takes a SourceType; the
 * kind is that of the implementing class.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryListDto;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FieldQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FuncParamsEntity;
import com.zalmevel.ebuilder.datasource.api.entity.GroupQueryEntity;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.reps.LogicGroupReps;
import java.lang.reflect.InvocationTargetException;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapDto;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapVo;
import java.util.ArrayList;
import com.zalmevel.ebuilder.form.client.entity.tree.TreeSearchHistoryEntity;
import java.util.List;
import java.util.Map;

/**
 * One kind of data source (form, logic table, external database, API...), as DataSourceBeanUtil
 * hands it out by SourceType; the kinds extend DataServiceParentImpl.
 */
public interface DataService {

    /**
     * No-argument form; two more overloads take a GroupQueryEntity or a GroupQuery.
     */
    List<Map<String, Object>> getGroups();

    Map<String, Object> getTablesByPage(TableQuery tableQuery);

    List<Map<String, Object>> getTables(String groupId);

    /**
     * A TableQuery carries app, group, name, ids, paging and source kind, where the other overload
     * gets only a groupId.
     */
    List<Map<String, Object>> getTables(TableQuery tableQuery);

    List<Map<String, Object>> getFields(String mainId, String groupId, String appId);

    List<Map<String, Object>> getFields(FieldQuery fieldQuery);

    List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto);

    /**
     * A literal null is ambiguous between this and the QueryDto overload and will not compile
     * without a cast.
     */
    List<Map<String, Object>> getChartData(JSONObject param);

    /**
     * fastjson's JSONObject implements Map<String, Object>, so a JSONObject argument binds to this
     * overload, the more specific type, and only other Map types reach the Map overload of
     * getListData.
     */
    Map<String, Object> getListData(JSONObject param);

    Map<String, Object> getStatData(JSONObject param);

    Map<String, Object> getCountData(QueryDto queryDto);

    List<WeaTreeNode> getInitTreeDatas(JSONObject param);

    List<WeaTreeNode> quickSearchTree(JSONObject param);

    List<WeaTreeNode> getTreeData(JSONObject param);

    /**
     * Search history reads come as TreeSearchHistoryEntity objects or as maps; add and delete
     * report through a boxed Boolean, which can also be null.
     */
    Boolean deleteSearchHistory(JSONObject param);

    List<Map<String, Object>> querySearchHistoryMap(JSONObject param);

    Boolean addSearchHistory(JSONObject param);

    Map<String, Object> getCalendarData(Map<String, Object> param);

    Map<String, Object> getCalendarFilters(Map<String, Object> param);

    Map<String, Object> getResourceUsageView(Map<String, Object> param);

    WeaTable getOccupyBottomList(Map<String, Object> param);

    Map<String, Object> getViewDesignerFilters(Map<String, Object> param);

    /**
     * This QueryDto is the dw one, not the crm QueryDto of the same simple name.
     */
    List<Map<String, Object>> getChartData(QueryDto queryDto);

    Map<String, Object> getListData(QueryDto queryDto);

    Map<String, Object> getStatData(QueryDto queryDto);

    Map<String, Object> getApprovalListData(Map<String, Object> param);

    /**
     * The kanban, card and option operations take and return plain maps, so their keys are fixed
     * only by each implementation.
     */
    Map<String, Object> getKanbanData(Map<String, Object> param);

    Map<String, Object> addGroup(Map<String, Object> param);

    Map<String, Object> updateGroup(Map<String, Object> param);

    Map<String, Object> deleteGroup(Map<String, Object> param);

    Map<String, Object> getButtons(Map<String, Object> param);

    Map<String, Object> getOptions(Map<String, Object> param);

    Map<String, Object> getQuickSearch(Map<String, Object> param);

    Map<String, Object> getSearch(Map<String, Object> param);

    Map<String, Object> getOrders(Map<String, Object> param);

    Map<String, Object> addCard(Map<String, Object> param);

    Map<String, Object> deleteCards(Map<String, Object> param);

    Map<String, Object> dragCard(Map<String, Object> param);

    Map<String, Object> transferGroupCard(Map<String, Object> param);

    Map<String, Object> saveKanbanOption(Map<String, Object> param);

    Map<String, Object> getSelectFields(Map<String, Object> param);

    Map<String, Object> dragOption(Map<String, Object> param);

    Map<String, Object> getKanbanMenu(Map<String, Object> param);

    Map<String, Object> getOptionMenu(Map<String, Object> param);

    Map<String, Object> getListData(Map<String, Object> param);

    Map<String, Object> getExtraCardInfo(Map<String, Object> param);

    Map<String, Object> getCharDatasWithCount(QueryDto queryDto);

    List<FieldInfoDto> fieldMapConvert(FieldInfoDtos fieldInfoDtos);

    Map<String, List<Map<String, Object>>> getFieldOptionsList(FieldOptionQueryListDto queryListDto);

    /**
     * Three SqlPermissionEntity operations: a yes/no check, a check answering with a map, and
     * operateData.
     */
    Boolean sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity);

    Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity);

    Map<String, Object> operateData(SqlPermissionEntity sqlPermissionEntity);

    Map<String, Object> conditionCheck(DSConditionCheckDto dsConditionCheckDto);

    List<Map<String, Object>> getInitMindMapData(Map<String, Object> mindMapDto);

    List<Map<String, Object>> getNextMindMapData(Map<String, Object> mindMapDto);

    /**
     * SQL execution comes in pairs: one form takes a groupId and raw SQL text, another an
     * ExecuteSqlEntity.
     */
    List<Map<String, Object>> getSqlData(Map<String, Object> param);

    Map<String, Object> executeSql(String groupId, String sql);

    Map<String, Object> executeForUpdate(ExecuteSqlEntity entity);

    Map<String, Object> executeForQuery(String groupId, String sql);

    Map<String, Object> executeForQuery(ExecuteSqlEntity entity);

    /**
     * format is a boxed Boolean, so null is a third value besides true and false.
     */
    Map<String, Object> execute(String groupId, String sql, Boolean format);

    Map<String, Object> executeSql(ExecuteSqlEntity entity);

    /**
     * Declares four reflective checked exceptions, so every caller must catch or rethrow them; the
     * isAllData overload declares the same four.
     */
    Map<String, Object> callApi(QueryDto queryDto) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException ;

    Map<String, Object> getApiInfo(String sourceId);

    List<Map<String, Object>> getGroups(GroupQueryEntity groupQuery);

    List<Map<String, Object>> getDataSetPermission(String mainId);

    Map<String, Object> getDataSourceName(String sourceId);

    Map<String, Object> getSqlDataForList(Map<String, Object> param);

    String getFinalSql(QueryDto queryDto);

    List<Map<String, Object>> getGroups(GroupQuery groupQuery);

    Map<String, Object> callApi(QueryDto queryDto, Boolean isAllData) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    void checkFunction(FuncParamsEntity funcParamsEntity);

    Map<String, Object> executeBatchLargeSql(ExecuteSqlEntity entity);

    Map<String, Object> executeForUpdate(String groupId, String sql);

    Map<String, Object> executeLargeSql(ExecuteSqlEntity entity);

    Map<String, Object> executeSqlWithMyBatis(String groupId, String sql);

    Map<String, Object> executeSqlWithTransaction(ExecuteSqlEntity entity);

    /**
     * The WithPermission forms wrap their answer in a WeaResult instead of returning the bare list
     * or map.
     */
    WeaResult<List<Map<String, Object>>> getChartDataWithPermission(QueryDto queryDto);

    List<LogicGroupReps> getGroupsOfLogic();

    WeaResult<Map<String, Object>> getListDatasWithPermission(QueryDto queryDto);

    WeaResult<Map<String, Object>> getStatDatasWithPermission(QueryDto queryDto);

    Map<String, Object> queryForField(String groupId, String table);

    Map<String, Object> queryForFieldByDataType(FieldQueryEntity queryEntity);

    Map<String, Object> getTableById(TableQuery tableQuery);

    List<TreeSearchHistoryEntity> querySearchHistory(JSONObject param);

    /**
     * The mind map nodes for a MindMapDto (a map of the request parameters).
     */
    default List<MindMapVo> getInitMindMapData(MindMapDto mindMapDto) {
        // The cast gives the argument a static Map type, so overload resolution picks the abstract
        // Map method; passing the Dto uncast would call this default again and recurse without
        // end. A Dto that is not a Map throws ClassCastException here.
        return toVo(getInitMindMapData((Map<String, Object>) mindMapDto));
    }

    /**
     * Same cast-and-wrap route as getInitMindMapData, through the abstract getNextMindMapData.
     */
    default List<MindMapVo> getNextMindMapData(MindMapDto mindMapDto) {
        return toVo(getNextMindMapData((Map<String, Object>) mindMapDto));
    }

    /**
     * A null node list yields an empty list, never null; each node map is copied with putAll into
     * a new MindMapVo in list order, so the Vo shares its value objects with the source map.
     */
    static List<MindMapVo> toVo(List<Map<String, Object>> nodes) {
        List<MindMapVo> result = new ArrayList<>();
        if (nodes != null) {
            for (Map<String, Object> node : nodes) {
                MindMapVo vo = new MindMapVo();
                vo.putAll(node);
                result.add(vo);
            }
        }
        return result;
    }
}
