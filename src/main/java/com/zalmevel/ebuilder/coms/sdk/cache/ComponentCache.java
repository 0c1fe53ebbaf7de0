package com.zalmevel.ebuilder.coms.sdk.cache;

import lombok.Data;

/** ComponentCache */
@Data
public class ComponentCache {
}
