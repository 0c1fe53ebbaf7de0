/*
 * Looks up relate-view reference rows with MyBatis-Plus queries. Every lookup starts from query,
 * which limits rows to the user's tenant and to undeleted ones, and then adds one condition on
 * field id or view id. List lookups return all matches, while the paged lookup orders them by id.
 */
package com.zalmevel.ebuilder.form.core.service.relateview.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.relateview.RelateViewReferencesBaseDao;
import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import com.zalmevel.ebuilder.form.core.service.relateview.RelateViewReferencesPOBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class RelateViewReferencesPOBaseServiceImpl extends EbBaseServiceImpl<RelateViewReferencesBaseDao, RelateViewReferencesPO> implements RelateViewReferencesPOBaseService {

    /**
     * Builds a new wrapper on each call because callers add their own condition to it; a shared
     * wrapper would pile conditions up.
     */
    private QueryWrapper<RelateViewReferencesPO> query(SimpleEmployee user) {
        QueryWrapper<RelateViewReferencesPO> qw = new QueryWrapper<>();
        qw.lambda().eq(RelateViewReferencesPO::getTenantKey, user.getTenantKey()).eq(RelateViewReferencesPO::getDeleteType, 0);
        return qw;
    }

    @Override
    public List<RelateViewReferencesPO> getRelateViewReferencesByFieldId(List<Long> fieldIds, SimpleEmployee user) {
        // Returns a new empty list for null or empty ids without querying, since an IN over no ids
        // could match no row.
        if (fieldIds == null || fieldIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<RelateViewReferencesPO> qw = query(user);
        qw.lambda().in(RelateViewReferencesPO::getFieldId, fieldIds);
        return list(qw);
    }

    @Override
    public List<RelateViewReferencesPO> getRelateViewReferencesByListId(Long listId, SimpleEmployee user) {
        QueryWrapper<RelateViewReferencesPO> qw = query(user);
        qw.lambda().eq(RelateViewReferencesPO::getListId, listId);
        return list(qw);
    }

    @Override
    public List<RelateViewReferencesPO> getRelateViewReferencesByListIds(List<Long> listIds, SimpleEmployee user) {
        // Uses the same empty-input shortcut as the field-id lookup: no ids means an empty list
        // and no database call.
        if (listIds == null || listIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<RelateViewReferencesPO> qw = query(user);
        qw.lambda().in(RelateViewReferencesPO::getListId, listIds);
        return list(qw);
    }

    @Override
    public Page<RelateViewReferencesPO> pageRelateViewReferencesByListId(Long listId, Long pageSize, Long pageNo, SimpleEmployee user) {
        QueryWrapper<RelateViewReferencesPO> qw = query(user);
        // Ordering by id gives a stable order, so consecutive pages neither repeat nor skip rows.
        qw.lambda().eq(RelateViewReferencesPO::getListId, listId).orderByAsc(RelateViewReferencesPO::getId);
        // Uses page 1 and 10 rows per page when the arguments are null. For example, pageNo 3 with
        // pageSize 20 returns rows 41 to 60 of the id-ordered matches.
        return page(new Page<>(pageNo == null ? 1L : pageNo, pageSize == null ? 10L : pageSize), qw);
    }
}
