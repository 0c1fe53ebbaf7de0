/*
 * Spring bean that builds browser descriptors for fields picking from the hrm resource browser,
 * inheriting other field behaviour from AbsHrmComboSelectFieldService. Each descriptor method puts
 * the browser config from the inherited browserConfigUtils into one map shared by six request
 * kinds. It then takes sformId from the field's config JSON for the card dialog. The physical
 * method loads the field through the inherited fieldDao by id and tenant, and also sends sformId
 * as an ebBusinessId request header.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.BrowserBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("fieldServiceImpl4EmployeeScope")
public class EmployeeScopeFieldServiceImpl extends AbsHrmComboSelectFieldService {

	/**
	 * Computed once at class load; getComponentKey only returns it.
	 */
	private static final String componentKey = ComponentKeyAndDesc.EmployeeScope.getComponentKey();

	@Override
	public WeaBrowserBean getWeaBrowserBean4list(BrowserBean bean) {
		IField field = bean.getField();
		Long objId = bean.getObjId();
		boolean multiSelect = bean.isMultiSelect();
		String fieldId = StringUtils.toString(field.getId());
		WeaBrowserBean weaBrowserBean = new WeaBrowserBean("hrm", "resource", multiSelect);

		// The same map object backs all six request kinds, so one put reaches every one.
		String otherParam = browserConfigUtils.getOtherParams(fieldId, objId);
		Map<String, Object> formParam = new HashMap<>();
		formParam.put("formParam", otherParam);
		weaBrowserBean.setPropParams(formParam);
		weaBrowserBean.setDataParams(formParam);
		weaBrowserBean.setCompleteParams(formParam);
		weaBrowserBean.setDestDataParams(formParam);
		weaBrowserBean.setHistoryParams(formParam);
		weaBrowserBean.setConditionDataParams(formParam);

		Map<String, Object> cardDetailDialogParams = new HashMap<>();
		if (field != null) {
			// Only the card-dialog objId comes from the config here; a config that does not parse
			// to an object leaves the map empty.
			JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
			if (configJson != null) {
				cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
			}
		}
		weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
		return weaBrowserBean;
	}

	@Override
	public WeaBrowserBean getPhysicalWeaBrowserBean4list(BrowserBean bean) {
		boolean multiSelect = bean.isMultiSelect();
		String tenantKey = bean.getTenantKey();
		String fieldId = bean.getFieldId();
		Long objId = bean.getObjId();
		WeaBrowserBean weaBrowserBean = new WeaBrowserBean("hrm", "resource", multiSelect);

		String otherParam = browserConfigUtils.getOtherParams(fieldId, objId);
		Map<String, Object> formParam = new HashMap<>();
		formParam.put("formParam", otherParam);
		weaBrowserBean.setPropParams(formParam);
		weaBrowserBean.setDataParams(formParam);
		weaBrowserBean.setCompleteParams(formParam);
		weaBrowserBean.setDestDataParams(formParam);
		weaBrowserBean.setHistoryParams(formParam);
		weaBrowserBean.setConditionDataParams(formParam);

		Map<String, Object> cardDetailDialogParams = new HashMap<>();
		// A missing field or unparsable config leaves the dialog map empty and sets no request
		// header.
		Field field = fieldDao.getFieldInfoById(fieldId, tenantKey);
		if (field != null) {
			JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
			if (configJson != null) {
				cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
				// The header repeats the sformId given to the dialog as objId.
				weaBrowserBean.setRequestHeaderParams(MapUtil.constructMap("ebBusinessId", Util.null2String(configJson.get("sformId"))));
			}
		}
		weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
		return weaBrowserBean;
	}

	@Override
	public String getComponentKey() {
		return componentKey;
	}
}
