package com.zalmevel.ebuilder.form.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.entity.SetTopRuleEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description: 数据置顶规则表对应的mapper类
**/
@Mapper
public interface SetTopRuleMapper extends BaseMapper<SetTopRuleEntity> {




}
