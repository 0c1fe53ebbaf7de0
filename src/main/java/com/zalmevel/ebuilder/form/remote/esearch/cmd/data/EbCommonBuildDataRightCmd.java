/*
 * Collects access-right data for a batch of form data ids on behalf of one employee in a tenant.
 * exec keeps only the ids whose objects have full search enabled, groups those ids by object
 * through the form-data utility, and hands each object's id list to the inherited buildDataRight,
 * which fills one shared result map in place. The filled map is logged and returned.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.data;

import com.google.common.collect.Maps;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.esearch.cmd.common.EbCommonEB4ESCommonRightCmd;
import com.zalmevel.ebuilder.form.remote.esearch.util.EbCommonEB4ESFormDataUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class EbCommonBuildDataRightCmd extends EbCommonEB4ESCommonRightCmd{

    private final EbCommonEB4ESFormDataUtil ebCommoneb4ESFormDataUtil;

    private final HrmCommonEmployeeService hrmCommonEmployeeService;

    public EbCommonBuildDataRightCmd(EbCommonEB4ESFormDataUtil eb4ESFormDataUtil, HrmCommonEmployeeService hrmCommonEmployeeService){
        this.ebCommoneb4ESFormDataUtil = eb4ESFormDataUtil;
        this.hrmCommonEmployeeService = hrmCommonEmployeeService;
    }

    /**
     * If no id survives filterEnableFullSearchIds, an empty map is returned before any object
     * lookup is made. Otherwise the map from getObjDataRelByDataIds is walked entry by entry, and
     * rightResultMap collects whatever buildDataRight adds for each object.
     */
    public Map<String, Map<String, List<String>>> exec(String tenantKey, Long employeeId, Collection<String> ids, Object... obj) {
        writeLog(() -> "ESreuqest=buildDataRight=tenantKey:" + tenantKey + ",employeeId:" + employeeId + ",ids:" + JSONUtil.stringify(ids));
        List<String> filterIds = new ArrayList<>(filterEnableFullSearchIds(ids, tenantKey));
        if(CollectionUtils.isEmpty(filterIds)){
            return new HashMap<>(1);
        }
        Map<String, Map<String, List<String>>> rightResultMap = Maps.newHashMapWithExpectedSize(ids.size());
        Map<String, List<String>> objDataRelMap = ebCommoneb4ESFormDataUtil.getObjDataRelByDataIds(filterIds, tenantKey);
        hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        objDataRelMap.forEach((key, value) -> {
            // Objects whose id list is empty are skipped. The string object id key is converted to
            // a Long before it is passed on.
            if (Util.isNotEmpty(value)) {
                buildDataRight(Util.getLongValue(key), value, tenantKey, rightResultMap);
            }
        });
        writeLog(() -> "ESreuqest=buildDataRight=filterIds:" + JSONUtil.stringify(filterIds) + ",rightResultMap:" + JSONUtil.stringify(rightResultMap));
        return rightResultMap;
    }
}
