// Stand-in for DSCommonRemotingService of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.remote;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import java.util.List;
import java.util.Map;

public interface DSCommonRemotingService {
    void saveEncryptFieldConfigs(List<EncryptFieldConfig> arg0, String arg1);
    Page queryEncryptFieldConfigsByMouldCode(Page arg0, String arg1, List<String> arg2, List<String> arg3);
    Map<String, List<String>> getEncryptFieldConfig4Form(String arg0, String arg1, List<String> arg2);
}
