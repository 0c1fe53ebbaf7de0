/*
 * Declares the search form and default filter values of an occupy component. Each is available
 * from a stored component (page and component id) or from a config map; the default-value methods
 * also take a resourceFilter flag.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.condition;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import java.util.Map;

public interface OccupyConditionService {

    WeaSearchCondition getOccupySearchCondition(Long pageId, String compId, TerminalType terminalType);

    WeaSearchCondition getOccupySearchCondition(Long pageId, Map<String, Object> config, TerminalType terminalType);

    Map<String, Object> previewOccupyFilterDefault(Map<String, Object> config, boolean resourceFilter);

    Map<String, Object> getOccupyFilterDefault(Long pageId, String compId, boolean resourceFilter);
}

