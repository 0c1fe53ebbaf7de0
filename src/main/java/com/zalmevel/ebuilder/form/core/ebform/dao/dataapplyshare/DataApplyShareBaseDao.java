/*
 * Mapper exposing BaseMapper's inherited CRUD for DataApplySharePO rows in ebdf_data_apply_share;
 * nothing is declared here.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.po.DataApplySharePO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DataApplyShareBaseDao extends BaseMapper<DataApplySharePO> {
}
