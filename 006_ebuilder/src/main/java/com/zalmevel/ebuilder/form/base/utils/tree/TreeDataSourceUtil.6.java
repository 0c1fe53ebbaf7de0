package com.zalmevel.ebuilder.form.base.utils.tree;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.lang.SerializationUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 功能描述：树增强服务扩展工具类
 **/
@Component
public class TreeDataSourceUtil implements MultilangSetService {

    /**
     * Holds the cached rows of the node being processed so that newSortActions, called during the
     * same step, can read them; it is set just before each action build and removed right after,
     * so it never carries over to the next node or request on a pooled thread.
     */
    public ThreadLocal<List<Map<String, Object>>> threadNodeData = new ThreadLocal<List<Map<String, Object>>>();

    @Autowired
    private TreeCommonUtils treeCommonUtils;
    @Autowired
    private BaseCache baseCache;

    /**
     * 增加 url字段链接方式和搜索参数
     *
     * @param actions
     * @param newCustomParameters
     * @param clickActionIdList
     * @param id
     */
    public void handleSearchParm(List<Map<String, Object>> actions, Map<String, Object> newCustomParameters, List<String> clickActionIdList, String id) {
        String eventType;
        Map<String, Object> openSourceMap;
        List<Map<String, Object>> newParamsMap;
        //由于后面会对record进行处理,这里需要深克隆
        List<Map<String, Object>> newActions = new ArrayList<>(actions.size());
        for (Map<String, Object> m : actions) {
            //这里透过对原始数据进行深拷贝
            newActions.add((Map<String, Object>) SerializationUtils.clone((Serializable) m));
        }
        for (Map<String, Object> action : newActions) {
            eventType = Util.null2String(action.get("type"));
            // Refresh actions skip the search-parameter handling and keep no "fields" entry,
            // because continue jumps past it.
            if (eventType.equalsIgnoreCase("RefreshComp")) {
                //刷新组件定义,这里不需要处理,直接由刷新action自行处理
                handleRefreshAction(action, id, null, new HashSet<>());
                continue;
            }
            //本分支处理的是搜索参数转移开发,核心是在树节点点击时, 会将该节点隐藏域的值覆盖到搜索区域的参数,作为下钻搜索参数.
            Map<String, Object> record = (Map<String, Object>) action.get("record");
            Map<String, Object> fields = new HashMap<>();
            if (Util.isNotEmpty(record)) {
                List<Map<String, Object>> params = (List<Map<String, Object>>) record.get("params");
                Map<String, Object> page = (Map<String, Object>) record.get("page");
                openSourceMap = new HashMap<>();
                List<Map<String, Object>> openSourceDatas = new ArrayList<>();
                openSourceMap.put("openSourceDatas", openSourceDatas);
                String openSourceId = "", targetConditionId = "";
                newParamsMap = new ArrayList<>();
                String urlType = Util.null2String(record.get("urlLinkType"));
                String urlFieldId = Util.null2String(record.get("urlFieldId"));
                // The link type and field set on the record take precedence; the page settings are
                // used only when either one is empty.
                if (Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)) {
                    urlType = Util.null2String(page.get("urlType"));
                    urlFieldId = Util.null2String(page.get("urlFieldId"));
                }
                // An empty or "0" link type means the clicked node's hidden values are passed on
                // as drill-down search parameters; any other type with a url field opens the URL
                // stored for the clicked row.
                if ("0".equals(urlType) || Util.isEmpty(urlType)) {
                    for (Map<String, Object> param : params) {
                        if (param.containsKey("value")) {
                            if (param.get("value") instanceof List) {
                                List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                for (Map<String, Object> value : values) {
                                    String dataId = Util.null2String(value.get("primaryKey"));
                                    // Only the entry whose primaryKey equals the clicked node id
                                    // is used; its value replaces the whole list, so a param holds
                                    // a single value afterwards.
                                    if (dataId.equals(id)) {
                                        openSourceId = Util.null2String(value.get("treeDataId"));
                                        param.put("value", value.get("value"));
                                        break;
                                    }
                                }
                                // If several params carry a targetConditionId, the last one read
                                // decides the value sent on.
                                targetConditionId = Util.null2String(param.get("targetConditionId"));
                                newParamsMap.add(param);
                            } else {
                                newParamsMap.add(param);
                            }
                            // targetConditionId is taken off each param because it is sent once,
                            // as its own named entry added at the end.
                            param.remove("targetConditionId");
                        } else {
                            // A param with no "value" does not go into the search params; its
                            // matching row is added to openSourceDatas as a target field and value
                            // pair instead.
                            if (param.get("openSourceId") instanceof List) {
                                List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("openSourceId");
                                Map<String, Object> valMap = new HashMap<>();
                                for (Map<String, Object> value : values) {
                                    String dataId = Util.null2String(value.get("primaryKey"));
                                    if (dataId.equals(id)) {
                                        openSourceId = Util.null2String(value.get("treeDataId"));
                                        String leftFieldId = Util.null2String(param.get("leftFieldId"));
                                        Object rightVal = value.get("value");
                                        valMap.put("targetFieldId", leftFieldId);
                                        valMap.put("fieldValue", rightVal);
                                        valMap.put("nameType", Util.null2String(param.get("nameType")));
                                        openSourceDatas.add(valMap);
                                        break;
                                    }
                                }
                            }
                            targetConditionId = Util.null2String(param.get("targetConditionId"));
                        }
                    }
                } else if (Util.isNotEmpty(urlFieldId)) {
                    List<Map<String, Object>> urlFieldValues = (List<Map<String, Object>>) page.get("urlFieldValues");
                    for (Map<String, Object> urlFieldValue : urlFieldValues) {
                        String urlid = Util.null2String(urlFieldValue.get("id"));
                        String urlField = Util.null2String(urlFieldValue.get("urlField"));
                        // The url row for the clicked id turns the page into a LINK page whose id
                        // and name are that URL; the field id to URL pair is also kept in
                        // "fields".
                        if (urlid.equals(id)) {
                            page.put("pageId", urlField);
                            page.put("pageName", urlField);
                            page.put("pageType", "LINK");
                            fields.put(urlFieldId, urlField);
                            break;
                        }
                    }
                    // The per-row URL list is dropped once used so it does not travel with the
                    // action to the client.
                    page.remove("urlFieldValues");
                    if (Util.isNotEmpty(params)) {
                        for (Map<String, Object> param : params) {
                            if (param.containsKey("value")) {
                                if (param.get("value") instanceof List) {
                                    List<Map<String, Object>> values = (List<Map<String, Object>>) param.get("value");
                                    for (Map<String, Object> value : values) {
                                        String dataId = Util.null2String(value.get("id"));
                                        if (dataId.equals(id)) {
                                            param.put("value", Util.null2String(value.get("value")));
                                            break;
                                        }
                                    }
                                    newParamsMap.add(param);
                                } else {
                                    newParamsMap.add(param);
                                }
                            }
                        }
                    }

                }
                // Every record with data ends up with the openSourceDatas map plus three
                // name/value entries: openSource "tree", openSourceId and targetConditionId, which
                // are empty strings when no row matched.
                newParamsMap.add(openSourceMap);
                record.put("params", newParamsMap);
                Map<String, Object> openSource = new HashMap<>();
                openSource.put("name", "openSource");
                openSource.put("value", "tree");
                Map<String, Object> openSourceIdMap = new HashMap<>();
                openSourceIdMap.put("name", "openSourceId");
                openSourceIdMap.put("value", openSourceId);
                Map<String, Object> targetConditionIdMap = new HashMap<>();
                targetConditionIdMap.put("name", "targetConditionId");
                targetConditionIdMap.put("value", targetConditionId);
                newParamsMap.add(openSource);
                newParamsMap.add(openSourceIdMap);
                newParamsMap.add(targetConditionIdMap);
            }
            action.put("fields", fields);
        }
        //设置回customParameters里,这里客户端直接解析action
        if (newCustomParameters.get("actions") instanceof Map) {
            Map<String, List<List<Map<String, Object>>>> eventGroupMap = (Map<String, List<List<Map<String, Object>>>>) newCustomParameters.get("actions");
            actions = treeCommonUtils.handleEventToAction2(eventGroupMap, clickActionIdList, newActions);
            newCustomParameters.put("actions", eventGroupMap);
        } else {
            newCustomParameters.put("actions", newActions);
        }
    }

    public List<WeaTreeNode> CustomWeaByRootNodeValues(List<WeaTreeNode> CustomResult, List<Map<String, Object>> CustomNodes) {
        return CustomWeaByRootNodeValues(CustomResult, CustomNodes, null);
    }

    /**
     * 根据最上层节点值进行过滤处理
     *
     * @param CustomResult
     * @return
     */
    public List<WeaTreeNode> CustomWeaByRootNodeValues(List<WeaTreeNode> CustomResult, List<Map<String, Object>> CustomNodes, Map<String, Object> treeConfig) {
        List<WeaTreeNode> result = new ArrayList<>();
        List<String> primaryIdList;
        List<WeaTreeNode> currentNodeDatas;
        for (Map<String, Object> node : CustomNodes) {
            String rootNodeValues = treeCommonUtils.rootNodePrimaryKeyAnalysis(node, treeConfig);
            primaryIdList = new ArrayList<>();
            // An empty rootNodeValues means no filter and every node of that level is kept;
            // otherwise system variables are resolved first and the result is split on commas.
            if (!"".equals(rootNodeValues)) {
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                //获取最上层根节点值ID
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }
            //当前层级数据
            currentNodeDatas = getCurrentNodeDatass(CustomResult, node);
            if (Util.isNotEmpty(primaryIdList)) {
                List<String> idList = new ArrayList<>();
                for (String id : primaryIdList) {
                    /* 根据dataset配好的唯一键获取数据 */
                    for (WeaTreeNode weaTreeNode : currentNodeDatas) {
                        // The match is a substring test, so id "1" also selects "11" or "21"; a
                        // node whose id matches several configured values is added once for each
                        // value.
                        if (weaTreeNode.getId().contains(id)) {
                            result.add(weaTreeNode);
                            idList.add(weaTreeNode.getId());
                        } else {
                            // Children are searched only for nodes not already taken for an
                            // earlier configured id.
                            if (!idList.contains(weaTreeNode.getId())) {
                                List<WeaTreeNode> childWeaTreeNodeList = weaTreeNode.getChildren();
                                if (Util.isNotEmpty(childWeaTreeNodeList)) {
                                    //继续查子层级数据是否有配置的id
                                    result.addAll(localWeaTreeNodeListGetByRootNodeValues(childWeaTreeNodeList, id));
                                }
                            }
                        }
                    }
                }
            } else {
                result.addAll(currentNodeDatas);
            }
        }
        // Lower levels are filtered only after every top level has been collected, since they work
        // on the children of the chosen nodes.
        for (Map<String, Object> node : CustomNodes) {
            List<Map<String, Object>> nextNodeList = (List<Map<String, Object>>) node.get("nodes");
            if (Util.isNotEmpty(nextNodeList)) {
                for (Map<String, Object> nextNode : nextNodeList) {
                    result = NextNodesByRootNodeValues(result, nextNode);
                }
            }
        }
        return result;
    }

    /**
     * 根据查配置id rootNodeValues 判断是否需要根据展开特定子层级
     *
     * @param childWeaTreeNodeList
     * @param id
     * @return
     */
    public List<WeaTreeNode> localWeaTreeNodeListGetByRootNodeValues(List<WeaTreeNode> childWeaTreeNodeList, String id) {
        List<WeaTreeNode> result = new ArrayList<>();
        for (WeaTreeNode weaTreeNode : childWeaTreeNodeList) {
            // A matching node is returned whole; its own children are not searched further.
            if (weaTreeNode.getId().contains(id)) {
                result.add(weaTreeNode);
            } else {
                List<WeaTreeNode> childResult = weaTreeNode.getChildren();
                if (Util.isNotEmpty(childResult)) {
                    result.addAll(localWeaTreeNodeListGetByRootNodeValues(childResult, id));
                }
            }
        }
        return result;
    }

    /**
     * 根据子层节点配置值再次进行过滤
     *
     * @param result
     * @param nextNode
     * @return
     */
    public List<WeaTreeNode> NextNodesByRootNodeValues(List<WeaTreeNode> result, Map<String, Object> nextNode) {
        String rootNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
        List<String> primaryIdList = new ArrayList<>();
        if (!"".equals(rootNodeValues)) {
            rootNodeValues = SystemVariableParser.parse(rootNodeValues);
            //获取该层级配置的节点值ID
            primaryIdList = Arrays.asList(rootNodeValues.split(","));
        }
        if (Util.isNotEmpty(primaryIdList)) {
            for (WeaTreeNode weaTreeNode : result) {
                for (String id : primaryIdList) {
                    List<WeaTreeNode> childWeaList = weaTreeNode.getChildren();
                    List<WeaTreeNode> newChildWeaList = new ArrayList<>();
                    for (WeaTreeNode childWeaTreeNode : childWeaList) {
                        // A child is kept only if its id contains both the configured value and
                        // this level's node id, so children of other levels are left alone.
                        if (childWeaTreeNode.getId().contains(id) && childWeaTreeNode.getId().contains(Util.null2String(nextNode.get("id")))) {
                            newChildWeaList.add(childWeaTreeNode);
                        }
                    }
                    // Children are replaced only when at least one matches; if none match the list
                    // stays as it was rather than being emptied, and the list is changed in place.
                    if (Util.isNotEmpty(newChildWeaList)) {
                        childWeaList.clear();
                        childWeaList.addAll(newChildWeaList);
                    }
                }
            }
        }
        List<Map<String, Object>> nextNodeList = (List<Map<String, Object>>) nextNode.get("nodes");
        if (Util.isNotEmpty(nextNodeList)) {
            for (Map<String, Object> next : nextNodeList) {
                //继续循环
                NextNodesByRootNodeValues(result, next);
            }
        }
        return result;
    }

    public Map<String, Map<String, Object>> sortIconAndAction(List<Map<String, Object>> nodes, String pageId, String compId, SimpleEmployee user) {
        return null;
    }

    /**
     * 处理图标和按钮
     *
     * @param nodes
     * @param pageId
     * @param compId
     * @param user
     * @return map  第一层是 nodeId 里面是 config 对象
     */
    public Map<String, Map<String, Object>> sortIconAndAction(List<Map<String, Object>> nodes, String pageId, String compId, SimpleEmployee user, Map<String, List<VformField>> allNodesFields) {
        Map<String, Map<String, Object>> map = new HashMap<>();
        Map<String, Map<String, Object>> nextLevelMap = new HashMap<>();
        Map<String, Object> node;
        for (Map<String, Object> stringObjectMap : nodes) {
            node = stringObjectMap;
            String nodeId = Util.null2String(node.get("id"));
            DataSource dataSource = getDataSource(node);
            List<VformField> vformFieldList = allNodesFields.get(nodeId);
            // Collectors.toMap throws on a duplicate field name, so every field name in a node
            // must be unique; a node missing from allNodesFields fails here with a
            // NullPointerException.
            Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            if (Util.isNotEmpty(vformFieldMap)) {
                // Case-insensitive lookup lets the configured primaryKey match a field name
                // whatever its letter case.
                vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
            }
            String primaryKey = Util.null2String(node.get("primaryKey"));
            VformField primaryField = vformFieldMap.get(primaryKey);
            Map<String, Object> customParameters = new HashMap<>();

            String cacheKey = compId + "_" + Util.null2String(node.get("id")) + "_" + Util.null2String(user.getEmployeeId());

            List<Map<String, Object>> cacheDataList = (List<Map<String, Object>>) baseCache.get("EBUILDER_FORM", cacheKey);
            // The cache entry is read once and deleted at once, so each compId/node/employee key
            // is used by only one call; a second call for the same key finds nothing and builds
            // its actions without data rows.
            baseCache.del("EBUILDER_FORM", cacheKey);
            Map<String, Object> dataListMap = new HashMap<>();
            if (Util.isNotEmpty(cacheDataList)) {
                cacheDataList = EbuilderDBUtil.getCaseInsensitiveMapList(cacheDataList);
                // Rows are keyed by "id" when present, otherwise by getUniqueKey; when two rows
                // share a key the first one wins, e.g. two rows with id "7" leave only the earlier
                // row in dataListMap.
                dataListMap = cacheDataList.stream().collect(Collectors.toMap(e -> {
                    String dataId = "";
                    if (Util.isNotEmpty(e.get("id"))) {
                        dataId = Util.null2String(e.get("id"));
                    } else {
                        dataId = getUniqueKey(e);
                    }
                    return dataId;
                }, e -> e, (v1, v2) -> v1));
            }
            // Set before newSortActions and cleared once show-number and option-set handling are
            // done, and before recursing into child nodes, which set their own value.
            threadNodeData.set(cacheDataList);

            TreeActionDTO treeActionDTO = new TreeActionDTO(node.get("action"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = newSortActions(treeActionDTO);
            customParameters.put("actions", newActions);
            customParameters.put("pageId", pageId);
            customParameters.put("compId", compId);
            customParameters.put("primaryField", primaryField);
            customParameters.put("dataSource", dataSource);
            customParameters.put("user", user);
            customParameters.put("dataListMap", dataListMap);
            customParameters.put("vformFieldMap", vformFieldMap);
            //处理显示值
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) node.get("nodeOperateSet");
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, cacheDataList, nodeId, primaryField, compId, pageId, vformFieldMap, dataSource, user);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = handleOptionSet(optionSet, cacheDataList, nodeId, primaryField, compId, pageId, dataSource, user);
                }
            }
            threadNodeData.remove();
            List<Map<String, Object>> nextLevelNodes = (List<Map<String, Object>>) node.get("nodes");
            if (!Util.isEmpty(nextLevelNodes)) {
                // Child levels are handled recursively and their entries are merged into the same
                // flat map keyed by nodeId, so node ids must be unique across all levels or a
                // later entry overwrites an earlier one.
                nextLevelMap = sortIconAndAction(nextLevelNodes, pageId, compId, user, allNodesFields);
            }
            Map<String, Object> iconAndActionMap = new HashMap<>();
            iconAndActionMap.put("customParameters", customParameters);
            if (Util.isNotEmpty(currentNodeShowNumber)) {
                iconAndActionMap.put("currentNodeShowNumber", currentNodeShowNumber);
            }
            if (Util.isNotEmpty(optionSetList)) {
                iconAndActionMap.put("optionSetList", optionSetList);
            }
            map.put(nodeId, iconAndActionMap);
            // nextLevelMap keeps its value from the previous sibling when the current node has no
            // children, so that sibling's child entries are put in again; this does no harm
            // because they hold the same keys and values.
            map.putAll(nextLevelMap);
        }
        return map;
    }

    public String getRealFieldId(String fid) {
        String realFid = FieldsUtil.getSystemFieldIdByName(fid);
        // Ids shaped "C_<id>" or "field_<id>" become the part after the first underscore, e.g.
        // "field_123" gives "123"; other ids use the system field id looked up by name.
        if (fid.startsWith("C_") || fid.startsWith("field_")) {
            String[] fidArr = fid.split("_");
            if (fidArr.length >= 2) {
                realFid = fidArr[1];
            }
        }
        return realFid;
    }

    public Map<String, VformField> getNodeFieldList(Map<String, List<VformField>> allNodesFields, String nodeId) {
        Map<String, VformField> result = new HashMap<>();
        List<VformField> vformFieldList = allNodesFields.get(nodeId);
        if (Util.isNotEmpty(vformFieldList)) {
            result = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            result = EbuilderDBUtil.getCaseInsensitiveMap(result);
        }
        return result;
    }

    public String getPermisstionType(Map<String, Object> node) {
        String permissionType = "ALL";
        Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");
        String type;
        if (Util.isNotEmpty(dataSet.get("dataPermissions"))) {
            List<Map<String, Object>> dataPermissions = (List<Map<String, Object>>) dataSet.get("dataPermissions");
            for (Map<String, Object> dataPermission : dataPermissions) {
                type = Util.null2String(dataPermission.get("type"));
                if (Util.isNotEmpty(type)) {
                    // The first permission entry with a type decides: all_permission gives an
                    // empty permission type and any other type keeps "ALL".
                    if ("all_permission".equalsIgnoreCase(type)) {
                        permissionType = "";
                    }
                    break;
                }
            }
        } else if (Util.isNotEmpty(dataSet.get("ebuilderDataConfig"))) {
            Map<String, Object> ebuilderDataConfig = (Map<String, Object>) dataSet.get("ebuilderDataConfig");
            if (Util.isEmpty(ebuilderDataConfig)) {
                return permissionType;
            }
            Map<String, Object> dataSetup = (Map<String, Object>) ebuilderDataConfig.get("dataSetup");
            if (Util.isEmpty(dataSetup)) {
                return permissionType;
            }
            String dataPermission = Util.null2String(dataSetup.get("dataPermission"));
            if (Util.isNotEmpty(dataPermission)) {
                // Any data permission other than "ALL", whatever its case, limits the node to rows
                // the user may see.
                if (!"ALL".equalsIgnoreCase(dataPermission)) {
                    permissionType = "HAVE_PERMISSION_DATA";
                }
            }
        }
        return permissionType;
    }

    /**
     * 处理图标上展示的数字以及相关事件
     *
     * @param showNumber
     * @param nodeDatas
     * @param nodeId
     * @param primaryField
     * @param compId
     * @param pageId
     * @param fieldMap
     * @param dataSource
     * @param user
     * @return
     */
    public Map<String, List<Map<String, Object>>> handleShowNumber(List<Map<String, Object>> showNumber, List<Map<String, Object>> nodeDatas,
                                                                   String nodeId, VformField primaryField, String compId, String pageId, Map<String, VformField> fieldMap,
                                                                   DataSource dataSource, SimpleEmployee user) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        // With no show-number settings or no rows the result is an empty map, never null.
        if (Util.isEmpty(showNumber) || Util.isEmpty(nodeDatas)) {
            return result;
        }
        for (Map<String, Object> nodeData : nodeDatas) {
            //获取主键字段值
            String primaryId = getFieldVal(nodeData, primaryField, true);
            String dataId = "";
            if (Util.isNotEmpty(nodeData.get("id"))) {
                dataId = Util.null2String(nodeData.get("id"));
            } else {
                dataId = getUniqueKey(nodeData);
            }
            // When neither id nor unique key gives a value the row is keyed by its primary field
            // value; rows that end with the same key overwrite each other, the last one winning.
            if (Util.isEmpty(dataId)) {
                dataId = primaryId;
            }
            List<Map<String, Object>> showNumList = new ArrayList<>();
            for (Map<String, Object> numberSet : showNumber) {
                String numField = Util.null2String(numberSet.get("numField"));
                // Settings whose numField is not a field of this node are skipped without notice.
                VformField numVformField = fieldMap.get(numField);
                if (Util.isNotEmpty(numVformField)) {
                    String fieldValue = getFieldVal(nodeData, numVformField, false);
                    boolean defaultShow = Util.getBooleanValue(Util.null2String(numberSet.get("defaultShow")));
                    boolean floatShow = Util.getBooleanValue(Util.null2String(numberSet.get("floatShow")));
                    Map<String, Object> numStyle = null;
                    if (numberSet.get("numStyle") instanceof Map) {
                        numStyle = (Map<String, Object>) numberSet.get("numStyle");
                    } else {
                        numStyle = new HashMap<>();
                    }
                    String numName = "";
                    if (Util.isNotEmpty(numberSet.get("numName")) && numberSet.get("numName") instanceof Map) {
                        Map<String, Object> numNameMap = (Map<String, Object>) numberSet.get("numName");
                        String nameAlias = Util.null2String(numNameMap.get("nameAlias"));
                        String nameAliasLabelId = Util.null2String(numNameMap.get("nameAliasLabelId"));
                        // A label id that is set gives the translated label, and nameAlias is used
                        // as the fallback text.
                        numName = SystemEnv.getHtmlLabelName(Util.getLongValue(nameAliasLabelId).longValue(), nameAlias);
                        syncMultilangsetValue(numNameMap);
                    } else {
                        numName = Util.null2String(numberSet.get("numName"));
                    }
                    // Every row's actions are built against the full row list of this node, not
                    // against that row alone.
                    threadNodeData.set(nodeDatas);
                    TreeActionDTO treeActionDTO = new TreeActionDTO(numberSet.get("numAction"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(),
                            null, dataSource, null, true, user);
                    Map<String, Object> newActions = newSortActions(treeActionDTO);
                    threadNodeData.remove();
                    Map<String, Object> map = new HashMap<>();
                    map.put("value", fieldValue);
                    map.put("defaultShow", defaultShow);
                    map.put("floatShow", floatShow);
                    map.put("actions", newActions);
                    map.put("numStyle", numStyle);
                    map.put("numName", numName);
                    showNumList.add(map);
                }
            }
            result.put(dataId, showNumList);
        }
        return result;
    }

}
