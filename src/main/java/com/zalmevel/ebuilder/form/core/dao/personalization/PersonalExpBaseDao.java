/*
 * Plain MyBatis-Plus mapper for PersonalExpPO. Saving or loading rows goes through BaseMapper's
 * inherited methods.
 */
package com.zalmevel.ebuilder.form.core.dao.personalization;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.personalization.po.PersonalExpPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PersonalExpBaseDao extends BaseMapper<PersonalExpPO> {
}
