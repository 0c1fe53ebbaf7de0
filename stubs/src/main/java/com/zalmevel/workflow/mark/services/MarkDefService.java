// Stand-in for MarkDefService of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.services;

import java.util.Map;

public interface MarkDefService {
    Map<String, Object> copyMarkInfo(Map<String, Object> params);
}
