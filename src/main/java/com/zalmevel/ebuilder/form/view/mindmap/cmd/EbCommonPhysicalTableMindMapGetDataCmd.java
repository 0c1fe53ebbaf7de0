/*
 * Builds mind-map nodes for one level of a tree whose data sits in physical form tables. Each of
 * the two node-data methods reads the node's config from nodeTreeInfo and takes the form object id
 * from its dataset. It gathers query fields, filter conditions, sort order and actions through
 * EbCommonMindMapDataUtil, then assembles one SELECT. The parent-column aliases (parentid,
 * parentid1) and the extra WHERE clauses depend on which relation fields (supField, curnodeField,
 * supnodeField) resolve to columns. Each returned row becomes a MindMapVo with a JSON content map,
 * a composite "nodeId_dataId" id, a parent id and per-row action parameters. getSupFieldValues
 * separately reads one parent column for a list of ids as a comma-joined string.
 */
package com.zalmevel.ebuilder.form.view.mindmap.cmd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeCommonUtils;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapVo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.DataStatusEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldService;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.view.base.entity.dto.EbCommonViewDataSetDto;
import com.zalmevel.ebuilder.form.view.mindmap.utils.EbCommonMindMapDataCache;
import com.zalmevel.ebuilder.form.view.mindmap.utils.EbCommonMindMapDataUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.QueryField;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring-managed singleton. getObjInfosMap, called without a qualifier for the node's own object,
 * is inherited from EbCommonMindMapDataCache. The parent object's metadata is fetched through
 * EbCommonMindMapDataUtil instead.
 */
@Component
public class EbCommonPhysicalTableMindMapGetDataCmd extends EbCommonMindMapDataCache {
    /**
     * Runs the hand-built SQL strings of this class and returns each row as a column-to-value map.
     */
    @Autowired
    private DataDao dataDao;

    @Autowired
    private EbCommonMindMapDataUtil ebCommonmindMapDataUtil;

    /**
     * Supplies display names for classification values; only the current-node method's Select
     * handling reads them.
     */
    @Autowired
    private ClassficationHelper classficationHelper;

    /**
     * Used only for castFunction, which wraps the current-node column when it is the sole parent
     * column in the next-node query.
     */
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    /**
     * Fetches field definitions by numeric field id and app id. A non-empty result for
     * curnodeField or supField is what turns on the relation-based query branch.
     */
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;

    /**
     * Turns an event-group map from a node config into a flat action list and fills the
     * click-action id list passed to it.
     */
    @Autowired
    private TreeCommonUtils treeCommonUtils;

    @Autowired
    private ObjDao objDao;

    /**
     * Decides whether a form object is a physical table and, if so, supplies the
     * field-id-to-column map used when filling action parameters.
     */
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    /**
     * Every generated SELECT is logged at info level before it runs.
     */
    private static final Logger logger = LoggerFactory.getLogger(EbCommonPhysicalTableMindMapGetDataCmd.class);

    /**
     * Keeps only non-null entries that are whole integers with an optional leading minus, joined
     * by commas. For example, ["12", "abc", null, "-3"] gives "12,-3". An empty or fully filtered
     * input gives an empty string. The result is placed straight into SQL IN lists, so this filter
     * is the only thing keeping non-numeric ids out of them.
     */
    private static String joinDataIds(Collection<String> dataIdList) {
        return dataIdList.stream()
                .filter(Objects::nonNull)
                .filter(id -> id.matches("-?\\d+"))
                .collect(Collectors.joining(","));
    }

    /**
     * Selects supnodefieldName, aliased parentfield, from parentTableName for the given tenant and
     * ids. dataIdStr is pasted in as is and must already be a comma list of ids. The non-null
     * values come back comma-joined. For example, rows 5, null, 7 give "5,7". No rows, or only
     * null values, give "-1", so the result can sit inside IN (...) without producing an empty
     * list.
     */
    public String getSupFieldValues(String supnodefieldName, String parentTableName,String dataIdStr,String tenantKey){
        StringBuilder sb = new StringBuilder();
        sb.append(" select ");
        sb.append(supnodefieldName).append(" parentfield from ").append(parentTableName).append(" where ");
        sb.append("tenant_key = '").append(tenantKey).append("' and id in (").append(dataIdStr).append(")");
        String sql = sb.toString();
        logger.info("getSupDataIds, sql="+ sql);
        List<Map<String,Object>> datas = dataDao.executeSelectSql(sql);
        String result = null;
        if(Util.isNotEmpty(datas)){
            datas = datas.stream().filter(Objects::nonNull).collect(Collectors.toList());
            // Rows are rewrapped as case-insensitive maps so the parentfield alias is found
            // whatever case the database reports column labels in.
            datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
            result = datas.stream().map(n -> n.get("parentfield")).filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
            // The "-1" sentinel also covers the case where rows exist but every parentfield value
            // is null.
            if(result.isEmpty()){
                result = "-1";
            }
        }else{
            result = "-1";
        }
        return result;
    }

    /**
     * Loads the rows shown at the level of nodeId and links each to a parent on this node's own id
     * prefix. When init is true, only root rows are selected and every result is parented to
     * "0_0". Otherwise dataIdList holds the parent rows' ids and decides which rows match.
     * nodeTreeInfo must hold a config map for nodeId, and nodeIdPidMap gives the parent node id.
     * The result has one MindMapVo per row in the order set by the node's dataSort.
     */
    public List<MindMapVo> getMindMapCurrentNodeData(String pageId,String compId,String nodeId, String supDataId, final int nodeFloor,
                                                     Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init,
                                                     final Map<String, Object> nodeTreeInfo, Map<String, String> nodeIdPidMap,
                                                     final SimpleEmployee user) {
        List<MindMapVo> mindMapDatas = new ArrayList<>();
        String tenantKey = user.getTenantKey();
        // 获取当前节点数据特性
        Long supObjId = nodeIdObjIdMap.get(nodeId);
        // This is a direct cast, so the entry for nodeId must already be a Map. The next line
        // dereferences it without a null check.
        Map<String, Object> supNodeConfig = (Map<String, Object>)nodeTreeInfo.get(nodeId);
        String dataset = StringUtils.toJSONString(supNodeConfig.get("dataset"));
        // The dataset JSON is deserialized with Gson; its id is the form object whose table this
        // node reads.
        EbCommonViewDataSetDto viewDataSetDto = new Gson().fromJson(dataset, EbCommonViewDataSetDto.class);
        Long objId = Util.getLongValue(viewDataSetDto.getId());
        Long parentObjId = null;
        String supNodeId = nodeIdPidMap.get(nodeId);
        // An empty string or "root_" means the node has no parent node. parentObjId then stays
        // null and supnodeField cannot be resolved to a parent column.
        if(!"".equals(supNodeId) && !"root_".equals(supNodeId)){
            // The parent config goes through a JSON round trip, and a missing entry becomes an
            // empty map, so a parent without a dataset leaves parentObjId null.
            Map<String, Object> parentNodeConfig = Optional.ofNullable(
                    JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(nodeTreeInfo.get(supNodeId)), Map.class))
                    .orElse(new HashMap<>(1));
            String parentDataset = StringUtils.toJSONString(parentNodeConfig.get("dataset"));
            if(Util.isNotEmpty(parentDataset)){
                EbCommonViewDataSetDto parnentDataSetDto = new Gson().fromJson(parentDataset, EbCommonViewDataSetDto.class);
                parentObjId =  Util.getLongValue(parnentDataSetDto.getId());
            }
        }
        // Query fields come from the node config for this object; the SELECT columns and the
        // content built per row both follow this list.
        List<QueryField> queryFields = ebCommonmindMapDataUtil.getQueryField(supNodeConfig,tenantKey,objId);
        // 获取moduleField信息
        Map<String, Object> objInfosMap = getObjInfosMap(objId,user,true);
        // objIdFieldIdFieldMap maps object id to (field id to ModuleField). A missing or non-map
        // value leaves an empty map, so later lookups fall back to blank ModuleField objects.
        Object objIdFieldIdFieldMap = objInfosMap.get("objIdFieldIdFieldMap");
        Map<String, ModuleField> mouduleFields =  new HashMap<>();
        if (Objects.nonNull(objIdFieldIdFieldMap) && objIdFieldIdFieldMap instanceof Map) {
            mouduleFields = Optional.ofNullable(((Map<Long, Map<String, ModuleField>>)objIdFieldIdFieldMap).get(objId)).orElse(new HashMap<>());
        }
        // An effectively final alias, so the per-row lambda can read the field map.
        Map<String, ModuleField> finalMouduleFields = mouduleFields;

        StringBuilder sql = new StringBuilder();
        // 拼装建表数据的sql
        Obj obj = ebCommonmindMapDataUtil.getObjById(objId, tenantKey);
        // 拼装dataFilter中的sql条件
        Map<String, Object> condition = Optional.ofNullable(JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(supNodeConfig.get("dataFilter")), Map.class)).orElse(new HashMap<>(1));
        // Turns the node's dataFilter (an empty map when absent) into SQL condition text, which is
        // appended right after the generated select.
        String conditions = ebCommonmindMapDataUtil.getPhysicalTableConditionSqlNew(Util.null2String(objId), condition, user,objInfosMap,null,obj);
        //拼装排序字段
        List<Map<String,Object>> dataSort = (List<Map<String,Object>>)JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(supNodeConfig.get("dataSort")),List.class);
        // The ORDER BY text from dataSort is appended last to the final SQL.
        StringBuilder orderBy = ebCommonmindMapDataUtil.getOrderBy(objId,dataSort,objInfosMap);

        //前后端统一交互json
        List<Map<String, Object>> actions = new ArrayList<>();
        Map<String, List<List<Map<String, Object>>>> eventGroupMap = new HashMap<>();
        List<String> clickActionIdList = new ArrayList<>();
        // Actions arrive in one of two shapes. A map is an event-group config, converted here into
        // an action list while clickActionIdList is filled. Otherwise they are a plain list, and
        // the event groups and click ids are taken from shared "eventGroupMap" and
        // "clickActionIdList" entries in nodeTreeInfo.
        if(supNodeConfig.get("actions") instanceof Map){
            eventGroupMap = (Map<String, List<List<Map<String, Object>>>>)supNodeConfig.get("actions");
            actions = treeCommonUtils.handleEventToAction(eventGroupMap,clickActionIdList);
        }else{
            actions = (List<Map<String, Object>>)JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(supNodeConfig.get("actions")),List.class);
            eventGroupMap = (Map<String, List<List<Map<String, Object>>>>)nodeTreeInfo.get("eventGroupMap");
            clickActionIdList = (List<String>)nodeTreeInfo.get("clickActionIdList");
        }
        //处理动作和查询字段
        Set<String> paramFields = new HashSet<>();
        // sortActions fills paramFields with the fields the actions need. buildParamField2Query
        // then adds them to the query fields so the select returns their values. Fields of type
        // "paramField" are skipped when content is built.
        actions = ebCommonmindMapDataUtil.sortActions(tenantKey, actions, paramFields,pageId,compId,nodeId);
        queryFields = ebCommonmindMapDataUtil.buildParamField2Query(objId, paramFields, queryFields,objInfosMap);

        // supField is a field of this object whose column is matched directly against parent data
        // ids. curnodeField is matched against values of supnodeField, a field of the parent
        // object, through a subquery.
        String supField = Util.null2String(supNodeConfig.get("supField"));
        String curnodeField = Util.null2String(supNodeConfig.get("curnodeField"));
        String supnodeField = Util.null2String(supNodeConfig.get("supnodeField"));
        StringBuilder otherSqlConditon = new StringBuilder();

        Map<String, Map<String, Object>> nodeRelFieldMap = new HashMap<>();
        // The app id taken from the node config scopes both field lookups. Each definition found
        // is keyed by its own "fieldId", so a node with neither relation field ends up in the
        // branch without relations below.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(supNodeConfig);
        Map<String, Object> curNodeFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(curnodeField), appId, tenantKey);
        Map<String, Object> superFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(supField), appId, tenantKey);
        if(Util.isNotEmpty(curNodeFieldMap)){
            nodeRelFieldMap.put(Util.null2String(curNodeFieldMap.get("fieldId")), curNodeFieldMap);
        }
        if(Util.isNotEmpty(superFieldMap)){
            nodeRelFieldMap.put(Util.null2String(superFieldMap.get("fieldId")), superFieldMap);
        }
        // The relation branch resolves three column names; each is blank when its field is
        // unknown, and the blanks choose the select shape and filter.
        if(!CollectionUtils.isEmpty(nodeRelFieldMap)) {
            Map<String, Object> supFieldMap = Optional.ofNullable(nodeRelFieldMap.get(supField)).orElse(new HashMap<>(1));
            Map<String, Object> curnodeFieldMap = Optional.ofNullable(nodeRelFieldMap.get(curnodeField)).orElse(new HashMap<>(1));
            // 获取当前节点supField对应字段信息
            ModuleField supModuleField = Optional.ofNullable(mouduleFields.get(supField)).orElse(new ModuleField());
            String supFieldName = Util.null2String(supModuleField.getFieldColumn());
            // The stored column is passed through getDbColumnName together with the component key,
            // so the name used in SQL may differ from getFieldColumn.
            supFieldName = ebCommonmindMapDataUtil.getDbColumnName(supFieldName, supModuleField.getComponentKey());
            // 获取当前节点curnodeField对应字段信息
            ModuleField curModuleField = Optional.ofNullable(mouduleFields.get(curnodeField)).orElse(new ModuleField());
            String curnodefieldName = Util.null2String(curModuleField.getFieldColumn());
            curnodefieldName = ebCommonmindMapDataUtil.getDbColumnName(curnodefieldName, curModuleField.getComponentKey());
            // 获取父节点supnodeField对应字段信息
            ModuleField parentModuleField = new ModuleField();
            String parentTableName = "";
            if (Util.isNotEmpty(parentObjId)) {
                Map<String, Object> parnetobjInfosMap = ebCommonmindMapDataUtil.getObjInfosMap(parentObjId, user, true);
                Object parnetObjIdFieldIdFieldMap = parnetobjInfosMap.get("objIdFieldIdFieldMap");
                if (Objects.nonNull(parnetObjIdFieldIdFieldMap) && parnetObjIdFieldIdFieldMap instanceof Map) {
                    Map<String, ModuleField> parentModuleFieldMap = Optional.ofNullable(((Map<Long, Map<String, ModuleField>>) parnetObjIdFieldIdFieldMap).get(parentObjId)).orElse(new HashMap<>());
                    // supnodeField may be a system field id. getSystemKeyById maps it to the key
                    // used in the parent field map, and an empty result falls back to the raw id.
                    String supNodeFieldId = FieldsUtil.getSystemKeyById(supnodeField);
                    if (Util.isEmpty(supNodeFieldId)) {
                        supNodeFieldId = supnodeField;
                    }
                    parentModuleField = Util.emptyOr(parentModuleFieldMap.get(supNodeFieldId), new ModuleField());
                }
                Obj parnetObj = ebCommonmindMapDataUtil.getObjById(parentObjId, tenantKey);
                parentTableName = Util.null2String(parnetObj.getTableName());
            }
            String supnodeCompKey = Util.null2String(parentModuleField.getComponentKey());
            String supnodefieldName = Util.null2String(parentModuleField.getFieldColumn());
            supnodefieldName = ebCommonmindMapDataUtil.getDbColumnName(supnodefieldName, supnodeCompKey);

            // The parent columns are chosen like this. With supField and either a current-node
            // column or a parent component key, the current-node column is aliased parentid and
            // the supField column parentid1. With neither of the last two, the supField column (or
            // null) becomes parentid. Otherwise the current-node column alone becomes parentid.
            // For example, supField column sup_col with both others blank gives "sup_col parentid
            // ".
            if (StringUtils.isNotBlank(supFieldName) && (StringUtils.isNotBlank(curnodefieldName) || StringUtils.isNotBlank(supnodeCompKey))) {
                sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, curnodefieldName + " parentid," + supFieldName + " parentid1 ", obj, objInfosMap, queryFields, null, false));
            } else if (!StringUtils.isNotBlank(curnodefieldName) && !StringUtils.isNotBlank(supnodeCompKey)) {
                if (StringUtils.isNotBlank(supFieldName)) {
                    sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, supFieldName + " parentid ", obj, objInfosMap, queryFields, null, false));
                } else {
                    sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, "null parentid ", obj, objInfosMap, queryFields, null, false));
                }
            } else {
                sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, curnodefieldName + " parentid ", obj, objInfosMap, queryFields, null, false));
            }
            // On the first load, only root rows are selected: those whose supField column is '0',
            // null or ''. Without a supField column, no extra root filter is added.
            if (init) {
                if (StringUtils.isNotBlank(supFieldName)) {
                    otherSqlConditon.append(" and (").append(supFieldName).append(" = '0' or ").append(supFieldName).append(" is null or ")
                            .append(supFieldName).append(" = '') ");
                }
            } else {
                // Ids of the expanded parent rows, reduced to numeric ones and joined for use in
                // IN lists and in the subquery.
                String dataIdStr = Util.converString(joinDataIds(dataIdList));
                // 拼装cuurnodeField子查询的sql
                if (StringUtils.isNotBlank(supFieldName) && StringUtils.isNotBlank(curnodefieldName) && StringUtils.isNotBlank(supnodefieldName)) {
                    String supNodeSql = ebCommonmindMapDataUtil.getSupNodeSql(supObjId, supnodefieldName, tenantKey, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                    otherSqlConditon.append(" and (").append(curnodefieldName).append(" in (").append(supNodeSql).append(") ");
                    otherSqlConditon.append(" or (").append(supFieldName).append(" in (").append(dataIdStr).append("))) ");
                } else if (StringUtils.isNotBlank(curnodefieldName) && StringUtils.isNotBlank(supnodefieldName)) {
                    String supNodeSql = ebCommonmindMapDataUtil.getSupNodeSql(supObjId, supnodefieldName, tenantKey, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                    otherSqlConditon.append(" and ").append(curnodefieldName).append(" in (").append(supNodeSql).append(") ");
                } else if (StringUtils.isNotBlank(supFieldName)) {
                    otherSqlConditon.append(" and (").append(supFieldName).append(" in (").append(dataIdStr).append(")) ");
                }
            }

        }else{
            // With no relation field, every row gets a null parentid. The filter below is read as
            // (supDataId neither "" nor "0") or not init. Any expansion, and any first load with a
            // real supDataId such as "5", therefore adds "1=2" and returns no rows; init with
            // supDataId "" or "0" returns the filtered rows.
            sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, "null parentid ", obj, objInfosMap, queryFields, null,false));
            if (!"".equals(supDataId) && !"0".equals(supDataId) || !init) {
                otherSqlConditon.append(" and 1=2 ");
            }
        }

        // The final SQL is select, then dataFilter conditions, then relation clauses, then ORDER
        // BY. Each relation clause starts with " and ", so it must follow a WHERE clause that the
        // select or the conditions already emitted.
        sql.append(conditions).append(otherSqlConditon).append(orderBy);
        logger.info("MindMap=getCurrentNodeDataSqlPhy:" + sql);
        List<Map<String, Object>> datas = dataDao.executeSelectSql(sql.toString());
        // Rows are rewrapped as case-insensitive maps so aliases such as parentid and field
        // columns match whatever label case the database returns.
        datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);

        Map<String, String> fieldDbNameMap = new HashMap<>();
        // The field-id-to-column map is filled only for physical-table objects and is empty
        // otherwise; replaceParamsValue receives it for each row.
        if(physicalTableUtil.checkIsPhysicalTableByObjId(objId)){
            Long formId = objDao.getFormIdById(objId, tenantKey);
            fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(formId, user);
        }
        // This list is non-empty only when a system employee field is queried. It gates the
        // employee-name branch in the content loop.
        List<QueryField> queryCreatorList = Optional.ofNullable(queryFields.stream().filter(queryField -> SystemFieldEnum.checkSystemEmp(queryField.getFieldId())).collect(Collectors.toList())).orElse(new ArrayList<>());
        // Resolves the employee ids found in the rows to names in one call, so the per-row loop
        // only does map lookups.
        Map<String, String> empIdNameMap = ebCommonmindMapDataUtil.getEmployeeName(queryFields, datas, tenantKey);
        // The event groups are serialized once here and re-parsed for each row, so every row gets
        // its own nested maps to fill with its values.
        String eventGroupJson = JSONObject.toJSONString(eventGroupMap);
        Map<String, Object> classificationShowNames = classficationHelper.buildClassificationShowName(user);
        for(Map<String, Object> data : datas) {
            MindMapVo mindMapVo = new MindMapVo();
            // The row's own id becomes the second half of the node id and the "id" entry of the
            // content.
            String treeDataId = Util.null2String(MapUtil.getObjectIgnoreCase(data, "id"));
            // The parentid alias wins, and parentid1 is used only when parentid is empty. For
            // example, parentid "" and parentid1 "10" give "10". The value matters only when init
            // is false.
            String parentDataId = StringUtils.isEmpty(Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid"))) ? Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid1")) : Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid"));
            // Node ids are "nodeId_dataId", for example "n2_15" for row 15 of node n2, which keeps
            // rows of different nodes apart.
            mindMapVo.setId(nodeId + "_" + treeDataId);
            Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(queryFields.size() + 1);
            contentMap.put("id", treeDataId);
            queryFields.forEach( e-> {
                // Fields added only for action parameters are read from the row by
                // replaceParamsValue but are kept out of the displayed content.
                if("paramField".equals(e.getType())){
                    return;
                }
                String fieldId = e.getFieldId();
                String tempFieldId = fieldId;
                ModuleField moduleField = new ModuleField();
                // System fields swap their id for the real column name and a normalized field id.
                // Form fields take their column from the ModuleField. Any other id is used as the
                // column name as is, with a blank ModuleField.
                if (SystemFieldEnum.checkSystemField(fieldId)) {
                    tempFieldId = SystemFieldEnum.getFieldNameById(fieldId);
                    fieldId = SystemFieldEnum.getFieldIdByIdOrName(fieldId);
                } else if (finalMouduleFields.containsKey(tempFieldId)) {
                    moduleField = finalMouduleFields.get(tempFieldId);
                    tempFieldId = moduleField.getFieldColumn();
                }
                String fieldType = Util.null2String(moduleField.getFieldType());
                String fieldConfig = Util.null2String(moduleField.getConfigString());
                // Position and managed component fields are delegated to the field service for
                // their component key. It reads the row through a MindBean that holds the row and
                // its column name.
                if(ComponentKeyAndDesc.isPosition(moduleField.getComponentKey())
                        || FieldManager.isManagerField(moduleField.getComponentKey())) {
                    IFieldService iFieldService = FieldManager.buildFieldService(moduleField.getComponentKey());
                    MindBean mindBean = new MindBean();
                    mindBean.setData(data);
                    mindBean.setTempFieldId(tempFieldId);
                    contentMap.put(fieldId, iFieldService.getPhysicalMindDatas(mindBean));
                }else if(SystemFieldEnum.checkSystemEmp(fieldId) && !Util.isEmpty(queryCreatorList)){
                    contentMap.put(fieldId, empIdNameMap.get(Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId))));
                }else if(ComponentKeyAndDesc.ComboSelect.getComponentKey().equalsIgnoreCase(moduleField.getComponentKeyc())){
                    String complexId = moduleField.getComplexId();
                    Object optionList = contentMap.get(complexId);
                    optionList = Util.isEmpty(optionList) ? new ArrayList<>() : optionList;
                    String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    // Display text for option values is read from the column name plus "_CONTENT".
                    String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
                    // When both id and text are empty, nothing is added; any list built earlier
                    // for the same complexId stays unchanged.
                    if(Util.isEmpty(optionId) && Util.isEmpty(optionContent)){
                        return;
                    }
                    // Multi-value cells are split only when both strings have commas and the
                    // counts match. For example, "1,2" with "A,B" gives
                    // [{id:1,name:A},{id:2,name:B}]. With mismatched counts, one entry holds the
                    // whole strings.
                    if(optionId.contains(",") && optionContent.contains(",")){
                        List<String> option = Arrays.asList(optionId.split(","));
                        List<String> content = Arrays.asList(optionContent.split(","));
                        if(option.size() == content.size()){
                            for(int i = 0; i < option.size(); i++){
                                Map<String, String> optionMap = new HashMap<>(3);
                                optionMap.put("id", Util.null2String(option.get(i)));
                                optionMap.put("name", Util.null2String(content.get(i)));
                                ((List) optionList).add(optionMap);
                            }
                        }else{
                            Map<String, String> optionMap = new HashMap<>(3);
                            optionMap.put("id", optionId);
                            optionMap.put("name", optionContent);
                            ((List) optionList).add(optionMap);
                        }
                    }else{
                        Map<String, String> optionMap = new HashMap<>(3);
                        optionMap.put("id", optionId);
                        optionMap.put("name", optionContent);
                        ((List) optionList).add(optionMap);
                    }
                    contentMap.put(complexId, optionList);
                }
                else if("Select".equalsIgnoreCase(fieldType) || ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey())) {
                    List<Map<String, String>> optionList = new ArrayList<>();
                    String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
                    // An empty id and empty text leave the field out of the content entirely.
                    if (Util.isEmpty(optionId) && Util.isEmpty(optionContent)) {
                        return;
                    }
                    if (optionId.contains(",") && optionContent.contains(",")) {
                        List<String> option = Arrays.asList(optionId.split(","));
                        List<String> content = Arrays.asList(optionContent.split(","));
                        if (option.size() == content.size()) {
                            for (int i = 0; i < option.size(); i++) {
                                // The EinvoiceComponent entry shape carries the whole optionId
                                // string in "id", the split part in "optionId", the text in
                                // "content" and type "EInvoice". Every other component gets
                                // id/name pairs.
                                if("EinvoiceComponent".equals(moduleField.getComponentKey())){
                                    Map<String, String> optionMap = new HashMap<>(4);
                                    optionMap.put("id", optionId);
                                    optionMap.put("optionId", Util.null2String(option.get(i)));
                                    optionMap.put("content", Util.null2String(content.get(i)));
                                    optionMap.put("type", "EInvoice");
                                    optionList.add(optionMap);
                                }else{
                                    Map<String, String> optionMap = new HashMap<>(3);
                                    optionMap.put("id", Util.null2String(option.get(i)));
                                    optionMap.put("name", Util.null2String(content.get(i)));
                                    optionList.add(optionMap);
                                }
                            }
                        } else {
                            // When the counts differ and the row has a "classification" column,
                            // the name is looked up in the classification show names by the whole
                            // optionId string.
                            if(data.containsKey("classification")){
                                Map<String, String> optionMap = new HashMap<>(3);
                                optionMap.put("id", optionId);
                                optionMap.put("name", Util.null2String(classificationShowNames.get(optionId)));
                                optionList.add(optionMap);
                            }else{
                                if("EinvoiceComponent".equals(moduleField.getComponentKey())){
                                    Map<String, String> optionMap = new HashMap<>(4);
                                    optionMap.put("id", optionId);
                                    optionMap.put("optionId", optionId);
                                    optionMap.put("content", optionContent);
                                    optionMap.put("type", "EInvoice");
                                    optionList.add(optionMap);
                                }else{
                                    Map<String, String> optionMap = new HashMap<>(3);
                                    optionMap.put("id", optionId);
                                    optionMap.put("name", optionContent);
                                    optionList.add(optionMap);
                                }
                            }
                        }
                    } else {
                        // A single value (no comma in one of the strings) becomes a one-entry list
                        // in the same shape, EInvoice or id/name.
                        if("EinvoiceComponent".equals(moduleField.getComponentKey())){
                            Map<String, String> optionMap = new HashMap<>();
                            optionMap.put("id", optionId);
                            optionMap.put("optionId", optionId);
                            optionMap.put("content", optionContent);
                            optionMap.put("type", "EInvoice");
                            optionList.add(optionMap);
                        }else{
                            Map<String, String> optionMap = new HashMap<>(3);
                            optionMap.put("id", optionId);
                            optionMap.put("name", optionContent);
                            optionList.add(optionMap);
                        }
                    }
                    contentMap.put(fieldId, optionList);
                } else if("Date".equalsIgnoreCase(fieldType)|| "create_time".equals(tempFieldId) || "update_time".equals(tempFieldId)) {
                    Object fieldValue = MapUtil.getObjectIgnoreCase(data, tempFieldId);
                    DataTransUtils.handleDataValue(fieldValue,fieldConfig,contentMap,fieldId);
                } else if("Number".equals(fieldType)){
                    String fieldValue = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    fieldValue = DataTransUtils.handlePhysicalNumberTypeValue(fieldConfig, fieldValue);
                    contentMap.put(fieldId, fieldValue);
                }else if("data_status".equalsIgnoreCase(tempFieldId)){
                    String fieldValue = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    SimpleItem option = new SimpleItem(StringUtils.toString(fieldValue),
                            Util.null2String(DataStatusEnum.getI18Desc(Util.getIntValue(fieldValue))));
                    List<SimpleItem> simpleItems = Collections.singletonList(option);
                    contentMap.put(fieldId, simpleItems);
                }else if(ComponentKeyAndDesc.isPosition(moduleField.getComponentKey())){
                    Map<String, Object> caseInsensitiveMap = EbuilderDBUtil.getCaseInsensitiveMap(data);
                    String realPositionFieldColumn = tempFieldId.substring(5);
                    String address = Util.null2String(caseInsensitiveMap.get(tempFieldId));
                    String longitude = Util.null2String(caseInsensitiveMap.get("LONGITUDE_" + realPositionFieldColumn));
                    String latitude = Util.null2String(caseInsensitiveMap.get("LONGITUDE_" + realPositionFieldColumn));
                    Map<String,Object> content = MapUtil.constructMap("address", address,"longitude", longitude, "latitude", latitude);
                    contentMap.put(fieldId, content);
                }
                else{
                    // Any other field is stored as its column value turned into a string.
                    contentMap.put(fieldId, Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId)));
                }
            });

            //将action都设置到新的customParameters里面
            Map<String, List<List<Map<String, Object>>>> newEventGroupMap = new HashMap<>();
            // Each row parses its own copy of the event groups, so the values filled in for one
            // row never reach another row.
            newEventGroupMap = (Map<String, List<List<Map<String, Object>>>>) JSONObject.parse(eventGroupJson);
            // Builds the row's custom parameters from the sorted actions and the row values, with
            // the click-action ids and the field-to-column map.
            Map<String,Object> newCustomParameters = ebCommonmindMapDataUtil.replaceParamsValue(new HashMap(3),actions,data,newEventGroupMap,clickActionIdList,fieldDbNameMap);

            mindMapVo.setFloor(nodeFloor);
            mindMapVo.setContent(JSONUtil.stringify(contentMap));
            // A first load parents every row to the fixed root id "0_0". Otherwise the parent is
            // this node's id plus the parent data id, for example "n2_10", so rows must resolve a
            // parentDataId that matches a node already produced with this prefix.
            mindMapVo.setParentid(init ? "0_0" : nodeId + "_" + parentDataId);
            mindMapVo.setCustomParameters(newCustomParameters);
            mindMapDatas.add(mindMapVo);
        }
        return mindMapDatas;
    }

    /**
     * 获取下一层节点的思维导图数据
     */
    public List<MindMapVo> getMindMapNextNodeData(String pageId,String compId, String nodeId, String supDataId, int nodeFloor,
                                                  Map<String, Long> nodeIdObjIdMap,
                                                  Collection<String> dataIdList,
                                                  boolean init,
                                                  Map<String, Object> nodeTreeInfo,
                                                  Map<String, String> nodeIdPidMap,
                                                  SimpleEmployee user) {
        // Loads the rows of the child node nodeId and links them to rows of its parent node
        // supNodeId. Unlike the current-node method, it reads the node config through a JSON round
        // trip and takes the parent object id from the parent node's dataset. It may also remap
        // parent ids through a lookup on the parent table. Managed and EInvoice components and
        // classification names get no special handling here.
        List<MindMapVo> mindMapDatas = new ArrayList<>();
        String tenantKey = user.getTenantKey();
        String supNodeId = nodeIdPidMap.get(nodeId);
        // A missing config becomes an empty map. Gson then receives the JSON of a missing dataset
        // and may return null, in which case the next getId call fails.
        Map<String, Object> curNodeConfig = Optional.ofNullable(
                JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(nodeTreeInfo.get(nodeId)), Map.class))
                .orElse(new HashMap<>(1));
        String dataset = StringUtils.toJSONString(curNodeConfig.get("dataset"));
        EbCommonViewDataSetDto viewDataSetDto = new Gson().fromJson(dataset, EbCommonViewDataSetDto.class);
        Long objId = Util.getLongValue(viewDataSetDto.getId());

        // The parent node config gives supObjId, the object whose table holds supnodeField. In the
        // current-node method, the object id comes from nodeIdObjIdMap instead.
        Map<String, Object> supNodeConfig = Optional.ofNullable(
                JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(nodeTreeInfo.get(supNodeId)), Map.class))
                .orElse(new HashMap<>(1));
        String supDataset = StringUtils.toJSONString(supNodeConfig.get("dataset"));
        EbCommonViewDataSetDto supViewDataSetDto = new Gson().fromJson(supDataset, EbCommonViewDataSetDto.class);
        Long supObjId = Util.getLongValue(supViewDataSetDto.getId());

        //特性信息拼装sql
        List<QueryField> queryFields = ebCommonmindMapDataUtil.getQueryField(curNodeConfig,tenantKey,objId);

        // 获取moduleField信息
        Map<String, Object> objInfosMap = getObjInfosMap(objId,user,true);
        // Same object-id to field-map unwrapping as in the current-node method, with an empty map
        // when the metadata is missing.
        Object objIdFieldIdFieldMap = objInfosMap.get("objIdFieldIdFieldMap");
        Map<String, ModuleField> mouduleFields = new HashMap<>();
        if (Objects.nonNull(objIdFieldIdFieldMap) && objIdFieldIdFieldMap instanceof Map) {
            mouduleFields = Optional.ofNullable(((Map<Long, Map<String, ModuleField>>)objIdFieldIdFieldMap).get(objId)).orElse(new HashMap<>());
        }
        Map<String, ModuleField> finalMouduleFields = mouduleFields;

        StringBuilder sql = new StringBuilder();
        // 拼装建表数据的sql
        Obj obj = ebCommonmindMapDataUtil.getObjById(objId, tenantKey);
        // 拼装dataFilter中的sql条件
        Map<String, Object> condition = Optional.ofNullable(JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(curNodeConfig.get("dataFilter")), Map.class)).orElse(new HashMap<>(1));
        // Filter conditions come from the child node's own dataFilter.
        String conditions = ebCommonmindMapDataUtil.getPhysicalTableConditionSqlNew(Util.null2String(objId), condition, user,objInfosMap,null,obj);
        //拼装排序字段
        List<Map<String,Object>> dataSort = (List<Map<String,Object>>)JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(curNodeConfig.get("dataSort")),List.class);
        StringBuilder orderBy = ebCommonmindMapDataUtil.getOrderBy(objId,dataSort,objInfosMap);
        //前后端统一交互json
        List<Map<String, Object>> actions = new ArrayList<>();
        Map<String, List<List<Map<String, Object>>>> eventGroupMap = new HashMap<>();
        List<String> clickActionIdList = new ArrayList<>();
        // Actions are read in either the event-group map form or the list form, as in the
        // current-node method.
        if(curNodeConfig.get("actions") instanceof Map){
            eventGroupMap = (Map<String, List<List<Map<String, Object>>>>)curNodeConfig.get("actions");
            actions = treeCommonUtils.handleEventToAction(eventGroupMap,clickActionIdList);
        }else{
            actions = (List<Map<String, Object>>)JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(curNodeConfig.get("actions")),List.class);
            eventGroupMap = (Map<String, List<List<Map<String, Object>>>>)nodeTreeInfo.get("eventGroupMap");
            clickActionIdList = (List<String>)nodeTreeInfo.get("clickActionIdList");
        }
        //处理动作和查询字段
        Set<String> paramFields = new HashSet<>();
        // sortActions collects the fields the actions need, and buildParamField2Query adds them to
        // the select.
        actions = ebCommonmindMapDataUtil.sortActions(tenantKey, actions, paramFields,pageId,compId,nodeId);
        queryFields = ebCommonmindMapDataUtil.buildParamField2Query(objId, paramFields, queryFields,objInfosMap);

        // The relation fields are read from the child node config, with the same meaning as in the
        // current-node method.
        String supField = Util.null2String(curNodeConfig.get("supField"));
        String curnodeField = Util.null2String(curNodeConfig.get("curnodeField"));
        String supnodeField = Util.null2String(curNodeConfig.get("supnodeField"));
        StringBuilder otherSqlConditon = new StringBuilder();

        Map<String, Map<String, Object>> nodeRelFieldMap = new HashMap<>();
        // The app id from the child node config scopes the field lookups that decide whether a
        // relation exists.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(curNodeConfig);
        Map<String, Object> curNodeFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(curnodeField), appId, tenantKey);
        Map<String, Object> superFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(supField), appId, tenantKey);
        if(Util.isNotEmpty(curNodeFieldMap)){
            nodeRelFieldMap.put(Util.null2String(curNodeFieldMap.get("fieldId")), curNodeFieldMap);
        }
        if(Util.isNotEmpty(superFieldMap)){
            nodeRelFieldMap.put(Util.null2String(superFieldMap.get("fieldId")), superFieldMap);
        }
        ebFormRuntimeService.getFieldById(Util.getLongValue(supnodeField), appId, tenantKey);
        // Maps parent supnodeField values to parent data ids. It stays empty on first load and
        // whenever the curnodeField relation is incomplete.
        Map<String, Object> supNodeFieldToDataId = new HashMap<>();
        if(!CollectionUtils.isEmpty(nodeRelFieldMap)) {
            Map<String, Object> supFieldMap = Optional.ofNullable(nodeRelFieldMap.get(supField)).orElse(new HashMap<>(1));
            Map<String, Object> curnodeFieldMap = Optional.ofNullable(nodeRelFieldMap.get(curnodeField)).orElse(new HashMap<>(1));
            // 获取当前节点supField对应字段信息
            ModuleField supModuleField = Optional.ofNullable(mouduleFields.get(supField)).orElse(new ModuleField());
            String supFieldName = Util.null2String(supModuleField.getFieldColumn());
            supFieldName = ebCommonmindMapDataUtil.getDbColumnName(supFieldName, supModuleField.getComponentKey());
            // 获取当前节点curnodeField对应字段信息
            ModuleField curModuleField = Optional.ofNullable(mouduleFields.get(curnodeField)).orElse(new ModuleField());
            String curnodefieldName = Util.null2String(curModuleField.getFieldColumn());
            curnodefieldName = ebCommonmindMapDataUtil.getDbColumnName(curnodefieldName, curModuleField.getComponentKey());
            // 获取父节点supnodeField对应字段信息
            ModuleField parentModuleField = new ModuleField();
            String parentTableName = "";
            // supObjId, taken from the parent dataset, locates the parent field map and the
            // supnodeField definition.
            if (Util.isNotEmpty(supObjId)) {
                Map<String, Object> parnetobjInfosMap = ebCommonmindMapDataUtil.getObjInfosMap(supObjId, user, true);
                Object parnetObjIdFieldIdFieldMap = parnetobjInfosMap.get("objIdFieldIdFieldMap");
                if (Objects.nonNull(parnetObjIdFieldIdFieldMap) && parnetObjIdFieldIdFieldMap instanceof Map) {
                    Map<String, ModuleField> parentModuleFieldMap = Optional.ofNullable(((Map<Long, Map<String, ModuleField>>) parnetObjIdFieldIdFieldMap).get(supObjId)).orElse(new HashMap<>());
                    // A system-field id for supnodeField is turned into its key; otherwise the raw
                    // id is used for the lookup.
                    String supNodeFieldId = FieldsUtil.getSystemKeyById(supnodeField);
                    if (Util.isEmpty(supNodeFieldId)) {
                        supNodeFieldId = supnodeField;
                    }
                    parentModuleField = Util.emptyOr(parentModuleFieldMap.get(supNodeFieldId), new ModuleField());
                }
                Obj parnetObj = ebCommonmindMapDataUtil.getObjById(supObjId, tenantKey);
                parentTableName = Util.null2String(parnetObj.getTableName());
            }
            String supnodeCompKey = Util.null2String(parentModuleField.getComponentKey());
            String supnodefieldName = Util.null2String(parentModuleField.getFieldColumn());
            supnodefieldName = ebCommonmindMapDataUtil.getDbColumnName(supnodefieldName, supnodeCompKey);

            // The cast version of the current-node column is used only in the branch where that
            // column is the sole parent column. castFunction builds it with the length argument
            // "4000".
            String querySupnodefieldName = ebuilderDBUtil.castFunction(curnodefieldName, "4000");
            // The choice of parent columns is the same as in the current-node method, except that
            // the last branch selects the cast current-node column as parentid.
            if (StringUtils.isNotBlank(supFieldName) && (StringUtils.isNotBlank(curnodefieldName) || StringUtils.isNotBlank(supnodeCompKey))) {
                sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, curnodefieldName + " parentid," + supFieldName + " parentid1 ", obj, objInfosMap, queryFields, null, false));
            } else if (!StringUtils.isNotBlank(curnodefieldName) && !StringUtils.isNotBlank(supnodeCompKey)) {
                if (StringUtils.isNotBlank(supFieldName)) {
                    sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, supFieldName + " parentid ", obj, objInfosMap, queryFields, null, false));
                } else {
                    sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, "null parentid ", obj, objInfosMap, queryFields, null, false));

                }
            } else {
                sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey, querySupnodefieldName + " parentid ", obj, objInfosMap, queryFields, null, false));
            }
            // A first load keeps only rows whose supField column is '0', null or empty.
            if (init) {
                if (StringUtils.isNotBlank(supFieldName)) {
                    otherSqlConditon.append(" and (").append(supFieldName).append(" = '0' or ").append(supFieldName).append(" is null or ")
                            .append(supFieldName).append(" = '') ");
                }
            } else {
                String dataIdStr = Util.converString(joinDataIds(dataIdList));
                // 拼装cuurnodeField子查询的sql
                if (Util.isNotEmpty(supFieldName) && Util.isNotEmpty(curnodefieldName) && Util.isNotEmpty(supnodefieldName)) {
                    String supNodeSql = ebCommonmindMapDataUtil.getSupNodeSql(supObjId, supnodefieldName, tenantKey, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                    otherSqlConditon.append(" and (").append(curnodefieldName).append(" in (").append(supNodeSql).append(")")
                            .append(" or (").append(supFieldName).append(" in (").append(dataIdStr).append(")))");
                } else if (Util.isNotEmpty(curnodefieldName) && Util.isNotEmpty(supnodefieldName)) {
                    String supNodeSql = ebCommonmindMapDataUtil.getSupNodeSql(supObjId, supnodefieldName, tenantKey, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                    otherSqlConditon.append(" and ").append(curnodefieldName).append(" in (").append(supNodeSql).append(") ");
                } else if (Util.isNotEmpty(supFieldName)) {
                    otherSqlConditon.append(" and (").append(supFieldName).append(" in (").append(dataIdStr).append(")) ");
                }
                // With the curnodeField relation complete, the lookup from supnodeField value to
                // parent data id is loaded for the same parent ids, so parentid values can be
                // turned back into parent row ids.
                if(Util.isNotEmpty(supnodefieldName) && Util.isNotEmpty(curnodefieldName)){
                    supNodeFieldToDataId = ebCommonmindMapDataUtil.getSupNodeFieldToDataIdDatas(supObjId,supnodefieldName,user,dataIdStr,Util.getLongValue(supnodeField),supnodeCompKey);
                }
            }
        }else{
            // With no relation field, rows get a null parentid and, as in the current-node method,
            // only a first load with supDataId "" or "0" avoids the "1=2" filter.
            sql.append(ebCommonmindMapDataUtil.generatePhysicalTableSelectSql(user.getId(), tenantKey,"null parentid", obj, objInfosMap, queryFields, null, false));
            if (!"".equals(supDataId) && !"0".equals(supDataId) || !init) {
                otherSqlConditon.append(" and 1=2 ");
            }
        }

        // The parts are joined in the same order: select, conditions, relation clauses, ORDER BY.
        sql.append(conditions).append(otherSqlConditon).append(orderBy);
        logger.info("MindMap=getNextNodeDataSqlPhy:" + sql);
        List<Map<String, Object>> datas = dataDao.executeSelectSql(sql.toString());
        datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
        Map<String, String> fieldDbNameMap = new HashMap<>();
        // The field-to-column map is filled only for physical-table objects; replaceParamsValue
        // receives it for each row.
        if(physicalTableUtil.checkIsPhysicalTableByObjId(objId)){
            Long formId = objDao.getFormIdById(objId, tenantKey);
            fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(formId, user);
        }
        // The employee-name branch is active only when a system employee field is among the query
        // fields.
        List<QueryField> queryCreatorList = Optional.ofNullable(queryFields.stream().filter(queryField -> SystemFieldEnum.checkSystemEmp(queryField.getFieldId())).collect(Collectors.toList())).orElse(new ArrayList<>());
        Map<String, String> empIdNameMap = ebCommonmindMapDataUtil.getEmployeeName(queryFields, datas, tenantKey);
        // Serialized once, then re-parsed for each row so every row edits its own copy.
        String eventGroupJson = JSONObject.toJSONString(eventGroupMap);
        for(Map<String, Object> data : datas) {
            MindMapVo mindMapVo = new MindMapVo();
            String treeDataId = Util.null2String(MapUtil.getObjectIgnoreCase(data, "id"));
            String parentDataId = Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid"));
            // When the lookup exists, parentid holds a supnodeField value that is swapped for the
            // parent's data id. For example, "ABC" with {"ABC": "10"} gives "10". A value missing
            // from the lookup yields null2String of null, which does not match any parent row id.
            if(Util.isNotEmpty(supNodeFieldToDataId)) {
                parentDataId = Util.null2String(supNodeFieldToDataId.get(parentDataId));
            }else {
                // Without the lookup, parentid1 replaces an empty parentid and the result is
                // trimmed, so padding from a fixed-width or cast column does not break the parent
                // id.
                parentDataId = StringUtils.isEmpty(parentDataId) ? Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid1")) : Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid"));
                parentDataId = Util.isNotEmpty(parentDataId) ? parentDataId.trim() : parentDataId;
            }
            // Child node ids use the child's own id prefix, for example "n3_42".
            mindMapVo.setId(nodeId + "_" + treeDataId);
            Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(queryFields.size() + 1);
            contentMap.put("id", treeDataId);
            queryFields.forEach( e-> {
                // Fields of type paramField feed only the action parameters and stay out of the
                // content.
                if("paramField".equals(e.getType())){
                    return;
                }
                String fieldId = e.getFieldId();
                String tempFieldId = fieldId;
                ModuleField moduleField = new ModuleField();
                // The column and field id are resolved as in the current-node method: system
                // fields by name, form fields by column, others as given.
                if (SystemFieldEnum.checkSystemField(fieldId)) {
                    tempFieldId = SystemFieldEnum.getFieldNameById(fieldId);
                    fieldId = SystemFieldEnum.getFieldIdByIdOrName(fieldId);
                } else if (finalMouduleFields.containsKey(tempFieldId)) {
                    moduleField = finalMouduleFields.get(tempFieldId);
                    tempFieldId = moduleField.getFieldColumn();
                }
                String fieldType = Util.null2String(moduleField.getFieldType());
                String fieldConfig = Util.null2String(moduleField.getConfigString());
                // Employee fields show names from the pre-built map, looked up by the id in the
                // row.
                if(SystemFieldEnum.checkSystemEmp(fieldId) && !Util.isEmpty(queryCreatorList)){
                    contentMap.put(fieldId, empIdNameMap.get(Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId))));
                }else if(ComponentKeyAndDesc.ComboSelect.getComponentKey().equalsIgnoreCase(moduleField.getComponentKeyc())){
                    String complexId = moduleField.getComplexId();
                    Object optionList = contentMap.get(complexId);
                    optionList = Util.isEmpty(optionList) ? new ArrayList<>() : optionList;
                    String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
                    if(Util.isEmpty(optionId) && Util.isEmpty(optionContent)){
                        return;
                    }
                    if(optionId.contains(",") && optionContent.contains(",")){
                        List<String> option = Arrays.asList(optionId.split(","));
                        List<String> content = Arrays.asList(optionContent.split(","));
                        if(option.size() == content.size()){
                            for(int i = 0; i < option.size(); i++){
                                Map<String, String> optionMap = new HashMap<>(3);
                                optionMap.put("id", Util.null2String(option.get(i)));
                                optionMap.put("name", Util.null2String(content.get(i)));
                                ((List) optionList).add(optionMap);
                            }
                        }else{
                            Map<String, String> optionMap = new HashMap<>(3);
                            optionMap.put("id", optionId);
                            optionMap.put("name", optionContent);
                            ((List) optionList).add(optionMap);
                        }
                    }else{
                        Map<String, String> optionMap = new HashMap<>(3);
                        optionMap.put("id", optionId);
                        optionMap.put("name", optionContent);
                        ((List) optionList).add(optionMap);
                    }
                    contentMap.put(complexId, optionList);
                }
                else if("Select".equalsIgnoreCase(fieldType) || ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey())) {
                    List<Map<String, String>> optionList = new ArrayList<>();
                    String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
                    if (Util.isEmpty(optionId) && Util.isEmpty(optionContent)) {
                        return;
                    }
                    if (optionId.contains(",") && optionContent.contains(",")) {
                        List<String> option = Arrays.asList(optionId.split(","));
                        List<String> content = Arrays.asList(optionContent.split(","));
                        if (option.size() == content.size()) {
                            for (int i = 0; i < option.size(); i++) {
                                Map<String, String> optionMap = new HashMap<>(3);
                                optionMap.put("id", Util.null2String(option.get(i)));
                                optionMap.put("name", Util.null2String(content.get(i)));
                                optionList.add(optionMap);
                            }
                        } else {
                            Map<String, String> optionMap = new HashMap<>(3);
                            optionMap.put("id", optionId);
                            optionMap.put("name", optionContent);
                            optionList.add(optionMap);
                        }
                    } else {
                        Map<String, String> optionMap = new HashMap<>(3);
                        optionMap.put("id", optionId);
                        optionMap.put("name", optionContent);
                        optionList.add(optionMap);
                    }
                    contentMap.put(fieldId, optionList);
                } else if("Date".equalsIgnoreCase(fieldType) || "create_time".equals(tempFieldId) || "update_time".equals(tempFieldId)) {
                    Object fieldValue = MapUtil.getObjectIgnoreCase(data, tempFieldId);
                    DataTransUtils.handleDataValue(fieldValue,fieldConfig,contentMap,fieldId);
                } else if("Number".equals(fieldType)){
                    String fieldValue = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    fieldValue = DataTransUtils.handlePhysicalNumberTypeValue(fieldConfig, fieldValue);
                    contentMap.put(fieldId, fieldValue);
                }else if("data_status".equalsIgnoreCase(tempFieldId)){
                    String fieldValue = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    SimpleItem option = new SimpleItem(StringUtils.toString(fieldValue),
                            Util.null2String(DataStatusEnum.getI18Desc(Util.getIntValue(fieldValue))));
                    List<SimpleItem> simpleItems = Collections.singletonList(option);
                    contentMap.put(fieldId, simpleItems);
                }else if(ComponentKeyAndDesc.isPosition(moduleField.getComponentKey())){
                    Map<String, Object> caseInsensitiveMap = EbuilderDBUtil.getCaseInsensitiveMap(data);
                    String address = Util.null2String(caseInsensitiveMap.get(tempFieldId));
                    String longitude = Util.null2String(caseInsensitiveMap.get(PositionComponentFieldServiceImpl.buildLongItudeFieldName(tempFieldId)));
                    String latitude = Util.null2String(caseInsensitiveMap.get(PositionComponentFieldServiceImpl.buildLatitudeFieldName(tempFieldId)));
                    Map<String,Object> content = MapUtil.constructMap("address", address,"longitude", longitude, "latitude", latitude);
                    contentMap.put(fieldId, content);
                } else{
                    // Any other field is stored as its column value turned into a string.
                    contentMap.put(fieldId, Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId)));
                }
            });

            // 将action都设置到新的customParameters里面
            Map<String, List<List<Map<String, Object>>>> newEventGroupMap = new HashMap<>();
            // This row's private copy of the event groups receives its action parameters.
            newEventGroupMap = (Map<String, List<List<Map<String, Object>>>>)JSONObject.parse(eventGroupJson);
            Map<String,Object> newCustomParameters = ebCommonmindMapDataUtil.replaceParamsValue(new HashMap(3),actions, data, newEventGroupMap, clickActionIdList,fieldDbNameMap);

            mindMapVo.setFloor(nodeFloor);
            mindMapVo.setContent(JSONUtil.stringify(contentMap));
            // The parent uses the parent node's id prefix, for example "n1_10" for parent row 10
            // of node n1, matching the ids produced for the parent level. A first load uses the
            // fixed root id "0_0".
            mindMapVo.setParentid(init ? "0_0" : supNodeId + "_" + parentDataId);
            mindMapVo.setCustomParameters(newCustomParameters);
            mindMapDatas.add(mindMapVo);
        }
        return mindMapDatas;
    }

}
