/*
 * Declares the list (table) component's condition operations. The search form and default values
 * come from a SearchConditionDto, and the stored filters come from a page id and component id. The
 * group bar's options and counts come from a ListGroupSearchParamsDto, or, with counts included,
 * from separate page, component, filter and config strings.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.condition;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.ebuilder.coms.dev.base.dto.ListGroupSearchParamsDto;
import com.zalmevel.ebuilder.coms.dev.base.dto.SearchConditionDto;
import java.util.List;
import java.util.Map;

public interface ListConditionService {

    WeaSearchCondition getTableSearchCondition(SearchConditionDto searchConditionDto);

    Map<String, Object> getTableFilterDefaultValue(SearchConditionDto searchConditionDto);

    List<Map<String, Object>> getTableFilters(Long pageId, String compId);

    List<Map<String, Object>> getTableGroupSearch(ListGroupSearchParamsDto paramsDto);

    Map<String, Object> getTableGroupSearchCount(ListGroupSearchParamsDto paramsDto);

    List<Map<String, Object>> groupWithCount(Long pageId, String compId, String otherParams, String filter, String fieldFilter, String pageFilter, String configStr);


}
