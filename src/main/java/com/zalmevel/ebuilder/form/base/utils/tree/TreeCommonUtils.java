/*
 * Converts tree-component click actions to and from the front-end event-group structure: a map
 * whose "eventGroup" key holds a list of group lists, where each group carries an "events" list.
 * It also reads component configuration through the layout RPC service. handleActionToEvent builds
 * that structure from action maps via packgeActionToEvent, and handleEventToAction walks it back,
 * turning "NewPage" events into action maps through packgeEventToAction. handleTreeResultDatas
 * walks a node tree and, through handleNodeAction and handleEventToAction2, merges each node's own
 * actions into a fresh copy of a shared event-group JSON. The last two methods resolve root-node
 * key values and re-parent dimension root nodes.
 */
package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TreeCommonUtils {
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;

    private static final Logger logger = LoggerFactory.getLogger(TreeCommonUtils.class);


    private LayoutComponentEntity getLayoutComponentEntity(String compId) {
        try {
            // Any failure of the remote call, including a null response, is logged and rethrown as
            // AppException; a response whose data is null is returned as null.
            return formPageLayoutRestRPCService.getComponentById(compId).getData();
        } catch (Exception e) {
            logger.error("====>getComponent exception:{}", e);
            throw new AppException("获取页面配置异常");
        }
    }


    public Map<String, Object> getConfigMap(String compId) {
        LayoutComponentEntity componentEntity = getLayoutComponentEntity(compId);
        // An empty component yields a new mutable map rather than null.
        return Util.isNotEmpty(componentEntity) ? componentEntity.getConfigMap() : new HashMap();
    }


    public List<Map<String, Object>> getEventGroups(String compId, List<Map<String, Object>> actions) {
        Map<String, Object> configMap = getConfigMap(compId);
        if (Util.isEmpty(configMap)) return new ArrayList();

        List<Map<String, Object>> eventGroups = (List<Map<String, Object>>) configMap.get("eventGroup");
        // The stored value is cast unchecked; when it is absent or empty, a new empty list is
        // returned, never null.
        if (Util.isEmpty(eventGroups)) eventGroups = new ArrayList<>();
        if (Util.isNotEmpty(actions)) {
            for (Map<String, Object> action : actions) {
            }
        }

        return eventGroups;
    }

    public List<Map<String, Object>> getConvertActions(List<Map<String, Object>> actions) {
        // Null or empty input is handed back as the same reference, so this can return null.
        if (Util.isEmpty(actions)) return actions;
        List<Map<String, Object>> resultActions = Lists.newArrayListWithExpectedSize(actions.size());
        for (Map<String, Object> action : actions) {
        }
        return resultActions;
    }


    /**
     * 动作事件处理
     *
     * @param actions  动作数据
     * @param loginId  登录人id
     * @param tenantKey 租户key
     */
    public Map<String, List<List<Map<String, Object>>>> handleActionToEvent(List<Map<String, Object>> actions, Long loginId, String tenantKey) {
        // Empty input gives an empty map with no "eventGroup" key at all.
        if (Util.isEmpty(actions)) return new HashMap<>();
        Map<String, List<List<Map<String, Object>>>> result = new HashMap<>();
        // loginId must be non-null because it is unboxed here. This lookup sits outside the try,
        // so its failures are not wrapped in AppException.
        int languageId = I18nLanguageUtil.getLangId(loginId.longValue());
        try {
            List<List<Map<String, Object>>> eventGroupList = new ArrayList<>();
            List<Map<String, Object>> eventGroups = new ArrayList<>();
            for (Map<String, Object> action : actions) {
                eventGroups.add(packgeActionToEvent(action, languageId, tenantKey));
            }
            // All groups share one inner list, giving {"eventGroup": [[g1, g2, ...]]} with one
            // group per action in input order; an empty action still adds an empty group.
            eventGroupList.add(eventGroups);
            result.put("eventGroup", eventGroupList);
            return result;
        } catch (Exception e) {
            logger.error("handleActionToEvent exception:{}", e);
            throw new AppException("动作转换事件异常!!!");
        }
    }


    /**
     * 包装动作转事件
     *
     * @param action   动作数据
     * @param languageId 语言ID
     * @param tenantKey 租户key
     */
    public Map<String, Object> packgeActionToEvent(Map<String, Object> action, int languageId, String tenantKey) {
        Map<String, Object> resultMap = new HashMap<>();
        if (Util.isNotEmpty(action)) {
            List<Map<String, Object>> events = new ArrayList<>();
            // Each action becomes a single "NewPage" event that keeps the action id and carries
            // "record" as "linkInfo"; handleEventToAction relies on that type to convert it back.
            Map<String, Object> event = new HashMap<>();
            event.put("id", Util.null2String(action.get("id")));
            event.put("linkInfo", action.get("record"));
            event.put("type", "NewPage");
            events.add(event);

            resultMap.put("actionDesc", Util.null2String(action.get("name")));
            resultMap.put("disableDelete", false);
            resultMap.put("events", events);
            // The group gets a fresh random id on each call, so converting the same action twice
            // gives different group ids; only the inner event keeps the action id.
            resultMap.put("id", UUID.randomUUID().toString());
            resultMap.put("name", SystemEnv.getHtmlLabelName(107774L, languageId, tenantKey, "单击"));
            resultMap.put("type", "CLICK");
        }
        return resultMap;
    }


    /**
     * @desc 事件转动作
     * @param eventGroupMap
     * @return
     */

    public List<Map<String, Object>> handleEventToAction(Map<String, List<List<Map<String, Object>>>> eventGroupMap, List<String> clickActionIdList) {
        // Null or empty input, or a map without an "eventGroup" list, yields a new empty list and
        // leaves clickActionIdList untouched.
        if (Util.isEmpty(eventGroupMap)) return new ArrayList<>();
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            List<List<Map<String, Object>>> eventGroupList = eventGroupMap.get("eventGroup");
            if (Util.isEmpty(eventGroupList)) return new ArrayList<>();
            for (List<Map<String, Object>> eventGroups : eventGroupList) {
                for (Map<String, Object> eventGroup : eventGroups) {
                    List<Map<String, Object>> events = (List<Map<String, Object>>) eventGroup.get("events");
                    if (Util.isNotEmpty(events)) {
                        for (Map<String, Object> event : events) {
                            String id = Util.null2String(event.get("id"));
                            // Type matching ignores case. Example: group {actionDesc:"Open",
                            // events:[{id:"a1", type:"NewPage", linkInfo:R}]} yields {id:"a1",
                            // type:"NewPage", name:"Open", act:"", record:R} and appends "a1" to
                            // clickActionIdList, which must be a mutable list.
                            if ("NewPage".equalsIgnoreCase(Util.null2String(event.get("type")))) {
                                Map<String, Object> action = packgeEventToAction(event);
                                // The group's actionDesc overrides the name read from the event,
                                // which events built by packgeActionToEvent do not carry.
                                action.put("name", Util.null2String(eventGroup.get("actionDesc")));
                                result.add(action);
                                clickActionIdList.add(id);
                            } else {
                                // Other events are added as the same map objects, so edits to the
                                // result also change eventGroupMap.
                                result.add(event);
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            logger.error("handleEventToAction exception:{}", e);
            throw new AppException("事件转换动作异常!!!");
        }
    }

    public Map<String, Object> packgeEventToAction(Map<String, Object> event) {
        Map<String, Object> resultMap = new HashMap<>();
        if (Util.isNotEmpty(event)) {
            resultMap.put("id", Util.null2String(event.get("id")));
            resultMap.put("type", Util.null2String(event.get("type")));
            resultMap.put("name", Util.null2String(event.get("actionDesc")));
            resultMap.put("act", "");
            resultMap.put("record", event.get("linkInfo"));
        }
        return resultMap;
    }

    /**
     * 处理动作数据为事件data
     *
     * @param eventGroupMap
     * @param clickActionIdList
     * @param newActions
     */
    public List<Map<String, Object>> handleEventToAction2(Map<String, List<List<Map<String, Object>>>> eventGroupMap, List<String> clickActionIdList, List<Map<String, Object>> newActions) {
        // Works by changing the event maps inside eventGroupMap in place; handleNodeAction ignores
        // the returned list.
        if (Util.isEmpty(eventGroupMap)) return new ArrayList<>();
        List<Map<String, Object>> result = new ArrayList<>();
        try {
            List<List<Map<String, Object>>> eventGroupList = eventGroupMap.get("eventGroup");
            if (Util.isEmpty(eventGroupList)) return new ArrayList<>();
            for (List<Map<String, Object>> eventGroups : eventGroupList) {
                for (Map<String, Object> eventGroup : eventGroups) {
                    List<Map<String, Object>> events = (List<Map<String, Object>>) eventGroup.get("events");
                    if (Util.isNotEmpty(events)) {
                        for (Map<String, Object> event : events) {
                            String id = Util.null2String(event.get("id"));
                            // For each event, the first new action whose id matches
                            // case-insensitively is applied and the break ends the scan, so later
                            // actions with the same id are ignored; newActions must be non-null
                            // whenever an event exists.
                            for (Map<String, Object> newAction : newActions) {
                                String newActionId = Util.null2String(newAction.get("id"));
                                if (id.equalsIgnoreCase(newActionId)) {
                                    String eventType = Util.null2String(newAction.get("type"));
                                    // A "RefreshComp" action sets only refreshInfo; any other type
                                    // overwrites linkInfo, so action {id:"a1", type:"NewPage",
                                    // record:R2} sets event a1's linkInfo to R2.
                                    if (eventType.equalsIgnoreCase("RefreshComp")) {
                                        event.put("refreshInfo", newAction.get("refreshInfo"));
                                        break;
                                    } else {
                                        event.put("linkInfo", newAction.get("record"));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (Exception e) {
            logger.error("handleEventToAction exception:{}", e);
            throw new AppException("事件转换动作异常!!!");
        }
    }



    public WeaTreeNode handleNodeAction(WeaTreeNode weaTreeNode, Map<String, List<List<Map<String, Object>>>> eventGroupMap, List<String> clickActionIdList) {
        Map<String, Object> treeNodeCustomParameters = weaTreeNode.getCustomParameters();
        if (Util.isNotEmpty(treeNodeCustomParameters)) {
            // Only a non-empty List under "actions" triggers the merge. Afterward that key holds
            // the event-group map instead, so a second pass over the same node skips it.
            if (treeNodeCustomParameters.get("actions") instanceof List) {
                List<Map<String, Object>> actions = (List<Map<String, Object>>) treeNodeCustomParameters.get("actions");
                if (Util.isNotEmpty(actions)) {
                    handleEventToAction2(eventGroupMap, clickActionIdList, actions);
                    treeNodeCustomParameters.put("actions", eventGroupMap);
                }
            }
            weaTreeNode.setCustomParameters(treeNodeCustomParameters);
        }
        return weaTreeNode;
    }

    /**
     * 转化为前端事件格式
     *
     * @param treeResultDatas       树节点数据
     * @param eventGroupJson        树节点事件
     * @param nodeClickActionIdList 节点单击事件ID
     */

    public void handleTreeResultDatas(List<WeaTreeNode> treeResultDatas, String eventGroupJson, List<String> nodeClickActionIdList) {
        for (WeaTreeNode treeNode : treeResultDatas) {
            List<WeaTreeNode> childrenNodeList = treeNode.getChildren();
            Map<String, List<List<Map<String, Object>>>> newEventGroupMap = new HashMap<>();
            // Each node parses the JSON anew so nodes never share event maps; with one shared map,
            // every node's actions would be written into the same events.
            newEventGroupMap = (Map<String, List<List<Map<String, Object>>>>) JSONObject.parse(eventGroupJson);
            if (Util.isNotEmpty(childrenNodeList)) {
                handleTreeResultDatas(childrenNodeList, eventGroupJson, nodeClickActionIdList);
            }
            // Children are handled before their parent; this assignment only rebinds the loop
            // variable, and the node itself changes through its custom parameters.
            treeNode = handleNodeAction(treeNode, newEventGroupMap, nodeClickActionIdList);
        }
    }

    /**
     * 解析根节点主键值
     *
     * @param node
     * @param treeConfig
     * @return
     */
    public String rootNodePrimaryKeyAnalysis(Map<String, Object> node, Map<String, Object> treeConfig) {
        String rootNodetype = Util.null2String(node.get("rootNodeType"));
        String rootNodeValues = "";//为1的时候是维度根节点
        // Type "1" is a dimension root: the config's dimensionData is returned only when it and
        // the node's dimensionValue are both non-empty, otherwise "". Any other type returns the
        // node's own rootNodeValues.
        if ("1".equals(rootNodetype)) {
            String dimensionValue = Util.null2String(node.get("dimensionValue"));
            if (treeConfig.containsKey("dimensionData")) {
                String dimensionData = Util.null2String(treeConfig.get("dimensionData"));
                if (Util.isNotEmpty(dimensionValue) && Util.isNotEmpty(dimensionData)) {
                    rootNodeValues = dimensionData;
                }
            }
        } else {
            rootNodeValues = Util.null2String(node.get("rootNodeValues"));
        }
        return rootNodeValues;
    }


    /**
     * @param map           数据
     * @param dimensionData 维度根节点值
     * @return
     * @desc 检测是有此维度根节点
     */
    public boolean checkDimensionRootNode(Map<String, Map<String, Object>> map, String dimensionData) {
        boolean isDimensionRrootNode = false; //是否为根节点
        String dimensionRootNodeValue = Util.isNotEmpty(dimensionData) ? dimensionData : "";
        List<String> dimensionNodeIdToDataId = new ArrayList<>(1);
        if (Util.isNotEmpty(map)) {
            map.forEach((key, value) -> {
                // Matching is by substring. With dimensionData "D1", keys "D1" and "xD1_2" both
                // match, and a matched node with nodeId "n7" gets pid "n7_null". An empty
                // dimensionData matches nothing, so the result is false.
                if (Util.isNotEmpty(dimensionRootNodeValue) && key.contains(dimensionRootNodeValue)) {
                    dimensionNodeIdToDataId.add(key);
                    //判断为根节点
                    String pid = Util.null2String(value.get("nodeId")) + "_null";
                    value.put("pid", pid);
                }
            });
            if (Util.isNotEmpty(dimensionNodeIdToDataId)) {
                isDimensionRrootNode = true;
            }
        }
        return isDimensionRrootNode;
    }
}
