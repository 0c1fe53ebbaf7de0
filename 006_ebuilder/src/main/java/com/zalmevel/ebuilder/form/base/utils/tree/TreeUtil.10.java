package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

/**
 * tree树工具类
 */
@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);

    private String pageId;

    private String extParam;

    private Long employeeId;

    private static int currentPageSize = 200;

    private boolean pagination;

    private Map<String, Object> pageInfoMap;

    private Map<String, Object> nodeRightMap;

    private List<String> orderFieldList = new ArrayList<>();

    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    @Autowired
    private FieldConfigUtils fieldConfigUtils;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    ObjDao objDao;

    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;

    /**
     * 递归初始化树节点
     */
    public List<WeaTreeNode> findChildrenNode(Map<String, Object> primaryMap,
                                              Map<String, Object> showMap,
                                              Map<String, Object> preMap,
                                              int defaultExpandedLevel,
                                              List<String> preIdList,
                                              List<Map<String, Object>> nextNode,
                                              Map<String, Object> currentNode,
                                              String tenantKey, String compId, List<String> primaryIdList, Map<String, Object> selectFieldMap) {
        List<WeaTreeNode> treeData = new ArrayList<>();
        String currentNodeSql = "";
        String nodeId = Util.null2String(currentNode.get("id"));
        Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
        DataSource dataSource = treeDataSourceUtil.getDataSource(currentNode);
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        List<Map<String, Object>> orders = (List<Map<String, Object>>) currentNode.get("orderFields");
        String includeSub = Util.null2String(currentNode.get("includeSub"));
        String selectTreeSub = Util.null2String(currentNode.get("selectTreeSub"));
        Map<String, Object> icon = (Map<String, Object>) currentNode.get("icon");
        String iconPath = "";
        String iconFieldId = "";
        String iconComponentKey = "";
        boolean iconPathFlag = true;
        Map<String, Object> iconStyle = new HashMap<>();
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
            iconFieldId = Util.null2String(icon.get("iconField"));
            if (Util.isNotEmpty(iconFieldId)) {
                Map<String, Object> iconFieldMap = (Map<String, Object>) Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap<>());
                iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
            }
            if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
            }
            if (Util.isNotEmpty(icon.get("style"))) {
                iconStyle = (Map<String, Object>) icon.get("style");
            }
        }
        List<Map<String, Object>> TnodeDatas = new ArrayList<>();
        String currentObjId = (String) dataSet.get("id");
        StringBuilder orderBy = getOrderBy(Util.getLongValue(currentObjId), orders);
        String nodeDataSql = "";
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(currentObjId));
        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(currentObjId), tenantKey);
        List<Map<String, Object>> fieldOptions = new ArrayList<>();
        Map<String, Map<String, Object>> fieldOptionMap = new HashMap<>();
        Map<String, List<WeaTreeNode>> optionToDataIdMap = new HashMap<>();
        boolean selectFieldFlag = false;
        String enableSelectGroup = Util.null2String(currentNode.get("enableSelectGroup"));
        int optionChildPageNum = 0;
        int optionCurrent = 0;
        boolean optionHasMore = false;
        // 按选择框字段的选项分组
        if (Util.isNotEmpty(selectFieldMap) && Util.isEmpty(preIdList) && enableSelectGroup.equalsIgnoreCase("true")) {
            String otherProperties = Util.null2String(MapUtil.getObjectIgnoreCase(selectFieldMap, "otherProperties"));
            boolean hasTemplate = false;
            Long templateId = 0L;
            if (Util.isNotEmpty(otherProperties)) {
                JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                hasTemplate = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String((Object) otherPropertiesJson.get("hasTemplate")))
                        || com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
            }
            String selectFieldId = Util.null2String(selectFieldMap.get("fieldId"));
            // Lists the options of the grouping select field. The "order" column is a reserved
            // word, so each database below quotes it in its own way. For database types not named
            // here, no ordering clause is added.
            String optionSql = "select value_key as id,name as optionName from field_option where field_id = ? and tenant_key = ? and is_delete = 0 ";
            if (DatabaseUtil.getDatabaseId().equals(DbType.MYSQL.getDb())) {
                optionSql = optionSql + " order by `order` asc ";
            } else if (!DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())
                    && !DatabaseUtil.getDatabaseId().equals(DbType.SQL_SERVER.getDb())) {
                if (DatabaseUtil.getDatabaseId().equals(DbType.DM.getDb())
                        || DatabaseUtil.getDatabaseId().equals(DbType.ORACLE.getDb())
                        || DatabaseUtil.getDatabaseId().equals(DbType.OSCAR.getDb())) {
                    optionSql = optionSql + " order by \"ORDER\" asc ";
                }
            } else {
                optionSql = optionSql + " order by \"order\" asc ";
            }
            List<Object> paramsList = new ArrayList<>();
            paramsList.add(selectFieldId);
            paramsList.add(tenantKey);
            if (Util.isNotEmpty(pagination) && pagination) {
                if (hasTemplate) {
                    List<FormDataTemplateDetailDto> templateValues = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey);
                    if (templateValues != null && templateValues.size() > 0) {
                        int current = 0;
                        int childPageNum = 0;
                        if (Util.isNotEmpty(pageInfoMap)) {
                            current = Util.getIntValue(Util.null2String(pageInfoMap.get("current")), 0);
                            childPageNum = Util.getIntValue(Util.null2String(pageInfoMap.get("childPageNum")), 0);
                        }
                        // This is the offset into the template values. With current=0,
                        // childPageNum=2 and a page size of 200, the slice starts at 400 and ends
                        // at 600, capped at the list size.
                        int count = current + childPageNum * currentPageSize;
                        int realCount = count + currentPageSize;
                        // When the slice reaches the end, there is nothing more to load, so the
                        // page cursor resets to zero. Otherwise optionCurrent is set to the total
                        // number of template values.
                        if (realCount >= templateValues.size()) {
                            realCount = templateValues.size();
                            optionHasMore = false;
                            optionCurrent = 0;
                        } else {
                            optionCurrent = templateValues.size();
                        }
                        // subList throws if count is past the end of the list. That happens when
                        // current plus childPageNum times 200 exceeds the size of templateValues.
                        templateValues = templateValues.subList(count, realCount);
                        // Post-increment: optionChildPageNum takes the value childPageNum had
                        // before the increment, and the increment to the local is then discarded.
                        optionChildPageNum = childPageNum++;
                        for (FormDataTemplateDetailDto templateDetailDto : templateValues) {
                            fieldOptions.add(MapUtil.constructMap(new Object[]{"id", templateDetailDto.getValueKey(),
                                    "optionName", templateDetailDto.getName()}));
                        }
                    }
                } else {
                    Map<String, Object> optionPageDatas = getPageDatas(optionChildPageNum, optionSql, fieldOptions, paramsList, obj);
                    optionChildPageNum = Util.getIntValue(Util.null2String(optionPageDatas.get("childPageNum")));
                    optionHasMore = Boolean.valueOf(Util.null2String(optionPageDatas.get("hasMore")));
                    optionCurrent = Util.getIntValue(Util.null2String(optionPageDatas.get("current")));
                }
            } else if (hasTemplate) {
                List<FormDataTemplateDetailDto> templateValues = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey);
                if (templateValues != null && templateValues.size() > 0) {
                    for (FormDataTemplateDetailDto templateDetailDto : templateValues) {
                        fieldOptions.add(MapUtil.constructMap(new Object[]{"id", templateDetailDto.getValueKey(),
                                "optionName", templateDetailDto.getName()}));
                    }
                }
            } else {
                fieldOptions.addAll((Collection) Optional.ofNullable(fieldDao.getOptionByFieldId(selectFieldId, tenantKey)).orElse(new ArrayList<>()));
            }
            // The synthetic option "-1" collects rows whose select field is empty, so every row
            // lands in some group.
            Map<String, Object> notSelected = new HashMap<>();
            notSelected.put("id", "-1");
            notSelected.put("optionName", SystemEnv.getHtmlLabelName(92003L, "\u672a\u5206\u7ec4"));
            fieldOptions.add(notSelected);
            // toMap throws on a duplicate key. This happens if two options share the same id, or
            // if a real option uses the id "-1".
            fieldOptionMap.putAll(fieldOptions.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e)));
            selectFieldFlag = true;
            //默认展开层数-1
            if (defaultExpandedLevel > 0) {
                defaultExpandedLevel--;
            }
        }
        boolean hasMore = false;
        int current = 0;
        int childPageNum = 0;
        if (Util.isNotEmpty(showMap)) {
            String rightSql = "";
            String sqlFrom = "";
            String sqlWhere = " ";
            RefreshTreeDTO filterDTO = null;
            if (Util.isNotEmpty(refreshFilter.get())) {
                Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
                filterDTO = refreshTreeDTOMap.get(nodeId);
            }
            boolean noRightLimit = isNoRightLimit(dataSet);
            if (isPhysicalTable) {
                String backFields = getPhysicalSelectSql(obj, primaryMap, showMap, preMap, new HashMap<>(), selectFieldMap);
                sqlFrom = getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                rightSql = backFields + sqlFrom;
                sqlWhere = sqlWhere + getSqlWhere(currentObjId, currentNode, filterDTO);
                sqlWhere = sqlWhere + appendClassificationSqlWhere(Util.getLongValue(currentObjId), isPhysicalTable);
                String physicalSql = backFields + sqlFrom + " where 1=1 " + sqlWhere;
                nodeDataSql = backFields;
            } else {
                nodeDataSql = getSelectSql(currentObjId, primaryMap, showMap, preMap, tenantKey, selectFieldMap);
                sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                sqlWhere = sqlWhere + getSqlWhere(currentObjId, currentNode, filterDTO);
                sqlWhere = sqlWhere + appendClassificationSqlWhere(Util.getLongValue(currentObjId), isPhysicalTable);
                rightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + tenantKey
                        + "' and delete_type = 0 and obj_id = " + currentObjId;
            }
            if (Util.isNotEmpty(orderFieldList)) {
                nodeDataSql = nodeDataSql + "," + String.join(",", orderFieldList);
            }
            // Wraps the query so the outer clauses can refer to the aliases pre_id, primary_id and
            // content.
            nodeDataSql = "select * from (" + nodeDataSql + " " + sqlFrom + " " + sqlWhere + ") t";
            List<Object> nodeParamsList = new ArrayList<>();
            String preIds = com.zalmevel.ebuilder.form.common.utils.Util.converString(StringUtils.join(preIdList, ","));
            // Root level: a null preIdList with no primary ids selects the top nodes, meaning rows
            // with a null or empty pre_id. PostgreSQL needs the cast to text before comparing with
            // ''.
            if (preIdList == null && (primaryIdList == null || primaryIdList.size() == 0)) {
                if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
                    currentNodeSql = nodeDataSql + "  where (pre_id is null or pre_id::text = '') ";
                } else {
                    currentNodeSql = nodeDataSql + "  where (pre_id is null or pre_id = '') ";
                }
            } else if (Util.isNotEmpty(preIds)) {
                currentNodeSql = nodeDataSql + "  where pre_id in(" + appendInParams(preIdList, nodeParamsList) + ") ";
            } else if (preIdList == null && primaryIdList != null && primaryIdList.size() > 0) {
                currentNodeSql = nodeDataSql + " where 1=1 ";
            }
            if (primaryIdList != null && primaryIdList.size() > 0) {
                currentNodeSql = currentNodeSql + "  and  primary_id in(" + appendInParams(primaryIdList, nodeParamsList) + ") ";
            }
            currentNodeSql = currentNodeSql + orderBy.toString();
            log.info("findChildrenNode execute sql : {}", currentNodeSql);
            if (nodeRightMap == null) {
                nodeRightMap = new HashMap<>();
            }
            // Paging is used only for top-level loads with paging on and option grouping off.
            // Grouped trees page the options instead of the rows.
            if (Util.isEmpty(preIdList) && Util.isNotEmpty(pagination) && pagination
                    && !enableSelectGroup.equalsIgnoreCase("true")) {
                List<Object> paramsList = new ArrayList<>(nodeParamsList);
                Map<String, Object> pageDatas = getPageDatas(childPageNum, currentNodeSql, TnodeDatas, paramsList, obj);
                childPageNum = Util.getIntValue(Util.null2String(pageDatas.get("childPageNum")));
                hasMore = Boolean.valueOf(Util.null2String(pageDatas.get("hasMore")));
                current = Util.getIntValue(Util.null2String(pageDatas.get("current")));
            } else {
                // 每个节点最多加载1000条数据
                int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(nodeId + "_nodeDataCount")), 0);
                // Each node id can load at most 1000 rows in total across calls. The running count
                // lives in nodeRightMap under "<nodeId>_nodeDataCount". For example, if 800 rows
                // are already counted, only 200 more are fetched. Once the count reaches 1000,
                // nothing further is queried for that node.
                int nodeNums = 1000 - totalCount;
                if (nodeNums > 0) {
                    Page<Map<String, Object>> page = new Page(1L, nodeNums);
                    List<Object> paramsList = new ArrayList<>(nodeParamsList);
                    ebBaseSelectService.executePageSelectSql(page, currentNodeSql, paramsList, obj, employeeId, tenantKey);
                    if (Util.isNotEmpty(page.getRecords())) {
                        TnodeDatas = page.getRecords();
                        nodeRightMap.put(nodeId + "_nodeDataCount", TnodeDatas.size() + totalCount);
                    }
                }
            }
            if (Util.isNotEmpty(TnodeDatas)) {
                // Database drivers differ in the case of column labels. Switching to
                // case-insensitive maps lets the lookups below, such as "primary_id", work on
                // every database.
                TnodeDatas = EbuilderDBUtil.getCaseInsensitiveMapList(TnodeDatas);
            }
            List<Map<String, Object>> dataList = getCurrentDatas(obj, TnodeDatas, employeeId, tenantKey, currentNode);
            String isCardMode = Util.null2String(currentNode.get("isCardMode"));
            Map<String, Map<String, String>> showFieldMap = new HashMap<>();
            List<Long> formDataIdList = TnodeDatas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());
            if ("true".equals(isCardMode)) {
                // 获取当前节点卡片显示
                Map<String, Object> showFieldCard = (Map<String, Object>) currentNode.get("showFieldCard");
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("nodeId", nodeId);
                showFieldMap = getShowFieldCardInfo(showFieldCard, obj, formDataIdList, TnodeDatas, null, extParam);
            }

            /**
             * 获取当前节点的右侧操作按钮
             * */
            treeDataSourceUtil.threadNodeData.set(dataList);
            VformField vPrimaryField = getVformField(primaryMap, dataSource);
            TreeActionDTO treeActionDTO = new TreeActionDTO(currentNode.get("action"), vPrimaryField, this.pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();

            //封装节点数据信息
            Map<String, Map<String, Object>> dataListMap = dataList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (k1, k2) -> k1));
            //判断是否开启节点权限，开启则封装返回
            Map<String, Map<String, Object>> currentNodeRightInfo = null;
            //判断是否开启显示数据，开启则封装返回
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            //判断是否开启选项集，开启则封装返回
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(currentNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(TnodeDatas) && Util.isNotEmpty(preMap)) {
                        preFieldRight = getFieldRightMap(obj, TnodeDatas, preMap);
                    }
                    currentNodeRightInfo = checkTreeRight(obj, rightSql, TnodeDatas, preFieldRight, nodeId, nextNode, nodeOperateSet);
                }

                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, dataList, currentObjId, nodeId, primaryMap, compId, pageId, tenantKey, dataSource);
                }

                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, dataList, nodeId, vPrimaryField, compId, pageId, dataSource, user);
                }
            }

            Long fieldId = Util.getLongValue(Util.null2String(showMap.get("fieldId")));
            Map<Long, String> dataIndexMap = new HashMap<>();
            dataIndexMap.put(fieldId, "content");
            List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey, Arrays.asList(fieldId));
            Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(tenantKey, Arrays.asList(fieldId), dataIndexMap, encryptFieldConfigs);
            // If the display field has any encryption mapping, this level returns no nodes at all.
            if (Util.isNotEmpty(encryptDataIndexMap)) {
                return new ArrayList<>();
            }

            List<Map<String, Object>> nodeDatas = new ArrayList<>();
            if (Util.isNotEmpty(TnodeDatas)) {
                List<Long> primary_idList = new ArrayList<>();
                //只保留父节点不在本批数据中的节点
                for (Map<String, Object> nodeData : TnodeDatas) {
                    primary_idList.add(Util.getLongValue(nodeData.get("primary_id")));
                }
                nodeDatas.addAll(TnodeDatas);
                for (Map<String, Object> nodeData : TnodeDatas) {
                    for (Long primary_id : primary_idList) {
                        if (Util.getLongValue(nodeData.get("pre_id")).equals(primary_id)) {
                            // Remove works on the copy nodeDatas, not on the list being iterated,
                            // so the nested loops do not throw a ConcurrentModificationException.
                            nodeDatas.remove(nodeData);
                        }
                    }
                }
            }

            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, vPrimaryField, this.pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            TreeActionDTO optSetActionDTO = new TreeActionDTO(null, vPrimaryField, this.pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);

            List<String> primaryIds = new ArrayList<>();
            for (Map<String, Object> nodeData : nodeDatas) {
                // Once the remaining expansion depth drops below zero, no nodes are built. That is
                // the limit that ends the recursion.
                if (defaultExpandedLevel >= 0) {
                    Map<String, Object> customParameters = new HashMap<>();
                    //设置初始化数据自定义参数
                    if (newActions.get("actions") instanceof Map) {
                        treeActionDTO.setActions(newActions.get("actions"));
                        treeActionDTO.setDataMap(nodeData);
                        treeActionDTO.setSearchUsedFields(false);
                        Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);

                        customParameters.putAll(actionParameter);
                        customParameters.remove("conditionFieldNames");

                        Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, Util.null2String(nodeData.get("primary_id")), null);
                        if (Util.isNotEmpty(conditionFieldValueMap)) {
                            customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                        }
                    } else if (newActions.get("actions") instanceof List) {
                        List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                        customParameters = relaceParamsValue(customParameters, actions, nodeData);
                    }

                    String formDataId = Util.null2String(nodeData.get("formDataId"));
                    String dataId = Util.null2String(nodeData.get("id"));
                    Map<String, Object> valueMap = Optional.ofNullable(dataListMap.get(dataId)).orElse(new HashMap<>());
                    if (Util.isNotEmpty(currentNodeRightInfo)) {
                        Map<String, Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
                        customParameters.put("checkRightInfo", checkRightInfo);
                    }

                    // Paging info is attached to each top-level node so the client can ask for the
                    // next page with the same childPageNum and current values.
                    if (pagination && Util.isEmpty(preIdList)) {
                        Map<String, Object> pageInfo = new HashMap<>();
                        pageInfo.put("hasMoreChild", hasMore);
                        pageInfo.put("childCurrent", current);
                        pageInfo.put("childPageNum", childPageNum);
                        customParameters.put("childPageInfo", pageInfo);
                    }

                    WeaTreeNode weaTreeNode = new WeaTreeNode();
                    // The node id is "<nodeId>_<primary_id>". Further down, the primary id is read
                    // back with split("_")[1]. If nodeId itself contains an underscore, that split
                    // would return the wrong piece.
                    weaTreeNode.setId(nodeId + "_" + nodeData.get("primary_id"));
                    String contentJson = "false";
                    String title = "";
                    if (Util.isNotEmpty(showFieldMap)) {
                        Map<String, String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
                        weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                        contentJson = "true";
                        title = getTitle(currentNode, showCardMap);
                    } else {
                        String content = getShowContent(valueMap, showMap, Util.null2String(nodeData.get("content")), isPhysicalTable);
                        String componentKey = Util.null2String(showMap.get("componentKey"));
                        if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey) || ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey)) && isPhysicalTable) {
                            if (Util.isNotEmpty(content)) {
                                content = getNumberContent(content, showMap);
                            }
                        }
                        weaTreeNode.setContent(content);
                        title = content;
                    }

                    //增加标题
                    weaTreeNode.setTitle(title);
                    customParameters.put("contentJson", contentJson);

                    //设置icon
                    String iconFidVal = iconPath;
                    if (!iconPathFlag) {
                        VformField vformField = new VformField();
                        vformField.setName(iconFieldId);
                        String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                        iconFidVal = treeDataSourceUtil.getFieldVal(valueMap, vformField, Util.isNotEmpty(imgUrl));
                        if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                            iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                        }
                    }
                    iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal, iconStyle);

                    weaTreeNode.setIcon(iconFidVal);
                    if (Util.isNotEmpty(currentNodeShowNumber)) {
                        List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(Util.null2String(nodeData.get("id")))).orElse(new ArrayList<>());
                        showNumActionDTO.setDataMap(nodeData);
                        handleShowNumData(showNumList, showNumActionDTO, dataListMap);
                        customParameters.put("showNum", showNumList);
                    }
                    optSetActionDTO.setDataMap(nodeData);
                    customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetActionDTO, Util.null2String(nodeData.get("primary_id")), dataListMap, null));
                    weaTreeNode.setCustomParameters(customParameters);

                    weaTreeNode.setParentId(Util.null2String(nodeData.get("pre_id")));
                    if (selectFieldFlag) {
                        String selectFieldVal = Util.null2String(nodeData.get("select_field"));
                        if (Util.isEmpty(selectFieldVal)) {
                            selectFieldVal = "-1";
                        }
                        // A multi-select value such as "2,5" puts the same tree node under both
                        // option 2 and option 5.
                        String[] selectOptions = selectFieldVal.split(",");
                        for (String optionId : selectOptions) {
                            List<WeaTreeNode> selectedDataIds = Optional.ofNullable(optionToDataIdMap.get(optionId)).orElse(new ArrayList<>());
                            selectedDataIds.add(weaTreeNode);
                            optionToDataIdMap.put(optionId, selectedDataIds);
                        }
                    }

                    treeData.add(weaTreeNode);
                    //保存父节点id
                    primaryIds.add(Util.null2String(nodeData.get("primary_id")));
                }
            }

            List<WeaTreeNode> childrenNode = new ArrayList<>();
            if (defaultExpandedLevel >= 0 && Util.isNotEmpty(primaryIds)) {
                //递归组装树节点
                if (!Util.isEmpty(preMap)) {
                    // Same-object hierarchy: this recurses one level deeper, using this level's
                    // primary ids as the parent ids. Passing a null selectFieldMap stops option
                    // grouping below the top.
                    childrenNode = findChildrenNode(primaryMap, showMap, preMap, defaultExpandedLevel - 1, primaryIds, nextNode, currentNode, tenantKey, compId, new ArrayList<>(), null);
                }
                if (!Util.isEmpty(nextNode)) {
                    EbTreeRuntimeContext ebTreeRuntimeContext = new EbTreeRuntimeContext();
                    // Copies this bean's properties into the context for the remote call. The
                    // thread-local filter map is set explicitly, because a ThreadLocal's value
                    // cannot cross the call.
                    BeanUtils.copyProperties(this, ebTreeRuntimeContext);
                    ebTreeRuntimeContext.setRefreshFilter(this.refreshFilter.get());

                    for (Map<String, Object> node : nextNode) {
                        // Each call receives the childrenNode gathered so far and returns the new
                        // list. The order of nextNode therefore decides how children from all
                        // linked nodes build up.
                        childrenNode = ebFormRuntimeService.nextNodeData(ebTreeRuntimeContext, Collections.singletonList(node), tenantKey, defaultExpandedLevel - 1, primaryIds, childrenNode, primaryMap, currentObjId, compId, dataSource);
                    }
                }
            }

            //递归插入根节点
            for (WeaTreeNode t : treeData) {
                if (defaultExpandedLevel >= 0) {
                    List<WeaTreeNode> children = new ArrayList<>();
                    String pramaryId = t.getId().split("_")[1];


                    List<String> allSubIds = new ArrayList<>();
                    for (WeaTreeNode child : childrenNode) {
                        String childPreId = child.getParentId();
                        // A child is attached when its parentId equals this node's primary id.
                        if (pramaryId.equals(childPreId)) {
                            children.add(child);

                            Map<String, Object> customParms = child.getCustomParameters();
                            if (Util.isNotEmpty(customParms.get("childSubIds"))) {
                                List<String> childSubIds = (List<String>) customParms.get("childSubIds");
                                allSubIds.addAll(childSubIds);

                                customParms.remove("childSubIds");
                            }
                        }
                    }

                    // A node with no children is marked as a leaf. At depth 1, found children are
                    // cleared so that the node shows as expandable but is not expanded.
                    if ((defaultExpandedLevel == 1 && children.size() == 0) || (defaultExpandedLevel > 1 && children.size() == 0)) {
                        t.setIsLeaf(true);
                    } else if (defaultExpandedLevel == 1 && children.size() > 0) {
                        children.clear();
                    }

                    t.setChildren(children);

                    // childSubIds carries the ids of the whole subtree. Each child's list is
                    // merged into its parent and then removed from the child, so only the topmost
                    // node ends up with the full list.
                    if (Util.isNotEmpty(selectTreeSub) || (includeSub.equalsIgnoreCase("true") && Util.isNotEmpty(preIdList))) {
                        allSubIds.add(pramaryId);

                        Map<String, Object> customParms = t.getCustomParameters();
                        customParms.put("childSubIds", allSubIds);
                    }
                }

            }
        }


        if (selectFieldFlag) {
            Map<String, Object> pageInfo = new HashMap<>();
            Map<String, Object> selectField = (Map<String, Object>) currentNode.get("selectField");

            TreeActionDTO selectActionDTO = new TreeActionDTO(selectField.get("actions"), null, this.pageId, compId, nodeId, TreeTypeEnum.SELECT, null, null, null, dataSource, fieldOptions, true, user);

            Map<String, Object> selectFieldActions = treeDataSourceUtil.newSortActions(selectActionDTO);
            if (pagination) {
                pageInfo.put("hasMoreChild", optionHasMore);
                pageInfo.put("childCurrent", optionCurrent);
                pageInfo.put("childPageNum", optionChildPageNum);
            }
            // This changes the caller's selectFieldMap in place by adding compId.
            selectFieldMap.put("compId", compId);
            VformField selFid = getVformField(selectFieldMap, dataSource);
            // Builds the option-group nodes around treeData. The rows are placed under each option
            // through optionToDataIdMap.
            treeDataSourceUtil.executeSelectFieldData(treeData, selFid, nodeId, selectFieldActions, fieldOptions, optionToDataIdMap, iconPath, pageInfo, Util.isEmpty(showMap), defaultExpandedLevel, compId, pageId, iconStyle, user);
        }

        return treeData;
    }

    /**
     * Builds one "?" per value and appends each value to params in the same order, so the
     * placeholders line up with the bound parameters. An empty list yields an empty string, which
     * would leave "in()" in the SQL.
     */
    private static String appendInParams(List<String> values, List<Object> params) {
        List<String> marks = new ArrayList<>();
        for (String value : values) {
            marks.add("?");
            params.add(value);
        }
        return String.join(",", marks);
    }

}
