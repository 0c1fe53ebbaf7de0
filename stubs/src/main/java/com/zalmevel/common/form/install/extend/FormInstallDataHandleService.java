// Stand-in for FormInstallDataHandleService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.form.install.config.FormInstallAuthConfig;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface FormInstallDataHandleService {
    void handleInstallConfig(FormInstallAuthConfig config, SimpleEmployee employee);
    List<ExportConfig> handleInstallFormDataExportConfig(String module, HashMap<Object,Object> arg1, Collection exportConfigs, Map<String,List<Map<String,Object>>> dataMap, HashMap<Object,Object> arg4, SimpleEmployee simpleEmployee);
    void handleExportFormDataExportConfigNew(String module, Collection exportConfigs, List<Long> formIds, HashMap<Object,Object> arg3, SimpleEmployee user);
    Map<Long, Long> listExportFormDataFileTotalSize(Set<Long> formIds, int arg1, SimpleEmployee user, HashMap<Object,Object> arg3);
}
