/*
 * MyBatis mapper for FileRightRequestPO rows, using only the CRUD methods inherited from
 * BaseMapper.
 */
package com.zalmevel.ebuilder.form.core.dao.fileright;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.fileright.po.FileRightRequestPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface FileRightRequestDao extends BaseMapper<FileRightRequestPO> {
}
