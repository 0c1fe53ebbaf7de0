package com.zalmevel.ebuilder.common.packing.common.consts;

import lombok.Data;

@Data
public class EbuilderPackingConst {
}
