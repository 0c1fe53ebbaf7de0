/*
 * Routes form-runtime requests for tree nodes, mind maps, field lookups, permissions and form data
 * to a remote EbFormRuntimeService chosen per application. Each working method first gets an appId
 * in one of four ways: as a parameter, from a node configuration map through
 * EbRuntimeHelper.extractAppIdFromNodeConfig, from Obj.getAppId, or by parsing a string. It then
 * asks the inherited getRealRpcService for that application's service and returns the remote
 * result unchanged. Overloads that lack an appId are kept. All of them throw
 * NotImplementedException except validateDataCreatePermission, which returns false. The class
 * declares no fields of its own, so calls share no state here.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapVo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.emobile.EbFormRuntimeService;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfOption;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptExport;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptShare;
import com.zalmevel.ebuilder.form.common.entity.fileright.RuntimeFileRightResult;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Service;

/**
 * 表单运行态RPC服务
 */
@Service
public class EbFormRuntimeRPCService extends EbAbstractRPCService {

    // ebuilder
    public List<WeaTreeNode> findChildrenNode(EbTreeRuntimeContext context, Map<String, Object> primaryMap, Map<String, Object> showMap, Map<String, Object> preMap,
                                              int defaultExpandedLevel, List<String> preIdList, List<Map<String, Object>> nextNode,
                                              Map<String, Object> currentNode, String tenantKey, String compId, List<String> primaryIdList,
                                              Map<String, Object> selectFieldMap) {
        // The appId is read from currentNode, not from nextNode. The child lookup for every entry
        // in nextNode is therefore served by the application that owns the current node.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(currentNode);
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        // All twelve arguments go through unchanged, including currentNode, which was just used
        // for routing; the returned list is not filtered here.
        return ebFormRuntimeService.findChildrenNode(context, primaryMap, showMap, preMap, defaultExpandedLevel, preIdList, nextNode, currentNode, tenantKey, compId, primaryIdList, selectFieldMap);
    }



    /**
     * Without an appId or a subDataSource this overload cannot select a target service. Every call
     * throws NotImplementedException, so callers need the overload below.
     */
    @Deprecated
    public List<WeaTreeNode> nextNodeData(EbTreeRuntimeContext context, List<Map<String,Object>> nextNodes,  String tenantKey,int defaultLevel,
                                    List<String> preIdList,List<WeaTreeNode> childrenNode, Map<String,Object> supNodePrimaryField, String supObjId, String compId) {
        throw new NotImplementedException();
    }

    /**
     * 根据节点配置 获取子节点数据 判断是否有子节点
     *
     * @param context
     * @param nextNodes
     * @param tenantKey
     * @param defaultLevel
     * @param preIdList
     * @param childrenNode
     * @param supNodePrimaryField 上级节点查询条件值
     * @param supObjId            上级节点事项ID
     * @param compId              页面ID
     * @param subDataSource  数据源中间层, appId -> dataSourceId
     * @return
     */
    public List<WeaTreeNode> nextNodeData(EbTreeRuntimeContext context, List<Map<String,Object>> nextNodes,  String tenantKey,int defaultLevel,
                                    List<String> preIdList,List<WeaTreeNode> childrenNode, Map<String,Object> supNodePrimaryField, String supObjId, String compId,
                                          DataSource subDataSource) {
        // Routing uses only the first entry of nextNodes, so an empty list throws
        // IndexOutOfBoundsException before any remote call. With nodes from apps 7 and 9 in that
        // order, the whole list, the app-9 node included, goes to app 7's service.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextNodes.get(0));
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        // subDataSource is forwarded untouched; this method does not consult it for routing.
        return ebFormRuntimeService.nextNodeData(context, nextNodes, tenantKey, defaultLevel, preIdList, childrenNode, supNodePrimaryField, supObjId, compId, subDataSource);
    }

    /**
     * Takes no appId, so every call throws NotImplementedException; the working overload adds
     * appId just before isSelectField.
     */
    @Deprecated
    public List<WeaTreeNode> getCurrentNodeData(EbTreeRuntimeContext context, String detailid, String supid, String objId, boolean isSelectField) {
        throw new NotImplementedException();
    }

    /**
     * 获取当前节点的树节点数据
     * @param context
     * @param detailid  明细表ID
     * @param supid  上级节点的选择ID
     * @param objId 当前节点的事项ID
     * @param appId
     * @param isSelectField 选择框字段 ：true，名称字段 ： false
     * @return
     */
    public List<WeaTreeNode> getCurrentNodeData(EbTreeRuntimeContext context, String detailid, String supid, String objId,
            Long appId, boolean isSelectField) {
        // Here the caller gives appId directly instead of a node config. It only chooses the
        // service and is not forwarded, since the remote getCurrentNodeData takes the original
        // five arguments.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getCurrentNodeData(context, detailid, supid, objId, isSelectField);
    }



    /**
     * Has neither subDataSource nor node-based routing, and every call throws
     * NotImplementedException.
     */
    @Deprecated
    public List<WeaTreeNode> getNextLevelTreeNode(EbTreeRuntimeContext context, List<WeaTreeNode> tlist,
                                            Map<String, Object> nextLevelNode,
                                            String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId,boolean isSelectField) {
        throw new NotImplementedException();
    }

    /**
     * 根据上级ID， 上级主键字段， 上级事项ID，上级节点名称字段集合，该节点来显示对应的数据
     * @param tlist
     * @param nextLevelNode  下级节点配置值
     * @param detailid     明细表ID
     * @param supid        对应上级ID
     * @param supPrimaryKey   上级主键字段
     * @param supPrimaryKeyType  上级主键字段类型
     * @param supObjId    上级事项ID
     * @param isSelectField 选择框字段 ：true，名称字段 ： false
     * @param subDataSource  数据源中间层, appId -> dataSourceId
     * @return
     */
    public List<WeaTreeNode> getNextLevelTreeNode(EbTreeRuntimeContext context, List<WeaTreeNode> tlist,
                                                  Map<String, Object> nextLevelNode,
                                                  String detailid, String supid, String supPrimaryKey,
                                                  String supPrimaryKeyType, String supObjId, boolean isSelectField,
                                                  DataSource subDataSource) {
        // appId comes from nextLevelNode, the child-level config. A child level held in another
        // application is therefore fetched from that application's service rather than the
        // parent's.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextLevelNode);
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        // supPrimaryKey and supPrimaryKeyType are adjacent Strings, so swapping them still
        // compiles but sends the wrong values; keep the remote parameter order exactly.
        return ebFormRuntimeService.getNextLevelTreeNode(context, tlist, nextLevelNode, detailid, supid, supPrimaryKey,
                supPrimaryKeyType, supObjId, isSelectField, subDataSource);
    }


    /**
     * Unlike the overload below, this one takes no subDataSource, and it throws
     * NotImplementedException on every call.
     */
    public Map<String, Object> searchTreeNodeData(EbTreeRuntimeContext context, Map<String, Object> node, String tenantKey, String preId,
                                            String search, Map<String,Map<String,Object>> map,Set<String> set, Map<String,Object> supNodePrimaryField, String
                                                          supObjId, String supNodeId, Map<String,Map<String,Object>> rightMap) {
        throw new NotImplementedException();
    }

    /**
     * 根据搜索内容，查询树ID，子集树ID，showid  对应权限
     * @param node
     * @param tenantKey
     * @param preId             树ID
     * @param search            搜索内容
     * @param map               该节点加上前面所有节点的树ID和子集树ID的对应权限，key-> 节点号 ； value-> tree数据 : map ; 对应树ID ： 对应权限
     * @param set               key : firstShowId，S
     * @param supNodePrimaryField 上级节点查询条件值
     * @param supObjId          上级节点事项ID
     * @param supNodeId         上级节点号
     * @param subDataSource  数据源中间层, appId -> dataSourceId
     * @return                  获取该节点的搜索对应的map集合
     */
    public Map<String, Object> searchTreeNodeData(EbTreeRuntimeContext context, Map<String, Object> node, String tenantKey, String preId, String search, Map<String,
            Map<String,Object>> map,Set<String> set, Map<String,Object> supNodePrimaryField, String
            supObjId, String supNodeId, Map<String,Map<String,Object>> rightMap,
            DataSource subDataSource) {
        // The config of the node being searched decides which application's service runs the
        // search. map, set and rightMap are passed through as received.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(node);
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.searchTreeNodeData(context, node, tenantKey, preId, search, map, set,
                supNodePrimaryField, supObjId, supNodeId, rightMap, subDataSource);
    }


    /**
     * 获取新建 模式的权限
     * @param context
     * @param node
     * @return
     */
    public Map<String, Map<String, Object>> newSortIconAndActionData(EbTreeRuntimeContext context, Map<String, Object> node) {
        // A node whose config yields no usable appId leaves the outcome to getRealRpcService,
        // because this class adds no fallback of its own.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(node);
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.newSortIconAndActionData(context, node);
    }

    /**
     * 对第一个节点树结构的排序处理，以及将排序后的para转成对应的list
     * @param context
     * @param node
     * @param firstNodeData  formnumber&prefixName, dataAndParentidCodes,notAuthparentidCodes ， prefixField
     * @return
     */
    public List<Map<String, Object>> doSortFirstNodeTree(EbTreeRuntimeContext context, Map<String, Object> node, List<Map<String, List<String>>> firstNodeData) {
        // Routed by node, not by firstNodeData. firstNodeData is forwarded unchanged, and the
        // sorting and conversion into the returned row maps happen in the remote service.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(node);
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.doSortFirstNodeTree(context, node, firstNodeData);
    }

    /**
     * 检查下级节点数据是否包含下下级节点数据
     *
     * @param context
     * @param tlist
     * @param nextLevelNode  下级节点配置值
     * @param detailid       表单的唯一id
     * @param supid          上级业务id
     * @param supPrimaryKey
     * @param supPrimaryKeyType
     * @param supObjId       上级事项id
     * @param subDataSource  数据源中间层, appId -> dataSourceId
     * @return
     */
    public List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(EbTreeRuntimeContext context, List<WeaTreeNode> tlist,
                                                                Map<String, Object> nextLevelNode,
                                                                String detailid, String supid, String supPrimaryKey,
                                                                String supPrimaryKeyType, String supObjId,
                                                                DataSource subDataSource) {
        // Routed by nextLevelNode just like getNextLevelTreeNode. Given the same config, the
        // children check and the fetch for a level reach the same application's service.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextLevelNode);
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.checkNextLevelTreeNodeHaveChildren(context, tlist, nextLevelNode, detailid, supid,
                supPrimaryKey, supPrimaryKeyType, supObjId, subDataSource);
    }

    /**
     * Needs an appId to route, so this signature throws NotImplementedException; the overload
     * below inserts appId after ebuilderObjId.
     */
    @Deprecated
    public Map<String, Object> getEbuilderNames(List<String> values, String ebuilderObjId, SimpleEmployee user, List<FieldColumn> fieldIds) {
        throw new NotImplementedException();
    }

    /**
     * 根据ebuilder事项id和字段值，根据对应的字段编码，显示字段名称
     * @param values  字段值
     * @param ebuilderObjId  事项id
     * @param appId
     * @param user
     * @param fieldIds  是否是日期和金额等字段
     * @return
     */
    public Map<String, Object> getEbuilderNames(List<String> values, String ebuilderObjId, Long appId, SimpleEmployee user, List<FieldColumn> fieldIds) {
        // appId only picks the service; the remote call receives the four original arguments
        // without it.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getEbuilderNames(values, ebuilderObjId, user, fieldIds);
    }

    /**
     * Throws NotImplementedException on every call; the overload below appends appId as the last
     * parameter.
     */
    @Deprecated
    public Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String
            ebuilderObjId) {
        throw new NotImplementedException();
    }


    /**
     *
     * @param values                  ebuilder控件的请求参数的字段值
     * @param fieldId                 ebuilder控件的字段Id
     * @param user
     * @param nextNodeObjId           下一级节点objId
     * @param ebuilderObjId           ebuilderObjId
     * @param appId
     * @return
     */
    public Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String
            ebuilderObjId, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        // Unlike most methods here, appId is also forwarded to the remote getEbuilderParams, so it
        // both routes the call and reaches the remote side.
        return ebFormRuntimeService.getEbuilderParams(values, fieldId, user, nextNodeObjId, ebuilderObjId, appId);
    }

    /**
     *
     * @param obj
     * @param user
     * @param currentNodeId
     * @param dataIdList
     * @param nodeRightMap  key : 节点号，value ： prefixField、pId
     * @return
     */
    public Map<String, List<String>> getFormTreeRight(Obj obj, SimpleEmployee user, String currentNodeId, List<String> dataIdList, Map<String,
                              Object> nodeRightMap) {
        // There is no separate appId parameter: the target comes from obj.getAppId(). A null obj
        // therefore fails with NullPointerException before any remote call.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(obj.getAppId());
        return ebFormRuntimeService.getFormTreeRight(obj, user, currentNodeId, dataIdList, nodeRightMap);
    }

    /**
     * Throws NotImplementedException on every call; use the two-argument form with appId.
     */
    @Deprecated
    public boolean checkIsPhysicalTableByObjId(Long objId) {
        throw new NotImplementedException();
    }

    /**
     * 根据事项ID，判断是否是物理表
     * @param objId  事项ID
     * @param appId
     * @return
     */
    public boolean checkIsPhysicalTableByObjId(Long objId, Long appId) {
        // appId selects the service and is then dropped; only objId reaches the remote check.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.checkIsPhysicalTableByObjId(objId);
    }

    /**
     * Throws NotImplementedException; the replacement puts appId between fieldId and tenantKey.
     */
    @Deprecated
    public Map<String, Object> getFieldById(Long fieldId, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * 根据字段ID，查询字段的基本信息
     * @param fieldId
     * @param appId
     * @param tenantKey
     * @return  字段基本信息
     */
    public Map<String, Object> getFieldById(Long fieldId, Long appId, String tenantKey) {
        // fieldId and appId are both Long and adjacent, so swapped arguments compile and route to
        // the wrong service. Only fieldId and tenantKey are forwarded.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getFieldById(fieldId, tenantKey);
    }




    /**
     * Unlike the other appId-less overloads, this one does not throw. Every call returns false, so
     * callers read it as having no create permission.
     */
    @Deprecated
    public boolean validateDataCreatePermission(SimpleEmployee user, Long objId) {
        return false;
    }

    /**
     * 判断用户是否有当前事项的新建权限
     * @param user
     * @param objId
     * @param appId
     * @return
     */
    public boolean validateDataCreatePermission(SimpleEmployee user, Long objId, Long appId) {
        // The real permission answer comes from the given application's service; appId itself is
        // not forwarded.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.validateDataCreatePermission(user, objId);
    }

    /**
     * Throws NotImplementedException; the replacement inserts appId between fieldId and tenantKey.
     */
    @Deprecated
    public List<EbdfOption> selectSystemOptionsByField(String fieldId, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * 根据fieldId查询选项列表
     * @param fieldId 字段Id
     * @param appId
     * @param tenantKey
     * @return List<EbdfOption>
     */
    public List<EbdfOption> selectSystemOptionsByField(String fieldId, Long appId, String tenantKey) {
        // fieldId is a String here, unlike the Long taken by getFieldById, and is forwarded with
        // tenantKey only.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.selectSystemOptionsByField(fieldId, tenantKey);
    }

    // 思维导图相关方法

    public List<MindMapVo> getMindMapCurrentNodeData(String pageId, String compId, String nodeId, String supDataId, int nodeFloor, Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init, Map<String, Object> nodeTreeInfo, Map<String, String> nodeIdPidMap, SimpleEmployee user) {
        // nodeTreeInfo maps node ids to their configs, and the entry for nodeId is cast unchecked
        // to a map. A non-map value fails with ClassCastException, and a missing id hands null to
        // extractAppIdFromNodeConfig. Example: nodeId n2 reads nodeTreeInfo.get(n2) and routes by
        // that config's appId.
        Map<String, Object> supNodeConfig = (Map<String, Object>) nodeTreeInfo.get(nodeId);
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(supNodeConfig);
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        // nodeTreeInfo is forwarded whole, so the remote side receives the configs of every node,
        // not only the one used for routing.
        return ebFormRuntimeService.getMindMapCurrentNodeData(pageId, compId, nodeId, supDataId, nodeFloor,
                nodeIdObjIdMap, dataIdList, init, nodeTreeInfo, nodeIdPidMap, user);
    }

    public List<MindMapVo> getMindMapNextNodeData(String pageId, String compId, String nodeId, String supDataId, int nodeFloor, Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init, Map<String, Object> nodeTreeInfo, Map<String, String> nodeIdPidMap, SimpleEmployee user) {
        // Reads the config of nodeId itself, as getMindMapCurrentNodeData does. The next-level
        // data therefore comes from the current node's application even when its children's
        // configs name another.
        Map<String, Object> supNodeConfig = (Map<String, Object>) nodeTreeInfo.get(nodeId);
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(supNodeConfig);
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getMindMapNextNodeData(pageId, compId, nodeId, supDataId, nodeFloor,
                nodeIdObjIdMap, dataIdList, init, nodeTreeInfo, nodeIdPidMap, user);
    }

    /**
     * No overload taking appId exists in this class, and every call throws
     * NotImplementedException.
     */
    @Deprecated
    public Long getAppIdByPk(Long ebbusinessid, String pk, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * No working overload exists here; every call throws NotImplementedException.
     */
    @Deprecated
    public Page<FormTableField> pageBySearchEntityForEncryptConfig(String fieldId, FormFieldSearchEntity entity, Page<FormTableField> page, SimpleEmployee employee) {
        throw new NotImplementedException();
    }

    /**
     * Throws NotImplementedException on every call, as getExportBasicInfo below does; neither has
     * an appId overload in this class.
     */
    @Deprecated
    public EbEncryptShare getShareBasicInfo(String tenantKey, String mouldCode, String itemCode) {
        throw new NotImplementedException();
    }

    @Deprecated
    public EbEncryptExport getExportBasicInfo(String tenantKey, String mouldCode, String itemCode) {
        throw new NotImplementedException();
    }

    /**
     * Throws NotImplementedException; the overload below appends appId.
     */
    @Deprecated
    public Long getObjIdByDataId(String tenantKey, Long objId) {
        throw new NotImplementedException();
    }

    /**
     *
     * @param tenantKey  租户ID
     * @param objId      事项ID
     * @param appId
     * @return
     */
    public Long getObjIdByDataId(String tenantKey, Long objId, Long appId) {
        // appId chooses the service, and only tenantKey and objId are forwarded.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getObjIdByDataId(tenantKey, objId);
    }

    /**
     * Throws NotImplementedException; the replacement takes objId, appId and tenantKey, with the
     * two Longs side by side.
     */
    @Deprecated
    public Obj selectByPrimaryKey(Long objId, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * 通用设置需显示事项属性，等同于selectByPrimaryKey
     * @param objId
     * @param appId
     * @param tenantKey
     * @return
     */
    public Obj selectByPrimaryKey(Long objId, Long appId, String tenantKey) {
        // Returns the remote Obj as is; objId and appId are both Long, so callers must keep their
        // order.
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.selectByPrimaryKey(objId, tenantKey);
    }

    /**
     * Throws NotImplementedException; the overload below adds appId after formId.
     */
    @Deprecated
    public Map<String, String> getFieldsIdToNameMap(Long formId, SimpleEmployee simple) {
        throw new NotImplementedException();
    }

    /**
     * The string-to-string map is produced entirely by the remote service; appId is used for
     * routing and not forwarded.
     */
    public Map<String, String> getFieldsIdToNameMap(Long formId, Long appId, SimpleEmployee simple) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getFieldsIdToNameMap(formId, simple);
    }

    /**
     * Throws NotImplementedException on every call; the overload below appends appId.
     */
    @Deprecated
    public List<Permission> getDataPermissionsForSharedContainsWorkflow(String tenantKey, Long objId) {
        throw new NotImplementedException();
    }

    public List<Permission> getDataPermissionsForSharedContainsWorkflow(String tenantKey, Long objId, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getDataPermissionsForSharedContainsWorkflow(tenantKey, objId);
    }

    /**
     * Throws NotImplementedException; the replacement inserts appId right after objId.
     */
    @Deprecated
    public List<Long> getDataIdForCondition(Permission permission, Long objId, String yunDataTableName, String tableName, String
            physicalTableAlias, String conditionSql) {
        throw new NotImplementedException();
    }

    /**
     * conditionSql and the table-name arguments are passed to the remote service as received,
     * because nothing here builds or alters them. appId is dropped after routing.
     */
    public List<Long> getDataIdForCondition(Permission permission, Long objId, Long appId, String yunDataTableName, String tableName, String
            physicalTableAlias, String conditionSql) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getDataIdForCondition(permission, objId, yunDataTableName, tableName, physicalTableAlias, conditionSql);
    }

    /**
     * Throws NotImplementedException; the replacement appends appId last.
     */
    @Deprecated
    public boolean isFlowData(boolean isPhysicalTable, String tenantKey, Long dataId) {
        throw new NotImplementedException();
    }

    /**
     * isPhysicalTable is forwarded, not derived here. Callers can get it first from
     * checkIsPhysicalTableByObjId with the same appId.
     */
    public boolean isFlowData(boolean isPhysicalTable, String tenantKey, Long dataId, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.isFlowData(isPhysicalTable, tenantKey, dataId);
    }

    /**
     * Throws NotImplementedException; the replacement places appId before isFlowData.
     */
    @Deprecated
    public List<Long> getWorkflowPermissionDataIds(Permission orgPermission, Obj obj, String actualDataId, boolean isFlowData) {
        throw new NotImplementedException();
    }

    /**
     * Routes by the explicit appId, not by obj.getAppId() as getFormTreeRight does, so the two can
     * differ for the same obj.
     */
    public List<Long> getWorkflowPermissionDataIds(Permission orgPermission, Obj obj, String actualDataId, Long appId, boolean isFlowData) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getWorkflowPermissionDataIds(orgPermission, obj, actualDataId, isFlowData);
    }

    /**
     * appId picks the service, and the other five arguments, otherParam included, are forwarded in
     * order.
     */
    public RuntimeFileRightResult getRuntimeFileRightResult(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam, String tenantKey, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getRuntimeFileRightResult(fileId, refId, currentEmployeeId, otherParam, tenantKey);
    }

    /**
     * appId arrives as a String and Long.valueOf parses it for routing, so a non-numeric or null
     * value throws NumberFormatException. For example, "42" routes to application 42, and the
     * remote side receives the original string "42".
     */
    public void createPermissionTable(String appId, String tableName, String permissionShare) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(Long.valueOf(appId));
        ebFormRuntimeService.createPermissionTable(appId, tableName, permissionShare);
    }

    /**
     * appId leads the parameter list and is used only for routing. deleteType stays boxed, so a
     * null value is not unboxed in this class.
     */
    public Map<String, Object> getSimpleDataBeanByDataId(Long appId, boolean isPhysical, String tableName, Long dataId, String tenantKey, Integer deleteType) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getSimpleDataBeanByDataId(isPhysical, tableName, dataId, tenantKey, deleteType);
    }

    /**
     * Group hook declared by EbAbstractRPCService; this class returns an empty string and uses the
     * group nowhere else.
     */
    @Override
    protected String getDefaultGroup() {
        return "";
    }

    /**
     * The cast to Class<T> is unchecked, so a caller that binds T to another type gets no
     * compile-time error.
     */
    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) EbFormRuntimeService.class;
    }

    /**
     * Routes by the explicit appId rather than obj.getAppId(); dataFlowMap is forwarded unchanged.
     */
    public List<Map<String, Object>> getEbuilderFieldPermissionBean(Permission orgPermission, Obj obj, Long appId, Map<String, Boolean> dataFlowMap) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getEbuilderFieldPermissionBean(orgPermission, obj, dataFlowMap);
    }

    /**
     * type and actionId are forwarded together with tenantKey, and this method only resolves the
     * service.
     */
    public BaseAction getBaseActionByActionId(String type, Long actionId, String tenantKey, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getBaseActionByActionId(type, actionId, tenantKey);
    }

    /**
     * Same arguments and routing as getBaseActionByActionId, but returns an Obj instead of a
     * BaseAction.
     */
    public Obj getObjByActionId(String type, Long actionId, String tenantKey, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getObjByActionId(type, actionId, tenantKey);
    }

    /**
     * sourceFieldIds is forwarded as given, so the remote service decides what an empty or null
     * list means.
     */
    public List<Field> getAllFieldContainsDetailDataId(Long sourceObjId, List<Long> sourceFieldIds, SimpleEmployee user, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getAllFieldContainsDetailDataId(sourceObjId, sourceFieldIds, user);
    }

    /**
     * Keyed by formDataIds, while getSystemFieldValueByIds below takes dataIds; both route by
     * appId and return EbdfData lists.
     */
    public List<EbdfData> getSystemFieldValueByFormDataIds(List<Long> formDataIds, String tenantKey, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getSystemFieldValueByFormDataIds(formDataIds, tenantKey);
    }

    /**
     * dataIds, formId and employee go to the remote service in that order, and appId only routes.
     */
    public List<FormData> listFormDataContainsDataDetailsByIds(List<Long> dataIds, Long formId, SimpleEmployee employee, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.listFormDataContainsDataDetailsByIds(dataIds, formId, employee);
    }

    /**
     * Takes the same arguments as getFormDataIdByIds. This class does not choose between the two,
     * so the caller must.
     */
    public List<Map<String, Long>> getFormDataIdByIds4Physical(String tenantKey, List<Long> dataIds, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getFormDataIdByIds4Physical(tenantKey, dataIds);
    }

    public List<Map<String, Long>> getFormDataIdByIds(String tenantKey, List<Long> dataIds, Long appId){
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getFormDataIdByIds(tenantKey, dataIds);
    }

    /**
     * Same arguments and routing as getSystemFieldValueByFormDataIds, but keyed by dataIds.
     */
    public List<EbdfData> getSystemFieldValueByIds(List<Long> dataIds, String tenantKey, Long appId) {
        EbFormRuntimeService ebFormRuntimeService = this.getRealRpcService(appId);
        return ebFormRuntimeService.getSystemFieldValueByIds(dataIds, tenantKey);
    }
}
