/*
 * Keeps one export setting per user and view in PersonalExpPO rows, on top of the generic
 * EbBaseServiceImpl operations. Both public methods use the same filter from byList, scoped to the
 * user and tenant. When no row is found, or the row has just been removed, newDefault builds an
 * unsaved default that takes the view's object id from ListBaseService.
 */
package com.zalmevel.ebuilder.form.core.service.personalization.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.list.personalization.FieldExportRange;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.personalization.PersonalExpBaseDao;
import com.zalmevel.ebuilder.form.core.dao.personalization.po.PersonalExpPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.personalization.PersonalExpBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Date;

@Service
public class PersonalExpBaseServiceImpl extends EbBaseServiceImpl<PersonalExpBaseDao, PersonalExpPO> implements PersonalExpBaseService {

    @Autowired
    private ListBaseService listBaseService;

    /**
     * Matches the user's undeleted rows of the view in the user's tenant. The read and the delete
     * share this filter, so both act on the same rows.
     */
    private QueryWrapper<PersonalExpPO> byList(Long listId, SimpleEmployee user) {
        QueryWrapper<PersonalExpPO> qw = new QueryWrapper<>();
        qw.lambda().eq(PersonalExpPO::getListId, listId).eq(PersonalExpPO::getUserId, user.getEmployeeId())
                .eq(PersonalExpPO::getTenantKey, user.getTenantKey()).eq(PersonalExpPO::getDeleteType, 0);
        return qw;
    }

    /**
     * Builds a fresh setting without saving it, with a newly generated id, select as data operate
     * type and current as export field range. The view is looked up within the user's tenant, and
     * objId stays null when no view is found.
     */
    private PersonalExpPO newDefault(Long listId, SimpleEmployee user) {
        PersonalExpPO po = new PersonalExpPO();
        po.setId(IdGenerator.generate());
        po.setListId(listId);
        ListPO list = listBaseService.getById(listId, user.getTenantKey());
        po.setObjId(list == null ? null : list.getObjId());
        po.setUserId(user.getEmployeeId());
        po.setDataOperateType(DataOperateType.select.name());
        po.setExportFieldRange(FieldExportRange.current.name());
        po.setTenantKey(user.getTenantKey());
        po.setCreator(user.getEmployeeId());
        po.setCreateTime(new Date());
        po.setUpdateTime(new Date());
        po.setDeleteType(0);
        return po;
    }

    @Override
    public PersonalExpPO getOrCreateByListId(Long listId, SimpleEmployee user) {
        // getOne with false returns null when nothing matches and does not throw when several rows
        // match; in that case it takes the first one, so a default is built only when there is no
        // row at all.
        PersonalExpPO po = getOne(byList(listId, user), false);
        return po != null ? po : newDefault(listId, user);
    }

    @Override
    public PersonalExpPO removeByListId(Long listId, SimpleEmployee user) {
        // Removes every row the filter matches, not just one. The default returned afterwards is
        // not stored, so nothing is saved for the user until a caller saves a setting.
        remove(byList(listId, user));
        return newDefault(listId, user);
    }
}
