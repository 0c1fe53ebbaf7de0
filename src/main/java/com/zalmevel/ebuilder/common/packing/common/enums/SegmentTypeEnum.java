package com.zalmevel.ebuilder.common.packing.common.enums;

public enum SegmentTypeEnum {
    ;
}
