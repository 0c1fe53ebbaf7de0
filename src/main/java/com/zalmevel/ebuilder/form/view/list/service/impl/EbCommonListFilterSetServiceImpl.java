/*
 * Saves the ordered filter sets of one list filter so that the stored rows for that filter and
 * tenant match the request. The shorter save overloads fill in defaults and delegate to the
 * four-argument save. That method stamps each entry with an id, position, owner and creation time,
 * and upserts the batch. It then deletes stored rows the request no longer holds, and can refresh
 * the filter's show name.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterSetPO;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterSetRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterSetService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ebuilderform_EbCommonListFilterSetServiceImpl")

public class EbCommonListFilterSetServiceImpl extends EbBaseServiceImpl<EbCommonListFilterSetDao, EbCommonListFilterSetPO> implements EbCommonListFilterSetService {

    @Autowired
    private EbCommonListFilterSetDao ebCommonlistFilterSetDao;

    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;


    /**
     * Entry point with a transaction: always updates the filter's show name and does not report a
     * checked id. An exception rolls back the upsert, the delete and the name update together.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(EbCommonListFilterSetRequest listFilterSetRequest, SimpleEmployee user) {
        this.save(listFilterSetRequest, user, true);
    }

    /**
     * Delegates with no temporary checked id, so the returned id is dropped.
     */
    @Override
    public void save(EbCommonListFilterSetRequest listFilterSetRequest, SimpleEmployee user, Boolean needUpdateFilterInfo) {
        this.save(listFilterSetRequest, user, needUpdateFilterInfo, null);
    }

    /**
     * Returns the final id of the entry whose incoming id matches checkedTempId, or an empty
     * string when nothing matches. needUpdateFilterInfo is unboxed, so it must not be null.
     */
    @Override
    public String save(EbCommonListFilterSetRequest listFilterSetRequest, SimpleEmployee user, Boolean needUpdateFilterInfo, String checkedTempId) {
        String checkedId = "";
        List<ListFilterSet> listFilterSets = listFilterSetRequest.getListFilterSets();
        Long filterId = listFilterSetRequest.getFilterId();
        String showName = listFilterSetRequest.getShowName();

        List<String> ids = new ArrayList<>();
        List<EbCommonListFilterSetPO> records = new ArrayList<>();
        for (int i = 0; i < listFilterSets.size(); i++) {
            ListFilterSet listFilterSet = listFilterSets.get(i);
            Long id = listFilterSet.getId();
            // Ids with fewer than 18 decimal digits, such as 5, are treated as client-side
            // placeholders and replaced by a generated id. Longer ids are kept, so the upsert
            // updates those rows.
            if (id == null || String.valueOf(id).length() < 18) {
                id = IdGenerator.generate();
            }

            // The comparison uses the incoming id, because setId runs further down. For example,
            // checkedTempId "temp_5" matches an entry that arrived with id 5, and the method
            // returns that entry's newly generated id.
            if (Util.isNotEmpty(checkedTempId) && checkedTempId.replace("temp_", "").equals(StringUtils.toString(listFilterSet.getId()))) {
                checkedId = StringUtils.toString(id);
            }

            listFilterSet.setTenantKey(user.getTenantKey());
            // The show order is the entry's index in the request, so it restarts at 0 on every
            // save.
            listFilterSet.setShowOrder(i);
            listFilterSet.setFilterId(filterId);
            listFilterSet.setId(id);
            listFilterSet.setCreator(user.getEmployeeId());
            listFilterSet.setDeleteType(0);
            listFilterSet.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
            records.add(EBBaseEntity.convert(listFilterSet, EbCommonListFilterSetPO.class));

            ids.add(listFilterSet.getId().toString());
        }
        if (Util.isNotEmpty(records)) {
            // The upsert runs on this thread, inside the caller's transaction, before the delete
            // below.
            this.saveOrUpdateBatch(records);
            // Removes rows of this filter whose ids were not in the request, so entries dropped on
            // the client are deleted.
            ebCommonlistFilterSetDao.deleteListFilterSetNotIn(ids, filterId, user.getTenantKey());
        } else {
            // An empty request clears every filter set of this filter.
            ebCommonlistFilterSetDao.deleteByFilterId(filterId, user.getTenantKey());
        }
        if (needUpdateFilterInfo) {
            ebCommonlistFilterDao.updateShowName(showName, filterId, user.getTenantKey(), new Date());
        }
        return checkedId;
    }
}
