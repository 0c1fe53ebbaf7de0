// Stand-in for IllegalCacheAccessException of the platform common library (common.cache) (not in this repository); members as the parts use them.
package com.zalmevel.common.cache.base.exception;

import lombok.Data;

@Data
public class IllegalCacheAccessException {
}
