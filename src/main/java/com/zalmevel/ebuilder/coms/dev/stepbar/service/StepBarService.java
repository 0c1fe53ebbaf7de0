/*
 * Declares paged step bar data lookups, a step check on a configuration map and saving a sort list
 * for a user; implementations supply all behaviour.
 */
package com.zalmevel.ebuilder.coms.dev.stepbar.service;

import com.zalmevel.ebuilder.coms.dev.stepbar.entity.EbddStepbarSortDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface StepBarService {
    Map<String,Object> getData(Map<String,Object> stepConfig, Long linkId, String viewType, int pageNo, int pageSize);
    /**
     * Overload taking an object id, engine name and extra condition map.
     */
    Map<String,Object> getData(Long objId, String viewType, String engineName , Map<String,Object> extendCondition, int pageNo, int pageSize);
    Boolean checkHasStep(Map<String,Object> stepConfig);
    Map<String,Object> saveMoveConfig(List<EbddStepbarSortDto> sortList, SimpleEmployee user);

}
