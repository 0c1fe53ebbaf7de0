/*
 * BaseMapper-only mapper for RelateViewReferencesPO rows; every query and write is one that
 * MyBatis-Plus supplies.
 */
package com.zalmevel.ebuilder.form.core.dao.relateview;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface RelateViewReferencesBaseDao extends BaseMapper<RelateViewReferencesPO> {
}
