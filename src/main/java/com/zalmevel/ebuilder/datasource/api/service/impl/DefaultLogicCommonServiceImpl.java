package com.zalmevel.ebuilder.datasource.api.service.impl;

import lombok.Data;

@Data
public class DefaultLogicCommonServiceImpl {
}
