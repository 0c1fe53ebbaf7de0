// Stand-in for ClassifiedProtectionCommonService of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.service;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.datasecurity.dto.classification.ClassificationExtendParam;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import java.util.List;

public interface ClassifiedProtectionCommonService {
    Integer getDefaultResourceSecLevel(String arg0);
    Integer getDefaultResourceSecLevel(Long arg0, String arg1);
    Integer getInitResourceSecretLevel(String arg0);
    JSONArray getResourceInfo(Long arg0, String arg1);
    boolean hasResourceSeclevelRight(int arg0, Long arg1, String arg2, ClassificationExtendParam arg3);
    List<WeaDSFormOption> getResourceClassificationOption(Long arg0, String arg1);
    boolean isOpenClassifiedProtection(String arg0);
    boolean hasResourceSeclevelRight(Integer arg0, Long arg1, String arg2);
    Integer getInitUserSecretLevel(String arg0);
}
