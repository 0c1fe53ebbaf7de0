package com.zalmevel.ebuilder.form.core.ebform.dao.datalimit;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AddDataLimitBaseDao extends BaseMapper<AddDataLimitPO> {
}
