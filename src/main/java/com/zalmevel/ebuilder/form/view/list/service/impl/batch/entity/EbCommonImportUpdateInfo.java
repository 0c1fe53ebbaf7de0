/*
 * Holds the result of checking which imported rows may update existing data: a flag, the row maps
 * allowed to update, and the ids that are refused. The two-argument setCanNotUpdateIds works out
 * the refused ids from the allowed rows and the full id list, so the allowed rows passed to it
 * should match those stored in canUpdateInfo.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.batch.entity;

import com.zalmevel.ebuilder.common.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 导入数据更新信息
 *
 */
public class EbCommonImportUpdateInfo {
    /**--更新相关信息--*/
    public EbCommonImportUpdateInfo() {
    }
    
    private boolean allowedUpdate = true;
    private List<Map<String, Object>> canUpdateInfo = new ArrayList<>();
    private List<Long> canNotUpdateIds = new ArrayList<>();
    
    public List<Map<String, Object>> getCanUpdateInfo() {
        return canUpdateInfo;
    }
    
    public void setCanUpdateInfo(List<Map<String, Object>> canUpdateInfo) {
        this.canUpdateInfo = canUpdateInfo;
    }
    
    public List<Long> getCanNotUpdateIds() {
        return canNotUpdateIds;
    }
    
    public void setCanNotUpdateIds(List<Long> canNotUpdateIds) {
        this.canNotUpdateIds = canNotUpdateIds;
    }
    
    /**
     * When no rows may update, the whole allDataIds list itself is stored as refused. When rows
     * exist but allDataIds is empty, the field keeps its earlier value. Example: allDataIds
     * [1,2,3] and rows whose "id" reads as 1 and 3 give [2].
     */
    public void setCanNotUpdateIds(List<Map<String, Object>> canUpdateInfo, List<Long> allDataIds) {
        //就还需要再根据all-id和can-id 进行比对，最后得到不能更新的ID列表
        if (Util.isEmpty(canUpdateInfo)) {
            this.canNotUpdateIds = allDataIds;
        } 
        //有可更新的数据的,就基于id列表 进行比较
        else if (Util.isNotEmpty(allDataIds)) {
            // 所有数据中的id和 可更新的id交集,就是A 反之就是需要的canNotUpdateIds
            List<Long> canUpdateIds = canUpdateInfo.stream().map(map -> Util.getLongValue(map.get("id"))).collect(Collectors.toList());
            // Each id is compared by Long equality against the "id" values converted with
            // Util.getLongValue, and each lookup scans the whole canUpdateIds list.
            this.canNotUpdateIds = allDataIds.stream().filter(id -> !canUpdateIds.contains(id)).collect(Collectors.toList());
        }
    }
    
    public boolean getAllowedUpdate() {
        return allowedUpdate;
    }
    
    public void setAllowedUpdate(boolean allowedUpdate) {
        this.allowedUpdate = allowedUpdate;
    }
    
}
