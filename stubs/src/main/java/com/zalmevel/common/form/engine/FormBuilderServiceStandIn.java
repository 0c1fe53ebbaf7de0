// Stand-in for the platform form engine's FormBuilderService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.builder.FormBuilderService;
import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class FormBuilderServiceStandIn implements FormBuilderService {
    private final FormEngineStore store;

    public FormBuilderServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public FormLayoutVersion createFormByInitDto(FormInitDto formInitDto, SimpleEmployee employee) {
        return null;
    }

    @Override
    public FormLayoutVersion createFormLayout(Form form, FormLayoutVersion formLayout, String oldMultipleLayoutId, Long oldLayoutId, SimpleEmployee employee) {
        return store.put(formLayout);
    }

    @Autowired
    private FormFieldManageServiceStandIn formFields;

    /**
     * Keeps the form (its given values over those kept), the layout as the form's and the fields in the layout (each
     * object of its layoutDetail tree with a componentKey and no layoutDetail of its own; a new one gets its fieldId).
     * Answers the layout, its form the kept one.
     */
    public FormLayoutVersion saveFormAndLayout(Form form, FormLayoutVersion layout, SimpleEmployee employee) {
        Form kept = store.get(Form.class, form.getId());
        if (kept != null) {
            BeanUtil.copyProperties(form, kept, CopyOptions.create().ignoreNullValue());
        }
        kept = store.put(kept != null ? kept : form);
        layout.setForm(kept);
        JSONObject detail = layout.getLayoutDetail() == null ? null : JSON.parseObject(layout.getLayoutDetail());
        if (detail != null && detail.getJSONArray("layoutDetail") != null) {
            keepFields(detail.getJSONArray("layoutDetail"), kept.getId(), employee);
            layout.setLayoutDetail(detail.toJSONString());
        }
        return store.put(layout);
    }

    private void keepFields(JSONArray items, Long formId, SimpleEmployee employee) {
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getJSONArray("layoutDetail") != null) {
                keepFields(item.getJSONArray("layoutDetail"), formId, employee);
            } else if (item.getString("componentKey") != null) {
                item.put("formId", formId);
                item.put("fieldId", formFields.keepField(item, employee).getId());
            }
        }
    }
}
