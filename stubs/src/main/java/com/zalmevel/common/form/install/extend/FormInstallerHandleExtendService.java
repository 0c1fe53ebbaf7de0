// Stand-in for FormInstallerHandleExtendService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface FormInstallerHandleExtendService {
    Map<String,List<Map<String,Object>>> updatePreHandle(Map<String,List<Map<String,Object>>> dataMap);
    Map<String,List<Map<String,Object>>> handleFormEcode(Map<String,List<Map<String,Object>>> dataMap, EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext);
    void updateFormTableFieldAndSystemLayout(Map<String,List<Map<String,Object>>> dataMap, SimpleEmployee simpleEmployee);
}
