/*
 * MyBatis-Plus mapper for EbdfData, with BaseMapper's CRUD methods plus one batch update of chosen
 * properties.
 */
package com.zalmevel.ebuilder.form.data.dao.data;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbdfDataDao extends BaseMapper<EbdfData> {
    // 批量更新部分属性
    Boolean updateBatchSelective(List<EbdfData> list);
}
