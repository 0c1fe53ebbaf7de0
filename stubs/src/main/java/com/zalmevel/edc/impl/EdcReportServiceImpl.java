// Stand-in for the EDC report server (not in this repository): reports (sheets) of apps and their permissions kept in
// this program's memory; no reports exist until the report server is present.
package com.zalmevel.edc.impl;

import com.zalmevel.edc.client.entity.ReportDto;
import com.zalmevel.edc.client.service.IEdcReportService;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public class EdcReportServiceImpl implements IEdcReportService {
    /** appId:type -> reports. */
    private final Map<String, List<ReportDto>> reports = new ConcurrentHashMap<>();
    private final List<Map<String, List<Map<String, Object>>>> permissions = new CopyOnWriteArrayList<>();

    @Override
    public List<ReportDto> getSheetsByAppid(Long appId, Long type) {
        return new ArrayList<>(reports.getOrDefault(appId + ":" + type, new ArrayList<>()));
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List<Map> getSystemSheetsByAppid(Long appId, Long type) {
        return new ArrayList<>();
    }

    @Override
    public Boolean addPermissionsList(Map<String, List<Map<String, Object>>> permission, List<Long> reportIds) {
        if (permission == null || reportIds == null || reportIds.isEmpty()) {
            return Boolean.FALSE;
        }
        permissions.add(permission);
        return Boolean.TRUE;
    }
}
