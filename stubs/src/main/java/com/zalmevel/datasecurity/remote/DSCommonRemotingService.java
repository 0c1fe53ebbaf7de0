// Stand-in for DSCommonRemotingService of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.remote;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import java.util.List;
import java.util.Map;

public interface DSCommonRemotingService {
    void saveEncryptFieldConfigs(List<EncryptFieldConfig> encryptFieldConfigs, String tenantKey);
    Page queryEncryptFieldConfigsByMouldCode(Page page, String tenantKey, List<String> mouldList, List<String> itemCodeList);
    Map<String, List<String>> getEncryptFieldConfig4Form(String tenantKey, String mouldCode, List<String> dataTypeList);
}
