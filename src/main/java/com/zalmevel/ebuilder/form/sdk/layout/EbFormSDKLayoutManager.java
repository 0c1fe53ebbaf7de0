package com.zalmevel.ebuilder.form.sdk.layout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.ebuilder.form.base.utils.RecursiveGetFieldJsonByFieldId;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormField;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The form SDK's changes to form layouts.
 */
@Component
public class EbFormSDKLayoutManager {

    @Autowired
    private FormLayoutVersionService formLayoutVersionService;

    /**
     * Appends the fields to the end of the form's default layout (the "layoutDetail" list of its
     * layout JSON), each as an item with its field id, title, component and data key; fields the
     * layout already shows are left where they are. A form without layout is left alone.
     */
    public void appendFieldToDefaultLayout(List<EbFormField> fields, Long formId, SimpleEmployee user) {
        if (fields == null || fields.isEmpty() || formId == null) {
            return;
        }
        FormLayoutVersion layout = formLayoutVersionService.getEBFormLayoutByFormId(formId);
        if (layout == null) {
            return;
        }
        String detail = layout.getLayoutDetail();
        // A blank layout detail starts from an empty object instead of being parsed.
        JSONObject layoutJson = detail == null || detail.trim().isEmpty() ? new JSONObject() : JSONObject.parseObject(detail);
        JSONArray items = layoutJson.getJSONArray("layoutDetail");
        // A layout without a "layoutDetail" list gets one, so the first field has somewhere to go.
        if (items == null) {
            items = new JSONArray();
            layoutJson.put("layoutDetail", items);
        }
        RecursiveGetFieldJsonByFieldId finder = new RecursiveGetFieldJsonByFieldId();
        boolean changed = false;
        for (EbFormField field : fields) {
            // Skips null fields, fields without an id, and fields whose id the finder already
            // finds in the items.
            if (field == null || field.getId() == null || finder.getResult(items, String.valueOf(field.getId())) != null) {
                continue;
            }
            JSONObject item = new JSONObject();
            // The id is stored as text, the same form the finder searches for.
            item.put("fieldId", String.valueOf(field.getId()));
            item.put("title", field.getTitle());
            item.put("componentKey", field.getComponentKey());
            item.put("dataKey", field.getDataKey());
            items.add(item);
            changed = true;
        }
        // Saves only when an item was added, so a call that adds nothing writes nothing.
        if (changed) {
            layout.setLayoutDetail(layoutJson.toJSONString());
            formLayoutVersionService.update(layout);
        }
    }
}
