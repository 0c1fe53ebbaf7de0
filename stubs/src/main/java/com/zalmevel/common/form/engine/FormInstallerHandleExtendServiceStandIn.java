// Stand-in for the platform form engine's FormInstallerHandleExtendService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.form.install.extend.FormInstallerHandleExtendService;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class FormInstallerHandleExtendServiceStandIn implements FormInstallerHandleExtendService {
    private final FormEngineStore store;

    public FormInstallerHandleExtendServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public Map<String,List<Map<String,Object>>> updatePreHandle(Map<String,List<Map<String,Object>>> dataMap) {
        // the form engine's own tables are not in the package here: the data goes on as it came
        return dataMap;
    }

    @Override
    public Map<String,List<Map<String,Object>>> handleFormEcode(Map<String,List<Map<String,Object>>> dataMap, EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext) {
        return dataMap;
    }

    @Override
    public void updateFormTableFieldAndSystemLayout(Map<String,List<Map<String,Object>>> dataMap, SimpleEmployee simpleEmployee) {
        // nothing is kept for this in memory
    }
}
