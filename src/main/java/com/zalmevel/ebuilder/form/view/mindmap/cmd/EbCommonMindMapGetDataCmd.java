/*
 * Builds the node rows a mind-map view shows, one SQL query per tree level. Each public method
 * reads a node's settings from nodeTreeInfo: dataset, filter, sort, click actions and the three
 * relation fields. It then assembles a select through EbCommonMindMapDataUtil, runs it with
 * DataDao and turns every returned row into a MindMapVo whose id is "nodeId_dataId" and whose
 * parentid names a row one level up. getMindMapCurrentNodeData reads all of its settings from
 * nodeId's own entry, while getMindMapNextNodeData also finds the parent node through nodeIdPidMap
 * to learn the parent's dataset. Object and field metadata come from the inherited getObjInfosMap
 * of EbCommonMindMapDataCache.
 */
package com.zalmevel.ebuilder.form.view.mindmap.cmd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.TreeCommonUtils;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.mindmap.MindMapVo;
import com.zalmevel.ebuilder.form.common.entity.data.DataStatusEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldService;
import com.zalmevel.ebuilder.form.fieldinterface.bean.MindBean;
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
 * eb通用版思维导图接口,获取渲染节点的数据
 *
 */
@Component
public class EbCommonMindMapGetDataCmd extends EbCommonMindMapDataCache {
    /**
     * Runs every raw SQL string built in this class and returns the rows as lists of column maps.
     */
    @Autowired
    private DataDao dataDao;
    /**
     * Supplies the query fields, filter SQL, ORDER BY, select skeleton, parent-key subqueries and
     * event-parameter substitution used by both node loaders.
     */
    @Autowired
    private EbCommonMindMapDataUtil ebCommonmindMapDataUtil;
    /**
     * Gives display names for classification option ids, used when a select row carries a
     * classification column.
     */
    @Autowired
    private ClassficationHelper classficationHelper;
    /**
     * Resolves a configured relation field id into a metadata map; the keys read here are
     * "fieldId" and "componentKey".
     */
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeService;
    /**
     * Maps a data object id to its form id, needed only when the object is stored in a physical
     * table.
     */
    @Autowired
    private ObjDao objDao;
    /**
     * Turns an event-group map into a flat action list and fills the click-action id list passed
     * to it.
     */
    @Autowired
    private TreeCommonUtils treeCommonUtils;
    /**
     * Tells whether an object lives in a physical table and, if so, gives the field id to column
     * name map that replaceParamsValue receives.
     */
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    private static final Logger logger = LoggerFactory.getLogger(EbCommonMindMapGetDataCmd.class);

    //根据当前节点关联另一节点的外键,拼接出当前节点的上级节点的值
    public String getSupFieldValues(String supnodefieldName, Long supObjId, String dataIdStr, String tenantKey) {
        // Reads the column supnodefieldName, aliased parentfield, from live ebdf_data rows of
        // object supObjId for this tenant, limited to the ids in dataIdStr. dataIdStr is inlined
        // as written, so it must already be a comma-separated SQL list such as "1,2".
        StringBuilder sb = new StringBuilder();
        sb.append(" select ");
        sb.append(supnodefieldName);
        sb.append(" parentfield from ebdf_data where delete_type = 0 and tenant_key = '");
        sb.append(tenantKey);
        sb.append("' and obj_id = ");
        sb.append(supObjId);
        sb.append(" and id in (");
        sb.append(dataIdStr);
        sb.append(")");
        String sql = sb.toString();
        // The full statement is logged before execution.
        logger.info("getSupDataIds, sql=" + sql);
        List<Map<String, Object>> datas = dataDao.executeSelectSql(sql);
        String result = null;
        if (Util.isNotEmpty(datas)) {
            // Null rows are dropped first so the case-insensitive conversion and the later
            // get("parentfield") never see a null map.
            datas = datas.stream().filter(Objects::nonNull).collect(Collectors.toList());
            //兼容fieldName全部大写/小写的情况
            datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
            // Non-null parentfield values are joined with commas; for example, rows holding 7,
            // null and 9 give "7,9".
            result = datas.stream().map(n -> n.get("parentfield")).filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
            // When rows exist but every value was null, the joined string is empty, so "-1" is
            // returned instead. This keeps the result usable inside an IN (...) list.
            if (result.isEmpty()) {
                result = "-1";
            }
        } else {
            // No rows at all produce the same "-1" placeholder.
            result = "-1";
        }
        return result;
    }

    //根据当前节点的上级dataid，找当前节点数据
    public List<MindMapVo> getMindMapCurrentNodeData(String pageId, String compId, String nodeId, String supDataId, int nodeFloor,
                                                     Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init, Map<String, Object> nodeTreeInfo, Map<String, String> nodeIdPidMap, SimpleEmployee user) {
        // Loads the rows for node nodeId. The dataset, filter, sort, actions and relation fields
        // all come from nodeTreeInfo.get(nodeId). supObjId comes from nodeIdObjIdMap and is only
        // used to resolve the parent-side relation column. With init set, root rows are returned
        // with parent "0_0". Otherwise rows are matched to the parent ids in dataIdList through
        // the relation fields.
        String tenantKey = user.getTenantKey();
        // Collects one MindMapVo per returned row, in query order.
        List<MindMapVo> mindMapDatas = new ArrayList<MindMapVo>();
        //上层节点的数据集id
        Long supObjId = nodeIdObjIdMap.get(nodeId);
        //上层节点配置信息
        Map<String, Object> supNodeConfig = (Map) nodeTreeInfo.get(nodeId);
        
        // The dataset setting is re-serialized to JSON and read back with Gson to get a typed DTO.
        // Its id is the object this level queries.
        String dataset = StringUtils.toJSONString(supNodeConfig.get("dataset"));
        Gson gson = new Gson();
        //父层级的父层级的数据集作为当前层级的数据集
        EbCommonViewDataSetDto viewDataSetDto = gson.fromJson(dataset, EbCommonViewDataSetDto.class);
        Long objId = Util.getLongValue(viewDataSetDto.getId());
        //查出当前节点查询字段配置信息
        List<QueryField> queryFields = ebCommonmindMapDataUtil.getQueryField(supNodeConfig, tenantKey, objId);
        // The object info map is passed to every SQL builder below. Its objIdFieldIdFieldMap
        // entry, keyed by objId, maps field ids to ModuleField metadata.
        Map<String, Object> objInfosMap = getObjInfosMap(objId,user,false);
        Object objIdFieldIdFieldMap = objInfosMap.get("objIdFieldIdFieldMap");

        Map<String, ModuleField> mouduleFields = new HashMap<>();
        // If the entry is missing or not a map, mouduleFields stays empty. Each field in the row
        // loop then falls back to a blank ModuleField with no component key.
        if (Objects.nonNull(objIdFieldIdFieldMap) && objIdFieldIdFieldMap instanceof Map) {
            mouduleFields = (Map<String, ModuleField>) Optional.ofNullable(((Map) objIdFieldIdFieldMap).get(objId)).orElse(new HashMap<>());
        }
        // An effectively final copy is required because the per-field lambda below reads it.
        Map<String, ModuleField> finalMouduleFields = mouduleFields;

        // The statement is assembled as select clause, then filter conditions, then relation
        // conditions, then ORDER BY, in that fixed order.
        StringBuilder sql = new StringBuilder();

        //查拼接当前节点筛选条件,节点筛选条件可以为空，为空表示不过滤
        Map<String, Object> condition = Optional.ofNullable(JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(supNodeConfig.get("dataFilter")), Map.class)).orElse(new HashMap<>(1));
        // dataFilter becomes a WHERE fragment; a missing filter is parsed as an empty map.
        String conditions = ebCommonmindMapDataUtil.getConditionSqlNew(Util.null2String(objId), condition, tenantKey, objInfosMap, null);

        //查拼接当前节点排序字段,节点排序字段可以为空，为空表示不排序
        List<Map<String, Object>> dataSort = JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(supNodeConfig.get("dataSort")), List.class);
        // dataSort becomes the ORDER BY fragment appended last.
        StringBuilder orderBy = ebCommonmindMapDataUtil.getOrderBy(objId, dataSort, objInfosMap);

        //查询当前节点点击事件(如果从事件模式切换过来)
        List<Map<String, Object>> actions = new ArrayList<>();
        // These defaults are replaced by one of the two branches below.
        Map<String, List<List<Map<String, Object>>>> eventGroupMap = new HashMap<>();
        List<String> clickActionIdList = new ArrayList<>();
        //eventGroupMap存在,说明是在事件模式下直接请求的本接口
        if (supNodeConfig.get("actions") instanceof Map) {
            eventGroupMap = (Map) supNodeConfig.get("actions");
            // clickActionIdList is filled in place by the conversion, so it must be the same list
            // later handed to replaceParamsValue.
            actions = treeCommonUtils.handleEventToAction(eventGroupMap, clickActionIdList);
        } else {
            // In list form, the event grouping and click ids are read from the top-level
            // "eventGroupMap" and "clickActionIdList" keys of nodeTreeInfo rather than from the
            // node.
            actions = (List<Map<String, Object>>) JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(supNodeConfig.get("actions")), List.class);
            //直接从缓存取出,因为在构建树的时候已经处理好了
            eventGroupMap = (Map<String, List<List<Map<String, Object>>>>) nodeTreeInfo.get("eventGroupMap");
            clickActionIdList = (List<String>) nodeTreeInfo.get("clickActionIdList");
        }

        // sortActions fills paramFields with the fields the actions need as parameters.
        // buildParamField2Query then adds those fields to the select, and entries of type
        // "paramField" are skipped when node content is built.
        Set<String> paramFields = new HashSet<String>();
        //节点配置的事件按照事件分组分类
        actions = ebCommonmindMapDataUtil.sortActions(tenantKey, actions, paramFields, pageId, compId, nodeId);
        //查询字段加上点击事件需要取的参数字段
        queryFields = ebCommonmindMapDataUtil.buildParamField2Query(objId, paramFields, queryFields, objInfosMap);

        //先判断关系
        String supField = Util.null2String(supNodeConfig.get("supField"));
        // Three relation settings drive the parent link. supField is a column of this object
        // compared directly with parent data ids. curnodeField is a column of this object compared
        // with values of supnodeField, which is a column of the parent object.
        String curnodeField = Util.null2String(supNodeConfig.get("curnodeField"));
        String supnodeField = Util.null2String(supNodeConfig.get("supnodeField"));
        // Holds the relation WHERE fragment, appended after the filter conditions.
        StringBuilder otherSqlConditon = new StringBuilder();
        // Keyed by the "fieldId" returned by the runtime service; only non-empty metadata maps are
        // added.
        Map<String, Map<String, Object>> nodeRelFieldMap = new HashMap<>();
        // The app id taken from the node settings scopes the field lookups.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(supNodeConfig);
        Map<String, Object> curNodeFieldMap = this.ebFormRuntimeService.getFieldById(Util.getLongValue(curnodeField), appId, tenantKey);
        Map<String, Object> superFieldMap = this.ebFormRuntimeService.getFieldById(Util.getLongValue(supField), appId, tenantKey);
        // An unresolved curnodeField leaves the map without that key.
        if (Util.isNotEmpty(curNodeFieldMap)) {
            nodeRelFieldMap.put(Util.null2String(curNodeFieldMap.get("fieldId")), curNodeFieldMap);
        }
        if (Util.isNotEmpty(superFieldMap)) {
            nodeRelFieldMap.put(Util.null2String(superFieldMap.get("fieldId")), superFieldMap);
        }
        // Filled only for text-area parents; maps a formdata_text id to its content so each row's
        // parent id can be translated back.
        Map<String, Object> supTextDataMap = new HashMap<>();
        // supnodeField's metadata is kept outside nodeRelFieldMap, so it does not affect the
        // emptiness check below.
        Map<String, Object> supnodeFieldMap = this.ebFormRuntimeService.getFieldById(Util.getLongValue(supnodeField), appId, tenantKey);
        // This branch runs when curnodeField or supField resolved to metadata.
        if (!CollectionUtils.isEmpty(nodeRelFieldMap)) { //节点有配置字段关系
            // Lookups use the configured id string, so a field is found only when that string
            // equals the returned fieldId. Otherwise an empty map yields a blank component key and
            // name.
            Map<String, Object> supFieldMap = Optional.ofNullable(nodeRelFieldMap.get(supField)).orElse(new HashMap<>(1));
            Map<String, Object> curnodeFieldMap = Optional.ofNullable(nodeRelFieldMap.get(curnodeField)).orElse(new HashMap<>(1));
            //当前节点关系字段
            String supFieldCompKey = Util.null2String(supFieldMap.get("componentKey"));
            // Column name of supField within objId.
            String supFieldName = ebCommonmindMapDataUtil.getFieldName(objId + "", supField, supFieldCompKey, tenantKey, false, supFieldMap);

            //当前节点关联当前节点字段
            String curnodeCompKey = Util.null2String(curnodeFieldMap.get("componentKey"));
            String curnodefieldName = ebCommonmindMapDataUtil.getFieldName(objId + "", curnodeField, curnodeCompKey, tenantKey, false, curnodeFieldMap);

            //当前节点关联上级节点字段
            String supnodeCompKey = Util.null2String(supnodeFieldMap.get("componentKey"));
            // supnodeField is resolved against the parent object supObjId, not objId.
            String supnodefieldName = ebCommonmindMapDataUtil.getFieldName(supObjId + "", supnodeField, supnodeCompKey, tenantKey, false, supnodeFieldMap);

            //情形2：1+2
            if (StringUtils.isNotBlank(supFieldCompKey) && (StringUtils.isNotBlank(curnodeCompKey) || StringUtils.isNotBlank(supnodeCompKey))) {
                // generateSelectSql receives the parent-column expression as a raw select-list
                // fragment.
                sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey,
                        curnodefieldName + " parentid," + supFieldName + " parentid1 ", objId, objInfosMap, queryFields, null, false));
            } else if (!StringUtils.isNotBlank(curnodeCompKey) && !StringUtils.isNotBlank(supnodeCompKey)) { //情形3
                if (StringUtils.isNotBlank(supFieldCompKey)) {
                    sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey, supFieldName + " parentid ", objId, objInfosMap, queryFields, null, false));
                } else {
                    sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey, "null parentid ", objId, objInfosMap, queryFields, null, false));
                }
            } else { //情形1：2+3
                // The remaining case is supField blank with curnodeField or supnodeField set, so
                // parentid comes from curnodefieldName.
                sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey, curnodefieldName + " parentid ", objId, objInfosMap, queryFields, null, false));
            }

            // On the first load, only rows whose supField is '0', null or '' count as roots. If
            // supField is blank, no relation condition is added and every filtered row is
            // returned.
            if (init) { //初始化，加载根节点数据
                if (StringUtils.isNotBlank(supFieldCompKey)) {
                    otherSqlConditon.append(" and (").append(supFieldName).append(" = '0' or ").
                            append(supFieldName).append(" is null or ").append(supFieldName).append(" = '') ");
                }
            } else { //上级节点数据
                // The parent data ids are joined with commas and passed through Util.converString
                // before being inlined into IN lists.
                String dataIdStr = Util.converString(String.join(",", dataIdList));
                // For a text-area supField, the child stores formdata_text ids whose content
                // equals the parent id. The text ids whose content is among the parent ids replace
                // dataIdStr. For example, text row 501 with content 88 makes dataIdStr "501", and
                // a child with parentid 501 is later shown under parent 88.
                if (Util.isNotEmpty(dataIdStr) && ComponentKeyAndDesc.TextArea.getComponentKey().equals(supFieldCompKey)) {
                    StringBuffer supTextSql = new StringBuffer();
                    supTextSql.append("select id,content from formdata_text where tenant_key = '").append(tenantKey)
                            .append("' and content in (").append(dataIdStr).append(") ");
                    List<Map<String, Object>> supTextDatas = Optional.ofNullable(dataDao.executeSelectSql(supTextSql.toString())).orElse(new ArrayList<>());
                    List<String> supTextDataList = new ArrayList<>();
                    for (Map<String, Object> supTextData : supTextDatas) {
                        String id = Util.null2String(supTextData.get("id"));
                        if (Util.isNotEmpty(id)) {
                            String content = Util.null2String(supTextData.get("content"));
                            supTextDataList.add(id);
                            supTextDataMap.put(id, content);
                        }
                    }
                    // If no text row matches, dataIdStr keeps the original parent ids.
                    if (Util.isNotEmpty(supTextDataList)) {
                        dataIdStr = Util.converString(String.join(",", supTextDataList));
                    }
                }

                // With all three names present, a row matches when curnodefieldName is among the
                // parent's supnode values or supFieldName is among the parent ids. Both tests sit
                // inside one bracket so the OR does not escape the AND chain.
                if (StringUtils.isNotBlank(supFieldName) && StringUtils.isNotBlank(curnodefieldName) && StringUtils.isNotBlank(supnodefieldName)) { //情形1
                    // getSupNodeSql supplies a subquery of supnodefieldName values for the parent
                    // rows in dataIdStr.
                    String supNodeSql = ebCommonmindMapDataUtil.getSupNodeSql(supObjId, supnodefieldName, tenantKey, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                    otherSqlConditon.append(" and (").append(curnodefieldName).append(" in (").append(supNodeSql).append(") ");
                    otherSqlConditon.append(" or (").append(supFieldName).append(" in (").append(dataIdStr).append("))) ");
                } else if (StringUtils.isNotBlank(curnodefieldName) && StringUtils.isNotBlank(supnodefieldName)) { //情形2
                    String supNodeSql = ebCommonmindMapDataUtil.getSupNodeSql(supObjId, supnodefieldName, tenantKey, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                    otherSqlConditon.append(" and ").append(curnodefieldName).append(" in (").append(supNodeSql).append(") ");
                } else if (StringUtils.isNotBlank(supFieldName)) { //情形3
                    otherSqlConditon.append(" and (").append(supFieldName).append(" in (").append(dataIdStr).append(")) ");
                }
            }
        } else { //节点没有配置字段关系，只在初始化且没有上级数据时查询
            // With no relation fields, the rows cannot be tied to a parent, so parentid is
            // selected as null.
            sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey, "null parentid", objId, objInfosMap, queryFields, null, false));
            // "1=2" empties the result unless this is the first load and supDataId is "" or "0". A
            // null supDataId matches neither literal and also gets "1=2".
            if (!("".equals(supDataId) || "0".equals(supDataId)) || !init) {
                otherSqlConditon.append(" and 1=2 ");
            }
        }

        // This order matters: conditions and otherSqlConditon begin with " and", so they must
        // follow the select's WHERE clause and come before ORDER BY.
        sql.append(conditions).append(otherSqlConditon).append(orderBy);
        logger.info("MindMap=getCurrentNodeDataSqlPhy:" + sql);
        // Column names may come back upper- or lower-case, hence the case-insensitive conversion
        // just after.
        List<Map<String, Object>> datas = dataDao.executeSelectSql(sql.toString());
        //兼容fieldName全部大写/小写的情况
        datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
        Map<String, String> fieldDbNameMap = new HashMap<>();
        // fieldDbNameMap stays empty for objects not in a physical table.
        if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
            Long formId = objDao.getFormIdById(objId, tenantKey);
            fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(formId, user);
        }
        // The event grouping is serialized once. Each row then parses a separate deep copy to hand
        // to replaceParamsValue.
        String eventGroupJson = JSONObject.toJSONString(eventGroupMap);
        // Employee-name substitution below applies only when at least one query field is a system
        // employee field.
        List<QueryField> queryCreatorList = Optional.ofNullable(queryFields.stream().filter(queryField -> SystemFieldEnum.checkSystemEmp(queryField.getFieldId())).collect(Collectors.toList())).orElse(new ArrayList<>());
        // Display names are fetched once for all rows, keyed by the stored employee id.
        Map<String, String> empIdNameMap = ebCommonmindMapDataUtil.getEmployeeName(queryFields, datas, tenantKey);
        // Classification display names are loaded once per call, for the current user.
        Map<String, Object> classificationShowNames = classficationHelper.buildClassificationShowName(user);

        // Each row becomes one node whose content is a JSON map of field id to display value.
        for (Map<String, Object> data : datas) {
            MindMapVo mindMapVo = new MindMapVo();
            // The row's own id, read case-insensitively.
            String treeDataId = Util.null2String(MapUtil.getObjectIgnoreCase(data, "id"));
            //parentid为空时取parentid1
            String parentDataId = StringUtils.isEmpty(Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid"))) ? Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid1")) : Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid"));
            // For a text-area parent, the selected parentid is a text row id and is translated to
            // its content, the real parent id. An id missing from the map gives a null lookup.
            if (Util.isNotEmpty(supTextDataMap)) {
                parentDataId = Util.null2String(supTextDataMap.get(parentDataId));
            }
            // Node ids combine the node and the row id; for example, node "n2" and row 105 give
            // "n2_105".
            mindMapVo.setId(nodeId + "_" + treeDataId);
            // The extra slot in the expected size is for the "id" entry.
            Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(queryFields.size() + 1); //id=id
            // 构造contentMap
            contentMap.put("id", treeDataId);
            // Inside this lambda, return skips the current field only.
            queryFields.forEach(e -> {
                //参数字段不用返回前端
                if ("paramField".equals(e.getType())) {
                    return;
                }
                // fieldId is the key written to contentMap, while tempFieldId is the key used to
                // read the row.
                String fieldId = e.getFieldId();
                String tempFieldId = fieldId;
                ModuleField moduleField = new ModuleField();
                // A system field is read by its column name and stored under its standard id. A
                // custom field takes its ModuleField when one is known.
                if (SystemFieldEnum.checkSystemField(fieldId)) {
                    //系统字段转换为字段名和标准字段id
                    tempFieldId = SystemFieldEnum.getFieldNameById(fieldId);
                    fieldId = SystemFieldEnum.getFieldIdByIdOrName(fieldId);
                } else if (finalMouduleFields.containsKey(tempFieldId)) {
                    moduleField = finalMouduleFields.get(tempFieldId);
                }
                // Employee ids are replaced by names; an id missing from empIdNameMap stores null.
                if (SystemFieldEnum.checkSystemEmp(fieldId) && !Util.isEmpty(queryCreatorList)) {
                    contentMap.put(fieldId, empIdNameMap.get(Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId))));
                } else if ("data_status".equalsIgnoreCase(tempFieldId)) {
                    String fieldValue = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    SimpleItem option = new SimpleItem(StringUtils.toString(fieldValue), Util.null2String(DataStatusEnum.getI18Desc(Util.getIntValue(fieldValue))));
                    List<SimpleItem> simpleItems = Collections.singletonList(option);
                    contentMap.put(fieldId, simpleItems);
                } else if(FieldManager.isManagerField(moduleField.getComponentKey())){
                    IFieldService iFieldService = FieldManager.buildFieldService(moduleField.getComponentKey());
                    MindBean bean= new MindBean();
                    bean.setData(data);
                    bean.setTempFieldId(tempFieldId);
                    contentMap.put(fieldId,iFieldService.getMindDatas(bean));
                } else if (ComponentKeyAndDesc.ComboSelect.getComponentKey().equalsIgnoreCase(moduleField.getComponentKeyc())) {
                    String complexId = moduleField.getComplexId();
                    Object optionList = contentMap.get(complexId);
                    optionList = Util.isEmpty(optionList) ? new ArrayList<>() : optionList;
                    String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
                    // A part with neither an id nor content adds nothing, and the list is left as
                    // stored.
                    if (Util.isEmpty(optionId) && Util.isEmpty(optionContent)) {
                        return;
                    }
                    // Comma lists are paired by position when their counts match: ids "1,2" with
                    // names "A,B" give {1,A} and {2,B}. Unequal counts give a single entry holding
                    // both whole strings.
                    if (optionId.contains(",") && optionContent.contains(",")) {
                        List<String> option = Arrays.asList(optionId.split(","));
                        List<String> content1 = Arrays.asList(optionContent.split(","));
                        if (option.size() == content1.size()) {
                            for (int i = 0; i < option.size(); i++) {
                                Map<String, String> optionMap = new HashMap<>(3);
                                optionMap.put("id", Util.null2String(option.get(i)));
                                optionMap.put("name", Util.null2String(content1.get(i)));
                                ((List) optionList).add(optionMap);
                            }
                        } else {
                            Map<String, String> optionMap = new HashMap<>(3);
                            optionMap.put("id", optionId);
                            optionMap.put("name", optionContent);
                            ((List) optionList).add(optionMap);
                        }
                    } else {
                        Map<String, String> optionMap = new HashMap<>(3);
                        optionMap.put("id", optionId);
                        optionMap.put("name", optionContent);
                        ((List) optionList).add(optionMap);
                    }
                    // The list is written back under complexId so the next part of the same combo
                    // field finds it.
                    contentMap.put(complexId, optionList);
                } else if (!("Select".equalsIgnoreCase(Util.null2String(e.getFieldType())) || ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey()))) {
                    // A position field also reads the columns named by the field id plus
                    // "longitude" and "latitude".
                    if ("PositionComponent".equals(moduleField.getComponentKey())) {
                        String address = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                        String longitude = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "longitude"));
                        String latitude = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "latitude"));
                        Map<String, Object> content1 = MapUtil.constructMap("address", address, "longitude", longitude, "latitude", latitude);
                        contentMap.put(fieldId, content1);
                    } else {
                        contentMap.put(fieldId, Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId)));
                    }
                } else {
                    // Select-type values are returned as option lists: the id comes from the
                    // column and the name from the column with a "_CONTENT" suffix.
                    List<Map<String, String>> optionList = new ArrayList<>();
                    String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
                    // An empty select value adds nothing for this field.
                    if (Util.isEmpty(optionId) && Util.isEmpty(optionContent)) {
                        return;
                    }
                    if (optionId.contains(",") && optionContent.contains(",")) {
                        List<String> option = Arrays.asList(optionId.split(","));
                        List<String> content1 = Arrays.asList(optionContent.split(","));
                        if (option.size() == content1.size()) {
                            for (int i = 0; i < option.size(); i++) {
                                // E-invoice entries keep the whole id string as "id" and put each
                                // split part in "optionId" and "content", tagged with type
                                // EInvoice.
                                if ("EinvoiceComponent".equals(moduleField.getComponentKey())) {
                                    Map<String, String> optionMap = new HashMap<>(4);
                                    optionMap.put("id", optionId);
                                    optionMap.put("optionId", Util.null2String(option.get(i)));
                                    optionMap.put("content", Util.null2String(content1.get(i)));
                                    optionMap.put("type", "EInvoice");
                                    optionList.add(optionMap);
                                } else {
                                    Map<String, String> optionMap = new HashMap<>(3);
                                    optionMap.put("id", Util.null2String(option.get(i)));
                                    optionMap.put("name", Util.null2String(content1.get(i)));
                                    optionList.add(optionMap);
                                }
                            }
                        } else {
                            if ("EinvoiceComponent".equals(moduleField.getComponentKey())) {
                                Map<String, String> optionMap = new HashMap<>(4);
                                optionMap.put("id", optionId);
                                optionMap.put("optionId", optionId);
                                optionMap.put("content", optionContent);
                                optionMap.put("type", "EInvoice");
                                optionList.add(optionMap);
                            } else {
                                Map<String, String> optionMap = new HashMap<>(3);
                                optionMap.put("id", optionId);
                                optionMap.put("name", optionContent);
                                optionList.add(optionMap);
                            }
                        }
                    } else if (data.containsKey("classification")) {
                        Map<String, String> optionMap = new HashMap<>(3);
                        optionMap.put("id", optionId);
                        optionMap.put("name", Util.null2String(classificationShowNames.get(optionId)));
                        optionList.add(optionMap);
                    } else if ("EinvoiceComponent".equals(moduleField.getComponentKey())) {
                        Map<String, String> optionMap = new HashMap<>(3);
                        optionMap.put("id", optionId);
                        optionMap.put("optionId", optionId);
                        optionMap.put("content", optionContent);
                        optionMap.put("type", "EInvoice");
                        optionList.add(optionMap);
                    } else {
                        Map<String, String> optionMap = new HashMap<>(3);
                        optionMap.put("id", optionId);
                        optionMap.put("name", optionContent);
                        optionList.add(optionMap);
                    }
                    // The option list replaces any earlier value under this field id.
                    contentMap.put(fieldId, optionList);
                }
            });
            Map<String, List<List<Map<String, Object>>>> newEventGroupMap = new HashMap<>();
            // A fresh copy per row is passed to replaceParamsValue together with this row's data.
            newEventGroupMap = (Map) JSONObject.parse(eventGroupJson);
            // Click-action parameters are filled from this row's values; fieldDbNameMap is passed
            // alongside.
            Map<String, Object> newCustomParameters = ebCommonmindMapDataUtil.replaceParamsValue(new HashMap(3), actions, data, newEventGroupMap, clickActionIdList, fieldDbNameMap);
            // Every row of this call gets the same level number.
            mindMapVo.setFloor(nodeFloor);
            // Content is sent as a JSON string, not as a nested object.
            mindMapVo.setContent(JSONUtil.stringify(contentMap));
            // Root rows hang under "0_0". Other rows point to nodeId plus the parent data id, so
            // node "n2" with parent 88 gives "n2_88", the same prefix as the row's own id.
            mindMapVo.setParentid(init ? "0_0" : nodeId + "_" + parentDataId);
            mindMapVo.setCustomParameters(newCustomParameters);

            mindMapDatas.add(mindMapVo);
        }
        return mindMapDatas;
    }

    /**
     * 根据指定父节点查询子节点数据
     *
     * @param pageId        第一个页面id
     * @param compId        第一个组件id
     * @param nodeId        节点id
     * @param supDataId     父节点结果id
     * @param nodeFloor     节点层级
     * @param nodeIdObjIdMap 当前层级的上一层级的节点id和数据集的map
     * @param dataIdList    父节点数据id
     * @param init          是否是初始化
     * @param nodeTreeInfo  节点树信息
     * @param nodeIdPidMap  节点id和父节点id的map
     * @param user          当前用户
     * @return 子节点数据
     */
    public List<MindMapVo> getMindMapNextNodeData(String pageId, String compId, String nodeId, String supDataId, int nodeFloor,
                                                  Map<String, Long> nodeIdObjIdMap, Collection<String> dataIdList, boolean init, Map<String, Object> nodeTreeInfo,Map<String,String> nodeIdPidMap, SimpleEmployee user) {
        // Loads the child rows of nodeId's parent level. The dataset, filter, sort, actions and
        // relation fields come from nodeId's entry. The parent node is found through nodeIdPidMap,
        // and its dataset gives supObjId. Returned rows point to "supNodeId_parentDataId", linking
        // them to the parent's nodes.
        String tenantKey = user.getTenantKey();
        // Collects one MindMapVo per returned row, in query order.
        List<MindMapVo> mindMapDatas = new ArrayList<MindMapVo>();
        //上层节点id
        String supNodeId = nodeIdPidMap.get(nodeId);
        //当前节点配置信息
        Map<String, Object> curNodeConfig = Optional.ofNullable(JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(nodeTreeInfo.get(nodeId)), Map.class)).orElse(new HashMap<>(1));

        // The node entry went through a JSON round trip above, so a missing entry becomes an empty
        // map rather than null before the dataset is read.
        String dataset = StringUtils.toJSONString(curNodeConfig.get("dataset"));
        Gson gson = new Gson();
        //当前节点数据集
        EbCommonViewDataSetDto viewDataSetDto = gson.fromJson(dataset, EbCommonViewDataSetDto.class);
        // Object this level queries.
        Long objId = Util.getLongValue(viewDataSetDto.getId());
        //上层节点配置信息
        Map<String, Object> supNodeConfig = Optional.ofNullable(JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(nodeTreeInfo.get(supNodeId)), Map.class)).orElse(new HashMap<>(1));
        // The parent's dataset gives the object whose column supnodeField names, used for
        // getSupNodeSql and the parent value map.
        String supDataset = StringUtils.toJSONString(supNodeConfig.get("dataset"));
        //上层节点数据集，用于获取上层数据对应的表名
        EbCommonViewDataSetDto supViewDataSetDto = gson.fromJson(supDataset, EbCommonViewDataSetDto.class);
        Long supObjId = Util.getLongValue(supViewDataSetDto.getId());

        //查出当前节点查询字段配置信息
        List<QueryField> queryFields = ebCommonmindMapDataUtil.getQueryField(curNodeConfig, tenantKey, objId);
        // Field metadata for objId, looked up exactly as in getMindMapCurrentNodeData.
        Map<String, Object> objInfosMap = getObjInfosMap(objId, user, false);
        Object objIdFieldIdFieldMap = objInfosMap.get("objIdFieldIdFieldMap");

        Map<String, ModuleField> mouduleFields = new HashMap<>();
        // A missing or non-map entry leaves an empty map, so custom fields fall back to a blank
        // ModuleField.
        if (Objects.nonNull(objIdFieldIdFieldMap) && objIdFieldIdFieldMap instanceof Map) {
            mouduleFields = (Map<String, ModuleField>) Optional.ofNullable(((Map) objIdFieldIdFieldMap).get(objId)).orElse(new HashMap<>());
        }
        // An effectively final copy is required for the lambda below.
        Map<String, ModuleField> finalMouduleFields = mouduleFields;
        StringBuilder sql = new StringBuilder();
        //查拼接当前节点筛选条件,节点筛选条件可以为空，为空表示不过滤
        Map<String, Object> condition = Optional.ofNullable(JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(curNodeConfig.get("dataFilter")), Map.class)).orElse(new HashMap<>(1));
        // This node's dataFilter becomes the WHERE fragment; an empty map means no filtering.
        String conditions = ebCommonmindMapDataUtil.getConditionSqlNew(Util.null2String(objId), condition, tenantKey, objInfosMap, null);

        //查拼接当前节点排序字段,节点排序字段可以为空，为空表示不排序
        List<Map<String, Object>> dataSort = (List<Map<String, Object>>) JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(curNodeConfig.get("dataSort")), List.class);
        // ORDER BY fragment from this node's dataSort, appended last.
        StringBuilder orderBy = ebCommonmindMapDataUtil.getOrderBy(objId, dataSort, objInfosMap);

        //查询当前节点点击事件(如果从事件模式切换过来)
        List<Map<String, Object>> actions = new ArrayList<>();
        // Replaced by one of the two branches that follow.
        Map<String, List<List<Map<String, Object>>>> eventGroupMap = new HashMap<>();
        List<String> clickActionIdList = new ArrayList<>();
        //eventGroupMap存在,说明是在事件模式下直接请求的本接口
        if (curNodeConfig.get("actions") instanceof Map) {
            eventGroupMap = (Map) curNodeConfig.get("actions");
            // clickActionIdList is filled in place during conversion.
            actions = treeCommonUtils.handleEventToAction(eventGroupMap, clickActionIdList);
        } else {
            // For list-form actions, grouping and click ids come from the shared top-level keys of
            // nodeTreeInfo.
            actions = (List<Map<String, Object>>) JSONUtil.parse(EbCommonMindMapDataUtil.toJSONString(curNodeConfig.get("actions")), List.class);
            //直接从缓存取出,因为在构建树的时候已经处理好了
            eventGroupMap = (Map<String, List<List<Map<String, Object>>>>) nodeTreeInfo.get("eventGroupMap");
            clickActionIdList = (List<String>) nodeTreeInfo.get("clickActionIdList");
        }
        // Collects the fields that actions need, so they can be added to the select below.
        Set<String> paramFields = new HashSet<String>();
        //节点配置的事件按照事件分组分类
        actions = ebCommonmindMapDataUtil.sortActions(tenantKey, actions, paramFields, pageId, compId, nodeId);
        //查询字段加上点击事件需要取的参数字段
        queryFields = ebCommonmindMapDataUtil.buildParamField2Query(objId, paramFields, queryFields, objInfosMap);

        //先判断关系
        String supField = Util.null2String(curNodeConfig.get("supField"));
        // Same relation settings as in getMindMapCurrentNodeData, but read from this node's own
        // entry.
        String curnodeField = Util.null2String(curNodeConfig.get("curnodeField"));
        String supnodeField = Util.null2String(curNodeConfig.get("supnodeField"));
        // Relation WHERE fragment, appended after the filter conditions.
        StringBuilder otherSqlConditon = new StringBuilder();
        // Keyed by the "fieldId" returned by the runtime service.
        Map<String, Map<String, Object>> nodeRelFieldMap = new HashMap<>();
        // App id from this node's settings scopes all three field lookups.
        Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(curNodeConfig);
        Map<String, Object> curNodeFieldMap = this.ebFormRuntimeService.getFieldById(Util.getLongValue(curnodeField), appId, tenantKey);
        Map<String, Object> superFieldMap = this.ebFormRuntimeService.getFieldById(Util.getLongValue(supField), appId, tenantKey);
        // Only resolved fields enter the map that decides the branch below.
        if (Util.isNotEmpty(curNodeFieldMap)) {
            nodeRelFieldMap.put(Util.null2String(curNodeFieldMap.get("fieldId")), curNodeFieldMap);
        }
        if (Util.isNotEmpty(superFieldMap)) {
            nodeRelFieldMap.put(Util.null2String(superFieldMap.get("fieldId")), superFieldMap);
        }

        // Resolved separately and not counted in the emptiness check.
        Map<String, Object> supnodeFieldMap = this.ebFormRuntimeService.getFieldById(Util.getLongValue(supnodeField), appId, tenantKey);
        // Maps a parent's supnode column value to that parent's data id. It is filled only on
        // non-initial loads where both curnode and supnode names exist, and it drives the parent
        // lookup in the row loop.
        Map<String, Object> supNodeFieldToDataId = new HashMap<>();
        // This branch runs when curnodeField or supField resolved.
        if (!CollectionUtils.isEmpty(nodeRelFieldMap)) {
            // Found only when the configured id string equals the returned fieldId; otherwise an
            // empty map is used.
            Map<String, Object> supFieldMap = Optional.ofNullable(nodeRelFieldMap.get(supField)).orElse(new HashMap<>(1));
            Map<String, Object> curnodeFieldMap = Optional.ofNullable(nodeRelFieldMap.get(curnodeField)).orElse(new HashMap<>(1));

            String supFieldCompKey = Util.null2String(supFieldMap.get("componentKey"));
            String supFieldName = ebCommonmindMapDataUtil.getFieldName(objId + "", supField, supFieldCompKey, tenantKey, false, supFieldMap);
            String curnodeCompKey = Util.null2String(curnodeFieldMap.get("componentKey"));
            String curnodefieldName = ebCommonmindMapDataUtil.getFieldName(objId + "", curnodeField, curnodeCompKey, tenantKey, false, curnodeFieldMap);
            String supnodeCompKey = Util.null2String(supnodeFieldMap.get("componentKey"));
            // Resolved against the parent's object supObjId.
            String supnodefieldName = ebCommonmindMapDataUtil.getFieldName(supObjId + "", supnodeField, supnodeCompKey, tenantKey, false, supnodeFieldMap);
            //情形2：1+2
            if (StringUtils.isNotBlank(supFieldCompKey) && (StringUtils.isNotBlank(curnodeCompKey) || StringUtils.isNotBlank(supnodeCompKey))) {
                // Both links are selected when supField and at least one other relation field have
                // component keys.
                sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey,
                        curnodefieldName + " parentid, " + supFieldName + " parentid1 ", objId, objInfosMap, queryFields, null, false));
            } else if (!StringUtils.isNotBlank(curnodeCompKey) && !StringUtils.isNotBlank(supnodeCompKey)) { //情形3
                // parentid is supFieldName if supField exists, otherwise null.
                if (StringUtils.isNotBlank(supFieldCompKey)) {
                    sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey, supFieldName + " parentid ", objId, objInfosMap, queryFields, null, false));
                } else {
                    sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey, "null parentid ", objId, objInfosMap, queryFields, null, false));
                }
            } else {
                // Otherwise the link comes through curnodefieldName alone.
                sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey, curnodefieldName + " parentid ", objId, objInfosMap, queryFields, null, false));
            }

            // First load: only rows with an empty supField ('0', null or '') count as roots.
            if (init) {
                if (StringUtils.isNotBlank(supFieldCompKey)) {
                    otherSqlConditon.append(" and (").append(supFieldName).append(" = '0' or ").append(supFieldName).append(" is null or ").append(supFieldName).append(" = '') ");
                }
            } else {
                // Unlike getMindMapCurrentNodeData, no text-area translation is done here; the
                // parent ids go straight into the IN lists.
                String dataIdStr = Util.converString(String.join(",", dataIdList));
                if (StringUtils.isNotBlank(supFieldName) && StringUtils.isNotBlank(curnodefieldName) && StringUtils.isNotBlank(supnodefieldName)) {
                    String supNodeSql = ebCommonmindMapDataUtil.getSupNodeSql(supObjId, supnodefieldName, tenantKey, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                    // All three names present: match through the parent's supnode values or
                    // directly on parent ids, with both tests inside one bracket.
                    otherSqlConditon.append(" and (").append(curnodefieldName).append(" in (").append(supNodeSql).append(")").append(" or (").append(supFieldName).append(" in (").append(dataIdStr).append(")))");
                } else if (StringUtils.isNotBlank(curnodefieldName) && StringUtils.isNotBlank(supnodefieldName)) {
                    // Subquery over the parent rows' supnode column.
                    String supNodeSql = ebCommonmindMapDataUtil.getSupNodeSql(supObjId, supnodefieldName, tenantKey, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                    otherSqlConditon.append(" and ").append(curnodefieldName).append(" in (").append(supNodeSql).append(") ");
                } else if (StringUtils.isNotBlank(supFieldName)) {
                    // Direct parent-id match when only supField applies; with no names at all, no
                    // relation condition is added.
                    otherSqlConditon.append(" and (").append(supFieldName).append(" in (").append(dataIdStr).append(")) ");
                }

                if (Util.isNotEmpty(supnodefieldName) && Util.isNotEmpty(curnodefieldName)) {
                    // Built only when the subquery link exists, because that is the only case
                    // where a row's parentid holds a parent column value rather than a parent id.
                    supNodeFieldToDataId = ebCommonmindMapDataUtil.getSupNodeFieldToDataIdDatas(supObjId, supnodefieldName, user, dataIdStr, Util.getLongValue(supnodeField), supnodeCompKey);
                }
            }
        } else {
            //没有配置关联字段,只在初始化且没有上级数据时查询
            sql.append(ebCommonmindMapDataUtil.generateSelectSql(user.getId(), tenantKey, "null parentid ", objId, objInfosMap, queryFields, null, false));
            // Without relation fields, rows come back only on the first load with supDataId "" or
            // "0"; a null supDataId also gets "1=2".
            if (!("".equals(supDataId) || "0".equals(supDataId)) || !init) {
                otherSqlConditon.append(" and 1=2 ");
            }
        }

        // Filter and relation fragments start with " and" and must follow the select's WHERE
        // clause, before ORDER BY.
        sql.append(conditions).append(otherSqlConditon).append(orderBy);
        logger.info("MindMap=getCurrentNodeDataSql:" + sql);

        // Rows are made case-insensitive right after, since column case varies by database.
        List<Map<String, Object>> datas = dataDao.executeSelectSql(sql.toString());
        //兼容fieldName全部大写/小写的情况
        datas = EbuilderDBUtil.getCaseInsensitiveMapList(datas);
        Map<String, String> fieldDbNameMap = new HashMap<>();
        // Column-name mapping is built only for physical tables; otherwise the map stays empty.
        if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
            Long formId = objDao.getFormIdById(objId, tenantKey);
            fieldDbNameMap = physicalTableUtil.getFieldsIdToNameMap(formId, user);
        }
        // Serialized once so each row can parse an independent copy.
        String eventGroupJson = JSONObject.toJSONString(eventGroupMap);
        // Non-empty only when a system employee field is queried, which enables name substitution.
        List<QueryField> queryCreatorList = Optional.ofNullable(queryFields.stream().filter(queryField -> SystemFieldEnum.checkSystemEmp(queryField.getFieldId())).collect(Collectors.toList())).orElse(new ArrayList<>());
        // Employee names for all rows, fetched once.
        Map<String, String> empIdNameMap = ebCommonmindMapDataUtil.getEmployeeName(queryFields, datas, tenantKey);

        // Each row becomes one child node.
        for (Map<String, Object> data : datas) {
            MindMapVo mindMapVo = new MindMapVo();
            String treeDataId = Util.null2String(MapUtil.getObjectIgnoreCase(data, "id"));
            // Value of the first selected link column, either a parent id or a parent column
            // value.
            String parentDataId = Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid"));
            //如果父节点为文本
            if (Util.isNotEmpty(supNodeFieldToDataId)) {
                // When the parent value map exists, the curnode value is translated to the
                // parent's data id; for example, value "X" held by parent 88 gives "88". An
                // unmatched value gives a null lookup.
                parentDataId = Util.null2String(supNodeFieldToDataId.get(parentDataId));
            } else {
                //parentid为空时取parentid1
                parentDataId = StringUtils.isEmpty(parentDataId) ? Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid1")) : Util.null2String(MapUtil.getObjectIgnoreCase(data, "parentid"));
                // In the direct-id case, the fallback to parentid1 is trimmed so stray spaces do
                // not break the "supNodeId_id" match.
                parentDataId = Util.isNotEmpty(parentDataId) ? parentDataId.trim() : parentDataId;
            }
            // Same "nodeId_dataId" scheme as the parent level, so children of this node can point
            // back to it.
            mindMapVo.setId(nodeId + "_" + treeDataId);
            // One extra slot for the "id" entry.
            Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(queryFields.size() + 1); //id=id
            // 构造contentMap
            contentMap.put("id", treeDataId);
            // Same field mapping as in getMindMapCurrentNodeData, without the FieldManager and
            // classification branches; return skips only the current field.
            queryFields.forEach(e -> {
                //参数字段不用返回前端
                if ("paramField".equals(e.getType())) {
                    return;
                }
                // fieldId is the key written to contentMap, while tempFieldId is the key used to
                // read the row.
                String fieldId = e.getFieldId();
                String tempFieldId = fieldId;
                ModuleField moduleField = new ModuleField();
                // A system field is read by column name and stored under its standard id.
                if (SystemFieldEnum.checkSystemField(fieldId)) {
                    //系统字段转换为字段名和标准字段id
                    tempFieldId = SystemFieldEnum.getFieldNameById(fieldId);
                    fieldId = SystemFieldEnum.getFieldIdByIdOrName(fieldId);
                } else if (finalMouduleFields.containsKey(tempFieldId)) {
                    moduleField = finalMouduleFields.get(tempFieldId);
                }
                // Employee ids become names when an employee field was queried.
                if (SystemFieldEnum.checkSystemEmp(fieldId) && !Util.isEmpty(queryCreatorList)) {
                    contentMap.put(fieldId, empIdNameMap.get(Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId))));
                } else if ("data_status".equalsIgnoreCase(tempFieldId)) {
                    String fieldValue = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    SimpleItem option = new SimpleItem(StringUtils.toString(fieldValue), Util.null2String(DataStatusEnum.getI18Desc(Util.getIntValue(fieldValue))));
                    List<SimpleItem> simpleItems = Collections.singletonList(option);
                    contentMap.put(fieldId, simpleItems);
                } else if (ComponentKeyAndDesc.ComboSelect.getComponentKey().equalsIgnoreCase(moduleField.getComponentKeyc())) {
                    String complexId = moduleField.getComplexId();
                    Object optionList = contentMap.get(complexId);
                    optionList = Util.isEmpty(optionList) ? new ArrayList<>() : optionList;
                    String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
                    // An empty part contributes nothing.
                    if (Util.isEmpty(optionId) && Util.isEmpty(optionContent)) {
                        return;
                    }
                    // Comma lists pair by position when counts match; otherwise a single entry
                    // keeps both whole strings.
                    if (optionId.contains(",") && optionContent.contains(",")) {
                        List<String> option = Arrays.asList(optionId.split(","));
                        List<String> content = Arrays.asList(optionContent.split(","));
                        if (option.size() == content.size()) {
                            for (int i = 0; i < option.size(); i++) {
                                Map<String, String> optionMap = new HashMap<>(3);
                                optionMap.put("id", Util.null2String(option.get(i)));
                                optionMap.put("name", Util.null2String(content.get(i)));
                                ((List) optionList).add(optionMap);
                            }
                        } else {
                            Map<String, String> optionMap = new HashMap<>(3);
                            optionMap.put("id", optionId);
                            optionMap.put("name", optionContent);
                            ((List) optionList).add(optionMap);
                        }
                    } else {
                        Map<String, String> optionMap = new HashMap<>(3);
                        optionMap.put("id", optionId);
                        optionMap.put("name", optionContent);
                        ((List) optionList).add(optionMap);
                    }
                    contentMap.put(complexId, optionList);
                } else if (!("Select".equalsIgnoreCase(Util.null2String(e.getFieldType())) || ComponentKeyAndDesc.isMultiSelect(moduleField.getComponentKey()))) {
                    if ("PositionComponent".equals(moduleField.getComponentKey())) {
                        String address = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                        String longitude = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "longitude"));
                        String latitude = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "latitude"));
                        Map<String, Object> content = MapUtil.constructMap("address", address, "longitude", longitude, "latitude", latitude);
                        contentMap.put(fieldId, content);
                    } else {
                        contentMap.put(fieldId, Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId)));
                    }
                } else {
                    // Select values become an id/name list, with names from the "_CONTENT" column.
                    List<Map<String, String>> optionList = new ArrayList<>();
                    String optionId = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId));
                    String optionContent = Util.null2String(MapUtil.getObjectIgnoreCase(data, tempFieldId + "_CONTENT"));
                    if (Util.isEmpty(optionId) && Util.isEmpty(optionContent)) {
                        return;
                    }
                    // Same positional pairing rule as for combo parts.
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
                    // Any earlier value under this field id is replaced.
                    contentMap.put(fieldId, optionList);
                }
            });
            Map<String, List<List<Map<String, Object>>>> newEventGroupMap = new HashMap<>();
            // Each row gets its own deep copy of the event grouping.
            newEventGroupMap = (Map) JSONObject.parse(eventGroupJson);
            // Fills click-action parameters from this row's values.
            Map<String, Object> newCustomParameters = ebCommonmindMapDataUtil.replaceParamsValue( new HashMap(3), actions, data, newEventGroupMap, clickActionIdList, fieldDbNameMap);
            mindMapVo.setFloor(nodeFloor);
            mindMapVo.setContent(JSONUtil.stringify(contentMap));
            // Non-root rows point to supNodeId plus the parent data id, for example "n1_88", which
            // matches the id the parent node received when its level was loaded.
            mindMapVo.setParentid(init ? "0_0" : supNodeId + "_" + parentDataId);
            mindMapVo.setCustomParameters(newCustomParameters);

            mindMapDatas.add(mindMapVo);
        }
        return mindMapDatas;
    }
}
