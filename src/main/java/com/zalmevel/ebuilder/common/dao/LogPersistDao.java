package com.zalmevel.ebuilder.common.dao;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface LogPersistDao {
}
