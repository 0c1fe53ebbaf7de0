package com.zalmevel.ebuilder.common.packing.utils;

import lombok.Data;

@Data
public class LockUtil {
}
