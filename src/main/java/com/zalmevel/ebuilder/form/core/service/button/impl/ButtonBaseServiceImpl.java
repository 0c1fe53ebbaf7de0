/*
 * Reads the buttons of form objects. One object is read through a DAO query, and several objects
 * through a MyBatis-Plus query sorted by show order. The position variant hands off to the
 * single-object read.
 */
package com.zalmevel.ebuilder.form.core.service.button.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.button.ButtonBaseDao;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.domain.button.ButtonListEntity;
import com.zalmevel.ebuilder.form.core.service.button.ButtonBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ButtonBaseServiceImpl extends EbBaseServiceImpl<ButtonBaseDao, ButtonPO> implements ButtonBaseService {

    @Override
    public List<ButtonPO> getButtonListByObjId(Long objId, SimpleEmployee user) {
        // Both the filtering and the order are left to the DAO's getButtonListByObjId query.
        return getBaseMapper().getButtonListByObjId(objId, user.getTenantKey());
    }

    @Override
    public List<ButtonPO> getButtonListByObjIdList(List<Long> objIds, String tenantKey) {
        // A null or empty id list returns a new empty list without running a query.
        if (objIds == null || objIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<ButtonPO> qw = new QueryWrapper<>();
        // Sorting is by show order across all the objects, so buttons of different objects are
        // interleaved by their order values.
        qw.lambda().in(ButtonPO::getObjId, objIds).eq(ButtonPO::getTenantKey, tenantKey).eq(ButtonPO::getDeleteType, 0)
                .orderByAsc(ButtonPO::getShowOrder);
        return list(qw);
    }

    @Override
    public List<ButtonPO> getButtonListByPosition(ButtonListEntity buttonListEntity) {
        // Only the entity's objId and user are used; any position data it holds has no effect
        // here.
        return getButtonListByObjId(buttonListEntity.getObjId(), buttonListEntity.getUser());
    }
}
