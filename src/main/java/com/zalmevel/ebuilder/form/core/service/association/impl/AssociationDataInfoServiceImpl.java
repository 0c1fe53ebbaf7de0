/*
 * Looks up the association info of one data record, limited to the caller's tenant and to rows
 * whose deleteType is 0. AssociationBaseConfigServiceImpl.getSettingStyle reads its style before
 * falling back to the object config.
 */
package com.zalmevel.ebuilder.form.core.service.association.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.association.AssociationDataInfoBaseDao;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;
import com.zalmevel.ebuilder.form.core.service.association.AssociationDataInfoService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

@Service
public class AssociationDataInfoServiceImpl extends EbBaseServiceImpl<AssociationDataInfoBaseDao, AssociationDataInfoPO> implements AssociationDataInfoService {

    @Override
    public AssociationDataInfoPO getInfoByDataId(Long dataId, SimpleEmployee user) {
        QueryWrapper<AssociationDataInfoPO> qw = new QueryWrapper<>();
        // Sorting by id descending means the row with the highest id wins when several live rows
        // exist for the record.
        qw.lambda().eq(AssociationDataInfoPO::getDataId, dataId).eq(AssociationDataInfoPO::getTenantKey, user.getTenantKey())
                .eq(AssociationDataInfoPO::getDeleteType, 0).orderByDesc(AssociationDataInfoPO::getId);
        // Returns null when nothing matches; false stops several matches from raising an error.
        return getOne(qw, false);
    }
}
