/*
 * Declares runtime form operations: building tree nodes level by level, searching and sorting tree
 * data, reading mind map nodes, and reading objects, fields, data rows, file rights and data
 * permissions. The eight tree methods that take an EbTreeRuntimeContext get its refresh filters by
 * key, and several also take a DataSource for sub nodes. The two mind map methods share one
 * parameter list and answer MindMapVo nodes. Other methods are scoped by a tenant key, an employee
 * or an object id.
 */
package com.zalmevel.ebuilder.form.client.service.emobile;

import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapVo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfOption;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.fileright.RuntimeFileRightResult;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface EbFormRuntimeService {

    /**
     * Takes the current node with its primary, show and previous maps and answers WeaTreeNode
     * children; preIdList and primaryIdList are id lists passed along by the caller.
     */
    List<WeaTreeNode> findChildrenNode(EbTreeRuntimeContext context, Map<String, Object> primaryMap, Map<String, Object> showMap, Map<String, Object> preMap, int defaultExpandedLevel, List<String> preIdList, List<Map<String, Object>> nextNode, Map<String, Object> currentNode, String tenantKey, String compId, List<String> primaryIdList, Map<String, Object> selectFieldMap);

    /**
     * Shares preIdList and compId with findChildrenNode and adds the upper node's primary field,
     * its object id and the DataSource of sub nodes.
     */
    List<WeaTreeNode> nextNodeData(EbTreeRuntimeContext context, List<Map<String, Object>> nextNodes, String tenantKey, int defaultLevel, List<String> preIdList, List<WeaTreeNode> childrenNode, Map<String, Object> supNodePrimaryField, String supObjId, String compId, DataSource subDataSource);

    List<WeaTreeNode> getCurrentNodeData(EbTreeRuntimeContext context, String detailid, String supid, String primaryKeyId, boolean isSelectField);

    List<WeaTreeNode> getNextLevelTreeNode(EbTreeRuntimeContext context, List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, boolean isSelectField, DataSource subDataSource);

    /**
     * Answers one map for a search text within a node; map, set and rightMap are caller-owned
     * collections passed by reference, so an implementation may fill them.
     */
    Map<String, Object> searchTreeNodeData(EbTreeRuntimeContext context, Map<String, Object> node, String tenantKey, String preId, String search, Map<String, Map<String, Object>> map, Set<String> set, Map<String, Object> supNodePrimaryField, String supObjId, String supNodeId, Map<String, Map<String, Object>> rightMap, DataSource subDataSource);

    Map<String, Map<String, Object>> newSortIconAndActionData(EbTreeRuntimeContext context, Map<String, Object> node);

    /**
     * Takes first-level data as a list of maps from string to id lists and answers node maps.
     */
    List<Map<String, Object>> doSortFirstNodeTree(EbTreeRuntimeContext context, Map<String, Object> node, List<Map<String, List<String>>> firstNodeData);

    /**
     * Takes the arguments of getNextLevelTreeNode except isSelectField, and answers a WeaTreeNode
     * list like it.
     */
    List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(EbTreeRuntimeContext context, List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, DataSource subDataSource);

    Map<String, Object> getEbuilderNames(List<String> values, String ebuilderObjId, SimpleEmployee user,List<FieldColumn> fieldIds);

    Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String ebuilderObjId, Long appId);

    Map<String, List<String>> getFormTreeRight(Obj obj, SimpleEmployee user, String currentNodeId, List<String> dataIdList, Map<String,Object> nodeRightMap);

    boolean checkIsPhysicalTableByObjId(Long objId);

    Map<String, Object> getFieldById(Long fieldId, String tenantKey);

    boolean validateDataCreatePermission(SimpleEmployee user, Long objId);

    List<EbdfOption> selectSystemOptionsByField(String fieldId, String tenantKey);

    /**
     * Takes the same parameters as getMindMapNextNodeData; nodeFloor is an int level, the same
     * type MindMapVo stores as floor.
     */
    List<MindMapVo> getMindMapCurrentNodeData(String pageId, String compId, String nodeId, String supDataId, int nodeFloor, Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init, Map<String, Object> nodeTreeInfo, Map<String, String> nodeIdPidMap, SimpleEmployee user);

    List<MindMapVo> getMindMapNextNodeData(String pageId, String compId, String nodeId, String supDataId, int nodeFloor, Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init, Map<String, Object> nodeTreeInfo, Map<String, String> nodeIdPidMap, SimpleEmployee user);

    Long getObjIdByDataId(String tenantKey, Long objId);

    Obj selectByPrimaryKey(Long objId, String tenantKey);

    Map<String, String> getFieldsIdToNameMap(Long formId, SimpleEmployee simple);

    List<Permission> getDataPermissionsForSharedContainsWorkflow(String tenantKey, Long objId);

    /**
     * Takes a permission, the object, the yun data table name, a physical table name with its
     * alias and a SQL condition fragment, and answers data ids as Long.
     */
    List<Long> getDataIdForCondition(Permission permission, Long objId, String yunDataTableName, String tableName, String physicalTableAlias, String conditionSql);

    boolean isFlowData(boolean isPhysicalTable, String tenantKey, Long dataId);

    List<Long> getWorkflowPermissionDataIds(Permission orgPermission, Obj obj, String actualDataId, boolean isFlowData);

    /**
     * Answers a file's runtime rights for an employee; otherParam carries extra request values and
     * tenantKey scopes the lookup.
     */
    RuntimeFileRightResult getRuntimeFileRightResult(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam,String tenantKey);

    void createPermissionTable(String appId, String tableName, String permissionShare);

    Map<String, Object> getSimpleDataBeanByDataId(boolean isPhysical, String tableName, Long dataId, String tenantKey, Integer deleteType);

    List<Map<String, Object>> getEbuilderFieldPermissionBean(Permission orgPermission, Obj obj, Map<String, Boolean> dataFlowMap);

    /**
     * Looks up an action by its type and id; getObjByActionId takes the same key and answers an
     * Obj instead.
     */
    BaseAction getBaseActionByActionId(String type, Long actionId, String tenantKey);

    Obj getObjByActionId(String type, Long actionId, String tenantKey);

    List<Field> getAllFieldContainsDetailDataId(Long sourceObjId, List<Long> sourceFieldIds,SimpleEmployee user);

    List<EbdfData> getSystemFieldValueByFormDataIds(List<Long> formDataIds, String tenantKey);

    List<FormData> listFormDataContainsDataDetailsByIds(List<Long> dataIds, Long formId, SimpleEmployee employee);

    /**
     * Physical-table form of getFormDataIdByIds, with the same tenant and data-id arguments and
     * the same list of Long maps.
     */
    List<Map<String, Long>> getFormDataIdByIds4Physical(String tenantKey, List<Long> dataIds);

    List<Map<String, Long>> getFormDataIdByIds(String tenantKey, List<Long> dataIds);

    /**
     * Takes data ids where getSystemFieldValueByFormDataIds takes form data ids, and answers the
     * same EbdfData list type.
     */
    List<EbdfData> getSystemFieldValueByIds(List<Long> dataIds, String tenantKey);
}
