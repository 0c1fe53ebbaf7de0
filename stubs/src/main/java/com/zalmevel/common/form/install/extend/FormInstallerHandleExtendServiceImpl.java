// Stand-in for FormInstallerHandleExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.common.form.engine.FormInstallerHandleExtendServiceStandIn;
import org.springframework.beans.factory.annotation.Autowired;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormInstallerHandleExtendServiceImpl implements FormInstallerHandleExtendService {
    /** The form engine stand-in that serves what the module does not override. */
    @Autowired
    private FormInstallerHandleExtendServiceStandIn formEngine;

    @Override
    public Map<String,List<Map<String,Object>>> updatePreHandle(Map<String,List<Map<String,Object>>> dataMap) {
        return formEngine.updatePreHandle(dataMap);
    }

    @Override
    public Map<String,List<Map<String,Object>>> handleFormEcode(Map<String,List<Map<String,Object>>> dataMap, EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext) {
        return formEngine.handleFormEcode(dataMap, ebPreMainInstallerServiceContext);
    }

    @Override
    public void updateFormTableFieldAndSystemLayout(Map<String,List<Map<String,Object>>> dataMap, SimpleEmployee simpleEmployee) {
        formEngine.updateFormTableFieldAndSystemLayout(dataMap, simpleEmployee);
    }

    public boolean checkNeedResetSystemFieldAndSystemLayout(Map<String, List<Map<String, Object>>> dataMap, SimpleEmployee employee) {
        return false;
    }
}
