package com.zalmevel.ebuilder.common.installer.dao;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EdcReportDataMapper {
}
