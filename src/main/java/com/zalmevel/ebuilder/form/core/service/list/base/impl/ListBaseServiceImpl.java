/*
 * Looks up the views of form objects, scoped to the caller's tenant. The single-object and
 * converting methods wrap the id in a one-element list and delegate. So getListByObjId,
 * getListByObjIds and getListList all end in getALlListByObjIds with withDeleted false, and
 * getDefaultList ends in getDefaultListByObjIds. Both batch queries return an empty list for null
 * or empty ids and sort by id.
 */
package com.zalmevel.ebuilder.form.core.service.list.base.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.core.dao.list.base.ListBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;

@Service
public class ListBaseServiceImpl extends EbBaseServiceImpl<ListBaseDao, ListPO> implements ListBaseService {

    @Override
    public List<ListPO> getListByObjId(Long objId, Integer thirdPartyFlag, SimpleEmployee user) {
        List<Long> objIds = new ArrayList<>();
        objIds.add(objId);
        return getListByObjIds(objIds, thirdPartyFlag, user);
    }

    @Override
    public List<ListPO> getListByObjIds(List<Long> objIds, Integer thirdPartyFlag, SimpleEmployee user) {
        return getALlListByObjIds(objIds, thirdPartyFlag, false, user);
    }

    @Override
    public List<ListPO> getALlListByObjIds(List<Long> objIds, Integer thirdPartyFlag, boolean withDeleted, SimpleEmployee user) {
        // Null or empty ids give a new empty list without a query.
        if (objIds == null || objIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<ListPO> qw = new QueryWrapper<>();
        // A condition with a boolean first argument applies only when that argument is true. A
        // null thirdPartyFlag adds no flag filter, and withDeleted true drops the delete_type = 0
        // filter, so soft-deleted views come back too.
        qw.lambda().in(ListPO::getObjId, objIds).eq(ListPO::getTenantKey, user.getTenantKey())
                .eq(thirdPartyFlag != null, ListPO::getThirdPartyFlag, thirdPartyFlag)
                .eq(!withDeleted, ListPO::getDeleteType, 0)
                .orderByAsc(ListPO::getId);
        return list(qw);
    }

    @Override
    public List<com.zalmevel.ebuilder.form.common.entity.list.List> getListList(Long objId, Integer thirdPartyFlag, SimpleEmployee user) {
        return EBBaseEntity.convert(getListByObjId(objId, thirdPartyFlag, user), com.zalmevel.ebuilder.form.common.entity.list.List.class);
    }

    @Override
    public com.zalmevel.ebuilder.form.common.entity.list.List getDefaultList(Long objId, SimpleEmployee user) {
        List<Long> objIds = new ArrayList<>();
        objIds.add(objId);
        List<ListPO> lists = getDefaultListByObjIds(objIds, user);
        // When several default views match, the one with the lowest id is returned, because the
        // rows are sorted by id in ascending order.
        return lists.isEmpty() ? null : EBBaseEntity.convert(lists.get(0), com.zalmevel.ebuilder.form.common.entity.list.List.class);
    }

    @Override
    public List<ListPO> getDefaultListByObjIds(List<Long> objIds, SimpleEmployee user) {
        if (objIds == null || objIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<ListPO> qw = new QueryWrapper<>();
        qw.lambda().in(ListPO::getObjId, objIds).eq(ListPO::getTenantKey, user.getTenantKey())
                .eq(ListPO::getIsDefault, "1").eq(ListPO::getDeleteType, 0).orderByAsc(ListPO::getId);
        return list(qw);
    }
}
