/*
 * Mapper for ImportSettingOptionPO rows; it declares nothing itself and relies on BaseMapper's
 * generic CRUD methods.
 */
package com.zalmevel.ebuilder.form.core.dao.batch;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportSettingOptionPO;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ImportSettingOptionBaseDao extends BaseMapper<ImportSettingOptionPO> {
}
