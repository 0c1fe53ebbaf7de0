package com.zalmevel.ebuilder.form.base.service.physicaltable;

import com.zalmevel.ebuilder.form.base.dto.physicaltable.ConvertProgressDto;
import com.zalmevel.ebuilder.form.base.dto.physicaltable.ConvertToPhysicalTableDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * 物理表相关业务
 */
public interface PhysicalTableService {

    /**
     * 转换为物理表应用
     * @param convertToPhysicalTableDto
     * @param currentUser
     * @return
     */
    String convertToPhysicalTable(ConvertToPhysicalTableDto convertToPhysicalTableDto, SimpleEmployee currentUser);

    /**
     * 重构数据名称
     * @param id
     * @param currentUser
     * @return
     */
    Map<String, Object> refactorDataName(Long id, SimpleEmployee currentUser);

    /**
     * 获取当前物理表数据迁移进度
     * @param id
     * @return
     */
    ConvertProgressDto getConvertToPhysicalTableProgress(Long id);
}
