/*
 * MyBatis-Plus mapper for WaterMarkPO rows, using only the CRUD methods inherited from BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.watermark;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface WaterMarkBaseDao extends BaseMapper<WaterMarkPO> {
}
