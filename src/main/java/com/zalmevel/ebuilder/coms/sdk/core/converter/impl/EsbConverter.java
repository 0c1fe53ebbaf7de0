/*
 * Produces an ESB condition string for the output. It is taken from the last ESB entry of the page
 * filter when there is one, otherwise from the request's filter tree when that tree is flagged as
 * ESB. esbPageFilter resolves fixed field values, collects detail table ids and flattens list
 * values in the filter data into comma-joined ids. It then packs that data into main and detail
 * form data and serialises FormatDataUtil.triggerData's result to JSON.
 */
package com.zalmevel.ebuilder.coms.sdk.core.converter.impl;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.converter.ConditionConverter;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterOutputDto;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.EsbFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFieldValue;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormDto;
import com.zalmevel.esb.common.sdk.businessForm.dto.setting.OutFormTableDto;
import com.zalmevel.esb.common.sdk.formCalculation.FormatDataUtil;
import com.zalmevel.esb.common.sdk.formCalculation.formData.CustFormData;
import com.zalmevel.esb.common.sdk.formCalculation.formData.DetailFormData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.stereotype.Service;

/**
 * 根据筛选条件（页面筛选的ESB转换逻辑）
 **/
@Service
public class EsbConverter implements ConditionConverter {

    @Override
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {

        if (input.getPageFilter() != null) {
            List<EsbFilter> esbOutFilter = input.getPageFilter().getEsbFilter();
            if (Util.isNotEmpty(esbOutFilter)) {
                // 取最后一个ESB筛选
                EsbFilter esbFilter = esbOutFilter.get(esbOutFilter.size() - 1);
                String esbCondition = esbPageFilter(esbFilter.getConfig(), esbFilter.getData());
                output.setEsbCondition(esbCondition);
                // Returning here leaves the filter tree untouched, so a page ESB filter takes
                // precedence over an ESB-flagged filter tree.
                return;
            }
        }
        FilterTree filterTree = input.getFilterTree();
        if (filterTree == null || filterTree.isEmpty()) {
            return;
        }
        // getIsEsb() may be null; isTrue treats null as false, so only an explicit true reaches
        // the ESB path.
        if (BooleanUtils.isTrue(filterTree.getIsEsb())) {
            input.setFilterTree(null);
            // The tree is reinterpreted as an OutFormDto through a round trip via a map. With null
            // filter data, the CustFormData passed to triggerData stays empty.
            String esbCondition = esbPageFilter((OutFormDto) JSONUtil.convertMapToBean(JSONUtil.convertBeanToMap(filterTree), OutFormDto.class), null);
            output.setEsbCondition(esbCondition);
        }
    }

    @Override
    public int getOrder() {
        return 0;
    }

    /**
     * Mutates its arguments: fixed string field values in outFormDto are rewritten, and list
     * values in esbFilterData are replaced by strings.
     */
    private static String esbPageFilter(OutFormDto outFormDto, List<Map<String, Object>> esbFilterData) {
        List<OutFormTableDto> tableList = outFormDto.getTableList();
        CustFormData custFormData = new CustFormData();
        if (tableList != null) {
            List<String> detailESBTableIdList = new ArrayList<>();
            for (OutFormTableDto esbTable : tableList) {
                boolean isMainTable = BooleanUtils.isTrue(esbTable.getIsMain());
                Map<String, OutFieldValue> extFieldData = esbTable.getExtFieldDatas();
                extFieldData.forEach((fieldName, fieldConfig) -> {
                    // Only fields whose switch type is "fixvalue" (in any case) and whose value is
                    // a String go through SystemVariableUtil.replace; other values are left as
                    // they are.
                    if ("fixvalue".equalsIgnoreCase(fieldConfig.getSwitchType())) {
                        Object fieldValue = fieldConfig.getValue();
                        if (fieldValue instanceof String) {
                            fieldConfig.setValue(SystemVariableUtil.replace(((String) fieldValue)));
                        }
                    }

                });
                // The main table's fixed values are still resolved above, but the table is kept
                // out of the detail table id list.
                if (isMainTable) {
                    continue;
                }
                if (esbTable.getExtBasisValue() instanceof Map) {
                    Map<String, Object> extBasisValue = (Map<String, Object>) esbTable.getExtBasisValue();
                    // The detail table id is the "value" entry of the basis map; a table whose
                    // basis value is not a Map adds no id.
                    String esbTableId = MapUtils.getString(extBasisValue, "value");
                    detailESBTableIdList.add(esbTableId);
                }
            }
            if (esbFilterData != null && esbFilterData.size() > 0) {
                // 浏览按钮字段的值替换为以逗号拼接的id
                for (Map<String, Object> esbFilterDatum : esbFilterData) {
                    for (Map.Entry<String, Object> entry : esbFilterDatum.entrySet()) {
                        if (entry.getValue() instanceof List) {
                            List<Object> browserData = (List<Object>) entry.getValue();
                            // Example: [{"id":"7"},{"id":"9"}] becomes "7,9", ["a", 3] becomes
                            // "a,3", and an empty list becomes an empty string.
                            String newValue = browserData.stream().map(item -> {
                                if (item instanceof Map) {
                                    return MapUtils.getString((Map<String, Object>) item, "id");
                                }
                                return item.toString();
                            }).collect(Collectors.joining(","));
                            entry.setValue(newValue);
                        }
                    }
                }
                List<DetailFormData> detailFormData = new ArrayList<>(detailESBTableIdList.size());
                for (int i = 0; i < detailESBTableIdList.size(); i++) {
                    String detailTableID = detailESBTableIdList.get(i);
                    DetailFormData formData = new DetailFormData();
                    formData.setFormId(detailTableID);
                    formData.setOrderNum(i);
                    // Every detail form gets the same full filter data list as its rows, and its
                    // orderNum is its index in the id list, for example 0 and 1 for two detail
                    // tables.
                    formData.setDatas(esbFilterData);
                    detailFormData.add(formData);
                }
                // The first filter row doubles as the main data; the size check above keeps get(0)
                // from failing on an empty list.
                custFormData.setMainData(esbFilterData.get(0));
                custFormData.setDetailForms(detailFormData);
            }
        }
        return JSONUtil.stringify(FormatDataUtil.triggerData(outFormDto, custFormData));
    }
}
