/*
 * Produces the list-display text for file-attachment fields, one string per row, in the order of
 * the row parameters. getListDisplayDatas parses each row's otherParams JSON and gathers the form
 * data ids. It then loads those records as the current user, through dataService, limited to this
 * one field. From the details it builds a map from the row key (the form data id, or id@dataIndex
 * for sub-table rows) to the comma-joined attachment names. It then reads that map back once for
 * each parameter. For single-select fields on a virtual form, transMethodsUtil.hasLink
 * post-processes the texts.
 */
package com.zalmevel.ebuilder.form.fieldinterface.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.detail.FormSimpleFileObj;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.bean.ListDisplayDataBean;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsMultiSelectFieldService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component("fieldServiceImpl4FileComponent")
public class FileComponentFieldServiceImpl extends AbsMultiSelectFieldService {

    private static final String componentKey = ComponentKeyAndDesc.FileComponent.getComponentKey();

    @Override
    public String getComponentKey() {
        return componentKey;
    }

    @Override
    public List<String> getListDisplayDatas(ListDisplayDataBean listDisplayDataBean) {
        List<String> fieldValues = listDisplayDataBean.getFieldValues();
        List<String> otherParams = listDisplayDataBean.getOtherParams();
        Virtualform virtualform = listDisplayDataBean.getVirtualform();
        List<String> reultss = new ArrayList<>();
        // With no values, the input list itself is returned.
        if (fieldValues.size() == 0) {
            return fieldValues;
        }
        //fieldId和multiSelect直接取第一个参数中的值
        JSONObject paramsObj = JSONObject.parseObject(otherParams.get(0));
        String fieldId = StringUtils.toString(paramsObj.get("fieldId"));
        String multiSelect = StringUtils.toString(paramsObj.get("multiSelect"));
        //  获取formDataIds
        List<Long> formDataIds = new ArrayList<>();
        // Rows without form_data_id add no id here, but they still get an entry in the final loop,
        // so the output keeps one entry per parameter.
        otherParams.forEach(e -> {
            JSONObject currentParamsObj = JSONObject.parseObject(e);
            String formDataId = StringUtils.toString(currentParamsObj.get("form_data_id"));
            if (Util.isNotEmpty(formDataId)) {
                formDataIds.add(Util.getLongValue(formDataId));
            }
        });

        // When no row has an id, one empty string is returned per field value, so the output size
        // still matches the input.
        if (Util.isEmpty(formDataIds)) {
            for (int i = 0; i < fieldValues.size(); i++) {
                reultss.add("");
            }
            return reultss;
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        // Passing only this field's id keeps the loaded details to the one column being displayed.
        List<FormData> FormDatas = dataService.getFullFormDatasByIds(formDataIds, Collections.singletonList(Util.getLongValue(fieldId)), user);
        //key为form_data_id，子表为form_data_id@dataIndex，值为附件显示名
        Map<String, Object> formDataIdAndShowNameMap = new HashMap<>();
        for (FormData formData : FormDatas) {
            // A record with no details list is treated as having none.
            List<FormDataDetail> dataDetails = (List<FormDataDetail>) Util.emptyOr(formData.getDataDetails(), Collections.emptyList());
            Long formDataId = formData.getId();
            for (FormDataDetail dataDetail : dataDetails) {
                FormField formField = dataDetail.getFormField();
                if (fieldId.equals(Util.null2String(formField.getId()))) {
                    SubForm subForm = formField.getSubForm();
                    List<FormDataOption> dataOptions = dataDetail.getDataOptions();
                    // The option's content is preferred. If it is empty, the attached file's name
                    // is used instead. For example, options with content "" (file a.doc) and
                    // "b.pdf" give "a.doc,b.pdf".
                    String fieldShowName = dataOptions.stream().map(f -> {
                        String content = Util.null2String(f.getContent());
                        if (content.isEmpty()) {
                            FormSimpleFileObj optionObj = (FormSimpleFileObj) f.getOptionObj();
                            if (optionObj != null) {
                                content = Util.null2String(optionObj.getName());
                            }
                        }
                        return content;
                    }).collect(Collectors.joining(","));
                    // One sub-table record holds several detail rows, so the key adds the row
                    // index. Record 101 at index 3 becomes "101@3", while a main-table value is
                    // keyed "101".
                    if (subForm != null) {
                        Long dataIndex = dataDetail.getDataIndex();
                        formDataIdAndShowNameMap.put(formDataId + "" + "@" + dataIndex, fieldShowName);
                    } else {
                        formDataIdAndShowNameMap.put(formDataId + "", fieldShowName);
                    }
                }
            }
        }
        //按otherParams顺序返回
        for (String otherParam : otherParams) {
            JSONObject currentParamsObj = JSONObject.parseObject(otherParam);
            String fieldValue;
            // The lookup key is built the same way as above, and a present sub_form_id selects the
            // compound form. A row whose key was never filled yields StringUtils.toString of null.
            if (Util.isEmpty(currentParamsObj.getString("sub_form_id"))) {
                fieldValue = StringUtils.toString(currentParamsObj.getString("form_data_id"));
            } else {
                fieldValue = StringUtils.toString(currentParamsObj.getString("form_data_id") + "@" + currentParamsObj.getString("dataIndex"));
            }
            reultss.add(StringUtils.toString(formDataIdAndShowNameMap.get(fieldValue)));

        }
        //虚拟表单链接处理
        if (!"true".equals(multiSelect) && virtualform != null) {
            reultss = transMethodsUtil.hasLink(reultss, otherParams);
        }
        return reultss;
    }

    @Override
    public Map<String, List<?>> getResourceUsageData(ListDisplayDataBean listDisplayDataBean) {
        // No resource usage is reported for attachment fields; callers receive null.
        return null;
    }


}
