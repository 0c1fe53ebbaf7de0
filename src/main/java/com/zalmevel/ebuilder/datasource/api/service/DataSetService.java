/*
 * Contract of the data-set service over every data-source kind. Most operations mirror a
 * DataService method but add a SourceType naming the kind, or take a typed query (TableQuery,
 * GroupQuery, FieldQuery, ExecuteSqlEntity) that bundles those arguments. Names differ in places:
 * getChartDatas, getListDatas and getStatDatas stand against DataService's singular forms.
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
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DSConditionCheckDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldInfoDtos;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.reps.LogicGroupReps;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapDto;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapVo;
import com.zalmevel.ebuilder.form.client.entity.tree.TreeSearchHistoryEntity;
import java.util.List;
import java.util.Map;

/**
 * Contract of the data-set service; implemented by DSServiceImpl.
 */
public interface DataSetService {

    /**
     * SourceType and groupId form; the TableQuery overload carries these plus app, name, ids and
     * paging.
     */
    List<Map<String, Object>> getDataSets(SourceType sourceType, String groupId);

    List<Map<String, Object>> getDataSets(TableQuery tableQuery);

    /**
     * Five loose arguments; TableQuery's sourceType, groupId, name, pageNo and pageSize fields
     * hold the same five values for the other overload.
     */
    Map<String, Object> getDataSetsByPage(SourceType sourceType, String groupId, String name, Integer pageNo, Integer pageSize);

    Map<String, Object> getDataSetsByPage(TableQuery tableQuery);

    /**
     * showSqlDataset is a primitive here but a nullable Boolean in GroupQuery, which also carries
     * appId and dynamic parameters.
     */
    List<Map<String, Object>> getDataGroups(SourceType sourceType, boolean showSqlDataset);

    List<Map<String, Object>> getDataGroups(GroupQuery groupQuery);

    /**
     * The two positional forms differ only by the extra detailGroup flag; both flags are plain
     * boolean, so swapped arguments still compile.
     */
    List<Map<String, Object>> getFields(String mainId, SourceType sourceType, String groupId, boolean filter);

    List<Map<String, Object>> getFields(String mainId, SourceType sourceType, String groupId, boolean detailGroup, boolean filter);

    List<Map<String, Object>> getFields(FieldQuery fieldQuery);

    List<Map<String, Object>> getFieldOptions(SourceType sourceType, String tableId, String fieldId);

    List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto);

    List<Map<String, Object>> getSqlDatas(Map<String, Object> param);

    Map<String, Object> getSqlDatasForList(Map<String, Object> param);

    /**
     * Chart, list and stat data each come as a JSONObject form and a SourceType plus dw QueryDto
     * form; the WithPermission forms return a WeaResult wrapper.
     */
    List<Map<String, Object>> getChartDatas(JSONObject param);

    List<Map<String, Object>> getChartDatas(SourceType sourceType, QueryDto queryDto);

    Map<String, Object> getListDatas(JSONObject param);

    Map<String, Object> getListDatas(SourceType sourceType, QueryDto queryDto);

    WeaResult<Map<String, Object>> getListDatasWithPermission(SourceType sourceType, QueryDto queryDto);

    WeaResult<List<Map<String, Object>>> getChartDataWithPermission(SourceType sourceType, QueryDto queryDto);

    Map<String, Object> getStatDatas(JSONObject param);

    Map<String, Object> getStatDatas(SourceType sourceType, QueryDto queryDto);

    WeaResult<Map<String, Object>> getStatDatasWithPermission(SourceType sourceType, QueryDto queryDto);

    List<Map<String, Object>> getDataSetPermission(String mainId);

    Map<String, Object> getDataSourceName(SourceType sourceType, String sourceId);

    List<WeaTreeNode> getInitTreeDatas(JSONObject param);

    List<WeaTreeNode> quickSearchTree(JSONObject param);

    List<WeaTreeNode> getTreeData(JSONObject param);

    Boolean deleteSearchHistory(JSONObject param);

    List<TreeSearchHistoryEntity> querySearchHistory(JSONObject param);

    List<Map<String, Object>> querySearchHistoryMap(JSONObject param);

    Boolean addSearchHistory(JSONObject param);

    Map<String, Object> getCalendarData(Map<String, Object> param);

    Map<String, Object> getCalendarFilters(Map<String, Object> param);

    Map<String, Object> getResourceUsageView(Map<String, Object> param);

    WeaTable getOccupyBottomList(Map<String, Object> param);

    Map<String, Object> getViewDesignerFilters(Map<String, Object> param);

    Map<String, Object> callApi(SourceType sourceType, QueryDto query);

    Map<String, Object> getApiInfo(SourceType sourceType, String sourceId);

    /**
     * Raw SQL runs through several overloads: by SourceType and groupId, through MyBatis, for
     * query or update, with a format flag, or from an ExecuteSqlEntity for large, batch or
     * transactional runs.
     */
    Map<String, Object> executeSql(SourceType sourceType, String groupId, String sql);

    Map<String, Object> executeSqlWithMyBatis(SourceType sourceType, String groupId, String sql);

    /**
     * Kanban, card and option operations take and return plain maps, so their keys are fixed only
     * by the implementation.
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

    /**
     * A MindMapDto-typed argument selects this overload; the Map overloads below are reached only
     * through a Map-typed reference.
     */
    List<MindMapVo> getInitMindMapData(MindMapDto mindMapDto);

    List<MindMapVo> getNextMindMapData(MindMapDto mindMapDto);

    Map<String, Object> executeForQuery(SourceType sourceType, String groupId, String sql);

    Map<String, Object> executeForQuery(ExecuteSqlEntity entity);

    Map<String, Object> executeForUpdate(SourceType sourceType, String groupId, String sql);

    Map<String, Object> queryForFieldByDataType(SourceType sourceType, String groupId, String table);

    Map<String, Object> queryForFieldByDataType(FieldQueryEntity queryEntity);

    Map<String, Object> execute(SourceType sourceType, String groupId, String sql, Boolean format);

    Map<String, Object> getCountData(SourceType sourceType, QueryDto queryDto);

    Map<String, Object> getApprovalListData(Map<String, Object> param);

    List<LogicGroupReps> getGroupsOfLogic(SourceType sourceType, boolean showSqlDataset);

    Map<String, Object> queryForField(SourceType sourceType, String groupId, String table);

    Map<String, Object> getChartDatasWithCount(SourceType sourceType, QueryDto query);

    List<FieldInfoDto> fieldMapConvert(FieldInfoDtos fieldInfoDtos);

    Map<String, Object> executeForUpdate(ExecuteSqlEntity entity);

    Map<String, Object> executeSql(ExecuteSqlEntity entity);

    Map<String, Object> executeLargeSql(ExecuteSqlEntity entity);

    Map<String, List<Map<String, Object>>> getFieldOptionsList(FieldOptionQueryListDto queryListDto);

    void checkFunction(SourceType sourceType, FuncParamsEntity funcParamsEntity);

    /**
     * The permission checks and operateData take the SqlPermissionEntity alone, with no separate
     * SourceType, since the entity carries its own sourceType.
     */
    Boolean sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity);

    Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity);

    Map<String, Object> operateData(SqlPermissionEntity sqlPermissionEntity);

    Map<String, Object> conditionCheck(DSConditionCheckDto dsConditionCheckDto);

    Map<String, Object> executeBatchLargeSql(ExecuteSqlEntity entity);

    /**
     * isAllData is a boxed Boolean, so null is possible; unlike DataService.callApi, this form
     * declares no checked exceptions.
     */
    Map<String, Object> callApi(SourceType sourceType, QueryDto query, Boolean isAllData);

    List<Map<String, Object>> getInitMindMapData(Map<String, Object> mindMapDto);

    List<Map<String, Object>> getNextMindMapData(Map<String, Object> mindMapDto);

    /**
     * Gives back the SQL text as a String, where the other query methods answer with data maps.
     */
    String getFinalSql(SourceType sourceType, QueryDto query);

    Map<String, Object> executeSqlWithTransaction(ExecuteSqlEntity entity);

    Map<String, Object> getTableById(TableQuery tableQuery);

    /**
     * args is Object[][]: each trailing argument must be an array, none gives an empty outer
     * array, and a bare null binds to args itself rather than to one element.
     */
    Map<String, Object> executeSql(SourceType sourceType, String groupId, String sql, String appId, Object[]... args);

    /**
     * Group listing by a GroupQueryEntity, with no SourceType argument, next to the two
     * getDataGroups forms.
     */
    List<Map<String, Object>> getGroups(GroupQueryEntity groupQuery);

    Map<String, Object> executeSqlAll(ExecuteSqlEntity entity);
}
