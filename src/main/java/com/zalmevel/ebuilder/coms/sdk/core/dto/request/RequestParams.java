package com.zalmevel.ebuilder.coms.sdk.core.dto.request;

import lombok.Data;

/** RequestParams */
@Data
public class RequestParams {
}
