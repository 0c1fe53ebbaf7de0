/*
 * Generic MyBatis-Plus mapper over ViewDesignerPO; it declares no statements beyond BaseMapper's.
 */
package com.zalmevel.ebuilder.form.core.dao.viewdesigner;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ViewDesignerBaseDao extends BaseMapper<ViewDesignerPO> {
}
