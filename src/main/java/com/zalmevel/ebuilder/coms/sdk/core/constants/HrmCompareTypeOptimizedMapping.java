package com.zalmevel.ebuilder.coms.sdk.core.constants;

import lombok.Data;

/** HrmCompareTypeOptimizedMapping */
@Data
public class HrmCompareTypeOptimizedMapping {
}
