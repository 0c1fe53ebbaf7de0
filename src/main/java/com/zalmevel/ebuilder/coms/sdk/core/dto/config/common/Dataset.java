package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common;

import lombok.Data;

/** Dataset */
@Data
public class Dataset {
}
