package com.zalmevel.ebuilder.form.common.dao;

import org.apache.ibatis.annotations.Mapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

@Mapper
public interface PhysicalTableDbMapper extends BaseMapper<Object> {
}
