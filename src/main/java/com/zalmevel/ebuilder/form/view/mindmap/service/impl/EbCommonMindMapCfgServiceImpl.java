/*
 * Manages mind-map records and the node tree shown by each mind map's designer component. Mind-map
 * records are stored through EbCommonMindMapCfgDao. The node tree is stored in the component
 * config as two parts: nodeTreeInfo, a map from node id to that node's details, and nodeTreeList,
 * a list of link entries holding id, pid, name and floor. Node edits follow one path: load both
 * parts through getMindMapNodeConfig, change them in memory, then write them back with
 * updateViewDesignerConfigByViewId, nodeTreeList first and nodeTreeInfo second. Creating,
 * renaming, copying and deleting a mind map write an operation log. Multilingual names are
 * resolved when a node is saved and again when the config is read.
 */
package com.zalmevel.ebuilder.form.view.mindmap.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.mindmap.Mindmap;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonAdvancedViewLogsUtil;
import com.zalmevel.ebuilder.form.view.mindmap.convert.EbCommonMindMapNodeBuilder;
import com.zalmevel.ebuilder.form.view.mindmap.dao.EbCommonMindMapCfgDao;
import com.zalmevel.ebuilder.form.view.mindmap.dto.EbCommonMindMapRequestDto;
import com.zalmevel.ebuilder.form.view.mindmap.entity.dto.EbCommonViewMindMapNodeDto;
import com.zalmevel.ebuilder.form.view.mindmap.entity.dto.EbCommonViewMindMapNormalNodeDto;
import com.zalmevel.ebuilder.form.view.mindmap.entity.dto.EbCommonViewMindMapRootDto;
import com.zalmevel.ebuilder.form.view.mindmap.service.EbCommonMindMapCfgService;
import com.zalmevel.ebuilder.form.view.mindmap.utils.EbCommonMindMapUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Registered under an explicit bean name. It serves both the mind-map service contract and the
 * multilingual-setting contract.
 */
@Service("ebuilderform_EbCommonMindMapCfgServiceImpl")
@AopClass
public class EbCommonMindMapCfgServiceImpl implements EbCommonMindMapCfgService, MultilangSetService {

    private static final Logger logger = LoggerFactory.getLogger(EbCommonMindMapCfgServiceImpl.class);

    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbCommonMindMapCfgDao ebCommonmindMapCfgDao;
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewdesignerDao;
    /**
     * The qualifier fixes which designer-service bean is injected. Copying, deleting and every
     * config write-back go through this bean.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    private EbCommonViewDesignerService ebCommonviewDesignerService;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private ViewDescribeService viewDescribeService;
    @Autowired
    private EbCommonMindMapUtil ebCommonmindMapUtil;

    //思维导图根节点名称的多语言字段标识
    private static final String ROOTNAME = "ebdf_mindmap.root_name";

    //思维导图节点名称的多语言字段标识
    private static final String NODENAME = "ebdf_mindmap.node_name";

    //思维导图名称的多语言字段标识
    private static final String MINDNAME = "ebdf_mindmap.mindmap_name";
    /*********************************** 思维导图创建、删除、编辑、复制 ********************************************************/
    @Override
    public Mindmap saveOrUpdate(User user, Mindmap mindmap) {

        // The name may carry multilingual data. When the helper returns a non-empty map, the
        // stored name becomes its nameAlias and the label id becomes its nameAliasLabelId. An
        // empty map leaves the name as given.
        Map<String, Object> nameMap = mutilangSetUtil.getMultilangNameMap(mindmap.getName(), user);
        if( Util.isNotEmpty(nameMap) ) {
            String name = Util.null2String(nameMap.get("nameAlias"));
            mindmap.setName(name);
            mindmap.setMindmapNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
        }
        String tenantKey = user.getTenantKey();

        // An id already set by the caller is kept. The record is still written with
        // insertSelective below, so both paths go through an insert.
        if (Objects.isNull(mindmap.getId())) {
            mindmap.setId(IdGenerator.generate());
        }

        // Creation time, creator and tenant are set on every call, so any values sent in the
        // request are replaced.
        mindmap.setCreateTime(Calendar.getInstance().getTime());
        mindmap.setCreator(user.getEmployeeId());
        mindmap.setTenantKey(tenantKey);
        ebCommonmindMapCfgDao.insertSelective(mindmap);

        // Translations are saved only after the insert, keyed by the now-known mind-map id. The
        // employee comes from UserContext, not from the user parameter.
        if( Util.isNotEmpty(nameMap) ) {
            SimpleEmployee employee= UserContext.getCurrentUser();
            handleMultilingSet(mindmap.getId(),nameMap,employee);
        }

        // An optional description arrives through thread-local request data rather than through
        // the method arguments. It is attached only when a "describe" entry is present.
        Map<String, Object> paramMap = DescribeThreadLocalUtil.getParamData();
        if (paramMap != null && paramMap.get("describe") != null) {
            viewDescribeService.addViewDescribe(mindmap.getId(),paramMap.get("describe"),user);
        }
        // A third-party flag of exactly 1 sends the log to the "Mindmap_tpa" group. A null flag or
        // any other value falls back to "Mindmap".
        String groupId = ((mindmap.getThirdPartyFlag() != null) && (mindmap.getThirdPartyFlag() == 1)) ? "Mindmap_tpa" : "Mindmap";
        // Operate type "1" marks a create. There is no old value, and the whole saved record is
        // logged as the new value.
        writeMindMapLog("1", SystemEnv.getHtmlLabelName(190291L, "新建思维导图"), mindmap.getObjId(), StringUtils.toString(mindmap.getId())
                , mindmap.getName(), null, mindmap, groupId);
        return mindmap;
    }

    @Override
    public JSONObject getById(User user, long id) {
        Mindmap mindmap = ebCommonmindMapCfgDao.selectByPrimaryKey(id, user.getTenantKey());
        JSONObject mindmapJson = new JSONObject();
        // The record is wrapped under "baseInfo" so callers read the configuration from a fixed
        // key.
        mindmapJson.put("baseInfo", JSONObject.toJSON(mindmap));
        return mindmapJson;
    }

    @Override
    public List<Mindmap> getMindMapList(User user,Long objId){
        // Lists the mind maps of one form object within the caller's tenant. The third argument is
        // always passed as 0 here.
        List<Mindmap> mindmap = ebCommonmindMapCfgDao.getMindmapListByObjId(objId,user.getTenantKey(),0);
        // A null result from the DAO becomes an empty list, so callers never receive null.
        List<Mindmap> mdList = Optional.ofNullable(mindmap).orElse(new ArrayList<>());
        return mdList;
    }


    @Override
    public boolean renameMindMap(Long id, String mindMapName, User user) {
        // Uses third-party flag 0, so renames made through this overload are logged in the
        // "Mindmap" group.
        return this.renameMindMap(id, mindMapName, 0, user);
    }

    @Override
    public boolean renameMindMap(Long id, String mindMapName,Integer thirdPartyFlag, User user) {
        // The last argument of the request object is passed as null on this path.
        EbCommonMindMapRequestDto mindMapRequestDto = new EbCommonMindMapRequestDto(id, mindMapName, thirdPartyFlag, user, null);
        return this.renameMindMap(mindMapRequestDto);
    }

    @Override
    public boolean renameMindMap(EbCommonMindMapRequestDto mindMapRequestDto) {
        // All rename inputs are taken from the request object. The other two overloads funnel into
        // this method.
        Long id = mindMapRequestDto.getId();
        String mindMapName = mindMapRequestDto.getMindMapName();
        Integer thirdPartyFlag = mindMapRequestDto.getThirdPartyFlag();
        User user = mindMapRequestDto.getUser();
        //修改前的数据
        Mindmap mindmap = ebCommonmindMapCfgDao.selectByPrimaryKey(id, user.getTenantKey());
        // Before and after values share the key "mindmap_name", so the log shows the name change
        // side by side. The old value comes from the record read just above.
        Map<String, Object> oldValue = new HashMap<>();
        Map<String, Object> newValue = new HashMap<>();
        oldValue.put("mindmap_name", mindmap.getName());
        newValue.put("mindmap_name", mindMapName);
        String groupId = ((thirdPartyFlag != null) && (thirdPartyFlag == 1)) ? "Mindmap_tpa" : "Mindmap";
        // Operate type "2" marks a rename. The log is written before the database update, and the
        // method returns the update's boolean result.
        writeMindMapLog("2", SystemEnv.getHtmlLabelName(190292L, "重命名思维导图"), mindmap.getObjId(), StringUtils.toString(id)
                , mindMapName, oldValue, newValue, groupId);
        // Tenant and update time are filled in on the request object itself, because the DAO
        // update reads them from there.
        mindMapRequestDto.setTenantKey(user.getTenantKey());
        mindMapRequestDto.setUpdateTime(DateUtils.getCurrentTimestamp());
        return ebCommonmindMapCfgDao.updateMindMapNameVersion2(mindMapRequestDto);
    }

    @Override
    public Map<String, Object> copy(User user, Long id, String newName) {
        // Uses third-party flag 0, which selects the "Mindmap" log group.
        return this.copy(user, id, newName, 0);
    }
    @Override
    public Map<String, Object> copy(User user, Long id, String newName, int thirdPartyFlag) {
        // The loaded source record is reused as the copy. Replacing its id makes the later insert
        // create a new row instead of touching the source.
        Mindmap mindmap = ebCommonmindMapCfgDao.selectByPrimaryKey(id, user.getTenantKey());
        mindmap.setId(IdGenerator.generate());
        // Only the empty string triggers the default name. For example, source "Sales" becomes
        // "Sales-" plus the localized copy label, cut to its first 100 characters if longer. A
        // null newName is set as the name directly.
        if (!"".equals(newName)) {
            mindmap.setName(newName);
        } else {
            mindmap.setName(mindmap.getName() + "-" + SystemEnv.getHtmlLabelName(190293L, "复制"));
            if (mindmap.getName().length() > 100) {
                mindmap.setName(mindmap.getName().substring(0, 100));
            }
        }
        // The copy gets its own multilingual label id, copied from the source's label, so
        // translations of the two names do not share one label.
        mindmap.setMindmapNameLabelId(mutilangSetUtil.copyMultilangeSetV2(mindmap.getMindmapNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
        //拷贝视图配置
        Map<String, Object> result = Optional.ofNullable(ebCommonviewDesignerService.copyDesignerConfig(id, mindmap.getId(), mindmap.getObjId(), mindmap.getName(), "mindMapView", user)).orElse(new HashMap<>());
        // The designer copy reports success through a "flag" entry. A missing entry turns into an
        // empty string, which parses to false.
        boolean flag = Boolean.parseBoolean(Util.null2String(result.get("flag")));
        // The new mind-map row is inserted only when the designer copy succeeded. Without it, no
        // row is written, but the description is still copied and the generated id is still
        // returned.
        if (flag) {
            mindmap.setCreateTime(DateUtils.getCurrentTimestamp());
            mindmap.setCreator(user.getEmployeeId());
            mindmap.setUpdateTime(null);
            // The copy points at the page created by the designer copy, not at the source's page.
            mindmap.setPageId(Util.getLongValue(Util.null2String(result.get("pageId"))));
            mindmap.setThirdPartyFlag(thirdPartyFlag);
            ebCommonmindMapCfgDao.insertSelective(mindmap);
            // Operate type "4" marks a copy. The log's target id is the source id, and the new
            // record is logged as the new value.
            String groupId = thirdPartyFlag == 1 ? "Mindmap_tpa" : "Mindmap";
            writeMindMapLog("4", SystemEnv.getHtmlLabelName(190294L, "复制思维导图"), mindmap.getObjId(), StringUtils.toString(id)
                    , mindmap.getName(), null, mindmap, groupId);
        }
        // The user must actually be a SimpleEmployee, or this cast throws ClassCastException.
        viewDescribeService.copyViewDescribe(id, mindmap.getId(), (SimpleEmployee)user);
        // The new id is added to the designer-copy result, so callers get both the copy outcome
        // and the new mind-map id.
        result.put("mindMapId", mindmap.getId());
        return result;
    }

    @Override
    public Long deleteById(User user, Long id) {
        // Uses third-party flag 0, so deletes made through this overload are logged under
        // "Mindmap".
        return this.deleteById(user, id, 0);
    }

    @Override
    public Long deleteById(User user, Long id, int thirdPartyFlag) {
        // The record is read before deletion because its object id and name are needed for the log
        // afterwards.
        Mindmap mindmap = ebCommonmindMapCfgDao.selectByPrimaryKey(id, user.getTenantKey());
        ebCommonmindMapCfgDao.deleteByPrimaryKey(id, user.getTenantKey());
        List<Long> viewIdList = new ArrayList<>();
        // The designer delete takes a list of view ids, so the single id is wrapped in a list. The
        // mind-map id also serves as the view id.
        viewIdList.add(id);
        //删除设计数据
        ebCommonviewDesignerService.deleteViewDesignerByType(user, viewIdList);
        // Operate type "3" marks a delete. The removed record is logged as the old value, with no
        // new value.
        String groupId = thirdPartyFlag == 1 ? "Mindmap_tpa" : "Mindmap";
        //删除思维导图日志
        writeMindMapLog("3", SystemEnv.getHtmlLabelName(190295L, "删除思维导图"), mindmap.getObjId(), StringUtils.toString(id)
                , mindmap.getName(), mindmap, null, groupId);
        return id;
    }


    @Elog(module = "form", function = "advancedview", operateType = "3", operateTypeName = "deleteByObjid",
            groupid = "Mindmap", groupName = "MindmapMode")
    @Override
    public Long deleteByObjid(User user, Long objid) {
        // Collects every mind-map id under the object. A null DAO result becomes an empty list, so
        // no batch delete runs.
        List<Long> idList = Optional.ofNullable(ebCommonmindMapCfgDao.selectByObjid(objid,  user.getTenantKey())).orElse(new ArrayList<>());
        if(CollectionUtils.isNotEmpty(idList)){
            ebCommonmindMapCfgDao.batchDeleteByPrimaryKey(idList, user.getTenantKey());
        }
        // Designer data is removed only when at least one mind map existed for the object.
        if(idList.size()>0){
            //删除设计数据
            ebCommonviewDesignerService.deleteViewDesignerByType(user, idList);
        }
        return objid;
    }
    /*********************************** 思维导图创建、删除、编辑、复制 ********************************************************/

    /*********************************** 思维导图配置保存、节点创建、编辑、删除、查询 ********************************************************/
    //思维导图配置保存
    @Override
    public Map<String, Object> saveMindMapCfg(SimpleEmployee user, Map<String, Object> mindMapCfg){
        // The capacity hint only pre-sizes the map. The result always holds four keys.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(mindMapCfg.size());
        //页面id
        Long pageId = Util.getLongValue(Util.null2String(mindMapCfg.get("pageId")));
        //组件id
        String compId = Util.null2String(mindMapCfg.get("compId"));
        //data()中的nodeTreeInfo(思维导图树形结构详细配置) 使用map类型
        Object nodeTreeInfo = mindMapCfg.get("nodeTreeInfo");
        //data()中的nodeTreeList（思维导图节点间关系list）使用list类型
        Object nodeTreeList = mindMapCfg.get("nodeTreeList");
        // Both the page id and the component id are required. A page id of -1 is rejected the same
        // way as null.
        if(pageId==null || pageId==-1 || StringUtils.isEmpty(compId)){
            throw new AppException("配置id不能为空,保存失败");
        }
        // Both parts of the tree must be present. Empty but non-null values pass this check.
        if(Objects.isNull(nodeTreeInfo) || Objects.isNull(nodeTreeList)){
            throw new AppException("思维导图配置不能为空");
        }
        // Temporary "node_" ids are replaced only when the two parts have the expected map and
        // list shapes. Otherwise they are saved unchanged.
        if(nodeTreeInfo instanceof Map && nodeTreeList instanceof List){
            handleNodeCfg((Map<String, Object>) nodeTreeInfo, (List)nodeTreeList);
        }
        // The designer row is found by page id, and its view id is used for both config updates.
        ViewDesigner viewDesigner = ebCommonviewdesignerDao.selectByPageId(pageId, user.getTenantKey());
        Long viewId = viewDesigner.getViewId();
        // The list is written first. The map returned by the second update is read for both keys
        // of the response.
        ebCommonviewDesignerService.updateViewDesignerConfigByViewId(user,viewId,"nodeTreeList",JSON.toJSONString(nodeTreeList));
        Map<String, Object> newNodeConfig = ebCommonviewDesignerService.updateViewDesignerConfigByViewId(user,viewId,"nodeTreeInfo",JSON.toJSONString(nodeTreeInfo));
        result.put("nodeTreeInfo",newNodeConfig.get("nodeTreeInfo"));
        result.put("nodeTreeList",newNodeConfig.get("nodeTreeList"));
        result.put("compId",compId);
        result.put("pageId",pageId);
        return result;
    }
    //思维导图保存节点
    @Override
    public Map<String, Object> saveMindMapNode(SimpleEmployee user, Map<String, Object> nodeDetail){
        // Entry point for creating or editing one node. Three cases decide the path: an id
        // starting with "root_" saves the root, an id starting with "node_" creates a node, and
        // any other id edits an existing node.
        Map<String, Object> result = new HashMap<>();
        // 思维导图配置id
        Long mindMapId = Util.getLongValue(Util.null2String(nodeDetail.get("mindMapId")));
        // 节点id
        String nodeId = Util.null2String(nodeDetail.get("id"));
        //父节点id
        String pid = Util.null2String(nodeDetail.get("pid"));
        // 层级编号
        int floor = Util.getIntValue(Util.null2String(nodeDetail.get("floor")));
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(mindMapId, user.getTenantKey());
        viewdesigner.getPageId();
        //根节点id以 root_开始,节点id以node_开始
        boolean isRoot = false, isCreateNode = false;
        // The two prefixes are checked separately. An id with neither prefix is treated as an
        // existing node in the edit branch.
        if(nodeId.startsWith("root_")){
            isRoot = true;
        }
        if(nodeId.startsWith("node_")){
            isCreateNode = true;
        }
        // getMindMapNodeConfig itself throws when the designer row is missing, so this null check
        // is a second guard.
        Map<String, Object> nodeConfig = getMindMapNodeConfig(user, mindMapId);
        if(Objects.isNull(nodeConfig)){
            throw new AppException("思维导图配置不存在！");
        }
        result.put("compId",nodeConfig.get("compId"));
        result.put("pageId",nodeConfig.get("pageId"));
        Object nodeTreeInfoConfig = nodeConfig.get("nodeTreeInfo");
        Object nodeTreeListConfig = nodeConfig.get("nodeTreeList");
        // The name may arrive as a plain string or as a multilingual map. A map is turned into one
        // plain string and written back into nodeDetail, so the node builders always see a string,
        // while the map is kept to save translations.
        String rootName = Util.null2String(nodeDetail.get("name"));
        Map<String, Object> rootNameMap = new HashMap<>();
        if(nodeDetail.get("name") instanceof Map){
            rootNameMap = (Map<String, Object>) nodeDetail.get("name");
            rootName = handleMindMapRootName(rootNameMap);
            nodeDetail.put("name",rootName);
        }
        //保存根节点，构建根节点特有的配置信息
        if(isRoot){
            //组装根节点的信息
            EbCommonViewMindMapRootDto rootDto = new EbCommonMindMapNodeBuilder().builder(nodeDetail).generateRootDto();
            // Only the root's display settings live on the mind-map row. Show-root is stored as 1
            // or 0, together with the default expand depth.
            Mindmap mindmap = new Mindmap();
            mindmap.setId(mindMapId);
            mindmap.setIsshowroot(rootDto.getIsShowRoot()==true?1:0);
            mindmap.setTenantKey(user.getTenantKey());
            mindmap.setDefaultexpenddepth(rootDto.getDefaultExpendDepth());
            mindmap.setUpdateTime(DateUtils.getCurrentTimestamp());
            ebCommonmindMapCfgDao.updateByPrimaryKeySelective(mindmap);
            //新增/编辑根节点配置
            handleNodeInfoConfig(nodeTreeInfoConfig, "root_", rootDto);
            //新增/编辑根节点的名称
            handleRootListConfig(nodeTreeListConfig, rootDto.getName(), nodeId);
            // Root translations are keyed by the mind-map id under the root-name field. The node
            // branches instead use the node's numeric id.
            if( Util.isNotEmpty(rootNameMap) ) {
                mutilangSetUtil.handleMultilingSet(mindMapId, rootNameMap, user, ROOTNAME);
            }
            result.put("nodeId",rootDto.getId());
            result.put("name",rootDto.getName());
        }else if(isCreateNode){
            //创建节点分为一级~二级节点、三级以上节点
            if(floor<=2){
                //组装第一第二层级节点信息
                EbCommonViewMindMapNodeDto nodeDto = new EbCommonMindMapNodeBuilder().builder(nodeDetail).generateCreateNodeDto();
                //handle节点详细信息配置
                handleNodeInfoConfig(nodeTreeInfoConfig,nodeDto.getId(),nodeDto);
                //handle节点间关系
                handleNodeListConfig(nodeTreeListConfig, nodeDto.getId(), nodeDto.getName(), nodeId, pid, floor);
                // The node id is parsed as a long to key its translations under the node-name
                // field.
                if( Util.isNotEmpty(rootNameMap) ) {
                    mutilangSetUtil.handleMultilingSet(Util.getLongValue(nodeDto.getId()), rootNameMap, user, NODENAME);
                }
                result.put("nodeId",nodeDto.getId());
                result.put("name",nodeDto.getName());
            }else{
                //组装第三层级以上节点的信息
                EbCommonViewMindMapNormalNodeDto normalNodeDto = new EbCommonMindMapNodeBuilder().builder(nodeDetail).generateCreateNormalNodeDto();
                handleNodeInfoConfig(nodeTreeInfoConfig,normalNodeDto.getId(),normalNodeDto);
                handleNodeListConfig(nodeTreeListConfig, normalNodeDto.getId(), normalNodeDto.getName(), nodeId, pid, floor);
                if( Util.isNotEmpty(rootNameMap) ) {
                    mutilangSetUtil.handleMultilingSet(Util.getLongValue(normalNodeDto.getId()), rootNameMap, user, NODENAME);
                }
                result.put("nodeId",normalNodeDto.getId());
                result.put("name",normalNodeDto.getName());
            }
        }else if(nodeTreeInfoConfig instanceof Map){
            //判断是否存在当前编辑节点，存在则覆盖该节点的详细配置信息，不存在则创建节点并保存
            if(Objects.nonNull(((Map)nodeTreeInfoConfig).get(nodeId))){
                //存在则覆盖
                Object infoConfig = ((Map)nodeTreeInfoConfig).get(nodeId);
                // A node whose stored pid is the empty string is treated as the root and rebuilt
                // with root settings.
                if(infoConfig instanceof Map){
                    if("".equals(((Map)infoConfig).get("pid"))){
                        Util.null2String(((Map)infoConfig).get("id"));
                        //更新根节点
                        EbCommonViewMindMapRootDto rootDto = new EbCommonMindMapNodeBuilder().builder(nodeDetail).generateRootDto();
                        handleNodeInfoConfig(nodeTreeInfoConfig, rootDto.getId(), rootDto);
                        handleNodeListConfig(nodeTreeListConfig, rootDto.getId(), rootDto.getName(), nodeId, pid, floor);
                        if( Util.isNotEmpty(rootNameMap) ) {
                            mutilangSetUtil.handleMultilingSet(Util.getLongValue(rootDto.getId()), rootNameMap, user, ROOTNAME);
                        }
                        result.put("nodeId",rootDto.getId());
                        result.put("name",rootDto.getName());
                    }else{
                        // Floors 1 and 2 use the richer node layout. Floor 3 and deeper use the
                        // normal-node layout. For example, floor 2 gives generateNodeDto and floor
                        // 3 gives generateNormalNodeDto.
                        if(floor<=2){
                            //组装第一第二层级节点信息
                            EbCommonViewMindMapNodeDto nodeDto = new EbCommonMindMapNodeBuilder().builder(nodeDetail).generateNodeDto(nodeId);
                            handleNodeInfoConfig(nodeTreeInfoConfig,nodeId,nodeDto);
                            handleNodeListConfig(nodeTreeListConfig, nodeDto.getId(), nodeDto.getName(), nodeId, pid, floor);
                            if( Util.isNotEmpty(rootNameMap) ) {
                                mutilangSetUtil.handleMultilingSet(Util.getLongValue(nodeDto.getId()), rootNameMap, user, NODENAME);
                            }
                            result.put("nodeId",nodeDto.getId());
                            result.put("name",nodeDto.getName());
                        }else{
                            //组装第三层级以上节点的信息
                            EbCommonViewMindMapNormalNodeDto normalNodeDto = new EbCommonMindMapNodeBuilder().builder(nodeDetail).generateNormalNodeDto(nodeId);
                            handleNodeInfoConfig(nodeTreeInfoConfig,normalNodeDto.getId(),normalNodeDto);
                            handleNodeListConfig(nodeTreeListConfig, normalNodeDto.getId(), normalNodeDto.getName(), nodeId, pid, floor);
                            if( Util.isNotEmpty(rootNameMap) ) {
                                mutilangSetUtil.handleMultilingSet(Util.getLongValue(normalNodeDto.getId()), rootNameMap, user, NODENAME);
                            }
                            result.put("nodeId",normalNodeDto.getId());
                            result.put("name",normalNodeDto.getName());
                        }
                    }
                }
            }else{
                // The node id is not in nodeTreeInfo, so it is created here. The details are
                // stored under the request id, while the list entry uses the builder's id. No
                // translations are saved on this path.
                EbCommonViewMindMapNodeDto nodeDto = new EbCommonMindMapNodeBuilder().builder(nodeDetail).generateCreateNodeDto();
                //handle节点详细信息配置
                handleNodeInfoConfig(nodeTreeInfoConfig,nodeId,nodeDto);
                //handle节点间关系
                handleNodeListConfig(nodeTreeListConfig, nodeDto.getId(), nodeDto.getName(), nodeId, pid, floor);
                result.put("nodeId",nodeDto.getId());
                result.put("name",nodeDto.getName());
            }
        }
        // The config is written back by mindMapId, which here is also the view id. The list is
        // written before the details, as in the other save paths.
        ebCommonviewDesignerService.updateViewDesignerConfigByViewId(user,mindMapId,"nodeTreeList",JSON.toJSONString(nodeTreeListConfig));
        Map<String, Object> newNodeConfig = ebCommonviewDesignerService.updateViewDesignerConfigByViewId(user,mindMapId,"nodeTreeInfo",JSON.toJSONString(nodeTreeInfoConfig));
        // The fresh tree replaces the loaded one. putAll then copies every nodeConfig entry into
        // the result, including its "name" (the view name), which replaces the node name put
        // earlier.
        nodeConfig.put("nodeTreeInfo",newNodeConfig.get("nodeTreeInfo"));
        nodeConfig.put("nodeTreeList",newNodeConfig.get("nodeTreeList"));
        result.putAll(nodeConfig);
        return result;
    }

    /**
     * 查询思维导图的配置信息
     * @param user 当前员工
     * @param id 思维导图id
     * @return
     */
    @Override
    public Map<String, Object> getMindMapNodeConfig(SimpleEmployee user, Long id){
        // Builds the response from the designer row: view name, page id, component id, the two
        // tree parts (names resolved for display) and the owning form's id and name.
        HashMap<String, Object> result = new HashMap<>();
        // The id passed in is the designer row's primary key. It is the same number used as the
        // mind-map id and view id elsewhere.
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(id, user.getTenantKey());
        if(Objects.isNull(viewdesigner)){
            throw new AppException("思维导图配置不存在！");
        }
        //页面id
        String pageId = Util.null2String(viewdesigner.getPageId());
        String name = Util.null2String(viewdesigner.getViewName());
        //获取组件
        String pcComId=Util.null2String(((Map<String,Object>) new Gson().fromJson(viewdesigner.getCompStr(),Map.class)).get("pc"));
        String viewId =Util.null2String(viewdesigner.getViewId());
        // Without a pc component id the config cannot be located, so the call fails instead of
        // returning partial data.
        if(StringUtils.isEmpty(pcComId)){
            throw new AppException("思维导图配置信息异常，请联系管理员查看日志！");
        }
        result.put("name",name);
        // The component is looked up within the page, and its config map holds the stored tree.
        LayoutComponentEntity component = ebCommonviewDesignerService.getComponentById(Util.getLongValue(pageId), pcComId);
        result.put("pageId",pageId);
        result.put("compId",component.getId());

        Map<String, Object> configMap = component.getConfigMap();
        //构建data()中的值：思维导图树形结构详细配置（使用对象存储）
        if (Objects.nonNull(configMap)) {
            // Names are resolved in place inside the component's config map, so the same map
            // objects are returned under nodeTreeInfo and nodeTreeList.
            if( Util.isNotEmpty(configMap.get("nodeTreeInfo")) && configMap.get("nodeTreeInfo") instanceof Map) {
                handleNodeTreeInfoMul(viewId, (Map<String, Object>) configMap.get("nodeTreeInfo"), user);
            }
            if( Util.isNotEmpty(configMap.get("nodeTreeList")) && configMap.get("nodeTreeList") instanceof List) {
                handlenodeTreeListMul(viewId, (List<Map<String, Object>>) configMap.get("nodeTreeList"), user);
            }
            result.put("nodeTreeInfo",configMap.get("nodeTreeInfo"));
            result.put("nodeTreeList",configMap.get("nodeTreeList"));
        }
        // The form name is read separately by object id. It goes back as formInfo with the id
        // turned into a string.
        Long objId = viewdesigner.getObjId();
        String objName = Util.null2String(objDao.getObjName(objId, user.getTenantKey()));
        Map<String, Object> formInfo = MapUtil.constructMap(new Object[]{"id", StringUtils.toString(objId), "name", objName});
        result.put("formInfo", formInfo);
        return result;
    }

    /**
     * 删除节点配置
     * @param user 当前员工
     * @param nodeDetail 删除节点的信息
     * @return
     */
    @Override
    public Map<String, Object> deleteNode(SimpleEmployee user, Map<String, Object> nodeDetail){
        // 思维导图配置id
        Long mindMapId = Util.getLongValue(Util.null2String(nodeDetail.get("mindMapId")));
        // 节点id
        String nodeId = Util.null2String(nodeDetail.get("id"));
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(mindMapId, user.getTenantKey());
        viewdesigner.getPageId();
        // The current tree is loaded first, so the removal works on stored data rather than on
        // what the client sent.
        Map<String, Object> nodeConfig = getMindMapNodeConfig(user, mindMapId);
        if(Objects.isNull(nodeConfig)){
            throw new AppException("思维导图配置不存在！");
        }
        Object nodeTreeInfoConfig = nodeConfig.get("nodeTreeInfo");
        Object nodeTreeListConfig = nodeConfig.get("nodeTreeList");
        //判断是否为叶子节点，是则允许删除，否则不允许删除
        if(checkLeafNode(nodeTreeListConfig, nodeId)){
            // The node is removed from both parts before the single write-back, so they stay
            // consistent with each other.
            delNodeTreeInfo(nodeTreeInfoConfig, nodeId);
            delNodeTreeList(nodeTreeListConfig, nodeId);
            //更新配置
            ebCommonviewDesignerService.updateViewDesignerConfigByViewId(user,mindMapId,"nodeTreeList",JSON.toJSONString(nodeTreeListConfig));
            Map<String, Object> newNodeConfig = ebCommonviewDesignerService.updateViewDesignerConfigByViewId(user,mindMapId,"nodeTreeInfo",JSON.toJSONString(nodeTreeInfoConfig));
            nodeConfig.put("nodeTreeInfo",newNodeConfig.get("nodeTreeInfo"));
            nodeConfig.put("nodeTreeList",newNodeConfig.get("nodeTreeList"));
            return nodeConfig;
        }else{
            // A non-leaf node is refused. Nothing is changed or written in that case.
            throw new AppException("非法的访问方式，只允许删除叶子节点配置！");
        }
    }

    /*********************************** 思维导图配置保存、节点创建、编辑、删除 ********************************************************/


    /*********************************** 节点的保存、编辑、删除需要用到的方法 ********************************************************/
    //节点信息配置
    private void handleNodeInfoConfig(Object nodeTreeInfoConfig, String curNodeId, Object nodeDto){
        //value为结构化对象，生成key为当前节点id，value为思维导图新增节点结构化对象
        if(nodeTreeInfoConfig instanceof Map){
            ((Map<String, Object>) nodeTreeInfoConfig).put(curNodeId,nodeDto);
        }
    }

    //节点信息配置
    private void handleNodeInfoConfig(Object nodeTreeInfoConfig, String nodeId, Object nodeDto, String oldNodeId){
        if(nodeTreeInfoConfig instanceof Map){
            if(Objects.isNull(((Map<String, Object>) nodeTreeInfoConfig).get(nodeId))){
                throw new AppException("非法的访问访问，节点信息不存在！");
            }
            ((Map<String, Object>) nodeTreeInfoConfig).put(nodeId,nodeDto);
            Set<Map.Entry<String, Object>> entries = ((Map<String, Object>) nodeTreeInfoConfig).entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if(entry.getValue() instanceof EbCommonViewMindMapRootDto
                        || entry.getValue() instanceof EbCommonViewMindMapNodeDto
                        || entry.getValue() instanceof  EbCommonViewMindMapNormalNodeDto){
                    continue;
                }
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                //节点间关系处理
                if(nodeId.equals(value.get("pid"))){
                    //修改pid值
                    value.put("pid",nodeId);
                }
            }
        }
    }

    //构建节点关系
    private void handleRootListConfig(Object nodeTreeListConfig, String nodeName, String nodeId){
        // A list of any other type is ignored. Only the name and default flags of the root's link
        // entry change, and no entry is added when none matches.
        if (nodeTreeListConfig instanceof List){
            for(Map<String, Object> nodeLinkInfo : ((List<Map<String, Object>>) nodeTreeListConfig)){
                // Matching is by the id the client sent, and only the first matching entry is
                // updated.
                if(nodeId.equals(nodeLinkInfo.get("id"))){
                    //修改名称即可
                    nodeLinkInfo.put("name", nodeName);
                    // 初始化默认状态
                    initNodeTreeListDefaultStatus(nodeLinkInfo);
                    return;
                }
            }
        }
    }

    /**
     * Fills in defaults on a link entry. canDelete becomes true only when it is absent or null, so
     * an explicit false is kept.
     */
    private void initNodeTreeListDefaultStatus(Map<String, Object> nodeLinkInfo) {
        if (Objects.isNull(nodeLinkInfo.get("canDelete"))) {
            nodeLinkInfo.put("canDelete", true);
        }
    }
    //构建节点关系
    private void handleNodeListConfig(Object nodeTreeListConfig, String curNodeId, String nodeName, String oldNodeId, String pid, int floor){
        // Updates or adds the link entry of one node. oldNodeId is the id the request arrived
        // with, and curNodeId is the id used for a newly added entry.
        if (nodeTreeListConfig instanceof List){
            boolean hasOldConfig = false;
            Iterator<Map<String, Object>> nodeTreeListIterator = ((List<Map<String, Object>>) nodeTreeListConfig).iterator();
            while(nodeTreeListIterator.hasNext()) {
                Map<String, Object> nodeTreeList = nodeTreeListIterator.next();
                // Every entry with the old id has its name and floor refreshed. Its id and pid are
                // not changed here.
                if(oldNodeId.equals(nodeTreeList.get("id"))){
                    //修改该节点配置
                    hasOldConfig = true;
                    nodeTreeList.put("name",nodeName);
                    nodeTreeList.put("floor",floor);
                }
            }
            //如果没有该节点关系的配置，则新增
            if(!hasOldConfig){
                HashMap<String, Object> nodeTreeConfig = new HashMap<>();
                nodeTreeConfig.put("id",curNodeId);
                nodeTreeConfig.put("name",nodeName);
                nodeTreeConfig.put("pid",pid);
                nodeTreeConfig.put("floor",floor);
                initNodeTreeListDefaultStatus(nodeTreeConfig);
                ((List<Object>) nodeTreeListConfig).add(nodeTreeConfig);
            }
        }
    }

    //判断是否为叶子节点
    private boolean checkLeafNode(Object nodeTreeListConfig, String nodeId){
        // Starts as true and is returned unchanged unless some entry names nodeId as its parent. A
        // config that is not a list therefore counts as a leaf.
        boolean isLeaf = true;
        if(nodeTreeListConfig instanceof List){
            Iterator<Map<String, Object>> nodeLinkInfoIterator = ((List<Map<String, Object>>) nodeTreeListConfig).iterator();
            while(nodeLinkInfoIterator.hasNext()) {
                Map<String, Object> nodeLinkInfo = nodeLinkInfoIterator.next();
                if(nodeId.equals(nodeLinkInfo.get("pid"))){
                    return false;
                }
            }
        }
        return isLeaf;
    }

    //删除思维导图节点的详细配置
    private void delNodeTreeInfo(Object nodeTreeInfoConfig, String nodeId){
        // Removal is by key. A missing key leaves the map unchanged.
        if(nodeTreeInfoConfig instanceof Map){
            //直接移除
            ((Map<String, Object>) nodeTreeInfoConfig).remove(nodeId);
        }
    }

    //删除思维导图节点间的链接关系
    private void delNodeTreeList(Object nodeTreeListConfig, String nodeId){
        // Only the first entry with this id is removed, through the iterator so the list is not
        // changed behind the loop.
        if(nodeTreeListConfig instanceof List){
            Iterator<Map<String, Object>> nodeLinkInfoIterator = ((List<Map<String, Object>>) nodeTreeListConfig).iterator();
            while(nodeLinkInfoIterator.hasNext()) {
                Map<String, Object> nodeLinkInfo = nodeLinkInfoIterator.next();
                if(nodeId.equals(nodeLinkInfo.get("id"))){
                    //移除
                    nodeLinkInfoIterator.remove();
                    return;
                }
            }
        }
    }



    /**
     * Replaces the client's temporary "node_" ids with generated ids in both parts of the tree.
     * Each temporary id maps to one real id, whether it first appears as an id or as a pid.
     */
    private void handleNodeCfg(Map<String, Object> nodeTreeInfo, List nodeTreeList){
        try {
            // Remembers which real id each temporary id received. For example, list entries
            // {id:node_a,pid:root_} and {id:node_b,pid:node_a} give node_a→G1 and node_b→G2, and
            // the second entry's pid also becomes G1.
            Map<String, String> oldNodeNewNodeIdMap = Maps.newHashMapWithExpectedSize(nodeTreeList.size());
            for (Map<String, Object> nodeLinkInfo : (List<Map<String, Object>>) nodeTreeList) {
                if (Util.isEmpty(nodeLinkInfo)) {
                    continue;
                }
                String nodeId = Util.null2String(nodeLinkInfo.get("id"));
                if (nodeId.startsWith("node_")) {
                    String realNodeId = oldNodeNewNodeIdMap.containsKey(nodeId) ? oldNodeNewNodeIdMap.get(nodeId) : Util.null2String(IdGenerator.generate());
                    nodeLinkInfo.put("id", realNodeId);
                    oldNodeNewNodeIdMap.put(nodeId, realNodeId);
                    // Detail entries are re-keyed only for ids that appear in the list. Detail
                    // entries with temporary ids missing from the list keep their temporary keys.
                    if (nodeTreeInfo.containsKey(nodeId)) {
                        Object nodeObj = nodeTreeInfo.get(nodeId);
                        String nodeStr = StringUtils.toJSONString(nodeObj);
                        // A JSON round trip turns the stored value, which may be a DTO, into a
                        // plain map whose id and pid can be rewritten.
                        Map nodeMap = JSONUtil.parse(nodeStr, Map.class);
                        nodeMap.put("id", realNodeId);
                        String nodePid = Util.null2String(nodeMap.get("pid"));
                        // The detail pid is mapped through the same table, so a parent seen later
                        // in the list reuses the id generated here.
                        if (Util.isNotEmpty(nodePid) && nodePid.startsWith("node_")) {
                            String realNodePid = oldNodeNewNodeIdMap.containsKey(nodePid) ? oldNodeNewNodeIdMap.get(nodePid) : Util.null2String(IdGenerator.generate());
                            nodeMap.put("pid", realNodePid);
                            oldNodeNewNodeIdMap.put(nodePid, realNodePid);
                        }
                        // The new key is added before the old one is removed. Only the list is
                        // being iterated, so changing the map here is allowed.
                        nodeTreeInfo.put(realNodeId, nodeMap);
                        nodeTreeInfo.remove(nodeId);
                    }
                }
                // Pids are rewritten even on entries whose own id was not temporary, such as a
                // child of an already saved node.
                String pid = Util.null2String(nodeLinkInfo.get("pid"));
                if (pid.startsWith("node_")) {
                    String realPid = oldNodeNewNodeIdMap.containsKey(pid) ? oldNodeNewNodeIdMap.get(pid) : Util.null2String(IdGenerator.generate());
                    nodeLinkInfo.put("pid", realPid);
                    oldNodeNewNodeIdMap.put(pid, realPid);
                }
            }
        }catch (Exception e){
            // Errors are logged and swallowed, so the save continues with whatever ids were
            // rewritten up to that point.
            logger.error("handleNodeCfg err:", e);
        }
    }

    /**
     * Shortcut that logs under the "Mindmap" group.
     */
    private void writeMindMapLog(String operateType, String operateTypeName, Long objId, String targetId, String targetName, Object oldValue, Object newValue){
        writeMindMapLog(operateType, operateTypeName, objId, targetId, targetName, oldValue, newValue, "Mindmap");
    }

    /**
     * Builds one operation-log record: module "form", function "advancedview", the form object id,
     * the target and the optional old and new values.
     */
    private void writeMindMapLog(String operateType, String operateTypeName, Long objId, String targetId, String targetName, Object oldValue, Object newValue, String groupId){
        EbCommonAdvancedViewLogsUtil.addColObjId();
        AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
        advancedviewLoggerContext.setObjId(objId);
        LoggerContext <AdvancedviewLoggerContext> loggerContext = new LoggerContext<>();
        loggerContext.setCustomInfo(advancedviewLoggerContext);
        loggerContext.setModuleName("form");
        loggerContext.setOperateType(operateType);
        loggerContext.setOperateTypeName(operateTypeName);
        loggerContext.setFunctionName("advancedview");
        loggerContext.setTargetId(targetId);
        loggerContext.setTargetName(targetName);
        // Old and new values are set only when present, so a create logs only new values and a
        // delete logs only old values.
        if (Objects.nonNull(oldValue)) {
            ((LoggerContext) loggerContext).setOldValues(oldValue);
        }
        if(Objects.nonNull(newValue)){
            ((LoggerContext) loggerContext).setNewValues(newValue);
        }
        // Failures in writing the log are logged and swallowed, so a logging error does not undo
        // or stop the mind-map operation.
        try {
            loggerContext.setGroupId(groupId);
            loggerContext.setGroupNameLabel(SystemEnv.getHtmlLabelName(212581L, "思维导图"));
            ebuilderLoggerTemplate.write(loggerContext);
        }catch (Exception e){
            logger.error("error", e);
        }
    }

    /***********************************  多语言处理  ***************************************/


    private void handleMultilingSet(Long rootId, Map<String, Object> rootNameMap,SimpleEmployee user) {
        // Saves the translations of the mind-map name under the mind-map-name field, keyed by the
        // mind map's id.
        mutilangSetUtil.saveEBFormMultilingual(rootId,rootNameMap,MINDNAME,
                user.getEmployeeId(),user.getTenantKey());
        //处理前台返回的defaultValue和nameAlias
        mutilangSetUtil.syncMultilangsetDefaultValue(rootNameMap);

    }
    /**
     * Resolves names of every detail entry in place. Values that are not maps are skipped, and
     * name maps with a label id are kept as maps.
     */
    private void handleNodeTreeInfoMul(String rootId, Map nodeMap, SimpleEmployee user){
        nodeMap.forEach((key, value) -> {
            if (value instanceof Map){
                Map<String, Object> tempNodeMap = (Map<String, Object>) value;
                commonHandleNodeMul(rootId, tempNodeMap, user,false);
                ebCommonmindMapUtil.handleNodeDetailInternationalized(tempNodeMap, user);
            }
        });
    }

    /**
     * Resolves names of every link entry in place, with isList set so stored names end up as plain
     * strings.
     */
    private void handlenodeTreeListMul(String rootId, List nodeTreeList, SimpleEmployee user){
        nodeTreeList.forEach(node -> {
            if(node instanceof Map){
                Map<String, Object> nodeMap = (Map<String, Object>)node;
                commonHandleNodeMul(rootId, nodeMap, user,true);
                ebCommonmindMapUtil.handleNodeDetailInternationalized(nodeMap, user);
            }
        });
    }

    /**
     * Turns a node's stored name into its display form. The id "root_" reads translations by the
     * mind map's id under the root-name field, and any other id reads them by its own numeric id
     * under the node-name field.
     */
    private void commonHandleNodeMul(String rootId, Map<String, Object> nodeMap, SimpleEmployee user, boolean isList) {
        String id = Util.null2String(nodeMap.get("id"));
        String name = Util.null2String(nodeMap.get("name"));
        // A name that is already a map is rebuilt from its label id when it has one. Otherwise it
        // is reduced to its nameAlias string.
        if( nodeMap.get("name") instanceof Map ) {
            Map<String,Object> nameMap = (Map<String, Object>) nodeMap.get("name");
            if(nameMap.containsKey("nameAliasLabelId")) {
                String nodeName = Util.null2String(nameMap.get("nameAlias"));
                Long nameLabelId = Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId")));
                nodeMap.put("name",packingMultilangsetMap(nodeName,nameLabelId,user));
            }else {
                nodeMap.put("name",Util.null2String(nameMap.get("nameAlias")));
            }
        }else {
            if(id.equals("root_")){
                commonHandleMul(name,Util.getLongValue(rootId),nodeMap,user,ROOTNAME);
                // Link entries need a plain name, so a label map returned by the lookup is reduced
                // back to its nameAlias.
                if(isList){
                    Object nodeObject = nodeMap.get("name");
                    if(nodeObject instanceof Map){
                        Map<String,Object> nameMap  = (Map<String, Object>)nodeObject;
                        nodeMap.put("name",Util.null2String(nameMap.get("nameAlias")));
                    }
                }
            }else {
                // The node id is parsed as a long. For example, "123" looks up translations for
                // 123 under the node-name field.
                commonHandleMul(name,Util.getLongValue(id),nodeMap,user,NODENAME);
                if(isList){
                    Object nodeObject = nodeMap.get("name");
                    if(nodeObject instanceof Map){
                        Map<String,Object> nameMap  = (Map<String, Object>)nodeObject;
                        nodeMap.put("name",Util.null2String(nameMap.get("nameAlias")));
                    }
                }
            }
        }
    }
    /**
     * Looks up translations for one stored name. With a label id the whole map replaces the name,
     * without one only nameAlias does, and an empty lookup leaves the name as it was.
     */
    private void commonHandleMul(String name, Long rootId, Map<String, Object> nodeMap, SimpleEmployee user, String tableField) {
        Map<String, Object> nameMap = mutilangSetUtil.getMultilingualNameMap(name, rootId, tableField, user.getEmployeeId(), user.getTenantKey());
        if( Util.isNotEmpty(nameMap) ) {
            if(nameMap.containsKey("nameAliasLabelId")) {
                nodeMap.put("name",nameMap);
            }else {
                nodeMap.put("name",Util.null2String(nameMap.get("nameAlias")));
            }
        }
    }

    /***********************************  私有方法  ***************************************/
    //处理思维导图根节点名
    private String handleMindMapRootName(Map<String, Object> nodeDetail){
        // The employee comes from UserContext, not from the caller.
        SimpleEmployee employee = UserContext.getCurrentUser();
        String rootName = "";
        // Errors are logged rather than thrown, so a failed lookup gives an empty name and the
        // save goes on.
        try{
            rootName = mutilangSetUtil.getMultilangSetName(nodeDetail, employee);

        }catch (Exception e){
            logger.error("handleMindMapRootMulName ex：", e);
        }
        return rootName;

    }
    /***********************************  私有方法  ***************************************/
}
