package com.zalmevel.ebuilder.form.base.dao.obj;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.base.dao.obj.po.EbdfTpaImpExpPO;

import org.apache.ibatis.annotations.Mapper;

/**
 * 第三方导入导出任务执行接口
 *
 */
@Mapper
public interface TpaImpExpDao extends BaseMapper<EbdfTpaImpExpPO> {


}
