package com.zalmevel.ebuilder.coms.dev.base.service;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.common.utils.EmployeeRelation;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * The chart and table variants come in two forms, one by dataset id and one by a preloaded dataset
 * map.
 */
public interface EbuilderConditionService {

    /**
     * 获得统计图通用组件的条件过滤栏
     * @param datasetId 数据集id
     * @param isFilter 是否自定义条件
     * @param terminalType 终端类型
     * @return 条件栏信息
     */
    WeaSearchCondition getChartSearchCondition(Long datasetId, String isFilter, TerminalType terminalType);

    /**
     * 获得列表组件条件过滤默认值
     * @param datasetId 数据集id
     * @param isFilter 是否为自定义
     * @return 默认值
     */
    Map<String, Object> getChartFilterDefaultValue(Long datasetId, String isFilter);

    /**
     * 获得列表组件条件过滤
     * @param dataSetInfo 数据集信息
     * @param terminalType 终端类型
     * @return 条件过滤栏
     */
    WeaSearchCondition getTableSearchCondition(Map<String, Object> dataSetInfo, TerminalType terminalType, String filterTemplateId, Map<String, String> option);

    /**
     * 获得条件栏默认值
     * @param dataSetInfo 数据集信息
     * @param userId 用户id
     * @return 条件栏默认参数
     */
    Map<String, Object> getTableFilterDefaultValue(Map<String, Object> dataSetInfo, String userId);

    /**
     * 根据人的类型和传递value返回相应的数值，以逗号分割的字符串信息
     * @param employeeRelation 人的类型
     * @param ids 传递的id
     */
    String getEmployeeValues(EmployeeRelation employeeRelation, String ids, SimpleEmployee employee);

    /**
     * The map-based chart condition method, with string options in place of the isFilter flag.
     */
    WeaSearchCondition getChartSearchCondition(Map<String, Object> dataSetInfo, TerminalType terminalType, Map<String, String> option);

    /**
     * The map-based counterpart of getChartFilterDefaultValue(Long, String), with no isFilter
     * argument.
     */
    Map<String, Object> getChartFilterDefaultValue(Map<String, Object> dataSetInfo);

}
