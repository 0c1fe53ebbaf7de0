/*
 * Spring bean that builds browser descriptors and resource-usage list data for fields that pick
 * records from another built form. Both descriptor methods fill one shared parameter map from the
 * inherited browserConfigUtils. They then read the field's otherProperties JSON and pass sformId
 * on as the card-dialog objId and as an ebBusinessId request header. They switch to an
 * app-specific module for published runtime apps. The physical variant loads the field through
 * FieldPublicDao, while the other takes it from the bean. List cell values come from the base
 * class's multi-select helpers.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.entity.list.ListColumn;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.IFieldSerivce4Browser;
import com.zalmevel.ebuilder.form.fieldinterface.bean.BrowserBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListComponentBean;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsMultiSelectFieldService;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 应用构建的字段
 */
@Component("fieldServiceImpl4Ebuilder")
public class EbuilderFieldServiceImpl extends AbsMultiSelectFieldService implements IFieldSerivce4Browser {
	/**
	 * Used only by the physical descriptor to load the field by id for a tenant.
	 */
	@Autowired
	private FieldPublicDao fieldPublicDao;
	/**
	 * Supplies the published runtime app ids that decide the module switch.
	 */
	@Autowired
	private PublishkitBaseConfigService publishkitBaseConfigService;

	@Override
	public WeaBrowserBean getWeaBrowserBean4list(BrowserBean bean) {
		IField field = bean.getField();
		Long objId = bean.getObjId();
		boolean multiSelect = bean.isMultiSelect();
		String fieldId = StringUtils.toString(field.getId());
		WeaBrowserBean weaBrowserBean = new WeaBrowserBean("ebuilder/form", "ebuilder", multiSelect);

		String otherParam = browserConfigUtils.getOtherParams(fieldId, objId);
		Map<String, Object> formParam = new HashMap<>();
		// One map instance fills all six parameter slots, so a later put on it reaches every one
		// of them.
		formParam.put("formParam", otherParam);
		formParam.put("fromSearch", "1");
		weaBrowserBean.setPropParams(formParam);
		weaBrowserBean.setDataParams(formParam);
		weaBrowserBean.setCompleteParams(formParam);
		weaBrowserBean.setDestDataParams(formParam);
		weaBrowserBean.setHistoryParams(formParam);
		weaBrowserBean.setConditionDataParams(formParam);

		Map<String, Object> cardDetailDialogParams = new HashMap<>();
		if (field != null) {
			// When the properties do not parse to a JSON object, no objId, request header or
			// module change is applied and the dialog map stays empty.
			JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getOtherProperties()));
			if (configJson != null) {
				// The same sformId feeds both the card dialog objId and the ebBusinessId request
				// header.
				cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
				weaBrowserBean.setRequestHeaderParams(MapUtil.constructMap("ebBusinessId", Util.null2String(configJson.get("sformId"))));
				String appId = Util.null2String(configJson.get("appId"));
				// 已发布运行时应用使用独立模块
				if (StringUtils.isNotBlank(appId) && publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(appId)) {
					// For appId 12 listed as a published runtime app, the module becomes
					// ebuilder12/form instead of ebuilder/form.
					weaBrowserBean.setModule("ebuilder" + appId + "/form");
				}
			}
		}
		weaBrowserBean.setCommonParams(cardDetailDialogParams);
		weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
		return weaBrowserBean;
	}

	@Override
	public WeaBrowserBean getPhysicalWeaBrowserBean4list(BrowserBean bean) {
		boolean multiSelect = bean.isMultiSelect();
		String tenantKey = bean.getTenantKey();
		String fieldId = bean.getFieldId();
		Long objId = bean.getObjId();
		WeaBrowserBean weaBrowserBean = new WeaBrowserBean("ebuilder/form", "ebuilder", multiSelect);

		String otherParam = browserConfigUtils.getOtherParams(fieldId, objId);
		Map<String, Object> formParam = new HashMap<>();
		formParam.put("formParam", otherParam);
		formParam.put("fromSearch", "1");
		// Physical requests also carry this flag and the field id as controlId.
		formParam.put("notFromLayout", true);
		// businessId comes from the formId key of the browser config JSON and is left out when
		// that config is empty.
		if (Util.isNotEmpty(otherParam)) {
			JSONObject jsonObject = JSONObject.parseObject(otherParam);
			formParam.put("businessId", jsonObject.getString("formId"));
		}
		formParam.put("controlId", fieldId);

		weaBrowserBean.setPropParams(formParam);
		weaBrowserBean.setDataParams(formParam);
		weaBrowserBean.setCompleteParams(formParam);
		weaBrowserBean.setDestDataParams(formParam);
		weaBrowserBean.setHistoryParams(formParam);
		weaBrowserBean.setConditionDataParams(formParam);

		Map<String, Object> cardDetailDialogParams = new HashMap<>();
		// A bare employee holding only the tenant key is passed as the user for the lookup.
		SimpleEmployee user = new SimpleEmployee();
		user.setTenantKey(tenantKey);
		// The string id is converted with Util.getLongValue first. A null result skips every
		// config-driven setting.
		Field field = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
		if (field != null) {
			JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getOtherProperties()));
			if (configJson != null) {
				cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
				weaBrowserBean.setRequestHeaderParams(MapUtil.constructMap("ebBusinessId", Util.null2String(configJson.get("sformId"))));
				String appId = Util.null2String(configJson.get("appId"));
				// 已发布运行时应用使用独立模块
				if (StringUtils.isNotBlank(appId) && publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds().contains(appId)) {
					weaBrowserBean.setModule("ebuilder" + appId + "/form");
				}
			}
		}
		weaBrowserBean.setCommonParams(cardDetailDialogParams);
		weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
		return weaBrowserBean;
	}

	@Override
	public String getComponentKey() {
		return ComponentKeyAndDesc.Ebuilder.getComponentKey();
	}

	/**
	 * 列表 资源使用
	 */
	@Override
	public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean bean) {
		Map<String, List<?>> resultMap = new HashMap<String, List<?>>();
		List<String> otherParams = bean.getOtherParams();
		List<String> fieldValues = bean.getFieldValues();
		ListColumn column = bean.getColumn();
		// Set before the empty check, so the caller's column is flagged in place on both return
		// paths.
		column.setCustomStopPropagation(true);
		// With no values, the same empty list is returned under the column's data index without
		// calling the helper.
		if (fieldValues.size() == 0) {
			resultMap.put(column.getDataIndex(), fieldValues);
			return resultMap;
		}

		// Values are resolved by the base class helper with a null third argument and a comma
		// separator; the map holds one entry keyed by the column data index.
		List<String> results = getMultiSelectList(otherParams, fieldValues, null, ",");

		resultMap.put(column.getDataIndex(), results);
		return resultMap;
	}

	@Override
	public Map<String, List<?>> getPhysicalResourceUsageData(ListDisplayDataBean bean) {
		Map<String, List<?>> resultMap = new HashMap<>();
		ListColumn column = bean.getColumn();
		List<String> fieldValues = bean.getFieldValues();
		List<String> otherParams = bean.getOtherParams();
		column.setCustomStopPropagation(true);
		// There is no empty shortcut here; the values and the user go straight to the base class
		// helper.
		List<String> pysicalSelectList = getPysicalSelectList(otherParams, fieldValues, bean.getUser());
		resultMap.put(column.getDataIndex(), pysicalSelectList);
		return resultMap;
	}

	@Override
	public Object getListComponentData(ListComponentBean bean) {
		return null;
	}
}
