// Stand-in for the print server (not in this repository): mobile printing is switched by the setting
// print.mobile.enabled (default on); system print templates sent by an installed package are kept in memory. Templates
// here carry no member's permissions, so a rights transfer finds none to move.
package com.zalmevel.print.impl;

import com.zalmevel.ebuilder.form.client.service.entity.PrintPermissionTransferReq;
import com.zalmevel.ebuilder.form.client.service.permission.transfer.print.PrintPermissionTransferDubboService;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.PermissionTransferBean;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.print.bean.dto.setting.PrintSettingsDto;
import com.zalmevel.print.core.service.PrtCommonService;
import com.zalmevel.print.core.service.installer.PrtInstallerHandleCoreService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class PrintServerStandIn implements PrtCommonService, PrtInstallerHandleCoreService, PrintPermissionTransferDubboService {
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

    @Override
    public List<PermissionTransferBean> selectPermissionTransObject(List<Long> formIds, TransferOrgType orgType, Long orgId, SimpleEmployee user) {
        return new ArrayList<>();
    }

    @Override
    public void doTransfer(PrintPermissionTransferReq printPermissionTransferReq) {
    }
}
