package com.zalmevel.ebuilder.form.base.utils.tree;
import com.zalmevel.common.component.tree.WeaTreeNode;
import com.zalmevel.common.form.data.entity.FormDataRedundancy;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.hrm.dto.department.HrmOrganizationExtendDto;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.contants.treeenum.TreeTypeEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dto.tree.TreeActionDTO;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableObjUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbTreeRuntimeContext;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance. This matters because the tree state
 * (treeConfig, nodes, tenantKey, compId, pagination and so on) is held in instance fields and
 * mutated per call.
 */
@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(TreeUtil.class);

    /**
     * 处理树里面的显示数字
     *
     * @param showNumber
     * 配置信息
     * @param nodeDatas
     * 选项数据
     * @param objId
     * 数据来源id，既对象id
     * @return
     */
    public Map<String, List<Map<String, Object>>> handleShowNumber(List<Map<String, Object>> showNumber,
                                                                   List<Map<String, Object>> nodeDatas,
                                                                   String objId, String nodeId, Map<String, Object> primaryField, String compId,String pageId, String tenantKey,DataSource dataSource) {
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        if (Util.isEmpty(showNumber) || Util.isEmpty(nodeDatas)) {
            return result;
        }
        SimpleEmployee user = new SimpleEmployee();
        user.setId(employeeId);
        user.setTenantKey(tenantKey);
        List<Map<String, Object>> fieldInfoList = Optional.ofNullable(fieldPublicDao.getMainFieldsByObjIdMap(Util.getLongValue(objId), user)).orElse(new ArrayList<>());
        // Keys are the fieldId strings. Collectors.toMap throws IllegalStateException if two
        // fields share the same fieldId.
        Map<String, Map<String, Object>> fieldInfoMap = fieldInfoList.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("fieldId")), e -> e));
        //虚拟的fieldInfo
        VformField vPrimaryField = getVformField(primaryField,dataSource);//构造虚拟的树点字段vfield
        // One DTO is built per call and reused for every node and every number setting. Only its
        // actions are replaced before each newSortActions call.
        TreeActionDTO treeActionDTO = new TreeActionDTO(null,vPrimaryField,pageId,compId,nodeId, TreeTypeEnum.DATASOURCE,new ArrayList(),new ArrayList(),null,dataSource,null,true,user);
        for (Map<String, Object> nodeData : nodeDatas) {
            String dataId = Util.null2String(nodeData.get("id"));
            List<Map<String, Object>> showNumList = new ArrayList<>();
            for (Map<String, Object> numberSet : showNumber) {
                String numFieldId = Util.null2String(numberSet.get("numField"));
                Map<String, Object> numField = fieldInfoMap.get(numFieldId);
                // Number settings whose numField is not a main field of the object are skipped
                // silently.
                if (Util.isNotEmpty(numField)) {
                    VformField numVformField = new VformField();
                    numVformField.setName(numFieldId);

                    String numFieldValue = treeDataSourceUtil.getFieldVal(nodeData, numVformField, false);
                    boolean defaultShow = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(numberSet.get("defaultShow")));
                    boolean floatShow = com.zalmevel.ebuilder.form.common.utils.Util.getBooleanValue(Util.null2String(numberSet.get("floatShow")));
                    Map<String, Object> numStyle = null;
                    if (numberSet.get("numStyle") instanceof Map) {
                        numStyle = (Map<String, Object>)numberSet.get("numStyle");
                    } else {
                        numStyle = new HashMap<>();
                    }
                    String numName = "";
                    // numName is either a map carrying an alias and a label id, resolved through
                    // SystemEnv with the alias as fallback, or a plain value used as is.
                    if (Util.isNotEmpty(numberSet.get("numName")) && numberSet.get("numName") instanceof Map) {
                        Map<String, Object> numNameMap = (Map<String, Object>)numberSet.get("numName");
                        String nameAlias = Util.null2String(numNameMap.get("nameAlias"));
                        String nameAliasLabelId = Util.null2String(numNameMap.get("nameAliasLabelId"));
                        numName = SystemEnv.getHtmlLabelName(Util.getLongValue(nameAliasLabelId), nameAlias);
                        syncMultilangsetValue(numNameMap);
                    }else {
                        numName = Util.null2String(numberSet.get("numName"));
                    }
                    // The node list is published through the ThreadLocal only for the duration of
                    // newSortActions. It is removed right after so a pooled thread does not carry
                    // this request's data into the next one.
                    treeDataSourceUtil.threadNodeData.set(nodeDatas);
                    treeActionDTO.setActions(numberSet.get("numAction"));
                    Map<String, Object> newActions = treeDataSourceUtil.newSortActions(treeActionDTO);
                    treeDataSourceUtil.threadNodeData.remove();
                    Map<String, Object> map = new HashMap<>();
                    map.put("value", numFieldValue);
                    map.put("defaultShow", defaultShow);
                    map.put("floatShow", floatShow);
                    map.put("actions", newActions);
                    map.put("numStyle", numStyle);
                    map.put("numName", numName);
                    showNumList.add(map);
                }
            }
            // Every node id gets an entry, even when no number setting matched a known field, in
            // which case the list is empty. A repeated node id overwrites the earlier entry.
            result.put(dataId, showNumList);
        }
        return result;
    }
    public Map<String, List<String>> getSelectFieldOption(List<Map<String, Object>> nodes){

        Map<String, List<String>> nodeSelFidListMap = new HashMap<>(); //过滤时可用的选项map[group1: [option1,option2], group2: [option3,option4]]
        for(Map<String, Object> node : nodes){
            //过滤掉子树
            String treeNodeType = Util.null2String(node.get("TreeNodeType"));
            // Only nodes with no TreeNodeType or with type "1" are processed. Other types are
            // sub-trees and are skipped.
            if (!Util.isEmpty(treeNodeType) && !"1".equals(treeNodeType)) {
                continue;
            }
            String nodeId = Util.null2String(node.get("id"));
            String prevPointer = Util.null2String(node.get("prevPointer"));
            String primaryKey = Util.null2String(node.get("primaryKey"));
            String showField = Util.null2String(node.get("showField"));
            //去掉无用信息
            node.remove("action");
            node.remove("nodeOperateSet");
            Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(node);
            Map<String, Object> showMap = ebFormRuntimeService.getFieldById(Util.getLongValue(showField), appId, tenantKey);
            Map<String, Object> primaryMap = ebFormRuntimeService.getFieldById(Util.getLongValue(primaryKey), appId, tenantKey);
            Map<String, Object> preMap = ebFormRuntimeService.getFieldById(Util.getLongValue(prevPointer), appId, tenantKey);

            // Pagination is turned off before the properties are copied, so the context used for
            // filtering loads all children rather than a single page.
            pagination = false;

            EbTreeRuntimeContext context = new EbTreeRuntimeContext();
            // The context takes its values from this instance's matching properties, so the fields
            // set above must be in place before this copy.
            BeanUtils.copyProperties(this, context);
            context.setRefreshFilter(refreshFilter.get());
            // treeConfig must contain defaultExpandedLevel. It is read with toString, so a missing
            // key throws a NullPointerException.
            int defaultExpandedLevel = Util.getIntValue(treeConfig.get("defaultExpandedLevel").toString());
            List<Map<String, Object>> nextNode = new ArrayList<>();

            Map<String, Object> selectFieldMap = new HashMap<>();
            String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
            // Group information is fetched only when enableSelectGroup is the string "true". In
            // that case node.selectField must be a map.
            if("true".equals(enableSelectGroup)){ //设置分组信息
                Map<String, Object> selectField = (Map<String, Object>) node.get("selectField");
                String selectFieldId = Util.null2String(selectField.get("fieldId"));
                selectFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(selectFieldId), appId, tenantKey);
            }
            String rootNodeValues = Util.null2String(node.get("rootNodeValues"));
            List<String> primaryIdList = new ArrayList<>(); //过滤的一级根节点主键id
            if(!"".equals(rootNodeValues)){
                rootNodeValues = SystemVariableParser.parse(rootNodeValues);
                // Root values are resolved for system variables first and then split on commas,
                // for example "1,2" gives ["1","2"]. Arrays.asList returns a fixed-size list.
                primaryIdList = Arrays.asList(rootNodeValues.split(","));
            }

            List<WeaTreeNode> treeResultDatas = Optional.ofNullable(ebFormRuntimeService.findChildrenNode(context, primaryMap, showMap, preMap, defaultExpandedLevel, null, nextNode, node,tenantKey,compId,primaryIdList,selectFieldMap)).orElse(new ArrayList<>());
            if (Util.isNotEmpty(treeResultDatas)) {
                List<String> optionIdList = Optional.ofNullable(nodeSelFidListMap.get(nodeId)).orElse(new ArrayList<>());
                for(WeaTreeNode treeNode: treeResultDatas){
                    String id = Util.null2String(treeNode.getId());
                    // Child ids are expected as "<prefix>_<optionId>", for example "g_15" yields
                    // option "15". Ids without an underscore are ignored.
                    String[] idArr = id.split("_");
                    if(idArr.length >= 2){
                        String optionId = idArr[1];
                        // Duplicates are dropped while first-seen order is kept.
                        if(!optionIdList.contains(optionId)){
                            optionIdList.add(optionId);
                        }
                    }
                }
                // The map is only written when children were found, so a node without children has
                // no key at all.
                nodeSelFidListMap.put(nodeId, optionIdList);
            }

        }
        return nodeSelFidListMap;
    }

    public Map<String, Object> getNodeRightMap() {
        return nodeRightMap;
    }

    public void setNodeRightMap(Map<String, Object> nodeRightMap) {
        this.nodeRightMap = nodeRightMap;
    }

    private Map<String, Object> treeConfig;
    private List<Map<String, Object>> nodes;
    private String tenantKey;
    private String compId;
    private String pageId;
    private Long employeeId;

    private boolean pagination;
    private Map<String, Object> nodeRightMap;
    private List<String> orderFieldList = new ArrayList<>();

    public List<Map<String, Object>> getNodes() {
        return nodes;
    }

    public void setNodes(List<Map<String, Object>> nodes) {
        this.nodes = nodes;
    }

    public String getCompId() {
        return compId;
    }

    public String getPageId() {
        return pageId;
    }

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private PhysicalTableObjUtil physicalTableObjUtil;
    @Autowired
    private ObjUtil objUtil;


    /**
     * A per-thread filter map that is copied into the runtime context before the child query.
     * Callers set it and are responsible for clearing it.
     */
    public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();


    @Autowired
    private TreeDataSourceUtil treeDataSourceUtil;


    public List<String> getOrderFieldList() {
        return orderFieldList;
    }

    public void setOrderFieldList(List<String> orderFieldList) {
        this.orderFieldList = orderFieldList;
    }

    public void handleShowNumData(List<Map<String, Object>> showNumList, TreeActionDTO treeActionDTO, Map<String, Map<String, Object>> dataListMap){
        for (Map<String, Object> showNumMap : showNumList) {
            Map<String, Object> numAction = (Map<String, Object>)showNumMap.get("actions");
            treeActionDTO.setActions(numAction.get("actions"));
            Map<String, Object> numParm = treeDataSourceUtil.newSortActions(treeActionDTO);
            // conditionFieldNames is dropped from the sorted result, and only its actions are kept
            // on the entry.
            numParm.remove("conditionFieldNames");
            //取树上的字段值
            Map<String, Object> nodeData = treeActionDTO.getDataMap();
            String dataId = Util.null2String(nodeData.get("id"));
            // Condition values are looked up by the data id of the node currently held in the DTO.
            Map<String, Object> conditionFieldValueMap = treeDataSourceUtil.getConditionFieldValueMap(numAction, dataListMap, dataId, null);
            if (Util.isNotEmpty(conditionFieldValueMap)) {
                showNumMap.put("conditionFieldValueMap", conditionFieldValueMap);
            }
            // The stored actions are replaced in place, so the entries in showNumList are mutated.
            showNumMap.put("actions", numParm.get("actions"));
        }
    }

    /**
     * @param valueMap
     * @param showMap
     * @param content
     * @param isPhysicalTable 是否物理表树
     * @return
     */
    public String getShowContent(Map<String, Object> valueMap, Map<String, Object> showMap, String content, boolean isPhysicalTable){
        String result = content;
        String showFieldId = Util.null2String(showMap.get("fieldId"));
        String componentKey = Util.null2String(showMap.get("componentKey"));
        // The content is rebuilt only for a multi-select show field in a physical-table tree when
        // the given content is empty. In every other case the content is returned unchanged.
        if(ComponentKeyUtil.isDoMultiSelect(componentKey) && isPhysicalTable && Util.isEmpty(content) ){//是否物理表树中多选组件，并且显示内容为空
            if(Util.isNotEmpty(valueMap.get(showFieldId)) && valueMap.get(showFieldId) instanceof List){ //显示字段有值，并且是一个列表
                List<Map<String, Object>> showFieldDataList = (List<Map<String, Object>>)valueMap.get(showFieldId);
                // Item names are joined with commas, for example [{name:A},{name:B}] gives "A,B".
                // Items without a name contribute an empty segment.
                String valStr = String.join(",",showFieldDataList.stream().map(e -> Util.null2String(e.get("name"))).collect(Collectors.toList()));
                if(Util.isNotEmpty(valStr)){ //用列表中各项的名称拼接作为显示内容
                    result = valStr;
                }
            }
        }
        return result;
    }

    public String removeDuplicateSearchFields(List<String> physicalBackFields){
        String backFields  = "";
        if (Util.isEmpty(physicalBackFields)) {
            return backFields;
        }
        // The set removes duplicates but does not keep the input order.
        Set<String> fieldsSet = physicalBackFields.stream().collect(Collectors.toSet());
        backFields = String.join(",", fieldsSet);
        // The leading comma lets the result be appended directly to an existing column list, for
        // example ["a","b","a"] gives ",a,b" in some order. Empty input gives "" with no comma.
        return "," + backFields;
    }

    public String handlePhysicalTreeSearch(Map<String, Object> showMap, Map<String, Object> queryFieldsInfo, Map<String, String> fieldNameMap, String search, SimpleEmployee user){
        String result = "";
        try {
            List<Long> searchIds = new ArrayList<>();
            // The show field is searched only when it is a multi-select component. The configured
            // multi-select fields are added on top of it.
            if (ComponentKeyUtil.isDoMultiSelect(Util.null2String(showMap.get("componentKey")))) {
                searchIds.add(Util.getLongValue(Util.null2String(showMap.get("fieldId"))));
            }
            if (Util.isNotEmpty(queryFieldsInfo.get("multiSelectField"))) {
                List<Long> multiSelectField = (List<Long>)queryFieldsInfo.get("multiSelectField");
                searchIds.addAll(multiSelectField);
            }
            List<FormDataRedundancy> formDataRedundancies = formAPIService.queryFormDataRedundancy(searchIds, null, search, user);
            if (Util.isNotEmpty(formDataRedundancies)) {
                StringBuffer buffer = new StringBuffer("");
                for (int i = 0; i < formDataRedundancies.size(); i++) {
                    FormDataRedundancy formDataRedundancy = formDataRedundancies.get(i);
                    FormField formField = formDataRedundancy.getField();
                    String optionId = Util.null2String(formDataRedundancy.getOptionId());
                    String fieldId = Util.null2String(formField.getId());
                    String columnName = Util.null2String(fieldNameMap.get(fieldId));
                    if (Util.isNotEmpty(columnName)) {
                        // Each matching option adds an OR clause for its column, for example " or
                        // col in ('7') ". The result is meant to extend an existing WHERE
                        // condition. Fields with no column name are skipped.
                        buffer.append(" or ").append(columnName).append(" in ('").append(optionId).append("') ");
                    }
                }
                result = buffer.toString();
            }
        } catch (Exception e) {
            log.error("handlePhysicalTreeSearch Error:{}",e);
        }
        return result;
    }

    /**
     * 根据字段和数据ids获取数据id对应的冗余内容
     * @param fieldId
     * @param idList
     */
    public Map<String, Object> getDataIdToContentMap(Long fieldId, Long formId, List<Long> idList, SimpleEmployee user){
        Map<String, Object> result = new HashMap<>();
        try {
            List<Long> fieldIds = new ArrayList<>();
            fieldIds.add(fieldId);
            List<FormDataRedundancy> redundancyList = Optional.ofNullable(formAPIService.queryRedundancyByFormData(formId, idList, fieldIds,null, user)).orElse(new ArrayList<>());
            for (FormDataRedundancy data : redundancyList) {
                String formTableId = Util.null2String(data.getFormTableId());
                String content = Util.null2String(data.getContent());
                // Entries are keyed by data id. A later record with the same id overwrites the
                // earlier content.
                result.put(formTableId, content);
            }
        } catch (Exception e) {
            log.error("getDataIdToContentMap Error:{}",e);
        }
        return result;
    }

    private String getPhysicalSqlFrom(Obj obj, String tenantKey, Long employeeId, boolean noRightLimit){
        String sql = physicalTableObjUtil.getSqlFrom(obj, tenantKey, employeeId, "",noRightLimit);
        return sql;
    }

    private String getSharedSqlFrom(Obj obj, String tenantKey, Long employeeId, boolean noRightLimit){
        Map<String, Object> otherParams = new HashMap<>();
        otherParams.put("noRight", noRightLimit);
        String sql = objUtil.getSqlFrom(obj.getId(), tenantKey, employeeId, "ebdf_data", otherParams);
        return sql;
    }

    /**
     * 如果是从字段取值的话，选项卡兼容旧的配置
     */
    private static void adapterShowField(Map<String, Object> node) {
        String showField = Util.null2String(node.get("showField"));
        //如果.card的showFild有值，里面从里面取
        if (Util.isEmpty(showField) && Util.isNotEmpty(node.get("showFieldCard"))) {
            Map<String, Object> showFieldCard = (Map<String, Object>) node.get("showFieldCard");
            List<Map<String, Object>> fields = (List<Map<String, Object>>) showFieldCard.get("field");
            if (Util.isEmpty(fields)) {
                //为空时不处理
                return;
            }
            //获取第一个字段
            Map<String, Object> filed = fields.get(0);
            String dataSourceType = "";
            //判断数据来源
            if (Util.isNotEmpty(node.get("dataset"))) {
                Map<String, Object> dataSet = (Map<String, Object>) node.get("dataset");
                dataSourceType = Util.null2String(dataSet.get("type"));
            }
            String filedId = "";
            if ("FORM".equalsIgnoreCase(dataSourceType)) {
                filedId = Util.null2String(filed.get("id"));
            } else {
                filedId = Util.null2String(filed.get("name"));
            }
            node.put("showField", filedId);
        }
    }


    public Map<String, Object> getCustomHrmCommonParamMap(String TreeNodeType,List<Map<String,Object>> customHrmCommonParamList) {
        Map<String, Object> customHrmCommonParamMap = new HashMap<>();
        try{
            if(customHrmCommonParamList.size()>0){
                for(Map<String, Object> map : customHrmCommonParamList){
                    // The last entry whose TreeNodeType matches wins. Entries without that key are
                    // ignored.
                    if(map.containsKey("TreeNodeType") && TreeNodeType.equals(map.get("TreeNodeType").toString())){
                        customHrmCommonParamMap = map;
                    }
                }
            }
        }catch (Exception e) {
            log.error("getCustomHrmCommonParamMap Error:{}",e);
        }
        return customHrmCommonParamMap;
    }

    public HrmOrganizationExtendDto getHrmOrganizationExtendDto(List<Long> ids,String tenantKey,Map customHrmCommonParamMap){
        HrmOrganizationExtendDto hrmOrganizationExtendDto = new HrmOrganizationExtendDto();
        hrmOrganizationExtendDto.setIds(ids);
        hrmOrganizationExtendDto.setTenantKey(tenantKey);
        hrmOrganizationExtendDto.setExtendMap(customHrmCommonParamMap);
        return hrmOrganizationExtendDto;
    }
}
