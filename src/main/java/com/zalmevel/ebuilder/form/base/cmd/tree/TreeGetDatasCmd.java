/*
 * Builds the lazy-loaded nodes of a configured multi-level tree and returns them as WeaTreeNode
 * lists. Each level is a config map in nodes with its own dataset, display, parent-pointer and
 * select-grouping settings. getTreeData decodes an expand id of the form
 * configId_dataId[_selectField] into a TreeNextDataDTO. getCurrentNodeData queries the rows of
 * that config under the parent value, then getNextLevelData and getNextLevelTreeNode append the
 * rows of each child config. Leaf flags come from checkIsLeaf, which runs one extra batch query
 * per level through checkCurrentNodeDataHaveChildren and the checkNextLevel methods. The
 * per-thread filter maps filterConditionInfo and refreshFilter shape the queries when set.
 */
package com.zalmevel.ebuilder.form.base.cmd.tree;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeNextDataDTO;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeCommonUtils;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeDataSourceUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Spring prototype scope gives a new instance per lookup, so the two ThreadLocal filter maps
 * belong to one instance and one thread. Neither map is set or cleared in this class, and each
 * read falls back to an empty map when nothing was set.
 */
@Component
@Scope("prototype")
public class TreeGetDatasCmd {

    //多个id拼接key的分隔符
    public static final String Separator = "_";

    private static final Logger log = LoggerFactory.getLogger(TreeGetDatasCmd.class);

    //(构建完整树)条件过滤模式，按节点筛选一次构建完整树
    public ThreadLocal<Map<String, ConditionTreeDto>> filterConditionInfo = new ThreadLocal<>();

    //(构建完整树)按id刷新节点
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();

    /**
     * Supplies a select field's option list when the field has no option template.
     */
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private TreeCommonUtils treeCommonUtils;
    /**
     * Every data query, condition, query field and row-shaping step goes through this helper. Its
     * threadNodeData holder is set and removed around the first newSortActions call of each level.
     */
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;
    /**
     * Used to drop a level whose display field is encrypted: getCurrentNodeData then returns an
     * empty list, and getNextLevelTreeNode returns tlist unchanged.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    /**
     * Resolves template-based select options by template id and tenant.
     */
    @Autowired
    private FieldConfigUtils fieldConfigUtils;
    /**
     * 根据数据展开树
     */
    public List<WeaTreeNode> getTreeData(String pid, List<Map<String, Object>> nodes, String pageId, String compId, SimpleEmployee user, Map<String, Object> nodeRightMap, Map<String, List<VformField>> allNodesFields) {
        List<WeaTreeNode> tlist = new ArrayList<>();
        // An empty or "0" pid means the tree root and becomes "0_0", so the split below yields at
        // least two parts. Any other pid must contain an underscore, or pids[1] fails.
        if (pid.equals("") || pid.equals("0")) {
            pid = "0_0";
        }
        // The first part is the config node id and the second is the data id of the row being
        // expanded; for example "12_345" gives config 12 and parent row 345.
        String[] pids = pid.split("_");
        String customdetailid = pids[0];
        String supId = pids[1];
        boolean isSelectField = false;
        // A third part equal to "selectField" marks an option-group node, as in
        // "12_3_selectField". With only two parts, select mode is on only for the root config "0",
        // so "0_0" yields isSelectField true and "12_345" yields false.
        if (pids.length > 2) {
            if ("selectField".equals(pids[2])) {
                isSelectField = true;
            }
        } else {
            if ("0".equals(customdetailid)) {
                isSelectField = true;
            }
        }

        // nodeRightMap and allNodesFields are attached to the DTO, and getCurrentNodeData reads
        // both back from it.
        TreeNextDataDTO treeNextDataDTO = new TreeNextDataDTO(customdetailid, supId, null, isSelectField, user, nodes, pageId, compId);
        treeNextDataDTO.setAllNodesFields(allNodesFields);
        treeNextDataDTO.setNodeRightMap(nodeRightMap);
        tlist = getCurrentNodeData(treeNextDataDTO);
        return tlist;
    }

    /**
     * 根据supid获取当前节点数据
     */
    public List<WeaTreeNode> getCurrentNodeData(TreeNextDataDTO treeNextDataDTO) {
        // Loads the rows of the config named by detailId that sit under supId and turns each into
        // a WeaTreeNode with actions, rights, counters, floating buttons, icon and leaf flag. It
        // then adds the rows of the child configs before or after them, depending on showOrder.
        // Root and synthetic ids skip the row query and return only child-config rows.
        String detailId = Util.null2String(treeNextDataDTO.getDetailId());
        String supId = Util.null2String(treeNextDataDTO.getSupId());
        //获取是否是获取选择字段数据，如果是的话，则下级数据展现选项数据
        boolean isSelectField = treeNextDataDTO.getIsSelectField();
        SimpleEmployee user = treeNextDataDTO.getUser();
        String userID = Util.null2String(user.getEmployeeId());
        String tenantKey = Util.null2String(user.getTenantKey());
        List<Map<String, Object>> nodes = treeNextDataDTO.getNodes();
        List<WeaTreeNode> tlist = new ArrayList<>();
        // Result list; whether this level's rows or the child rows come first is decided at the
        // end of the method.
        List<WeaTreeNode> newtlist = new ArrayList<>(tlist.size());
        String compId = Util.null2String(treeNextDataDTO.getCompId());
        String pageId = treeNextDataDTO.getPageId();
        Map<String, Object> nodeRightMap = treeNextDataDTO.getNodeRightMap();
        // A missing field map becomes empty, so later lookups return null instead of failing on
        // the map.
        Map<String, List<VformField>> allNodesFields = Optional.ofNullable(treeNextDataDTO.getAllNodesFields()).orElse(new HashMap<>());

        //获取当前数据节点信息
        Map<String, Object> currentNode = new HashMap<>();
        // Config ids are compared with String.equals against the raw map value, so only a String
        // id matches. When no config matches, currentNode stays empty and all its settings read as
        // absent.
        for (Map<String, Object> node : nodes) {
            if (detailId.equals(node.get("id"))) {
                currentNode.putAll(node);
                break;
            }
        }

        //获取下级节点信息
        List<Map<String, Object>> nextLevelNodes = new ArrayList<>();
        // At the root ("0") or on the merged ungrouped node ("-1" in select mode), every top-level
        // config, recognised by an empty parentNode, counts as a child. Otherwise the children are
        // the configs whose parentNode is detailId. Shallow copies are taken, so clearing this
        // list leaves nodes untouched.
        for (Map<String, Object> node : nodes) {
            if (!"0".equals(detailId) && !("-1".equals(detailId) && isSelectField)) {
                if (detailId.equals(node.get("parentNode"))) {
                    Map<String, Object> nextLevelNode = new HashMap<>();
                    nextLevelNode.putAll(node);
                    nextLevelNodes.add(nextLevelNode);
                }
            } else {
                if ("".equals(node.get("parentNode"))) {
                    Map<String, Object> nextLevelNode = new HashMap<>();
                    nextLevelNode.putAll(node);
                    nextLevelNodes.add(nextLevelNode);
                }
            }
        }

        //获取当前节点的显示字段
        String showFieldId = FieldsUtil.getSystemKeyById(Util.null2String(currentNode.get("showField")));
        //获取当前节点的数据源信息
        ViewDataSource dataSource = null;
        //获取当前节点的主字段
        VformField primaryField = null;
        String isCardMode = Util.null2String(currentNode.get("isCardMode"));
        // In card mode, when no display field is set but card fields are configured, "id" serves
        // as the display key so the row query still runs.
        if ("true".equals(isCardMode) && Util.isNotEmpty(currentNode.get("showFieldCard")) && Util.isEmpty(showFieldId)) {
            Map<String, Object> showFieldCard = (Map<String, Object>) currentNode.get("showFieldCard");
            if (Util.isNotEmpty(showFieldCard) && Util.isNotEmpty(showFieldCard.get("field"))) {
                showFieldId = "id";
            }
        }

        //如果主节点为0或显示字段为空，则不查询当前节点数据
        if ("".equals(detailId) || "0".equals(detailId) || "-1".equals(detailId) || Util.isEmpty(showFieldId)) {
        } else {
            // A queried config must carry a "dataset" map; its type, groupId and id select the
            // source table, and the app id is derived from the same map.
            Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
            String sourceType = Util.null2String(dataSet.get("type"));
            String groupId = Util.null2String(dataSet.get("groupId"));
            String tableId = Util.null2String(dataSet.get("id"));
            Long appId = EbRuntimeHelper.extractAppIdFromDataSet(dataSet);
            dataSource = new ViewDataSource(sourceType, groupId, tableId, Util.null2String(appId));
            //查询当前节点表单字段信息

            String currentNodeId = Util.null2String(currentNode.get("id"));
            // Fields of this config are keyed by name, and two fields with the same name make
            // Collectors.toMap throw IllegalStateException. A non-empty map is swapped for a
            // case-insensitive one, so keys from the config and from getSystemKeyById match
            // regardless of case.
            List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(currentNodeId)).orElse(new ArrayList<>());
            Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            if (Util.isNotEmpty(vformFieldMap)) {
                vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
            }
            String primaryFieldId = FieldsUtil.getSystemKeyById(Util.null2String(currentNode.get("primaryKey")));
            // primaryField stays null if the primary key is not among the config's fields. It is
            // later used for conditions and actions and is passed down to the child configs.
            primaryField = vformFieldMap.get(primaryFieldId);
            //获取显示字段对象
            VformField showField = vformFieldMap.get(showFieldId);
            VformField selectField = null;
            //判断下级节点是否启用选择分组
            String enableSelectGroup = Util.null2String(currentNode.get("enableSelectGroup"));
            String optionId = "";
            // On an option-group node, supId carries the option id rather than a parent row id. It
            // moves to optionId, supId resets to "0", and child configs are dropped so only this
            // config's rows for that option are returned. For example, "12_3_selectField" gives
            // optionId "3" and supId "0".
            if ("true".equals(enableSelectGroup) && isSelectField) {
                if (Util.isNotEmpty(currentNode.get("selectField"))) {
                    Map<String, Object> selectFieldInfo = (Map<String, Object>) currentNode.get("selectField");
                    String selectFieldId = Util.null2String(selectFieldInfo.get("fieldId"));
                    selectField = vformFieldMap.get(selectFieldId);
                }
                //选项ID
                optionId = supId;
                supId = "0";
                //移除掉所有需要显示的下级节点
                nextLevelNodes.clear();
            }
            //获取当前节点的图标信息
            Map<String, Object> icon = (Map<String, Object>) currentNode.get("icon");
            String iconPath = "";
            String iconFieldId = "";
            boolean iconPathFlag = true;
            VformField iconField = null;
            Map<String, Object> iconStyle = new HashMap<>();
            if (!Util.isEmpty(icon)) {
                iconPath = Util.null2String(icon.get("path"));
                iconFieldId = Util.null2String(icon.get("iconField"));
                if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                    iconPathFlag = Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
                }
                if (Util.isNotEmpty(iconFieldId)) {
                    iconField = vformFieldMap.get(iconFieldId);
                }
                if (Util.isNotEmpty(icon.get("style"))) {
                    iconStyle = (Map<String, Object>) icon.get("style");
                }
            }

            // showField must resolve from vformFieldMap here, because its id is read without a
            // null check.
            Long fieldId = showField.getId();
            // The display field is registered under the data index "content" so the encryption
            // helper can report whether that column is encrypted. Any non-empty result stops the
            // method with an empty list, so neither rows nor child configs are returned.
            Map<Long, String> dataIndexMap = new HashMap<>();
            dataIndexMap.put(fieldId, "content");

            List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey, Arrays.asList(fieldId));
            Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(tenantKey, Arrays.asList(fieldId), dataIndexMap, encryptFieldConfigs);
            if (Util.isNotEmpty(encryptDataIndexMap)) {
                return new ArrayList<>();
            }
            // The base query depends on the config's permission type and is tagged with the
            // component name and id.
            String permissiontType = treeDataSourceUtil.getPermisstionType(currentNode);
            QueryDto queryDto = treeDataSourceUtil.getQueryDto(String.valueOf(appId), groupId, tableId, user, permissiontType);
            queryDto.setCompName(CacheKeyDataEnum.compId.name());
            queryDto.setCompId(StringUtils.toString(treeNextDataDTO.getCompId()));
            //获取卡片字段数据
            List<VformField> showFieldList = new ArrayList<>();
            // showFieldList is handed in empty and is later given to handleTreeDatas together with
            // the query fields built here.
            List<QueryFieldDto> queryFieldDtoList = treeDataSourceUtil.getAllFieldDtoList(vformFieldList, currentNode, showFieldList);
            queryDto.setQueryFields(queryFieldDtoList);

            //获取上一个id字段信息
            VformField preField = null;
            // prevPointer names the column that holds the parent row id, which makes a config
            // self-referencing. Without it, the config is treated as a first layer.
            String preId = FieldsUtil.getSystemKeyById(Util.null2String(currentNode.get("prevPointer")));
            if (Util.isNotEmpty(preId)) {
                preField = vformFieldMap.get(preId);
            }

            //获取树的排序规则
            List<OrderFieldDto> orderFieldDtoList = treeDataSourceUtil.getOrderFieldDtoList(currentNode, dataSource.getDsTableId());
            queryDto.setOrderFields(orderFieldDtoList);

            //设置条件过滤
            ConditionTreeDto condition = new ConditionTreeDto();
            condition.setConditionList(new ArrayList<>());
            condition.setRelationship("1");
            condition.setIsParent(true);
            //(构建完整树)条件过滤模式的条件
            Map<String, ConditionTreeDto> filterConditions = Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<>());

            //(构建完整树)按节点id展开
            boolean isOverrideFilter = false;
            // A refresh entry for this config adds its own condition. With isOverrideFilter true,
            // the cached and configured filters below are skipped, so only the refresh, parent and
            // option conditions limit the rows.
            Map<String, RefreshTreeDTO> refreshFilterDTOMap = Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
            if (refreshFilterDTOMap.get(currentNodeId) != null) {
                RefreshTreeDTO refreshTreeDTO = refreshFilterDTOMap.get(currentNodeId);
                //是否覆盖过滤条件，即只保留按id查询数据的条件
                isOverrideFilter = refreshTreeDTO.getIsOverrideFilter();
                ConditionTreeDto filterCondition = refreshTreeDTO.getConditionTreeDto();
                if (filterCondition != null) {
                    condition.getConditionList().add(filterCondition);
                }
            }
            //(构建完整树)非覆盖过滤条件
            if (!isOverrideFilter) {
                //（构建完整树)条件过滤模式，从缓存中获取条件
                if (Util.isNotEmpty(filterConditions)) {
                    String nodeId = Util.null2String(currentNode.get("id"));
                    String conditionJson = JSONObject.toJSONString(filterConditions.get(nodeId));
                    ConditionTreeDto conditionEditorForSearch = JSONObject.parseObject(conditionJson, ConditionTreeDto.class);
                    if (TreeDataSourceUtil.isNotEmptyCondition(conditionEditorForSearch)) {
                        condition.getConditionList().add(conditionEditorForSearch);
                    }
                } else if (Util.isNotEmpty(currentNode.get("filter"))) {//树过滤条件
                    Object filter = currentNode.get("filter");
                    String conditionData = JSONObject.toJSONString(filter);
                    ConditionTreeDto conditionEditorForSearch = treeDataSourceUtil.getConditionEditorForSearchNew(conditionData);
                    if (TreeDataSourceUtil.isNotEmptyCondition(conditionEditorForSearch)) {
                        condition.getConditionList().add(conditionEditorForSearch);
                    }
                }
            }

            String dsSourceType = dataSource.getDsSourceType();
            // Parent, first-layer and option conditions all use IN.
            ConditionTypeEnum compareType = ConditionTypeEnum.IN;
            // With a parent pointer, rows must point at supId; for example, supId "345" gives
            // prevPointer IN ("345"). In option-group mode a null value list is passed, since
            // supId no longer holds a parent id.
            if (Util.isNotEmpty(preField)) {
                ConditionTreeDto preConditionTreeDto = null;
                if ("true".equals(enableSelectGroup) && isSelectField) {
                    preConditionTreeDto = treeDataSourceUtil.getConditionTree(tableId, preField, null, compareType);
                } else {
                    List<String> values = new ArrayList<>();
                    values.add(supId);
                    preConditionTreeDto = treeDataSourceUtil.getConditionTree(tableId, preField, values, compareType);
                }
                condition.getConditionList().add(preConditionTreeDto);
            } else {//如果上一个节点为空，则代表第一层，则直接获取主节点作为上级节点
                // Without a parent pointer the config is the first layer, and outside select mode
                // a primary-field condition with a null value list is added.
                if (!isSelectField) {
                    ConditionTreeDto preConditionTreeDto = treeDataSourceUtil.getConditionTree(tableId, primaryField, null, compareType);
                    condition.getConditionList().add(preConditionTreeDto);
                }
            }
            //增加选项条件
            if ("true".equals(enableSelectGroup) && isSelectField && Util.isNotEmpty(selectField) && Util.isNotEmpty(optionId)) {
                List<String> values = new ArrayList<>();
                if (!"-1".equals(optionId)) {
                    values.add(optionId);
                }
                ConditionTreeDto selectConditionTreeDto = treeDataSourceUtil.getConditionTree(tableId, selectField, values, compareType);
                condition.getConditionList().add(selectConditionTreeDto);
            }
            // When no condition was added, an empty ConditionTreeDto is set in place of the root
            // group.
            if (Util.isNotEmpty(condition.getConditionList())) {
                queryDto.setConditionTrees(condition);
            } else {
                queryDto.setConditionTrees(new ConditionTreeDto());
            }
            // The config id travels with the query in pageInfoMap, and rows come back under
            // "datas".
            Map<String, Object> pageInfoMap = new HashMap<>();
            pageInfoMap.put("nodeId", currentNodeId);
            Map<String, Object> originDatas = treeDataSourceUtil.getDatas(sourceType, queryDto, false, pageInfoMap, user);
            List<Map<String, Object>> originDataList = (List<Map<String, Object>>) originDatas.get("datas");
            Map<String, Map<String, Object>> dataListMap = new HashMap<>();
            // Rows are made case-insensitive and indexed by "id", or by getUniqueKey when a row
            // has no id; on duplicate keys the first row wins. This index feeds the
            // condition-value lookups for actions, counters and buttons.
            if (Util.isNotEmpty(originDataList)) {
                originDataList = EbuilderDBUtil.getCaseInsensitiveMapList(originDataList);
                dataListMap = originDataList.stream().collect(Collectors.toMap(e -> {
                    String dataId = "";
                    if (Util.isNotEmpty(e.get("id"))) {
                        dataId = Util.null2String(e.get("id"));
                    } else {
                        dataId = treeDataSourceUtil.getUniqueKey(e);
                    }
                    return dataId;
                }, e -> e, (v1, v2) -> v1));
            }
            //设置线程数据
            treeDataSourceUtil.threadNodeData.set(originDataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(currentNode.get("action"), primaryField, pageId, compId, currentNodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null,dataSource,null,true,user );
            // The "actions" entry of the returned map decides below how per-row parameters are
            // built: a Map is re-resolved for each row, and a List is substituted for each row.
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();
            /************** 处理写权限 ****************/
            Map<String, Map<String, Object>> currentNodeRightInfo = null;

            /************** 处理表达式内容 ****************/
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;

            /************** 处理悬浮按钮操作 ****************/
            List<Map<String, Object>> optionSetList = null;
            // Write rights are computed only when enableRightSet is "true" in any letter case, and
            // parent-row rights only when rows and a parent pointer exist. Counters and floating
            // buttons are prepared once for all rows and picked per row by id below.
            if (Util.isNotEmpty(currentNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(originDataList) && Util.isNotEmpty(preField)) { //获取所有能管理到所有 上级节点
                        preFieldRight = treeDataSourceUtil.getFieldRightMap(dataSource, originDataList, preField, user);
                    }
                    currentNodeRightInfo = treeDataSourceUtil.checkTreeRight(originDataList, preFieldRight, currentNode, nextLevelNodes, dataSource, user, treeNextDataDTO.getNodeRightMap(), allNodesFields, nodeOperateSet);
                }

                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = treeDataSourceUtil.handleShowNumber(showNumber, originDataList, currentNodeId, primaryField, compId, pageId, vformFieldMap, dataSource, user);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, originDataList, currentNodeId, primaryField, compId, pageId, dataSource, user);
                }
            }

            // Rows are reshaped into nodeDatas entries, which are read below through keys such as
            // primary_id, id, content and icon_field. A per-row card map may also come back as
            // dataIdToShowFieldMap.
            Map<String, Object> dataInfo = treeDataSourceUtil.handleTreeDatas(originDataList, primaryField, preField, selectField, showField, null, showFieldList, true, iconField);

            Map<String, Map<String, Object>> dataIdToShowFieldMap = null;
            if (Util.isNotEmpty(dataInfo.get("dataIdToShowFieldMap"))) {
                dataIdToShowFieldMap = (Map<String, Map<String, Object>>) dataInfo.get("dataIdToShowFieldMap");
            }
            List<Map<String, Object>> datas = (List<Map<String, Object>>) dataInfo.get("nodeDatas");
            // Each of these DTOs is reused for every row, and its data map is overwritten in each
            // iteration before use.
            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, primaryField, pageId, compId, currentNodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null,dataSource,null,false,user );
            TreeActionDTO optSetActionDTO = new TreeActionDTO(null, primaryField, pageId, compId, currentNodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null,dataSource,null,false,user );

            //判断是否为末级
            List<String> dataIds = datas.stream().map(e -> Util.null2String(e.get("primary_id"))).collect(Collectors.toList());
            Map<String, List<WeaTreeNode>> leafDatas = checkIsLeaf(detailId, dataIds, user, pageId, compId, nodes, allNodesFields);

            for (Map<String, Object> data : datas) {
                Map<String, Object> customParameters = new HashMap<>();
                String idVal = Util.null2String(data.get("id"));

                // Map-shaped actions are re-resolved against the row with search fields excluded.
                // conditionFieldNames is dropped from the result, and the row's condition field
                // values are added when any exist. List-shaped actions instead have their
                // placeholders replaced from the row.
                if (newActions.get("actions") instanceof Map) {
                    //设置自定义参数
                    treeActionDTO.setActions(newActions.get("actions"));
                    treeActionDTO.setDataMap(data);
                    //过滤掉搜索用到的字段
                    treeActionDTO.setSearchUsedFields(false);
                    Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                    customParameters.putAll(actionParameter);
                    customParameters.remove("conditionFieldNames");
                    Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, idVal, vformFieldMap);
                    if (Util.isNotEmpty(conditionFieldValueMap)) {
                        customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    }
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                    customParameters = treeDataSourceUtil.relaceParamsValue(customParameters, actions, data);
                }

                WeaTreeNode weaTreeNode = new WeaTreeNode();
                String primary_id = Util.null2String(data.get("primary_id"));
                // Node ids use the same configId_dataId form that getTreeData splits on expand;
                // for example, config "12" and row "345" give "12_345".
                weaTreeNode.setId(detailId + "_" + primary_id);

                //设置显示字段
                String title = "";
                String contentJson = "false";
                // With card data, the content is the row's card map as JSON and contentJson is
                // "true"; a row missing from the card map gets "{}". Otherwise content and title
                // are the plain "content" value.
                if (Util.isNotEmpty(dataIdToShowFieldMap)) {
                    Map<String, Object> showCardMap = Optional.ofNullable(dataIdToShowFieldMap.get(primary_id)).orElse(new HashMap<>());
                    weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                    contentJson = "true";
                    title = treeDataSourceUtil.getTitle(currentNode, showCardMap);
                } else {
                    String content = Util.null2String(data.get("content"));
                    weaTreeNode.setContent(content);
                    title = content;
                }
                weaTreeNode.setTitle(title);
                customParameters.put("contentJson", contentJson);


                weaTreeNode.setTitle(Util.null2String(data.get("content")));
                //判断是否为末级
                weaTreeNode.setIsLeaf(Util.isEmpty(leafDatas.get(primary_id)));
                //判断icon是用固定值还是用变量，如果是变量，则需要获取当前字段值
                String iconFidVal = iconPath;
                if (!iconPathFlag) {
                    iconFidVal = Util.null2String(data.get("icon_field"));
                }
                //生成图标json
                iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);
                weaTreeNode.setIcon(iconFidVal);
                //设置写权限
                if (Util.isNotEmpty(currentNodeRightInfo)) {
                    Map<String, Object> checkRightInfo = currentNodeRightInfo.get(Util.null2String(data.get("id")));
                    customParameters.put("checkRightInfo", checkRightInfo);
                }
                //表达式
                if (Util.isNotEmpty(currentNodeShowNumber)) {
                    List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(Util.null2String(data.get("id")))).orElse(new ArrayList<>());
                    for (Map<String, Object> showNumMap : showNumList) {
                        Map<String, Object> numAction = (Map<String, Object>) showNumMap.get("actions");
                        showNumActionDTO.setActions(numAction.get("actions"));
                        showNumActionDTO.setDataMap(data);
                        Map<String, Object> numParm = treeDataSourceUtil.newSortActions(showNumActionDTO);
                        numParm.remove("conditionFieldNames");
                        Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(numAction, dataListMap, idVal, vformFieldMap);
                        if (Util.isNotEmpty(conditionFieldValueMap)) {
                            showNumMap.put("conditionFieldValueMap", conditionFieldValueMap);
                        }
                        showNumMap.put("actions", numParm.get("actions"));
                    }
                    customParameters.put("showNum", showNumList);
                }

                //悬浮按钮
                optSetActionDTO.setDataMap(data);
                customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetActionDTO, idVal, dataListMap, vformFieldMap));

                weaTreeNode.setCustomParameters(customParameters);
                tlist.add(weaTreeNode);
            }
        }
        // subOrder is read only when exactly one child config exists and is 0 otherwise. If
        // subOrder is smaller than the current showOrder, the child rows come first; this happens
        // with current 2 and a single child 1, or with current 2 and two children. Otherwise this
        // level's rows come first and the child rows are appended.
        double currOrder = Util.getDoubleValue(Util.null2String(currentNode.get("showOrder")));
        double subOrder = 0;
        if (nextLevelNodes.size() == 1) {//下级目录只有一个时，判断showOrder
            subOrder = Util.getDoubleValue(Util.null2String(nextLevelNodes.get(0).get("showOrder")));
        }
        //如果下级节点的排序值比当前节点小，则将下级数据加在前面
        if (subOrder < currOrder) {
            //查询下级目录数据
            newtlist = getNextLevelData(newtlist, nextLevelNodes, detailId, supId, primaryField, dataSource, isSelectField, pageId, compId, nodeRightMap, user, nodes, allNodesFields);
            //把本级目录移入集合
            newtlist.addAll(tlist);

        } else {
            // getNextLevelData appends the child rows to tlist and returns it, and the whole list
            // is then copied into the empty newtlist.
            tlist = getNextLevelData(tlist, nextLevelNodes, detailId, supId, primaryField, dataSource, isSelectField, pageId, compId, nodeRightMap, user, nodes, allNodesFields);
            newtlist.addAll(tlist);
        }
        return newtlist;
    }

    /**
     * 获取下级节点数据
     * @param tlist 主节点所有数据
     * @param nextLevelNodes 下一级节点
     * @param detailid 主节点id
     * @param supid 上级id
     * @param subPrimaryField 主字段
     * @param subDataSource 数据源
     * @param isSelectField 是否是选项集
     * @param pageId  页面ID
     * @param compId  组件ID
     * @param nodeRightMap  节点权限
     * @param user 当前用户
     */
    public List<WeaTreeNode> getNextLevelData(List<WeaTreeNode> tlist, List<Map<String, Object>> nextLevelNodes, String detailid, String supid,
                                              VformField subPrimaryField, DataSource subDataSource, boolean isSelectField, String pageId, String compId, Map<String, Object> nodeRightMap, SimpleEmployee user, List<Map<String, Object>> nodes, Map<String, List<VformField>> allNodesFields) {
        // Collects the rows of each child config into tlist. In select-group mode it then pulls
        // each config's "-1" ungrouped node out of tlist and merges their children into one
        // ungrouped node appended at the end.
        List<WeaTreeNode> childrenTreeNodes = new ArrayList<>();
        Map<String, Object> selectFieldActions = new HashMap<>();
        String iconPath = "";
        // index counts the removed ungrouped nodes, and selectNid becomes the id of the merged
        // node.
        int index = 0;
        String selectNid = "";

        //循环下级目录所有节点
        for (Map<String, Object> nextLevelNode : nextLevelNodes) {
            // getNextLevelTreeNode appends to tlist and returns it, except in one early case where
            // it returns a new empty list that replaces tlist here.
            tlist = getNextLevelTreeNode(tlist, nodes, nextLevelNode, detailid, supid, subPrimaryField, subDataSource, isSelectField, pageId, compId, nodeRightMap, user, allNodesFields);

            //接取完数据后，如果是选择分组，则找出未分组节点，移除该节点，并展示该节点的下级数据
            String enableSelectGroup = Util.null2String(nextLevelNode.get("enableSelectGroup"));
            // The merge runs in select mode for configs with grouping enabled, but not while
            // expanding the merged node itself ("-1" ids).
            if (isSelectField && Util.isNotEmpty(tlist) && "true".equals(enableSelectGroup)&& !"-1".equals(detailid)&& !"-1".equals(supid)) {
                for (int i = 0; i < tlist.size(); i++) {
                    // Scans tlist for the first node whose id has "-1" as its second part. That
                    // node's children are moved, its icon and "actions" parameters are kept, and
                    // the node is removed. Removal is followed by break, so the loop index is not
                    // used after the list shifts.
                    String[] ids = tlist.get(i).getId().split("_");
                    Map<String, Object> customParams = tlist.get(i).getCustomParameters();
                    if ("-1".equals(ids[1])) {
                        childrenTreeNodes.addAll(tlist.get(i).getChildren());
                        iconPath = Util.null2String(tlist.get(i).getIcon());
                        index++;
                        selectFieldActions = (Map<String, Object>) Optional.ofNullable(customParams.get("actions")).orElse(new HashMap<>());
                        tlist.remove(i);
                        // The first removal yields "<configId>_-1_selectField", such as
                        // "15_-1_selectField", and any later one switches to "-1_-1_selectField".
                        // getTreeData decodes the latter as detail "-1" and sup "-1" with select
                        // mode on.
                        if (Util.isNotEmpty(selectNid)) {
                            selectNid = "-1_-1_selectField";
                            break;
                        }
                        selectNid = ids[0] + "_-1_selectField";
                        break;
                    }
                }
            }
        }

        //如果有未分组数据，则增加一条未分组节点
        if (Util.isNotEmpty(childrenTreeNodes) && Util.isNotEmpty(tlist)) {
            WeaTreeNode weaTreeNode = new WeaTreeNode();
            weaTreeNode.setId(selectNid);
            weaTreeNode.setTitle(SystemEnv.getHtmlLabelName(92003L, "未分组"));
            weaTreeNode.setContent(SystemEnv.getHtmlLabelName(92003L, "未分组"));
            Map<String, Object> customParameters = new HashMap<>();
            // Actions are carried over only when exactly one ungrouped node was merged; with two
            // or more, the merged node has no actions.
            if (index == 1) {//只有一个选择分组，才设置自定义参数
                customParameters.put("actions", selectFieldActions);
            }
            weaTreeNode.setCustomParameters(customParameters);
            // The merged node already carries its children and is marked non-leaf.
            weaTreeNode.setIsLeaf(false);//默认为非叶子节点
            weaTreeNode.setIcon(iconPath);
            weaTreeNode.setChildren(childrenTreeNodes);
            tlist.add(weaTreeNode);
        }

        return tlist;
    }

    /**
     * Loads the rows of one child config under the parent row supid and appends them to tlist,
     * with actions, rights, counters, floating buttons, icons and leaf flags. In select-group mode
     * it also sorts the rows by option and lets executeSelectFieldData build the option groups.
     */
    public List<WeaTreeNode> getNextLevelTreeNode(List<WeaTreeNode> tlist, List<Map<String, Object>> nodes, Map<String, Object> nextLevelNode, String detailid, String supid,
                                                  VformField subPrimaryField, DataSource subDataSource, boolean isSelectField, String pageId, String compId, Map<String, Object> nodeRightMap, SimpleEmployee user, Map<String, List<VformField>> allNodesFields) {

        Map<String, Object> icon = (Map<String, Object>) nextLevelNode.get("icon");
        //获取树当前节点ID
        String nodeId = Util.null2String(nextLevelNode.get("id"));
        // rootNodeValues is expanded through SystemVariableParser and split on commas into root
        // ids for the condition; for example, "1,2" gives ["1","2"]. An empty setting leaves the
        // list empty.
        String rootNodeValues = Util.null2String(nextLevelNode.get("rootNodeValues"));
        List<String> primaryIdList = new ArrayList<>();
        if (!"".equals(rootNodeValues)) {
            //解析系统变量获取根节点数据
            rootNodeValues = SystemVariableParser.parse(rootNodeValues);
            primaryIdList = Arrays.asList(rootNodeValues.split(","));
        }

        //存储需要过滤保存的条件，（构建完整树)条件过滤模式
        Map<String, ConditionTreeDto> filterConditions = Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<>());
        //设置当前节点数据源信息
        DataSource dataSource = treeDataSourceUtil.getDataSource(nextLevelNode);
        //根据树nodeId获取表单字段信息，并将信息转换为map。name为key，VformField为value，方便获取对应字段的信息
        List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(nodeId)).orElse(new ArrayList<>());
        // Same name-keyed, case-insensitive field map as in getCurrentNodeData, and duplicate
        // names throw here too.
        Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        if (Util.isNotEmpty(vformFieldMap)) {
            vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
        }

        String permissiontType = treeDataSourceUtil.getPermisstionType(nextLevelNode);
        //从数据源查询字段数据.设置查询字段
        QueryDto queryDto = treeDataSourceUtil.getQueryDto(dataSource.getEbAppId(), dataSource.getDsGroupId(), dataSource.getDsTableId(), user, permissiontType);
        List<VformField> showFieldList = new ArrayList<>();
        List<QueryFieldDto> queryFieldDtoList = treeDataSourceUtil.getAllFieldDtoList(vformFieldList, nextLevelNode, showFieldList);
        queryDto.setQueryFields(queryFieldDtoList);

        //获取主节点信息
        String tenantKey = Util.null2String(user.getTenantKey());
        String primaryFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("primaryKey")));
        VformField primaryField = vformFieldMap.get(primaryFieldId);

        //获取当前节点的显示字段,卡片模式读取卡片信息字段，列表模式读取显示字段
        String showFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("showField")));
        // In card mode without a display field, a non-empty card field list makes "id" the display
        // key; here "field" is read as a list.
        String isCardMode = Util.null2String(nextLevelNode.get("isCardMode"));
        if (Util.isNotEmpty(nextLevelNode.get("showFieldCard")) && "true".equals(isCardMode) && Util.isEmpty(showFieldId)) {
            Map<String, Object> showFieldCard = (Map<String, Object>) nextLevelNode.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                showFieldId = "id";
            }
        }
        VformField showField = vformFieldMap.get(showFieldId);

        //判断是否有上端父节点字段
        String parentFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("parentField")));
        VformField parentField = null;
        if (Util.isNotEmpty(parentFieldId)) {
            String subNodeId = Util.null2String(nextLevelNode.get("parentNode"));
            List<VformField> subFieldList = Optional.ofNullable(allNodesFields.get(subNodeId)).orElse(new ArrayList<>());
            Map<String, VformField> subFieldMap = subFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            parentField = subFieldMap.get(parentFieldId);
        }

        //判断是否有选项字段
        VformField selectField = null;
        // The select field is set only when grouping is enabled and a selectField setting exists.
        String enableSelectGroup = Util.null2String(nextLevelNode.get("enableSelectGroup"));
        if ("true".equals(enableSelectGroup) && Util.isNotEmpty(nextLevelNode.get("selectField"))) {
            Map<String, Object> selectFieldInfo = (Map<String, Object>) nextLevelNode.get("selectField");
            String selectFieldId = Util.null2String(selectFieldInfo.get("fieldId"));
            selectField = vformFieldMap.get(selectFieldId);
        }

        //获取上一个id字段信息
        String preFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("prevPointer")));
        VformField preField = vformFieldMap.get(preFieldId);

        //显示字段加密时不查询该节点数据
        if(encryptHelper.isEbuilderEncrypt(tenantKey) && Util.isNotEmpty(showFieldId)) {
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, Collections.singletonList(Util.getLongValue(showFieldId)));
            if (Util.isNotEmpty(encryptFieldIds)) {
                return tlist;
            }
        }
        //获取关联字段
        String associatedFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("associatedField")));
        VformField associatedField = vformFieldMap.get(associatedFieldId);

        // fieldOptions lists the select options and fieldOptionMap indexes them by "value".
        // optionToDataIdMap collects the nodes for each option id, and selectFieldFlag marks that
        // grouping is active.
        List<Map<String, Object>> fieldOptions = new ArrayList<>();
        Map<String, Map<String, Object>> fieldOptionMap = new HashMap<>();
        Map<String, List<WeaTreeNode>> optionToDataIdMap = new HashMap<>();
        boolean selectFieldFlag = false;

        //如果选择分组为false，则不展示未分组节点
        if (enableSelectGroup.equalsIgnoreCase("false") && "-1".equals(detailid)&& "-1".equals(supid)) {
            List<WeaTreeNode> weaTreeNodes = new ArrayList<>();
            return weaTreeNodes;
        }

        //获取当前节点的图标信息
        String iconPath = "";
        String iconFieldId = "";
        boolean iconPathFlag = true;
        VformField iconField = null;
        Map<String, Object> iconStyle = new HashMap<>();

        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
            iconFieldId = Util.null2String(icon.get("iconField"));
            if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                iconPathFlag = Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
            }
            if (Util.isNotEmpty(iconFieldId)) {
                iconField = vformFieldMap.get(iconFieldId);
            }
            if (Util.isNotEmpty(icon.get("style"))) {
                iconStyle = (Map<String, Object>) icon.get("style");
            }
        }

        //查询当前节点的选择字段数据
        if (Util.isNotEmpty(selectField) && isSelectField && enableSelectGroup.equalsIgnoreCase("true")) {
            String fieldId = Util.null2String(selectField.getId());
            if (!"-1".equals(detailid)&& !"-1".equals(supid)) {
                String otherProperties = Util.null2String(selectField.getOtherProperties());
                //是否有选择字段模板
                boolean hasTemplate = false;
                Long templateId = 0L;
                if (Util.isNotEmpty(otherProperties)) {
                    JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                    // A template applies when hasTemplate is true or a templateId is present.
                    // Template entries use the keys "id" and "optionName", while field options use
                    // "value" and "name".
                    hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate"))) || Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                    templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
                }
                //是否有选择字段模板
                if (hasTemplate) {
                    List<FormDataTemplateDetailDto> templateValues = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey);
                    if (templateValues != null && templateValues.size() > 0){
                        for (FormDataTemplateDetailDto templateDetailDto : templateValues) {
                            fieldOptions.add(MapUtil.constructMap("id", templateDetailDto.getValueKey(), "optionName", templateDetailDto.getName()));
                        }
                    }
                } else {
                    List<FieldOptionItem> optionList = vformUtil.getOptions(dataSource, Util.null2String(selectField.getId()), selectField.getName());//获取所有选项
                    List<Map<String, Object>> options = optionList.stream().map(e -> {
                        String optionId = Util.null2String(e.getId());
                        String optionName = Util.null2String(e.getName());
                        Map<String, Object> map = new HashMap<>();
                        map.put("value", optionId);
                        map.put("name", optionName);
                        return map;
                    }).collect(Collectors.toList());
                    fieldOptions.addAll(options);
                }
            }
            //添加未分组数据
            Map<String, Object> notSelected = new HashMap<>();
            notSelected.put("value", "-1");
            notSelected.put("name", SystemEnv.getHtmlLabelName(92003L, "未分组"));
            fieldOptions.add(notSelected);
            fieldOptionMap.putAll(fieldOptions.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("value")), e -> e)));
            selectFieldFlag = true;
        }
        List<WeaTreeNode> newtList = new ArrayList<>();
        //配置了显示字段才查询数据
        if (Util.isNotEmpty(showFieldId)) {
            //获取下级节点
            List<Map<String, Object>> nextLevelNodeList = new ArrayList<>();
            for (Map<String, Object> node : nodes) {
                if (nodeId.equals(node.get("parentNode"))) {
                    nextLevelNodeList.add(node);
                }
            }

            List<OrderFieldDto> orderFieldDtoList = treeDataSourceUtil.getOrderFieldDtoList(nextLevelNode, dataSource.getDsTableId());
            queryDto.setOrderFields(orderFieldDtoList);

            //对于异步上一级的父节点，需要在数据中添加后端查询的子集
            List<String> associatedIdList = new ArrayList<>();
            if (Util.isNotEmpty(associatedField)) {
                if (!Util.null2String(subPrimaryField.getName()).equals(parentFieldId)) {//当配置的上下级不是主字段，从上级数据源查询关联值
                    // The parent-source lookup uses permission type "ALL" and reads only the link
                    // and primary columns, and the cached filter map still applies to it.
                    QueryDto subQueryDto = treeDataSourceUtil.getQueryDto(subDataSource.getEbAppId(), subDataSource.getDsGroupId(), subDataSource.getDsTableId(), user, "ALL");
                    List<QueryFieldDto> subQueryFieldDtoList = new ArrayList<>();
                    subQueryDto.setQueryFields(subQueryFieldDtoList);
                    //获取关联字段对象
                    QueryFieldDto associateFieldDto = treeDataSourceUtil.getQueryFieldDto(parentField);
                    subQueryFieldDtoList.add(associateFieldDto);
                    //获取主字段对象
                    QueryFieldDto subPrimaryFieldDto = treeDataSourceUtil.getQueryFieldDto(subPrimaryField);
                    subQueryFieldDtoList.add(subPrimaryFieldDto);
                    List<String> preIdList = new ArrayList<>();
                    preIdList.add(supid);
                    ConditionTreeDto subCondition = treeDataSourceUtil.getCondition(null, null, subPrimaryField, preIdList, null, null, subDataSource, null, false, filterConditions, null);
                    if (Util.isNotEmpty(subCondition.getConditionList())) {
                        subQueryDto.setConditionTrees(subCondition);
                    }
                    Map<String, Object> subDatas = treeDataSourceUtil.getDatas(subDataSource.getDsSourceType(), subQueryDto, false, null, user);
                    List<Map<String, Object>> associatedListDatas = (List<Map<String, Object>>) subDatas.get("datas");

                    if (Util.isNotEmpty(associatedListDatas)) {
                        associatedListDatas = EbuilderDBUtil.getCaseInsensitiveMapList(associatedListDatas);
                    }
                    if (Util.isNotEmpty(associatedListDatas)) {
                        // Values are read by the system key of parentFieldId from the
                        // case-insensitive rows, and empty values are skipped.
                        String subFid = FieldsUtil.getSystemKeyById(parentFieldId);
                        for (Map<String, Object> associatedData : associatedListDatas) {
                            String associatedVal = Util.null2String(associatedData.get(subFid));
                            if (Util.isNotEmpty(associatedVal)) {
                                associatedIdList.add(associatedVal);
                            }
                        }
                    }
                } else {//如果上下级相等，直接添加上级ID
                    associatedIdList.add(supid);
                }
            }

            Map<String, RefreshTreeDTO> refreshFilterDTOMap = Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
            //设置条件过滤
            ConditionTreeDto condition = treeDataSourceUtil.getCondition(nextLevelNode, primaryIdList, preField, null, associatedField, associatedIdList, dataSource, primaryField, false, filterConditions, refreshFilterDTOMap.get(nodeId));
            if (Util.isNotEmpty(condition.getConditionList())) {
                queryDto.setConditionTrees(condition);
            } else {
                queryDto.setConditionTrees(new ConditionTreeDto());
            }
            Map<String, Object> pageInfoMap = new HashMap<>();
            pageInfoMap.put("nodeId", nodeId);
            Map<String, Object> originData = treeDataSourceUtil.getDatas(dataSource.getDsSourceType(), queryDto, false, pageInfoMap, user);
            List<Map<String, Object>> originDataList = (List<Map<String, Object>>) originData.get("datas");
            Map<String, Map<String, Object>> dataListMap = new HashMap<>();
            // Same row index as in getCurrentNodeData: rows are keyed by "id" or getUniqueKey, and
            // the first row wins on duplicates.
            if (Util.isNotEmpty(originDataList)) {
                originDataList = EbuilderDBUtil.getCaseInsensitiveMapList(originDataList);
                dataListMap = originDataList.stream().collect(Collectors.toMap(e -> {
                    String dataId = "";
                    if (Util.isNotEmpty(e.get("id"))) {
                        dataId = Util.null2String(e.get("id"));
                    } else {
                        dataId = treeDataSourceUtil.getUniqueKey(e);
                    }
                    return dataId;
                }, e -> e, (v1, v2) -> v1));
            }
            // As in getCurrentNodeData, rows are exposed on threadNodeData only for the first
            // newSortActions call.
            treeDataSourceUtil.threadNodeData.set(originDataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(nextLevelNode.get("action"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null,dataSource,null,true,user );
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();
            /************** 处理写权限 ****************/
            Map<String, Map<String, Object>> currentNodeRightInfo = null;

            /************** 处理表达式内容 ****************/
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;

            /************** 悬浮按钮操作 ****************/
            List<Map<String, Object>> optionSetList = null;
            // Rights use the caller's nodeRightMap and the grandchild configs, and counters and
            // buttons are prepared once for all rows.
            if (Util.isNotEmpty(nextLevelNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) nextLevelNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(originDataList) && Util.isNotEmpty(nextLevelNode)) { //获取所有能管理到所有 上级节点
                        preFieldRight = treeDataSourceUtil.getFieldRightMap(dataSource, originDataList, preField, user);
                    }
                    currentNodeRightInfo = treeDataSourceUtil.checkTreeRight(originDataList, preFieldRight, nextLevelNode, nextLevelNodeList, dataSource, user, nodeRightMap, allNodesFields, nodeOperateSet);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = treeDataSourceUtil.handleShowNumber(showNumber, originDataList, nodeId, primaryField, compId, pageId, vformFieldMap, dataSource, user);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, originDataList, nodeId, primaryField, compId, pageId, dataSource, user);
                }
            }
            Map<String, Object> dataInfo = treeDataSourceUtil.handleTreeDatas(originDataList, primaryField, preField, selectField, showField, associatedField, showFieldList, true, iconField);

            Map<String, Map<String, Object>> dataIdToShowFieldMap = null;
            if (Util.isNotEmpty(dataInfo.get("dataIdToShowFieldMap"))) {
                dataIdToShowFieldMap = (Map<String, Map<String, Object>>) dataInfo.get("dataIdToShowFieldMap");
            }
            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null,dataSource,null,false,user );
            TreeActionDTO optSetActionDTO = new TreeActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null,dataSource,null,false,user );
            List<Map<String, Object>> nodeDatas = (List<Map<String, Object>>) dataInfo.get("nodeDatas");
            //判断是否为末级
            List<String> dataIds = nodeDatas.stream().map(e -> Util.null2String(e.get("primary_id"))).collect(Collectors.toList());
            Map<String, List<WeaTreeNode>> leafDatas = checkIsLeaf(nodeId, dataIds, user, pageId, compId, nodes, allNodesFields);
            for (Map<String, Object> data : nodeDatas) {
                Map<String, Object> customParameters = new HashMap<>();
                String idVal = Util.null2String(data.get("id"));
                if (newActions.get("actions") instanceof Map) {
                    // 设置自定义参数
                    treeActionDTO.setActions(newActions.get("actions"));
                    treeActionDTO.setDataMap(data);
                    //过滤掉搜索用到的字段
                    treeActionDTO.setSearchUsedFields(false);
                    Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                    customParameters.putAll(actionParameter);
                    customParameters.remove("conditionFieldNames");
                    Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, idVal, vformFieldMap);
                    if (Util.isNotEmpty(conditionFieldValueMap)) {
                        customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    }
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                    customParameters = treeDataSourceUtil.relaceParamsValue(customParameters, actions, data);
                }
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                String treeDataId = Util.null2String(data.get("primary_id"));
                // Same configId_dataId id form, built from this child config's id.
                weaTreeNode.setId(nodeId + "_" + treeDataId);

                //设置显示字段
                String contentJson = "false";
                String title = "";
                if (Util.isNotEmpty(dataIdToShowFieldMap)) {
                    Map<String, Object> showCardMap = Optional.ofNullable(dataIdToShowFieldMap.get(treeDataId)).orElse(new HashMap<>());
                    weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                    contentJson = "true";
                    title = treeDataSourceUtil.getTitle(nextLevelNode, showCardMap);
                } else {
                    String content = Util.null2String(data.get("content"));
                    weaTreeNode.setContent(content);
                    title = content;
                }
                weaTreeNode.setTitle(title);
                customParameters.put("contentJson", contentJson);

                weaTreeNode.setTitle(Util.null2String(data.get("content")));
                //判断是否为末级
                weaTreeNode.setIsLeaf(Util.isEmpty(leafDatas.get(treeDataId)));

                //判断icon是用固定值还是用变量，如果是变量，则需要获取当前字段值
                String iconFidVal = iconPath;
                if (!iconPathFlag) {
                    iconFidVal = Util.null2String(data.get("icon_field"));
                }
                //生成图标json
                iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);
                weaTreeNode.setIcon(iconFidVal);

                //设置写权限
                if (Util.isNotEmpty(currentNodeRightInfo)) {
                    Map<String, Object> checkRightInfo = currentNodeRightInfo.get(Util.null2String(data.get("id")));
                    customParameters.put("checkRightInfo", checkRightInfo);
                }
                //表达式
                if (Util.isNotEmpty(currentNodeShowNumber)) {
                    List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(Util.null2String(data.get("id")))).orElse(new ArrayList<>());
                    for (Map<String, Object> showNumMap : showNumList) {
                        Map<String, Object> numAction = (Map<String, Object>) showNumMap.get("actions");
                        showNumActionDTO.setActions(newActions.get("actions"));
                        showNumActionDTO.setDataMap(data);
                        Map<String, Object> numParm = treeDataSourceUtil.newSortActions(showNumActionDTO);
                        numParm.remove("conditionFieldNames");
                        Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(numAction, dataListMap, idVal, vformFieldMap);
                        if (Util.isNotEmpty(conditionFieldValueMap)) {
                            showNumMap.put("conditionFieldValueMap", conditionFieldValueMap);
                        }
                        showNumMap.put("actions", numParm.get("actions"));
                    }
                    customParameters.put("showNum", showNumList);
                }

                //悬浮按钮
                optSetActionDTO.setDataMap(data);
                customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetActionDTO, idVal, dataListMap, vformFieldMap));

                weaTreeNode.setCustomParameters(customParameters);
                //处理选择类型，按选项归类数据
                if (selectFieldFlag) {
                    String selectFieldVal = Util.null2String(data.get("select_field"));
                    if (Util.isEmpty(selectFieldVal)) {
                        selectFieldVal = "-1";
                    }
                    String[] selectOptions = selectFieldVal.split(",");
                    for (String optionId : selectOptions) {
                        List<WeaTreeNode> selectedDataIds = Optional.ofNullable(optionToDataIdMap.get(optionId)).orElse(new ArrayList<>());
                        selectedDataIds.add(weaTreeNode);
                        optionToDataIdMap.put(optionId, selectedDataIds);
                    }
                }
                newtList.add(weaTreeNode);
            }
        }

        //树处理选择字段数据
        if (selectFieldFlag && !"-1".equals(detailid)&& !"-1".equals(supid)) {
            Map<String, Object> selectFieldInfo = (Map<String, Object>) nextLevelNode.get("selectField");
            TreeActionDTO selectActionDTO = new TreeActionDTO(selectFieldInfo.get("actions"), null, pageId, compId, nodeId, TreeTypeEnum.SELECT, null, null, null,dataSource,fieldOptions,true,user );
            Map<String, Object> selectFieldActions = treeDataSourceUtil.newSortActions(selectActionDTO);
            treeDataSourceUtil.executeSelectFieldData(newtList, selectField, nodeId, selectFieldActions, fieldOptions, optionToDataIdMap, iconPath, null, Util.isEmpty(showField), 10, compId, pageId, iconStyle, user);

        }
        //把当前节点数据加入结果
        tlist.addAll(newtList);

        // tlist now holds the nodes it came with plus this config's nodes.
        return tlist;
    }

    /**
     * 判断该节点是否还有子级
     * @param detailId 当前节点id
     * @param supIds 上级数据id
     * @return 没有子级时返回true
     */
    public boolean checkHaveChildrenForCurrentNode(String detailId, List<String> supIds, SimpleEmployee user, String pageId, String compId, List<Map<String, Object>> nodes, Map<String, List<VformField>> allNodesFields) {
        // Returns true when checkCurrentNodeDataHaveChildren finds no child node for supIds, and
        // false when the returned list is non-empty.
        boolean isLeaf = true;
        List<WeaTreeNode> tlist = new ArrayList<>();
        tlist = checkCurrentNodeDataHaveChildren(detailId, supIds, user, pageId, compId, nodes, allNodesFields);
        if (tlist.size() > 0) {
            isLeaf = false;
        }
        return isLeaf;
    }

    /**
     * Runs the child lookup once for all supIds and groups the resulting nodes by parent id. For
     * example, supIds ["1","2"] with children under "1" only give a single "1" key, and callers
     * treat a missing key as a leaf.
     */
    public Map<String, List<WeaTreeNode>> checkIsLeaf(String detailId, List<String> supIds, SimpleEmployee user, String pageId, String compId, List<Map<String, Object>> nodes, Map<String, List<VformField>> allNodesFields) {
        List<WeaTreeNode> childrenDatas = checkCurrentNodeDataHaveChildren(detailId, supIds, user, pageId, compId, nodes, allNodesFields);
        Map<String, List<WeaTreeNode>> result = childrenDatas.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getParentId())));
        return result;
    }

    /**
     *判断该节点下数据是否还有子级
     */
    public List<WeaTreeNode> checkCurrentNodeDataHaveChildren(String detailId, List<String> supIds, SimpleEmployee user, String pageId, String compId, List<Map<String, Object>> nodes, Map<String, List<VformField>> allNodesFields) {
        // Finds the child rows of supIds in two places: in the same config when it has a parent
        // pointer, and in each child config. Each returned node's parentId holds its parent row
        // id.
        List<WeaTreeNode> tlist = new ArrayList<>();

        //获取当前数据节点信息
        Map<String, Object> currentNode = new HashMap<>();
        // Same config lookup as in getCurrentNodeData; when nothing matches, the settings below
        // read as absent.
        for (Map<String, Object> node : nodes) {
            if (detailId.equals(node.get("id"))) {
                currentNode.putAll(node);
                break;
            }
        }

        //设置当前节点数据源信息
        DataSource dataSource = treeDataSourceUtil.getDataSource(currentNode);
        //根据树nodeId获取表单字段信息，并将信息转换为map。name为key，VformField为value，方便获取对应字段的信息
        List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(Util.null2String(currentNode.get("id")))).orElse(new ArrayList<>());
        Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        if (Util.isNotEmpty(vformFieldMap)) {
            vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
        }
        String primaryFieldId = FieldsUtil.getSystemKeyById(Util.null2String(currentNode.get("primaryKey")));
        VformField primaryField = vformFieldMap.get(primaryFieldId);
        //获取上一个id字段信息
        String preFieldId = FieldsUtil.getSystemKeyById(Util.null2String(currentNode.get("prevPointer")));
        Map<String, ConditionTreeDto> filterConditions = Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<>());

        //查询当前节点下以supIds为上级的数据
        if (!"".equals(detailId) && !"0".equals(detailId) && Util.isNotEmpty(preFieldId)) {
            List<String> primaryIdList = new ArrayList<>();
            String permissiontType = treeDataSourceUtil.getPermisstionType(currentNode);
            QueryDto queryDto = treeDataSourceUtil.getQueryDto(dataSource.getEbAppId(), dataSource.getDsGroupId(), dataSource.getDsTableId(), user, permissiontType);
            List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
            queryDto.setQueryFields(queryFieldDtoList);

            //获取主字段对象
            QueryFieldDto primaryKeyDto = treeDataSourceUtil.getQueryFieldDto(primaryField);
            queryFieldDtoList.add(primaryKeyDto);
            //获取显示字段
            String showFieldId = FieldsUtil.getSystemKeyById(Util.null2String(currentNode.get("showField")));
            if (Util.isEmpty(showFieldId)) {
                showFieldId = "id";
            }
            VformField showField = vformFieldMap.get(showFieldId);
            QueryFieldDto showFieldDto = treeDataSourceUtil.getQueryFieldDto(showField);
            queryFieldDtoList.add(showFieldDto);
            //获取上一级字段
            VformField preField = vformFieldMap.get(preFieldId);
            if (Util.isNotEmpty(preField)) {
                QueryFieldDto preFieldDto = treeDataSourceUtil.getQueryFieldDto(preField);
                queryFieldDtoList.add(preFieldDto);
            }

            //获取树的排序规则
            List<OrderFieldDto> orderFieldDtoList = treeDataSourceUtil.getOrderFieldDtoList(currentNode, dataSource.getDsTableId());
            queryDto.setOrderFields(orderFieldDtoList);

            // When the pointer field resolves, rows pointing at any of supIds match; if it does
            // not resolve, "-1" is used as the parent value.
            List<String> preIdList = new ArrayList<>();
            if (Util.isNotEmpty(preField)) {
                preIdList.addAll(supIds);
            } else {
                preIdList.add("-1");
            }
            Map<String, RefreshTreeDTO> refreshFilterDTOMap = Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
            //设置条件过滤
            ConditionTreeDto condition = treeDataSourceUtil.getCondition(currentNode, primaryIdList, preField, preIdList, null, null, dataSource, primaryField, false, filterConditions, refreshFilterDTOMap.get(detailId));
            if (Util.isNotEmpty(condition.getConditionList())) {
                queryDto.setConditionTrees(condition);
            } else {
                queryDto.setConditionTrees(new ConditionTreeDto());
            }

            Map<String, Object> originDatas = treeDataSourceUtil.getDatas(dataSource.getDsSourceType(), queryDto, false, null, user);
            List<Map<String, Object>> originDataList = (List<Map<String, Object>>) originDatas.get("datas");
            Map<String, Object> treeDatas = treeDataSourceUtil.handleTreeDatas(originDataList, primaryField, preField, null, showField, null, null, true, null);
            List<Map<String, Object>> datas = (List<Map<String, Object>>) treeDatas.get("nodeDatas");
            Map<String, Object> icon = (Map<String, Object>) currentNode.get("icon");

            //获取当前节点的图标信息
            String iconPath = "";
            if (!Util.isEmpty(icon)) {
                iconPath = Util.null2String(icon.get("path"));
            }
            // primaryKey_id overrides primary_id when present, and pre_id becomes the parent id
            // that checkIsLeaf groups on.
            for (Map<String, Object> data : datas) {
                Map<String, Object> customParameters = new HashMap<>();
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                String primary_id = Util.null2String(data.get("primary_id"));
                if (data.containsKey("primaryKey_id")) {
                    primary_id = Util.null2String(data.get("primaryKey_id"));
                }
                weaTreeNode.setId(detailId + "_" + primary_id);
                weaTreeNode.setContent(Util.null2String(data.get("content")));
                weaTreeNode.setTitle(Util.null2String(data.get("content")));
                weaTreeNode.setIcon(iconPath);
                weaTreeNode.setParentId(Util.null2String(data.get("pre_id")));
                weaTreeNode.setCustomParameters(customParameters);
                tlist.add(weaTreeNode);
            }
        }

        //获取下级节点信息
        List<Map<String, Object>> nextLevelNodes = new ArrayList<>();
        for (Map<String, Object> node : nodes) {
            if (detailId.equals(node.get("parentNode"))) {
                nextLevelNodes.add(node);
            }
        }

        //查询下级节点展示的数据
        if (Util.isNotEmpty(nextLevelNodes)) {
            tlist = checkNextLevelDataHaveChildren(tlist, nextLevelNodes, detailId, supIds, dataSource, primaryField, user, allNodesFields);
        }
        return tlist;
    }

    /**
     * 判断该节点下所有子级数据是否还有子级
     */
    public List<WeaTreeNode> checkNextLevelDataHaveChildren(List<WeaTreeNode> tlist, List<Map<String, Object>> nextLevelNodes, String detailid, List<String> supids,
                                                            DataSource subDataSource, VformField subPrimaryField, SimpleEmployee user, Map<String, List<VformField>> allNodesFields) {
        // Appends what each child config yields, in config order.
        for (Map<String, Object> nextLevelNode : nextLevelNodes) {
            tlist.addAll(checkNextLevelTreeNodeHaveChildren(tlist, nextLevelNode, detailid, supids, subDataSource, subPrimaryField, user, allNodesFields));
        }
        return tlist;
    }

    /**
     * 判断该节点下一个子级数据是否还有子级
     */
    public List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, List<String> supids,
                                                                DataSource subDataSource, VformField subPrimaryField, SimpleEmployee user, Map<String, List<VformField>> allNodesFields) {
        // Finds the rows of one child config that belong to any of supids and adds them to tlist
        // with parentId set, so checkIsLeaf can group them.
        DataSource dataSource = treeDataSourceUtil.getDataSource(nextLevelNode);
        String nodeId = Util.null2String(nextLevelNode.get("id"));
        //给树初始一个根节点ID
        List<String> primaryIdList = new ArrayList<>();
        //获取当前节点的图标信息
        Map<String, Object> icon = (Map<String, Object>) nextLevelNode.get("icon");
        String iconPath = "";
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
        }
        //根据树nodeId获取表单字段信息，并将信息转换为map。name为key，VformField为value，方便获取对应字段的信息
        List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(nodeId)).orElse(new ArrayList<>());
        Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        if (Util.isNotEmpty(vformFieldMap)) {
            vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
        }
        //获取主节点
        String primaryKey = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("primaryKey")));
        VformField primaryField = vformFieldMap.get(primaryKey);

        //获取当前节点的显示字段
        String showFieldId = FieldsUtil.getSystemKeyById(Util.null2String(Util.null2String(nextLevelNode.get("showField")), "1"));
        VformField showField = vformFieldMap.get(showFieldId);

        //获取上一个节点ID字段
        VformField preField = null;
        String preFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("prevPointer")));
        if (Util.isNotEmpty(preFieldId)) {
            preField = vformFieldMap.get(preFieldId);
        }

        //判断是否有上端父节点字段
        String subNodeId = Util.null2String(nextLevelNode.get("parentNode"));
        // Fields of the parent config, used to locate the link column parentField.
        Map<String, VformField> subFieldMap = treeDataSourceUtil.getNodeFieldList(allNodesFields, subNodeId);
        String parentFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("parentField")));
        parentFieldId = FieldsUtil.getSystemKeyById(parentFieldId);
        //获取关联字段
        VformField parentField = subFieldMap.get(parentFieldId);
        String supNodeField = "";
        String supNodeFieldType = "";
        // supNodeField is the id of the link column and is compared below with the parent primary
        // field id.
        if (Util.isNotEmpty(parentField)) {
            supNodeField = Util.null2String(parentField.getId());
            supNodeFieldType = Util.null2String(parentField.getComponentKey());
        }

        String associatedFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextLevelNode.get("associatedField")));
        VformField associatedField = vformFieldMap.get(associatedFieldId);
        String nodeField = "";
        String nodeFieldType = "";

        //存储需要过滤保存的条件
        Map<String, ConditionTreeDto> filterConditions = Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<>());
        if (Util.isNotEmpty(associatedField)) {
            nodeField = Util.null2String(associatedField.getId());
            nodeFieldType = Util.null2String(associatedField.getComponentKey());
        }
        List<String> asscociateIdList = new ArrayList<>();
        //判断上下级是否相同，如果相同则不需要获取
        if (!Util.null2String(subPrimaryField.getId()).equalsIgnoreCase(supNodeField)) {
            QueryDto subQueryDto = treeDataSourceUtil.getQueryDto(subDataSource.getEbAppId(), subDataSource.getDsGroupId(), subDataSource.getDsTableId(), user, "ALL");
            List<QueryFieldDto> queryFieldDtoList = new ArrayList<>();
            subQueryDto.setQueryFields(queryFieldDtoList);
            //获取parentField的信息
            QueryFieldDto associateFieldDto = treeDataSourceUtil.getQueryFieldDto(parentField);
            queryFieldDtoList.add(associateFieldDto);
            List<String> preIdList = new ArrayList<>();
            preIdList.addAll(supids);
            ConditionTreeDto subCondition = treeDataSourceUtil.getCondition(null, null, subPrimaryField, preIdList, null, null, subDataSource, null, false, filterConditions, null);
            if (Util.isNotEmpty(subCondition.getConditionList())) {
                subQueryDto.setConditionTrees(subCondition);
            }
            Map<String, Object> subDatas = treeDataSourceUtil.getDatas(subDataSource.getDsSourceType(), subQueryDto, false, null, user);

            List<Map<String, Object>> associatedListDatas = (List<Map<String, Object>>) subDatas.get("datas");
            if (Util.isNotEmpty(associatedListDatas)) {
                String subFid = FieldsUtil.getSystemKeyById(parentFieldId);
                for (Map<String, Object> associatedData : associatedListDatas) {
                    String associatedVal = Util.null2String(associatedData.get(subFid));
                    if (Util.isNotEmpty(associatedVal)) {
                        asscociateIdList.add(associatedVal);
                    }
                }
            }
        } else {//如果上下级相等，直接添加上级ID
            asscociateIdList.addAll(supids);
        }

        // The child query reads only the primary and display columns, plus the associated column
        // when it is set.
        String permissiontType = treeDataSourceUtil.getPermisstionType(nextLevelNode);
        QueryDto queryDto = treeDataSourceUtil.getQueryDto(dataSource.getEbAppId(), dataSource.getDsGroupId(), dataSource.getDsTableId(), user, permissiontType);
        List<QueryFieldDto> queryFields = new ArrayList<>();
        queryDto.setQueryFields(queryFields);
        QueryFieldDto primaryFieldDto = treeDataSourceUtil.getQueryFieldDto(primaryField);
        queryFields.add(primaryFieldDto);
        QueryFieldDto showFieldDto = treeDataSourceUtil.getQueryFieldDto(showField);
        queryFields.add(showFieldDto);
        if (Util.isNotEmpty(associatedField)) {
            QueryFieldDto associatedFieldDto = treeDataSourceUtil.getQueryFieldDto(associatedField);
            queryFields.add(associatedFieldDto);
        }

        Map<String, RefreshTreeDTO> refreshFilterDTOMap = Optional.ofNullable(refreshFilter.get()).orElse(new HashMap<>());
        //设置条件过滤
        ConditionTreeDto condition = treeDataSourceUtil.getCondition(nextLevelNode, primaryIdList, preField, null, associatedField, asscociateIdList, dataSource, primaryField, false, filterConditions, refreshFilterDTOMap.get(nodeId));
        if (Util.isNotEmpty(condition.getConditionList())) {
            queryDto.setConditionTrees(condition);
        } else {
            queryDto.setConditionTrees(new ConditionTreeDto());
        }
        Map<String, Object> originData = treeDataSourceUtil.getDatas(dataSource.getDsSourceType(), queryDto, false, null, user);
        List<Map<String, Object>> originDataList = (List<Map<String, Object>>) originData.get("datas");

        Map<String, Object> dataMap = treeDataSourceUtil.handleTreeDatas(originDataList, primaryField, preField, null, showField, associatedField, null, true, null);
        List<Map<String, Object>> nodeDatas = (List<Map<String, Object>>) dataMap.get("nodeDatas");
        // Only the first returned row becomes a node, so each call adds at most one entry for this
        // child config.
        Iterator iterator = nodeDatas.iterator();
        if (iterator.hasNext()) {
            Map<String, Object> data = (Map<String, Object>) iterator.next();
            Map<String, Object> customParameters = new HashMap<>();
            WeaTreeNode weaTreeNode = new WeaTreeNode();
            String treeDataId = Util.null2String(data.get("primaryKey"));
            if (data.containsKey("primaryKey_id")) {
                treeDataId = Util.null2String(data.get("primaryKey_id"));
            }
            weaTreeNode.setId(nodeId + "_" + treeDataId);
            weaTreeNode.setContent(Util.null2String(data.get("content")));
            weaTreeNode.setTitle(Util.null2String(data.get("content")));
            weaTreeNode.setIcon(iconPath);
            weaTreeNode.setCustomParameters(customParameters);
            // parentId is pre_id, or associated_id when pre_id is empty.
            weaTreeNode.setParentId(Util.null2String(data.get("pre_id")));

            if (Util.isEmpty(weaTreeNode.getParentId())) {
                weaTreeNode.setParentId(Util.null2String(data.get("associated_id")));
            }
            tlist.add(weaTreeNode);
        }

        return tlist;

    }

}
