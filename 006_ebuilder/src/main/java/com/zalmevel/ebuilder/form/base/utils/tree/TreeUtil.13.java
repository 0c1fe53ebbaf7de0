package com.zalmevel.ebuilder.form.base.utils.tree;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.lang.SerializationUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    //节点操作权限使用
    private List<Map<String, Object>> nodes;

    /************** 二开业务定义的一些参数信息 **********************/
    private String tenantKey;

    private String compId;

    private String pageId;

    private Long employeeId;

    /** 刷新前端树的搜索条件 **/
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal();

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    ObjDao objDao;

    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;

    public List<WeaTreeNode> parseTo(List<Map<String, String>> tree, String pid, Map<String, Map<String, Object>> IconAcmap,
        Map<String, Map<String, Object>> rightMap, Map<String, List<WeaTreeNode>> optionToDataIdMap) {
        return null;
    }

    public List<WeaTreeNode> parseTo(List<Map<String, String>> tree, String pid, Map<String, Map<String, Object>> IconAcmap,
        Map<String, Map<String, Object>> rightMap, Map<String, List<WeaTreeNode>> optionToDataIdMap, Map<String, Object> nodeIdTopDataPidMap) {
        List<WeaTreeNode> treeList = new ArrayList<>();
        TreeActionDTO treeActionDTO = new TreeActionDTO();
        for (Map<String, String> t : tree) {
            String p_id = t.get("pid");
            // Tree ids must have the form "<nodeId>_<dataId>"; an id without an underscore makes
            // index [1] throw ArrayIndexOutOfBoundsException, and only the first two segments are
            // used.
            String nodeId = t.get("id").split("_")[0];
            String id = t.get("id").split("_")[1];
            // When a top-data parent is mapped for this node, it replaces the caller's pid for
            // this row and every later row in the loop, since pid is not restored.
            if (Util.isNotEmpty(nodeIdTopDataPidMap) && Util.isNotEmpty(nodeIdTopDataPidMap.get(nodeId))) {
                pid = Util.null2String(nodeIdTopDataPidMap.get(nodeId));
            }

            // This is a substring match, not equality, so a pid such as "1_2" also matches rows
            // whose pid is "11_23"; a row whose "pid" is missing throws NullPointerException here.
            if (p_id.contains(pid)) {
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                weaTreeNode.setId(t.get("id"));
                weaTreeNode.setContent(t.get("name"));
                weaTreeNode.setTitle(t.get("title"));
                List<WeaTreeNode> children = new ArrayList<>();

                // A data id of the literal text "null" marks a row with no data, so no children
                // are searched for it.
                if (!id.equals("null")) {
                    // Recursion passes null for optionToDataIdMap and for the parent map, so
                    // option grouping and top-data parent overrides apply only to the first level.
                    children = this.parseTo((List<Map<String, String>>)tree, t.get("id"), IconAcmap, rightMap, null,null);
                }
                weaTreeNode.setChildren(children);
                // IconAcmap must hold an entry for every nodeId that appears in the tree, or the
                // next line throws NullPointerException.
                Map<String, Object> map = IconAcmap.get(nodeId);
                Map<String, Object> customParameters = (Map<String, Object>)map.get("customParameters");
                // The shared customParameters of a node type are deep-copied so the removals and
                // puts below affect only this tree node; the value must be Serializable or the
                // clone fails.
                Map<String, Object> newCustomParameters = (Map<String, Object>)SerializationUtils.clone((Serializable)customParameters);
                Map<String, Object> iconValMap = (Map<String, Object>)map.get("iconValMap");

                // The actions entry must be present, since it is dereferenced below without a null
                // check.
                Map<String, Object> newActions = (Map<String, Object>)newCustomParameters.get("actions");

                String pageId = Util.null2String(newCustomParameters.get("pageId"));
                String compId = Util.null2String(newCustomParameters.get("compId"));
                VformField primaryField = (VformField)Optional.ofNullable(newCustomParameters.get("primaryField")).orElse(new VformField());
                DataSource dataSource = (ViewDataSource)Optional.ofNullable(newCustomParameters.get("dataSource")).orElse(new ViewDataSource());
                SimpleEmployee user = (SimpleEmployee)Optional.ofNullable(newCustomParameters.get("user")).orElse(new SimpleEmployee());
                Map<String, Map<String, Object>> dataListMap = (Map<String, Map<String, Object>>)Optional.ofNullable(newCustomParameters.get("dataListMap")).orElse(new HashMap());
                Map<String, Object> dataMap = new HashMap();
                dataMap.put("primaryKey", id);
                // The working objects read above are removed so that only per-node display
                // parameters are kept on the node.
                newCustomParameters.remove("pageId");
                newCustomParameters.remove("compId");
                newCustomParameters.remove("primaryField");
                newCustomParameters.remove("dataSource");
                newCustomParameters.remove("user");
                newCustomParameters.remove("dataListMap");

                // Actions are either a single Map configuration or a List of search entries; any
                // other shape leaves the parameters unchanged.
                if (newActions.get("actions") instanceof Map) {
                    treeActionDTO.initActionDTO(newActions.get("actions"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE,
                        new ArrayList<>(), new ArrayList<>(), dataMap, dataSource, null, false, user);
                    //替换搜索条件中的选项
                    Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                    newCustomParameters.putAll(actionParameter);
                    // conditionFieldNames is dropped after newSortActions has merged its results.
                    newCustomParameters.remove("conditionFieldNames");
                    //重新设置组件项名称和值信息
                    Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, id, null);
                    if (Util.isNotEmpty(conditionFieldValueMap)) {
                        newCustomParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    }
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>)newActions.get("actions");
                    treeDataSourceUtil.handleSearchParm(actions, newCustomParameters, new ArrayList<>(), id);
                }

                if (Util.isNotEmpty(map.get("currentNodeShowNumber"))) {
                    // Despite the ArrayList fallback, this value is read as a map from data id to
                    // its show-number list; a list here would fail with ClassCastException.
                    Map<String, List<Map<String, Object>>> currentNodeShowNumber = (Map<String, List<Map<String, Object>>>) Optional.ofNullable(map.get("currentNodeShowNumber")).orElse(new ArrayList<>());
                    List<Map<String, Object>> showNumList = (List<Map<String, Object>>)Optional.ofNullable(currentNodeShowNumber.get(id)).orElse(new ArrayList<>());
                    Map<String, Object> nodeMap = new HashMap();
                    nodeMap.put("id", Util.null2String(t.get("id")));
                    //重新替换二开业务的占位符信息
                    treeActionDTO.initActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE,
                        new ArrayList<>(), new ArrayList<>(), dataMap, dataSource, null, false, user);
                    handleShowNumData(showNumList, treeActionDTO, dataListMap);
                    newCustomParameters.put("showNum", showNumList);
                }

                //计算optionSet
                if (Util.isNotEmpty(map.get("optionSetList"))) {
                    List<Map<String, Object>> optionSetList = (List<Map<String, Object>>)map.get("optionSetList");
                    //重新替换二开业务的占位符信息
                    treeActionDTO.initActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE,
                        new ArrayList<>(), new ArrayList<>(), dataMap, dataSource, null, false, user);
                    newCustomParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, treeActionDTO, id, dataListMap, null));
                }

                if (Util.isNotEmpty(rightMap.get(Util.null2String(t.get("id"))))) {
                    Map<String, Object> checkRightInfo = rightMap.get(Util.null2String(t.get("id")));
                    newCustomParameters.put("checkRightInfo", checkRightInfo);
                }
                String contentJson = Util.null2String(t.get("contentJson"));

                // Any value other than the text "true" is stored as "false", so contentJson is
                // always one of these two.
                if ("true".equals(contentJson)) {
                    newCustomParameters.put("contentJson", contentJson);
                } else {
                    newCustomParameters.put("contentJson", "false");
                }

                String iconPath = Util.null2String(map.get("icon"));

                // A per-row icon map, when present, replaces the node-level icon path even if the
                // row has no entry, which gives an empty path.
                if (Util.isNotEmpty(iconValMap)) {
                    iconPath = Util.null2String(iconValMap.get(id));
                }

                Map<String, Object> iconStyle = (Map<String, Object>)Optional.ofNullable(map.get("iconStyle")).orElse(new HashMap());
                boolean iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(map.get("iconPathFlag")));
                iconPath = treeDataSourceUtil.getIconJson(iconPathFlag, iconPath, iconStyle);
                weaTreeNode.setIcon(iconPath);
                weaTreeNode.setCustomParameters(newCustomParameters);

                // Leaf state is only ever set to true; nodes with children keep the WeaTreeNode
                // default.
                if (children.size() == 0) {
                    weaTreeNode.setIsLeaf(true);
                }

                String enableSelectGroup = Util.null2String(t.get("enableSelectGroup"));

                // Each option id becomes a key "<nodeId>_<option>" listing the tree nodes in that
                // group; a row with no option goes under "-1", so with nodeId 5 it is stored under
                // "5_-1".
                if ("true".equals(enableSelectGroup) && optionToDataIdMap != null) {
                    String optionId = Util.null2String(t.get("optionId"));
                    if (Util.isEmpty(optionId)) {
                        optionId = "-1";
                    }
                    String[] selectOptions = optionId.split(",");
                    for (String option : selectOptions) {
                        List<WeaTreeNode> selectedDataIds =
                            (List<WeaTreeNode>) Optional.ofNullable(optionToDataIdMap.get(nodeId + "_" + option)).orElse(new ArrayList<>());
                        selectedDataIds.add(weaTreeNode);
                        optionToDataIdMap.put(nodeId + "_" + option, selectedDataIds);
                    }
                }
                treeList.add(weaTreeNode);
            }
        }
        return treeList;
    }

    /**
     * 梳理节点图标和操作配置信息
     */
    public Map<String, Object> sortIconAndActionData(Map<String, Object> node) {
        return null;
    }

    /**
     * Builds the icon, action and parameter settings for one node configuration, keyed by node id,
     * and adds the settings of all nested node levels to the same map.
     */
    public Map<String, Map<String, Object>> newSortIconAndActionData(Map<String, Object> node) {
        String nodeId = Util.null2String(node.get("id"));
        Map<String, Object> icon = (Map<String, Object>)node.get("icon");
        String iconPath = "";
        String iconFieldId = "";
        String iconComponentKey = "";
        boolean iconPathFlag = true;
        Map<String, Object> iconStyle = new HashMap<>();

        // Without an icon configuration the defaults hold: an empty path, a fixed-path flag of
        // true and no style.
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
            iconFieldId = Util.null2String(icon.get("iconField"));

            // The component key of the icon field is used below to turn stored field values into
            // image addresses.
            if (Util.isNotEmpty(iconFieldId)) {
                Map<String, Object> iconFieldMap =
                    (Map<String, Object>)Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap());
                iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
            }

            if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
            }

            if (Util.isNotEmpty(icon.get("style"))) {
                iconStyle = (Map<String, Object>)icon.get("style");
            }
        }
        String primaryKey = Util.null2String(node.get("primaryKey"));
        Map<String, Object> primaryMap = new HashMap<>();
        primaryMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(primaryKey), tenantKey);
        Map<String, Object> dataSet = (Map<String, Object>)node.get("dataset");
        // The node configuration must contain a dataset with an id, or this line throws.
        String currentObjId = (String)dataSet.get("id");
        Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(currentObjId), tenantKey)).orElse(new Obj());
        Map<String, Object> customParameters = new HashMap<>();
        Map<String, List<Map<String, Object>>> nodeDataListMap =
            (Map<String, List<Map<String, Object>>>)Optional.ofNullable(node.get("nodeDataListMap")).orElse(new HashMap<>());
        List<Map<String, Object>> nodeSysDatas = Optional.ofNullable(nodeDataListMap.get(nodeId)).orElse(new ArrayList<>());
        // The shared data map is taken off the node so it is not passed on with it; it is given
        // back to the nested levels through sortIconAndAction.
        node.remove("nodeDataListMap");
        List<Map<String, Object>> dataList = this.getCurrentDatas(obj, nodeSysDatas, employeeId, tenantKey, node);
        Map<String, Map<String, Object>> dataListMap =
            dataList.stream().collect(Collectors.toMap((e) -> Util.null2String(e.get("id")), (e) -> e, (v1, v2) -> v1));
        DataSource dataSource = treeDataSourceUtil.getDataSource(node);
        VformField vPrimaryField = getVformField(primaryMap, dataSource);
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        // The node's rows are made visible to newSortActions through a thread-local and cleared
        // right after, so no data is left on a pooled thread.
        treeDataSourceUtil.threadNodeData.set(dataList);
        TreeActionDTO treeActionDTO =
            new TreeActionDTO(node.get("action"), vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null, dataSource, null, true, user);
        Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
        treeDataSourceUtil.threadNodeData.remove();
        customParameters.put("actions", newActions);
        customParameters.put("pageId", pageId);
        customParameters.put("compId", compId);
        customParameters.put("primaryField", vPrimaryField);
        customParameters.put("dataSource", dataSource);
        customParameters.put("user", user);
        customParameters.put("dataListMap", dataListMap);
        Map<String, Map<String, Object>> result = new HashMap<>();
        Map<String, Object> iconAndActionMap = new HashMap<>();
        // When the icon is not a fixed path, each row's icon comes from the icon field's value; if
        // an image address template exists, the component key inside it is replaced by that value.
        if (!iconPathFlag) {
            Map<String, Object> iconValMap = new HashMap<>();
            for (Map<String, Object> data : dataList) {
                VformField vformField = new VformField();
                vformField.setName(iconFieldId);
                String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                String iconFidVal = treeDataSourceUtil.getFieldVal(data, vformField, Util.isNotEmpty(imgUrl));

                if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                    iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                }
                String dataId = Util.null2String(data.get("id"));
                iconValMap.put(dataId, iconFidVal);
            }
            iconAndActionMap.put("iconValMap", iconValMap);
        }
        Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
        List<Map<String, Object>> optionSetList = null;

        if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
            Map<String, Object> nodeOperateSet = (Map<String, Object>)node.get("nodeOperateSet");

            if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                List<Map<String, Object>> showNumber = (List<Map<String, Object>>)nodeOperateSet.get("showNumber");
                currentNodeShowNumber = handleShowNumber(showNumber, dataList, currentObjId, nodeId, primaryMap, compId, pageId, tenantKey, dataSource);
            }

            if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                List<Map<String, Object>> optionSet = (List<Map<String, Object>>)nodeOperateSet.get("optionSet");
                optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, dataList, nodeId, vPrimaryField, compId, pageId, dataSource, user);
            }
        }
        iconAndActionMap.put("iconPathFlag", iconPathFlag);
        iconAndActionMap.put("icon", iconPath);
        iconAndActionMap.put("iconStyle", iconStyle);
        iconAndActionMap.put("customParameters", customParameters);

        if (Util.isNotEmpty(currentNodeShowNumber)) {
            iconAndActionMap.put("currentNodeShowNumber", currentNodeShowNumber);
        }

        if (Util.isNotEmpty(optionSetList)) {
            iconAndActionMap.put("optionSetList", optionSetList);
        }
        result.put(nodeId, iconAndActionMap);
        List<Map<String, Object>> nextLevelNodes = (List<Map<String, Object>>)node.get("nodes");
        // Nested node levels are handled through the runtime RPC service and their results share
        // this map, so equal node ids at different levels overwrite one another.
        if (Util.isNotEmpty(nextLevelNodes)) {
            Map<String, Map<String, Object>> nextLevelMap = this.sortIconAndAction(nextLevelNodes, nodeDataListMap);
            if (Util.isNotEmpty(nextLevelMap)) {
                result.putAll(nextLevelMap);
            }
        }
        return result;
    }

    /**
     * 梳理节点图标和操作配置信息
     */
    public Map<String, Map<String, Object>> sortIconAndAction(List<Map<String, Object>> nodes) {
        return null;
    }

    /**
     * Each node is sent to the runtime service together with a context copied from this bean,
     * because the remote side builds the settings and does not share this instance.
     */
    public Map<String, Map<String, Object>> sortIconAndAction(List<Map<String, Object>> nodes,
        Map<String, List<Map<String, Object>>> nodeDataListMap) {
        Map<String, Map<String, Object>> map = new HashMap<>();
        EbTreeRuntimeContext context = new EbTreeRuntimeContext();
        // Copies matching bean properties such as tenant, page, component and employee into the
        // context; the thread-local refresh filter is set separately just below.
        BeanUtils.copyProperties(this, context);
        context.setRefreshFilter(refreshFilter.get());
        for (Map<String, Object> node : nodes) {
            Util.null2String(node.get("id"));
            // The same data map is attached to every node in the list, so all nodes at one level
            // read from one shared set of rows.
            if (Util.isNotEmpty(nodeDataListMap)) {
                node.put("nodeDataListMap", nodeDataListMap);
            }
            Map<String, Map<String, Object>> iconAndActionMap = this.ebFormRuntimeService.newSortIconAndActionData(context, node);
            map.putAll(iconAndActionMap);
        }
        return map;
    }

    public List<Map<String, Object>> sortActions(List<Map<String, Object>> actions, Map<String, Object> primaryMap, String objId, String pageId,
        String compId, String nodeId, String TreeNodeType, List<HrmEmployee> hrmEmployeeList, List<HrmDepartment> hrmDepartmentList) {
        return null;
    }
}
