package com.zalmevel.ebuilder.form.base.utils.tree;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {
    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);

    private String pageId;
    private String extParam;

    /**
     * 当前变量所处的员工ID
     */
    private Long employeeId;
    /**
     * 存储树整棵的查看权限信息
     */
    private Map<String, Object> nodeRightMap;
    /**
     * 存储树节点中的需要排序的字段
     */
    private List<String> orderFieldList = new ArrayList<>();
    /**
     * 处理树刷新
     */
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    ObjDao objDao;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;
    @Autowired
    private DataSetService dataSetService;

    /**
     * 根据下一级节点配置查询数据，生成树节点，并递归加载更深层级的子节点
     */
    public List<WeaTreeNode> nextNodeData(List<Map<String, Object>> nextNodes, String tenantKey, int defaultLevel, List<String> preIdList, List<WeaTreeNode> childrenNode, Map<String, Object> supNodePrimaryField, String supObjId, String compId, DataSource subDataSource) {
        for (Map<String, Object> nextNode : nextNodes){
            String nextNodeSql = "";
            String nextNodeId = Util.null2String(nextNode.get("id"));
            String parentField = (String)nextNode.get("parentField");
            String associatedField = (String)nextNode.get("associatedField");
            String showField = Util.null2String(nextNode.get("showField"));
            String prevPointer = Util.null2String(nextNode.get("prevPointer"));
            String primaryKey = Util.null2String(nextNode.get("primaryKey"));
            Map<String, Object> dataSet = (Map<String, Object>)nextNode.get("dataset");
            String nextObjId = (String) dataSet.get("id");
            List<Map<String, Object>> nextLevelNode = (List<Map<String, Object>>)nextNode.get("nodes");
            List<Map<String, Object>> orders = (List<Map<String, Object>>)nextNode.get("orderFields");
            Map<String, Object> icon = (Map<String, Object>)nextNode.get("icon");
            String rootNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
            // 定位节点值
            List<String> primaryIdList = new ArrayList<>();
            if(!"".equals(rootNodeValues)) {
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }
            if (nodeRightMap == null) {
                nodeRightMap = new HashMap<>();
            }
            // 图标
            String iconPath = "";
            String iconFieldId = "";
            String iconComponentKey = "";
            boolean iconPathFlag = true;
            Map<String, Object> iconStyle = new HashMap<>();
            if (!Util.isEmpty(icon)) {
                iconPath = Util.null2String(icon.get("path"));
                iconFieldId = Util.null2String(icon.get("iconField"));
                if(Util.isNotEmpty(iconFieldId)) {
                    Map<String,Object> iconFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap<>());
                    iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
                }
                if(Util.isNotEmpty(icon.get("iconPathFlag"))) {
                    iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
                }
                if(Util.isNotEmpty(icon.get("style"))) {
                    iconStyle = (Map<String,Object>) icon.get("style");
                }
            }
            List<WeaTreeNode> chiNode = new ArrayList<>();
            Map<String, Object> parentFieldMap = new HashMap<>();
            if(!Util.isEmpty(parentField) && !parentField.equals("hrmId") && !parentField.equals("deptId")) {
                Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextNode);
                parentFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(parentField), appId, tenantKey);
            }
            Map<String, Object> associatedFieldMap = new HashMap<>();
            if (!Util.isEmpty(associatedField)) {
                associatedFieldMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(associatedField), tenantKey);
            }
            Map<String,Object> nextShowMap = new HashMap<>();
            nextShowMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(showField), tenantKey);
            Map<String,Object> nextPreMap = new HashMap<>();
            if(!Util.isEmpty(prevPointer)) {
                nextPreMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(prevPointer), tenantKey);
            }
            Map<String,Object> nextPrimaryMap = new HashMap<>();
            nextPrimaryMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(primaryKey), tenantKey);
            Map<String,Object> subFieldMapVal = new HashMap<>();

            String parentFieldId = "";
            String parentFieldType = "";
            String parentFieldObjId = "";
            String supPrimaryFieldId = "";
            String supPrimaryFieldType = "";
            String supPrimaryFieldObjId = "";

            if(!Util.isEmpty(parentField) && !parentField.equals("hrmId") && !parentField.equals("deptId")) {
                parentFieldId = Util.null2String(parentFieldMap.get("fieldId"));
                parentFieldType = Util.null2String(parentFieldMap.get("componentKey"));
                parentFieldObjId = Util.null2String(parentFieldMap.get("objId"));
                supPrimaryFieldId = Util.null2String(supNodePrimaryField.get("fieldId"));
                supPrimaryFieldType = Util.null2String(supNodePrimaryField.get("componentKey"));
                supPrimaryFieldObjId = Util.null2String(supNodePrimaryField.get("objId"));
            }
            Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(nextObjId), tenantKey);
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(nextObjId));
            String rightSql = "";
            String sqlFrom = "";
            boolean noRightLimit = isNoRightLimit(dataSet);
            if(isPhysicalTable) {
                nextNodeSql = getPhysicalSelectSql(obj, nextPrimaryMap, nextShowMap, nextPreMap, associatedFieldMap, null);
                sqlFrom = getPhysicalSqlFrom(obj, tenantKey, this.employeeId, noRightLimit) + " where 1=1 ";
                rightSql = nextNodeSql + sqlFrom;
            } else {
                rightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + tenantKey + "' and delete_type = 0 and obj_id = " + nextObjId;
                nextNodeSql = getNextNodeSelectSql(nextObjId, nextPrimaryMap, nextShowMap, nextPreMap, associatedFieldMap, tenantKey);
                sqlFrom = getSharedSqlFrom(obj, tenantKey, this.employeeId, noRightLimit) + " where 1=1 ";
            }

            RefreshTreeDTO filterDTO = null;
            if (Util.isNotEmpty(refreshFilter.get())) {
                Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
                //获取当前树的过滤条件并拼接
                filterDTO = refreshTreeDTOMap.get(nextNodeId);
            }
            String sqlwhere = "";
            sqlwhere+= getSqlWhere(nextObjId, nextNode, filterDTO);
            //查询分类过滤条件
            sqlwhere += appendClassificationSqlWhere(obj.getId(), isPhysicalTable);

            StringBuilder orderBy = getOrderBy(Util.getLongValue(nextObjId), orders);
            if (Util.isNotEmpty(orderFieldList)) {
                nextNodeSql += "," + String.join(",", orderFieldList);
            }
            nextNodeSql += sqlFrom + sqlwhere;

            nextNodeSql = "select * from (" + nextNodeSql + ") t ";

            String parentFieldSql = "";
            String supPrimaryFieldSql = "";
            List<Object> paramsList = new ArrayList<>();
            boolean subFieldFlag = false;
            if(!Util.isEmpty(parentField) && !parentField.equals("hrmId") && !parentField.equals("deptId")) {
                if(supPrimaryFieldId.equals(parentFieldId)) {
                    String preIds = appendInParams(preIdList, paramsList);
                    if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                        nextNodeSql += " where  associated_id in(" + preIds + ")  and (pre_id is null or pre_id::text ='')";
                    } else {
                        nextNodeSql += " where  associated_id in(" + preIds + ")  and (pre_id is null or pre_id ='')";
                    }
                    subFieldFlag = true;
                } else {
                    UserUtils.getCurrentEmp();
                    VformField supField = getVformField(parentFieldMap, subDataSource);
                    VformField supPriField = getVformField(supNodePrimaryField, subDataSource);
                    QueryDto subQueryDto = getQueryDto(subDataSource, supField, supPriField, preIdList);
                    String sourceType = subDataSource.getDsSourceType();
                    Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), subQueryDto)).orElse(new HashMap<>());
                    List<Map<String, Object>> subDatas = Optional.ofNullable((List<Map<String, Object>>) currentData.get("list")).orElse(new ArrayList<>());
                    // 转为键名不区分大小写的数据
                    List<String> parentFidValList = new ArrayList<>();
                    if (Util.isNotEmpty(subDatas)) {
                        subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
                    }
                    for (Map<String, Object> subData : subDatas){
                        String fieldVal = treeDataSourceUtil.getFieldVal(subData, supField, true);
                        String dataId = treeDataSourceUtil.getFieldVal(subData, supPriField, true);
                        parentFidValList.add(fieldVal);
                        subFieldMapVal.put(fieldVal, dataId);
                    }
                    if(Util.isNotEmpty(parentFidValList)) {
                        String parentIds = appendInParams(parentFidValList, paramsList);
                        if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                            nextNodeSql += " where  associated_id in (" + parentIds + ") and (pre_id is null or pre_id::text ='')";
                        } else {
                            nextNodeSql += " where  associated_id in (" + parentIds + ") and (pre_id is null or pre_id  ='')";
                        }
                    } else {
                        nextNodeSql += " where 1=2 ";
                    }
                }
            } else {
                String preIds = appendInParams(preIdList, paramsList);
                if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                    nextNodeSql += " where  associated_id in(" + preIds + ")  and (pre_id is null or pre_id::text ='')";
                } else {
                    nextNodeSql += " where  associated_id in(" + preIds + ")  and (pre_id is null or pre_id ='')";
                }
            }
            if(primaryIdList!=null && primaryIdList.size()>0) {
                String primaryIds = appendInParams(primaryIdList, paramsList);
                nextNodeSql += "  and  primary_id in(" + primaryIds + ") ";
            }
            nextNodeSql += " " + orderBy;
            log.info("nextNodeData#nextNodeSql execute sql : {}", nextNodeSql);
            String isCardMode = Util.null2String(nextNode.get("isCardMode"));

            Map<String,Map<String,String>> showFieldMap = new HashMap<>();
            List<Map<String, Object>> nextNodeDatas = new ArrayList<>();

            int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.containsKey(nextNodeId + "_nodeDataCount")), 0);
            int nodeNums = 1000 - totalCount;
            if (nodeNums > 0) {
                Page<Map<String, Object>> page = new Page<>(1L, nodeNums);
                ebBaseSelectService.executePageSelectSql(page, nextNodeSql, paramsList, obj, this.employeeId, tenantKey);
                if(Util.isNotEmpty(page.getRecords())) {
                    List<Map<String, Object>> currentData = page.getRecords();
                    nextNodeDatas.addAll(currentData);
                    nextNodeDatas = EbuilderDBUtil.getCaseInsensitiveMapList(nextNodeDatas);
                    nodeRightMap.put(nextNodeId + "_nodeDataCount", currentData.size() + totalCount);
                }
            }
            List<Map<String, Object>> dataList = getCurrentDatas(obj, nextNodeDatas, this.employeeId, tenantKey, nextNode);
            Map<String, Map<String, Object>> dataListMap = dataList.stream()
                    .collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (v1, v2) -> v1));

            DataSource dataSource = treeDataSourceUtil.getDataSource(nextNode);

            SimpleEmployee user = new SimpleEmployee();
            user.setId(this.employeeId);
            user.setTenantKey(tenantKey);

            VformField vPrimaryField = getVformField(nextPrimaryMap, dataSource);
            treeDataSourceUtil.threadNodeData.set(dataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(nextNode.get("action"), vPrimaryField, pageId, compId, nextNodeId,
                    TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();
            List<Long> formDataIdList = nextNodeDatas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());
            if("true".equals(isCardMode) && Util.isNotEmpty(nextNodeDatas)) {
                Map<String,Object> showFieldCard = (Map<String,Object>) nextNode.get("showFieldCard");
                Map<String, Object>  extParam = new HashMap<>();
                extParam.put("nodeId",nextNodeId);
                showFieldMap = getShowFieldCardInfo(showFieldCard, obj, formDataIdList, nextNodeDatas, null, extParam);
            }
            // 查看权限
            Map<String, Map<String,Object>> currentNodeRightInfo = null;
            // 节点右侧显示数据
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            // 节点选项集设置
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(nextNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) nextNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    // 如果开启了查看权限，同时配置的树形节点为子节点的父节点, 需要判断父节点字段是否有查看权限
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(nextNodeDatas) && Util.isNotEmpty(nextPreMap)) {
                        preFieldRight = getFieldRightMap(obj, nextNodeDatas, nextPreMap);
                    }
                    currentNodeRightInfo = checkTreeRight(obj, rightSql, nextNodeDatas, preFieldRight, nextNodeId, nextLevelNode, nodeOperateSet);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, dataList, nextObjId, nextNodeId, nextPrimaryMap, compId, pageId, tenantKey, dataSource);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, dataList, nextNodeId, vPrimaryField, compId, pageId, dataSource, user);
                }
            }
            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nextNodeId,
                    TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            TreeActionDTO optSetActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nextNodeId,
                    TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            List<String> nextNoderPimaryIds = new ArrayList<>();
            for(Map<String,Object> nextNodeData : nextNodeDatas){
                if (defaultLevel >= 0) {
                    // 解析操作的具体参数值
                    Map<String,Object> customParameters = new HashMap<>();
                    if (newActions.get("actions") instanceof Map) {
                        treeActionDTO.setDataMap(nextNodeData);
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setSearchUsedFields(false);
                        Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                        customParameters.putAll(actionParameter);
                        customParameters.remove("conditionFieldNames");
                        // conditionFieldValueMap [{字段id: 字段值}]
                        Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, Util.null2String(nextNodeData.get("primary_id")), null);
                        if (Util.isNotEmpty(conditionFieldValueMap)) {
                            customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                        }
                    } else if (newActions.get("actions") instanceof List) {
                        List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                        customParameters = relaceParamsValue(customParameters, actions, nextNodeData);
                    }
                    WeaTreeNode nextTreeNode = new WeaTreeNode();
                    nextTreeNode.setId(nextNodeId + "_" + nextNodeData.get("primary_id"));
                    String formDataId = Util.null2String(nextNodeData.get("formDataId"));
                    Map<String, Object> valueMap = Optional.ofNullable(dataListMap.get(formDataId)).orElse(new HashMap<>());
                    // 只有存在查看权限的配置，才能设置此属性
                    if (Util.isNotEmpty(currentNodeRightInfo)) {
                        Map<String, Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
                        customParameters.put("checkRightInfo", checkRightInfo);
                    }
                    String contentJson = "false";
                    String title = "";
                    if(Util.isNotEmpty(showFieldMap)) {
                        Map<String,String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
                        nextTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                        contentJson = "true";
                        title = getTitle(nextNode, showCardMap);
                    } else {
                        String content = getShowContent(valueMap, nextShowMap, Util.null2String(nextNodeData.get("content")), isPhysicalTable);
                        String componentKey = Util.null2String(nextShowMap.get("componentKey"));
                        if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey)
                                || ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey))
                                && isPhysicalTable && Util.isNotEmpty(content)) {
                            content = getNumberContent(content, nextShowMap);
                        }
                        nextTreeNode.setContent(content);
                        title = content;
                    }
                    customParameters.put("contentJson", contentJson);
                    nextTreeNode.setTitle(title);
                    /**
                     * 节点图标处理
                     * iconPathFlag为false时取图标字段的值，否则使用配置的图标路径
                     * 默认是true
                     */
                    String iconFidVal = iconPath;
                    if(!iconPathFlag) {
                        VformField vformField = new VformField();
                        vformField.setName(iconFieldId);
                        String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                        iconFidVal = treeDataSourceUtil.getFieldVal(valueMap, vformField, Util.isNotEmpty(imgUrl));
                        if(Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                            iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                        }
                    }
                    iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);
                    nextTreeNode.setIcon(iconFidVal);
                    // 设置右侧显示数据
                    if (Util.isNotEmpty(currentNodeShowNumber)) {
                        List<Map<String, Object>> showNumList = Optional
                                .ofNullable(currentNodeShowNumber.get(Util.null2String(nextNodeData.get("id")))).orElse(new ArrayList<>());
                        showNumActionDTO.setDataMap(nextNodeData);
                        handleShowNumData(showNumList, showNumActionDTO, dataListMap);
                        customParameters.put("showNum", showNumList);
                    }
                    // 设置节点选项集
                    optSetActionDTO.setDataMap(nextNodeData);
                    customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetActionDTO,
                            Util.null2String(nextNodeData.get("id")), dataListMap, null));
                    nextTreeNode.setCustomParameters(customParameters);
                    // 节点父ID
                    nextTreeNode.setParentId(Util.null2String(nextNodeData.get("associated_id")));
                    if(Util.isNotEmpty(subFieldMapVal)) {
                        String assoVal = Util.null2String(nextNodeData.get("associated_id"));
                        nextTreeNode.setParentId(Util.null2String(subFieldMapVal.get(assoVal)));
                    }
                    chiNode.add(nextTreeNode);
                    nextNoderPimaryIds.add(Util.null2String(nextNodeData.get("primary_id")));
                }
            }
            List<WeaTreeNode> nextChildrenNode = new ArrayList<>();
            if (defaultLevel >= 0 && Util.isNotEmpty(nextNoderPimaryIds)) {
                if (!Util.isEmpty(nextPreMap)) {
                    nextChildrenNode= findChildrenNode(nextPrimaryMap, nextShowMap, nextPreMap, defaultLevel-1, nextNoderPimaryIds, nextLevelNode, nextNode, tenantKey, compId, new ArrayList<>(), null);
                }
                /**
                 * 通过运行时服务加载下一级配置节点的数据
                 */
                if (!Util.isEmpty(nextLevelNode)) {
                    EbTreeRuntimeContext context = new EbTreeRuntimeContext();
                    BeanUtils.copyProperties(this, context);
                    context.setRefreshFilter(refreshFilter.get());
                    for(Map<String,Object> node : nextLevelNode) {
                        nextChildrenNode= ebFormRuntimeService.nextNodeData(context, Collections.singletonList(node),tenantKey, defaultLevel-1, nextNoderPimaryIds, nextChildrenNode, nextPrimaryMap, nextObjId, compId, dataSource);
                    }
                }
            }
            for (WeaTreeNode t: chiNode) {
                if (defaultLevel >= 0) {
                    List<WeaTreeNode> children = new ArrayList<>();
                    children.addAll(t.getChildren());
                    String primaryId = t.getId().split("_")[1];
                    String nodeId = t.getId().split("_")[0];
                    for(WeaTreeNode child : nextChildrenNode) {
                        String childPreId = child.getParentId();
                        // 此处应该根据id匹配
                        if(primaryId.equals(childPreId)) {
                            children.add(child);
                        }
                    }
                    if (defaultLevel == 1 && children.size() == 0) {
                        t.setIsLeaf(true);
                    } else if (defaultLevel == 1 && children.size() > 0) {
                        // 只展开到当前层级，子级不随本次返回
                        children.clear();
                    } else if (defaultLevel > 1 && children.size() == 0) {
                        t.setIsLeaf(true);
                    }
                    t.setChildren(children);
                }
            }
            childrenNode.addAll(chiNode);
        }
        return childrenNode;
    }

    private String appendInParams(List<String> values, List<Object> params) {
        List<String> marks = new ArrayList<>();
        for (String value : values) {
            marks.add("?");
            params.add(Util.null2String(value));
        }
        if (marks.isEmpty()) {
            marks.add("?");
            params.add("");
        }
        return String.join(",", marks);
    }
}
