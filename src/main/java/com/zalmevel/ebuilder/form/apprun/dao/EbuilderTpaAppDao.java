package com.zalmevel.ebuilder.form.apprun.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaAppPO;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description: 应用tpa设置 dao
 */
@Mapper
public interface EbuilderTpaAppDao extends BaseMapper<EbuilderTpaAppPO> {

}
