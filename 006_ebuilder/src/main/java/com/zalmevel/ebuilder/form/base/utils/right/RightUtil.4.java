package com.zalmevel.ebuilder.form.base.utils.right;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.mybatis.placeholder.interceptor.PlaceholderInterceptor2;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.list.service.impl.IListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.field.VirtualSysFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class RightUtil {
    
    
	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;
	
	
	@Autowired
	private RightSqlDao rightSqlDao;
	
	@Autowired
	private FieldsUtil fieldsUtil;
	
	@Autowired
	@Qualifier("ebuilderform_EbCommonListSearchConfigServiceUtil")
	private IListSearchConfigServiceUtil listSearchConfigServiceUtil;
	
	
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

		Long listId = Long.parseLong(StringUtils.toString(params.get("listId")));
		String openSource = Util.null2String(params.get("openSource"));

		fields = addAssParamsForTopSearch(new ArrayList<>(fields), params, tenantKey, virtualform, list.getObjId());
		
		String from = Util.null2String(params.get("from"));
		String advanceType = Util.null2String(params.get("type"));
		
		String advanceTypeValue = " and ";
		if ("or".equals(advanceType)) {
			advanceTypeValue = " or ";
		}
		StringBuilder filterSqlWhere = new StringBuilder();
		
		List<Map<String, String>> detailConditionSqlList = new ArrayList<>();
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
			
			if (!commonSearchFields.containsKey(isContrinsStr)) {
				continue;
			}
			String fieldValue = "";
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

					fieldValue = PhysicalTableUtil.cutoffFieldValue(fieldValue, Util.null2String(objId));
					// 获取条件查询的操作符
					FilterConditionTypeEnum fieldConditionType = FilterConditionTypeEnum
							.getFilterConditionTypeEnum(StringUtils.toString(datavalue.get(isContrinsStr + "_condition_type")));


					// 非空值情况下才拼接条件
					if (!"".equals(fieldValue) || fieldConditionType == FilterConditionTypeEnum.isNull
							|| fieldConditionType == FilterConditionTypeEnum.isNotNull) {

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
						if (multiSelect ||ComponentKeyUtil.isDoMultiSelect(componentKey)  || ComponentKeyAndDesc.isCascadeField(componentKey)) {
							//过滤掉Select组件类型，并且值为-1
							if ("Select".equals(componentKey) && fieldValue.equals("-1")) {
								continue;
							}
							
							fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
									FilterConditionTypeEnum.in);
							fieldValue = Util.converString(fieldValue);

							if (isDetailField)  {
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
							if ("Number".equalsIgnoreCase(type)) {
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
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
									String fieldCondition = preFix + "." + fieldName
											+ fieldConditionType.getSqlKey() + fieldValue;
									detailSql.append(fieldCondition);
									filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
								} else {
									fieldName = ConditionBaseParser.converDbFieldColumn(preFix + "." + fieldName,
											type);


									// 兼容开启定义属性
									
									if (fieldValue.contains("{") || optionEnable == 1) {
                                        String minValue = "";
                                        String maxValue = "";
                                        if (fieldValue.contains("{")) {

											Map<String, Object> valueMap = (Map<String, Object>) com.alibaba.fastjson.JSONObject
													.parseObject(JSONObject.toJSONString(datavalue.get(isContrinsStr)), Map.class);

											minValue = Util.null2String(valueMap.get("min"));
                                            maxValue = Util.null2String(valueMap.get("max"));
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
                                        if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(fieldName) && (fieldConditionType == FilterConditionTypeEnum.like || fieldConditionType == FilterConditionTypeEnum.notLike)) {
											filterSqlWhereForField.append(getStringSqlWhere(advanceTypeValue, preFix + "." + fieldName, fieldValue, paramsMap, fieldConditionType)) ;
										} else {

											if ("5".equals(fieldId)) {
												fieldValue = Util.null2String(Long.valueOf(Util.getLongValue(fieldValue, 0L)));
											}
											String fieldCondition = " (" + fieldName + "=" + fieldValue + ") ";
											detailSql.append(fieldCondition);
											filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
										}
									}

								}
								detailSql.append(")");
							} else if ("Date".equalsIgnoreCase(type)) {
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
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
												String fieldCondition = preFix + "." + fieldName + ">='" + leftValue + "'";
												detailSql.append(fieldCondition);
												filterSqlWhereForField.append(fieldCondition);
											}
											if (!Util.isEmpty(rightValue)) {
												String tempString = " and ";
												if (Util.isEmpty(leftValue)) {
													tempString = "";
												}
												String fieldCondition = tempString + preFix + "." + fieldName + "<='" + rightValue + "'";
												detailSql.append(fieldCondition);
												filterSqlWhereForField.append(fieldCondition);
											}
											if (!Util.isEmpty(leftValue) || !Util.isEmpty(rightValue)) {
												filterSqlWhereForField.append(") ");
											}
										} else {
											String fieldCondition = " (" + preFix + "." + fieldName + "='" + fieldValue + "') ";
											detailSql.append(fieldCondition);
											filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
										}

									}
								}
								detailSql.append(")");
								
							} else if ("TimeComponent".equalsIgnoreCase(componentKey)) {
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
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
                                                        ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + ">=" + ebuilderDBUtil.StringToDate("'" + leftValue + "'", dateFormat);
                                                detailSql.append(fieldCondition);
                                                filterSqlWhereForField.append(fieldCondition);
                                            }
                                            if (!Util.isEmpty(rightValue)) {
                                                String tempString = " and ";
                                                if (Util.isEmpty(leftValue)) {
                                                    tempString = "";
                                                }
                                                String fieldCondition =
                                                        tempString + ebuilderDBUtil.StringToDate(preFix + "." + fieldName, dateFormat) + "<=" + ebuilderDBUtil.StringToDate("'" + rightValue + "'", dateFormat);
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
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.like);

								//是否明细表字段的隔离
                                if (isDetailField) {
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
														.append(fieldValue)
														.append(")");
											}
											filterSqlWhereForField.append(")) ");
										}
									} else if ("TextArea".equals(componentKey)) {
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
										filterSqlWhereForField.append(getStringSqlWhere(advanceTypeValue, preFix + "." + fieldName, fieldValue, componentKey,paramsMap, fieldConditionType, false)) ;
									}
								}
							} else if ("9".equals(fieldId) || "109".equals(fieldId)) {
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);
								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + fieldValue + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += fieldValue;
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
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);

								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + fieldValue + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += fieldValue;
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
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);

								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + fieldValue + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += fieldValue;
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
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);

								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + fieldValue + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += fieldValue;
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
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.in);

								String fieldCondition = " (" + preFix + "." + fieldName
										+ fieldConditionType.getSqlKey();
								if (isInFieldConditionType(fieldConditionType)) {
									fieldCondition += " (" + fieldValue + ") ";
								} else if (isEqFieldConditionType(fieldConditionType)) {
									fieldCondition += fieldValue;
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
								
								if (!"".equals(fieldCondition)) {
									detailSql.append(fieldCondition);
									filterSqlWhereForField.append(advanceTypeValue).append(fieldCondition);
								}
							} else {
								// 其他的尝试用等进行查询
								fieldConditionType = (FilterConditionTypeEnum) Util.emptyOr(fieldConditionType,
										FilterConditionTypeEnum.eq);

								String fieldCondition = "";
								if (fieldConditionType == FilterConditionTypeEnum.isNull
										|| fieldConditionType == FilterConditionTypeEnum.isNotNull) {
									fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey();
								} else if (fieldConditionType == FilterConditionTypeEnum.eq
										|| fieldConditionType == FilterConditionTypeEnum.notEq) {
									fieldCondition = preFix + "." + fieldName + fieldConditionType.getSqlKey()
											+ "?";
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
			if (Util.isNotEmpty(detailSql)) {
				if ("and".equals(advanceType)) {
					filterSqlWhere.append(advanceTypeValue).append(" exists( select 1 from (select d0.FORM_DATA from ").append(detailSql).append(") dte where ebdf_data.form_data_id=dte.FORM_DATA)");
				}else {
					filterSqlWhere.append(advanceTypeValue).append(" exists( select 1 from (select dt.FORM_DATA from (").append(detailSql).append(") dt ) dte where ebdf_data.form_data_id=dte.FORM_DATA)");
				}
			}
		}

		String customConditionsSql = getCustomConditionsSql(list.getObjId(), tenantKey, groupCustomSets,groupCustomParams, false, vPreFix, params, false,advanceTypeValue);
		if (Util.isNotEmpty(customConditionsSql)) {
			filterSqlWhere.append(advanceTypeValue).append(customConditionsSql);
		}

		if (filterSqlWhere.toString().startsWith(advanceTypeValue)) {
			filterSqlWhere = new StringBuilder(filterSqlWhere.substring(advanceTypeValue.length()));
		}
	
		if (Util.isNotEmpty(filterSqlWhere.toString())) {
			filterSqlWhere = new StringBuilder("(" + filterSqlWhere + ")");
		}
		sqlWhere += filterSqlWhere;

		return sqlWhere;
	}

}
