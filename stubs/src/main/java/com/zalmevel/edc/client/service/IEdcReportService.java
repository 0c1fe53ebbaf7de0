// Stand-in for IEdcReportService of the EDC report server (not in this repository); members as the parts use them.
package com.zalmevel.edc.client.service;

import com.zalmevel.edc.client.entity.ReportDto;
import java.util.List;
import java.util.Map;

public interface IEdcReportService {
    List<ReportDto> getSheetsByAppid(Long arg0, Long arg1);
    List<Map> getSystemSheetsByAppid(Long arg0, Long arg1);
    Boolean addPermissionsList(Map<String,List<Map<String,Object>>> arg0, List<Long> arg1);
}
