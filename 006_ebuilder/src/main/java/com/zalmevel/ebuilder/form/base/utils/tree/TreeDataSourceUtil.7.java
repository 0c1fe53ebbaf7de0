package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.contants.actionenum.ActionTypeEventEnum;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionComponentEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TreeDataSourceUtil implements MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(TreeDataSourceUtil.class);

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    /**
     * 获取节点选择组 可选值
     * @param nodes
     * @param compId
     * @param allNodesFields
     * @return
     */
    public Map<String,List<String>> getSelectFieldOption (List<Map<String,Object>> nodes ,String compId,SimpleEmployee user,
                                                         Map<String, List<VformField>> allNodesFields) {
        // Returns option values per node id for nodes whose select group is enabled. Nodes with
        // nothing cached for this component, node id and employee are skipped entirely, so the
        // result only covers data already placed in the cache.
        Map<String,List<String>> nodeSelFidListMap = new HashMap<>();
        for(Map<String,Object> node : nodes) {
            String nodeId = Util.null2String(node.get("id"));
            // Key format is compId_nodeId_employeeId, so each user sees only the rows cached under
            // their own id. For example, compId "c1", node "n2" and employee 7 give "c1_n2_7".
            String cacheKey = compId + "_" + Util.null2String(node.get("id")) + "_" + Util.null2String(user.getEmployeeId());
            List<Map<String,Object>> cacheDataList = (List<Map<String,Object>>)baseCache.get("EBUILDER_FORM",cacheKey);//缓存数据
            if (Util.isNotEmpty(cacheDataList)) {
                String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
                if ("true".equals(enableSelectGroup)) {//启用节点选择组
                    Map<String, VformField> nodeFieldMap = getNodeFieldList(allNodesFields, nodeId);//数据源字段
                    // Assumes selectField is a map whenever enableSelectGroup is "true". A missing
                    // selectField here throws, because the value is read without a null check.
                    Map<String,Object> selectFieldInfo = (Map<String,Object>)node.get("selectField");
                    String selectFieldId = Util.null2String(selectFieldInfo.get("fieldId"));//选择组字段id
                    VformField selectField = nodeFieldMap.get(selectFieldId);//选择组字段
                    String prevPointer = Util.null2String(node.get("prevPointer"));//节点指向字段名
                    VformField preField = nodeFieldMap.get(prevPointer);//获取节点指向对象
                    if (Util.isNotEmpty(selectField)) {//存在选择组字段
                        // Reuses any list already stored for this node id. Two nodes sharing an id
                        // therefore merge their options instead of overwriting each other.
                        List<String> optionIdList = Optional.ofNullable(nodeSelFidListMap.get(nodeId))
                                .orElse(new ArrayList<>());
                        for(Map<String,Object> cacheData :cacheDataList) {
                            // When the node has a pointer field, only rows whose pointer value is
                            // empty are used. Rows that point to a parent are skipped, so options
                            // come from top-level rows only.
                            if (Util.isNotEmpty(preField)) {//存在节点字段
                                String preValue = getFieldVal(cacheData, preField, true);
                                if (Util.isNotEmpty(preValue)) {//节点字段值不为空时跳过
                                    continue;
                                }
                            }
                            String selectValue = getFieldVal(cacheData, selectField, true);
                            // An empty select value is collected as "-1", so rows without a group
                            // still get a bucket of their own. After this step the value is never
                            // empty, which makes the emptiness check below always true.
                            if (Util.isEmpty(selectValue)) {
                                selectValue = "-1";
                            }
                            // The contains check keeps the list free of duplicates while
                            // preserving first-seen order. The cost is linear per row.
                            if (Util.isNotEmpty(selectValue) && !optionIdList.contains(selectValue)) {
                                optionIdList.add(selectValue);//添加去重
                            }
                        }
                        nodeSelFidListMap.put(nodeId, optionIdList);
                    }
                }
            }
        }
        return nodeSelFidListMap;
    }

    /**
     * 获取树型结构图标
     * @param componentKey
     * @return
     */
    public String getIconIdOrName(String componentKey)   {
        String imgUrl = "";
        // The comparison ignores case. Any other component key yields an empty string.
        if( ComponentKeyAndDesc.ImageComponent.getComponentKey().equalsIgnoreCase(componentKey) ||
                ComponentKeyAndDesc.FileComponent.getComponentKey().equalsIgnoreCase(componentKey)) {
            // The component key itself is used as the fileId parameter.
            imgUrl = "/api/file/preview?fileId=" + componentKey + "&type=imgs";
        }
        return imgUrl;
    }


    /**
     * 获取树形图标配置项
     * @param iconPathFlag
     * @param iconVal
     * @param iconStyle
     * @return
     */
    public String getIconJson(boolean iconPathFlag, String iconVal, Map<String,Object> iconStyle) {
        Map<String,Object> iconMap = new HashMap<>();
        iconMap.put("iconPathFlag",iconPathFlag);
        iconMap.put("value", iconVal);
        iconMap.put("style",iconStyle);
        // The JSON holds three keys, iconPathFlag, value and style. handleSideTitleInfo builds the
        // same shape inline, so a change to one layout should be matched in the other.
        String iconJson = JSONObject.toJSONString(iconMap);
        return iconJson;
    }


    /**
     * 处理侧边栏标题
     * @param treeConfig
     * @param pageId
     * @param compId
     * @param weaTreeNode
     * @param user
     */
    public void handleSideTitleInfo(Map<String, Object> treeConfig, String pageId, String compId, WeaTreeNode weaTreeNode, SimpleEmployee user) {
        // When the title is disabled, the node still receives an empty title, an empty icon and an
        // empty parameter map, so values from an earlier call do not survive.
        boolean sideTitleEnabled = Util.getBooleanValue(Util.null2String(treeConfig.get("sideTitleEnabled")));
        String sideTitle = "";
        String sideIconPath = "";
        Map<String,Object> sideTitleParameters = new HashMap<>();
        if (sideTitleEnabled) {
            if (treeConfig.get("sideTitle") instanceof Map) {
                Map<String,Object> nameMap = (Map<String,Object>)treeConfig.get("sideTitle");
                String nameAliasLabelId = Util.null2String(nameMap.get("nameAliasLabelId"));//别名标签id
                String nameAlias = Util.null2String(nameMap.get("nameAlias"));//别名标签
                // Runs before the label lookup, so any multilingual value it syncs into nameMap is
                // in place. nameAlias and the label id are read before the sync, though.
                syncMultilangsetValue(nameMap);
                // The alias is the fallback used when the label id has no text.
                sideTitle = SystemEnv.getHtmlLabelName(Util.getLongValue(nameAliasLabelId), nameAlias);//侧边栏标题
            } else {
                sideTitle = Util.null2String(treeConfig.get("sideTitle"));
            }
            if (treeConfig.get("sideTitleIcon") instanceof Map) {
                //侧边栏图标
                Map<String,Object> sideTitleIconMap = (Map<String,Object>)treeConfig.get("sideTitleIcon");
                String path = Util.null2String(sideTitleIconMap.get("path"));
                Map<String,Object> iconMap = new HashMap<>();
                iconMap.put("iconPathFlag",true);
                iconMap.put("value", path);
                Map<String,Object> iconStyle = new HashMap<>();
                if (Util.isNotEmpty(sideTitleIconMap.get("style"))) {
                    // Replaced only when style is non-empty. Otherwise the icon keeps an empty
                    // style map rather than null.
                    iconStyle = (Map<String,Object>)sideTitleIconMap.get("style");
                }
                iconMap.put("style",iconStyle);
                sideIconPath = JSONObject.toJSONString(iconMap);
            }
            TreeActionDTO treeActionDTO = new TreeActionDTO(treeConfig.get("sideTitleAction"),
                    null,pageId, compId, "", TreeTypeEnum.ROOT,
                    null,null,
                    null,null,null,
                    false, user);
            // The side title action is built as a ROOT-level action with no node data. The
            // resulting parameters are copied into the node.
            Map<String, Object> customParameters = newSortActions(treeActionDTO);
            sideTitleParameters.putAll(customParameters);
        }
        weaTreeNode.setSideTitle(sideTitle);
        weaTreeNode.setSideTitleIcon(sideIconPath);
        weaTreeNode.setSideTitleParameters(sideTitleParameters);
    }


    /**
     * 系统变量解析
     * @param parserVal
     * @param systemParse
     * @param user
     * @return
     */
    public List<Map<String, Object>> getSysParserData(String parserVal, String systemParse, SimpleEmployee user) {
        List<Map<String,Object>> result = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        // Every branch returns exactly one id/name entry. Matching of the variable token ignores
        // case.
        if (systemParse.equalsIgnoreCase("{userid}")) {
            //当前用户
            String userName = SystemVariableParser.parse("{username}");
            map.put("id", parserVal);
            map.put("name", userName);
        } else if (systemParse.equalsIgnoreCase("{manager}")) {
            //上级
            HrmEmployee subEmp = hrmCommonEmployeeService.getByCondition(Util.getLongValue(parserVal), false, user.getTenantKey());
            String subUserName = "";
            if (subEmp != null) {
                subUserName = Util.null2String(subEmp.getUsername());
            }
            map.put("id", parserVal);
            map.put("name", subUserName);
        } else if (systemParse.equalsIgnoreCase("{departmentid}") || systemParse.equalsIgnoreCase("{subcompanyid}")) {
            //部门维度|所属公司
            List<Long> idList = new ArrayList<>();
            idList.add(Util.getLongValue(parserVal));
            List<HrmDepartment> deptInfos = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(user.getTenantKey()).setIds(idList), HrmConditionResultType.BEAN.name());
            String deptName = "";
            // Only the first department returned is used. An empty result leaves the name empty.
            for(HrmDepartment dept : deptInfos) {
                deptName = Util.null2String(dept.getName());
                break;
            }
            map.put("id", parserVal);
            map.put("name", deptName);
        } else {
            //其他类型变量
            String optionId = Util.null2String(parserVal);
            map.put("id",optionId);
            map.put("name",parserVal);
        }
        result.add(map);
        return result;
    }

    /**
     * 获取 所有用到的字段id，包括节点配置项中使用到的所有字段过滤后
     * @param node
     * @return
     */
    public Set<String> getAllUsedFieldIds(Map<String,Object> node) {
        // Collects the field keys the node configuration depends on. The set may contain empty
        // strings wherever a configured entry is blank.
        Set<String> fieldNames = new HashSet<>();
        // The display field is added only for physical tables.
        if (Util.isNotEmpty(node.get("showField")) && Utils.equals("physical", Util.null2String(node.get("tableType")))) {
            fieldNames.add(Util.null2String(node.get("showField")));
        }
        // Removes tableType from the caller's map, so calling this twice on the same node no
        // longer adds showField.
        node.remove("tableType");
        // A map means the event-group action format. Anything else is treated as the older list
        // format.
        if (node.get("action") instanceof Map) {
            Map<String,Object> eventGroup = (Map<String,Object>)node.get("action");
            getNewActionFieldIds(eventGroup,fieldNames);
        } else {
            List<Map<String,Object>> actions = (List<Map<String,Object>>)node.get("action");
            fieldNames.addAll(getActionFieldIds(actions));
        }
        if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
            Map<String,Object> nodeOperateSet = (Map<String,Object>)node.get("nodeOperateSet");
            if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                List<Map<String,Object>> showNumber = (List<Map<String,Object>>)nodeOperateSet.get("showNumber");
                for(Map<String,Object> numberSet : showNumber) {
                    String numFieldId = Util.null2String(numberSet.get("numField"));
                    // numField is added without conversion to a systemKey, unlike the select, card
                    // and icon fields below.
                    fieldNames.add(numFieldId);
                    if (numberSet.get("numAction") instanceof Map) {
                        Map<String,Object> eventGroup = (Map<String,Object>)numberSet.get("numAction");
                        getNewActionFieldIds(eventGroup,fieldNames);
                    } else if (numberSet.get("numAction") instanceof List) {
                        List<Map<String,Object>> numActions = (List<Map<String,Object>>)numberSet.get("numAction");
                        fieldNames.addAll(getActionFieldIds(numActions));
                    }
                }
            }
            // Each option action is cast straight to a map. A non-map optAction throws here.
            if (Util.isNotEmpty(nodeOperateSet.get("optionSet")) && nodeOperateSet.get("optionSet") instanceof List) {
                //节点操作项
                List<Map<String,Object>> optionSet = (List<Map<String,Object>>)nodeOperateSet.get("optionSet");
                for(Map<String,Object> option : optionSet) {
                    if (Util.isNotEmpty(option.get("optAction"))) {
                        Map<String,Object> optAction = (Map<String,Object>)option.get("optAction");
                        getNewActionFieldIds(optAction, fieldNames);
                    }
                }
            }
        }
        //选择组字段
        boolean enableSelectGroup = Util.getBooleanValue(Util.null2String(node.get("enableSelectGroup")));
        if (enableSelectGroup && Util.isNotEmpty(node.get("selectField")) && node.get("selectField") instanceof Map) {
            Map<String,Object> selectFieldMap = (Map<String,Object>)node.get("selectField");
            String selectFieldName = Util.null2String(selectFieldMap.get("fieldId"));//选择组字段ID
            // Converted to a systemKey, so these entries sit in the same key space as the action
            // fields.
            selectFieldName = FieldsUtil.getSystemKeyById(selectFieldName);//转换为systemKey
            fieldNames.add(selectFieldName);
        }
        //卡片模式布局字段
        boolean isCardMode = Util.getBooleanValue(Util.null2String(node.get("isCardMode")));
        if (isCardMode && Util.isNotEmpty(node.get("showFieldCard")) && node.get("showFieldCard") instanceof Map) {
            Map<String,Object> showFieldCard = (Map<String,Object>)node.get("showFieldCard");
            if (Util.isNotEmpty(showFieldCard.get("field")) && showFieldCard.get("field") instanceof List) {
                List<Map<String,Object>> showFieldList = (List<Map<String,Object>>)showFieldCard.get("field");
                for(Map<String,Object> fieldMap : showFieldList) {
                    String showFieldName = Util.null2String(fieldMap.get("name"));
                    showFieldName = FieldsUtil.getSystemKeyById(showFieldName);
                    fieldNames.add(showFieldName);
                }
            }
        }
        // This cast throws if icon is present but is not a map.
        Map<String,Object> icon = (Map<String,Object>)node.get("icon");
        if (Util.isNotEmpty(icon)) {
            String iconFieldId = Util.null2String(icon.get("iconField"));
            iconFieldId = FieldsUtil.getSystemKeyById(iconFieldId);
            fieldNames.add(iconFieldId);
        }
        return fieldNames;
    }

    /**
     * 获取事件组配置中使用到的字段
     * @param action
     * @param fieldNames
     */
    public void getNewActionFieldIds(Map<String,Object> action,Set<String> fieldNames) {
        if (Util.isNotEmpty(action)) {
            // The expected structure is eventGroup, a list of lists of groups, each carrying an
            // events list. A missing eventGroup throws on iteration.
            List<List<Map<String,Object>>> eventGroupList = (List<List<Map<String,Object>>>)action.get("eventGroup");
            for (List<Map<String,Object>> eventGroup : eventGroupList) {
                for(Map<String,Object> group : eventGroup) {
                    List<Map<String,Object>> events = (List<Map<String,Object>>)group.get("events");
                    getActionUsedFid(events,fieldNames);
                }
            }
        }
    }

    /**
     * 获取所有事件组中使用到的字段id
     * @param events
     * @param fieldNames 字段SystemKey集合
     */
    public void getActionUsedFid(List<Map<String,Object>> events, Set<String> fieldNames) {
        // Any failure is logged and swallowed. Fields collected before the error stay in the set,
        // so the result can be partial.
        try {
            if (Util.isNotEmpty(events)) {
                for(Map<String,Object> event : events) {
                    String eventType = Util.null2String(event.get("type"));
                    ActionTypeEventEnum typeEventEnum = ActionTypeEventEnum.getActionTypeEnum(eventType);
                    // An unknown type may map to null, which makes the switch throw. The catch
                    // below then ends the whole loop.
                    switch (typeEventEnum) {
                        case NewPage:
                            Map<String,Object> linkInfo = (Map<String,Object>) event.get("linkInfo");
                            if (Util.isNotEmpty(linkInfo)) {
                                // urlFieldName takes precedence, and urlFieldId is the fallback.
                                String urlFieldName = Util.isNotEmpty(linkInfo.get("urlFieldName")) ? Util.null2String(linkInfo.get("urlFieldName")) : Util.null2String(linkInfo.get("urlFieldId"));
                                if (Util.isNotEmpty(urlFieldName)) {
                                    //URL字段
                                    urlFieldName = FieldsUtil.getSystemKeyById(urlFieldName);//字段id 转 systemKey
                                    fieldNames.add(urlFieldName);
                                }
                                List<Map<String,Object>> params = Optional.ofNullable((List<Map<String,Object>>)linkInfo.get("params")).orElse(new ArrayList<>());
                                for (Map<String,Object> param :params) {
                                    if (param.get("value") instanceof Map) {
                                        Map<String,Object> valueMap = (Map<String,Object>)param.get("value");
                                        String rightFieldName = Util.null2String(valueMap.get("name"));
                                        rightFieldName = FieldsUtil.getSystemKeyById(rightFieldName);
                                        fieldNames.add(rightFieldName);
                                    }
                                }
                            }
                            break;
                        case RefreshComp:
                            // A missing refreshInfo becomes an empty map, so neither branch below
                            // runs.
                            Map<String,Object> refreshInfo = (Map<String,Object>) Optional.ofNullable(event.get("refreshInfo")).orElse(new HashMap<>());
                            TreeActionComponentEnum componentEnum = TreeActionComponentEnum.getComponentEnum(Util.null2String(refreshInfo.get("component")));
                            // A top-level conditionSet wins. Per-node tree condition sets are read
                            // only when it is absent.
                            if (Util.isNotEmpty(refreshInfo.get("conditionSet"))) {
                                Map<String,Object> conditionSet = (Map<String,Object>)refreshInfo.get("conditionSet");
                                if (Util.isNotEmpty(conditionSet)) {
                                    exeRefreshCompActionParms(conditionSet,null,null, fieldNames);
                                }
                            } else if (TreeActionComponentEnum.TREE.equals(componentEnum) && Util.isNotEmpty(refreshInfo.get("treeNodeSet"))) {
                                List<Map<String,Object>> treeNodeSetList = (List<Map<String,Object>>) refreshInfo.get("treeNodeSet");
                                for(Map<String,Object> treeNodeSet : treeNodeSetList) {
                                    Map<String,Object> conditionSet = (Map<String,Object> )treeNodeSet.get("conditionSet");
                                    exeRefreshCompActionParms(conditionSet,null,null, fieldNames);
                                }
                            }
                            break;
                        case IF:
                        case ELSEIF:
                        case ELSE:
                            if (Util.isNotEmpty(event.get("conditionData"))) {
                                Map<String,Object> conditionData = (Map<String,Object>)event.get("conditionData");
                                if (Util.isNotEmpty(conditionData.get("conditions"))) {
                                    Map<String,Object> conditions = (Map<String,Object>)conditionData.get("conditions");
                                    analysisConditionFields(conditions,fieldNames);
                                }
                            }
                            // Nested events under IF, ELSEIF and ELSE are walked recursively, so
                            // fields inside branches are collected too.
                            if (Util.isNotEmpty(event.get("events"))) {
                                List<Map<String,Object>> nextEvents = (List<Map<String,Object>>)event.get("events");
                                getActionUsedFid(nextEvents,fieldNames);
                            }
                            break;
                    }
                }
            }

        } catch (Exception e) {
            log.error("getActionUsedFid Error:{}",e);
        }

    }

    /**
     * 获取所有 事件中使用到的字段id
     * @param actions
     */
    public Set<String> getActionFieldIds(List<Map<String,Object>> actions) {
        Set<String> fieldNames = new HashSet<>();
        if (Util.isNotEmpty(actions)) {
            for(Map<String, Object> action : actions) {
                String eventType = Util.null2String(action.get("type"));
                // RefreshComp actions in the older list format go to handleRefreshAction. All
                // other types read the URL and params from record.
                if (eventType.equalsIgnoreCase("RefreshComp")) {
                    handleRefreshAction(action, null, null, fieldNames);
                } else {
                    Map<String,Object> record = (Map<String,Object>)action.get("record");
                    if (Util.isNotEmpty(record)) {
                        List<Map<String,Object>> params = (List<Map<String,Object>>)record.get("params");
                        Map<String,Object> page = (Map<String,Object>)record.get("page");
                        String urlType = Util.null2String(record.get("urlLinkType"));//UrlType
                        String urlFieldId = Util.null2String(record.get("urlFieldId"));
                        // Falls back to page settings when either the URL type or the field id on
                        // the record is blank. page must then exist, or this throws.
                        if ( Util.isEmpty(urlType) || Util.isEmpty(urlFieldId)) {
                            urlType = Util.null2String(page.get("urlType"));//UrlType
                            urlFieldId = Util.null2String(page.get("urlFieldId"));
                        }

                        if (Util.isNotEmpty(urlFieldId)) {
                            // In this older format the ids are added raw, without systemKey
                            // conversion.
                            fieldNames.add(urlFieldId);
                        }
                        // A type of "0" or blank counts as a page link. Only non-fixed parameters
                        // with map values contribute fields.
                        if ("0".equals(urlType) || Util.isEmpty(urlType)) {
                            if (Util.isNotEmpty(params)) {
                                for(Map<String,Object> param : params) {
                                    if (param.containsKey("type")) {//存在字段
                                        if (param.get("value") instanceof  Map) {
                                            String type = Util.null2String(param.get("type"));
                                            if (!type.equalsIgnoreCase("fixed")) {//排除固定值
                                                Map<String,Object> rightFieldInfo = (Map<String,Object>)param.get("value");
                                                String rightFieldId = Util.null2String(rightFieldInfo.get("name"));//字段id
                                                fieldNames.add(rightFieldId);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Here params is not null-checked. A missing params list throws.
                            for(Map<String,Object> param : params) {
                                if (param.get("value") instanceof  Map) {
                                    Map<String,Object> valueMap = (Map<String,Object>)param.get("value");
                                    String rightFieldId = Util.null2String(valueMap.get("name"));//字段id
                                    fieldNames.add(rightFieldId);
                                }
                            }
                        }
                    }
                }
            }
        }
        return fieldNames;
    }


    /**
     * 执行刷新组件事件的 条件赋值
     */
    public void exeRefreshCompActionParms(Map<String,Object> conditionData,List<Map<String,Object>> dataList,String dataId, Set<String> fieldNames) {
        try {
            // A parent condition only groups child conditions under datas. Recursion goes down to
            // leaf conditions.
            boolean isParent = Util.null2String(conditionData.get("isParent")).equalsIgnoreCase("true");
            if (isParent) {
                List<Map<String,Object>> childrenCondtions = (List<Map<String,Object>>)conditionData.get("datas");
                for(Map<String,Object> condition : childrenCondtions) {
                    exeRefreshCompActionParms(condition, dataList,dataId, fieldNames);
                }
            } else {
                Map<String,Object> conditions = (Map<String,Object>)conditionData.get("conditions");
                // Leaf values are expected as maps. Plain string values never reach the variable
                // parsing below.
                if (conditions.get("value") instanceof Map) {
                    if (conditions.get("value") instanceof Map) {
                        Map<String,Object> value = (Map<String,Object>)conditions.get("value");
                        if (value.get("dynamicField") instanceof Map) {
                            //动态字段
                            Map<String,Object> dynamicField = (Map<String,Object>)value.get("dynamicField");
                            Map<String,Object> field = (Map<String,Object>)dynamicField.get("field");
                            String fieldName = Util.null2String(field.get("name"));
                            fieldName = FieldsUtil.getSystemKeyById(fieldName);
                            fieldNames.add(fieldName);
                        } else if (conditions.get("value") instanceof  String) {
                            //固定值，判断是否存在系统变量
                            String val = Util.null2String(conditions.get("value"));
                            // Writes the parsed value back into the caller's condition map, so the
                            // input is changed in place.
                            conditions.put("value", SystemVariableParser.parse(val));
                        }
                    } else {
                        //固定值，判断是否存在系统变量
                        String val = Util.null2String(conditions.get("value"));
                        conditions.put("value", SystemVariableParser.parse(val));
                    }
                }
            }
        } catch (Exception e) {
            log.error("exeRefreshCompActionParms Error:{}",e);
        }
    }

    /**
     * 获取唯一标识
     * @param dataMap
     * @return
     */
    public String getUniqueKey(Map<String, Object> dataMap) {
        // unique_key is preferred, and uniqueKey is the fallback.
        String uniqueKey = Util.isNotEmpty(dataMap.get("unique_key")) ? Util.null2String(dataMap.get("unique_key")) : Util.null2String(dataMap.get("uniqueKey"));
        // Every underscore becomes a hyphen. For example, "a_b_c" becomes "a-b-c".
        uniqueKey = uniqueKey.replace("_", "-");
        return uniqueKey;
    }


}
