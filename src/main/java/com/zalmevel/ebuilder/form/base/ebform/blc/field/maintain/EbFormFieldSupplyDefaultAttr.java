/*
 * Completes one field's JSON before it is saved. A base property object comes from the component
 * defaults for a new field or from the stored otherProperties for an existing one. The serialized
 * field DTO is laid over that base, and relation settings from the field's other-info map are
 * added for qualifying components. EbFormFieldManager calls supply once per field and passes the
 * returned strings on.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.field.maintain;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.utils.ComponentFactory;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormFieldSupplyDefaultAttr {
    @Autowired
    private FormFieldService formFieldService;

    public String supply(Long fieldId, String jsonStr, ComponentType componentType, Map<Long, Map> otherFieldInfoMap, Boolean isAdd, SimpleEmployee user) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        // componentKey is read back from the serialized DTO, not from the componentType argument,
        // and it drives both the default component lookup and the relation checks.
        String componentKey = Util.null2String(jsonObject.get("componentKey"));
        JSONObject componentJOSNObject = new JSONObject();
        if (isAdd) {
            com.zalmevel.common.form.component.base.Component component = ComponentFactory.getComponent(componentKey);
            componentJOSNObject = (JSONObject) JSONObject.toJSON(component);
        } else {
            FormField formField = formFieldService.getById(fieldId, user);
            componentJOSNObject = JSONObject.parseObject(formField.getOtherProperties());
        }
        // putAll lets DTO keys override the same keys in the base object, while base keys that the
        // DTO lacks survive.
        componentJOSNObject.putAll(jsonObject);
        if (componentType != null) {
            // Relation settings apply only to components other than date, time, number and money
            // that ComponentKeyAndDesc reports as multi-select and not as option keys, and only
            // when the field has an entry in otherFieldInfoMap.
            if (!componentType.equals(ComponentType.DateComponent)
                    && !componentType.equals(ComponentType.TimeComponent)
                    && !componentType.equals(ComponentType.NumberComponent)
                    && !componentType.equals(ComponentType.Money)
                    && ComponentKeyAndDesc.isMultiSelect(componentKey)
                    && !ComponentKeyAndDesc.isOptionKey(componentKey)) {
                if (otherFieldInfoMap != null && otherFieldInfoMap.containsKey(fieldId)) {
                    Map businessParams = otherFieldInfoMap.get(fieldId);
                    // isAddForRelation is set to false whenever the field has an entry, even if
                    // neither relateBrowser nor eBuilderForm is present.
                    componentJOSNObject.put("isAddForRelation", false);
                    if (businessParams != null && businessParams.containsKey("relateBrowser")) {
                        List<Map> relateBrowsers = (List<Map>) businessParams.get("relateBrowser");
                        if (relateBrowsers != null && relateBrowsers.size() > 0) {
                            // Only the first relateBrowser entry is used: its id, module, name and
                            // type become browserType, which is flagged with isEBuilderBrowser
                            // false in extProperties.
                            Map relateBrowser = relateBrowsers.get(0);
                            JSONObject browserTypeJson = new JSONObject();
                            browserTypeJson.put("id", Util.null2String(relateBrowser.get("id")));
                            browserTypeJson.put("module", Util.null2String(relateBrowser.get("module")));
                            browserTypeJson.put("name", Util.null2String(relateBrowser.get("name")));
                            browserTypeJson.put("type", Util.null2String(relateBrowser.get("type")));
                            browserTypeJson.put("extProperties", MapUtil.constructMap("isEBuilderBrowser", false));
                            componentJOSNObject.put("browserType", browserTypeJson);
                        }
                    }
                    if (businessParams != null && businessParams.containsKey("eBuilderForm")) {
                        List<Map> eBuilderForms = (List<Map>) businessParams.get("eBuilderForm");
                        if (eBuilderForms != null && eBuilderForms.size() > 0) {
                            // Only the first eBuilderForm entry is used: its id, appId and name
                            // become sformId, appId and formName, dataTitle is set to the literal
                            // "name", and isSingle is forced to true.
                            Map eBuilderForm = eBuilderForms.get(0);
                            componentJOSNObject.put("sformId", Util.null2String(eBuilderForm.get("id")));
                            componentJOSNObject.put("appId", Util.null2String(eBuilderForm.get("appId")));
                            componentJOSNObject.put("formName", Util.null2String(eBuilderForm.get("name")));
                            componentJOSNObject.put("dataTitle", Util.null2String("name"));
                            componentJOSNObject.put("isSingle", true);
                        }
                    }
                }
            }
        }
        return componentJOSNObject.toJSONString();
    }
}
