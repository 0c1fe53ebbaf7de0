package com.zalmevel.ebuilder.coms.dev.base.service;

import com.zalmevel.ebuilder.coms.dev.base.entity.HrmEmpGroupReqVO;
import com.zalmevel.ebuilder.coms.dev.base.entity.HrmEmpGroupResVO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 *
 * 功能描述: 人员分组（右侧筛选框）
 *
 */
public interface HrmEmpGroupService {
    /**
     * 功能描述:查询（默认）
     *
     */
    HrmEmpGroupResVO getEmployeeList(HrmEmpGroupReqVO hrmEmpGroupVO, SimpleEmployee employee);
    /**
     * 功能描述:查询我关注的
     *
     */
    HrmEmpGroupResVO getMyFollow(HrmEmpGroupReqVO hrmEmpGroupVO, SimpleEmployee employee);

    /**
     * 功能描述:查询我下属
     *
     */
    HrmEmpGroupResVO getMyUnderlings(HrmEmpGroupReqVO hrmEmpGroupVO, SimpleEmployee employee);

}
