// Stand-in for EsbApi of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.rpc;

import com.zalmevel.esb.api.entity.EsbResponseEntity;
import java.util.List;
import java.util.Map;

public interface EsbApi {
    Map<String, String> applicationIsEmpty(List<Long> arg0, Long arg1, String arg2);
    Map<String, String> getApplicationByIds(List<Long> arg0, Long arg1, String arg2);
    EsbResponseEntity execute(String arg0, Long arg1, String arg2, Long arg3);
    EsbResponseEntity ebSeqExecute(String arg0, Long arg1, String arg2, Long arg3);
}
