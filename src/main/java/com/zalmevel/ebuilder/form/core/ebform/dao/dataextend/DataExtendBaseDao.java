/*
 * MyBatis-Plus mapper for DataExtendPO. All access uses BaseMapper's generic methods, and none are
 * added here.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.dataextend;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po.DataExtendPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DataExtendBaseDao extends BaseMapper<DataExtendPO> {
}
