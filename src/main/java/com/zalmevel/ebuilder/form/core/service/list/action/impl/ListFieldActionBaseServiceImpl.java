/*
 * Writes and reads the link actions of view columns. addList fills in missing ids and deleteType,
 * stamps both times and saves the batch. The query methods pass straight through to DAO queries,
 * and only queryByListIds guards against an empty id list.
 */
package com.zalmevel.ebuilder.form.core.service.list.action.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.list.action.ListFieldActionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import com.zalmevel.ebuilder.form.core.service.list.action.ListFieldActionBaseService;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ListFieldActionBaseServiceImpl extends EbBaseServiceImpl<ListFieldActionBaseDao, ListFieldActionPO> implements ListFieldActionBaseService {

    @Override
    public boolean addList(List<ListFieldActionPO> actions) {
        // A null list throws here. Each element is changed in place, so the caller's objects hold
        // the generated ids after the call.
        for (ListFieldActionPO action : actions) {
            // Preset ids and deleteType values are kept; only nulls are filled.
            if (action.getId() == null) {
                action.setId(IdGenerator.generate());
            }
            if (action.getDeleteType() == null) {
                action.setDeleteType(0);
            }
            // createTime is reset even for actions that already had one.
            action.setCreateTime(new Date());
            action.setUpdateTime(new Date());
        }
        return saveBatch(actions);
    }

    @Override
    public List<ListFieldActionPO> queryByListIds(List<Long> listIds, String tenantKey) {
        // A null or empty id list returns an empty list without calling the DAO.
        if (listIds == null || listIds.isEmpty()) {
            return new ArrayList<>();
        }
        return getBaseMapper().queryByListIds(listIds, tenantKey);
    }

    @Override
    public List<ListFieldActionPO> queryByAppId(Long appId, String tenantKey) {
        // There is no guard on the arguments; null handling is left to the DAO query.
        return getBaseMapper().queryByAppId(appId, tenantKey);
    }

    @Override
    public List<ListFieldActionPO> queryAllUrlFieldAction(String tenantKey, Long objId) {
        return getBaseMapper().queryAllUrlFieldAction(tenantKey, objId);
    }

}
