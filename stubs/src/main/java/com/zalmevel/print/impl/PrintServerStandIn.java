// Stand-in for the print server (not in this repository): mobile printing is switched by the setting
// print.mobile.enabled (default on); system print templates sent by an installed package are kept in memory.
package com.zalmevel.print.impl;

import com.zalmevel.print.bean.dto.setting.PrintSettingsDto;
import com.zalmevel.print.core.service.PrtCommonService;
import com.zalmevel.print.core.service.installer.PrtInstallerHandleCoreService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class PrintServerStandIn implements PrtCommonService, PrtInstallerHandleCoreService {
    @Value("${print.mobile.enabled:true}")
    private boolean mobileEnabled;
    private final Map<String, List<Map<String, Object>>> templates = new ConcurrentHashMap<>();

    @Override
    public Boolean checkMobilePrintEnable(PrintSettingsDto settings, SimpleEmployee employee) {
        return mobileEnabled && employee != null;
    }

    @Override
    public void updateTemplateSystemTemplate(Map<String, List<Map<String, Object>>> data, SimpleEmployee employee) {
        if (data != null && employee != null) {
            data.forEach((table, rows) -> templates.put(employee.getTenantKey() + ":" + table, rows));
        }
    }
}
