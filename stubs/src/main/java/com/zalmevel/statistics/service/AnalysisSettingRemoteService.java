// Stand-in for AnalysisSettingRemoteService of the statistics server (not in this repository); members as the parts use them.
package com.zalmevel.statistics.service;

import com.zalmevel.common.base.entity.result.WeaResult;

public interface AnalysisSettingRemoteService {
    WeaResult<String> copyAnalysisSetting(Long oldId, Long newId, String tenantKey, Long employeeId, String analyzeModule);
}
