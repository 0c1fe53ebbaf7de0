package com.zalmevel.ebuilder.coms.dev.base.service.impl;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.coms.dev.base.dto.SearchConditionDto;
import com.zalmevel.ebuilder.coms.dev.base.service.EbuilderConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.ChartConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.ListConditionService;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * The condition bars of chart and list components from a data set's config, through the chart and list condition
 * services, and the employees a relation (self, subordinates, ...) names, through the component SDK.
 */
@Service
public class EbuilderConditionServiceImpl implements EbuilderConditionService {

    @Autowired
    private ChartConditionService chartConditionService;

    @Autowired
    private ListConditionService listConditionService;

    /**
     * Qualified by bean name because other beans also extend BaseServiceImpl (CommonServiceImpl
     * does), so injecting by type alone would be ambiguous.
     */
    @Autowired
    @Qualifier("com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl")
    private BaseServiceImpl componentSdk;

    /** No part asks for a condition bar by a data set id alone (the chart's bar is by page and component). */
    @Override
    public WeaSearchCondition getChartSearchCondition(Long datasetId, String isFilter, TerminalType terminalType) {
        throw new UnsupportedOperationException("condition bar by data set id");
    }

    /** No part asks for the default values by a data set id alone. */
    @Override
    public Map<String, Object> getChartFilterDefaultValue(Long datasetId, String isFilter) {
        throw new UnsupportedOperationException("default values by data set id");
    }

    @Override
    public WeaSearchCondition getTableSearchCondition(Map<String, Object> dataSetInfo, TerminalType terminalType, String filterTemplateId, Map<String, String> option) {
        // Only the config, terminal type and labels are set on the request.
        SearchConditionDto dto = new SearchConditionDto();
        dto.setConfig(dataSetInfo);
        dto.setTerminalType(terminalType);
        // The option map becomes the form's label map.
        dto.setLabelMap(option);
        return listConditionService.getTableSearchCondition(dto);
    }

    @Override
    public Map<String, Object> getTableFilterDefaultValue(Map<String, Object> dataSetInfo, String userId) {
        // userId is not put on the request, so the defaults come from the data set config alone.
        SearchConditionDto dto = new SearchConditionDto();
        dto.setConfig(dataSetInfo);
        return listConditionService.getTableFilterDefaultValue(dto);
    }

    @Override
    public String getEmployeeValues(EmployeeRelation employeeRelation, String ids, SimpleEmployee employee) {
        return componentSdk.getEmployeeValues(employeeRelation, ids, employee);
    }

    @Override
    public WeaSearchCondition getChartSearchCondition(Map<String, Object> dataSetInfo, TerminalType terminalType, Map<String, String> option) {
        // Charts go to the chart condition service, while tables go to the list service.
        return chartConditionService.getChartSearchCondition(dataSetInfo, terminalType, option);
    }

    @Override
    public Map<String, Object> getChartFilterDefaultValue(Map<String, Object> dataSetInfo) {
        return chartConditionService.getChartFilterDefaultValue(dataSetInfo);
    }
}
