/*
 * Generic MyBatis-Plus mapper for EbdfResetLogPO rows in ebdf_reset_log, adding no methods of its
 * own.
 */
package com.zalmevel.ebuilder.form.core.dao.permission;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.permission.po.EbdfResetLogPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface EbdfResetLogBaseDao extends BaseMapper<EbdfResetLogPO> {
}
