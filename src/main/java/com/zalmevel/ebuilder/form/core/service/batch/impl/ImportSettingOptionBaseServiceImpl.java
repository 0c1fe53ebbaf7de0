/*
 * Stores import options per form object, data type, operation type and tenant. System options
 * share one row with userId 0, while personal options get one row per user. query builds the
 * lookup and userId picks the user key. getByObj turns a row into an ImportOptionEntity,
 * saveOrUpdateForObj writes the request back to the same row, and restoreImportOptions removes the
 * rows and reads again through getByObj. All three go through query, so reads and writes find the
 * same row.
 */
package com.zalmevel.ebuilder.form.core.service.batch.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;
import com.zalmevel.ebuilder.form.core.dao.batch.ImportSettingOptionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportSettingOptionPO;
import com.zalmevel.ebuilder.form.core.domain.batch.ImportOptionEntity;
import com.zalmevel.ebuilder.form.core.service.batch.ImportSettingOptionBaseService;
import org.springframework.stereotype.Service;

import java.util.Date;

@Service
public class ImportSettingOptionBaseServiceImpl extends EbBaseServiceImpl<ImportSettingOptionBaseDao, ImportSettingOptionPO>
        implements ImportSettingOptionBaseService {

    /**
     * Type values are compared in their String.valueOf form, which matches how saveOrUpdateForObj
     * stores them.
     */
    private QueryWrapper<ImportSettingOptionPO> query(ImportOptionEntity request) {
        QueryWrapper<ImportSettingOptionPO> qw = new QueryWrapper<>();
        qw.lambda().eq(ImportSettingOptionPO::getObjId, request.getObjId())
                .eq(ImportSettingOptionPO::getDataType, String.valueOf(request.getDataType()))
                .eq(ImportSettingOptionPO::getDataOperateType, String.valueOf(request.getDataOperateType()))
                .eq(ImportSettingOptionPO::getUserId, userId(request))
                .eq(ImportSettingOptionPO::getTenantKey, request.getUser().getTenantKey())
                .eq(ImportSettingOptionPO::getDeleteType, 0);
        return qw;
    }

    private static Long userId(ImportOptionEntity request) {
        // Only the personalization type uses the caller's id and every other type gets 0. For
        // example, two users saving system options for the same object and operation share one
        // row.
        return request.getDataType() == DataType.personalization ? request.getUser().getEmployeeId() : 0L;
    }

    @Override
    public ImportOptionEntity getByObj(ImportOptionEntity request) {
        // Starts from the request's keys, so an object with no saved options still gets a result
        // with the entity's default values.
        ImportOptionEntity result = new ImportOptionEntity(request.getObjId(), request.getDataType(), request.getDataOperateType(), request.getUser());
        ImportSettingOptionPO po = getOne(query(request), false);
        if (po != null) {
            result.setSaved(true);
            // A null remember column reads as false.
            result.setRemember(Boolean.TRUE.equals(po.getRemember()));
            // When the column is null the items stay at the entity's default; otherwise the JSON
            // array is parsed into Item objects.
            if (po.getItems() != null) {
                result.setItems(JSON.parseArray(po.getItems(), ImportOptionEntity.Item.class));
            }
        }
        return result;
    }

    @Override
    public boolean saveOrUpdateForObj(ImportOptionEntity request) {
        // Reuses the matching row, so a second save updates it instead of adding a duplicate.
        ImportSettingOptionPO po = getOne(query(request), false);
        if (po == null) {
            po = new ImportSettingOptionPO();
            po.setId(IdGenerator.generate());
            po.setObjId(request.getObjId());
            po.setDataType(String.valueOf(request.getDataType()));
            po.setDataOperateType(String.valueOf(request.getDataOperateType()));
            po.setUserId(userId(request));
            po.setTenantKey(request.getUser().getTenantKey());
            po.setCreator(request.getUser().getEmployeeId());
            po.setCreateTime(new Date());
            po.setDeleteType(0);
        }
        po.setRemember(request.isRemember());
        // The whole items list is serialised to JSON and replaces the stored value.
        po.setItems(JSON.toJSONString(request.getItems()));
        po.setUpdateTime(new Date());
        // A new row already carries a generated id, so the base saveOrUpdate must tell an existing
        // row from the new one.
        return saveOrUpdate(po);
    }

    @Override
    public ImportOptionEntity restoreImportOptions(ImportOptionEntity request) {
        // After a successful remove no live row matches, so getByObj returns the unsaved defaults.
        remove(query(request));
        return getByObj(request);
    }
}
