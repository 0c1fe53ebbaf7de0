/*
 * Declares the form data-set operations behind kanban boards, calendars, trees, mind maps, lists,
 * option menus and search history, plus SQL permission checks. Most calls take and return loose
 * Map<String, Object> values, so the keys each one reads and writes are fixed by its
 * implementation, not here. A few take typed inputs instead: SqlPermissionEntity for the
 * permission calls, TableQuery and FieldQuery for tables and fields, and FieldOptionQueryDto for
 * field options.
 */
package com.zalmevel.ebuilder.datasource.api.service;

import java.util.Map;
import java.util.List;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.FieldQuery;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.component.table.WeaTable;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
public interface EbFormDatasetService {

    Map<String, Object> addCard(Map<String, Object> map);

    Map<String, Object> addGroup(Map<String, Object> map);

    Boolean addSearchHistory(Map<String, Object> map);

    Map<String, Object> checkCondtition(Map<String, Object> map);

    /**
     * One of three calls taking a SqlPermissionEntity; sqlPermissionCheck answers only a Boolean,
     * while this one and operateData answer a map.
     */
    Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity);

    Map<String, Object> deleteCards(Map<String, Object> map);

    Map<String, Object> deleteGroup(Map<String, Object> map);

    /**
     * Takes the history entry's id as a separate Long alongside the parameter map.
     */
    Boolean deleteSearchHistory(Map<String, Object> map, Long dataId);

    Map<String, Object> dragCard(Map<String, Object> map);

    Map<String, Object> dragOption(Map<String, Object> map);

    Map<String, Object> getApprovalListData(Map<String, Object> map);

    Map<String, Object> getCalendarData(Map<String, Object> map);

    Map<String, Object> getCalendarFilters(Map<String, Object> map);

    /**
     * Unlike the map-based calls, takes the object id and the table, query and extra parameters as
     * separate arguments.
     */
    Map<String, Object> getDatas(Long objId, String dataTable, String query, String otherParam);

    /**
     * Shares objId and query with getDatas and getDatasStat, but has no table or extra parameters.
     */
    Map<String, Object> getDatasGroupStat(Long objId, String query);

    Map<String, Object> getDatasStat(Long objId, String query);

    Map<String, Object> getExtraCardInfo(Map<String, Object> map);

    List<Map<String, Object>> getFieldOptions(FieldOptionQueryDto fieldOptionQueryDto);

    List<Map<String, Object>> getFields(FieldQuery fieldQuery);

    Map<String, Object> getFieldsOptionList(Map<String, Object> map);

    List<Map<String, Object>> getInitMindMapData(Map<String, Object> map);

    /**
     * Answers tree nodes, as getTreeData and quickSearchTree do.
     */
    List<WeaTreeNode> getInitTreeDatas(Map<String, Object> map);

    Map<String, Object> getKanbanButtons(Map<String, Object> map);

    Map<String, Object> getKanbanData(Map<String, Object> map);

    Map<String, Object> getKanbanMenu(Map<String, Object> map);

    Map<String, Object> getListData(Map<String, Object> map);

    /**
     * Answers with a WeaTable component, where getListData answers with a plain map.
     */
    WeaTable getListDatas(Map<String, Object> map);

    List<Map<String, Object>> getNextMindMapData(Map<String, Object> map);

    Map<String, Object> getOptionMenu(Map<String, Object> map);

    Map<String, Object> getOptions(Map<String, Object> map);

    Map<String, Object> getOrders(Map<String, Object> map);

    /**
     * Paged counterpart of getTables: it takes the same TableQuery but answers a MyBatis-Plus Page
     * instead of a list.
     */
    Page<Map<String, Object>> getPageTables(TableQuery tableQuery);

    Map<String, Object> getQuickSearch(Map<String, Object> map);

    Map<String, Object> getResourceUsageView(Map<String, Object> map);

    Map<String, Object> getSearch(Map<String, Object> map);

    Map<String, Object> getSelectFields(Map<String, Object> map);

    List<Map<String, Object>> getTables(TableQuery tableQuery);

    List<WeaTreeNode> getTreeData(Map<String, Object> map);

    Map<String, Object> getViewDesignerFilters(Map<String, Object> map);

    Map<String, Object> operateData(SqlPermissionEntity sqlPermissionEntity);

    /**
     * Answers a list of maps, where addSearchHistory and deleteSearchHistory answer only a
     * Boolean.
     */
    List<Map<String, Object>> querySearchHistory(Map<String, Object> map);

    List<WeaTreeNode> quickSearchTree(Map<String, Object> map);

    Map<String, Object> saveKanbanOption(Map<String, Object> map);

    Boolean sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity);

    Map<String, Object> transferGroupCard(Map<String, Object> map);

    Map<String, Object> updateGroup(Map<String, Object> map);
}
