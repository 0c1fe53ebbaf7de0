package com.zalmevel.ebuilder.form.view.occupy.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * A callback that receives a mutable context map, a start flag, the resource usage info and the
 * current employee.
 */
public interface EbCommonOccupyResourceAdvice {
    public void adviceSqlWithResourceUsed(Map<String,Object> context,boolean isStart,Map<String,Object> resourceUsageInfo,SimpleEmployee currentEmployee);
}
