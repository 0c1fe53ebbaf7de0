// Stand-in for ServiceUtil of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.framework.util;

import lombok.Data;

@Data
public class ServiceUtil {
}
