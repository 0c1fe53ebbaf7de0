/*
 * MyBatis-Plus mapper over AddDataLimitMsgLogPO rows; it relies wholly on BaseMapper and declares
 * no statements.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.datalimit;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitMsgLogPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AddDataLimitMsgLogBaseDao extends BaseMapper<AddDataLimitMsgLogPO> {
}
