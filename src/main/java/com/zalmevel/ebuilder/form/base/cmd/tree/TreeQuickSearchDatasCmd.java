/*
 * Builds quick-search results for a multi-level tree. Each level is a node configuration, a map
 * with "id", "nodes", field pointers and filters, and each node is backed by its own data source.
 * The older path runs initTreeRelation → getParent → getData → searchTreeNodeData. It fills a
 * caller-supplied map of display entries keyed "nodeId_primaryId" and a set of "nodeId_preId"
 * parent keys not yet in that map, then repeats with those keys until none remain. The newer path,
 * initTreeRelationNew, flattens the configuration to its leaves and climbs from each leaf through
 * searchTreeData, generateTree and getParentData, nesting rows under "children". Both paths read
 * per-node filters from the two ThreadLocal fields and share row lists through the "EBUILDER_FORM"
 * cache region under compId_nodeId_employeeId keys.
 */
package com.zalmevel.ebuilder.form.base.cmd.tree;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeCommonUtils;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeDataSourceUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean a fresh instance, so the ThreadLocal maps below
 * belong to one instance as well as one thread; this class only reads them.
 */
@Component
@Scope("prototype")
public class TreeQuickSearchDatasCmd
{

    private static final Logger log = LoggerFactory.getLogger(TreeQuickSearchDatasCmd.class);

    //过滤条件数据
    public ThreadLocal<Map<String, ConditionTreeDto>> filterConditionInfo = new ThreadLocal<>();

    /**
     * Per-node refresh settings keyed by node id. When a node has an entry, its condition is
     * always added to that node's query. Its override flag decides whether the node's own filter,
     * from filterConditionInfo or the node's "filter" config, is skipped. Both ThreadLocal maps
     * are treated as empty when unset.
     */
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();

    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private TreeCommonUtils treeCommonUtils;

    @Autowired
    private VformUtil vformUtil;

    /**
     * Holds each node's fetched rows in the "EBUILDER_FORM" region under compId_nodeId_employeeId.
     * The older path reads it before querying, so on a cache hit the filter building is skipped
     * entirely.
     */
    @Autowired
    private BaseCache baseCache;


    public void initTreeRelation(List<Map<String, Object>> nodes, String compId, String search, Map<String, Map<String, Object>> map,
                                 Set<String> set, Map<String, Map<String, Object>> rightMap, SimpleEmployee user, Map<String, Object> nodeRightMap, Map<String, List<VformField>> allNodesFields)
    {
    }


    /**
     * Delegates to the full overload with "" as the dimension data.
     */
    public void initTreeRelation(List<Map<String, Object>> nodes, String compId, String search, Map<String, Map<String, Object>> map,
                                 Set<String> set, Map<String, Map<String, Object>> rightMap, SimpleEmployee user, Map<String, Object> nodeRightMap, Map<String, List<VformField>> allNodesFields, Map<String, Object> levelLimitMap)
    {
        initTreeRelation(nodes, compId, search, map, set, rightMap, user, nodeRightMap, allNodesFields, levelLimitMap, "");
    }

    /**
     * Runs one round of getParent, then repeats with the returned parent keys until a round yields
     * none or checkDimensionRootNode reports a root. The repeat goes through the overload that
     * passes "", so the caller's dimensionData only takes part in the first round's check. map,
     * set results, rightMap, nodeRightMap and levelLimitMap are shared and mutated across all
     * rounds.
     */
    public void initTreeRelation(List<Map<String, Object>> nodes, String compId, String search, Map<String, Map<String, Object>> map,
                                 Set<String> set, Map<String, Map<String, Object>> rightMap, SimpleEmployee user, Map<String, Object> nodeRightMap, Map<String, List<VformField>> allNodesFields, Map<String, Object> levelLimitMap, String dimensionData)
    {
        Set<String> parentSet = getParent(nodes, compId, search, map, set, rightMap, user, nodeRightMap, allNodesFields, levelLimitMap);
        boolean isDimensionRrootNode = treeCommonUtils.checkDimensionRootNode(map, dimensionData);
        if (parentSet.size() > 0 && !isDimensionRrootNode)
        {
            initTreeRelation(nodes, compId, search, map, parentSet, rightMap, user, nodeRightMap, allNodesFields, levelLimitMap);
        }
    }

    /**
     * Performs one round of the parent walk. With an empty set it searches every node for rows
     * matching search; otherwise it fetches, for each pending parent key, the row that key names.
     * Returns the parent keys still missing from map after the round.
     */
    public Set<String> getParent(List<Map<String, Object>> nodes, String compId, String search, Map<String, Map<String, Object>> map,
                                 Set<String> set, Map<String, Map<String, Object>> rightMap, SimpleEmployee user, Map<String, Object> nodeRightMap, Map<String, List<VformField>> allNodesFields, Map<String, Object> levelLimitMap)
    {
        Set<String> newSet = new HashSet<>();
        Map<String, Object> result;
        if (set.size() == 0)
        {
            // First round: a null preId puts searchTreeNodeData into text-match mode, and the sup*
            // arguments are null because top-level nodes have no parent node.
            result = getData(nodes, compId, null, search, map, set, null, null, null, rightMap, user, nodeRightMap, allNodesFields);
            if (Util.isNotEmpty(result.get("map")))
            {
                Map<String, Map<String, Object>> allSelectDataMap = (Map<String, Map<String, Object>>) result.get("map");
                // Every entry's pid starts at level 1 in levelLimitMap, the counter that caps how
                // many rounds a parent chain may take.
                for (String key : allSelectDataMap.keySet())
                {
                    Map<String, Object> selectData = allSelectDataMap.get(key);
                    String pid = Util.null2String(selectData.get("pid"));
                    levelLimitMap.put(pid, 1);
                }
            }
        }
        else
        {
            // result is seeded with the shared map and a fresh newSet, so each getData call below
            // adds the next round's pending parent keys to the same set.
            result = MapUtil.constructMap("map", map, "set", newSet);
            for (String preId : set)
            {
                // Parent rounds match rows by key, not by text, so the search term is cleared.
                search = "";
                Map<String, Map<String, Object>> nodeMap = (Map<String, Map<String, Object>>) result.get("map");
                Set<String> nodeSet = (Set<String>) result.get("set");
                // A missing counter defaults to 1. Once a key's counter exceeds 10, its row is no
                // longer fetched.
                int levelLimit = com.zalmevel.ebuilder.form.common.utils.Util.getIntValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(levelLimitMap.get(preId)), 1);
                if (levelLimit <= 10)
                {
                    // Comparing the map size before and after the fetch shows whether any entry
                    // was added for preId.
                    int statSize = nodeMap.size();
                    result = getData(nodes, compId, preId, search, nodeMap, nodeSet, null, null, null, rightMap, user, nodeRightMap, allNodesFields);
                    int endSize = nodeMap.size();
                    // preId has the form nodeId_dataId as built in searchTreeNodeData, so "n2_15"
                    // gives "15". The literal "null" marks entries that had no parent id.
                    String[] pidArr = preId.split("_");
                    String pDataid = pidArr[1];
                    // 表示新增无数据
                    if (endSize == statSize && !"null".equalsIgnoreCase(pDataid))
                    {
                        // Nothing was added and the id is real, so the parent row was not found.
                        // Entries hanging under preId, and their descendants, are dropped from
                        // map.
                        List<String> preIds = new ArrayList<>();
                        preIds.add(preId);
                        removeDataByPid(map, preIds);
                    }
                }
                else
                {
                    // Level cap reached: entries pointing at preId are re-parented to nodeId_null,
                    // so pid "n1_42" becomes "n1_null". They are then shown as roots instead of
                    // being fetched further.
                    for (String key : map.keySet())
                    {
                        Map<String, Object> mapData = map.get(key);
                        String pid = com.zalmevel.ebuilder.form.common.utils.Util.null2String(mapData.get("pid"));
                        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(pid) && pid.equalsIgnoreCase(preId))
                        {
                            String[] pidArr = pid.split("_");
                            pid = pidArr[0] + "_" + "null";
                            mapData.put("pid", pid);
                        }
                    }
                }
                // The counter is dropped for preId. If the fetch left pending keys, it is stored
                // again under preId one level higher, for example 1 becomes 2.
                levelLimitMap.remove(preId);
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(result.get("set")))
                {
                    String pid = preId;
                    levelLimit++;
                    levelLimitMap.put(pid, levelLimit);
                }
            }
        }
        // result's "set" is the pending-key set that searchTreeNodeData filled and then pruned of
        // keys already present in map.
        newSet = (Set<String>) result.get("set");
        // An empty pending set ends the walk, and the keys this round started from are recorded as
        // the top-level parent ids. On a first round, that recorded set is the empty input set.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(newSet))
        {
            // 这里顶层一个或者多个节点
            nodeRightMap.put("topDataPid", set);
        }

        return newSet;
    }

    /**
     * Deletes every entry whose pid is in preIds, then repeats with the deleted keys as the new
     * pids. This works because an entry's key (nodeId_primaryId) equals the pid of its same-node
     * children. For example, ["n1_5"] removes "n1_8" (pid "n1_5"), then entries with pid "n1_8",
     * until a pass removes nothing.
     */
    private void removeDataByPid(Map<String, Map<String, Object>> map, List<String> preIds)
    {
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(preIds))
        {
            return;
        }
        // Keys are collected in one pass and removed in a second, so map's key set is not modified
        // while it is being iterated.
        List<String> removerIds = new ArrayList<>();
        for (String key : map.keySet())
        {
            Map<String, Object> mapData = map.get(key);
            String pid = com.zalmevel.ebuilder.form.common.utils.Util.null2String(mapData.get("pid"));
            if (preIds.contains(pid))
            {
                removerIds.add(key);
            }
        }
        for (String key : removerIds)
        {
            map.remove(key);
        }
        //需递归 -- 因为可能多层都是空
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(removerIds))
        {
            removeDataByPid(map, removerIds);
        }

    }

    /**
     * Runs searchTreeNodeData for each node in order, passing the same map and set along, and
     * returns the last node's result. That result holds those same shared collections plus
     * rightMap; with an empty nodes list, map, set and rightMap come back unchanged.
     */
    public Map<String, Object> getData(List<Map<String, Object>> nodes, String compId, String preId, String search, Map<String, Map<String, Object>> map,
                                       Set<String> set, VformField supNodePrimaryField, DataSource supDataSource, String supNodeId, Map<String, Map<String, Object>> rightMap, SimpleEmployee user, Map<String, Object> nodeRightMap, Map<String, List<VformField>> allNodesFields)
    {
        Map<String, Object> result = new HashMap<>();
        result.put("map", map);
        result.put("set", set);
        result.put("rightMap", rightMap);
        for (Map<String, Object> node : nodes)
        {
            Map<String, Map<String, Object>> nodeMap = (Map<String, Map<String, Object>>) result.get("map");
            Set<String> nodeSet = (Set<String>) result.get("set");
            result = searchTreeNodeData(node, compId, preId, search, nodeMap, nodeSet, supNodePrimaryField, supDataSource, supNodeId, rightMap, user, nodeRightMap, allNodesFields);
        }
        return result;
    }

    /**
     * Loads or takes from cache all rows of one node, keeps those that match, and turns them into
     * display entries in map keyed nodeId_primaryId. It adds each entry's parent key to set and
     * recurses into the node's child nodes. With preId empty, a row matches when a show field
     * contains search; otherwise preId selects the row with that primary value.
     * supNodePrimaryField, supDataSource and supNodeId describe the parent node and are used when
     * an associated field links this node's rows to it.
     */
    public Map<String, Object> searchTreeNodeData(Map<String, Object> node, String compId, String preId, String search, Map<String, Map<String, Object>> map,
                                                  Set<String> set, VformField supNodePrimaryField, DataSource supDataSource, String supNodeId, Map<String, Map<String, Object>> rightMap, SimpleEmployee user, Map<String, Object> nodeRightMap, Map<String, List<VformField>> allNodesFields)
    {
        List<Map<String, Object>> nodeDatas = new ArrayList<>();
        // 1. 获得节点配置信息
        DataSource dataSource = treeDataSourceUtil.getDataSource(node);
        String nodeId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("id"));
        List<Map<String, Object>> nextNodes = (List<Map<String, Object>>) node.get("nodes");
        List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(nodeId)).orElse(new ArrayList<>());
        // Collectors.toMap throws IllegalStateException if two fields share a name. A node missing
        // from allNodesFields gives an empty map, so no show field is found and nothing is added.
        Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> com.zalmevel.ebuilder.form.common.utils.Util.null2String(e.getName()), e -> e));
        // 忽略大小写问题
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(vformFieldMap))
        {
            vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
        }
        // 1.1 获得字段
        String prevPointer = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("prevPointer"));
        // Node settings hold field ids, and getSystemKeyById turns them into the field names used
        // as keys here. preField is the pointer that handleTreeDatas uses to link a row to another
        // row of the same node.
        prevPointer = FieldsUtil.getSystemKeyById(prevPointer);
        VformField preField = vformFieldMap.get(prevPointer);
        String primaryKey = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("primaryKey"));
        primaryKey = FieldsUtil.getSystemKeyById(primaryKey);
        // primaryField identifies a row; in parent mode its value is compared with the data id
        // taken from preId.
        VformField primaryField = vformFieldMap.get(primaryKey);
        String showFieldId = FieldsUtil.getSystemKeyById(com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("showField")));
        String isCardMode = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("isCardMode"));
        // In card mode, with card fields present and no configured show field, "id" becomes the
        // show field so the node still produces entries.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(node.get("showFieldCard")) && "true".equals(isCardMode) && com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(showFieldId))
        {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(fieldInfoList))
            {
                //若为id则不需要多余操作
                showFieldId = "id";
            }
        }
        VformField showField = vformFieldMap.get(showFieldId);
        //若是不存在展示字段则不返回数据
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(showField))
        {
            return MapUtil.constructMap("map", map, "set", set, "rightMap", rightMap);
        }
        String associatedFieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("associatedField"));
        associatedFieldId = FieldsUtil.getSystemKeyById(associatedFieldId);
        // associatedField links a row of this node to a row of the parent node; rows using it are
        // attached under supNodeId instead of this node.
        VformField associatedField = vformFieldMap.get(associatedFieldId);
        VformField selectField = null;
        String enableSelectGroup = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("enableSelectGroup"));
        // selectField is looked up by the raw fieldId, without getSystemKeyById. selectField
        // config must be present whenever grouping is enabled.
        if ("true".equals(enableSelectGroup))
        {
            Map<String, Object> selectFieldInfo = (Map<String, Object>) node.get("selectField");
            String selectFieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(selectFieldInfo.get("fieldId"));
            selectField = vformFieldMap.get(selectFieldId);
        }
        //icon配置信息
        Map<String, Object> icon = (Map<String, Object>) node.get("icon");
        String iconPath = "";
        String iconFieldId = "";
        boolean iconPathFlag = true;
        VformField iconField = null;
        Map<String, Object> iconStyle = new HashMap<>();
        // Icon defaults are an empty path, path mode on (iconPathFlag true), no icon field and an
        // empty style; each is replaced only when its key is set.
        if (!com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(icon))
        {
            iconPath = com.zalmevel.ebuilder.form.common.utils.Util.null2String(icon.get("path"));
            iconFieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(icon.get("iconField"));
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(icon.get("iconPathFlag")))
            {
                iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(icon.get("iconPathFlag")));
            }
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(iconFieldId))
            {
                iconField = vformFieldMap.get(iconFieldId);
            }
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(icon.get("style")))
            {
                iconStyle = (Map<String, Object>) icon.get("style");
            }
        }

        // 1.2 获得过滤条件
        Map<String, ConditionTreeDto> filterConditions = Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<>());
        //缓存数据
        String cacheKey = compId + "_" + nodeId + "_" + com.zalmevel.ebuilder.form.common.utils.Util.null2String(user.getEmployeeId());
        List<VformField> showFieldList = new ArrayList<>();
        // showFieldList is passed in empty and read later. If it is still empty, only showField is
        // text-matched; otherwise a match on any of its fields is enough.
        List<QueryFieldDto> queryFieldDtoList = treeDataSourceUtil.getAllFieldDtoList(vformFieldList, node, showFieldList);
        List<Map<String, Object>> datas = (List<Map<String, Object>>) baseCache.get("EBUILDER_FORM", cacheKey);
        // Cache miss: build and run the query. On a hit, none of the filters below are applied
        // again and the rows are whatever was cached for this key.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(datas))
        {
            // 2 搜索查询所有数据
            // 2.1 获取连接
            String permissiontType = treeDataSourceUtil.getPermisstionType(node);
            QueryDto queryDto = treeDataSourceUtil.getQueryDto(dataSource.getEbAppId(), dataSource.getDsGroupId(), dataSource.getDsTableId(), user, permissiontType);

            // 2.2 封装字段对象
            queryDto.setQueryFields(queryFieldDtoList);
            QueryFieldDto primaryFieldDto = treeDataSourceUtil.getQueryFieldDto(primaryField);
            QueryFieldDto showFieldDto = treeDataSourceUtil.getQueryFieldDto(showField);
            // The parent pointer (when present), show and primary field descriptors are appended
            // to the field list given to queryDto.
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(preField))
            {
                QueryFieldDto preFieldDto = treeDataSourceUtil.getQueryFieldDto(preField);
                queryFieldDtoList.add(preFieldDto);
            }

            queryFieldDtoList.add(showFieldDto);
            queryFieldDtoList.add(primaryFieldDto);

            // 2.3 封装查询条件
            ConditionTreeDto condition = new ConditionTreeDto();
            condition.setConditionList(new ArrayList<>());
            condition.setRelationship("1");
            condition.setIsParent(true);

            boolean isOverrideFilter = false;
            // 2.3.1 是否有定义过滤条件
            Map<String, RefreshTreeDTO> refreshFilterDTOMap = Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
            // A refresh entry for this node contributes its condition, if any, and may set
            // isOverrideFilter, which suppresses the node's own filter.
            if (refreshFilterDTOMap.get(nodeId) != null)
            {
                RefreshTreeDTO refreshFilterDTO = refreshFilterDTOMap.get(nodeId);
                isOverrideFilter = refreshFilterDTO.getIsOverrideFilter();
                ConditionTreeDto filterCondition = refreshFilterDTO.getConditionTreeDto();
                if (filterCondition != null)
                {
                    condition.getConditionList().add(filterCondition);
                }
            }
            // 2.3.2 是否覆盖过滤条件
            if (!isOverrideFilter)
            {
                // The thread-local condition for the node takes precedence over the node's
                // configured "filter". It is copied through a JSON round trip, so the query gets
                // its own object rather than the one in the shared map.
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(filterConditions.get(nodeId)))
                {
                    String conditionJson = JSONObject.toJSONString(filterConditions.get(nodeId));
                    ConditionTreeDto conditionEditorForSearch = JSONObject.parseObject(conditionJson, ConditionTreeDto.class);

                    if (TreeDataSourceUtil.isNotEmptyCondition(conditionEditorForSearch))
                    {
                        condition.getConditionList().add(conditionEditorForSearch);
                    }
                }
                else if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(node) && com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(node.get("filter")))
                {
                    Object filter = node.get("filter");
                    String conditionData = JSONObject.toJSONString(filter);
                    ConditionTreeDto conditionEditorForSearch = treeDataSourceUtil.getConditionEditorForSearchNew(conditionData);
                    if (TreeDataSourceUtil.isNotEmptyCondition(conditionEditorForSearch))
                    {
                        condition.getConditionList().add(conditionEditorForSearch);
                    }
                }
            }
            // With no parts, the query gets a blank ConditionTreeDto instead of a root with an
            // empty list.
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(condition.getConditionList()))
            {
                // 2.4 封装查询条件
                queryDto.setConditionTrees(condition);
            }
            else
            {
                queryDto.setConditionTrees(new ConditionTreeDto());
            }

            // 2.5 查询数据
            Map<String, Object> pageInfoMap = new HashMap<>();
            pageInfoMap.put("nodeId", nodeId);
            pageInfoMap.put("searchTree", "1");
            Map<String, Object> originData = treeDataSourceUtil.getDatas(dataSource.getDsSourceType(), queryDto, false, pageInfoMap, user);
            datas = (List<Map<String, Object>>) originData.get("datas");
            // Keys are made case-insensitive before caching. An empty result is cached as is, and
            // because the hit test uses isEmpty, the next call queries again.
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(datas))
            {
                datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
            }
            //缓存节点数据
            baseCache.set("EBUILDER_FORM", cacheKey, datas);
        }


        boolean noPreId = false;
        String searchPreNodeId = "";
        String searchPreId = "";
        // An empty preId means search mode. Otherwise "n2_15" gives searchPreNodeId "n2" and
        // searchPreId "15"; a preId without "_" leaves searchPreId empty.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(preId))
        {
            noPreId = true;
        }
        else
        {
            noPreId = false;
            String[] preIdArray = preId.split("_");
            searchPreNodeId = preIdArray[0];
            if (preIdArray.length >= 2)
            {
                searchPreId = preIdArray[1];
            }
        }

        // Applied again here because the rows may have come from the cache.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(datas))
        {
            datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
        }

        List<Map<String, Object>> realDataList = new ArrayList<>();
        //这个字段用于查询条件下的前端展示字段
        for (Map<String, Object> data : datas)
        {
            // The first pass decides which rows belong to this node itself. In search mode a row
            // matches when its show text contains search; String.contains("") is true, so an empty
            // search matches every row.
            boolean isAddPre = false;
            if (noPreId)
            {
                if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(showFieldList))
                {
                    String showFieldContent = treeDataSourceUtil.getFieldVal(data, showField, false);
                    if (showFieldContent.contains(search))
                    {
                        isAddPre = true;
                    }
                }
                else
                {
                    for (VformField field : showFieldList)
                    {
                        String val = treeDataSourceUtil.getFieldVal(data, field, false);
                        if (val.contains(search))
                        {
                            isAddPre = true;
                            break;
                        }
                    }
                }
            }
            else if (searchPreNodeId.equals(nodeId))
            {
                // Parent mode matches rows only when preId names this node. The primary value must
                // equal searchPreId, or be empty when searchPreId is the literal "null".
                String primaryVal = treeDataSourceUtil.getFieldVal(data, primaryField, true);
                if ("null".equals(searchPreId))
                {
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(primaryVal))
                    {
                        isAddPre = true;
                    }
                }
                else if (primaryVal.equals(searchPreId))
                {
                    isAddPre = true;
                }
            }

            // With an associated field, a row stays in this pass only if it also has a pointer
            // value, meaning it hangs under another row of the same node. Rows without one are
            // left to the associated pass below. If the node has no pointer field, the loop stops
            // at the first row and no row is added here.
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(associatedField))
            {
                if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(preField))
                {
                    break;
                }
                else
                {
                    String preFieldVal = treeDataSourceUtil.getFieldVal(data, preField, true);
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(preFieldVal) && isAddPre)
                    {
                        isAddPre = true;
                    }
                    else
                    {
                        isAddPre = false;
                    }
                }
            }
            //表示 关联字段存在则需要另外计算
            if (isAddPre)
            {
                // Rows are tagged with this node's id; their pid is later built from this tag.
                data.put("nodeId", nodeId);
                realDataList.add(data);
            }
        }
        List<Map<String, Object>> allDataList = new ArrayList<>();
        Map<String, Map<String, Object>> dataIdToShowFieldMap = new HashMap<>();
        // handleTreeDatas turns the matched rows into node data with preField as the parent
        // pointer. It may also return a dataIdToShowFieldMap, which is merged here when present.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(realDataList))
        {
            allDataList.addAll(realDataList);
            Map<String, Object> dataMap = treeDataSourceUtil.handleTreeDatas(realDataList, primaryField, preField, selectField, showField, null, showFieldList, false, iconField);
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) dataMap.get("nodeDatas");
            nodeDatas.addAll(dataList);
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(dataMap.get("dataIdToShowFieldMap")))
            {
                Map<String, Map<String, Object>> dataIdToShowFieldMap1 = (Map<String, Map<String, Object>>) dataMap.get("dataIdToShowFieldMap");
                dataIdToShowFieldMap.putAll(dataIdToShowFieldMap1);
            }

        }
        // 单独的关联字段获取数据
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(associatedField))
        {
            // Associated pass: rows that link to the parent node rather than to a row of this
            // node. preIdList collects their associated values so parent rows can be matched by
            // them.
            List<String> preIdList = new ArrayList<>();
            List<Map<String, Object>> assoDataList = new ArrayList<>();
            for (Map<String, Object> data : datas)
            {
                boolean isAddAsso = false;
                // Text match works as in the first pass. In parent mode, the primary value is
                // compared with searchPreId without checking the node id.
                if (noPreId)
                {
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(showFieldList))
                    {
                        String showFieldContent = treeDataSourceUtil.getFieldVal(data, showField, false);
                        if (showFieldContent.contains(search))
                        {
                            isAddAsso = true;
                        }
                    }
                    else
                    {
                        for (VformField field : showFieldList)
                        {
                            String val = treeDataSourceUtil.getFieldVal(data, field, false);
                            if (val.contains(search))
                            {
                                isAddAsso = true;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    String primaryFieldVal = treeDataSourceUtil.getFieldVal(data, primaryField, true);
                    if (primaryFieldVal.equals(searchPreId))
                    {
                        isAddAsso = true;
                    }
                }
                // 校验关联字段
                String associatedFieldVal = treeDataSourceUtil.getFieldVal(data, associatedField, true);
                // A row qualifies only with a non-empty associated value. When the node has a
                // pointer field, its pointer value must also be empty, making it a top row of this
                // node.
                if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(associatedFieldVal) && isAddAsso)
                {
                    isAddAsso = false;
                }
                // 没有关联字段，只过滤树的关联字段
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(preField) && isAddAsso)
                {
                    String preFieldVal = treeDataSourceUtil.getFieldVal(data, preField, true);
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(preFieldVal))
                    {
                        isAddAsso = false;
                    }
                }

                if (isAddAsso)
                {
                    // Tagged with the parent node's id, so its pid becomes
                    // supNodeId_associatedValue.
                    data.put("nodeId", supNodeId);
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(associatedFieldVal))
                    {
                        // 获得关联字段值，用于受关联字段数据赋pre_id;{主数据: 关联数据},{{关联节点主键字段名：关联字段id}}
                        preIdList.add(associatedFieldVal);
                    }
                    assoDataList.add(data);
                }

            }
            allDataList.addAll(assoDataList);
            // Same conversion as above, but with associatedField as the parent pointer, so pre_id
            // carries the associated value.
            Map<String, Object> assoMap = treeDataSourceUtil.handleTreeDatas(assoDataList, primaryField, associatedField, selectField, showField, null, showFieldList, false, iconField);
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) assoMap.get("nodeDatas");
            //处理关联字段主键字段和主关联字段相同情况
            String supPrimaryFieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(supNodePrimaryField.getName());
            String parentFieldId = FieldsUtil.getSystemKeyById(com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("parentField")));
            if (!supPrimaryFieldId.equals(parentFieldId))
            {
                // Reads the parent node's rows from the cache under the parent's own key.
                // searchTreeNodeData caches a node's rows before it visits that node's children.
                String subNodeId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("parentNode"));
                Map<String, VformField> parentVformFieldMap = treeDataSourceUtil.getNodeFieldList(allNodesFields, subNodeId);
                VformField parentField = parentVformFieldMap.get(parentFieldId);
                List<VformField> subFieldList = Optional.ofNullable(allNodesFields.get(subNodeId)).orElse(new ArrayList<>());
                //缓存数据
                String supCacheKey = compId + "_" + subNodeId + "_" + com.zalmevel.ebuilder.form.common.utils.Util.null2String(user.getEmployeeId());
                List<Map<String, Object>> parentDataList = (List<Map<String, Object>>) baseCache.get("EBUILDER_FORM", supCacheKey);
                Map<String, Object> dataMap = new HashMap<>();
                // Maps each parent-field value found in preIdList to the first "_" segment of that
                // row's unique_key, so unique_key "88_x" gives "88".
                for (Map<String, Object> parantData : parentDataList)
                {
                    String parentFieldVal = treeDataSourceUtil.getFieldVal(parantData, parentField, true);
                    if (preIdList.contains(parentFieldVal))
                    {
                        String[] idArr = com.zalmevel.ebuilder.form.common.utils.Util.null2String(parantData.get("unique_key")).split("_");
                        String dataId = "";
                        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(idArr))
                        {
                            dataId = idArr[0];
                        }
                        dataMap.put(parentFieldVal, dataId);
                    }
                }
                // Rewrites pre_id from the associated value to the parent data id when a mapping
                // exists; unmatched rows keep the raw value.
                for (Map<String, Object> data : dataList)
                {
                    String pre_id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(data.get("pre_id"));
                    String val = com.zalmevel.ebuilder.form.common.utils.Util.null2String(dataMap.get(pre_id));
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(val))
                    {
                        data.put("pre_id", val);
                    }
                }
            }
            nodeDatas.addAll(dataList);
        }

        // 节点
        Map<String, Map<String, Object>> currentNodeRightInfo = null;
        // Row rights are computed only when nodeOperateSet.enableRightSet is "true" in any case.
        // preFieldRight stays empty unless rows were produced and a pointer field exists. The
        // result is keyed by data id.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(node.get("nodeOperateSet")))
        {
            Map<String, Object> nodeOperateSet = (Map<String, Object>) node.get("nodeOperateSet");
            String enableRightSet = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeOperateSet.get("enableRightSet"));
            if (enableRightSet.equalsIgnoreCase("true"))
            {
                Map<String, Object> preFieldRight = new HashMap<>();
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(nodeDatas))
                {
                    // 根据父关联字段设置节点权限
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(preField))
                    {
                        preFieldRight = treeDataSourceUtil.getFieldRightMap(dataSource, allDataList, preField, user);
                    }
                }
                // 根据下级节点权限设置
                currentNodeRightInfo = treeDataSourceUtil.checkTreeRight(allDataList, preFieldRight, node, nextNodes, dataSource, user, nodeRightMap, allNodesFields, nodeOperateSet);
            }
        }

        // Each node data becomes a display entry. For example, with nodeId "n2", a data tagged
        // "n1" with pre_id "5" and primary_id "9" gives key "n2_9" and pid "n1_5". "n1_5" is added
        // to set as a parent still to resolve, and an empty pre_id gives "n1_null".
        for (Map<String, Object> nodeData : nodeDatas)
        {
            Map<String, Object> nodeInfo = new HashMap<>();
            String pre_id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("pre_id"));
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(pre_id))
            {
                pre_id = "null";
            }
            nodeInfo.put("pid", nodeData.get("nodeId") + "_" + pre_id);
            String dataId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("id"));
            String title = "";
            // Card mode: the name is the JSON of the data's show map with contentJson "true", and
            // the title comes from getTitle. Otherwise the plain content is both name and title.
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(dataIdToShowFieldMap))
            {
                Map<String, Object> showCardMap = Optional.ofNullable(dataIdToShowFieldMap.get(dataId)).orElse(new HashMap<>());
                nodeInfo.put("name", JSONObject.toJSONString(showCardMap));
                nodeInfo.put("contentJson", "true");

                title = treeDataSourceUtil.getTitle(node, showCardMap);
            }
            else
            {
                String content = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("content"));
                nodeInfo.put("name", content);
                nodeInfo.put("contentJson", "false");
                title = content;
            }
            nodeInfo.put("title", title);
            if ("true".equals(enableSelectGroup))
            {
                String optionId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("select_field"));
                nodeInfo.put("optionId", optionId);
                nodeInfo.put("enableSelectGroup", enableSelectGroup);
            }
            // In path mode every row uses the configured path; otherwise each row uses its own
            // icon_field value. getIconJson then combines the value with the style.
            String iconVal = iconPath;
            if (!iconPathFlag)
            {
                iconVal = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("icon_field"));
            }
            iconVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconVal, iconStyle);
            nodeInfo.put("iconVal", iconVal);
            nodeInfo.put("uniqueKey", com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("unique_key")));
            // A later entry with the same key replaces an earlier one.
            map.put(nodeId + "_" + nodeData.get("primary_id"), nodeInfo);
            set.add(nodeData.get("nodeId") + "_" + pre_id);

            // Right info is looked up by data id and stored under the same key as the map entry;
            // the stored value may be null.
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(currentNodeRightInfo))
            {
                Map<String, Object> checkRightInfo = currentNodeRightInfo.get(dataId);
                rightMap.put(nodeId + "_" + nodeData.get("primary_id"), checkRightInfo);
            }
        }

        Map<String, Object> result = new HashMap<>();
        // Child nodes are searched with this node as their parent: its primary field, data source
        // and id become their sup* arguments.
        if (!com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(nextNodes))
        {
            result = getData(nextNodes, compId, preId, search, map, set, primaryField, dataSource, nodeId, rightMap, user, nodeRightMap, allNodesFields);
        }
        else
        {
            result = MapUtil.constructMap("map", map, "set", set, "rightMap", rightMap);
        }
        // Prunes set to keys not present in map, leaving the parents the next getParent round must
        // fetch. This runs at every recursion level, after the child nodes have added their
        // entries too.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(set) && com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(map))
        {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext())
            {
                String pid = iterator.next();
                Map<String, Object> pObj = map.get(pid);
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(pObj))
                {
                    iterator.remove();
                }
            }
        }

        return result;
    }

    /**
     * Flattens the node tree to its leaves, depth first, and stores on every node a "pNode"
     * reference to its parent (null for top-level nodes), which searchTreeData uses to climb. For
     * example, A with children B and C, where B has child D, gives [D, C]. The nodes passed in are
     * modified.
     */
    private List<Map<String, Object>> reversalNodes(List<Map<String, Object>> nodes, Map<String, Object> pNode)
    {
        List<Map<String, Object>> nodeList = new ArrayList<>();
        for (Map<String, Object> node : nodes)
        {
            node.put("pNode", pNode);
            List<Map<String, Object>> nextNodes = (List<Map<String, Object>>) node.get("nodes");
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(nextNodes))
            {
                nodeList.add(node);
                continue;
            }
            List<Map<String, Object>> childrenNodeList = reversalNodes(nextNodes, node);
            nodeList.addAll(childrenNodeList);
        }
        return nodeList;
    }

    /**
     * 根据快速搜索树节点走查询数据集方式
     *
     * @param nodes
     * @param search
     * @param user
     * @param allNodesFields
     * @return
     */
    public List<Map<String, Object>> initTreeRelationNew(List<Map<String, Object>> nodes, String search, SimpleEmployee user, Map<String, List<VformField>> allNodesFields, String dimensionData)
    {
        // Each leaf's search climbs to the top node and returns that node's root trees, which are
        // collected here.
        List<Map<String, Object>> nodeList = reversalNodes(nodes, null);
        List<Map<String, Object>> treeDatas = new ArrayList<>();
        Map<String, List<Map<String, Object>>> nodeCacheMap = new HashMap<>();
        for (Map<String, Object> node : nodeList)
        {
            // nodeCacheMap gathers every row list queried during the walk under
            // compId_nodeId_employeeId. It is written to the cache only after all leaves are
            // processed, and only for non-empty lists.
            List<Map<String, Object>> treeDataList = searchTreeData(node, search, allNodesFields, null, nodeCacheMap, user);
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(treeDataList))
            {
                treeDatas.addAll(treeDataList);
            }
        }
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(nodeCacheMap))
        {
            //缓存数据
            for (String cacheKey : nodeCacheMap.keySet())
            {
                List<Map<String, Object>> nodeCache = nodeCacheMap.get(cacheKey);
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(nodeCache))
                {
                    baseCache.set("EBUILDER_FORM", cacheKey, nodeCache);
                }
            }
        }
        return treeDatas;
    }

    public List<Map<String, String>> initTreeRelationNew(List<Map<String, Object>> nodes, String search, SimpleEmployee user, Map<String, List<VformField>> allNodesFields, Map<String, Object> levelLimitMap, String dimensionData)
    {
        return null;
    }

    /**
     * Searches one node and attaches the result to its ancestors. childrenNoedDatas are rows from
     * the level below, already holding their children, to be placed among this node's rows. Rows
     * are linked within the node by generateTree, then grouped by associated_id and hung under
     * matching parent-node rows. The method recurses with those rows until the top node is
     * reached, whose roots are returned.
     */
    private List<Map<String, Object>> searchTreeData(Map<String, Object> node, String search, Map<String, List<VformField>> allNodesFields, List<Map<String, Object>> childrenNoedDatas, Map<String, List<Map<String, Object>>> nodeCacheMap, SimpleEmployee user)
    {
        List<Map<String, Object>> nodeDatas = searchTreeNodeData(node, search, allNodesFields, nodeCacheMap, user);
        if (nodeDatas == null)
        {
            nodeDatas = new ArrayList<>();
        }
        Map<String, Object> pNode = (Map<String, Object>) node.get("pNode");
        // Returns null only for a top-level node with no own matches and nothing from below.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(nodeDatas) && com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(childrenNoedDatas) && com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(pNode))
        {
            return null;
        }

        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(childrenNoedDatas))
        {
            nodeDatas.addAll(childrenNoedDatas);
        }

        // Rows are keyed by primary_id; 5 limits how many extra ancestor levels generateTree may
        // load within this node.
        Map<String, Map<String, Object>> nodeDataMap = getNodeDataMap(nodeDatas);
        List<Map<String, Object>> roots = generateTree(node, allNodesFields, nodeDataMap, nodeCacheMap, 5, user);

        // Roots are lifted to the parent node only when this node has one and produced roots.
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(pNode) && com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(roots))
        {
            // Roots with an associated_id are grouped by that value, which names a row of the
            // parent node. Roots without one are not carried up.
            List<String> parentIds = new ArrayList<>();
            Map<String, List<Map<String, Object>>> childrenNodedataMap = new HashMap<>();
            for (Map<String, Object> data : roots)
            {
                String associated_id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(data.get("associated_id"));
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(associated_id) && !parentIds.contains(associated_id))
                {
                    parentIds.add(associated_id);
                }
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(associated_id))
                {
                    List<Map<String, Object>> childrenNodedata = childrenNodedataMap.get(associated_id);
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(childrenNodedata))
                    {
                        childrenNodedata = new ArrayList<>();
                    }
                    childrenNodedata.add(data);
                    childrenNodedataMap.put(associated_id, childrenNodedata);
                }
            }


            // The link field on the parent node is this node's "parentField", looked up by name
            // among the parent's fields; if it is not found, the parent's primary key is used.
            Map<String, VformField> vformFieldMap = treeDataSourceUtil.getNodeFieldMap(pNode, allNodesFields);
            String parentFieldName = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("parentField"));
            VformField parentField = vformFieldMap.get(parentFieldName);
            VformField primaryKeyField = treeDataSourceUtil.getPrimaryKeyField(pNode, vformFieldMap);
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(parentField))
            {
                parentField = primaryKeyField;
            }
            // Parent rows are fetched by the link values. Each parent row's dataKey becomes the
            // pid of its grouped children, and that group becomes its "children" (null when none
            // matched).
            List<Map<String, Object>> parentNodes = getParentData(parentIds, parentField, pNode, allNodesFields, nodeCacheMap, user);
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(parentNodes))
            {
                parentNodes = new ArrayList<>();
            }
            for (Map<String, Object> parentNode : parentNodes)
            {
                Map<String, Object> data = (Map<String, Object>) parentNode.get("rawData");
                String parentFieldValue = treeDataSourceUtil.getFieldVal(data, parentField, true);
                List<Map<String, Object>> childrenNodedata = childrenNodedataMap.get(parentFieldValue);
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(childrenNodedata))
                {
                    String pid = com.zalmevel.ebuilder.form.common.utils.Util.null2String(parentNode.get("dataKey"));
                    for (Map<String, Object> childrenNodedatum : childrenNodedata)
                    {
                        childrenNodedatum.put("pid", pid);
                    }
                }
                parentNode.put("children", childrenNodedata);
            }
            // The parent rows move up one level. They join the parent node's own search matches,
            // and the same steps repeat there.
            roots = searchTreeData(pNode, search, allNodesFields, parentNodes, nodeCacheMap, user);
        }
        else if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(roots) && com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(pNode))
        {
            // No roots at this level, so nodeDatas is handed to the parent node as its child data.
            roots = searchTreeData(pNode, search, allNodesFields, nodeDatas, nodeCacheMap, user);
        }
        return roots;
    }

    /**
     * Queries a node for rows whose show fields match search, with page size 100. It records the
     * raw rows in nodeCacheMap and returns them as decorated tree data. Returns null when the node
     * has no fields, no show fields, or is a child node without an associated field. An empty
     * query result is returned as it came back.
     */
    private List<Map<String, Object>> searchTreeNodeData(Map<String, Object> node, String search, Map<String, List<VformField>> allNodesFields, Map<String, List<Map<String, Object>>> nodeCacheMap, SimpleEmployee user)
    {
        //1 获取连接
        DataSource dataSource = treeDataSourceUtil.getDataSource(node);
        String nodeId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("id"));
        // 1.1数据集字段
        List<VformField> vformFieldList = allNodesFields.get(nodeId);
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(vformFieldList))
        {
            return null;
        }
        Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> com.zalmevel.ebuilder.form.common.utils.Util.null2String(e.getName()), e -> e));
        // 忽略大小写问题
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(vformFieldMap))
        {
            vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
        }
        // 1.2 获得字段
        VformField preField = treeDataSourceUtil.getPrevPointerField(node, vformFieldMap);
        VformField associatedField = treeDataSourceUtil.getAssociatedField(node, vformFieldMap);
        Map<String, Object> pNode = (Map<String, Object>) node.get("pNode");
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(pNode) && com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(associatedField))
        {
            return null;
        }
        List<VformField> showFieldList = treeDataSourceUtil.getShowFieldList(vformFieldList, node);
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(showFieldList))
        {
            return null;
        }


        List<QueryFieldDto> queryFieldDtoList = treeDataSourceUtil.getAllFieldDtoList(vformFieldList);

        // 2. 封装查询对象，并查询数据
        String permissiontType = treeDataSourceUtil.getPermisstionType(node);
        QueryDto queryDto = treeDataSourceUtil.getQueryDto(dataSource.getEbAppId(), dataSource.getDsGroupId(), dataSource.getDsTableId(), user, permissiontType);
        queryDto.setPageSize(100);

        // 2.1 封装字段对象
        queryDto.setQueryFields(queryFieldDtoList);

        // 2.2. 封装查询条件
        ConditionTreeDto condition = new ConditionTreeDto();
        condition.setConditionList(new ArrayList<>());
        condition.setRelationship("1");
        condition.setIsParent(true);

        // 默认查询条件是： AND 模糊 or(精确)
        ConditionTreeDto queryConditions = new ConditionTreeDto();
        queryConditions.setIsParent(true);
        queryConditions.setRelationship("1");
        // The like conditions form their own group. With several show fields, that group's
        // relationship becomes "0" instead of the "1" the root uses to combine its parts.
        if (showFieldList.size() > 1)
        {
            queryConditions.setRelationship("0");
        }
        // 2.2.1 如果是子节点的第一层，需要带上关联字段，不能为空
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(pNode) && com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(preField) && com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(associatedField))
        {
            // Rows of a child node without an in-node pointer must carry a non-null associated
            // value, so they can be linked to a parent row.
            ConditionTreeDto queryCondition = new ConditionTreeDto();
            queryCondition.setCompareType("isNotNull");
            queryCondition.setConditionId(associatedField.getName());
            queryCondition.setFieldName(associatedField.getName());
            queryCondition.setMainField(associatedField.getMainField());
            String fieldType = associatedField.getType();
            queryCondition.setConditionType(fieldType);
            queryCondition.setObjId(associatedField.getObjIdStr());
            condition.getConditionList().add(queryCondition);
        }
        List<ConditionTreeDto> conditionList = new ArrayList<>();
        // 2.2.3 展示字段模糊查询
        for (VformField vformField : showFieldList)
        {
            // One like condition per show field, each using the raw search text.
            ConditionTreeDto queryCondition = new ConditionTreeDto();
            queryCondition.setCompareType("like");
            queryCondition.setConditionId(vformField.getName());
            queryCondition.setFieldName(vformField.getName());
            queryCondition.setConditionValue(search);
            queryCondition.setMainField(vformField.getMainField());
            String fieldType = vformField.getType();
            queryCondition.setConditionType(fieldType);
            queryCondition.setObjId(vformField.getObjIdStr());
            conditionList.add(queryCondition);
        }
        queryConditions.setConditionList(conditionList);
        condition.getConditionList().add(queryConditions);

        boolean isOverrideFilter = false;
        // 2.3.1 是否有定义过滤条件
        Map<String, RefreshTreeDTO> refreshFilterDTOMap = Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
        // Refresh and node filters are applied the same way as in the older path.
        if (refreshFilterDTOMap.get(nodeId) != null)
        {
            RefreshTreeDTO refreshFilterDTO = refreshFilterDTOMap.get(nodeId);
            isOverrideFilter = refreshFilterDTO.getIsOverrideFilter();
            ConditionTreeDto filterCondition = refreshFilterDTO.getConditionTreeDto();
            if (filterCondition != null)
            {
                condition.getConditionList().add(filterCondition);
            }
        }
        // 2.3.2 是否覆盖过滤条件
        if (!isOverrideFilter)
        {
            //获取前端定义的条件
            Map<String, ConditionTreeDto> filterConditions = Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<>());
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(filterConditions.get(nodeId)))
            {
                String conditionJson = JSONObject.toJSONString(filterConditions.get(nodeId));
                ConditionTreeDto conditionEditorForSearch = JSONObject.parseObject(conditionJson, ConditionTreeDto.class);
                if (TreeDataSourceUtil.isNotEmptyCondition(conditionEditorForSearch))
                {
                    condition.getConditionList().add(conditionEditorForSearch);
                }
            }
            else if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(node) && com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(node.get("filter")))
            {
                Object filter = node.get("filter");
                String conditionData = JSONObject.toJSONString(filter);
                ConditionTreeDto conditionEditorForSearch = treeDataSourceUtil.getConditionEditorForSearchNew(conditionData);
                if (TreeDataSourceUtil.isNotEmptyCondition(conditionEditorForSearch))
                {
                    condition.getConditionList().add(conditionEditorForSearch);
                }

            }
        }
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(condition.getConditionList()))
        {
            // 2.4 封装查询条件
            queryDto.setConditionTrees(condition);
        }
        else
        {
            queryDto.setConditionTrees(new ConditionTreeDto());
        }

        List<Map<String, Object>> listDatas = treeDataSourceUtil.getDataSetListDatas(dataSource.getDsSourceType(), queryDto);
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(listDatas))
        {
            return listDatas;
        }
        // Rows accumulate per node. If the key is already present, the new rows are appended to
        // that list, so repeated queries on one node during a walk add up, possibly with repeats.
        String cacheKey = getNodeCacheKey(node, user);
        List<Map<String, Object>> datas = nodeCacheMap.get(cacheKey);
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(datas))
        {
            datas.addAll(listDatas);
        }
        else
        {
            nodeCacheMap.put(cacheKey, listDatas);
        }
        // getTreeDataList converts rows to node data; processingData then adds pid, display
        // values, rights and dataKey.
        List<Map<String, Object>> nodeDatas = treeDataSourceUtil.getTreeDataList(listDatas, node, allNodesFields);
        nodeDatas = processingData(nodeDatas, node, allNodesFields, user);
        return nodeDatas;

    }

    /**
     * Links rows of one node by pre_id within nodeDataMap, which is keyed by primary_id. Rows
     * without pre_id are roots, and rows whose parent is in the map are appended to its children.
     * The rest are orphans: their parents are fetched by primary key and linked in a recursive
     * call with stopThreshold one lower. Orphans still unresolved when stopThreshold reaches 0, or
     * whose parents are not found, are left out of the result.
     */
    private List<Map<String, Object>> generateTree(Map<String, Object> node, Map<String, List<VformField>> allNodesFields, Map<String, Map<String, Object>> nodeDataMap, Map<String, List<Map<String, Object>>> nodeCacheMap, int stopThreshold, SimpleEmployee user)
    {

        List<Map<String, Object>> roots = new ArrayList<>();
        List<String> parentIds = new ArrayList<>();
        Map<String, Map<String, Object>> notParentNodedDataMap = new HashMap<>();

        // Iteration follows HashMap order, so sibling order in children is not the input order.
        nodeDataMap.forEach((id1, item) ->
        {
            String pre_id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(item.get("pre_id"));
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(pre_id))
            {
                roots.add(item);
            }
            else
            {
                Map<String, Object> parentNode = nodeDataMap.get(pre_id);
                if (parentNode != null)
                {
                    List<Map<String, Object>> childrenList = (List<Map<String, Object>>) parentNode.get("children");
                    if (childrenList == null)
                    {
                        childrenList = new ArrayList<>();
                    }
                    childrenList.add(item);
                    parentNode.put("children", childrenList);
                    // Any row that receives a child is marked isParent true and isLeaf false.
                    if (childrenList.size() > 0)
                    {
                        parentNode.put("isParent", true);
                        parentNode.put("isLeaf", false);
                    }
                    else
                    {
                        parentNode.put("isLeaf", true);
                    }
                }
                else
                {
                    notParentNodedDataMap.put(id1, item);
                }
                if (parentNode == null && !parentIds.contains(pre_id))
                {
                    parentIds.add(pre_id);
                }
            }
        });

        // Example: A has no pre_id and C has pre_id B, with B absent. A becomes a root, C an
        // orphan, and B is fetched. The recursive call links C under B; since B points to A, it
        // fetches A again and returns it as a root carrying B. The loop below then merges that
        // copy into the existing root A.
        if (parentIds.size() > 0 && stopThreshold > 0)
        {
            Map<String, VformField> vformFieldMap = treeDataSourceUtil.getNodeFieldMap(node, allNodesFields);
            // Missing parents are fetched by the node's primary key field.
            VformField preField = treeDataSourceUtil.getPrimaryKeyField(node, vformFieldMap);
            List<Map<String, Object>> parentNodes = getParentData(parentIds, preField, node, allNodesFields, nodeCacheMap, user);
            Map<String, Map<String, Object>> parentNodesMap = getNodeDataMap(parentNodes);
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(parentNodesMap))
            {
                // Orphans and fetched parents are linked together in the recursive call.
                notParentNodedDataMap.putAll(parentNodesMap);
                stopThreshold--;
                List<Map<String, Object>> listTree = this.generateTree(node, allNodesFields, notParentNodedDataMap, nodeCacheMap, stopThreshold, user);
                Map<String, Map<String, Object>> listTreeMap = new HashMap<>();
                for (Map<String, Object> data : listTree)
                {
                    String id = StringUtils.toString(data.get("primary_id"));
                    listTreeMap.put(id, data);
                }
                // Recursive roots that match an existing root by primary_id are merged into it.
                // The children lists are combined with the copy's first, the copy's values
                // overwrite the root's, and the copy is dropped. Unmatched recursive roots are
                // appended.
                for (Map<String, Object> root : roots)
                {
                    String id = StringUtils.toString(root.get("primary_id"));
                    Map<String, Object> data = listTreeMap.get(id);
                    if (data != null)
                    {
                        List<Map<String, Object>> childrenList = (List<Map<String, Object>>) data.get("children");
                        if (childrenList == null)
                        {
                            childrenList = new ArrayList<>();
                        }
                        List<Map<String, Object>> childrenList2 = (List<Map<String, Object>>) root.get("children");
                        if (childrenList2 == null)
                        {
                            childrenList2 = new ArrayList<>();
                        }
                        childrenList.addAll(childrenList2);
                        data.put("children", childrenList);
                        for (Map.Entry<String, Object> entry : data.entrySet())
                        {
                            root.put(entry.getKey(), entry.getValue());
                        }
                        listTreeMap.remove(id);
                    }
                }
                roots.addAll(listTreeMap.values());
            }
        }

        return roots;
    }

    /**
     * Fetches rows of the node whose given field is among parentIds, using one "in" condition with
     * the values joined by commas, so ["3","7"] gives "3,7". Returns null if parentIds or the
     * field is empty, and the raw query result if it is empty. Unlike the search query, no filters
     * and no page size are set here.
     */
    private List<Map<String, Object>> getParentData(List<String> parentIds, VformField primaryKeyField, Map<String, Object> node, Map<String, List<VformField>> allNodesFields, Map<String, List<Map<String, Object>>> nodeCacheMap, SimpleEmployee user)
    {
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(parentIds) || com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(primaryKeyField))
        {
            return null;
        }
        String nodeId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("id"));
        List<VformField> vformFieldList = allNodesFields.get(nodeId);
        DataSource dataSource = treeDataSourceUtil.getDataSource(node);
        // 2. 封装查询对象，并查询数据
        String permissiontType = treeDataSourceUtil.getPermisstionType(node);
        QueryDto queryDto = treeDataSourceUtil.getQueryDto(dataSource.getEbAppId(), dataSource.getDsGroupId(), dataSource.getDsTableId(), user, permissiontType);

        List<QueryFieldDto> queryFieldDtoList = treeDataSourceUtil.getAllFieldDtoList(vformFieldList);
        // 2.1 封装字段对象
        queryDto.setQueryFields(queryFieldDtoList);

        // 2.2. 封装查询条件
        ConditionTreeDto condition = new ConditionTreeDto();
        condition.setConditionList(new ArrayList<>());
        condition.setRelationship("1");
        condition.setIsParent(true);

        ConditionTreeDto queryCondition = new ConditionTreeDto();
        queryCondition.setCompareType("in");
        queryCondition.setConditionId(primaryKeyField.getName());
        queryCondition.setFieldName(primaryKeyField.getName());
        String search = String.join(",", parentIds);
        queryCondition.setConditionValue(search);
        queryCondition.setMainField(primaryKeyField.getMainField());
        String fieldType = primaryKeyField.getType();
        queryCondition.setConditionType(fieldType);
        queryCondition.setObjId(primaryKeyField.getObjIdStr());
        condition.getConditionList().add(queryCondition);

        // 2.4 封装查询条件
        queryDto.setConditionTrees(condition);

        List<Map<String, Object>> listDatas = treeDataSourceUtil.getDataSetListDatas(dataSource.getDsSourceType(), queryDto);
        if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(listDatas))
        {
            return listDatas;
        }
        // Raw rows accumulate in nodeCacheMap the same way as in searchTreeNodeData.
        String cacheKey = getNodeCacheKey(node, user);
        List<Map<String, Object>> datas = nodeCacheMap.get(cacheKey);
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(datas))
        {
            datas.addAll(listDatas);
        }
        else
        {
            nodeCacheMap.put(cacheKey, listDatas);
        }
        List<Map<String, Object>> nodeDatas = treeDataSourceUtil.getTreeDataList(listDatas, node, allNodesFields);
        nodeDatas = processingData(nodeDatas, node, allNodesFields, user);


        return nodeDatas;
    }

    /**
     * Keys rows by primary_id; a later row with the same id replaces an earlier one.
     */
    private Map<String, Map<String, Object>> getNodeDataMap(List<Map<String, Object>> nodeDatas)
    {
        Map<String, Map<String, Object>> nodeDataMap = new HashMap<>();
        for (Map<String, Object> nodeData : nodeDatas)
        {
            String primary_id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("primary_id"));
            nodeDataMap.put(primary_id, nodeData);
        }
        return nodeDataMap;
    }

    /**
     * Decorates each row in place for display and returns them in input order. pid and dataKey
     * share the node-id prefix: in node "n1", a row with primary_id "9" gets dataKey "n1_9", and a
     * row with pre_id "9" gets pid "n1_9". A same-node child therefore points at its parent's
     * dataKey, and an empty pre_id gives "n1_null".
     */
    private List<Map<String, Object>> processingData(List<Map<String, Object>> nodeDatas, Map<String, Object> node, Map<String, List<VformField>> allNodesFields, SimpleEmployee user)
    {
        String nodeId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("id"));
        String isCardMode = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("isCardMode"));
        boolean isCardShowField = com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(node.get("showFieldCard")) && "true".equals(isCardMode);
        String enableSelectGroup = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("enableSelectGroup"));
        //icon配置信息
        Map<String, Object> icon = (Map<String, Object>) node.get("icon");
        String iconPath = "";
        boolean iconPathFlag = true;
        Map<String, Object> iconStyle = new HashMap<>();
        if (!com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(icon))
        {
            iconPath = com.zalmevel.ebuilder.form.common.utils.Util.null2String(icon.get("path"));
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(icon.get("iconPathFlag")))
            {
                iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String(icon.get("iconPathFlag")));
            }
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(icon.get("style")))
            {
                iconStyle = (Map<String, Object>) icon.get("style");
            }
        }

        List<Map<String, Object>> treeDataList = new ArrayList<>();

        // Rights are computed once for the whole list and read per row by data id below.
        Map<String, Map<String, Object>> currentNodeRightInfo = getCurrentNodeRightInfo(nodeDatas, node, allNodesFields, user);

        for (Map<String, Object> nodeData : nodeDatas)
        {
            String pre_id = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("pre_id"));
            if (com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(pre_id))
            {
                pre_id = "null";
            }
            pre_id = nodeId + "_" + pre_id;
            nodeData.put("pid", pre_id);
            String title = "";
            // Card mode uses content_card_json as the name with contentJson "true" and
            // content_card as the title; otherwise content serves as both.
            if (isCardShowField)
            {
                String content_card = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("content_card"));
                String content_card_json = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("content_card_json"));
                nodeData.put("name", content_card_json);
                nodeData.put("contentJson", "true");
                title = content_card;
            }
            else
            {
                String content = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("content"));
                nodeData.put("name", content);
                nodeData.put("contentJson", "false");
                title = content;
            }
            nodeData.put("title", title);
            if ("true".equals(enableSelectGroup))
            {
                String optionId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("select_field"));
                nodeData.put("optionId", optionId);
                nodeData.put("enableSelectGroup", enableSelectGroup);
            }
            // Icon value as in searchTreeNodeData: the configured path in path mode, otherwise the
            // row's icon_field, combined with the style by getIconJson.
            String iconVal = iconPath;
            if (!iconPathFlag)
            {
                iconVal = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("icon_field"));
            }
            iconVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconVal, iconStyle);
            nodeData.put("iconVal", iconVal);
            nodeData.put("uniqueKey", com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("unique_key")));

            String dataId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeData.get("id"));
            if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(currentNodeRightInfo))
            {
                Map<String, Object> checkRightInfo = currentNodeRightInfo.get(dataId);
                nodeData.put("dataRightInfo", checkRightInfo);
            }
            String dataKey = nodeId + "_" + nodeData.get("primary_id");
            nodeData.put("dataKey", dataKey);
            treeDataList.add(nodeData);
        }
        return treeDataList;
    }

    /**
     * Returns per-data-id right info when nodeOperateSet.enableRightSet is "true" in any case,
     * otherwise null. The node and its direct child nodes go to getNodeRightInfo for the
     * node-level rights. preFieldRight is filled only when there are rows and a pointer field.
     */
    private Map<String, Map<String, Object>> getCurrentNodeRightInfo(List<Map<String, Object>> nodeDatas, Map<String, Object> node, Map<String, List<VformField>> allNodesFields, SimpleEmployee user)
    {
        Map<String, Map<String, Object>> currentNodeRightInfo = null;
        if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(node.get("nodeOperateSet")))
        {
            Map<String, Object> nodeOperateSet = (Map<String, Object>) node.get("nodeOperateSet");
            String enableRightSet = com.zalmevel.ebuilder.form.common.utils.Util.null2String(nodeOperateSet.get("enableRightSet"));
            if (enableRightSet.equalsIgnoreCase("true"))
            {
                // 获取节点组织架构信息
                List<Map<String, Object>> nextNodes = (List<Map<String, Object>>) node.get("nodes");
                DataSource dataSource = treeDataSourceUtil.getDataSource(node);
                Map<String, VformField> vformFieldMap = treeDataSourceUtil.getNodeFieldMap(node, allNodesFields);
                VformField preField = treeDataSourceUtil.getPrevPointerField(node, vformFieldMap);
                List<Map<String, Object>> nodeList = new ArrayList<>();
                nodeList.add(node);
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(nextNodes))
                {
                    nodeList.addAll(nextNodes);
                }
                Map<String, Object> nodeRightInfo = treeDataSourceUtil.getNodeRightInfo(nodeList, user);
                Map<String, Object> nodeRightMap = (Map<String, Object>) nodeRightInfo.get("nodeRightMap");
                Map<String, Object> preFieldRight = new HashMap<>();
                if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(nodeDatas))
                {
                    // 根据关联字段设置节点权限
                    if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(preField))
                    {
                        preFieldRight = treeDataSourceUtil.getFieldRightMap(dataSource, nodeDatas, preField, user);
                    }
                }
                // 根据下级节点权限设置
                currentNodeRightInfo = treeDataSourceUtil.checkTreeRight(nodeDatas, preFieldRight, node, nextNodes, dataSource, user, nodeRightMap, allNodesFields, nodeOperateSet);
            }
        }
        return currentNodeRightInfo;
    }

    /**
     * Builds compId_nodeId_employeeId from the node's own "compId" entry. This is the same layout
     * as the older path's cache key, which takes compId as an argument instead.
     */
    private String getNodeCacheKey(Map<String, Object> node, SimpleEmployee user)
    {
        String compId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("compId"));
        String nodeId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(node.get("id"));
        String cacheKey = compId + "_" + nodeId + "_" + com.zalmevel.ebuilder.form.common.utils.Util.null2String(user.getEmployeeId());
        return cacheKey;
    }


}
