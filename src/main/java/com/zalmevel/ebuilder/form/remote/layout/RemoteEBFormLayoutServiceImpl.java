/*
 * Decides whether an employee may perform an operation type on a page layout. It validates the
 * inputs, loads the employee, resolves the object tied to the layout, and then asks the app rights
 * service about that object's app. Each denial or failure path that the method handles returns a
 * successful result carrying false, never an error result.
 */
package com.zalmevel.ebuilder.form.remote.layout;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.layout.RemoteEBFormLayoutService;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_RemoteEBFormLayoutService")
public class RemoteEBFormLayoutServiceImpl implements RemoteEBFormLayoutService {

    public static final Logger logger = LoggerFactory.getLogger(RemoteEBFormLayoutServiceImpl.class);

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private PageLayoutService pageLayoutService;
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private AppRestRPCService appRest;

    @Override
    public WeaResult<Boolean> checkPageLayoutRight(Long pageId, OptType optType, Long employeeId, String tenantKey) {

        logger.info("checkPageLayoutRight: pageId:{}, employeeId:{}, tenantKey:{}.",pageId,employeeId,tenantKey);

        // If the page id, employee id or tenant key is missing, the method answers false before
        // any lookup is made.
        if(Util.isEmpty(pageId) || Util.isEmpty(employeeId)|| Util.isEmpty(tenantKey)){
            return WeaResult.success(false);
        }

        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);

        // The numeric page id is passed as a string, and the employee loaded above is passed along
        // for the lookup.
        Obj obj = pageLayoutService.getRelateObjByPageLayoutId(StringUtils.toString(pageId), employee);

        // Without a related object there is no app to check rights against, so access is denied.
        if(Util.isEmpty(obj)){
            return WeaResult.success(false);
        }

        try {
            WeaResult<Boolean> result = appRest.checkRight(obj.getAppId(), optType, employeeId, tenantKey);
            Boolean data = result.getData();
            // A null answer counts as denied, so only an explicit true from the remote check
            // grants access.
            if(data==null || !data){
                return WeaResult.success(false);
            }

        }catch (Exception e){
            // An exception from the remote check or from reading its result is logged and turned
            // into a false answer.
            logger.error("error",e);
            return WeaResult.success(false);
        }

        return WeaResult.success(true);
    }

}
