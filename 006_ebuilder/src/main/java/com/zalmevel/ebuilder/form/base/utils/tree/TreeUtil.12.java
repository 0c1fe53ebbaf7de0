package com.zalmevel.ebuilder.form.base.utils.tree;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.RefreshTreeDTO;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * @DESCRIPTION 树组件工具类
 */


@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {

	private String tenantKey;
	private String extParam;
	private Long employeeId;
	private Map<String, Object> nodeRightMap;
	private List<String> orderFieldList = new ArrayList<>();
	public ThreadLocal<Map<String, RefreshTreeDTO>> refreshFilter = new ThreadLocal<>();
	@Autowired
	private FieldDao fieldDao;
	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;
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
	 * 	模糊查询
	 * @param node 节点信息
	 * @param tenantKey	租户标识
	 * @param preId 上级节点id
	 * @param search 搜索关键词
	 * @param map 查询返回树结构
	 * @param set 查询是否有子节点
	 * @param supNodePrimaryField 上级节点第一主键字段
	 * @param supObjId 上一个数据表单对象ID
	 * @param supNodeId 上一个节点ID
	 * @param rightMap 节点权限信息
	 * @param subDataSource 关联其他数据表单字段的数据源
	 */
	public Map<String, Object> searchTreeNodeData(final Map<String, Object> node, final String tenantKey, final String preId,final String search,final Map<String, Map<String, Object>> map, final Set<String> set, final Map<String, Object> supNodePrimaryField, final String supObjId, final String supNodeId, final Map<String, Map<String, Object>> rightMap, DataSource subDataSource) {

		List<Map<String,Object>> nodeDatas = new ArrayList<>();//用来存放节点下数据

		String nodeId = Util.null2String(node.get("id"));//树节点id
		String prevPointer =  Util.null2String(node.get("prevPointer"));//上指针
		String primaryKey =  Util.null2String(node.get("primaryKey"));//第一主键
		String showField =  Util.null2String(node.get("showField"));//显示内容字段
		// 如果是卡片模式,获取显示内容字段
		String isCardMode =  Util.null2String(node.get("isCardMode"));//是否启用卡片显示字段
		// In card mode with no display field set, "1" is put in place only so the empty check
		// below passes; the real card fields come from showFieldCard.
		if(Util.isNotEmpty(node.get("showFieldCard")) && "true".equals(isCardMode) && Util.isEmpty(showField)){//卡片模式下未设置显示字段时，以卡片字段作为显示内容
			Map<String, Object> showFieldCard = (Map<String, Object>)node.get("showFieldCard");
			List<Map<String,Object>> fieldInfoList = (List<Map<String,Object>>)showFieldCard.get("field");
			if(Util.isNotEmpty(fieldInfoList)){
				showField = "1";
			}
		}
		// A node with no display field adds nothing and does not recurse into its children.
		if (Util.isEmpty(showField))
			return MapUtil.constructMap("map", map, "set", set,"rightMap",rightMap);

		String parentField =  Util.null2String(node.get("parentField"));//父节点数据关联
		String associatedField =  Util.null2String(node.get("associatedField"));//子节点关联字段
		Map<String,Object> dataSet = (Map<String,Object>) node.get("dataset");

		final String currentObjId = (String) dataSet.get("id");//当前节点数据表单Id

		if(nodeRightMap == null){
			nodeRightMap = new HashMap<>();
		}

		List<Map<String,Object>> orders = (List<Map<String,Object>>) node.get("orderFields");//排序字段

		List<Map<String,Object>> nextNodes = (List<Map<String,Object>>) node.get("nodes");
		Map<String, Object> parentFieldMap = new HashMap<String, Object>();
		if (!Util.isEmpty(parentField)) {

			Long appId = EbRuntimeHelper.extractAppIdFromNodeConfig(node);
			parentFieldMap = ebFormRuntimeService.getFieldById(Util.getLongValue(parentField), appId,tenantKey);
		}

		Map<String, Object> associatedFieldMap = new HashMap<String, Object>();
		if (!Util.isEmpty(associatedField)) {
			associatedFieldMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(associatedField), tenantKey);
		}
		Map<String, Object> preMap = new HashMap<String, Object>();
		if (!Util.isEmpty(prevPointer)) {
			preMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(prevPointer), tenantKey);
		}
		Map<String, Object> showMap = new HashMap<String, Object>();
		showMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(showField), tenantKey);

		Map<String, Object> primaryMap = new HashMap<String, Object>();
		primaryMap = fieldPublicDao.getFieldByIdMap(Util.getLongValue(primaryKey), tenantKey);

		Map<String,Object> selectFieldMap = new HashMap<>();
		String enableSelectGroup = Util.null2String(node.get("enableSelectGroup"));
		if("true".equals(enableSelectGroup)){
			Map<String,Object> selectField = (Map<String,Object>)node.get("selectField");
			String selectFieldId = Util.null2String(selectField.get("fieldId"));
			selectFieldMap = Optional.ofNullable(fieldPublicDao.getFieldByIdMap(Util.getLongValue(selectFieldId), tenantKey)).orElse(new HashMap<>());
		}
		// 获取上一个节点数据  的主键字段和父节点关联字段
		String parentFieldId = "";
		String parentFieldType = "";
		String parentFieldObjId = "";
		String supPrimaryFieldId = "";
		String supPrimaryFieldType = "";
		String supPrimaryFieldObjId = "";
		if(!Util.isEmpty(supNodePrimaryField)){
			parentFieldId = Util.null2String(parentFieldMap.get("fieldId"));
			parentFieldType = Util.null2String(parentFieldMap.get("componentKey"));
			parentFieldObjId = Util.null2String(parentFieldMap.get("objId"));
			supPrimaryFieldId = Util.null2String(supNodePrimaryField.get("fieldId"));
			supPrimaryFieldType = Util.null2String(supNodePrimaryField.get("componentKey"));
			supPrimaryFieldObjId = Util.null2String(supNodePrimaryField.get("objId"));
		}

		RefreshTreeDTO filterDTO = null;
		if (Util.isNotEmpty(refreshFilter.get())) {
			Map<String, RefreshTreeDTO> refreshTreeDTOMap = refreshFilter.get();
			filterDTO = refreshTreeDTOMap.get(nodeId);
		}

		String currentNodeSearchSql = ""; //查询当前节点数据sql，用来判断遍历的子节点是否有数据
		String nodeDataSql = ""; //获取当前节点返回的字段sql
		String sqlwhere = "";
		//拼接sql
		sqlwhere += getSqlWhere(currentObjId, node, filterDTO);
		//判断数据表是否是物理表
		Obj currentObj = objDao.selectByPrimaryKey(Util.getLongValue(currentObjId), this.tenantKey);
		boolean isPhysicalTable = "physical".equalsIgnoreCase(Util.null2String(currentObj.getTableType()));


		List<com.zalmevel.ebuilder.form.client.entity.field.ModuleField> fields = null;
		Map<String,String> fieldNameMap = new HashMap<>();
		List<String> fieldIds = new ArrayList<>();
		// 如果是卡片模式,获取字段信息
		Map<String,Object> showFieldCard = (Map<String,Object>)node.get("showFieldCard");
		Map<String,Object> queryFieldsInfo = new HashMap<>();
		if("true".equals(isCardMode)){
			SimpleEmployee user = new SimpleEmployee();
			user.setTenantKey(tenantKey);
			String queryFieldsStr = nodeId+"_queryFieldsInfo";
			// Card query field info is cached per node in nodeRightMap, so on later calls on this
			// instance the stored entry is used, together with the search word that was stored in
			// it.
			if(Util.isNotEmpty(nodeRightMap.get(queryFieldsStr))){
				queryFieldsInfo = (Map<String,Object>)nodeRightMap.get(queryFieldsStr);
			}else{
				List<Map<String,Object>> fieldInfoList = (List<Map<String,Object>>)showFieldCard.get("field");
				if(isPhysicalTable){
					fieldNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(currentObj.getFormId()),user);
				}else{
					List<Long> ids = fieldInfoList.stream().map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
					List<Map<String,Object>> infoList = Optional.ofNullable(fieldDao.getFieldsByIds(ids,tenantKey)).orElse(new ArrayList<>());
					for(Map<String,Object> info: infoList){
						String fid = Util.null2String(info.get("fieldId"));
						String fName = Util.null2String(info.get("fieldName"));
						String number = Util.null2String(info.get("number"));
						if(FieldsUtil.isSystemField(Util.getLongValue(fid))){
							fieldNameMap.put(fid,fName);
						}else{
							fieldNameMap.put(fid,"field_"+number);
						}
					}
				}

				// The search word and physical-table flag travel to getQueryField inside
				// fieldNameMap alongside the id-to-column entries.
				fieldNameMap.put("search",search);
				fieldNameMap.put("isPhysical",Util.null2String(isPhysicalTable));
				queryFieldsInfo = getQueryField(fieldInfoList,fieldNameMap,new ArrayList<>(),new ArrayList<>(),new HashMap<>());
				nodeRightMap.put(queryFieldsStr,queryFieldsInfo);
			}
			List<Long> fieldIdList = (List<Long>)queryFieldsInfo.get("fieldIdList");
			fieldIds = fieldIdList.stream().map(item -> Util.null2String(item)).collect(Collectors.toList());
			fields = fieldDao.getFields(user.getTenantKey(), Util.null2String(currentObj.getId()), fieldIds, false);
		}
		String moreFieldSqlWhere = "";
		String sysFieldSql = ""; //是物理表才有的系统字段
		// 共享表sql部分
		String currentTableName = "ebdf_data";
		if(isPhysicalTable){
			currentTableName = Util.null2String(currentObj.getTableName());
		}
		String sqlFrom = "";
		boolean noRightLimit = isNoRightLimit(dataSet);//是否无需添加权限

		if (isPhysicalTable) {//判断是物理表还是共享表
			// 物理表sql部分
			String backFields = getPhysicalSelectSql(currentObj, primaryMap,
					showMap, preMap, new HashMap<>(), selectFieldMap);
			sqlFrom = getPhysicalSqlFrom(currentObj, tenantKey, employeeId, noRightLimit)
					+ " where 1=1 ";
			nodeDataSql = backFields;
			sysFieldSql = Util.null2String(queryFieldsInfo.get("sysFieldSql"));
			// 根据标题字段多选文档(冗余表)
			moreFieldSqlWhere = " or id in (select form_table_id from form_table_data_redundancy t2 where t2.field_id in ("+String.join(",",fieldIds)+") and content like '%"+ SecurityUtil.ecodeForSql(search) +"%') ";
		} else {//共享表
			nodeDataSql = getSelectSql(currentObjId, primaryMap, showMap,
					preMap, tenantKey, selectFieldMap);
			sqlFrom = getSharedSqlFrom(currentObj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
			moreFieldSqlWhere = " or EXISTS (select content from formdata_option where data_details in (select id from formdata_detail where field_id in ("+String.join(",",fieldIds)+") and form_data = t.formDataId) and content like '%"+SecurityUtil.ecodeForSql(search)+"%')";
		}
		// 支持自主查询相关字段显示的 内容模糊搜索
		if(Util.isNotEmpty(queryFieldsInfo.get("notMultiSelectFieldNames"))){
			List<String> notMultiSelectFieldNames = (List<String>)queryFieldsInfo.get("notMultiSelectFieldNames");
			StringBuffer nameSql = new StringBuffer();
			nameSql.append("select id from ").append(currentTableName).append(" where ");
			for(int i = 0;i<notMultiSelectFieldNames.size();i++){
				String searchName = ebuilderDBUtil.castFunction(notMultiSelectFieldNames.get(i),"4000");
				if(i == 0){
					nameSql.append(searchName).append(" like '%").append(SecurityUtil.ecodeForSql(search)).append("%'");
				}else{
					nameSql.append(" or ").append(searchName).append(" like '%").append(SecurityUtil.ecodeForSql(search)).append("%'");
				}
			}
			if (!isPhysicalTable) {// 共享表
				nameSql.append(" and obj_id = ").append(Util.getLongValue(currentObjId));
			}
			moreFieldSqlWhere = moreFieldSqlWhere + " or id in ("+nameSql.toString()+") ";
		}
		// 没有多选字段时，不影响之前系统默认标题查询
		if (!"true".equals(isCardMode) && Util.isEmpty(fieldIds)) {
			moreFieldSqlWhere = "";
		}

		// 排序
		StringBuilder orderBy = getOrderBy(Util.getLongValue(currentObjId), orders);

		String backFieldsStr = ""; //展示字段
		if(isPhysicalTable){
			List<String> physicalBackFields = new ArrayList<>();
			// On physical tables the order columns and the multi-select card columns are selected
			// so that ORDER BY and card assembly can see them, with duplicates removed.
			physicalBackFields.addAll(orderFieldList);
			if(Util.isNotEmpty(queryFieldsInfo.get("multiSelectField"))){
				List<Long> multiSelectField = (List<Long>)queryFieldsInfo.get("multiSelectField");
				for(Long fid : multiSelectField){
					String showCardName = Util.null2String(fieldNameMap.get(Util.null2String(fid)));
					if(Util.isNotEmpty(showCardName)){
						physicalBackFields.add(showCardName);
					}
				}
			}
			backFieldsStr = removeDuplicateSearchFields(physicalBackFields);
		}else{
			if(Util.isNotEmpty(orderFieldList)){
				backFieldsStr = ","+String.join(",",orderFieldList);
			}
		}
		nodeDataSql += backFieldsStr;
		// The query is wrapped so that the outer WHERE and ORDER BY can use the aliases content,
		// primary_id and pre_id, and every row carries its tree node id as a literal.
		nodeDataSql = "select t.*,'"+SecurityUtil.ecodeForSql(nodeId)+"' nodeId from (" + nodeDataSql + " " + sqlFrom + " " + sqlwhere + ") t ";

		String searchPreNodeId = "";
		String searchPreId = "";
		if (Util.isEmpty(preId)) { // 当前节点加载
			String sqlWhere = " content like'%" + SecurityUtil.ecodeForSql(search) + "%' ";
			if (isPhysicalTable) { // 物理表
				SimpleEmployee user = new SimpleEmployee();
				user.setId(employeeId);
				user.setTenantKey(tenantKey);
				// 更多字段搜索sql拼接
				moreFieldSqlWhere += handlePhysicalTreeSearch(showMap, queryFieldsInfo, fieldNameMap, search, user);
				// On physical tables the OR alternatives are wrapped in parentheses so that
				// sysFieldSql appended after them applies to all of them. On shared tables
				// moreFieldSqlWhere is appended without parentheses.
				sqlWhere = " ("+ sqlWhere + " " + moreFieldSqlWhere+ ") ";
			} else { // 共享表
				sqlWhere = sqlWhere + moreFieldSqlWhere;
			}
			currentNodeSearchSql = nodeDataSql + " where " + sqlWhere;
			if (Util.isNotEmpty(sysFieldSql)) {
				currentNodeSearchSql += " " + sysFieldSql;
			}
		} else {  // 子级节点加载
			// preId has the form treeNodeId_dataId. Without an underscore searchPreId stays empty,
			// so the query becomes primary_id = ''.
			String[] preIdArray = preId.split("_");
			searchPreNodeId = preIdArray[0]; // 树结构 上一级基础节点id
			if (preIdArray.length >= 2){
				searchPreId = preIdArray[1]; // 此层父树数据id
			}

			// Rows are only loaded when the id prefix names this very node; otherwise
			// currentNodeSearchSql stays empty and the startsWith("select") guard below skips the
			// query.
			if (searchPreNodeId.equals(nodeId)) { // 当获取的是同级时,获取父树数据Id，获取本级树结构
				String prevPointerSql = ""; //prevPointer字段查询SQL
				String primaryFieldSql = ""; //主键字段查询SQL
				// 当前节点数据查询
				currentNodeSearchSql = nodeDataSql + " where primary_id = '" + SecurityUtil.ecodeForSql(searchPreId) + "'";
				// The literal text "null" in the id part means a parent row without a primary
				// value, which needs IS NULL because = 'null' would never match.
				if("null".equals(searchPreId)){
					currentNodeSearchSql = nodeDataSql + " where primary_id is null";
				}
			}
		}
		if (!Util.isEmpty(associatedField)) {
			// PostgreSQL will not compare a non-text pre_id with '' directly, so the column is
			// cast to text first; other databases compare it as is.
			if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
				currentNodeSearchSql += " and (pre_id is not null and pre_id::text != '')";
			} else {
				currentNodeSearchSql += " and (pre_id is not null and pre_id != '')";
			}
		}

		// An empty currentNodeSearchSql means the request targets another node, so no data is
		// fetched for this one.
		if (!Util.isEmpty(currentNodeSearchSql) && currentNodeSearchSql.startsWith("select")) {
			currentNodeSearchSql += " " + orderBy;
			// 获取当前节点返回的子节点数据
			// 树节点最多显示数据判断
			int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(nodeId+"_nodeDataCount")), 0);
			// The node-wide limit is 1000 rows. The count stored under nodeId_nodeDataCount
			// persists in nodeRightMap across calls on this instance, so each query only fetches
			// what is left, e.g. 700 already loaded leaves a page size of 300, and at 1000 or more
			// the query is skipped.
			int nodeNums = 1000 - totalCount; // 树节点最多显示1000条,减去之前节点查询获取，可返回的子节点数据
			if(nodeNums > 0 ){

				Page<Map<String, Object>> page = new Page<>(1L, nodeNums);
				List<Object> paramsList = new ArrayList<>();
				ebBaseSelectService.executePageSelectSql(page, currentNodeSearchSql, paramsList, currentObj, employeeId, tenantKey);
				if (Util.isNotEmpty(page.getRecords())) {
					List<Map<String,Object>> currentData = page.getRecords(); //当前节点数据
					nodeDatas.addAll(currentData);
					// 处理数据库大小写问题
					nodeDatas = EbuilderDBUtil.getCaseInsensitiveMapList(nodeDatas);
					// Stores the running total, not this page's size, so the next query on the
					// same node subtracts everything loaded so far.
					nodeRightMap.put(nodeId+"_nodeDataCount",currentData.size() + totalCount);
				}
			}
		}

		if (!Util.isEmpty(associatedField)) {
			if (isPhysicalTable) {
				nodeDataSql = getPhysicalSelectSql(currentObj, primaryMap,
						showMap, associatedFieldMap, preMap, null);
				sqlFrom = getPhysicalSqlFrom(currentObj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
			} else {
				nodeDataSql = getNextNodeSelectSql(currentObjId, primaryMap, showMap, associatedFieldMap, preMap, tenantKey);
				sqlFrom = getSharedSqlFrom(currentObj, tenantKey, employeeId, noRightLimit) + " where 1=1 ";
			}
			nodeDataSql += backFieldsStr;
			nodeDataSql += sqlFrom + sqlwhere;
			// Associated rows are tagged with supNodeId instead of this node's id, so their pid
			// below points into the previous node's data.
			nodeDataSql = "select t.*,'" + SecurityUtil.ecodeForSql(supNodeId) + "' nodeId from (" + nodeDataSql + ") t ";
			if (Util.isEmpty(preId)) {
				if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
					// Associated rows must have a parent link and no associated link of their own,
					// so they are attached under the parent tree node rather than nested.
					currentNodeSearchSql = nodeDataSql + " where  (pre_id is not null and pre_id::text != '') and (associated_id is null or associated_id::text = '')";
				} else {
					currentNodeSearchSql = nodeDataSql + " where  (pre_id is not null and pre_id != '') and (associated_id is null or associated_id = '')";
				}

				String associatedSqlWhere = " and (content like'%" + SecurityUtil.ecodeForSql(search) + "%'  "+moreFieldSqlWhere+")";
				currentNodeSearchSql += associatedSqlWhere;
				if (Util.isNotEmpty(sysFieldSql)) {
					currentNodeSearchSql += " " + sysFieldSql;
				}
			} else {
				String[] preIdArray = preId.split("_");
				searchPreNodeId = preIdArray[0]; // 树结构 父树node
				// Unlike the branch above, this indexes the second part without a length check, so
				// a preId without "_" throws here when an associated field is set.
				searchPreId = preIdArray[1]; // 父树node 下id

				if (searchPreNodeId.equals(nodeId)) { // 当获取的是父树node时,获取上级树数据Id，获取此层树结构

					String associatedFieldSql = "";
					String primaryFieldSql = "";

					if (DatabaseUtil.getDatabaseId().equals(DbType.POSTGRE_SQL.getDb())) {
						currentNodeSearchSql = nodeDataSql + " where  primary_id = '" + SecurityUtil.ecodeForSql(searchPreId) + "' and (pre_id is not null and pre_id::text != '') and (associated_id is null or associated_id::text = '')";
					} else {
						currentNodeSearchSql = nodeDataSql + " where  primary_id = '" + SecurityUtil.ecodeForSql(searchPreId) + "' and (pre_id is not null and pre_id != '') and (associated_id is null or associated_id = '')";
					}
				}
			}

			if (!Util.isEmpty(currentNodeSearchSql) && currentNodeSearchSql.startsWith("select")) {

				// 拼接排序字段
				currentNodeSearchSql += " " + orderBy.toString();

				// 获取关联字段返回的数据
				int totalCount = Util.getIntValue(Util.null2String(nodeRightMap.get(nodeId+"_nodeDataCount")), 0);
				int nodeNums = 1000 - totalCount;
				if(nodeNums > 0){
					Page<Map<String, Object>> page = new Page<>(1L, nodeNums);
					List<Object> paramsList = new ArrayList<>();
					ebBaseSelectService.executePageSelectSql(page, currentNodeSearchSql, paramsList, currentObj, employeeId, tenantKey);
					if (Util.isNotEmpty(page.getRecords())) {
						List<Map<String,Object>> currentData = page.getRecords();
						nodeDatas.addAll(currentData);
						// 处理数据库大小写问题
						nodeDatas = EbuilderDBUtil.getCaseInsensitiveMapList(nodeDatas);
						nodeRightMap.put(nodeId+"_nodeDataCount",currentData.size() + totalCount);
					}
				}

			}

			// 上级主键字段与父节点关联字段不同时，通过数据源将pre_id转换为上级主键值
			// 树节点外部数据 添加数据源配置
			if(!supPrimaryFieldId.equals(parentFieldId)){
				if(Util.isEmpty(subDataSource)){
					subDataSource = new ViewDataSource();
				}
				VformField parentFid = getVformField(parentFieldMap, subDataSource);
				VformField subPriFid = getVformField(supNodePrimaryField, subDataSource);
				List<String> preIdList = nodeDatas.stream().map(e -> Util.null2String(e.get("pre_id"))).collect(Collectors.toList());
				QueryDto subQueryDto = getQueryDto(subDataSource, subPriFid, parentFid,preIdList);
				String sourceType = subDataSource.getDsSourceType();
				Map<String,Object> currentData = Optional.ofNullable(dataSetService.getListDatas(SourceType.valueOf(sourceType), subQueryDto)).orElse(new HashMap<>()); //当前节点数据
				List<Map<String,Object>> subDatas =  Optional.ofNullable((List<Map<String,Object>>)currentData.get("list")).orElse(new ArrayList<>());
				if(Util.isNotEmpty(subDatas)){
					// 处理数据库大小写问题
					subDatas = EbuilderDBUtil.getCaseInsensitiveMapList(subDatas);
					Map<String,Object> subDataMap = new HashMap<>();
					for(Map<String,Object> subdata : subDatas){
						String parentVal = treeDataSourceUtil.getFieldVal(subdata,parentFid,true);
						String subPriFidVal = treeDataSourceUtil.getFieldVal(subdata,subPriFid,true);
						// When several sub rows share one parent value, the last one wins.
						subDataMap.put(parentVal,subPriFidVal);
					}
					for(Map<String,Object> nodeData : nodeDatas){
						String preIdStr = Util.null2String(nodeData.get("pre_id"));
						// pre_id values with no match in the data source are left unchanged.
						if(Util.isNotEmpty(subDataMap.get(preIdStr))){
							nodeData.put("pre_id",Util.null2String(subDataMap.get(preIdStr)));
						}
					}
				}
			}
		}

		// 如果是卡片模式,组合卡片显示字段数据
		Map<String,Object> physicalComplexShowFieldData = new HashMap<>();
		Map<String, Map<String, String>> showFieldMap = new HashMap<>();
		if("true".equals(isCardMode)){
			List<Long> formDataIdList = nodeDatas.stream().map(item -> Util.getLongValue(Util.null2String(item.get("formDataId")))).collect(Collectors.toList());
			Map<String,Object> extParam = new HashMap<>();
			extParam.put("nodeId",nodeId);
			showFieldMap = getShowFieldCardInfo(showFieldCard,currentObj,formDataIdList,nodeDatas,queryFieldsInfo,extParam);
		}else if(isPhysicalTable && ComponentKeyUtil.isDoMultiSelect(Util.null2String(showMap.get("componentKey")))){ // 如果是物理表且为多选文档时,获取标题
			SimpleEmployee user = new SimpleEmployee();
			user.setId(employeeId);
			user.setTenantKey(tenantKey);
			List<Long> formTableIds = nodeDatas.stream().map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
			physicalComplexShowFieldData = getDataIdToContentMap(Util.getLongValue(showField),Util.getLongValue(currentObj.getFormId()),formTableIds, user);
		}

		Map<String, Map<String, Object>> currentNodeRightInfo = null;
		if (Util.isNotEmpty(node.get("nodeOperateSet"))) {
			final Map<String, Object> nodeOperateSet = (Map<String, Object>) node.get("nodeOperateSet");
			// 判断是否开启此节点权限设置
			final String enableRightSet = Util.null2String(nodeOperateSet.get("enableRightSet"));
			if (enableRightSet.equalsIgnoreCase("true")) {// 校验更多权限
				Map<String, Object> preFieldRight = new HashMap<>();
				// 获取权限当前节点的上一个节点数据id字段的MAP
				if(Util.isNotEmpty(nodeDatas) && Util.isNotEmpty(preMap)){
					preFieldRight = getFieldRightMap(currentObj, nodeDatas, preMap);
				}

				String checkRightSql = ""; //权限sql
				if(isPhysicalTable){
					checkRightSql = "select id,form_data_id as formDataId from form_table_data where 1=1 " ;
				}else{
					checkRightSql = "select id,form_data_id as formDataId from ebdf_data where 1=1 " ;
				}
				//此树节点权限的map
				 currentNodeRightInfo = checkTreeRight(currentObj, checkRightSql, nodeDatas, preFieldRight,nodeId,nextNodes,nodeOperateSet);

			}
		}
		for (Map<String, Object> nodeData : nodeDatas) {
			Map<String, Object> nodeInfo = new HashMap<String, Object>();
			// pid is treeNodeId_preId, matching the key form used by map and by preId, which links
			// each row to its parent entry.
			nodeInfo.put("pid", nodeData.get("nodeId") + "_" + nodeData.get("pre_id"));
			nodeInfo.put("nodeId", nodeId);
			// 组装展示内容Map
			String formDataId = Util.null2String(nodeData.get("formDataId"));
			Map<String,Object> sysDataMap = new HashMap<>();
			List<String> sysNameList = Arrays.asList("creator","id","name","formDataId","updater","create_time","update_time","is_flow","flow_status");
			for(String sysName : sysNameList){
				String sysVal = Util.null2String(nodeData.get(sysName));
				sysDataMap.put(sysName,sysVal);
			}
			nodeInfo.put("sysDataMap",sysDataMap);
			// 展示字段map
			String title = "";
			// A card-mode node stores its fields as JSON in name and flags this with contentJson,
			// so the client knows to parse it.
			if(Util.isNotEmpty(showFieldMap)){
				Map<String,String> showCardMap = Optional.ofNullable(showFieldMap.get(formDataId)).orElse(new HashMap<>());
				nodeInfo.put("name", JSONObject.toJSONString(showCardMap));
				nodeInfo.put("contentJson", "true");
				title = getTitle(node, showCardMap);
			}else{
				// 展示内容
				String content = Util.null2String(nodeData.get("content"));
				// Multi-select document, address and multilingual display fields give no plain
				// content on physical tables, so the title text comes from the id-to-content map
				// built earlier.
				if(isPhysicalTable && Util.isEmpty(content)){//物理表、多选文档、多选地址、多语言内容为空时，获取标题内容
					String dataId = Util.null2String(nodeData.get("id"));
					content = Util.null2String(physicalComplexShowFieldData.get(dataId));
				}
				// 物理表、数字、金额、标题数字取值
				String componentKey = Util.null2String(showMap.get("componentKey"));
				if ((ComponentKeyAndDesc.NumberComponent.getComponentKey().equalsIgnoreCase(componentKey) || ComponentKeyAndDesc.Money.getComponentKey().equalsIgnoreCase(componentKey)) && isPhysicalTable && Util.isNotEmpty(content)) {
					content = getNumberContent(content,showMap);
				}
				nodeInfo.put("name", content);
				nodeInfo.put("contentJson", "false");
				title = content;
			}
			nodeInfo.put("title",title);
			if("true".equals(enableSelectGroup)){
				String optionId = Util.null2String(nodeData.get("select_field"));
				nodeInfo.put("optionId",optionId);
				nodeInfo.put("enableSelectGroup",enableSelectGroup);
			}
			// The key is this node's id plus the row's primary_id. A repeated primary value
			// overwrites the earlier entry.
			map.put(nodeId + "_" + nodeData.get("primary_id"), nodeInfo);
			// set records which parent keys have children, so a parent can tell it is not a leaf.
			set.add(nodeData.get("nodeId") + "_" + nodeData.get("pre_id"));
			if(Util.isNotEmpty(currentNodeRightInfo)){
				// Rights are looked up by formDataId; a row with no entry stores null in rightMap.
				Map<String,Object> checkRightInfo = currentNodeRightInfo.get(formDataId);
				rightMap.put(nodeId + "_" + nodeData.get("primary_id"), checkRightInfo);
			}
		}

		Map<String, Object> result = new HashMap<String, Object>();
		// Child nodes are loaded through getData with this node's primary field and ids, so their
		// parent links resolve against this level. The same map, set and rightMap collect rows
		// across the whole tree.
		if (!Util.isEmpty(nextNodes)) { // 递归获取所有子节点信息
			DataSource dataSource = treeDataSourceUtil.getDataSource(node);
			result = getData(nextNodes, tenantKey, preId,search, map, set, primaryMap, currentObjId, nodeId,rightMap,dataSource);
		} else {
			result = MapUtil.constructMap("map", map, "set", set,"rightMap",rightMap);
		}

		return result;
	}

}
