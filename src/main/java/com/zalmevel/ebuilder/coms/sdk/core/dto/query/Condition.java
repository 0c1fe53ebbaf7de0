package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import lombok.Data;

/** Condition */
@Data
public class Condition {
}
