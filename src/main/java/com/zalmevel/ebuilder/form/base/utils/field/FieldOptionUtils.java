/*
 * Wraps FieldOptionService to fetch the options (enumeration values) defined on form fields,
 * mostly passing the employee straight through. Beyond plain delegation it turns options into maps
 * for a result list, merges the options of several fields while dropping deleted ones, checks
 * field property text for a labelObj marker, and reads parent option ids from an extra JSON
 * string.
 */
package com.zalmevel.ebuilder.form.base.utils.field;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.dto.field.option.FieldOptionDto;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FieldOptionUtils {

	@Autowired
	private FieldOptionService fieldOptionService;


	/**
	 * Appends one map per option matching the given value keys and returns the list; a non-empty
	 * list passed in is modified in place, while an empty or null one is replaced by a new list.
	 * Empty values return the list without calling the service.
	 */
	public List<Map<String, Object>> getFieldOptionsResultList(Long fieldId, List<Map<String, Object>> resultList, List<String> values, SimpleEmployee employee) {
		if (Util.isEmpty(resultList)) {
			resultList = new ArrayList<>();
		}
		if (Util.isEmpty(values)) {
			return resultList;
		}

		List<FieldOption> fieldOptions = fieldOptionService.listByFieldIdAndValueKeys(fieldId, values, 0, employee);

		for (FieldOption fieldOption : fieldOptions) {
			resultList.add(JSONUtil.convertBeanToMap(fieldOption));
		}
		return resultList;
	}

	/**
	 * 获取枚举DTO
	 *
	 * @param fieldId
	 */
	public List<FieldOptionDto> listFieldOptionDto(Long fieldId, SimpleEmployee employee) {
		return this.fieldOptionService.listFieldOptionDto(fieldId, employee);
	}

	public FieldOption getByFieldIdAndOptionId(Long fieldId, String valueKey, SimpleEmployee employee) {
		return fieldOptionService.getByFieldIdAndOptionId(fieldId, valueKey, employee);
	}

	public List<FieldOption> getByFieldId(Long fieldId, SimpleEmployee user) {
		return fieldOptionService.getByFieldId(fieldId, user);
	}

	public List<FieldOption> getByFieldIdByState(Long fieldId,Integer state, SimpleEmployee employee){
		return fieldOptionService.getByFieldIdByState(fieldId,state,employee);
	}

	public List<FieldOption> listByIds( List<Long> ids, SimpleEmployee user) {
		return fieldOptionService.listByIds(ids, user);
	}

	/**
	 * 获取所有多值
	 * @param fieldIds
	 */
	public List<FieldOption> listFieldOptionByFieldIdsExcludeDelete(List<Long> fieldIds, SimpleEmployee employee){
		if (Util.isEmpty(fieldIds)) {
			return new ArrayList<>();
		}
		List<FieldOption> fieldOptions = new ArrayList<>();
		// The map keeps only fields with at least one non-deleted option, but their lists can
		// still hold deleted options, which the loop below removes.
		Map<Long, List<FieldOption>> optionMap = getFieldOptionMap(fieldIds, employee);

		if (Util.isNotEmpty(optionMap)) {
			// Iterating fieldIds rather than the map keeps results in the caller's field order; a
			// field repeated in fieldIds contributes its options twice.
			for (Long fieldId : fieldIds) {
				List<FieldOption> options = optionMap.get(Util.getLongValue(fieldId));
				if (Util.isNotEmpty(options)) {
					options = options.stream().filter(e -> !e.isDelete()).collect(Collectors.toList());
					fieldOptions.addAll(options);
				}
			}
		}
		return fieldOptions;
	}

	/**
	 * Builds one search param per field id and asks the service for options keyed by field id;
	 * fieldIds must not be null because it is iterated directly.
	 */
	public Map<Long, List<FieldOption>> getFieldOptionMap(List<Long> fieldIds, SimpleEmployee employee) {
		List<FieldOptionSearchParam> params = new ArrayList<>();
		for (Long fieldId : fieldIds) {
			FieldOptionSearchParam fieldOptionSearchParam = new FieldOptionSearchParam();
			fieldOptionSearchParam.setFieldId(fieldId);
			params.add(fieldOptionSearchParam);
		}
		Map<Long, List<FieldOption>> fieldOptionMap = fieldOptionService.listFieldOptionByFieldIdAndParam(params, true, employee);
		if (Util.isNotEmpty(fieldOptionMap)) {
			fieldOptionMap = fieldOptionMap.entrySet().stream()
					.filter(
							fieldOptionEntry -> fieldOptionEntry.getValue().stream().anyMatch(e -> !e.isDelete())
					).collect(
							Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)
					);
		}
		return fieldOptionMap;
	}

	public boolean isSetFieldMul(Map<String, Object> fieldInfo) {
		String otherProperties = Util.null2String(fieldInfo.get("otherProperties"));
		return isSetFieldMul(otherProperties);

	}

	public boolean isSetFieldMul(Field field) {
		String otherProperties = field.getOtherProperties();
		return isSetFieldMul(otherProperties);

	}

	/**
	 * A plain substring test on the raw property text, not a JSON parse: text such as
	 * {"labelObj":{}}, or any other containing labelObj, gives true; empty text gives false.
	 */
	private boolean isSetFieldMul(String otherProperties) {
		boolean isSetFieldMul = Util.isNotEmpty(otherProperties) ? otherProperties.contains("labelObj") : false;
		return isSetFieldMul;
	}

	public List<FieldOption> listFieldOptionByFieldId(Long fieldId, Integer state, SimpleEmployee employee){
		List<FieldOption> fieldOptions = fieldOptionService.listFieldOptionByFieldId(fieldId, state, true, employee);
		return fieldOptions;
	}

	/**
	 * 获取父枚举id
	 *
	 * @param extra
	 */
	public static Object getParentIdFromExtra(String extra) {
		// Any failure, such as text that is not a JSON object or a null parse result, is swallowed
		// and gives null; otherwise the raw parentOptionIds value is returned unconverted and may
		// itself be null.
		try {

			JSONObject extraObj = JSONObject.parseObject(extra);
			Object parentOptionIds = extraObj.get("parentOptionIds");
			return parentOptionIds;
		}catch (Exception e){

		}
		return null;
	}
}
