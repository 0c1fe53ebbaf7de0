package com.zalmevel.ebuilder.form.core.dao.list.action;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ListLineActionBaseDao extends BaseMapper<ListLineActionPO> {
}
