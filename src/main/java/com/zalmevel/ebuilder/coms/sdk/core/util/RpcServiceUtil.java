package com.zalmevel.ebuilder.coms.sdk.core.util;

import lombok.Data;

/** RpcServiceUtil */
@Data
public class RpcServiceUtil {
}
