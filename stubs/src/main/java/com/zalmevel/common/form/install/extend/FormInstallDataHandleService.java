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
    void handleInstallConfig(FormInstallAuthConfig arg0, SimpleEmployee arg1);
    List<ExportConfig> handleInstallFormDataExportConfig(String arg0, HashMap<Object,Object> arg1, Collection arg2, Map<String,List<Map<String,Object>>> arg3, HashMap<Object,Object> arg4, SimpleEmployee arg5);
    void handleExportFormDataExportConfigNew(String arg0, Collection arg1, List<Long> arg2, HashMap<Object,Object> arg3, SimpleEmployee arg4);
    Map<Long, Long> listExportFormDataFileTotalSize(Set<Long> arg0, int arg1, SimpleEmployee arg2, HashMap<Object,Object> arg3);
}
