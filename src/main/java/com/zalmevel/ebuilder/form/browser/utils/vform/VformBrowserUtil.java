/*
 * Loads records from a form object's data source for a browser selection view: a page of rows, a
 * total count, or rows picked by primary key. Each public method starts from getBaseQueryDto,
 * which sets the group, table, permission and app id. It then adds the requested fields, optional
 * sort, a condition tree and paging, and calls vformUtil.getListDatas, reading either "list" or
 * the count keys from the returned map. The condition tree is an AND of up to four parts built in
 * getBrowserConditionTreeDto: id filter, advanced search, view filter JSON and keyword.
 */
package com.zalmevel.ebuilder.form.browser.utils.vform;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.OrderFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.base.utils.EbCommonVformConditionUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VformBrowserUtil {
	private static final Logger log = LoggerFactory.getLogger(VformBrowserUtil.class);

	@Autowired
	private VformUtil vformUtil;
	@Autowired
	private EbRuntimeHelper ebRuntimeHelper;
	@Autowired
	private EbCommonVformConditionUtil ebCommonVformConditionUtil;


	/**
	 * Returns one page of rows matching the combined browser conditions, sorted by the optional
	 * order field. It differs from getSearchData only in also attaching an esbCondition map, which
	 * is passed empty.
	 */
	public List<Map<String, Object>> getDataByKeyword(VformBrowserDTO vformBrowserDTO, Obj obj,SimpleEmployee user) {
		String vformGroupId = obj.getDsGroupId();
		int pageNo = vformBrowserDTO.getPageNo();
		int pageSize = vformBrowserDTO.getPageSize();
		String keyword = vformBrowserDTO.getKeyword();
		String queryField = vformBrowserDTO.getQueryField();

		Map<String, Object> esbCondition = new HashMap<>();

		if ("weaver-esb-setting-serviceesbCustom".equals(vformGroupId) && "LOGIC".equals(obj.getVformSourceType())) {

		}

		// The base DTO carries no query fields, so the requested display fields are set right
		// after.
		QueryDto queryDto = getBaseQueryDto(obj);
		queryDto.setQueryFields(vformBrowserDTO.getQueryShowFields());
		OrderFieldDto orderFieldDto = getOrderField(vformBrowserDTO);
		if (orderFieldDto != null) {
			List<OrderFieldDto> orderFields = new ArrayList<>();
			orderFields.add(orderFieldDto);
			queryDto.setOrderFields(orderFields);
		}
		ConditionTreeDto condition = getBrowserConditionTreeDto(vformBrowserDTO, obj, user.getTenantKey());
		if (Util.isNotEmpty(condition)) {
			queryDto.setConditionTrees(condition);
		}
		// The flat condition list is cleared so that only the condition tree filters the query.
		queryDto.setConditions(Collections.emptyList());
		queryDto.setPageNo(pageNo);
		queryDto.setPageSize(pageSize);
		queryDto.setDataList();
		// Detail rows are fetched 200 per sub-page in all three paged queries here.
		queryDto.setSubPageSize(200);
		queryDto.setEsbCondition(esbCondition);
		// 检查是否有主子表字段
		VformUtil.checkDetailTableField(queryDto);
		queryDto.setCompName(CacheKeyDataEnum.objId.name());
		queryDto.setCompId(StringUtils.toString(obj.getId()));
		Map<String, Object> dataMap = vformUtil.getListDatas(obj, queryDto, user);
		// The "list" entry is cast unchecked to rows of column maps; any other shape fails at the
		// caller, not here.
		List<Map<String, Object>> listDatas = (List<Map<String, Object>>) dataMap.get("list");

		return listDatas;
	}

	/**
	 * Same page query as getDataByKeyword, built from the same conditions, sort and paging, but
	 * without an esbCondition.
	 */
	public List<Map<String, Object>> getSearchData(VformBrowserDTO vformBrowserDTO, Obj obj,SimpleEmployee user) {
		String vformGroupId = obj.getDsGroupId();
		int pageNo = vformBrowserDTO.getPageNo();
		int pageSize = vformBrowserDTO.getPageSize();
		String tenantKey = user.getTenantKey();
		QueryDto queryDto = getBaseQueryDto(obj);
		queryDto.setQueryFields(vformBrowserDTO.getQueryShowFields());
		OrderFieldDto orderFieldDto = getOrderField(vformBrowserDTO);
		if (orderFieldDto != null) {
			List<OrderFieldDto> orderFields = new ArrayList<>();
			orderFields.add(orderFieldDto);
			queryDto.setOrderFields(orderFields);
		}

		ConditionTreeDto condition = getBrowserConditionTreeDto(vformBrowserDTO, obj, tenantKey);
		if (Util.isNotEmpty(condition)) {
			queryDto.setConditionTrees(condition);
		}
		queryDto.setConditions(Collections.emptyList());
		queryDto.setPageNo(pageNo);
		queryDto.setPageSize(pageSize);
		queryDto.setDataList();
		queryDto.setSubPageSize(200);
		// 检查是否有主子表字段
		VformUtil.checkDetailTableField(queryDto);
		queryDto.setCompName(CacheKeyDataEnum.objId.name());
		queryDto.setCompId(StringUtils.toString(obj.getId()));
		Map<String, Object> dataMap = vformUtil.getListDatas(obj, queryDto, user);
		List<Map<String, Object>> listDatas = (List<Map<String, Object>>) dataMap.get("list");
		return listDatas;
	}

	/**
	 * Builds one child tree from the "formDatas" map in searchParams, keyed by field idStr, with
	 * one condition per field that has a value. For each field only the first entry is read,
	 * giving both the value under idStr and the operator under idStr + "_condition_type". For
	 * example, field "f1" with value "abc" and type of a constant named LIKE yields
	 * getCondition(tableId, LIKE, field, "abc", tenant).
	 */
	private ConditionTreeDto getAdvancedSearchConditionTree(Obj obj, Map<String, Object> searchParams, List<VformField> vformFields, String tenantKey) {
		ConditionTreeDto searchCondition = new ConditionTreeDto();
		searchCondition.setConditionList(new ArrayList<>());
		String vformSourceId = obj.getDsTableId();
		String type = StringUtils.toString(searchParams.get("type"));
		// searchParams being non-empty is the only check, so "formDatas" must be present here;
		// every field is looked up in it.
		Map<String, List<Map<String, Object>>> formDatas = (Map<String, List<Map<String, Object>>>) searchParams.get("formDatas");
		for (VformField vformField : vformFields) {
			String idStr = vformField.getIdStr();
			List<Map<String, Object>> filedValues = formDatas.get(idStr);
			if (Util.isNotEmpty(filedValues)) {
				Map<String, Object> valueMap = filedValues.get(0);
				Object value = valueMap.get(idStr);
				String conditionType = StringUtils.toString(valueMap.get(idStr + "_condition_type"));
				// The operator text must match an enum constant name exactly, or valueOf throws
				// and the whole query fails.
				FilterConditionTypeEnum conditionTypeEnum = FilterConditionTypeEnum.valueOf(conditionType);
				ConditionTreeDto conditionTreeDto = ebCommonVformConditionUtil.getCondition(vformSourceId, conditionTypeEnum, vformField, value, tenantKey);
				searchCondition.getConditionList().add(conditionTreeDto);
			}
		}
		// Returns null rather than an empty subtree so the caller adds nothing when no field had a
		// value.
		if (Util.isEmpty(searchCondition.getConditionList())) {
			return null;
		}
		searchCondition.setKey(obj.getId().toString());
		searchCondition.setIsParent(true);
		// "and" maps to "1", the same relationship the root tree uses; any other type, including a
		// missing one, gives "0".
		searchCondition.setRelationship("and".equals(type) ? "1" : "0");
		return searchCondition;
	}

	/**
	 * Runs the same filtered query with count flags on and returns only the total, ignoring the
	 * rows and the sort order.
	 */
	public Long getDataCount(VformBrowserDTO vformBrowserDTO, Obj obj, SimpleEmployee user) {
		int pageNo = vformBrowserDTO.getPageNo();
		int pageSize = vformBrowserDTO.getPageSize();
		QueryDto queryDto = getBaseQueryDto(obj);
		queryDto.setQueryFields(vformBrowserDTO.getQueryShowFields());
		ConditionTreeDto condition = getBrowserConditionTreeDto(vformBrowserDTO, obj, user.getTenantKey());
		if (Util.isNotEmpty(condition)) {
			queryDto.setConditionTrees(condition);
		}
		queryDto.setQueryCount(true);
		queryDto.setStatCount(true);
		queryDto.setConditions(Collections.emptyList());
		queryDto.setPageNo(pageNo);
		queryDto.setPageSize(pageSize);
		queryDto.setDataList();
		queryDto.setSubPageSize(200);
		// 检查是否有主子表字段
		VformUtil.checkDetailTableField(queryDto);
		queryDto.setCompName(CacheKeyDataEnum.objId.name());
		queryDto.setCompId(StringUtils.toString(obj.getId()));
		Map<String, Object> dataMap = vformUtil.getListDatas(obj, queryDto, user);
		Long total = Util.getLongValue(StringUtils.toString(dataMap.get("count")));
		// A count of -1 means "count" held no usable number, so "totalCount" is read instead,
		// defaulting to 0.
		if (total == -1) {
			total = Util.getLongValue(StringUtils.toString(dataMap.get("totalCount")), 0L);
		}
		return total;
	}

	/**
	 * Fetches only the rows whose primary key is in the DTO's ids. Keyword, search, filter and
	 * order settings are all ignored here.
	 */
	public List<Map<String, Object>> getDataByIds(VformBrowserDTO vformBrowserDTO, Obj obj, SimpleEmployee user) {
		String primarykeyFiled = primaryKeyField(vformBrowserDTO);
		List<String> ids = vformBrowserDTO.getIds();
		QueryDto queryDto = getBaseQueryDto(obj);
		queryDto.setQueryFields(vformBrowserDTO.getQueryShowFields());
		queryDto.setPageNo(1);
		// Page 1 sized to the number of ids returns every match at once; with 3 ids the page size
		// is 3.
		queryDto.setPageSize(ids.size());
		if (Util.isNotEmpty(ids)) {
			ConditionTreeDto condition = new ConditionTreeDto();
			condition.setObjId(obj.getDsTableId());
			condition.setConditionId(primarykeyFiled);
			condition.setFieldName(primarykeyFiled);
			condition.setIsParent(false);
			condition.setCompareType("in");
			condition.setMainField(true);
			// Ids are sent as one comma-joined string, for example "7,8,9", for the "in"
			// comparison.
			condition.setConditionValue(String.join(",", ids));
			queryDto.setConditionTrees(condition);
		}

		queryDto.setCompName(CacheKeyDataEnum.objId.name());
		queryDto.setCompId(StringUtils.toString(obj.getId()));
		Map<String, Object> dataMap = vformUtil.getListDatas(obj, queryDto, user);
		List<Map<String, Object>> listDatas = (List<Map<String, Object>>) dataMap.get("list");
		return listDatas;
	}

	// The primary key defaults to "id" only when the DTO gives none.
	private static String primaryKeyField(VformBrowserDTO vformBrowserDTO) {
		return Util.isNotEmpty(vformBrowserDTO.getPrimarykeyFiled()) ? vformBrowserDTO.getPrimarykeyFiled() : "id";
	}

	/**
	 * Every public query starts from this DTO, so group, table, permission and app id are set in
	 * one place. The data permission goes both into the ebuilder config under dataSetup and into
	 * permissionType. Count flags default to false, and only getDataCount turns them on.
	 */
	private QueryDto getBaseQueryDto(Obj obj) {
		String sourceType = obj.getDsSourceType();
		String vformGroupId = obj.getDsGroupId();
		String vformSourceId = obj.getDsTableId();
		QueryDto queryDto = new QueryDto();
		queryDto.setQueryFields(null);
		queryDto.setConditions(Collections.emptyList());
		queryDto.setDataList();
		queryDto.setGroupId(vformGroupId);
		queryDto.setTableId(vformSourceId);
		queryDto.setQueryCount(false);
		queryDto.setStatCount(false);

		Map<String, Object> ebuilderDataConfig = new HashMap<>();
		Map<String, Object> dataSetup = new HashMap<>();
		dataSetup.put("dataPermission", obj.getVformDataPermission());
		ebuilderDataConfig.put("dataSetup", dataSetup);
		ebuilderDataConfig.put("type", sourceType);
		queryDto.setPermissionType(obj.getVformDataPermission());
		queryDto.setEbuilderDataConfig(ebuilderDataConfig);
		queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(obj.getEbAppId()));
		return queryDto;
	}

	/**
	 * Always returns a parent node with relationship "1", which joins its children as an AND. The
	 * children are added in this order: the id "in" filter, the advanced search subtree, the
	 * parsed view filter and the keyword "like" condition. Each child is added only when present,
	 * so the list can be empty.
	 */
	private ConditionTreeDto getBrowserConditionTreeDto(VformBrowserDTO vformBrowserDTO, Obj obj, String tenantKey) {
		ConditionTreeDto condition = new ConditionTreeDto();
		condition.setKey(obj.getId().toString());
		condition.setIsParent(true);
		condition.setRelationship("1");
		condition.setConditionList(new ArrayList<>());
		//id
		if (Util.isNotEmpty(vformBrowserDTO.getIds())){
			String primarykeyFiled = primaryKeyField(vformBrowserDTO);
			ConditionTreeDto idCondition = new ConditionTreeDto();
			idCondition.setObjId(obj.getDsTableId());
			idCondition.setConditionId(primarykeyFiled);
			idCondition.setFieldName(primarykeyFiled);
			idCondition.setIsParent(false);
			idCondition.setCompareType("in");
			idCondition.setMainField(true);
			idCondition.setConditionValue(String.join(",", vformBrowserDTO.getIds()));
			condition.getConditionList().add(idCondition);
		}
		//复杂检索 searchData
		Map<String, Object> searchParams = vformBrowserDTO.getSearchParams();
		if (Util.isNotEmpty(searchParams)) {
			List<VformField> vformFields = vformUtil.getVformFields(obj);
			if (Util.isNotEmpty(vformFields)) {
				ConditionTreeDto advancedSearchCondition = getAdvancedSearchConditionTree(obj, searchParams, vformFields, tenantKey);
				if (Util.isNotEmpty(advancedSearchCondition)) {
					condition.getConditionList().add(advancedSearchCondition);
				}
			}
		}
		//视图默认筛选条件
		ConditionTreeDto filterConditionTreeDto = JSONObject.parseObject(vformBrowserDTO.getFilterParams(), ConditionTreeDto.class);
		if (Util.isNotEmpty(filterConditionTreeDto)){
			condition.getConditionList().add(filterConditionTreeDto);
		}
		//simpleSearch 快速筛选
		ConditionTreeDto keywordCondition = getKeywordCondition(obj, vformBrowserDTO);
		if (Util.isNotEmpty(keywordCondition)) {
			condition.getConditionList().add((keywordCondition));
		}
		return condition;
	}

	/**
	 * Gives a single "like" condition on the chosen query field with the raw keyword, or null when
	 * no keyword was given.
	 */
	private ConditionTreeDto getKeywordCondition(Obj obj, VformBrowserDTO vformBrowserDTO) {
		String keyword = vformBrowserDTO.getKeyword();
		String queryField = vformBrowserDTO.getQueryField();
		if (Util.isNotEmpty(keyword)) {
			ConditionTreeDto condition = new ConditionTreeDto();
			condition.setObjId(obj.getDsTableId());
			condition.setConditionId(queryField);
			condition.setFieldName(queryField);
			condition.setIsParent(false);
			condition.setCompareType("like");
			condition.setMainField(true);
			condition.setConditionValue(keyword);
			return condition;
		}
		return null;
	}

	/**
	 * The order field id doubles as its field name; the direction comes from the DTO's asc flag,
	 * and no sort is applied when the id is empty.
	 */
	private OrderFieldDto getOrderField(VformBrowserDTO vformBrowserDTO) {
		String fieldId = vformBrowserDTO.getOrderFiled();
		if (Util.isEmpty(fieldId)) {
			return null;
		}
		OrderFieldDto field = new OrderFieldDto();
		field.setFieldId(fieldId);
		field.setFieldName(fieldId);
		field.setAsc(vformBrowserDTO.isAsc());
		return field;
	}
}
