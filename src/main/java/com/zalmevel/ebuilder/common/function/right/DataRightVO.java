package com.zalmevel.ebuilder.common.function.right;

import lombok.Data;

@Data
public class DataRightVO {
}
