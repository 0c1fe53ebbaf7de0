/*
 * Finds the tenant's live import/export setting of a form object, or builds a new one in memory.
 * The built row is not saved here, so two calls before the caller saves get different generated
 * ids.
 */
package com.zalmevel.ebuilder.form.core.service.batch.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.batch.ImportExportSettingBaseDao;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import org.springframework.stereotype.Service;

@Service
public class ImportExportSettingBaseServiceImpl extends EbBaseServiceImpl<ImportExportSettingBaseDao, ImportExportSettingPO> implements ImportExportSettingBaseService {

    @Override
    public ImportExportSettingPO getOrCreateByObjId(Long objId, SimpleEmployee user) {
        QueryWrapper<ImportExportSettingPO> qw = new QueryWrapper<>();
        // Sorting by id descending means the row with the highest id is taken when several live
        // rows match.
        qw.lambda().eq(ImportExportSettingPO::getObjId, objId).eq(ImportExportSettingPO::getTenantKey, user.getTenantKey())
                .eq(ImportExportSettingPO::getDeleteType, 0).orderByDesc(ImportExportSettingPO::getId);
        ImportExportSettingPO po = getOne(qw, false);
        // Nothing is written here; the id, owner and timestamps are preset so the caller can save
        // the new row as it stands.
        if (po == null) {
            po = new ImportExportSettingPO();
            po.setId(IdGenerator.generate());
            po.setObjId(objId);
            po.setTenantKey(user.getTenantKey());
            po.setCreator(user.getEmployeeId());
            po.setCreateTime(new Date());
            po.setUpdateTime(new Date());
            po.setDeleteType(0);
        }
        return po;
    }
}
