package com.zalmevel.ebuilder.common.packing.handle.util;

import lombok.Data;

@Data
public class EbPackingUtils {
}
