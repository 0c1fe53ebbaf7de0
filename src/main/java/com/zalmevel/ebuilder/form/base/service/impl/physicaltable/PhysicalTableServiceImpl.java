/*
 * Passes physical-table requests on to two command beans: conversion of an object to a physical
 * table, renaming of data names, and the conversion progress query. Conversion and the progress
 * query use the same command bean.
 */
package com.zalmevel.ebuilder.form.base.service.impl.physicaltable;

import com.zalmevel.ebuilder.form.base.cmd.physicaltable.ConvertToPhysicalTableCmd;
import com.zalmevel.ebuilder.form.base.cmd.physicaltable.PhysicalTableRefactorDataNameCmd;
import com.zalmevel.ebuilder.form.base.dto.physicaltable.ConvertProgressDto;
import com.zalmevel.ebuilder.form.base.dto.physicaltable.ConvertToPhysicalTableDto;
import com.zalmevel.ebuilder.form.base.service.physicaltable.PhysicalTableService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 物理表相关操作业务处理类
 */
@Service
public class PhysicalTableServiceImpl implements PhysicalTableService {

    @Autowired
    private ConvertToPhysicalTableCmd convertToPhysicalTableCmd;

    @Autowired
    private PhysicalTableRefactorDataNameCmd physicalTableRefactorDataNameCmd;

    @Override
    public String convertToPhysicalTable(ConvertToPhysicalTableDto convertToPhysicalTableDto, SimpleEmployee user) {
        return convertToPhysicalTableCmd.convert(convertToPhysicalTableDto, user);
    }

    @Override
    public Map<String, Object> refactorDataName(Long objId, SimpleEmployee user) {
        return physicalTableRefactorDataNameCmd.refactor(objId, user);
    }

    /**
     * Progress is read by object id from the command bean that runs convert, so it reflects
     * conversions started through convertToPhysicalTable.
     */
    @Override
    public ConvertProgressDto getConvertToPhysicalTableProgress(Long objId) {
        return convertToPhysicalTableCmd.getProgress(objId);
    }

}
