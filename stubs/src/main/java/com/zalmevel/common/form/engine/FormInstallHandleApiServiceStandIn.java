// Stand-in for the platform form engine's FormInstallHandleApiService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.form.install.extend.FormInstallHandleApiService;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostPackingServiceContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class FormInstallHandleApiServiceStandIn implements FormInstallHandleApiService {
    private final FormEngineStore store;

    public FormInstallHandleApiServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public void checkPrivateEnvNotAllowedSharedTable(String module, Map<String,List<Map<String,Object>>> dataMap) {
        // nothing is kept for this in memory
    }

    @Override
    public void postHandleExtendHandle(EbPostInstallerServiceContext ebPostInstallerServiceContext, HashMap<Object,Object> arg1) {
        // nothing is kept for this in memory
    }

    @Override
    public void updateNeedRestDataFormEbuilder(String applicationName, PostProcessContext postProcessContext, SimpleEmployee employee) {
        store.put(postProcessContext);
    }

    @Override
    public List<IeLinkIdDTO> listIeLinkIdDto(String applicationName, EbPostPackingServiceContext ebPostPackingServiceContext, SimpleEmployee currentEmp, HashMap<Object,Object> arg3) {
        return store.all(IeLinkIdDTO.class);
    }

    @Override
    public void exportIndexInfo(EbPostPackingServiceContext ebPostPackingServiceContext, String module, SimpleEmployee employee, HashMap<Object,Object> arg3) {
        // nothing is kept for this in memory
    }
}
