package com.zalmevel.ebuilder.form.filter.dao;

import org.apache.ibatis.annotations.Mapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

@Mapper
public interface EbCommonTempurlLogDao extends BaseMapper<Object> {
}
