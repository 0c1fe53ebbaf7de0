/*
 * Serves runtime requests for form trees, mind maps, permissions, file rights, actions and form
 * data by handing each call to an injected or looked-up helper, DAO or command. Most tree calls
 * follow one sequence: fetch a TreeUtil bean from the application context, copy the runtime
 * context's properties onto it, set its refreshFilter only when the context has one, run the tree
 * operation, then clear refreshFilter before returning. Mind map calls first resolve the node's
 * dataset id and then choose the physical-table command or the generic command for that object.
 * Several lookups turn a null DAO result into an empty map or list, so those callers need not
 * check for null.
 */
package com.zalmevel.ebuilder.form.remote.impl.emobile;

import com.google.gson.Gson;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.service.FormTableFieldService;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.thread.permission.CreatePermissionTableThread;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderPermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeDataSourceUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeUtil;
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
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.SimpleEbdfData;
import com.zalmevel.ebuilder.form.datasecurity.share.dao.EbEncryptExportDao;
import com.zalmevel.ebuilder.form.datasecurity.share.dao.EbEncryptShareDao;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.rightimpl.EbDataRefFileRightProcess;
import com.zalmevel.ebuilder.form.remote.dao.restinterface.EbCommonEBRestApiCfgDao;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiCfgDto;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanDao;
import com.zalmevel.ebuilder.form.view.mindmap.cmd.EbCommonMindMapGetDataCmd;
import com.zalmevel.ebuilder.form.view.mindmap.cmd.EbCommonPhysicalTableMindMapGetDataCmd;
import com.zalmevel.publishkit.util.SyncTableHelper;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service under an explicit bean name, so lookups by that name resolve to
 * this class. Every dependency is field-injected, and the methods keep their working values in
 * locals rather than in fields of this class.
 */
@Service("ebuilderform_EbFormRuntimeService")
public class EbFormRuntimeServiceImpl implements EbFormRuntimeService {

    /**
     * Decides whether an object is backed by a physical table. That answer picks the mind map
     * command and is also exposed directly, along with the field id-to-name lookup.
     */
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbCommonEBRestApiCfgDao ebCommonapiCfgDao;

    @Autowired
    private EbEncryptShareDao encryptShareDao;

    @Autowired
    private EbEncryptExportDao encryptExportDao;

    /**
     * Mind map command for objects backed by a physical table. getSupFieldValues uses it when the
     * parent is given as a table name.
     */
    @Autowired
    private EbCommonPhysicalTableMindMapGetDataCmd ebCommonphysicalTableMindMapGetDataCmd;

    /**
     * Mind map command for the other objects. getSupFieldValues uses it when the parent is given
     * as an object id.
     */
    @Autowired
    private EbCommonMindMapGetDataCmd ebCommonmindMapGetDataCmd;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private FormTableFieldService formTableFieldService;
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ObjDao objDao;
    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private EbuilderPermissionUtils ebuilderPermissionUtils;
    @Autowired
    private EbDataRefFileRightProcess ebDataRefFileRightProcess;
    /**
     * Supplies the file right level and the secret-key flag, both read afresh at every file right
     * check.
     */
    @Autowired
    private EbuilderFileRightConfig ebuilderFileRightConfig;
    /**
     * Builds permission tables; createPermissionTable clears the sync helper's context before
     * calling it.
     */
    @Autowired
    private CreatePermissionTableThread createPermissionTableThread;
    @Autowired
    private SyncTableHelper syncTableHelper;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ActionParamsUtil actionParamsUtil;
    @Autowired
    private FormAPIService formAPIService;

    @Override
    public List<WeaTreeNode> findChildrenNode(EbTreeRuntimeContext context,
                                              Map<String, Object> primaryMap, Map<String, Object> showMap, Map<String, Object> preMap, int defaultExpandedLevel, List<String> preIdList, List<Map<String, Object>> nextNode, Map<String, Object> currentNode, String tenantKey, String compId, List<String> primaryIdList,
                                              Map<String, Object> selectFieldMap) {
        // TreeUtil is fetched at each call instead of being injected. copyProperties then loads it
        // with every property that the context and TreeUtil share by name and compatible type, so
        // those values must be set on the context before this call.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);

        // The filter is set only when the context carries a non-empty one. An empty or absent
        // filter leaves the holder as it was.
        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }
        List<WeaTreeNode> result = treeUtil.findChildrenNode(primaryMap,showMap,preMap,defaultExpandedLevel,preIdList, nextNode,currentNode,tenantKey,compId,primaryIdList, selectFieldMap);
        // Cleared after the call so this request's filter does not stay in the holder and reach a
        // later tree request that uses it.
        treeUtil.refreshFilter.remove();
        return result;
    }

    public List<WeaTreeNode> nextNodeData(EbTreeRuntimeContext context, List<Map<String, Object>> nextNodes, String tenantKey, int defaultLevel, List<String> preIdList, List<WeaTreeNode> childrenNode, Map<String, Object> supNodePrimaryField, String supObjId, String compId) {
        return null;
    }

    @Override
    public List<WeaTreeNode> nextNodeData(EbTreeRuntimeContext context, List<Map<String, Object>> nextNodes, String tenantKey, int defaultLevel, List<String> preIdList, List<WeaTreeNode> childrenNode, Map<String, Object> supNodePrimaryField, String supObjId, String compId, DataSource subDataSource) {
        // Same fetch, copy, filter, call and clear sequence as findChildrenNode. subDataSource is
        // passed straight through to TreeUtil.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);
        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }
        List<WeaTreeNode> result = treeUtil.nextNodeData(nextNodes,tenantKey,defaultLevel,preIdList,childrenNode,supNodePrimaryField,supObjId,compId,subDataSource);
        treeUtil.refreshFilter.remove();
        return result;
    }

    @Override
    public List<WeaTreeNode> getCurrentNodeData(EbTreeRuntimeContext context, String detailid, String supid, String primaryKeyId, boolean isSelectField) {
        // Same sequence as the other tree calls. detailid, supid and primaryKeyId go to TreeUtil
        // unchanged, and isSelectField is forwarded as given.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);
        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }
        List<WeaTreeNode> result = treeUtil.getCurrentNodeData(detailid,supid,primaryKeyId,isSelectField);
        treeUtil.refreshFilter.remove();
        return result;
    }

    public List<WeaTreeNode> getNextLevelTreeNode(EbTreeRuntimeContext context, List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, boolean isSelectField) {
        return null;
    }

    @Override
    public List<WeaTreeNode> getNextLevelTreeNode(EbTreeRuntimeContext context, List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, boolean isSelectField, DataSource subDataSource) {
        // The context has to be copied before the filter is set and the query runs, because
        // TreeUtil reads the copied properties while building the next level.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);


        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }

        List<WeaTreeNode> result= treeUtil.getNextLevelTreeNode(tlist,nextLevelNode,detailid,supid,supPrimaryKey,supPrimaryKeyType,supObjId,isSelectField,subDataSource);

        treeUtil.refreshFilter.remove();

        return result;
    }

    public Map<String, Object> searchTreeNodeData(EbTreeRuntimeContext context, Map<String, Object> node, String tenantKey, String preId, String search, Map<String, Map<String, Object>> map, Set<String> set, Map<String, Object> supNodePrimaryField, String supObjId, String supNodeId, Map<String, Map<String, Object>> rightMap) {
        return null;
    }

    @Override
    public Map<String, Object> searchTreeNodeData(EbTreeRuntimeContext context, Map<String, Object> node, String tenantKey, String preId, String search, Map<String, Map<String, Object>> map, Set<String> set, Map<String, Object> supNodePrimaryField, String supObjId, String supNodeId, Map<String, Map<String, Object>> rightMap, DataSource subDataSource) {
        // Search runs with the same per-call TreeUtil setup. The map, set and rightMap arguments
        // are handed to TreeUtil as the same objects, so anything it adds to them stays visible to
        // the caller.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);
        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }
        Map<String, Object> result = treeUtil.searchTreeNodeData(node,tenantKey,preId,search,map,set,supNodePrimaryField, supObjId,supNodeId,rightMap,subDataSource);
        treeUtil.refreshFilter.remove();
        return result;
    }


    public Map<String, Object> sortIconAndActionData(EbTreeRuntimeContext context, Map<String, Object> node) {
        // Icon and action ordering uses the context-loaded TreeUtil, with the refresh filter set
        // for the call and cleared afterwards.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);
        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }
        Map<String, Object> result = treeUtil.sortIconAndActionData(node);
        treeUtil.refreshFilter.remove();
        return result;
    }

    @Override
    public Map<String, Map<String, Object>> newSortIconAndActionData(EbTreeRuntimeContext context, Map<String, Object> node) {
        // Returns a map of maps from TreeUtil, set up by the same copy-filter-clear sequence as
        // sortIconAndActionData.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);
        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }
        Map<String, Map<String, Object>> result = treeUtil.newSortIconAndActionData(node);
        treeUtil.refreshFilter.remove();
        return result;
    }

    @Override
    public List<Map<String, Object>> doSortFirstNodeTree(EbTreeRuntimeContext context, Map<String, Object> node, List<Map<String, List<String>>> firstNodeData) {
        // firstNodeData is passed through as given, and the sorted first-level rows come back from
        // TreeUtil.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);
        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }
        List<Map<String, Object>> result = treeUtil.doSortFirstNodeTree(node,firstNodeData);
        treeUtil.refreshFilter.remove();
        return result;
    }

    public List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(EbTreeRuntimeContext context, List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode,
                                                                String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId) {
        return null;
    }

    @Override
    public List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(EbTreeRuntimeContext context, List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode,
                                                                String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, DataSource subDataSource) {

        // Child checks use the same per-call TreeUtil setup, with the supplied sub data source
        // passed through.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        BeanUtils.copyProperties(context,treeUtil);
        if(Util.isNotEmpty(context.getRefreshFilter())){
            treeUtil.refreshFilter.set(context.getRefreshFilter());
        }
        List<WeaTreeNode> result = treeUtil.checkNextLevelTreeNodeHaveChildren(tlist,nextLevelNode,detailid,supid,supPrimaryKey,supPrimaryKeyType,supObjId,subDataSource);
        treeUtil.refreshFilter.remove();
        return result;
    }

    @Override
    public Map<String, Object> getEbuilderNames(List<String> values, String ebuilderObjId, SimpleEmployee user,List<FieldColumn> fieldIds) {
        // Unlike the tree traversal calls, no context is copied and no refresh filter is set. The
        // fetched TreeUtil is used as it comes from the application context.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        return treeUtil.getEbuilderNames(values, ebuilderObjId, user,fieldIds);
    }

    public Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String ebuilderObjId) {
        throw new NotImplementedException();
    }

    @Override
    public Map<String, Object> getEbuilderParams(List<String> values, Long fieldId, SimpleEmployee user, String nextNodeObjId, String ebuilderObjId, Long appId) {
        // As in getEbuilderNames, TreeUtil is used without copying any context. appId is forwarded
        // together with the other arguments.
        TreeUtil treeUtil = ApplicationContextHelper.popBean(TreeUtil.class);
        return treeUtil.getEbuilderParams(values, fieldId,user,nextNodeObjId, ebuilderObjId, appId);
    }

    @Override
    public Map<String, List<String>> getFormTreeRight(Obj obj, SimpleEmployee user, String currentNodeId, List<String> dataIdList, Map<String,Object> nodeRightMap) {
        // Delegates to the tree data source helper, which receives the node's right map and the
        // data ids to check.
        Map<String, List<String>> formTreeRight = treeDataSourceUtil.getFormTreeRight(obj, user,currentNodeId,dataIdList,nodeRightMap);
        return formTreeRight;
    }

    @Override
    public boolean checkIsPhysicalTableByObjId(Long objId) {
        return physicalTableUtil.checkIsPhysicalTableByObjId(objId);
    }

    /**
     * 根据字段id查询字段
     */
    @Override
    public Map<String, Object> getFieldById(Long fieldId, String tenantKey) {
        // Never returns null: a missing field gives an empty mutable map. The HashMap is built
        // even when the DAO finds the field, because orElse evaluates its argument before the
        // Optional is checked.
        return Optional.ofNullable(fieldPublicDao.getFieldByIdMap(fieldId,tenantKey)).orElse(new HashMap<>());
    }

    @Override
    public boolean validateDataCreatePermission(SimpleEmployee user, Long objId) {
        // Util.getLongValue turns the boxed object id into the value that the create-permission
        // check takes.
        return permissionUtils.validateDataCreatePermission(user, Util.getLongValue(objId));
    }

    @Override
    public List<EbdfOption> selectSystemOptionsByField(String fieldId, String tenantKey) {
        // The kanban DAO is looked up through I18nContextUtil at each call instead of being held
        // in an injected field.
        EbCommonEbdfKanbanDao kanbanDao = I18nContextUtil.getBean(EbCommonEbdfKanbanDao.class);
        return kanbanDao.selectSystemOptionsByField(fieldId,tenantKey);
    }

    public String getSupFieldValues(String supnodefieldName, Long supObjId, String dataIdStr, String tenantKey) {
        // This overload takes the parent as an object id and uses the generic mind map command.
        // The String overload below takes a parent table name and uses the physical-table command.
        return ebCommonmindMapGetDataCmd.getSupFieldValues(supnodefieldName,supObjId,dataIdStr,tenantKey);
    }

    public String getSupFieldValues(String supnodefieldName, String parentTableName, String dataIdStr, String tenantKey) {
        return ebCommonphysicalTableMindMapGetDataCmd.getSupFieldValues(supnodefieldName,parentTableName,dataIdStr,tenantKey);
    }

    @Override
    public List<MindMapVo> getMindMapCurrentNodeData(String pageId, String compId, String nodeId, String supDataId, int nodeFloor, Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init, Map<String, Object> nodeTreeInfo, Map<String, String> nodeIdPidMap, SimpleEmployee user) {
        // The branch depends on the node's dataset id, not on the node id. For example,
        // nodeTreeInfo {"n1": {"dataset": {"id": "42"}}} with nodeId "n1" checks whether object 42
        // is a physical table.
        Long objId = getMindMapDataSetId(nodeId,nodeTreeInfo);
        // The empty list is replaced in both branches, so the result is whatever the chosen
        // command returns.
        List<MindMapVo> vos = new ArrayList<>();
        if(physicalTableUtil.checkIsPhysicalTableByObjId(objId)){
            vos = ebCommonphysicalTableMindMapGetDataCmd.getMindMapCurrentNodeData(pageId,compId,nodeId,supDataId,nodeFloor,nodeIdObjIdMap,dataIdList,init,nodeTreeInfo,nodeIdPidMap,user);
        } else {
            vos = ebCommonmindMapGetDataCmd.getMindMapCurrentNodeData(pageId,compId,nodeId,supDataId,nodeFloor,nodeIdObjIdMap,dataIdList,init,nodeTreeInfo,nodeIdPidMap,user);

        }
        return vos;
    }

    @Override
    public List<MindMapVo> getMindMapNextNodeData(String pageId, String compId, String nodeId, String supDataId, int nodeFloor, Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init, Map<String, Object> nodeTreeInfo, Map<String, String> nodeIdPidMap, SimpleEmployee user) {
        // Next-level nodes are routed the same way as the current node: the dataset id is
        // resolved, then the physical-table or the generic command is chosen.
        Long objId = getMindMapDataSetId(nodeId,nodeTreeInfo);
        List<MindMapVo> vos = new ArrayList<>();
        if(physicalTableUtil.checkIsPhysicalTableByObjId(objId)){
            vos = ebCommonphysicalTableMindMapGetDataCmd.getMindMapNextNodeData(pageId,compId,nodeId,supDataId,nodeFloor,nodeIdObjIdMap,dataIdList,init,nodeTreeInfo,nodeIdPidMap,user);
        } else {
            vos = ebCommonmindMapGetDataCmd.getMindMapNextNodeData(pageId,compId,nodeId,supDataId,nodeFloor,nodeIdObjIdMap,dataIdList,init,nodeTreeInfo,nodeIdPidMap,user);
        }
        return vos;
    }

    public Page<FormTableField> pageBySearchEntityForEncryptConfig(String fieldId,FormFieldSearchEntity entity, Page<FormTableField> page, SimpleEmployee employee){
        return formTableFieldService.pageBySearchEntityForEncryptConfig(entity,page,employee);
    }

    private  Long getMindMapDataSetId(String nodeId,Map<String, Object> nodeTreeInfo) {
        // nodeTreeInfo must hold a map for nodeId. Otherwise supNodeConfig is null and the next
        // line throws NullPointerException, as does an entry that is not a Map
        // (ClassCastException).
        Map<String, Object> supNodeConfig = (Map<String, Object>) nodeTreeInfo.get(nodeId);
        // The dataset entry is written to JSON and read back with Gson, so whatever object type it
        // holds becomes a plain Map whose "id" key can be read.
        String dataset = StringUtils.toJSONString(supNodeConfig.get("dataset"));
        Map viewDataSetDto = new Gson().fromJson(dataset, Map.class);
        // The id goes through Util.null2String before Util.getLongValue converts it, so the lookup
        // works on a string form of whatever Gson produced.
        return Util.getLongValue(Util.null2String(viewDataSetDto.get("id")));
    }

    public Long getAppIdByPk(Long ebbusinessid, String pk, String tenantKey){

        // The REST API config is looked up by pk and tenant only.
        EbCommonEBRestApiCfgDto ebRestApiCfgDto = ebCommonapiCfgDao.queryCfgBaseDtoByPK(pk,tenantKey);
        // Returns null when Util.isEmpty finds no config for the pk. Otherwise it returns the
        // config's app id converted to Long.
        return Util.isEmpty(ebRestApiCfgDto) ? null :Util.getLongValue(ebRestApiCfgDto.getAppid());
    }

    /**
     * Share and export basic info are both keyed by the same tenant, mould code and item code, and
     * each is read from its own DAO.
     */
    public EbEncryptShare getShareBasicInfo(String tenantKey, String mouldCode, String itemCode){
        return encryptShareDao.getBasicInfo(tenantKey,mouldCode,itemCode);
    }

    public EbEncryptExport getExportBasicInfo(String tenantKey, String mouldCode, String itemCode){
        return encryptExportDao.getBasicInfo(tenantKey,mouldCode,itemCode);
    }

    @Override
    public Long getObjIdByDataId(String tenantKey, Long objId) {
        return objDao.getObjIdByDataId(tenantKey,objId);
    }

    @Override
    public Obj selectByPrimaryKey(Long objId, String tenantKey) {
        // Loads the object definition by primary key within the tenant.
        return objDao.selectByPrimaryKey(objId,tenantKey);
    }

    @Override
    public Map<String, String> getFieldsIdToNameMap(Long formId, SimpleEmployee simple) {
        // Field id-to-name mapping for a form comes from the physical table helper.
        return physicalTableUtil.getFieldsIdToNameMap(formId,simple);
    }

    @Override
    public List<Permission> getDataPermissionsForSharedContainsWorkflow(String tenantKey, Long objId) {
        // Returns the object's shared data permissions, including workflow ones, from the
        // permission merge service.
        return permissionMergeService.getDataPermissionsForSharedContainsWorkflow(tenantKey,objId);
    }

    @Override
    public List<Long> getDataIdForCondition(Permission permission, Long objId, String yunDataTableName, String tableName, String physicalTableAlias, String conditionSql) {
        return ebuilderPermissionUtils.getDataIdForCondition(permission,objId,yunDataTableName,tableName,physicalTableAlias,conditionSql);

    }

    @Override
    public boolean isFlowData(boolean isPhysicalTable, String tenantKey, Long dataId) {
        // isPhysicalTable tells the helper which storage to check when deciding whether the data
        // id belongs to a workflow.
        return ebuilderPermissionUtils.isFlowData(isPhysicalTable,tenantKey,dataId);

    }

    @Override
    public List<Long> getWorkflowPermissionDataIds(Permission orgPermission, Obj obj, String actualDataId, boolean isFlowData) {
        return ebuilderPermissionUtils.getWorkflowPermissionDataIds(orgPermission,obj,actualDataId,isFlowData);
    }

    @Override
    public RuntimeFileRightResult getRuntimeFileRightResult(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam,String tenantKey) {
        // A new context is built on every call, and it reads the right level and the secret-key
        // flag from the config at that moment. A change to the config therefore applies from the
        // next check.
        FileRightContext fileRightContext = new FileRightContext(fileId, refId,  currentEmployeeId,tenantKey, otherParam,
                ebuilderFileRightConfig.getFileRightLevel(),ebuilderFileRightConfig.isEnableSecretKey());
        // The rights are resolved from the data that refId points to, through the data reference
        // file right process.
        RuntimeFileRightResult fileRightByData = ebDataRefFileRightProcess.getFileRightByData(fileRightContext);
        return fileRightByData;
    }

    @Override
    public void createPermissionTable(String appId, String tableName, String permissionShare) {
        // The sync helper's context is removed first, so the permission table is created with that
        // context cleared. Keep this order if the call is moved.
        syncTableHelper.removeSyncContext();
        createPermissionTableThread.createPermissionTable(tableName,permissionShare);
    }

    @Override
    public Map<String, Object> getSimpleDataBeanByDataId(boolean isPhysical, String tableName, Long dataId, String tenantKey, Integer deleteType) {
        Map<String, Object> result = new HashMap<>();
        SimpleEbdfData simpleEbdfData;
        // Physical tables are read by table name plus data id. On the other path tableName is
        // ignored and the row is found by data id alone.
        if(isPhysical){
            simpleEbdfData = dataDao.getSimpleDataBeanByDataIdForPhysical(tableName,dataId,tenantKey,deleteType);
        }else{
            simpleEbdfData = dataDao.getSimpleDataBeanByDataId(dataId,tenantKey,deleteType);
        }
        // When no row matches, the empty HashMap created above is returned, never null. A match is
        // flattened into a map by JSONUtil.
        if(simpleEbdfData!=null){
            result = JSONUtil.convertBeanToMap(simpleEbdfData);
        }
        return result;
    }

    @Override
    public List<Map<String, Object>> getEbuilderFieldPermissionBean(Permission orgPermission, Obj obj, Map<String, Boolean> dataFlowMap) {
        // dataFlowMap is forwarded so the helper can tell, per data entry, whether workflow rules
        // apply to the field permissions.
        return ebuilderPermissionUtils.getEbuilderFieldPermissionBean(orgPermission,obj,dataFlowMap);
    }

    @Override
    public BaseAction getBaseActionByActionId(String type, Long actionId, String tenantKey) {
        // ActionTypeEnum.valueOf needs the exact constant name. Any other string throws
        // IllegalArgumentException, and null throws NullPointerException.
        return actionParamsUtil.getBaseActionByActionId(ActionTypeEnum.valueOf(type),actionId,tenantKey);
    }

    @Override
    public Obj getObjByActionId(String type, Long actionId, String tenantKey) {
        // The type string follows the same exact-name rule as in getBaseActionByActionId.
        return actionParamsUtil.getObjByActionId(ActionTypeEnum.valueOf(type),actionId,tenantKey);
    }

    @Override
    public List<Field> getAllFieldContainsDetailDataId(Long sourceObjId, List<Long> sourceFieldIds,SimpleEmployee user) {
        // An id list that Util.isEmpty treats as empty returns a new list without querying. A null
        // DAO result also becomes an empty list, so callers get a list in every case.
        return Util.isEmpty(sourceFieldIds) ? new ArrayList<>() : Optional.ofNullable(fieldPublicDao.getFieldInfoByIds(sourceObjId,sourceFieldIds,user)).orElse(new ArrayList<>());
    }

    @Override
    public List<EbdfData> getSystemFieldValueByFormDataIds(List<Long> formDataIds, String tenantKey) {
        // System field values are fetched by form data ids here, while getSystemFieldValueByIds at
        // the end of the class queries by data ids.
        return dataDao.getSystemFieldValueByFormDataIds(formDataIds,tenantKey);
    }

    @Override
    public List<FormData> listFormDataContainsDataDetailsByIds(List<Long> dataIds, Long formId, SimpleEmployee employee) {
        // Form data together with its detail rows is loaded through the form API service for the
        // given employee.
        return formAPIService.listFormDataContainsDataDetailsByIds(dataIds,formId,employee);
    }

    @Override
    public List<Map<String, Long>> getFormDataIdByIds4Physical(String tenantKey, List<Long> dataIds) {
        // Physical-table and non-physical data ids are mapped to form data ids by two separate DAO
        // queries, so pick the method that matches the object's storage.
        return dataDao.getFormDataIdByIds4Physical(tenantKey,dataIds);
    }

    @Override
    public List<Map<String, Long>> getFormDataIdByIds(String tenantKey, List<Long> dataIds) {
        return dataDao.getFormDataIdByIds(tenantKey,dataIds);
    }

    @Override
    public List<EbdfData> getSystemFieldValueByIds(List<Long> dataIds, String tenantKey) {
        // Same result type as getSystemFieldValueByFormDataIds, but the input ids are data ids
        // passed to a different DAO query.
        return dataDao.getSystemFieldValueByDataIds(dataIds,tenantKey);
    }
}
