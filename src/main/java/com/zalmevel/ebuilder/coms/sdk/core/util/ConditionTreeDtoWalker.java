package com.zalmevel.ebuilder.coms.sdk.core.util;

import lombok.Data;

/** ConditionTreeDtoWalker */
@Data
public class ConditionTreeDtoWalker {
}
