// Stand-in for FormInstallPackingExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.ebuilder.common.packing.common.bean.check.table.PackingPreTableCheckRpcDto;
import java.util.List;
import java.util.Map;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormInstallPackingExtendServiceImpl {
    public Map<Long, Long> listShareFormId(List<Long> exportIds, List<Long> formIds, String tenantKey, Map<String, Object> params) {
        return null;
    }
    public Map<String,Object> transFormToPhysicalTable(List<Long> formIds,String tenantKey,Long operatorId,String taskId,PackingPreTableCheckRpcDto packingPreTableCheckRpcDto) {
        return null;
    }
}
