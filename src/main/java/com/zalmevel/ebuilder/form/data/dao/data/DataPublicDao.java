/*
 * Loads the stored values of chosen fields for a set of data detail records, then fills in each
 * value's reported type, text, option and option name. Data ids are queried in chunks of 1000, and
 * field metadata gives each field id its component key, which maps to a simpler type name. For
 * every value, three more lookups follow in order: its text row, its option row, and that option's
 * display name. So the cost grows with the number of values returned, not with the number of ids
 * passed.
 */
package com.zalmevel.ebuilder.form.data.dao.data;

import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.option.FormDataOptionDao;
import com.zalmevel.common.form.data.option.FormDataOptionService;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.common.form.data.text.FormDataTextDao;
import com.zalmevel.common.form.data.text.FormDataTextService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataPublicDao {
    /**
     * Gives the raw field values; it is queried once per chunk of data ids, with the employee's
     * tenant key.
     */
    @Autowired
    private DataDao dataDao;
    @Autowired
    private FormFieldService formFieldService;
    @Autowired
    private FormDataTextService formDataTextService;
    @Autowired
    private FormDataOptionService formDataOptionService;
    @Autowired
    private FieldOptionService fieldOptionService;
    @Autowired
    private FormDataTextDao formDataTextDao;
    @Autowired
    private FormDataOptionDao formDataOptionDao;

    /**
     * 按明细数据ID和字段ID查询字段数据
     *
     * @param formDataIds  明细数据IDs
     * @param formFieldIds 字段IDs
     * @return 字段数据
     */
    public List<FormFieldValue> getFormFieldValues(List<Long> formDataIds, List<Long> formFieldIds, SimpleEmployee employee) {
        // Filled chunk by chunk and then changed in place; the same list is returned.
        List<FormFieldValue> result = new ArrayList<>();
        // If either id list is null or empty, an empty list comes back before the employee is used
        // or any query runs.
        if (formDataIds == null || formDataIds.size() == 0 || formFieldIds == null || formFieldIds.size() == 0)
            return result;
        // 分割数据
        List<List<Long>> formDataIdsLists = ListUtils.partition(formDataIds, 1000);
        // partition gives consecutive views of up to 1000 ids, e.g. 2500 ids give 1000, 1000 and
        // 500, so three queries; the field id list is passed whole to each.
        for (List<Long> formDataIdsList : formDataIdsLists) {
            result.addAll(dataDao.getFormFieldValuesNew(formDataIdsList, formFieldIds, employee.getTenantKey()));
        }

        // 一些组件返回类型与EB实际类型不一样
        List<FormField> formFields = formFieldService.getByIds(formFieldIds, employee);
        // When field ids repeat, the merge function keeps the later entry, so toMap does not throw
        // on a duplicate key.
        Map<Long, String> fieldIdToComponentKeyMap = formFields.stream().collect(Collectors.
                toMap(e -> e.getId(), e -> e.getComponentKey(), (k1, k2) -> k2));
        for (FormFieldValue formFieldValue : result) {
            // Every value's field id must be in the map with a non-null key, since a String switch
            // on null throws NullPointerException.
            String componentKey = fieldIdToComponentKeyMap.get(formFieldValue.getFieldId());
            // Text-like keys become "String", numeric and money become "Number", date becomes
            // "Date", check and radio boxes become "Select", and position becomes "Location"; any
            // other key is copied as it is, e.g. "Foo" stays "Foo".
            switch (componentKey) {
                case "Text":
                    formFieldValue.setFieldType("String");
                    break;
                case "TimeComponent":
                    formFieldValue.setFieldType("String");
                    break;
                case "IDCard":
                    formFieldValue.setFieldType("String");
                    break;
                case "Email":
                    formFieldValue.setFieldType("String");
                    break;
                case "Phone":
                    formFieldValue.setFieldType("String");
                    break;
                case "Mobile":
                    formFieldValue.setFieldType("String");
                    break;
                case "NumberComponent":
                    formFieldValue.setFieldType("Number");
                    break;
                case "Money":
                    formFieldValue.setFieldType("Number");
                    break;
                case "DateComponent":
                    formFieldValue.setFieldType("Date");
                    break;
                case "CheckBox":
                    formFieldValue.setFieldType("Select");
                    break;
                case "RadioBox":
                    formFieldValue.setFieldType("Select");
                    break;
                case "PositionComponent":
                    formFieldValue.setFieldType("Location");
                    break;
                default:
                    formFieldValue.setFieldType(componentKey);
                    break;
            }
            // 查询文本值和选项值
            List<FormDataText> formDataTexts = formDataTextDao.getByDataDetailId(formFieldValue.getId(), employee);
            if (formDataTexts != null && formDataTexts.size() > 0) {
                FormDataText formDataText = formDataTexts.get(0);
                formFieldValue.setFieldTextValue(formDataText.getContent());
                formFieldValue.setFieldTextId(Util.null2String(formDataText.getId()));
            }
            // Only the first option row's id is kept, so a value with several option rows reports
            // just one.
            List<FormDataOption> formDataOptions = formDataOptionDao.getByDataDetailId(formFieldValue.getId(), employee);
            if (formDataOptions != null && formDataOptions.size() > 0) {
                FormDataOption formDataOption = formDataOptions.get(0);
                formFieldValue.setFieldOptionId(formDataOption.getOptionId());
            }

            //得到下拉选项值
            if (Util.isNotEmpty(formFieldValue.getFieldOptionId())) {
                FieldOption fieldOption = fieldOptionService.getByFieldIdAndValueKey(formFieldValue.getFieldId(), formFieldValue.getFieldOptionId(), employee);
                if (fieldOption != null && Util.isNotEmpty(fieldOption.getName())) {
                    formFieldValue.setFieldOptionName(fieldOption.getName());
                }
            }
        }
        return result;
    }

}
