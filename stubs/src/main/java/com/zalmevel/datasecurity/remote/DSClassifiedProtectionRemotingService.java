// Stand-in for DSClassifiedProtectionRemotingService of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.remote;

import com.zalmevel.datasecurity.entity.DSClassification;
import java.util.List;

public interface DSClassifiedProtectionRemotingService {
    List<DSClassification> getAllResourceClassification(String tenantkey, Boolean isOption);
}
