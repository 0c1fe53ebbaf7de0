package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")

public class TreeUtil implements MultilangSetService {

    private String isinit = "";
    private List<Map<String, Object>> nodes;
    private String tenantKey;
    private String compId;
    private String pageId;
    private String extParam;
    private Long employeeId;
    private Map<String, Object> nodeRightMap;
    private List<String> orderFieldList = new ArrayList<>();
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    ObjDao objDao;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;


    /**
     * Builds the tree nodes shown under node config detailid. "0" (or "-1" when isSelectField)
     * means root: only configs with an empty parentNode become the next level. For a data node,
     * rows of the node's object are queried under supid and turned into WeaTreeNode entries, then
     * the next-level configs are placed before or after them by showOrder.
     */
    public List<WeaTreeNode> getCurrentNodeData(String detailid, String supid, String primaryKeyId, boolean isSelectField) {

        List<WeaTreeNode> tlist = new ArrayList<WeaTreeNode>();
        // Sized from tlist while it is still empty, so this is just an empty list that receives
        // the final ordered result.
        List<WeaTreeNode> newtlist = new ArrayList<WeaTreeNode>(tlist.size());
        Map<String, Object> currentNode = new HashMap<>();
        //获取当前节点的树节点信息
        for (Map<String, Object> node : nodes) {
            // Copies the matching config, so currentNode stays empty when detailid matches
            // nothing; every later lookup on it then yields empty strings.
            if (detailid.equals(node.get("id"))) {
                currentNode.putAll(node);
                break;
            }
        }
        String objId = "";
        Map<String, Object> primaryKey = null;
        List<Map<String, Object>> nextLevelNodes = new ArrayList<>();
        for (Map<String, Object> node : nodes) {
            // Root requests collect top-level configs; other requests collect configs whose
            // parentNode is detailid. Each is copied so later changes do not touch the shared
            // nodes list.
            if ("0".equals(detailid) || ("-1".equals(detailid) && isSelectField)) {
                if ("".equals(node.get("parentNode"))) {
                    Map<String, Object> nextLevelNode = new HashMap<>();
                    nextLevelNode.putAll(node);
                    nextLevelNodes.add(nextLevelNode);
                }
            } else if (detailid.equals(node.get("parentNode"))) {
                Map<String, Object> nextLevelNode = new HashMap<>();
                nextLevelNode.putAll(node);
                nextLevelNodes.add(nextLevelNode);
            }
        }
        //排除卡片模式没有设置显示字段id,却设置了显示字段
        String showFieldId = Util.null2String(currentNode.get("showField"));
        String isCardMode = Util.null2String(currentNode.get("isCardMode"));
        // In card mode with card fields set but no showField, a placeholder id "1" lets the data
        // query below run; card content comes from showFieldCard later, not from this id.
        if ("true".equals(isCardMode) && Util.isNotEmpty(currentNode.get("showFieldCard")) && Util.isEmpty(showFieldId)) {
            Map<String , Object> showFieldCard = (Map<String, Object>) currentNode.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                showFieldId = "1";
            }
        }
        // Data is queried only for a real node with a display field. Root and empty ids skip
        // straight to the next-level handling, leaving objId empty and primaryKey null.
        if (!"".equals(detailid) && !"0".equals(detailid) && !"-1".equals(detailid) && Util.isNotEmpty(showFieldId)) {
            // nodeRightMap carries per-node row counts between calls on this prototype-scoped
            // instance, so it is created lazily and never reset here.
            if (nodeRightMap == null) {
                nodeRightMap = new HashMap<>();
            }
            JSONObject params = getBaseParams(currentNode);
            objId = Util.null2String(params.getString("mainId"));
            //id字段
            primaryKey = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("primaryKey"))), tenantKey);
            //显示字段
            Map<String, Object> showfield = fieldPublicDao.getFieldByIdMap(Util.getLongValue(showFieldId), tenantKey);
            //选项清单字段
            Map<String, Object> selectFieldMap = new HashMap<>();
            String enableSelectGroup = Util.null2String(currentNode.get("enableSelectGroup"));
            String optionId = "";
            // Grouping by option list: supid actually carries the chosen option id, moved to
            // optionId. The parent filter then sees supid "0", and no next-level configs are shown
            // under option groups.
            if ("true".equals(enableSelectGroup) && isSelectField) {
                String selectFieldId = "";
                if (Util.isNotEmpty(currentNode.get("selectField"))) {
                    Map<String, Object> selectField = (Map<String, Object>) currentNode.get("selectField");
                    selectFieldId = Util.null2String(selectField.get("fieldId"));
                }
                selectFieldMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(selectFieldId), tenantKey);
                optionId = supid;
                supid = "0";
                nextLevelNodes.clear();
            }
            List<Map<String, Object>> orders = (List<Map<String, Object>>) currentNode.get("orderFields");
            //图标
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
                    Map<String, Object> iconFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap<>());
                    iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
                }
                // Icon taken from a field only when iconPathFlag is explicitly false; a missing
                // flag keeps the static path.
                if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                    iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
                }
                if(Util.isNotEmpty(icon.get("style"))){
                    iconStyle = (Map)icon.get("style");
                }
            }
            //添加加密字段-显示字段(待完成)
            Long fieldId = Util.getLongValue(Util.null2String(showfield.get("fieldId")));
            // Maps the display field to the "content" alias so the encryption helper can tell
            // whether that column is encrypted.
            Map<Long, String> dataIndexMap = new HashMap<>();
            dataIndexMap.put(fieldId, "content");
            List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey, Arrays.asList(fieldId));
            Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(tenantKey, Arrays.asList(fieldId), dataIndexMap, encryptFieldConfigs);
            String selectSql = "";
            String rightSql = "";
            Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
            boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));
            String sqlFrom = "";
            Map<String, Object> dataSet = (Map<String, Object>) currentNode.get("dataset");
            boolean noRightLimit = isNoRightLimit(dataSet);
            // Physical tables select from their own table; otherwise rows live in the shared
            // ebdf_data store, and rightSql is built for the later permission check.
            if (isPhysical) {
                String backFields = getPhysicalSelectSql(obj, primaryKey, showfield, new HashMap<>(), new HashMap<>(), selectFieldMap);
                sqlFrom = getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                selectSql = backFields;
                rightSql = backFields + sqlFrom;
            } else {
                selectSql = getSelectSql(objId, primaryKey, showfield, selectFieldMap);
                sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                rightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + tenantKey +
                        "' and delete_type = 0 and obj_id = " + objId;
            }
            //树节点配置-数据集节点过滤条件
            RefreshTreeDTO filterDTO = null;
            // Per-request filters from a tree refresh are keyed by node config id and held in a
            // ThreadLocal set by the caller.
            if (Util.isNotEmpty(refreshFilter.get())) {
                Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
                filterDTO = refreshTreeDTOMap.get(Util.null2String(currentNode.get("id")));
            }
            //拼接查询条件
            String sqlWhere = "";
            //前端传入的查询条件
            sqlWhere += getSqlWhere(objId, currentNode, filterDTO);

            //拼接排序字段
            StringBuilder orderBy = getOrderBy(Util.getLongValue(objId), orders);
            // Order columns are appended to the select list so that the order by built above can
            // refer to them.
            if (Util.isNotEmpty(orderFieldList)) {
                selectSql += "," + String.join(",", orderFieldList);
            }

            Map<String, Object> prevPointer = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(currentNode.get("prevPointer"))), tenantKey);
            String tableSup = "";
            String tableSupType = "";
            if (prevPointer != null) {
                tableSup = Util.null2String(prevPointer.get("fieldId"));
                tableSupType = Util.null2String(prevPointer.get("componentKey"));
            }
            //设置了上级指针字段时，按上级数据过滤
            if (prevPointer != null && prevPointer.size() > 0){
                String fieldName = "";
                if (isPhysical) {
                    fieldName = getPhysicalFieldName(obj, tableSup, tableSupType);
                }else{
                    fieldName = getFieldName(objId, tableSup, tableSupType);
                }
                if ("true".equals(enableSelectGroup) && isSelectField) {
                    if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())){
                        sqlWhere += "  and ("+fieldName+" is null or " + fieldName + "::text = '') ";
                    } else {
                        sqlWhere += "  and ("+fieldName+" is null or " + fieldName + " = '') ";
                    }
                }  else if((supid.equals("") || supid.equals("0")) && isinit.equals("true")){
                    sqlWhere += " and ("+fieldName+" = '0' or "+fieldName+" is null or "+fieldName+" = '') ";
                }else{
                    sqlWhere += " and ("+fieldName+" = '"+ SecurityUtil.ecodeForSql(supid) +"') ";
                }
            }else{
                // Without a parent pointer, data rows appear only at the initial top level; at
                // deeper levels "1=2" returns nothing unless isSelectField is set.
                if(!(supid.equals("") || supid.equals("0")) || !isinit.equals("true") ){
                    if (!isSelectField) {//查0节点或-1节点时 不走此判断
                        sqlWhere += " and 1=2 ";//上级指针字段是单行文本--无子节点
                    }
                }
            }
            boolean tableType = isPhysical;
            sqlWhere += appendClassificationSqlWhere(Util.getLongValue(objId),tableType);
            selectSql += " " + sqlFrom + " " + sqlWhere;
            // Option filtering wraps the whole query so select_field can be tested as an output
            // column. Physical tables match by substring, which allows multi-value storage. "-1"
            // selects rows with no option.
            if ("true".equals(enableSelectGroup) && isSelectField  && Util.isNotEmpty(optionId)) {
                String selectFieldWhere = "";
                if (isPhysical) {
                    selectFieldWhere += " and select_field like '%" + SecurityUtil.ecodeForSql(optionId) + "%'";
                }else{
                    selectFieldWhere += " and select_field = '" + SecurityUtil.ecodeForSql(optionId) + "'";
                }
                if ("-1".equals(optionId)) {
                    selectFieldWhere = " and (select_field is null or select_field = '')";
                }
                selectSql = "select * from ("+selectSql+") t where 1=1 "+selectFieldWhere;
            }
            selectSql += " " + orderBy.toString();
            List<Map<String, Object>> datas = new ArrayList<>();
            //每个子节点所有数据超过最大限制（1000）时，不走具体的数据查询，包含权限判断，动作的获取
            int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(Util.null2String(currentNode.get("id")) + "_nodeDataCount")), 0);
            int nodeNums = 1000 - totalCount;
            if (nodeNums > 0) {
                //走查询接口
                Page<Map<String, Object>> page = new Page(1L, nodeNums);
                List<Object> paramsList = new ArrayList<>();
                ebBaseSelectService.executePageSelectSql(page, selectSql, paramsList, obj, employeeId, tenantKey);
                if (Util.isNotEmpty(page.getRecords())) {
                    List<Map<String, Object>> currentData = page.getRecords();
                    datas.addAll(currentData);
                    // Later code reads columns such as formDataId and primary_id, so keys are made
                    // case-insensitive across databases.
                    datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
                    nodeRightMap.put(Util.null2String(currentNode.get("id")) + "_nodeDataCount", currentData.size() + totalCount);
                }
            }
            //若有加密字段-显示字段时，当前节点下就不显示数据，避免明文出现，待完成
            if (Util.isNotEmpty(encryptDataIndexMap)) {
                return new ArrayList<>();
            }
            String nodeId = Util.null2String(currentNode.get("id"));
            List<Map<String, Object>> dataList = getCurrentDatas(
                    obj, datas, employeeId, tenantKey, currentNode
            );
            // Rows are indexed by id; on duplicate ids the first row wins.
            Map<String, Map<String, Object>> dataListMap = dataList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (v1, v2) -> v1));
            DataSource dataSource = treeDataSourceUtil.getDataSource(currentNode);
            VformField vPrimaryField = getVformField(primaryKey, dataSource);
            SimpleEmployee user = new SimpleEmployee();
            user.setId(employeeId);
            user.setTenantKey(tenantKey);
            // newSortActions reads this node's rows from the ThreadLocal, so it must be set just
            // before the call and removed right after, so no rows leak to later work on the pooled
            // thread.
            treeDataSourceUtil.threadNodeData.set(dataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(currentNode.get("action"), vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null, dataSource, null,true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
            treeDataSourceUtil.threadNodeData.remove();
            List<Long> formDataIdList = datas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());
            Map<String, Map<String, Object>> currentNodeRightInfo = null;
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(currentNode.get("nodeOperateSet"))) {
                Map<String, Object> nodeOperateSet = (Map<String, Object>) currentNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                String currentNodeId = Util.null2String(currentNode.get("id"));
                // Permission info per formDataId is built only when enableRightSet is "true", in
                // any letter case; the parent pointer's field rights are added only if rows and a
                // pointer exist.
                if (enableRightSet.equalsIgnoreCase("true")) {
                    Map<String, Object> preFieldRight = new HashMap<>();
                    if (Util.isNotEmpty(datas) && Util.isNotEmpty(prevPointer)) {
                        preFieldRight = getFieldRightMap(obj, datas, prevPointer);
                    }
                    currentNodeRightInfo = checkTreeRight(obj, rightSql, datas, preFieldRight, currentNodeId, nextLevelNodes, nodeOperateSet);
                }
                //显示数值
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, dataList, objId, currentNodeId, primaryKey, compId, pageId, tenantKey, dataSource);
                }
                //动作按钮
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = treeDataSourceUtil.handleOptionSet(optionSet, dataList, currentNodeId, vPrimaryField, compId, pageId, dataSource, user);
                }
            }
            Map<String, Map<String, String>> showFieldMap = new HashMap<>();
            if ("true".equals(isCardMode) && Util.isNotEmpty(datas)) {
                Map<String, Object> showFieldCard = (Map<String, Object>) currentNode.get("showFieldCard");
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("nodeId", Util.null2String(currentNode.get("id")));
                showFieldMap = getShowFieldCardInfo(showFieldCard, obj, formDataIdList, datas, null, extParam);
            }
            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null, dataSource, null, false, user);
            TreeActionDTO optionSetActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList(), new ArrayList(), null, dataSource, null, false, user);
            for (Map<String, Object> data : datas) {
                Map<String, Object> customParameters = new HashMap<>();
                // A map of actions is resolved per row with that row's data; a list of actions
                // only has placeholder values replaced from the row.
                if (newActions.get("actions") instanceof Map) {
                    treeActionDTO.setActions(newActions.get("actions"));
                    treeActionDTO.setDataMap(data);
                    treeActionDTO.setSearchUsedFields(false);
                    Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                    customParameters.putAll(actionParameter);
                    //自定义参数取conditionFieldNames没有任何意义，这里删除
                    customParameters.remove("conditionFieldNames");

                    // 解析联动字段参数值, 赋值给自定义属性conditionFieldValueMap
                    Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, Util.null2String(data.get("primary_id")), null);
                    if (Util.isNotEmpty(conditionFieldValueMap)) {
                        customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                    }
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                    customParameters = relaceParamsValue(customParameters, actions, data);
                }
                WeaTreeNode weaTreeNode = new WeaTreeNode();
                // Tree-style rows expose primaryKey; table-style rows have primary_id, with
                // primaryKey_id preferred when present. The node id joins detailid and this value,
                // for example "12_345".
                String primary_id = Util.null2String(data.get("primaryKey")); //树型
                if (data.containsKey("primary_id")) {
                    primary_id = Util.null2String(data.get("primaryKey_id"));
                    if (Util.isEmpty(primary_id)) {
                        primary_id = Util.null2String(data.get("primary_id")); //表格
                    }
                }
                weaTreeNode.setId(detailid + "_" + primary_id);
                String formDataId = Util.null2String(data.get("formDataId"));
                String dataId = Util.null2String(data.get("id"));
                Map<String, Object> valueMap = Optional.ofNullable(dataListMap.get(dataId)).orElse(new HashMap<>());
                // Tells the front end whether content is card JSON or plain text.
                String contentJson = "false";
                String title = "";
                if (Util.isNotEmpty(showFieldMap)) {
                    Map<String, String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
                    weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                    contentJson = "true";
                    title = getTitle(currentNode, showCardMap);
                } else {
                    String content = getShowContent(valueMap, showfield, Util.null2String(data.get("content")), isPhysical);
                    String componentKey = Util.null2String(showfield.get("componentKey"));
                    // Number and money values from physical tables are reformatted to the field's
                    // number format.
                    if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey) || ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey))
                            && isPhysical && Util.isNotEmpty(content)) {
                        content = getNumberContent(content, showfield);
                    }
                    weaTreeNode.setContent(content);
                    title = content;
                }
                customParameters.put("contentJson", contentJson);
                weaTreeNode.setTitle(title);
                weaTreeNode.setIsLeaf(checkHaveChildrenForCurrentNode(detailid, primary_id));
                //如果图标从字段取值，则取字段的值
                String iconFidVal = iconPath;
                if (!iconPathFlag) {
                    VformField vformField = new VformField();
                    vformField.setName(iconFieldId);
                    String imgUrl = treeDataSourceUtil.getIconIdOrName(iconComponentKey);
                    iconFidVal = treeDataSourceUtil.getFieldVal(valueMap, vformField, Util.isNotEmpty(imgUrl));
                    // The component key inside the icon template is replaced with the row's field
                    // value to form the image reference.
                    if (Util.isNotEmpty(imgUrl) && Util.isNotEmpty(iconFidVal)) {
                        iconFidVal = imgUrl.replace(iconComponentKey, iconFidVal);
                    }
                }
                iconFidVal = treeDataSourceUtil.getIconJson(iconPathFlag, iconFidVal,iconStyle);
                weaTreeNode.setIcon(iconFidVal);
                if (Util.isNotEmpty(currentNodeRightInfo)) {
                    Map<String, Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
                    customParameters.put("checkRightInfo", checkRightInfo);
                }
                if (Util.isNotEmpty(currentNodeShowNumber)) {
                    // Optional.of fails if the row has no entry in the show-number map, so every
                    // row id must appear in handleShowNumber's result.
                    List<Map<String, Object>> showNumList = Optional.of(currentNodeShowNumber.get(Util.null2String(data.get("id")))).orElse(new ArrayList<>());
                    showNumActionDTO.setDataMap(data);
                    handleShowNumData(showNumList, showNumActionDTO, dataListMap);
                    customParameters.put("showNum", showNumList);
                }
                optionSetActionDTO.setDataMap(data);
                customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optionSetActionDTO, dataId, dataListMap, null));
                weaTreeNode.setCustomParameters(customParameters);
                tlist.add(weaTreeNode);
            }
        }
        //以下处理下一级节点，按显示顺序决定与当前数据的先后
        double currOrder = Util.getDoubleValue(Util.null2String(currentNode.get("showOrder")));
        double subOrder = 0;
        // Ordering uses a next-level showOrder only when there is exactly one next-level config;
        // otherwise subOrder is 0, and the next-level configs come first only when the current
        // node's showOrder is above 0.
        if (nextLevelNodes.size() == 1) {
            subOrder = Util.getDoubleValue(Util.null2String(nextLevelNodes.get(0).get("showOrder")));
        }
        String supPrimaryKey = "";
        String supPrimaryKeyType = "";
        if (primaryKey != null && primaryKey.containsKey("fieldId")) {
            supPrimaryKey = Util.null2String(primaryKey.get("fieldId"));
            supPrimaryKeyType = Util.null2String(primaryKey.get("componentKey"));
        }
        DataSource dataSource = treeDataSourceUtil.getDataSource(currentNode);
        // Next-level configs with a lower showOrder go before this node's data rows; otherwise
        // they follow them.
        if (subOrder < currOrder) {
            newtlist = getNextLevelData(newtlist, nextLevelNodes, detailid, supid, supPrimaryKey, supPrimaryKeyType, objId, isSelectField, dataSource);
            newtlist.addAll(tlist);
        } else {
            tlist = getNextLevelData(tlist, nextLevelNodes, detailid, supid, supPrimaryKey, supPrimaryKeyType, objId, isSelectField, dataSource);
            newtlist.addAll(tlist);

        }
        return newtlist;
    }
}
