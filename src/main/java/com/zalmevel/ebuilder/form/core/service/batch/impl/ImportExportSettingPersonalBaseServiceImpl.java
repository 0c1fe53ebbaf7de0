package com.zalmevel.ebuilder.form.core.service.batch.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.batch.ImportExportSettingPersonalBaseDao;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPersonalPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingPersonalBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import org.springframework.stereotype.Service;

@Service
public class ImportExportSettingPersonalBaseServiceImpl extends EbBaseServiceImpl<ImportExportSettingPersonalBaseDao, ImportExportSettingPersonalPO> implements ImportExportSettingPersonalBaseService {

    @Override
    public ImportExportSettingPersonalPO getOrCreateByListId(Long listId, SimpleEmployee user) {
        QueryWrapper<ImportExportSettingPersonalPO> qw = new QueryWrapper<>();
        qw.lambda().eq(ImportExportSettingPersonalPO::getListId, listId).eq(ImportExportSettingPersonalPO::getUserId, user.getEmployeeId()).eq(ImportExportSettingPersonalPO::getTenantKey, user.getTenantKey())
                .eq(ImportExportSettingPersonalPO::getDeleteType, 0).orderByDesc(ImportExportSettingPersonalPO::getId);
        ImportExportSettingPersonalPO po = getOne(qw, false);
        if (po == null) {
            po = new ImportExportSettingPersonalPO();
            po.setId(IdGenerator.generate());
            po.setListId(listId);
            po.setUserId(user.getEmployeeId());
            po.setTenantKey(user.getTenantKey());
            po.setCreator(user.getEmployeeId());
            po.setCreateTime(new Date());
            po.setUpdateTime(new Date());
            po.setDeleteType(0);
        }
        return po;
    }

    @Override
    public ImportExportSettingPersonalPO getOrCreateByObjId(Long objId, SimpleEmployee user) {
        QueryWrapper<ImportExportSettingPersonalPO> qw = new QueryWrapper<>();
        qw.lambda().eq(ImportExportSettingPersonalPO::getObjId, objId).eq(ImportExportSettingPersonalPO::getUserId, user.getEmployeeId()).eq(ImportExportSettingPersonalPO::getTenantKey, user.getTenantKey())
                .eq(ImportExportSettingPersonalPO::getDeleteType, 0).orderByDesc(ImportExportSettingPersonalPO::getId);
        ImportExportSettingPersonalPO po = getOne(qw, false);
        if (po == null) {
            po = new ImportExportSettingPersonalPO();
            po.setId(IdGenerator.generate());
            po.setObjId(objId);
            po.setUserId(user.getEmployeeId());
            po.setTenantKey(user.getTenantKey());
            po.setCreator(user.getEmployeeId());
            po.setCreateTime(new Date());
            po.setUpdateTime(new Date());
            po.setDeleteType(0);
        }
        return po;
    }
}
