package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.detail.FormSimpleFileObj;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@AopClass
@Service
@Slf4j
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

	@Autowired
	private FileClientRPCService fileClientService;

	private String convertComponentKeyToFieldType(String componentKey) {
		//todo 需要补充类型映射关系
		return componentKey;
	}

	/**
	 * Adds synthetic values for system field id 5 to valueFormFields, one per form data id, using
	 * the row id that the DAO returns for each form data id. Other field ids in fieldIdList are
	 * ignored.
	 */
	private void addSystemFieldValue(List<Long> formDataIds, List<String> sourceIds, List<Long> fieldIdList, List<FormFieldValue> valueFormFields, SimpleEmployee user) {
		List<Long> systemFieldList = Arrays.asList(new Long[]{5L});
		List<String> ids = formDataIds.stream().map(x -> x + "").collect(Collectors.toList());
		HashMap<String, String> idMap = new HashMap<>();
		// An empty id list returns before the DAO query, and nothing is added.
		if (Util.isEmpty(ids)) {
			return;
		}
		List<Map<Object, Object>> formMapDataIds = fieldDao.getSysFieldValues(ids, user.getTenantKey());
		for (Map<Object, Object> formMapDataId : formMapDataIds) {
			String form_data_id = Util.null2String(formMapDataId.get("form_data_id"));
			String id = Util.null2String(formMapDataId.get("id"));
			// When the DAO returns the same form_data_id more than once, the last row wins.
			idMap.put(form_data_id, id);
		}
		for (Long fieldId : fieldIdList) {
			if (systemFieldList.contains(fieldId)) {
				for (Long formDataId : formDataIds) {
					FormFieldValue formFieldValue = new FormFieldValue();
					formFieldValue.setFieldId(fieldId);
					formFieldValue.setFormDataId(formDataId);
					if (5L == fieldId.longValue()) {
						formFieldValue.setFieldType("Text");
						// A form data id with no DAO row gets an empty string value and whatever
						// Util.getLongValue returns for an empty string as its id.
						formFieldValue.setFieldValue(Util.null2String(idMap.get(formDataId + "")));
						formFieldValue.setId(Util.getLongValue(Util.null2String(idMap.get(formDataId + ""))));
					}
					valueFormFields.add(formFieldValue);
				}
			}
		}
	}

	/**
	 * 获取组件值数据(根据组件type)
	 */
	public Map<String, Object> getMasterRefOne(List<FormFieldValue> formFieldValueList, Field field, SimpleEmployee user) {
		if (CollectionUtils.isEmpty(formFieldValueList)) {
			return new HashMap<>();
		}
		// Only the first value decides the source field type. Every value in the list is treated
		// as that type, and a null type returns an empty map.
		String fieldType = formFieldValueList.get(0).getFieldType();
		// The branch below is chosen by the target field's component key, while file and HRM
		// handling still go by the source field type.
		String leftType = field.getComponentKey();
		if (fieldType == null) {
			return new HashMap<>();
		}
		String value = "";
		Long isDataOption = 1L;
		Map<String, Object> dataMap = new HashMap<>();
		//主表
		Map<String, List<FormFieldValue>> groupValue = formFieldValueList.stream().collect(Collectors.groupingBy(e -> e.getFieldId() + ""));
		for (Map.Entry<String, List<FormFieldValue>> entry : groupValue.entrySet()) {
			List<Map> listMap = new ArrayList<>();
			Map<String, Object> rowData = new HashMap<>();

			for (FormFieldValue fieldValue : entry.getValue()) {
				if (ComponentKeyUtil.isDoMultiSelect(leftType)) {
					Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
					fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
					fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
					// One file service call is made per option. When no file is found, optionObj
					// is left out and only optionId and content are sent.
					if ("FileComponent".equalsIgnoreCase(fieldType)) {
						String fileId = fieldValue.getFieldOptionId();
						// Util.getLongValue converts the option id string into the file id passed
						// to the lookup.
						List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(Util.getLongValue(fileId)), user.getId());
						if (Util.isNotEmpty(fileObjs)) {
							// 将fileObj的属性拷贝到FormSimpleFileObj
							FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
							BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
							formSimpleFileObj.setImg(fileObjs.get(0).isImage());
							fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
						}
					} else if (ComponentKeyAndDesc.isHrmMultiSelect(fieldType)) {
						String type = fieldValue.getAttribute();
						// Only EmployeeShare converts its attribute through its field service and
						// also sends the raw attribute parsed as JSON. Other HRM multi-selects
						// send the attribute unchanged as type.
						if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(fieldType)) {
							AbsHrmComboSelectFieldService absHrmComboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager
									.buildFieldService(fieldType);
							type = absHrmComboSelectFieldService.formatTypes(fieldValue.getAttribute());
							fieldValuesForSelectMap.put("optionObj", JSONObject.parseObject(fieldValue.getAttribute()));
						}
						fieldValuesForSelectMap.put("type", type);
					}
					listMap.add(fieldValuesForSelectMap);
					rowData.put("dataOptions", listMap);
				} else {
					if ("TextArea".equalsIgnoreCase(leftType)) {
						String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
						rowData.put("content", str);
					} else if ("text".equalsIgnoreCase(leftType)) {
						String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
						rowData.put("content", str);
					} else if ("Switch".equalsIgnoreCase(leftType)) {
						// The switch value is sent twice: once as a single data option and once as
						// plain content.
						rowData.put("dataOptions", Arrays.asList(Collections.singletonMap("optionId", fieldValue.getFieldOptionId())));
						rowData.put("content", fieldValue.getFieldOptionId());
					} else if ("String".equalsIgnoreCase(leftType)) {
						rowData.put("content", fieldValue.getFieldValue());
					} else if ("PositionComponent".equalsIgnoreCase(leftType)) {
						rowData.put("content", Util.null2String(fieldValue.getFieldValue()));
						rowData.put("latitude", Util.null2String(fieldValue.getFieldLatitude()));
						rowData.put("longitude", Util.null2String(fieldValue.getFieldLongitude()));
					} else {
						rowData.put("content", fieldValue.getFieldValue());
					}

				}
			}
			if (!rowData.isEmpty()) {
				// "dataIndex" is fixed at 1 whenever the target field belongs to a sub-form.
				if (field.getSubFormId() != null) {
					dataMap.put("subForm", String.valueOf(field.getSubFormId()));
					dataMap.put("dataIndex", 1);
				}
				dataMap.put("fieldId", field.getId() != null ? String.valueOf(field.getId()) : "");
				dataMap.put("data", rowData);
			}
		}
		return dataMap;
	}

	public List<Map<String, Object>> getFieldValueByFieldType(List<FormFieldValue> formFieldValueList, Field targetField, Integer count, Integer dataIds, LinkedHashMap<String, Integer> dataSumFormCount, SimpleEmployee user) {
		if (CollectionUtils.isEmpty(formFieldValueList)) {
			return new ArrayList<>();
		}
		// As in getMasterRefOne, the first value's type and sub-form id decide the path taken for
		// the whole list.
		String fieldType = formFieldValueList.get(0).getFieldType();
		Long subFormId = formFieldValueList.get(0).getSubFormId();
		if (fieldType == null) {
			return new ArrayList<>();
		}
		List<Map<String, Object>> resultMap = new ArrayList<>();
		// Sub-form source: group rows per form data id, in ascending id order. The first sort is
		// undone by the second, since a later sorted() reorders the whole stream, so the list runs
		// by field id and groupingBy keeps the order in which each data id first appears under
		// that ordering.
		if (subFormId != null) {
			// 明细对明细
			LinkedHashMap<String, List<FormFieldValue>> formGroupDataValues = formFieldValueList.stream()
					.sorted(Comparator.comparingLong(e -> e.getFormDataId()))
					.sorted(Comparator.comparingLong(e -> e.getFieldId()))
					.collect(Collectors.groupingBy(e -> e.getFormDataId() + "", LinkedHashMap::new, Collectors.toList()));
			log.info("[dataSumFormCount][{}][formGroupDataValues][明细对明细][{}]", JSONObject.toJSONString(dataSumFormCount), JSONObject.toJSONString(formGroupDataValues));
			for (Map.Entry<String, List<FormFieldValue>> entrys : formGroupDataValues.entrySet()) {
				int start = 0;
				Integer num = 0;
				String ebFormDataId = entrys.getKey();
				// The row offset for this data id is the sum of the counts of every
				// dataSumFormCount entry before the key "subFormId_dataId", in insertion order.
				// Example: entries a=3, b=2, then the match give num 5. If no key matches, num is
				// the sum of all counts.
				for (Map.Entry<String, Integer> formCount : dataSumFormCount.entrySet()) {
					if (!formCount.getKey().equals(subFormId + "_" + ebFormDataId)) {
						num = num + formCount.getValue();
						start++;
					} else {
						if (start == 0) {
							num = 0;
						}
						break;
					}
				}
				List<FormFieldValue> formDataValue = entrys.getValue();
				// Each key "fieldId_dataIndex" becomes one output row, so a multi-select field
				// with several options at the same data index yields one row whose dataOptions
				// list holds them all.
				LinkedHashMap<String, List<FormFieldValue>> groupValue = formDataValue.stream().sorted(Comparator.comparing(e -> e.getFieldId()))
						.collect(Collectors.groupingBy(e -> e.getFieldId() + "_" + e.getDataIndex(), LinkedHashMap::new, Collectors.toList()));
				for (Map.Entry<String, List<FormFieldValue>> entry : groupValue.entrySet()) {
					Map<String, Object> rowData = new HashMap<>();
					List<Map> listMap = new ArrayList<>();
					for (FormFieldValue fieldValue : entry.getValue()) {
						if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
							Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
							fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
							fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
							if ("FileComponent".equalsIgnoreCase(fieldType)) {
								String fileId = fieldValue.getFieldOptionId();
								List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(Util.getLongValue(fileId)), user.getId());
								if (Util.isNotEmpty(fileObjs)) {
									// 将fileObj的属性拷贝到FormSimpleFileObj
									FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
									BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
									formSimpleFileObj.setImg(fileObjs.get(0).isImage());
									fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
								}
							} else if(ComponentKeyAndDesc.isHrmMultiSelect(fieldType)){
                                String type = fieldValue.getAttribute();
                                if (fieldType.equals(ComponentKeyAndDesc.EmployeeShare.getComponentKey())) {
                                    AbsHrmComboSelectFieldService absHrmComboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager.buildFieldService(fieldType);
                                    type = absHrmComboSelectFieldService.formatTypes(fieldValue.getAttribute());
                                    // The attribute is parsed as JSON only when it is non-empty.
                                    // The main-to-main path below checks it the same way.
                                    if (Util.isNotEmpty(fieldValue.getAttribute())){
                                        fieldValuesForSelectMap.put("optionObj", JSONObject.parseObject(fieldValue.getAttribute()));
                                    }
                                }
                                fieldValuesForSelectMap.put("type", type);
                            }
							listMap.add(fieldValuesForSelectMap);
							rowData.put("dataOptions", listMap);
						} else {
							if ("TextArea".equalsIgnoreCase(fieldType)) {
								rowData.put("content", Util.null2String(fieldValue.getFieldTextValue()));
							} else if ("text".equalsIgnoreCase(fieldType)) {
								rowData.put("content", fieldValue.getFieldValue());
							} else if ("String".equalsIgnoreCase(fieldType)) {
								rowData.put("content", fieldValue.getFieldValue());
							} else {
								rowData.put("content", fieldValue.getFieldValue());
							}
						}
					}
					Map<String, Object> dataMap = new HashMap<>();
					if (!rowData.isEmpty()) {
						dataMap.put("fieldId", targetField.getId() != null ? String.valueOf(targetField.getId()) : "");
						dataMap.put("subFormId", targetField.getSubFormId() != null ? String.valueOf(targetField.getSubFormId()) : "");
						// Final index = offset of earlier data ids + the row's own dataIndex.
						// Example: offset 5 and dataIndex 2 give 7. A null dataIndex on the first
						// value throws on unboxing.
						dataMap.put("dataIndex", num + entry.getValue().get(0).getDataIndex());
						dataMap.put("data", rowData);
						resultMap.add(dataMap);
					}
				}
			}
		} else {
			// No sub-form on the source but more than one data id: each source data id becomes one
			// target row, and its index is counted from dataSumFormCount instead of read from the
			// values.
			if (dataIds > 1) {
				// 主对明细 明细无dataIndex,需手动生成dataIndex
				LinkedHashMap<String, List<FormFieldValue>> formGroupDataValues = formFieldValueList.stream()
						.sorted(Comparator.comparingLong(e -> e.getFormDataId()))
						.sorted(Comparator.comparingLong(e -> e.getFieldId()))
						.collect(Collectors.groupingBy(e -> e.getFormDataId() + "", LinkedHashMap::new, Collectors.toList()));
				log.info("[dataSumFormCount][{}][formGroupDataValues][主对明细][{}]", JSONObject.toJSONString(dataSumFormCount), JSONObject.toJSONString(formGroupDataValues));
				// start is declared outside the loop, so it keeps growing across data ids; after
				// the first non-matching entry the start == 0 branch no longer applies.
				int start = 0;
				for (Map.Entry<String, List<FormFieldValue>> entrys : formGroupDataValues.entrySet()) {
					Integer subNum = 0;
					String ebFormDataId = entrys.getKey();
					// subNum is the 1-based position of the key "subFormId_dataId" in
					// dataSumFormCount. Here subFormId is always null, so keys are of the form
					// "null_<id>". Example: a match in third place gives 3. With no match it
					// equals the number of entries.
					for (Map.Entry<String, Integer> formCount : dataSumFormCount.entrySet()) {
						if (!formCount.getKey().equals(subFormId + "_" + ebFormDataId)) {
							subNum++;
							start++;
						} else {
							if (start == 0) {
								subNum = 1;
							} else {
								subNum++;
							}
							break;
						}
					}
					List<FormFieldValue> formDataValue = entrys.getValue();
					LinkedHashMap<String, List<FormFieldValue>> groupValue = formDataValue.stream().sorted(Comparator.comparing(e -> e.getFieldId()))
							.collect(Collectors.groupingBy(e -> e.getFieldId() + "", LinkedHashMap::new, Collectors.toList()));
					// One rowData for the whole data id: every field's values merge into it, and a
					// later field's "content" overwrites an earlier one.
					Map<String, Object> rowData = new HashMap<>();
					List<Map> listMap = new ArrayList<>();
					for (Map.Entry<String, List<FormFieldValue>> entry : groupValue.entrySet()) {
						for (FormFieldValue fieldValue : entry.getValue()) {
							if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
								Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
								fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
								fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
								if ("FileComponent".equalsIgnoreCase(fieldType)) {
									String fileId = fieldValue.getFieldOptionId();
									List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(Util.getLongValue(fileId)), user.getId());
									if (Util.isNotEmpty(fileObjs)) {
										// 将fileObj的属性拷贝到FormSimpleFileObj
										FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
										BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
										formSimpleFileObj.setImg(fileObjs.get(0).isImage());
										fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
									}
								}
								listMap.add(fieldValuesForSelectMap);
								rowData.put("dataOptions", listMap);
							} else {
								if ("TextArea".equalsIgnoreCase(fieldType)) {
									rowData.put("content", Util.null2String(fieldValue.getFieldTextValue()));
								} else if ("text".equalsIgnoreCase(fieldType)) {
									rowData.put("content", fieldValue.getFieldValue());
								} else if ("String".equalsIgnoreCase(fieldType)) {
									rowData.put("content", fieldValue.getFieldValue());
								} else {
									rowData.put("content", fieldValue.getFieldValue());
								}
							}
						}
					}
					Map<String, Object> dataMap = new HashMap<>();
					if (!rowData.isEmpty()) {
						dataMap.put("fieldId", targetField.getId() != null ? String.valueOf(targetField.getId()) : "");
						dataMap.put("subFormId", targetField.getSubFormId() != null ? String.valueOf(targetField.getSubFormId()) : "");
						dataMap.put("dataIndex", subNum);
						dataMap.put("data", rowData);
						resultMap.add(dataMap);
					}
				}
			} else {
				// 主对主
				Map<String, List<FormFieldValue>> groupValue = formFieldValueList.stream().collect(Collectors.groupingBy(e -> e.getFieldId() + ""));
				int indexNum = 1;
				for (int i = 0; i < count; i++) {
					Map<String, Object> rowData = new HashMap<>();
					List<Map> listMap = new ArrayList<>();
					for (Map.Entry<String, List<FormFieldValue>> entry : groupValue.entrySet()) {
						for (FormFieldValue fieldValue : entry.getValue()) {
							if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
								Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
								fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
								fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
								if ("FileComponent".equalsIgnoreCase(fieldType)) {
									String fileId = fieldValue.getFieldOptionId();
									List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(Util.getLongValue(fileId)), user.getId());
									if (Util.isNotEmpty(fileObjs)) {
										// 将fileObj的属性拷贝到FormSimpleFileObj
										FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
										BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
										formSimpleFileObj.setImg(fileObjs.get(0).isImage());
										fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
									}
								}else if(ComponentKeyAndDesc.isHrmMultiSelect(fieldType)){
                                    String type = fieldValue.getAttribute();
                                    if (fieldType.equals(ComponentKeyAndDesc.EmployeeShare.getComponentKey())) {
                                        AbsHrmComboSelectFieldService absHrmComboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager.buildFieldService(fieldType);
                                        type = absHrmComboSelectFieldService.formatTypes(fieldValue.getAttribute());
                                        if (Util.isNotEmpty(fieldValue.getAttribute())){
                                            fieldValuesForSelectMap.put("optionObj", JSONObject.parseObject(fieldValue.getAttribute()));
                                        }
                                    }
                                    fieldValuesForSelectMap.put("type", type);
                                }
								listMap.add(fieldValuesForSelectMap);
								rowData.put("dataOptions", listMap);
							} else {
								if ("TextArea".equalsIgnoreCase(fieldType)) {
									// The TextArea branch skips null entries before reading the
									// text value. The other branches do not check for null.
									if (Util.isNotEmpty(fieldValue)) {
										rowData.put("content", Util.null2String(fieldValue.getFieldTextValue()));
									}
								} else if ("text".equalsIgnoreCase(fieldType)) {
									rowData.put("content", fieldValue.getFieldValue());
								} else if ("String".equalsIgnoreCase(fieldType)) {
									rowData.put("content", fieldValue.getFieldValue());
								} else {
									rowData.put("content", fieldValue.getFieldValue());
								}
							}
						}
					}
					if (!rowData.isEmpty()) {
						Map<String, Object> dataMap = new HashMap<>();
						dataMap.put("fieldId", targetField.getId() != null ? String.valueOf(targetField.getId()) : "");
						dataMap.put("subFormId", targetField.getSubFormId() != null ? String.valueOf(targetField.getSubFormId()) : "");
						dataMap.put("dataIndex", indexNum);
						dataMap.put("data", rowData);
						resultMap.add(dataMap);
						indexNum++;
					}
				}
			}
		}

		return resultMap;
	}

	@Autowired
	private FieldDao fieldDao;

}
