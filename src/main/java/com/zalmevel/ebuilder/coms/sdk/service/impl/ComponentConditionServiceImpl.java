package com.zalmevel.ebuilder.coms.sdk.service.impl;

import lombok.Data;

/** ComponentConditionServiceImpl */
@Data
public class ComponentConditionServiceImpl {
}
