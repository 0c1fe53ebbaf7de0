/*
 * Decides whether a user may perform a given right on a physical-table record. The record is found
 * by form table id first and then by form data id; if neither finds it, the answer is false. A
 * draft (status "0") is allowed only for its creator. Otherwise, external users go to the external
 * data-right check and everyone else to the general one.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PhysicalTableCheckRightCmd {

    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    /**
     * dataId must be non-null; when it is 0 or less, no record is loaded and status stays "1", so
     * the decision goes straight to the permission checks.
     */
    public boolean check(String rightType, Long objId, Long dataId, SimpleEmployee user) {
        String dataStatus = "1";
        Long creatorId = 0L;
        if(dataId > 0L) {
            PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
            if(physicalData == null) {
                physicalData = physicalTableDataDao.getPhysicalDataByFormDataId(dataId);
            }
            if(physicalData == null) {
                return false;
            }
            dataStatus = Util.null2String(physicalData.getDataStatus());
            // An empty or unparsable creator becomes 0, which matches no employee, so such drafts
            // are refused.
            creatorId = Util.getLongValue(Util.null2String(physicalData.getCreator()), 0L);
        }
        if(dataStatus.equals("0")) { //草稿 只有创建人才可以
            if (creatorId.equals(user.getEmployeeId())){
                return true;
            }
            return false;
        }
        if (user.isExtra()){ //外部人员特殊判断
            return permissionUtils.checkDataRightByExtra(user, objId, dataId, rightType);
        }

        // 通用判断数据权限
        return permissionUtils.checkDataRight(user, objId, dataId, rightType);
    }
}
