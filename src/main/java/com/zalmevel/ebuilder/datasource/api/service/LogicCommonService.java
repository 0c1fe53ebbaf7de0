package com.zalmevel.ebuilder.datasource.api.service;

public interface LogicCommonService {
}
