// Stand-in for HrmStreamsUtil of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.util;

import lombok.Data;

@Data
public class HrmStreamsUtil {
}
