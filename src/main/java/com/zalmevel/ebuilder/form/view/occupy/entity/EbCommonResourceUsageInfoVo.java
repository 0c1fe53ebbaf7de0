/*
 * Carries the data returned when an item is created or edited: the resource usage record, option
 * lists keyed by field, and the checked types.
 */
package com.zalmevel.ebuilder.form.view.occupy.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点击项目新建或编辑时的数据vo实体类
 */
public class EbCommonResourceUsageInfoVo {

    /**
     * Starts as an empty HashMap, so the getter returns a usable map unless a setter passes null.
     * The other two fields start null.
     */
    Map<String,List<Map<String,Object>>> changeSelectOptions=new HashMap<>();
    
    Map<String,Object> resourceUsageInfo;
    
    List<String> checkedTypes;
    

    public List<String> getCheckedTypes() {
        return checkedTypes;
    }

    public void setCheckedTypes(List<String> checkedTypes) {
        this.checkedTypes = checkedTypes;
    }

    public Map<String, List<Map<String, Object>>> getChangeSelectOptions() {
        return changeSelectOptions;
    }

    public void setChangeSelectOptions(Map<String, List<Map<String, Object>>> changeSelectOptions) {
        this.changeSelectOptions = changeSelectOptions;
    }

    public Map<String, Object> getResourceUsageInfo() {
        return resourceUsageInfo;
    }

    public void setResourceUsageInfo(Map<String, Object> resourceUsageInfo) {
        this.resourceUsageInfo = resourceUsageInfo;
    }

    
    
}
