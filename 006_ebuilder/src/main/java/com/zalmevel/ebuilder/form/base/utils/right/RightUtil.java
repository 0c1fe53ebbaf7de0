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

@Component
public class RightUtil {
	//条件列表缓存
	public static final ThreadLocal<List<ListFilter>> advanceFilterListForListGroup = new ThreadLocal<List<ListFilter>>();
	public static final ThreadLocal<List<Map<String,Object>>> filterListForListGroup = new ThreadLocal<List<Map<String,Object>>>();
	public static final Pattern blankPattern = Pattern.compile("^\\s*$");
	public static final Pattern commaPattern = Pattern.compile("^,*$");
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

	public String getAdvanceConditionSql(Map<String, Object> params, Long listId, SimpleEmployee user, String type, List<Map<String, Object>> paramsMap,Virtualform virtualform,Boolean includeDetailField) {
		StringBuilder advanceConditionSql = new StringBuilder();

		String openSource = Util.null2String(params.get("openSource"));
		String isMobile = Util.null2String(params.get("isMobile"));
		List<ListFilter> quickSearchList = null;
		List<ListFilter> advanceSearchList = null;
		
		List<ListFilterSet> listFilterSetsByList = null;
		Map<Long, List<ListFilterSet>> listFilterSetsGroup = new HashMap<>();
		List<Map<String, String>> detailConditionSqlList;
		
		com.zalmevel.ebuilder.form.common.entity.list.List list = objDao.getListById(listId);
        
		//判断列表是否存在
		if(Util.isEmpty(list)){
			throw new NoSuchFormOrListException();
		}
		
		String tempType = " and ";
		if ("or".equals(type)) {
			tempType = " or ";
		}

		String tenantkey = user.getTenantKey();
		String isAdvance = "0";// 是否高级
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
				List<ListFilter> advanceSearchListForOther = reconbineFilter.recombineFilterList(list.getObjId(), advanceSearchList, listId, user,isMobile);
				advanceSearchList.addAll(advanceSearchListForOther);
				advanceSearchList = complexFieldHelper.fillComboChildListFilters(advanceSearchList,tenantkey);
			}
			advanceFilterListForListGroup.set(new ArrayList<ListFilter>(advanceSearchList));
		}

		Map<String, Object> groupCustomParams = getGroupCustomParams(params,tenantkey, listId);
		
	    List<ListGroupSet> groupCustomSets = getGroupCustomSets(listId,tenantkey);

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
		Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);//高级搜索的高级条件
		if (Util.isNotEmpty(advanceSearchListSorted) || Util.isNotEmpty(groupCustomSets)) {
			int count = 0;
			String vPreFix = "ebdf_data.";
			if(virtualform != null) {
				vPreFix = "left".equals(virtualform.getJoinType())?"t1":"t2";
				vPreFix = vPreFix + ".";
			}
			listFilterSetsByList = rightSqlDao.getListFilterSetByListId(listId, tenantkey);
			if(Util.isNotEmpty(listFilterSetsByList)) {
				listFilterSetsGroup = Util.toGroup(listFilterSetsByList, ListFilterSet::getFilterId, false);
			}
			detailConditionSqlList = new ArrayList<Map<String,String>>();
			for (ListFilter quickSearch : advanceSearchListSorted) {
				
				String fieldId = Util.null2String(quickSearch.getFieldId());
				String number = Util.null2String(quickSearch.getNumber());
				String config = Util.null2String(quickSearch.getConfig());
				if(StringUtils.isEmpty(number)){
					number = fieldId;
				}
				StringBuilder detailSql = new StringBuilder("select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id from FORMDATA_DETAIL" + " where " + "FORMDATA_DETAIL.FIELD_ID" + " = " + fieldId + " and (");
				String fieldType = StringUtils.toString(quickSearch.getFieldType());
				if (SystemFieldEnum.id.getFieldId().equals(Util.getLongValue(fieldId))) {
					fieldType = "String";
				}

				String componentKey = Util.null2String(quickSearch.getComponentKey());
				String fieldName = Util.null2String(quickSearch.getFieldName());
				boolean multiSelect = Boolean.parseBoolean(StringUtils.toString(quickSearch.getMultiSelect()));
				String subFormId = StringUtils.toString(quickSearch.getSubFormId());
				Long filterId = quickSearch.getId();
				boolean isDetailField = StringUtils.isNotBlank(subFormId);
				if(!includeDetailField && StringUtils.isNotBlank(subFormId)){
					continue;
				}
				int optionEnable = quickSearch.getOptionEnable();
				if (!"0".equals(number)) {
					if(StringUtils.isEmpty(subFormId)){
						fieldName = "field_" + number;
					}else{
						fieldName = "field_" + fieldName;
					}
				}
				String isContainsStr = fieldName;
				String preFix = "ebdf_data";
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

				if (commonSearchFields.containsKey(isContainsStr)) {
					String valueString = StringUtils.toString(commonSearchFields.get(isContainsStr));
					//只处理前端搜索框带的{}值
					if(!valueString.contains("{")){
					    continue;
					}
					String fieldValue = "";
					if(optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))  && Util.isNotEmpty(filterId)){
						optionEnable = listSearchConfigServiceUtil.getOptionEnableForEmployee(filterId,list.getObjId(),tenantkey,"Employee",optionEnable);
					}
					if (commonSearchFields.get(isContainsStr) instanceof List) {
						List dataValues = (List) commonSearchFields.get(isContainsStr);
						for (int index = 0; index < dataValues.size(); index++) {
							StringBuilder advanceConditionSqlForField = new StringBuilder();
							Map datavalue = (Map) dataValues.get(index);
							fieldValue = "";
							if (datavalue.get(isContainsStr) instanceof List) {
								List idDataValues = (List) datavalue.get(isContainsStr);
								if(optionEnable == 1 && (Util.equalsIgnoreCase("Date",componentKey) || Util.equalsIgnoreCase("DateComponent",componentKey))  &&  idDataValues.size() ==3){
									idDataValues = handleDateCondValue(idDataValues);
								}
								if(optionEnable == 1 && ("Employee".equalsIgnoreCase(componentKey) || fieldId.equals("2") || fieldId.equals("6") || fieldId.equals("102") || fieldId.equals("106"))) {
								    if(CollectionUtils.isNotEmpty(idDataValues)) {
								        fieldValue = handleEmployeeCondValue(idDataValues, user);
								    }
								}else if(ComponentKeyAndDesc.isCascadeField(componentKey)){
									//级联组件处理
									CascaderFieldServiceImpl cascaderFieldService = (CascaderFieldServiceImpl) FieldManager.buildFieldService(componentKey);
									fieldValue = cascaderFieldService.buildLastIdFieldValue(fieldValue,idDataValues);
								}else if (ComponentKeyAndDesc.FileComponent.getComponentKey().equals(componentKey) || ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(componentKey)) {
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
									fieldValue = StringUtils.toString(datavalue.get(isContainsStr));
								}
							} else {
								fieldValue = StringUtils.toString(datavalue.get(isContainsStr));
							}
							fieldValue = PhysicalTableUtil.cutoffFieldValue(fieldValue, Util.null2String(list.getObjId()));
							FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum.getFilterConditionTypeEnum(StringUtils.toString(datavalue.get(isContainsStr + "_condition_type")));
							
							if(!"".equals(fieldValue) || (fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType == FilterConditionTypeEnum.isNotNull)){
								if (isDetailField) {
									preFix = "FORMDATA_DETAIL";
									fieldName = "CONTENT";
								}
								if (fieldValue.contains("[")) {//去掉两端的中括号
									fieldValue = fieldValue.replace("[", "").replace("]", "");
								}
								if (fieldName.contains(preFix + ".")) {
									fieldName = fieldName.replace(preFix + ".", "");
								}
								if(!multiSelect && !ComponentKeyUtil.isDoMultiSelect(componentKey)){
									if("Number".equals(fieldType)){
										fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.between);
										if (fieldConditionType == FilterConditionTypeEnum.isNull||fieldConditionType == FilterConditionTypeEnum.isNotNull) {
											String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
											detailSql.append(fieldCondition);
											advanceConditionSqlForField.append(tempType).append(fieldCondition);
										}else if(fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq||fieldConditionType == FilterConditionTypeEnum.gt||fieldConditionType == FilterConditionTypeEnum.lt){
											String fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey() + fieldValue;
											detailSql.append(fieldCondition);
											advanceConditionSqlForField.append(tempType).append(fieldCondition);
										}
										else {
											fieldName = ConditionBaseParser.converDbFieldColumn(preFix + "." + fieldName, fieldType);
											if(!fieldValue.contains("{") && optionEnable != 1){
												if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName.replace(preFix + ".", ""))
														&& (fieldConditionType == FilterConditionTypeEnum.like || fieldConditionType == FilterConditionTypeEnum.notLike)) {
													advanceConditionSqlForField.append(getStringSqlWhere(tempType, fieldName, fieldValue, paramsMap, fieldConditionType));
												}else {
												    if("id".equals(fieldName.replace(preFix + ".", ""))){
												        fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0)));
                                                    }
													String fieldCondition = fieldName + "=" +  fieldValue;
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(tempType).append(fieldCondition);
												}
											} else {
												String minValue = "", maxValue = "";
												if(fieldValue.contains("{")){
													Map numberValueMap = (Map) JSONObject.parseObject(JSONObject.toJSONString(datavalue.get(isContainsStr)), Map.class);
													minValue = Util.null2String(numberValueMap.get("min"));
													maxValue = Util.null2String(numberValueMap.get("max"));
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
												if(fieldValues.length==3 && "allDate".equalsIgnoreCase(Util.null2String(fieldValues[2]))){
													allDate = true;
												}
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
													String fieldCondition = preFix + "." + fieldName + ">='" + leftValue + "'";
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(fieldCondition);
												}
												if (!Util.isEmpty(rightValue)) {
													String tempString = " and ";
													if (Util.isEmpty(leftValue)) {
														tempString = "";
													}
													String fieldCondition = tempString + preFix + "." + fieldName + "<='" + rightValue + "'";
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
												String fieldCondition = preFix + "." + fieldName + "=" + "'" + fieldValue + "'";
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
												if (!isTimeFormat(leftValue) || !isTimeFormat(rightValue)) {
                                                    continue;
												}
												if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
													advanceConditionSqlForField.append(tempType).append("(");
												}
												if (!Util.isEmpty(leftValue)) {
													String fieldCondition = ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + ">=" + ebuilderDBUtil.StringToDate("'" + leftValue + "'", dateFormat);
													detailSql.append(fieldCondition);
													advanceConditionSqlForField.append(fieldCondition);
												}
												if (!Util.isEmpty(rightValue)) {
													String tempString = " and ";
													if (Util.isEmpty(leftValue)) {
														tempString = "";
													}
													String fieldCondition = tempString + ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + "<=" + ebuilderDBUtil.StringToDate("'" + rightValue + "'", dateFormat);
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
											if("TextArea".equals(componentKey)){				
												detailSql = new StringBuilder("select formdata_detail.FORM_DATA, data_index, sub_form_id from FORMDATA_DETAIL" + " left join FORMDATA_TEXT on formdata_detail.id = FORMDATA_TEXT.data_details where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and ");
												detailSql.append(getStringSqlWhere("", "FORMDATA_TEXT.CONTENT", fieldValue, componentKey, paramsMap, fieldConditionType,false)).append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType));
											} else {
												detailSql.append(getStringSqlWhere("", "FORMDATA_DETAIL.CONTENT", fieldValue, componentKey, paramsMap, fieldConditionType,false)).append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType)).append(")");
											}
										} else {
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
													} 													
													advanceConditionSqlForField.append(")) ");
												}	
											}else if ("TextArea".equals(componentKey)) {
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
												advanceConditionSqlForField.append(getStringSqlWhere(tempType, preFix + "." + fieldName, fieldValue, componentKey, paramsMap, fieldConditionType,false));
											}
										}
									}else if("9".equals(fieldId) || "109".equals(fieldId) || "8".equals(fieldId) || "108".equals(fieldId)  || "2".equals(fieldId)||"102".equals(fieldId)  || "6".equals(fieldId)||"106".equals(fieldId) || "15".equals(fieldId) ){
										fieldConditionType = Util.emptyOr(fieldConditionType, FilterConditionTypeEnum.in);
									    String fieldCondition =  " ("+preFix + "." + fieldName+fieldConditionType.getSqlKey();
										if(isInFieldConditionType(fieldConditionType)){
											fieldCondition += " (" + fieldValue + ") ";
											if(fieldConditionType == FilterConditionTypeEnum.notIn || fieldConditionType ==FilterConditionTypeEnum.notInclude ){
												fieldCondition += " or " +preFix + "." + fieldName+" is null ";
											}  
										}else if(isEqFieldConditionType(fieldConditionType)){
											fieldCondition += fieldValue;
										}
										fieldCondition += ")";
										advanceConditionSqlForField.append(tempType).append(fieldCondition);
									}else if("14".equals(fieldId)){
										String fieldCondition = getReadLogByType(preFix,fieldValue,user);
										detailSql.append(fieldCondition);
										advanceConditionSqlForField.append(tempType).append(fieldCondition);
									}else {
										fieldConditionType = Util.emptyOr(fieldConditionType,FilterConditionTypeEnum.eq);
										String fieldCondition = "";
										if(fieldConditionType == FilterConditionTypeEnum.isNull || fieldConditionType==FilterConditionTypeEnum.isNotNull){
											fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
										}else if(fieldConditionType == FilterConditionTypeEnum.eq || fieldConditionType == FilterConditionTypeEnum.notEq){
											fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey()+"?";
											//共享表开关组件的条件
											if("Switch".equalsIgnoreCase(componentKey) && !isDetailField){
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
										detailSql = new StringBuilder("select formdata_detail.FORM_DATA, data_index, sub_form_id from formdata_detail" + " left join formdata_option on formdata_detail.id = formdata_option.data_details where FORMDATA_DETAIL.FIELD_ID = " + fieldId + " and FORMDATA_OPTION.OPTION_ID " + fieldConditionType.getSqlKey());
										if (isInFieldConditionType(fieldConditionType) || isEqFieldConditionType(fieldConditionType)) {
											if(ComponentKeyAndDesc.isCascadeField(componentKey)){
												detailSql = new StringBuilder(detailSql.substring(0, detailSql.length() - (" and FORMDATA_OPTION.OPTION_ID" + fieldConditionType.getSqlKey()).length()));
												detailSql = CascaderFieldServiceImpl.buildCascaderDetailSqlWhere(fieldValue, detailSql);
											} else {
												detailSql.append("(").append(fieldValue).append(")").append(getDetailSqlWhere(fieldId, "", "FORMDATA_DETAIL.CONTENT", fieldValue, paramsMap, fieldConditionType));
											}
										}
									} else {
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
					if(switchNull){
						shareTableSwitchNullWhere(advanceConditionSql, tempType,fieldId);
					}else if(FilterConditionTypeEnum.isNull.getId().equals(fieldConditionType)
							|| FilterConditionTypeEnum.notIn.getId().equals(fieldConditionType)
							|| FilterConditionTypeEnum.notInclude.getId().equals(fieldConditionType)){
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
						String preAlias = "d" + (di - 1);
						String alias = "d" + di;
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
					if ("and".equals(type)) {
						detailSql = String.join(" inner join ", detailSqlStrList);
					} else {
						detailSql = String.join(" union all ", detailSqlStrList);
					}
				}
				if (Util.isNotEmpty(detailSql)) {
					if ("and".equals(type)) {
						advanceConditionSql.append(tempType).append(" exists( select 1 from (select d0.FORM_DATA from ").append(detailSql).append(") dte where ebdf_data.form_data_id=dte.FORM_DATA)");
					} else {
						advanceConditionSql.append(tempType).append(" exists( select 1 from (select dt.FORM_DATA from (").append(detailSql).append(") dt ) dte where ebdf_data.form_data_id=dte.FORM_DATA)");
					}
				}
			}
			String customConditionsSql = getCustomConditionsSql(list.getObjId(), tenantkey, groupCustomSets, groupCustomParams, true, vPreFix, params, false, tempType);
			if (Util.isNotEmpty(customConditionsSql)) {
				advanceConditionSql.append(tempType).append(customConditionsSql);
			}
			if(advanceConditionSql.toString().startsWith(tempType)){
				advanceConditionSql = new StringBuilder(advanceConditionSql.substring(tempType.length()));
			}
			if (Util.isNotEmpty(advanceConditionSql.toString())) {
				advanceConditionSql = new StringBuilder(" (" + advanceConditionSql + ")");
			}
		}
		return advanceConditionSql.toString();
	}
}
