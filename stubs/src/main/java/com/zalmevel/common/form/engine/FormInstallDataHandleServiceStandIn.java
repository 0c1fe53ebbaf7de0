// Stand-in for the platform form engine's FormInstallDataHandleService (not in this repository): the form engine's records are kept in this
// program's memory (FormEngineStore); reads answer what was saved, by id or by the form/field they belong to.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.form.install.config.FormInstallAuthConfig;
import com.zalmevel.common.form.install.extend.FormInstallDataHandleService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.stereotype.Service;

@Service
public class FormInstallDataHandleServiceStandIn implements FormInstallDataHandleService {
    private final FormEngineStore store;

    public FormInstallDataHandleServiceStandIn(FormEngineStore store) {
        this.store = store;
    }

    @Override
    public void handleInstallConfig(FormInstallAuthConfig config, SimpleEmployee employee) {
        // nothing is kept for this in memory
    }

    @Override
    public List<ExportConfig> handleInstallFormDataExportConfig(String module, HashMap<Object,Object> arg1, Collection exportConfigs, Map<String,List<Map<String,Object>>> dataMap, HashMap<Object,Object> arg4, SimpleEmployee simpleEmployee) {
        // no form engine data table configs are added here: the package's own configs stand
        return new ArrayList<ExportConfig>(exportConfigs);
    }

    @Override
    public void handleExportFormDataExportConfigNew(String module, Collection exportConfigs, List<Long> formIds, HashMap<Object,Object> arg3, SimpleEmployee user) {
        // nothing is kept for this in memory
    }

    @Override
    public Map<Long, Long> listExportFormDataFileTotalSize(Set<Long> formIds, int arg1, SimpleEmployee user, HashMap<Object,Object> arg3) {
        return new HashMap<>();
    }
}
