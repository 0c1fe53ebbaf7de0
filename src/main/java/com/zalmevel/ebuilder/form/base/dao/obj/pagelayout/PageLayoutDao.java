package com.zalmevel.ebuilder.form.base.dao.obj.pagelayout;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.po.PageLayoutPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PageLayoutDao extends BaseMapper<PageLayoutPO> {
}
