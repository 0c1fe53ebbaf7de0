package com.zalmevel.ebuilder.coms.sdk.core.dto;

import lombok.Data;

/** HttpRequest */
@Data
public class HttpRequest {
}
