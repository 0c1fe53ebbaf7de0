/*
 * Starts moving a form's data into a physical database table, building the table structure too,
 * and reports how far that move has progressed. The start call packs objId and tableName into a
 * ConvertToPhysicalTableDto and hands it to PhysicalTableService with the current user. The
 * progress call asks the same service using objId only and can be called repeatedly.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.physicaltable;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.dto.physicaltable.ConvertToPhysicalTableDto;
import com.zalmevel.ebuilder.form.base.service.physicaltable.PhysicalTableService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 物理表控制类
 */
@WeaPermission(publicPermission = true)
@RequestMapping({"/api/bs/ebuilder/form/physicaltable"})
@RestController
public class PhysicalTableController {
    private static final Logger log = LoggerFactory.getLogger(PhysicalTableController.class);

    @Autowired
    private PhysicalTableService physicalTableService;

    /**
     * 将表单数据迁移至物理表（表结构也会建立）
     */
    @GetMapping("/convertToPhysicalTable")
    public WeaResult convertToPhysicalTable(Long objId, String tableName) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The query parameters are copied into a DTO because the service takes that object rather
        // than separate arguments.
        ConvertToPhysicalTableDto convertToPhysicalTableDto = new ConvertToPhysicalTableDto();
        convertToPhysicalTableDto.setObjId(objId);
        convertToPhysicalTableDto.setTableName(tableName);
        return WeaResult.success(physicalTableService.convertToPhysicalTable(convertToPhysicalTableDto, user));
    }

    /**
     * 根据表单模板获取其迁移到物理表的进度
     */
    @GetMapping("/getConvertToPhysicalTableProgress")
    public WeaResult getConvertToPhysicalTableProgress(Long objId) {
        // Progress is keyed by objId alone and is read without the current user.
        return WeaResult.success(physicalTableService.getConvertToPhysicalTableProgress(objId));
    }

}
