// Stand-in for FormInstallHandleApiService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostPackingServiceContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface FormInstallHandleApiService {
    void checkPrivateEnvNotAllowedSharedTable(String module, Map<String,List<Map<String,Object>>> dataMap);
    void postHandleExtendHandle(EbPostInstallerServiceContext ebPostInstallerServiceContext, HashMap<Object,Object> arg1);
    void updateNeedRestDataFormEbuilder(String applicationName, PostProcessContext postProcessContext, SimpleEmployee employee);
    List<IeLinkIdDTO> listIeLinkIdDto(String applicationName, EbPostPackingServiceContext ebPostPackingServiceContext, SimpleEmployee currentEmp, HashMap<Object,Object> arg3);
    void exportIndexInfo(EbPostPackingServiceContext ebPostPackingServiceContext, String module, SimpleEmployee employee, HashMap<Object,Object> arg3);
}
