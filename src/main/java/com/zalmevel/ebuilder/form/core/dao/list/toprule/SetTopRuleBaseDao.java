/*
 * Supplies MyBatis-Plus's generic CRUD for SetTopRuleBasePO, which maps to table
 * ebdf_set_top_rule; no custom statements are declared.
 */
package com.zalmevel.ebuilder.form.core.dao.list.toprule;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.list.toprule.po.SetTopRuleBasePO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SetTopRuleBaseDao extends BaseMapper<SetTopRuleBasePO> {
}
