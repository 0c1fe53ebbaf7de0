package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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

    private List<Map<String, Object>> nodes; //节点配置的list形式，方便查询节点信息

    private String tenantKey; //租户key

    private String compId; //组件id

    private String pageId;//页面id

    private String extParam;//扩展参数

    private Long employeeId; //用户id

    private Map<String, Object> nodeRightMap; //节点权限的详细信息：如节点有多少条数据是可编辑的，可查看的，可删除的等等，最大显示数量

    private List<String> orderFieldList = new ArrayList<>(); //所有字段排序的值的字段，如有日期字段，便于获取日期格式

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

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private DataSetService dataSetService;

    public List<WeaTreeNode> getNextLevelTreeNode(List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, boolean isSelectField, DataSource subDataSource) {
        JSONObject params = getBaseParams(nextLevelNode);
        String nodeId = Util.null2String(nextLevelNode.get("id"));
        String objId = Util.null2String(params.getString("mainId"));
        //主键字段
        Map<String, Object> primaryKey = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("primaryKey"))), tenantKey);
        String showFid = Util.null2String(nextLevelNode.get("showField"));
        //源表单的树节点如果配置为卡片类型，则展示字段，先不展示本身的字段，默认展示为第一个节点的值
        String isCardMode = Util.null2String(nextLevelNode.get("isCardMode"));//节点是否为卡片模式

        // A card-mode node with card fields but no showField gets the placeholder id "1", so that
        // the later showfield lookup and the non-empty checks still let rows be loaded.
        if (Util.isNotEmpty(nextLevelNode.get("showFieldCard")) && "true".equals(isCardMode) && Util.isEmpty(showFid)) {
            Map<String, Object> showFieldCard = (Map<String, Object>) nextLevelNode.get("showFieldCard");
            List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isNotEmpty(fieldInfoList)) {
                showFid = "1";
            }
        }

        if(nodeRightMap==null){
            nodeRightMap = new HashMap<>();
        }

        DataSource dataSource = treeDataSourceUtil.getDataSource(nextLevelNode);

        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);

        //显示的字段
        Map<String, Object> showfield = fieldPublicDao.getFieldByIdMap(Util.getLongValue(showFid), tenantKey);
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextLevelNode);
        //关联源表单字段
        Map<String, Object> parentField = ebFormRuntimeService.getFieldById(Util.getLongValue(Util.null2String(nextLevelNode.get("parentField"))),appId,tenantKey);

        //选择字段信息
        Map<String, Object> selectFieldMap = new HashMap<>();
        String enableSelectGroup = Util.null2String(nextLevelNode.get("enableSelectGroup"));//是否选择子节点的分组条件
        if ("true".equals(enableSelectGroup) && Util.isNotEmpty(nextLevelNode.get("selectField"))) {
            Map<String, Object> selectField = (Map<String, Object>) nextLevelNode.get("selectField");
            String selectFieldId = Util.null2String(selectField.get("fieldId"));
            selectFieldMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(selectFieldId), tenantKey);
        }

        //如果配置显示字段为被加密字段，则不显示值直接返回原list
        if (encryptHelper.isEbuilderEncrypt(tenantKey) && Util.isNotEmpty(showfield)) {
            Long showFieldId = Util.getLongValue(Util.null2String(showfield.get("fieldId")));
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, Collections.singletonList(showFieldId));
            if (Util.isNotEmpty(encryptFieldIds)) {
                return tlist;
            }
        }

        //关联的上级节点字段
        String supNodeField = "";
        String supNodeFieldType = "";
        if (parentField != null) {
            supNodeField = Util.null2String(parentField.get("fieldId"));
            supNodeFieldType = Util.null2String(parentField.get("componentKey"));
        }
        //关联的下级节点字段
        Map<String, Object> associatedField = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("associatedField"))), tenantKey);

        String nodeField = "";
        String nodeFieldType = "";
        if (associatedField != null) {
            nodeField = Util.null2String(associatedField.get("fieldId"));
            nodeFieldType = Util.null2String(associatedField.get("componentKey"));
        }
        boolean issame = true;
        // issame decides how children are matched. When true, the child link field is compared
        // directly with supid. When false, the parent's link field values are looked up first. The
        // comparison ignores case, and supPrimaryKey must not be null.
        if (!supPrimaryKey.equalsIgnoreCase(supNodeField)) {//节点的关联字段和上级节点的主键字段不同
            issame = false;
        }
        List<Map<String, Object>> orders = (List<Map<String, Object>>) nextLevelNode.get("orderFields");//排序字段
        //分组的时候，分组的选项
        List<Map<String, Object>> fieldOptions = new ArrayList<>();

        //分组的时候，获取分组选项与选项下数据对应
        Map<String, Map<String, Object>> fieldOptionMap = new HashMap<>();
        Map<String, List<WeaTreeNode>> optionToDataIdMap = new HashMap<>();

        boolean selectFieldFlag = false;
        //未开启分组，且detailid与supid都为-1时，不显示
        if (enableSelectGroup.equalsIgnoreCase("false") && "-1".equals(detailid) && "-1".equals(supid)) {
            List<WeaTreeNode> weaTreeNodes = new ArrayList<>();
            return weaTreeNodes;
        }
        // Grouping needs three things: a selection field config, the isSelectField flag and
        // enableSelectGroup set to "true". Options are only loaded below a real node (ids not
        // "-1"); the top level gets only the "ungrouped" option with id "-1".
        if (Util.isNotEmpty(selectFieldMap) && isSelectField && enableSelectGroup.equalsIgnoreCase("true")) {//需要分组
            String selectFieldId = Util.null2String(selectFieldMap.get("fieldId"));//选择字段fieldId
            if (!"-1".equals(detailid) && !"-1".equals(supid)) {//获取选项内容
                String otherProperties = Util.null2String(MapUtil.getObjectIgnoreCase(selectFieldMap, "otherProperties"));
                boolean hasTemplate = false;
                Long templateId = 0L;//模板id
                if (Util.isNotEmpty(otherProperties)) {
                    JSONObject otherPropertiesJson = JSONObject.parseObject(otherProperties);
                    hasTemplate = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(com.zalmevel.ebuilder.form.common.utils.Util.null2String((Object) otherPropertiesJson.get("hasTemplate")))
                            || com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(otherPropertiesJson.get("templateId"));
                    templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
                }
                // A template on the selection field takes priority over the field's own options,
                // and is used when either hasTemplate is set or a templateId is present.
                if (hasTemplate) {//应用了模板
                    List<FormDataTemplateDetailDto> templateValues = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, tenantKey);
                    if (templateValues != null && templateValues.size() > 0) {
                        for (FormDataTemplateDetailDto templateDetailDto : templateValues) {
                            fieldOptions.add(MapUtil.constructMap("id", templateDetailDto.getValueKey(), "optionName", templateDetailDto.getName()));
                        }
                    }
                } else {
                    fieldOptions.addAll((Collection) Optional.ofNullable(fieldDao.getOptionByFieldId(selectFieldId, tenantKey)).orElse(new ArrayList<>()));
                }
            }
            Map<String, Object> notSelected = new HashMap<>();
            notSelected.put("id", "-1");
            notSelected.put("optionName", SystemEnv.getHtmlLabelName(92003L, "未分组"));
            fieldOptions.add(notSelected);
            // Option ids must be unique: toMap has no merge function and throws on a duplicate id,
            // including a real option with id "-1".
            fieldOptionMap.putAll(fieldOptions.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e)));
            selectFieldFlag = true;
        }

        String selectSql = "";
        String rightSql = "";
        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
        //展示的图标信息
        Map<String, Object> icon = (Map<String, Object>) nextLevelNode.get("icon");
        String iconPath = "";
        String iconFieldId = "";
        String iconComponentKey = "";
        boolean iconPathFlag = true;//图标是否为路径，false时取字段值
        Map<String, Object> iconStyle = new HashMap<>();//图标样式
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
            iconFieldId = Util.null2String(icon.get("iconField"));
            if (Util.isNotEmpty(iconFieldId)) {
                Map<String, Object> iconFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(iconFieldId), tenantKey)).orElse(new HashMap<>());
                iconComponentKey = Util.null2String(iconFieldMap.get("componentKey"));
            }
            if (Util.isNotEmpty(icon.get("iconPathFlag"))) {
                iconPathFlag = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(icon.get("iconPathFlag")));
            }
            if (Util.isNotEmpty(icon.get("style"))) {
                iconStyle = (Map<String, Object>) icon.get("style");
            }
        }

        List<WeaTreeNode> newtList = new ArrayList<>();

        if (Util.isNotEmpty(showfield)) {

            boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));

            //取值方式，selectSql,sqlFrom,sqlWhere,orderBy
            String sqlFrom = "";

            Map<String, Object> dataSet = (Map<String, Object>) nextLevelNode.get("dataset");
            boolean noRightLimit = isNoRightLimit(dataSet);

            String backFields;
            if (isPhysical) {
                backFields = getPhysicalSelectSql(obj, primaryKey, showfield, new HashMap<>(), new HashMap<>(), selectFieldMap);//专属表单通过主键做关联，查询的时候关联查询
                // The trailing " where 1=1 " lets every later condition be added as " and ...".
                sqlFrom = getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                selectSql = backFields;
                rightSql = backFields + sqlFrom;
            } else {
                backFields = getSelectSql(objId, primaryKey, showfield, selectFieldMap);
                sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
                selectSql = backFields;
                // For shared-table forms, the rights query reads ebdf_data for this tenant and
                // object, limited to rows that are not deleted (delete_type = 0).
                rightSql = "select id,form_data_id as formDataId from ebdf_data where tenant_key = '" + tenantKey + "' and delete_type = 0 and obj_id = " + objId;
            }

            RefreshTreeDTO filterDTO = null;
            // A per-thread refresh filter, keyed by node id, is passed into the where clause when
            // one is present.
            if (Util.isNotEmpty(refreshFilter.get())) {
                Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
                filterDTO = refreshTreeDTOMap.get(nodeId);
            }
            String sqlWhere = "";
            sqlWhere += getSqlWhere(objId, nextLevelNode, filterDTO);//3.获取sql中的where子句（包含数据范围）
            StringBuilder orderBy = getOrderBy(Util.getLongValue(objId), orders);//4.排序内容
            // Any order-by columns that getOrderBy registered in orderFieldList are also selected,
            // so the ordered values are in the result rows.
            if (Util.isNotEmpty(orderFieldList)) {
                selectSql = selectSql + ","+ String.join(",", orderFieldList);
            }
            Map<String, Object> prevPointer = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("prevPointer"))), tenantKey);

            String tableSup = "";
            String tableSupType = "";
            if (prevPointer != null) {
                tableSup = Util.null2String(prevPointer.get("fieldId"));
                tableSupType = Util.null2String(prevPointer.get("componentKey"));
            }
            String fieldName = "";

            if (isPhysical) {
                fieldName = getPhysicalFieldName(obj, tableSup, tableSupType);
            } else {
                fieldName = getFieldName(objId, tableSup, tableSupType);
            }

            // 源表单的父节点，数据的关联节点字段
            List<String> parentFidValList = new ArrayList<>();
            // When the node's link field is not the parent's primary key, the parent row is read
            // from the parent data source by its primary key (supid), and the value of the link
            // field is collected instead. Those values become the filter for child rows below.
            if(!issame){
                // 源表单父节点字段值，节点字段是点击节点的主键，非同一个字段
                VformField subParentFid = getVformField(parentField, subDataSource);
                // 源表单父节点的主键字段
                VformField subPrimaryFid = vformUtil.getVformFieldById(supPrimaryKey, subDataSource);
                List<String> subValList = new ArrayList<String>();
                subValList.add(supid);
                QueryDto supQueryDto = getQueryDto(subDataSource,subParentFid,subPrimaryFid,subValList);

                String sourceType = subDataSource.getDsSourceType();
                Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), supQueryDto)).orElse(new HashMap<>());

                List<Map<String, Object>> subDatas = Optional.ofNullable((List<Map<String, Object>>) currentData.get("list")).orElse(new ArrayList<>());
                if(Util.isNotEmpty(subDatas)) {
                    subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
                }

                for (Map<String, Object> subData : subDatas) {
                    String fieldVal = treeDataSourceUtil.getFieldVal(subData, subParentFid, true);
                    treeDataSourceUtil.getFieldVal(subData, subPrimaryFid, true);
                    parentFidValList.add(fieldVal);
                }
            }

            if (prevPointer != null && prevPointer.size() > 0) {//有上级指针字段时，只取顶级数据，并根据父节点的关联字段值查询子节点
                // The parent-pointer condition keeps only top-level rows: those whose pointer is
                // '0', null or empty. It is always added, including when children are filtered by
                // the parent link.
                if (("0".equals(detailid) && "0".equals(supid)) || (selectFieldFlag && "-1".equals(detailid) && "-1".equals(supid))) {//获取父级节点
                    sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                } else {//需要关联父节点的字段
                    if (nodeField == null) {
                        sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                    } else {
                        String nodeFieldName = "";
                        String supNodeFieldName = "";
                        String supPrimaryKeyName = "";
                        if (isPhysical) {
                            nodeFieldName = getPhysicalFieldName(obj, nodeField, nodeFieldType);
                            supNodeFieldName = getPhysicalFieldName(obj, supNodeField, supNodeFieldType);
                            supPrimaryKeyName = getPhysicalFieldName(obj, supPrimaryKey, supPrimaryKeyType);
                        } else {
                            nodeFieldName = getFieldName(objId, nodeField, nodeFieldType);
                            supNodeFieldName = getFieldName(objId, supNodeField, supNodeFieldType);
                            supPrimaryKeyName = getFieldName(objId, supPrimaryKey, supPrimaryKeyType);
                        }
                        sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                        if(issame){
                            sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "' )";
                        }else{
                            if(Util.isNotEmpty(parentFidValList)){
                                // Several parent values are joined with commas and compared as one
                                // string, so the filter matches only a child whose field holds
                                // exactly that joined text. When no parent value was found, "1=2"
                                // makes the query return no rows.
                                String parentFidVal = String.join(",", parentFidValList);
                                sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(parentFidVal) + "') ";
                            } else {
                                sqlWhere += " and 1=2 ";
                            }
                        }
                    }
                }
            } else {
                // At the root (detailid and supid both "0"), no parent filter is applied.
                if ("0".equals(detailid) && "0".equals(supid)) {//如果是根节点，则不管数据是否有父节点，都获取顶级节点
                } else if ("-1".equals(detailid)) {//分组显示，此时父级节点id与选项对应

                } else if (parentField != null) {//获取子节点,上级节点
                    String nodeFieldName = "";
                    String supNodeFieldName = "";
                    String supPrimaryKeyName = "";
                    boolean supIsPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(supObjId));
                    objDao.selectByPrimaryKey(Util.getLongValue(supObjId), tenantKey);//父级节点

                    if (isPhysical) {
                        nodeFieldName = getPhysicalFieldName(obj, nodeField, nodeFieldType);
                    } else {
                        nodeFieldName = getFieldName(objId, nodeField, nodeFieldType);
                    }
                    if (supIsPhysical) {
                        supNodeFieldName = getPhysicalFieldName(obj, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getPhysicalFieldName(obj, supPrimaryKey, supPrimaryKeyType);
                    } else {
                        supNodeFieldName = getFieldName(objId, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getFieldName(objId, supPrimaryKey, supPrimaryKeyType);
                    }
                    if (issame) {
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "' )";
                    } else {
                        if(Util.isNotEmpty(parentFidValList)){
                            String parentFidVal = String.join(",", parentFidValList);
                            sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(parentFidVal) + "') ";
                        } else {
                            sqlWhere += " and 1=2 ";
                        }
                    }
                }
            }

            String rootNodeValues = Util.null2String(nextLevelNode.get("rootNodeValues"));

            List<Object> rootNodeParams = new ArrayList<>();
            // Root node values go through system variable parsing first, then are split on commas.
            // Blank entries are dropped, so ", ," yields no placeholders and the branch below adds
            // "1=2" to return nothing rather than an empty IN list.
            if(!"".equals(rootNodeValues)){
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                List<String> rootNodeHolders = new ArrayList<>();
                for (String rootNodeValue : Util.null2String(rootNodeValues).split(",")) {
                    String value = rootNodeValue.trim();
                    if (!value.isEmpty()) {
                        rootNodeHolders.add("?");
                        rootNodeParams.add(toRootNodeParam(value));
                    }
                }
                if (rootNodeHolders.isEmpty()) {
                    sqlWhere += " and 1=2 ";
                } else {
                    sqlWhere += " and id in ("+ String.join(",", rootNodeHolders) +") ";
                }
            }

            selectSql = selectSql + " " + sqlFrom + " " + sqlWhere;
            if ("true".equals(enableSelectGroup) && "-1".equals(detailid)) {//分组
                // In grouping mode at the top level (detailid "-1"), only rows whose select_field
                // is empty are kept; they belong to the "ungrouped" bucket. The wrapper relies on
                // getSelectSql/getPhysicalSelectSql exposing the selection field as select_field.
                selectSql = "select * from (" + selectSql + ") t where (select_field is null or select_field = '')";
            }
            // ORDER BY is appended after the grouping wrapper so that it applies to the outer
            // query.
            selectSql = selectSql + " " + orderBy;

            List<Map<String, Object>> datas = new ArrayList<>();
            int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(nodeId + "_nodeDataCount")), 0);
            // At most 1000 rows are loaded per node across calls: the running total is kept in
            // nodeRightMap under "<nodeId>_nodeDataCount". Example: with 940 already loaded the
            // page size is 60, and at 1000 or more no query runs and the node gets no rows.
            int nodeNums = 1000 - totalCount;
            if (nodeNums > 0) {
                Page<Map<String, Object>> page = new Page<>(1L, nodeNums);
                // The parameter list is built from rootNodeParams so that its order matches the
                // "?" placeholders added to sqlWhere for the root node values; nothing else in
                // selectSql is bound.
                List<Object> paramsList = new ArrayList<>(rootNodeParams);
                ebBaseSelectService.executePageSelectSql(page, selectSql, paramsList, obj, employeeId, tenantKey);
                if (Util.isNotEmpty(page.getRecords())) {
                    List<Map<String, Object>> currentData = page.getRecords();
                    datas.addAll(currentData);
                    datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
                    // The count grows only when the page returned rows, so an empty result leaves
                    // the budget unchanged for later calls.
                    nodeRightMap.put(nodeId + "_nodeDataCount", (currentData.size() + totalCount));
                }
            }

            List<Map<String, Object>> dataList = getCurrentDatas(obj, datas, employeeId, tenantKey, nextLevelNode);
            // Rows are indexed by id. On a duplicate id the first row is kept, so toMap cannot
            // fail here.
            Map<String, Map<String, Object>> dataListMap = dataList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> e, (v1, v2) -> v1));

            VformField vPrimaryField = getVformField(primaryKey, dataSource);
            // The node's rows are published on a thread-local only while the actions are sorted,
            // then removed right away. This keeps them from leaking to later requests on a pooled
            // thread.
            this.treeDataSourceUtil.threadNodeData.set(dataList);
            TreeActionDTO treeActionDTO = new TreeActionDTO(nextLevelNode.get("action"), vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, true, user);
            Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);//每个节点行内事件中同一字段涉及的类型次数
            this.treeDataSourceUtil.threadNodeData.remove();
            List<Long> formDataIdList = datas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());

            Map<String,Object> preFieldRight = new HashMap<>();//关联源表单相关权限配置
            if (Util.isNotEmpty(datas) && Util.isNotEmpty(prevPointer)) {
                preFieldRight = getFieldRightMap(obj, datas, prevPointer);
            }

            /**下个级别节点权限对象,节点权限配置新接口所需要*/
            List<Map<String, Object>> nextNodes = new ArrayList<>();
            for (Map<String, Object> node : nodes) {
                String parentNode = Util.null2String(node.get("parentNode"));
                if (nodeId.equals(parentNode)) {
                    Map<String, Object> nextLevelNodeInfo = new HashMap<>();
                    nextLevelNodeInfo.putAll(node);
                    nextNodes.add(node);
                }
            }

            Map<String, Map<String, Object>> currentNodeRightInfo = null;
            Map<String, List<Map<String, Object>>> currentNodeShowNumber = null;
            List<Map<String, Object>> optionSetList = null;
            if (Util.isNotEmpty(nextLevelNode.get("nodeOperateSet"))) {//节点权限配置
                Map<String, Object> nodeOperateSet = (Map<String, Object>) nextLevelNode.get("nodeOperateSet");
                String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
                String currentNodeId = Util.null2String(nextLevelNode.get("id"));
                if (enableRightSet.equalsIgnoreCase("true")) {
                    //1.获取关联字段的权限
                    if (Util.isNotEmpty(datas) && Util.isNotEmpty(prevPointer)) {
                        preFieldRight = getFieldRightMap(obj, datas, prevPointer);
                    }
                    //2.获取该节点的所有子节点实例，用来配置节点权限
                    List<Map<String, Object>> nextLevelNodeList = new ArrayList<>();
                    for (Map<String, Object> node : nodes) {
                        // For a root request (detailid "0"), the child nodes are the nodes with an
                        // empty parentNode; otherwise they are the nodes whose parentNode is this
                        // node's id.
                        if ("0".equals(detailid)) {
                            if ("".equals(node.get("parentNode"))) {
                                Map<String, Object> nextNode = new HashMap<>();
                                nextNode.putAll(node);
                                nextLevelNodeList.add(nextNode);
                            }
                        } else {
                            if (nodeId.equals(node.get("parentNode"))) {
                                Map<String, Object> nextNode = new HashMap<>();
                                nextNode.putAll(node);
                                nextLevelNodeList.add(nextNode);
                            }
                        }
                    }

                    currentNodeRightInfo = checkTreeRight(obj, rightSql, datas, preFieldRight, currentNodeId, nextLevelNodeList, nodeOperateSet);
                }

                //展示条目数
                if (Util.isNotEmpty(nodeOperateSet.get("showNumber"))) {
                    List<Map<String, Object>> showNumber = (List<Map<String, Object>>) nodeOperateSet.get("showNumber");
                    currentNodeShowNumber = handleShowNumber(showNumber, dataList, objId, currentNodeId, primaryKey, compId, pageId, tenantKey,dataSource);
                }

                // 选项集合
                if (Util.isNotEmpty(nodeOperateSet.get("optionSet"))) {
                    List<Map<String, Object>> optionSet = (List<Map<String, Object>>) nodeOperateSet.get("optionSet");
                    optionSetList = this.treeDataSourceUtil.handleOptionSet(optionSet, dataList, currentNodeId, vPrimaryField, compId, pageId, dataSource, user);
                }
            }

            //判断是否是卡片模式
            Map<String, Map<String, String>> showFieldMap = new HashMap<>();
            if ("true".equals(isCardMode) && Util.isNotEmpty(datas)) {
                Map<String, Object> showFieldCard = (Map<String, Object>) nextLevelNode.get("showFieldCard");
                Map<String, Object> extParam = new HashMap<>();
                extParam.put("nodeId",nodeId);
                showFieldMap = getShowFieldCardInfo(showFieldCard, obj, formDataIdList, datas,null, extParam);
            }

            TreeActionDTO showNumActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            TreeActionDTO optSetActionDTO = new TreeActionDTO(null, vPrimaryField, pageId, compId, nodeId, TreeTypeEnum.DATASOURCE, new ArrayList<>(), new ArrayList<>(), null, dataSource, null, false, user);
            for (Map<String, Object> data : datas) {

                Map<String, Object> customParameters = new HashMap<>();
                if (newActions.get("actions") instanceof Map) {
                    treeActionDTO.setActions(newActions.get("actions"));
                    treeActionDTO.setDataMap(data);
                    treeActionDTO.setSearchUsedFields(false);

                    Map<String, Object> actionParameter = treeDataSourceUtil.newSortActions(treeActionDTO);
                    customParameters.putAll(actionParameter);
                    customParameters.remove("conditionFieldNames");

                    Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(newActions, dataListMap, Util.null2String(data.get("primary_id")), null);
                    if (Util.isNotEmpty(conditionFieldValueMap))
                        customParameters.put("conditionFieldValueMap", conditionFieldValueMap);
                } else if (newActions.get("actions") instanceof List) {
                    List<Map<String, Object>> actions = (List<Map<String, Object>>) newActions.get("actions");
                    customParameters = relaceParamsValue(customParameters, actions, data);
                }

                WeaTreeNode weaTreeNode = new WeaTreeNode();
                String treeDataId = "";
                if (isPhysical) {
                    // Physical tables key tree nodes by primary_id. Shared-table forms use
                    // primaryKey, or primaryKey_id when present, because of a column name clash in
                    // the exclusive form.
                    treeDataId = Util.null2String(data.get("primary_id"));
                } else {
                    treeDataId = Util.null2String(data.get("primaryKey"));
                    if(data.containsKey("primaryKey_id")){//专属表单存有重名的情况
                        treeDataId = Util.null2String(data.get("primaryKey_id"));
                    }
                }
                // A tree node id is "<nodeId>_<dataId>". For example, node "n3" with data 42 gives
                // "n3_42".
                weaTreeNode.setId(nodeId + "_" + treeDataId);
                String formDataId = Util.null2String(data.get("formDataId"));
                String dataId = Util.null2String(data.get("id"));
                Map<String, Object> valueMap = Optional.ofNullable(dataListMap.get(dataId)).orElse(new HashMap<>());

                String contentJson = "false";
                String title = "";
                if (Util.isNotEmpty(showFieldMap)) {
                    Map<String, String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
                    weaTreeNode.setContent(JSONObject.toJSONString(showCardMap));
                    contentJson = "true";
                    title = getTitle(nextLevelNode, showCardMap);
                } else {
                    String content = getShowContent(valueMap, showfield, Util.null2String(data.get("content")), isPhysical);
                    //处理金额使用千分位时，显示内容
                    String componentKey = Util.null2String(showfield.get("componentKey"));
                    // Thousand separators are applied only to number and money fields of physical
                    // tables, and only when the content is not empty.
                    if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey) ||
                            ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey))
                            && isPhysical && Util.isNotEmpty(content)) {
                        content = getNumberContent(content, showfield);
                    }
                    weaTreeNode.setContent(content);
                    title = content;
                }

                customParameters.put("contentJson", contentJson);
                weaTreeNode.setTitle(title);
                weaTreeNode.setIsLeaf(checkHaveChildrenForCurrentNode(nodeId, treeDataId));//检测该节点是否有子节点
                String iconFidVal = iconPath;
                // When the icon comes from a field, the field value is put into the image URL
                // template by replacing the component key with the value. This happens only when
                // both the template and the value are non-empty.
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

                //展示条目数
                if (Util.isNotEmpty(currentNodeShowNumber)) {
                    List<Map<String, Object>> showNumList = Optional.ofNullable(currentNodeShowNumber.get(Util.null2String(data.get("id")))).orElse(new ArrayList<>());

                    showNumActionDTO.setDataMap(data);
                    handleShowNumData(showNumList, showNumActionDTO, dataListMap);
                    customParameters.put("showNum", showNumList);
                }

                optSetActionDTO.setDataMap(data);
                customParameters.put("optionSet", treeDataSourceUtil.replaceOptionSet(optionSetList, optSetActionDTO, dataId, dataListMap, null));

                if (Util.isNotEmpty(currentNodeRightInfo)) {//权限配置相关-节点权限配置，可编辑，可查看，可删除
                    Map<String, Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
                    customParameters.put("checkRightInfo", checkRightInfo);
                }

                weaTreeNode.setCustomParameters(customParameters);

                // A multi-select value like "2,5" puts the same node under each option, and an
                // empty value goes under "-1" (ungrouped).
                if (selectFieldFlag) {//一条数据可对应多个选项，故可在多个选项中显示
                    String selectFieldVal = Util.null2String(data.get("select_field"));
                    if (Util.isEmpty(selectFieldVal)) {//未分组，-1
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

        // Option group nodes are built around the collected children only below the top level;
        // top-level grouped requests return the plain rows.
        if (selectFieldFlag && !"-1".equals(detailid) && !"-1".equals(supid)) {//分组显示,且不是顶层节点

            Map<String, Object> selectFieldInfo = (Map<String, Object>) nextLevelNode.get("selectField");
            TreeActionDTO selectActionDTO = new TreeActionDTO(selectFieldInfo.get("actions"), null, pageId, compId, nodeId, TreeTypeEnum.SELECT, null, null, null, dataSource, fieldOptions, true, user);
            Map<String, Object> selectFieldActions = treeDataSourceUtil.newSortActions(selectActionDTO);
            VformField selectField = getVformField(selectFieldMap, dataSource);

            treeDataSourceUtil.executeSelectFieldData(newtList, selectField, nodeId, selectFieldActions, fieldOptions, optionToDataIdMap, iconPath, null, Util.isEmpty(showfield), 10, compId, pageId, iconStyle, user);
        }

        // The new nodes are appended to the caller's list, and that same list is returned.
        tlist.addAll(newtList);

        return tlist;
    }

    /**
     * Root node ids are bound as Long when every character parses as one, so numeric id columns
     * compare numerically; anything else, for example "a1" or a value past the long range, is
     * bound as the trimmed string.
     */
    private static Object toRootNodeParam(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }

}
