package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    ObjDao objDao;
    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private DataSetService dataSetService;

    /**
     * 检查下一层节点中是否存在父节点对应的数据,找到即停止
     */
    public List<WeaTreeNode> checkNextLevelDataHaveChildren(List<WeaTreeNode> tlist, List<Map<String, Object>> nextLevelNodes, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, DataSource dataSource) {
        EbTreeRuntimeContext context = new EbTreeRuntimeContext();
        // Copies this instance's bean properties into the context so the RPC side sees the same
        // tenant, employee and tree settings; the thread-local refresh filter is not a bean
        // property and is set separately.
        BeanUtils.copyProperties(this, context);
        context.setRefreshFilter(refreshFilter.get());
        for (Map<String, Object> nextLevelNode : nextLevelNodes) {
            // The RPC returns the list to keep using; tlist is reassigned each time instead of
            // relying on in-place mutation.
            tlist = ebFormRuntimeService.checkNextLevelTreeNodeHaveChildren(context, tlist, nextLevelNode, detailid, supid, supPrimaryKey, supPrimaryKeyType, supObjId, dataSource);
            // Stops at the first next-level node that produced a row: one child is enough to know
            // the parent has children, so later nodes are never queried.
            if (tlist.size() > 0) {
                break;
            }
        }
        return tlist;
    }

    public List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId) {
        return null;
    }


    /**
     * 查询下一层节点中父节点对应的第一条数据,存在则加入tlist
     */
    public List<WeaTreeNode> checkNextLevelTreeNodeHaveChildren(List<WeaTreeNode> tlist, Map<String, Object> nextLevelNode, String detailid, String supid, String supPrimaryKey, String supPrimaryKeyType, String supObjId, DataSource subDataSource) {

        JSONObject params = getBaseParams(nextLevelNode);
        String nodeId = Util.null2String(params.getString("nodeId"));  // 节点id
        String objId = Util.null2String(params.getString("mainId"));   // 主对象id

        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(nextLevelNode);

        Map<String, Object> primaryKey = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("primaryKey"))), tenantKey);// 关联主字段

        Map<String, Object> showfield = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("showField"))), tenantKey);

        Map<String, Object> parentField = ebFormRuntimeService.getFieldById(Util.getLongValue(Util.null2String(nextLevelNode.get("parentField"))), appId, tenantKey);     // 所属上级节点字段
        String supNodeField = "";
        String supNodeFieldType = "";
        if (parentField != null) {
            supNodeField = Util.null2String(parentField.get("fieldId"));
            supNodeFieldType = Util.null2String(parentField.get("componentKey"));
        }

        Map<String, Object> associatedField = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("associatedField"))), tenantKey);      // 关联下级节点字段
        String nodeField = "";
        String nodeFieldType = "";
        if (associatedField != null) {
            nodeField = Util.null2String(associatedField.get("fieldId"));
            nodeFieldType = Util.null2String(associatedField.get("componentKey"));
        }

        boolean issame = true;// 父节点关联字段和父节点主键是否为同一个字段
        if (!supPrimaryKey.equalsIgnoreCase(supNodeField)) {
            issame = false;
        }

        List<Map<String, Object>> orders = (List<Map<String, Object>>) nextLevelNode.get("orderFields"); // 排序字段

        String selectSql = "";

        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));      // 判断是否是物理表
        String sqlFrom = "";

        Map<String, Object> dataSet = (Map<String, Object>) nextLevelNode.get("dataset"); // 数据权限
        // Decides whether the FROM part applies the current employee's data rights, based on the
        // node's dataset setting.
        boolean noRightLimit = isNoRightLimit(dataSet);

        if (isPhysical) {
            String backFields = getPhysicalSelectSql(obj, primaryKey, showfield, new HashMap<String, Object>(), associatedField, null);
            // The " where 1=1 " suffix lets every later condition be appended uniformly with "
            // and".
            sqlFrom = getPhysicalSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
            selectSql = backFields;
        } else {
            selectSql = getSelectSql(objId, primaryKey, showfield, null);
            sqlFrom = getSharedSqlFrom(obj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
        }


        RefreshTreeDTO filterDTO = null;
        // Refresh filters are per thread and keyed by node id; only the filter for this node
        // narrows the query.
        if (Util.isNotEmpty(refreshFilter.get())) {
            Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
            filterDTO = refreshTreeDTOMap.get(nodeId);
        }

        String sqlWhere = "";
        sqlWhere += getSqlWhere(objId, nextLevelNode, filterDTO);

        StringBuilder orderBy = getOrderBy(Util.getLongValue(objId), orders);

        // Order columns are appended to the select list, presumably so the ORDER BY columns appear
        // in the result; orderFieldList is instance state, so entries from earlier calls on this
        // instance are included too.
        if (Util.isNotEmpty(orderFieldList)) {
            selectSql += "," + String.join(",", orderFieldList);
        }
        // 树节点图标
        Map<String, Object> icon = (Map<String, Object>) nextLevelNode.get("icon");
        String iconPath = "";
        if (!Util.isEmpty(icon)) {
            iconPath = Util.null2String(icon.get("path"));
        }

        // 标识字段
        Map<String, Object> prevPointer = fieldPublicDao.getFieldByIdMap(Util.getLongValue(Util.null2String(nextLevelNode.get("prevPointer"))), tenantKey);
        String tableSup = "";
        String tableSupType = "";
        if (prevPointer != null) {
            tableSup = Util.null2String(prevPointer.get("fieldId"));
            tableSupType = Util.null2String(prevPointer.get("componentKey"));
        }

        String fieldName = "";
        Obj supObj = Optional.ofNullable(objDao.selectByPrimaryKey(Util.getLongValue(supObjId), tenantKey)).orElse(new Obj());
        List<String> parentFidValList= new ArrayList<>();

        // When the parent's linking field differs from its primary key, the parent row is read
        // through the data source to get the value children point at, instead of matching children
        // directly on supid.
        if(!issame){
            VformField subParentFid = getVformField(parentField, subDataSource);
            VformField subPrimaryFid = vformUtil.getVformFieldById(supPrimaryKey, subDataSource);
            List<String> subValList = new ArrayList<>();
            subValList.add(supid);
            QueryDto supQueryDto = getQueryDto(subDataSource,subParentFid,subPrimaryFid, subValList);
            String sourceType = subDataSource.getDsSourceType();
            Map<String, Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), supQueryDto)).orElse(new HashMap<>());
            List<Map<String, Object>> subDatas = Optional.ofNullable((List<Map<String, Object>>) currentData.get("list")).orElse(new ArrayList<>());
            if(Util.isNotEmpty(subDatas)){
                subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
            }
            for (Map<String, Object> subData : subDatas) {
                // The value of the parent's linking field is what child rows store, so it is the
                // value collected for the filter.
                String fieldVal =  treeDataSourceUtil.getFieldVal(subData,subParentFid,true);
                // The return value of this call is discarded.
                treeDataSourceUtil.getFieldVal(subData,subPrimaryFid,true);
                parentFidValList.add(fieldVal);
            }
        }

        // 判断标识字段是否存在
        if (prevPointer != null && prevPointer.size() > 0) {
            if (isPhysical) {
                fieldName = getPhysicalFieldName(obj, tableSup, tableSupType);
            } else {
                fieldName = getFieldName(objId, tableSup, tableSupType);
            }
            // detailid and supid both "0" means a root-level request; only rows whose marker field
            // is '0', null or empty are taken.
            if ("0".equals(detailid) && "0".equals(supid)) {// 处理空父节点的情况
                sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
            } else {
                if (nodeField == null) { // 关联表根据标识字段匹配数据
                    sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                } else {
                    String nodeFieldName = "";
                    String supNodeFieldName = "";
                    String supPrimaryKeyName = "";
                    if (isPhysical) {
                        nodeFieldName = getPhysicalFieldName(obj, nodeField, nodeFieldType);
                    } else {
                        nodeFieldName = getFieldName(objId, nodeField, nodeFieldType);
                    }

                    // The parent object may be physical or shared independently of the child
                    // object, so its column names are resolved by its own table type.
                    if ("physical".equals(Util.null2String(supObj.getTableType()))) {
                        supNodeFieldName = getPhysicalFieldName(supObj, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getPhysicalFieldName(supObj, supPrimaryKey, supPrimaryKeyType);
                    } else {
                        supNodeFieldName = getFieldName(supObjId, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getFieldName(supObjId, supPrimaryKey, supPrimaryKeyType);
                    }

                    // This marker-field condition is always added before the parent-value match,
                    // so a child row must also have an empty marker to count.
                    sqlWhere += " and (" + fieldName + " = '0' or " + fieldName + " is null or " + fieldName + " = '') ";
                    if (issame) {// 同表,上级父结点数据就只能根据上级节点值去筛选子节点
                        // Same-field case: children are matched on the parent's id itself; supid
                        // is escaped before being placed in the quoted literal.
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "' )";
                    } else if(Util.isNotEmpty(parentFidValList)){
                        // Values are joined with commas into one quoted literal and compared with
                        // '=', not IN; with two parent rows "a" and "b" the condition becomes =
                        // 'a,b'.
                        String parentFidVal = String.join(",",parentFidValList);
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(parentFidVal) + "') ";
                    }else {
                        // With no parent value found, "1=2" forces an empty result so no unrelated
                        // rows are reported as children.
                        sqlWhere += " and 1=2 ";
                    }
                }
            }
        } else {
            // Without a marker field, a root request adds no parent condition at all, so any row
            // of the object counts.
            if (!("0".equals(detailid) && "0".equals(supid))) {
                if (parentField != null) {
                    String nodeFieldName = "";
                    String supNodeFieldName = "";
                    String supPrimaryKeyName = "";
                    if (isPhysical) {
                        nodeFieldName = getPhysicalFieldName(obj, nodeField, nodeFieldType);
                    } else {
                        nodeFieldName = getFieldName(objId, nodeField, nodeFieldType);
                    }


                    if ("physical".equals(Util.null2String(supObj.getTableType()))) {
                        supNodeFieldName = getPhysicalFieldName(supObj, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getPhysicalFieldName(supObj, supPrimaryKey, supPrimaryKeyType);
                    } else {
                        supNodeFieldName = getFieldName(supObjId, supNodeField, supNodeFieldType);
                        supPrimaryKeyName = getFieldName(supObjId, supPrimaryKey, supPrimaryKeyType);
                    }

                    if (issame) {// 同表,上级父结点数据就只能根据上级节点值去筛选子节点
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(supid) + "' )";
                    }else if(Util.isNotEmpty(parentFidValList)){
                        String parentFidVal = String.join(",",parentFidValList);
                        sqlWhere += " and (" + nodeFieldName + " = '" + SecurityUtil.ecodeForSql(parentFidVal) + "') ";
                    } else {
                        sqlWhere += " and 1=2 ";
                    }
                }
            }
        }

        // Parts are joined in fixed order: select columns, FROM with the " where 1=1 " base, then
        // the "and ..." conditions, then ORDER BY; every condition above relies on starting with "
        // and".
        selectSql += " " + sqlFrom + "  " + sqlWhere + " " + orderBy;
        List<Map<String, Object>> datas = fieldDao.executeSelectSql(selectSql);

        // 取第一条
        for (Map<String, Object> data : datas) {
            Map<String, Object> customParameters = new HashMap<>();
            WeaTreeNode weaTreeNode = new WeaTreeNode();
            String treeDataId = Util.null2String(data.get("primaryKey"));
            // A "primaryKey_id" column, when present, takes precedence over "primaryKey" as the
            // row id.
            if (data.containsKey("primaryKey_id")) {
                treeDataId = Util.null2String(data.get("primaryKey_id"));
            }
            // Node ids are "<nodeId>_<rowId>", e.g. node "n1" with row 42 gives "n1_42", keeping
            // ids unique across levels.
            weaTreeNode.setId(nodeId + "_" + treeDataId);
            weaTreeNode.setContent(Util.null2String(data.get("content")));
            weaTreeNode.setTitle(Util.null2String(data.get("content")));
            weaTreeNode.setIcon(iconPath);
            weaTreeNode.setCustomParameters(customParameters);
            tlist.add(weaTreeNode);
            // Only the first row is turned into a node; this checks for children and does not load
            // them all.
            break;
        }
        return tlist;
    }

    private Map<String, Object> treeConfig;

    /**
     * ThreadLocal because this prototype-scoped bean may be used from several request threads;
     * each thread sees only its own refresh filters.
     */
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();

    private String tenantKey;

    private Long employeeId;
    private List<Map<String, Object>> nodes;

    private List<String> orderFieldList = new ArrayList<>();

    // 节点排序
    public Map<String, Object> sortTreeConfig(Map<String, Object> treeConfig) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); //最终结果
        // Nodes arrive as a flat list linked by "parentNode" ids; this rebuilds the tree while
        // keeping the flat order as showOrder (0, 1, 2, ...).
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) treeConfig.get("nodes");
        int i = 0;
        for (Map<String, Object> node : nodes) {
            node.put("showOrder", i);
            i++;
            String parentNode = Util.null2String(node.get("parentNode")); //取当前节点的parentNode
            if (!"".equals(parentNode)) { //如果当前节点的parentNode不为空
                // Scans every node for each child, so cost grows with the square of the node
                // count; a parentNode id that matches no node leaves that node out of the tree
                // entirely.
                for (Map<String, Object> node1 : nodes) {
                    String id = Util.null2String(node1.get("id")); //取得当前遍历的节点id
                    if (id.equals(parentNode)) { //找到父节点,将当前节点放入父节点的nodes中
                        if (node1.containsKey("nodes")) {//已存在nodes属性，直接插入
                            List<Map<String, Object>> _nodes = (List<Map<String, Object>>) node1.get("nodes");
                            // Appends to an existing "nodes" list, so calling this twice on the
                            // same config adds each child again.
                            _nodes.add(node);
                        } else {//不存在，则新建并插入该节点
                            List<Map<String, Object>> _nodes = new ArrayList<Map<String, Object>>();
                            _nodes.add(node);
                            node1.put("nodes", _nodes);
                        }
                    }
                }
            }
        }

        //取出第一层级
        for (Map<String, Object> node : nodes) {
            String parentNode = Util.null2String(node.get("parentNode"));
            if ("".equals(parentNode)) {
                list.add(node);
            }
        }

        // Only top-level nodes stay in the result; deeper ones are reachable only through their
        // parents' "nodes" lists.
        treeConfig.put("nodes", list);
        return treeConfig;
    }

    public List<Map<String, Object>> checkNodes(List<Map<String, Object>> nodes) {
        // Encrypted-node filtering runs first, so nodes it removes are never checked or recursed
        // into.
        nodes = encryptHelper.filterEncryptTreeNodes(tenantKey, nodes);
        for (int i = 0; i < nodes.size(); i++) {
            Map<String, Object> node = nodes.get(i);
            String primaryKey = Util.null2String(node.get("primaryKey"));                            //节点关联主字段
            String TreeNodeType = Util.null2String(node.get("TreeNodeType"));            //节点类型
            String showField = Util.null2String(node.get("showField"));                             //节点展示文本字段
            String isCardMode = Util.null2String(node.get("isCardMode"));                            //是否卡片展示
            Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");  //数据权限
            String selectFieldId = "";
            boolean fieldFlag = true;
            String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));                             //是否启用选择项分组
            if ("true".equalsIgnoreCase(enableSelectGroup) && Util.isNotEmpty(node.get("selectField"))) {
                Map<String, Object> selectField = (Map<String, Object>) node.get("selectField");
                selectFieldId = Util.null2String(selectField.get("fieldId"));
            }
            // A node with a select-group field needs no show field; otherwise it needs a show
            // field unless it is shown in card mode.
            if (Util.isEmpty(selectFieldId)) {
                if (Util.isEmpty(showField) && !"true".equals(isCardMode)) {
                    fieldFlag = false;
                }
            }
            // Only data nodes (type "1" or empty) are validated; one missing its primary key,
            // display field or data range is dropped along with its subtree.
            if ((Util.isEmpty(primaryKey) || !fieldFlag || Util.isEmpty(dataSet)) && (TreeNodeType.equals("1") || TreeNodeType.equals(""))) { //主键、展示字段、数据范围有缺失的节点不展示，不需加载其下级
                nodes.remove(i);
                // Steps the index back after removal so the element shifted into slot i is not
                // skipped.
                i--;
            } else if (!Util.isEmpty(primaryKey) && fieldFlag && !Util.isEmpty(dataSet) && (TreeNodeType.equals("1") || TreeNodeType.equals(""))) {//如果主键、展示字段、数据范围都不为空
                List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");
                if (!Util.isEmpty(nextNode)) {
                    checkNodes(nextNode);
                }
            } else if (!TreeNodeType.equals("1")) {
                List<Map<String, Object>> nextNode = (List<Map<String, Object>>) node.get("nodes");
                if (!Util.isEmpty(nextNode)) {
                    checkNodes(nextNode);
                }
            }
        }
        return nodes;
    }

    public List<WeaTreeNode> nextNodeData(List<Map<String, Object>> nextNodes, String tenantKey, int defaultLevel, List<String> preIdList, List<WeaTreeNode> childrenNode, Map<String, Object> supNodePrimaryField, String supObjId, String compId) {
        return null;
    }
}
