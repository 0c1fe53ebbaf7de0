// Stand-in for IEdcReportService of the EDC report server (not in this repository); members as the parts use them.
package com.zalmevel.edc.client.service;

import com.zalmevel.edc.client.entity.ReportDto;
import java.util.List;
import java.util.Map;

public interface IEdcReportService {
    List<ReportDto> getSheetsByAppid(Long appId, Long frontType);
    List<Map> getSystemSheetsByAppid(Long appId, Long frontType);
    Boolean addPermissionsList(Map<String,List<Map<String,Object>>> appInfo, List<Long> sheetIds);
}
