package com.zalmevel.ebuilder.datasource.api.dao;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DsMarkServiceRelationMapper {
}
