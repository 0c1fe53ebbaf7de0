/*
 * Spring bean that builds browser descriptors for fields picking from the hrm combinationResource
 * browser; other field behaviour comes from AbsHrmComboSelectFieldService. Both methods put the
 * browser config from the inherited browserConfigUtils into one map shared by six request kinds.
 * They then read sformId from the field's config JSON. The list variant takes the field from the
 * bean and sets only the card-dialog objId. The physical variant loads the field by id and tenant
 * through the inherited fieldDao and also sends sformId as an ebBusinessId header.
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

@Component("fieldServiceImpl4EmployeeOrganization")
public class EmployeeOrganizationFieldServiceImpl extends AbsHrmComboSelectFieldService {

    /**
     * Resolved once when the class loads and returned by getComponentKey.
     */
    private static final String componentKey = ComponentKeyAndDesc.EmployeeOrganization.getComponentKey();

    @Override
    public WeaBrowserBean getWeaBrowserBean4list(BrowserBean bean) {
        IField field = bean.getField();
        String fieldId = StringUtils.toString(field.getId());
        Long objId = bean.getObjId();
        boolean multiSelect = bean.isMultiSelect();
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean("hrm", "combinationResource", multiSelect);
        String otherParam = browserConfigUtils.getOtherParams(fieldId, objId);
        // One map instance fills all six slots, so changing it later changes each of them; no
        // fromSearch flag is added here.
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
            // sformId is read from the field's config, not its otherProperties. If that text does
            // not parse to an object, the dialog map stays empty.
            JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
            if (configJson != null) {
                cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
            }
        }
        // No request header or common parameters are set on this path.
        weaBrowserBean.setCardDetailDialogParams(cardDetailDialogParams);
        return weaBrowserBean;
    }

    @Override
    public WeaBrowserBean getPhysicalWeaBrowserBean4list(BrowserBean bean) {
        boolean multiSelect = bean.isMultiSelect();
        String tenantKey = bean.getTenantKey();
        String fieldId = bean.getFieldId();
        Long objId = bean.getObjId();
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean("hrm", "combinationResource", multiSelect);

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
        // The field is looked up by its string id and tenant key. When none is found, neither
        // objId nor the request header is set.
        Field field = fieldDao.getFieldInfoById(fieldId, tenantKey);
        if (field != null) {
            JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
            if (configJson != null) {
                cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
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
