// Stand-in for PrtCommonService of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.core.service;

import com.zalmevel.print.bean.dto.setting.PrintSettingsDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface PrtCommonService {
    Boolean checkMobilePrintEnable(PrintSettingsDto settings, SimpleEmployee user);
}
