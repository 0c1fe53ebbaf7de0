package com.zalmevel.ebuilder.coms.sdk.core.dto;

import lombok.Data;

/** InitialParams */
@Data
public class InitialParams {
}
