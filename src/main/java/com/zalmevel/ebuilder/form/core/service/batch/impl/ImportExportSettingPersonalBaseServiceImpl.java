/*
 * Finds or builds a user's personal import/export setting, keyed either by view (listId) or by
 * object (objId). Both public methods pass getOrCreate a getter for the query column and a
 * matching setter. getOrCreate filters by that column, the user, the tenant and deleteType 0. A
 * newly built row is returned unsaved, and saving it is left to the caller.
 */
package com.zalmevel.ebuilder.form.core.service.batch.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.batch.ImportExportSettingPersonalBaseDao;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPersonalPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingPersonalBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

import java.util.Date;
import java.util.function.BiConsumer;

@Service
public class ImportExportSettingPersonalBaseServiceImpl extends EbBaseServiceImpl<ImportExportSettingPersonalBaseDao, ImportExportSettingPersonalPO>
        implements ImportExportSettingPersonalBaseService {

    @Override
    public ImportExportSettingPersonalPO getOrCreateByListId(Long listId, SimpleEmployee user) {
        // Matches on listId only; the row's objId is not checked and stays unset on a new row.
        return getOrCreate(ImportExportSettingPersonalPO::getListId, ImportExportSettingPersonalPO::setListId, listId, user);
    }

    @Override
    public ImportExportSettingPersonalPO getOrCreateByObjId(Long objId, SimpleEmployee user) {
        // Matches on objId only; the row's listId is not checked and stays unset on a new row.
        return getOrCreate(ImportExportSettingPersonalPO::getObjId, ImportExportSettingPersonalPO::setObjId, objId, user);
    }

    /** The user's row whose column equals value; a new unsaved one holding value when there is none. */
    private ImportExportSettingPersonalPO getOrCreate(SFunction<ImportExportSettingPersonalPO, Long> column,
                                                      BiConsumer<ImportExportSettingPersonalPO, Long> setter, Long value, SimpleEmployee user) {
        QueryWrapper<ImportExportSettingPersonalPO> qw = new QueryWrapper<>();
        // The user filter keeps each employee's settings apart within a tenant; the row with the
        // highest id wins when several match.
        qw.lambda().eq(column, value).eq(ImportExportSettingPersonalPO::getUserId, user.getEmployeeId())
                .eq(ImportExportSettingPersonalPO::getTenantKey, user.getTenantKey())
                .eq(ImportExportSettingPersonalPO::getDeleteType, 0).orderByDesc(ImportExportSettingPersonalPO::getId);
        ImportExportSettingPersonalPO po = getOne(qw, false);
        if (po == null) {
            po = new ImportExportSettingPersonalPO();
            po.setId(IdGenerator.generate());
            // The setter must write the same column the getter queries, or the saved row would not
            // be found again by this lookup.
            setter.accept(po, value);
            po.setUserId(user.getEmployeeId());
            po.setTenantKey(user.getTenantKey());
            // userId and creator both receive the calling employee's id.
            po.setCreator(user.getEmployeeId());
            po.setCreateTime(new Date());
            po.setUpdateTime(new Date());
            po.setDeleteType(0);
        }
        return po;
    }
}
