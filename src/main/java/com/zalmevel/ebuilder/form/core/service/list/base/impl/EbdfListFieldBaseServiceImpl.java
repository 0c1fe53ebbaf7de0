/*
 * Reads and soft-deletes the column rows of a view through MyBatis-Plus wrappers. Every query
 * starts from buildQueryWrapperWithPersonal, which fixes the list id, tenant, delete type and sort
 * order. Callers then add their own conditions to that same wrapper, run list, and convert the
 * rows to ListField entities.
 */
package com.zalmevel.ebuilder.form.core.service.list.base.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.core.dao.list.base.EbdfListFieldBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.EbdfListFieldPO;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.stereotype.Service;

import java.util.List;

@Service
public class EbdfListFieldBaseServiceImpl extends EbBaseServiceImpl<EbdfListFieldBaseDao, EbdfListFieldPO> implements EbdfListFieldBaseService {

    /** Columns of the view, personal columns included, ordered by show order. */
    public static QueryWrapper<EbdfListFieldPO> buildQueryWrapperWithPersonal(Long listId, Integer deleteType, String tenantKey) {
        QueryWrapper<EbdfListFieldPO> qw = new QueryWrapper<>();
        // Show order sets the order, and id breaks ties, so rows with equal show order always come
        // back in the same order.
        qw.lambda().eq(EbdfListFieldPO::getListId, listId).eq(EbdfListFieldPO::getTenantKey, tenantKey)
                .eq(EbdfListFieldPO::getDeleteType, deleteType)
                .orderByAsc(EbdfListFieldPO::getShowOrder).orderByAsc(EbdfListFieldPO::getId);
        return qw;
    }

    @Override
    public List<ListField> getListFields(Long listId, boolean isMobile, Integer thirdPartyFlag, String tenantKey) {
        QueryWrapper<EbdfListFieldPO> qw = buildQueryWrapperWithPersonal(listId, 0, tenantKey);
        // Mobile columns are the rows with isMobile 1; the web branch takes rows whose flag is
        // null or any other value.
        if (isMobile) {
            qw.lambda().eq(EbdfListFieldPO::getIsMobile, 1);
        } else {
            // The OR sits inside and(...), so it is bracketed; left bare, it would loosen the
            // list, tenant and delete conditions added before it.
            qw.lambda().and(w -> w.isNull(EbdfListFieldPO::getIsMobile).or().ne(EbdfListFieldPO::getIsMobile, 1));
        }
        // Personal columns are left out here, and a null flag counts as not personal.
        qw.lambda().and(w -> w.isNull(EbdfListFieldPO::getPersonalColumn).or().ne(EbdfListFieldPO::getPersonalColumn, 1));
        return EBBaseEntity.convert(list(qw), ListField.class);
    }

    @Override
    public List<ListField> getAllListFields(Long listId, Integer deleteType, String tenantKey) {
        return EBBaseEntity.convert(list(buildQueryWrapperWithPersonal(listId, deleteType, tenantKey)), ListField.class);
    }

    @Override
    public List<ListField> getListFieldsByFieldId(Long listId, Long fieldId, SimpleEmployee user) {
        QueryWrapper<EbdfListFieldPO> qw = buildQueryWrapperWithPersonal(listId, 0, user.getTenantKey());
        // Returns undeleted rows only, with personal columns included.
        qw.lambda().eq(EbdfListFieldPO::getFieldId, fieldId);
        return EBBaseEntity.convert(list(qw), ListField.class);
    }

    @Override
    public boolean deleteDetailFields(Long listId, SimpleEmployee user) {
        UpdateWrapper<EbdfListFieldPO> uw = new UpdateWrapper<>();
        // Soft-deletes the view's sub-form columns; matching only rows at delete type 0 leaves
        // rows that are already deleted untouched.
        uw.lambda().set(EbdfListFieldPO::getDeleteType, 1)
                .eq(EbdfListFieldPO::getListId, listId).eq(EbdfListFieldPO::getTenantKey, user.getTenantKey())
                .eq(EbdfListFieldPO::getIsSubForm, 1).eq(EbdfListFieldPO::getDeleteType, 0);
        return update(uw);
    }
}
