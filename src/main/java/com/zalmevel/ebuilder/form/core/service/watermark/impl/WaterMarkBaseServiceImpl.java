/*
 * Stores watermark settings as an upsert keyed by object and target type within the tenant.
 * saveOrUpdate first asks getByPo for the existing row. It then either overwrites that row in
 * place, keeping its id, creator and create time, or inserts the po with a newly generated id and
 * creator.
 */
package com.zalmevel.ebuilder.form.core.service.watermark.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.watermark.WaterMarkBaseDao;
import com.zalmevel.ebuilder.form.core.dao.watermark.po.WaterMarkPO;
import com.zalmevel.ebuilder.form.core.service.watermark.WaterMarkBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import org.springframework.stereotype.Service;

@Service
public class WaterMarkBaseServiceImpl extends EbBaseServiceImpl<WaterMarkBaseDao, WaterMarkPO> implements WaterMarkBaseService {

    @Override
    public WaterMarkPO getByPo(WaterMarkPO po, SimpleEmployee user) {
        QueryWrapper<WaterMarkPO> qw = new QueryWrapper<>();
        // The target type condition is added only when the po has one. If it is null, the newest
        // undeleted setting of the object with any target type matches.
        qw.lambda().eq(WaterMarkPO::getObjId, po.getObjId()).eq(po.getTargetType() != null, WaterMarkPO::getTargetType, po.getTargetType())
                .eq(WaterMarkPO::getTenantKey, user.getTenantKey()).eq(WaterMarkPO::getDeleteType, 0).orderByDesc(WaterMarkPO::getId);
        // Descending id order means the highest id wins among several matches, and getOne with
        // false returns null instead of throwing.
        return getOne(qw, false);
    }

    @Override
    public WaterMarkPO saveOrUpdate(WaterMarkPO po, SimpleEmployee user) {
        // Runs the lookup before the po is changed, using the po's own objId and targetType as
        // sent.
        WaterMarkPO old = getByPo(po, user);
        po.setTenantKey(user.getTenantKey());
        po.setUpdateTime(new Date());
        po.setDeleteType(0);
        if (old != null) {
            // Copying the old id makes updateById overwrite that row, and copying the creator and
            // create time keeps them as first recorded.
            po.setId(old.getId());
            po.setCreator(old.getCreator());
            po.setCreateTime(old.getCreateTime());
            updateById(po);
        } else {
            po.setId(IdGenerator.generate());
            po.setCreator(user.getEmployeeId());
            po.setCreateTime(new Date());
            save(po);
        }
        // Returns the same po, now carrying its id, tenant, delete flag and timestamps.
        return po;
    }
}
