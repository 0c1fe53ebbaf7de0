// Stand-in for ApplicationContextUtil of the loom core library (not in this repository); members as the parts use them.
package com.zalmevel.loom.core.util;

import lombok.Data;

@Data
public class ApplicationContextUtil {
}
