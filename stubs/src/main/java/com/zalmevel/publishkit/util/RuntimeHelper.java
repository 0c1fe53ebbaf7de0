// Stand-in for RuntimeHelper of the publish kit (app publishing) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.util;

import lombok.Data;
import com.zalmevel.publishkit.functional.BusinessLogicWithoutResult;
import java.util.List;

@Data
public class RuntimeHelper {
    private boolean runtimeService;

    public void performWithAutoSync(String arg0, Object arg1) {
        
    }
    public Object performWithBatchSync(List<String> arg0, BusinessLogicWithoutResult arg1) {
        return null;
    }
}
