// Stand-in for AnalysisSettingRemoteService of the statistics server (not in this repository); members as the parts use them.
package com.zalmevel.statistics.service;

import com.zalmevel.common.base.entity.result.WeaResult;

public interface AnalysisSettingRemoteService {
    WeaResult<String> copyAnalysisSetting(Long arg0, Long arg1, String arg2, Long arg3, String arg4);
}
