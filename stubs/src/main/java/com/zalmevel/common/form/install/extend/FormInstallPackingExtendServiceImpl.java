// Stand-in for FormInstallPackingExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.ebuilder.common.packing.common.bean.check.table.PackingPreTableCheckRpcDto;
import java.util.List;
import java.util.Map;

public class FormInstallPackingExtendServiceImpl {
    public Map<Long, Long> listShareFormId(List<Long> exportIds, List<Long> formIds, String tenantKey, Map<String, Object> params) {
        return null;
    }
    public Map<String,Object> transFormToPhysicalTable(List<Long> formIds,String tenantKey,Long operatorId,String taskId,PackingPreTableCheckRpcDto packingPreTableCheckRpcDto) {
        return null;
    }
}
