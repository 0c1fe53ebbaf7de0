package com.zalmevel.ebuilder.common.cache;

import lombok.Data;

@Data
public class EbuilderCacheUtil {
}
