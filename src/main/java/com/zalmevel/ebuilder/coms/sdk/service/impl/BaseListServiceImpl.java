package com.zalmevel.ebuilder.coms.sdk.service.impl;

import lombok.Data;

/** BaseListServiceImpl */
@Data
public class BaseListServiceImpl {
}
