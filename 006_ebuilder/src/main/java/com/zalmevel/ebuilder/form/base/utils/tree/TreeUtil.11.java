package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.physical.util.PhysicalTableDataUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService{

    private List<Map<String, Object>> nodes;

    /**配置筛选条件（当前操作节点）*/
    public ThreadLocal<Map<String ,RefreshTreeDTO>> refreshFilter = new  ThreadLocal<>();

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private TreeCommonUtils treeCommonUtils;

    /**
     * An empty dataSet gives false. A missing ebuilderDataConfig or dataSetup gives true.
     */
    private boolean isNoRightLimit(Map<String, Object> dataSet){
        boolean noRightLimit = false;
        if(Util.isNotEmpty(dataSet)){
            Map<String, Object> ebuilderDataConfig = (Map<String, Object>)dataSet.get("ebuilderDataConfig");
            if(Util.isEmpty(ebuilderDataConfig)){
                return true;
            }
            Map<String, Object> dataSetup= (Map<String, Object>)ebuilderDataConfig.get("dataSetup");
            if(Util.isEmpty(dataSetup)){
                return true;
            }
            String dataPermission = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(dataSetup.get("dataPermission"));
            if("ALL".equalsIgnoreCase(dataPermission)){
                noRightLimit = true;
            }
            String newDataPermission = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(dataSetup.get("newDataPermission"));
            // An empty newDataPermission also gives true, whatever dataPermission holds.
            if(Util.isEmpty(newDataPermission)){
                noRightLimit = true;
            }
        }
        return noRightLimit;
    }

    private String getNumberContent(String content, Map<String, Object> showMap) {
        String configStr = Util.null2String(showMap.get("config"));
        String numberType = "";
        String pointSize = "";
        String componentKey = Util.null2String(showMap.get("componentKey"));
        if(Util.isNotEmpty(configStr)){
            JSONObject config = JSONObject.parseObject(configStr);
            numberType = config.containsKey("numberType")?config.getString("numberType"):"";
            pointSize = config.containsKey("pointSize")?config.getString("pointSize"):"";
        }
        // An empty pointSize or "sel" means no decimal setting, and keepDigits stays null.
        boolean noneConfig = (Util.isEmpty(pointSize) || "sel".equals(pointSize));

        Integer keepDigits = (noneConfig ? null : Integer.valueOf(Util.getIntValue(pointSize)));
        if (noneConfig) {
            if (ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
                // Number components drop trailing zeros, e.g. "1.500" becomes "1.5". Other
                // components always round to 2 places.
                content = PhysicalTableDataUtils.cleanTailZero(
                        new BigDecimal(content).stripTrailingZeros().toPlainString(), keepDigits);
            } else {
                // content must parse as a BigDecimal, or this throws NumberFormatException.
                content = com.zalmevel.ebuilder.form.common.utils.NumberUtil.getFormatValues(new BigDecimal(content), 2, true, "none");
            }
        } else {
            content = com.zalmevel.ebuilder.form.common.utils.NumberUtil.getFormatValues(new BigDecimal(content), keepDigits, true, "none");
        }
        //符号设置
        if ("percentage".equals(numberType)) {
            content = content + "%";
        } else if ("permil".equals(numberType)) {
            content = content + "‰";
        }
        return content;
    }

    public void initTreeRelation(List<Map<String, Object>> nodes, String tenantKey, String search,
                                                      Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap){

    }

    public void initTreeRelation(List<Map<String, Object>> nodes, String tenantKey, String search,
                                 Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap,
                                 Map<String, Object> levelLimitMap){
        // This passes an empty dimensionData and a fresh extParm to the full overload.
        initTreeRelation(nodes, tenantKey, search, map, set, rightMap, levelLimitMap, "", new HashMap<>());
    }

    public void initTreeRelation(List<Map<String, Object>> nodes, String tenantKey, String search,
                                 Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap,
                                 Map<String, Object> levelLimitMap, String dimensionData){

    }

    public void initTreeRelation(List<Map<String, Object>> nodes, String tenantKey, String search,
                                 Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap,
                                 Map<String, Object> levelLimitMap, String dimensionData, Map<String, Object> extParm){
        // One round climbs one level: it loads the parents of the ids in set and returns the ids
        // to look up in the next round.
        Set<String> parentSet = getParent(nodes, tenantKey, search, map, set, rightMap, levelLimitMap, extParm);
        boolean isDimensionRrootNode = treeCommonUtils.checkDimensionRootNode(map, dimensionData);
        // The recursion stops when a round finds no new parents or when map already holds the
        // dimension root node.
        if(parentSet.size() > 0 && !isDimensionRrootNode) {
            initTreeRelation(nodes, tenantKey, search, map, parentSet, rightMap, levelLimitMap, dimensionData, extParm);
        }
    }

    public Set<String> getParent(List<Map<String, Object>> nodes, String tenantKey, String search,
                                 Map<String, Map<String, Object>> map, Set<String> set, Map<String, Map<String, Object>> rightMap,
                                 Map<String, Object> levelLimitMap, Map<String, Object> extParm){
        Set<String> newSet = new HashSet<>();
        Map<String, Object> result;
        if(set.size() == 0){
            // With an empty set this is the first query. Every pid it finds starts at depth 1.
            result = getData(nodes, tenantKey, null, search, map, set, null, null, null, rightMap, null);
            if(Util.isNotEmpty(result.get("map"))){
                Map<String, Map<String, Object>> allSelectDataMap = (Map<String, Map<String, Object>>) result.get("map");
                for(String key : allSelectDataMap.keySet()){
                    Map<String, Object> selectData = allSelectDataMap.get(key);
                    String pid = Util.null2String(selectData.get("pid"));
                    levelLimitMap.put(pid, 1);
                }
            }
        }else{
            result = MapUtil.constructMap("map", map, "set", newSet);
            for(String s : set){
                // Parent lookups run without the search text, so ancestors of matched nodes are
                // loaded even when they do not match.
                search = "";
                Map<String, Map<String, Object>> nodeMap = (Map<String, Map<String, Object>>) result.get("map");
                Set<String> nodeSet = (Set<String>) result.get("set");
                int levelLimit = Util.getIntValue(Util.null2String(levelLimitMap.get(s)), 1);
                // Each parent id carries its depth in levelLimitMap, and the climb stops after 10
                // levels.
                if(levelLimit <= 10){
                    result = getData(nodes, tenantKey, s, search, nodeMap, nodeSet, null, null, null, rightMap, null);
                }else{
                    // level limit exceeded: cut the chain by pointing the children's pid to "<prefix>_null"
                    for(String key : map.keySet()){
                        Map<String, Object> mapData = map.get(key);
                        String pid = Util.null2String(mapData.get("pid"));
                        if(Util.isNotEmpty(pid) && pid.equalsIgnoreCase(s)){
                            String[] pidArr = pid.split("_");
                            pid = pidArr[0] + "_" + "null";
                            mapData.put("pid", pid);
                        }
                    }
                }
                // The entry for s is removed whichever branch ran, so every id is depth-checked
                // only once.
                levelLimitMap.remove(s);
                if(Util.isNotEmpty(result.get("set"))){
                    Set<String> supSet = (Set<String>)result.get("set");
                    String[] setString = supSet.toArray(new String[]{});
                    // Only the first id of the returned set gets the next depth, and HashSet order
                    // decides which one that is.
                    String pid = setString[0];
                    // The new depth is one more than the depth of s, e.g. 3 for s becomes 4 for
                    // its parent.
                    levelLimit++;
                    levelLimitMap.put(pid, levelLimit);
                }
            }
        }
        newSet = (Set<String>)result.get("set");
        // When no further parents are found, the ids of this round are stored as the top-level
        // pids.
        if(Util.isEmpty(newSet)){
            extParm.put("topDataPid", set);
        }
        if(Util.isNotEmpty(result.get("map"))){
            // The JSON round trip copies the result into new plain maps. Clearing and refilling
            // keeps the caller's map object in place.
            String mapJson = JSONObject.toJSONString(result.get("map"));
            Map<String, Map<String, Object>> newMap = (Map<String, Map<String, Object>>)JSONObject.parseObject(mapJson, Map.class);
            map.clear();
            map.putAll(newMap);
        }
        if(Util.isNotEmpty(result.get("rightMap"))){
            String mapJson = JSONObject.toJSONString(result.get("rightMap"));
            Map<String, Map<String, Object>> newMap = (Map<String, Map<String, Object>>)JSONObject.parseObject(mapJson, Map.class);
            rightMap.clear();
            rightMap.putAll(newMap);
        }
        return newSet;
    }

    public Map<String, Object> getData(List<Map<String, Object>> nodes, String tenantKey, String preId, String search,
                                       Map<String, Map<String, Object>> map, Set<String> set, Map<String,Object> supNodePrimaryField,
                                       String supObjId, String supNodeId, Map<String, Map<String, Object>> rightMap, DataSource supDataSource){
        Map<String, Object> result = new HashMap<>();
        result.put("map", map);
        result.put("set", set);
        result.put("rightMap", rightMap);
        // The nodes are queried in order. Each call gets the map and set returned by the one
        // before, so the results build up across nodes.
        for (Map<String, Object> node: nodes) {
            Map<String, Map<String, Object>> nodeMap = (Map<String, Map<String, Object>>)result.get("map");
            Set<String> nodeSet = (Set<String>)result.get("set");
            EbTreeRuntimeContext context = new EbTreeRuntimeContext();
            // The context takes this bean's properties and the calling thread's refresh filter.
            // That filter is only present if it was set on the same thread.
            BeanUtils.copyProperties(this, context);
            context.setRefreshFilter(refreshFilter.get());
            result = ebFormRuntimeService.searchTreeNodeData(context, node, tenantKey, preId, search, nodeMap, nodeSet, supNodePrimaryField, supObjId, supNodeId, rightMap, supDataSource);
        }
        return result;
    }

    public Map<String, Object> searchTreeNodeData(Map<String, Object> node, String tenantKey, String preId, String search,
                                                  Map<String, Map<String, Object>> map, Set<String> set, Map<String,Object> supNodePrimaryField,
                                                  String supObjId, String supNodeId, Map<String, Map<String, Object>> rightMap) {
        return null;
    }

}
