/*
 * Builds the selector configuration for a combined human-resources field, and turns stored type
 * strings into a plain comma list. Both list methods create a WeaBrowserBean for module "hrm" and
 * type "hrmcombination". They put one map holding the field's other params, fetched from
 * browserConfigUtils, into six parameter slots, and copy the config's "sformId" into the
 * card-detail dialog params. The form variant takes the field from the bean. The physical variant
 * loads it from fieldDao by field id and tenant key, and also sends sformId as a request header.
 * formatTypes works on its own and touches no shared state.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.alibaba.fastjson.JSON;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 人员共享（人力资源组合浏览）
 *
 */
@Component("fieldServiceImpl4EmployeeShare")
public class EmployeeSharelFieldServiceImpl extends AbsHrmComboSelectFieldService {


    /**
     * Read once when the class loads; getComponentKey returns it unchanged.
     */
    private static final String componentKey = ComponentKeyAndDesc.EmployeeShare.getComponentKey();

    @Override
    public WeaBrowserBean getWeaBrowserBean4list(BrowserBean bean) {

        IField field = bean.getField();
        Long objId = bean.getObjId();
        boolean multiSelect = bean.isMultiSelect();
        String fieldId = StringUtils.toString(field.getId());
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean("hrm", "hrmcombination", multiSelect);
        // Other params are looked up by field id plus object id. The single formParam map instance
        // is handed to all six setters below, so a later change to it shows up in every slot.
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
            // A missing config is turned into a string before parsing. fastjson returns null for
            // blank text, which is why configJson is checked before sformId is read.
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
        WeaBrowserBean weaBrowserBean = new WeaBrowserBean("hrm", "hrmcombination", multiSelect);
        // Unlike the form variant, the field id comes straight from the bean as a string, so no
        // IField object is needed here.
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
        // The field is re-read from storage for the tenant, because the physical path receives
        // only ids and not the field itself.
        Field field = fieldDao.getFieldInfoById(fieldId, tenantKey);
        if (field != null) {
            JSONObject configJson = JSONObject.parseObject(Util.null2String(field.getConfig()));
            if (configJson != null) {
                cardDetailDialogParams.put("objId", Util.null2String(configJson.get("sformId")));
                // Only this physical path sends sformId as the "ebBusinessId" request header; the
                // form variant above only sets the dialog param.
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

    @Override
    public String formatTypes(String rawTypeStr) {
        // Separator placed between serialized type objects in the stored value.
        final String esConnector = ";_,_;";
        if (Util.isEmpty(rawTypeStr)) {
            return rawTypeStr;
        }
        rawTypeStr = rawTypeStr.trim();
        // Anything that neither starts with "{" nor with the separator is returned trimmed but
        // otherwise as is. For example, "user,dept" passes straight through.
        if (!rawTypeStr.startsWith("{") && !rawTypeStr.startsWith(esConnector)) {
            return rawTypeStr;
        }
        // Example: "{\"type\":\"dept\"};_,_;{\"id\":1}" splits into two objects. The first gives
        // "dept" and the second has no type, so it falls back to "user", giving "dept,user".
        // Entries that parse to nothing, such as the empty piece left by a leading separator, are
        // removed by the isNotEmpty filter.
        String[] objStrs = rawTypeStr.split(esConnector);
        String result = Arrays.stream(objStrs).map(JSON::parseObject).filter(Util::isNotEmpty).map(obj -> Util.null2String(Util.null2String(obj.get("type")), "user")).collect(Collectors.joining(","));
        return result;
    }
}
