/*
 * Turns list search input into SQL WHERE fragments over ebdf_data and its detail tables
 * FORMDATA_DETAIL, FORMDATA_TEXT and formdata_option, and also builds group, custom-group,
 * child-list, condition-editor and read-log clauses. Filter definitions come from the DAOs and
 * submitted values come from the request map through SearchParamUtil; each field's value is then
 * shaped by its data type and component key into one condition. Values are either written inline
 * as escaped literals or as ? placeholders whose values are appended, in the same order, to the
 * caller's paramsMap as param_0, param_1 and so on. Two ThreadLocal caches keep filter definitions
 * between calls made on one thread.
 */
package com.zalmevel.ebuilder.form.base.utils.right;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.HrmCommonLeftTreeService;
import com.zalmevel.common.mybatis.placeholder.interceptor.PlaceholderInterceptor2;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.coms.dev.base.service.EbuilderConditionService;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlFilterSetDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.list.service.impl.IListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ReconbineFilter;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.cache.EbuilderFormKey;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.utils.SqlEscapeUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ViewGroupSet;
import com.zalmevel.ebuilder.form.datasecurity.classfication.ClassificationItem;
import java.util.HashSet;
import java.util.Set;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import java.util.regex.Matcher;
import com.zalmevel.ebuilder.form.common.entity.field.VirtualSysFieldEnum;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import java.util.Arrays;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.hrm.entity.employee.HrmEmployee;
import com.zalmevel.ebuilder.form.base.parser.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.constant.ListFilterConstants;
import java.util.StringJoiner;
import com.baomidou.mybatisplus.annotation.DbType;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.DateConstant;
import com.zalmevel.ebuilder.form.base.utils.tree.FuncType;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.ebuilder.form.base.utils.ParamUtil;
import com.zalmevel.ebuilder.form.common.utils.search.enums.DateScopeEnum;
import java.util.Calendar;
import java.math.BigDecimal;
import org.apache.commons.lang.NotImplementedException;

@Component
public class RightUtil {
	//条件列表缓存
	public static final ThreadLocal<List<ListFilter>> advanceFilterListForListGroup = new ThreadLocal<List<ListFilter>>();
	/**
	 * Caches the filter-field maps built by getFilterSql for list conditions. Storing and reading
	 * both go through a fastjson serialize-and-parse round trip, so each reader gets an
	 * independent deep copy whose nested maps and numbers are the types fastjson produces on
	 * parsing, not the original objects.
	 */
	public static final ThreadLocal<List<Map<String,Object>>> filterListForListGroup = new ThreadLocal<List<Map<String,Object>>>();
	/**
	 * Matches a string made only of whitespace, and also the empty string, since \s* can match
	 * nothing. The value splitters use it to keep such a value whole as one search term instead of
	 * trimming it away.
	 */
	public static final Pattern blankPattern = Pattern.compile("^\\s*$");
	/**
	 * Matches a string made only of commas, such as ",,,". Such a value is not split on commas,
	 * because String.split drops trailing empty strings and would leave no terms at all.
	 */
	public static final Pattern commaPattern = Pattern.compile("^,*$");
	/**
	 * Expiry argument passed to baseCache.set when getChildListSql caches the top-level child-list
	 * clause.
	 */
	public static final int SPLIT_TABLE_TIME = 360;
	private final char ESCAPE_CHAR = '/';

	@Autowired
	private VirtualFormUtil virtualFormUtil;
	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;
	@Autowired
	private FieldDao fieldDao;
	@Autowired
	private RightSqlDao rightSqlDao;
	@Autowired
	private ConditionEditorDao conditionEditorDao;
	@Autowired
	private RightSqlFilterSetDao rightSqlFilterSetDao;
	@Autowired
	private ObjDao objDao;
	@Autowired
	private ConditionUtil conditionUtil;
	@Autowired
	private GroupDao groupDao;
	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;
	@Autowired
	private BaseCache baseCache;
	@Autowired
	private HrmCommonLeftTreeService hrmCommonLeftTreeService;
	@Autowired
	private ComplexFieldHelper complexFieldHelper;
	@Autowired
	private EbdfEncryptHelper encryptHelper;
	@Autowired
	private ReconbineFilter reconbineFilter;
	@Autowired
	private EbuilderConditionService ebuilderConditionService;
	@Autowired
	private ConditionBaseParser conditionBaseParser;
	@Autowired
	private FieldsUtil fieldsUtil;
	@Autowired
	private EbuilderFlowForFormRPCService formRPCService;
	@Autowired
	private FieldPublicDao fieldPublicDao;
	@Autowired
	private BaseRightUtil baseRightUtil;
	@Autowired
	@Qualifier("ebuilderform_EbCommonListSearchConfigServiceUtil")
	private IListSearchConfigServiceUtil listSearchConfigServiceUtil;
	@Autowired
	private PhysicalTableUtil physicalTableUtil;
	@Autowired
	private EbFormDataLogComponent ebFormDataLogComponent;
	@Autowired
	private EbuilderConfiguration ebuilderConfiguration;

	/**
	 * Builds the advanced-search clause for a list. Quick filters are read fresh each time;
	 * advanced filters come from the thread cache or are loaded, merged with associated and
	 * recombined filters, and cached. For each filter whose key has submitted values, every
	 * submitted entry becomes one condition: main-table conditions are appended directly, while
	 * detail-table ones are collected and combined after the loop into one EXISTS. The result is
	 * "" or " (...)" with conditions joined by and/or, and bound values are appended to paramsMap
	 * in placeholder order.
	 */
	public String getAdvanceConditionSql(Map<String, Object> params, Long listId, SimpleEmployee user, String type, List<Map<String, Object>> paramsMap,Virtualform virtualform,Boolean includeDetailField) {
		StringBuilder advanceConditionSql = new StringBuilder();

		String openSource = Util.null2String(params.get("openSource"));
		// isMobile is only passed on to the filter recombination step.
		String isMobile = Util.null2String(params.get("isMobile"));
		List<ListFilter> quickSearchList = null;
		List<ListFilter> advanceSearchList = null;
		
		List<ListFilterSet> listFilterSetsByList = null;
		Map<Long, List<ListFilterSet>> listFilterSetsGroup = new HashMap<>();
		List<Map<String, String>> detailConditionSqlList;
		
		// The list row supplies the objId used for recombination, value cutoff and the
		// custom-group SQL; a list that does not resolve aborts with NoSuchFormOrListException
		// before any SQL is built.
		com.zalmevel.ebuilder.form.common.entity.list.List list = objDao.getListById(listId);
        
		//判断列表是否存在
		if(Util.isEmpty(list)){
			throw new NoSuchFormOrListException();
		}
		
		// tempType joins every condition and is the prefix stripped at the end. Only "or" selects
		// OR; any other type, null included, gives AND. The detail-table combination below
		// compares type with "and" directly, so a type that is neither "and" nor "or" gets AND
		// between main-table conditions but the union-all form for detail conditions.
		String tempType = " and ";
		if ("or".equals(type)) {
			tempType = " or ";
		}

		String tenantkey = user.getTenantKey();
		String isAdvance = "0";// 是否高级
		// Quick filters (isAdvance "0") are loaded on every call and never cached, unlike the
		// advanced filters below.
		quickSearchList = rightSqlDao.getListQuickOrCommonFilter(listId, tenantkey, isAdvance);
		isAdvance = "1";
		advanceSearchList = new ArrayList<ListFilter>();
		//如果有值，取之，没有再去查询
		if(Util.isNotEmpty(advanceFilterListForListGroup.get())){
			advanceSearchList = new ArrayList<ListFilter>(advanceFilterListForListGroup.get());
		}else{
			advanceSearchList = rightSqlDao.getListQuickOrCommonFilter(listId, tenantkey, isAdvance);
			//添加关联的参数
			advanceSearchList = addAssociatedParams(params, advanceSearchList, user, virtualform, list);
			if(Util.isNotEmpty(advanceSearchList)){
				// Recombined filters are appended to the same list, and combo child filters are
				// filled in only when the list is non-empty.
				List<ListFilter> advanceSearchListForOther = reconbineFilter.recombineFilterList(list.getObjId(), advanceSearchList, listId, user,isMobile);
				advanceSearchList.addAll(advanceSearchListForOther);
				advanceSearchList = complexFieldHelper.fillComboChildListFilters(advanceSearchList,tenantkey);
			}
			// A copy is cached so that the quick filters merged in below do not grow the cached
			// list on later calls.
			advanceFilterListForListGroup.set(new ArrayList<ListFilter>(advanceSearchList));
		}

		// The submitted custom-group values and the list's custom-group sets are resolved here and
		// only used by getCustomConditionsSql after the field loop; they are read even when no
		// field filter applies.
		Map<String, Object> groupCustomParams = getGroupCustomParams(params,tenantkey, listId);
		
	    List<ListGroupSet> groupCustomSets = getGroupCustomSets(listId,tenantkey);

		// Merge rule: a quick filter whose field id matches an advanced filter is not added; the
		// advanced entry is relabelled isAdvance "0" instead. For example, quick filters on fields
		// 3 and 7 with advanced filters on 3 and 9 give advanced 3 (relabelled), advanced 9, then
		// quick 7 appended at the end.
		if(null!=quickSearchList&&quickSearchList.size()>0){
			for(ListFilter quickSearch:quickSearchList){
				boolean flag = true;
				for(ListFilter advanceSearch:advanceSearchList){
					if(quickSearch.getFieldId().equals(advanceSearch.getFieldId())){
						advanceSearch.setIsAdvance("0");
						flag = false;
						break;
					}
				}
				if(flag){
					advanceSearchList.add(quickSearch);
				}
			}
		}
		// 主表字段排在明细字段之前
		List<ListFilter> advanceSearchListSorted = advanceSearchList.stream().sorted(Comparator.comparing(e -> Util.isEmpty(e.getSubFormId()) ? 0L : e.getSubFormId().longValue())).collect(Collectors.toList());
		// The sort just above is stable and uses 0 for main-table filters, so main fields come
		// first and fields of one sub-form sit next to each other; the detail join below compares
		// each entry only with the one right before it. commonSearchFields holds the submitted
		// values keyed by column key, such as field_12, or t1field_12 for a virtual form.
		Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);//高级搜索的高级条件
		// With no filters and no group sets nothing is built and "" is returned.
		if (Util.isNotEmpty(advanceSearchListSorted) || Util.isNotEmpty(groupCustomSets)) {
			int count = 0;
			// vPreFix is only the table prefix passed to the custom-group conditions; a virtual
			// form uses t1 for a left join and t2 otherwise, each followed by a dot.
			String vPreFix = "ebdf_data.";
			if(virtualform != null) {
				vPreFix = "left".equals(virtualform.getJoinType())?"t1":"t2";
				vPreFix = vPreFix + ".";
			}
			// Numeric range presets are grouped by filter id so that a submitted preset id can
			// later be turned into a min and max bound.
			listFilterSetsByList = rightSqlDao.getListFilterSetByListId(listId, tenantkey);
			if(Util.isNotEmpty(listFilterSetsByList)) {
				listFilterSetsGroup = Util.toGroup(listFilterSetsByList, ListFilterSet::getFilterId, false);
			}
			// Detail-field conditions collect here as maps holding the subquery text plus the
			// values the combination step needs after the loop.
			detailConditionSqlList = new ArrayList<Map<String,String>>();
			for (ListFilter quickSearch : advanceSearchListSorted) {
				
				String fieldId = Util.null2String(quickSearch.getFieldId());
				String number = Util.null2String(quickSearch.getNumber());
				String config = Util.null2String(quickSearch.getConfig());
				// An empty number falls back to the field id, so the column key becomes
				// field_<fieldId>.
				if(StringUtils.isEmpty(number)){
					number = fieldId;
				}
				// Each detail branch appends its condition to this subquery and then a closing
				// parenthesis; if nothing is appended the text ends in "()" and is dropped after
				// the loop.
				StringBuilder detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL" + " where " + "FORMDATA_DETAIL.FIELD_ID" + " = " + fieldId + " and (");
				String fieldType = StringUtils.toString(quickSearch.getFieldType());
				// The system id field is handled as a String so it goes through the text branch,
				// where values are bound or quoted rather than written as numbers.
				if (SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(fieldId))) {
					fieldType = "String";
				}

				String componentKey = Util.null2String(quickSearch.getComponentKey());
				String fieldName = Util.null2String(quickSearch.getFieldName());
				boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(quickSearch.getMultiSelect()));
				String subFormId = StringUtils.toString(quickSearch.getSubFormId());
				Long filterId = quickSearch.getId();
				boolean isDetailField = StringUtils.isNotBlank(subFormId);
				// Detail-table filters are skipped unless the caller asked for them through
				// includeDetailField.
				if(!includeDetailField && StringUtils.isNotBlank(subFormId)){
					continue;
				}
				int optionEnable = quickSearch.getOptionEnable();
				// Column naming: main-table fields become field_<number>, detail fields become
				// field_<fieldName>, and a number of "0" keeps the stored field name as the
				// column. For example number 12 on the main table gives the column and search key
				// field_12.
				if (!"0".equals(number)) {
					if(StringUtils.isEmpty(subFormId)){
						fieldName = "field_" + number;
					}else{
						fieldName = "field_" + fieldName;
					}
				}
				String isContainsStr = fieldName;
				String preFix = "ebdf_data";
				// For a virtual form the prefix follows the filter's objId: 0 maps to t1, 100 to
				// t2, and any other id to t1 when it equals objid1, otherwise to t2. The search
				// key then becomes prefix plus column, such as t1field_12.
				if(virtualform != null) {
					if(quickSearch.getObjId().equals(Long.valueOf("0"))) {
						preFix = "t1";
					}else if(quickSearch.getObjId().equals(Long.valueOf("100"))) {
						preFix = "t2";
					}else {
						preFix = quickSearch.getObjId().equals(virtualform.getObjid1())?"t1":"t2";
					}
					isContainsStr = preFix+ fieldName;
				}

				// Only filters whose key appears in the submitted search values produce a
				// condition; all others are passed over.
				if (commonSearchFields.containsKey(isContainsStr)) {
					String valueString = StringUtils.toString(commonSearchFields.get(isContainsStr));
					//只处理前端搜索框带的{}值
					if(!valueString.contains("{")){
					    continue;
					}
					String fieldValue = "";
					// For employee-type filters with options enabled, the option flag is re-read
					// from the search configuration for this filter, which can switch the
					// employee-relation handling below on or off.
					if(optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))  && Util.isNotEmpty(filterId)){
						optionEnable = listSearchConfigServiceUtil.getOptionEnableForEmployee(filterId,list.getObjId(),tenantkey,"Employee",optionEnable);
					}
					// A submitted value must be a list of maps; each map repeats the field key
					// with the value and carries <key>_condition_type with the operator id. Every
					// entry yields its own condition, so one field can add several.
					if (commonSearchFields.get(isContainsStr) instanceof List) {
						List dataValues = (List) commonSearchFields.get(isContainsStr);
						for (int index = 0; index < dataValues.size(); index++) {
							// A fresh builder per entry lets the finished condition go into the
							// main clause, or, for detail fields, be left aside in favour of
							// detailSql.
							StringBuilder advanceConditionSqlForField = new StringBuilder();
							Map datavalue = (Map) dataValues.get(index);
							fieldValue = "";
							if (datavalue.get(isContainsStr) instanceof List) {
								List idDataValues = (List) datavalue.get(isContainsStr);
								// A date filter with options enabled submits [start, end, option];
								// dynamic options such as thisWeek are recomputed against the
								// current date before the values are joined.
								if(optionEnable == 1 && (Util.equalsIgnoreCase("Date",componentKey) || Util.equalsIgnoreCase("DateComponent",componentKey))  &&  idDataValues.size() ==3){
									idDataValues = handleDateCondValue(idDataValues);
								}
								if(optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))) {
								    if(CollectionUtils.isNotEmpty(idDataValues)) {
								        // Employee filters with options enabled turn the submitted
								        // relation into a comma-separated list of employee ids
								        // resolved for the current user.
								        fieldValue = handleEmployeeCondValue(idDataValues, user);
								    }
								}else if(ComponentKeyAndDesc.isCascadeField(componentKey)){
									//级联组件处理
									CascaderFieldServiceImpl cascaderFieldService = (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
									// Cascader values are handed to the cascader field service,
									// which builds the value string used for matching.
									fieldValue = cascaderFieldService.buildLastIdFieldValue(fieldValue,idDataValues);
								}else if (ComponentKeyAndDesc.FileComponent.getComponentKey().equals(componentKey) || ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(componentKey)) {
									 // File and image values arrive as document ids and are mapped
									 // to file ids one by one, then joined with commas.
									 for (int idx = 0; idx < idDataValues.size(); idx++) {
										 String idValue = "";
										 if(idDataValues.get(idx) instanceof Map){
											 Map idDatavalue = (Map) idDataValues.get(idx);
											 idValue = fieldsUtil.getSingletonFileIdByDocId(StringUtils.toString(idDatavalue.get("id")));
                                         }else {
											 idValue = fieldsUtil.getSingletonFileIdByDocId(StringUtils.toString(idDataValues.get(idx)));
                                         }
										 if (idx == idDataValues.size() - 1) {// 最后一个
											 fieldValue = fieldValue + idValue;
										 } else {
											 fieldValue = fieldValue + idValue + ",";
										 }
									 }
								 } else {
									// Other list values are joined with commas, taking the id key
									// of map entries; [{id:3}, 5] gives "3,5".
									for (int idx = 0; idx < idDataValues.size(); idx++) {
										String idValue = "";
										if(idDataValues.get(idx) instanceof Map){
											Map idDatavalue = (Map) idDataValues.get(idx);
											idValue = StringUtils.toString(idDatavalue.get("id"));
										}else {
											idValue = StringUtils.toString(idDataValues.get(idx));
										}
										if (idx == idDataValues.size() - 1) {// 最后一个
											fieldValue = fieldValue + idValue;
										} else {
											fieldValue = fieldValue + idValue + ",";
										}
									}
								}
							} else if (datavalue.get(isContainsStr) instanceof Map) {
								Map<String, Object> map = (Map<String, Object>) datavalue.get(isContainsStr);
								// A map that holds only an empty id means no selection and adds no
								// condition.
								if(map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size()<=1 ) {
								    continue;
								}else if (Util.isNotEmpty(map.get("value")) && map.get("value") instanceof List ) {
									List idDataValues = (List) map.get("value");
									for (int idx = 0; idx < idDataValues.size(); idx++) {
										String idValue = "";
										if(idDataValues.get(idx) instanceof Map){
											Map idDatavalue = (Map) idDataValues.get(idx);
											idValue = StringUtils.toString(idDatavalue.get("id"));
										}else {
											idValue = StringUtils.toString(idDataValues.get(idx));
										}
										if (idx == idDataValues.size() - 1) {// 最后一个
											fieldValue = fieldValue + idValue;
										} else {
											fieldValue = fieldValue + idValue + ",";
										}
									}
								}else {
									// A map without a list value is used through its string form;
									// the Number branch later looks for "{" in that text to detect
									// a min/max range and then re-reads the original object.
									fieldValue = StringUtils.toString(datavalue.get(isContainsStr));
								}
							} else {
								fieldValue = StringUtils.toString(datavalue.get(isContainsStr));
							}
							// The value goes through PhysicalTableUtil.cutoffFieldValue before the
							// empty check, so a value it turns into "" adds no condition.
							fieldValue = PhysicalTableUtil.cutoffFieldValue(fieldValue, Util.null2String(list.getObjId()));
							// The operator comes from <key>_condition_type; when it resolves to
							// nothing, each branch below supplies its own default through
							// Util.emptyOr.
							FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(StringUtils.toString(datavalue.get(isContainsStr + "_condition_type")));
							
							// Empty values are ignored except for isNull and isNotNull, which need
							// no value.
							if(!"".equals(fieldValue) || (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull)){
								// Detail fields are compared on FORMDATA_DETAIL.CONTENT, so prefix
								// and column are swapped here, and the swap carries over to later
								// entries of the same field.
								if (isDetailField) {
									preFix = "FORMDATA_DETAIL";
									fieldName = "CONTENT";
								}
								// Brackets from a serialized list are removed, so "[1,2]" becomes
								// "1,2".
								if (fieldValue.contains("[")) {//去掉两端的中括号
									fieldValue = fieldValue.replace("[", "").replace("]", "");
								}
								if (fieldName.contains(preFix + ".")) {
									fieldName = fieldName.replace(preFix + ".", "");
								}
								// Single-select fields branch on their data type; multi-select
								// fields, by flag or by component key, use the option-table branch
								// further down.
								if(!multiSelect && !ComponentKeyUtil.isDoMultiSelect(componentKey)){
									// Number defaults to between. isNull and isNotNull write a
									// bare test, while eq, notEq, gt and lt need a value that
									// parses as a number.
									if("Number".equals(fieldType)){
										fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
										if (fieldConditionType == FilterConditionTypeEnum.isNull||fieldConditionType == FilterConditionTypeEnum.isNotNull) {
											String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
											detailSql.append(fieldCondition);
											advanceConditionSqlForField.append(tempType).append(fieldCondition);
										}else if(fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq||fieldConditionType == FilterConditionTypeEnum.gt||fieldConditionType == FilterConditionTypeEnum.lt){
											// toNumberLiteral turns " 12.50 " into "12.50" and
											// "1e3" into "1000"; anything that is not a number
											// returns null and this entry is skipped.
											String numberValue = toNumberLiteral(fieldValue);
											if (numberValue == null) {
												continue;
											}
											String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + numberValue;
											detailSql.append(fieldCondition);
											advanceConditionSqlForField.append(tempType).append(fieldCondition);
										}
										else {
											// Between and any other operator compare the column
											// through converDbFieldColumn, which receives the
											// prefixed column and the data type.
											fieldName = ConditionBaseParser.converDbFieldColumn(preFix + "." + fieldName, fieldType);
											// A plain value, with no range object and presets off,
											// becomes an equality on the number; like or notLike
											// on the id column go to the bound text condition
											// instead.
											if(!fieldValue.contains("{") && optionEnable != 1){
												if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName.replace(preFix + ".", ""))
														&& (fieldConditionType == FilterConditionTypeEnum.like || fieldConditionType == FilterConditionTypeEnum.notLike)) {
													advanceConditionSqlForField.append(getStringSqlWhere(tempType, fieldName, fieldValue, paramsMap, fieldConditionType));
												}else {
												    if("id".equals(fieldName.replace(preFix + ".", ""))){
												        // The id column takes the value as a long with 0 as
												        // fallback, so a value that is not a number searches
												        // for id 0.
												        fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0)));
                                                    }
													String numberValue = toNumberLiteral(fieldValue);
													if (numberValue == null) {
														continue;
													}
													String fieldCondition = fieldName + "=" +  numberValue;
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(tempType).append(fieldCondition);
												}
											} else {
												// Range bounds come from the submitted {min, max}
												// object, or, with presets on, from the preset whose
												// id equals the submitted value; either bound may
												// end up empty.
												String minValue = "", maxValue = "";
												if(fieldValue.contains("{")){
													Map numberValueMap = JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContainsStr)), Map.class);
													minValue = toNumberLiteral(Util.null2String(numberValueMap.get("min")));
													maxValue = toNumberLiteral(Util.null2String(numberValueMap.get("max")));
												} else if(optionEnable == 1){
													List<ListFilterSet> listFilterSets = listFilterSetsGroup.get(quickSearch.getId());
													if(Util.isNotEmpty(listFilterSets)) {
														ListFilterSet listFilterSet = Util.toMap(listFilterSets, e->StringUtils.toString(e.getId()), e -> e).get(fieldValue);
														if(listFilterSet!=null) {
															minValue = Util.null2String(listFilterSet.getMinNum());
															maxValue = Util.null2String(listFilterSet.getMaxNum());
														}
													}
												}
												// With both bounds the condition reads " and (col>=1
												// and col<=5)"; with only a max it reads " and
												// (col<=5)"; with neither, nothing is added.
												// detailSql receives the same tests without the
												// outer parentheses.
												if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
													advanceConditionSqlForField.append(tempType).append("(");
												}
												if (!Util.isEmpty(minValue)) {
													String fieldCondition = fieldName + ">=" + minValue;
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(fieldCondition);
												}
												if (!Util.isEmpty(maxValue)) {
													String tempString = " and ";
													if (Util.isEmpty(minValue)) {
														tempString = "";
													}
													String fieldCondition = tempString + fieldName + "<=" + maxValue;
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(fieldCondition);
												}
												if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
													advanceConditionSqlForField.append(")");
												}
											}
										}
										detailSql.append(")");
									}else if ("Date".equals(fieldType)) {
										fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
										if (fieldConditionType == FilterConditionTypeEnum.isNull||fieldConditionType == FilterConditionTypeEnum.isNotNull) {
											String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
											detailSql.append(fieldCondition);
											advanceConditionSqlForField.append(tempType).append(fieldCondition);
										} else if (fieldConditionType == FilterConditionTypeEnum.between) {
											if (fieldValue.contains(",")) {
												String[] fieldValues = fieldValue.split(",");
												String leftValue = "";
												String rightValue = "";
												if (fieldValues.length > 0) {
													leftValue = fieldValues[0];
													// Partial dates are widened: a four-character year
													// gets "-01-01" and a seven-character year-month
													// gets "-01". The right bound then goes through
													// getEndDate, so a ten-character date also gets the
													// end-of-day time.
													if(leftValue.length()==4){
														leftValue+="-01-01";
													}else if(leftValue.length()==7){
														leftValue+="-01";
													}
												}
												if (fieldValues.length > 1) {
													rightValue = fieldValues[1];
													if(rightValue.length()==4){
														 rightValue+="-01-01";
													}else if(rightValue.length()==7){
														 rightValue+="-01";
													}
													rightValue = getEndDate(rightValue);
												}
												boolean allDate = false;
												// A third part equal to allDate, in any case, makes
												// a range whose bounds are both empty add " (1=1) ",
												// a condition that always holds.
												if(fieldValues.length==3 && "allDate".equalsIgnoreCase(Util.null2String(fieldValues[2]))){
													allDate = true;
												}
												// When the component config's format is yyyy-MM or
												// yyyy, both bounds are cut back to 7 or 4
												// characters, so the comparison runs at that
												// precision.
												if(Util.isNotEmpty(config) && Util.isNotEmpty(leftValue) && Util.isNotEmpty(rightValue)){
													Map<String, Object> configMap = (Map<String, Object>) JSON.parseObject(config, Map.class);
													if("yyyy-MM".equals(Util.null2String(configMap.get("format")))){
														leftValue = leftValue.substring(0,7);
													    rightValue = rightValue.substring(0,7);
													}else if("yyyy".equals(Util.null2String(configMap.get("format")))){
														leftValue = leftValue.substring(0,4);
													    rightValue = rightValue.substring(0,4);
													}
												}
												if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
													advanceConditionSqlForField.append(tempType).append("(");
												}
												if (!Util.isEmpty(leftValue)) {
													String fieldCondition = preFix + "." + fieldName + ">=" + toSqlStringLiteral(leftValue);
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(fieldCondition);
												}
												if (!Util.isEmpty(rightValue)) {
													String tempString = " and ";
													if (Util.isEmpty(leftValue)) {
														tempString = "";
													}
													String fieldCondition = tempString + preFix + "." + fieldName + "<=" + toSqlStringLiteral(rightValue);
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(fieldCondition);
												}
												if (Util.isEmpty(leftValue) && Util.isEmpty(rightValue)) {
													if(allDate){
														advanceConditionSqlForField.append(tempType).append(" (1=1) ");
													}
												} else {
													advanceConditionSqlForField.append(")");
												}
											} else {
												// A date without a comma is compared for equality as
												// a quoted literal.
												String fieldCondition = preFix + "." + fieldName + "=" + toSqlStringLiteral(fieldValue);
												detailSql.append(fieldCondition);
												advanceConditionSqlForField.append(tempType).append(fieldCondition);
											}
										}
										detailSql.append(")");
									} else if ("TimeComponent".equals(componentKey)) {
										fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
										if (fieldConditionType == FilterConditionTypeEnum.isNull||fieldConditionType == FilterConditionTypeEnum.isNotNull) {
											String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
											detailSql.append(fieldCondition);
											advanceConditionSqlForField.append(tempType).append(fieldCondition);
										} else if (fieldConditionType == FilterConditionTypeEnum.between) {
											if (fieldValue.contains(",")) {
												String[] fieldValues = fieldValue.split(",");
												String leftValue = "";
												String rightValue = "";
												String dateFormat = "";
												String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
												if(dataBaseId.equalsIgnoreCase("mysql")){
													dateFormat = "%H:%i:%s";
												}else if(dataBaseId.equalsIgnoreCase("sqlserver")){
													dateFormat = "108";
												}else {
													dateFormat = "hh24:mi:ss";
												}
												if (fieldValues.length > 0) {
													leftValue = fieldValues[0];
												}
												if (fieldValues.length > 1) {
													rightValue = fieldValues[1];
												}
												// Both bounds must parse as HH:mm:ss or HH:mm,
												// otherwise the entry is skipped; an empty bound
												// fails this check, so a one-sided time range adds
												// no condition.
												if (!isTimeFormat(leftValue) || !isTimeFormat(rightValue)) {
                                                    continue;
												}
												if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
													advanceConditionSqlForField.append(tempType).append("(");
												}
												if (!Util.isEmpty(leftValue)) {
													String fieldCondition = ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + ">=" + ebuilderDBUtil.StringToDate(toSqlStringLiteral(leftValue), dateFormat);
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(fieldCondition);
												}
												if (!Util.isEmpty(rightValue)) {
													String tempString = " and ";
													if (Util.isEmpty(leftValue)) {
														tempString = "";
													}
													String fieldCondition = tempString + ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + "<=" + ebuilderDBUtil.StringToDate(toSqlStringLiteral(rightValue), dateFormat);
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(fieldCondition);
												}
												if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
													advanceConditionSqlForField.append(")");
												}
											} else {
												String fieldCondition = preFix + "." + fieldName + "=" + "'" + fieldValue + "'";
												detailSql.append(fieldCondition);
												advanceConditionSqlForField.append(tempType).append(fieldCondition);
											}
										}
										detailSql.append(")");									
									}else if("String".equals(fieldType) || "Location".equals(fieldType)){
										fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.like);
										if(isDetailField){
											// A detail TextArea keeps its text in FORMDATA_TEXT,
											// so the subquery is rebuilt with a join to it; this
											// form opens no parenthesis and so appends no closing
											// one, unlike the else branch.
											if("TextArea".equals(componentKey)){				
												detailSql = new StringBuilder("select formdata_detail.FORM_DATA, data_index, sub_form_id from FORMDATA_DETAIL" + " left join FORMDATA_TEXT on formdata_detail.id = FORMDATA_TEXT.data_details where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and ");
												// getDetailSqlWhere adds a NOT IN clause only for
												// negated operators, so a form is excluded when any
												// of its rows matches the positive form.
												detailSql.append(getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue, componentKey, paramsMap, fieldConditionType,false)).append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType));
											} else {
												detailSql.append(getStringSqlWhere("", "FORMDATA_DETAIL.CONTENT", fieldValue, componentKey, paramsMap, fieldConditionType,false)).append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType)).append(")");
											}
										} else {
											// Tag keys match through the tag link table in the
											// public schema. in and include test ebdf_data.id
											// against the linked targets, with the ids written
											// unquoted; other operators use an EXISTS joined to
											// the tag table.
											if("batchmytags".equalsIgnoreCase(isContainsStr) || "batchpubtags".equalsIgnoreCase(isContainsStr)){
												if(fieldConditionType == FilterConditionTypeEnum.in || fieldConditionType == FilterConditionTypeEnum.include){
													// This branch keeps the {$publicdb} placeholder in
													// the text, while the else branch resolves it
													// straight away through PlaceholderInterceptor2.
													String publicDb = "{$publicdb}.";
													String idVal = fieldValue.replaceAll("'", "");
													advanceConditionSqlForField.append(tempType).append(" ebdf_data.id in (")
													.append("select distinct target_id from ").append(publicDb).append("tag_link ")
													.append("where tenant_key = '").append(tenantkey).append("' and module = 'ebuilderform' ")
													.append(" and delete_type = 0 ").append(" and tag in (").append(idVal).append(")) ");
												}else{
													String publicDb="{$publicdb}.";
													publicDb =PlaceholderInterceptor2.sqlRepalce(publicDb);
													advanceConditionSqlForField.append(tempType);
													// isNull and notInclude negate the whole EXISTS; the
													// other operators keep it positive.
													if(fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.notInclude){
														advanceConditionSqlForField.append(" not ");
													}
													int privacyTag = 0;
													// The privacy filter value is 1 for field id 12 and
													// 0 for every other field.
													if("12".equals(fieldId)) {
														privacyTag = 1;
													}
													advanceConditionSqlForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,")
													.append(publicDb).append("tag tag2 ")
													.append(" where ebdf_data.id = o.target_id and o.tag = tag2.id and tag2.privacy=")
                                                    .append(privacyTag)
													.append(" and ebdf_data.tenant_key='")
													.append(tenantkey).append("' and o.module = 'ebuilderform' and o.tenant_key='")
													.append(tenantkey).append("'");													
													// Only in-type operators add a tag list, each id
													// quoted through toSqlStringLiteralList after quotes
													// are stripped.
													if(isInFieldConditionType(fieldConditionType)){
														advanceConditionSqlForField.append(" and o.tag in (").append(toSqlStringLiteralList(fieldValue.replace("'", ""))).append(")");
													} 													
													advanceConditionSqlForField.append(")) ");
												}	
											}else if ("TextArea".equals(componentKey)) {
												// Main-table TextArea text sits in FORMDATA_TEXT,
												// linked through formdata_detail, so an EXISTS is
												// used. notLike, isNull and notEq prefix not and
												// test the positive operator inside, so a record is
												// excluded as soon as any of its text rows matches.
												advanceConditionSqlForField.append(tempType);
												if(fieldConditionType == FilterConditionTypeEnum.notLike || fieldConditionType == FilterConditionTypeEnum.isNull||fieldConditionType == FilterConditionTypeEnum.notEq){
													advanceConditionSqlForField.append(" not ");
												}
												advanceConditionSqlForField.append("(exists(select 1 from FORMDATA_TEXT right join formdata_detail d on d.id=FORMDATA_TEXT.data_details where d.form_data=").append(preFix).append(".form_data_id and d.tenant_key='").append(tenantkey).append("' and FORMDATA_TEXT.tenant_key='").append(tenantkey).append("' ");
												if(fieldConditionType!=FilterConditionTypeEnum.isNull && fieldConditionType!=FilterConditionTypeEnum.isNotNull){
													FilterConditionTypeEnum tempFieldConditionType=fieldConditionType;
													if(fieldConditionType == FilterConditionTypeEnum.notLike){
														tempFieldConditionType = FilterConditionTypeEnum.like;
													}
													else if(fieldConditionType==FilterConditionTypeEnum.notEq){
														tempFieldConditionType=FilterConditionTypeEnum.eq;
													}
													advanceConditionSqlForField.append(" and ").append(getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue, componentKey, paramsMap, tempFieldConditionType,false));
												}
												advanceConditionSqlForField.append(" and d.field_id=").append(fieldId).append(")) ");
											} else {
												// Other text columns use getStringSqlWhere, which
												// writes ? placeholders and appends the bound values
												// to paramsMap.
												advanceConditionSqlForField.append(getStringSqlWhere(tempType, preFix + "." + fieldName, fieldValue, componentKey, paramsMap, fieldConditionType,false));
											}
										}
									}else if("9".equals(fieldId) || "109".equals(fieldId) || "8".equals(fieldId) || "108".equals(fieldId)  || "2".equals(fieldId)||"102".equals(fieldId)  || "6".equals(fieldId)||"106".equals(fieldId) || "15".equals(fieldId) ){
										fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
									    String fieldCondition =  " ("+preFix + "." + fieldName+fieldConditionType.getSqlKey();
										if(isInFieldConditionType(fieldConditionType)){
											fieldCondition += " (" + toSqlStringLiteralList(fieldValue) + ") ";
											if(fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType ==FilterConditionTypeEnum.notInclude ){
												fieldCondition += " or " +preFix + "." + fieldName+" is null ";
											}  
										}else if(isEqFieldConditionType(fieldConditionType)){
											fieldCondition += toSqlStringLiteral(fieldValue);
										}
										fieldCondition += ")";
										advanceConditionSqlForField.append(tempType).append(fieldCondition);
									}else if("14".equals(fieldId)){
										// Field id 14 gets a fixed read-state test from
										// getReadLogByType rather than a comparison with the
										// value.
										String fieldCondition = getReadLogByType(preFix,fieldValue,user);
										detailSql.append(fieldCondition);
										advanceConditionSqlForField.append(tempType).append(fieldCondition);
									}else {
										// Any other single-select type defaults to eq; eq and
										// notEq bind the value as one ? parameter, isNull and
										// isNotNull need none, and other operators add nothing.
										fieldConditionType = Util.emptyOr(fieldConditionType,FilterConditionTypeEnum.eq);
										String fieldCondition = "";
										if(fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType==FilterConditionTypeEnum.isNotNull){
											fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
										}else if(fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq){
											fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey()+"?";
											//共享表开关组件的条件
											if("Switch".equalsIgnoreCase(componentKey) && !isDetailField){
												// Switch fields on the main table take their
												// condition text from
												// PhysicalTableUtil.getSwitchCondition; the value is
												// appended to paramsMap just below either way.
												fieldCondition =  PhysicalTableUtil.getSwitchCondition(preFix + "." + fieldName, fieldValue, fieldConditionType, fieldCondition);
											}
											dealParamsMap(paramsMap,fieldValue);
										}
										if(Util.isNotEmpty(fieldCondition)){
											detailSql.append(fieldCondition);
											advanceConditionSqlForField.append(tempType).append(fieldCondition);
										}
										detailSql.append(")");
									}
								} else {
									// Multi-select values default to in and pass through
									// Util.converString before being written into the option
									// conditions.
									fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
									fieldValue = Util.converString(fieldValue);
									if("batchmytags".equalsIgnoreCase(isContainsStr) || "batchpubtags".equalsIgnoreCase(isContainsStr)){
										if(fieldConditionType == FilterConditionTypeEnum.in || fieldConditionType == FilterConditionTypeEnum.include){
											String publicDb = "{$publicdb}.";
											String idVal = fieldValue.replaceAll("'", "");
											advanceConditionSqlForField.append(tempType).append(" ebdf_data.id in (")
											.append("select distinct target_id from ").append(publicDb).append("tag_link ")
											.append("where tenant_key = '").append(tenantkey).append("' and module = 'ebuilderform' ")
											.append(" and delete_type = 0 ").append(" and tag in (").append(idVal).append(")) ");
										}else{
											String publicDb="{$publicdb}.";
											publicDb =PlaceholderInterceptor2.sqlRepalce(publicDb);
											advanceConditionSqlForField.append(tempType);
											if(fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.notInclude){
												advanceConditionSqlForField.append(" not ");
											}
											int privacyTag = 0;
											if("12".equals(fieldId)) {
												privacyTag = 1;
											}
											advanceConditionSqlForField.append(" ( exists(select 1 from ").append(publicDb).append("tag_link o,")
											.append(publicDb).append("tag tag2 ")
											.append(" where ebdf_data.id = o.target_id and o.tag = tag2.id and tag2.privacy=")
                                            .append(privacyTag)
											.append(" and ebdf_data.tenant_key='")
											.append(tenantkey).append("' and o.module = 'ebuilderform' and o.tenant_key='")
											.append(tenantkey).append("'");
											if(isInFieldConditionType(fieldConditionType)){
												advanceConditionSqlForField.append(" and o.tag in (").append(fieldValue).append(")");
											} else if(isEqFieldConditionType(fieldConditionType)){
												advanceConditionSqlForField.append(" and o.tag ").append(fieldConditionType.getSqlKey()).append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
											}
											advanceConditionSqlForField.append(")) ");
										}	
									}else if (isDetailField) {
										// Detail multi-select fields match through formdata_option
										// joined to FORMDATA_DETAIL; only in-type and eq-type
										// operators append the option ids.
										detailSql = new StringBuilder("select formdata_detail.FORM_DATA, data_index, sub_form_id from formdata_detail" + " left join formdata_option on formdata_detail.id = formdata_option.data_details where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and FORMDATA_OPTION.OPTION_ID " + fieldConditionType.getSqlKey());
										if (isInFieldConditionType(fieldConditionType) || isEqFieldConditionType(fieldConditionType)) {
											if(ComponentKeyAndDesc.isCascadeField(componentKey)){
												// For cascader fields the trailing option test is
												// cut off again by its length, and the cascader
												// service writes its own condition instead.
												detailSql = new StringBuilder(detailSql.substring(0, detailSql.length() - (" and FORMDATA_OPTION.OPTION_ID" + fieldConditionType.getSqlKey()).length()));
												detailSql = CascaderFieldServiceImpl.buildCascaderDetailSqlWhere(fieldValue, detailSql);
											} else {
												detailSql.append("(").append(fieldValue).append(")").append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType));
											}
										}
									} else {
										// Main-table multi-select uses an EXISTS over
										// formdata_option and formdata_detail for this record;
										// notIn, notInclude, notEq and isNull negate it. With in
										// and value "1,2" it tests o.option_id in (1,2) together
										// with the filter's field id.
										advanceConditionSqlForField.append(tempType);
										if(fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType == FilterConditionTypeEnum.notInclude || fieldConditionType==FilterConditionTypeEnum.notEq || fieldConditionType==FilterConditionTypeEnum.isNull){
											advanceConditionSqlForField.append(" not ");
										} 
										advanceConditionSqlForField.append("(exists(select 1 from formdata_option o right join formdata_detail d on d.id=o.data_details where d.form_data=").append(preFix).append(".form_data_id and d.tenant_key='").append(tenantkey).append("' and o.tenant_key='").append(tenantkey).append("' ");
										if (isInFieldConditionType(fieldConditionType)) {
											if(ComponentKeyAndDesc.isCascadeField(componentKey)){
												advanceConditionSqlForField = CascaderFieldServiceImpl.buildCascaderSqlWhere(fieldValue, advanceConditionSqlForField);
											} else{
												advanceConditionSqlForField.append(" and o.option_id in (").append(fieldValue).append(")");
											}
										}else if(isEqFieldConditionType(fieldConditionType)){
											advanceConditionSqlForField.append(" and o.option_id ="+EbuilderDBUtil.getCharWhenSplit(fieldValue));
										}
										advanceConditionSqlForField.append(" and d.field_id=").append(fieldId).append(")) ");
									}
								}
								// Detail conditions keep the subquery plus the operator id, value
								// and component key, which the combination step needs for the
								// switch and negated cases.
								if (isDetailField) {
									Map<String, String> detailConditionSqlMap = new HashMap<>();
									detailConditionSqlMap.put("sql", detailSql.toString());
									detailConditionSqlMap.put("fieldId", fieldId);
									detailConditionSqlMap.put("subFormId", subFormId);
									detailConditionSqlMap.put("fieldConditionType", fieldConditionType.getId());
									detailConditionSqlMap.put("fieldValue", fieldValue);
									detailConditionSqlMap.put("componentKey", componentKey);
									detailConditionSqlList.add(detailConditionSqlMap);
								} else {
									advanceConditionSql.append(advanceConditionSqlForField);
								}
							}
						}
					}
				}
			}
			//拼接明细字段的条件
			detailConditionSqlList = Optional.ofNullable(detailConditionSqlList).orElse(Collections.emptyList()).stream().filter(e -> !e.get("sql").endsWith("()")).collect(Collectors.toList());
			if (Util.isNotEmpty(detailConditionSqlList)) {
				List<String> detailSqlStrList = new ArrayList<>();
				int di = 0;
				for (int i = 0; i < detailConditionSqlList.size(); i++) {
					String detailSql = detailConditionSqlList.get(i).get("sql");
					String subFormId = detailConditionSqlList.get(i).get("subFormId");
					String fieldId = detailConditionSqlList.get(i).get("fieldId");
					String fieldValue = detailConditionSqlList.get(i).get("fieldValue");
					String componentKey = detailConditionSqlList.get(i).get("componentKey");
					String fieldConditionType = detailConditionSqlList.get(i).get("fieldConditionType");
					//开关组件查询空状态时
					boolean switchNull = (Util.equals(fieldConditionType, FilterConditionTypeEnum.eq.getId())&&Util.equals(fieldValue, "0")) 
							          || (Util.equals(fieldConditionType, FilterConditionTypeEnum.notEq.getId())&&Util.equals(fieldValue, "1"));
					// Equal to "0" or not equal to "1" is treated as an unset switch;
					// shareTableSwitchNullWhere then matches records with no row for the field or
					// a row whose content is '0' or null.
					if(switchNull){
						shareTableSwitchNullWhere(advanceConditionSql, tempType,fieldId);
					}else if(FilterConditionTypeEnum.isNull.getId().equals(fieldConditionType)
							|| FilterConditionTypeEnum.notIn.getId().equals(fieldConditionType)
							|| FilterConditionTypeEnum.notInclude.getId().equals(fieldConditionType)){
						// isNull, notIn and notInclude need NOT EXISTS over the whole record: it
						// passes only if none of its rows for this field carries the listed
						// options, or, for isNull, if it has no row for the field at all.
						advanceConditionSql.append(tempType).append(" not exists( select 1 from ").append("( select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id FROM formdata_detail ").append("LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details ").append("WHERE FORMDATA_DETAIL.FIELD_ID = ")
						.append(fieldId);
						if(FilterConditionTypeEnum.notIn.getId().equals(fieldConditionType) || FilterConditionTypeEnum.notInclude.getId().equals(fieldConditionType)){
							if(ComponentKeyAndDesc.isCascadeField(componentKey)){
								advanceConditionSql = CascaderFieldServiceImpl.buildCascaderDetailSqlWhere(fieldValue, advanceConditionSql);
							}  else {
								advanceConditionSql.append(" and formdata_option.OPTION_ID in (").append(fieldValue).append(")");
							}
						}
						advanceConditionSql.append(") d0 where d0.FORM_DATA=ebdf_data.form_data_id)");
					}else {
						// Aliases d0, d1 and so on are given only to joined subqueries; di does
						// not advance for the switch and negated cases. The first entry's preAlias
						// is d-1, which is only used once an earlier subquery exists.
						String preAlias = "d" + (di - 1);
						String alias = "d" + di;
						// For AND each subquery is aliased and joined to the previous one on
						// FORM_DATA; when the previous entry belongs to the same sub-form,
						// DATA_INDEX and sub_form_id must match too, so all conditions hold on one
						// detail row. For OR the subqueries are left bare.
						if ("and".equals(type)) {
							//添加表名别名
							detailSql = "(" + detailSql + ") " + alias;
							if (Util.isNotEmpty(detailSqlStrList)) {
								detailSql += String.format(" on %s.FORM_DATA=%s.FORM_DATA ", preAlias, alias);
								if (subFormId.equals(detailConditionSqlList.get(i - 1).get("subFormId"))) {
									detailSql += String.format(" and %s.DATA_INDEX=%s.DATA_INDEX and %s.sub_form_id=%s.sub_form_id ", preAlias, alias, preAlias, alias);
								}
							}
						} 
						detailSqlStrList.add(detailSql);
						di++;
					}
				}
				String detailSql = "";
				if (Util.isNotEmpty(detailSqlStrList)) {
					// AND chains the aliased subqueries with inner join; OR stacks them with union
					// all. Two AND conditions on one sub-form give (q0) d0 inner join (q1) d1 on
					// d0.FORM_DATA=d1.FORM_DATA and d0.DATA_INDEX=d1.DATA_INDEX and matching
					// sub_form_id.
					if ("and".equals(type)) {
						detailSql = String.join(" inner join ", detailSqlStrList);
					} else {
						detailSql = String.join(" union all ", detailSqlStrList);
					}
				}
				if (Util.isNotEmpty(detailSql)) {
					if ("and".equals(type)) {
						// The combined rows become one EXISTS keyed on ebdf_data.form_data_id. The
						// AND form selects d0.FORM_DATA from the join chain; the OR form wraps the
						// union as dt.
						advanceConditionSql.append(tempType).append(" exists( select 1 from (select d0.FORM_DATA from ").append(detailSql).append(") dte where ebdf_data.form_data_id=dte.FORM_DATA)");
					} else {
						advanceConditionSql.append(tempType).append(" exists( select 1 from (select dt.FORM_DATA from (").append(detailSql).append(") dt ) dte where ebdf_data.form_data_id=dte.FORM_DATA)");
					}
				}
			}
			// Custom groups are built with advanceSearch true, so a non-list value must be a map
			// keyed GroupCustom_<groupId>, and groups not configured on the list are joined with
			// tempType.
			String customConditionsSql = getCustomConditionsSql(list.getObjId(), tenantkey, groupCustomSets, groupCustomParams, true, vPreFix, params, false, tempType);
			if (Util.isNotEmpty(customConditionsSql)) {
				advanceConditionSql.append(tempType).append(customConditionsSql);
			}
			// Each condition starts with tempType, so the leading one is stripped and the whole is
			// wrapped: " and a and b" becomes " (a and b)".
			if(advanceConditionSql.toString().startsWith(tempType)){
				advanceConditionSql = new StringBuilder(advanceConditionSql.substring(tempType.length()));
			}
			if (Util.isNotEmpty(advanceConditionSql.toString())) {
				advanceConditionSql = new StringBuilder(" (" + advanceConditionSql + ")");
			}
		}
		return advanceConditionSql.toString();
	}

	/**
	 * 构造自定义分组条联查询sql
	 * @param objId objid
	 * @param tenantKey tenantKey
	 * @param groupCustomSets 联查设置
	 * @param groupCustomParams 联查选择值
	 * @param advanceSearch 是否是高级查询
	 * @param tablePrefix 表前缀
	 * @param params 主要用于公式
	 * @return sql
	 */
	public String getCustomConditionsSql(Long objId, String tenantKey, List<? extends ViewGroupSet> groupCustomSets,
								  Map<String, Object> groupCustomParams,
								  boolean advanceSearch, String tablePrefix,
								  Map<String, Object> params) {
		// Defaults: not a physical table, groups joined with "and", and listId taken from params
		// when present.
		return getCustomConditionsSql(objId, tenantKey, groupCustomSets, groupCustomParams,
				advanceSearch, tablePrefix, params, false, "and", null);
	}

	/**
	 * 构造自定义分组条联查询sql
	 * @param objId objid
	 * @param tenantKey tenantKey
	 * @param groupCustomSets 联查设置
	 * @param groupCustomParams 联查选择值
	 * @param advanceSearch 是否是高级查询
	 * @param tablePrefix 表前缀
	 * @param params 主要用于公式
	 * @param conditionType 不同联查组的关系
	 * @param isPhysicalTable 是否物理表
	 * @return sql
	 */
	public String getCustomConditionsSql(Long objId, String tenantKey, List<? extends ViewGroupSet> groupCustomSets,
								  Map<String, Object> groupCustomParams,
								  boolean advanceSearch, String tablePrefix,
								  Map<String, Object> params,boolean isPhysicalTable, String conditionType) {
		// Same as the full overload, with listId taken from params when present.
		return getCustomConditionsSql(objId, tenantKey, groupCustomSets, groupCustomParams,
				advanceSearch, tablePrefix, params, isPhysicalTable, conditionType, null);
	}

	/**
	 * Builds SQL for custom groups. Sets are grouped by group id; for each group with a submitted
	 * value the selected set ids are collected, each set's stored condition JSON is turned into
	 * SQL by ConditionUtil, and the sets are OR-ed. Groups configured as groups on the list are
	 * AND-ed together; the others are joined with conditionType. Returns "" when nothing applies.
	 */
	public String getCustomConditionsSql(Long objId, String tenantKey, List<? extends ViewGroupSet> groupCustomSets,
								  Map<String, Object> groupCustomParams,
								  boolean advanceSearch, String tablePrefix,
								  Map<String, Object> params,boolean isPhysicalTable, String conditionType, Long listId) {



		List<String> groupCustomConditions = new ArrayList<>();

		// listId may come from params; a listId that is empty, 0 or negative leaves groupIds
		// empty, so every group lands in customConditions.
		if (Util.isEmpty(listId) && params.containsKey("listId")) {
			listId = Util.getLongValue(params.get("listId"));
		}

		Set<Long> groupIds = new HashSet<>();
		if (Util.isNotEmpty(listId) && listId > 0) {
			// 获取这个视图所有的分组
			List<ListGroup> groups = groupDao.getByListId(listId, tenantKey, 1, 1);
			groupIds.addAll(groups.stream().map(BaseEntity::getId).collect(Collectors.toSet()));
		}


		// An empty prefix falls back to the single-table prefix ebdf_data.
		if (Util.isEmpty(tablePrefix)) {
			tablePrefix = "ebdf_data.";
		}
		List<String> customConditions = new ArrayList<>();
		// groupingBy keys on each set's group id, and Collectors.groupingBy throws
		// NullPointerException for a set whose group id is null.
		Map<Long,List<ViewGroupSet>> groupCustomSetsMap  =groupCustomSets.stream()
				.collect(Collectors.groupingBy(ViewGroupSet::getGroupId));
		for (Map.Entry<Long, List<ViewGroupSet>> entry : groupCustomSetsMap.entrySet()) {
			// Values are looked up by the group id as text, matching the keys from
			// getGroupCustomParams, which have the GroupCustom_ prefix removed.
			Object value = groupCustomParams.get(StringUtils.toString(entry.getKey()));
			if (Util.isEmpty(value)) {
				continue;
			}
			boolean isGroupCondition = groupIds.contains(entry.getKey());
			List<String> setIds = new ArrayList<>();

			List<String> oneCustomConditions = new ArrayList<>();

			// A list value holds one entry per submitted row, either a map keyed
			// GroupCustom_<groupId> or a plain set id; the matching sets of a row are OR-ed, and
			// the rows are then OR-ed again.
			if (value instanceof List ) {
				List valueList = (List)value;

				for (int idx=0;idx<valueList.size();idx++) {
					Object setsObj;
					if (valueList.get(idx) instanceof Map) {
						Map<String, Object> valueMap = (Map<String, Object>) valueList.get(idx);
						setsObj = valueMap.get("GroupCustom_" + StringUtils.toString(entry.getKey()));
					} else {
						setsObj = StringUtils.toString(valueList.get(idx));
					}

					// The selection can be a list of set ids or a single id given as a String or a
					// Long.
					if (setsObj instanceof List) {
						setIds = (List<String>) setsObj;
					} else if (setsObj instanceof String || setsObj instanceof Long) {
						setIds.add(StringUtils.toString(setsObj));
					}

					if (Util.isEmpty(setIds)) {
						continue;
					}

					List<String> setConditions = new ArrayList<>();
					for (ViewGroupSet set : entry.getValue()) {
						if (!setIds.contains(StringUtils.toString(set.getId()))) {
							continue;
						}
						String conditionData = set.getConditionData();
						if (Util.isEmpty(conditionData)) {
							continue;
						}
						String conditionSql = conditionUtil.getConditionSqlNew(StringUtils.toString(objId),
								new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
								}.getType()), tenantKey, tablePrefix, params);
							// Each set condition is scoped to the object: " (ebdf_data.obj_id=5"
							// is followed directly by the text ConditionUtil returned and a
							// closing parenthesis.
							conditionSql = " (" + tablePrefix +"obj_id="+objId+ conditionSql + ")";
						setConditions.add(conditionSql);
					}
					if (Util.isNotEmpty(setConditions)) {
						String setConditionsSql = "(" + String.join(" or ", setConditions) + ")";
						oneCustomConditions.add(setConditionsSql);
					}

				}
				// Rows of a group configured on the list go to groupCustomConditions; all other
				// groups go to customConditions.
				if (Util.isNotEmpty(oneCustomConditions)) {
					String setConditionsSql = "(" + String.join(" or ", oneCustomConditions) + ")";
					if (isGroupCondition) {
						groupCustomConditions.add(setConditionsSql);
					} else {
						customConditions.add(setConditionsSql);
					}
				}
			}else {
				Object setsObj;
				// In advanced search the value is a map holding the selection under
				// GroupCustom_<groupId>; otherwise the value itself is the selection.
				if (advanceSearch) {
					Map<String, Object> valueMap = (Map<String, Object>) value;
					setsObj = valueMap.get("GroupCustom_" + StringUtils.toString(entry.getKey()));
				} else {
					setsObj = value;
				}

				if (setsObj instanceof List) {
					setIds = (List<String>) setsObj;
				} else if (setsObj instanceof String || setsObj instanceof Long) {
					setIds.add(StringUtils.toString(setsObj));
				}

				if (Util.isEmpty(setIds)) {
					continue;
				}

				List<String> setConditions = new ArrayList<>();
				for (ViewGroupSet set : entry.getValue()) {
					if (!setIds.contains(StringUtils.toString(set.getId()))) {
						continue;
					}
					String conditionData = set.getConditionData();
					if (Util.isEmpty(conditionData)) {
						continue;
					}
					String conditionSql = conditionUtil.getConditionSqlNew(StringUtils.toString(objId),
							new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
							}.getType()), tenantKey, tablePrefix, params);
					conditionSql = " (" + tablePrefix +"obj_id="+objId+ conditionSql + ")";
					setConditions.add(conditionSql);
				}
				if (Util.isNotEmpty(setConditions)) {
					String setConditionsSql = "(" + String.join(" or ", setConditions) + ")";
					if (isGroupCondition) {
						groupCustomConditions.add(setConditionsSql);
					} else {
						customConditions.add(setConditionsSql);
					}
				}
			}
		}

		// Final shape: custom conditions X and Y with conditionType "and" give "(X and Y)", group
		// conditions G give "(G)", and with both present the result is "((X and Y)) and ((G))".
		// conditionType is inserted between spaces as given, so callers may pass it with or
		// without its own spaces.
		String customConditionsSql="";
		String groupCustomConditionsSql="";
		if (Util.isNotEmpty(customConditions)) {
			customConditionsSql="("+String.join(" "+conditionType+" ", customConditions)+")";
		}
		if (Util.isNotEmpty(groupCustomConditions)) {
			groupCustomConditionsSql="("+String.join(" and ", groupCustomConditions)+")";
		}
		if (Util.isNotEmpty(customConditionsSql) && Util.isNotEmpty(groupCustomConditionsSql)) {
			return "("+customConditionsSql+") and ("+groupCustomConditionsSql+")";
		} else {
			return customConditionsSql+groupCustomConditionsSql;
		}
	}

	/**
	 * 新增关联查询条件
	 *
	 * @param params 链接参数
	 * @param advanceSearchList 高级查询条件
	 * @param user 当前用户
	 * @param listTemp 列表
	 * @param list 列表（新）
	 * @return 关联查询条件
	 */
	private List<ListFilter> addAssociatedParams(Map<String,Object> params, List<ListFilter> advanceSearchList,
                                                 SimpleEmployee user, Virtualform listTemp,
                                                 com.zalmevel.ebuilder.form.common.entity.list.List list){
		Long.valueOf(StringUtils.toString(params.get("listId")));
		Long objId = list.getObjId();
		// Filters are keyed by field id, so a later entry replaces an earlier one for the same
		// field; GroupCustom filters are keyed by their own id instead.
		Map<Long, ListFilter> target = new HashMap<>(16);
		Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
		List<ListFilter> listQuickOrCommonFilterAll = rightSqlDao.getListQuickOrCommonFilterAll(objId, user.getTenantKey());
		// Every quick or common filter of the object whose column key has a submitted value is
		// picked up, even when the list does not configure it as a filter.
		for (ListFilter listFilter : listQuickOrCommonFilterAll) {
			long fieldId = listFilter.getFieldId();
			String number = Util.null2String(listFilter.getNumber());
			String fieldName = Util.null2String(listFilter.getFieldName());
			if (!"0".equals(number)) {
				fieldName = "field_" + number;
			}
			String isContainsStr = fieldName;
			if (listTemp != null) {
				// For a virtual form the key gets the field's table prefix from VirtualFormUtil so
				// it matches the submitted keys.
				isContainsStr = virtualFormUtil.getPreFixByFieldId(Util.null2String(fieldId), listTemp, user.getTenantKey()) + isContainsStr;
			}
			if(commonSearchFields.containsKey(isContainsStr)){
                target.put(fieldId,listFilter);
			}
		}
		// The given filters are merged only when the object has at least one quick or common
		// filter; otherwise they are dropped and the result is empty. They overwrite picked-up
		// entries that share a key.
		if(CollectionUtils.isNotEmpty(listQuickOrCommonFilterAll)
                &&CollectionUtils.isNotEmpty(advanceSearchList)){
		    for (ListFilter listFilter : advanceSearchList){
		        if("GroupCustom".equalsIgnoreCase(listFilter.getComponentKey())){
		            target.put(listFilter.getId(),listFilter);
                }else {
                    long fieldId = listFilter.getFieldId();
                    target.put(fieldId,listFilter);
                }
            }
        }
		// The result order follows the HashMap, not the order of the input list.
		List<ListFilter> listFilters = new ArrayList<>(target.values());
		return listFilters;
	}

	/**
	 * 处理快速检索的参数
	 * @param params 前端传过来的参数
	 * @param listId	视图id
	 * @param employee	用户
	 * @param paramsMap	prepareStatement的参数集
	 * @return	返回值
	 */
	public String getQuickConditionSql(Map<String, Object> params, Long listId, SimpleEmployee employee, List<Map<String, Object>> paramsMap,Virtualform virtualform, Boolean includeDetailField) {
		// Only the list's quick filters (isAdvance "0") are used.
		List<ListFilter> quickSearchList = rightSqlDao.getListQuickOrCommonFilter(listId, employee.getTenantKey(), "0");

		StringBuilder quickSearchSql = getQuickConditionSql(params, quickSearchList, paramsMap, virtualform,
			includeDetailField);

		// The classification clause is appended after the joined quick-search conditions.
		dealClassificationParams(quickSearchSql, params);

		return quickSearchSql.toString();
	}

	/**
	 * 处理快速检索的参数
	 * @param params 前端传过来的参数
	 * @param quickSearchList 快速检索条件
	 * @param paramsMap	prepareStatement的参数集
	 * @return	返回值
	 */
	public StringBuilder getQuickConditionSql(Map<String, Object> params, List<ListFilter> quickSearchList,  List<Map<String, Object>> paramsMap,Virtualform list, Boolean includeDetailField) {
		// A null filter list gives an empty builder; an empty list still goes through getJoinSql
		// with no fragments.
		if (quickSearchList == null) {
			return new StringBuilder();
		}
		List<String> singleSqlList = new ArrayList<>();

		// Quick-search values come from SearchParamUtil.getQuickSearchFields, not the common
		// search fields that advanced search reads.
		Map<String, Object> commonSearchFields = SearchParamUtil.getQuickSearchFields(params);
		for (int index = 0; index < quickSearchList.size(); index++) {
			ListFilter quickSearch = quickSearchList.get(index);

			String fieldId = Util.null2String(quickSearch.getFieldId());
			String number = Util.null2String(quickSearch.getNumber());
			final String componentKey = Util.null2String(quickSearch.getComponentKey());
			String fieldName = Util.null2String(quickSearch.getFieldName());
			final String subFormId = StringUtils.toString(quickSearch.getSubFormId());
			boolean isTextArea = Util.equalsIgnoreCase("TextArea", componentKey);
			boolean isDetailField = StringUtils.isNotBlank(subFormId);

			if (!includeDetailField && StringUtils.isNotBlank(subFormId)) {
				// 不需要明细字段的过滤条件
				continue;
			}

			// An empty number falls back to the field id, and a number of "0" keeps the stored
			// field name as the column.
			if(StringUtils.isEmpty(number)) {
				number = fieldId;
			}

			if (!"0".equals(number)) {
				fieldName = "field_" + number;
			}
			String isContainsStr = fieldName;

			// Detail fields match on FORMDATA_DETAIL.CONTENT inside an EXISTS; main-table fields
			// match their ebdf_data column directly.
			String columnName;
			if (isDetailField) {
				columnName = "FORMDATA_DETAIL.CONTENT";
			} else {
				columnName = "ebdf_data." + fieldName;
			}
			// With a virtual form the column takes the t1 or t2 prefix chosen from the filter's
			// objId, for detail fields as well.
			if (list != null){
				String preFix = "";
				if(quickSearch.getObjId().equals(Long.valueOf("0"))) {
					preFix = "t1";
				}else if(quickSearch.getObjId().equals(Long.valueOf("100"))) {
					preFix = "t2";
				}else{
					preFix = quickSearch.getObjId().equals(list.getObjid1()) ? "t1" : "t2";
				}
				isContainsStr = preFix + isContainsStr;
				columnName = preFix+"."+ fieldName;
			}
			if (commonSearchFields.containsKey(isContainsStr)) {
				String fieldValue = Util.null2String(commonSearchFields.get(isContainsStr));
				// Special characters are checked on the raw value; when any are found the bound
				// value is escaped with '/' and the LIKE gets an escape clause.
				boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValue);
				if (!"".equals(fieldValue)) {
					fieldValue = PhysicalTableUtil.cutoffFieldValue(fieldValue, Util.null2String(quickSearch.getObjId()));
					// 明细与实际数据，使用不同的sql
					StringBuilder singleSql = buildQuickSearchSingleSql(isDetailField, isTextArea, fieldId, columnName, "ebdf_data.", containsSpecialChar);
					if (containsSpecialChar) {
						fieldValue = SqlEscapeUtil.likeEscape(fieldValue, '/');
					}
					// 占位符 ? 绑定的参数值
					dealParamsMap(paramsMap, fieldValue);
					singleSqlList.add(singleSql.toString());
				}
			}
		}

		// The per-field fragments are joined by ConditionBaseParser.getJointSql.
		return getJoinSql(singleSqlList);
	}

	/**
	 * 构造快速检索的单个条件sql
	 * @param isDetailField
	 * @param isTextArea
	 * @param fieldId
	 * @return
	 */
	@Deprecated
    public StringBuilder buildQuickSearchSingleSql(boolean isDetailField, boolean isTextArea, String fieldId, String columnName, String tablePrefix) {
		// Delegates with no escape clause.
		return buildQuickSearchSingleSql(isDetailField, isTextArea, fieldId, columnName, tablePrefix, false);
	}

	/**
	 * 构造快速检索的单个条件sql
	 * @param isDetailField
	 * @param isTextArea
	 * @param fieldId
	 * @return
	 */
	public StringBuilder buildQuickSearchSingleSql(boolean isDetailField, boolean isTextArea, String fieldId, String columnName, String tablePrefix, boolean containsSpecialChar) {
		// Three shapes: a detail field or a TextArea becomes an EXISTS over formdata_detail,
		// joined to formdata_text for TextArea, tied to the record by form_data =
		// <prefix>form_data_id; a plain main-table field becomes "<column> like <pattern>".
		StringBuilder singleSql = new StringBuilder();
		if (isDetailField) {
			singleSql.append(" exists (");
			if (isTextArea) {
				// TEXT
				singleSql.append(" select 1 from formdata_text where ");
				singleSql.append(" DATA_DETAILS in ( select id from formdata_detail where field_id = ").append(fieldId);
				singleSql.append(" and form_data = ").append(tablePrefix).append("form_data_id) ");
				singleSql.append(" and CONTENT like ").append(getLikeStr(containsSpecialChar));
			} else {
				// DETAIL
				singleSql.append(" select 1 from formdata_detail where FIELD_ID = ").append(fieldId);
				singleSql.append(" and form_data = ").append(tablePrefix).append("form_data_id ");
				singleSql.append(" and ").append(columnName).append(" like ").append(getLikeStr(containsSpecialChar));
			}
			singleSql.append(" )");
		} else {
			if (isTextArea) {
				// TEXT
				singleSql.append(" exists (");
				singleSql.append(" select 1 from formdata_text where ");
				singleSql.append(" DATA_DETAILS in ( select id from formdata_detail where field_id = ").append(fieldId);
				singleSql.append(" and form_data = ").append(tablePrefix).append("form_data_id) ");
				singleSql.append(" and CONTENT like ").append(getLikeStr(containsSpecialChar));
				singleSql.append(" )");
			} else {
				singleSql.append(columnName).append(" like ").append(getLikeStr(containsSpecialChar));
			}
		}
		return singleSql;
	}

	public StringBuilder getJoinSql(List<String> sqlList) {
		return conditionBaseParser.getJointSql(sqlList);
	}

	/**
	 * 处理分类字段相关参数params里面的值送到sql中
	 * @param stringBuilder
	 * @param params
	 */
	private void dealClassificationParams(StringBuilder stringBuilder, Map<String, Object> params) {
		// The classification param is converted through JSON into ClassificationItem objects,
		// whose values are joined and written inline into an IN list; items 1 and 3 append " AND
		// ebdf_data.classification in (1,3) ".
		boolean hasExtraCondition = stringBuilder.length() > 0;
		boolean containsKey = params.containsKey("classification");
		if (containsKey) {
			Object classification = params.get("classification");
			String jsonString = JSON.toJSONString(classification);
			List<ClassificationItem> items = JSON.parseArray(jsonString, ClassificationItem.class);
			if (!org.springframework.util.CollectionUtils.isEmpty(items)) {
				String searchClassifications = items.stream().map(ClassificationItem::getClassification)
						.collect(Collectors.joining(","));
				if (StringUtils.isNotBlank(searchClassifications)) {
					stringBuilder
							.append(" AND ").append("ebdf_data.classification in (")
							.append(searchClassifications)
							.append(") ");
				}
			}
		}
	}

	/**
	 * 处理快速检索的参数
	 * @param params	前端传过来的参数
	 * @param listId	视图id
	 * @param employee	用户
	 * @return	返回值
	 */
	public String getQuickConditionSql(Map<String, Object> params, Long listId, SimpleEmployee employee, List<Map<String, Object>> paramsMap,Virtualform virtualform) {
		// Detail fields are excluded in this overload.
		return getQuickConditionSql(params, listId, employee, paramsMap, virtualform, false);
	}

	/**
	 * Each bound value becomes a single-entry map named after its position: with two entries
	 * already present the next is param_2. The position in the list must match the position of its
	 * ? in the SQL text.
	 */
	public void dealParamsMap(List<Map<String, Object>> paramsMap, Object fieldValue) {
		int paramsSize = paramsMap.size();
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("param_" + paramsSize, fieldValue);
		paramsMap.add(paramMap);
	}

	/**
	 * Delegates with detailString false, so eq and notEq values are added whole by the final
	 * block.
	 */
	public void dealParamsMapForDetail(List<Map<String, Object>> paramsMap, String fieldValue, FilterConditionTypeEnum fieldConditionType) {
		dealParamsMapForDetail(paramsMap, fieldValue, fieldConditionType, false);
	}

    /**
     * 为详细列表还原参数值的过程
     * @param paramsMap
     * @param fieldValue
     * @param fieldConditionType
     * @param detailString
     */
    public void dealParamsMapForDetail(List<Map<String, Object>> paramsMap, String fieldValue,
                              FilterConditionTypeEnum fieldConditionType,boolean detailString) {

        if ((fieldConditionType == FilterConditionTypeEnum.like) || (fieldConditionType == FilterConditionTypeEnum.notLike)
                || isInFieldConditionType(fieldConditionType) || (fieldConditionType == FilterConditionTypeEnum.startWith)
                || (fieldConditionType == FilterConditionTypeEnum.endWith)
                || ((fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq)&&detailString)) {
            // An empty value adds no parameter for the like/in/start/end group, but the eq branch
            // below still runs for eq/notEq when detailString is false, so an empty or null value
            // is added there.
            if(fieldValue == null || fieldValue.equals("")){
                return;
            }

            String[] fieldValues = { fieldValue };
            // With full-match search off, the value is split into several terms; with it on, the
            // whole value stays one parameter.
            if (!ebuilderConfiguration.getListConfig().getSearchFullMatch()) {
                Matcher m = blankPattern.matcher(fieldValue);
                boolean blankValue = m.find();
                // A value of only whitespace is kept whole and not trimmed, so a search for blanks
                // still yields one parameter.
                if (!blankValue) {

                    fieldValue = fieldValue.trim();
                    //如果包含了+号就用+号分割，否则按空格分割
                    if (fieldValue.contains("+")) {
                        // "a+b" gives ["a","b"] and "a b" gives ["a","b"]; a comma then overrides
                        // either split, so "a b,c" gives ["a b","c"].
                        fieldValues = fieldValue.split("\\+");
                    } else {
                        fieldValues = fieldValue.split(" ");
                    }
                    //包含逗号时按逗号分割
                    if (fieldValue.contains(",")) {
                        boolean multiple = false;
                        Matcher m1 = commaPattern.matcher(fieldValue);
                        multiple = m1.find();
                        //先排除全是逗号的情况
                        if (!multiple) {
                            fieldValues = fieldValue.split(",");
                        }
                    }
                }
            }

            boolean isLike = (fieldConditionType == FilterConditionTypeEnum.like) || (fieldConditionType == FilterConditionTypeEnum.notLike)
                    || isInFieldConditionType(fieldConditionType) || (fieldConditionType == FilterConditionTypeEnum.startWith)
                    || (fieldConditionType == FilterConditionTypeEnum.endWith);
            // Splitting on single spaces gives empty strings for repeated spaces, e.g. "a  b"
            // gives "a", "", "b"; the empty entries are skipped below.
            for (int i = 0; i < fieldValues.length; i++) {



                if(fieldValues[i]==null || "".equals(fieldValues[i])){
                    continue;//过滤空值参数
                }


                //如果是包含特殊字符的话需要进行转义
                boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);

                // Escaping with '/' applies only to like-style conditions; eq and notEq values
                // from detail strings are passed through unchanged.
                if (paramsMap != null) {
                    dealParamsMap(paramsMap,
                            (containsSpecialChar && isLike) ? SqlEscapeUtil.likeEscape(fieldValues[i],'/') : fieldValues[i]);
                }
            }

        }
        // The key suffix is the list size before adding, so keys run param_0, param_1 in insertion
        // order; paramsMap must not be null here.
        if (isEqFieldConditionType(fieldConditionType)&&!detailString) {

            int paramsSize = paramsMap.size();
            Map<String,Object>paramMap = new HashMap<>();
            paramMap.put("param_"+paramsSize,fieldValue);
            paramsMap.add(paramMap);
        }

    }

    /**
     * Builds the filter-panel clause for a list. For list conditions the filter fields are loaded
     * once per thread and then cached, the classification field is added by checkFields, and
     * getSql writes the actual conditions. Throws NoSuchFormOrListException when the id does not
     * resolve to a list.
     */
    public String getFilterSql(String id, Map<String, Object> params, SimpleEmployee user, String conditionFrom,
                               List<Map<String, Object>> paramsMap,Virtualform virtualform,Boolean includeDetailField) {
        String sqlWhere = " ";
        String tenantKey = user.getTenantKey();
        // isMobile is only passed on to the filter recombination step.
        String isMobile = Util.null2String(params.get("isMobile"));
        List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();


        com.zalmevel.ebuilder.form.common.entity.list.List list = objDao.getListById(Util.getLongValue(id));
        if (Util.isEmpty(list)) {
            throw new NoSuchFormOrListException();
        }
        if ("list".equalsIgnoreCase(conditionFrom)) {

            // The thread-local holds the filter fields built by an earlier call on this thread, so
            // later calls skip the database; it must be cleared by the caller or it leaks into the
            // next request served by the same thread.
            if (filterListForListGroup.get() != null) {
                //避免条件的提供多次查询数据库
                //这里加一个深度复制
                fields = JSONObject.parseObject(JSONObject.toJSONString(filterListForListGroup.get()),List.class);

            } else {

                // Detail fields are loaded only when includeDetailField is set.
                fields = rightSqlDao.getFilterFieldsForSearch(Util.getLongValue(id), tenantKey,includeDetailField);

                if (Util.isNotEmpty(fields)) {
                    List<Map<String, Object>> otherFields = reconbineFilter.getOtherFieldsForFilter(list.getObjId(), fields, user,
                            Util.getLongValue(id), isMobile);

                    // Fields from getOtherFieldsForFilter are added only when the base query
                    // returned fields.
                    fields.addAll(otherFields);

                    // 筛选里面也需要填充一下复杂字段的option，同时本身也为了去掉一些脏数据
                    fields = complexFieldHelper.fillComboChildFields(fields, tenantKey);
                }

                //添加筛选组件
                List<ListFilter> searchFieldsList=new ArrayList<>();
                // Filter components are added even when no search fields were found, and are
                // included in the cache.
                searchFieldsList = addAssociatedParams(params,searchFieldsList,user,virtualform,list);

                for(ListFilter listFilter : searchFieldsList){

                    // Filter components become field maps with the keys getSql reads, such as
                    // number, type, fieldId, componentKey, optionEnable, subFormId and config.
                    fields.add(MapUtil.constructMap("number", listFilter.getNumber(), "multiSelect", listFilter.getMultiSelect(), "type",
                            listFilter.getFieldType(), "fieldId", listFilter.getFieldId(),
                            "fieldName", listFilter.getFieldName(), "componentKey", listFilter.getComponentKey(),
                            "optionEnable", listFilter.getOptionEnable(), "showOrder", listFilter.getShowOrder(),
                            "subFormId", listFilter.getSubFormId(), "startValue", listFilter.getStartValue(),
                            "endValue", listFilter.getEndValue(), "config", listFilter.getConfig(),
                            "defaultType", listFilter.getDefaultType()));
                }


                //缓存筛选字段的深度复制
                filterListForListGroup.set(JSONObject.parseObject(JSONObject.toJSONString(fields),List.class));
            }

        }

        // For conditions not from a list, fields stays empty and getSql runs with no fields.
        fields = checkFields(fields, params);
        // 拼接sql
        sqlWhere = getSql(fields, params, tenantKey, sqlWhere, paramsMap,virtualform,list,user);

        return sqlWhere;
    }

    public String getFilterSql(String id, Map<String, Object> params, SimpleEmployee user, String conditionFrom,
            List<Map<String, Object>> paramsMap,Virtualform virtualform) {

        // Detail fields are excluded in this overload.
        return getFilterSql(id, params, user, conditionFrom, paramsMap,virtualform,false);
    }

    /**
     * 给根据筛选条件出数据后,给条件填充key和value
     * @param fields
     * @param params
     * @param tenantKey
     * @param sqlWhere
     * @param paramsMap
     * @param virtualform
     * @param list
     * @return
     */
    @Deprecated
    public String getSql(List<Map<String, Object>> fields, Map<String, Object> params, String tenantKey, String sqlWhere, List<Map<String, Object>> paramsMap,Virtualform virtualform,com.zalmevel.ebuilder.form.common.entity.list.List list){

        // A blank SimpleEmployee is passed because this overload has no user.
        return this.getSql(fields,params,tenantKey,sqlWhere,paramsMap,virtualform,list,new SimpleEmployee());
    }

	/**
	 * 拼接列表查询条件sql语句
	 * 
	 * @param fields  传入的字段;
	 * @param params 传入的各种参数;
	 * @param tenantKey 租户KEY;
	 * @param sqlWhere 原始的sql语句;
	 * @param paramsMap 返回的参数;
	 * @param virtualform 虚拟表单;
	 * @param list 列表;
	 * @param user 用户信息;
	 * @return String sql语句;;
	 */
	public String getSql(List<Map<String, Object>> fields, Map<String, Object> params, String tenantKey,
			String sqlWhere, List<Map<String, Object>> paramsMap, Virtualform virtualform, com.zalmevel.ebuilder.form.common.entity.list.List list, SimpleEmployee user) {

		// params must hold a numeric listId; Long.parseLong throws NumberFormatException
		// otherwise.
		Long listId = Long.parseLong(StringUtils.toString(params.get("listId")));
		String openSource = Util.null2String(params.get("openSource"));

		// Top-search filter fields that have submitted values are merged in, keyed by field id.
		fields = addAssParamsForTopSearch(new ArrayList<>(fields), params, tenantKey, virtualform, list.getObjId());
		
		// from is checked for "calendar", which reads numeric presets from each field's defaultMap
		// instead of the DAO.
		String from = Util.null2String(params.get("from"));
		String advanceType = Util.null2String(params.get("type"));
		
		// advanceTypeValue joins the conditions; only "or" selects OR, while the detail
		// combination compares the raw type with "and".
		String advanceTypeValue = " and ";
		if ("or".equals(advanceType)) {
			advanceTypeValue = " or ";
		}
		StringBuilder filterSqlWhere = new StringBuilder();
		
		List<Map<String, String>> detailConditionSqlList = new ArrayList<>();
		// Main-table fields sort first, with subFormId treated as 0, and detail fields follow
		// grouped by sub-form, which the DATA_INDEX join below relies on.
		List<Map<String, Object>> fieldsSorted = fields.stream().sorted(Comparator.comparing(e -> Util.isEmpty(e.get("subFormId")) ? 0L : Util.getLongValue(StringUtils.toString(e.get("subFormId"))))).collect(Collectors.toList());


		Map<String, Object> groupCustomParams = getGroupCustomParams(params, tenantKey, listId);
		List<ListGroupSet> groupCustomSets = getGroupCustomSets(listId, tenantKey);

		String vPreFix = "ebdf_data.";
		
		if (virtualform != null) {
			vPreFix = "left".equals(virtualform.getJoinType()) ? "t1" : "t2";
			vPreFix = vPreFix + ".";
		}
		
		
		List<ListFilterSet> listFilterSetsByList = rightSqlDao.getListFilterSetByListId(listId, tenantKey);
		Map<Long, List<ListFilterSet>> listFilterSetsGroup = new HashMap<>();
		if (Util.isNotEmpty(listFilterSetsByList)) {
			listFilterSetsGroup = Util.toGroup(listFilterSetsByList, ListFilterSet::getFilterId,false);
		}
		

		Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
		for (Map<String, Object> field : fieldsSorted) {


			String fieldId = StringUtils.toString(field.get("fieldId"));
			// 明细字段例子：select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from formdata_detail where FORMDATA_DETAIL.FIELD_ID = 150 and (+条件)
			StringBuilder detailSql = new StringBuilder(
					"select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL where FORMDATA_DETAIL.FIELD_ID = "
							+ fieldId + " and (");
			
			
			
			String number = StringUtils.toString(field.get("number"));
			String fieldName = StringUtils.toString(field.get("fieldName"));
			String type = StringUtils.toString(field.get("type"));
			
			if (SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(fieldId))) {
				//框架id统一仍然加引号
				type = "String";
			}
			
			String componentKey = StringUtils.toString(field.get("componentKey"));
			String objId = StringUtils.toString(field.get("objId"));
			boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(field.get("multiSelect")));
			String subFormId = StringUtils.toString(field.get("subFormId"));
			String config = StringUtils.toString(field.get("config"));
			String filterId = StringUtils.toString(field.get("filterId"));

			boolean isDetailField = StringUtils.isNotBlank(subFormId);
			
			int optionEnable = Util.getIntValue(Util.null2String(field.get("optionEnable")), 0);
			Map<String, Object> defaultMap = (Map<String, Object>) Optional.ofNullable(field.get("defaultMap"))
					.orElse(new HashMap<>());

			// Detail fields use field_<fieldName> and other numbered fields field_<number>. Number
			// "0" marks a system field whose column name comes from SystemFieldEnum, or from
			// VirtualSysFieldEnum when that has none; field ids 11 and 12 keep their stored name.
			if (!"0".equals(number)) {
				if (!Util.isEmpty(subFormId)) {
					fieldName = "field_" + fieldName;
				} else {
					fieldName = "field_" + number;
				}
			} else {
				if(! ("11".equals(fieldId) || "12".equals(fieldId)))  {

					String fieldNameById = SystemFieldEnum.getFieldNameById(fieldId);
					fieldName = Util.isEmpty(fieldNameById) ? VirtualSysFieldEnum.getFieldNameById(fieldId) : fieldNameById;
				}
			}

			String isContrinsStr = fieldName;
			String columnName = fieldName;
			
			String preFix = "ebdf_data";
			// For a virtual form objId "0" maps to t1, "100" to t2, and otherwise t1 when it
			// equals objid1 as text, else t2. Only the search key gets the prefix here; columns
			// use preFix when written.
			if (virtualform != null) {
				if(objId.equals("0")){
					preFix = "t1";
				}else if(objId.equals("100")){
					preFix = "t2";
				}else{
					preFix = objId.equals(virtualform.getObjid1()+"") ? "t1" : "t2";
				}
				isContrinsStr = preFix + isContrinsStr;
			}
			
			// Fields without submitted values are skipped.
			if (!commonSearchFields.containsKey(isContrinsStr)) {
				continue;
			}
			String fieldValue = "";
			// Each submitted entry yields its own condition, built in filterSqlWhereForField and
			// routed at the end of the loop body.
			if (commonSearchFields.get(isContrinsStr) instanceof List) {
				List datavalues = (List) commonSearchFields.get(isContrinsStr);
				for (int j = 0; j < datavalues.size(); j++) {

					StringBuilder filterSqlWhereForField = new StringBuilder();

					Map datavalue = (Map) datavalues.get(j);
					fieldValue = "";
					
					// 如果是人员字段的话，只有开启定义属性选项才能使用
					
					if (optionEnable == 1  && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2")
							|| fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))
							&& Util.isNotEmpty(filterId)) {
						// 通过查询条件配置获取人员字段的安全属性
						optionEnable = listSearchConfigServiceUtil.getOptionEnableForEmployee(Util.getLongValue(filterId),
								Util.getLongValue(objId), tenantKey, "Employee", optionEnable);
					}
					if (datavalue.get(isContrinsStr) instanceof List) {
						List idDataValues = (List) datavalue.get(isContrinsStr);

						//兼容开启定义属性
						
						if (optionEnable == 1 && (Util.equalsIgnoreCase("Date", componentKey) || Util.equalsIgnoreCase("DateComponent", componentKey)) && idDataValues.size() == 3) {
							idDataValues = handleDateCondValue(idDataValues);
						}

						// 如果是人员字段的话，只有开启定义属性选项才能使用
						if (optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2")
								|| fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))) {
							// 处理登录人的安全属性
							if (CollectionUtils.isNotEmpty(idDataValues)) {
								fieldValue = handleEmployeeCondValue(idDataValues, user);
							}
							
						} else if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
							CascaderFieldServiceImpl cascaderFieldService = (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
							fieldValue = cascaderFieldService.buildLastIdFieldValue(fieldValue,idDataValues);
						} else if (!(ComponentKeyAndDesc.FileComponent.getComponentKey().equals(componentKey)
								|| ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(componentKey))) {
							for (int i = 0; i < idDataValues.size(); i++) {
								String idValue = "";
								if (idDataValues.get(i) instanceof Map) {
									Map idDatavalue = (Map) idDataValues.get(i);
									idValue = StringUtils.toString(idDatavalue.get("id"));
								} else {
									idValue = StringUtils.toString(idDataValues.get(i));
								}
								if (i == idDataValues.size() - 1) {
									fieldValue += idValue;
								} else {
									fieldValue += idValue + ",";
								}
							}
						} else {
							for (int i = 0; i < idDataValues.size(); i++) {
								String idValue = "";
								if (idDataValues.get(i) instanceof Map) {
									Map idDatavalue = (Map) idDataValues.get(i);
									idValue = fieldsUtil
											.getSingletonFileIdByDocId(StringUtils.toString(idDatavalue.get("id")));
								} else {
									idValue = StringUtils.toString(idDataValues.get(i));
									idValue = fieldsUtil
											.getSingletonFileIdByDocId(StringUtils.toString(idDataValues.get(i)));
								}
								if (i == idDataValues.size() - 1) {
									fieldValue += idValue;
								} else {
									fieldValue += idValue + ",";
								}
							}
						}
					} else {
						if (datavalue.get(isContrinsStr) instanceof Map) {
							Map<String, Object> map = (Map<String, Object>) datavalue.get(isContrinsStr);
							if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
								continue;
							}
							
							if (Util.isNotEmpty(map.get("value")) && map.get("value") instanceof List) {
								List idDataValues = (List) map.get("value");
								for (int i = 0; i < idDataValues.size(); i++) {
									String idValue = "";
									if (idDataValues.get(i) instanceof Map) {
										Map idDatavalue = (Map) idDataValues.get(i);
										idValue = StringUtils.toString(idDatavalue.get("id"));
									} else {
										idValue = StringUtils.toString(idDataValues.get(i));
									}
									if (i == idDataValues.size() - 1) {
										fieldValue += idValue;
									} else {
										fieldValue += idValue + ",";
									}
								} 
							} else {
								fieldValue = StringUtils.toString(datavalue.get(isContrinsStr));
							}
							
						} else {
							fieldValue = StringUtils.toString(datavalue.get(isContrinsStr));
						}
					}

					// The value goes through cutoffFieldValue with the field's objId before the
					// empty check.
					fieldValue = PhysicalTableUtil.cutoffFieldValue(fieldValue, Util.null2String(objId));
					// 获取条件查询的操作符
					FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum
							.getFilterConditionTypeEnum(StringUtils.toString(datavalue.get(isContrinsStr + "_condition_type")));


					// 非空值情况下才拼接条件
					if (!"".equals(fieldValue) || fieldConditionType == FilterConditionTypeEnum.isNull
							|| fieldConditionType == FilterConditionTypeEnum.isNotNull) {

						// For field ids 8 and 9 the value "-1" adds no condition.
						if ((fieldId.equals("8") || fieldId.equals("9")) && fieldValue.equals("-1")) {
							continue;
						}
						
						if (isDetailField)  {
							//如果是明细控件，则需操作FORMDATA_DETAIL表
							preFix = "FORMDATA_DETAIL";  
							fieldName ="CONTENT";
						}
						if (fieldValue.contains("[")) {
							fieldValue = fieldValue.replace("[", "").replace("]", "");
						}
						if (fieldName.contains(preFix + ".")) {
							fieldName = fieldName.replace(preFix + ".", "");
						}
						// Multi-select fields, multi-select component keys and cascaders use the
						// option-table branch; the cascade check is part of this branch condition
						// here.
						if (multiSelect ||ComponentKeyUtil.isDoMultiSelect(componentKey)  || ComponentKeyAndDesc.isCascadeField(componentKey)) {
							//过滤掉Select组件类型，并且值为-1
							if ("Select".equals(componentKey) && fieldValue.equals("-1")) {
								continue;
							}
							
							fieldConditionType = Util.emptyOr(fieldConditionType,
									FilterConditionTypeEnum.in);
							fieldValue = Util.converString(fieldValue);

							if (isDetailField)  {
								// Detail multi-select fields match through formdata_option joined
								// to FORMDATA_DETAIL, with in-type and eq-type operators appending
								// the ids.
								detailSql = new StringBuilder("select formdata_detail.FORM_DATA, data_index, sub_form_id from formdata_detail left join formdata_option on formdata_detail.id = formdata_option.data_details where FORMDATA_DETAIL.FIELD_ID = "+fieldId+" and FORMDATA_OPTION.OPTION_ID" + fieldConditionType.getSqlKey());
								if (isInFieldConditionType(fieldConditionType) || isEqFieldConditionType(fieldConditionType)) {
									if (ComponentKeyAndDesc.isCascadeField(type)) {
										detailSql = new StringBuilder(detailSql.substring(0, detailSql.length() - (" and FORMDATA_OPTION.OPTION_ID" + fieldConditionType.getSqlKey()).length()));
										detailSql = CascaderFieldServiceImpl.buildCascaderDetailSqlWhere(fieldValue,detailSql);
									} else {
										detailSql.append("(" + fieldValue + ")").append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType));
									}
								}
							} else {
								// 标签字段通过标签关联表查询
								if ("batchmytags".equalsIgnoreCase(isContrinsStr) || "batchpubtags".equalsIgnoreCase(isContrinsStr)) {
									if (fieldConditionType == FilterConditionTypeEnum.in
											|| fieldConditionType == FilterConditionTypeEnum.include) {

										String publicDb = "{$publicdb}.";
										String idVal = fieldValue.replaceAll("'", "");

										// in and include select record ids linked to any listed
										// tag, with the ids written unquoted.
										filterSqlWhereForField.append(advanceTypeValue)
												.append(" ebdf_data.id in (")
												.append("select distinct target_id from ")
												.append(publicDb)
												.append("tag_link ")
												.append("where tenant_key = '")
												.append(tenantKey)
												.append("' and module = 'ebuilderform' ")
												.append(" and delete_type = 0 ")
												.append(" and tag in (")
												.append(idVal).append(")) ");
									} else {

										String publicDb = "{$publicdb}.";
										
										publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
										
										filterSqlWhereForField.append(advanceTypeValue);

										if (fieldConditionType == FilterConditionTypeEnum.isNull
												|| fieldConditionType == FilterConditionTypeEnum.notInclude) {
											filterSqlWhereForField.append(" not ");
										}
										int tagPrivacy = 0;
										if ("batchmytags".equalsIgnoreCase(isContrinsStr)) {
											tagPrivacy = 1;
										}
										
											int privacyTag = 0;
											if ("12".equals(fieldId)) {
												privacyTag = 1;
											}

										// Other operators use an EXISTS over tag_link and tag with
										// the privacy filter, negated for isNull and notInclude.
										filterSqlWhereForField.append(" ( ").append("exists(").append("select 1 from ")
												.append(publicDb).append("tag_link o,").append(publicDb)
												.append("tag tag2 ")
												.append(" where ebdf_data.id = o.target_id and o.tag = tag2.id and tag2.privacy=")
												.append(privacyTag)
												.append(" and ebdf_data.tenant_key='").append(tenantKey)
												.append("' ")
												
												.append("and o.module = 'ebuilderform' ")
												.append("and o.tenant_key='").append(tenantKey).append("'");

										if (isInFieldConditionType(fieldConditionType)) {
											filterSqlWhereForField.append(" and o.tag in (")
													.append(fieldValue)
													.append(")");
										} else if (isEqFieldConditionType(fieldConditionType)) {
											filterSqlWhereForField.append(" and o.tag")
													.append(fieldConditionType.getSqlKey())
													.append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
										}
										filterSqlWhereForField.append(")) ");
									}
								} else {
									filterSqlWhereForField.append(advanceTypeValue);
									// notIn, notInclude, notEq and isNull negate the option
									// EXISTS, so a record with any matching option row is
									// excluded.
									if (fieldConditionType == FilterConditionTypeEnum.notIn
											|| fieldConditionType == FilterConditionTypeEnum.notInclude
											|| fieldConditionType == FilterConditionTypeEnum.notEq
											|| fieldConditionType == FilterConditionTypeEnum.isNull) {
										filterSqlWhereForField.append(" not ");
									}
									filterSqlWhereForField.append(" ( exists(select 1 from formdata_option o right join formdata_detail d on d.id=o.data_details where d.form_data=").append(preFix).append(".form_data_id and d.tenant_key='" + tenantKey + "' and o.tenant_key='" + tenantKey + "' ");
									if (isInFieldConditionType(fieldConditionType)) {
										if (ComponentKeyAndDesc.isCascadeField(type)) {
											filterSqlWhereForField = CascaderFieldServiceImpl.buildCascaderSqlWhere(fieldValue,filterSqlWhereForField);
										} else {
											filterSqlWhereForField.append(" and o.option_id in (").append(fieldValue).append(")");
										}
									} else {
										if (isEqFieldConditionType(fieldConditionType)) {
											filterSqlWhereForField.append(" and o.option_id=").append(EbuilderDBUtil.getCharWhenSplit(fieldValue));
										}
									}
									filterSqlWhereForField.append(" and d.field_id=").append(fieldId).append(")) ");
								}
							}
							
						} else {
							// Number defaults to between; isNull, isNotNull, eq, notEq, gt and lt
							// follow the same rules as in getAdvanceConditionSql.
							if ("Number".equalsIgnoreCase(type)) {
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.between);

								if (fieldConditionType == FilterConditionTypeEnum.isNull
										|| fieldConditionType == FilterConditionTypeEnum.isNotNull) {
									String fieldCondition = preFix + "." + fieldName
											+ fieldConditionType.getSqlKey();
									detailSql.append(fieldCondition);
									filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
								} else if (fieldConditionType == FilterConditionTypeEnum.eq
										|| fieldConditionType == FilterConditionTypeEnum.notEq
										|| fieldConditionType == FilterConditionTypeEnum.gt
										|| fieldConditionType == FilterConditionTypeEnum.lt) {
									String numberValue = toNumberLiteral(fieldValue);
									if (numberValue == null) {
										continue;
									}
									String fieldCondition = preFix + "." + fieldName
											+ fieldConditionType.getSqlKey() + numberValue;
									detailSql.append(fieldCondition);
									filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
								} else {
									fieldName = ConditionBaseParser.converDbFieldColumn(preFix + "." + fieldName,
											type);


									// 兼容开启定义属性
									
									if (fieldValue.contains("{") || optionEnable == 1) {
                                        // A range object or an enabled preset yields min and max
                                        // bounds; otherwise the value is a single number.
                                        String minValue = "";
                                        String maxValue = "";
                                        if (fieldValue.contains("{")) {

											Map<String, Object> valueMap = (Map<String, Object>) com.alibaba.fastjson.JSONObject
													.parseObject(JSONObject.toJSONString(datavalue.get(isContrinsStr)), Map.class);

											minValue = toNumberLiteral(Util.null2String(valueMap.get("min")));
                                            maxValue = toNumberLiteral(Util.null2String(valueMap.get("max")));
                                        } else {
                                            ListFilterSet listFilterSet = null;
                                            // 日历列表直接取默认配置中的数值范围
                                            if ("calendar".equals(from)) {
                                                List<Map<String, Object>> filterSetList = (List<Map<String, Object>>) defaultMap
                                                        .get("listFilterSets");

                                                for (Map<String, Object> map : filterSetList) {
                                                    String idStr = Util.null2String(map.get("id"));
                                                    Long id = Util.getLongValue(idStr, -1L);
                                                    if (StringUtils.isNotBlank(idStr) && idStr.contains("temp_")) {
                                                        id = Util.getLongValue(idStr.substring(5));
                                                    }
                                                    if (Util.getLongValue(fieldValue).longValue() == id.longValue()) {
                                                        listFilterSet = new ListFilterSet();
                                                        listFilterSet.setId(id);
                                                        listFilterSet.setName(Util.null2String(map.get("name")));
                                                        Map<String, String> scopeMap = (Map<String, String>) map.get("scope");
                                                        //注意有一种情况是最小值为0的范围
                                                        if (!"".equals(Util.null2String(scopeMap.get("max")))) {
                                                            listFilterSet.setMaxNum(Util.getDoubleValue(Util.null2String(scopeMap.get("max"))));
                                                        }
                                                        if (!"".equals(Util.null2String(scopeMap.get("min")))) {
                                                            listFilterSet.setMinNum(Util.getDoubleValue(Util.null2String(scopeMap.get("min"))));
                                                        }
                                                        break;
                                                    }
                                                }
                                            } else {
                                                // Other lists look the preset up by filter id and
                                                // then by preset id as text.
                                                List<ListFilterSet> listFilterSets = listFilterSetsGroup.get(Util.getLongValue(filterId));
                                                // 获取数值范围配置
                                                if (Util.isNotEmpty(listFilterSets)) {
                                                    listFilterSet = Util.toMap(listFilterSets, e -> StringUtils.toString(e.getId()), e -> e)
                                                            .get(fieldValue);
                                                }
                                            }
                                            if (listFilterSet != null) {
                                                minValue = Util.null2String(listFilterSet.getMinNum());
                                                maxValue = Util.null2String(listFilterSet.getMaxNum());
                                            }
                                        }
										// Bounds are written as in getAdvanceConditionSql, except
										// that the closing parenthesis is followed by a space.
										if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
											filterSqlWhereForField.append(advanceTypeValue).append("(");
										}

										if (!Util.isEmpty(minValue)) {
											String fieldCondition =
													fieldName + ">=" + minValue;
											detailSql.append(fieldCondition);
											filterSqlWhereForField.append(fieldCondition);
										}
										if (!Util.isEmpty(maxValue)) {
											String tempString = " and ";
											if (Util.isEmpty(minValue)) {
												tempString = "";
											}
											String fieldCondition =
													tempString +  fieldName + "<=" + maxValue;
											detailSql.append(fieldCondition);
											filterSqlWhereForField.append(fieldCondition);
										}
										if (!Util.isEmpty(minValue) || !Util.isEmpty(maxValue)) {
											filterSqlWhereForField.append(") ");
										}
									} else {
                                        // like or notLike on the id column become a bound text
                                        // search.
                                        if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName) && (fieldConditionType == FilterConditionTypeEnum.like || fieldConditionType == FilterConditionTypeEnum.notLike)) {
											filterSqlWhereForField.append(getStringSqlWhere(advanceTypeValue, preFix + "." + fieldName, fieldValue, paramsMap, fieldConditionType)) ;
										} else {

											// Field id 5 is reduced to a long, defaulting to 0,
											// before becoming a literal.
											if ("5".equals(fieldId)) {
												fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0L)));
											}
											String numberValue = toNumberLiteral(fieldValue);
											if (numberValue == null) {
												continue;
											}
											// A single number is written as " (col=12) ".
											String fieldCondition = " (" + fieldName + "=" + numberValue + ") ";
											detailSql.append(fieldCondition);
											filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
										}
									}

								}
								detailSql.append(")");
							} else if ("Date".equalsIgnoreCase(type)) {
								// Date defaults to between; the right bound gets the end-of-day
								// time, and partial dates are not widened here.
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.between);

								if (fieldConditionType == FilterConditionTypeEnum.isNull
										|| fieldConditionType == FilterConditionTypeEnum.isNotNull) {
									String fieldCondition = preFix + "." + fieldName
											+ fieldConditionType.getSqlKey();
									detailSql.append(fieldCondition);
									filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
								} else {
									if (fieldConditionType == FilterConditionTypeEnum.between) {
										if (fieldValue.contains(",")) {
											String[] fieldValues = fieldValue.split(",");
											String leftValue = "";
											String rightValue = "";
											if (fieldValues.length > 0) {
												leftValue = fieldValues[0];
											}
											if (fieldValues.length > 1) {
												rightValue = fieldValues[1];
												
												rightValue = getEndDate(rightValue);
											}
											
											
											// 按组件配置的日期格式截取范围值
											if (fieldValues.length == 3 && Util.isNotEmpty(config) && Util.isNotEmpty(leftValue) && Util.isNotEmpty(rightValue)) {
												Map<String, Object> configMap = (Map<String, Object>) JSON.parseObject(config, Map.class);
												String format = Util.null2String(configMap.get("format"));
												if ("yyyy-MM".equals(format)) {
													leftValue = leftValue.substring(0, 7);
													rightValue = rightValue.substring(0, 7);
												} else if ("yyyy".equals(format)) {
													leftValue = leftValue.substring(0, 4);
													rightValue = rightValue.substring(0, 4);
												}
											}

											if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
												filterSqlWhereForField.append(advanceTypeValue).append("(");
												}
											if (!Util.isEmpty(leftValue)) {
												String fieldCondition = preFix + "." + fieldName + ">=" + toSqlStringLiteral(leftValue);
												detailSql.append(fieldCondition);
												filterSqlWhereForField.append(fieldCondition);
											}
											if (!Util.isEmpty(rightValue)) {
												String tempString = " and ";
												if (Util.isEmpty(leftValue)) {
													tempString = "";
												}
												String fieldCondition = tempString + preFix + "." + fieldName + "<=" + toSqlStringLiteral(rightValue);
												detailSql.append(fieldCondition);
												filterSqlWhereForField.append(fieldCondition);
											}
											if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
												filterSqlWhereForField.append(") ");
											}
										} else {
											// A single date is compared for equality as a quoted
											// literal inside parentheses.
											String fieldCondition = " (" + preFix + "." + fieldName + "=" + toSqlStringLiteral(fieldValue) + ") ";
											detailSql.append(fieldCondition);
											filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
										}

									}
								}
								detailSql.append(")");
								
							} else if ("TimeComponent".equalsIgnoreCase(componentKey)) {
								// TimeComponent: both bounds must parse as times, and the format
								// passed to the string-to-date function follows the database id.
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.between);

                                if (fieldConditionType == FilterConditionTypeEnum.isNull
                                        || fieldConditionType == FilterConditionTypeEnum.isNotNull) {
                                    String fieldCondition =
                                            preFix + "."+ fieldName + fieldConditionType.getSqlKey();
                                    detailSql.append(fieldCondition);
                                    filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
                                } else {
                                    if (fieldConditionType == FilterConditionTypeEnum.between) {
                                        if (fieldValue.contains(",")) {
                                            String[] fieldValues = fieldValue.split(",");
                                            String leftValue = "";
                                            String rightValue = "";

                                            String dateFormat = "";
                                            String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                                            if (dataBaseId.equalsIgnoreCase("mysql")) {
                                                dateFormat = "%H:%i:%s";
                                            } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                                                dateFormat = "108";
                                            } else {
                                                dateFormat = "hh24:mi:ss";
                                            }

                                            if (fieldValues.length > 0) {
                                                leftValue = fieldValues[0];
                                            }
                                            if (fieldValues.length > 1) {
                                                rightValue = fieldValues[1];
                                            }

                                            // 判断是否时间格式
                                            boolean isTime = isTimeFormat(leftValue);
                                            if (isTime) {
                                                isTime = isTimeFormat(rightValue);
                                            }
                                            if (!isTime) {
                                                continue;
                                            }
                                            if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                                filterSqlWhereForField.append(advanceTypeValue).append("(");
                                            }

                                            if (!Util.isEmpty(leftValue)) {
                                                String fieldCondition =
                                                        ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + ">=" + ebuilderDBUtil.StringToDate(toSqlStringLiteral(leftValue), dateFormat);
                                                detailSql.append(fieldCondition);
                                                filterSqlWhereForField.append(fieldCondition);
                                            }
                                            if (!Util.isEmpty(rightValue)) {
                                                String tempString = " and ";
                                                if (Util.isEmpty(leftValue)) {
                                                    tempString = "";
                                                }
                                                String fieldCondition =
                                                        tempString + ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + "<=" + ebuilderDBUtil.StringToDate(toSqlStringLiteral(rightValue), dateFormat);
                                                detailSql.append(fieldCondition);
                                                filterSqlWhereForField.append(fieldCondition);
                                            }
                                            if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
                                                filterSqlWhereForField.append(")");
                                            }
                                        } else {
                                            String fieldCondition = " (" + preFix + "." + fieldName + "='" + fieldValue + "') ";
                                            detailSql.append(fieldCondition);
                                            filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
                                        }
                                    }
                                }
                                detailSql.append(")");
                            } else if ("String".equalsIgnoreCase(type) || "Location".equalsIgnoreCase(type)) {
								// String类型类型支持模糊查询
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.like);

								//是否明细表字段的隔离
                                if (isDetailField) {
									// A detail TextArea rebuilds the subquery with FORMDATA_TEXT;
									// the other detail text types keep the parenthesis opened in
									// the skeleton and close it.
									if ("TextArea".equals(componentKey)) {
										detailSql = new StringBuilder("select formdata_detail.FORM_DATA, data_index, sub_form_id from FORMDATA_DETAIL left join FORMDATA_TEXT on formdata_detail.id = FORMDATA_TEXT.data_details where FORMDATA_DETAIL.FIELD_ID = "+fieldId+" and ");
										
										detailSql.append(getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue, componentKey,paramsMap, fieldConditionType, false)) 
												 .append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType)) ;
									} else {
										detailSql.append(getStringSqlWhere("", "FORMDATA_DETAIL.CONTENT", fieldValue, componentKey,paramsMap, fieldConditionType, false)) 
												.append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType)).append(")");
									}
								} else {
									// 标签字段通过标签关联表查询
									if ("batchmytags".equalsIgnoreCase(isContrinsStr) || "batchpubtags".equalsIgnoreCase(isContrinsStr)) {
										if (fieldConditionType == FilterConditionTypeEnum.in
												|| fieldConditionType == FilterConditionTypeEnum.include) {

											String publicDb = "{$publicdb}.";
											String idVal = fieldValue.replaceAll("'", "");

											filterSqlWhereForField.append(advanceTypeValue)
													.append(" ebdf_data.id in (")
													.append("select distinct target_id from ")
													.append(publicDb)
													.append("tag_link ")
													.append("where tenant_key = '")
													.append(tenantKey)
													.append("' and module = 'ebuilderform' ")
													.append(" and delete_type = 0 ")
													.append(" and tag in (")
													.append(idVal).append(")) ");
										} else {

											String publicDb = "{$publicdb}.";
											
											publicDb = PlaceholderInterceptor2.sqlRepalce(publicDb);
											
											filterSqlWhereForField.append(advanceTypeValue);

											if (fieldConditionType == FilterConditionTypeEnum.isNull
													|| fieldConditionType == FilterConditionTypeEnum.notInclude) {
												filterSqlWhereForField.append(" not ");
											}
											
												int privacyTag = 0;
												if ("12".equals(fieldId)) {
													privacyTag = 1;
												}

											filterSqlWhereForField.append(" ( ").append("exists(").append("select 1 from ")
													.append(publicDb).append("tag_link o,").append(publicDb)
													.append("tag tag2 ")
													.append(" where ebdf_data.id = o.target_id and o.tag = tag2.id and tag2.privacy=")
													.append(privacyTag)
													.append(" and ebdf_data.tenant_key='").append(tenantKey)
													.append("' ")
													.append("and o.module = 'ebuilderform' ")
													.append("and o.tenant_key='").append(tenantKey).append("'");

											if (isInFieldConditionType(fieldConditionType)) {
												filterSqlWhereForField.append(" and o.tag in (")
														.append(toSqlStringLiteralList(fieldValue.replace("'", "")))
														.append(")");
											}
											filterSqlWhereForField.append(")) ");
										}
									} else if ("TextArea".equals(componentKey)) {
										// Main-table TextArea uses an EXISTS on FORMDATA_TEXT,
										// negated for notLike, isNull and notEq, with the positive
										// operator used inside.
										filterSqlWhereForField.append(advanceTypeValue);
										if (fieldConditionType == FilterConditionTypeEnum.notLike
												|| fieldConditionType == FilterConditionTypeEnum.isNull
												|| fieldConditionType == FilterConditionTypeEnum.notEq
												) {
											filterSqlWhereForField.append(" not ");
										}
										filterSqlWhereForField.append("(exists(select 1 from FORMDATA_TEXT right join formdata_detail d on d.id=FORMDATA_TEXT.data_details where d.form_data=")
										.append(preFix)
										.append(".form_data_id and d.tenant_key='" + tenantKey + "' and FORMDATA_TEXT.tenant_key='" + tenantKey + "' ");
										if (fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull) {
											FilterConditionTypeEnum tempFieldConditionType = fieldConditionType;
											if (fieldConditionType == FilterConditionTypeEnum.notLike) {
												tempFieldConditionType = FilterConditionTypeEnum.like; // 取反
											}else if(fieldConditionType == FilterConditionTypeEnum.notEq) {
												tempFieldConditionType = FilterConditionTypeEnum.eq; // 取反
											}
											filterSqlWhereForField.append(" and ")
													.append(getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue, componentKey,paramsMap, tempFieldConditionType, false));
										}
										filterSqlWhereForField.append(" and d.field_id=")
										.append(fieldId)
										.append(")) ");
									} else {
										// Other text columns bind their values through
										// getStringSqlWhere.
										filterSqlWhereForField.append(getStringSqlWhere(advanceTypeValue, preFix + "." + fieldName, fieldValue, componentKey,paramsMap, fieldConditionType, false)) ;
									}
								}
							} else if ("9".equals(fieldId) || "109".equals(fieldId)) {
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);
								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + toSqlStringLiteralList(fieldValue) + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += toSqlStringLiteral(fieldValue);
								}
								if (fieldConditionType == FilterConditionTypeEnum.notIn
										|| fieldConditionType == FilterConditionTypeEnum.notInclude
										|| fieldConditionType == FilterConditionTypeEnum.notEq
										) {
									fieldCondition += " or " + preFix + "." + fieldName + " is null ";
								}
								fieldCondition += ")";
								detailSql.append(fieldCondition);
								filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
							} else if ("8".equals(fieldId) || "108".equals(fieldId)) {
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);

								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + toSqlStringLiteralList(fieldValue) + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += toSqlStringLiteral(fieldValue);
								}
								if (fieldConditionType == FilterConditionTypeEnum.notIn
										|| fieldConditionType == FilterConditionTypeEnum.notInclude
										|| fieldConditionType == FilterConditionTypeEnum.notEq) {
									fieldCondition += " or " + preFix + "." + fieldName + " is null ";
								}
								fieldCondition += ")";
								detailSql.append(fieldCondition);
								filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
							} else if ("2".equals(fieldId) || "102".equals(fieldId)) {
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);

								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + toSqlStringLiteralList(fieldValue) + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += toSqlStringLiteral(fieldValue);
								}
								if (fieldConditionType == FilterConditionTypeEnum.notIn
										|| fieldConditionType == FilterConditionTypeEnum.notInclude
										|| fieldConditionType == FilterConditionTypeEnum.notEq) {
									fieldCondition += " or " + preFix + "." + fieldName + " is null ";
								}
								fieldCondition += ")";
								detailSql.append(fieldCondition);
								filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
							} else if ("6".equals(fieldId) || "106".equals(fieldId)) {
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);

								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + toSqlStringLiteralList(fieldValue) + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += toSqlStringLiteral(fieldValue);
								}
								if (fieldConditionType == FilterConditionTypeEnum.notIn
										|| fieldConditionType == FilterConditionTypeEnum.notInclude
										|| fieldConditionType == FilterConditionTypeEnum.notEq) {
									fieldCondition += " or " + preFix + "." + fieldName + " is null ";
								}
								fieldCondition += ")";
								detailSql.append(fieldCondition);
								filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
							} else if ("15".equals(fieldId)) {
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);

								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + toSqlStringLiteralList(fieldValue) + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += toSqlStringLiteral(fieldValue);
								}
								if (fieldConditionType == FilterConditionTypeEnum.notIn
										|| fieldConditionType == FilterConditionTypeEnum.notInclude
										|| fieldConditionType == FilterConditionTypeEnum.notEq) {
									fieldCondition += " or " + preFix + "." + fieldName + " is null ";
								}
								fieldCondition += ")";
								detailSql.append(fieldCondition);
								filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
							} else if ("14".equals(fieldId)) {

								// 阅读日志
								String fieldCondition = getReadLogByType(preFix, fieldValue, user);
								
								// An unknown read type gives an empty condition and nothing is
								// added.
								if (!"".equals(fieldCondition)) {
									detailSql.append(fieldCondition);
									filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
								}
							} else {
								// 其他的尝试用等进行查询
								fieldConditionType = Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.eq);

								// Other fields default to eq; eq and notEq bind one value, isNull
								// and isNotNull need none, and other operators add nothing. The
								// condition is wrapped in parentheses.
								String fieldCondition = "";
								if (fieldConditionType == FilterConditionTypeEnum.isNull
										|| fieldConditionType == FilterConditionTypeEnum.isNotNull) {
									fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
								} else if (fieldConditionType == FilterConditionTypeEnum.eq
										|| fieldConditionType == FilterConditionTypeEnum.notEq) {
									fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey()
											+ "?";
									// Switch fields on the main table take their text from
									// PhysicalTableUtil.getSwitchCondition; the value is still
									// bound once below.
									if ("Switch".equalsIgnoreCase(type) && !isDetailField) {
										// 开关控件需特殊处理
										fieldCondition = PhysicalTableUtil.getSwitchCondition(preFix + "." + fieldName,
												fieldValue, fieldConditionType, fieldCondition);
									}
									dealParamsMap(paramsMap, fieldValue);
								}
								if (Util.isNotEmpty(fieldCondition)) {
									fieldCondition = " (" + fieldCondition + ") ";
									detailSql.append(fieldCondition);
									filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
								}
								detailSql.append(")");
							}
						}
						// Detail conditions go to the combination step; all others go straight
						// into the clause.
						if (isDetailField) {
							Map<String, String> detailConditionSqlMap = new HashMap<>();
							detailConditionSqlMap.put("sql", detailSql.toString());
							detailConditionSqlMap.put("fieldId", fieldId);
							detailConditionSqlMap.put("subFormId", subFormId);
							detailConditionSqlMap.put("fieldConditionType",fieldConditionType.getId());
							detailConditionSqlMap.put("fieldValue", fieldValue);
							detailConditionSqlMap.put("componentKey", componentKey);
							detailConditionSqlList.add(detailConditionSqlMap);
						} else {
							filterSqlWhere.append(filterSqlWhereForField);
						}

					}

				}
			} else {

				//前端界面提交的是总对象，没有id
				if (params.get(isContrinsStr) instanceof Map) {
					Map<String, Object> map = (Map<String, Object>) params.get(isContrinsStr);
					if (map.containsKey("id") && Util.isEmpty(map.get("id")) && map.size() <= 1) {
						continue;
					}
				}
				
				fieldValue = StringUtils.toString(params.get(isContrinsStr));
				
			}
		}
		
		
		// Detail subqueries ending in "()" gained no condition and are dropped.
		detailConditionSqlList = Optional.ofNullable(detailConditionSqlList).orElse(Collections.emptyList()).stream().filter(e->!e.get("sql").endsWith("()")).collect(Collectors.toList());
		if (Util.isNotEmpty(detailConditionSqlList)) {
			List<String> detailSqlStrList = new ArrayList<>();
			int di = 0;
			for (int i = 0; i < detailConditionSqlList.size(); i++) {
				String detailSql = detailConditionSqlList.get(i).get("sql");
				String subFormId = detailConditionSqlList.get(i).get("subFormId");
				String fieldId = detailConditionSqlList.get(i).get("fieldId");
				String fieldValue = detailConditionSqlList.get(i).get("fieldValue");
				String fieldConditionType = detailConditionSqlList.get(i).get("fieldConditionType");
				String componentKey = detailConditionSqlList.get(i).get("componentKey");
				boolean switchNull = (Util.equals(fieldConditionType,FilterConditionTypeEnum.eq.getId()) && Util.equals(fieldValue, "0")) || (Util.equals(fieldConditionType,FilterConditionTypeEnum.notEq.getId()) && Util.equals(fieldValue, "1"));
				//为空、不属于、不包含、开关（等于0） 的SQL要单独处理，这里
				if (switchNull) {
					// Switch-null and negated cases use NOT EXISTS forms and take no alias.
					shareTableSwitchNullWhere(filterSqlWhere, advanceTypeValue, fieldId);
				}else if (FilterConditionTypeEnum.isNull.getId().equals(fieldConditionType)
						|| FilterConditionTypeEnum.notIn.getId().equals(fieldConditionType)
						|| FilterConditionTypeEnum.notInclude.getId().equals(fieldConditionType)
						) {
					filterSqlWhere.append(advanceTypeValue).append(" not exists( select 1 from ")
							.append("( select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id FROM formdata_detail LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details WHERE FORMDATA_DETAIL.FIELD_ID = ").append(fieldId);
					if (FilterConditionTypeEnum.notIn.getId().equals(fieldConditionType)
							|| FilterConditionTypeEnum.notInclude.getId().equals(fieldConditionType)) {
						if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
							filterSqlWhere = CascaderFieldServiceImpl.buildCascaderDetailSqlWhere(fieldValue,filterSqlWhere);
						} else {
							filterSqlWhere.append(" and formdata_option.OPTION_ID in (").append(fieldValue).append(")");
						}
					}
					filterSqlWhere.append(") d0 where d0.FORM_DATA=ebdf_data.form_data_id)");
				}else{
					//拼接成 select d0.FORM_DATA  from ( select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from formdata_detail where ( FORMDATA_DETAIL.FIELD_ID = 226 and (CONTENT like '%1%'))) d0 join  xxx x inner join yyyy o on x.a=y.b  on d0.FORM_DATA=x.FORM_DATA
					String preAlias = "d"+(di-1);
					// di advances inside the alias expression, so aliases run d0, d1 and so on
					// over joined entries only.
					String alias = "d"+(di++);
					if ("and".equals(advanceType)) {
						detailSql = "("+detailSql+") "+alias+"";
						if (Util.isNotEmpty(detailSqlStrList)) {
							detailSql += String.format(" on %s.FORM_DATA=%s.FORM_DATA ", preAlias,alias);
							//明细控件添加行索引是否一致和是否为同一个明细的判断, 解决不同明细之间关联上的逻辑
							if (subFormId.equals(detailConditionSqlList.get(i - 1).get("subFormId"))) {
								detailSql += String.format(" and %s.DATA_INDEX=%s.DATA_INDEX and %s.sub_form_id=%s.sub_form_id ", preAlias, alias, preAlias, alias);
							}
						}
					}
					detailSqlStrList.add(detailSql);
				}
			}

			String detailSql = "";
			if (Util.isNotEmpty(detailSqlStrList)) {
				if ("and".equals(advanceType)) {
					detailSql = String.join(" inner join ", detailSqlStrList);
				}else {
					detailSql = String.join(" union all ", detailSqlStrList);
				}

			}
			// AND selects d0.FORM_DATA from the join chain; OR wraps the union all as dt.
			if (Util.isNotEmpty(detailSql)) {
				if ("and".equals(advanceType)) {
					filterSqlWhere.append(advanceTypeValue).append(" exists( select 1 from (select d0.FORM_DATA from ").append(detailSql).append(") dte where ebdf_data.form_data_id=dte.FORM_DATA)");
				}else {
					filterSqlWhere.append(advanceTypeValue).append(" exists( select 1 from (select dt.FORM_DATA from (").append(detailSql).append(") dt ) dte where ebdf_data.form_data_id=dte.FORM_DATA)");
				}
			}
		}

		// Custom groups are built with advanceSearch false, so a non-list value is itself the set
		// selection.
		String customConditionsSql = getCustomConditionsSql(list.getObjId(), tenantKey, groupCustomSets,groupCustomParams, false, vPreFix, params, false,advanceTypeValue);
		if (Util.isNotEmpty(customConditionsSql)) {
			filterSqlWhere.append(advanceTypeValue).append(customConditionsSql);
		}

		// The leading connector is stripped and the clause wrapped in parentheses, then appended
		// to the incoming sqlWhere, which getFilterSql passes as " ".
		if (filterSqlWhere.toString().startsWith(advanceTypeValue)) {
			filterSqlWhere = new StringBuilder(filterSqlWhere.substring(advanceTypeValue.length()));
		}
	
		if (Util.isNotEmpty(filterSqlWhere.toString())) {
			filterSqlWhere = new StringBuilder("(" + filterSqlWhere + ")");
		}
		sqlWhere += filterSqlWhere;

		return sqlWhere;
	}

    /**
     * 共享数据的空值特殊处理
     */
    private static void shareTableSwitchNullWhere(StringBuilder filterSqlWhere, String conditionType, String fieldId) {
        // The record passes when it has no detail row for the field, or a row whose CONTENT is '0'
        // or null; both tests sit in one parenthesised OR written after conditionType.
        filterSqlWhere.append(conditionType)
                .append(" (not exists( select 1 from ")
                .append("( select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id FROM formdata_detail ")
                .append("LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details WHERE FORMDATA_DETAIL.FIELD_ID = ")
                .append(fieldId).append(") d0 where d0.FORM_DATA=ebdf_data.form_data_id)")
                .append(" or exists( select 1 from ")
                .append("( select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id FROM formdata_detail ")
                .append("LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details WHERE FORMDATA_DETAIL.FIELD_ID = ").append(fieldId)
                .append(" and (FORMDATA_DETAIL.CONTENT = '0' or FORMDATA_DETAIL.CONTENT is null)) d0 where d0.FORM_DATA=ebdf_data.form_data_id)")
                .append(")");
    }

    /**
     * 构建组加载中的自定义过滤
     */
    public Map<String, Object> getGroupCustomParams(Map<String, Object> params, String tenantKey, Long listId) {
        // Only keys starting with GroupCustom whose suffix after GroupCustom_ is a configured
        // custom-group id are kept, with the prefix removed, so GroupCustom_5 becomes "5".
        // Search-field values go in first and raw params overwrite them. A null value under such a
        // key makes Collectors.toMap throw NullPointerException.
        Map<String, Object> groupCustomParams = new HashMap<>();
        List<ListFilter> groupCustomList = rightSqlDao.getGroupCustomByListId(listId, tenantKey);
        if (Util.isEmpty(groupCustomList)) {
            return groupCustomParams;
        }
        List<String> groupCustomIds = groupCustomList.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        groupCustomParams = commonSearchFields.entrySet().stream().
                filter(e -> StringUtils.toString(e.getKey()).startsWith("GroupCustom") && groupCustomIds.contains(e.getKey().replace("GroupCustom_", "")))
                .collect(Collectors.toMap(e -> e.getKey().replace("GroupCustom_", ""), Map.Entry::getValue));

        groupCustomParams.putAll(params.entrySet().stream().
                filter(e -> StringUtils.toString(e.getKey()).startsWith("GroupCustom") && groupCustomIds.contains(e.getKey().replace("GroupCustom_", "")))
                .collect(Collectors.toMap(e -> e.getKey().replace("GroupCustom_", ""), Map.Entry::getValue)));
        return groupCustomParams;
    }

    /**
     * Loads the sets for the group ids found in the param keys; an empty map returns an empty list
     * without a query.
     */
    public List<ListGroupSet> getGroupCustomSets(Map<String, Object> groupCustomParams, String tenantKey) {
        List<ListGroupSet> groupCustomSets = new ArrayList<>();
        if (Util.isEmpty(groupCustomParams)) {
            return groupCustomSets;
        }
        groupCustomSets = rightSqlDao.getByGroupIds(groupCustomParams.keySet().stream().map(Util::getLongValue).collect(Collectors.toList()), tenantKey);
        return groupCustomSets;
    }

    public List<ListGroupSet> getGroupCustomSets(Long listId, String tenantKey) {
        return rightSqlDao.getListGroupSetByListId(listId, tenantKey);
    }

    /**
     * The result is cached per listId, tenant and isMobile with expireTime 3600 * 4, and is tied
     * to the ebdf_list table.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#listId)",
            index = "{'isOpenChildList:',#listId,#tenantKey,#isMobile}", expireTime = 3600 * 4, tableNames = "ebdf_list", cacheModule = "EBUILDER_FORM", depict = "判断表格是否开启上下级列表")
    public boolean isOpenChildList(Long listId, String tenantKey, String isMobile) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
        return isOpenChildList(listInfo, tenantKey, isMobile);
    }

    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#listInfo.id)",
            index = "{'isOpenChildList:',#listInfo.id,#tenantKey,#isMobile}", expireTime = 3600 * 4, tableNames = "ebdf_list", cacheModule = "EBUILDER_FORM", depict = "判断表格是否开启上下级列表")
    public boolean isOpenChildList(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, String tenantKey, String isMobile) {
        boolean flag = false;
        Integer openChildList = listInfo.getOpenChildList();
        String listModeType = Util.null2String(listInfo.getListModeType());
        Long supField = listInfo.getSupField();
        // Child lists need openChildList 1, a request that is not mobile ("1"), a positive parent
        // field, listModeType other than "3", and a parent field that exists with deleteType 0.
        if (openChildList!=null  && openChildList == 1 && !"1".equals(isMobile) && supField != null && supField > 0 && !"3".equals(listModeType)) {
            fieldPublicDao.getFieldByIdMap(supField, tenantKey);
            Field field = fieldPublicDao.getFieldById(supField, tenantKey);
            if(field == null){
                return false;
            }
            if(field.getDeleteType()!= 0){
                return false;
            }
            flag = true;
        }
        return flag;
    }

    public String getChildListSql(String listId, Map<String, Object> params, String tenantKey, String list,
                                  List<Map<String, Object>> paramsMap, Virtualform virtualform) {


        // Returns " " when supField is absent, otherwise a clause starting with " AND ".
        String tableuid = Util.null2String(params.get("tableuid"));
        String sqlWhere = " ";
        String preFix = "ebdf_data";
        if (!params.containsKey("supField")) {
            return sqlWhere;
        }
        long supField = Util.getLongValue(Util.null2String(params.get("supField")), 0l);
        String openChild = StringUtils.toString(params.get("openChild"));
        String parentId = Util.null2String(params.get("parentId"));
        // Each parent id is quoted with doubled quotes: "1,2" becomes "'1','2'".
        String parentIds = Arrays.stream(parentId.split(",")).map(s -> "'" + s.replace("'", "''") + "'").collect(Collectors.joining(","));
        Map<String, Object> fieldById = fieldPublicDao.getFieldByIdMap(supField, tenantKey);

        // The parent field's column is field_<number> unless the number is "0".
        String number = StringUtils.toString(fieldById.get("number"));
        String fieldName = StringUtils.toString(fieldById.get("fieldName"));
        if (!"0".equals(number)) {
            fieldName = "field_" + number;
        }
        // openChild "1" lists the children of the given parents; the 'ChildListSql' =
        // 'ChildListSql' tests are always true and leave the result unchanged.
        if ("1".equals(openChild)) {
            //获取子级
            String sqlStr = " AND ('ChildListSql' = 'ChildListSql' AND  %s.%s in ( %s ) AND 'ChildListSql' = 'ChildListSql')";
            sqlWhere = String.format(sqlStr, preFix, fieldName, parentIds);
        } else {
            //获取上级
            sqlWhere = " AND (" + preFix + "." + fieldName + " IS NULL OR " + preFix + "." + fieldName + "='')";
            //把上级查询条件放入参数并缓存
            params.put("childSql", sqlWhere);
            // The top-level clause is also put in params as childSql and cached under tableuid +
            // "_childList" with SPLIT_TABLE_TIME as expiry.
            baseCache.set("EBUILDER_FORM", EbuilderFormKey.SPLIT_TABLE_KEY, tableuid + "_childList", sqlWhere, SPLIT_TABLE_TIME);
        }
        return sqlWhere;

    }

    /**
     * Builds a query for the ids in idList that have at least one row of the same object and
     * tenant pointing at them through fieldName. Ids [3, 4] give "a.id in (3,4 )", and an empty
     * list gives "a.id in ( )".
     */
    private String getChildListSqlByIds(ArrayList<Long> idList, Long objId, String fieldName, String tenantKey) {
        String sql = "select a.id from ebdf_data a where a.id in (";
        for (Long id : idList) {
            sql += id + ",";
        }
        if (sql.endsWith(",")) {
            sql = sql.substring(0, sql.length() - 1);
        }
        sql += " ) and  a.obj_id =" + objId +
                " and  a.tenant_key ='" + tenantKey +
                "' and EXISTS (select 1 from ebdf_data b where b." + fieldName + "=a.id " +
                "  and b.obj_id =" + objId +
                " and b.tenant_key = '" + tenantKey + "')";
        return sql;
    }

    /**
     * 获取条件设置中的sql
     */
    public String getConditionSql(Long conditionId, Map<String, Object> params, Map<String, ? extends IField> objFieldsMap, SimpleEmployee user) {
        // An id that prints as empty, or an id with no stored condition, gives "".
        if ("".equals(StringUtils.toString(conditionId))) {
            return "";
        }
        ConditionEditor conditionalEditor = conditionEditorDao.getById(conditionId, user.getTenantKey());
        if (conditionalEditor == null) {
            return "";
        }
        // Fields reported as encrypted are set as excluded on SqlUtil before
        // checkAndUpdateSqlBeforeUse runs against the object's fields.
        SqlUtil sqlUtil = new SqlUtil(user.getTenantKey());
        if (Util.isNotEmpty(objFieldsMap)) {
            //对加密字段去除sql构造
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), objFieldsMap.values().stream().map(n->n.getId()).collect(Collectors.toList()));
            sqlUtil.setExcludeFieldIds(encryptFieldIds);
            sqlUtil.setRefreshedSql(true);
        }
        sqlUtil.checkAndUpdateSqlBeforeUse(conditionalEditor, objFieldsMap, fieldDao);
        if (!StringUtils.isEmpty(conditionalEditor.getConditionsql())) {
            // The stored SQL has its variables and parameters replaced, then comes back with a
            // leading " and ".
            String conditionSql = handleDefaultSql(params, conditionalEditor.getConditionsql(), user, false);
            return " and " + conditionSql;
        }
        return "";
    }

    /**
     * 处理条件设置中的参数和变量
     */
    public String handleDefaultSql(Map<String, Object> parms, String defaultsql,
                                   SimpleEmployee user, boolean isCheck) {
        // Variables and PARM() parameters are replaced first, with quoting, then t_data is renamed
        // ebdf_data and create_time columns are cast to char(19) for the base table and the t1 and
        // t2 aliases.
        defaultsql = handleDefaultConditionValue(parms, defaultsql, user, isCheck, true);
        //替换sql里的t_data为ebdf_data
        defaultsql = defaultsql.replace("t_data", "ebdf_data");
        if (defaultsql.contains("create_time")) {
            defaultsql = defaultsql.replace("ebdf_data.create_time", "cast(ebdf_data.create_time as char(19))");
            defaultsql = defaultsql.replace("t1.create_time", "cast(t1.create_time as char(19))");
            defaultsql = defaultsql.replace("t2.create_time", "cast(t2.create_time as char(19))");
        }
        return defaultsql;
    }

    /**
     * 处理字段条件设置中的默认值、参数和变量
     */
    public String handleDefaultConditionValue(Map<String, Object> parms, String value,
                                              SimpleEmployee user, boolean isCheck) {
        return handleDefaultConditionValue(parms, value, user, isCheck, true);
    }

    /**
     * 处理字段条件设置中的默认值、参数和变量
     */
    public String handleDefaultConditionValue(Map<String, Object> parms, String value, SimpleEmployee user,
                                              boolean isCheck, boolean needQuotesStr) {
        // Empty input is returned as is. The user's department is read before any token check, so
        // the user must carry a department.
        if (Util.isEmpty(value)) {
            return value;
        }
        //动态参数：先取用户信息
        String userid = String.valueOf(user.getEmployeeId());
        String userdepartmentid = String.valueOf(user.getDepartment().getId());
        String subDepIds = userdepartmentid;
        String currentdate = DateUtils.getCurrentDateString();
        String currenttime = DateUtils.getCurrentTimeString();
        // $Name$ tokens are matched ignoring case: UserId, DepartmentId, AllDepartmentId, date,
        // time, DateTime and WorkCode. String.replace swaps every occurrence of a token at once.
        if (value.contains("$")) {//替换默认条件里的当前用户信息
            int beginIndex = value.indexOf("$");
            while (beginIndex > -1) {
                int endIndex = value.indexOf("$", beginIndex + 1);
                int nextIndex = 0;// 存储key的长度与value的差值
                if (endIndex > -1) {
                    String substring = value.substring(beginIndex + 1, endIndex);
                    boolean isreplaced = true;
                    if ("UserId".equalsIgnoreCase(substring)) {
                        value = value.replace("$" + substring + "$", userid);
                        // After a replacement the scan resumes right after the inserted text. For
                        // "$UserId$" with user id "42", nextIndex is 6 - 2 = 4, and the next
                        // search starts at endIndex - 5, the position just after "42".
                        nextIndex = "UserId".length() - userid.length();
                    } else if ("DepartmentId".equalsIgnoreCase(substring)) {
                        value = value.replace("$" + substring + "$", userdepartmentid);
                        nextIndex = "DepartmentId".length() - userdepartmentid.length();
                    } else if ("AllDepartmentId".equalsIgnoreCase(substring)) {
                        // AllDepartmentId expands to the user's department followed by all
                        // descendants, such as "3,5,7" when 5 and 7 are below 3; with no
                        // descendants it is the department id alone.
                        subDepIds = getDepartmentTreeStr(subDepIds, user.getTenantKey());
                        if ("".equals(subDepIds)) {
                            subDepIds = userdepartmentid;
                        } else {
                            if (subDepIds.endsWith(",")) {
                                subDepIds = subDepIds.substring(0, subDepIds.length() - 1);
                            }
                            subDepIds = userdepartmentid + "," + subDepIds;
                        }
                        value = value.replace("$" + substring + "$", subDepIds);
                        nextIndex = "AllDepartmentId".length() - subDepIds.length();
                    } else if ("date".equalsIgnoreCase(substring)) {
                        value = value.replace("$" + substring + "$", currentdate);
                        nextIndex = "date".length() - currentdate.length();
                    } else if ("time".equalsIgnoreCase(substring)) {
                        value = value.replace("$" + substring + "$", currenttime);
                        nextIndex = "time".length() - currenttime.length();
                    } else if ("DateTime".equalsIgnoreCase(substring)) {
                        String datetime = currentdate + " " + currenttime;
                        value = value.replace("$" + substring + "$", datetime);
                        nextIndex = "DateTime".length() - datetime.length();
                    } else if ("WorkCode".equalsIgnoreCase(substring)) {
                        // WorkCode is replaced by the word workcode itself, not by a value of the
                        // user.
                        String workcode = "workcode";
                        value = value.replace("$" + substring + "$", workcode);
                        nextIndex = "WorkCode".length() - workcode.length();
                    } else {
                        isreplaced = false;
                    }
                    // An unknown token keeps its text, and the scan resumes after its closing $.
                    if (nextIndex == 0) {//第一次如果没有替换掉的话，如果没有第二次取下标，就会造成死循环
                        if (isreplaced) {
                            beginIndex = value.indexOf("$", endIndex - 2);
                        } else {
                            beginIndex = value.indexOf("$", endIndex + 1);
                        }
                    } else {
                        beginIndex = value.indexOf("$", endIndex - nextIndex - 1);
                    }
                } else {
                    break;
                }
            }
        }
        // PARM(name) is replaced with params[name] after SystemVariableParser.parse. With
        // needQuotesStr, quotes are doubled and a value that is not all digits is wrapped in
        // quotes, unless the text already holds 'PARM(name)' or '%PARM(name)%'. "code = PARM(c)"
        // with c = "A'B" gives "code = 'A''B'", and with c = "12" gives "code = 12".
        if (value.contains("PARM(")) {
            //动态参数：再取参数的值(不判断参数所属模块)
            int beginIndex = value.indexOf("PARM(");
            while (beginIndex > -1) {
                int endIndex = value.indexOf(")", beginIndex + 5);
                // 存储key的长度与value的差值
                int nextIndex = 0;
                if (endIndex > -1) {
                    String substring = value.substring(beginIndex + 5, endIndex);
                    String paramvalue = StringUtils.toString(parms.get(substring));
                    paramvalue = SystemVariableParser.parse(paramvalue);
                    if (isCheck) {//校验时参数值统一按 1 处理
                        paramvalue = "1";
                    }
                    if (needQuotesStr) {
                        paramvalue = paramvalue.replace("'", "''");
                    }
                    //如果参数本身不是数字，并且也没有被引号引起来,就在头尾拼引号
                    String quotes = "";
                    if (needQuotesStr && !paramvalue.matches("[0-9]+")
                            && !value.contains("'PARM(" + substring + ")'") && !value.contains("'%PARM(" + substring + ")%'")) {
                        quotes = "'";
                    }

                    value = value.replace("PARM(" + substring + ")", quotes + paramvalue + quotes);
                    // nextIndex counts only shrinkage; for a value at least as long as the name,
                    // the search restarts at endIndex + 1.
                    if (paramvalue.length() < substring.length()) {
                        nextIndex = substring.length() - paramvalue.length();
                    }
                    beginIndex = value.indexOf("PARM(", endIndex - nextIndex + 1);
                } else {
                    // An unclosed PARM( stops processing and returns the text as it stands.
                    return value;
                }
            }
        }
        return value;
    }

    /**
     * 获取分组中的sql
     */
    public String getGroupConditionSql(String groupField, String groupOptionId,
                                       Map<String, Object> params, Map<String, Field> objFieldsMap,
                                       SimpleEmployee employee, Virtualform virtualform) {
        // An empty or "-1" option adds nothing, and a field that does not resolve also gives "".
        if (!StringUtils.toString(groupOptionId).equals("") && !StringUtils.toString(groupOptionId).equals("-1")) {
            Field groupFieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(groupField), employee.getTenantKey());
            if (groupFieldInfo != null) {
                int fieldNumber = groupFieldInfo.getNumber();
                //虚拟表单加前缀
                String preFix = "";
                // For a virtual form the column is prefixed with the field's table alias.
                if (virtualform != null) {
                    preFix = virtualFormUtil.getPreFixByFieldId(groupField, virtualform, employee.getTenantKey()) + ".";
                }

                // Option "-2" selects rows where the column is empty or null.
                if (StringUtils.toString(groupOptionId).equals("-2")) {
                    return " and "
                            + "(" + preFix + "field_" + fieldNumber + " ='' or  " + preFix + "field_" + fieldNumber + " is null)";
                }

                // Any other option is an equality on a quoted literal with doubled quotes: option
                // A'1 on number 7 gives " and field_7 ='A''1' ".
                return " and "
                        + preFix + "field_" + fieldNumber + " ='" + groupOptionId.replace("'", "''") + "' ";

            } else {
                return "";
            }
        } else {
            return "";
        }

    }

    /**
     * Builds the group-filter fragment appended to a list query. The result is " " when nothing
     * applies; otherwise every clause starts with " and ", so it can be appended after an existing
     * WHERE condition. groupFields is modified in place: GroupCustom* and searchType_* keys are
     * removed.
     */
    public String getGroupConditionSqlNew(Long objId, Map<String, List<String>> groupFields, Long listId, SimpleEmployee user, Virtualform virtualform) {
        String sql = " ";
        List<String> conditionSqlList = new ArrayList<>();
        String tenantKey = user.getTenantKey();
        if (Util.isEmpty(groupFields)) {
            return sql;
        }
        // groupFieldIds is collected before the empty check because it is only read later. On an
        // empty list it is just empty.
        List<ListGroup> groups = groupDao.getByListId(listId, tenantKey, 1, 0);
        List<Long> groupFieldIds = groups.stream().map(ListGroup::getGroupField).collect(Collectors.toList());
        if (Util.isEmpty(groups)) {
            return sql;
        }
        //单表数据库表前缀
        String preFix = "ebdf_data.";
        //自定义组查询条件获取
        Map<String, Object> customGroupFields = new HashMap<>(groupFields);
        // The custom-group params and sets are resolved from a copy, so they still see the
        // GroupCustom* keys that are stripped from groupFields below.
        Map<String, Object> groupCustomParams = getGroupCustomParams(customGroupFields, tenantKey, listId);
        List<ListGroupSet> groupCustomSets = getGroupCustomSets(listId, tenantKey);
        if (Util.isNotEmpty(groupCustomSets)) {
            String customConditionsSql = getCustomConditionsSql(objId, tenantKey, groupCustomSets,
                    groupCustomParams, true, preFix, customGroupFields, false, "and");
            if (Util.isNotEmpty(customConditionsSql)) {
                sql += " and " + customConditionsSql;
            }
        }
        //移除自定义组参数
        groupFields.keySet().removeAll(groupFields.keySet().stream()
                .filter(e -> e.startsWith("GroupCustom"))
                .collect(Collectors.toSet()));
        // If the request held only custom-group keys, the custom SQL built above is the whole
        // result.
        if (Util.isEmpty(groupFields)) {
            return sql;
        }
        boolean isVirtualform = virtualform != null;
        List<Field> fieldInfoByIds = fieldPublicDao.getFieldInfoByIds(objId, groups.stream().map(ListGroup::getGroupField).collect(Collectors.toList()), user);
        //系统字段不处理，其他字段名称设为field_+字段编号
        fieldInfoByIds.forEach(e -> {
            // System fields keep their own column name. Every other field is addressed as "field_"
            // + number, e.g. number 12 becomes field_12. This must run before fieldMap is keyed,
            // because the keys are built from the name.
            if (!ListComponentKeyUtil.isSysField(e.getId())) {
                e.setName("field_" + e.getNumber());
            }
        });
        // Field names collected here are searched as departments and expanded by
        // getOptionsForDepartment.
        List<String> searchForDepartmentFields = new ArrayList<>();
        // For a virtual form the key is the field's table prefix plus the name, so it matches the
        // keys the caller sends in groupFields. When two fields map to the same key, the later one
        // wins.
        Map<String, Field> fieldMap = fieldInfoByIds.stream().collect(Collectors.toMap(e -> {
            if (isVirtualform) {
                return virtualFormUtil.getPreFixByFieldId(StringUtils.toString(e.getId()), virtualform, user.getTenantKey()) + e.getName();
            } else {
                return e.getName();
            }
        }, e -> e, (v1, v2) -> v2));
        List<String> willRmKey = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String key = entry.getKey();
            // A "searchType_<field>" key whose first value is "department" marks <field> as a
            // department search. All searchType_ keys are removed afterwards so the next loop
            // treats only real field keys as field filters.
            if (key.startsWith("searchType_") && Util.isNotEmpty(entry.getValue())) {
                if ("department".equals(entry.getValue().get(0))) {
                    searchForDepartmentFields.add(key.replace("searchType_", ""));
                }
                willRmKey.add(key);
            }
        }
        willRmKey.forEach(groupFields::remove);


        for (Map.Entry<String, List<String>> entry : groupFields.entrySet()) {
            String fieldName = entry.getKey();
            // Request keys with no matching group field are skipped.
            Field field = fieldMap.get(fieldName);
            if (Util.isEmpty(field)) {
                continue;
            }
            List<String> optionIds;
            // Cascade values are reformatted by the cascader service. Every other field goes
            // through the department expansion, which returns the options unchanged, but
            // de-duplicated, when the field is not a department search.
            if (ComponentKeyAndDesc.isCascadeField(field.getComponentKey())) {
                optionIds = CascaderFieldServiceImpl.formatCascaderGroupSearchParam(entry.getValue());

            } else {
                optionIds = getOptionsForDepartment(user, searchForDepartmentFields, fieldName, entry.getValue());
            }
            // Only fields that are configured as groups on this list may add a condition. Other
            // request keys are ignored.
            if (Util.isEmpty(field) || !groupFieldIds.contains(field.getId())) {
                continue;
            }
            // An option list that contains "-1" adds no condition for this field. "-2" means "no
            // value"; it is OR-ed with any real options, e.g. [-2, 5] gives ((empty-or-null test)
            // or (in '5')).
            if (!Util.isEmpty(optionIds) && !optionIds.contains("-1")) {
                if (Util.isNotEmpty(field.getSubFormId())) {
                }
                if (virtualform != null) {
                    // A virtual form can span several tables, so the prefix is resolved per field.
                    // It replaces the single-table "ebdf_data." prefix for this field and for
                    // every later field.
                    preFix = virtualFormUtil.getPreFixByFieldId(StringUtils.toString(field.getId()), virtualform, user.getTenantKey()) + ".";
                }
                if (Util.isNotEmpty(optionIds)) {
                    boolean orNull = optionIds.contains("-2");
                    if (orNull) {
                        optionIds.remove("-2");
                    }
                    String conditionSql = "";
                    if (orNull) {
                        conditionSql = getOptionsSql(tenantKey, Collections.emptyList(), field, preFix, orNull);
                    }
                    if (Util.isNotEmpty(optionIds)) {
                        if (Util.isNotEmpty(conditionSql)) {
                            conditionSql = "(" + conditionSql + ") or ";
                        }

                        conditionSql = conditionSql + "(" + getOptionsSql(tenantKey, optionIds, field, preFix, false) + ")";
                    }
                    if (Util.isNotEmpty(conditionSql)) {
                        conditionSqlList.add("(" + conditionSql + ")");
                    }
                }
            }
        }

        // All per-field conditions are AND-ed, and each one is already wrapped in parentheses.
        if (Util.isNotEmpty(conditionSqlList)) {
            sql += " and " + String.join(" and ", conditionSqlList);
        }
        return sql;
    }

    /**
     * Returns a boolean SQL fragment for one field's option filter, or "" when nothing applies.
     * Multi-select and cascader fields are passed to CommonConditionHandler. Switch fields compare
     * only the first option. All other fields use IN. preFix is not applied on the switch branch.
     */
    public String getOptionsSql(String tenantKey, List<String> optionIds, Field field, String preFix, boolean orNull) {
        String conditionSql;
        // Multi-select and Cascader fields delegate to CommonConditionHandler with the joined
        // option ids and !orNull as its flag, so orNull true passes false. An empty component key
        // falls back to Text.
        if (field.getMultiSelect() || ComponentKeyAndDesc.Cascader.getComponentKey().equals(field.getComponentKey())) {
            String fieldValue = Util.converString(String.join(",", optionIds));
            //多选或多级联动需要单独处理
            String componentKey = field.getComponentKey();
            ComponentKeyAndDesc componentKeyAndDesc = null;
            if (Util.isEmpty(componentKey)) {
                componentKeyAndDesc = ComponentKeyAndDesc.Text;
            } else {
                // valueOf throws IllegalArgumentException for a component key that is not an enum
                // constant name. A missing key falls back to Text.
                componentKeyAndDesc = ComponentKeyAndDesc.valueOf(componentKey);
            }
            conditionSql = CommonConditionHandler.getMultiFieldCondition(StringUtils.toString(field.getId()), field.getObjId(), fieldValue, !orNull, tenantKey, preFix, componentKeyAndDesc);
        } else {
            if (ComponentKeyAndDesc.Switch.getComponentKey().equals(field.getComponentKey())) {
                if (Util.isEmpty(optionIds)) {
                    conditionSql = "";
                } else {
                    String s = optionIds.get(0);
                    // Switch uses the field name without preFix: option "1" gives " ( name =
                    // '1')", and "0" adds " or name is null ".
                    conditionSql = " ( " + field.getName() + " = " + quoteSqlValue(s);
                    // A switch that was never set is stored as null, so "0" also matches null.
                    if (s.equals("0")) {
                        conditionSql = conditionSql + " or " + field.getName() + " is null ";
                    }
                    conditionSql = conditionSql + ")";
                }

            } else {
                String optionIdsStr = "";
                if (Util.isNotEmpty(optionIds)) {
                    // Values that were already quoted are unwrapped and then re-quoted, so they
                    // are never quoted twice. The decision is taken from the first element only.
                    if (optionIds.get(0).startsWith("'") || optionIds.get(0).endsWith("'")) {
                        StringJoiner joiner = new StringJoiner(",");
                        for (String id : optionIds) {
                            String value = String.valueOf(id);
                            if (value.startsWith("'")) {
                                value = value.substring(1);
                            }
                            if (value.endsWith("'")) {
                                value = value.substring(0, value.length() - 1);
                            }
                            joiner.add(quoteSqlValue(value));
                        }
                        optionIdsStr = joiner.toString();
                    } else {
                        //必须处理一下,否则id为字符串的于查询不到结果
                        StringJoiner joiner = new StringJoiner(",");
                        for (CharSequence id : optionIds) {
                            // Ids are always quoted, and embedded quotes are doubled. This lets
                            // string-typed ids match; numeric ids still compare as text literals.
                            joiner.add("'" + String.valueOf(id).replace("'", "''") + "'");
                        }
                        optionIdsStr = joiner.toString();
                    }

                }
                if (orNull) {
                    // The orNull form also keeps the literal '-2' in the IN list. With no options
                    // it yields (col in ('-2') or col is null).
                    conditionSql = "(" + preFix + field.getName() + " in (" + optionIdsStr;
                    if (Util.isNotEmpty(optionIdsStr)) {
                        conditionSql += ",";
                    }
                    conditionSql += "'-2') or " + preFix + field.getName() + " is null)";
                } else {
                    // An empty option list without orNull returns "" rather than an invalid "in
                    // ()".
                    if (Util.isEmpty(optionIdsStr)) {
                        return "";
                    }
                    conditionSql = "(" + preFix + field.getName() + " in (" + optionIdsStr + "))";
                }
            }
        }
        return conditionSql;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it. A null value becomes
     * 'null'.
     */
    private static String quoteSqlValue(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 处理部门选项的id
     *
     * @param user                      用户
     * @param searchForDepartmentFields 包含部门选项的字段
     * @param fieldName                 等待处理的字段的名称
     * @param options                   等待处理的字段的选项
     */
    public List<String> getOptionsForDepartment(SimpleEmployee user, List<String> searchForDepartmentFields, String fieldName, List<String> options) {
        String tenantKey = user.getTenantKey();
        List<String> newDeps = new ArrayList<>();
        if (searchForDepartmentFields.contains(fieldName)) {
            for (String depId : options) {
                // Each option contributes a list starting as ["0"] that is replaced by the ids
                // found, so an option with no employees still adds "0".
                List<String> queryEmployeeResults = new ArrayList<>();
                queryEmployeeResults.add("0");
                if (ListFilterConstants.GroupSearchDepartmentConstants.DEFAULT_DEPARTMENTS.contains(depId)) {
                    if ("directSubordinate".equals(depId)) {
                        // directSubordinate takes the employees getUnderling returns for the
                        // current user.
                        List<Long> employees = hrmCommonEmployeeService.getUnderling(tenantKey, user.getId());
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                        }
                    } else if ("indirectSubordinate".equals(depId)) {
                        // Indirect subordinates are fetched as a single page of up to 10000
                        // records. Anything beyond that page is not included.
                        Page<HrmEmployee> page = hrmCommonLeftTreeService.queryUnderlings(user.getId(), tenantKey, 2, 1, 10000);
                        List<Long> employees = Optional.ofNullable(page.getRecords()).orElse(Collections.emptyList()).stream().map(HrmEmployee::getId).collect(Collectors.toList());
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                        }
                    } else if ("myfollow".equals(depId)) {
                        // myfollow takes the employees the current user follows.
                        List<SimpleEmployee> employees = hrmCommonEmployeeService.queryMyFollow(user.getId(), false, tenantKey);
                        if (Util.isNotEmpty(employees)) {
                            queryEmployeeResults = employees.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
                        }
                    }
                } else {
                    // Any id that is not a predefined keyword is treated as a department id. It
                    // goes through Util.getLongValue, so what a non-numeric id becomes depends on
                    // that helper.
                    List<Long> employees = hrmCommonEmployeeService.getEmpByDeptId(tenantKey, Util.getLongValue(depId));
                    if (Util.isNotEmpty(employees)) {
                        queryEmployeeResults = employees.stream().map(StringUtils::toString).collect(Collectors.toList());
                    }
                }
                // Options [directSubordinate, 12] with underlings 7 and 9, and department 12
                // holding 9 and 4, give [7, 9, 4] after distinct.
                newDeps.addAll(queryEmployeeResults.stream().map(StringUtils::toString).collect(Collectors.toList()));
            }
        } else {
            newDeps.addAll(options);
        }
        return newDeps.stream().distinct().collect(Collectors.toList());
    }

    /**
     * A null or negative objId yields an empty map and no lookup.
     */
    public Map<String, Boolean> checkAllRelateApproval(SimpleEmployee user, Long objId) {
        if (objId != null && objId >= 0L) {
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            return checkAllRelateApproval(user, obj);
        } else {
            return new HashMap<>();
        }
    }

    public Map<String, Boolean> checkAllRelateApproval(SimpleEmployee user, Obj obj) {
        Map<String, Boolean> params = new HashMap<>();
        if (obj == null) {
            return params;
        } else {
            Boolean relateApproval = false;
            // A RuntimeException from the RPC is swallowed, and both flags then report false. A
            // null return from the RPC is stored as-is.
            try {
                String tenantKey = user.getTenantKey();
                List<Map<String, Object>> approvalList = null;
                relateApproval = formRPCService.getAssociatedApprovalIndEnable(user, Util.getLongValue(obj.getFormId()));
            } catch (RuntimeException e) {
            }

            // Both keys always carry the same value.
            params.put("relateApproval", relateApproval);
            params.put("isOpenApproval", relateApproval);
            return params;
        }
    }

    /**
     * Only a 10-character date such as "2024-01-31" is widened to the start of the day. Other
     * lengths pass through unchanged, and null becomes the result of Util.null2String.
     */
    public static String getStartDate(String date) {
        String endDate = Util.null2String(date);
        if (endDate.length() == 10) {
            endDate = endDate + " 00:00:00";
        }

        return endDate;
    }

    /**
     * The end of the day is given to the second: "2024-01-31" becomes "2024-01-31 23:59:59".
     */
    public static String getEndDate(String date) {
        String endDate = Util.null2String(date);
        if (endDate.length() == 10) {
            endDate = endDate + " 23:59:59";
        }

        return endDate;
    }

    /**
     * A negated detail-table filter is written as "NOT IN (rows matching the positive form)". This
     * excludes a form if any of its detail rows matches, instead of testing each row on its own.
     * Only notLike, notInclude, notIn and notEq are handled; every other type returns "". fieldId
     * is concatenated without quoting.
     */
    public String getDetailSqlWhere(String fieldId, String conditionType, String fieldName, String fieldValue, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType) {
        StringBuilder detailNotContentSql = new StringBuilder(" AND FORMDATA_DETAIL.FORM_DATA NOT IN (SELECT FORMDATA_DETAIL.FORM_DATA FROM FORMDATA_DETAIL WHERE FORMDATA_DETAIL.FIELD_ID =" + fieldId + " AND (");
        if (fieldConditionType == FilterConditionTypeEnum.notLike) {
            fieldConditionType = FilterConditionTypeEnum.like;
        } else if (fieldConditionType == FilterConditionTypeEnum.notInclude) {
            fieldConditionType = FilterConditionTypeEnum.include;
        } else if (fieldConditionType == FilterConditionTypeEnum.notIn) {
            fieldConditionType = FilterConditionTypeEnum.in;
        } else {
            if (fieldConditionType != FilterConditionTypeEnum.notEq) {
                return "";
            }
            fieldConditionType = FilterConditionTypeEnum.eq;
        }
        // The positive form binds its values through getStringSqlWhere, so those parameters reach
        // paramsMap when this subquery is built, after the ones added by the caller's own positive
        // condition.
        String sqlWhere = getStringSqlWhere(conditionType, fieldName, fieldValue, paramsMap, fieldConditionType, false);
        detailNotContentSql.append(sqlWhere).append(" )").append(" )");
        return detailNotContentSql.toString();
    }

    public String getStringSqlWhere(String conditionType, String fieldName, String fieldValue, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType) {
        // Passes false for isPhysicalTableDetail.
        return getStringSqlWhere(conditionType, fieldName, fieldValue, paramsMap, fieldConditionType, false);
    }

    /**
     * 某一个字段条件sql拼接
     */
    public String getStringSqlWhere(String conditionType, String fieldName, String fieldValue, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType, boolean isPhysicalTableDetail) {
        // Passes an empty component key.
        return getStringSqlWhere(conditionType, fieldName, fieldValue, "", paramsMap, fieldConditionType, isPhysicalTableDetail);
    }

    /**
     * 某一个字段条件sql拼接
     */
    public String getStringSqlWhere(String conditionType, String fieldName, String fieldValue, String componentKey, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType, boolean isPhysicalTableDetail) {
        // Passes false for the last flag.
        return getStringSqlWhere(conditionType, fieldName, fieldValue, componentKey, paramsMap, fieldConditionType, isPhysicalTableDetail, Boolean.valueOf(false));
    }

	/**
	 *获取sql的where条件语句
	 * @param conditionType and or
	 * @param fieldName 字段名
	 * @param fieldValue 字段值
	 * @param fieldConditionType 条件 like in等
	 * @param isPhysicalTableDetail 是否为自建表明细类型
	 * @return
	 */
	public String getStringSqlWhere(String conditionType, String fieldName, String fieldValue, String componentKey, List<Map<String, Object>> paramsMap, FilterConditionTypeEnum fieldConditionType, boolean isPhysicalTableDetail, Boolean isWordSegmentationSearch){
		// Every non-empty result has the shape "<conditionType> ( ... ) ", so callers can append
		// it straight after an existing where clause; the empty string means no condition was
		// added.
		String sqlWhere =conditionType+" (";
		 /** 如果是普通搜索且字段值是null或''  则不拼接*/
		if(fieldConditionType != FilterConditionTypeEnum.isNull && fieldConditionType != FilterConditionTypeEnum.isNotNull){
			// Null or empty values add no condition at all, except for isNull and isNotNull, which
			// need no value.
			if (fieldValue == null || fieldValue.equals("")) {
				return "";
			}
			String[] fieldValues = {fieldValue};
			// With full match on, the value stays one term and terms are joined by and; with it
			// off, values split on spaces and join by or, or split on + and join by and.
			String type= " and ";
			if(!ebuilderConfiguration.getListConfig().getSearchFullMatch()){
				//增加空字符串判断,用户输入空格字符串时全匹配
				Matcher m=blankPattern.matcher(fieldValue);
				//或查询
				type = " or ";
				// A value made only of whitespace is not split or trimmed, so it is searched as
				// one literal term.
				boolean blankValue=m.find();
				if(!blankValue){
					fieldValue=fieldValue.trim();
					if(fieldValue.contains("+")){
						//且查询
						fieldValues = fieldValue.split("\\+");
						type = " and ";
					}else{
						//或查询
						fieldValues = fieldValue.split(" ");
					}
					// A comma overrides the space or plus split, while the joining word stays as
					// set above. For example "a,b c" gives the terms "a" and "b c". A value made
					// only of commas is not split.
					if (fieldValue.contains(",") && !commaPattern.matcher(fieldValue).find()) {
						fieldValues = fieldValue.split(",");
					}
				}
			}

			// Caps the number of split terms, 50 by default, so one search cannot produce an
			// unbounded chain of conditions. Equality is exempt and keeps every term.
			int max = 50;
			if (Util.isNotEmpty(ebuilderConfiguration.getListConfig()) && Util.isNotEmpty(ebuilderConfiguration.getListConfig().getSearchValueElementLengthLimit())){
				max = ebuilderConfiguration.getListConfig().getSearchValueElementLengthLimit();
			}
			if (fieldConditionType != FilterConditionTypeEnum.eq && fieldValues.length > max){
				fieldValues = Arrays.copyOf(fieldValues,max);
			}
			// 条件不是等于或者不等于时，只处理模糊匹配相关的条件
			if (fieldConditionType != FilterConditionTypeEnum.eq && fieldConditionType != FilterConditionTypeEnum.notEq) {
				// 如果是模糊匹配相关，则添加模糊匹配符号
				if(fieldConditionType == FilterConditionTypeEnum.like || fieldConditionType == FilterConditionTypeEnum.notLike
						|| RightUtil.isInFieldConditionType(fieldConditionType) || fieldConditionType == FilterConditionTypeEnum.startWith
						|| fieldConditionType == FilterConditionTypeEnum.endWith){
					// Every term writes "<col> like '%' ? '%'" through likeCharactersJoin with one
					// bound value per term; in and include also use like here, so in-type
					// operators are substring matches.
					String likeString = " like ";
					// 非自建表明细时，不包含类条件使用not like，并用and连接
					if(!isPhysicalTableDetail && (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType || FilterConditionTypeEnum.notLike == fieldConditionType)){
						// Negated operators switch to not like and join the terms with and, so
						// that none of them may match.
						likeString = " not like ";
						type= " and ";
					}
					List<String> characters = new ArrayList<String>();
					// startWith leaves out the leading wildcard and endWith leaves out the
					// trailing one, so "ab" becomes "ab%" and "%ab" respectively.
					if(fieldConditionType !=  FilterConditionTypeEnum.startWith){
						characters.add("'%'");
					}
					boolean isTextField = Util.equals(componentKey,"Text")||Util.equalsIgnoreCase(componentKey,"TextArea");
					// On PostgreSQL the column and the bound value are cast to text, so like also
					// works on columns that are not text.
					if(Util.null2String(com.zalmevel.common.mybatis.util.DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())){
						fieldName = fieldName + "::text";
						characters.add("?::text");
					}else{
						characters.add("?");
					}
					if(fieldConditionType !=  FilterConditionTypeEnum.endWith) {
						characters.add("'%'");
					}
					for(int i=0;i<fieldValues.length;i++){
						if(fieldValues[i]==null || "".equals(fieldValues[i])){
							continue;
						}
						// 说明模糊查询的时候有特殊字符
						boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);
						List<Object> paramList = new ArrayList<>();
						// In word-segmentation mode the helper may change the pattern pieces and
						// fill paramList. One bind value is added for each entry in that list.
						if (isWordSegmentationSearch && fieldConditionType == FilterConditionTypeEnum.like){
							physicalTableUtil.buildSearchCharacterAndParams(fieldValues[i],characters,paramList);
						}
						// Both branches write the same clause; only the last term leaves out the
						// joining word. If the last term is empty while an earlier one is not, the
						// text ends with a dangling joining word.
						if(i==fieldValues.length-1){
							sqlWhere+=fieldName+likeString+ebuilderDBUtil.likeCharactersJoin(characters);
							if (containsSpecialChar){
								sqlWhere+=" escape '/' ";
							}
						}else{
							sqlWhere+=fieldName+likeString+ebuilderDBUtil.likeCharactersJoin(characters);
							if (containsSpecialChar){
								sqlWhere+=" escape '/' ";
							}
							sqlWhere+=type;
						}
						if(paramsMap!=null){
							if (isWordSegmentationSearch && fieldConditionType == FilterConditionTypeEnum.like){
								for (Object param : paramList) {
									// When the term has special characters, the escaped whole term
									// is bound for every entry in paramList, and the values built
									// by the segmentation helper are not used.
									dealParamsMap(paramsMap, containsSpecialChar ? SqlEscapeUtil.likeEscape(fieldValues[i], '/') : Util.null2String(param));
								}
							}else {
								// Bind values are added in the same order as the placeholders
								// written above, so the order of appends must stay in step with
								// the SQL text.
								dealParamsMap(paramsMap, containsSpecialChar ? SqlEscapeUtil.likeEscape(fieldValues[i], '/') : fieldValues[i]);
							}
						}
					}
				}
			} else if (fieldValues.length > 0 && type.equals(" or ")) {// 具有分割符，采用in
				// eq or notEq with split terms become in or not in with one ? per non-empty term:
				// "a b" with eq gives "col in (?,?) ".
				String sqlKey = fieldConditionType == FilterConditionTypeEnum.eq ? FilterConditionTypeEnum.in.getSqlKey() : FilterConditionTypeEnum.notIn.getSqlKey();
				StringBuilder inBuilder = new StringBuilder();
				inBuilder.append(fieldName).append(sqlKey).append(" (");
				for(int i=0;i<fieldValues.length;i++){
					if(fieldValues[i]==null || "".equals(fieldValues[i])){
						continue;
					}
					inBuilder.append("?");
					// The comma depends on the index and not on the last non-empty term, so
					// skipping empty terms can leave a trailing comma.
					if (i < fieldValues.length - 1) {
						inBuilder.append(",");
					}
					if(paramsMap!=null) {
						dealParamsMap(paramsMap,fieldValues[i]);
					}
				}
				inBuilder.append(") ");
				sqlWhere +=  inBuilder.toString();
			} else { // 采用等于
				// Otherwise each term gets its own equality joined by type; "a+b" with eq gives
				// two equalities on col joined by and, and with full match on the single value
				// gives one.
				for(int i=0;i<fieldValues.length;i++){
					if(fieldValues[i]==null || "".equals(fieldValues[i])){
						continue;
					}
					if(i==fieldValues.length-1){
						sqlWhere+=fieldName+fieldConditionType.getSqlKey()+"?";
					}else{
						sqlWhere+=fieldName+fieldConditionType.getSqlKey()+"?"+type;
					}
					if(paramsMap!=null) {
						dealParamsMap(paramsMap,fieldValues[i]);
					}
				}
			}
		} else if(fieldConditionType == FilterConditionTypeEnum.isNull){//isnull等于null
			// isNull also matches empty strings, so rows holding '' count as having no value.
			sqlWhere = sqlWhere + "( " + fieldName + fieldConditionType.getSqlKey() + " or " + fieldName +" = '' )";;
		} else if (fieldConditionType == FilterConditionTypeEnum.isNotNull) {//isNotNull 不等于null而且不等于""
			// isNotNull also excludes '' on every database except Oracle.
			sqlWhere = sqlWhere + "( " + fieldName + fieldConditionType.getSqlKey();
			// ORACLE 该条件查不到数据.可能是因为oracle自动将空字符判为null的原因
			if(!ebuilderDBUtil.isOracle()){
				sqlWhere = sqlWhere + " and " + fieldName + " != '' ";
			}
			sqlWhere = sqlWhere + ")";
		}
		/**
		 * not in、not include、not like 需要加上is null的额外判断
		 */
		if(!isPhysicalTableDetail && (FilterConditionTypeEnum.notIn == fieldConditionType || FilterConditionTypeEnum.notInclude == fieldConditionType || FilterConditionTypeEnum.notLike == fieldConditionType)){
			sqlWhere += " or "+fieldName+" is null ";
		}
		sqlWhere+=") ";
		return sqlWhere;
	}

	/**
	 * This overload puts the value into the SQL as a quoted literal rather than binding it, so
	 * every term must pass through toSqlStringLiteral.
	 */
	public String getStringSqlWhere(String conditionType,String fieldName,String fieldValue, int fieldConditionType){
		if(fieldValue==null || fieldValue.equals("")) {
			return "";
		}
		String sqlWhere =conditionType+" (";
		String[] fieldValues = {fieldValue};
		String type= " and ";
		if(!ebuilderConfiguration.getListConfig().getSearchFullMatch()){
			//或查询
			type = " or ";
			//增加空字符串判断,用户输入空格字符串时全匹配
			Matcher m=blankPattern.matcher(fieldValue);
			boolean blankValue=m.find();
			if(!blankValue){
				fieldValue=fieldValue.trim();
				if(fieldValue.contains("+")){
					//且查询
					fieldValues = fieldValue.split("\\+");
					type = " and ";
				}else{
					//或查询
					fieldValues = fieldValue.split(" ");
				}
			}
		}
		String likeString = " like ";
		// The value 2 selects not like. The joining word stays as chosen by the split above.
		if(fieldConditionType == 2){
			likeString = " not like ";
		}
		for(int i=0;i<fieldValues.length;i++){
			if(fieldValues[i]==null || "".equals(fieldValues[i])){
				continue;
			}

			boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);// 检测是否包含特殊字符
			List<String> characters = new ArrayList<String>();
			characters.add("'%'");
			// 值直接拼入sql，需要按数据库规则转义为字符串字面量
			characters.add(containsSpecialChar ? toSqlStringLiteral(SqlEscapeUtil.likeEscape(fieldValues[i],'/')) : toSqlStringLiteral(fieldValues[i]));
			characters.add("'%'");
			if(i==fieldValues.length-1){
				sqlWhere+=fieldName+likeString+ebuilderDBUtil.CharactersJoin(characters);
                if (containsSpecialChar){
                    sqlWhere+=" escape '/' ";
                }
			}else{
				sqlWhere+=fieldName+likeString+ebuilderDBUtil.CharactersJoin(characters);
                if (containsSpecialChar){
                    sqlWhere+=" escape '/' ";
                }
				sqlWhere+=type;
			}
		}
		sqlWhere+=") ";
		return sqlWhere;
	}

	/**
	 * Quotes are doubled, so O'Brien becomes 'O''Brien'. On MySQL and MariaDB backslashes are
	 * doubled first, because those servers treat a backslash inside a string literal as an escape.
	 */
	private String toSqlStringLiteral(String value) {
		String escaped = value;
		String databaseId = Util.null2String(DatabaseUtil.getDatabaseId());
		if (databaseId.equals(DbType.MYSQL.getDb()) || databaseId.equals(DbType.MARIADB.getDb())) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return "'" + escaped.replace("'", "''") + "'";
	}

	/**
	 * Each comma-separated part is trimmed and quoted: " a, b" gives 'a','b'.
	 */
	private String toSqlStringLiteralList(String values) {
		StringJoiner joiner = new StringJoiner(",");
		for (String value : values.split(",")) {
			joiner.add(toSqlStringLiteral(value.trim()));
		}
		return joiner.toString();
	}

	/**
	 * Callers pass non-null text; a null value would throw NullPointerException at trim, which is
	 * not caught here.
	 */
	private static String toNumberLiteral(String value) {
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 拼接模糊查询的where条件，fieldConditionType为2时使用not like
	 *
	 * @param conditionType
	 * @param fieldName
	 * @param fieldValue
	 * @param fieldConditionType
	 */
	public String getStringSqlWhere(String conditionType,String fieldName,String fieldValue, List<Map<String, Object>> paramsMap,int fieldConditionType){
		// Uses an empty component key, so the clause is built the same way as for any non-text
		// component.
		return getStringSqlWhere(conditionType, fieldName, fieldValue, "", paramsMap, fieldConditionType);
	}

	/**
	 * 拼接模糊查询的where条件，fieldConditionType为2时使用not like
	 *
	 * @param conditionType
	 * @param fieldName
	 * @param fieldValue
	 * @param fieldConditionType
	 */
	public String getStringSqlWhere(String conditionType,String fieldName,String fieldValue,String componentKey, List<Map<String, Object>> paramsMap,int fieldConditionType){
		// The same splitting rules as the overloads above, but values are bound through paramsMap
		// and there is no cap on the number of terms.
		if(fieldValue==null || fieldValue.equals("")) {
			return "";
		}
		String sqlWhere =conditionType+" (";
		String[] fieldValues = {fieldValue};
		String type= " and ";
		if(!ebuilderConfiguration.getListConfig().getSearchFullMatch()){
			//或查询
			type = " or ";
			//增加空字符串判断,用户输入空格字符串时全匹配
			Matcher m=blankPattern.matcher(fieldValue);
			boolean blankValue=m.find();
			if(!blankValue){
				fieldValue=fieldValue.trim();
				if(fieldValue.contains("+")){
					//且查询
					fieldValues = fieldValue.split("\\+");
					type = " and ";
				}else{
					//或查询
					fieldValues = fieldValue.split(" ");
				}
			}
		}
		String likeString = " like ";
		if(fieldConditionType == 2){
			likeString = " not like ";
		}
		// One shared pattern serves all terms, because every term binds a single placeholder.
		List<String> characters = new ArrayList<String>();
		characters.add("'%'");
		boolean isTextField = Util.equals(componentKey,"Text")||Util.equalsIgnoreCase(componentKey,"TextArea");
		if(Util.null2String(com.zalmevel.common.mybatis.util.DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())){
			fieldName = fieldName + "::text";
			characters.add("?::text");
		}else{
			characters.add("?");
		}
		characters.add("'%'");
		for(int i=0;i<fieldValues.length;i++){
			if(fieldValues[i]==null || "".equals(fieldValues[i])){
				continue;
			}
			boolean containsSpecialChar = SqlEscapeUtil.containsSpecialChar(fieldValues[i]);

            if(i==fieldValues.length-1){
                sqlWhere+=fieldName+likeString+ebuilderDBUtil.likeCharactersJoin(characters);
                if (containsSpecialChar){
                    sqlWhere+=" escape '/' ";
                }
            }else{
                sqlWhere+=fieldName+likeString+ebuilderDBUtil.likeCharactersJoin(characters);
                if (containsSpecialChar){
                    sqlWhere+=" escape '/' ";
                }
                sqlWhere+=type;
            }
            if(paramsMap!=null) {
                dealParamsMap(paramsMap,containsSpecialChar ? SqlEscapeUtil.likeEscape(fieldValues[i],'/') : fieldValues[i]);
            }

		}
		sqlWhere+=") ";
		return sqlWhere;
	}

	/**
	 * Returns the top-search filter fields that have a value in params, plus every entry of fields
	 * keyed by fieldId. When ids collide, the first entry of fields wins and replaces the
	 * filter-field entry.
	 */
	public List<Map<String, Object>> addAssParamsForTopSearch(List<Map<String, Object>> fields, Map<String, Object> params,String tenantKey, Virtualform virtualform,Long objId) {

		Map<Long, Map<String, Object>> target = new HashMap<>();
		List<Map<String, Object>> filterFieldsForTop  = rightSqlDao.getFilterFieldsForTop(objId,tenantKey);
		Map<String, Object> commonSearchFields =SearchParamUtil.getCommonSearchFields(params);
		for(Map<String,Object> stringObjectMap:filterFieldsForTop){
			//如果param顶部搜索参数 里边有对应的字段 需要将字段name id返回
			long fieldId = Util.getLongValue(Util.null2String(stringObjectMap.get("fieldId")));
			String number = StringUtils.toString(stringObjectMap.get("number"));
			String fieldName = StringUtils.toString(stringObjectMap.get("fieldName"));
			// A number other than "0" means the column is named field_<number>, for example
			// field_12, instead of using the stored field name.
			if (!"0".equals(number)) {
				fieldName = "field_" + number;
			}
			String isContainsStr = fieldName;
			if(virtualform!=null){
				// Virtual forms prefix the key that is looked up in the search parameters, so the
				// key must carry the same prefix.
				isContainsStr = virtualFormUtil.getPreFixByFieldId(Util.null2String(fieldId),virtualform,tenantKey)+isContainsStr;
			}
			if(commonSearchFields.containsKey(isContainsStr)){
				target.put(fieldId,stringObjectMap);
			}
			// This merge does not depend on the current loop entry. It reruns on every pass and
			// has no effect when no filter fields exist.
			if (CollectionUtils.isNotEmpty(fields)&&CollectionUtils.isNotEmpty(filterFieldsForTop)) {
				target.putAll(fields.stream().collect(Collectors.toMap(e ->Util.getLongValue(StringUtils.toString(e.get("fieldId"))), e -> e, (e1, e2) -> e1)));
			}
		}
		List<Map<String,Object>> res = new ArrayList<>(target.values());
		return res;
	}

	public List<Map<String, Object>> addAssParamsForTopSearch(List<Map<String, Object>> fields, Map<String, Object> params,String tenantKey, Virtualform virtualform) {

		// A missing or non-numeric listId throws NumberFormatException before the not-found check
		// runs.
		Long listId = Long.parseLong(StringUtils.toString(params.get("listId")));
		com.zalmevel.ebuilder.form.common.entity.list.List selectByPrimaryKey = rightSqlDao.selectByPrimaryKey(listId);
		if(Util.isEmpty(listId) || selectByPrimaryKey == null){
			throw new NoSuchFormOrListException();
		}
		Long objId = selectByPrimaryKey.getObjId();
		return addAssParamsForTopSearch(fields,params,tenantKey,virtualform,objId);
	}

	/***
	 *递归获取当前部门所有子部门id
	 * @param departmentId
	 * @param tenantKey
	 * @return
	 */
	public String getDepartmentTreeStr(String departmentId, String tenantKey) {
		// Returns the descendant ids, each followed by a comma, for example "5,7,8,". The given
		// department itself is left out. Recursion depth follows the depth of the tree.
		String str = "";
		List<Map<String, Object>> list = conditionEditorDao.executeHrmDeptSql(tenantKey,departmentId);
		for (Map<String, Object> map : list) {
			String id = StringUtils.toString(map.get("id"));
			str += id + ",";
			str += getDepartmentTreeStr(id, tenantKey);
		}
		return str;
	}

	/**
	 * 判断是否是时间格式 HH:mm:ss
	 * @param timeString
	 * @return
	 */
	public static boolean isTimeFormat(String timeString)  {
		// HH:mm:ss is tried first, then HH:mm. Parsing is lenient and accepts a valid prefix, so
		// "12:30abc" also counts as a time.
		Date date=null;
		//注意format的格式要与日期String的格式相匹配
		SimpleDateFormat formatterForSecond = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		try {
			date = formatterForSecond.parse(timeString);
		} catch (ParseException e) {}
		try {
			if (Util.isEmpty(date)) {
				date = formatter.parse(timeString);
			}
		} catch (ParseException e) {

		}
		return date!=null;
	}

	/**
	 * 获取搜索条件sql
	 * @param filterCondition
	 * @param params
	 * @param user
	 * @return
	 */
	public String getChartConditionSql(Object filterCondition, Map<String, Object> params, SimpleEmployee user) {
		String conditionSqlNew = "";
		if(filterCondition instanceof Map){
			Map<String,Object> temp = (Map<String,Object>) filterCondition;
			String tablePrefix = "ebdf_data.";
			Long objId = Util.getLongValue(Util.null2String(params.get("objId")), 0L);
			//提取条件map
			Object conditionValue = "";
			// Only the value of the last entry in the map's iteration order is used.
			Iterator<Map.Entry<String, Object>> iterator = temp.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String,Object> entry = iterator.next();
				conditionValue = entry.getValue();
			}
			if(conditionValue instanceof Map){
				//根据筛选条件拼接过滤数据的sql
				conditionSqlNew = conditionUtil.getConditionSqlNew(StringUtils.toString(objId),(Map<String,Object>)conditionValue,user.getTenantKey(),tablePrefix,null);
			}
		}
		// Cuts off the tenant filter that the condition builder adds at the end, together with
		// everything after its last occurrence.
		if(!"".equals(conditionSqlNew) && conditionSqlNew.indexOf("and TENANT_KEY")>-1)
			conditionSqlNew = conditionSqlNew.substring(0,conditionSqlNew.lastIndexOf("and TENANT_KEY"));
		return conditionSqlNew;
	}

    /**
     * 操作符类型是属于/不属于、包含/不包含
     */
    public static boolean isInFieldConditionType(FilterConditionTypeEnum fieldConditionType) {
        // in/notIn and include/notInclude take a list of values.
        return fieldConditionType == FilterConditionTypeEnum.in || fieldConditionType == FilterConditionTypeEnum.notIn
                || fieldConditionType == FilterConditionTypeEnum.include
                || fieldConditionType == FilterConditionTypeEnum.notInclude;
    }

    /**
     * 操作符类型是空不空
     */
    public static boolean isNullFieldConditionType(FilterConditionTypeEnum fieldConditionType) {
        // isNull and isNotNull need no value.
        return fieldConditionType == FilterConditionTypeEnum.isNull
                || fieldConditionType == FilterConditionTypeEnum.isNotNull;
    }

    /**
     * 操作符类型是等不等或介于
     */
    public static boolean isEqFieldConditionType(FilterConditionTypeEnum fieldConditionType) {
        // between is grouped with eq and notEq.
        return fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq
                || fieldConditionType == FilterConditionTypeEnum.between;
    }

    public String getListGroupSql(Long listGroupField, String groupOptionId, SimpleEmployee user,
                                  Virtualform virtualform, Map<String, Field> objFieldsMap) {
        String sql = " ";
        String tenantKey = user.getTenantKey();
        // With no group field or option, a single space is returned, so callers can always
        // concatenate the result.
        if (Util.isEmpty(listGroupField) || Util.isEmpty(groupOptionId)) {
            return sql;
        }
        boolean isVirtualform = virtualform != null;
        /** 构建表单分组字段条件  **/
        Field field = objFieldsMap.get(StringUtils.toString(listGroupField));
        // This rewrites the Field held in objFieldsMap, so the new name stays on the shared
        // object. A non-system field with number 7 becomes "field_7".
        if (!ListComponentKeyUtil.isSysField(field.getId())) {
            field.setName("field_" + field.getNumber());
        }
        // For a virtual form the table prefix returned for this field id is put in front of the
        // column name as well.
        if (isVirtualform) {
            field.setName(virtualFormUtil.getPreFixByFieldId(StringUtils.toString(field.getId()), virtualform, user.getTenantKey()) + field.getName());
        }
        String preFix = "ebdf_data.";
        if (virtualform != null) {
            preFix = virtualFormUtil.getPreFixByFieldId(StringUtils.toString(field.getId()), virtualform, user.getTenantKey()) + ".";
        }
        // The option id "-2" makes getOptionsSql build its null-matching branch with no option
        // list. Any other id is matched as a single option.
        boolean orNull = ("-2").equals(groupOptionId);
        if (orNull) {
            sql = getOptionsSql(tenantKey, Collections.emptyList(), field, preFix, orNull);
        } else {
            sql = getOptionsSql(tenantKey, Collections.singletonList(groupOptionId), field, preFix, false);
        }

        // The condition is wrapped as " and ( ... ) " so it can be appended straight after an
        // existing where clause. An empty result is left unwrapped.
        if (Util.isNotEmpty(sql)) {
            sql = " and ( " + sql + " ) ";
        }
        return sql;
    }

    /**
     * The aliases t_log and form_datalogs come from the joins built by getReadLogSql, so the
     * matching readState digit must have been passed there. Type "2" also tests t_log, because the
     * "2" join only keeps records updated by others after the user's last read.
     */
    public String getReadLogByType(String tableName, String type, SimpleEmployee employee) {
        String logSql = "";
        ebuilderDBUtil.getIsNullFun();
        // Type "0" keeps records found by join 0, "1" keeps those with no read row, and "2" keeps
        // those found by join 2.
        if ("0".equals(type)) {//已阅
            logSql = " t_log.trtargetid is not null ";
        } else if ("1".equals(type)) {//未阅
            logSql = "  form_datalogs.id is null ";

        } else if ("2".equals(type)) {//更新未阅
            logSql = " t_log.trtargetid is not null";
        }
        return logSql;
    }

    @Deprecated
    public String getReadLogSql(SimpleEmployee user, Map<String, Object> params) {
        // This overload always throws NotImplementedException; the objId and readState overload
        // builds the joins.
        throw new NotImplementedException();
    }

    public String getReadLogSql(SimpleEmployee user, Long objId, String readState) {
        String logSql = "";
        if (Util.isEmpty(readState)) {
            return logSql;
        }
        String datalogTableName = ebFormDataLogComponent.getDatalogTableName(objId, UserUtils.getCurrentEmp());
        // readState may hold several digits, and each digit appends its own left join in the order
        // 0, 1, 2. Join "0" keeps records whose latest read or insert by this user has no later
        // update by another user, either because there is no such update or because the read id is
        // higher than the update id.
        if (readState.contains("0")) {
            logSql +=
                    " left join( select trtargetid from " +
                            "( select  max(a.id) as trid ,a.targetid trtargetid,a.log_operator trlogoperator from " + datalogTableName + " a,ebdf_data b " +
                            "where  b.obj_id =" + objId + " and b.tenant_key = '" + user.getTenantKey() + "' and (a.operatetype = 'read' or " +
                            " a.operatetype = 'insert')  and a.log_operator = " + user.getEmployeeId() + " and a.targetid =b.id " +
                            "group by targetid,log_operator" + " ) tr" + " left join" +
                            " (  select max(a.id) as tuid " +
                            ",a.targetid tutargetid,a.log_operator tulogoperator from " + datalogTableName + " a,ebdf_data b " +
                            "where  b.obj_id =" + objId + " and b.tenant_key = '" + user.getTenantKey() + "' and a.operatetype = 'update' " +
                            "and a.log_operator !=" + user.getEmployeeId() + " and a.targetid =b.id " +
                            "group by targetid,log_operator" + " ) tu" + " on tr.trtargetid=tu.tutargetid" +
                            " where" + "    (tu.tuid is null" + " " + " or tr.trid>tu.tuid)" + " " +
                            ") " + "t_log" + " " +
                            " on ebdf_data.id =t_log.trtargetid";
        }
        // Join "1" matches any read, markread or insert row by this user. Records with no such row
        // get a null form_datalogs.id, which is what the unread filter tests.
        if (readState.contains("1")) {
            logSql += " left join " + datalogTableName + " form_datalogs" +
                    " on form_datalogs.targetid = ebdf_data.id" +
                    " and form_datalogs.log_operator = " + user.getEmployeeId() +
                    " and (form_datalogs.operatetype = 'read' or form_datalogs.operatetype = 'markread' or form_datalogs.operatetype = 'insert')" +
                    " and form_datalogs.tenant_key = '" + user.getTenantKey() + "' ";
        }
        // Join "2" is the reverse of "0": it keeps only records where another user's latest update
        // id is higher than this user's latest read or insert id.
        if (readState.contains("2")) {
            logSql += " left join( select trtargetid from " +
                    "( select  max(a.id) as trid ,a.targetid trtargetid,a.log_operator trlogoperator from " + datalogTableName + " a,ebdf_data b " +
                    "where b.obj_id =" + objId + " and b.tenant_key = '" + user.getTenantKey() + "' and (a.operatetype = 'read' or " +
                    " a.operatetype = 'insert') and a.log_operator = " + user.getEmployeeId() +
                    " and a.targetid =b.id group by targetid,log_operator" + " ) tr" + " left join" +
                    " ( " +
                    "select max(a.id) as tuid ,a.targetid tutargetid,a.log_operator tulogoperator from " + datalogTableName + " a,ebdf_data b " +
                    "where b.obj_id =" + objId + " and b.tenant_key = '" + user.getTenantKey() + "' and a.operatetype = 'update' " +
                    "and a.log_operator !=" + user.getEmployeeId() +
                    " and a.targetid =b.id group by targetid,log_operator" + " ) tu" +
                    " on tr.trtargetid=tu.tutargetid " + " where " +
                    " (tu.tuid is not null" + " " + " and  tr.trid<tu.tuid)" + " " + " ) t_log" +
                    " on ebdf_data.id =t_log.trtargetid ";

        }
        return logSql;
    }

    /**
     * If the list is not empty and has no entry with fieldId "15", a single-select classification
     * field is appended to the caller's list in place. An empty or null list is returned
     * untouched.
     */
    private List<Map<String, Object>> checkFields(List<Map<String, Object>> fields, Map<String, Object> params) {
        checkSearchParams(params);
        if (CollectionUtils.isNotEmpty(fields)) {
            boolean anyMatch = fields.stream().anyMatch(fieldMap -> {
                String fieldId = Util.null2String(fieldMap.get("fieldId"));
                return "15".equals(fieldId);
            });
            if (!anyMatch) {
                Map<String, Object> classificationField = new HashMap<>();
                classificationField.put("fieldName", "classification");
                classificationField.put("showName", SystemEnv.getHtmlLabelName(190250L, "密级"));
                classificationField.put("type", "Select");
                classificationField.put("objId", "0");
                classificationField.put("fieldId", "15");
                classificationField.put("number", "0");
                classificationField.put("multiSelect", false);
                fields.add(classificationField);
            }
        }
        return fields;
    }

    /**
     * True only for a batch edit whose search includes the classification field.
     */
    private boolean checkSearchParams(Map<String, Object> params) {
        // 是否为批量编辑且条件中有密级字段
        boolean batchEdit = ParamUtil.isBatchEdit(params);
        boolean searchClassification = ParamUtil.isSearchClassification(params);
        return batchEdit && searchClassification;
    }

    /**
     * Index 1 is expected to hold a list of maps with an "id" key. The ids are joined with commas
     * and the trailing comma is dropped, so ids 1 and 2 give "1,2". A list of size 1 or less gives
     * "".
     */
    public String getEmployeeDefault(List idDataValues) {
        String tempValue = "";
        if (idDataValues.size() > 1) {
            if (idDataValues.get(1) instanceof List) {
                List chooseEmp = (List) idDataValues.get(1);
                for (Object o : chooseEmp) {
                    if (o instanceof Map) {
                        tempValue += Util.null2String(((Map<String, Object>) o).get("id")) + ",";
                    }
                }
            }
            if (tempValue.endsWith(",")) {
                tempValue = tempValue.substring(0, tempValue.length() - 1);
            }
        }
        return tempValue;
    }

    public String handleEmployeeCondValue(List idDataValues, SimpleEmployee user) {
        String dateScope = Util.null2String(idDataValues.get(0));
        // EmployeeRelation.valueOf throws IllegalArgumentException for a name that is not a
        // constant, including an empty string. Only chooseEmp passes the picked ids on.
        String tempValue = EmployeeRelation.valueOf(dateScope) == EmployeeRelation.chooseEmp ? getEmployeeDefault(idDataValues) : "";
        return ebuilderConditionService.getEmployeeValues(EmployeeRelation.valueOf(dateScope), tempValue, user);
    }

    /**
     * These are the option names handleDateCondValue recomputes relative to the current date.
     */
    private final String[] dynamicDateValue = {"today", "yesterday", "tomorrow", "thisWeek", "lastWeek", "nextWeek",
            "thisMonth", "lastMonth", "nextMonth", "thisSeason", "lastSeason", "nextSeason", "thisYear", "firstHalfYear",
            "nextHalfYear", "lastYear", "nextYear"};

    /**
     * The date option is read from index 2, so the list needs at least three entries. Dynamic
     * options and custom variables replace the list with the computed [start, end, scope];
     * anything else is returned unchanged.
     */
    public List handleDateCondValue(List idDataValues) {
        String dateOptionValue = Util.null2String(idDataValues.get(2));
        List<String> dynamicDateValueList = new ArrayList<>(Arrays.asList(dynamicDateValue));
        if (dynamicDateValueList.contains(dateOptionValue) || dateOptionValue.contains("customOpt_")) {
            return getDateDefaultValue(dateOptionValue, "");
        }
        return idDataValues;
    }

    /**
     * The result always has three entries: start, end and the scope itself. An unmatched scope, or
     * "allDate", leaves start and end as empty strings.
     */
    public List<String> getDateDefaultValue(String dateScope, String customDateValue) {
        List<String> defaultValueList = new ArrayList<>();
        String startVal = "";
        String endVal = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        DateConstant dateConstant = null;
        // Each scope sets start and end from the date helpers; helpers that return "start,end" are
        // split into the two bounds.
        if (DateScopeEnum.TODAY.getName().equals(dateScope)) {//今天
            startVal = DateUtil.getCurrDate();
            endVal = startVal;
        } else if (DateScopeEnum.YESTERDAY.getName().equals(dateScope)) {//昨天
            startVal = DateUtil.getYesterday();
            endVal = startVal;
        } else if (DateScopeEnum.TOMORROW.getName().equals(dateScope)) {//明天
            startVal = DateUtil.getTomorrow();
            endVal = startVal;
        } else if (DateScopeEnum.THIS_WEEK.getName().equals(dateScope)) {
            startVal = DateUtil.getFirstDayOfWeek();
            endVal = DateUtil.getLastDayOfWeek();
        } else if (DateScopeEnum.LAST_WEEK.getName().equals(dateScope)) {
            // getLastWeek and getNextWeek return "start,end", which is split into the two bounds.
            String[] val = DateUtil.getLastWeek().split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.NEXT_WEEK.getName().equals(dateScope)) {
            String[] val = DateUtil.getNextWeek().split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.THIS_MONTH.getName().equals(dateScope)) {
            startVal = sdf.format(DateUtil.getFirstDayOfMonth());
            endVal = sdf.format(DateUtil.getLastDayOfMonth());
        } else if (DateScopeEnum.LAST_MONTH.getName().equals(dateScope)) {
            dateConstant = DateConstant.LAST_MONTH;
            // DateConstant values read with FuncType.EQ also come back as "start,end".
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.NEXT_MONTH.getName().equals(dateScope)) {
            dateConstant = DateConstant.NEXT_MONTH;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.THIS_SEASON.getName().equals(dateScope)) {
            dateConstant = DateConstant.CURR_SEASON;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.LAST_SEASON.getName().equals(dateScope)) {
            Calendar today = Calendar.getInstance();
            int month = today.get(Calendar.MONTH) + 1;
            // Quarter of the current month minus one, wrapping to 4. For example, month 2 gives
            // quarter 1, and the previous quarter is quarter 4 of the previous year.
            int season = ((month - 1) / 3 + 1) - 1;
            int offsetYear = 0;
            if (season <= 0) {
                season = 4;
                offsetYear = -1;
            }
            startVal = DateUtil.getSeasonStart(season, offsetYear);
            endVal = DateUtil.getSeasonEnd(season, offsetYear);
        } else if (DateScopeEnum.NEXT_SEASON.getName().equals(dateScope)) {
            Calendar today = Calendar.getInstance();
            int month = today.get(Calendar.MONTH) + 1;
            // Quarter of the current month plus one, wrapping to 1. For example, month 11 gives
            // quarter 4, then 5, which becomes quarter 1 of the next year.
            int season = ((month - 1) / 3 + 1) + 1;
            int offsetYear = 0;
            if (season > 4) {
                season = 1;
                offsetYear = 1;
            }
            startVal = DateUtil.getSeasonStart(season, offsetYear);
            endVal = DateUtil.getSeasonEnd(season, offsetYear);
        } else if (DateScopeEnum.THIS_YEAR.getName().equals(dateScope)) {
            dateConstant = DateConstant.CURR_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.FIRST_HALF_YEAR.getName().equals(dateScope)) {
            // Half years use fixed month-day bounds on the current year: 01-01 to 06-30 and 07-01
            // to 12-31.
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-06-30";
        } else if (DateScopeEnum.NEXT_HALF_YEAR.getName().equals(dateScope)) {
            String year = DateUtil.getCurrentYear();
            startVal = year + "-07-01";
            endVal = year + "-12-31";
        } else if (DateScopeEnum.LAST_YEAR.getName().equals(dateScope)) {
            dateConstant = DateConstant.LAST_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if (DateScopeEnum.ALL_DATE.getName().equals(dateScope)) {//所有日期

        } else if (DateScopeEnum.CUSTOM_DATE.getName().equals(dateScope)) {//自定义
            // customDateValue is "start,end". A single value fills only the start and leaves the
            // end empty.
            String[] val = customDateValue.split(",");
            startVal = val[0];
            if (val.length > 1) {
                endVal = val[1];
            }
        } else if (DateScopeEnum.NEXT_YEAR.getName().equals(dateScope)) {
            dateConstant = DateConstant.NEXT_YEAR;
            String[] val = dateConstant.getValue(FuncType.EQ.value()).split(",");
            startVal = val[0];
            endVal = val[1];
        } else if ("year".equals(dateScope)) {//当前年
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-12-31";
        } else if ("halfYear".equals(dateScope)) {//当年上半年
            String halfYear = DateUtil.getCurrentYear();
            startVal = halfYear + "-01-01";
            endVal = halfYear + "-06-30";
        } else if ("quarter".equals(dateScope)) {//当年第一季度
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-03-31";
        } else if ("month".equals(dateScope)) {//当年一月
            String year = DateUtil.getCurrentYear();
            startVal = year + "-01-01";
            endVal = year + "-01-31";

        } else if (dateScope.contains("customOpt_")) {//自定义变量

            // The text after the "customOpt_" marker is the variable name passed to
            // SystemVariableParser. A parsed value with a comma is read as "start,end", otherwise
            // it is used as both bounds.
            String[] dateScopes = Util.null2String(dateScope).split("customOpt_");
            // For "customOpt_X" the part after the marker, X, is handed to SystemVariableParser.
            String value = SystemVariableParser.parse(dateScopes[1]);
            if (value.contains(",")) {
                String[] values = value.split(",");
                startVal = values[0];
                endVal = values[1];
            } else {
                startVal = value;
                endVal = value;
            }
        }
        defaultValueList.add(startVal);
        defaultValueList.add(endVal);
        defaultValueList.add(dateScope);
        return defaultValueList;
    }

    @Deprecated
    public String getLikeStr() {
        // Delegates with no escape clause.
        return getLikeStr(false);
    }

    /**
     * 拼接 like 匹配串，containsSpecialChar 为 true 时追加转义符
     */
    public String getLikeStr(boolean containsSpecialChar) {
        // The pattern is joined with CharactersJoin, while getStringSqlWhere joins its pattern
        // with likeCharactersJoin.
        List<String> characters = new ArrayList<String>();
        characters.add("'%'");
        // Under PostgreSQL the bound parameter is cast to text so it can be concatenated with the
        // '%' literals.
        if (Util.null2String(DatabaseUtil.getDatabaseId()).equals(DbType.POSTGRE_SQL.getDb())) {
            characters.add("?::text");
        } else {
            characters.add("?");
        }
        characters.add("'%'");
        // The three parts form '%' + value + '%', giving a contains-match for the bound parameter.
        String likeStr = ebuilderDBUtil.CharactersJoin(characters);
        if (containsSpecialChar) {
            // With escape '/', the caller must prefix any literal %, _ or / in the bound value
            // with '/'.
            likeStr = likeStr + " escape '/' ";
        }
        return likeStr;
    }
}
