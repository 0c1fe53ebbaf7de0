// Stand-in for the ESB SDK's form calculation (not in this repository); members as the parts use them.
package com.zalmevel.esb.common.sdk.formCalculation;

import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormTableDto;
import com.zalmevel.esb.common.sdk.formCalculation.formData.CustFormData;
import com.zalmevel.esb.common.sdk.formCalculation.formData.DetailFormData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Computes the data an ESB form setting produces from the data of a form. */
public class FormatDataUtil {

    /**
     * For each table of the setting, every output field takes its fixed value ("fixvalue") or the
     * value of the form field it names. The main table gives one row under "mainTable"; a detail
     * table (its basis value map's "value" is the detail form id) gives one row per row of that
     * detail form, under the detail form id.
     */
    public static Map<String, Object> triggerData(OutFormDto setting, CustFormData formData) {
        Map<String, Object> result = new LinkedHashMap<>();
        if (setting == null || setting.getTableList() == null) {
            return result;
        }
        Map<String, Object> mainData = formData == null || formData.getMainData() == null ? new HashMap<>() : formData.getMainData();
        for (OutFormTableDto table : setting.getTableList()) {
            if (Boolean.TRUE.equals(table.getIsMain())) {
                result.put("mainTable", row(table, mainData));
                continue;
            }
            String detailId = table.getExtBasisValue() instanceof Map ? String.valueOf(((Map<?, ?>) table.getExtBasisValue()).get("value")) : null;
            List<Map<String, Object>> rows = new ArrayList<>();
            if (formData != null && formData.getDetailForms() != null) {
                for (DetailFormData detail : formData.getDetailForms()) {
                    if (detail.getFormId() != null && detail.getFormId().equals(detailId) && detail.getDatas() != null) {
                        for (Map<String, Object> data : detail.getDatas()) {
                            rows.add(row(table, data));
                        }
                    }
                }
            }
            result.put(detailId, rows);
        }
        return result;
    }

    private static Map<String, Object> row(OutFormTableDto table, Map<String, Object> data) {
        Map<String, Object> row = new LinkedHashMap<>();
        if (table.getExtFieldDatas() != null) {
            table.getExtFieldDatas().forEach((field, config) -> {
                if (config == null) {
                    row.put(field, null);
                } else if ("fixvalue".equalsIgnoreCase(config.getSwitchType())) {
                    row.put(field, config.getValue());
                } else {
                    row.put(field, config.getValue() == null ? null : data.get(String.valueOf(config.getValue())));
                }
            });
        }
        return row;
    }
}
