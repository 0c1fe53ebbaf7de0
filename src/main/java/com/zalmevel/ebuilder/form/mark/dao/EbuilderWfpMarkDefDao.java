package com.zalmevel.ebuilder.form.mark.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkDefEntity;

import org.apache.ibatis.annotations.Mapper;

/**
 * The workflow mark definitions (wfp_markdef) as the form service keeps them.
 */
@Mapper
public interface EbuilderWfpMarkDefDao extends BaseMapper<EbuilderMarkDefEntity> {
}
