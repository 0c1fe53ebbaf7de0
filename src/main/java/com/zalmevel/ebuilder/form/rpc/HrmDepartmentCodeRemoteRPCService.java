/*
 * Fetches department codes from the remote service in the hrm group. Whenever the remote call
 * throws, it logs the failure and returns an empty list instead.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.hrm.remote.HrmDepartmentCodeRemoteService;
import com.zalmevel.common.hrm.standard.HrmDepartmentCode;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HrmDepartmentCodeRemoteRPCService {

    private static final Logger logger = LoggerFactory.getLogger(HrmDepartmentCodeRemoteRPCService.class);

    /**
     * Pinned to group hrm, unlike the matrix service, which uses the default group.
     */
    @RpcReference(group = "hrm")
    private HrmDepartmentCodeRemoteService hrmDepartmentCodeRemoteService;

    public List<HrmDepartmentCode> getDeptCodesByDeptIdList(String tenantKey, List<Long> departmentIdList) {
        // Starts as an empty list so a failed remote call still returns a list. On success it is
        // replaced by the remote result.
        List<HrmDepartmentCode> deptCodesByDeptIdList = new ArrayList<>();
        try {
            deptCodesByDeptIdList = hrmDepartmentCodeRemoteService.getDeptCodesByDeptIdList(tenantKey, departmentIdList);
        } catch (Exception e) {
            logger.error("getDeptCodesByDeptIdList Error:{}", e);
        }
        return deptCodesByDeptIdList;
    }
}
