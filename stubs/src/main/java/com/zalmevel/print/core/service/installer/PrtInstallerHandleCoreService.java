// Stand-in for PrtInstallerHandleCoreService of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.core.service.installer;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

public interface PrtInstallerHandleCoreService {
    void updateTemplateSystemTemplate(Map<String,List<Map<String,Object>>> dataMap, SimpleEmployee simpleEmployee);
}
