// Stand-in for ClassifiedProtectionCommonService of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.service;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.datasecurity.dto.classification.ClassificationExtendParam;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import java.util.List;

public interface ClassifiedProtectionCommonService {
    Integer getDefaultResourceSecLevel(String tenantKey);
    Integer getDefaultResourceSecLevel(Long userId, String tenantKey);
    Integer getInitResourceSecretLevel(String tenantKey);
    JSONArray getResourceInfo(Long employeeId, String tenantKey);
    boolean hasResourceSeclevelRight(int dataResourceLevel, Long employeeId, String tenantKey, ClassificationExtendParam classificationExtendParam);
    List<WeaDSFormOption> getResourceClassificationOption(Long employeeId, String tenantKey);
    boolean isOpenClassifiedProtection(String tenantKey);
    boolean hasResourceSeclevelRight(Integer resLevel, Long employeeId, String tenantKey);
    Integer getInitUserSecretLevel(String tenantKey);
}
