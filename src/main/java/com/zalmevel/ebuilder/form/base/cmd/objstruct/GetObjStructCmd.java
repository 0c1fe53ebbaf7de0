/*
 * Builds a cached description of a form's structure for a user: the app it belongs to, its
 * main-table fields and its detail-table fields, each with display name, column type and option or
 * related-form details. getObjStruct first tries the cache under a key made of object id, user id
 * and language id. On a miss it assembles app info through convertAppInfo and field structure
 * through convertFieldStruct, then stores the result. convertFieldStruct loads localized fields
 * with getFormFields, groups them by sub-form id and attaches option lists to each field's JSON
 * config. It then renders each field with convertField2Vo and takes detail-table names and order
 * from getDetailFormConfig.
 */
package com.zalmevel.ebuilder.form.base.cmd.objstruct;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.objstruct.AppStructInfoVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.FieldStructInfoVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.FieldStructVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.ObjStructInfoVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.ObjStructVo;
import com.zalmevel.ebuilder.form.base.utils.app.AppUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 获取表单结构
 */
@Slf4j
@Component
public class GetObjStructCmd {

	@Autowired
	private AppUtil appUtil;

	@Autowired
	private ObjDao objDao;

	@Autowired
	private BaseCache baseCache;

	@Autowired
	private FieldI18nUtils fieldI18nUtils;

	@Autowired
	private FieldOptionService fieldOptionService;

	@Autowired
	private FieldPublicDao fieldPublicDao;

	/**
	 * Passes no prebuilt app info, so on a cache miss the app is always looked up by apid.
	 */
	public ObjStructVo getObjStruct(Long objId, String apid, SimpleEmployee user) {
		return getObjStruct(objId, apid, user, null);
	}

	/**
	 * 获取应用表单结构
	 */
	public ObjStructVo getObjStruct(Long objId, String apid, SimpleEmployee user, AppStructInfoVo appStructInfoVo) {
		// A blank id string rejects the request before any cache or database access.
		String objIdStr = Util.null2String(objId);
		if (StringUtils.isBlank(objIdStr)) {
			throw new AppException("表单id不能为空");
		}
		// 先读缓存
		Object objStructCache = null;
		// A failing cache read is only logged; the method falls through and builds the structure
		// afresh, so a cache outage does not fail the call.
		try {
			objStructCache = baseCache.get("EBUILDER_FORM", CacheKeyPrefixEnum.objStruct.getKey(objId),
					objIdStr + "_" + user.getId() + "_" + I18nLanguageUtil.getLangId(user.getEmployeeId()));
		} catch (Exception e) {
			log.error("getObjStruct cache objId:{}, apid:{} ex", objIdStr, apid);
		}
		// Only an ObjStructVo instance is returned; a cached value of any other type is ignored
		// and rebuilt.
		if (Objects.nonNull(objStructCache)) {
			if (objStructCache instanceof ObjStructVo) {
				return (ObjStructVo) objStructCache;
			}
		}
		Long apidLong = Util.getLongValue(apid);
		// Caller-supplied app info is reused only when it carries a name; otherwise the app is
		// resolved from the numeric apid.
		AppStructInfoVo idName = Util.isNotEmpty(appStructInfoVo) && Util.isNotEmpty(appStructInfoVo.getName())
				? appStructInfoVo
				: convertAppInfo(apidLong, user);
		FieldStructVo fieldStructVo = convertFieldStruct(objId, user);
		ObjStructVo objStructVo = new ObjStructVo(idName, fieldStructVo);
		// Stored under the same key used for the read, for 86400 seconds (one day), and registered
		// against the form_field table name.
		baseCache.setWithTableNames("EBUILDER_FORM", CacheKeyPrefixEnum.objStruct.getKey(objId),
				objIdStr + "_" + user.getId() + "_" + I18nLanguageUtil.getLangId(user.getEmployeeId()), objStructVo,
				86400, "form_field");
		return objStructVo;
	}

	/**
	 * 应用信息
	 */
	private AppStructInfoVo convertAppInfo(Long apid, SimpleEmployee user) {
		// The id is set before the lookup, so the result carries the apid even when the lookup
		// throws or finds no app; name and tag then stay unset.
		AppStructInfoVo appInfo = new AppStructInfoVo();
		appInfo.setId(StringUtils.toString(apid));
		try {
			AppEntity appEntity = appUtil.getAppEntity(apid, user);
			if (appEntity != null) {
				appInfo.setName(appEntity.getName());
				appInfo.setTag(appEntity.getTag());
			}
		} catch (Exception e) {
			log.error("convertAppInfo error", e);
		}
		return appInfo;
	}

	/**
	 * 获取字段结构
	 */
	private List<Field> getFormFields(Long objId, User user) {
		// The DAO takes a SimpleEmployee, so one is built from the user's tenant key and employee
		// id.
		SimpleEmployee simpleEmployee = new SimpleEmployee();
		simpleEmployee.setTenantKey(user.getTenantKey());
		simpleEmployee.setId(user.getEmployeeId());
		// A null result from the DAO becomes an empty list, so callers never receive null.
		List<Field> fieldList = Optional.ofNullable(fieldPublicDao.getFieldsByObjId(objId, simpleEmployee))
				.orElse(new ArrayList<>());
		if (Util.isNotEmpty(fieldList)) {
			// 获取字段ID列表
			List<Long> fieldIds = fieldList.stream().map(BaseEntity::getId).collect(Collectors.toList());
			// 批量获取字段实时语言映射信息（字段ID -> 实时语言显示名称）
			SimpleEmployee employee = new SimpleEmployee(user.getEmployeeId());
			employee.setTenantKey(user.getTenantKey());
			// Fetches localized labels for all fields in one batch instead of once per field.
			Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, employee);
			// 根据映射信息设置字段的显示名称
			for (Field field : fieldList) {
				String fieldId = StringUtils.toString(field.getId());
				// System fields take their localized name from SystemFieldEnum and never consult
				// the label map.
				boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
				// 系统字段的实时语言
				if (isSystemField) {
					field.setShowName(SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
					continue;
				}
				// 优先使用实时语言变量名称，如果映射中没有该字段，则回退使用数据库中的显示名称
				if (Util.isNotEmpty(fieldIdToLabelValue) && fieldIdToLabelValue.containsKey(fieldId)) {
					field.setShowName(fieldIdToLabelValue.get(fieldId));
				}
			}
		}
		return fieldList;
	}

	/**
	 * getFormFields declares a User parameter, so this SimpleEmployee is passed as a User.
	 */
	private FieldStructVo convertFieldStruct(Long objId, SimpleEmployee user) {
		ObjStructInfoVo mainTable = new ObjStructInfoVo();
		List<ObjStructInfoVo> detailTable = new ArrayList<>();
		List<Field> formFields = Util.emptyOr(getFormFields(objId, user), Collections.emptyList());
		// 区分主表字段与明细表字段
		Map<String, List<Field>> formIdFieldsMap = formFields.stream()
				.collect(Collectors.groupingBy(e -> Util.null2String(e.getSubFormId())));
		List<Field> mainFields = formIdFieldsMap.get("");
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		// A missing object record ends the build with NoSuchFormOrListException, after the fields
		// were already loaded.
		if (Util.isEmpty(obj)) {
			throw new NoSuchFormOrListException();
		}
		Long formId = Util.getLongValue(obj.getFormId());
		// 表单信息
		mainTable.setId(Util.null2String(objId));
		mainTable.setName(Util.null2String(obj.getName()));
		mainTable.setTableType(obj.getTableType());
		mainTable.setTag(obj.getTag());
		mainTable.setTableName(obj.getTableName());
		// The map is empty only when the form has no fields; the main table then keeps only its
		// header info and the detail list stays empty.
		if (!CollectionUtils.isEmpty(formIdFieldsMap)) {
			// 获取字段配置信息
			Map<Long, JSONObject> fieldConfig = Util.toMap(formFields, BaseEntity::getId,
					e -> Util.emptyOr(JSONObject.parseObject(e.getOtherProperties()), new JSONObject()));

			// 批量获取选项
			List<Field> optionFields = formFields.stream()
					.filter(e -> ComponentKeyAndDesc.isOptionKey(e.getComponentKey())).collect(Collectors.toList());
			List<FieldOptionSearchParam> searchParams = new ArrayList<>(optionFields.size());
			for (Field optionField : optionFields) {
				FieldOptionSearchParam fieldOptionSearchParam = new FieldOptionSearchParam();
				fieldOptionSearchParam.setFieldId(optionField.getId());
				searchParams.add(fieldOptionSearchParam);
			}

			// Options for every option-type field are fetched in one call, keyed by field id.
			Map<Long, List<FieldOption>> fieldIdFieldOptions = Util
					.emptyOr(fieldOptionService.listFieldOptionByFieldIdAndParam(searchParams, true, user),
							Collections.emptyMap());

			for (Map.Entry<Long, List<FieldOption>> fieldIdFieldOptionsEntry : fieldIdFieldOptions.entrySet()) {
				Long fieldId = fieldIdFieldOptionsEntry.getKey();
				List<FieldOption> fieldOptionList = fieldIdFieldOptionsEntry.getValue();
				if (Util.isEmpty(fieldOptionList)) {
					continue;
				}
				JSONObject fieldCfg = fieldConfig.get(fieldId);
				// Options are attached only when the field's own config also names an option
				// component; deleted options are dropped, and each kept one becomes a map of
				// selectionId and name stored under "options", which convertField2Vo reads later.
				if (!Util.isEmpty(fieldCfg) && ComponentKeyAndDesc.isOptionKey(Util.null2String(fieldCfg.get("componentKey")))) {
					List<FieldOption> fieldOption = fieldOptionList.stream()
							.filter(e -> !e.isDelete()).collect(Collectors.toList());
					if(Util.isNotEmpty(fieldOption)){
						List<Map<String, String>> optionList = Lists.newArrayListWithExpectedSize(fieldOption.size());
						for (FieldOption option : fieldOption) {
							Map<String, String> optionMap = Maps.newHashMapWithExpectedSize(2);
							String valueKey = Util.null2String(option.getValueKey());
							String optionName = Util.null2String(option.getName());
							optionMap.put("selectionId", valueKey);
							optionMap.put("name", optionName);
							optionList.add(optionMap);
						}

						fieldCfg.put("options", optionList);
					}

				}
			}

			// 主表字段信息
			List<FieldStructInfoVo> mainFieldsList = new ArrayList<>(mainFields.size());
			// The list is attached before it is filled; convertField2Vo appends to it in place.
			mainTable.setFields(mainFieldsList);
			mainFields.forEach(e -> convertField2Vo(mainFieldsList, e, fieldConfig));
			// 明细表字段信息
			if (formIdFieldsMap.size() > 1) {
				// Detail tables follow the order and entries of getDetailFormConfig, not the field
				// groups; a sub-form with no fields is still listed, just without a field list.
				Map<String, Map<String, Object>> detailFormConfig = getDetailFormConfig(formId, user.getTenantKey());
				detailFormConfig.forEach((key, value) -> {
					List<Field> fieldList = formIdFieldsMap.get(key);
					// The name comes from the entry that getDetailFormConfig stores under the
					// sub-form id itself; the index is its 1-based position.
					ObjStructInfoVo curDetailTable = new ObjStructInfoVo(key, Util.null2String(value.get(key)),
							Util.null2String(value.get("subFormIndex")));
					if (!CollectionUtils.isEmpty(fieldList)) {
						List<FieldStructInfoVo> detailFieldList = new ArrayList<>(fieldList.size());
						fieldList.forEach(e -> convertField2Vo(detailFieldList, e, fieldConfig));
						curDetailTable.setFields(detailFieldList);
					}
					detailTable.add(curDetailTable);
				});
			}
		}
		return new FieldStructVo(mainTable, detailTable);
	}

	private void convertField2Vo(List<FieldStructInfoVo> fieldList, Field field, Map<Long, JSONObject> fieldConfig) {
		// With no column type, date-time components are reported as "String" and all others use
		// the field's type.
		String componentKey = Util.null2String(field.getComponentKey());
		String columnType = field.getColumnType();
		if (Util.isEmpty(columnType)) {
			String fieldType = Util.null2String(field.getType());
			columnType = ComponentKeyAndDesc.isDateTimeKey(componentKey) ? "String" : fieldType;
		}
		FieldStructInfoVo fieldStructInfoVo = new FieldStructInfoVo(Util.null2String(field.getId()),
				Util.null2String(field.getShowName()), Util.null2String(field.getDataKey()),
				Util.null2String(field.getColumnName()), ComponentKeyAndDesc.getI18Desc(componentKey), columnType, "",
				false);
		// Multi-select components get descriptive field info: related forms, option lists, or the
		// component description.
		if (ComponentKeyAndDesc.isMultiSelect(componentKey)) {
			if (ComponentKeyAndDesc.isRelFormKey(componentKey)) {
				if (fieldConfig.containsKey(field.getId())) {
					JSONObject fieldCfg = Optional.ofNullable(fieldConfig.get(field.getId())).orElse(new JSONObject());
					// The two component keys checked here get the localized "related form" label
					// plus a listing of the selected display fields; other related-form keys get
					// only their component description and form name.
					boolean relObjAndField = ComponentKeyAndDesc.Ebuilder.getComponentKey().equalsIgnoreCase(componentKey)
					|| ComponentKeyAndDesc.FormComponent.getComponentKey().equalsIgnoreCase(componentKey);
					StringBuilder fieldInfoSB = new StringBuilder(relObjAndField ? SystemEnv.getHtmlLabelName(56115L, "关联表单")+ ":" : ComponentKeyAndDesc.getI18Desc(componentKey));
					fieldInfoSB.append(Util.null2String(fieldCfg.get("formName")));
					fieldInfoSB.append("<br>");
					if (relObjAndField) {
						Object fieldIds = fieldCfg.get("fieldIds");
						if (Util.isNotEmpty(fieldIds) && fieldIds instanceof List) {
							fieldInfoSB.append(SystemEnv.getHtmlLabelName(96065L, "显示字段")).append(":");
							// 选择的字段超过1个时才换行
							if (((List<?>) fieldIds).size() > 1) {
								fieldInfoSB.append("<br>");
							}
							((List) fieldIds).forEach((Consumer<String>) e -> {
								if (e.contains("_")) {
									int index = e.indexOf("_");
									String relFieldId = e.substring(0, index);
									String relFieldName = e.substring(index + 1);
									fieldInfoSB.append("&nbsp;&nbsp;").append(relFieldName).append("(").append(SystemEnv.getHtmlLabelName(56085L, "字段")).append("ID:")
											.append(relFieldId).append(")");
									fieldInfoSB.append("<br>");
								} else {
									fieldInfoSB.append(e);
								}
							});

						}
					}
					fieldStructInfoVo.setFieldInfo(fieldInfoSB.toString());
				}
			} else if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
				if (fieldConfig.containsKey(field.getId())) {
					JSONObject fieldCfg = Optional.ofNullable(fieldConfig.get(field.getId())).orElse(new JSONObject());
					Object options = fieldCfg.get("options");
					if (Objects.nonNull(options) && options instanceof List) {
						// Options are joined as selectionId:name with <br> between them, e.g.
						// "1:Yes<br>2:No".
						StringJoiner optionSJ = new StringJoiner("<br>", "", "");
						((List) options).forEach((Consumer<Map>) e -> optionSJ.add(
								Util.null2String(e.get("selectionId")) + ":" + Util.null2String(e.get("name"))));
						fieldStructInfoVo.setFieldInfo(optionSJ.toString());
					}
				}

			} else {
				// Other multi-select components use their localized component description as field
				// info.
				fieldStructInfoVo.setFieldInfo(ComponentKeyAndDesc.getI18Desc(componentKey));
			}
		} else {
			// Non-multi-select fields take their length from the config's "maxlen" entry when the
			// field has a config.
			if (fieldConfig.containsKey(field.getId())) {
				JSONObject fieldCfg = Optional.ofNullable(fieldConfig.get(field.getId())).orElse(new JSONObject());
				fieldStructInfoVo.setFieldLength(Util.null2String(fieldCfg.get("maxlen")));
			}
		}
		fieldList.add(fieldStructInfoVo);
	}

	/**
	 * Produces the detail tables in DAO order, keyed by sub-form id.
	 */
	private Map<String, Map<String, Object>> getDetailFormConfig(Long formId, String tenantKey) {
		List<Map<String, Object>> detailFormList = objDao.getDetailFormByFormId(formId, tenantKey);
		// A linked map keeps the DAO order, which convertFieldStruct reuses to order the detail
		// tables.
		Map<String, Map<String, Object>> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
		String subFormLabel = SystemEnv.getHtmlLabelName(96915L, "明细表");
		for (int i = 0; i < detailFormList.size(); i++) {
			Map<String, Object> map = detailFormList.get(i);
			String subFormName = StringUtils.toString(map.get("subFormName"));
			String subFormId = StringUtils.toString(map.get("subFormId"));
			// Each DAO row is modified in place: it gains a 1-based "subFormIndex" and a name
			// entry keyed by its own sub-form id.
			map.put("subFormIndex", i + 1);
			if (StringUtils.isBlank(subFormName)) {
				// An unnamed sub-form is named by the localized detail-table label plus its
				// position, e.g. the third one gets "明细表3".
				map.put(subFormId, subFormLabel + (i + 1));
			} else {
				map.put(subFormId, subFormName);
			}
			detailFormMap.put(subFormId, map);
		}
		return detailFormMap;
	}
}
