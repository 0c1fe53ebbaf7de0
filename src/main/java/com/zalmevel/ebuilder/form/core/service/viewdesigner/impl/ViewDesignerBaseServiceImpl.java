/*
 * Reads view designer rows with MyBatis-Plus. A single row per view comes through the interface's
 * singleConditionQuery helper, and a batch by view ids uses the same tenant and undeleted filter,
 * written out with IN.
 */
package com.zalmevel.ebuilder.form.core.service.viewdesigner.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.ViewDesignerBaseDao;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class ViewDesignerBaseServiceImpl extends EbBaseServiceImpl<ViewDesignerBaseDao, ViewDesignerPO> implements ViewDesignerBaseService {

    @Override
    public ViewDesignerPO getViewDesignerByViewId(Long viewId, SimpleEmployee user) {
        // When several undeleted rows share a view id, descending id order together with a
        // non-throwing getOne returns the one with the highest id. It returns null when no row
        // matches.
        return getOne(singleConditionQuery(ViewDesignerPO::getViewId, viewId, user.getTenantKey()).orderByDesc("id"), false);
    }

    @Override
    public List<ViewDesignerPO> getViewDesignerListByViewIds(List<Long> viewIds, SimpleEmployee user) {
        // Returns a new empty list for null or empty ids without querying, since an IN over no ids
        // could match no row.
        if (viewIds == null || viewIds.isEmpty()) {
            return new ArrayList<>();
        }
        QueryWrapper<ViewDesignerPO> qw = new QueryWrapper<>();
        // Applies the same conditions as singleConditionQuery, but with IN over all the ids
        // instead of one equality.
        qw.lambda().in(ViewDesignerPO::getViewId, viewIds).eq(ViewDesignerPO::getTenantKey, user.getTenantKey())
                .eq(ViewDesignerPO::getDeleteType, 0);
        return list(qw);
    }
}
