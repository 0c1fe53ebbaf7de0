/*
 * Produces a serialized ESB condition string and sets it as the output's esbCondition. There are
 * two sources, tried in order. The newest page-level ESB filter comes first; when present, the
 * method returns before looking at the filter tree. Otherwise a filter tree flagged isEsb is used.
 * esbPageFilter resolves system variables in fixed-value fields, collects the ids of non-main
 * tables, and flattens list values into comma-joined ids. It then wraps the rows as main and
 * detail form data, passes them through FormatDataUtil.triggerData and stringifies the result.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.converter.impl;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.ConditionConverter;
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
 * esb-组合图表批次筛选生成esb的仓库
 *
 */
@Service
public class EsbConverter implements ConditionConverter {

    @Override
    @SuppressWarnings("unchecked")
    public void doConvert(FilterParamsDto input, FilterOutputDto output) {
        // 为数仓筛选预留esb的条件，这里以参数形式传递出去，然让组件取拿
        // 分页的esb筛选条件（取最后一个，即最新的分页条件）
        if (input.getPageFilter() != null) {
            List<EsbFilter> esbOutFilter = input.getPageFilter().getEsbFilter();
            if (Util.isNotEmpty(esbOutFilter)) {
                // The last list entry is treated as the newest page filter. For example, with
                // three entries, index 2 is used.
                EsbFilter esbFilter = esbOutFilter.get(esbOutFilter.size() - 1);
                String esbCondition = esbPageFilter(esbFilter.getConfig(), esbFilter.getData());

                // 组合图表批次筛选生成esb的仓库，以参数形式传递出去
                output.setEsbCondition(esbCondition);
                // Returning here leaves the input's filter tree untouched, even if it is flagged
                // as ESB.
                return;
            }
        }

        FilterTree filterTree = input.getFilterTree();
        // An absent or empty tree yields no esbCondition.
        if (filterTree == null || filterTree.isEmpty()) {
            return;
        }

        if (BooleanUtils.isTrue(filterTree.getIsEsb())) {
            // An ESB-flagged tree is removed from the input, so no later step reading the input
            // sees it as an ordinary filter.
            input.setFilterTree(null);
            // The tree is turned into a map and back into an OutFormDto, so only same-named
            // properties carry over. Passing null data means only the config drives the result.
            String esbCondition = esbPageFilter(JSONUtil.convertMapToBean(JSONUtil.convertBeanToMap(filterTree), OutFormDto.class), null);
            output.setEsbCondition(esbCondition);
        }
    }

    @Override
    public int getOrder() {
        return 0;
    }

    /**
     * 生成esb表单时的过滤条件
     * @param config esb组件的配置
     * @param esbFilterData 筛选数据，为空时只按配置生成
     * @return 序列化后的esb条件
     */
    @SuppressWarnings("unchecked")
    private static String esbPageFilter(OutFormDto config, List<Map<String, Object>> esbFilterData) {
        //根据配置信息生成主表宿主为ESB表单的主表数据
        List<OutFormTableDto> tableList = config.getTableList();
        // custFormData stays empty when there are no tables or no filter rows, yet it is still
        // passed to triggerData.
        CustFormData custFormData = new CustFormData();
        if (tableList != null) {
            List<String> detailESBTableIdList = new ArrayList<>();
            for (OutFormTableDto esbTable : tableList) {
                boolean isMainTable = BooleanUtils.isTrue(esbTable.getIsMain());
                Map<String, OutFieldValue> extFieldData = esbTable.getExtFieldDatas();
                // The config is changed in place. Each field whose switchType is "fixvalue" (any
                // case) and holds a String gets its system variables replaced.
                extFieldData.forEach((fieldName, fieldConfig) -> {
                    if ("fixvalue".equalsIgnoreCase(fieldConfig.getSwitchType())) {
                        Object fieldValue = fieldConfig.getValue();
                        if (fieldValue instanceof String) {
                            fieldConfig.setValue(SystemVariableUtil.replace((String) fieldValue));
                        }
                    }
                });
                if (!isMainTable) {
                    // A non-main table contributes a detail id only when extBasisValue is a Map;
                    // the id comes from its "value" key.
                    if (esbTable.getExtBasisValue() instanceof Map) {
                        Map<String, Object> extBasisValue = (Map<String, Object>) esbTable.getExtBasisValue();
                        String esbTableId = MapUtils.getString(extBasisValue, "value");
                        detailESBTableIdList.add(esbTableId);
                    }
                }
            }
            // Rows are changed in place. A list value like [{id:"1",name:"A"}, "2"] becomes the
            // string "1,2", keeping only map ids and the toString of other items.
            if(esbFilterData != null && esbFilterData.size() > 0) {
                //多选浏览按钮获取后需要去掉后面的名称
                for (Map<String, Object> esbFilterDatum : esbFilterData) {
                    for (Map.Entry<String, Object> entry : esbFilterDatum.entrySet()) {
                        if (entry.getValue() instanceof List) {
                            List<Object> browserData = (List<Object>) entry.getValue();
                            //拼接id去掉后面的名称
                            String newValue = browserData.stream().map(item -> {
                                if (item instanceof Map) {
                                    return MapUtils.getString((Map<?, ?>) item, "id");
                                }
                                return item.toString();
                            }).collect(Collectors.joining(","));
                            entry.setValue(newValue);
                        }
                    }
                }
                // Each non-main table becomes one detail form. Its orderNum is its position among
                // the collected ids, and every detail form gets the same full row list.
                List<DetailFormData> detailFormData = new ArrayList<>(detailESBTableIdList.size());
                for (int i = 0; i < detailESBTableIdList.size(); i++) {
                    String detailTableID = detailESBTableIdList.get(i);
                    DetailFormData formData = new DetailFormData();
                    formData.setFormId(detailTableID);
                    formData.setOrderNum(i);
                    formData.setDatas(esbFilterData);
                    detailFormData.add(formData);
                }
                // The first filter row becomes the main-table data.
                custFormData.setMainData(esbFilterData.get(0));
                custFormData.setDetailForms(detailFormData);
            }
        }
        // Serialization happens even when no filter data was supplied.
        return JSONUtil.stringify(FormatDataUtil.triggerData(config, custFormData));
    }
}
