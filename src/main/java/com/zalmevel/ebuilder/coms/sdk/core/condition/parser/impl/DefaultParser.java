package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.impl;

import lombok.Data;

/** DefaultParser */
@Data
public class DefaultParser {
}
