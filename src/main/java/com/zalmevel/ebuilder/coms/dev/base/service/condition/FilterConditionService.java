/*
 * Declares the filter component's operations: its default values by page and component id, plus
 * its search form and custom group option ids, both from a SearchConditionDto.
 */
package com.zalmevel.ebuilder.coms.dev.base.service.condition;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.ebuilder.coms.dev.base.dto.SearchConditionDto;
import java.util.List;
import java.util.Map;

public interface FilterConditionService {

    Map<String, Object> getFilterDefaultValue(Long pageId, String comId);

    WeaSearchCondition getSearchCondition(SearchConditionDto searchConditionDto);

    List<String> getCustomGroupOptionIds(SearchConditionDto searchConditionDto);
}

