/*
 * Declares how a chart component's filter form and its default filter values are obtained, either
 * from a stored component given by page id and component id, or from a config map passed in
 * directly.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.condition;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import java.util.Map;

public interface ChartConditionService {

    WeaSearchCondition getChartSearchCondition(Long pageId, String compId, TerminalType terminalType);

    WeaSearchCondition getChartSearchCondition(Map<String, Object> config, TerminalType terminalType, Map<String, String> labelMap);

    Map<String, Object> getChartFilterDefaultValue(Long pageId, String compId);

    Map<String, Object> getChartFilterDefaultValue(Map<String, Object> config);
}

