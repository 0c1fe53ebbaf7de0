/*
 * Builds the nodes of a tree component whose levels are backed by data sources. findChildrenNode
 * loads the rows of one configured level, turns each row into a WeaTreeNode with actions, rights,
 * counts, option settings, icon and title, and goes deeper either through a parent-pointer
 * hierarchy on the same table or through the configured next levels handled by nextNodeData.
 * nextNodeData does the same for each sibling level below a set of parent rows, and can translate
 * parent primary ids through a link field. The two methods call each other, each time with the
 * expansion level lowered by one, and stop once a level is negative or no rows were found.
 * Children are attached by matching each child's parent id against the primary id read back from
 * the parent node's id string. Filter conditions come from the filterConditionInfo thread-local,
 * and fetched rows sit in TreeDataSourceUtil's threadNodeData only while actions are resolved.
 */
package com.zalmevel.ebuilder.form.base.cmd.tree;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeNodeDTO;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeCommonUtils;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeDataSourceUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.service.emobile.EbFormRuntimeService;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * @Description 初始化树数据源
 */
@Component
@Scope("prototype")
public class TreeInitDatasCmd {
    /**
     * Page size for the option groups of a grouping select field. With 450 options, the first page
     * holds options 0–199, the second 200–399 and the third the last 50. The field is static and
     * not final, so changing it affects every instance.
     */
    private static int currentPageSize = 200;
    private static final Logger log = LoggerFactory.getLogger(TreeInitDatasCmd.class);
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private TreeCommonUtils treeCommonUtils;
    @Autowired
    private VformUtil vformUtil;
    @Qualifier("ebuilderform_EbFormRuntimeService")
    @RpcReference
    private EbFormRuntimeService ebFormRuntimeService;

    /**
     * Per-thread filter conditions, read at the start of both methods and passed to every
     * getCondition call. Nothing here sets or clears the value, so a caller on the same thread has
     * to do that; an unset value is treated as an empty map. Recursive calls run on the same
     * thread and see the same map.
     */
    public ThreadLocal<Map<String, ConditionTreeDto>> filterConditionInfo = new ThreadLocal<>();


    /**
     * Returns the nodes of one configured level. At the top level, where preIdList is empty, the
     * rows may be paged or grouped by a select field. At nested levels it is called with the
     * parent rows' primary ids in preIdList. The DTO's defaultExpandedLevel controls how deep
     * children are loaded: each recursion passes it minus one, and a negative level builds no
     * nodes.
     */
    public List<WeaTreeNode> findChildrenNode(TreeNodeDTO treeNodeDTO) {
        List<WeaTreeNode> treeData = new ArrayList<>();
        Map<String, Object> currentNode = treeNodeDTO.getCurrentNode();//当前树节点
        String nodeId = Util.null2String(currentNode.get("id"));//当前节点Id
        Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");//dataSet中包含主键id和pre字典值id
        String pageId = treeNodeDTO.getPageId();
        String compId = Util.null2String(treeNodeDTO.getCompId());
        // An unset thread-local gives an empty map, so getCondition gets no extra filters.
        Map<String, ConditionTreeDto> filterConditions = Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<>());
        SimpleEmployee user = treeNodeDTO.getUser();
        String permissiontType = treeDataSourceUtil.getPermisstionType(currentNode);
        // The query targets the DTO's data source, using the permission type from the node
        // configuration; query fields, ordering and conditions are added below before any fetch.
        QueryDto queryDto = treeDataSourceUtil.getQueryDto(treeNodeDTO.getDataSource().getEbAppId(), treeNodeDTO.getDataSource().getDsGroupId(), treeNodeDTO.getDataSource().getDsTableId(), user, permissiontType);//封装查询的datasource相关信息
        // 获取当前节点的字段集合
        Map<String, List<VformField>> allNodesFields = Optional.ofNullable(treeNodeDTO.getAllNodesFields()).orElse(new HashMap<>());
        // Fields are looked up by this node's id; a node with no entry gets an empty list, which
        // leaves the field map empty.
        List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(nodeId)).orElse(new ArrayList<>());
        // Keyed by field name. Collectors.toMap without a merge function throws
        // IllegalStateException when two fields share a name.
        Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
        if (Util.isNotEmpty(vformFieldMap)) {
            // Later lookups by field id (icon field, show numbers, condition values) go through
            // the map this helper returns; an empty map is kept as it is.
            vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);
        }
        //用来存放当前节点中显示的字段信息
        List<VformField> showFieldList = new ArrayList<>();
        //封装当前节点的查询对象
        List<QueryFieldDto> queryFieldDtoList = treeDataSourceUtil.getAllFieldDtoList(vformFieldList, currentNode, showFieldList);
        // getAllFieldDtoList also fills showFieldList, which is later passed to handleTreeDatas.
        // This call therefore has to come before the rows are processed.
        queryDto.setQueryFields(queryFieldDtoList);
        // Compared ignoring case with "true" below; any other value, including an empty one, turns
        // option grouping off.
        String enableSelectGroup = Util.null2String(currentNode.get("enableSelectGroup"));
        Map<String, List<WeaTreeNode>> optionToDataIdMap = new HashMap<>();//存放选项groupId列表和该选项下的children的map {选项1:[childTreeNode,childTreeNode],选项2:[childTreeNode]}
        // Together with selectTreeSub, decides whether a node collects the primary ids of its
        // descendants in childSubIds.
        String includeSub = Util.null2String(currentNode.get("includeSub"));//是否包含子节点
        String selectTreeSub = Util.null2String(currentNode.get("selectTreeSub"));//是否选中上级时选中所有子节点
        int defaultExpandedLevel = treeNodeDTO.getDefaultExpandedLevel();//默认展开层级
        //分页
        int childPageNum = 0;
        // Row-paging state returned by getDatas and copied into each top-level node's
        // childPageInfo. It stays false or 0 when no fetch happens.
        boolean hasMore = false;
        int current = 0;
        // 选项分组加载更多
        boolean selectFieldFlag = false;
        // Option-paging state for the select-field groups, sent with the group nodes at the end.
        int optionChildPageNum = 0;
        int optionCurrent = 0;
        boolean optionHasMore = false;
        boolean pagination = treeNodeDTO.getPagination();
        List<Map<String, Object>> fieldOptions = new ArrayList<>();
        VformField selectField = treeNodeDTO.getSelectField();//分组字段
        List<String> preIdList = treeNodeDTO.getPreIdList();
        Map<String, Object> nodeRightMap = treeNodeDTO.getNodeRightMap();
        Map<String, Object> pageInfoMap = Optional.ofNullable(treeNodeDTO.getPageInfoMap()).orElse(new HashMap<>());
        // Option grouping applies only at the top level (no parent ids), only when a select field
        // is given, and only when enableSelectGroup is "true".
        if (Util.isNotEmpty(selectField) && Util.isEmpty(preIdList) && enableSelectGroup.equalsIgnoreCase("true")) {
            List<FieldOptionItem> optionList = vformUtil.getOptions(treeNodeDTO.getDataSource(), Util.null2String(selectField.getIdStr()), selectField.getName());
            // Options become value/name maps, in the order getOptions returns them; the paging
            // below slices this list.
            List<Map<String, Object>> options = optionList.stream().map(e -> {
                String optionId = Util.null2String(e.getId());
                String optionName = Util.null2String(e.getName());
                Map<String, Object> map = new HashMap<>();
                map.put("value", optionId);
                map.put("name", optionName);
                return map;
            }).collect(Collectors.toList());
            if (pagination) {
                // The client sends back current (how many options its last page held) and
                // childPageNum (pages already loaded). Both default to 0 on the first request.
                int optionPageCurrent = Util.getIntValue(Util.null2String(pageInfoMap.get("current")), 0);
                int optionPageNum = Util.getIntValue(Util.null2String(pageInfoMap.get("childPageNum")), 0);
                // Start index of a partly filled page. With current 50 and childPageNum 2 it is 50
                // + 200 × 1 = 250. With childPageNum 0 the negative product is clamped to 0.
                int optionTotal = optionPageCurrent + (((currentPageSize * (optionPageNum - 1)) < 0) ? 0 : (currentPageSize * (optionPageNum - 1)));
                // Ceiling division: 450 options give (450 + 199) / 200 = 3 pages.
                int pages = (optionList.size() + currentPageSize - 1) / currentPageSize;
                // Only a partly filled page is topped up, from optionTotal to the end of that
                // page. A full page (current equal to the page size) or a first request
                // (childPageNum 0) skips this step. Example: current 50 and childPageNum 1 add
                // options 50–199, 150 entries.
                if (optionPageNum >= 1 && optionPageCurrent != currentPageSize) {
                    int lastIndex = (currentPageSize * optionPageNum) > optionList.size() ? optionList.size() : (currentPageSize * optionPageNum);
                    List<Map<String, Object>> curList = options.subList(optionTotal, lastIndex);
                    fieldOptions.addAll(curList);
                }
                // Fills the rest of a page from the next page. On a first request with 450
                // options, subSize is 200, so options 0–199 are returned with optionCurrent 200
                // and optionChildPageNum 1. After the 150-entry top-up above, subSize is 400 − 150
                // = 250, and 50 more options (200–249) complete the page.
                if (fieldOptions.size() < currentPageSize) {
                    int subSize = (optionPageNum + 1) * currentPageSize - fieldOptions.size();
                    // The list runs out: the rest is taken and no further page is reported. With
                    // 450 options and childPageNum 2, subSize 600 is cut to 450 and options
                    // 400–449 are added.
                    if (subSize > optionList.size()) {
                        optionHasMore = false;
                        subSize = optionList.size();
                    } else {
                        // optionCurrent is how far into the new page the returned options reach;
                        // optionChildPageNum is the page count the client sends back next time.
                        optionCurrent = subSize - (optionPageNum * currentPageSize);
                        optionHasMore = true;
                        optionChildPageNum = optionPageNum + 1;
                    }
                    // Math.min keeps the start from passing the end index when the list has run
                    // out, which gives an empty slice instead.
                    List<Map<String, Object>> curList = options.subList(Math.min(optionPageNum * currentPageSize, subSize), subSize);
                    fieldOptions.addAll(curList);
                    // Counts the page just filled, so the check below compares it with the total
                    // page count.
                    optionPageNum++;
                }
                // optionHasMore ends false only when every page is used and the list ran out
                // above. Example: 450 options on the third request give pages 3 and a page count
                // of 3, so no more pages. Otherwise it is forced to true.
                if (optionPageNum >= pages && optionHasMore == false) {
                    optionHasMore = false;
                } else {
                    optionHasMore = true;
                }
            } else {
                // Without pagination all options go out at once.
                fieldOptions.addAll(options);
            }
            // The "-1" entry for ungrouped rows is added after paging, so every page carries it.
            // Rows with an empty select field are filed under it below.
            JSONObject notSelected = new JSONObject();
            notSelected.put("value", "-1");
            notSelected.put("name", SystemEnv.getHtmlLabelName(92003L, "未分组"));
            fieldOptions.add(notSelected);
            selectFieldFlag = true;
            //如果选择框字段存在，层数需要-1
            if (defaultExpandedLevel > 0) {
                // The option groups take up one tree level, so data rows are expanded one level
                // less; a level of 0 stays 0.
                defaultExpandedLevel--;
            }
        }
        //获取图标设置数据
        Map<String, Object> icon = (Map<String, Object>) currentNode.get("icon");//节点图标设置数据
        String iconPath = "";//节点图标路径
        String iconFieldId = "";//节点图标字段id
        // true uses the fixed path from the icon setting; false takes each row's icon_field value
        // instead.
        boolean iconPathFlag = true;
        VformField iconField = null;//节点图标字段
        Map<String, Object> iconStyle = new HashMap<>();//图标样式
        // Without an icon setting, every node gets the icon JSON built from an empty path and an
        // empty style.
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
            iconFieldId = Util.null2String(icon.get("iconField"));
            if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                iconPathFlag = Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
            }
            if (Util.isNotEmpty(iconFieldId)) {
                // A field id that is not in this node's field map leaves iconField null.
                iconField = vformFieldMap.get(iconFieldId);
            }
            if (Util.isNotEmpty(icon.get("style"))) {
                iconStyle = (Map<String, Object>) icon.get("style");
            }
        }
        //从dataset中获取该树节点对应的表名
        String nodeTableName = Util.null2String(dataSet.get("id"));
        //树节点主键字段。不能没有主键节点
        VformField primaryField = treeNodeDTO.getPrimaryField();
        //显示字段
        VformField showField = treeNodeDTO.getShowField();
        // All row loading happens only when a show field is configured. Otherwise treeData stays
        // empty and, when grouping is on, only the option groups are produced at the end.
        if (Util.isNotEmpty(showField)) {
            Map<Long, String> dataIndexMap = new HashMap<>();
            dataIndexMap.put(showField.getId(), "content");
            // The show field is mapped to the "content" data index and checked against the
            // tenant's encryption configuration.
            List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(user.getTenantKey(), Arrays.asList(showField.getId()));
            Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(user.getTenantKey(), Arrays.asList(showField.getId()), dataIndexMap, encryptFieldConfigs);
            // If the show field has an encryption mapping, this level returns no nodes at all, and
            // no query is run.
            if (Util.isNotEmpty(encryptDataIndexMap)) {
                return new ArrayList<>();
            }
            // Ordering comes from the node configuration and applies to both the paged and the
            // unpaged fetch.
            List<OrderFieldDto> orderFieldDtoList = treeDataSourceUtil.getOrderFieldDtoList(currentNode, treeNodeDTO.getDataSource().getDsTableId());
            queryDto.setOrderFields(orderFieldDtoList);
            List<String> primaryIdList = treeNodeDTO.getPrimaryIdList();
            //末端刷新处理
            Map<String, RefreshTreeDTO> refreshFilter = Optional.ofNullable(treeNodeDTO.getRefreshFilter()).orElse(new HashMap<>());
            //树节点查询条件
            ConditionTreeDto condition = treeDataSourceUtil.getCondition(currentNode, primaryIdList, treeNodeDTO.getPreField(), preIdList, null, null, treeNodeDTO.getDataSource(), primaryField, false, filterConditions, refreshFilter.get(nodeId));
            // The condition combines configured root ids, the parent ids in preIdList matched
            // against the pre field, the thread-local filters and this node's refresh filter. When
            // it has no entries, a new empty ConditionTreeDto is set in its place.
            if (Util.isNotEmpty(condition.getConditionList()))
                queryDto.setConditionTrees(condition);//设置查询条件
            else
                queryDto.setConditionTrees(new ConditionTreeDto());
            //节点下的子数据
            String sourceType = Util.null2String(treeNodeDTO.getDataSource().getDsSourceType());
            // Rows are paged only for a top-level request with pagination on and no option
            // grouping. Nested levels and grouped trees fetch every matching row.
            boolean pageFlag = false;
            if (Util.isEmpty(preIdList) && Util.isNotEmpty(pagination) && pagination && !enableSelectGroup.equalsIgnoreCase("true")) {
                //初始化必须使用分页
                pageFlag = true;
            }
            // The node id goes to getDatas together with the client's paging values. A page-info
            // map that getDatas returns replaces the local one.
            pageInfoMap.put("nodeId", nodeId);
            Map<String, Object> originDatas = treeDataSourceUtil.getDatas(sourceType, queryDto, pageFlag, pageInfoMap, user);
            // Paging results come back as values in the result map and are parsed here. They are
            // copied into each top-level node's childPageInfo below.
            childPageNum = Util.getIntValue(Util.null2String(originDatas.get("childPageNum")));
            hasMore = Boolean.valueOf(Util.null2String(originDatas.get("hasMore")));
            current = Util.getIntValue(Util.null2String(originDatas.get("current")));
            if (Util.isNotEmpty(originDatas.get("pageInfoMap"))) {
                pageInfoMap = (Map<String, Object>) originDatas.get("pageInfoMap");
            }
            List<Map<String, Object>> datas = (List<Map<String, Object>>) originDatas.get("datas");
            Map<String, Map<String, Object>> dataListMap = new HashMap<>();//存放查询下来的数据源的map {"dataId":{data1},"dataId1":{data2}}
            if (Util.isNotEmpty(datas)) {
                // Rows are converted with the case-insensitive helper before values such as "id"
                // are read from them.
                datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
                // Rows indexed by their "id" value, or by getUniqueKey when a row has none; on
                // duplicate keys the first row is kept. Used to look up condition field values for
                // each node.
                dataListMap = datas.stream().collect(Collectors.toMap(e -> {
                    String dataId = "";
                    if (Util.isNotEmpty(e.get("id"))) {
                        dataId = Util.null2String(e.get("id"));
                    } else {
                        dataId = treeDataSourceUtil.getUniqueKey(e);//唯一标识
                    }
                    return dataId;
                }, e -> e, (v1, v2) -> v1));
            }
            //将查到的datas数据放到ThreadLocal中，方便后面使用到查询时，直接使用
            treeDataSourceUtil.threadNodeData.set(datas);
            // The node's configured action is resolved once for the whole level; the loop below
            // then specialises the result for each row.
            TreeActionDTO treeActionDTO = new TreeActionDTO(currentNode.get("action"), primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, treeNodeDTO.getDataSource(), null, true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();
            Map<String, Map<String, Object>> currentNodeRightInfo = null;//Map<String 节点数据中的id字段,权限值>
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;// Map<String 节点数据中的id字段,List<显示值设置>>
            List<Map<String, Object>> optionSetList = null;//选项设置
            // Rights, show-number counts and option settings are computed for all rows of the
            // level at once. Each row then looks its results up by its "id" value.
            if (Util.isNotEmpty(currentNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    Map<String, Object> preFieldVal = new HashMap<>();
                    // Rights for the pre-field values are fetched only when rows exist and a pre
                    // field is set; otherwise checkTreeRight gets an empty map.
                    if (Util.isNotEmpty(datas) && Util.isNotEmpty(treeNodeDTO.getPreField())) {
                        preFieldVal = treeDataSourceUtil.getFieldRightMap(treeNodeDTO.getDataSource(), datas, treeNodeDTO.getPreField(), user);
                    }
                    currentNodeRightInfo = treeDataSourceUtil.checkTreeRight(datas, preFieldVal, currentNode, treeNodeDTO.getNextNode(), treeNodeDTO.getDataSource(), user, nodeRightMap, allNodesFields, nodeOperateSet);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = treeDataSourceUtil.handleShowNumber(showNumber, datas, nodeId, primaryField, compId, pageId, vformFieldMap, treeNodeDTO.getDataSource(), user);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, datas, nodeId, primaryField, compId, pageId, treeNodeDTO.getDataSource(), user);
                }
            }
            // nodeDatas中保存树中显示值
            Map<String, Object> dataInfo = treeDataSourceUtil.handleTreeDatas(datas, primaryField, treeNodeDTO.getPreField(), treeNodeDTO.getSelectField(), treeNodeDTO.getShowField(), null, showFieldList, true, iconField);
            // Primary ids of the nodes built at this level. They become the parent ids for the
            // next level's queries.
            List<String> primaryIds = new ArrayList<>();//用来存放子数据的主键id
            // The loop reads primary_id, pre_id, content, select_field, icon_field and id from
            // each entry of this list.
            List<Map<String, Object>> treeDataList = (List<Map<String, Object>>) dataInfo.get("nodeDatas");// 节点数据的集合
            Map<String, Map<String, Object>> dataIdToShowFieldMap = null;// Map<dataId,加载节点卡片字段显示值>
            if (Util.isNotEmpty(dataInfo.get("dataIdToShowFieldMap"))) {
                dataIdToShowFieldMap = (Map<String, Map<String, Object>>) dataInfo.get("dataIdToShowFieldMap");
            }
            // Reused for every row: the data map and actions are overwritten on each pass before
            // newSortActions runs.
            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, treeNodeDTO.getDataSource(), null, false, user);
            TreeActionDTO optionSetActionDTO = new TreeActionDTO(null, primaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, treeNodeDTO.getDataSource(), null, false, user);
            for (Map<String, Object> nodeData : treeDataList) {
                // A negative level builds no nodes. This is where the recursion ends, since every
                // call passes its level minus one.
                if (defaultExpandedLevel >= 0) {
                    String idVal = Util.null2String(nodeData.get("id"));
                    Map<String, Object> customParameters = new HashMap<>();
                    // Actions shaped as a map are resolved again with this row as data and with
                    // used-field searching off. Actions shaped as a list have row values
                    // substituted by relaceParamsValue, whose result replaces customParameters.
                    if (newActions.get("actions") instanceof Map) {
                        treeActionDTO.setDataMap(nodeData);
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setSearchUsedFields(false);
                        Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                        customParameters.putAll(actionParameter);
                        customParameters.remove("conditionFieldNames");//去除无用字段
                        // Condition field values for this row are taken from the indexed rows,
                        // looked up by the row's id.
                        Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, idVal, vformFieldMap);
                        if (Util.isNotEmpty(conditionFieldValueMap))
                            customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    } else if (newActions.get("actions") instanceof List) {
                        List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                        customParameters = treeDataSourceUtil.relaceParamsValue(customParameters, actions, nodeData);
                    }
                    // Every top-level node gets the paging info when pagination is on, so the
                    // client can see whether more rows exist and where to resume.
                    if (pagination && Util.isEmpty(preIdList)) {
                        Map<String, Object> pageInfo = new HashMap<>();
                        pageInfo.put("hasMoreChild", hasMore);
                        pageInfo.put("childCurrent", current);
                        pageInfo.put("childPageNum", childPageNum);
                        customParameters.put("childPageInfo", pageInfo);
                    }
                    WeaTreeNode weaTreeNode = new WeaTreeNode();//树节点数据
                    String dataId = Util.null2String(nodeData.get("primary_id"));
                    // Node ids take the form "<nodeId>_<primary id>". The parent-matching loop
                    // below reads the primary id back as the second underscore-separated part, so
                    // it matches only when neither id contains an underscore.
                    weaTreeNode.setId(nodeId + "_" + dataId);//设置节点id
                    // Tells the client whether content holds card JSON ("true") or plain text
                    // ("false").
                    String contentJson = "false";
                    String content = Util.null2String(nodeData.get("content"));
                    String iconFidVal = iconPath;
                    if (!iconPathFlag) {
                        iconFidVal = Util.null2String(nodeData.get("icon_field"));
                    }
                    // getIconJson receives the flag, the chosen path or row value, and the style;
                    // its result becomes the node icon.
                    iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);
                    weaTreeNode.setIcon(iconFidVal);//添加图标
                    // pre_id is the parent row's primary id in a parent-pointer hierarchy; the
                    // caller's matching loop compares it with its own nodes' ids.
                    weaTreeNode.setParentId(Util.null2String(nodeData.get("pre_id")));//设置该节点的父节点id
                    String title = "";
                    if (Util.isNotEmpty(dataIdToShowFieldMap)) {//展示卡片字段
                        // Card values are keyed by primary id; a row without an entry gets the
                        // JSON of an empty map.
                        Map<String, Object> showCardMap = Optional.ofNullable(dataIdToShowFieldMap.get(dataId)).orElse(new HashMap<>());
                        weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                        contentJson = "true";
                        title = treeDataSourceUtil.getTitle(currentNode, showCardMap);
                    } else {
                        weaTreeNode.setContent(content);
                        title = content;
                    }
                    weaTreeNode.setTitle(title);
                    customParameters.put("contentJson", contentJson);
                    // Rights, counts and option settings are keyed by the row's "id" value, not by
                    // primary_id.
                    if (Util.isNotEmpty(currentNodeRightInfo)) {
                        Map<String, Object> checkRightInfo = currentNodeRightInfo.get(Util.null2String(nodeData.get("id")));
                        customParameters.put("checkRightInfo", checkRightInfo);
                    }
                    if (Util.isNotEmpty(currentNodeShowNumber)) {
                        List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(Util.null2String(nodeData.get("id")))).orElse(new ArrayList<>());
                        // Each count entry gets its actions resolved against this row and its
                        // condition values attached. The entries are changed in place inside
                        // currentNodeShowNumber.
                        for (Map<String, Object> showNumMap : showNumList) {
                            Map<String, Object> numAction = (Map<String, Object>) showNumMap.get("actions");
                            showNumActionDTO.setActions(numAction.get("actions"));
                            showNumActionDTO.setDataMap(nodeData);
                            Map<String, Object> numParm = treeDataSourceUtil.newSortActions(showNumActionDTO);
                            numParm.remove("conditionFieldNames");//去除无用字段
                            Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(numAction, dataListMap, idVal, vformFieldMap);
                            if (Util.isNotEmpty(conditionFieldValueMap)) {
                                showNumMap.put("conditionFieldValueMap", conditionFieldValueMap);
                            }
                            showNumMap.put("actions", numParm.get("actions"));
                        }
                        customParameters.put("showNum", showNumList);
                    }
                    optionSetActionDTO.setDataMap(nodeData);
                    // replaceOptionSet runs for every row, including when no option setting was
                    // configured and optionSetList is null.
                    customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optionSetActionDTO, idVal, dataListMap, vformFieldMap));
                    // A row can belong to several options: select_field "1,3" files the same node
                    // object under both "1" and "3", and an empty value files it under "-1".
                    if (selectFieldFlag) {
                        String selectFieldVal = Util.null2String(nodeData.get("select_field"));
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
                    weaTreeNode.setCustomParameters(customParameters);//设置自定义参数
                    treeData.add(weaTreeNode);
                    primaryIds.add(Util.null2String(nodeData.get("primary_id")));
                }
            }
            List<WeaTreeNode> childrenNode = new ArrayList<>();
            // Children load only while the level allows and this level produced rows. A pre field
            // means rows of the same table point to their parents; that case is handled by a
            // recursive findChildrenNode with these primary ids as parent ids. Configured next
            // nodes are added afterwards by nextNodeData.
            if (defaultExpandedLevel >= 0 && Util.isNotEmpty(primaryIds)) {
                if (Util.isNotEmpty(treeNodeDTO.getPreField())) {
                    // The child request has pagination off, and its non-empty parent id list keeps
                    // it out of option grouping. It inherits rights, field lists and refresh
                    // filters.
                    TreeNodeDTO childTreeNodeDto = new TreeNodeDTO(treeNodeDTO.getPrimaryField(), treeNodeDTO.getShowField(), treeNodeDTO.getPreField(), treeNodeDTO.getSelectField(), defaultExpandedLevel - 1, primaryIds, treeNodeDTO.getNextNode(), currentNode, user, treeNodeDTO.getDataSource(), false, null, pageId, compId, null);
                    childTreeNodeDto.setNodeRightMap(nodeRightMap);
                    childTreeNodeDto.setAllNodesFields(allNodesFields);
                    childTreeNodeDto.setRefreshFilter(refreshFilter);
                    childrenNode = findChildrenNode(childTreeNodeDto);
                }
                if (Util.isNotEmpty(treeNodeDTO.getNextNode())) {
                    // nextNodeData appends its nodes to childrenNode and returns the same list, so
                    // rows from both paths end up together. It receives the DTO's level minus one,
                    // not the value lowered for option grouping.
                    childrenNode = nextNodeData(treeNodeDTO.getNextNode(), user, treeNodeDTO.getDefaultExpandedLevel() - 1, primaryIds, childrenNode, primaryField, treeNodeDTO.getCompId(), treeNodeDTO.getPageId(), treeNodeDTO.getDataSource(), nodeRightMap, allNodesFields, refreshFilter);//获取下级的Node，可能是多个
                }
            }
            for (WeaTreeNode t : treeData) {
                if (defaultExpandedLevel >= 0) {
                    List<WeaTreeNode> children = new ArrayList<>();
                    // Each node collects the children whose parent id equals its primary id. A
                    // child whose parent id matches no node here is dropped.
                    String pramaryId = t.getId().split("_")[1];
                    List<String> allSubIds = new ArrayList<>();
                    for (WeaTreeNode child : childrenNode) {
                        String childPreId = child.getParentId();
                        if (pramaryId.equals(childPreId)) {
                            children.add(child);
                            Map<String, Object> customParms = child.getCustomParameters();//自定义参数
                            // Descendant ids gathered by a child are moved up to this node and
                            // removed from the child, so only the topmost node of each chain keeps
                            // the list.
                            if (Util.isNotEmpty(customParms.get("childSubIds"))) {
                                List<String> childSubIds = (List<String>) customParms.get("childSubIds");
                                allSubIds.addAll(childSubIds);
                                customParms.remove("childSubIds");//去除无用字段
                            }
                        }
                    }

                    // At level 1 or deeper, a node without children is a leaf. At exactly level 1,
                    // children were loaded only to learn whether any exist, and they are cleared
                    // so the client can load them later. The recursion at level 0 still builds
                    // nodes, and its own recursion at -1 builds none. At level 0 a node is neither
                    // marked as a leaf nor given children.
                    if ((defaultExpandedLevel == 1 && children.size() == 0) || (defaultExpandedLevel > 1 && children.size() == 0)) {
                        t.setIsLeaf(true);//是否是叶子节点
                    } else if (defaultExpandedLevel == 1 && children.size() > 0) {
                        children.clear();
                    }
                    t.setChildren(children);//设置他的子节点
                    // && binds tighter than ||, so ids are attached when selectTreeSub has any
                    // value, or when includeSub is "true" at a nested level. The list holds the
                    // descendants' ids followed by this node's own primary id.
                    if (Util.isNotEmpty(selectTreeSub) || includeSub.equalsIgnoreCase("true") && Util.isNotEmpty(preIdList)) {
                        allSubIds.add(pramaryId);
                        Map<String, Object> customParms = t.getCustomParameters();
                        customParms.put("childSubIds", allSubIds);
                    }
                }
            }
        }
        // Grouping runs even when no show field was set, and passes whether the show field is
        // empty along with the data nodes.
        if (selectFieldFlag) {
            Map<String, Object> pageInfo = new HashMap<>();
            Map<String, Object> selectFieldMap = (Map<String, Object>) currentNode.get("selectField");
            // The select field's actions are resolved with the paged options as input.
            // executeSelectFieldData then receives the data nodes, the options, the
            // option-to-nodes map and the option paging info.
            TreeActionDTO selectActionDTO = new TreeActionDTO(selectFieldMap.get("actions"), null, pageId, compId, nodeId, TreeTypeEnum.SELECT, null, null, null, treeNodeDTO.getDataSource(), fieldOptions, true, user);
            Map<String, Object> selectFieldActions = treeDataSourceUtil.newSortActions(selectActionDTO);
            // Without pagination, pageInfo stays empty.
            if (pagination) {
                pageInfo.put("hasMoreChild", optionHasMore);
                pageInfo.put("childCurrent", optionCurrent);
                pageInfo.put("childPageNum", optionChildPageNum);
            }
            treeDataSourceUtil.executeSelectFieldData(treeData, selectField, nodeId, selectFieldActions, fieldOptions, optionToDataIdMap, iconPath, pageInfo, Util.isEmpty(showField), defaultExpandedLevel, compId, pageId, iconStyle, user);
        }
        return treeData;
    }


    /**
     * Builds the nodes of each configured next level below the parent rows whose primary ids are
     * in preIdList, appends them to childrenNode and returns that same list. Each level takes its
     * data source, fields and settings from its own node configuration, and rows are never paged
     * here. Each node gets a parent id, so the caller can attach it to one of its own nodes.
     */
    public List<WeaTreeNode> nextNodeData(List<Map<String, Object>> nextNodes, SimpleEmployee user, int defaultLevel, List<String> preIdList, List<WeaTreeNode> childrenNode, VformField subNodePrimaryField, String compId, String pageId, DataSource subDataSource, Map<String, Object> nodeRightMap, Map<String, List<VformField>> allNodesFields, Map<String, RefreshTreeDTO> refreshFilter) {
        for (Map<String, Object> nextNode : nextNodes) {
            String nextNodeId = Util.null2String(nextNode.get("id"));
            Map<String, Object> dataSet = (Map<String, Object>) nextNode.get("dataset");//dataSet中包含主键id和pre字典值id
            String tableId = Util.null2String(dataSet.get("id"));
            String sourceType = Util.null2String(dataSet.get("type"));
            String groupId = Util.null2String(dataSet.get("groupId"));
            // The level's data source is built from its dataset configuration: type, group, table
            // id, and the app id extracted by EbRuntimeHelper.
            Long appId = EbRuntimeHelper.extractAppIdFromDataSet(dataSet);
            DataSource dataSource = new ViewDataSource(sourceType, groupId, tableId, Util.null2String(appId));
            Map<String, ConditionTreeDto> filterConditions = Optional.ofNullable(filterConditionInfo.get()).orElse(new HashMap<>());
            //存放主键id用来判断树中的根节点的数据是否与此主键字段对应的字段的值是否相等
            String rootNodeValues = Util.null2String(nextNode.get("rootNodeValues"));
            List<String> primaryIdList = new ArrayList<>();
            // Root values are resolved for system variables and split on commas, so "a,b" gives
            // ["a","b"]. Arrays.asList returns a fixed-size list.
            if (!"".equals(rootNodeValues)) {
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }
            //上级Id字段id
            String parentFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextNode.get("parentField")));
            VformField parentField = null;//上级Id字段
            boolean isSubcompany = false;
            //获取当前节点的字段集合
            List<VformField> vformFieldList = Optional.ofNullable(allNodesFields.get(nextNodeId)).orElse(new ArrayList<>());
            Map<String, VformField> vformFieldMap = vformFieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getName()), e -> e));
            if (Util.isNotEmpty(vformFieldMap)) {
                vformFieldMap = EbuilderDBUtil.getCaseInsensitiveMap(vformFieldMap);//字段名不区分大小写
            }
            //上级字段不是人员或部门时，从上级节点的字段中获取上级Id字段
            if (Util.isNotEmpty(parentFieldId) && !parentFieldId.equals("hrmId") && !parentFieldId.equals("deptId")) {
                String subNodeId = Util.null2String(nextNode.get("parentNode"));
                Map<String, VformField> subFieldMap = treeDataSourceUtil.getNodeFieldList(allNodesFields, subNodeId);//有可能是其他节点的id,主要是为了获取关联字段对象
                parentField = subFieldMap.get(parentFieldId);
            } else if (!parentFieldId.equals("hrmId") && !parentFieldId.equals("deptId")) {
                isSubcompany = true;
            }
            // Each configured id is converted by getSystemKeyById before the lookup in this
            // level's field map; an id that is not found leaves the field null.
            String showFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextNode.get("showField")));
            //获取该子节点显示字段的字段
            VformField nextShowField = null;
            if (Util.isNotEmpty(showFieldId)) {
                nextShowField = vformFieldMap.get(showFieldId);
            }
            String prevPointer = FieldsUtil.getSystemKeyById(Util.null2String(nextNode.get("prevPointer")));
            //获取该子节点的pre字段
            VformField nextPreField = null;
            // A null nextPreField means this level has no parent-pointer hierarchy, so no
            // recursive findChildrenNode is made for it below.
            if (!Util.isEmpty(prevPointer)) {
                nextPreField = vformFieldMap.get(prevPointer);
            }
            //获取该子节点的primaryKey
            String primaryKey = FieldsUtil.getSystemKeyById(Util.null2String(nextNode.get("primaryKey")));
            VformField nextPrimaryField = vformFieldMap.get(primaryKey);
            //获取该节点下的子节点
            List<Map<String, Object>> nextLevelNode = (List<Map<String, Object>>) nextNode.get("nodes");
            //获取图标设置数据
            Map<String, Object> icon = (Map<String, Object>) nextNode.get("icon");//节点图标设置数据
            String iconPath = "";//节点图标路径
            String iconFieldId = "";//节点图标字段id
            boolean iconPathFlag = true;//true:节点图标路径 false:节点图标字段
            VformField iconField = null;//节点图标字段
            Map<String, Object> iconStyle = new HashMap<>();//图标样式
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
            // This level's nodes, later appended to the caller's list.
            List<WeaTreeNode> chiNode = new ArrayList<>();
            String permissiontType = treeDataSourceUtil.getPermisstionType(nextNode);
            QueryDto queryDto = treeDataSourceUtil.getQueryDto(String.valueOf(appId), groupId, tableId, user, permissiontType);//封装查询的datasource相关信息
            List<VformField> showFieldList = new ArrayList<>();
            List<QueryFieldDto> queryFieldDtoList = treeDataSourceUtil.getAllFieldDtoList(vformFieldList, nextNode, showFieldList);
            queryDto.setQueryFields(queryFieldDtoList);
            //下一子节点的关联id
            String associatedFieldId = FieldsUtil.getSystemKeyById(Util.null2String(nextNode.get("associatedField")));
            //下一个子节点关联id对应的字段
            VformField associatedField = null;
            // When set, the associated field is passed to getCondition and handleTreeDatas, which
            // link each row to a parent value.
            if (!Util.isEmpty(associatedFieldId)) {
                associatedField = vformFieldMap.get(associatedFieldId);
            }
            List<OrderFieldDto> orderFieldDtoList = treeDataSourceUtil.getOrderFieldDtoList(nextNode, tableId);
            queryDto.setOrderFields(orderFieldDtoList);
            // Maps each parent row's link-field value to that row's primary id, for example
            // {"A":"10","B":"11"}. It stays empty when the mapping query does not run or finds no
            // rows.
            Map<String, Object> assoFidToDataIdMap = new HashMap<>();//用来存放{"parent_id":"primaryId"}
            List<String> parentIds = preIdList;//the parent values this level is queried by
            // The mapping query runs only when a parent field was resolved, the level is not in
            // the empty-parent-field case, and the parent field is not the parent level's primary
            // field. In that last case the parent primary ids are matched directly.
            if (!isSubcompany && Util.isNotEmpty(parentField) && !Util.null2String(subNodePrimaryField.getName()).equals(parentFieldId)) {
                // Queries the parent level's data source with permission type "ALL", asking only
                // for the parent field and the parent primary field.
                QueryDto subQueryDto = treeDataSourceUtil.getQueryDto(subDataSource.getEbAppId(), subDataSource.getDsGroupId(), subDataSource.getDsTableId(), user, "ALL");
                List<QueryFieldDto> subQueryFieldDtoList = new ArrayList<>();
                subQueryDto.setQueryFields(subQueryFieldDtoList);
                QueryFieldDto associateFieldDto = treeDataSourceUtil.getQueryFieldDto(parentField);
                subQueryFieldDtoList.add(associateFieldDto);
                QueryFieldDto subPrimaryFieldDto = treeDataSourceUtil.getQueryFieldDto(subNodePrimaryField);
                subQueryFieldDtoList.add(subPrimaryFieldDto);
                // Filters parent rows by their primary field against preIdList, with the primary
                // field placed where findChildrenNode passes its pre field; no root ids, refresh
                // filter or node configuration are used.
                ConditionTreeDto subCondition = treeDataSourceUtil.getCondition(null, null, subNodePrimaryField, preIdList, null, null, subDataSource, null, false, filterConditions, null);
                if (Util.isNotEmpty(subCondition.getConditionList()))
                    subQueryDto.setConditionTrees(subCondition);//设置查询条件
                // The mapping query is unpaged and has no page info.
                Map<String, Object> subDatas = treeDataSourceUtil.getDatas(subDataSource.getDsSourceType(), subQueryDto, false, null, user);
                List<Map<String, Object>> associatedListDatas = (List<Map<String, Object>>) subDatas.get("datas");
                if (Util.isNotEmpty(associatedListDatas)) {
                    associatedListDatas = EbuilderDBUtil.getCaseInsensitiveMapList(associatedListDatas);
                }
                if (Util.isNotEmpty(associatedListDatas)) {
                    // When mapping rows exist, this level queries by their link values, gathered
                    // in a list of its own. preIdList, the caller's list of parent primary ids,
                    // stays as it is for the sibling levels. When no rows come back, the primary
                    // ids are used.
                    parentIds = new ArrayList<>();
                    for (Map<String, Object> associatedData : associatedListDatas) {
                        String associatedVal = Util.null2String(associatedData.get(Util.null2String(parentField.getName())));
                        String dataId = treeDataSourceUtil.getFieldVal(associatedData, subNodePrimaryField, true);
                        // Rows with an empty link value are skipped. If two parent rows share a
                        // link value, the later row's primary id wins in the map.
                        if (Util.isNotEmpty(associatedVal)) {
                            parentIds.add(associatedVal);
                            assoFidToDataIdMap.put(associatedVal, dataId);
                        }
                    }
                }
            }
            // Here the parent values go into the associated-field positions, not the pre-field
            // position used in findChildrenNode, and this level's own refresh filter applies.
            // refreshFilter is dereferenced, so it must not be null.
            ConditionTreeDto condition = treeDataSourceUtil.getCondition(nextNode, primaryIdList, nextPreField, null, associatedField, parentIds, dataSource, nextPrimaryField, isSubcompany, filterConditions, refreshFilter.get(nextNodeId));
            if (Util.isNotEmpty(condition.getConditionList())) {
                queryDto.setConditionTrees(condition);
            } else {
                queryDto.setConditionTrees(new ConditionTreeDto());
            }
            // Next levels are never paged: pageFlag is false and the page info holds only the node
            // id.
            Map<String, Object> pageInfoMap = new HashMap<>();
            pageInfoMap.put("nodeId", nextNodeId);
            Map<String, Object> nextNodeOriginDatas = treeDataSourceUtil.getDatas(dataSource.getDsSourceType(), queryDto, false, pageInfoMap, user);
            List<Map<String, Object>> originDataList = (List<Map<String, Object>>) nextNodeOriginDatas.get("datas");
            Map<String, Map<String, Object>> dataListMap = new HashMap<>();//存放查询下来的数据源的map {"dataId":{data1},"dataId1":{data2}}
            if (Util.isNotEmpty(originDataList)) {
                originDataList = EbuilderDBUtil.getCaseInsensitiveMapList(originDataList);
                // Same indexing as in findChildrenNode: "id" or getUniqueKey, with the first row
                // kept on duplicates.
                dataListMap = originDataList.stream().collect(Collectors.toMap(e -> {
                    String dataId = "";
                    if (Util.isNotEmpty(e.get("id"))) {
                        dataId = Util.null2String(e.get("id"));
                    } else {
                        dataId = treeDataSourceUtil.getUniqueKey(e);//唯一标识
                    }
                    return dataId;
                }, e -> e, (v1, v2) -> v1));
            }
            // Same pattern as findChildrenNode: the rows are visible through the thread-local only
            // while the level-wide actions are resolved.
            treeDataSourceUtil.threadNodeData.set(originDataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(nextNode.get("action"), nextPrimaryField, pageId, compId, nextNodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            // Turned off after the level-wide resolution; the loop sets it off again for each row.
            treeActionDTO.setSearchUsedFields(false);
            treeDataSourceUtil.threadNodeData.remove();
            Map<String, Map<String, Object>> currentNodeRightInfo = null;//Map<String 数据源中的id字段,权限值>
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;// Map<String 节点数据中的id字段,List<显示值设置>>
            List<Map<String, Object>> optionSetList = null;//选项设置
            // Rights, counts and option settings are computed per level and looked up by each
            // row's "id" value. The deeper configured nodes are passed to checkTreeRight.
            if (Util.isNotEmpty(nextNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) nextNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(originDataList) && Util.isNotEmpty(nextPreField)) {
                        preFieldRight = treeDataSourceUtil.getFieldRightMap(dataSource, originDataList, nextPreField, user);
                    }
                    currentNodeRightInfo = treeDataSourceUtil.checkTreeRight(originDataList, preFieldRight, nextNode, nextLevelNode, dataSource, user, nodeRightMap, allNodesFields, nodeOperateSet);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = treeDataSourceUtil.handleShowNumber(showNumber, originDataList, nextNodeId, nextPrimaryField, compId, pageId, vformFieldMap, dataSource, user);
                }
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, originDataList, nextNodeId, nextPrimaryField, compId, pageId, dataSource, user);
                }
            }
            // Unlike in findChildrenNode, no select field is passed but the associated field is,
            // so each entry carries the associated_id read below.
            Map<String, Object> dataInfo = treeDataSourceUtil.handleTreeDatas(originDataList, nextPrimaryField, nextPreField, null, nextShowField, associatedField, showFieldList, true, iconField);
            Map<String, Map<String, Object>> dataIdToShowFieldMap = null;// Map<dataId,加载节点卡片字段显示值>
            if (Util.isNotEmpty(dataInfo.get("dataIdToShowFieldMap"))) {
                dataIdToShowFieldMap = (Map<String, Map<String, Object>>) dataInfo.get("dataIdToShowFieldMap");
            }
            List<String> nextNoderPimaryIds = new ArrayList<>();//用来存放子数据的主键id
            List<Map<String, Object>> nodeDatas = (List<Map<String, Object>>) dataInfo.get("nodeDatas");
            // Reused for every row: each pass overwrites the data map, and for counts also the
            // actions.
            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, nextPrimaryField, pageId, compId, nextNodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            TreeActionDTO optSetAtionDTO = new TreeActionDTO(null, nextPrimaryField, pageId, compId, nextNodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            for (Map<String, Object> nextNodeData : nodeDatas) {
                // A negative level builds no nodes, which ends the recursion for this branch.
                if (defaultLevel >= 0) {
                    Map<String, Object> customParameters = new HashMap<>();
                    String idVal = Util.null2String(nextNodeData.get("id"));
                    // Same per-row action handling as in findChildrenNode: map-shaped actions are
                    // resolved again against the row, list-shaped ones get row values substituted.
                    if (newActions.get("actions") instanceof Map) {
                        treeActionDTO.setDataMap(nextNodeData);
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setSearchUsedFields(false);
                        Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                        customParameters.putAll(actionParameter);
                        customParameters.remove("conditionFieldNames");//去除无用字段
                        Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, idVal, vformFieldMap);
                        if (Util.isNotEmpty(conditionFieldValueMap))
                            customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    } else if (newActions.get("actions") instanceof List) {
                        List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");//节点动作信息(List)
                        customParameters = treeDataSourceUtil.relaceParamsValue(customParameters, actions, nextNodeData);
                    }
                    String dataId = Util.null2String(nextNodeData.get("primary_id"));
                    WeaTreeNode nextTreeNode = new WeaTreeNode();
                    // Same "<nodeId>_<primary id>" form as in findChildrenNode, which the matching
                    // loop below splits again.
                    nextTreeNode.setId(nextNodeId + "_" + dataId);
                    if (Util.isNotEmpty(currentNodeRightInfo)) {
                        Map<String, Object> checkRightInfo = currentNodeRightInfo.get(Util.null2String(nextNodeData.get("id")));
                        customParameters.put("checkRightInfo", checkRightInfo);
                    }
                    if (Util.isNotEmpty(currentNodeShowNumber)) {
                        List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(Util.null2String(nextNodeData.get("id")))).orElse(new ArrayList<>());
                        // Count entries are changed in place with row-specific actions and
                        // condition values, then attached to the node.
                        for (Map<String, Object> showNumMap : showNumList) {
                            Map<String, Object> numAction = (Map<String, Object>) showNumMap.get("actions");
                            showNumActionDTO.setActions(numAction.get("actions"));
                            showNumActionDTO.setDataMap(nextNodeData);
                            Map<String, Object> numParm = treeDataSourceUtil.newSortActions(showNumActionDTO);
                            numParm.remove("conditionFieldNames");//去除无用字段
                            showNumMap.put("actions", numParm.get("actions"));
                            Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(numAction, dataListMap, idVal, vformFieldMap);
                            if (Util.isNotEmpty(conditionFieldValueMap)) {
                                showNumMap.put("conditionFieldValueMap", conditionFieldValueMap);
                            }
                        }
                        customParameters.put("showNum", showNumList);
                    }
                    optSetAtionDTO.setDataMap(nextNodeData);
                    customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetAtionDTO, idVal, dataListMap, vformFieldMap));
                    String content = Util.null2String(nextNodeData.get("content"));
                    String contentJson = "false";
                    String title = "";
                    // Card display applies when any card values exist; a row without an entry gets
                    // the JSON of an empty map, and contentJson is set to "true".
                    if (Util.isNotEmpty(dataIdToShowFieldMap)) {//展示卡片字段
                        Map<String, Object> showCardMap = Optional.ofNullable(dataIdToShowFieldMap.get(dataId)).orElse(new HashMap<>());
                        nextTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                        contentJson = "true";
                        title = treeDataSourceUtil.getTitle(nextNode, showCardMap);
                    } else {
                        nextTreeNode.setContent(content);
                        title = content;
                    }
                    nextTreeNode.setTitle(title);
                    customParameters.put("contentJson", contentJson);
                    nextTreeNode.setTitle(Util.null2String(nextNodeData.get("content")));
                    // Same icon choice as in findChildrenNode: the configured path, or the row's
                    // icon_field value when iconPathFlag is false.
                    String iconFidVal = iconPath;
                    if (!iconPathFlag) {
                        iconFidVal = Util.null2String(nextNodeData.get("icon_field"));
                    }
                    iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);
                    nextTreeNode.setIcon(iconFidVal);//添加图标
                    nextTreeNode.setCustomParameters(customParameters);
                    // Parent id is the row's associated_id, translated through assoFidToDataIdMap
                    // when the mapping query found rows. Example: associated_id "A" with the map
                    // {"A":"10"} gives the parent "10", which matches the caller node
                    // "<nodeId>_10".
                    String assoFidVal = Util.null2String(nextNodeData.get("associated_id"));
                    if (Util.isNotEmpty(assoFidToDataIdMap)) {
                        assoFidVal = Util.null2String(assoFidToDataIdMap.get(assoFidVal));
                    }
                    nextTreeNode.setParentId(assoFidVal);//设置该子节点的父节点id
                    chiNode.add(nextTreeNode);
                    // Primary ids of this level's nodes, passed as parent ids to the deeper calls.
                    nextNoderPimaryIds.add(dataId);
                }
            }
            //递归处理其子节点
            List<WeaTreeNode> nextChildrenNode = new ArrayList<>();
            if (defaultLevel >= 0 && Util.isNotEmpty(nextNoderPimaryIds)) {//表示子数据存在
                if (!Util.isEmpty(nextPreField)) {//树形则调用,否则是平面
                    // The recursion takes this level's deeper configured nodes as its next nodes,
                    // so findChildrenNode may itself call nextNodeData for them with its own rows'
                    // ids. The level is lowered by one here as well.
                    TreeNodeDTO childTreeNodeDto = new TreeNodeDTO(nextPrimaryField, nextShowField, nextPreField, null, defaultLevel - 1, nextNoderPimaryIds, nextLevelNode, nextNode, user, dataSource, false, null, pageId, compId, null);
                    childTreeNodeDto.setAllNodesFields(allNodesFields);
                    childTreeNodeDto.setNodeRightMap(nodeRightMap);
                    nextChildrenNode = findChildrenNode(childTreeNodeDto); //找他的子节点
                }
                if (!Util.isEmpty(nextLevelNode)) {
                    // Rows of the next configured levels are appended to the children found
                    // through the parent pointer, so nodes from both paths are matched by parent id.
                    nextChildrenNode = nextNodeData(nextLevelNode, user, defaultLevel - 1, nextNoderPimaryIds, nextChildrenNode, nextPrimaryField, compId, pageId, dataSource, nodeRightMap, allNodesFields, refreshFilter);//获取下级的Node，可能是多个
                }
            }
            // Children already on the node are kept and matching children appended. Matching and
            // leaf rules are the same as in findChildrenNode, but descendant ids are not collected
            // here.
            for (WeaTreeNode t : chiNode) {
                if (defaultLevel >= 0) {
                    List<WeaTreeNode> children = new ArrayList<>();
                    children.addAll(t.getChildren());
                    String primaryId = t.getId().split("_")[1];
                    String nodeId = t.getId().split("_")[0];
                    for (WeaTreeNode child : nextChildrenNode) {
                        String childPreId = child.getParentId();
                        if (primaryId.equals(childPreId)) {
                            children.add(child);
                        }
                    }
                    if ((defaultLevel == 1 && children.size() == 0) || (defaultLevel > 1 && children.size() == 0)) {
                        t.setIsLeaf(true);//是否是叶子节点
                    } else if (defaultLevel == 1 && children.size() > 0) {
                        children.clear();
                    }
                    t.setChildren(children);//设置他的子节点
                }
            }
            // Appends to the caller's list, so entries already in it, including nodes from earlier
            // sibling levels, stay in front.
            childrenNode.addAll(chiNode);
        }
        return childrenNode;
    }

}
